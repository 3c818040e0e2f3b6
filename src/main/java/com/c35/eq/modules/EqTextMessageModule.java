/*
 * Keeps the text-chat side of the client: it encrypts outgoing text, sends it through the core,
 * and turns pushed or fetched message lists into stored records, handler callbacks, read receipts
 * and message-summary updates. Each incoming message is first decrypted and filtered by
 * getTextMsgMessageFromRaw, then resolved to its peer uid (the other party, whichever side sent
 * it). The current chat object, guarded by this object's lock, decides whether a message counts as
 * unread or is acknowledged at once. Summary side effects are collected across a batch so the
 * message manager's after-change callbacks run at most once per list.
 */
package com.c35.eq.modules;

import android.annotation.SuppressLint;
import android.util.Log;

import com.c35.eq.MsgType;
import com.c35.eq.interfaces.RequestResultHandler;
import com.c35.eq.modules.db.MsgSummaryDTO;
import com.c35.eq.server.internal.protobuf.Common.MessageType;
import com.c35.eq.server.internal.protobuf.EqProtocolFrame;
import com.c35.eq.server.internal.protobuf.TextProtocol.SendTextMsgMessage;
import com.c35.eq.server.internal.protobuf.TextProtocol.SendTextMsgReadReceiptMessage;
import com.c35.eq.server.internal.protobuf.TextProtocol.TextMsgListMessage;
import com.c35.eq.server.internal.protobuf.TextProtocol.TextMsgMessage;
import com.c35.eq.server.internal.protobuf.TextProtocol.TextMsgReadReceiptNoticeMessage;
import com.c35.eq.server.internal.protobuf.TextProtocol.TextMsgType;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EqTextMessageModule {

	private final EqCore mCore;
	private final String TAG = EqTextMessageModule.class.getSimpleName();
	/**
	 * Empty string means no chat is open; it is compared with equals, so it is never null here.
	 */
	private String mCurrentChatObjectUID = "";
	
	public static interface TextMessageHandler {
		public void onAddNewMessage(final TextMsgMessage textMsg);

		public void onUpdateMessages();

		public boolean isChatObject(final String objectUid);
	}

	/**
	 * Copy-on-write lets handlers be added or removed while a notification loop is iterating;
	 * adding the same handler twice keeps one entry.
	 */
	private CopyOnWriteArraySet<TextMessageHandler> handlers = new CopyOnWriteArraySet<TextMessageHandler>();

	public synchronized boolean isCurrentChatObject(String objectUid) {
		return objectUid.equals(mCurrentChatObjectUID);
	}

	public synchronized void setCurrentChatObject(String objectUid) {
		Log.d(TAG, "当前聊天对象:" + objectUid);
		mCurrentChatObjectUID = objectUid;
	}

	/**
	 * Clears only when the given uid is still the current one, so a late clear from a closed chat
	 * cannot wipe a newer chat's selection.
	 */
	public synchronized void clearCurrentChatObject(String objectUid) {
		if (mCurrentChatObjectUID.equals(objectUid)) {
			Log.d(TAG, "清空当前聊天对象");
			mCurrentChatObjectUID = "";
		}
	}

	public void addCallbackHandler(TextMessageHandler handler) {
		handlers.add(handler);
	}

	public void removeCallbackHandler(TextMessageHandler handler) {
		handlers.remove(handler);
	}

	public EqTextMessageModule(final EqCore core) {
		mCore = core;
	}

	/**
	 * Decrypts with AES/ECB/PKCS5Padding under the core's key and decodes UTF-8; any failure (bad
	 * key, bad padding, bad length) is swallowed and yields the empty string.
	 */
	public String decryptText(byte[] bs) {
		String srcString = "";
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(mCore.getDesKey(), "AES");

			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			srcString = new String(cipher.doFinal(bs), "UTF-8");
		} catch (Exception e) {
		}
		return srcString;
	}

	@SuppressLint("TrulyRandom")
	private byte[] encryptText(String string) {
		byte[] bs;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(mCore.getDesKey(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			bs = cipher.doFinal(string.getBytes("UTF-8"));

		} catch (Exception e) {
			bs = new byte[0];
		}
		return bs;
	}

	public void sendMessage(String uid, TextMsgType type, String text,
			RequestResultHandler requestResultHandler) {
		SendTextMsgMessage.Builder builder = SendTextMsgMessage.newBuilder();
		builder.setDstUid(uid);
		builder.setType(type);
		builder.setText(ByteString.copyFrom(encryptText(text)));
		SendTextMsgMessage sendTextMsgMessage = builder.build();
		int reqid = mCore.getRequestID();
		// The request is registered under its id before the frame goes out, so the reply can be
		// matched to this history and its result handler.
		mCore.regRequest(
				reqid,
				new RequestHistory(MessageType.MESSAGE_TYPE_SEND_TEXT_MSG_VALUE,
						sendTextMsgMessage, requestResultHandler));
		mCore.sendMessage(EqProtocolFrame.create(reqid,
				MessageType.MESSAGE_TYPE_SEND_TEXT_MSG_VALUE,
				sendTextMsgMessage));
	}

	/**
	 * Returns a copy whose text field holds the decrypted plaintext bytes, or null when filtering
	 * is on and the mid is already stored or the text is one of the three control commands.
	 */
	private TextMsgMessage getTextMsgMessageFromRaw(
			TextMsgMessage rawTextMsgMessage, boolean filterKnowCmdFlag) {
		// Skip messages that are already stored locally
		if (filterKnowCmdFlag
				&& mCore.mDbHelper.isTextMsgExisted(rawTextMsgMessage.getMid())) {
			return null;
		}
		final String text = decryptText(rawTextMsgMessage.getText().toByteArray());
		// Control commands are not treated as chat messages
		if (filterKnowCmdFlag
				&& (text.equals("/know") || text.equals("/nudge") || text.equals("/denudge"))) {
			return null;
		}
		TextMsgMessage.Builder textMsgBuilder = TextMsgMessage
				.newBuilder(rawTextMsgMessage);
		// getBytes() with no charset encodes with the platform default, unlike the explicit UTF-8
		// used for decryption.
		textMsgBuilder.setText(ByteString.copyFrom(text.getBytes()));
		return textMsgBuilder.build();
	}

	private MsgSummaryDTO getMsgSummary(TextMsgMessage textMsg,
			String objectUid, boolean newUnreadMsgFlag) {
		MsgSummaryDTO msgSummaryDTO = new MsgSummaryDTO();
		msgSummaryDTO.setMsgType(MsgType.TEXT_MSG_TYPE);
		msgSummaryDTO.setSourceId(objectUid);
		// A summary carries an unread count of 1 or 0 for this one message.
		msgSummaryDTO.setUnreadMsgNum(newUnreadMsgFlag ? 1 : 0);
		msgSummaryDTO.setLastSpeakerId(textMsg.getSrcUid());
		// Multiplied as a long, so a value like 42 becomes 42000 without int overflow.
		msgSummaryDTO.setLastUpdateTime(1000L * textMsg.getSendMsgTime());
		msgSummaryDTO.setMsgText(textMsg.getText());
		return msgSummaryDTO;
	}
	
	private void sendReadMsgReceipt(int mid) {
		mCore.sendMessage(EqProtocolFrame.create(mCore.getRequestID(), MessageType.MESSAGE_TYPE_SEND_TEXT_MSG_READ_RECEIPT_VALUE,
				SendTextMsgReadReceiptMessage.newBuilder()
						.setMid(mid)
						.build()));
	}

	/**
	 * Processes a pushed batch in order; after the loop it fires doAfterChangeMsgSummaryRecord if
	 * any summary changed and doAfterAddNewUnreadMsg if any message was unread, each at most once.
	 */
	public void handleTextMsgNoticeMessage(TextMsgListMessage message) {
		Log.i(TAG, "收到文本消息推送：" + message.getMsgsCount());
		boolean anyNewUnreadMsgFlag = false;
		boolean changeMsgSummaryFlag = false;
		for (int i = 0; i < message.getMsgsCount(); i++) {
			TextMsgMessage textMsg = getTextMsgMessageFromRaw(
					message.getMsgs(i), true);
			if (textMsg == null) {
				continue;
			}
			String objectUid;
			boolean sendFromMeFlag;
			boolean sendFromHereFlag;
			if (textMsg.getSrcUid().equals(mCore.getMyEmployeeID())) {
				objectUid = textMsg.getDstUid();
				sendFromMeFlag = true;
				// A message from this account counts as sent from here only if its peer tag equals
				// this client's; such echoes are not re-announced to handlers.
				sendFromHereFlag = textMsg.getPeerTag().equals(mCore.mPeerTag);
			} else {
				objectUid = textMsg.getSrcUid();
				sendFromMeFlag = false;
				sendFromHereFlag = false;
			}
			if (!sendFromHereFlag) {
				for (final TextMessageHandler h : handlers) {
					if (h.isChatObject(objectUid)) {
						h.onAddNewMessage(textMsg);
					}
				}
			}
			// The read receipt is decided before insertTextMsgRecord; after the insert this mid
			// would already be the stored maximum and the check would never pass. Example: stored
			// max 40, incoming mid 41 sends a receipt for 41, a replayed mid 39 does not.
			if (isCurrentChatObject(objectUid)
					&& !sendFromMeFlag) {
				int maxMid = mCore.mDbHelper.getMaxMidSendFromSomeone(objectUid);
				if (textMsg.getMid() > maxMid) {
					sendReadMsgReceipt(textMsg.getMid());
				}
			}
			mCore.mDbHelper.insertTextMsgRecord(textMsg, sendFromMeFlag);
			boolean newUnreadMsgFlag = false;
			// Only messages from the peer in a chat that is not open count as unread.
			if (!sendFromMeFlag && !isCurrentChatObject(objectUid)) {
				newUnreadMsgFlag = true;
				anyNewUnreadMsgFlag = true;
			}
			MsgSummaryDTO msgSummaryDTO = getMsgSummary(textMsg, objectUid,
					newUnreadMsgFlag);
			if (mCore.mMessageManager.updateMsgSummaryRecord(msgSummaryDTO)) {
				changeMsgSummaryFlag = true;
			}
		}
		if (changeMsgSummaryFlag) {
			mCore.mMessageManager.doAfterChangeMsgSummaryRecord();
		}
		if (anyNewUnreadMsgFlag) {
			mCore.mMessageManager.doAfterAddNewUnreadMsg();
		}
	}

	/**
	 * Stores a page fetched from the server; the early return on an empty list also keeps
	 * getMsgs(0) below from being reached with no element.
	 */
	public void handleGetTextMsgsWithSomeoneReplyMessage(
			TextMsgListMessage message) {
		Log.i(TAG, "从云端获取文本消息：" + message.getMsgsCount());
		if (message.getMsgsCount() == 0) {
			return;
		}
		boolean hasMoreTextMsgsFlag = false;
		TextMsgMessage textMsg;
		for (int i = 0; i < message.getMsgsCount(); i++) {
			textMsg = getTextMsgMessageFromRaw(message.getMsgs(i), true);
			if (textMsg == null) {
				continue;
			}
			boolean sendFromMeFlag;
			if (textMsg.getSrcUid().equals(mCore.getMyEmployeeID())) {
				sendFromMeFlag = true;
			} else {
				sendFromMeFlag = false;
			}
			mCore.mDbHelper.insertTextMsgRecord(textMsg, sendFromMeFlag);
			// Set only when at least one message was new and not a control command.
			hasMoreTextMsgsFlag = true;
		}
		if (hasMoreTextMsgsFlag) {
			// Decoded without filtering so the first entry yields its peer uid even when it was a
			// known or command message skipped above.
			textMsg = getTextMsgMessageFromRaw(message.getMsgs(0), false);
			String objectUid;
			if (textMsg.getSrcUid().equals(mCore.getMyEmployeeID())) {
				objectUid = textMsg.getDstUid();
			} else {
				objectUid = textMsg.getSrcUid();
			}
			for (final TextMessageHandler h : handlers) {
				if (h.isChatObject(objectUid)) {
					h.onUpdateMessages();
				}
			}
			MsgSummaryDTO msgSummaryDTO = getMsgSummary(textMsg, objectUid,
					false);
			if (mCore.mMessageManager.updateMsgSummaryRecord(msgSummaryDTO)) {
				mCore.mMessageManager.doAfterChangeMsgSummaryRecord();
			}
		}
	}

	/**
	 * Asks the core to fetch from the cloud, then returns what the local database holds, reversed
	 * from the order the helper gives.
	 */
	public ArrayList<TextMsgMessage> getSomeOneMsgFromLocal(String dstUId) {
		mCore.getTextMsgsWithSomeoneFromCloud(dstUId);
		ArrayList<TextMsgMessage> msgList = mCore.mDbHelper
				.getTextMsgListWithSomeone(dstUId);
		Collections.reverse(msgList);
		return msgList;
	}
	
	/**
	 * A receipt is sent only when the summary actually changed to read; a maximum mid of 0 is
	 * treated as nothing to acknowledge.
	 */
	public void setTextMessageRead(String objectUid) {
		if (mCore.mMessageManager.setMsgSummaryRead(MsgType.TEXT_MSG_TYPE,
				objectUid)) {
			int maxMid = mCore.mDbHelper.getMaxMidSendFromSomeone(objectUid);
			if (maxMid != 0) {
				sendReadMsgReceipt(maxMid);
			}
		}
	}

	/**
	 * Resolves the other party from the receipt's source and destination and marks that text
	 * summary read.
	 */
	public void handleTextMsgReadReceiptNoticeMessage(
			TextMsgReadReceiptNoticeMessage message) {
		String objectUid;
		if (message.getSrcUid().equals(mCore.getMyEmployeeID())) {
			objectUid = message.getDstUid();
		} else {
			objectUid = message.getSrcUid();
		}
		mCore.mMessageManager.setMsgSummaryRead(MsgType.TEXT_MSG_TYPE, objectUid);
	}
}
