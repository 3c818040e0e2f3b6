/*
 * Binds a list of contact items to list rows and exposes their section letters for fast scrolling.
 * Each row shows the name, the nickname text and an avatar read from the image directory, falling
 * back to a default icon. A section header is shown on a row when it is the first row or when its
 * section character differs from the previous row's. The list must therefore already be ordered by
 * section for each letter to form one group. The SectionIndexer methods use the section
 * character's numeric code itself as the section number.
 */
package com.c35.eq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.c35.eq.BaseConfig;
import com.c35.eq.R;
import com.c35.eq.entity.EQContactItem;
import com.c35.eq.utils.ImageUtil;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class ContactsListAdapter extends BaseAdapter implements SectionIndexer
{
	private Context context;
	private List<EQContactItem> dataLists;

	/**
	 * Collects the distinct section characters in ascending order, so items with sections C, A, C
	 * give {'A','C'}; an empty list gives an empty array.
	 */
	public char[] getSectionArray()
	{
		SortedSet<Character> sections = new TreeSet<Character>();

		for (EQContactItem item : dataLists)
		{
			sections.add(item.getSectionChar());
		}

		char[] sectionArray = new char[sections.size()];

		int i = 0;
		for (Character character : sections)
		{
			sectionArray[i++] = character;
		}
		return sectionArray;
	}

	/**
	 * Keeps a reference to the caller's list, so later changes the caller makes to it show up in
	 * the rows once the list is redrawn.
	 */
	public ContactsListAdapter(Context context, List<EQContactItem> employeeLists)
	{
		this.dataLists = employeeLists;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return this.dataLists.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.dataLists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// Inflates the row and caches its child views in a holder tag only when there is no
		// recycled row; recycled rows reuse the cached holder.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.contacts_listview_item, null);

			viewHolder.headerView = (LinearLayout) convertView.findViewById(R.id.contacts_listview_item_section_view);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.contacts_listview_item_name);
			viewHolder.stateText = (TextView) convertView.findViewById(R.id.contacts_listview_item_state);
			viewHolder.signText = (TextView) convertView.findViewById(R.id.contacts_listview_item_sign);
			viewHolder.sectionText = (TextView) convertView.findViewById(R.id.contacts_listview_item_section);
			viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.contacts_listview_item_avatar);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.nameText.setText(dataLists.get(position).getName());

		// A null or empty nick clears the text, so a recycled row never keeps the previous
		// contact's nickname.
		if (dataLists.get(position).getNick() != null && !dataLists.get(position).getNick().equals(""))
		{
			viewHolder.signText.setText(dataLists.get(position).getNick());
		} 
		else
		{
			viewHolder.signText.setText("");
		}
		
		// The avatar path is the image directory plus the stored file name; when that file cannot
		// be decoded to a bitmap, the default avatar is shown instead.
		if (dataLists.get(position).getAvatar() != null && !dataLists.get(position).getAvatar().equals(""))
		{
			String tmpPath = BaseConfig.IMG_DIR + dataLists.get(position).getAvatar();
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
		viewHolder.stateText.setText("");

		// 如果是第一行, 显示头
		if (position == 0)
		{
			viewHolder.headerView.setVisibility(View.VISIBLE);
		}

		if (position == 0)
		{
			viewHolder.sectionText.setText(dataLists.get(position).getSectionChar().toString());

		} else
		{
			// Compares with the previous row's section: with sections A, A, B the header shows on
			// rows 0 and 2 and is hidden on row 1.
			char preFirstChar = dataLists.get(position - 1).getSectionChar();
			// 如果和上一个item的拼音第一个字母不同, 则是新的一组
			if (dataLists.get(position).getSectionChar() != preFirstChar)
			{
				viewHolder.sectionText.setText(dataLists.get(position).getSectionChar().toString());
				viewHolder.headerView.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.headerView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	static class ViewHolder
	{
		public LinearLayout headerView;
		public TextView nameText;
		public TextView signText;
		public TextView stateText;
		public TextView sectionText;
		public ImageView avatarImg;
	}

	@Override
	public Object[] getSections()
	{
		return null;
	}

	@Override
	public int getPositionForSection(int section)
	{
		// Scans linearly for the first row whose section character code equals section, so 66
		// finds the first 'B' row; returns -1 when no row has it.
		for (int i = 0; i < dataLists.size(); i++)
		{
			char firstChar = dataLists.get(i).getSectionChar();
			if (firstChar == section)
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section character as its numeric code, matching the numbers that
		// getPositionForSection accepts.
		return dataLists.get(position).getSectionChar();
	}

}
