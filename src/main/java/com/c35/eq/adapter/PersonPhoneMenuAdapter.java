/*
 * Passes its two strings to DialogMenuAdapter, which shows them in the order given here.
 */
package com.c35.eq.adapter;

import android.content.Context;

import com.c35.eq.R;

/**
 * 手机号码菜单：第0行拨打电话，第1行发送短信（顺序由PersonalInfoActivity/ChatInfoActivity的onItemClick决定）
 */
public class PersonPhoneMenuAdapter extends DialogMenuAdapter {

	public PersonPhoneMenuAdapter(Context context) {
		super(context, R.string.phone_menu_call, R.string.phone_menu_sms);
	}
}
