/*
 * Feeds a dialog's list from string resource IDs passed to the constructor. The row count is the
 * number of IDs, the item is the resolved string and the row ID is the position. Row views are
 * recycled.
 */
package com.c35.eq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.c35.eq.R;

/**
 * Rows of a dialog's menu, one string each; the dialog's click listener acts on the position.
 */
class DialogMenuAdapter extends BaseAdapter {

	private final Context mContext;
	private final int[] mItems;

	/**
	 * The order of the IDs fixes the row positions that the dialog's click handler reads.
	 */
	DialogMenuAdapter(Context context, int... items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mContext.getString(mItems[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; a reused row just gets its text
		// replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog_item_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.custom_list_item_text)).setText(mItems[position]);
		return convertView;
	}
}
