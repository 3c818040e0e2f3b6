/*
 * Reads app version details from the package manager, device details from Build, the line number
 * from the telephony service, and screen size from the application's display metrics, all through
 * EQApp.context.
 */
package com.c35.eq.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.c35.eq.EQApp;

/**
 * 应用版本和手机信息
 */
public class PhoneInfoUtil {

	private static PackageInfo getPackageInfo() {
		try {
			return EQApp.context.getPackageManager().getPackageInfo(
					EQApp.context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is reported as null, which the version getters turn into "" and 0.
			return null;
		}
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * 本机号码，取不到时为空串
	 */
	public static String getLocalPhoneNumber() {
		// Reading the number needs a phone permission; without it the call throws
		// SecurityException, which gives the empty string.
		try {
			TelephonyManager tm = (TelephonyManager) EQApp.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm == null ? null : tm.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static int getScreenHeight() {
		// Sizes are in pixels for the current orientation.
		DisplayMetrics dm = EQApp.context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int getScreenWidth() {
		DisplayMetrics dm = EQApp.context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
}
