package com.c35.eq.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.c35.eq.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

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

	/** 皮肤项（SkinItem）；界面覆盖 getItems 或 getSkinItems 之一 */
	protected List getItems() {
		return getSkinItems();
	}

	protected List getSkinItems() {
		return new ArrayList();
	}

	protected void applySkin() {
		SkinManager.getInstance().applySkin(this, getItems());
	}
}
