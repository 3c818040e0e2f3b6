/*
 * Shows an upgrade prompt built entirely in code, around the Attachment passed in the launching
 * intent under the extra "attachment". onCreate reads that extra and builds nested LinearLayouts
 * holding a title, a divider, a message line, a one-row ListView and a download/cancel button row.
 * It then looks those views up again by the numeric ids it assigned by hand. The download listener
 * receives this activity. startDownloadService passes the attachment, carrying this activity's
 * notification, to DownloadService through DataCache rather than through intent extras.
 */
package com.c35.eq.cloud;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.c35.eq.utils.DataCache;

import java.util.ArrayList;
import java.util.List;

public class UpGrade extends Activity {
    
    
    /**
     * Set in onCreate to the attachment's package name joined directly to its suffix.
     */
    private String packageName;
    /**
     * Null when the intent has no "attachment" extra. onCreate calls getPackageName on it without
     * a check, so the extra is required.
     */
    Attachment attachment;
    /**
     * Not assigned in this class; startDownloadService copies whatever it holds, null included,
     * onto the attachment.
     */
    Notification notification;
    Context context;
    /**
     * Reads the Serializable extra and casts it; a missing extra leaves the field null, and an
     * extra of another type throws ClassCastException.
     */
    private void loadAttachment(){
        Intent intent = getIntent();
        
        Log.v("tag", "----->>>>getValueFom>>>>"+intent);
        if (intent!=null) {
            Log.v("tag", "------>>>>>>>>>intent is not null>>>>>>");
            attachment =(Attachment) intent.getSerializableExtra("attachment");
            Log.v("tag","---->>>>>>>>>intent mAttachment>>>>>>>>>"+attachment);
        }
            
    }

