/*
 * In-call screen. onCreate starts a one-second timer task on the handler and closes at once unless
 * the SessionManager status is 0. Otherwise it builds an audio-only or a video layout from the
 * current session info, gives the two SurfaceViews to the session, holds a bright-screen wake
 * lock, listens to the phone call state and sets a click handler on the click area. The buttons
 * toggle audio and video, switch the camera or hang up, and the back key also hangs up. onDestroy
 * stops the timer and the phone listener, hangs up, unregisters and releases the wake lock, so
 * every way of leaving this screen ends the call.
 */
package com.c35.nmt.vs.components;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.c35.nmt.session.SessionListener;
import com.c35.nmt.session.SessionManager;
import com.c35.nmt.model.SessionInfo;
import com.c35.nmt.vs.DrawableRes;
import com.c35.nmt.vs.IdRes;
import com.c35.nmt.vs.LayoutRes;
import com.c35.nmt.vs.StringRes;

public class VideoSessionMeetingActivity extends Activity implements SessionListener {
	final VideoSessionMeetingActivity activity = this;
	TextView statusView;
	/**
	 * Both start on and are flipped by audioOnOff and videoOnOff; in an audio-only session
	 * videoEnabled still starts true, but its button is disabled.
	 */
	boolean audioEnabled = true, videoEnabled = true;
	final SessionManager sessionManager = SessionManager.getInstance();
	/**
	 * Set back to 0 in onDestroy.
	 */
	int elapsedSeconds = 0;
	/**
	 * Stays null when onCreate closes early, which is why onDestroy checks it.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Also stays null on the early close; onDestroy unregisters it only when set.
	 */
	PhoneStateListener phoneStateListener = null;

	Handler handler = new Handler();
	Runnable timerTask = new MeetingTimerRunnable(this);

