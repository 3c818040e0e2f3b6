/*
 * Static helpers that derive a database name from an email address, format a byte count as
 * readable text, and check whether any activity can handle an intent.
 */
package com.c35.eq.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.text.DecimalFormat;
import java.util.List;

public class OtherUtil {

	public static String getDBNameByEmail(String account) {
		return account.replace("@", "_").replace(".", "_");
	}

	/**
	 * Divides by 1024 per unit. For example, 16384 gives the KB branch with 16, and 2097152 gives
	 * "2.00 MB". MB and GB use two decimals.
	 */
	public static String speedUtil(long byteSize)
	{
		long rate = 1024;
		double res = byteSize;
		String ut = null;
		// 获得格式

		DecimalFormat df = new DecimalFormat("0.00");

		DecimalFormat integerFormat = new DecimalFormat(" ");
		String B = "B";
		String KB = "KB";
		String MB = "MB";
		String GB = "GB";

		// The test is strictly less-than, so 1023 stays in B while 1024 moves to KB.
		if (res < rate) {
			ut = integerFormat.format(res) + " " + B;
		} else {
			res = res / rate;
			if (res < 1024) {
				ut = integerFormat.format(res) + " " + KB;
			} else {
				res = res / 1024;
				if (res < 1024) {
					ut = df.format(res) + " " + MB;
				} else {
					// GB is the last unit, so larger sizes keep growing there; for example,
					// 1099511627776 bytes gives '1024.00 GB'.
					res = res / 1024;
					ut = df.format(res) + " " + GB;
				}
			}
		}
		return ut;
	}
	
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);
		// True when at least one activity matches the intent.
		return list.size() > 0;
	}
}