    // Hands the attachment over to DownloadService and starts it
    static void startDownloadService(UpGrade grade){
        Log.v("tag", "----befor-->>>iniDate>>>>>>>");
        Log.v("tag", "--------->>>>>>>>mAttachment>>>>>>>>>"+grade.attachment);
        Intent intent=new Intent(grade, DownloadService.class);
        Log.v("tag", "------->>>>>>>mAttachment>>>>>>>setUpdateNotificationg>>>>>");
        // Attached before the put so that the cached object already carries the notification.
        grade.attachment.setNotification(grade.notification);
        DataCache.instance().put("attachment", grade.attachment);
        grade.startService(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("tag", "-----UpGrade-->>>>>>>>>onCreate>>>>>>>");
        loadAttachment();
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        LinearLayout linearLayoutS= new LinearLayout(this);
        // This outer layout fills the window, has a transparent background and centers its child,
        // so the white panel appears to float like a dialog.
        LayoutParams linearLayoutSParam= new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        linearLayoutS.setLayoutParams(linearLayoutSParam);
        linearLayoutS.setBackgroundColor(Color.TRANSPARENT);
        linearLayoutS.setOrientation(LinearLayout.VERTICAL);
        linearLayoutS.setId(5);
        linearLayoutS.setGravity(Gravity.CENTER);
     
        LinearLayout linearLayout=new LinearLayout(this);
        // The panel is 70% of the display width and 50% of its height; a 1080x1920 display gives
        // 756x960 pixels.
        int width=getWindowManager().getDefaultDisplay().getWidth();
        int height=getWindowManager().getDefaultDisplay().getHeight();
        LayoutParams layoutParams=new LayoutParams((int)(width*0.7),(int) (height*0.5));//LayoutParams(int width, int height) 
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayoutS.addView(linearLayout);
        
        TextView tv_title =new TextView(this);
        LayoutParams lp_tv =new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_tv.setMargins(0, 20, 0, 20);
        tv_title.setLayoutParams(lp_tv);
        // The title reads "new version found".
        tv_title.setText("检查到新版本");
        tv_title.setTextColor(Color.BLACK);
        tv_title.setGravity(Gravity.CENTER_HORIZONTAL);
        // Ids 1 to 6 are assigned by hand; the findViewById calls below depend on 2, 3, 4 and 6
        // being unique in this hierarchy.
        tv_title.setId(1);
        linearLayout.addView(tv_title);
        Log.v("tag", "----------->>>>>>>>>>>Layout View>>>>>>>>>>");
        //添加线
        View view=new View(this);
        view.setBackgroundColor(Color.BLACK);
        LayoutParams layoutParams2=new LayoutParams(LayoutParams.FILL_PARENT, 3);
        layoutParams2.setMargins(0, 10, 0, 10);
        view.setLayoutParams(layoutParams2);
        linearLayout.addView(view);
        //添加更新提示
        TextView tv_context=new TextView(this);
        LayoutParams lp_tv2=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        tv_context.setLayoutParams(lp_tv2);
        // Left empty here; the text is set after setContentView through id 2.
        tv_context.setText("");
        tv_context.setTextSize(12);
        tv_context.setTextColor(Color.RED);
        tv_context.setId(2);
        linearLayout.addView(tv_context);
        
     // 在更新汽配内容下方添加ListView
        ListView listView = new ListView(this);
        LayoutParams lp_lv = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Weight 1 makes the list take the vertical space that remains in the fixed-height panel
        // after the title, divider, text and button row.
        lp_lv.weight=1;
        listView.setLayoutParams(lp_lv);
        listView.setId(6);
        linearLayout.addView(listView);
        LinearLayout layout_btn=new LinearLayout(this);
        LayoutParams lp_btn_row=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layout_btn.setLayoutParams(lp_btn_row);
        layout_btn.setHorizontalGravity(Gravity.NO_GRAVITY);
        layout_btn.setPadding(5, 5, 5, 5);
        
        View view2=new View(this);
        LayoutParams layoutParams_view2=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // A weighted spacer placed ahead of the buttons, so that any spare width in the row goes
        // before them.
        layoutParams_view2.weight=1;
        view2.setLayoutParams(layoutParams_view2);
        layout_btn.addView(view2);
        
        Button button_confirm = new Button(this);
        // Both buttons have a fixed width of 150 pixels.
        LayoutParams layoutParams_bt_c_2=new LayoutParams(150, LayoutParams.WRAP_CONTENT);
        button_confirm.setLayoutParams(layoutParams_bt_c_2);
        button_confirm.setText("下载");
        button_confirm.setTextSize(15);
        button_confirm.setId(3);
        button_confirm.setGravity(Gravity.CENTER_HORIZONTAL);
        layout_btn.addView(button_confirm);
        
        Button button_cancel =new Button(this);
        LayoutParams layoutParams_bt_c=new LayoutParams(150, LayoutParams.WRAP_CONTENT);
        layoutParams_bt_c.setMargins(20, 0, 20, 0);
        button_cancel.setLayoutParams(layoutParams_bt_c);
        button_cancel.setText("取消");
        button_cancel.setId(4);
        button_cancel.setTextSize(10);
        
        layout_btn.addView(button_cancel);
        
        LayoutParams lp_btn_row_in_parent=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_btn_row_in_parent.gravity=Gravity.CENTER_VERTICAL;
        // Passing params here replaces the FILL_PARENT params set on the row earlier, so the row
        // wraps its content.
        linearLayout.addView(layout_btn,lp_btn_row_in_parent);
        
        
        
        // The ids assigned above can only be found after this call.
        setContentView(linearLayoutS);
        
        // Reads the same intent extra again and replaces the field with it.
        loadAttachment();
        ListView listView1= (ListView) this.findViewById(6);
        Log.v("tag", "---------->>>>>>>>>>>listView>>>>>>>>>");
        // The adapter gets a one-element list, so the ListView shows only this attachment.
        List<Attachment> aList=new ArrayList<Attachment>();
        aList.add(attachment);
        listView1.setAdapter(new AttachmentAdapter(this,aList));
        Log.v("tag", "------->>>>>>>>>mAttachment>>>>>>iniView>>>>>>"+attachment);
        Log.v("tag","------>>>>>>>mAtt...packageName>>>>"+attachment.getPackageName());
        
        // No separator is added: a name "abc" and a suffix "_v2" give "abc_v2".
        packageName=attachment.getPackageName()+attachment.getSuffix();
        Log.v("tag","--->>>packageName>>>>>>>>>"+packageName);
        TextView tView =(TextView) this.findViewById(2);
        tView.setText("haohaohaohaohaohao");
        Log.v("tag", "------->>>>>>textView>>>>>>123>>"+tView);
        Log.v("tag", "------>>>>>>>>>iniView>>>>>>>>");
        // Listeners are found by id 3 (download) and id 4 (cancel); each holds a reference to this
        // activity.
        findViewById(3).setOnClickListener(new UpGradeDownloadClickListener(this));
        findViewById(4).setOnClickListener(new CancelClickListener(this));

       

    }
    
}
