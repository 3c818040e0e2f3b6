// Stand-in for the EQ server (which can't be had): the EQ protocol on 127.0.0.1:5225, users from stubs/eq-server-data.txt.
package com.c35.eq.stub;

import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMsgMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.BranchInfoMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.BranchMemberInfoMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.EmployeeInfoMessage;
import com.c35.eq.server.internal.protobuf.TextProtocol.TextMsgMessage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's state: the directory read from the data file, then what the sessions add (texts,
 * discussion groups, group messages, images, notices kept for users who are offline). Every frame
 * is handled under the lock of this object (see EqTestSession).
 *
 * From a test: EqTestServer.start() before the clients log in, EqTestServer.stop() at the end.
 * From a shell: java -cp ... com.c35.eq.stub.EqTestServer [data file] (see README).
 */
public class EqTestServer {
	public static final int PORT = 5225;
	public static final String DATA_FILE = "stubs/eq-server-data.txt";

	private static EqTestServer running;

	/** sent as serverStartTime in 1002: the 16-byte AES key of chat text, the same for every session */
	final byte[] textKey;

	final Map<String, BranchInfoMessage> branches = new LinkedHashMap<String, BranchInfoMessage>();
	/** by employeeID */
	final Map<String, EmployeeInfoMessage> employees = new LinkedHashMap<String, EmployeeInfoMessage>();
	final Map<String, String> emailToId = new HashMap<String, String>();
	/** MD5 (hex) of each user's password, by e-mail */
	final Map<String, String> passwordMd5 = new HashMap<String, String>();
	final List<BranchMemberInfoMessage> branchMembers = new ArrayList<BranchMemberInfoMessage>();

	final List<EqTestSession> sessions = new ArrayList<EqTestSession>();
	final List<TextMsgMessage> texts = new ArrayList<TextMsgMessage>();
	final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	final List<DiscussionGroupMsgMessage> groupMsgs = new ArrayList<DiscussionGroupMsgMessage>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** notices for users with no synced session, by employeeID; sent after their next 5400 */
	final Map<String, List<TextMsgMessage>> pendingTexts = new HashMap<String, List<TextMsgMessage>>();
	final Map<String, List<DiscussionGroupMsgMessage>> pendingGroupMsgs = new HashMap<String, List<DiscussionGroupMsgMessage>>();

	int nextMid = 1;
	int nextGroupMid = 1;
	int nextGid = 1;
	private long lastStamp;

	private final ServerSocket listener;

	static class Group {
		final int id;
		String desc;
		final String creator;
		final String admin;
		/** member e-mail -> remind type number */
		final Map<String, Integer> members = new LinkedHashMap<String, Integer>();

		Group(int id, String desc, String creator) {
			this.id = id;
			this.desc = desc;
			this.creator = creator;
			this.admin = creator;
		}
	}

	/** Starts a server with a fresh copy of the data file, stopping the one this JVM already runs. */
	public static synchronized EqTestServer start() throws IOException {
		stop();
		running = new EqTestServer(DATA_FILE);
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.close();
			running = null;
		}
	}

	public static void main(String[] args) throws Exception {
		EqTestServer server = new EqTestServer(args.length > 0 ? args[0] : DATA_FILE);
		System.out.println("EQ stand-in server on " + server.listener.getLocalSocketAddress() + ", users: "
				+ server.emailToId.keySet());
		Thread.currentThread().join();
	}

	EqTestServer(String dataFile) throws IOException {
		long started = System.currentTimeMillis();
		textKey = ByteBuffer.allocate(16).putLong(started).putLong(System.nanoTime()).array();
		load(dataFile);
		listener = bind();
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		}, "eq-stand-in-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Waits (up to 5 minutes) while another run on this machine holds the port. */
	private static ServerSocket bind() throws IOException {
		long deadline = System.currentTimeMillis() + 5 * 60 * 1000L;
		while (true) {
			ServerSocket socket = new ServerSocket();
			socket.setReuseAddress(true);
			try {
				socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
				return socket;
			} catch (BindException e) {
				socket.close();
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					throw new IOException(ie);
				}
			}
		}
	}

	private void accept() {
		try {
			while (true) {
				Socket socket = listener.accept();
				new EqTestSession(this, socket).start();
			}
		} catch (IOException e) {
			// listener closed
		}
	}

	void close() {
		try {
			listener.close();
		} catch (IOException e) {
		}
		synchronized (this) {
			for (EqTestSession session : new ArrayList<EqTestSession>(sessions)) {
				session.close();
			}
			sessions.clear();
		}
	}

	private void load(String dataFile) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				for (int i = 0; i < f.length; i++) {
					f[i] = f[i].equals("-") ? "" : f[i];
				}
				if (f[0].equals("branch")) {
					branches.put(f[1], BranchInfoMessage.newBuilder().setBranchID(f[1]).setParentID(f[2])
							.setSortid(Integer.parseInt(f[3])).setName(f[4]).setLastUpdateTime(stamp()).build());
				} else if (f[0].equals("user")) {
					employees.put(f[1], EmployeeInfoMessage.newBuilder().setEmployeeID(f[1]).setEmail(f[2]).setName(f[4])
							.setPosition(f[5]).setMobilePhone(f[6]).setPhone(f[7]).setLastUpdateTime(stamp()).build());
					emailToId.put(f[2], f[1]);
					passwordMd5.put(f[2], md5(f[3]));
					for (String membership : f[8].split(",")) {
						String[] m = membership.split(":");
						branchMembers.add(BranchMemberInfoMessage.newBuilder().setBranchID(m[0]).setEmployeeID(f[1])
								.setSortid(Integer.parseInt(m[1])).setLastUpdateTime(stamp()).build());
					}
				} else {
					throw new IOException("unknown record in " + dataFile + ": " + line);
				}
			}
		} finally {
			in.close();
		}
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** lastUpdateTime of directory records: milliseconds, strictly increasing */
	synchronized long stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return lastStamp;
	}

	EmployeeInfoMessage employeeByEmail(String email) {
		String id = emailToId.get(email);
		return id == null ? null : employees.get(id);
	}

	/** sessions that have synced the directory (5400) and so can take notices */
	List<EqTestSession> syncedSessions(String employeeID) {
		List<EqTestSession> result = new ArrayList<EqTestSession>();
		for (EqTestSession session : sessions) {
			if (session.synced && (employeeID == null || employeeID.equals(session.employeeID))) {
				result.add(session);
			}
		}
		return result;
	}
}
