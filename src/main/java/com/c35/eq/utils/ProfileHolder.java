/*
 * Caches the current user's ContactInfo and fetches it again only when needed, under a class-wide
 * lock.
 */
package com.c35.eq.utils;

import com.c35.eq.core.AppSession;
import com.c35.eq.core.ContactUtil;
import com.c35.eq.model.ContactInfo;

/**
 * 当前用户自己的联系人资料。同一份对象一直用到通讯录有了变化或换了用户，
 * 所以界面改在它上面的内容能交给保存任务。
 */
public class ProfileHolder {

	private static ContactInfo contact;
	private static int version = -1;

	public static synchronized ContactInfo getContact() {
		String me = AppSession.getCurrentUserId();
		int current = AppSession.getContactManager().getVersion();
		// A new copy is fetched when none is cached, when the contact manager's version has moved
		// on, or when the cached contact belongs to a different user.
		if (contact == null || version != current || !contact.getUserId().equals(me)) {
			contact = ContactUtil.getContact(me);
			version = current;
		}
		return contact;
	}
}
