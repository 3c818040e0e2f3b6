/*
 * Base activity that binds EQService in onCreate and receives its EqCore asynchronously through
 * the connection, after which onGetEqCoreDone runs as a hook for subclasses. While resumed it also
 * sends a peer-user active message through mCore, once at once and then every 60 seconds.
 */
package com.c35.eq.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.c35.eq.modules.EqCore;
import com.c35.eq.services.EQService;

public class BindOnCreateActivity extends BaseActivity {

    /**
     * Starts as bindService's return value, then follows the connection callbacks; onDestroy
     * unbinds only while it is true.
     */
    protected boolean mBoundServiceFlag = false;
    /**
     * Null until onServiceConnected, so code that may run before the connection must check it.
     */
    protected EqCore mCore;
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to EQService, cast the IBinder and get
            // the EqCore instance
            EQService.LocalBinder binder = (EQService.LocalBinder) service;
            mCore = binder.getEqCore();
            mBoundServiceFlag = true;

            onGetEqCoreDone();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBoundServiceFlag = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, EQService.class);
        // bindService returns at once; mCore is set later on the main thread when the connection
        // completes.
        mBoundServiceFlag = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    protected void onGetEqCoreDone() {
        Log.i(TAG, "完成获取EqCore:" + mCore);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds only after a successful bind, and clears the flag so it is not unbound twice.
        if (mBoundServiceFlag) {
            unbindService(mConnection);
            mBoundServiceFlag = false;
        }
    }

    // ///////////send Active Msg/////////////
    final Handler mHandler = new Handler();

    Runnable mSendPeerUserActiveRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCore != null) {
                Log.i(TAG, "发送终端活跃消息");
                mCore.sendPeerUserActiveMessage();
            } else {
                Log.w(TAG, "mCore为空");
            }

            // Reschedules itself every 60,000 ms; onPause removes the pending run, and onResume
            // restarts it with no delay.
            mHandler.postDelayed(this, 60 * 1000);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.postDelayed(mSendPeerUserActiveRunnable, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mSendPeerUserActiveRunnable);
    }
}
