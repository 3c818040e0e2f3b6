/*
 * On each alarm, briefly wakes the device and asks the service to run a keepalive. The wake lock
 * taken here is handed over through a static slot, from which a later fetchWakeLock call can take
 * it once.
 */
package com.c35.eq.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.c35.eq.EQApp;
import com.c35.eq.services.EQService;

import java.lang.ref.WeakReference;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * A weak reference lets the lock be collected if nobody fetches it.
	 */
	private static WeakReference<PowerManager.WakeLock> heartBeatWakeLock = null;

	/**
	 * Clears the slot, so a second call returns null until another alarm arrives.
	 */
	public static synchronized PowerManager.WakeLock fetchWakeLock() {

		PowerManager.WakeLock stored = null;
		if (heartBeatWakeLock != null) {
			stored = heartBeatWakeLock.get();
			heartBeatWakeLock = null;
		}

		return stored;
	}

	public static synchronized void putWakeLock(PowerManager.WakeLock wakeLock) {
		heartBeatWakeLock = new WeakReference<PowerManager.WakeLock>(wakeLock);
	}

	@SuppressLint("Wakelock")
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AlarmReceiver", "onReceive");

		PowerManager.WakeLock wl = EQApp.getWakeLock("HEARTBEAT");
		// Not reference counted, so one release frees it however often it was acquired; it also
		// times out after 5000 ms.
		wl.setReferenceCounted(false);
		wl.acquire(5000);

		putWakeLock(wl);

		Intent service = new Intent(context, EQService.class);
		service.putExtra("CMD_TODO", "KEEPALIVE");

		context.startService(service);
	}
}
