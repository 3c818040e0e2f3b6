package com.c35.eq.activity;

import android.xutil.PropertyListener;

import com.c35.eq.core.AppSession;

/**
 * 连接状态变化：离线时不能刷新和保存
 */
class ConnectionChangeListener implements PropertyListener {

	private final UserInfoActivity activity;

	ConnectionChangeListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPropertyChanged(int property, Object value) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean online = AppSession.getConnection().isConnected();
				activity.refreshButton.setEnabled(online);
				activity.saveButton.setEnabled(online);
			}
		});
	}
}
