/*
 * Shows one employee's profile, looked up by the ID passed in the launching intent's extras under
 * "EMPLOYEE_ID", and offers email, dial, SMS and group-chat actions for that person. onCreate only
 * binds the views. The employee record is read once mCore is available in onGetEqCoreDone, and
 * initData fills the views from it. Each click re-reads the record by uid before it acts. Starting
 * a group chat seeds the global EQApp.selectedContactItems map with this employee and the
 * logged-in account before opening contact selection.
 */
package com.c35.eq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.c35.eq.BaseConfig;
import com.c35.eq.EQApp;
import com.c35.eq.R;
import com.c35.eq.entity.EQContactItem;
import com.c35.eq.entity.SelectContactItem;
import com.c35.eq.fragment.PhoneSelectDialogFragment;
import com.c35.eq.server.internal.protobuf.RosterListProtocol;
import com.c35.eq.utils.ImageUtil;
import com.c35.eq.utils.OtherUtil;
import com.c35.eq.utils.SPUtil;
import com.c35.eq.utils.ToastUtil;

import java.util.ArrayList;

public class ChatInfoActivity extends BindOnCreateActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private TextView nameText;
	private TextView signatureText;
	private TextView departmentText;
	private TextView emailText;
	private TextView phoneText;
	private TextView callText;
	private ImageView avatarImg;
	/**
	 * Starts empty and is set in initData only when the employee has an avatar ID; it is then the
	 * image directory path joined with that ID.
	 */
	private String avatarPath="";
	/**
	 * Set by initData and read by onItemClick; onClick looks up its own copy instead.
	 */
	private RosterListProtocol.EmployeeInfoMessage infoMsg;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			uid = bundle.getString("EMPLOYEE_ID");
		}else{
			Log.e(TAG,"缺少参数");
			finish();
		}
		setContentView(R.layout.activity_chat_info);
		initView();
	}


	private void initView() {
		actionBar.setDisplayHomeAsUpEnabled(true);
		departmentText = (TextView) findViewById(R.id.chat_info_department);
		emailText = (TextView) findViewById(R.id.chat_info_email);
		phoneText = (TextView) findViewById(R.id.chat_info_phone);
		callText = (TextView) findViewById(R.id.chat_info_call_phone);
		nameText = (TextView) findViewById(R.id.chat_info_name);
		signatureText = (TextView) findViewById(R.id.chat_info_signature);
		avatarImg = (ImageView) findViewById(R.id.chat_info_avatar_img);
		findViewById(R.id.chat_info_email_view).setOnClickListener(this);	
		findViewById(R.id.chat_info_phone_view).setOnClickListener(this);
		findViewById(R.id.chat_info_call_phone_view).setOnClickListener(this);
		findViewById(R.id.chat_info_add_img).setOnClickListener(this);
		avatarImg.setOnClickListener(this);
	}

	/**
	 * Data loading waits for this callback because every lookup goes through mCore; without a core
	 * the screen closes instead of showing empty fields.
	 */
	@Override
	protected void onGetEqCoreDone() {
		if(mCore == null){
			Log.e(TAG, "mCore is null");
			finish();
		}else{
			initData();
		}
	}

	private void initData() {
		infoMsg = mCore.mEnterpriseInfoModule.getEmployeeInfoByID(uid);
		if(infoMsg != null){
			nameText.setText(infoMsg.getName());
			if(infoMsg.getUSign().toString().equals("")){
				signatureText.setText(R.string.chat_info_no_signature);
			}else{
				signatureText.setText(infoMsg.getUSign());
			}

			// Branch names are joined with a ";" after each one, so branches "A" and "B" give
			// "A;B;"; an employee with no branches leaves the string empty and the placeholder
			// text is shown.
			ArrayList<String> branchIds = mCore.mEnterpriseInfoModule.getBranchIdByEmployeeId(infoMsg.getEmployeeID());
			String departName = "";
			for(String id: branchIds){
				departName += mCore.mEnterpriseInfoModule.getBranchInfoById(id).getName();
				departName += ";";
			}
			if(departName.equals("")){
				departmentText.setText(R.string.my_info_empty);
			}else{
				departmentText.setText(departName);
			}

			if(infoMsg.getEmail().toString().equals("")){
				emailText.setText(R.string.my_info_email_null);
			}else{
				emailText.setText(infoMsg.getEmail());
			}
			
			// The getUPhone value is used first and getPhone is only the fallback; the placeholder
			// appears only when both are empty. The mobile number below follows the same order.
			if(infoMsg.getUPhone().equals("")){
				if(infoMsg.getPhone().equals("")){
					callText.setText(R.string.my_info_telephone_null);
				}else{
					callText.setText(infoMsg.getPhone());
				}
			}else{
				callText.setText(infoMsg.getUPhone());
			}
			
			if(infoMsg.getUMobilePhone().equals("")){
				if(infoMsg.getMobilePhone().equals("")){
					phoneText.setText(R.string.my_info_phone_null);
				}else{
					phoneText.setText(infoMsg.getMobilePhone());
				}
			}else{
				phoneText.setText(infoMsg.getUMobilePhone());
			}
			
			String avatarId = infoMsg.getUAvatar();
			if(avatarId==null || avatarId.equals("")){
				avatarImg.setImageResource(R.drawable.ico_def_avatar);
			}else{
				// The avatar is read only from local storage; if the file is missing or cannot be
				// decoded, the default icon is shown.
				avatarPath = BaseConfig.IMG_DIR + avatarId;
				Bitmap tmpBitmap = ImageUtil.getBitmapFromSD(avatarPath);
				if(tmpBitmap != null){
					avatarImg.setImageBitmap(tmpBitmap);
				}else{
					avatarImg.setImageResource(R.drawable.ico_def_avatar);
				}
			}
		}else{
			ToastUtil.showToast("Found Error!Please check!");
		}
	}

	@Override
	public void onClick(View v) {
		// The record is fetched again on each click, and every action is skipped if the employee
		// is no longer found.
		RosterListProtocol.EmployeeInfoMessage infoMsg = mCore.mEnterpriseInfoModule.getEmployeeInfoByID(uid);
		if(infoMsg == null){
			return;
		}
		switch (v.getId()) {
			case R.id.chat_info_avatar_img:
				Intent imgIntent = new Intent(this, ImageDetailActivity.class);
				imgIntent.putExtra("imageId", infoMsg.getUAvatar());
				startActivity(imgIntent);
				break;
			case R.id.chat_info_add_img:
				// Clearing the shared selection first means the next screen starts with exactly
				// these two entries, both marked selected and offline. If the shown employee's
				// email equals the login account, the second put replaces the first and only one
				// entry remains.
				EQApp.selectedContactItems.clear();
				
				String email = infoMsg.getEmail();
				RosterListProtocol.EmployeeInfoMessage employeeInfoA = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(email);
				String pinyinNameA = mCore.mEnterpriseInfoModule.getPinYinByName(employeeInfoA.getName());
				EQContactItem itemA = new EQContactItem(employeeInfoA, RosterListProtocol.UserStatusType.USER_STATUS_TYPE_OFFLINE, pinyinNameA);
				EQApp.selectedContactItems.put(email, new SelectContactItem(true, itemA));
				
				RosterListProtocol.EmployeeInfoMessage employeeInfoB = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(SPUtil.getString("LOGIN_ACCOUNT", ""));
				String pinyinNameB = mCore.mEnterpriseInfoModule.getPinYinByName(employeeInfoB.getName());
				EQContactItem itemB = new EQContactItem(employeeInfoB, RosterListProtocol.UserStatusType.USER_STATUS_TYPE_OFFLINE, pinyinNameB);
				EQApp.selectedContactItems.put(SPUtil.getString("LOGIN_ACCOUNT", ""), new SelectContactItem(true, itemB));
				
				startActivity(new Intent(this,SelectContactActivity.class));
				Intent intent = getIntent();
				// RESULT_OK is returned with the original launch intent before finishing, so the
				// caller learns that a group flow was started from here.
				setResult(Activity.RESULT_OK,intent);
				finish();
				break;
			case R.id.chat_info_email_view:
				String emailC = infoMsg.getEmail();
				// A null or whitespace-only address shows a toast instead of opening a mailto
				// intent.
				if(null == emailC || emailC.trim().equals("")){
					ToastUtil.showToast(R.string.my_info_email_null);
				}else{
					Intent data = new Intent(Intent.ACTION_SENDTO); 
					data.setData(Uri.parse("mailto:"+emailC)); 
					data.putExtra(Intent.EXTRA_SUBJECT, ""); 
					data.putExtra(Intent.EXTRA_TEXT, "");
					// The mail intent is checked before it is started so that a device with no
					// mail app shows a toast instead of failing.
					if(OtherUtil.isIntentAvailable(this, data)){
						this.startActivity(data);
					}else{
						ToastUtil.showToast(R.string.about_not_found_emai_app);
					}
				}
				break;
			case R.id.chat_info_phone_view:
				String mobilePhone = infoMsg.getUMobilePhone();
				if(mobilePhone.equals("")){
					mobilePhone = infoMsg.getMobilePhone();
				}
				// The dialog only appears when a mobile number exists. It is not given the number;
				// onItemClick reads it again from the stored record.
				if(null != mobilePhone && !mobilePhone.trim().equals("")){
					PhoneSelectDialogFragment.show(this, getSupportFragmentManager());
				}
				break;
			case R.id.chat_info_call_phone_view:
				String phone = infoMsg.getUPhone();
				if(phone.equals("")){
					phone=infoMsg.getPhone();
				}
				if(null != phone && !phone.trim().equals("")){
					Intent dialIntent = new Intent();
					dialIntent.setAction(Intent.ACTION_DIAL);
					dialIntent.setData(Uri.parse("tel:"+phone));
					startActivity(dialIntent);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Position 0 dials the mobile number and any other position opens an SMS to it, using the same
	 * U-value-first order as the display code.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position==0){
			if(infoMsg.getUMobilePhone().equals("")){
				if(!infoMsg.getMobilePhone().equals("")){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"+infoMsg.getMobilePhone()));
					startActivity(intent);
				}
			}else{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"+infoMsg.getUMobilePhone()));
				startActivity(intent);
			}
		}else{
			// If both mobile values are empty, the SMS is addressed to an empty number.
			String smsPhone = infoMsg.getUMobilePhone().equals("") ? infoMsg.getMobilePhone() : infoMsg.getUMobilePhone();
			Uri smsToUri = Uri.parse("smsto:"+smsPhone);
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			startActivity(mIntent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
}
