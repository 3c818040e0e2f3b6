/*
 * Lists the members of a discussion group plus one trailing add row. Each member row looks up the
 * member's email in the core's enterprise info module to get a name and an avatar file. When no
 * employee record exists, the row shows the email and the default avatar.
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
import com.c35.eq.R;
import com.c35.eq.modules.EqCore;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol;
import com.c35.eq.server.internal.protobuf.RosterListProtocol;
import com.c35.eq.utils.ImageUtil;

import java.util.ArrayList;

public class DiscussGroupInfoAdapter extends BaseAdapter
{
	private ArrayList<DiscussionGroupProtocol.DiscussionGroupMemberMessage> mItems;
	private LayoutInflater mInflater;
	private EqCore mCore;

	static class ViewHolder 
	{
		ImageView imgView;
		TextView nameText;
	}

	public DiscussGroupInfoAdapter(Context context, ArrayList<DiscussionGroupProtocol.DiscussionGroupMemberMessage> items, EqCore core)
	{
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mCore = core;
	}

	@Override
	public int getCount()
	{
		// The count is the members plus one for the add row; a null list still shows the add row.
		return mItems != null ? mItems.size() + 1 : 1;
	}

	@Override
	public DiscussionGroupProtocol.DiscussionGroupMemberMessage getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;

		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.discuss_group_info_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.discuss_group_info_listview_item_name);
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.discuss_group_info_listview_item_img);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Rows before the last are members; the last row is the add entry.
		if (position < (getCount() - 1))
		{
			DiscussionGroupProtocol.DiscussionGroupMemberMessage tmpItem = mItems.get(position);

			RosterListProtocol.EmployeeInfoMessage memberInfo = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(tmpItem.getEmail());

			// The bitmap stays null when the employee is unknown or the avatar file cannot be
			// decoded, and either case shows the default avatar.
			Bitmap tmpBitmap = null;
			if (memberInfo != null)
			{
				String tmpPath = BaseConfig.IMG_DIR + memberInfo.getUAvatar();
				tmpBitmap = ImageUtil.getBitmapFromSD(tmpPath);
			}
			
			if (tmpBitmap != null)
			{
				viewHolder.imgView.setImageBitmap(tmpBitmap);
			}
			else
			{
				viewHolder.imgView.setImageResource(R.drawable.ico_def_avatar);
			}

			// Falls back to the raw email so unknown members still get a label.
			if (memberInfo != null)
			{
				viewHolder.nameText.setText(memberInfo.getName());
			}
			else
			{
				viewHolder.nameText.setText(tmpItem.getEmail());
			}
		}
		else
		{
			viewHolder.imgView.setImageResource(R.drawable.ico_btn_add_normal);
			viewHolder.nameText.setText(R.string.add);
		}

		return convertView;
	}
}
