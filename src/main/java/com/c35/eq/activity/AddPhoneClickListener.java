package com.c35.eq.activity;

import android.view.View;

/**
 * 显示下一行空着的自定义电话
 */
class AddPhoneClickListener implements View.OnClickListener {

	private final UserInfoActivity activity;

	AddPhoneClickListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int index = activity.findIdleRowIndex();
		if (index >= 0) {
			activity.phoneRows[index].setVisibility(View.VISIBLE);
			activity.updateAddButton();
			activity.updateImeOptions();
		}
	}
}
