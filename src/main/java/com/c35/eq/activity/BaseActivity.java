package com.c35.eq.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: the support action bar and a log tag named after the concrete class.
 */
public class BaseActivity extends AppCompatActivity {

	protected String TAG = getClass().getSimpleName();
	protected ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
	}
}
