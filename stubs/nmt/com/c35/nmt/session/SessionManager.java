// Stand-in for the video-call SDK (com.c35.nmt), which can't be had: it would drive a camera, a microphone and
// a media server. This one keeps the login and call state on this device only, with no media: a call placed to
// one's own account rings back, a message to one's own account echoes, and the SurfaceViews stay blank.
package com.c35.nmt.session;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.view.SurfaceView;

import com.c35.nmt.model.SessionInfo;
import com.c35.nmt.state.SessionState;

public class SessionManager {
	/** Status codes: 0 logged in, else why not. */
	public static final int STATUS_OK = 0;
	public static final int STATUS_LOGGED_OUT = 1;
	public static final int STATUS_BAD_LOGIN = 2;

	private static final SessionManager INSTANCE = new SessionManager();

	private final CopyOnWriteArrayList<SessionListener> listeners = new CopyOnWriteArrayList<SessionListener>();
	/** Callbacks come from this thread, as from a network SDK. */
	private final ExecutorService network = Executors.newSingleThreadExecutor();
	private volatile int status = STATUS_LOGGED_OUT;
	private volatile String account;
	private volatile SessionInfo info = new SessionInfo();
	private int connectionId;

	public static SessionManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
	}

	public void addListener(SessionListener l) {
		listeners.addIfAbsent(l);
	}

	public void removeListener(SessionListener l) {
		listeners.remove(l);
	}

	public int getStatus() {
		return status;
	}

	public SessionInfo getSessionInfo() {
		return info;
	}

	public void login(final String account, final String password, final String host) {
		network.execute(new Runnable() {
			public void run() {
				boolean ok = notEmpty(account) && notEmpty(password) && notEmpty(host);
				SessionManager.this.account = ok ? account : null;
				status = ok ? STATUS_OK : STATUS_BAD_LOGIN;
				for (SessionListener l : listeners) {
					l.onLoginResult(status);
					l.onStatusChanged(status);
					if (ok) {
						l.onConnectionChanged(++connectionId);
					}
				}
			}
		});
	}

	public void logout() {
		network.execute(new Runnable() {
			public void run() {
				account = null;
				status = STATUS_LOGGED_OUT;
				setState(SessionState.SESSION_IDLE, "", false);
				for (SessionListener l : listeners) {
					l.onStatusChanged(status);
				}
			}
		});
	}

	public void call(final String callee, final boolean video) {
		network.execute(new Runnable() {
			public void run() {
				if (status != STATUS_OK || info.state != SessionState.SESSION_IDLE) {
					return;
				}
				setState(SessionState.SESSION_REQUEST_SEND, callee, video);
				if (callee.equalsIgnoreCase(account)) {
					// the request reaches our own account: it rings here
					setState(SessionState.SESSION_REQUEST_RECVD, callee, video);
				}
			}
		});
	}

	public void accept() {
		network.execute(new Runnable() {
			public void run() {
				if (info.state == SessionState.SESSION_REQUEST_RECVD) {
					setState(SessionState.SESSION_ESTABLISH, info.peerName, info.video);
				}
			}
		});
	}

	public void hangup() {
		network.execute(new Runnable() {
			public void run() {
				if (info.state != SessionState.SESSION_IDLE) {
					setState(SessionState.SESSION_IDLE, "", false);
				}
			}
		});
	}

	public void sendMsg(final String to, final String text) {
		network.execute(new Runnable() {
			public void run() {
				// only our own account is reachable on this device
				if (status == STATUS_OK && to.equalsIgnoreCase(account)) {
					for (SessionListener l : listeners) {
						l.onMessage(account, text);
					}
				}
			}
		});
	}

	public boolean canSwitchCamera() {
		return false;
	}

	public void setVideoViews(SurfaceView remote, SurfaceView local) {
	}

	public void setVideoEnabled(boolean enabled) {
	}

	public void setAudioEnabled(boolean enabled) {
	}

	public void switchCamera() {
	}

	private void setState(SessionState state, String peerName, boolean video) {
		SessionInfo next = new SessionInfo();
		next.state = state;
		next.peerName = peerName;
		next.video = video;
		info = next;
		for (SessionListener l : listeners) {
			l.onSessionChanged(next);
		}
	}

	private static boolean notEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}
}
