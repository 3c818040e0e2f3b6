/*
 * Closes whichever prompt activity it was built with by finishing it; it does nothing else.
 */
package com.c35.eq.cloud;

import android.app.Activity;
import android.view.View;

/**
 * 提示框的“取消”按钮：关闭提示
 */
class CancelClickListener implements View.OnClickListener {

	private final Activity activity;

	CancelClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
