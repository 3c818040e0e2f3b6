/*
 * Wraps an employee record with its status and a sort key. The constructor derives a pinyin string
 * (falling back to the name) and a section letter, A to Z or '#'. compareTo orders items by
 * section letter, then by pinyin ignoring case.
 */
package com.c35.eq.entity;

import com.c35.eq.server.internal.protobuf.RosterListProtocol;

/**
 * 联系人列表中的一项：员工信息、在线状态和姓名拼音。按分组字母、再按拼音排序，
 * 使同一字母的联系人相邻（与ContactsListAdapter的分组头一致）。
 */
public class EQContactItem implements Comparable<EQContactItem> {

	private RosterListProtocol.EmployeeInfoMessage mInfo;
	private RosterListProtocol.UserStatusType mStatus;
	private String mPinyin;
	private Character mSectionChar;

	public EQContactItem(RosterListProtocol.EmployeeInfoMessage info,
			RosterListProtocol.UserStatusType status, String pinyin) {
		mInfo = info;
		mStatus = status;
		// 没有拼音时按姓名本身排序
		mPinyin = pinyin != null ? pinyin : info.getName();
		// 拼音首字母大写作为分组字母，非字母归入'#'
		char first = mPinyin.length() > 0 ? Character.toUpperCase(mPinyin.charAt(0)) : '#';
		// For example, pinyin "zhang" gives 'Z', while "123" or an empty string gives '#'.
		mSectionChar = (first >= 'A' && first <= 'Z') ? first : '#';
	}

	/**
	 * 复制另一项（SelectContactItem用）
	 */
	protected EQContactItem(EQContactItem item) {
		// Shares the same employee record rather than copying it.
		mInfo = item.mInfo;
		mStatus = item.mStatus;
		mPinyin = item.mPinyin;
		mSectionChar = item.mSectionChar;
	}

	public String getName() {
		return mInfo.getName();
	}

	public String getNick() {
		return mInfo.getUNickname();
	}

	public String getAvatar() {
		return mInfo.getUAvatar();
	}

	public Character getSectionChar() {
		return mSectionChar;
	}

	public String getUid() {
		return mInfo.getEmployeeID();
	}

	public String getEmail() {
		return mInfo.getEmail();
	}

	@Override
	public int compareTo(EQContactItem another) {
		// '#' (35) compares below 'A' (65), so the '#' section sorts first.
		int result = mSectionChar.compareTo(another.mSectionChar);
		if (result == 0) {
			// Within a section, for example, "li" sorts before "Liu" because the comparison
			// ignores case.
			result = mPinyin.compareToIgnoreCase(another.mPinyin);
		}
		return result;
	}
}
