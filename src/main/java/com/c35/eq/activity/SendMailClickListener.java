package com.c35.eq.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 给资料里的邮箱写信
 */
class SendMailClickListener implements View.OnClickListener {

	private final UserInfoActivity activity;

	SendMailClickListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String mail = activity.emailEdit.getText().toString();
		if (UserInfoActivity.isValidEmail(mail)) {
			activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mail)));
		}
	}
}
