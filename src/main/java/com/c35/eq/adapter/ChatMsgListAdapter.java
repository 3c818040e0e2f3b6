/*
 * Feeds a chat list with one row per ChatMessageDTO, choosing among five row layouts by sender and
 * message content, and drawing mixed text and inline images. getItemViewType picks the layout from
 * whether the source uid matches the conversation partner and from markers in the content; getView
 * inflates or reuses a per-layout holder, then fills text, avatar, date and send state. Outgoing
 * rows whose message carries the do-send flag start sending (sendMessage) or uploading
 * (uploadImage) while being bound, and clear the flag so a rebind does not send again. Network
 * callbacks are posted to the UI thread before they change a message or call notifyDataSetChanged.
 * Images missing on disk are requested for download, and the shared downloadImageHandler refreshes
 * the list when one arrives.
 */
package com.c35.eq.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.ClipboardManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.c35.eq.BaseConfig;
import com.c35.eq.R;
import com.c35.eq.activity.ImageDetailActivity;
import com.c35.eq.interfaces.DownloadImageHandler;
import com.c35.eq.interfaces.OnUploadImageFinishListener;
import com.c35.eq.interfaces.RequestResultHandler;
import com.c35.eq.modules.EqCore;
import com.c35.eq.modules.RequestHistory;
import com.c35.eq.modules.db.ChatMessageDTO;
import com.c35.eq.server.internal.protobuf.RosterListProtocol;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.EmployeeInfoMessage;
import com.c35.eq.server.internal.protobuf.TextProtocol.TextMsgMessage;
import com.c35.eq.server.internal.protobuf.TextProtocol.TextMsgType;
import com.c35.eq.utils.DateUtil;
import com.c35.eq.utils.FaceIconParser;
import com.c35.eq.utils.ImageUtil;
import com.c35.eq.utils.NetUtil;
import com.c35.eq.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also serves as the long-click listener for the content views it binds, so onLongClick tells rows
 * apart by view id and reads the text to copy from the view's tag.
 */
public class ChatMsgListAdapter extends BaseAdapter implements OnLongClickListener {
	
	private final String TAG = ChatMsgListAdapter.class.getSimpleName();
	/**
	 * Must match the number of type constants below (0 to 4), because ListView needs every
	 * getItemViewType result to be below getViewTypeCount.
	 */
	private final int TYPE_ALL_NUM = 5;
	private final int FROM_VOICE_TYPE = 0;
	private final int FROM_RICH_TEXT_TYPE = 1;
	private final int TO_VOICE_TYPE = 2;
	private final int TO_RICH_TEXT_TYPE = 3;
	private final int TO_IMAGE_TYPE = 4;
	
