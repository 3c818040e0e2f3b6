package com.c35.eq.activity;

import android.xutil.PropertyListener;

/**
 * 通讯录有变化：重新填写资料，恢复刷新按钮
 */
class ContactChangeListener implements PropertyListener {

	private final UserInfoActivity activity;

	ContactChangeListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPropertyChanged(int property, Object value) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.fillUserInfo();
				activity.updateImeOptions();
				UserInfoActivity.showRefreshButton(activity, true);
			}
		});
	}
}
