/*
 * Takes a server host, account and password, saves them in the default shared preferences, starts
 * the session login and opens VideoSessionMainActivity with the same values as intent extras.
 * onCreate first initialises the shared SessionManager, sets the UI language from the device
 * locale, fills the fields with the saved values and registers this activity as a listener.
 * onDestroy removes that listener. Every listener callback here is empty, so this screen never
 * reacts to the login outcome; the main screen registers its own listener and reads the current
 * status when it starts.
 */
package com.c35.nmt.vs.components;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.c35.nmt.Language;
import com.c35.nmt.LanguageManager;
import com.c35.nmt.session.SessionListener;
import com.c35.nmt.session.SessionManager;
import com.c35.nmt.model.SessionInfo;
import com.c35.nmt.vs.IdRes;
import com.c35.nmt.vs.LayoutRes;
import com.c35.nmt.vs.StringRes;

import java.util.Locale;

public class VideoSessionLoginActivity extends Activity implements
		SessionListener {
	/**
	 * Alias of this, used as the Context for the Intent and the Toast in login.
	 */
	private final VideoSessionLoginActivity activity = this;
	// 服务器地址
	private EditText hostInput;
	// 您的账户
	private EditText accountInput;
	// 您的密码
	private EditText passwordInput;

	// 获取通话信息接口对象
	private final SessionManager sessionManager = SessionManager.getInstance();

	/**
	 * Button handler. All three fields are saved before the account is checked, so an empty
	 * account is still remembered for the next launch.
	 */
	public void login(View view) {
		SharedPreferences sprf = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sprf.edit();
		editor.putString(getString(StringRes.pref_key_account), accountInput.getText().toString());
		editor.putString(getString(StringRes.pref_key_host), hostInput.getText().toString());
		editor.putString(getString(StringRes.pref_key_password), passwordInput.getText().toString());
		// commit() writes synchronously and its boolean result is ignored.
		editor.commit();

		// Only the value sent to login and to the next screen is lowercased; the saved preference
		// keeps the text as typed, so "Alice" is stored as "Alice" but sent as "alice".
		String account = accountInput.getText().toString().toLowerCase();
		// Only the length is tested and the text is not trimmed, so an account of spaces passes.
		if (account.length() > 0) {
			String password = passwordInput.getText().toString();
			// The main activity is started straight after login is called, without waiting for
			// onLoginResult.
			sessionManager.login(account, password, hostInput.getText().toString());

			Intent intent = new Intent(activity, VideoSessionMainActivity.class);
			intent.putExtra("INTENT_KEY_IP", hostInput.getText().toString());
			intent.putExtra("INTENT_KEY_ACCOUNT", account);
			intent.putExtra("INTENT_KEY_PWD", password);

			startActivity(intent);
		} else {
			// An empty account shows a centred long toast and starts nothing.
			Toast toast = Toast.makeText(activity.getApplicationContext(), getString(StringRes.empty_account_hint), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_login);

		// 初始化SessionManager
		sessionManager.init(this);
		// 设置界面语言
		String defLanguage = Locale.getDefault().getLanguage();
		// Any language code other than "zh", for example "fr", gets English.
		if (defLanguage.equals("zh")) {
			LanguageManager.setLanguage(Language.LANG_ZH);
		} else {
			LanguageManager.setLanguage(Language.LANG_EN);
		}

		accountInput = (EditText) findViewById(IdRes.account_input);
		passwordInput = (EditText) findViewById(IdRes.password_input);
		hostInput = (EditText) findViewById(IdRes.host_input);

		// Fallbacks apply only when no value was saved yet; the password falls back to empty.
		SharedPreferences sprf = PreferenceManager.getDefaultSharedPreferences(this);
		String account = sprf.getString(getString(StringRes.pref_key_account), "abc@mail.example");
		accountInput.setText(account);
		String password = sprf.getString(getString(StringRes.pref_key_password), "");
		passwordInput.setText(password);
		String host = sprf.getString(getString(StringRes.pref_key_host), "server.example");
		hostInput.setText(host);

		Editable etext = accountInput.getText();
		// Puts the cursor after the restored account text, so typing appends to it.
		Selection.setSelection(etext, etext.length());

		sessionManager.addListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregisters so the singleton no longer calls into this destroyed activity.
		sessionManager.removeListener(this);
	}

	/**
	 * Session events are ignored on this screen.
	 */
	@Override
	public final void onLoginResult(int errorCode) {
	}

	@Override
	public final void onMessage(String userId, String text) {
	}

	@Override
	public final void onStatusChanged(int errorCode) {
	}

	@Override
	public final void onConnectionChanged(int connectionID) {
	}

	@Override
	public final void onSessionChanged(SessionInfo sessionInfo) {
	}
}