	private LayoutInflater mInflater;
	private List<ChatMessageDTO> msgLists = new ArrayList<ChatMessageDTO>();
	private RosterListProtocol.EmployeeInfoMessage dstEmployeeInfo;
	private Activity activity;
	private EqCore mCore;
	/**
	 * Inline image marker pair; showMixtureMsg treats the text between them as an image path whose
	 * last segment is the image id.
	 */
	private final String IMAGE_START_TAG = "[img]";
	private final String IMAGE_END_TAG = "[/img]";
	/**
	 * Voice marker pair; isVoice needs the whole content to start and end with these.
	 */
	private final String VOICE_START_TAG = "[amr]";
	private final String VOICE_END_TAG = "[/amr]";
	/**
	 * Content containing this marker is a locally sent image in the form
	 * "<imageId><marker><localPath>", split apart in getView.
	 */
	private final String IMAGE_AND_IMAGE_PATH_SPLIT = "THIS_IS_IMAGE_AND_PATH_SPLIT";
	/**
	 * One handler shared by every download started in showMixtureMsg; on error code 0 it refreshes
	 * the list on the UI thread, so rows rebind and find the file now on disk. Other codes and
	 * percent updates change nothing.
	 */
	private DownloadImageHandler downloadImageHandler = new DownloadImageHandler() {
		@Override
		public void onImageDownloadPercent(int percent) {
		}
		
		@Override
		public void onImageDownloadFinish(int errorCode) {
			if (errorCode == 0) {
				Log.i(TAG, "成功下载图片");
				activity.runOnUiThread(new Runnable() {
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		}
	};
	
	private OnClickListener clickListener;
	
	/**
	 * The list is kept by reference, so later changes to it by the caller appear after the next
	 * notifyDataSetChanged; dstEmployeeInfo identifies the partner and decides incoming versus
	 * outgoing.
	 */
	public ChatMsgListAdapter(List<ChatMessageDTO> msgLists, Activity activity, EmployeeInfoMessage dstEmployeeInfo, OnClickListener clickListener, EqCore mCore) {
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
		this.msgLists = msgLists;
		this.dstEmployeeInfo = dstEmployeeInfo;
		this.clickListener = clickListener;
		this.mCore = mCore;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		int size = 0;
		if(msgLists != null) {Log.i(TAG, "msgList size:"+msgLists.size());
			size = msgLists.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return msgLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/** 改变列表内容 **/
	public void changeList(List<ChatMessageDTO> dataList) {
		// Swaps in the new list reference and redraws every visible row.
		msgLists = dataList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemViewType(int position) {
		// A message is incoming when its source uid equals the partner's employee ID; incoming
		// rows are voice or rich text only. Voice is tested before the image marker, so outgoing
		// content like "[amr]x[/amr]" is voice even if it also contains the split marker.
		ChatMessageDTO tmpMsg = msgLists.get(position);
		TextMsgMessage textMsg = tmpMsg.getTextMsg();
		String content = textMsg.getText().toStringUtf8();

		if(textMsg.getSrcUid().equals(dstEmployeeInfo.getEmployeeID())) {
			//对方发来的消息
			if (isVoice(content)) {
				return FROM_VOICE_TYPE;
			} else {
				return FROM_RICH_TEXT_TYPE;
			}
		} else {
			if (isVoice(content)) {
				return TO_VOICE_TYPE;
			}else if(isMySendImage(content)) {
				return TO_IMAGE_TYPE;
			}else {
				return TO_RICH_TEXT_TYPE;
			}
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_ALL_NUM;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ChatMessageDTO msg = msgLists.get(position);
		TextMsgMessage textMsg = msg.getTextMsg();
		final String textMsgStr = textMsg.getText().toStringUtf8();
		
		Log.i(TAG, "当前文字内容："+textMsgStr);
		
		// Because the view type count and type are both reported, ListView passes back only a
		// convertView of the same type, which keeps the getTag casts to each holder class valid.
		switch (getItemViewType(position)) {
		case FROM_VOICE_TYPE:
			FromVoiceHolder fromVHolder = null;
			if( convertView == null ) {
				fromVHolder = new FromVoiceHolder();
				convertView = mInflater.inflate(R.layout.chat_from_item_voice, null);
				fromVHolder.contentText = (TextView) convertView.findViewById(R.id.chat_from_item_voice_context);
				fromVHolder.dateText = (TextView) convertView.findViewById(R.id.chat_from_item_voice_date);
				fromVHolder.avatarImg = (ImageView) convertView.findViewById(R.id.chat_from_item_voice_avatar);
				convertView.setTag(fromVHolder);
			} else {
				fromVHolder = (FromVoiceHolder) convertView.getTag();
			}
			//复制操作
			fromVHolder.contentText.setLongClickable(true);
			fromVHolder.contentText.setOnLongClickListener(this);
			//点击头像
			fromVHolder.avatarImg.setOnClickListener(clickListener);
			break;
		case FROM_RICH_TEXT_TYPE:
			FromRichTextHolder fromTHolder = null;
			if( convertView == null ) {
				fromTHolder = new FromRichTextHolder();
				convertView = mInflater.inflate(R.layout.chat_from_item_mixture, null);
				fromTHolder.contentView = (LinearLayout) convertView.findViewById(R.id.chat_from_item_mixture_context);
				fromTHolder.dateText = (TextView) convertView.findViewById(R.id.chat_from_item_mixture_date);
				fromTHolder.avatarImg = (ImageView) convertView.findViewById(R.id.chat_from_item_mixture_avatar);
				convertView.setTag(fromTHolder);
			} else {
				fromTHolder = (FromRichTextHolder) convertView.getTag();
			}
			//复制操作
			fromTHolder.contentView.setLongClickable(true);
			fromTHolder.contentView.setOnLongClickListener(this);
			//点击头像
			fromTHolder.avatarImg.setOnClickListener(clickListener);
			//设置内容
			fromTHolder.contentView.removeAllViews();
			// The raw text stored here is what onLongClick copies, replacing any earlier tag on
			// this view.
			fromTHolder.contentView.setTag(textMsgStr);
			showMixtureMsg(fromTHolder.contentView, textMsgStr, clickListener);
			//点击头像
			fromTHolder.avatarImg.setOnClickListener(clickListener);
			//显示日期
			if(isShowDateTime(position)) {
				fromTHolder.dateText.setVisibility(View.VISIBLE);
				// Send time is in seconds; the 1000L factor turns it into Date milliseconds in
				// long arithmetic.
				Date tmpDate = new Date(msg.getTextMsg().getSendMsgTime()*1000L);
				fromTHolder.dateText.setText(DateUtil.showTimeByNow(tmpDate));
			}else {
				fromTHolder.dateText.setVisibility(View.GONE);
			}
			//显示对方头像
			showAvatarImg(fromTHolder.avatarImg, dstEmployeeInfo.getUAvatar());
			break;
		case TO_VOICE_TYPE:
			ToVoiceHolder toVHolder = null;
			if( convertView == null ) {
				toVHolder = new ToVoiceHolder();
				convertView = mInflater.inflate(R.layout.chat_to_item_voice, null);
				toVHolder.contentText = (TextView) convertView.findViewById(R.id.chat_to_item_voice_context);
				toVHolder.dateText = (TextView) convertView.findViewById(R.id.chat_to_item_voice_date);
				toVHolder.avatarImg = (ImageView) convertView.findViewById(R.id.chat_to_item_voice_avatar);
				toVHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.chat_to_item_voice_progressbar);
				toVHolder.resendBtn = (ImageView) convertView.findViewById(R.id.chat_to_item_voice_resend_btn);
				convertView.setTag(toVHolder);
			} else {
				toVHolder = (ToVoiceHolder) convertView.getTag();
			}
			//复制操作
			toVHolder.contentText.setLongClickable(true);
			toVHolder.contentText.setOnLongClickListener(this);
			//头像
			toVHolder.avatarImg.setOnClickListener(clickListener);
			break;
		case TO_RICH_TEXT_TYPE:
			ToRichTextHolder toTHolder = null;
			if( convertView == null ) {
				toTHolder = new ToRichTextHolder();
				convertView = mInflater.inflate(R.layout.chat_to_item_mixture, null);
				toTHolder.contentView = (LinearLayout) convertView.findViewById(R.id.chat_to_item_mixture_context);
				toTHolder.contentView.setTag(position);
				toTHolder.dateText = (TextView) convertView.findViewById(R.id.chat_to_item_mixture_date);
				toTHolder.avatarImg = (ImageView) convertView.findViewById(R.id.chat_to_item_mixture_avatar);
				toTHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.chat_to_item_mixture_progressbar);
				toTHolder.resendBtn = (ImageView) convertView.findViewById(R.id.chat_to_item_mixture_resend_btn);
				convertView.setTag(toTHolder);
			} else {
				toTHolder = (ToRichTextHolder) convertView.getTag();
			}
			//复制操作
			toTHolder.contentView.setLongClickable(true);
			toTHolder.contentView.setOnLongClickListener(this);
			//点击头像
			toTHolder.avatarImg.setOnClickListener(clickListener);
			//重发按钮
			toTHolder.resendBtn.setTag(toTHolder);
			// Both are reset before the state checks below because a recycled row may still show
			// the state of another message.
			toTHolder.progressBar.setVisibility(View.GONE);
			toTHolder.resendBtn.setVisibility(View.GONE);
			toTHolder.resendBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resending needs both the network check and the core connection; otherwise
					// only a toast is shown.
					if(NetUtil.checkNetState() && mCore.isConnected()) {
						ToRichTextHolder thisHolder = (ToRichTextHolder) v.getTag();
						thisHolder.resendBtn.setVisibility(View.GONE);
						thisHolder.progressBar.setVisibility(View.VISIBLE);
						sendMessage(msg);
					}else {
						ToastUtil.showToast(R.string.chat_not_net);
					}
				}
			});
			//设置内容
			toTHolder.contentView.removeAllViews();
			toTHolder.contentView.setTag(textMsgStr);
			showMixtureMsg(toTHolder.contentView, textMsgStr, clickListener);
			//显示重发按钮
			if(!msg.isSendSucc()) {
				toTHolder.resendBtn.setVisibility(View.VISIBLE);
			}
			//发送
			if(msg.isDoSendFlag()) {
				toTHolder.progressBar.setVisibility(View.VISIBLE);
				sendMessage(msg);
				msg.setDoSendFlag(false);
			}
			
			//点击头像
			toTHolder.avatarImg.setOnClickListener(clickListener);
			//显示日期
			if(isShowDateTime(position)) {
				toTHolder.dateText.setVisibility(View.VISIBLE);
				Date tmpDate = new Date(msg.getTextMsg().getSendMsgTime()*1000L);
				toTHolder.dateText.setText(DateUtil.showTimeByNow(tmpDate));
			}else {
				toTHolder.dateText.setVisibility(View.GONE);
			}
			//显示自己的头像
			EmployeeInfoMessage employeeInfoMessage = mCore.mEnterpriseInfoModule.getEmployeeInfoByID(mCore.getMyEmployeeID());
			showAvatarImg(toTHolder.avatarImg, employeeInfoMessage.getUAvatar());
			break;
		case TO_IMAGE_TYPE:
			Log.i(TAG, "当前position："+position);
			// The marker has only letters and underscores, so split's regex matches it literally;
			// for "42<marker>/sd/a.jpg", index 0 is "42" and index 1 is "/sd/a.jpg".
			final String[] mySendImageStr = textMsgStr.split(IMAGE_AND_IMAGE_PATH_SPLIT);
			final String mySendImageId = mySendImageStr[0];
			final String mySendImagePath = mySendImageStr[1];
			ToImageHolder toIHolder = null;
			if( convertView == null ) {
				Log.i(TAG, "convertView is null");
				toIHolder = new ToImageHolder();
				convertView = mInflater.inflate(R.layout.chat_to_item_pic, null);
				toIHolder.contentImg = (ImageView) convertView.findViewById(R.id.chat_to_item_pic_context_img);
				toIHolder.progressView = convertView.findViewById(R.id.chat_to_item_pic_progress_view);
				toIHolder.dateText = (TextView) convertView.findViewById(R.id.chat_to_item_pic_date);
				toIHolder.avatarImg = (ImageView) convertView.findViewById(R.id.chat_to_item_pic_avatar);
				toIHolder.resendBtn = (ImageView) convertView.findViewById(R.id.chat_to_item_pic_resend_btn);
				toIHolder.percentText = (TextView) convertView.findViewById(R.id.chat_to_item_pic_progress_percent);
				convertView.setTag(toIHolder);
			} else {
				toIHolder = (ToImageHolder) convertView.getTag();
			}
			//设置图片
			Bitmap imageBitmap = ImageUtil.decodeThumbBitmapForFile(mySendImagePath, 100, 100);
			if(imageBitmap != null) {
				toIHolder.contentImg.setImageBitmap(imageBitmap);
			}else {
				toIHolder.contentImg.setImageResource(R.drawable.ico_big_def);
			}
			toIHolder.contentImg.setOnClickListener(clickListener);
			// The image id in this tag lets uploadImage's progress callback tell whether the row
			// still shows the same upload.
			toIHolder.contentImg.setTag(mySendImageId);
			//头像
			toIHolder.avatarImg.setOnClickListener(clickListener);
			//重发
			toIHolder.resendBtn.setTag(toIHolder);
			// Reset before the send-state checks, as for rich text rows, so recycled rows lose
			// stale progress and resend state.
			toIHolder.progressView.setVisibility(View.GONE);
			toIHolder.resendBtn.setVisibility(View.GONE);
			toIHolder.resendBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(NetUtil.checkNetState() && mCore.isConnected()) {
						ToImageHolder thisHolder = (ToImageHolder) v.getTag();
						thisHolder.resendBtn.setVisibility(View.GONE);
						thisHolder.progressView.setVisibility(View.VISIBLE);
						uploadImage(mySendImageId, mySendImagePath, msg, thisHolder);
					}else {
						ToastUtil.showToast(R.string.chat_not_net);
					}
				}
			});
			//重发按钮
			if(!msg.isSendSucc()) {
				toIHolder.resendBtn.setVisibility(View.VISIBLE);
			}
			//发送
			if(msg.isDoSendFlag()) {
				// Same send-once rule as rich text: the upload starts on first bind and the flag
				// is cleared so rebinds do not upload again.
				toIHolder.progressView.setVisibility(View.VISIBLE);
				uploadImage(mySendImageId, mySendImagePath, msg, toIHolder);
				msg.setDoSendFlag(false);
			}
			//显示日期
			if(isShowDateTime(position)) {
				toIHolder.dateText.setVisibility(View.VISIBLE);
				Date tmpDate = new Date(msg.getTextMsg().getSendMsgTime()*1000L);
				toIHolder.dateText.setText(DateUtil.showTimeByNow(tmpDate));
			}else {
				toIHolder.dateText.setVisibility(View.GONE);
			}
			//显示自己的头像
			EmployeeInfoMessage employeeInfo = mCore.mEnterpriseInfoModule.getEmployeeInfoByID(mCore.getMyEmployeeID());
			showAvatarImg(toIHolder.avatarImg, employeeInfo.getUAvatar());
			break;
		default:
			break;
		}
		return convertView;
	}
	
	/** 发送消息 **/
	private void sendMessage(final ChatMessageDTO msg) {
		// Sends the message text to the partner; on success the stored record with this mid is
		// deleted and the message is marked sent, on failure it is marked unsent with a toast.
		// Either way the list is redrawn so the resend button and progress bar follow the new
		// state.
		mCore.mEqTextMessageModule.sendMessage(dstEmployeeInfo.getEmployeeID(), TextMsgType.TEXT_MSG_TYPE_SPEECH, msg.getTextMsg().getText().toStringUtf8(), new RequestResultHandler() {
			@Override
			public void onRequestResult(RequestHistory req, final int errorCode) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(errorCode == 0) {
							mCore.mDbHelper.deleteMsg(msg.getTextMsg().getMid());
							msg.setSendSucc(true);
						}else {
							msg.setSendSucc(false);
							ToastUtil.showToast(R.string.chat_not_net);
						}
						notifyDataSetChanged();
					}
				});
			}
		});
	}
	
	/** 上传图片 **/
	private void uploadImage(final String mySendImageId, final String mySendImagePath, final ChatMessageDTO msg, final ToImageHolder toImageHolder) {
		// Uploads the local file under the image id; progress and completion come back through the
		// listener and are posted to the UI thread before touching views or the message.
		mCore.mImageTransferModule.uploadImage(mySendImageId, mySendImagePath, new OnUploadImageFinishListener() {
			@Override
			public void onUploadImagePercent(final int percent) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A recycled row that shows another message now is left alone.
						if (mySendImageId.equals(toImageHolder.contentImg.getTag())) {
							toImageHolder.percentText.setText("已上传"+percent+ "%");
						}
					}
				});
			}
			
			@Override
			public void onUploadImageFinish(final int errorCode) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "onUploadImageFinish:"+errorCode);
						// After a successful upload the image is announced to the partner as a
						// text message wrapping its uploaded address in image markers, the form
						// showMixtureMsg later parses; the result of that send is ignored.
						if(errorCode == 0) {
							msg.setSendSucc(true);
							mCore.mDbHelper.deleteMsg(msg.getTextMsg().getMid());
							String content = "[img]"+"http://chat.example/uploads/"+mySendImageId+"[/img]";
							mCore.mEqTextMessageModule.sendMessage(dstEmployeeInfo.getEmployeeID(), TextMsgType.TEXT_MSG_TYPE_SPEECH, content, new RequestResultHandler() {
								@Override
								public void onRequestResult(RequestHistory req, int errorCode) {
								}
							});
						}else {
							msg.setSendSucc(false);
							// On failure the transfer for this id is cancelled and the message
							// marked unsent, so the rebind shows the resend button.
							mCore.mImageTransferModule.cancelUploadImage(mySendImageId);
							ToastUtil.showToast(R.string.chat_not_net);
						}
						notifyDataSetChanged();
					}
				});
			}
		}, false);
	}
	
	/**
	 * <p>Description: 显示文字和图片
	 * @param textMsgStr
	 */
	private void showMixtureMsg(LinearLayout contentView, String textMsgStr, OnClickListener clickListener) {
		
		// Walks the text left to right, adding a TextView for each text run and an ImageView for
		// each complete image tag. For "hi[img]a/b/123[/img]ok" it adds "hi", the image with id
		// 123, then "ok"; if the text ends right after a closing tag, the loop ends without an
		// empty TextView.
		int currentPos = 0;//当前一次显示的开始位置
		while (currentPos < textMsgStr.length()) {
			int imgStartPos = textMsgStr.indexOf(IMAGE_START_TAG, currentPos);
			if(imgStartPos < 0) {//没有图片
				String textPart = textMsgStr.substring(currentPos);
				TextView tmp = new TextView(activity);
				tmp.setTextSize(16);
				tmp.setAutoLinkMask(Linkify.ALL);
				tmp.setText(FaceIconParser.getInstance().addFaceIconSpans(textPart));//添加相应表情
				contentView.addView(tmp);
				break;
			}else if(imgStartPos > currentPos) {//图片前有文字
				String textPart = textMsgStr.substring(currentPos, imgStartPos);
				TextView tmp = new TextView(activity);
				tmp.setTextSize(16);
				tmp.setAutoLinkMask(Linkify.ALL);
				tmp.setText(FaceIconParser.getInstance().addFaceIconSpans(textPart));//添加相应表情
				contentView.addView(tmp);
			}
			// The closing tag is searched from the opening tag onward, so a closing tag before it
			// is not used.
			int imgEndPos = textMsgStr.indexOf(IMAGE_END_TAG, imgStartPos);
			if(imgEndPos >= 0) {
				final String imagePart = textMsgStr.substring(imgStartPos+IMAGE_START_TAG.length(), imgEndPos);
				currentPos = imgEndPos + IMAGE_END_TAG.length();
				String imageID;
				// The id is whatever follows the last '/', so both "a/b/123" and "123" give "123".
				if(imagePart.lastIndexOf('/') < 0) {//没有/，如：21231441
					imageID = imagePart;
				}else {
					imageID = imagePart.substring(imagePart.lastIndexOf('/')+1);
				}
				// An empty id, such as from "[img][/img]" or a path ending in '/', adds no view
				// and the loop continues after the closing tag.
				if(imageID != null && !imageID.equals("")) {//图片ID不为空
					// Inline images are read from the small copy, stored under the id plus "_s" in
					// the image directory.
					String avatarPath = new StringBuilder(BaseConfig.IMG_DIR).append(imageID).append("_s").toString();
					Log.i(TAG, "image:"+avatarPath);
					Bitmap tmpBitmap = ImageUtil.getBitmapFromSD(avatarPath);
					if(tmpBitmap != null) {
						ImageView tmp = new ImageView(activity);
						Log.d(TAG, "图片高度："+tmpBitmap.getHeight());
						// A bitmap under 30 pixels on either side is scaled fivefold, so 20x25 is
						// shown as 100x125.
						if(tmpBitmap.getHeight() < 30 || tmpBitmap.getWidth() < 30) {
					         // 取得想要缩放的matrix参数
					         Matrix matrix = new Matrix();
					         matrix.postScale(5, 5);
					         // 得到新的图片
					         tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);
					         tmp.setImageBitmap(tmpBitmap);
						}else {
							tmp.setImageBitmap(tmpBitmap);
						}
						final String tmpImageID = imageID;
						// Tapping the image opens ImageDetailActivity with the id under the
						// "imageId" extra.
						tmp.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity, ImageDetailActivity.class);
								intent.putExtra("imageId", tmpImageID);
								activity.startActivity(intent);
							}
						});
						contentView.addView(tmp);
					}else {
						// A placeholder is shown and the "_s" copy is requested to the same path,
						// so after downloadImageHandler refreshes the list the next bind finds the
						// file.
						ImageView tmp = new ImageView(activity);
						LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						tmp.setLayoutParams(params);
						tmp.setBackgroundResource(R.drawable.ico_big_def);
						contentView.addView(tmp);
						
						Log.i(TAG, "开始下载图片");
						mCore.mImageTransferModule.downloadImage(imageID+"_s", avatarPath, downloadImageHandler, true);
					}
				}
			}else {//如果没找到结束符
				// Without a closing tag, the rest of the text is shown as plain text, including
				// the "[img]" tag itself. Text before the tag was added above.
				String textPart = textMsgStr.substring(imgStartPos);
				TextView tmp = new TextView(activity);
				tmp.setTextSize(16);
				tmp.setAutoLinkMask(Linkify.ALL);
				tmp.setText(FaceIconParser.getInstance().addFaceIconSpans(textPart));//添加相应表情
				contentView.addView(tmp);
				break;
			}
		}
	}
	
	/**
	 * <p>Description: 显示头像
	 * @param imgView
	 * @param imageId
	 */
	private void showAvatarImg(ImageView imgView, String imageId) {
		// Avatars are read from the image directory by id with no suffix; a null or empty id, or a
		// file not on disk, shows the default avatar and starts no download.
		if(imageId != null && !imageId.equals("")) {
			String avatarPath = new StringBuilder(BaseConfig.IMG_DIR).append(imageId).toString();
			Bitmap tmpBitmap = ImageUtil.getBitmapFromSD(avatarPath);
			if(tmpBitmap != null) {
				imgView.setImageBitmap(tmpBitmap);
			}else {
				imgView.setImageResource(R.drawable.ico_def_avatar);
			}
		}else {
			imgView.setImageResource(R.drawable.ico_def_avatar);
		}
	}
	
	/** 是否应该显示时间，3分钟间隔 **/
	private boolean isShowDateTime(int position) {
		// The first row always shows its time; other rows need a gap whose whole minutes (integer
		// division) exceed 3. A 239-second gap gives 3 and hides the time, 240 seconds gives 4 and
		// shows it; a negative gap hides it.
		boolean isShowDate = false;
		if(position > 0) {
			int span = (int) (msgLists.get(position).getTextMsg().getSendMsgTime() - msgLists.get(position-1).getTextMsg().getSendMsgTime());
			int minute = span/60;
			if(minute > 3) {//3分钟间隔
				isShowDate = true;
			}
		}else {
			isShowDate = true;
		}
		return isShowDate;
	}
	
	/**
	 * <p>Description: 长按复制
	 */
	@Override
	public boolean onLongClick(final View v) {
		//弹出对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Only the two rich text content ids copy their tagged text; for any other view, such as
		// voice content, OK closes the dialog without copying or a toast.
		builder.setMessage(R.string.chat_to_copy);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int i) {
				ClipboardManager clipBoard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				switch (v.getId()) {
				case R.id.chat_from_item_mixture_context:
					String copyText = (String) v.getTag();
					clipBoard.setText(copyText);
					break;
				case R.id.chat_to_item_mixture_context:
					copyText = (String) v.getTag();
					clipBoard.setText(copyText);
					break;
				default:
					return;
				}
				ToastUtil.showToast(R.string.chat_to_copy_success);
			}
	    });  
	    builder.setNegativeButton(R.string.cancel, null);
	    AlertDialog dialog = builder.create();
	    dialog.show();
		// The long click is reported as not consumed, so the view's own long-click handling can
		// still run.
		return false;
	}
	
	/**
	 * The content must be longer than both tags together (5 + 6 = 11 characters), so a bare
	 * "[amr][/amr]" is not treated as voice.
	 */
	private boolean isVoice(String textMsg) {
		if(textMsg.length()>VOICE_START_TAG.length()+VOICE_END_TAG.length() && textMsg.startsWith(VOICE_START_TAG) && textMsg.endsWith(VOICE_END_TAG)) {
			return true;
		}else {
			return false;
		}
	}
	
	private boolean isMySendImage(String textMsg) {
		if(textMsg.contains(IMAGE_AND_IMAGE_PATH_SPLIT)) {
			return true;
		}else {
			return false;
		}
	}
	
	static class ViewHolder {
		public ImageView avatarImg;
		public TextView contentText;
		public TextView dateText;
	}
	/**
	 * One holder class per row layout; each is stored as the row view's tag and reused when
	 * ListView recycles that row.
	 */
	class FromVoiceHolder {
		public ImageView avatarImg;
		public TextView contentText;
		public TextView dateText;
	}
	class FromRichTextHolder {
		public ImageView avatarImg;
		public LinearLayout contentView;
		public TextView dateText;
	}
	class ToVoiceHolder {
		public ImageView avatarImg;
		public TextView contentText;
		public TextView dateText;
		public ProgressBar progressBar;
		public ImageView resendBtn;
	}
	class ToRichTextHolder {
		public ImageView avatarImg;
		public LinearLayout contentView;
		public TextView dateText;
		public ProgressBar progressBar;
		public ImageView resendBtn;
	}
	class ToImageHolder {
		public ImageView avatarImg;
		public ImageView contentImg;
		public TextView dateText;
		/**
		 * Shown while an upload runs; percentText inside it gets the progress text from
		 * uploadImage.
		 */
		public View progressView;
		public ImageView resendBtn;
		public TextView percentText;
	}
	
}
