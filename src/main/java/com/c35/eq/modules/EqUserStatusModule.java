/*
 * Sends a status request for one email address through the core with a fresh request id; no
 * request history is registered, so no result handler is tied to it.
 */
package com.c35.eq.modules;

import com.c35.eq.server.internal.protobuf.Common.MessageType;
import com.c35.eq.server.internal.protobuf.CommonProtocol.SingleEmailMessage;
import com.c35.eq.server.internal.protobuf.EqProtocolFrame;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.OnlineUserStatusNoticeMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.UserStatusMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.UserStatusNoticeMessage;

public class EqUserStatusModule {

	private final EqCore mCore;

	public EqUserStatusModule(final EqCore core) {
		mCore = core;
	}

	public void getUserStatus(final String email) {
		SingleEmailMessage.Builder builder = SingleEmailMessage.newBuilder();
		builder.setEmail(email);

		mCore.sendMessage(EqProtocolFrame
				.create(mCore.getRequestID(),
						MessageType.MESSAGE_TYPE_GET_USER_STATUS_VALUE,
						builder.build()));

	}

	public void handleUserStatusReplyMessage(UserStatusMessage message) {

	}

	public void handleOnlineUserStatusNoticeMessage(
			OnlineUserStatusNoticeMessage message) {

	}

	public void handleUsersStatusUpdateNoticeMessage(
			UserStatusNoticeMessage message) {

	}

}
