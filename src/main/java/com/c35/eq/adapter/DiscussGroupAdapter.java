/*
 * Lists discussion groups, each row with a fixed group icon and a title. The title is the group
 * description when it is not blank. Otherwise it is built from the group's members, looked up
 * through the core's discussion group and enterprise info modules. Filtering is delegated to a
 * filter class defined by the discussion group screen.
 */
package com.c35.eq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.c35.eq.R;
import com.c35.eq.activity.DiscussGroupActivity;
import com.c35.eq.entity.EqDiscussionGroupItem;
import com.c35.eq.modules.EqCore;
import com.c35.eq.server.internal.protobuf.DiscussionGroupProtocol;
import com.c35.eq.server.internal.protobuf.RosterListProtocol;

import java.util.ArrayList;

public class DiscussGroupAdapter extends BaseAdapter implements Filterable
{
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<EqDiscussionGroupItem> mItems;
	private EqCore mCore;
		

	static class ViewHolder
	{
		ImageView imgView;
		TextView nameText;
	}

	public DiscussGroupAdapter(Context context, ArrayList<EqDiscussionGroupItem> items, EqCore core)
	{
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mCore = core;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public EqDiscussionGroupItem getItem(int position)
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
			convertView = mInflater.inflate(R.layout.discuss_group_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.discuss_group_listview_item_name);
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.discuss_group_listview_item_img);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		EqDiscussionGroupItem tmpItem = mItems.get(position);
		viewHolder.imgView.setImageResource(R.drawable.ico_discuss_group);
		// Whitespace-only descriptions count as missing and produce the member-name title.
		if (tmpItem.getGroupDesc() != null && !tmpItem.getGroupDesc().trim().equals(""))
		{
			viewHolder.nameText.setText(tmpItem.getGroupDesc());
		}
		else
		{
			viewHolder.nameText.setText(getGroupDescByMemberName(tmpItem.getGid()));
		}

		return convertView;
	}

	/**
	 * 根据群成员名字组装群描述
	 */
	
	private String getGroupDescByMemberName(int gid)
	{
		// Joins each member's name, or their email when no employee record matches, each followed
		// by ';', so a known 'Li' and an unknown b@x give 'Li;b@x;'.
		StringBuffer name = new StringBuffer();
		ArrayList<DiscussionGroupProtocol.DiscussionGroupMemberMessage> members = mCore.mDiscussionGroupModule.getDiscussionGroupMembers(gid);
		RosterListProtocol.EmployeeInfoMessage memberInfo;

		for (int i = 0; i < members.size(); i++)
		{
			memberInfo = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(members.get(i).getEmail());
			if (memberInfo != null)
			{
				name.append(memberInfo.getName()+";");
			}
			else
			{
				name.append(members.get(i).getEmail()+";");
			}
		}

		// A group with no members leaves the buffer empty, and it is then filled with the
		// unnamed-group string.
		if(name.toString().trim().equals(""))
		{
			name.append(context.getString(R.string.discuss_group_chat_unnamed));
		}
		
		return name.toString();
	}

	@Override
	public Filter getFilter()
	{
		// Casts the context, so the adapter must be created with a DiscussGroupActivity or this
		// throws ClassCastException; the filter is an inner class bound to that activity.
		return ((DiscussGroupActivity)context).new ListFilter();
	}

}
