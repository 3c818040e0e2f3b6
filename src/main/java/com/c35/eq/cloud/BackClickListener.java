/*
 * Title-bar back button that finishes the app-list activity.
 */
package com.c35.eq.cloud;

import android.view.View;

/**
 * 标题栏的返回
 */
class BackClickListener implements View.OnClickListener {

	private final C35AppList list;

	BackClickListener(C35AppList list) {
		this.list = list;
	}

	@Override
	public void onClick(View v) {
		list.finish();
	}
}
