/*
 * Creates the update directory when it is missing and returns one fixed apk file name inside it,
 * the same on every call.
 */
package com.c35.eq.cloud;

import com.c35.eq.BaseConfig;

import java.io.File;

/**
 * DownloadService 下载安装包的保存位置
 */
class DownloadPaths {

	static String getUpdateFilePath() {
		new File(BaseConfig.UPDATE_DIR).mkdirs();
		return BaseConfig.UPDATE_DIR + "c35app.apk";
	}
}
