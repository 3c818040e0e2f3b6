/*
 * After boot, holds a 5-second wake lock and starts the service with a relogin command.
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

public class BootReceiver extends BroadcastReceiver {

	private final String TAG = BootReceiver.class.getSimpleName();

	@SuppressLint("Wakelock")
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive");
		PowerManager.WakeLock wl = EQApp.getWakeLock("boot");
		// The timeout releases the lock even if nothing else does.
		wl.acquire(5000);

		Intent service = new Intent(context, EQService.class);
		service.putExtra("CMD_TODO", "RELOGIN");

		context.startService(service);
	}

}
