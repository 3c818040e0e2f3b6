/*
 * Reports true only when external storage is mounted with read and write access.
 */
package com.c35.eq.utils;

import android.os.Environment;

/**
 * 设备状态
 */
public class DeviceUtils {

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
