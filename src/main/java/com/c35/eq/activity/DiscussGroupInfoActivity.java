/*
 * Shows one discussion group's name, a grid of its members and a message-reminder switch, and lets
 * the user rename the group, invite members, view a member or leave. onGetEqCoreDone reads the gid
 * from the DISCUSS_GROUP_ID extra, caches the admin, registers for member replies and asks the
 * server for members before initData fills the views from local data. Each members reply reruns
 * initData on the UI thread. Renaming, inviting and leaving go through InputEditActivity,
 * SelectContactActivity and a confirm dialog, told apart by three request codes. The shared
 * EQApp.selectedContactItems map carries the invite selection in both directions.
 */
package com.c35.eq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.TextView;

import com.c35.eq.EQApp;
import com.c35.eq.R;
import com.c35.eq.adapter.DiscussGroupInfoAdapter;
import com.c35.eq.entity.EQContactItem;
import com.c35.eq.entity.SelectContactItem;
import com.c35.eq.fragment.SimpleDialogFragment;
import com.c35.eq.interfaces.DiscussionGroupMembersReplyHandler;
import com.c35.eq.interfaces.ISimpleDialogListener;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol;
import com.c35.eq.server.internal.protobuf.RosterListProtocol;
import com.c35.eq.utils.ToastUtil;
import com.c35.eq.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Iterator;

public class DiscussGroupInfoActivity extends BindOnCreateActivity implements OnClickListener,OnCheckedChangeListener,ISimpleDialogListener,OnItemClickListener,DiscussionGroupMembersReplyHandler{
    private GridView mGridView;
    private TextView mNameText;
    private SwitchButton mRemindSwitch;
    private DiscussGroupInfoAdapter mAdapter;
    
    /**
     * Members from the last initData. Grid positions other than the last one index it directly,
     * and onActivityResult compares new picks against it by email.
     */
    private ArrayList<DiscussionGroupProtocol.DiscussionGroupMemberMessage> mMemberItems;
    
    /**
     * Each request code routes one result: rename and invite results arrive in onActivityResult,
     * and the exit confirmation arrives in onPositiveButtonClicked.
     */
    private final int EDIT_DISCUSS_GROUP_NAME = 555;
    private final int EXIT_DISCUSSION_GROUP_REQUEST_CODE = 333;
    private final int SELECT_CONTACT_REQUEST_CODE = 666;
    
    /**
     * Group admin. A null value is replaced with "" in onGetEqCoreDone, and an empty value blocks
     * both renaming and inviting.
     */
    private String mAdmin;
    private int mGid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onGetEqCoreDone(){
        super.onGetEqCoreDone();
        if (mCore==null) {
            Log.e(TAG, "mCore is null");
            finish();
        }else{
            Bundle mBundle = getIntent().getExtras();
            if(mBundle!=null){
                mGid = mBundle.getInt("DISCUSS_GROUP_ID");
                mAdmin = mCore.mDiscussionGroupModule.getDiscussionGroupInfo(mGid).getAdmin();
                if (mAdmin==null) {
                    mAdmin = "";
                }
                mCore.mDiscussionGroupModule.addDiscussionGroupMembersReplyHandler(this);
                mCore.mDiscussionGroupModule.getDiscussionGroupMemberFromServer(mGid);
                setContentView(R.layout.activity_discuss_group_info);
                initView();
                initData();
                // The listener is attached after the first initData, so setting the initial switch
                // state is not sent back to the module by this handler.
                mRemindSwitch.setOnCheckedChangeListener(this);
            }else{
                Log.e(TAG, "参数错误");
                finish();
            }
        }
    }
    
