/*
 * Runs one TCP session with the chat server: login looks up the host and port, connects, starts a
 * receive thread and a send thread, and queues a login frame for the send thread to write. The
 * receive thread reads a fixed-size header and then the body, and passes each frame to an
 * EqProtocolFrameHandler, which is given this connection, but only while the core still treats
 * this connection as current. mLoginState moves by compare-and-set from NOT_LOGIN to LOGINING,
 * then to LOGIN or DISCONNECT, so login and teardown each run once per instance. Outgoing frames
 * go through the queue, except heartbeats and the logout frame, which are written straight to the
 * socket.
 */
package com.c35.eq.modules;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.c35.eq.BaseConfig;
import com.c35.eq.EQApp;
import com.c35.eq.EqEvents;
import com.c35.eq.ErrorDict;
import com.c35.eq.server.internal.protobuf.Common.MessageType;
import com.c35.eq.server.internal.protobuf.CommonProtocol;
import com.c35.eq.server.internal.protobuf.ConnectionProtocol;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol;
import com.c35.eq.server.internal.protobuf.EqProtocolFrame;
import com.c35.eq.server.internal.protobuf.EqProtocolHeader;
import com.c35.eq.server.internal.protobuf.TextProtocol;
import com.c35.eq.utils.SPUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class EqConnection {
    private final String TAG = EqConnection.class.getSimpleName();

    /**
     * Sent as the protocol version field of the login request.
     */
    private static final int mProtocolVersion = 1;

    /**
     * Unbounded queue drained only by the send thread, so adding never blocks the caller.
     */
    private final LinkedBlockingQueue<ByteBuffer> mTcpSendQueue = new LinkedBlockingQueue<ByteBuffer>();

    public enum LoginState {
        LOGIN_STATE_NOT_LOGIN, LOGIN_STATE_LOGINING, LOGIN_STATE_LOGIN, LOGIN_STATE_DISCONNECT;
    }

    /**
     * Nothing shown here moves the state back to NOT_LOGIN, so an instance can only log in once
     * and a fresh reconnect needs a new EqConnection.
     */
    public final AtomicReference<LoginState> mLoginState = new AtomicReference<LoginState>(
            LoginState.LOGIN_STATE_NOT_LOGIN);

    private final EqCore mCore;
    private final EqProtocolFrameHandler mProtocolFrameHandler;
    private Socket mTcpSocket = null;
    private Thread mTcpRecvThread = null;
    private Thread mTcpSendThread = null;

    /**
     * The loops check this only between packets, so a thread blocked in take() or read() is
     * stopped by the interrupt or socket close in blockedDisconnect.
     */
    private final AtomicBoolean mRunningFlag = new AtomicBoolean(true);

    /**
     * Updated for every header, keepalive echoes included; heartbeat measures silence from this
     * value.
     */
    private long lastRecvPacketTime = System.currentTimeMillis();

    private String mServer;
    private int mPort;

    /**
     * 已去服务器拉过聊天信息的用户
     */
    HashSet<String> mAlreadyGetTextMsgsUsers = new HashSet<String>();

    /**
     * 已去服务器拉过群聊信息的群
     */
    HashSet<Integer> mAlreadyGetDiscussionGroupMsgsIds = new HashSet<Integer>();

    public EqConnection(EqCore core) {
        mCore = core;
        mProtocolFrameHandler = new EqProtocolFrameHandler(mCore, this);
    }

    /**
     * Runs only from NOT_LOGIN; every failure path goes through disconnect, which then moves
     * LOGINING to DISCONNECT and reports the error code.
     */
    public void login() {
        if (!mLoginState.compareAndSet(LoginState.LOGIN_STATE_NOT_LOGIN,
                LoginState.LOGIN_STATE_LOGINING)) {
            Log.e(TAG, "错误的login调用");
            return;
        }

        try {
            EqGetServerHostModule getServerHostmodule = new EqGetServerHostModule();

            int errorCode = getServerHostmodule
                    .getServerHostAndPort(mCore.mEmail);
            // A non-zero lookup result is passed to disconnect unchanged as the error code.
            if (errorCode != 0) {
                Log.e(TAG, "获取服务器地址失败");
                disconnect(errorCode);
                return;
            }

            mServer = getServerHostmodule.getServerHost();
            mPort = getServerHostmodule.getServerPort();

            Log.i(TAG, "连接服务器:" + mServer + ":" + mPort);

            mTcpSocket = new Socket();
            mTcpSocket.connect(new InetSocketAddress(
                    InetAddress.getByName(mServer), mPort), BaseConfig.CONNECT_TO_SERVER_TIMEOUT);

            // Drops anything queued before the socket existed, so the login frame is the first
            // thing the send thread writes.
            mTcpSendQueue.clear();
            mTcpRecvThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    tcpRecvThread();
                }
            });
            mTcpRecvThread.start();
            mTcpSendThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    tcpSendThread();
                }
            });
            mTcpSendThread.start();

            // 发送登录请求
            ConnectionProtocol.UserLoginMessage.Builder builder = ConnectionProtocol.UserLoginMessage.newBuilder();
            builder.setUid(mCore.mEmail).setPasswd(mCore.mPwd)
                    .setPeerTag(mCore.mPeerTag)
                    .setProtocolVersion(mProtocolVersion)
                    .setClientTag(mCore.mClientTag)
                    .setType(ConnectionProtocol.EqClientType.EQ_CLIENT_TYPE_ANDROID);

            // Only queued here; the state stays LOGINING until loginSuccess moves it to LOGIN.
            sendMessage(EqProtocolFrame
                    .create(mCore.getRequestID(),
                            MessageType.MESSAGE_TYPE_EQ_USER_LOGIN_VALUE, builder
                                    .build()));
        } catch (Exception ex) {
            // 连接服务器失败
            disconnect(ErrorDict.NETWORK_ERROR);

            Log.e(TAG, "login failed", ex);
        }
    }

    private void broadcastLoginResult(int errorCode) {
        // Only the core's current connection broadcasts, so a replaced connection cannot report
        // stale results.
        if (mCore.isCurrentConnection(this)) {
            Intent intent = new Intent();
            intent.setAction(BaseConfig.BROADCAST_LOGIN_RESULT);
            intent.putExtra(BaseConfig.INTENT_PARA_ERRORCODE, errorCode);
            EQApp.context.sendBroadcast(intent);
        }
    }

    private void broadcastConnectionClosed(int errorCode) {
        if (mCore.isCurrentConnection(this)) {
            // Idle-timeout closes are kept silent: nothing is broadcast for them.
            if (errorCode == ErrorDict.DISCONNECT_DUE_TO_IDLE_TIMEOUT) {
                return;
            }

            Intent intent = new Intent();
            intent.setAction(BaseConfig.BROADCAST_CONNECTION_CLOSED);
            intent.putExtra(BaseConfig.INTENT_PARA_ERRORCODE, errorCode);
            EQApp.context.sendBroadcast(intent);
        }
    }

    /**
     * Only the first call made from LOGINING or LOGIN does any work; for example, when both
     * threads fail and each calls disconnect(0), one wins the compare-and-set and the other is
     * logged and ignored.
     */
    public void disconnect(int errorCode) {
        if (mLoginState.compareAndSet(LoginState.LOGIN_STATE_LOGINING,
                LoginState.LOGIN_STATE_DISCONNECT)
                || mLoginState.compareAndSet(LoginState.LOGIN_STATE_LOGIN,
                LoginState.LOGIN_STATE_DISCONNECT)) {

            PowerManager.WakeLock wakeLock = EQApp.getWakeLock("disconnect");
            try {
                wakeLock.acquire();

                Log.i(TAG, "disconnect");

                // Zero means an internal stop (thread failure, heartbeat); a non-zero code also
                // removes the stored server address and, before any successful login, is broadcast
                // as the login result.
                if (errorCode != 0) {
                    if (mCore.isCurrentConnection(this)) {
                        EqGetServerHostModule.deleteServerAddress(mCore.mEmail);
                    }

                    if (!mCore.mEverLoginFlag.get()) {
                        broadcastLoginResult(errorCode);
                    }
                }

                mCore.onConnectionStop(this);

                fireConnectionChangedEvent();

                mRunningFlag.set(false); // 停止Recv and Send线程

                // This second acquire is paired with the release inside the background thread,
                // while the outer finally releases the first.
                wakeLock.acquire();
                // blockedDisconnect joins the send thread and sleeps three seconds, and the caller
                // may be the send or receive thread itself, so it must run on a separate thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            blockedDisconnect();
                        } finally {
                            try {
                                wakeLock.release();
                            } catch (Throwable ex) {
                            }
                        }
                    }
                }).start();
            } finally {
                try {
                    wakeLock.release();
                } catch (Throwable ex) {
                }
            }
        } else {
            Log.i(TAG, "忽略disconnect调用");
        }
    }

    private void fireConnectionChangedEvent() {
        Log.i(TAG, "connection changed");
        mCore.mListeners.fireEvent(EqEvents.CONNECTION_STATE_CHANGED);
    }

    /**
     * The sender is stopped first so no queued frame can be written after the logout frame;
     * closing the socket then unblocks the receive thread's read, and the final interrupt covers
     * the case where it is still alive.
     */
    private void blockedDisconnect() {
        try {
            Log.i(TAG, "blockedDisconnect enter");

            if (mTcpSendThread != null) {
                mTcpSendThread.interrupt();
                try {
                    Log.i(TAG, "mTcpSendThread join enter");
                    mTcpSendThread.join();
                } catch (InterruptedException ex) {
                    Log.e(TAG, "", ex);
                } finally {
                    Log.i(TAG, "mTcpSendThread join leave");
                }
            }

            // The logout frame is written directly because the send thread has already been
            // stopped.
            if (mTcpSocket != null && mTcpSocket.isConnected()) {
                try {
                    // the last write return immediately even if the last byte
                    // of data has not been transmited
                    mTcpSocket
                            .getOutputStream()
                            .write(EqProtocolFrame
                                    .create(mCore.getRequestID(),
                                            MessageType.MESSAGE_TYPE_EQ_USER_LOGOUT_VALUE)
                                    .array());
                } catch (IOException ex) {
                    Log.i(TAG, ex.toString());
                }

                try {
                    // 正常的close需要发送FIN包，同时接收FIN包，确认这两个包操作正常后，此方法才返回
                    mTcpSocket.close();
                } catch (IOException ex) {
                    Log.i(TAG, ex.toString());
                }
            }

            // 3s之后还不退出，茫茫大海上还能收到报吗？
            try {
                // Gives the receive thread three seconds to finish on its own before it is
                // interrupted.
                Thread.sleep(3000L);
            } catch (InterruptedException ex) {
            }

            if (mTcpRecvThread != null) {
                mTcpRecvThread.interrupt();
            }
        } finally {
            Log.i(TAG, "blockedDisconnect leave");
        }
    }

    /**
     * A single read may return fewer bytes than asked, so it loops until exactly length bytes are
     * filled; -1 means the peer closed, and length 0 reads nothing.
     */
    private void readNBytes(InputStream is, byte[] buffer, int offset, int length)
            throws IOException {
        while (length > 0) {
            int readBytes = is.read(buffer, offset, length);

            if (readBytes < 0) {
                throw new IOException("remote close socket");
            }

            offset += readBytes;
            length -= readBytes;
        }
    }

    /**
     * Reads in chunks of at most 8192 bytes, so a large length field does not allocate the whole
     * body up front: 20000 is read as 8192, 8192 and 3616 (fewer if read returns less), and 0
     * returns an empty array without reading.
     */
    private byte[] readBody(InputStream is, int length) throws IOException {
        if (length < 0) {
            throw new IOException("invalid body length:" + length);
        }

        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        while (length > 0) {
            int readBytes = is.read(chunk, 0, Math.min(chunk.length, length));

            if (readBytes < 0) {
                throw new IOException("remote close socket");
            }

            out.write(chunk, 0, readBytes);
            length -= readBytes;
        }
        return out.toByteArray();
    }

    @SuppressLint("Wakelock")
	private void tcpRecvThread() {
        try {
            Log.i(TAG, "tcpRecvThread enter");

            InputStream is = null;
            synchronized (this) {
                is = mTcpSocket.getInputStream();
            }

            byte[] headerBuffer = new byte[EqProtocolHeader.EQ_PROTOCOL_HEAD_SIZE];
            // Each pass reads one header and then exactly getBodyLen() body bytes, so the stream
            // stays aligned on frame boundaries.
            while (mRunningFlag.get()) {
                readNBytes(is, headerBuffer, 0, headerBuffer.length);

                EqProtocolHeader header = new EqProtocolHeader();
                header.decode(ByteBuffer.wrap(headerBuffer));
                lastRecvPacketTime = System.currentTimeMillis();

                Log.d(TAG, "recv packet header:" + header.getMessageType()
                        + "(size=" + header.getBodyLen() + ")");

                // 保持链接
                if (header.getMessageType() == MessageType.MESSAGE_TYPE_COMMON_KEEPALIVE_ECHO_VALUE
                        && header.getBodyLen() == 0) {
                    continue;
                }

                // The wake lock covers both reading the body and handling it, so the device does
                // not sleep in the middle of a frame.
                PowerManager.WakeLock wakeLock = EQApp.getWakeLock("readMsg");
                try {
                    wakeLock.acquire();

                    byte[] bodyBuffer = readBody(is, header.getBodyLen());

                    Log.d(TAG, "recv packet length:" + header.getBodyLen());

                    // Frames that arrive after the core has replaced this connection are read, to
                    // keep the stream aligned, but then discarded.
                    if (mCore.isCurrentConnection(this)) {
                        mProtocolFrameHandler.process(header,
                                ByteBuffer.wrap(bodyBuffer));
                    }
                } finally {
                    try {
                        wakeLock.release();
                    } catch (Throwable ex) {
                    }
                }
            }
        } catch (Exception ex) {
            disconnect(0);
            Log.e(TAG, "tcpRecvThread catch Exception:" + ex.toString());
        } finally {
            Log.i(TAG, "tcpRecvThread finish");
        }
    }

    /**
     * take() blocks until a frame is queued; the interrupt from blockedDisconnect makes it throw,
     * which leads to disconnect(0).
     */
    private void tcpSendThread() {
        try {
            Log.i(TAG, "tcpSendThread enter");

            while (mRunningFlag.get()) {
                ByteBuffer byteBuffer = mTcpSendQueue.take();

                // Uses array(), so the whole backing array is logged and written regardless of the
                // buffer's position or limit.
                Log.i(TAG, "send packet length:" + byteBuffer.array().length);

                // Locking the socket keeps a heartbeat write in heartbeat from mixing its bytes
                // into a queued frame.
                synchronized (mTcpSocket) {
                    mTcpSocket.getOutputStream().write(byteBuffer.array());
                }
            }
        } catch (Exception ex) {
            disconnect(0);
            Log.e(TAG, "tcpSendThread catch Exception:" + ex.toString());
        } finally {
            Log.i(TAG, "tcpSendThread leave");
        }
    }

    /**
     * 因为是非阻塞发送，调用这个函数后并不表示数据已经从本地发送出去了
     */
    public void sendMessage(ByteBuffer packet) {
        // If the send thread has stopped, queued packets stay in the queue and are never written.
        mTcpSendQueue.add(packet);
    }

    /**
     * Returns false after calling disconnect(0) when the keepalive write fails or nothing has been
     * received for over 180000 ms; the silence check runs in any login state, but the keepalive is
     * sent only after login.
     */
    public boolean heartbeat() {
        boolean ret = true;

        if (mLoginState.get() == LoginState.LOGIN_STATE_LOGIN) {
            // Written directly, bypassing the queue, so a write failure is seen here and reported
            // at once.
            synchronized (mTcpSocket) {
                try {
                    mTcpSocket
                            .getOutputStream()
                            .write(EqProtocolFrame
                                    .create(mCore.getRequestID(),
                                            MessageType.MESSAGE_TYPE_COMMON_KEEPALIVE_VALUE)
                                    .array());
                } catch (IOException ex) {
                    Log.e(TAG, "发送心跳包时异常:" + ex.toString());
                    disconnect(0);
                    return false;
                }
            }
        }

        // For example, if the last header arrived at time T, a call at T + 180001 ms disconnects,
        // while a call at exactly T + 180000 ms does not.
        if (System.currentTimeMillis() > lastRecvPacketTime
                + 180000L) {
            Log.e(TAG, "心跳响应超时，与服务器的连接已断开");
            disconnect(0);
            ret = false;
        }

        return ret;
    }

    /**
     * Stores the working address even when this is no longer the current connection; the time-diff
     * request, core notification, broadcast and event happen only for the current one.
     */
    private void loginSuccess() {
        if (mLoginState.compareAndSet(LoginState.LOGIN_STATE_LOGINING,
                LoginState.LOGIN_STATE_LOGIN)) {
            EqGetServerHostModule.insertServerAddress(mCore.mEmail, mServer,
                    mPort);

            if (mCore.isCurrentConnection(this)) {
                ConnectionProtocol.GetServerTimeDiffMessage.Builder builder = ConnectionProtocol.GetServerTimeDiffMessage
                        .newBuilder();
                builder.setClientTime(System.currentTimeMillis());
                sendMessage(EqProtocolFrame.create(mCore.getRequestID(),
                        MessageType.MESSAGE_TYPE_GET_SERVER_TIMEDIFF_VALUE,
                        builder.build()));

                mCore.loginSucc();

                broadcastLoginResult(0);

                fireConnectionChangedEvent();
            }
        } else {
            Log.e(TAG, "错误，不正确地调用登陆成功");
        }
    }

    /**
     * Result code 0 means success; any other code clears the saved login flag and stored address
     * but does not change mLoginState, and is broadcast as a closed connection if the user has
     * logged in before, otherwise as a login result.
     */
    public void handleUserLoginResultMessage(CommonProtocol.RequestResultMessage msg) {
        switch (msg.getResultCode()) {
            case 0: // 登陆成功
                Log.i(TAG, "login success");
                loginSuccess();
                break;
            default:
                Log.i(TAG, "login failed");
                SPUtil.setBoolean(BaseConfig.SP_USER_SUCC_LOGIN, false);
                EqGetServerHostModule.deleteServerAddress(mCore.mEmail);
                if (mCore.mEverLoginFlag.get()) {
                    broadcastConnectionClosed(msg.getResultCode());
                } else {
                    broadcastLoginResult(msg.getResultCode());
                }
                break;
        }
    }

    /**
     * The DES key is taken from the bytes of the server start time in the reply, and the employee
     * ID is also saved to preferences.
     */
    public void handleUserLoginSuccReplyMessage(
            ConnectionProtocol.UserLoginSuccReplyMessage message) {
        mCore.setMyEmployeeID(message.getEmployeeID());
        mCore.setDesKey(message.getServerStartTime().toByteArray());
        SPUtil.setString(BaseConfig.SP_MY_EMPLOYEE_ID,
                message.getEmployeeID());
    }

    /**
     * Only broadcasts the server's reason code; it does not change mLoginState or close the socket
     * itself.
     */
    public void handleConnectionClosedMessage(CommonProtocol.ConnectionClosedMessage message) {
        Log.i(TAG, "客户端被服务端踢掉");

        broadcastConnectionClosed(message.getReasonCode());
    }

    public void handleKeepAliveMessage() {
        // The echo uses request ID 0 and goes through the send queue like other frames.
        sendMessage(EqProtocolFrame.create(0,
                MessageType.MESSAGE_TYPE_COMMON_KEEPALIVE_ECHO_VALUE));
    }

    public void getTextMsgsWithSomeoneFromCloud(String objectUID) {
        // The user is marked before the request is sent, under this lock, so each user is
        // requested once per connection, even if the reply never arrives.
        synchronized (this) {
            if (mAlreadyGetTextMsgsUsers.contains(objectUID)) {
                return;
            }

            mAlreadyGetTextMsgsUsers.add(objectUID);
        }

        TextProtocol.GetTextMsgsWithSomeoneMessage.Builder textMessageBuilder = TextProtocol.GetTextMsgsWithSomeoneMessage
                .newBuilder();
        // Asks for the first 25 messages, from offset 0 with no lower time bound.
        textMessageBuilder.setObjectUID(objectUID).setMinSendMsgTime(0L)
                .setOffset(0).setCount(25);
        sendMessage(EqProtocolFrame.create(mCore.getRequestID(),
                MessageType.MESSAGE_TYPE_GET_TEXT_MSGS_WITH_SOMEONE_VALUE,
                textMessageBuilder.build()));
    }

    public void getSomeoneDiscussionGroupMsgsFromCloud(int gid) {
        // Same once-per-connection rule as for text messages, keyed by group ID.
        synchronized (this) {
            if (mAlreadyGetDiscussionGroupMsgsIds.contains(gid)) {
                return;
            }

            mAlreadyGetDiscussionGroupMsgsIds.add(gid);
        }

        DiscussionGroupProtocol.GetDiscussionGroupMsgsMessage.Builder discussionGroupMessageBuilder = DiscussionGroupProtocol.GetDiscussionGroupMsgsMessage
                .newBuilder();
        // Asks for the first 25 group messages, from offset 0 with no lower time bound.
        discussionGroupMessageBuilder.setId(gid).setMinSpeechTime(0L)
                .setOffset(0).setCount(25);
        sendMessage(EqProtocolFrame.create(mCore.getRequestID(),
                MessageType.MESSAGE_TYPE_GET_DISCUSSION_GROUP_MSGS_VALUE,
                discussionGroupMessageBuilder.build()));
    }

}
