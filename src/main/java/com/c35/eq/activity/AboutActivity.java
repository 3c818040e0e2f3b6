/*
 * Shows the app version and handles update checks and feedback. Once the bound EqCore arrives, the
 * activity registers itself as an event listener and shows whether a newer version is flagged.
 * Tapping the check row either toasts that the version is latest or asks the core's update module
 * to check. An UPDATE_VERSION event then brings up a dialog, and accepting it starts and binds
 * UpdateAppService, whose binder is started on connection. A tap on feedback opens
 * FeedbackActivity, while a long press sends log files and device details through an email app.
 */
package com.c35.eq.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.c35.eq.BaseConfig;
import com.c35.eq.EqEvents;
import com.c35.eq.R;
import com.c35.eq.XObserver;
import com.c35.eq.entity.UpdateVersionInfo;
import com.c35.eq.fragment.SimpleDialogFragment;
import com.c35.eq.interfaces.ISimpleDialogListener;
import com.c35.eq.services.UpdateAppService;
import com.c35.eq.utils.OtherUtil;
import com.c35.eq.utils.PhoneInfoUtil;
import com.c35.eq.utils.SPUtil;
import com.c35.eq.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class AboutActivity extends BindOnCreateActivity implements View.OnClickListener, XObserver, ISimpleDialogListener, View.OnLongClickListener {
    private TextView versionText;

    private TextView newText;
    /**
     * Set from the UPDATE_VERSION event and read by onPositiveButtonClicked, so the dialog must
     * come from that event first.
     */
    private UpdateVersionInfo updateVerInfo;
    private UpdateAppService.DownloadBinder binder;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected of the update service;
     * onDestroy unbinds only when it is true.
     */
    private boolean isBinded;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }
    private void initView(){
        actionBar.setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.about_feedback).setOnClickListener(this);
        findViewById(R.id.about_feedback).setOnLongClickListener(this);
        findViewById(R.id.about_version_check).setOnClickListener(this);
        versionText=(TextView)findViewById(R.id.about_current_version);
        newText=(TextView)findViewById(R.id.about_new_version_hint);
    }
    /**
     * With no stored value the default true hides the new-version hint; the click handler reads
     * the same key with default false, so an unset key counts as latest here but triggers a check
     * there.
     */
    private void initData(){
        versionText.setText(String.format(getResources().getString(R.string.about_current_version),PhoneInfoUtil.getVersionName()));
        if (SPUtil.getBoolean("IS_LAST_VERSON ",true)){
            newText.setVisibility(View.GONE);
        }else {
            newText.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onGetEqCoreDone() {
        // The screen closes when no EqCore was delivered, since listener registration and the
        // version check both use mCore.
        if (mCore == null) {
            Log.e(TAG, "mCore为空！");
            finish();
        } else {
            mCore.mListeners.add(this);
            initData();
        }

    }
    @Override
    protected void onDestroy() {
        if (isBinded){
            Log.i(TAG," onDestroy   unbindservice");
            unbindService(conn);
        }
        // mCore may still be null if the service never connected, hence the check before removing
        // the listener.
        if (mCore != null) {
            mCore.mListeners.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The action bar's up arrow arrives as android.R.id.home and finishes the screen; other
        // items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.about_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.about_version_check:

                if (SPUtil.getBoolean("IS_LAST_VERSON ",false)){
                    ToastUtil.showToast(R.string.about_current_latest_version);
                }else {
                    // The flag is stored before the update module is asked to check.
                    SPUtil.setBoolean("IS_SHOW_LAST_VERSON ",true);
                    mCore.mEqAPKUpdateModule.handleEQUpdateMessage();//检测升级
                }
                break;
        }


    }

    @Override
    public boolean onEvent(int eventID, Object arg) {
        Log.i(TAG,"onEvent");
        boolean handleFlag=false;
        switch(eventID){
            // Returning true marks the event handled, which per XObserver stops later listeners
            // from receiving it.
            case EqEvents.UPDATE_VERSION: // show the update dialog
                updateVerInfo= (UpdateVersionInfo) arg;
                // runOnUiThread runs the dialog code on the UI thread, whatever thread delivered
                // the event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Request code 88 and the tag label this dialog; the positive and negative
                        // callbacks do not look at the code.
                        SimpleDialogFragment.createBuilder(AboutActivity.this, getSupportFragmentManager())
                                        .setTitle(R.string.about_update_hint)
                                        .setMessage(R.string.get_new_version)
                                        .setPositiveButtonText(R.string.update_now)
                                        .setNegativeButtonText(R.string.update_next)
                                        .setRequestCode(88)
                                        .setTag("custom-tag").show();
                    }
                });
                handleFlag= true;
                break;
        }
        return handleFlag;
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // startService keeps the service running apart from this binding, and bindService supplies
        // the binder that is started in onServiceConnected; the URL is also saved under apk_url in
        // preferences.
        Intent intent=new Intent(this, UpdateAppService.class);
        SPUtil.setString("apk_url",updateVerInfo.getDownloadUrl());
        intent.putExtra("apk_url",updateVerInfo.getDownloadUrl());
        intent.putExtra("apk_ver",updateVerInfo.getVer());
        startService(intent);
        bindService(intent,conn, Context.BIND_AUTO_CREATE);
    }
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBinded=false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder= (UpdateAppService.DownloadBinder) service;
            isBinded= true;
            binder.start();
        }
    };
    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public boolean onLongClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        String[] tos={"support@company.example"};
        String[] ccs={"support-cc@company.example"};
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_CC, ccs);
        intent.putExtra(Intent.EXTRA_TEXT, getFeedbackInfo());
        intent.putExtra(Intent.EXTRA_SUBJECT, "EQ Android版 异常日志反馈");

        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        File[] files = new File(BaseConfig.LOG_DIR).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (f.exists()) {
                    imageUris.add(Uri.parse("file://" + f.getPath()));
                }
            }
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setType("text/plain");
        if (OtherUtil.isIntentAvailable(this, intent)) {
            startActivity(intent);
        } else {
            ToastUtil.showToast(R.string.about_not_found_emai_app);
        }
        // The long press is consumed, so no click (FeedbackActivity) follows it.
        return true;
    }

    private String getFeedbackInfo() {
        String str = "";
        str = str + "------------------------";
        str = str + "\nApp Version:" + PhoneInfoUtil.getVersionName();
        str = str + "\nOS Version:" + PhoneInfoUtil.getOSVersion();
        str = str + "\nPhone Model:" + PhoneInfoUtil.getPhoneModel();
        str = str + "\nPhone num:" + PhoneInfoUtil.getLocalPhoneNumber();
        // Resolution is written as height*width, for example 1920*1080.
        str = str + "\nResolution:" + PhoneInfoUtil.getScreenHeight() + "*" + PhoneInfoUtil.getScreenWidth();
        return str;
    }
}
