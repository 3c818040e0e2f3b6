/*
 * Shows a short toast whose message is picked by number from a fixed table of string resources,
 * using the application context.
 */
package com.c35.eq.utils;

import android.content.Context;
import android.widget.Toast;

import com.c35.eq.R;

/**
 * 按编号显示提示：1 资料已提交，2 离线无法保存
 */
public class NoticeHelper {

	private static final int[] NOTICES = { 0, R.string.notice_profile_sent, R.string.notice_offline_cannot_save };

	public static void show(Context context, int id) {
		Toast.makeText(context.getApplicationContext(), NOTICES[id], Toast.LENGTH_SHORT).show();
	}
}
