// Stand-in for the EQ server: one client connection of EqTestServer (reads the requests, answers them, pushes notices).
package com.c35.eq.stub;

import com.c35.eq.server.internal.protobuf.Common;
import com.c35.eq.server.internal.protobuf.CommonProtocol.ConnectionClosedMessage;
import com.c35.eq.server.internal.protobuf.CommonProtocol.RequestResultMessage;
import com.c35.eq.server.internal.protobuf.ConnectionProtocol.GetServerTimeDiffMessage;
import com.c35.eq.server.internal.protobuf.ConnectionProtocol.GetServerTimeDiffReplyMessage;
import com.c35.eq.server.internal.protobuf.ConnectionProtocol.UserLoginMessage;
import com.c35.eq.server.internal.protobuf.ConnectionProtocol.UserLoginSuccReplyMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.ChangeDiscussionGroupDescMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.ChangeDiscussionGroupRemindMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.CreateDiscussionGroupMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.CreateDiscussionGroupSuccReplyMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupIDMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupInfoMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupListMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMemberListMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMemberMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMemberOperationMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMemberRole;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMsgListMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMsgMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMsgType;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupRemindType;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupSpeechMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.GetDiscussionGroupMsgsMessage;
import com.c35.eq.server.internal.protobuf.EqProtocolFrame;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.DownloadImageDoneMessage;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.DownloadImageRequestMessage;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.ImageBlockMessage;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.ImageBlockRequestMessage;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.ImageStateChangedMessage;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.ImageTransferState;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.UploadImageRequestMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.BranchInfoMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.BranchMemberInfoMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.EmployeeInfoMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.EnterpriseInfoListMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.ModifyUserAvatarMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.ModifyUserProfileMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.ModifyUserSignMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.SyncEnterpriseInfoMessage;
import com.c35.eq.server.internal.protobuf.TextProtocol.GetTextMsgsWithSomeoneMessage;
import com.c35.eq.server.internal.protobuf.TextProtocol.SendTextMsgMessage;
import com.c35.eq.server.internal.protobuf.TextProtocol.SendTextMsgReadReceiptMessage;
import com.c35.eq.server.internal.protobuf.TextProtocol.TextMsgListMessage;
import com.c35.eq.server.internal.protobuf.TextProtocol.TextMsgMessage;
import com.c35.eq.server.internal.protobuf.TextProtocol.TextMsgReadReceiptNoticeMessage;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

class EqTestSession {
	private static final byte[] CLOSE = new byte[0];
	private static final int MAX_IMAGE_BYTES = 10485760;
	private static final int BLOCK_SIZE = Common.FileTransferBlockSize.FILE_TRANSFER_BLOCK_SIZE.getNumber();
	private static final int THUMBNAIL_SIZE = 120;

	// result codes (the client's ErrorDict)
	private static final int UNKNOWN_MESSAGE_TYPE = 3, PASSWORD_IS_WRONG = 21, USER_NOT_FOUND = 22, USER_IS_NOT_LOGIN = 2001;
	private static final int GROUP_NOT_EXIST = 5001, CANNOT_MODIFY_DEPT_GROUP = 5003, NOT_GROUP_MEMBER = 5004,
			ALREADY_GROUP_MEMBER = 5005;
	private static final int IMAGE_TOO_LARGE = 6001, IMAGE_ID_IS_DUPLICATE = 6002, IMAGE_IS_NOT_EXIST = 6003;
	private static final int TEXT_DECRYPT_FAILED = 7001, TEXT_IS_EMPTY = 7002, TEXT_MSG_NOT_FOUND = 7003,
			TEXT_MSG_IS_NOT_SEND_TO_USER = 7004;

	private final EqTestServer server;
	private final Socket socket;
	private final LinkedBlockingQueue<byte[]> outQueue = new LinkedBlockingQueue<byte[]>();

	String email;
	String employeeID;
	String peerTag;
	/** true once the client has asked for the directory (5400): it has its database then */
	boolean synced;

	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, Integer> uploadNextBlock = new HashMap<String, Integer>();
	private final Map<String, byte[]> downloads = new HashMap<String, byte[]>();

