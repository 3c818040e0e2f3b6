/*
 * Login screen that checks the account and password, saves them, sends EQService a "LOGIN" command
 * and waits for the "com.c35.eq.LOGIN_RESULT" broadcast. On success it opens MainActivity; on
 * failure it unlocks the form and shows the error. The receiver is registered in onCreate and
 * removed in onDestroy, and a nonzero ERROR_CODE extra at launch shows a dialog. Two text watchers
 * enable the login button only while both fields are non-empty, and any edit to the account wipes
 * the password. Pressing back twice within three seconds exits the app.
 */
package com.c35.eq.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.c35.eq.EQApp;
import com.c35.eq.ErrorDict;
import com.c35.eq.R;
import com.c35.eq.fragment.SimpleDialogFragment;
import com.c35.eq.services.EQService;
import com.c35.eq.utils.CheckFormatUtil;
import com.c35.eq.utils.MD5Util;
import com.c35.eq.utils.NetUtil;
import com.c35.eq.utils.SPUtil;
import com.c35.eq.utils.ToastUtil;

import java.util.Locale;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button loginBtn;
	private EditText accountEdit;
	private EditText passEdit;
	private String account;
	private String password;
	private ImageView accountClearImg;
	private ImageView passClearImg;
	private View progressView;

	/**
	 * Starts at 0, so the first back press always shows the exit hint.
	 */
	private long lastPressBackButtonTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getSupportActionBar().hide();
		initView();
		// 0 means the screen was opened without an error to report.
		final int errorCode = getIntent().getIntExtra("ERROR_CODE", 0);
		if(errorCode != 0){
			SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()) //
			.setTitle(R.string.warm_prompt).setMessage(ErrorDict.getErrMsg(errorCode)) //
			.setPositiveButtonText(android.R.string.ok).show();
		}
		
		// 注册广播
		IntentFilter loginResultfilter = new IntentFilter();
		loginResultfilter.addAction("com.c35.eq.LOGIN_RESULT");
		loginResultfilter.setPriority(Integer.MAX_VALUE);
		LoginActivity.this.registerReceiver(loginResultReceiver, loginResultfilter);
	}

	@Override
	protected void onDestroy() {
		// 注销广播
		LoginActivity.this.unregisterReceiver(loginResultReceiver);
		super.onDestroy();
	};

	private void initView() {
		loginBtn = (Button) findViewById(R.id.login_login_btn);
		loginBtn.setOnClickListener(this);
		accountEdit = (EditText) findViewById(R.id.login_account_edit);
		passEdit = (EditText) findViewById(R.id.login_pass_edit);
		passEdit.addTextChangedListener(this.passEditWatcher);
		accountClearImg = (ImageView) findViewById(R.id.login_account_clear);
		accountClearImg.setOnClickListener(this);
		passClearImg = (ImageView) findViewById(R.id.login_pass_clear);
		passClearImg.setOnClickListener(this);
		progressView = findViewById(R.id.login_progress_view);
		// Every read and write of the saved password uses the key "LOGIN_PASSWORD " exactly,
		// trailing space included.
		accountEdit.setText(SPUtil.getString("LOGIN_ACCOUNT", ""));
		passEdit.setText(SPUtil.getString("LOGIN_PASSWORD ", ""));
		// Added after the account text is restored; otherwise its onTextChanged would wipe the
		// password restored just above.
		accountEdit.addTextChangedListener(this.accountEditWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_account_clear:
			// Clearing the account also clears the password, both on screen and in preferences.
			accountEdit.setText("");
			account = "";
			SPUtil.setString("LOGIN_ACCOUNT", "");
			passEdit.setText("");
			password = "";
			SPUtil.setString("LOGIN_PASSWORD ", "");
			break;
		case R.id.login_pass_clear:
			passEdit.setText("");
			password = "";
			SPUtil.setString("LOGIN_PASSWORD ", "");
			break;
		case R.id.login_login_btn:
			// Only after validation and a network check is the form locked, so a rejected attempt
			// leaves it editable.
			if (checkDataFormat()) {
				if (NetUtil.checkNetState()) {
					loginBtn.setText(R.string.logining);
					loginBtn.setEnabled(false);
					progressView.setVisibility(View.VISIBLE);
					accountEdit.setEnabled(false);
					passEdit.setEnabled(false);
					accountClearImg.setVisibility(View.GONE);
					passClearImg.setVisibility(View.GONE);
					// 发送登录命令到Service处理
					Intent intent = new Intent(this, EQService.class);
					intent.putExtra("CMD_TODO", "LOGIN");
					startService(intent);
				} else {
					ToastUtil.showToast(R.string.net_not_available);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 接收登录结果的广播
	 */
	private BroadcastReceiver loginResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing code defaults to 1 and is handled as a failure.
			int errorCode = intent.getIntExtra("ERROR_CODE", 1);
			if(errorCode == 0){
				LoginActivity.this.finish();
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
			}else{
				loginFailed(errorCode);
			}
		}
	};

	/**
	 * 处理登录失败消息
	 */
	private void loginFailed(int errorCode) {
		// Undoes the locking done when the login button was pressed.
		Log.i(TAG, "login fail");
		loginBtn.setText(R.string.login);
		loginBtn.setEnabled(true);
		accountEdit.setEnabled(true);
		passEdit.setEnabled(true);
		progressView.setVisibility(View.GONE);
		accountClearImg.setVisibility(View.VISIBLE);
		passClearImg.setVisibility(View.VISIBLE);
		ToastUtil.showToast(ErrorDict.getErrMsg(errorCode));
	}

	/**
	 * 检测登录输入数据格式
	 */
	private boolean checkDataFormat() {
		// The success flag is reset before every attempt.
		SPUtil.setBoolean("USER_SUCC_LOGIN", false);
		this.account = accountEdit.getText().toString().toLowerCase(Locale.ENGLISH).trim();
		if (!CheckFormatUtil.checkEmail(account)) {
			ToastUtil.showToast(R.string.login_account_error);
			account = "";
			return false;
		} else {
			if (account.contains("china-channel.com")) {
				account = account
						.substring(0, account.lastIndexOf("@") + 1);
				account += "35.cn";
			}
			SPUtil.setString("LOGIN_ACCOUNT", account);
			this.password = passEdit.getText().toString().trim();
			// The password field ends up holding the MD5 of the trimmed input, while the
			// preference below stores the trimmed input itself.
			this.password = MD5Util.md5(password);
			if (!CheckFormatUtil.checkPassword(password)) {
				ToastUtil.showToast(R.string.login_password_error);
				password = "";
				return false;
			}
			SPUtil.setString("LOGIN_PASSWORD ",passEdit.getText().toString().trim());
		}
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A first press records its time; a second press within 3000 ms exits, and a later one
			// just shows the hint again.
			if (System.currentTimeMillis() - lastPressBackButtonTime > 3 * 1000) {
				ToastUtil.showToast(R.string.login_again_exit);
				lastPressBackButtonTime = System.currentTimeMillis();
			} else {
				EQApp.exitApp(this);
			}
			// The back key-down is consumed, so the activity is never finished by back here.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private TextWatcher accountEditWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// The button needs a non-empty account and a password that is non-empty after
			// trimming.
			if (s.length() == 0) {
				accountClearImg.setVisibility(View.GONE);
				loginBtn.setEnabled(false);
			} else {
				accountClearImg.setVisibility(View.VISIBLE);
				if (passEdit.getText().toString().trim().equals("")) {
					loginBtn.setEnabled(false);
				} else {
					loginBtn.setEnabled(true);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit to the account clears the password and its saved value, which also makes
			// passEditWatcher disable the button.
			passEdit.setText("");
			password = "";
			SPUtil.setString("LOGIN_PASSWORD ","");
		}
	};

	private TextWatcher passEditWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Mirrors the account watcher: an empty password hides its clear icon and disables
			// login.
			if (s.length() == 0) {
				passClearImg.setVisibility(View.GONE);
				loginBtn.setEnabled(false);
			} else {
				passClearImg.setVisibility(View.VISIBLE);
				if (accountEdit.getText().toString().trim().equals("")) {
					loginBtn.setEnabled(false);
				} else {
					loginBtn.setEnabled(true);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};
}
