package com.c35.eq.activity;

import android.os.AsyncTask;

import com.c35.eq.core.AppSession;
import com.c35.eq.model.ContactInfo;
import com.c35.eq.modules.EqCore;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.EmployeeInfoMessage;
import com.c35.eq.utils.NoticeHelper;
import com.c35.eq.utils.ProfileHolder;

/**
 * 把自己的资料提交给服务器（EqEnterpriseInfoModule.updateMyProfile），结果用 NoticeHelper 提示。
 * 创建即开始。
 */
class SaveUserInfoTask extends AsyncTask<Void, Void, Boolean> {

	private final UserInfoActivity activity;
	private final ContactInfo contact;

	SaveUserInfoTask(UserInfoActivity activity) {
		this.activity = activity;
		this.contact = ProfileHolder.getContact();
		execute();
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		EqCore core = AppSession.getCore();
		if (core == null || !core.isConnected()) {
			return false;
		}
		EmployeeInfoMessage me = core.mEnterpriseInfoModule.getEmployeeInfoByID(contact.getUserId());
		EmployeeInfoMessage.Builder builder = me != null ? me.toBuilder()
				: EmployeeInfoMessage.newBuilder().setEmployeeID(contact.getUserId());
		builder.setUContactEmail(text(contact.getEmail()));
		builder.setUPosition(text(contact.getPosition()));
		builder.setUAddress(text(contact.getStreet()));
		builder.setUPostcode(text(contact.getPostcode()));
		builder.setURemark(text(contact.getRemark()));
		builder.setUMobilePhone(text(contact.getCellphone()));
		builder.setUPhone(text(contact.getCompanyPhone()));
		core.mEnterpriseInfoModule.updateMyProfile(builder.build());
		return true;
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		NoticeHelper.show(activity, sent ? 1 : 2);
	}
}
