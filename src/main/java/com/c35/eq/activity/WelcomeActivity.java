package com.c35.eq.activity;

import android.content.Intent;
import android.os.Bundle;

import com.c35.eq.BaseConfig;
import com.c35.eq.R;
import com.c35.eq.services.EQService;
import com.c35.eq.utils.SPUtil;

/**
 * Launcher screen. It stays at the bottom of the task, so the CLEAR_TOP of
 * EQApp.returnToWelcomeActivity removes every screen above it on exit and logout.
 */
public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		if (savedInstanceState == null) {
			route(getIntent());
		}
	}

	private void route(Intent intent) {
		String cmd = intent.getStringExtra(BaseConfig.INTENT_PARA_CMD_KEY);
		if (BaseConfig.INTENT_PARA_CMD_EXIT.equals(cmd)) {
			// EQApp.exitApp has already told the service to exit.
			finish();
		} else if (BaseConfig.INTENT_PARA_CMD_LOGOUT.equals(cmd)) {
			Intent login = new Intent(this, LoginActivity.class);
			login.putExtra(BaseConfig.INTENT_PARA_ERRORCODE, intent.getIntExtra(BaseConfig.INTENT_PARA_ERRORCODE, 0));
			startActivity(login);
		} else if (SPUtil.getBoolean(BaseConfig.SP_USER_SUCC_LOGIN, false)) {
			Intent relogin = new Intent(this, EQService.class);
			relogin.putExtra(BaseConfig.INTENT_PARA_CMD_KEY, BaseConfig.INTENT_PARA_SERVICE_CMD_RELOGIN);
			startService(relogin);
			startActivity(new Intent(this, MainActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}
}
