/*
 * Pairs one protobuf discussion-group message with two send-state flags, mirroring the chat
 * message holder; a new object counts as sent successfully and not being resent.
 */
package com.c35.eq.modules.db;

import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol;

public class DiscussionMessageDTO {

	// 发送是否成功的标志位
	private boolean isSendSucc = true;
	// 重发的时候标志位
	private boolean doSendFlag = false;

	private DiscussionGroupProtocol.DiscussionGroupMsgMessage discussionTextMsg;

	public DiscussionMessageDTO() {
	}

	/**
	 * Goes through the setter and leaves both flags at their defaults.
	 */
	public DiscussionMessageDTO(DiscussionGroupProtocol.DiscussionGroupMsgMessage discussionTextMsg) {
		setDiscussionTextMsg(discussionTextMsg);
	}

	public DiscussionGroupProtocol.DiscussionGroupMsgMessage getDiscussionTextMsg() {
		return discussionTextMsg;
	}

	public void setDiscussionTextMsg(
			DiscussionGroupProtocol.DiscussionGroupMsgMessage discussionTextMsg) {
		this.discussionTextMsg = discussionTextMsg;
	}

	public boolean isSendSucc() {
		return isSendSucc;
	}

	public void setSendSucc(boolean isSendSucc) {
		this.isSendSucc = isSendSucc;
	}

	public boolean isDoSendFlag() {
		return doSendFlag;
	}

	public void setDoSendFlag(boolean doSendFlag) {
		this.doSendFlag = doSendFlag;
	}

}
