/*
 * Main screen after login: the user calls a peer by name with or without video, sends text
 * messages that are logged with a timestamp, and accepts, rejects or hangs up sessions. Each
 * SessionManager callback is wrapped in a Main*Runnable and run through runOnUiThread, so its UI
 * work runs on the UI thread whichever thread makes the callback. updateStateViews decides which
 * of the accept, reject and hangup buttons are shown for a SessionState. onDestroy logs out and
 * unregisters, so leaving this screen ends the login that was started on the login screen.
 */
package com.c35.nmt.vs.components;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.c35.nmt.state.SessionState;
import com.c35.nmt.session.SessionListener;
import com.c35.nmt.session.SessionManager;
import com.c35.nmt.model.SessionInfo;
import com.c35.nmt.vs.IdRes;
import com.c35.nmt.vs.LayoutRes;
import com.c35.nmt.vs.StringRes;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoSessionMainActivity extends Activity implements SessionListener {
	// 注明当前类
	final VideoSessionMainActivity activity = this;

	// 获取通话信息接口对象
	final SessionManager sessionManager = SessionManager.getInstance();

	Handler handler = new Handler();

	int timeoutSeconds = 60;

	/**
	 * Built with this activity; onDestroy removes it from handler.
	 */
	Runnable refreshTask = new MainRefreshRunnable(this);

	/**
	 * OnCreate方法是Activity生命周期的入口
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载界面初始化
		setContentView(LayoutRes.activity_main);

		// 日志显示添加滚动
		TextView textLog = (TextView) findViewById(IdRes.log_text);
		// Lets the log TextView scroll as lines are appended by sendMsg and the message runnables.
		textLog.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Registers before the two replays below, so later changes are delivered through the same
		// listener callbacks.
		sessionManager.addListener(this);

		// Replays the current status and session through the listener methods, so the screen
		// matches state reached before this activity existed, such as the login started on the
		// previous screen.
		onStatusChanged(sessionManager.getStatus());
		onSessionChanged(sessionManager.getSessionInfo());
	}

	/**
	 * Activity生命周期结束处执行方法方法 1.资源回收 2.线程释放
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Any destroy, including exit, logs the user out.
		sessionManager.logout(); // 退出登录
		sessionManager.removeListener(this); // 去除SessionListener接口
		handler.removeCallbacks(refreshTask);
	}

	@Override
	public final void onLoginResult(int status) {
		// A login result is handled exactly like a status change.
		onStatusChanged(status);
	}

	@Override
	public final void onMessage(String userId, String text) {
		activity.runOnUiThread(new MainMessageRunnable(this, userId, text));
	}

	@Override
	public final void onStatusChanged(int errorCode) {
		activity.runOnUiThread(new MainStatusRunnable(this, errorCode));
	}

	@Override
	public final void onConnectionChanged(int connectId) {
		activity.runOnUiThread(new MainConnectionRunnable(this, connectId));
	}

	@Override
	public final void onSessionChanged(SessionInfo sessionInfo) {
		activity.runOnUiThread(new MainSessionRunnable(this));
	}

	/**
	 * 界面转换
	 */
	final void updateStateViews(SessionState newState) {
		// Idle hides all three buttons; an outgoing request or an established session shows only
		// hangup; an incoming request shows only accept and reject; any other state leaves
		// visibility as it was.
		switch (newState) {
		case SESSION_IDLE:
			findViewById(IdRes.accept_button).setVisibility(View.GONE);
			findViewById(IdRes.reject_button).setVisibility(View.GONE);
			findViewById(IdRes.hangup_button).setVisibility(View.GONE);
			break;
		case SESSION_REQUEST_SEND:
		case SESSION_ESTABLISH:
			findViewById(IdRes.accept_button).setVisibility(View.GONE);
			findViewById(IdRes.reject_button).setVisibility(View.GONE);
			findViewById(IdRes.hangup_button).setVisibility(View.VISIBLE);
			break;
		case SESSION_REQUEST_RECVD:
			findViewById(IdRes.accept_button).setVisibility(View.VISIBLE);
			findViewById(IdRes.reject_button).setVisibility(View.VISIBLE);
			findViewById(IdRes.hangup_button).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 返回系统时间
	 */
	public static String timestamp() {
		// Gives the local time on a 24-hour clock in brackets, for example "[14:05:09]", used as
		// the prefix of log lines.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		String str = formatter.format(date);
		return "[" + str + "]";
	}

	/**
	 * 显示错误信息提示
	 */
	private void showToast() {
		// Passes the string resource id, so the int overload of makeText resolves the text.
		Toast toast = Toast.makeText(activity.getApplicationContext(), StringRes.empty_callee_hint, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 呼叫对应的按钮活动
	 */
	public void audioCall(View v) {
		// The callee name is trimmed, so an input of only spaces becomes empty and shows the toast
		// instead of calling.
		String calleeName = ((EditText) findViewById(IdRes.callee_input)).getText().toString().trim();
		if (calleeName.length() > 0) {
			boolean videoStatus = false;
			// false asks for an audio-only call; videoCall passes true.
			sessionManager.call(calleeName, videoStatus);
		} else {
			showToast();
		}
	}

	public void videoCall(View v) {
		String calleeName = ((EditText) findViewById(IdRes.callee_input)).getText().toString().trim();
		if (calleeName.length() > 0) {
			boolean videoStatus = true;
			sessionManager.call(calleeName, videoStatus);
		} else {
			showToast();
		}
	}

	/**
	 * Needs a non-empty callee and a non-empty message. The callee is trimmed but the message is
	 * not, so a message of spaces is sent.
	 */
	public void sendMsg(View v) {
		String calleeName = ((EditText) findViewById(IdRes.callee_input)).getText().toString().trim();
		String message = ((EditText) findViewById(IdRes.message_input)).getText().toString();
		if (calleeName.length() > 0) {
			if (message.length() > 0) {
				// After sending, the message is appended to the log with a timestamp and the
				// message input is cleared.
				sessionManager.sendMsg(calleeName, message);
				((TextView) findViewById(IdRes.log_text)).append(timestamp() + getString(StringRes.sent_message_format, calleeName, message)
						+ "\n");
				((EditText) findViewById(IdRes.message_input)).setText("");
			} else {
				// An empty message gets its own hint; an empty callee uses showToast.
				Toast toast = Toast.makeText(activity.getApplicationContext(), StringRes.empty_message_hint, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			showToast();
		}
	}

	public void lookOver(View v) {

	}

	public void accept(View v) {
		sessionManager.accept();
	}

	/**
	 * Resets the buttons to idle at once instead of waiting for a status callback.
	 */
	public void handup(View v) {
		sessionManager.hangup();
		updateStateViews(SessionState.SESSION_IDLE);
	}

	public void reject(View v) {
		// Declines through hangup; unlike handup it leaves the buttons for a later callback to
		// update.
		sessionManager.hangup();
	}

	public void exit(View v) {
		// finish leads to onDestroy, which logs out.
		this.activity.finish();
	}
}
