/*
 * Opens the system wireless settings from the no-connection prompt, then finishes the prompt so
 * that coming back from settings does not show it again.
 */
package com.c35.eq.cloud;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * 无网络提示的“设置”按钮：打开无线和网络设置
 */
class SettingClickListener implements View.OnClickListener {

	private final ShowNoConnectionActivity activity;

	SettingClickListener(ShowNoConnectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		activity.finish();
	}
}
