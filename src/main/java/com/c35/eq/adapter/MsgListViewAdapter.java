/*
 * Binds conversation rows, each made from an EQMessageItem, showing a name, a formatted
 * last-update time, a summary, an unread badge and an avatar. getView reuses inflated rows through
 * a ViewHolder kept in the row's tag. It picks the summary text and the fallback avatar by message
 * type. Discussion summaries are prefixed with the last speaker's name, looked up through the
 * core's enterprise info module. showMixtureMsg flattens message text so each complete
 * [img]…[/img] span becomes a placeholder, and changeList swaps the backing list and redraws.
 */
package com.c35.eq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.c35.eq.BaseConfig;
import com.c35.eq.MsgType;
import com.c35.eq.R;
import com.c35.eq.entity.EQMessageItem;
import com.c35.eq.modules.EqCore;
import com.c35.eq.server.internal.protobuf.RosterListProtocol;
import com.c35.eq.utils.DateUtil;
import com.c35.eq.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgListViewAdapter extends BaseAdapter
{
	/**
	 * Held by reference: both the constructor and changeList assign the caller's list directly, so
	 * later edits to that list show on the next notifyDataSetChanged.
	 */
	private List<EQMessageItem> dataLists = new ArrayList<EQMessageItem>(); // 数据列表
	private LayoutInflater inflater;
	private EqCore mCore;
	/**
	 * Delimiters for inline image references inside message text; both are matched in
	 * showMixtureMsg.
	 */
	private final String IMAGE_START_TAG = "[img]";
	private final String IMAGE_END_TAG = "[/img]";

	public MsgListViewAdapter(List<EQMessageItem> dataList, Context context, EqCore core)
	{
		inflater = LayoutInflater.from(context);
		dataLists = dataList;
		mCore = core;
	}

	@Override
	public int getCount()
	{
		// A null list, which the constructor or changeList can set, reports zero rows instead of
		// throwing.
		return dataLists != null ? dataLists.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return dataLists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * 改变数据列表并刷新adapter
	 */
	public void changeList(ArrayList<EQMessageItem> datas)
	{
		dataLists = datas;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.msg_listview_item, null);
			// Child views are looked up once per inflated row and cached, so recycled rows skip
			// findViewById.
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.msg_listview_item_name);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.msg_listview_item_date);
			viewHolder.summaryText = (TextView) convertView.findViewById(R.id.msg_listview_item_summay);
			viewHolder.unreadText = (TextView) convertView.findViewById(R.id.msg_listview_item_unread);
			viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.msg_listview_item_avatar);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		EQMessageItem tmpEQMessageItem = dataLists.get(position);
		viewHolder.nameText.setText(tmpEQMessageItem.getName());

		String lastTime = DateUtil.longToString(tmpEQMessageItem.getLastUpdateTime());
		viewHolder.dateText.setText(lastTime);
		
		/**此处针对会话列表项的概要摘要信息**/
		if(tmpEQMessageItem.getMsgType() == MsgType.DISCUSSION_MSG_TYPE) {
	           String lastUserEmail = tmpEQMessageItem.getLastSpeakerId();
	            // The last speaker's email is resolved to employee info; when no match comes back
	            // (null), the prefix falls back to "System: ".
	            RosterListProtocol.EmployeeInfoMessage lastUserInfo = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(lastUserEmail);
	           String uName;
	            if(lastUserInfo!=null){
	                uName = lastUserInfo.getName()+": ";
	            } else {
	                uName = "System: ";
	            }
	          viewHolder.summaryText.setText(uName + showMixtureMsg(tmpEQMessageItem.getMsgText().toStringUtf8()));
		}
		else if(tmpEQMessageItem.getMsgType() == MsgType.TEXT_MSG_TYPE) {
			viewHolder.summaryText.setText(showMixtureMsg(tmpEQMessageItem.getMsgText().toStringUtf8()));
		}
		else
		viewHolder.summaryText.setText("error!");

		// Visibility is set on both branches because a recycled row may still show the previous
		// item's badge; a count of zero or less hides it.
		if (tmpEQMessageItem.getUnreadMsgNum() > 0)
		{
			viewHolder.unreadText.setVisibility(View.VISIBLE);
			viewHolder.unreadText.setText(tmpEQMessageItem.getUnreadMsgNum()+"");
		}
		else
		{
			viewHolder.unreadText.setVisibility(View.GONE);
		}
		/*
		 * 会话列表显示头像
		 */
		if(tmpEQMessageItem.getImageId()!=null && !tmpEQMessageItem.getImageId().equals("")){
			String avatarPath = BaseConfig.IMG_DIR+tmpEQMessageItem.getImageId();
			Bitmap tmpBitmap = ImageUtil.getBitmapFromSD(avatarPath);
			if(tmpBitmap!=null){
				viewHolder.avatarImg.setImageBitmap(tmpBitmap);
			}else{
				if(tmpEQMessageItem.getMsgType()==MsgType.TEXT_MSG_TYPE){
					viewHolder.avatarImg.setImageResource(R.drawable.ico_def_avatar);
					viewHolder.avatarImg.setBackgroundResource(R.color.light_black3);
				}else if(tmpEQMessageItem.getMsgType() == MsgType.DISCUSSION_MSG_TYPE){
					viewHolder.avatarImg.setImageResource(R.drawable.ico_discuss_group);
					viewHolder.avatarImg.setBackgroundResource(R.color.green);
				}else{
					viewHolder.avatarImg.setImageResource(R.drawable.ico_def_avatar);
					viewHolder.avatarImg.setBackgroundResource(R.color.light_black3);
				}
			}
		}else{
			if(tmpEQMessageItem.getMsgType()==MsgType.TEXT_MSG_TYPE){
				viewHolder.avatarImg.setImageResource(R.drawable.ico_def_avatar);
				viewHolder.avatarImg.setBackgroundResource(R.color.light_black3);
			}else if(tmpEQMessageItem.getMsgType()==MsgType.DISCUSSION_MSG_TYPE){
				viewHolder.avatarImg.setImageResource(R.drawable.ico_discuss_group);
				viewHolder.avatarImg.setBackgroundResource(R.color.green);
			}else{
				viewHolder.avatarImg.setImageResource(R.drawable.ico_def_avatar);
				viewHolder.avatarImg.setBackgroundResource(R.color.light_black3);
			}
		}

		return convertView;
	}

	/**
	 * Walks the text from currentPos, copying plain text and swapping each closed image span for "
	 * [图片] ". Example: "hi[img]a/b.png[/img]ok" gives "hi", then the span with id "b.png" gives
	 * the placeholder, then "ok" with no further tag, so the result is "hi [图片] ok". An unclosed
	 * "[img]" is kept literally from the tag to the end. An empty message returns "".
	 */
	private String showMixtureMsg(String message)
	{
		String result = "";
		int currentPos = 0;
		while (currentPos < message.length())
		{
			int imgStartPos = message.indexOf(IMAGE_START_TAG, currentPos);
			if (imgStartPos < 0)
			{
				String textPart = message.substring(currentPos);
				result += textPart;
				break;
			}
			if (imgStartPos > currentPos)
			{
				String textPart = message.substring(currentPos, imgStartPos);
				result += textPart;
			}

			int imgEndPos = message.indexOf(IMAGE_END_TAG, imgStartPos);
			if (imgEndPos < 0)
			{
				// 文本在imgStartPos之前的部分已经追加
				String textPart = message.substring(imgStartPos);
				result += textPart;
				break;
			}
			else
			{
				// imgEndPos > startPos
				String imagePart = message.substring(imgStartPos + IMAGE_START_TAG.length(), imgEndPos);
				currentPos = imgEndPos + IMAGE_END_TAG.length();
				// The id is the text after the last '/'. An empty span, or one ending in '/',
				// yields "" and is dropped without a placeholder.
				String imageID = (imagePart.lastIndexOf('/') < 0) ? imagePart : imagePart.substring(imagePart.lastIndexOf('/') + 1);
				if (imageID != null && !imageID.equals(""))
				{
					result += " [图片] ";
				}
			}
		}
		return result;
	}

	static class ViewHolder
	{
		public TextView nameText;//用户姓名
		public TextView dateText;//消息发送日期
		public TextView summaryText;//消息概要
		public TextView unreadText;//消息未读状态
		public ImageView avatarImg;//用户头像
	}
}
