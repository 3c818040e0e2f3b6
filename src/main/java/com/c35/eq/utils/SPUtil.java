/*
 * Wraps one private preferences file. Each getter returns the given default when the key is
 * absent, and each setter writes a single key.
 */
package com.c35.eq.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.c35.eq.EQApp;

/**
 * 整个应用共用的一个SharedPreferences文件，按键读写
 */
public class SPUtil {
	private static final String SP_NAME = "eq_preferences";

	/**
	 * The preferences object is looked up again on every call rather than kept in a field.
	 */
	private static SharedPreferences getSP() {
		return EQApp.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		// Reading a key that was stored with another type throws ClassCastException.
		return getSP().getString(key, defValue);
	}

	public static void setString(String key, String value) {
		// commit writes synchronously, so each setter blocks its calling thread until the value is
		// saved.
		getSP().edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getSP().getBoolean(key, defValue);
	}

	public static void setBoolean(String key, boolean value) {
		getSP().edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return getSP().getInt(key, defValue);
	}

	public static void setInt(String key, int value) {
		getSP().edit().putInt(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return getSP().getLong(key, defValue);
	}

	public static void setLong(String key, long value) {
		getSP().edit().putLong(key, value).commit();
	}
}
