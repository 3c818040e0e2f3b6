package com.c35.eq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.c35.eq.R;

/**
 * Rows of ExitSelectDialogFragment: 0 exits the app, 1 logs out.
 */
public class ExitMenuAdapter extends BaseAdapter {

	private static final int[] ITEMS = { R.string.exit_menu_exit, R.string.exit_menu_logout };
	private final Context mContext;

	public ExitMenuAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return ITEMS.length;
	}

	@Override
	public Object getItem(int position) {
		return mContext.getString(ITEMS[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog_item_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.custom_list_item_text)).setText(ITEMS[position]);
		return convertView;
	}
}
