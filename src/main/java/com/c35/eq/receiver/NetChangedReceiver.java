/*
 * On a network change, starts the service with the same keepalive command the alarm sends, so a
 * new connection is checked at once.
 */
package com.c35.eq.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.c35.eq.services.EQService;

public class NetChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("NetChangedReceiver", "onReceive");

		Intent service = new Intent(context, EQService.class);
		service.putExtra("CMD_TODO", "KEEPALIVE");
		context.startService(service);
	}
}
