package com.c35.nmt.vs.components;

import android.widget.TextView;

import com.c35.nmt.vs.IdRes;

/**
 * Logs the login status: 0 is logged in, anything else a failure.
 */
class MainStatusRunnable implements Runnable {
	private final VideoSessionMainActivity activity;
	private final int code;

	MainStatusRunnable(VideoSessionMainActivity activity, int code) {
		this.activity = activity;
		this.code = code;
	}

	@Override
	public void run() {
		((TextView) activity.findViewById(IdRes.log_text)).append(VideoSessionMainActivity.timestamp() + "status " + code + "\n");
	}
}
