package com.c35.eq.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.c35.eq.R;
import com.c35.eq.core.AppSession;
import com.c35.eq.utils.ProfileHolder;

/**
 * 电话行右边的按钮：自己的资料里删除这一行自定义电话；别人的资料里给手机发短信、给其他号码打电话
 */
class PhoneRowActionListener implements View.OnClickListener {

	private final UserInfoActivity activity;
	private final View row;

	PhoneRowActionListener(UserInfoActivity activity, View row) {
		this.activity = activity;
		this.row = row;
	}

	@Override
	public void onClick(View v) {
		EditText value = (EditText) row.findViewById(R.id.value_edit);
		if (ProfileHolder.getContact().getUserId().equals(AppSession.getCurrentUserId())) {
			value.setText(null);
			row.setVisibility(View.GONE);
			activity.updateAddButton();
			activity.updateImeOptions();
		} else if (value.getText().length() != 0) {
			String number = value.getText().toString();
			Intent intent = row.getId() == R.id.cellphone_row
					? new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number))
					: new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
			activity.startActivity(intent);
		}
	}
}
