/*
 * Feeds a grid of the contacts selected for a new discussion group, with one extra trailing cell
 * that acts as an add button. Contact cells show the avatar from the image directory or a default
 * icon, the name, and a visible flag image. The add cell hides the flag and shows the add icon and
 * label.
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
import com.c35.eq.entity.SelectContactItem;
import com.c35.eq.utils.ImageUtil;

import java.util.ArrayList;

public class CreateDiscussGroupAdapter extends BaseAdapter
{
	private ArrayList<SelectContactItem> mContactItems;

	private LayoutInflater mInflater;

	class ViewHolder
	{
		public ImageView avatarImg;
		public ImageView flagImg;
		public TextView nameText;
	}

	public CreateDiscussGroupAdapter(ArrayList<SelectContactItem> items, Context context)
	{
		mContactItems = new ArrayList<SelectContactItem>();
		mInflater = LayoutInflater.from(context);
		mContactItems = items;

	}

	@Override
	public int getCount()
	{
		// One more than the contact count so the last cell is the add button; a null list still
		// yields the single add cell.
		return mContactItems != null ? mContactItems.size() + 1 : 1;
	}

	@Override
	public SelectContactItem getItem(int position)
	{
		return mContactItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;

		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.create_discuss_group_gridview_item, null, false);
			viewHolder = new ViewHolder();
			viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.create_discuss_group_gridview_item_img);
			viewHolder.flagImg = (ImageView) convertView.findViewById(R.id.create_discuss_group_gridview_item_flag);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.create_discuss_group_gridview_item_text);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The last position is the add cell; because cells are recycled, each property changed
		// here is also set in the other branch.
		if (position == getCount() - 1)
		{
			viewHolder.avatarImg.setImageResource(R.drawable.ico_btn_add_normal);
			viewHolder.nameText.setText(R.string.add);
			viewHolder.flagImg.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.flagImg.setVisibility(View.VISIBLE);
			SelectContactItem item = mContactItems.get(position);
			// A null or empty avatar name and an undecodable file both fall back to the default
			// avatar.
			if (item.getAvatar() != null && !item.getAvatar().equals(""))
			{			
				String tmpPath = BaseConfig.IMG_DIR + item.getAvatar();
				Bitmap tmpBitmap = ImageUtil.getBitmapFromSD(tmpPath);
				if (tmpBitmap != null)
				{
					viewHolder.avatarImg.setImageBitmap(tmpBitmap);
				}
				else
				{
					viewHolder.avatarImg.setImageResource(R.drawable.ico_def_avatar);
				}
			}
			else
			{
				viewHolder.avatarImg.setImageResource(R.drawable.ico_def_avatar);
			}
			
			viewHolder.nameText.setText(item.getName());
		}

		return convertView;
	}
}
