/*
 * Shows the signed-in employee's own profile and lets them edit the signature, the extension
 * number, the mobile number and the avatar. Nothing is loaded in onCreate; once the core service
 * is bound, onGetEqCoreDone wires the views and fills them from the enterprise info module,
 * preferring user-set fields over system ones. Text edits open InputEditActivity with
 * startActivityForResult, and onActivityResult dispatches on the request code to save the returned
 * value through the core modules. The avatar path runs from a picker dialog through the gallery or
 * camera, then the system crop action, then a local save, an upload and a profile update.
 */
package com.c35.eq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.c35.eq.BaseConfig;
import com.c35.eq.R;
import com.c35.eq.fragment.PicSelectDialogFragment;
import com.c35.eq.interfaces.DownloadImageHandler;
import com.c35.eq.server.internal.protobuf.RosterListProtocol;
import com.c35.eq.utils.CheckFormatUtil;
import com.c35.eq.utils.ImageUtil;
import com.c35.eq.utils.NetUtil;
import com.c35.eq.utils.SPUtil;
import com.c35.eq.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Handles clicks on the avatar and the three edit buttons itself, and item clicks from the picture
 * source dialog, where position 0 is the gallery and any other position the camera.
 */
public class MyInfoActivity extends BindOnCreateActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * 修改电话号码请求码
	 */
	private static final int CHANGE_PHONE = 108;

	/**
	 * 修改分机号码请求码
	 */
	private static final int CHANGE_CALL = 109;

	/**
	 * 修改签名请求码
	 */
	private static final int CHANGE_SIGN = 110;

	/**
	 * 拍照选择请求码
	 */
	private static final int PHOTO_REQUEST_CAMERA = 111;

	/**
	 * 剪切加载图片
	 */
	private static final int PHOTO_REQUEST_LOAD = 112;
	/**
	 * Request code of the crop action started by startPhotoZoom; its result carries the cropped
	 * bitmap in the extras.
	 */
	private static final int PHOTO_REQUEST_CROP = 113;

	/**
	 * Request code for the gallery pick started in onItemClick at position 0.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 158;

	/**
	 * 头像
	 */
	private ImageView avatarImg;
	/**
	 * 昵称
	 */
	private TextView nameText;
	/**
	 * 签名
	 */
	private TextView signatureText;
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
	 * Current signature, passed to the editor as its old content and replaced when an edit comes
	 * back.
	 */
	private String sign;
	/**
	 * Extension shown on screen: the user-set value, else the system value copied in initData,
	 * else empty; updatePhone writes it as the user-set extension only when it is not empty.
	 */
	private String phone;
	/**
	 * Mobile number shown on screen, chosen the same way as phone: user-set value, else system
	 * value, else empty.
	 */
	private String mobilePhone;
	/**
	 * 照片文件路径
	 */
	private String picPath;
	/**
	 * Local avatar file, BaseConfig.IMG_DIR plus the avatar id; set in initData before a download
	 * starts so the callback decodes the same file the download writes.
	 */
	private String avatarPath;

	/**
	 * Own profile as loaded in initData; updatePhone copies its fields into the new profile, so it
	 * must be loaded before any phone edit returns.
	 */
	private RosterListProtocol.EmployeeInfoMessage infoMsg;

	/**
	 * Download callback for an avatar with no local file; progress is ignored, and only error code
	 * 0 reloads the image, while other codes leave the default avatar already shown.
	 */
	private DownloadImageHandler downloadImageHandler = new DownloadImageHandler() {
		public void onImageDownloadPercent(int percent) {
		}

		public void onImageDownloadFinish(int errorCode) {
			if (errorCode == 0) {
				// The view change is posted with runOnUiThread so it runs on the UI thread
				// whatever thread the callback comes on.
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
		setContentView(R.layout.activity_my_info);
	}

	/** 当服务绑定以后调用. */
	protected void onGetEqCoreDone() {
		super.onGetEqCoreDone();
		// Views and data both need the bound core, so they wait for this callback; without a core
		// the screen closes.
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
	 * 初始化控件
	 */
	private void initView() {
		actionBar.setDisplayHomeAsUpEnabled(true);
		avatarImg = (ImageView) findViewById(R.id.my_info_avatar_img);
		nameText = (TextView) findViewById(R.id.my_info_name);
		signatureText = (TextView) findViewById(R.id.my_info_signature);
		departmentText = (TextView) findViewById(R.id.my_info_department);
		emailText = (TextView) findViewById(R.id.my_info_email);
		callText = (TextView) findViewById(R.id.my_info_call);
		phoneText = (TextView) findViewById(R.id.my_info_phone);
		// The avatar and the three edit buttons all route to onClick, which switches on the view
		// id.
		avatarImg.setOnClickListener(this);
		// The default avatar stays until initData finds a local file or a download finishes.
		avatarImg.setImageResource(R.drawable.ico_def_avatar);
		findViewById(R.id.my_info_signature_edit).setOnClickListener(this);
		findViewById(R.id.my_info_call_edit).setOnClickListener(this);
		findViewById(R.id.my_info_phone_edit).setOnClickListener(this);
	}

	/**
	 * 加载信息
	 */
	private void initData() {
		// 获得基本信息
		infoMsg = mCore.mEnterpriseInfoModule.getEmployeeInfoByID(mCore.getMyEmployeeID());

		// Without a profile the else branch toasts and closes the screen, since nothing could be
		// edited.
		if (infoMsg != null) {
			// The user-set fields are kept first; phone and mobilePhone may be replaced below by
			// the system values when they are empty.
			sign = infoMsg.getUSign();
			phone = infoMsg.getUPhone();
			mobilePhone = infoMsg.getUMobilePhone();

			// 显示用户名
			nameText.setText(infoMsg.getName());

			// 显示签名
			if (infoMsg.getUSign() != null && !infoMsg.getUSign().equals("")) {
				Log.i(TAG, infoMsg.getUSign());
				signatureText.setText(infoMsg.getUSign());
			} else {
				signatureText.setText(R.string.my_info_change_sgin);
			}
			// 显示Email
			if (infoMsg.getEmail().toString().equals("")) {
				emailText.setText(R.string.my_info_email_null);
			} else {
				emailText.setText(infoMsg.getEmail());
			}
			// 显示用户自定义分机号码，默认使用系统号码
			if (phone.equals("")) {
				// Example: user extension empty and system extension non-empty, so phone takes the
				// system value and the editor later opens with it as old content.
				if (infoMsg.getPhone().equals("")) {
					// 分机号码为空
					callText.setText(R.string.my_info_telephone_null);
				} else {
					phone = infoMsg.getPhone();
					callText.setText(phone);
				}
			} else {
				callText.setText(phone);
			}
			// 显示用户自定义的手机号码，默认使用系统电话
			if (mobilePhone.equals("")) {
				if (infoMsg.getMobilePhone().equals("")) {
					// 为空
					phoneText.setText(R.string.my_info_phone_null);
				} else {
					mobilePhone = infoMsg.getMobilePhone();
					phoneText.setText(mobilePhone);
				}
			} else {
				phoneText.setText(mobilePhone);
			}
			// 显示部门信息
			String departName = "";
			// Department names get a trailing semicolon each, for example branches A and B give
			// "A;B;"; no branches leave the string empty and show the empty text.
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
			// 显示用户头像
			String avatarId = infoMsg.getUAvatar();
			Log.i(TAG, "avatarId:" + avatarId);

			// A local copy at IMG_DIR plus the id is shown at once; otherwise the default shows
			// and a download to that path starts, ending in downloadImageHandler.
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
			ToastUtil.showToast("Error!");
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow enabled in initView closes the screen.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		// All clicks are refused while the network check fails, before the view id is looked at.
		if (!NetUtil.checkNetState()) {
			ToastUtil.showToast(R.string.my_info_no_net);
			return;
		}
		switch (v.getId()) {
		case R.id.my_info_avatar_img:// 点击头像
			// Opens the picture source dialog with this activity; onItemClick treats position 0 as
			// gallery and others as camera.
			PicSelectDialogFragment.show(this, getSupportFragmentManager());

			break;
		case R.id.my_info_signature_edit:// 点击签名
			// The editor receives its title, button label, current value and hint as extras and
			// returns the new text under "value", which onActivityResult reads.
			Intent intent = new Intent(this, InputEditActivity.class);
			intent.putExtra("title", getResources().getString(R.string.my_info_edit_sign));
			intent.putExtra("actionName", getResources().getString(R.string.my_info_edit));
			intent.putExtra("oldContent", sign);
			intent.putExtra("editTextHint", getResources().getString(R.string.my_info_input_sign));
			startActivityForResult(intent, CHANGE_SIGN);
			break;
		case R.id.my_info_call_edit:// 电话
			Intent intentCall = new Intent(this, InputEditActivity.class);
			intentCall.putExtra("title", getResources().getString(R.string.my_info_edit_email));
			intentCall.putExtra("actionName", getResources().getString(R.string.my_info_edit));
			Log.i(TAG, "phone:" + phone);
			intentCall.putExtra("oldContent", phone);
			intentCall.putExtra("editTextHint", getResources().getString(R.string.my_info_input_telephone));
			startActivityForResult(intentCall, CHANGE_CALL);
			break;
		case R.id.my_info_phone_edit:// 手机
			Intent intentPhone = new Intent(this, InputEditActivity.class);
			intentPhone.putExtra("title", getResources().getString(R.string.my_info_edit_phone));
			intentPhone.putExtra("actionName", getResources().getString(R.string.my_info_edit));
			Log.i(TAG, "mobilephone:" + mobilePhone);
			intentPhone.putExtra("oldContent", mobilePhone);
			intentPhone.putExtra("editTextHint", getResources().getString(R.string.my_info_input_phone));
			startActivityForResult(intentPhone, CHANGE_PHONE);
			break;
		default:
			break;
		}

	}

	/**
	 * Text edits are checked and saved here. The avatar flow is gallery (PHOTO_REQUEST_GALLERY) or camera
	 * (PHOTO_REQUEST_CAMERA), then crop (PHOTO_REQUEST_CROP), then save, upload and profile update.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 点击点击修改签名返回
		if (requestCode == CHANGE_SIGN && resultCode == RESULT_OK) {
			// The new signature is sent through updateMySign, then kept in sign and shown.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				mCore.mEnterpriseInfoModule.updateMySign(bundle.getString("value"));
				sign = bundle.getString("value");
				signatureText.setText(bundle.getString("value"));
			}
		}
		// 点击修改电话返回
		if (requestCode == CHANGE_PHONE && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// Mobile numbers must pass CheckFormatUtil.checkPhone; a rejected value only shows
				// a toast and leaves mobilePhone unchanged.
				String str = bundle.getString("value");
				// 判断电话格式
				if (CheckFormatUtil.checkPhone(str)) {
					mobilePhone = str;
					updatePhone();
					phoneText.setText(mobilePhone);
				} else {
					ToastUtil.showToast(R.string.my_info_input_correct_phone);
				}
			}
		}
		// 点击修改电话返回
		if (requestCode == CHANGE_CALL && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String str = bundle.getString("value");
				// 判断电话格式
				if (CheckFormatUtil.checkCall(str)) {
					// Extensions use checkCall instead; updatePhone sends both numbers, so the
					// unchanged mobile number is sent again with the new extension.
					phone = str;
					updatePhone();
					callText.setText(phone);
				} else {
					ToastUtil.showToast(R.string.my_info_input_correct_call);
				}
			}
		}
		// 点击头像
		if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK) {
			// The picked image's URI goes straight to the crop step.
			startPhotoZoom(data.getData());
		}
		if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// The camera wrote to picPath, set in onItemClick before the capture started, so that
			// file is cropped rather than anything in the returned Intent.
			File picture = new File(picPath);
			startPhotoZoom(Uri.fromFile(picture));
		}
		// Only results that come with an Intent reach the load and crop branches and the
		// superclass call.
		if (data != null) {
			if (requestCode == PHOTO_REQUEST_LOAD && resultCode == RESULT_OK) {
				startPhotoZoom(data.getData());
			}
			// The crop result is taken whenever data and its extras exist, whatever the
			// resultCode.
			if (requestCode == PHOTO_REQUEST_CROP) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					String email = SPUtil.getString("LOGIN_ACCOUNT", "");
					String name = email + System.currentTimeMillis() + ".jpg";// 文件名
					String filePath = ImageUtil.saveToSD(photo, name);
					avatarImg.setImageBitmap(photo);

					// The same name serves as the upload key and as the new avatar id stored in
					// the profile.
					mCore.mImageTransferModule.uploadImage(name, filePath);
					// 更新本地UPhoto
					mCore.mEnterpriseInfoModule.updateMyAvatar(name);

				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * 更新电话号码
	 */
	private void updatePhone() {
		// The builder starts empty, so the whole profile is copied field by field from infoMsg;
		// only the user-set phone fields take the new values.
		RosterListProtocol.EmployeeInfoMessage.Builder builder = RosterListProtocol.EmployeeInfoMessage.newBuilder();
		builder.setEmployeeID(infoMsg.getEmployeeID());
		builder.setEmail(infoMsg.getEmail());
		builder.setName(infoMsg.getName());
		builder.setLastUpdateTime(infoMsg.getLastUpdateTime());
		builder.setDeleteFlag(infoMsg.getDeleteFlag());
		builder.setPosition(infoMsg.getPosition());
		builder.setSex(infoMsg.getSex());
		builder.setBirthday(infoMsg.getBirthday());
		builder.setContactEmail(infoMsg.getContactEmail());
		builder.setMobilePhone(infoMsg.getMobilePhone());
		builder.setPhone(infoMsg.getPhone());
		builder.setAddress(infoMsg.getAddress());
		builder.setPostcode(infoMsg.getPostcode());
		builder.setFax(infoMsg.getFax());
		builder.setRemark(infoMsg.getRemark());
		builder.setAdminFlag(infoMsg.getAdminFlag());
		builder.setUNickname(infoMsg.getUNickname());
		builder.setUDepartment(infoMsg.getUDepartment());
		builder.setUPosition(infoMsg.getUPosition());
		builder.setUSex(infoMsg.getUSex());
		builder.setUBirthday(infoMsg.getUBirthday());
		builder.setUContactEmail(infoMsg.getUContactEmail());
		// Example: mobilePhone "" keeps infoMsg's UMobilePhone, while mobilePhone "123" replaces
		// it; the extension below follows the same rule.
		if (!mobilePhone.equals("")) {
			builder.setUMobilePhone(mobilePhone);
		} else {
			builder.setUMobilePhone(infoMsg.getUMobilePhone());
		}
		if (!phone.equals("")) {
			builder.setUPhone(phone);
		} else {
			builder.setUPhone(infoMsg.getUPhone());
		}
		builder.setUAddress(infoMsg.getUAddress());
		builder.setUPostcode(infoMsg.getUPostcode());
		builder.setUFax(infoMsg.getUFax());
		builder.setURemark(infoMsg.getURemark());
		builder.setUAvatar(infoMsg.getUAvatar());
		builder.setUSign(infoMsg.getUSign());
		mCore.mEnterpriseInfoModule.updateMyProfile(builder.build());
	}

	/**
	 * Opens the system crop action with a 1:1 aspect ratio and a 300x300 output. return-data makes
	 * the bitmap come back in the extras under "data" rather than as a file. The result arrives as
	 * PHOTO_REQUEST_CROP.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		// Gallery, load and camera results all pass through here, so the avatar is always saved
		// from the crop branch.
		startActivityForResult(intent, PHOTO_REQUEST_CROP);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 如果点击相册
		if (position == 0) {
			// Picks from external media images; the result URI is handled under
			// PHOTO_REQUEST_GALLERY.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		}

		// 如果点击照相机
		else {

			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The path is kept in picPath because the camera result is read from that file, not
			// from the returned Intent.
			picPath = BaseConfig.IMG_DIR + ImageUtil.getPhotoFileName();
			File picFile = new File(picPath);
			// An empty file is created first; a failure is only logged and the capture still
			// starts.
			if (!picFile.exists()) {
				try {
					// 创建空文件
					picFile.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
			// EXTRA_OUTPUT asks the camera app to write the full image to this file.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
			startActivityForResult(cameraIntent, PHOTO_REQUEST_CAMERA);
		}
	}

}
