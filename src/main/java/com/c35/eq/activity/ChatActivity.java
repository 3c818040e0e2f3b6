/*
 * Runs a one-to-one chat with the employee whose id arrives in the "EMPLOYEE_ID" extra. onCreate
 * only reads that id; the rest of the setup waits for onGetEqCoreDone, which registers the screen
 * with the core, checks both employees and then calls initView and initData. History loads from
 * the local store on an AsyncTask into textMsgLists, a list shared with the list adapter; typed
 * text and picked or captured images all go through buildMySendData, which appends and stores them
 * under negative local ids. The emoji and menu panels share two hidden flags that onClick, the
 * input touch listener, the back key and closeMenuView keep in step.
 */
package com.c35.eq.activity;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.c35.eq.BaseConfig;
import com.c35.eq.EQApp;
import com.c35.eq.EqEvents;
import com.c35.eq.ErrorDict;
import com.c35.eq.R;
import com.c35.eq.XObserver;
import com.c35.eq.adapter.ChatMsgListAdapter;
import com.c35.eq.adapter.SmiliesAdapter;
import com.c35.eq.entity.FaceIcon;
import com.c35.eq.interfaces.OnSmilySelectedListener;
import com.c35.eq.modules.EqTextMessageModule;
import com.c35.eq.modules.db.ChatMessageDTO;
import com.c35.eq.server.internal.protobuf.RosterListProtocol;
import com.c35.eq.server.internal.protobuf.TextProtocol;
import com.c35.eq.utils.FaceIconParser;
import com.c35.eq.utils.ImageUtil;
import com.c35.eq.utils.SPUtil;
import com.c35.eq.utils.SoftInputUtil;
import com.c35.eq.utils.ToastUtil;
import com.c35.eq.widget.CirclePageIndicator;
import com.google.protobuf.ByteString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Clicks reach onClick from this screen's own buttons and also from list rows, because the adapter
 * is given this activity; core events only matter for connection changes, and the
 * TextMessageHandler callbacks deliver messages for the open chat.
 */
