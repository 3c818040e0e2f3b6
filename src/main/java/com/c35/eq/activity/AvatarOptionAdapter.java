package com.c35.eq.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.c35.eq.R;

/**
 * 换头像的两种方式：拍照、从相册选
 */
class AvatarOptionAdapter extends BaseAdapter {

	private static final int[] OPTIONS = { R.string.avatar_take_photo, R.string.avatar_from_gallery };

	private final UserInfoActivity activity;

	AvatarOptionAdapter(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return OPTIONS.length;
	}

	@Override
	public Object getItem(int position) {
		return activity.getString(OPTIONS[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(activity);
			row.setPadding(30, 30, 30, 30);
			row.setTextSize(18);
		}
		row.setText(OPTIONS[position]);
		return row;
	}
}
