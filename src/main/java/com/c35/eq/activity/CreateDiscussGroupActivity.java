/*
 * Builds a discussion group from the contacts held in the global EQApp.selectedContactItems map. A
 * copy of the map's values is shown in a grid; tapping a member removes it from both the copy and
 * the map, and the last grid cell returns to contact selection. Create sends the member emails and
 * the entered name to the discussion-group module. A success callback then opens the new group's
 * chat. Leaving by back or Up clears the shared selection, after a confirmation when there are
 * more than two members.
 */
package com.c35.eq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.c35.eq.EQApp;
import com.c35.eq.R;
import com.c35.eq.adapter.CreateDiscussGroupAdapter;
import com.c35.eq.entity.SelectContactItem;
import com.c35.eq.fragment.SimpleDialogFragment;
import com.c35.eq.interfaces.CreateDiscussionGroupSuccReplyHandler;
import com.c35.eq.interfaces.ISimpleDialogListener;
import com.c35.eq.utils.SPUtil;
import com.c35.eq.utils.ToastUtil;

import java.util.ArrayList;

public class CreateDiscussGroupActivity extends BindOnCreateActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ISimpleDialogListener, CreateDiscussionGroupSuccReplyHandler{
	/**
	 * Passed as the dialog's request code; onPositiveButtonClicked does not check it.
	 */
	private final int BACK_REQUEST_CODE = 111;
	private GridView mGridView;
	private CreateDiscussGroupAdapter mAdapter;
	private EditText nameEdit;
	/**
	 * Local copy of the selection that backs the grid adapter; removals update it together with
	 * the global map so the two stay in step.
	 */
	private ArrayList<SelectContactItem> mContactItems = new ArrayList<SelectContactItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_discuss_group);
		initView();
	}

	@Override
	protected void onGetEqCoreDone() {
		if(mCore == null){
			Log.e(TAG, "mCore is null");
			finish();
		}else{
			initData();
		}
	}

	private void initView() {
		actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_btn_red_layout, null);
		Button actionBtn = (Button) customNav.findViewById(R.id.actionbar_red_btn);
		actionBtn.setOnClickListener(this);
		actionBtn.setText(R.string.create_discuss_group_create);
		ActionBar.LayoutParams lyp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
		lyp.gravity = Gravity.RIGHT;
		actionBar.setCustomView(customNav, lyp);
		
		mGridView = (GridView) findViewById(R.id.create_discuss_group_gridview);
		mGridView.setOnItemClickListener(this);
		
		nameEdit = (EditText) findViewById(R.id.create_discuss_group_name_edit);
	}

	private void initData() {
		for(SelectContactItem item: EQApp.selectedContactItems.values()){
			mContactItems.add(item);
		}
		
		mAdapter = new CreateDiscussGroupAdapter(mContactItems, this);
		mGridView.setAdapter(mAdapter);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			backAction();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.actionbar_red_btn:
			// Names of up to 50 characters are accepted; 51 shows a toast. An empty name still
			// passes this check.
			if(nameEdit.getText().toString().length() > 50){
				ToastUtil.showToast(R.string.create_discuss_group_name_too_long);
			}else{
				doCreateAction();
			}
			break;
			
		default:
			break;
		}
	}

	public void doCreateAction() {
		ArrayList<String> members = new ArrayList<String>();
		for(SelectContactItem item : mContactItems){
			members.add(item.getEmail());
		}
		// The reply handler is registered before the request is sent so that a success reply
		// cannot arrive before anyone is listening.
		mCore.mDiscussionGroupModule.addCreateDiscussionGroupSuccReplyHandler(this);
		mCore.mDiscussionGroupModule.createDiscussionGroup(nameEdit.getText().toString(), members);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The last adapter position is handled as the add cell rather than as a member. Going back
		// to contact selection finishes this screen but keeps the global selection.
		if(position == (mAdapter.getCount()-1)){
			Intent i = new Intent(this,SelectContactActivity.class);
			startActivity(i);
			finish();
		}else{
			SelectContactItem item = mContactItems.get(position);
			// The logged-in account cannot be removed from its own group.
			if(item.getEmail().equals(SPUtil.getString("LOGIN_ACCOUNT", ""))){
				ToastUtil.showToast(R.string.create_discuss_group_no_ability_delete);
			}else{
				if(EQApp.selectedContactItems.keySet().contains(item.getEmail())){
					EQApp.selectedContactItems.remove(item.getEmail());
				}
				mContactItems.remove(item);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consuming only the ACTION_DOWN event routes the hardware back key through the same
		// confirmation as the Up button instead of the default finish.
		if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			backAction();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void backAction(){
		// With three or more selected entries the user must confirm discarding; otherwise the
		// selection is cleared and the screen closes at once.
		if(EQApp.selectedContactItems.size()>2){
			SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).
			setPositiveButtonText(android.R.string.ok).
			setNegativeButtonText(android.R.string.cancel).
			setTitle(R.string.warm_prompt).
			setMessage(R.string.create_discuss_group_give_up_create).
			setRequestCode(BACK_REQUEST_CODE).show();
		}else{
			EQApp.selectedContactItems.clear();
			finish();
		}
	}
	
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		EQApp.selectedContactItems.clear();
		finish();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mCore is null when onGetEqCoreDone finished early; no handler was registered then.
		if (mCore != null) {
			mCore.mDiscussionGroupModule.removeCreateDiscussionGroupSuccReplyHandler(this);
		}
	}

	/**
	 * The work is posted to the UI thread because it starts an activity and finishes this one. The
	 * selection is cleared first so a later group flow starts empty.
	 */
	@Override
	public void createDiscussionGroupSucc(final int gid) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EQApp.selectedContactItems.clear();
				Intent intent = new Intent(CreateDiscussGroupActivity.this,ChatDiscussActivity.class);
				intent.putExtra("DISCUSS_GROUP_ID",gid);
				startActivity(intent);
				finish();
			}
		});
	}
}