	/**
	 * OnCreate方法是Activity生命周期的入口
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activity_meeting);
		// Posted before the status check, so it is queued even when the activity closes at once;
		// onDestroy removes it in both cases.
		handler.postDelayed(timerTask, 1000);

		statusView = (TextView) findViewById(IdRes.time_text);

		// 注册SessionListener接口
		sessionManager.addListener(this);

		// Any status other than 0 closes the screen; onDestroy still runs, hangs up and removes
		// the listener added just above.
		if (sessionManager.getStatus() != 0) {
			finish();
		} else {
			// Replays the current session info through the listener so the UI starts in step with
			// it.
			onSessionChanged(sessionManager.getSessionInfo());
			// Hides the camera switch when the session reports that the camera cannot be switched.
			if (!sessionManager.canSwitchCamera()) {
				findViewById(IdRes.camera_switch_layout).setVisibility(View.GONE);
				findViewById(IdRes.camera_switch_button).setVisibility(View.GONE);
			}
			// The camera switch and video toggle are enabled only for a video session.
			findViewById(IdRes.camera_switch_button).setEnabled(sessionManager.getSessionInfo().video);
			findViewById(IdRes.video_toggle_button).setEnabled(sessionManager.getSessionInfo().video);
			((ImageView) findViewById(IdRes.video_toggle_button))
					.setImageResource(sessionManager.getSessionInfo().video ? DrawableRes.video_on : DrawableRes.video_off);
			// Audio-only layout: both video surfaces and the camera switch are hidden and the peer
			// name is shown instead.
			if (!sessionManager.getSessionInfo().video) {
				findViewById(IdRes.remote_video_view).setVisibility(View.GONE);
				findViewById(IdRes.local_video_view).setVisibility(View.GONE);

				findViewById(IdRes.camera_switch_layout).setVisibility(View.GONE);
				findViewById(IdRes.camera_switch_button).setVisibility(View.GONE);

				findViewById(IdRes.audio_only_layout).setVisibility(View.VISIBLE);
				findViewById(IdRes.peer_name_text).setVisibility(View.VISIBLE);
				((TextView) findViewById(IdRes.peer_name_text)).setText(sessionManager.getSessionInfo().peerName);
				String audioStatusStr = this.getString(StringRes.audio_status_format, sessionManager.getSessionInfo().peerName);
				((TextView) findViewById(IdRes.status_text)).setText(audioStatusStr);
			} else {
				SurfaceView rcvdVideoView = (SurfaceView) findViewById(IdRes.remote_video_view);
				// Puts the remote surface in the media overlay layer, above regular SurfaceViews
				// such as the local one where they overlap.
				rcvdVideoView.setZOrderMediaOverlay(true);
				SurfaceView captureVideoView = (SurfaceView) findViewById(IdRes.local_video_view);
				// Remote view first, local capture view second.
				sessionManager.setVideoViews(rcvdVideoView, captureVideoView);

				String videoStatusStr = this.getString(StringRes.video_status_format, sessionManager.getSessionInfo().peerName);
				((TextView) findViewById(IdRes.status_text)).setText(videoStatusStr);
			}

			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// Keeps the screen on and bright during the call; ON_AFTER_RELEASE lets it stay on
			// briefly after release.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, "VideoSessionMeetingActivity");
			wakeLock.acquire();

			phoneStateListener = new MeetingPhoneStateListener(this);
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Call state changes go to MeetingPhoneStateListener until onDestroy sets LISTEN_NONE.
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

			findViewById(IdRes.click_area).setOnClickListener(new MeetingClickListener(this));
		}
	}

	/**
	 * Activity生命周期结束处执行方法方法 1.资源回收 2.线程释放
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		elapsedSeconds = 0;
		handler.removeCallbacks(timerTask);
		if (phoneStateListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// Hangs up on every destroy, even after handup or the back key already did.
		sessionManager.hangup();
		sessionManager.removeListener(this); // 去除SessionListener接口
		// isHeld prevents releasing a lock that is not held, which would throw for a
		// reference-counted wake lock.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public final void onSessionChanged(SessionInfo sessionInfo) {
		// Each callback builds a Meeting*Runnable and runs it on the UI thread.
		activity.runOnUiThread(new MeetingSessionRunnable(this, sessionInfo));
	}

	@Override
	public final void onMessage(String userId, String text) {
		activity.runOnUiThread(new MeetingMessageRunnable(this, userId, text));
	}

	@Override
	public final void onStatusChanged(int errorCode) {
		activity.runOnUiThread(new MeetingStatusRunnable(this, errorCode));
	}

	@Override
	public final void onConnectionChanged(int connectId) {
		activity.runOnUiThread(new MeetingConnectionRunnable(this, connectId));
	}

	@Override
	public final void onLoginResult(int errorcode) {
	}

	/**
	 * Hangs up and closes; the hangup in onDestroy then runs a second time.
	 */
	public void handup(View v) {
		sessionManager.hangup();

		activity.finish();
	}

	public void videoOnOff(View v) {
		// Flips the flag and tells the session. Turning video back on shows the remote view again
		// and restores the camera switch only if switching is supported; the local view is not
		// touched here.
		videoEnabled = !videoEnabled;
		sessionManager.setVideoEnabled(videoEnabled);
		if (videoEnabled) {
			findViewById(IdRes.remote_video_view).setVisibility(View.VISIBLE);
			((ImageView) findViewById(IdRes.video_toggle_button)).setImageResource(DrawableRes.video_on);
			if (sessionManager.canSwitchCamera()) {
				findViewById(IdRes.camera_switch_layout).setVisibility(View.VISIBLE);
				findViewById(IdRes.camera_switch_button).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(IdRes.remote_video_view).setVisibility(View.GONE);
			((ImageView) findViewById(IdRes.video_toggle_button)).setImageResource(DrawableRes.video_off);
			findViewById(IdRes.camera_switch_layout).setVisibility(View.GONE);
			findViewById(IdRes.camera_switch_button).setVisibility(View.GONE);
		}
	}

	public void audioOnOff(View v) {
		// Flips the flag and picks the matching icon.
		audioEnabled = !audioEnabled;
		sessionManager.setAudioEnabled(audioEnabled);
		((ImageView) findViewById(IdRes.audio_toggle_button))
				.setImageResource(audioEnabled ? DrawableRes.audio_on : DrawableRes.audio_off);
	}

	public void switchCamera(View v) {
		sessionManager.switchCamera();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back hangs up and closes the screen; returning true consumes the key so the default back
		// handling does not run. handup gets null because it never uses its View.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handup(null);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
