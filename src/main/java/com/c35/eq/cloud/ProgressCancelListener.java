/*
 * Cancelling the loading dialog finishes the app-list activity, so the user leaves instead of
 * waiting for the load.
 */
package com.c35.eq.cloud;

import android.content.DialogInterface;

/**
 * 取消等待框即离开应用列表；已开始的下载在通知栏里继续
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {

	private final C35AppList list;

	ProgressCancelListener(C35AppList list) {
		this.list = list;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		list.finish();
	}
}
