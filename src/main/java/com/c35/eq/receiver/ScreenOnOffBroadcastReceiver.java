/*
 * Tracks screen off and on while a user is logged in. One Singleton instance is registered for
 * both actions. Screen off posts screenOffTask on the app handler to run 15 minutes later. Screen
 * on clears screenOffHandled, removes that pending task, cancels idleFuture if it is set and runs
 * a network check through NetReceiver. When no user is logged in, each broadcast only resets
 * screenOffHandled.
 */
package com.c35.eq.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.xutil.Singleton;

import com.c35.eq.EQApp;
import com.c35.eq.core.AppSession;

import java.util.concurrent.ScheduledFuture;

public class ScreenOnOffBroadcastReceiver extends BroadcastReceiver
{
    private static volatile boolean registered = false;
    static Handler handler;
    /**
     * Only ever reset to false in this class; isScreenOffHandled exposes it to other code.
     */
    static boolean screenOffHandled = false;

    static
    {
        // Captured once, when the class loads.
        handler = EQApp.getHandler();
    }

    private ScheduledFuture idleFuture = null;
    @SuppressWarnings("unchecked")
    public synchronized static void register()
    {
        if (!registered)
        {
            ScreenOnOffBroadcastReceiver r = Singleton
                    .getInstance(ScreenOnOffBroadcastReceiver.class);

            // One receiver is registered twice with two filters; the single unregisterReceiver
            // call in unregister removes both registrations.
            IntentFilter screenOnOff = new IntentFilter();

            screenOnOff.addAction(Intent.ACTION_SCREEN_OFF);
            EQApp.getContext().registerReceiver(r, screenOnOff);

            screenOnOff = new IntentFilter();
            screenOnOff.addAction(Intent.ACTION_SCREEN_ON);
            EQApp.getContext().registerReceiver(r, screenOnOff);

            registered = true;
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized static void unregister()
    {
        if (registered)
        {
            EQApp.getContext().unregisterReceiver(Singleton
                    .getInstance(ScreenOnOffBroadcastReceiver.class));
            registered = false;
        }
    }
    
    public static boolean isScreenOffHandled() {
    	return screenOffHandled;
    }
    
    /**
     * One shared Runnable, so removeCallbacks on screen on matches exactly the instance posted on
     * screen off.
     */
    static Runnable screenOffTask = new ScreenOffTask();
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        if (!AppSession.getUserConfig().isLoggedIn()) {
        	screenOffHandled = false;
        	return;
        }

        if (action.equals(Intent.ACTION_SCREEN_OFF))
        {
        	// 15 * 60 * 1000 = 900000 ms. Each screen-off broadcast posts again, even when a post
        	// from an earlier screen off is still pending.
        	handler.postDelayed(screenOffTask, 15 * 60 * 1000);
        	
        } else if (action.equals(Intent.ACTION_SCREEN_ON))
        {
        	
        	screenOffHandled = false;
        	handler.removeCallbacks(screenOffTask);
        	
        	if(idleFuture != null) {
        		idleFuture.cancel(true);
        		idleFuture = null;
        	}

        	NetReceiver.runNetworkCheck();
        }

    }

}
