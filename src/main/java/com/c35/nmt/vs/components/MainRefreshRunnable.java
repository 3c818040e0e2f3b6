package com.c35.nmt.vs.components;

import com.c35.nmt.state.SessionState;

/**
 * Ticks once a second while an outgoing call waits; hangs up when nobody answers in time.
 */
class MainRefreshRunnable implements Runnable {
	private final VideoSessionMainActivity activity;

	MainRefreshRunnable(VideoSessionMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.sessionManager.getSessionInfo().state != SessionState.SESSION_REQUEST_SEND) {
			return;
		}
		if (--activity.timeoutSeconds <= 0) {
			activity.sessionManager.hangup();
		} else {
			activity.handler.postDelayed(this, 1000);
		}
	}
}