	EqTestSession(EqTestServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}

	void start() {
		daemon("eq-stand-in-read", new Runnable() {
			@Override
			public void run() {
				read();
			}
		});
		daemon("eq-stand-in-write", new Runnable() {
			@Override
			public void run() {
				write();
			}
		});
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void read() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				int bodyLen = in.readInt();
				int requestID = in.readInt();
				int type = in.readInt();
				byte[] body = new byte[bodyLen];
				in.readFully(body);
				synchronized (server) {
					handle(requestID, type, body);
				}
			}
		} catch (Exception e) {
			// closed by the client, or a frame that doesn't parse: the session ends
		} finally {
			synchronized (server) {
				server.sessions.remove(this);
			}
			close();
		}
	}

	private void write() {
		try {
			OutputStream out = socket.getOutputStream();
			while (true) {
				byte[] frame = outQueue.take();
				if (frame == CLOSE) {
					break;
				}
				out.write(frame);
			}
		} catch (Exception e) {
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** closes the connection once what is queued has been written */
	void close() {
		outQueue.add(CLOSE);
	}

	void send(int requestID, int type, Message message) {
		outQueue.add(EqProtocolFrame.create(requestID, type, message).array());
	}

	private void result(int requestID, int requestType, int code) {
		send(requestID, 10, RequestResultMessage.newBuilder().setRequestID(requestID).setMessageType(requestType)
				.setResultCode(code).build());
	}

	private void handle(int requestID, int type, byte[] body) throws IOException {
		if (type == 30) {
			outQueue.add(EqProtocolFrame.create(requestID, 31).array());
			return;
		}
		if (type == 1000) {
			login(requestID, UserLoginMessage.parseFrom(body));
			return;
		}
		if (employeeID == null) {
			result(requestID, type, USER_IS_NOT_LOGIN);
			return;
		}
		switch (type) {
		case 1010:
			server.sessions.remove(this);
			close();
			break;
		case 1030:
		case 31:
			break;
		case 1040:
			send(requestID, 1041, GetServerTimeDiffReplyMessage.newBuilder()
					.setDiff(System.currentTimeMillis() - GetServerTimeDiffMessage.parseFrom(body).getClientTime()).build());
			break;
		case 5400:
			syncDirectory(requestID, SyncEnterpriseInfoMessage.parseFrom(body));
			break;
		case 5420:
			ModifyUserProfileMessage p = ModifyUserProfileMessage.parseFrom(body);
			updateMe(me().toBuilder().setUAddress(p.getUAddress()).setUContactEmail(p.getUContactEmail()).setUFax(p.getUFax())
					.setUMobilePhone(p.getUMobilePhone()).setUPhone(p.getUPhone()).setUPosition(p.getUPosition())
					.setUPostcode(p.getUPostcode()).setURemark(p.getURemark()).setUSex(p.getUSex()));
			break;
		case 5421:
			updateMe(me().toBuilder().setUSign(ModifyUserSignMessage.parseFrom(body).getUSign()));
			break;
		case 5422:
			updateMe(me().toBuilder().setUAvatar(ModifyUserAvatarMessage.parseFrom(body).getUAvatar()));
			break;
		case 7000:
			DiscussionGroupListMessage.Builder list = DiscussionGroupListMessage.newBuilder();
			for (EqTestServer.Group g : server.groups.values()) {
				if (g.members.containsKey(email)) {
					list.addGroups(groupInfo(g, email));
				}
			}
			send(requestID, 7001, list.build());
			break;
		case 7100:
			createGroup(requestID, CreateDiscussionGroupMessage.parseFrom(body));
			break;
		case 7110:
			exitGroup(requestID, DiscussionGroupIDMessage.parseFrom(body).getId());
			break;
		case 7200:
			groupMembers(requestID, DiscussionGroupIDMessage.parseFrom(body).getId());
			break;
		case 7210:
			addGroupMember(requestID, DiscussionGroupMemberOperationMessage.parseFrom(body));
			break;
		case 7230:
			renameGroup(requestID, ChangeDiscussionGroupDescMessage.parseFrom(body));
			break;
		case 7240:
			ChangeDiscussionGroupRemindMessage remind = ChangeDiscussionGroupRemindMessage.parseFrom(body);
			EqTestServer.Group group = myGroup(requestID, type, remind.getId());
			if (group != null) {
				group.members.put(email, remind.getRemindType().getNumber());
			}
			break;
		case 7300:
			groupHistory(requestID, GetDiscussionGroupMsgsMessage.parseFrom(body));
			break;
		case 7310:
			groupSpeech(requestID, DiscussionGroupSpeechMessage.parseFrom(body));
			break;
		case 9000:
			uploadRequest(requestID, UploadImageRequestMessage.parseFrom(body));
			break;
		case 9030:
			uploadBlock(requestID, ImageBlockMessage.parseFrom(body));
			break;
		case 9100:
			downloadRequest(requestID, DownloadImageRequestMessage.parseFrom(body));
			break;
		case 9130:
			downloadBlock(requestID, ImageBlockRequestMessage.parseFrom(body));
			break;
		case 9120:
			downloads.remove(DownloadImageDoneMessage.parseFrom(body).getImageID());
			break;
		case 10000:
			sendText(requestID, SendTextMsgMessage.parseFrom(body));
			break;
		case 10100:
			readReceipt(requestID, SendTextMsgReadReceiptMessage.parseFrom(body).getMid());
			break;
		case 10200:
			textHistory(requestID, GetTextMsgsWithSomeoneMessage.parseFrom(body));
			break;
		default:
			result(requestID, type, UNKNOWN_MESSAGE_TYPE);
		}
	}

	// ---- login and directory

	private void login(int requestID, UserLoginMessage login) {
		String expected = server.passwordMd5.get(login.getUid());
		int code = expected == null ? USER_NOT_FOUND : expected.equalsIgnoreCase(login.getPasswd()) ? 0 : PASSWORD_IS_WRONG;
		send(requestID, 1001, RequestResultMessage.newBuilder().setRequestID(requestID).setMessageType(1000)
				.setResultCode(code).build());
		if (code != 0) {
			close();
			return;
		}
		for (EqTestSession other : new ArrayList<EqTestSession>(server.sessions)) {
			if (other.email.equals(login.getUid()) && other.peerTag.equals(login.getPeerTag())) {
				other.send(0, 20, ConnectionClosedMessage.newBuilder().setReasonCode(8).build());
				other.close();
				server.sessions.remove(other);
			}
		}
		email = login.getUid();
		employeeID = server.emailToId.get(email);
		peerTag = login.getPeerTag();
		server.sessions.add(this);
		send(requestID, 1002, UserLoginSuccReplyMessage.newBuilder().setEmployeeID(employeeID)
				.setServerStartTime(ByteString.copyFrom(server.textKey)).build());
	}

	private void syncDirectory(int requestID, SyncEnterpriseInfoMessage marks) {
		EnterpriseInfoListMessage.Builder reply = EnterpriseInfoListMessage.newBuilder();
		for (BranchInfoMessage b : server.branches.values()) {
			if (b.getLastUpdateTime() > marks.getBranchLastUpdateTime()) {
				reply.addBranches(b);
			}
		}
		for (EmployeeInfoMessage e : server.employees.values()) {
			if (e.getLastUpdateTime() > marks.getEmployeeLastUpdateTime()) {
				reply.addEmployees(e);
			}
		}
		for (BranchMemberInfoMessage m : server.branchMembers) {
			if (m.getLastUpdateTime() > marks.getBranchMemberLastUpdateTime()) {
				reply.addMembers(m);
			}
		}
		send(requestID, 5401, reply.build());
		synced = true;
		List<TextMsgMessage> texts = server.pendingTexts.remove(employeeID);
		if (texts != null) {
			send(0, 10010, TextMsgListMessage.newBuilder().addAllMsgs(texts).build());
		}
		List<DiscussionGroupMsgMessage> groupMsgs = server.pendingGroupMsgs.remove(employeeID);
		if (groupMsgs != null) {
			send(0, 7320, DiscussionGroupMsgListMessage.newBuilder().addAllMsgs(groupMsgs).build());
		}
	}

	private EmployeeInfoMessage me() {
		return server.employees.get(employeeID);
	}

	private void updateMe(EmployeeInfoMessage.Builder changed) {
		EmployeeInfoMessage updated = changed.setLastUpdateTime(server.stamp()).build();
		server.employees.put(employeeID, updated);
		for (EqTestSession s : server.syncedSessions(null)) {
			s.send(0, 5402, EnterpriseInfoListMessage.newBuilder().addEmployees(updated).build());
		}
	}

	// ---- one-to-one text

	private void sendText(int requestID, SendTextMsgMessage m) {
		EmployeeInfoMessage dst = server.employees.get(m.getDstUid());
		int code = dst == null || dst.getDeleteFlag() ? USER_NOT_FOUND : 0;
		if (code == 0) {
			try {
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(server.textKey, "AES"));
				code = cipher.doFinal(m.getText().toByteArray()).length == 0 ? TEXT_IS_EMPTY : 0;
			} catch (Exception e) {
				code = TEXT_DECRYPT_FAILED;
			}
		}
		result(requestID, 10000, code);
		if (code != 0) {
			return;
		}
		TextMsgMessage msg = TextMsgMessage.newBuilder().setMid(server.nextMid++).setSrcUid(employeeID).setPeerTag(peerTag)
				.setDstUid(m.getDstUid()).setSendMsgTime(System.currentTimeMillis() / 1000).setReadMsgTime(0)
				.setType(m.getType()).setText(m.getText()).build();
		server.texts.add(msg);
		deliverText(m.getDstUid(), msg);
		if (!m.getDstUid().equals(employeeID)) {
			deliverText(employeeID, msg);
		}
	}

	private void deliverText(String to, TextMsgMessage msg) {
		List<EqTestSession> online = server.syncedSessions(to);
		for (EqTestSession s : online) {
			s.send(0, 10010, TextMsgListMessage.newBuilder().addMsgs(msg).build());
		}
		if (online.isEmpty()) {
			pending(server.pendingTexts, to).add(msg);
		}
	}

	private static <T> List<T> pending(Map<String, List<T>> lists, String employeeID) {
		if (!lists.containsKey(employeeID)) {
			lists.put(employeeID, new ArrayList<T>());
		}
		return lists.get(employeeID);
	}

	private void readReceipt(int requestID, int mid) {
		TextMsgMessage read = null;
		for (TextMsgMessage t : server.texts) {
			if (t.getMid() == mid) {
				read = t;
			}
		}
		if (read == null || !read.getDstUid().equals(employeeID)) {
			result(requestID, 10100, read == null ? TEXT_MSG_NOT_FOUND : TEXT_MSG_IS_NOT_SEND_TO_USER);
			return;
		}
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < server.texts.size(); i++) {
			TextMsgMessage t = server.texts.get(i);
			if (t.getMid() <= mid && t.getReadMsgTime() == 0 && t.getDstUid().equals(employeeID)
					&& t.getSrcUid().equals(read.getSrcUid())) {
				server.texts.set(i, t.toBuilder().setReadMsgTime(now).build());
			}
		}
		// the reader's own sessions clear their unread count of that conversation
		for (EqTestSession s : server.syncedSessions(employeeID)) {
			s.send(0, 10110, TextMsgReadReceiptNoticeMessage.newBuilder().setSrcUid(employeeID).setDstUid(read.getSrcUid())
					.build());
		}
	}

	private void textHistory(int requestID, GetTextMsgsWithSomeoneMessage q) {
		List<TextMsgMessage> found = new ArrayList<TextMsgMessage>();
		for (int i = server.texts.size() - 1; i >= 0; i--) {
			TextMsgMessage t = server.texts.get(i);
			boolean between = t.getSrcUid().equals(employeeID) && t.getDstUid().equals(q.getObjectUID())
					|| t.getSrcUid().equals(q.getObjectUID()) && t.getDstUid().equals(employeeID);
			if (between && t.getSendMsgTime() >= q.getMinSendMsgTime()) {
				found.add(t);
			}
		}
		send(requestID, 10201, TextMsgListMessage.newBuilder().addAllMsgs(page(found, q.getOffset(), q.getCount())).build());
	}

	private static <T> List<T> page(List<T> newestFirst, int offset, int count) {
		int from = Math.min(Math.max(offset, 0), newestFirst.size());
		int to = count > 0 ? Math.min(from + count, newestFirst.size()) : newestFirst.size();
		return newestFirst.subList(from, to);
	}

	// ---- discussion groups

	private DiscussionGroupInfoMessage groupInfo(EqTestServer.Group g, String member) {
		return DiscussionGroupInfoMessage.newBuilder().setId(g.id).setCreator(g.creator).setDesc(g.desc).setAdmin(g.admin)
				.setMemberCnt(g.members.size()).setRemindType(DiscussionGroupRemindType.valueOf(g.members.get(member)))
				.build();
	}

	/** the group, if it exists and this user is in it; else answers the request with the error */
	private EqTestServer.Group myGroup(int requestID, int type, int gid) {
		EqTestServer.Group g = server.groups.get(gid);
		if (g == null || !g.members.containsKey(email)) {
			result(requestID, type, g == null ? GROUP_NOT_EXIST : NOT_GROUP_MEMBER);
			return null;
		}
		return g;
	}

	private void noticeGroupInfo(EqTestServer.Group g) {
		for (String member : g.members.keySet()) {
			for (EqTestSession s : server.syncedSessions(server.emailToId.get(member))) {
				s.send(0, 7020, groupInfo(g, member));
			}
		}
	}

	private void createGroup(int requestID, CreateDiscussionGroupMessage m) {
		EqTestServer.Group g = new EqTestServer.Group(server.nextGid++, m.getDesc(), email);
		g.members.put(email, DiscussionGroupRemindType.DISCUSSION_GROUP_REMIND_TYPE_POPUP_VALUE);
		for (String member : m.getMembersList()) {
			if (server.employeeByEmail(member) != null) {
				g.members.put(member, DiscussionGroupRemindType.DISCUSSION_GROUP_REMIND_TYPE_POPUP_VALUE);
			}
		}
		server.groups.put(g.id, g);
		noticeGroupInfo(g);
		send(requestID, 7101, CreateDiscussionGroupSuccReplyMessage.newBuilder().setId(g.id).build());
	}

	private void exitGroup(int requestID, int gid) {
		EqTestServer.Group g = myGroup(requestID, 7110, gid);
		if (g == null) {
			return;
		}
		g.members.remove(email);
		for (EqTestSession s : server.syncedSessions(employeeID)) {
			s.send(0, 7030, DiscussionGroupIDMessage.newBuilder().setId(gid).build());
		}
		if (g.members.isEmpty()) {
			server.groups.remove(gid);
			return;
		}
		groupRecord(g, "{\"op\":\"exit\",\"operator\":\"" + email + "\"}");
		noticeGroupInfo(g);
	}

	private void groupMembers(int requestID, int gid) {
		EqTestServer.Group g = myGroup(requestID, 7200, gid);
		if (g == null) {
			return;
		}
		DiscussionGroupMemberListMessage.Builder reply = DiscussionGroupMemberListMessage.newBuilder().setId(gid);
		for (String member : g.members.keySet()) {
			reply.addMembers(DiscussionGroupMemberMessage.newBuilder().setEmail(member)
					.setRole(DiscussionGroupMemberRole.DISCUSSION_GROUP_MEMBER_ROLE_MEMBER)
					.setNickname(server.employeeByEmail(member).getName()));
		}
		send(requestID, 7201, reply.build());
	}

	private void addGroupMember(int requestID, DiscussionGroupMemberOperationMessage m) {
		EqTestServer.Group g = myGroup(requestID, 7210, m.getId());
		if (g == null) {
			return;
		}
		if (server.employeeByEmail(m.getEmail()) == null || g.members.containsKey(m.getEmail())) {
			result(requestID, 7210, g.members.containsKey(m.getEmail()) ? ALREADY_GROUP_MEMBER : USER_NOT_FOUND);
			return;
		}
		groupRecord(g, "{\"op\":\"invite\",\"operator\":\"" + email + "\",\"invitees\":[\"" + m.getEmail() + "\"]}");
		g.members.put(m.getEmail(), DiscussionGroupRemindType.DISCUSSION_GROUP_REMIND_TYPE_POPUP_VALUE);
		noticeGroupInfo(g);
	}

	private void renameGroup(int requestID, ChangeDiscussionGroupDescMessage m) {
		EqTestServer.Group g = myGroup(requestID, 7230, m.getId());
		if (g == null) {
			return;
		}
		if (g.admin.isEmpty()) {
			result(requestID, 7230, CANNOT_MODIFY_DEPT_GROUP);
			return;
		}
		g.desc = m.getDesc();
		noticeGroupInfo(g);
		groupRecord(g, "{\"op\":\"changeDesc\",\"operator\":\"" + email + "\",\"newDesc\":\"" + json(m.getDesc()) + "\"}");
	}

	private static String json(String s) {
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.toString();
	}

	private void groupSpeech(int requestID, DiscussionGroupSpeechMessage m) {
		EqTestServer.Group g = myGroup(requestID, 7310, m.getId());
		if (g == null) {
			return;
		}
		if (m.getContent().isEmpty()) {
			result(requestID, 7310, TEXT_IS_EMPTY);
			return;
		}
		result(requestID, 7310, 0);
		groupMessage(g, DiscussionGroupMsgType.DISCUSSION_GROUP_MSG_TYPE_SPEECH, m.getContent());
	}

	private void groupRecord(EqTestServer.Group g, String json) {
		groupMessage(g, DiscussionGroupMsgType.DISCUSSION_GROUP_MSG_TYPE_RECORD, json);
	}

	/** stores a group message and sends it to every member, the speaker included */
	private void groupMessage(EqTestServer.Group g, DiscussionGroupMsgType type, String content) {
		DiscussionGroupMsgMessage msg = DiscussionGroupMsgMessage.newBuilder().setMid(server.nextGroupMid++).setId(g.id)
				.setMsgTime(System.currentTimeMillis() / 1000).setType(type).setEmail(email).setContent(content).build();
		server.groupMsgs.add(msg);
		for (String member : g.members.keySet()) {
			String id = server.emailToId.get(member);
			List<EqTestSession> online = server.syncedSessions(id);
			for (EqTestSession s : online) {
				s.send(0, 7321, msg);
			}
			if (online.isEmpty()) {
				pending(server.pendingGroupMsgs, id).add(msg);
			}
		}
	}

	private void groupHistory(int requestID, GetDiscussionGroupMsgsMessage q) {
		if (myGroup(requestID, 7300, q.getId()) == null) {
			return;
		}
		List<DiscussionGroupMsgMessage> found = new ArrayList<DiscussionGroupMsgMessage>();
		for (int i = server.groupMsgs.size() - 1; i >= 0; i--) {
			DiscussionGroupMsgMessage m = server.groupMsgs.get(i);
			if (m.getId() == q.getId() && m.getMsgTime() >= q.getMinSpeechTime()) {
				found.add(m);
			}
		}
		send(requestID, 7301, DiscussionGroupMsgListMessage.newBuilder().addAllMsgs(page(found, q.getOffset(), q.getCount()))
				.build());
	}

	// ---- images

	private void uploadRequest(int requestID, UploadImageRequestMessage m) {
		String id = m.getImageID();
		int code = m.getFileBytes() <= 0 || m.getFileBytes() > MAX_IMAGE_BYTES ? IMAGE_TOO_LARGE
				: id.isEmpty() || server.images.containsKey(id) || uploads.containsKey(id) ? IMAGE_ID_IS_DUPLICATE : 0;
		result(requestID, 9000, code);
		if (code != 0) {
			return;
		}
		uploads.put(id, new byte[m.getFileBytes()]);
		uploadNextBlock.put(id, 0);
		send(0, 9010, ImageStateChangedMessage.newBuilder().setImageID(id)
				.setState(ImageTransferState.IMAGE_TRANSFER_STATE_TRANSFER).setBlockSize(BLOCK_SIZE).build());
		send(0, 9020, ImageBlockRequestMessage.newBuilder().setImageID(id).setBlockNo(0).build());
	}

	private void uploadBlock(int requestID, ImageBlockMessage m) {
		String id = m.getImageID();
		byte[] image = uploads.get(id);
		if (image == null || m.getBlockNo() != uploadNextBlock.get(id)) {
			return;
		}
		int offset = m.getBlockNo() * BLOCK_SIZE;
		if (m.getData().size() != Math.min(BLOCK_SIZE, image.length - offset)) {
			uploads.remove(id);
			send(0, 9010, ImageStateChangedMessage.newBuilder().setImageID(id)
					.setState(ImageTransferState.IMAGE_TRANSFER_STATE_CANCEL).build());
			return;
		}
		m.getData().copyTo(image, offset);
		int next = m.getBlockNo() + 1;
		if (next * BLOCK_SIZE < image.length) {
			uploadNextBlock.put(id, next);
			send(0, 9020, ImageBlockRequestMessage.newBuilder().setImageID(id).setBlockNo(next).build());
			return;
		}
		uploads.remove(id);
		uploadNextBlock.remove(id);
		server.images.put(id, image);
		server.images.put(id + "_s", thumbnail(image));
		send(0, 9010, ImageStateChangedMessage.newBuilder().setImageID(id).setState(ImageTransferState.IMAGE_TRANSFER_STATE_DONE)
				.build());
	}

	/** the image scaled to fit THUMBNAIL_SIZE (JPEG); a small or undecodable image as it is */
	private static byte[] thumbnail(byte[] image) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
			if (src == null || Math.max(src.getWidth(), src.getHeight()) <= THUMBNAIL_SIZE) {
				return image;
			}
			double scale = (double) THUMBNAIL_SIZE / Math.max(src.getWidth(), src.getHeight());
			BufferedImage dst = new BufferedImage(Math.max(1, (int) (src.getWidth() * scale)),
					Math.max(1, (int) (src.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.drawImage(src, 0, 0, dst.getWidth(), dst.getHeight(), null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(dst, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return image;
		}
	}

	private void downloadRequest(int requestID, DownloadImageRequestMessage m) {
		byte[] image = server.images.get(m.getImageID());
		result(requestID, 9100, image == null ? IMAGE_IS_NOT_EXIST : 0);
		if (image == null) {
			return;
		}
		downloads.put(m.getImageID(), image);
		send(0, 9110, ImageStateChangedMessage.newBuilder().setImageID(m.getImageID())
				.setState(ImageTransferState.IMAGE_TRANSFER_STATE_TRANSFER).setBlockSize(BLOCK_SIZE)
				.setFileBytes(image.length).build());
	}

	private void downloadBlock(int requestID, ImageBlockRequestMessage m) {
		byte[] image = downloads.get(m.getImageID());
		if (image == null) {
			return;
		}
		int from = Math.min(Math.max(m.getBlockNo(), 0) * BLOCK_SIZE, image.length);
		send(0, 9140, ImageBlockMessage.newBuilder().setImageID(m.getImageID()).setBlockNo(m.getBlockNo())
				.setData(ByteString.copyFrom(Arrays.copyOfRange(image, from, Math.min(from + BLOCK_SIZE, image.length))))
				.build());
	}
}
