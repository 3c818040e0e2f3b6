/*
 * Holds the descriptive fields of one discussion group: its numeric id, description, creator,
 * admin, member count and reminder type. Besides plain getters and setters it offers a copy
 * constructor, so callers can take a snapshot they may change without touching the source object.
 */
package com.c35.eq.modules.db;

public class DiscussionGroupInfoDTO {
	private int gid;
	private String groupDesc;
	private String creator;
	private String admin;
	private int memberCnt;
	private int remindType;

	public DiscussionGroupInfoDTO() {
	}

	/**
	 * Arguments follow the field order; ints default to 0 and strings to null when the empty
	 * constructor is used instead.
	 */
	public DiscussionGroupInfoDTO(int gid, String groupDesc, String creator, String admin, int memberCnt,int remindType) {
		this.gid = gid;
		this.groupDesc = groupDesc;
		this.creator = creator;
		this.admin = admin;
		this.memberCnt = memberCnt;
		this.remindType = remindType;
	}
	
	/**
	 * Copies field by field; the strings are immutable, so setters on the copy never affect the
	 * original, and a null argument throws NullPointerException.
	 */
	public DiscussionGroupInfoDTO(DiscussionGroupInfoDTO discussionGroupInfo) {
		this.gid = discussionGroupInfo.gid;
		this.groupDesc = discussionGroupInfo.groupDesc;
		this.creator = discussionGroupInfo.creator;
		this.admin = discussionGroupInfo.admin;
		this.memberCnt = discussionGroupInfo.memberCnt;
		this.remindType = discussionGroupInfo.remindType;
		
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public int getMemberCnt() {
		return memberCnt;
	}

	public void setMemberCnt(int memberCnt) {
		this.memberCnt = memberCnt;
	}

	public int getRemindType() {
		return remindType;
	}

	public void setRemindType(int remindType) {
		this.remindType = remindType;
	}
	
	

}
