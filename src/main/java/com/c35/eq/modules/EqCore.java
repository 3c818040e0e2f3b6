/*
 * Holds one account's session: it builds the feature modules with itself as their shared owner,
 * opens a long-lived server connection on a background thread, and tracks pending requests by ID
 * so each reply reaches its handler. When there is no live connection, it answers a request with a
 * simulated network-error reply instead. start() runs once and, if a login has ever succeeded
 * before, replays loginSucc() before connecting. stop() tears down listeners, the scheduler and
 * the connection, and closes the database once. The connection field is guarded by this object's
 * monitor, and the AtomicBoolean flags keep start, stop and first-login work from running twice.
 */
package com.c35.eq.modules;

import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.util.Log;

import com.c35.eq.BaseConfig;
import com.c35.eq.EQApp;
import com.c35.eq.ErrorDict;
import com.c35.eq.XObservable;
import com.c35.eq.modules.db.DbHelper;
import com.c35.eq.server.internal.protobuf.Common.MessageType;
import com.c35.eq.server.internal.protobuf.CommonProtocol;
import com.c35.eq.server.internal.protobuf.ConnectionProtocol;
import com.c35.eq.server.internal.protobuf.EqProtocolFrame;
import com.c35.eq.services.EQService;
import com.c35.eq.utils.OtherUtil;
import com.c35.eq.utils.SPUtil;
import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class EqCore {
	private final String TAG = EqCore.class.getSimpleName();

	public final EQService mEQService;

	/**
	 * Starts at 0 and is only incremented under the instance lock in getRequestID; past
	 * Integer.MAX_VALUE it wraps to negative values.
	 */
	private int nextRequestId = 0;

	public final XObservable mListeners = new XObservable();
	public final String mEmail;
	public final String mPwd;
	public final String mPeerTag;
	public String mClientTag;
	public DbHelper mDbHelper = null;

	/**
	 * 请求队列
	 */
	private ConcurrentHashMap<Integer, RequestHistory> requests = new ConcurrentHashMap<Integer, RequestHistory>();
	/**
	 * Current connection, replaced in connectToServer and cleared by stop and onConnectionStop;
	 * every read and write of it happens under this object's lock.
	 */
	private EqConnection mConnection;

	private String mEmployeeID;
	private byte[] desKey;

	/**
	 * 是否首次登录成功过
	 */
	public final AtomicBoolean mEverLoginFlag = new AtomicBoolean(false);

	/**
	 * 是否登录成功加载中
	 */
	public final AtomicBoolean mLoginSuccLoadingFlag = new AtomicBoolean(false);

	/**
	 * 是否已经启动
	 */
	public final AtomicBoolean mStartFlag = new AtomicBoolean(false);

	/**
	 * 是否已经停止
	 */
	public final AtomicBoolean mStopFlag = new AtomicBoolean(false);

	/**
	 * Single worker thread, used by regRequest for delayed simulated replies; stop() shuts it
	 * down.
	 */
	public final ScheduledExecutorService service = Executors
			.newScheduledThreadPool(1);

	public final EqUserStatusModule mUserStatusModule;
	public final EqEnterpriseInfoModule mEnterpriseInfoModule;
	public final EqMessageManager mMessageManager;
	public final EqAPKUpdateModule mEqAPKUpdateModule;
	public final EqImageTransferModule mImageTransferModule;
	public final EqTextMessageModule mEqTextMessageModule;
	public final EQNotificationManager mEQNotificationManager;
	public final EqDiscussionGroupModule mDiscussionGroupModule;

	public EqCore(EQService eqService, String email, String pwd) {
		Log.i(TAG, "创建EqCore实例:" + email);

		mEQService = eqService;
		mEmail = email;
		mPwd = pwd;
		mPeerTag = "Mobile";

		try {
			// The tag is "A" followed by the app's versionName, e.g. version 2.1 gives "A2.1"; if
			// the lookup fails the tag stays null.
			mClientTag = "A"
					+ EQApp.context.getPackageManager().getPackageInfo(
							EQApp.context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getPackageInfo failed", e);
		}

		// Each module is handed this core while it is still being built, in this order, so a
		// module's constructor sees the module fields assigned after it as still null.
		mUserStatusModule = new EqUserStatusModule(EqCore.this);
		mEnterpriseInfoModule = new EqEnterpriseInfoModule(EqCore.this);
		mMessageManager = new EqMessageManager(EqCore.this);
		mEqAPKUpdateModule = new EqAPKUpdateModule(EqCore.this);
		mImageTransferModule = new EqImageTransferModule(EqCore.this);
		mEqTextMessageModule = new EqTextMessageModule(EqCore.this);
		mEQNotificationManager = new EQNotificationManager(EqCore.this);
		mDiscussionGroupModule = new EqDiscussionGroupModule(EqCore.this);
	}

	/**
	 * The lock makes concurrent callers receive distinct IDs.
	 */
	public int getRequestID() {
		synchronized (this) {
			return nextRequestId++;
		}
	}

	public void regRequest(final int reqid, final RequestHistory req) {
		// The request is stored before the connectivity check so the simulated reply below finds
		// and removes it exactly like a real one.
		requests.put(reqid, req);

		// When offline, after one second a RequestResultMessage carrying NETWORK_ERROR and the
		// request's message type goes through handleRequestResultMessage, so callers see the same
		// result path as a server reply.
		if (!isConnected()) {
			// 未连接时模仿服务端返回失败结果
			service.schedule(new Runnable() {
				@Override
				public void run() {
					try {
						handleRequestResultMessage(
								reqid,
								CommonProtocol.RequestResultMessage.newBuilder()
										.setRequestID(reqid)
										.setMessageType(req.messageType)
										.setResultCode(ErrorDict.NETWORK_ERROR)
										.build());
					} catch (InvalidProtocolBufferException e) {
						Log.e(TAG, "模仿服务端返回失败", e);
					}
				}
			}, 1, TimeUnit.SECONDS);
		}
	}

	public void loginSucc() {
		// The persisted flag lets start() in a later EqCore instance replay loginSucc before
		// connecting.
		SPUtil.setBoolean(BaseConfig.SP_USER_SUCC_LOGIN, true);

		// 更新缓存中的EmployeeID(非首次登录也执行)
		setMyEmployeeID(SPUtil.getString(BaseConfig.SP_MY_EMPLOYEE_ID, ""));

		// Only the first successful login in this instance does the heavy setup; later calls take
		// the else branch.
		if (mEverLoginFlag.compareAndSet(false, true)) {
			// 第一次登录成功时
			Log.i(TAG, "首次登录成功!");
			// Stays true until the background load finishes; repeat logins during that time skip
			// syncEnterpriseInfo, since the loader thread already calls it.
			mLoginSuccLoadingFlag.set(true);
			// 每次登录静默检查一次新版本，关于页面据此提示
			mEqAPKUpdateModule.handleEQUpdateMessage();

			new Thread(new Runnable() {
				@Override
				public void run() {
					// 初始化数据库
					String dbname = OtherUtil.getDBNameByEmail(mEmail) + ".db";
					// The database is opened lazily once, named from the email plus ".db", and
					// cached enterprise data is read from it before the server sync.
					if (mDbHelper == null) {
						mDbHelper = new DbHelper(dbname);
					}

					// 载入企业用户和分组信息
					mEnterpriseInfoModule.getEnterpriseInfoFromDatabase();
					mEnterpriseInfoModule.syncEnterpriseInfo();

					mLoginSuccLoadingFlag.set(false);
				}
			}).start();

		} else {
			Log.i(TAG, "登录成功(非首次)");
			if (!mLoginSuccLoadingFlag.get()) {
				// 获取企业用户和分组信息
				mEnterpriseInfoModule.syncEnterpriseInfo();
			}
		}
	}

	public void start() {
		// A second call only logs an error and does not reconnect.
		if (mStartFlag.compareAndSet(false, true)) {
			// 登录成功过时执行一次
			if (SPUtil.getBoolean(BaseConfig.SP_USER_SUCC_LOGIN, false)) {
				loginSucc();
			}

			Log.i(TAG, "connection start");
			connectToServer();
		} else {
			Log.e(TAG, "start more than once");
		}
	}

	/**
	 * Connection teardown runs on every call, but closing the database and clearing notifications
	 * are guarded by mStopFlag so they happen once.
	 */
	public void stop() {
		// 停止监听事件
		mListeners.removeAll();

		// 停止服务
		service.shutdown();

		// 关闭长连接
		synchronized (this) {
			if (mConnection != null) {
				mConnection.disconnect(0);
				mConnection = null;
			}
		}

		// Setting mStopFlag also stops connectToServer from opening any new connection afterwards.
		if (mStopFlag.compareAndSet(false, true)) {
			// 关闭数据库
			Log.i(TAG, "close database");
			if (mDbHelper != null) {
				mDbHelper.close();
			}

			// 清空所有通知
			mEQNotificationManager.clearNotification();
		} else {
			Log.e(TAG, "stop more than once");
		}

		// Clears the service's core only if it still points at this instance, so a newer core is
		// left in place.
		mEQService.mCore.compareAndSet(EqCore.this, null);
	}

	/**
	 * Reconnects when there is no connection or it is disconnected; otherwise it sends a heartbeat
	 * outside the lock. A failed heartbeat recurses, and the next pass either reconnects or
	 * retries, with no retry limit.
	 */
	public void ensureConnectionAlive() {
		EqConnection con;
		synchronized (this) {
			if (mConnection == null
					|| mConnection.mLoginState.get() == EqConnection.LoginState.LOGIN_STATE_DISCONNECT) {
				Log.d(TAG, "进行重连");
				connectToServer();
				return;
			}

			// otherwise send a heartbeat.
			con = mConnection;
		}

		Log.d(TAG, "发送保活包");
		if (!con.heartbeat()) {
			ensureConnectionAlive(); // try again.
		}
	}

	public synchronized boolean isConnected() {
		return mConnection != null
				&& mConnection.mLoginState.get() == EqConnection.LoginState.LOGIN_STATE_LOGIN;
	}

	public synchronized void connectToServer() {
		Log.i(TAG, "connectToServer");

		// A connection that exists and is not disconnected, for example one still logging in, is
		// left alone.
		if ((mConnection == null || mConnection.mLoginState.get() == EqConnection.LoginState.LOGIN_STATE_DISCONNECT)
				&& !mStopFlag.get()) {
			Log.i(TAG, "try to connect");
			final EqConnection connection = new EqConnection(EqCore.this);
			// Assigned before login starts so isCurrentConnection and onConnectionStop recognise
			// it.
			mConnection = connection;
			// The wake lock covers the login on its own thread and is released in finally; errors
			// from release are swallowed.
			final PowerManager.WakeLock mLoginWakeLock = EQApp.getWakeLock("login");
			mLoginWakeLock.acquire();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						connection.login();
					} finally {
						try {
							mLoginWakeLock.release();
						} catch (Throwable th) {
						}
					}
				}
			}).start();
		} else {
			Log.i(TAG, "no need to connect");
		}
	}

	/**
	 * True only while the service runs, this core is the service's current core, and the given
	 * connection is this core's current one, which lets a replaced connection see that it is
	 * stale.
	 */
	public synchronized boolean isCurrentConnection(EqConnection connection) {
		return mEQService.mRunningFlag.get()
				&& mEQService.mCore.get() == EqCore.this
				&& mConnection == connection;
	}

	public synchronized void onConnectionStop(EqConnection connection) {
		// The identity check keeps a late stop from an old connection from clearing a newer one.
		if (mConnection == connection) {
			mConnection = null;
		}
	}

	private synchronized EqConnection getConnection() {
		return mConnection;
	}

	public synchronized void sendMessage(ByteBuffer buf) {
		// The buffer is silently dropped when there is no connection.
		if (mConnection != null) {
			mConnection.sendMessage(buf);
		}
	}

	public void handleRequestResultMessage(final int reqid,
			CommonProtocol.RequestResultMessage msg) throws InvalidProtocolBufferException {
		Log.d(TAG, "reqid=" + reqid + ", result=" + msg.getResultCode());

		// Removing the entry means each request is answered once; unknown or already-answered IDs
		// are ignored.
		RequestHistory req = requests.remove(Integer.valueOf(reqid));
		if (req != null && req.requestResultHandler != null) {
			req.requestResultHandler.onRequestResult(req, msg.getResultCode());
		}
	}

	public synchronized String getMyEmployeeID() {
		return mEmployeeID;
	}

	public synchronized void setMyEmployeeID(String employeeID) {
		mEmployeeID = employeeID;
	}

	public synchronized byte[] getDesKey() {
		return desKey;
	}

	public synchronized void setDesKey(byte[] desKey) {
		this.desKey = desKey;
	}

	// 获取指定用户与自己私聊的文本消息
	public void getTextMsgsWithSomeoneFromCloud(String objectUid) {
		// The reference is taken under the lock and the call is made outside it.
		EqConnection conn = getConnection();

		if (conn != null) {
			conn.getTextMsgsWithSomeoneFromCloud(objectUid);
		}
	}

	// 获取已加入的某讨论组的文本消息
	public void getSomeoneDiscussionGroupMsgsFromCloud(int gid) {
		EqConnection conn = getConnection();

		if (conn != null) {
			conn.getSomeoneDiscussionGroupMsgsFromCloud(gid);
		}
	}

	// 发送用户活跃信息包
	public void sendPeerUserActiveMessage() {
		// Each packet consumes a fresh request ID but is never registered, so no result handler
		// runs for it.
		sendMessage(EqProtocolFrame.create(this.getRequestID(), MessageType.MESSAGE_TYPE_PEER_USER_ACTIVE_VALUE));
	}

	// 处理获取服务器时间差的回复
	public void handleGetServerTimeDiffReplyMessage(
			ConnectionProtocol.GetServerTimeDiffReplyMessage msg) {
		// Stores the server-reported time difference in preferences.
		SPUtil.setLong(BaseConfig.SP_SERVER_TIMEDIFF, msg.getDiff());
	}

}
