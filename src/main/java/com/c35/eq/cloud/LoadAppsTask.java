/*
 * Runs off the main thread over every app item. An item is marked installed when PackageManager
 * knows its package; otherwise the task asks the update server for a download URL. Back on the
 * main thread, it dismisses the progress dialog if it is still showing and tells the adapter the
 * items changed.
 */
package com.c35.eq.cloud;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.c35.eq.BaseConfig;
import com.c35.eq.utils.HttpUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 查出各应用是否已安装；未安装的向升级服务器（BaseConfig.UPDATE_URI，与 EqAPKUpdateModule
 * 同样的请求）要下载地址。完成后关掉等待框，刷新列表。
 */
class LoadAppsTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = LoadAppsTask.class.getSimpleName();

	private final C35AppList list;

	LoadAppsTask(C35AppList list) {
		this.list = list;
	}

	@Override
	protected Void doInBackground(Void... params) {
		PackageManager pm = list.getPackageManager();
		// Items are changed in place in the background; the list only shows the changes after
		// notifyDataSetChanged in onPostExecute.
		for (Object o : list.appItems) {
			AppItem item = (AppItem) o;
			try {
				// Flags 0 because only existence matters; NameNotFoundException is what marks the
				// package as not installed.
				pm.getPackageInfo(item.getPackageName(), 0);
				item.setInstalled(true);
			} catch (PackageManager.NameNotFoundException e) {
				item.setInstalled(false);
				item.setDownloadUrl(askDownloadUrl(item.getPackageName()));
			}
		}
		return null;
	}

	private static String askDownloadUrl(String packageName) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("package", packageName));
		// Version code 0 and an empty version name are sent because the package is not installed.
		form.add(new BasicNameValuePair("versionCode", "0"));
		form.add(new BasicNameValuePair("versionName", ""));
		form.add(new BasicNameValuePair("os", "android"));
		try {
			String reply = HttpUtils.doPost(BaseConfig.UPDATE_URI, form);
			// Null when the post returns nothing, the reply lacks downloadUrl, or the request or
			// parse throws.
			return reply == null ? null : new JSONObject(reply).optString("downloadUrl", null);
		} catch (Exception e) {
			Log.e(TAG, "no download url for " + packageName + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// Checked because the dialog may never have been shown or may already be gone.
		if (list.progressDialog != null && list.progressDialog.isShowing()) {
			list.progressDialog.dismiss();
		}
		list.appAdapter.notifyDataSetChanged();
	}
}