public class ChatActivity extends BindOnCreateActivity implements View.OnClickListener,
		XObserver, EqTextMessageModule.TextMessageHandler,OnSmilySelectedListener  {
	/**
	 * Request code for ChatInfoActivity; when that screen returns RESULT_OK, this chat closes as
	 * well.
	 */
	private  final int CHAT_INFO_REQUEST_CODE = 789;
	/**
	 * Filled in onGetEqCoreDone; it is non-null by the time initView runs, and buildMySendData
	 * reads its employee id.
	 */
	private RosterListProtocol.EmployeeInfoMessage myEmployeeInfo;
	private RosterListProtocol.EmployeeInfoMessage dstEmployeeInfo;
	private String dstEmployeeId; // 要和谁聊天

	private ListView listView;
	private Button sendBtn;
	private EditText inputEdit;
	/**
	 * The adapter keeps this same list object, so an add followed by notifyDataSetChanged is
	 * enough to show a row; initData clears and refills it.
	 */
	private ArrayList<ChatMessageDTO> textMsgLists = new ArrayList<ChatMessageDTO>();
	private ChatMsgListAdapter listAdapter;

	/**
	 * Shown only while mCore.isConnected() returns false.
	 */
	private TextView netStateText; // 网络状态

	// -------------表情-------------
	private ImageButton smileBtn;
	/**
	 * True means the emoji panel is hidden and the next click opens it. The same applies to
	 * isMenuHidden and the menu panel.
	 */
	private boolean isSmileHidden = true;
	private View smileView;
	private ViewPager mViewPager;
	private SmiliesAdapter mSmiliesAdapter;
	private CirclePageIndicator mIndicator;
	
	// ------------菜单---------------
	private ImageButton menuBtn;
	private boolean isMenuHidden = true;
	private View menuView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The keyboard stays hidden when the screen opens; the input's touch listener opens it
		// explicitly.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_chat);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.dstEmployeeId = bundle.getString("EMPLOYEE_ID");
		}
		if (this.dstEmployeeId == null) {
			Log.e(TAG, "调用错误，没有传入对方的UID");
			this.finish();
		}
	}
	
	@Override
	protected void onGetEqCoreDone() {
		// All setup that needs the core happens here rather than in onCreate; without a core the
		// screen closes.
		if (mCore == null) {
			Log.e(TAG, "mCore is null");
			this.finish();
		} else {
			// Both registrations are undone in onDestroy.
			mCore.mListeners.add(this);
			mCore.mEqTextMessageModule.addCallbackHandler(this);
			
			// Opening a chat with yourself goes to your own profile screen instead.
			if (dstEmployeeId.equals(mCore.getMyEmployeeID())) {
				Intent intent = new Intent(this, MyInfoActivity.class);
				startActivity(intent);
				finish();
				return;
			}
			// 我的用户信息
			myEmployeeInfo = mCore.mEnterpriseInfoModule
					.getEmployeeInfoByID(mCore.getMyEmployeeID());
			if (myEmployeeInfo == null) {
				Log.e(TAG, "无法找到用户信息:" + mCore.getMyEmployeeID());
				ToastUtil.showErrorStr(ErrorDict.UNKNOWN_ERROR);
				finish();
				return;
			}
			// 对方的用户信息
			dstEmployeeInfo = mCore.mEnterpriseInfoModule
					.getEmployeeInfoByID(dstEmployeeId);
			if (dstEmployeeInfo == null) {
				Log.e(TAG, "无法找到对方的用户信息:" + dstEmployeeId);
				ToastUtil.showErrorStr(ErrorDict.UNKNOWN_ERROR);
				finish();
				return;
			} else {
				// A deleted employee cannot be chatted with, so the screen closes after a toast.
				if (dstEmployeeInfo.getDeleteFlag()) {
					Log.e(TAG, "该用户已被删除");
					ToastUtil.showToast(R.string.chat_user_deleted);
					finish();
					return;
				}
			}
			
			// initView must come first, because initData uses the views it looks up.
			initView();
			initData();
			
		}
			
	}
	
	private void initView(){
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(dstEmployeeInfo.getName());

		listView = (ListView) findViewById(R.id.chat_msg_listview);
		sendBtn = (Button) findViewById(R.id.chat_send_btn);
		sendBtn.setOnClickListener(this);
		inputEdit = (EditText) findViewById(R.id.chat_input_edit);
		netStateText = (TextView) findViewById(R.id.net_status_bar_top);
		
		// --------表情--------
		smileBtn = (ImageButton)findViewById(R.id.chat_smile_btn);
		smileBtn.setOnClickListener(this);
		smileView = findViewById(R.id.chat_smile_show_view);
		smileView.setVisibility(View.GONE);
		mViewPager = (ViewPager)findViewById(R.id.chat_smile_viewpager);
		mIndicator = (CirclePageIndicator)findViewById(R.id.chat_smile_indicator);
		// --------------------
		
		// --------菜单------------
		menuBtn = (ImageButton)findViewById(R.id.chat_menu_btn);
		menuBtn.setOnClickListener(this);
		menuView = findViewById(R.id.chat_menu_show_view);
		menuView.setVisibility(View.GONE);
		findViewById(R.id.chat_menu_photo).setOnClickListener(this);
		findViewById(R.id.chat_menu_camera).setOnClickListener(this);
		
		// ---------------------------
		refreshNetStateTextView(); // 刷新网络状态提醒
	}
	
	private void initData(){
		// ---------从本地加载聊天记录----------------------
		new AsyncTask<String, Integer, String>() {
			private ArrayList<TextProtocol.TextMsgMessage> tmpTextMsgLists;

			@Override
			protected void onPreExecute() {
				Log.i(TAG, "AsyncTask start");
			}
			@Override
			protected String doInBackground(String... params) {
				Log.i(TAG, "Background running");
				tmpTextMsgLists = mCore.mEqTextMessageModule
						.getSomeOneMsgFromLocal(dstEmployeeId);
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				Log.i(TAG, "Execute finish");
				if (tmpTextMsgLists != null) {
					textMsgLists.clear();
					for (int i = 0; i < tmpTextMsgLists.size(); i++) {
						ChatMessageDTO chatMsg = new ChatMessageDTO(
								tmpTextMsgLists.get(i));
						// Locally sent messages get negative ids from buildMySendData, so a stored
						// message still holding one is shown as not sent successfully.
						if(tmpTextMsgLists.get(i).getMid() < 0){
							chatMsg.setSendSucc(false);
						}
						textMsgLists.add(chatMsg);
					}
					// Each load builds a new adapter over the same list, passing this activity as
					// its click listener so avatar and image clicks reach onClick.
					listAdapter = new ChatMsgListAdapter(
							textMsgLists, ChatActivity.this, dstEmployeeInfo
							,ChatActivity.this,mCore);
					listView.setAdapter(listAdapter);
					// Selecting position count scrolls the list to its last row.
					listView.setSelection(listAdapter.getCount());
				} else {
					return;
				}
			}
		}.execute();

		// This runs right after execute(). When initData runs on the UI thread, onPostExecute
		// cannot run before it returns, so on the first load listAdapter is still null here.
		mCore.mEqTextMessageModule.setCurrentChatObject(dstEmployeeId);
		if (listAdapter != null) {
			listView.setSelection(listAdapter.getCount());
		}
		mCore.mEqTextMessageModule.setTextMessageRead(dstEmployeeId);
		// ----------------表情初始化----------------------
		List<FaceIcon> allFaceList = FaceIconParser.getInstance().getFaceIconLists();
		mSmiliesAdapter = new SmiliesAdapter(getSupportFragmentManager(), allFaceList, this);
		mViewPager.setAdapter(mSmiliesAdapter);
		mIndicator.setViewPager(mViewPager);
		// ----------------------------------------
		// ---------输入框 触摸事件----------------
		inputEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				smileBtn.setSelected(false);
				smileView.setVisibility(View.GONE);
				isSmileHidden = true;
				menuBtn.setSelected(false);
				menuView.setVisibility(View.GONE);
				isMenuHidden = true;
				SoftInputUtil.openSoftInput(ChatActivity.this);
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The chat becomes current again after a sub-screen, so its messages count as read.
		if (mCore != null) {
			mCore.mEqTextMessageModule.setCurrentChatObject(dstEmployeeId);
		}
	}

	@Override
	protected void onPause() {
		// Pairs with setCurrentChatObject in onResume, so the chat is only current while it is in
		// the foreground.
		super.onPause();
		if (mCore != null) {
			mCore.mEqTextMessageModule.clearCurrentChatObject(dstEmployeeId);
		}
	}

	@Override
	protected void onDestroy() {
		if (mCore != null) {
			mCore.mListeners.remove(this);
			mCore.mEqTextMessageModule.removeCallbackHandler(this);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// The info item opens ChatInfoActivity for a result; see CHAT_INFO_REQUEST_CODE.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		} else if (item.getItemId() == R.id.chat_bar_menu_info) {
			Intent intent = new Intent(this, ChatInfoActivity.class);
			intent.putExtra("EMPLOYEE_ID", dstEmployeeId);
			startActivityForResult(intent, CHAT_INFO_REQUEST_CODE);
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		// Only the back key's ACTION_DOWN is consumed here; its ACTION_UP and all other keys go to
		// super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			backAction();
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * 点击返回键执行的功能
	 */
	private void backAction() {
		if (isSmileHidden && isMenuHidden) { // 假设表情、菜单都没弹出，则可以直接退出
			finish();
		} else { // 否则，只隐藏
			closeMenuView();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chat, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_smile_btn:
			// Opening one panel always closes the other. Example: both hidden, tap smile, and the
			// flags become smile false, menu true; tap menu next, and they become menu false,
			// smile true.
			if(isSmileHidden == true){
				smileBtn.setSelected(true);
				smileView.setVisibility(View.VISIBLE);
				SoftInputUtil.hide(this); // 隐藏输入法
			}else{
				smileBtn.setSelected(false);
				smileView.setVisibility(View.GONE);
				
			}
			isSmileHidden = !isSmileHidden;
			menuBtn.setSelected(false);
			menuView.setVisibility(View.GONE);
			isMenuHidden = true;
			break;
		case R.id.chat_menu_btn:
			if(isMenuHidden == true){
				menuBtn.setSelected(true);
				menuView.setVisibility(View.VISIBLE);
				SoftInputUtil.hide(this); // 隐藏输入法
			}else{
				menuBtn.setSelected(false);
				menuView.setVisibility(View.GONE);
			}
			isMenuHidden = !isMenuHidden;
			smileBtn.setSelected(false);
			smileView.setVisibility(View.GONE);
			isSmileHidden = true;
			break;
		case R.id.chat_send_btn:
			sendMsgAction(inputEdit.getText().toString());
			break;
		case R.id.chat_menu_photo: // 选择图片
			Intent photoIntent = new Intent(this,PhotoParentActivity.class);
			startActivityForResult(photoIntent,BaseConfig.PIC_SELECT);
			break;
		case R.id.chat_menu_camera: // 调用相机拍照
			// The camera writes straight to the file passed as EXTRA_OUTPUT, and picPath keeps
			// that path for onActivityResult; a failed createNewFile is only logged.
			Intent cameraIntent = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			picPath = BaseConfig.IMG_DIR + ImageUtil.getPhotoFileName();
			File picFile = new File(picPath);
			if (!picFile.exists()) {
				try {
					picFile.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(picFile));
			startActivityForResult(cameraIntent, BaseConfig.PIC_CAMERA);
			break;
		case R.id.chat_to_item_mixture_avatar:
		case R.id.chat_to_item_voice_avatar:
		case R.id.chat_to_item_pic_avatar:
			Intent intent = new Intent(this, MyInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.chat_from_item_mixture_avatar:
		case R.id.chat_from_item_voice_avatar:
			Intent personalIntent = new Intent(this, PersonalInfoActivity.class);
			personalIntent.putExtra("EMPLOYEE_ID", dstEmployeeId);
			startActivity(personalIntent);
			break;
		case R.id.chat_to_item_pic_context_img: // 点击图片,查看图片详情
			// The tapped view's tag is read as the image id to show.
			String imageId = (String) v.getTag();
			Intent gotoImageDetailIntent = new Intent(this, ImageDetailActivity.class);
			gotoImageDetailIntent.putExtra("imageId", imageId);
			startActivity(gotoImageDetailIntent);
		default:
			break;
		}
	}

	private void sendMsgAction(String content) {
		// Whitespace-only input is rejected with a hint; accepted text is sent untrimmed.
		if (!content.equals("") && !content.trim().equals("")) {
			Log.i(TAG, "send content is :" + content);
			// Local ids count downward from the stored counter: with the counter at 0 the first
			// message gets -1 and the next gets -2. buildMySendData saves each new value.
			int mid = SPUtil.getInt("SP_CURRENT_MSG_ID", 0) - 1;
			buildMySendData(mid, content);
			inputEdit.setText("");
		} else {
			ToastUtil.showToast(R.string.chat_input_content);
		}
	}
	
	// ----------上传图片处理-----------------
	private final String IMAGE_AND_IMAGE_PATH_SPLIT = "THIS_IS_IMAGE_AND_PATH_SPLIT";
	private String picPath; // 用于调用相机拍照 图片保存路径
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are only handled on RESULT_OK, but both panels are closed in every case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case BaseConfig.PIC_CAMERA:
				Log.i(TAG, "调用系统相机拍照回调处理");
				String imageId = ImageUtil.getImageId();
				String imageIdAndPath = null;
				imageIdAndPath = imageId + IMAGE_AND_IMAGE_PATH_SPLIT + picPath;
				Log.i(TAG, "上传图片的path:" + picPath);
				Log.i(TAG, "上传图片的iamge:" + imageId);
				// A captured photo becomes a single message holding its new image id and picPath.
				int mid = SPUtil.getInt("SP_CURRENT_MSG_ID", 0) -1;
				// 更新UI
				buildMySendData(mid, imageIdAndPath);
				
				break;
			case BaseConfig.PIC_SELECT:
				Log.i(TAG, "选择照片回调处理");
				// EQApp.selectedImages is a shared static list. Each path becomes its own message
				// with an "image" + index prefix on its id, and each pass reads the counter that
				// the previous pass saved, so three images starting from 0 get -1, -2 and -3. The
				// list is cleared afterwards, so the next pick starts empty.
				if (EQApp.selectedImages.size() > 0) {
					for (int i = 0; i < EQApp.selectedImages.size(); i++) {
						String filePath = EQApp.selectedImages.get(i);
						String imageIdStr = "image" + i + "_"
								+ ImageUtil.getImageId();
						String imageIdAndPathStr = null;
						imageIdAndPathStr = imageIdStr + IMAGE_AND_IMAGE_PATH_SPLIT + filePath;
						Log.i(TAG, "上传图片的path:" + filePath);
						Log.i(TAG, "上传图片的iamge:" + imageIdStr);
						
						int curMsgId = SPUtil.getInt("SP_CURRENT_MSG_ID", 0) -1;
						// 更新UI
						buildMySendData(curMsgId, imageIdAndPathStr);
					}
					EQApp.selectedImages.clear();
				} else {
					ToastUtil.showToast(R.string.chat_select_img_hint);
				}
				
				break;
			case CHAT_INFO_REQUEST_CODE:
				finish();
				break;

			default:
				break;
			}
		}
		closeMenuView();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the outgoing protobuf message, shows it at once, and then saves both the id counter
	 * and the database record.
	 */
	private void buildMySendData(int mid, String content) {
		TextProtocol.TextMsgMessage.Builder builder = TextProtocol.TextMsgMessage.newBuilder();
		builder.setMid(mid);
		builder.setSrcUid(myEmployeeInfo.getEmployeeID());
		builder.setPeerTag(mCore.mPeerTag);
		builder.setDstUid(dstEmployeeInfo.getEmployeeID());
		// Times are in seconds: device time plus the stored server offset, both in ms, divided by
		// 1000. For example, 1000000500 ms plus 1500 gives 1000002 s.
		builder.setSendMsgTime((System.currentTimeMillis() + SPUtil.getLong("SERVER_TIMEDIFF", 0)) / 1000);
		builder.setReadMsgTime((System.currentTimeMillis() + SPUtil.getLong("SERVER_TIMEDIFF", 0)) / 1000);
		// Text and image payloads alike are sent with this one message type.
		builder.setType(TextProtocol.TextMsgType.TEXT_MSG_TYPE_SPEECH);
		builder.setText(ByteString.copyFromUtf8(content));
		ChatMessageDTO chatMsg = new ChatMessageDTO(builder.build());
		// Unlike history rows built in initData, a row created here carries setDoSendFlag(true).
		chatMsg.setDoSendFlag(true);
		textMsgLists.add(chatMsg);
		// The counter is saved before the next send reads it, which is how successive sends get
		// distinct ids.
		SPUtil.setInt("SP_CURRENT_MSG_ID", mid);
		mCore.mDbHelper.insertTextMsgRecord(builder.build(), true);
		// Before the first load finishes there is no adapter yet. That load lists the message
		// from the store, as unsent.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
			listView.setSelection(listAdapter.getCount());
		}
	}

	/*
	 * 刷新网络状态提醒
	 */
	private void refreshNetStateTextView() {
		// Visibility is changed through runOnUiThread, so this method can be called from onEvent
		// as well as from initView.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isConnected = mCore.isConnected();
				if (!isConnected) {
					netStateText.setVisibility(View.VISIBLE);
				} else {
					netStateText.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public boolean onEvent(int eventID, Object arg) {
		switch (eventID) {
		// Only connection changes are handled; the method returns false for every event.
		case EqEvents.CONNECTION_STATE_CHANGED: // 网络连接状态变化
			refreshNetStateTextView();
			break;
		default:
			break;
		}

		return false;
	}

	// --------------------------- 来自TextMessageHandler的方法
	@Override
	public boolean isChatObject(String objectUid) {
		// The message module calls this to ask whether a message's peer is the one shown here.
		return dstEmployeeId.equals(objectUid);
	}

	@Override
	public void onAddNewMessage(final TextProtocol.TextMsgMessage textMsg) {
		// The row is added on the UI thread. Before the first load finishes there is no adapter,
		// and onPostExecute later clears and refills the list from the store.
		runOnUiThread(new Runnable() {
			public void run() {
				ChatMessageDTO chatMsg = new ChatMessageDTO(textMsg);
				textMsgLists.add(chatMsg);
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
					listView.setSelection(listAdapter.getCount());
				}
			}
		});

	}

	@Override
	public void onUpdateMessages() {
		runOnUiThread(new Runnable() {
			public void run() {
				// A full reload through initData also rebuilds the emoji pager, resets the touch
				// listener and marks the chat read again.
				initData();
			}
		});

	}

	/*
	 * 关闭菜单功能
	 */
	private void closeMenuView(){
		// Used by the back key and after every activity result to return both panels and their
		// buttons to the hidden state.
		menuBtn.setSelected(false);
		menuView.setVisibility(View.GONE);
		isMenuHidden = true;
		smileBtn.setSelected(false);
		smileView.setVisibility(View.GONE);
		isSmileHidden = true;
	}
	
	@Override
	public void OnSmilySelected(FaceIcon faceIcon,boolean isDelete) {
		if (isDelete) {
			// Deleting feeds a DEL key to the input, so it removes the character before the
			// cursor, just as the keyboard would.
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
			inputEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
		} else {
			String msg = inputEdit.getText().toString();
			// The face name is appended at the end of the text whatever the cursor position. The
			// whole text is then parsed again into face spans, and the cursor moves to the end.
			msg += faceIcon.getNameStr();
			CharSequence text = FaceIconParser.getInstance().addFaceIconSpans(msg);
			inputEdit.setText(text);
			inputEdit.setSelection(text.length());
		}
		
	}
}
