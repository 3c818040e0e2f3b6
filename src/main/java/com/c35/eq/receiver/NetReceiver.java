/*
 * Reacts to connectivity-change broadcasts by creating a NetworkCheckTask; runNetworkCheck lets
 * other code start the same task directly. The receiver object comes from Singleton, and register
 * and unregister are synchronized on the class. Both check the registered flag, so the shared
 * instance is added or removed at most once.
 */
package com.c35.eq.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.xutil.Singleton;
import android.xutil.XLog;

import com.c35.eq.EQApp;

public class NetReceiver extends BroadcastReceiver {
	private static volatile boolean registered = false;
	/**
	 * Android sends the sticky connectivity broadcast as soon as the receiver is registered; the
	 * first one that reports a connection is skipped.
	 */
	private static boolean ignoreFirstChange = true;

	public static void runNetworkCheck() {
		// Constructing the task is all that is done; no reference is kept.
		new NetworkCheckTask();
	}

	public synchronized static void register() {
		if (!registered) {
			IntentFilter f = new IntentFilter(
					"android.net.conn.CONNECTIVITY_CHANGE");
			NetReceiver r = Singleton.getInstance(NetReceiver.class);
			EQApp.getContext().registerReceiver(r, f);
			registered = true;
		}
	}

	public synchronized static void unregister() {
		// Any exception from unregisterReceiver is swallowed; the flag is cleared first, so it
		// still reads false afterwards.
		try {
			if (registered) {
				registered = false;
				NetReceiver r = Singleton.getInstance(NetReceiver.class);
			    EQApp.getContext().unregisterReceiver(r);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			boolean failover = intent.getBooleanExtra("isFailover", false);
			boolean noConn = intent.getBooleanExtra("noConnectivity", false);

			XLog.d("Network Changed, failover=" + failover + " noConnection="
					+ noConn);

			// A first broadcast that reports no connectivity is not skipped, and the flag stays
			// true.
			if (ignoreFirstChange && !noConn/* noConnectivity:0 (false) */) {
				ignoreFirstChange = false;
				// first change , ignore
				return;
			}

			new NetworkCheckTask();

		}
	}
}
