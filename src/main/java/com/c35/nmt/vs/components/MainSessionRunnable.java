package com.c35.nmt.vs.components;

import android.content.Intent;

import com.c35.nmt.state.SessionState;

/**
 * Follows the call state: shows its buttons, times out an unanswered call and opens the meeting once
 * the call is established.
 */
class MainSessionRunnable implements Runnable {
	private final VideoSessionMainActivity activity;

	MainSessionRunnable(VideoSessionMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		SessionState state = activity.sessionManager.getSessionInfo().state;
		activity.updateStateViews(state);
		activity.handler.removeCallbacks(activity.refreshTask);
		if (state == SessionState.SESSION_REQUEST_SEND) {
			activity.timeoutSeconds = 60;
			activity.handler.postDelayed(activity.refreshTask, 1000);
		} else if (state == SessionState.SESSION_ESTABLISH) {
			activity.startActivity(new Intent(activity, VideoSessionMeetingActivity.class));
		}
	}
}
