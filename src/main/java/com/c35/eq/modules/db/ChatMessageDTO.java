/*
 * Pairs one protobuf text message with two send-state flags, so a chat message carries its
 * delivery status alongside its content; a new object starts as sent successfully and not being
 * resent.
 */
package com.c35.eq.modules.db;

import com.c35.eq.server.internal.protobuf.TextProtocol;

public class ChatMessageDTO {
	// 发送是否成功的标志位
	private boolean isSendSucc = true;
	// 重发的时候标志位
	private boolean doSendFlag = false;
	private TextProtocol.TextMsgMessage textMsg;

	public ChatMessageDTO() {
	}

	/**
	 * Goes through the setter and leaves both flags at their defaults.
	 */
	public ChatMessageDTO(TextProtocol.TextMsgMessage textMsg) {
		setTextMsg(textMsg);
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

	public TextProtocol.TextMsgMessage getTextMsg() {
		return textMsg;
	}

	public void setTextMsg(TextProtocol.TextMsgMessage textMsg) {
		this.textMsg = textMsg;
	}

}
