/*
 * Summarises one conversation: its source id, the last speaker, the message type, the last update
 * time, the unread count and the latest message text as raw bytes. Two constructors fill every
 * field, one from explicit values and one by copying another summary, while the empty one keeps
 * the defaults.
 */
package com.c35.eq.modules.db;

import com.c35.eq.MsgType;
import com.google.protobuf.ByteString;

public class MsgSummaryDTO {
	private String sourceId;
	private String lastSpeakerId;
	/**
	 * Without an explicit value a summary counts as text, with time 0 and no unread messages.
	 */
	private int msgType = MsgType.TEXT_MSG_TYPE;
	private long lastUpdateTime = 0;
	private int unreadMsgNum = 0;
	private ByteString msgText;

	public MsgSummaryDTO() {
	}

	/**
	 * Fields are copied one by one; the ByteString is shared rather than duplicated, which is
	 * harmless since protobuf ByteString is immutable.
	 */
	public MsgSummaryDTO(MsgSummaryDTO msgSummaryDTO) {
		this.sourceId = msgSummaryDTO.sourceId;
		this.msgType = msgSummaryDTO.msgType;
		this.lastSpeakerId = msgSummaryDTO.lastSpeakerId;
		this.lastUpdateTime = msgSummaryDTO.lastUpdateTime;
		this.unreadMsgNum = msgSummaryDTO.unreadMsgNum;
		this.msgText = msgSummaryDTO.msgText;
	}

	/**
	 * msgType comes before lastSpeakerId here, unlike the field order, so swapped string and int
	 * arguments are caught by the compiler but two strings are not.
	 */
	public MsgSummaryDTO(String sourceId, int msgType, String lastSpeakerId,
			long lastUpdateTime, int unreadMsgNum, ByteString msgText) {
		this.sourceId = sourceId;
		this.msgType = msgType;
		this.lastSpeakerId = lastSpeakerId;
		this.lastUpdateTime = lastUpdateTime;
		this.unreadMsgNum = unreadMsgNum;
		this.msgText = msgText;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getLastSpeakerId() {
		return lastSpeakerId;
	}

	public void setLastSpeakerId(String lastSpeakerId) {
		this.lastSpeakerId = lastSpeakerId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getUnreadMsgNum() {
		return unreadMsgNum;
	}

	public void setUnreadMsgNum(int unreadMsgNum) {
		this.unreadMsgNum = unreadMsgNum;
	}

	public ByteString getMsgText() {
		return msgText;
	}

	public void setMsgText(ByteString msgText) {
		this.msgText = msgText;
	}
}
