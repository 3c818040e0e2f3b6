/*
 * Shows another employee's profile, chosen by the EMPLOYEE_ID extra, and turns its fields into
 * actions: chat, view the avatar, send mail, dial the extension, and call or text the mobile
 * number. Views and data are set up only after the core service is bound, and user-set phone
 * fields are preferred over the system ones throughout. onClick looks the profile up again by uid
 * on every click, while the phone choice dialog's item clicks read the infoMsg field loaded in
 * initData.
 */
package com.c35.eq.activity;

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
import com.c35.eq.R;
import com.c35.eq.fragment.PhoneSelectDialogFragment;
import com.c35.eq.interfaces.DownloadImageHandler;
import com.c35.eq.server.internal.protobuf.RosterListProtocol;
import com.c35.eq.utils.ImageUtil;
import com.c35.eq.utils.OtherUtil;
import com.c35.eq.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 个人信息界面
 */
public class PersonalInfoActivity extends BindOnCreateActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * 部门
	 */
	private TextView departmentText;
	/**
	 * 邮箱
	 */
	private TextView emailText;
	/**
	 * 电话
	 */
	private TextView callText;
	/**
	 * 手机
	 */
	private TextView phoneText;
	/**
	 * 昵称
	 */
	private TextView nameText;
	/**
	 * 签名
	 */
	private TextView signatureText;

	/**
	 * 头像
	 */
	private ImageView avatarImg;

	/**
	 * 雇员id
	 */
	private String uid;
	/**
	 * Loaded in initData and read by onItemClick. onClick looks the profile up again by uid.
	 */
	private RosterListProtocol.EmployeeInfoMessage infoMsg;

	/**
	 * Starts empty and is set in initData before any download, so the callback decodes the file
	 * the download was written to.
	 */
	private String avatarPath = "";
	/**
	 * On error code 0 the downloaded avatar is decoded and shown on the UI thread, falling back to
	 * the default image if it cannot be read; progress and other codes are ignored.
	 */
	private DownloadImageHandler downloadImageHandler = new DownloadImageHandler() {
		public void onImageDownloadPercent(int percent) {
		}

		public void onImageDownloadFinish(int errorCode) {
			if (errorCode == 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						Bitmap tmpBitmap = ImageUtil.getBitmapFromSD(avatarPath);
						if (tmpBitmap != null) {
							avatarImg.setImageBitmap(tmpBitmap);
						} else {
							avatarImg.setImageResource(R.drawable.ico_def_avatar);
						}
					}
				});
			}
		}
	};

	/** 当Activity被首次创建时调用. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获得雇员uid参数
		Bundle bundle = getIntent().getExtras();
		// Without extras the screen closes and uid stays null.
		if (bundle != null) {
			uid = bundle.getString("EMPLOYEE_ID");
		} else {
			Log.e(TAG, "缺少参数");
			finish();
		}
		setContentView(R.layout.activity_personal_info);
	}

	/** 当服务绑定以后调用. */
	protected void onGetEqCoreDone() {
		super.onGetEqCoreDone();
		// Every lookup depends on the bound core, so nothing is set up before this callback;
		// without it the screen closes.
		if (mCore == null) {
			Log.e(TAG, "mCore is null");
			finish();
		} else {
			// 初始化内容
			initView();
			// 加载内容
			initData();
		}
	}

	/**
	 * 初始化内容
	 */
	private void initView() {

		actionBar.setDisplayHomeAsUpEnabled(true);
		// 设置发话按钮的监听
		findViewById(R.id.personal_info_send_btn).setOnClickListener(this);
		// 设置邮箱按钮的监听
		findViewById(R.id.personal_info_email_view).setOnClickListener(this);
		// 设置PHONE按钮的监听
		findViewById(R.id.personal_info_phone_view).setOnClickListener(this);
		// 拨打分机号码
		findViewById(R.id.personal_info_call_phone_view).setOnClickListener(this);

		// 部门
		departmentText = (TextView) findViewById(R.id.personal_info_department);
		// 邮箱
		emailText = (TextView) findViewById(R.id.personal_info_email);
		// 电话
		phoneText = (TextView) findViewById(R.id.personal_info_phone);
		// 分机号码
		callText = (TextView) findViewById(R.id.personal_info_call_phone);
		// 昵称
		nameText = (TextView) findViewById(R.id.personal_info_name);
		// 签名
		signatureText = (TextView) findViewById(R.id.personal_info_signature);
		// 头像
		avatarImg = (ImageView) findViewById(R.id.personal_info_avatar_img);
		// Avatar clicks open the full image through onClick.
		avatarImg.setOnClickListener(this);
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		// 获得员工基本信息
		infoMsg = mCore.mEnterpriseInfoModule.getEmployeeInfoByID(uid);

		if (infoMsg != null) {
			// 设置昵称
			nameText.setText(infoMsg.getName());
			// 设置签名
			if (infoMsg.getUSign().toString().equals("")) {
				signatureText.setText(R.string.personal_info_no_signature);
			} else {
				signatureText.setText(infoMsg.getUSign());
			}
			// 设置部门信息
			String departName = "";
			// Department names each get a trailing semicolon, for example branches A and B show
			// "A;B;"; none shows the empty text.
			ArrayList<String> branchIds = mCore.mEnterpriseInfoModule.getBranchIdByEmployeeId(infoMsg.getEmployeeID());
			for (String branchId : branchIds) {
				departName += mCore.mEnterpriseInfoModule.getBranchInfoById(branchId).getName();
				departName += ";";
			}
			if (departName.equals("")) {
				departmentText.setText(R.string.my_info_empty);
			} else {
				departmentText.setText(departName);
			}
			// 邮箱
			if (infoMsg.getEmail().toString().equals("")) {
				emailText.setText(R.string.my_info_email_null);
			} else {
				emailText.setText(infoMsg.getEmail());
			}
			// 分机号
			if (infoMsg.getUPhone().equals("")) {
				// Example: user extension "" and system extension "801" show 801; both empty show
				// the placeholder text.
				if (infoMsg.getPhone().equals("")) {
					// 分机号码为空
					callText.setText(R.string.my_info_telephone_null);
				} else {
					callText.setText(infoMsg.getPhone());
				}
			} else {
				callText.setText(infoMsg.getUPhone());
			}
			// 手机号
			if (infoMsg.getUMobilePhone().equals("")) {
				// Same rule for the mobile number: user-set first, then system, then the
				// placeholder.
				if (infoMsg.getMobilePhone().equals("")) {
					// 为空
					phoneText.setText(R.string.my_info_phone_null);
				} else {
					phoneText.setText(infoMsg.getMobilePhone());
				}
			} else {
				phoneText.setText(infoMsg.getUMobilePhone());
			}
			// 头像
			String avatarId = infoMsg.getUAvatar();
			// A cached file at IMG_DIR plus the id is shown at once; otherwise the default image
			// stays until the download finishes.
			if (avatarId != null && !avatarId.equals("")) {
				avatarPath = BaseConfig.IMG_DIR + avatarId;
				Bitmap tmpBitmap = ImageUtil.getBitmapFromSD(avatarPath);
				if (tmpBitmap != null) {
					avatarImg.setImageBitmap(tmpBitmap);
				} else {
					avatarImg.setImageResource(R.drawable.ico_def_avatar);
					mCore.mImageTransferModule.downloadImage(avatarId, avatarPath, downloadImageHandler, true);
				}
			} else {
				// 默认头像
				avatarImg.setImageResource(R.drawable.ico_def_avatar);
			}
		} else {
			// A missing profile only shows a toast and the screen stays open; onClick then acts on
			// the send button alone.
			ToastUtil.showToast("Found Error!Please check!");
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 返回按钮
		case android.R.id.home:
			// The home arrow enabled in initView closes the screen.
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View view) {
		// Fetched again on each click and shadowing the field, so the checks below use the current
		// lookup.
		RosterListProtocol.EmployeeInfoMessage infoMsg = mCore.mEnterpriseInfoModule.getEmployeeInfoByID(uid);
		// Without a profile only the send button has something to act on.
		if (infoMsg == null && view.getId() != R.id.personal_info_send_btn) {
			return;
		}

		switch (view.getId()) {
		case R.id.personal_info_send_btn:// 发送信息按钮
			// The chat screen gets the same EMPLOYEE_ID extra, and this screen finishes so it is
			// not left under the chat.
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("EMPLOYEE_ID", uid);
			startActivity(intent);
			finish();
			break;
		case R.id.personal_info_avatar_img:// 头像
			Intent imgIntent = new Intent(this, ImageDetailActivity.class);
			// Passes the avatar id as imageId for the full-size view.
			imgIntent.putExtra("imageId", infoMsg.getUAvatar());
			startActivity(imgIntent);
			break;
		case R.id.personal_info_email_view:// 邮箱
			String email = infoMsg.getEmail();
			// 邮箱是否为空
			if (email == null || email.trim().equals("")) {
				ToastUtil.showToast(R.string.my_info_email_null);
			} else {
				// A mailto: SENDTO intent with empty subject and body starts only if some app can
				// handle it; otherwise a toast says no mail app was found.
				Intent data = new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:" + email));
				data.putExtra(Intent.EXTRA_SUBJECT, "");
				data.putExtra(Intent.EXTRA_TEXT, "");
				if (OtherUtil.isIntentAvailable(this, data)) {
					startActivity(data);
				} else {
					ToastUtil.showToast(R.string.about_not_found_emai_app);
				}
			}
			break;
		case R.id.personal_info_call_phone_view:// 分机号码
			// The user-set extension wins; an empty one falls back to the system extension, and
			// nothing happens when both are blank.
			String phone = infoMsg.getUPhone();
			if (phone.equals("")) {
				phone = infoMsg.getPhone();
			}
			if (phone != null && !phone.trim().equals("")) {
				Intent dialIntent = new Intent();
				// DIAL opens the dialer with the number filled in and does not place the call.
				dialIntent.setAction("android.intent.action.DIAL");
				dialIntent.setData(Uri.parse("tel:" + phone));
				startActivity(dialIntent);

			}
			break;
		case R.id.personal_info_phone_view:// 手机
			// The choice dialog is shown only when some mobile number exists; onItemClick then
			// handles position 0 as dial and any other position as a text message.
			String mobilePhone = infoMsg.getUMobilePhone();
			if (mobilePhone.equals("")) {
				mobilePhone = infoMsg.getMobilePhone();
			}
			if (mobilePhone != null && !mobilePhone.trim().equals("")) {
				PhoneSelectDialogFragment.show(this, getSupportFragmentManager());
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 如果点击电话弹出对话框
		if (position == 0) {
			// Reads the infoMsg field from initData; the user-set mobile number wins, and an empty
			// one falls back to the system number, with no dial if both are empty.
			if (infoMsg.getUMobilePhone().equals("")) {
				if (!infoMsg.getMobilePhone().equals("")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.DIAL");
					intent.setData(Uri.parse("tel:" + infoMsg.getMobilePhone()));
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + infoMsg.getUMobilePhone()));
				startActivity(intent);
			}
		} else {
			// The same user-over-system choice picks the number to text.
			String smsPhone = infoMsg.getUMobilePhone();
			if (smsPhone.equals("")) {
				smsPhone = infoMsg.getMobilePhone();
			}
			// smsto: with the chosen number opens a messaging app addressed to it.
			Uri smsToUri = Uri.parse("smsto:" + smsPhone);
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			startActivity(mIntent);

		}

	}

}
