/*
 * Runs a chat screen for one discussion group: it loads the group's stored messages in the
 * background into a list, lets the user send text, smileys and images, and appends incoming
 * messages for the same group. Work that needs the core starts only in onGetEqCoreDone, where the
 * screen registers as an event listener and later as a message callback handler; onDestroy removes
 * both. Each outgoing message gets the next lower negative id, kept in shared preferences, is
 * written to the database and is added to the list at once. The smiley panel and the menu panel
 * are never open together, and the back key closes an open panel before leaving. The group is made
 * the current chat object in initData and onResume, and onPause clears it.
 */
package com.c35.eq.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.c35.eq.BaseConfig;
import com.c35.eq.EQApp;
import com.c35.eq.EqEvents;
import com.c35.eq.R;
import com.c35.eq.XObserver;
import com.c35.eq.adapter.DiscussionChatMsgListAdapter;
import com.c35.eq.adapter.SmiliesAdapter;
import com.c35.eq.entity.FaceIcon;
import com.c35.eq.interfaces.DiscussionGroupTextMessageHandler;
import com.c35.eq.interfaces.OnSmilySelectedListener;
import com.c35.eq.modules.db.DiscussionMessageDTO;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMemberMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMsgMessage;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol.DiscussionGroupMsgType;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.EmployeeInfoMessage;
import com.c35.eq.utils.FaceIconParser;
import com.c35.eq.utils.ImageUtil;
import com.c35.eq.utils.SPUtil;
import com.c35.eq.utils.SoftInputUtil;
import com.c35.eq.utils.ToastUtil;
import com.c35.eq.widget.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatDiscussActivity extends BindOnCreateActivity implements OnClickListener, XObserver, DiscussionGroupTextMessageHandler,OnSmilySelectedListener{
	private ListView mListView;
	private Button mSendBtn;
	private EditText inputEdit;
	private TextView netStateText;//网络文本提示框
	private DiscussionChatMsgListAdapter mAdapter;
	/**
	 * Read from the "DISCUSS_GROUP_ID" extra, where 0 counts as invalid. onAddNewMessage also uses
	 * it to drop messages that belong to other groups.
	 */
	private int mDiscussGroupId;//讨论组的id
	private ProgressDialog mProgressDialog;//上传图片的进度
	/**
	 * Request code for the group info screen. Any RESULT_OK coming back from that screen closes
	 * this chat.
	 */
	private final int EXIT_DISGROUP_REQUEST_CODE = 678;

	private ImageButton smileBtn;//表情按钮
	private View smileView;//表情显示的view
	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private SmiliesAdapter mSmiliesAdapter;
	/**
	 * True means the smiley panel is hidden and the next tap will open it.
	 */
	private boolean isSmileHidden = true;//是否隐藏表情view
	// *********************************菜单相关开始***************************************
	private ImageButton menuBtn;//菜单
	private View menuView;//菜单显示的view
	/**
	 * True means the menu panel is hidden.
	 */
	private boolean isMenuHidden = true;//是否隐藏菜单view

	/**
	 * Path of the empty file handed to the camera. It is read again when the PIC_CAMERA result
	 * arrives.
	 */
	private String picPath;
	// *********************************菜单相关结束***************************************
	private ArrayList<DiscussionMessageDTO> textMsgLists = new ArrayList<DiscussionMessageDTO>();

	/**
	 * Goes between the image id and the file path in an image message's content, giving "imageId +
	 * separator + path".
	 */
	private final String IMAGE_AND_IMAGE_PATH_SPLIT = "THIS_IS_IMAGE_AND_PATH_SPLIT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始传递来的参数
		Bundle bundle = getIntent().getExtras();
		// finish() only asks for the activity to close. onCreate still goes on to set the layout
		// and build the views.
		if(bundle != null){
			mDiscussGroupId = bundle.getInt("DISCUSS_GROUP_ID");
			if(mDiscussGroupId == 0){
				Log.e(TAG, "参数不正确");
				finish();
			}
		}else{
			Log.e(TAG, "没有传递参数");
			finish();
		}

		//进入界面时隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 设置布局
		setContentView(R.layout.activity_chat_discuss);
		// 初始化控件
		initView();
	}

	/**
	 * Loading is done here rather than in onCreate because initData uses mCore throughout.
	 */
	@Override
	protected void onGetEqCoreDone() {
		if (mCore == null) {
			Log.e(TAG, "mCore is null");
			finish();
		} else {
			mCore.mListeners.add(this);
			// 获取数据
			initData();
		}
	}

	/**
	 * Both panels start hidden, which matches isSmileHidden and isMenuHidden starting as true.
	 */
	private void initView() {
		// 显示回退按钮
		actionBar.setDisplayHomeAsUpEnabled(true);
		mListView = (ListView) findViewById(R.id.chat_discuss_msg_listview);
		mSendBtn = (Button) findViewById(R.id.chat_discuss_send_btn);
		mSendBtn.setOnClickListener(this);
		inputEdit = (EditText) findViewById(R.id.chat_discuss_input_edit);
		netStateText = (TextView) findViewById(R.id.net_status_bar_top);

		smileBtn = (ImageButton) findViewById(R.id.chat_discuss_smile_btn);
		smileBtn.setOnClickListener(this);
		smileView = findViewById(R.id.chat_discuss_smile_show_view);
		smileView.setVisibility(View.GONE);
		mViewPager = (ViewPager) findViewById(R.id.chat_smile_viewpager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.chat_smile_indicator);

		menuBtn = (ImageButton) findViewById(R.id.chat_discuss_menu_btn);
		menuBtn.setOnClickListener(this);
		menuView = findViewById(R.id.chat_discuss_menu_show_view);
		menuView.setVisibility(View.GONE);
		findViewById(R.id.chat_menu_photo).setOnClickListener(this);
		findViewById(R.id.chat_menu_camera).setOnClickListener(this);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.chat_upload_image));
	}

	/**
	 * Steps run in this order: network banner, smiley pager, current chat object and callback
	 * handler, a server request for members, a read of stored members, marking messages read, the
	 * title, and finally the background message load. onUpdateMessages calls this again, so each
	 * reload rebuilds the pager and the adapter and calls addCallbackHandler once more.
	 */
	private void initData() {
		//刷新网络提示文本
		refreshNetStateTextView();
		//获取表情包
		List<FaceIcon> allFaceList = FaceIconParser.getInstance().getFaceIconLists();
		//初始化viewpager
		mSmiliesAdapter = new SmiliesAdapter(getSupportFragmentManager(), allFaceList, this);
		mViewPager.setAdapter(mSmiliesAdapter);
		mIndicator.setViewPager(mViewPager);

		//将当前chat_object设置为讨论组的id
		mCore.mDiscussionGroupModule.setCurrentChatObject(mDiscussGroupId);
		//把DiscussionGroupTextMessageHandler监听器加入到监听器List中
		mCore.mDiscussionGroupModule.addCallbackHandler(this);
		//从服务器获取最新的讨论组成员列表
		mCore.mDiscussionGroupModule.getDiscussionGroupMemberFromServer(mDiscussGroupId);
		//从数据库中获取讨论组成员列名
		mCore.mDiscussionGroupModule.getDiscussionGroupMembers(mDiscussGroupId);
		//设置与ta聊天的拉取的消息为已读
		mCore.mDiscussionGroupModule.setTextMessageRead(mDiscussGroupId);

		//设置标题
		String discussGroupName = mCore.mDiscussionGroupModule.getDiscussionGroupInfo(mDiscussGroupId).getGroupDesc();
		// A null or blank description falls back to a title built from member names.
		if(discussGroupName == null || discussGroupName.trim().equals("")){
			//以组成员的名称作为讨论组的名称
			discussGroupName = getGroupDescByMemberName(mDiscussGroupId);
		}

		actionBar.setTitle(discussGroupName);

		// 添加数据到listView
		new AsyncTask<String, Integer, ArrayList<DiscussionGroupMsgMessage>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ArrayList<DiscussionGroupMsgMessage> doInBackground(String... params) {
				return mCore.mDiscussionGroupModule.getDiscussionGroupMsgById(mDiscussGroupId);
			}

			@Override
			protected void onPostExecute(ArrayList<DiscussionGroupMsgMessage> result) {
				Log.i(TAG, "Execute Finish");
				// A null result leaves the current list and adapter as they are.
				if(result == null) return;
				textMsgLists.clear();
				//mid小于0的消息标记为未发送成功
				for(int i = 0; i < result.size(); i++){
					DiscussionMessageDTO discussionMsg = new DiscussionMessageDTO(result.get(i));
					// This screen gives the messages it creates negative mids (see sendMsgAction).
					// Any stored message whose mid is still below zero is shown as not sent.
					if(result.get(i).getMid() < 0 ){
						discussionMsg.setSendSucc(false);
					}
					textMsgLists.add(discussionMsg);
				}

				mAdapter = new DiscussionChatMsgListAdapter(textMsgLists, ChatDiscussActivity.this, mCore, ChatDiscussActivity.this);
				mListView.setAdapter(mAdapter);
				// Selecting position getCount() moves the list to its bottom, so the newest
				// message is in view.
				mListView.setSelection(mAdapter.getCount()); // 设置默认焦点为最后
			}
		}.execute(new String[]{});
	}

	/**
	 * 以讨论组成员名字组合成讨论组的标题
	 * @param gid	讨论组的id
	 * @return	讨论组的标题
	 */
	private String getGroupDescByMemberName(int gid) {
		// Each member adds its employee name, or its email when there is no employee info,
		// followed by ';'. For example, a known member Ann and an unknown b@x give "Ann;b@x;".
		StringBuffer name = new StringBuffer();
		//获取讨论组成员的缓存
		ArrayList<DiscussionGroupMemberMessage> members = mCore.mDiscussionGroupModule.getDiscussionGroupMembers(gid);
		for(int i = 0; i < members.size(); i ++){
			EmployeeInfoMessage memberInfo = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(members.get(i).getEmail());
			if(memberInfo != null)name.append(memberInfo.getName()+";");
			else name.append(members.get(i).getEmail()+";");
		}

		// Every member adds at least ';', so this text is empty only when the member list is
		// empty. Then the unnamed-group string is used.
		if(name.toString().trim().equals("")){
			name.append(getResources().getString(R.string.discuss_group_chat_unnamed));
		}

		return name.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The group becomes current again after a sub-screen, so its messages count as read.
		if (mCore != null) {
			mCore.mDiscussionGroupModule.setCurrentChatObject(mDiscussGroupId);
		}
		// A new listener is set on each resume and replaces the one before. It returns false, so
		// the EditText still handles the touch itself (focus, cursor).
		inputEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//点击输入框时，隐藏表情框和菜单框
				smileBtn.setSelected(false);
				smileView.setVisibility(View.GONE);
				isSmileHidden =  true;
				menuBtn.setSelected(false);
				menuView.setVisibility(View.GONE);
				isMenuHidden =  true;

				//显示输入法
				SoftInputUtil.openSoftInput(ChatDiscussActivity.this);
				return false;
			}
		});
	}

	// 菜单项点击
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and the info item count as handled. Any other item is left to the superclass.
		boolean bl = true;
		if(item.getItemId() == android.R.id.home){
			finish();
		}else if(item.getItemId() == R.id.chat_discuss_info){
			//跳转到讨论组信息
			Intent intent = new Intent(this, DiscussGroupInfoActivity.class);
			intent.putExtra("DISCUSS_GROUP_ID", mDiscussGroupId);
			startActivityForResult(intent, EXIT_DISGROUP_REQUEST_CODE);
		}else{
			bl = super.onOptionsItemSelected(item);
		}

		return bl;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chat_discuss, menu);
		return true;
	}

	/**
	 * 自定义发送的消息，并刷新界面
	 * @param mid	消息的id
	 * @param textMsg	消息的内容
	 */
	private void buildMySendData(int mid, String textMsg){
		// Builds a speech-type message from this user, taken from the LOGIN_ACCOUNT preference, in
		// the current group. The time is in seconds, corrected by the stored server time
		// difference: a local 10,500 ms plus a difference of 2,000 ms gives 12 after integer
		// division.
		DiscussionGroupMsgMessage.Builder builder = DiscussionGroupMsgMessage.newBuilder();
		builder.setMid(mid);
		builder.setId(mDiscussGroupId);
		builder.setContent(textMsg);//消息的内容
		//设置自己为发送方
		builder.setEmail(SPUtil.getString("LOGIN_ACCOUNT", ""));
		builder.setType(DiscussionGroupMsgType.DISCUSSION_GROUP_MSG_TYPE_SPEECH);
		builder.setMsgTime((System.currentTimeMillis() + SPUtil.getLong("SERVER_TIMEDIFF", 0))/1000);

		DiscussionMessageDTO discussionMsg = new DiscussionMessageDTO(builder.build());
		discussionMsg.setDoSendFlag(true);
		textMsgLists.add(discussionMsg);

		//记录当前使用的消息id
		SPUtil.setInt("SP_CURRENT_DISCUSSION_MSG_ID", mid);

		//保存数据到数据库
		mCore.mDbHelper.insertDiscussionGroupMsg(builder.build());

		// Before the first load finishes there is no adapter yet. That load lists the message
		// from the store, as unsent.
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mAdapter.getCount()); // 设置默认焦点为最后
		}
	}

	@Override
	public void onClick(View v) {
		// Send, avatar, panel toggles and the two image sources all come through here.
		switch (v.getId()) {
		case R.id.chat_discuss_send_btn:
			String textMsg = inputEdit.getText().toString();
			//执行发送消息动作
			sendMsgAction(textMsg);
			break;
		case R.id.discussion_chat_from_item_mixture_avatar:
			// The avatar view's tag is read as the sender's email and looked up to open that
			// person's profile.
			String email = (String) v.getTag();
			EmployeeInfoMessage info = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(email);
			if(info == null || info.equals("")){
				ToastUtil.showToast(R.string.discuss_group_no_found_preson);
			}else{
				String userId = info.getEmployeeID();
				Intent intent = new Intent(this, PersonalInfoActivity.class);
				intent.putExtra("EMPLOYEE_ID", userId);
				startActivity(intent);
			}
			break;
		case R.id.chat_discuss_smile_btn:	// 切换到表情模式
			/**
			 * 隐藏/显示表情窗口，并隐藏键盘
			 */
			if (isSmileHidden) {
				smileBtn.setSelected(true);
				smileView.setVisibility(View.VISIBLE);
				//隐藏键盘
				SoftInputUtil.hide(ChatDiscussActivity.this);
			}else{
				smileBtn.setSelected(false);
				smileView.setVisibility(View.GONE);
			}
			//互斥
			isSmileHidden = !isSmileHidden;

			// Opening or closing the smiley panel always closes the menu, so at most one panel
			// shows.
			menuBtn.setSelected(false);
			menuView.setVisibility(View.GONE);
			isMenuHidden = true;
			break;
		case R.id.chat_discuss_menu_btn:	// 切换到菜单模式
			/**
			 * 隐藏/显示菜单窗口，并隐藏键盘
			 */
			if (isMenuHidden) {
				menuBtn.setSelected(true);
				menuView.setVisibility(View.VISIBLE);
				//隐藏键盘
				SoftInputUtil.hide(ChatDiscussActivity.this);
			}else{
				menuBtn.setSelected(false);
				menuView.setVisibility(View.GONE);
			}
			//互斥
			isMenuHidden = !isMenuHidden;

			// The reverse rule: a menu toggle always closes the smiley panel.
			smileBtn.setSelected(false);
			smileView.setVisibility(View.GONE);
			isSmileHidden = true;
			break;
		case R.id.chat_menu_photo:
			Intent photoIntent = new Intent(this, PhotoParentActivity.class);
			// The picker's choices come back through EQApp.selectedImages, which is read in
			// onActivityResult.
			startActivityForResult(photoIntent, BaseConfig.PIC_SELECT);
			break;
		case R.id.chat_menu_camera:
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			picPath = BaseConfig.IMG_DIR + ImageUtil.getPhotoFileName();
			File picFile = new File(picPath);
			// The file is created before the camera starts so EXTRA_OUTPUT points at an existing
			// file. picPath is kept for the PIC_CAMERA result.
			if(!picFile.exists()){
				try {
					picFile.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
			startActivityForResult(cameraIntent, BaseConfig.PIC_CAMERA);
			break;
		}
	}

	/**
	 * 发送动作，用于发送文本消息或自定表情
	 * @param textMsg	与表情对应的文本
	 */
	private void sendMsgAction(String textMsg) {
		// Input that is empty or only whitespace shows a hint and keeps the field as it is.
		// Otherwise the field is cleared and the text is sent unchanged, spaces included.
		if(textMsg.trim().equals("")){
			ToastUtil.showToast(R.string.chat_input_content);
		}else{
			inputEdit.setText("");
			// The next id is one below the last one stored. With nothing stored the default 0
			// gives -1, then -2, and so on.
			int curMsgId = SPUtil.getInt("SP_CURRENT_DISCUSSION_MSG_ID" ,0) -1;
			//以自己的身份添加消息并刷新界面
			buildMySendData(curMsgId , textMsg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are acted on. The panels are closed whatever the result.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case BaseConfig.PIC_CAMERA:
				Log.i(TAG, "调用系统相机拍照回调处理");
				// The content of a camera message is a fresh image id, then the separator, then
				// the path prepared before the camera started.
				String imageId = ImageUtil.getImageId();
				String str = imageId+IMAGE_AND_IMAGE_PATH_SPLIT+picPath;
				Log.i(TAG, "上传图片的path:"+picPath);
				Log.i(TAG, "上传图片的iamge:"+imageId);

				int curMsgId = SPUtil.getInt("SP_CURRENT_DISCUSSION_MSG_ID" ,0) -1;
				buildMySendData(curMsgId , str);
				break;
			case BaseConfig.PIC_SELECT:
				Log.i(TAG, "选择照片回调处理");
				if(EQApp.selectedImages.size() > 0){
					// Each selected image becomes its own message, with its index put before its
					// image id. The id is read again on each pass because buildMySendData stores
					// it, so three images get -n-1, -n-2 and -n-3.
					for(int i = 0; i < EQApp.selectedImages.size(); i++){
						String filePath = EQApp.selectedImages.get(i);
						imageId = "image"+i+"_"+ImageUtil.getImageId();
						str = imageId+IMAGE_AND_IMAGE_PATH_SPLIT+filePath;
						Log.i(TAG, "上传图片的path:"+filePath);
						Log.i(TAG, "上传图片的iamge:"+imageId);

						curMsgId = SPUtil.getInt("SP_CURRENT_DISCUSSION_MSG_ID" ,0) -1;
						buildMySendData(curMsgId , str);
					}
					// Clearing the shared selection makes the next pick start empty.
					EQApp.selectedImages.clear();
				}else{
					ToastUtil.showToast(R.string.chat_select_img_hint);
				}
				break;
			case EXIT_DISGROUP_REQUEST_CODE://	退出讨论组
				finish();
				break;
			}
		}

		//隐藏菜单和表情栏
		closeMenuView();

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 监听底层事件的相应
	 */
	@Override
	public boolean onEvent(int eventID, Object arg) {
		// Only connection changes are handled, and false is returned for every event.
		switch (eventID) {
		case EqEvents.CONNECTION_STATE_CHANGED:
			refreshNetStateTextView();
			break;
		}

		return false;
	}

	/**
	 * 隐藏菜单窗口和表情窗口
	 */
	private void closeMenuView() {
		//隐藏菜单选择框
		menuBtn.setSelected(false);
		menuView.setVisibility(View.GONE);
		isMenuHidden = true;

		//隐藏表情选择框
		smileBtn.setSelected(false);
		smileView.setVisibility(View.GONE);
		isSmileHidden = true;
	}

	/**
	 * 刷新网络状态文本
	 */
	private void refreshNetStateTextView() {
		// The body is posted to the UI thread, so this can be called from any thread, as onEvent
		// is.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isConnected = mCore.isConnected();
				if (!isConnected) {// 断开
					netStateText.setVisibility(View.VISIBLE);
				} else {// 连接
					netStateText.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 显示新收到的消息
	 */
	@Override
	public void onAddNewMessage(final DiscussionGroupMsgMessage textMsg) {
		Log.i(TAG, "onAddNewMessage");
		// Messages for other groups are ignored. If the first load hasn't finished there is no
		// adapter yet, so the message only goes into the list, which that load later clears and
		// refills.
		if(textMsg.getId() != mDiscussGroupId) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DiscussionMessageDTO discussionMsg = new DiscussionMessageDTO(textMsg);
				textMsgLists.add(discussionMsg);
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mAdapter.getCount()); // 设置默认焦点为最后
				}
			}
		});
	}

	/**
	 * 更新聊天记录
	 */
	@Override
	public void onUpdateMessages() {
		Log.i(TAG, "onUpdateMessages");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A full reload through initData, posted to the UI thread because the views are
				// touched.
				initData();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mCore != null){
			// Pairs with onResume: the group is current only while this screen is in the
			// foreground.
			mCore.mDiscussionGroupModule.clearCurrentChatObject(mDiscussGroupId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mCore != null){
			// Undoes the registrations made in onGetEqCoreDone and initData so the core no longer
			// calls into a destroyed screen.
			mCore.mListeners.remove(this);
			mCore.mDiscussionGroupModule.removeCallbackHandler(this);
		}
	}

	/**
	 * 当点击退出键的时候调用此方法
	 */
	private void backAction() {
		// Back leaves the screen only when both panels are hidden. Otherwise it just closes them.
		if(isSmileHidden && isMenuHidden){
			finish();
		}else{// 如果表情或菜单窗口是打开的，则关闭
			closeMenuView();
		}
	}

	/**
	 * 截取退出事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bl;
		// A back key-down is handled here and reported as consumed. Every other event goes to the
		// default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			backAction();
		        bl = true;
		}else{
			bl = super.dispatchKeyEvent(event);
		}
		return bl;
	}

	@Override
	public void OnSmilySelected(FaceIcon faceIcon, boolean isDelete) {
		// Delete acts like a DEL key press on the input. A chosen face is instead added as its
		// name text at the end of the input, the whole text is parsed again into icon spans, and
		// the cursor is moved to the end.
		if (isDelete) {
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL);
			inputEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
		} else {
			String str = inputEdit.getText().toString();
			str += faceIcon.getNameStr();

			CharSequence spannableStr = FaceIconParser.getInstance().addFaceIconSpans(str);
			inputEdit.setText(spannableStr);
			inputEdit.setSelection(spannableStr.length());
		}
	}
}
