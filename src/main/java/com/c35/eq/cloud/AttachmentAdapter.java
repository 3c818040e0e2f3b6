/*
 * Shows attachments as rows built in code: one black, padded TextView per row with the name, a
 * space and the version. Rows are recycled.
 */
package com.c35.eq.cloud;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 升级提示里的安装包列表，每行显示名称和版本
 */
class AttachmentAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Raw list; every element must be an Attachment for the cast in getView to succeed.
	 */
	private final List list;

	AttachmentAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast expects recycled views to be the TextViews this adapter created.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			row.setTextColor(Color.BLACK);
			row.setPadding(10, 10, 10, 10);
		}
		Attachment attachment = (Attachment) list.get(position);
		// For example, name "app.apk" with version "" shows "app.apk " with a trailing space, and
		// a null version prints as "null".
		row.setText(attachment.getName() + " " + attachment.getVersion());
		return row;
	}
}
