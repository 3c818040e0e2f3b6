/*
 * Handles taps on the profile screen by view ID. The avatar and close buttons behave differently
 * when the shown contact is the logged-in user. Save checks the email field before saving, and
 * refresh hides its button before asking AppSession for a contact sync.
 */
package com.c35.eq.activity;

import android.view.View;
import android.widget.Toast;

import com.c35.eq.R;
import com.c35.eq.core.AppSession;
import com.c35.eq.utils.ProfileHolder;

/**
 * 头像、保存、关闭和刷新按钮
 */
class UserInfoClickListener implements View.OnClickListener {

	private final UserInfoActivity activity;

	UserInfoClickListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	/**
	 * Compares the user ID of the contact held in ProfileHolder with the logged-in user's ID read
	 * through AppSession.
	 */
	private boolean isMyProfile() {
		return ProfileHolder.getContact().getUserId().equals(AppSession.getCurrentUserId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatarImage:
			if (isMyProfile()) {
				// Only your own profile opens the avatar dialog (ID 2); a tap on another person's
				// avatar does nothing.
				activity.showDialog(2);
			}
			break;
		case R.id.mysave:
			// An empty email is accepted; only non-empty text that fails isValidEmail blocks the
			// save and shows a toast.
			if (activity.emailEdit.getText().length() != 0
					&& !UserInfoActivity.isValidEmail(activity.emailEdit.getText())) {
				Toast.makeText(activity, R.string.userinfo_invalid_email, Toast.LENGTH_SHORT).show();
			} else {
				UserInfoActivity.saveUserInfo(activity);
			}
			break;
		case R.id.close_button:
			if (isMyProfile()) {
				activity.showExitDialog();
			} else {
				activity.finish();
			}
			break;
		case R.id.ibtn_refresh:
			// The button is hidden first; the sync result comes back later as CONTACTS_UPDATED to
			// AppSession listeners.
			UserInfoActivity.showRefreshButton(activity, false);
			AppSession.getContactManager().refreshContact(ProfileHolder.getContact());
			break;
		}
	}
}
