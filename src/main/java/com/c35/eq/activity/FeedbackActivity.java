/*
 * Collects free-text feedback and hands it to an external mail app. The action-bar submit button
 * is the only view wired to onClick. onClick builds a mailto ACTION_SENDTO intent whose body is
 * the typed text followed by the device details from getFeedbackInfo. If no installed app can
 * handle the intent, a toast is shown instead.
 */
package com.c35.eq.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.c35.eq.R;
import com.c35.eq.utils.OtherUtil;
import com.c35.eq.utils.PhoneInfoUtil;
import com.c35.eq.utils.ToastUtil;

public class FeedbackActivity extends BaseActivity implements OnClickListener{

    private EditText contextEdit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // The keyboard opens with the screen, and initView gives the text box focus so typing can
        // start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initView();
    }
    
    private void initView(){
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
        // The submit button is a custom action-bar view aligned to the right; its clicks reach
        // onClick.
        View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_btn_layout, null);
        Button actionBtn = (Button) customNav.findViewById(R.id.actionbar_btn);
        actionBtn.setOnClickListener(this);
        actionBtn.setText(R.string.feedback_menu_submit);
        ActionBar.LayoutParams lyp = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lyp.gravity = Gravity.RIGHT;
        actionBar.setCustomView(customNav, lyp);
        
        contextEdit = (EditText) findViewById(R.id.feedback_context_edit);
        contextEdit.setFocusable(true);
        contextEdit.setFocusableInTouchMode(true);
        contextEdit.requestFocus();
        contextEdit.requestFocusFromTouch();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if ( item.getItemId()==android.R.id.home) {
            finish();
        } else {
            result =super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    @Override
    public void onClick(View v) {
        String mailto="feedback@mail.example";
        Intent data=new Intent(Intent.ACTION_SENDTO);    
        data.setData(Uri.parse("mailto:"+mailto));    
        data.putExtra(Intent.EXTRA_SUBJECT, "EQ Android版反馈");    
        data.putExtra(Intent.EXTRA_TEXT, getFeedbackInfo());    
        // startActivity throws when no activity matches, so the intent is checked first and a
        // toast replaces the launch.
        if(OtherUtil.isIntentAvailable(this, data)){    
            startActivity(data); 
        }else{
            ToastUtil.showToast("找不到第三方邮件程序");
        }
    }
    
    /**
     * The body is the typed text, three blank lines and a dashed separator, then one line each for
     * app version, OS version, phone model, phone number and resolution. Resolution is written
     * height first, for example 1920*1080.
     */
    private String getFeedbackInfo(){
        String info = "";
        String contentStr = contextEdit.getText().toString();
        info += contentStr;
        info += "\n\n\n------------------------";
        info += "\nAPP Version:"+PhoneInfoUtil.getVersionName();
        info += "\nOS Version:"+PhoneInfoUtil.getOSVersion();
        info += "\nPhone Model:"+PhoneInfoUtil.getPhoneModel();
        info += "\nPhone Num:"+PhoneInfoUtil.getLocalPhoneNumber();
        info += "\nResolution:"+PhoneInfoUtil.getScreenHeight()+"*"+PhoneInfoUtil.getScreenWidth();
        
        return info;
    }
    
}
