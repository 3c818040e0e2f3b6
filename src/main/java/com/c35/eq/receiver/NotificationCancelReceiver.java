/*
 * Forwards a notification-cancel event to the service as a command extra.
 */
package com.c35.eq.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.c35.eq.services.EQService;

public class NotificationCancelReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, EQService.class);
		service.putExtra("CMD_TODO", "NOTIFICATION_CANCEL");
		context.startService(service);
	}
}
