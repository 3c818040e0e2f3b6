/*
 * Hands an install package URL to DownloadService: it stores an Attachment in DataCache under the
 * "attachment" key, then starts the service. Returns -1 without doing anything when the URL is
 * null or empty.
 */
package com.c35.eq.cloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.c35.eq.utils.DataCache;

/**
 * 交给 DownloadService 下载一个应用的安装包
 */
class AppDownloader {

	/**
	 * 没有下载地址时返回 -1，否则开始下载并返回 0
	 */
	static int download(String url, Context context) {
		if (url == null || url.length() == 0) {
			return -1;
		}
		Attachment attachment = new Attachment();
		attachment.setUrl(url);
		// The file name is the URL's last path segment; for example, a URL ending in
		// /files/app.apk gives app.apk.
		attachment.setName(Uri.parse(url).getLastPathSegment());
		attachment.setVersion("");
		DataCache.instance().put("attachment", attachment);
		context.startService(new Intent(context, DownloadService.class));
		return 0;
	}
}
