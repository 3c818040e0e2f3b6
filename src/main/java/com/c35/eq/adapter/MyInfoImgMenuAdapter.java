package com.c35.eq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.c35.eq.R;

/**
 * Rows of the avatar menu (PicSelectDialogFragment): 0 = choose from the gallery, 1 = take a photo.
 * MyInfoActivity.onItemClick acts on the position.
 */
public class MyInfoImgMenuAdapter extends BaseAdapter {
	private static final int[] ITEMS = { R.string.pic_menu_gallery, R.string.pic_menu_camera };
	private LayoutInflater mInflater;

	public MyInfoImgMenuAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return ITEMS.length;
	}

	@Override
	public Integer getItem(int position) {
		return ITEMS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.custom_dialog_item_list, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.custom_list_item_text);
		text.setText(ITEMS[position]);
		return convertView;
	}
}
