/*
 * Looks up an employee record by user ID in the running core's enterprise info module and copies
 * it into a new ContactInfo, taking the user-edited value for each field when it is non-empty.
 * With no core or no record, the contact holds only its ID. Also gives the avatar ID and a pinyin
 * index of the display name.
 */
package com.c35.eq.core;

import com.c35.eq.model.ContactInfo;
import com.c35.eq.modules.EqCore;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.EmployeeInfoMessage;

/**
 * 从运行中的通讯录（EqEnterpriseInfoModule）取联系人。用户自己改过的项（u 开头）优先，
 * 否则用管理员填的项；通讯录里没有的人只有用户 ID。
 */
public class ContactUtil {

	public static ContactInfo getContact(String userId) {
		ContactInfo contact = new ContactInfo(userId);
		EqCore core = AppSession.getCore();
		// Without a running core, no lookup happens.
		EmployeeInfoMessage e = core == null ? null : core.mEnterpriseInfoModule.getEmployeeInfoByID(userId);
		if (e != null) {
			contact.setFullName(e.getName());
			// Nickname and department are copied only from the user-set fields, with no fallback.
			contact.setNickname(e.getUNickname());
			contact.setBirthday(either(e.getUBirthday(), e.getBirthday()));
			contact.setEmail(either(e.getUContactEmail(), e.getContactEmail()));
			contact.setDepartment(e.getUDepartment());
			contact.setPosition(either(e.getUPosition(), e.getPosition()));
			contact.setStreet(either(e.getUAddress(), e.getAddress()));
			contact.setPostcode(either(e.getUPostcode(), e.getPostcode()));
			contact.setRemark(either(e.getURemark(), e.getRemark()));
			contact.setCellphone(either(e.getUMobilePhone(), e.getMobilePhone()));
			contact.setCompanyPhone(either(e.getUPhone(), e.getPhone()));
			// Runs after the fields above are set, since it converts getDisplayName.
			contact.getIndex().setValue(AppSession.getNameConverter().convert(contact.getDisplayName(), true));
		}
		return contact;
	}

	/**
	 * 通讯录里的头像 ID，没有时为空串
	 */
	static String getAvatarId(String userId) {
		EqCore core = AppSession.getCore();
		EmployeeInfoMessage e = core == null ? null : core.mEnterpriseInfoModule.getEmployeeInfoByID(userId);
		// Empty when there is no core or no record.
		return e == null ? "" : e.getUAvatar();
	}

	private static String either(String own, String given) {
		// For example, own "" with given "Sales" gives "Sales", and a non-empty own value wins;
		// own must not be null.
		return own.length() > 0 ? own : given;
	}
}
