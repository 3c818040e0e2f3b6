/*
 * Wraps the video SDK's current session as a Call whose Request names the peer. The peer account
 * is looked up by email in the running core's directory, giving the employee ID when found and the
 * raw peer name otherwise, along with the session's video flag.
 */
package com.c35.eq.core;

import com.c35.eq.modules.EqCore;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.EmployeeInfoMessage;
import com.c35.nmt.model.SessionInfo;
import com.c35.nmt.session.SessionManager;

/**
 * 视频通话入口：视频 SDK 的 SessionManager 上的门面。对方账户是通讯录里某人的邮箱时，
 * 请求方就是这个人的用户 ID
 */
public class VideoCallManager {

	public Call getCurrentCall() {
		// Builds a new Call on each call, resolved from the session as it is at that moment.
		return new Call(SessionManager.getInstance().getSessionInfo());
	}

	public static class Call {
		private final Request request;

		Call(SessionInfo info) {
			EqCore core = AppSession.getCore();
			EmployeeInfoMessage e = core == null ? null : core.mEnterpriseInfoModule.getEmployeeInfoByEmail(info.peerName);
			// Falls back to the peer name when there is no core or no employee with that email.
			request = new Request(e == null ? info.peerName : e.getEmployeeID(), info.video);
		}

		public Request getRequest() {
			return request;
		}
	}

	public static class Request {
		public final String senderId;
		public final boolean video;

		Request(String senderId, boolean video) {
			this.senderId = senderId;
			this.video = video;
		}
	}
}
