package android.xutil;

import android.util.Log;

/**
 * Logging with the library's fixed tag.
 */
public class XLog {
	private static final String TAG = "XLog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
