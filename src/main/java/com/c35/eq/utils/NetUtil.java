/*
 * Checks connectivity through the ConnectivityManager of the application context.
 */
package com.c35.eq.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.c35.eq.EQApp;

public class NetUtil {
	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean checkNetState() {
		ConnectivityManager cm = (ConnectivityManager) EQApp.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No service and no active network both count as offline, and so does a network that
		// exists but is not yet connected.
		return info != null && info.isConnected();
	}
}
