/*
 * Dispatches one received protocol frame. The header's message type selects the protobuf message
 * the body is parsed into. The parsed message then goes to the connection, for login, close and
 * keep-alive, or to a module on the core. Parsing reads buf.array(), the whole backing array, so
 * the buffer must be array-backed and that array must hold exactly this frame's body. Unknown
 * types are logged and dropped. Parse failures and any exception thrown by a handler are logged
 * and not passed on to the caller.
 */
package com.c35.eq.modules;

import android.util.Log;

import com.c35.eq.server.internal.protobuf.Common.MessageType;
import com.c35.eq.server.internal.protobuf.CommonProtocol;
import com.c35.eq.server.internal.protobuf.ConnectionProtocol;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol;
import com.c35.eq.server.internal.protobuf.EqProtocolHeader;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol;
import com.c35.eq.server.internal.protobuf.RosterListProtocol;
import com.c35.eq.server.internal.protobuf.TextProtocol;
import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;

/**
 * Holds no state besides the two final references, so each call to process handles its frame on
 * its own.
 */
public class EqProtocolFrameHandler {

	private final String TAG = EqProtocolFrameHandler.class.getSimpleName();
	
	/**
	 * Receives request results, the server time difference and every module-level message.
	 */
	private final EqCore mCore;
	/**
	 * Receives only connection-level messages: login result, login success reply, connection
	 * closed and keep-alive.
	 */
	private final EqConnection mConn;
	
	public EqProtocolFrameHandler(EqCore core, EqConnection conn)
	{
		mCore = core;
		mConn = conn;
	}
	