    private void initView(){
        actionBar.setDisplayHomeAsUpEnabled(true);
        mGridView = (GridView)findViewById(R.id.discuss_group_info_gridview);
        mGridView.setOnItemClickListener(this);
        mNameText = (TextView)findViewById(R.id.discuss_group_info_name_text);
        
        findViewById(R.id.discuss_group_info_exit_btn).setOnClickListener(this);
        findViewById(R.id.discuss_group_info_name_edit).setOnClickListener(this);
        
        mRemindSwitch = (SwitchButton)findViewById(R.id.discuss_group_info_msg_checkbox);
    }
    
    
    /**
     * Called on start, after an invite and on every members reply. It re-reads the remind type
     * from the database helper and the name and members from the module, and rebuilds the grid
     * adapter each time.
     */
    private void initData(){
        //设置消息提醒
        int remindType = mCore.mDbHelper.getDiscussionGroupInfo(mGid).getRemindType();
        
        // Types 3 and 4 show the switch off; 1, 2 and any other value show it on. onCheckedChanged
        // writes 2 or 3, which map back to on and off here.
        switch (remindType) {
        case 3:
        case 4:
            mRemindSwitch.setChecked(false);
            break;
        case 1:
        case 2:
            mRemindSwitch.setChecked(true);
            break;
        default:
            mRemindSwitch.setChecked(true);
            break;
        }
        
        
        //设置讨论组名称
        String discussGroupName = mCore.mDiscussionGroupModule.getDiscussionGroupInfo(mGid).getGroupDesc();
        // A null or whitespace-only name shows the unnamed string; for example, "  " counts as
        // unnamed.
        if (discussGroupName!=null&&!discussGroupName.trim().equals("")) {
            mNameText.setText(discussGroupName);
        } else {
            mNameText.setText(R.string.discuss_group_chat_unnamed);
        }
        //设置Gridview
        mMemberItems = mCore.mDiscussionGroupModule.getDiscussionGroupMembers(mGid);
        // With no local member list, the grid keeps whatever adapter it had until a members reply
        // calls initData again.
        if (mMemberItems!=null) {
            Log.i(TAG, "found member "+mMemberItems.size());
            mAdapter = new DiscussGroupInfoAdapter(this, mMemberItems, mCore);
            mGridView.setAdapter(mAdapter);
            
        } else {
            Log.e(TAG, "no found member data");
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        if ( item.getItemId()==android.R.id.home) {
            // Home behaves like the back button.
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.discuss_group_info_exit_btn:
            // Leaving needs confirmation; a positive answer comes back with
            // EXIT_DISCUSSION_GROUP_REQUEST_CODE in onPositiveButtonClicked.
            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
            .setPositiveButtonText(android.R.string.ok)
            .setNegativeButtonText(android.R.string.cancel)
            .setTitle(R.string.warm_prompt)
            .setMessage(R.string.discuss_group_info_quit_discuss_group)
            .setRequestCode(EXIT_DISCUSSION_GROUP_REQUEST_CODE).show();
            break;
        case R.id.discuss_group_info_name_edit:
            Log.i(TAG, "mAdmin="+mAdmin);
            // Renaming is offered only when the group has a non-empty admin. The current name is
            // passed as oldContent, and the edited value returns under EDIT_DISCUSS_GROUP_NAME.
            if (mAdmin!=null&&!mAdmin.equals("")) {
                Intent intent = new Intent(DiscussGroupInfoActivity.this,InputEditActivity.class);
                intent.putExtra("title",getResources().getString(R.string.discuss_group_info_update_name));
                intent.putExtra("actionName",getResources().getString(R.string.discuss_group_info_modify));
                String discussGroupName = mCore.mDiscussionGroupModule.getDiscussionGroupInfo(mGid).getGroupDesc();
                intent.putExtra("oldContent",discussGroupName);
                intent.putExtra("editTextHint",getResources().getString(R.string.discuss_group_info_new_name));
                startActivityForResult(intent, EDIT_DISCUSS_GROUP_NAME);
            }else{
                ToastUtil.showToast(R.string.discuss_group_info_name_disability_edit);
                
            }
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==EDIT_DISCUSS_GROUP_NAME&&resultCode==RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle!=null) {
                String newValue = bundle.getString("value");
                // Names of 1 to 50 characters are accepted. An empty string or a 51-character name
                // shows the format toast, and nothing is sent.
                if (newValue.length()>50||newValue.length()==0) {
                    ToastUtil.showToast(R.string.discuss_group_info_name_no_format);
                } else {
                    // The change is sent, and the label is updated at once without waiting for a
                    // reply.
                    mCore.mDiscussionGroupModule.changeDiscussionGroupDesc(mGid, newValue);
                    mNameText.setText(newValue);
                }
            }
        }
        if (requestCode==SELECT_CONTACT_REQUEST_CODE && resultCode==RESULT_OK) {
            // Each picked contact whose email is not already a member is added one at a time. With
            // members a and b and picks a, b and c, only c is added.
            Iterator<SelectContactItem> iterator = EQApp.selectedContactItems.values().iterator();
            
            while (iterator.hasNext()) {
                SelectContactItem item = iterator.next();
                boolean isContains = false;
                for (int i = 0; i < mMemberItems.size(); i++) {
                    if(mMemberItems.get(i).getEmail().equals(item.getEmail())){
                        isContains = true;
                    }
                }
                if (!isContains) {
                    mCore.mDiscussionGroupModule.addDiscussionGroupMember(mGid, item.getEmail());
                }
            }
            // Members are then re-requested from the server; initData redraws at once from local
            // data, and the reply redraws again.
            mCore.mDiscussionGroupModule.addDiscussionGroupMembersReplyHandler(this);
            mCore.mDiscussionGroupModule.getDiscussionGroupMemberFromServer(mGid);
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
        case EXIT_DISCUSSION_GROUP_REQUEST_CODE:
            // Leaving also deletes this group's messages locally, then finishes with RESULT_OK and
            // the intent this activity was started with.
            mCore.mDiscussionGroupModule.exitDiscussionGroup(mGid);
            mCore.mMessageManager.deleteMsgItemByGid(mGid);
            Intent intent=getIntent();
            setResult(RESULT_OK, intent);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if(mAdapter!=null){
            // The last grid cell is handled as the invite action; every other position indexes
            // mMemberItems directly.
            if(position==(mAdapter.getCount()-1)){
                if (mAdmin!=null&&!mAdmin.equals("")) {//能邀请
                    // The shared map is refilled with the current members, keyed by email and
                    // marked selected, so the picker opens with them chosen. TAG is passed as
                    // SELECT_CONTACT_FROM, and the picks return under SELECT_CONTACT_REQUEST_CODE.
                    EQApp.selectedContactItems.clear();
                    for (int i = 0; i < mMemberItems.size(); i++) {
                        String email = mMemberItems.get(i).getEmail();
                        // A member without an enterprise employee record cannot be listed by the picker.
                        RosterListProtocol.EmployeeInfoMessage emp = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(email);
                        // An email already in the map is skipped, so a member listed twice is
                        // entered only once.
                        if (emp != null && !(EQApp.selectedContactItems.keySet().contains(email))) {
                            String pinYin = mCore.mEnterpriseInfoModule.getPinYinByName(emp.getName());
                            EQContactItem eqContactItem = new EQContactItem(emp, RosterListProtocol.UserStatusType.USER_STATUS_TYPE_OFFLINE, pinYin);
                            SelectContactItem selectContactItem = new SelectContactItem(true, eqContactItem);
                            EQApp.selectedContactItems.put(email, selectContactItem);
                        }
                    }
                    Intent intent = new Intent(DiscussGroupInfoActivity.this,SelectContactActivity.class);
                    intent.putExtra("SELECT_CONTACT_FROM", TAG);
                    startActivityForResult(intent,SELECT_CONTACT_REQUEST_CODE);
                }else{
                    ToastUtil.showToast(R.string.discuss_group_info_do_not_add);
                }
            }else{
                //查看用户联系方式
                String userEmail = mMemberItems.get(position).getEmail();
                // A member's employee ID is looked up by email and opened in PersonalInfoActivity;
                // a member with no employee record gets a toast instead.
                RosterListProtocol.EmployeeInfoMessage info = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(userEmail);
                if (info!=null) {
                    String employeeId = info.getEmployeeID();
                    Intent i=new Intent(this, PersonalInfoActivity.class);
                    i.putExtra("EMPLOYEE_ID", employeeId);
                    startActivity(i);
                } else {
                    ToastUtil.showToast(R.string.discuss_group_info_no_found_contact_info);
                }
            }
        }
    }
    @Override
    public void getDiscussionGroupMembersReply() {
        // Replies are posted to the UI thread because initData sets views and adapters.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "获取讨论组成员返回列表");
                initData();
            }
        });
    }
    
    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }
    
    @Override
    protected void onDestroy() {
        // mCore is null when onGetEqCoreDone finished early.
        if (mCore!=null) {
            mCore.mDiscussionGroupModule.removeDiscussionGroupMembersReplyHandler(this);
        }
        // The handler is removed before the base class is torn down.
        super.onDestroy();
    }
    
    /**
     * 消息提醒.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // On writes remind type 2 and off writes 3; initData reads these back as on and off.
        if (isChecked) {
            mCore.mDiscussionGroupModule.setDiscussionGroupRemindType(mGid, 2);
        } else {
            mCore.mDiscussionGroupModule.setDiscussionGroupRemindType(mGid, 3);
        }
    }
    
}