	/**
	 * The header supplies the type, request id and body length; buf carries the body that the
	 * chosen protobuf type parses.
	 */
	public void process(EqProtocolHeader header, ByteBuffer buf)
	{
		try {
			switch (header.getMessageType()) {
			// 消息来自服务器，作为通知等消息返回给手机端，称之为消息通知
			
				case MessageType.MESSAGE_TYPE_EQ_USER_LOGIN_RESULT_VALUE:     // 用户登录结果消息
				{
					// The login result has the same message type as generic request results, but
					// it is routed to the connection and not to the core.
					CommonProtocol.RequestResultMessage msg = CommonProtocol.RequestResultMessage
					                                            .parseFrom(buf.array());
					mConn.handleUserLoginResultMessage(msg);
					break;
				}case MessageType.MESSAGE_TYPE_CONNECTION_CLOSED_VALUE:     // 连接关闭消息
				{
					CommonProtocol.ConnectionClosedMessage msg = CommonProtocol.ConnectionClosedMessage
																.parseFrom(buf.array());
					mConn.handleConnectionClosedMessage(msg);
					break;
				}
	
				case MessageType.MESSAGE_TYPE_COMMON_KEEPALIVE_VALUE:           //保持连接活动消息
				{
					 // Keep-alive carries nothing that needs parsing, so buf is ignored and the
					 // connection is just told one arrived.
					 mConn.handleKeepAliveMessage();
					 break;
				}
				
				case MessageType.MESSAGE_TYPE_EQ_USER_LOGIN_SUCC_REPLY_VALUE: // 用户登录成功回复
				{
					ConnectionProtocol.UserLoginSuccReplyMessage msg = ConnectionProtocol.UserLoginSuccReplyMessage
					                           	                   .parseFrom(buf.array());
					mConn.handleUserLoginSuccReplyMessage(msg);
					break;
				}
				
				case MessageType.MESSAGE_TYPE_REQUEST_RESULT_VALUE:
				{
					// This is the only case that reads the header's request id; it is logged and
					// passed with the result so the core knows which request it answers.
					Log.i(TAG,"header request id:"+header.getRequestID());
					CommonProtocol.RequestResultMessage msg = CommonProtocol.RequestResultMessage.parseFrom(buf.array());
					mCore.handleRequestResultMessage(header.getRequestID(), msg);
					break;
				}
				
				// 获取服务器时间差回复消息
				case MessageType.MESSAGE_TYPE_GET_SERVER_TIMEDIFF_REPLY_VALUE:
				{
					ConnectionProtocol.GetServerTimeDiffReplyMessage msg = ConnectionProtocol.GetServerTimeDiffReplyMessage
					.parseFrom(buf.array());
					// The time difference reply goes to the core itself rather than to a module.
					mCore.handleGetServerTimeDiffReplyMessage(msg);
					break;
				}

				// 同步企业信息（所有用户和组织信息）回复消息
				case MessageType.MESSAGE_TYPE_SYNC_ENTERPRISE_INFO_REPLY_VALUE:
				{
					Log.i(TAG,"recv enterprise info....");
					// The own discussion group list is requested before the enterprise info is
					// parsed, so the request goes out even if the body then fails to parse.
					mCore.mDiscussionGroupModule.getMyDiscussionGroupList();
					RosterListProtocol.EnterpriseInfoListMessage msg = RosterListProtocol.EnterpriseInfoListMessage.
					parseFrom(buf.array());
					mCore.mEnterpriseInfoModule.handleSyncEnterpriseInfoReplyMessage(msg);
					break;
				}
				
				// 企业信息更新通知
				case MessageType.MESSAGE_TYPE_UPDATE_ENTERPRISE_INFO_NOTICE_VALUE:
				{
					// The update notice uses the same message type as the full sync reply but goes
					// to a separate handler.
					RosterListProtocol.EnterpriseInfoListMessage msg = RosterListProtocol.EnterpriseInfoListMessage.
					parseFrom(buf.array());
					mCore.mEnterpriseInfoModule.handleUpdateEnterpriseInfoNoticeMessage(msg);
					break;
				}
			      
				// 获取个人“副”组织列表回复消息
				case MessageType.MESSAGE_TYPE_GET_MY_DISCUSSION_GROUP_LIST_REPLY_VALUE:
				{
					DiscussionGroupProtocol.DiscussionGroupListMessage msg = DiscussionGroupProtocol.DiscussionGroupListMessage.
					parseFrom(buf.array());
					// Reply to the request made above when enterprise info arrives.
					mCore.mDiscussionGroupModule.handleGetMyDiscussionGroupListReplyMessage(msg);
					break;
				}
				
				case MessageType.MESSAGE_TYPE_ADD_MY_DISCUSSION_GROUP_NOTICE_VALUE:
				{
					DiscussionGroupProtocol.DiscussionGroupInfoMessage msg = DiscussionGroupProtocol.DiscussionGroupInfoMessage.
					parseFrom(buf.array());
					// Pushed notice that this user was added to a discussion group; the body is
					// that group's info.
					mCore.mDiscussionGroupModule.handleAddMyDiscussionGroupNoticeMessage(msg);
					break;
				}
				
				case MessageType.MESSAGE_TYPE_DEL_MY_DISCUSSION_GROUP_NOTICE_VALUE:
				{
					DiscussionGroupProtocol.DiscussionGroupIDMessage msg = DiscussionGroupProtocol.DiscussionGroupIDMessage.
					parseFrom(buf.array());
					// Pushed notice of removal from a group; the body carries only the group id.
					mCore.mDiscussionGroupModule.handleDelMyDiscussionGroupNoticeMessage(msg);
					break;
				}
				
				case MessageType.MESSAGE_TYPE_CREATE_DISCUSSION_GROUP_SUCC_VALUE:
				{
					DiscussionGroupProtocol.CreateDiscussionGroupSuccReplyMessage msg = DiscussionGroupProtocol.CreateDiscussionGroupSuccReplyMessage.parseFrom(buf.array());
					mCore.mDiscussionGroupModule.handleCreateDiscussionGroupSuccReplyMessage(msg);
					break;
				}
				
				case MessageType.MESSAGE_TYPE_GET_DISCUSSION_GROUP_MEMBERS_REPLY_VALUE:
				{
					DiscussionGroupProtocol.DiscussionGroupMemberListMessage msg = DiscussionGroupProtocol.DiscussionGroupMemberListMessage.parseFrom(buf.array());
					mCore.mDiscussionGroupModule.handleGetDiscussionGroupMembersReplyMessage(msg);
					break;
				}
				
				case MessageType.MESSAGE_TYPE_GET_DISCUSSION_GROUP_MSGS_REPLY_VALUE:
				{
					// The same list type serves both this reply to a history request and the
					// pushed multi-message notice below; only the handler differs.
					DiscussionGroupProtocol.DiscussionGroupMsgListMessage msg = DiscussionGroupProtocol.DiscussionGroupMsgListMessage.parseFrom(buf.array());
					mCore.mDiscussionGroupModule.handleGetDiscussionGroupMsgListReplyMessage(msg);
					break;
				}
				
				case MessageType.MESSAGE_TYPE_DISCUSSION_GROUP_MSGS_NOTICE_VALUE:
				{
					DiscussionGroupProtocol.DiscussionGroupMsgListMessage msg = DiscussionGroupProtocol.DiscussionGroupMsgListMessage.parseFrom(buf.array());
					mCore.mDiscussionGroupModule.handleDiscussionGroupMultiMsgNoticeMessage(msg);
					break;
				}
				
				case MessageType.MESSAGE_TYPE_DISCUSSION_GROUP_MSG_NOTICE_VALUE:
				{
					// Single pushed group message, parsed as one message rather than a list.
					DiscussionGroupProtocol.DiscussionGroupMsgMessage msg = DiscussionGroupProtocol.DiscussionGroupMsgMessage.parseFrom(buf.array());
					mCore.mDiscussionGroupModule.handleDiscussionGroupMsgNoticeMessage(msg);
					break;
				}
				
				case MessageType.MESSAGE_TYPE_GET_USER_STATUS_REPLY_VALUE:
				{
					RosterListProtocol.UserStatusMessage msg = RosterListProtocol.UserStatusMessage.parseFrom(buf.array());
					// Reply to a status query, kept apart from the two pushed status notices
					// below.
					mCore.mUserStatusModule.handleUserStatusReplyMessage(msg);
					break;
				}
				case MessageType.MESSAGE_TYPE_ONLINE_USER_STATUS_NOTICE_VALUE:
				{
					RosterListProtocol.OnlineUserStatusNoticeMessage msg = RosterListProtocol.OnlineUserStatusNoticeMessage.parseFrom(buf.array());
					mCore.mUserStatusModule.handleOnlineUserStatusNoticeMessage(msg);
					break;
				}
				
				case MessageType.MESSAGE_TYPE_USERS_STATUS_UPDATE_NOTICE_VALUE:
				{
					RosterListProtocol.UserStatusNoticeMessage msg = RosterListProtocol.UserStatusNoticeMessage.parseFrom(buf.array());
					mCore.mUserStatusModule.handleUsersStatusUpdateNoticeMessage(msg);
					break;
				}
				
				case MessageType.MESSAGE_TYPE_UPLOAD_IMAGE_STATE_CHANGED_VALUE:
				{
					// Upload and download state changes share this message type and differ only by
					// frame type and handler.
					ImageTransferProtocol.ImageStateChangedMessage msg = ImageTransferProtocol.ImageStateChangedMessage.parseFrom(buf.array());
					mCore.mImageTransferModule.handleUploadImageStateChangedMessage(msg);				
					break;
				}
				
				case MessageType.MESSAGE_TYPE_UPLOAD_IMAGE_BLOCK_REQUEST_VALUE:
				{
					// Server asks for a block of an image being uploaded.
					ImageTransferProtocol.ImageBlockRequestMessage msg = ImageTransferProtocol.ImageBlockRequestMessage.parseFrom(buf.array());
					mCore.mImageTransferModule.handleUploadImageBlockRequestMessage(msg);				
					break;
				}
				
				case MessageType.MESSAGE_TYPE_DOWNLOAD_IMAGE_STATE_CHANGED_VALUE:
				{
					Log.i(TAG,"image state changed start");
					ImageTransferProtocol.ImageStateChangedMessage msg = ImageTransferProtocol.ImageStateChangedMessage.parseFrom(buf.array());
					mCore.mImageTransferModule.handleDownloadImageStateChangedMessage(msg);
					Log.i(TAG,"image state changed finish");
					break;
				}
				
				case MessageType.MESSAGE_TYPE_DOWNLOAD_IMAGE_BLOCK_VALUE:
				{
					// Server delivers one block of an image being downloaded.
					ImageTransferProtocol.ImageBlockMessage msg = ImageTransferProtocol.ImageBlockMessage.parseFrom(buf.array());
					mCore.mImageTransferModule.handleDownloadImageBlockMessage(msg);				
					break;
				}
				
				case MessageType.MESSAGE_TYPE_TEXT_MSG_NOTICE_VALUE:
				{
					// Pushed text messages and the history reply below share TextMsgListMessage
					// and go to different handlers.
					TextProtocol.TextMsgListMessage msg = TextProtocol.TextMsgListMessage.parseFrom(buf.array());
					mCore.mEqTextMessageModule.handleTextMsgNoticeMessage(msg);
					break;
				}
				
				case MessageType.MESSAGE_TYPE_TEXT_MSG_READ_RECEIPT_NOTICE_VALUE:
				{
					TextProtocol.TextMsgReadReceiptNoticeMessage msg = TextProtocol.TextMsgReadReceiptNoticeMessage.parseFrom(buf.array());
					mCore.mEqTextMessageModule.handleTextMsgReadReceiptNoticeMessage(msg);
					break;
				}
				
				case MessageType.MESSAGE_TYPE_GET_TEXT_MSGS_WITH_SOMEONE_REPLY_VALUE:
				{
					TextProtocol.TextMsgListMessage msg = TextProtocol.TextMsgListMessage.parseFrom(buf.array());
					mCore.mEqTextMessageModule.handleGetTextMsgsWithSomeoneReplyMessage(msg);
					break;
				}
				case MessageType.MESSAGE_TYPE_COMMON_KEEPALIVE_ECHO_VALUE: // 保持连接活动回复，无需处理
				{
					// Echo frames are consumed here so they do not reach the unknown-packet
					// warning.
					break;
				}
				default:
					// The body length from the header is logged because an unknown body is never
					// parsed.
					Log.w(TAG, "recv unknown packet:" + header.getMessageType() + " (size=" + header.getBodyLen() + ")");
					break;
			}
		} catch (InvalidProtocolBufferException e) {
			// A malformed body is logged together with its type; no handler is called for it.
			Log.e(TAG,"InvalidProtocolBufferException:"+e.getMessage()+"|"+e.getCause()+"|"+header.getMessageType());
		} catch (Exception ex) {
			// Any other exception from parsing or from a handler is only logged, so the caller
			// keeps receiving later frames.
			Log.e(TAG, "package process error:" + ex.toString());
		}
	}

}
