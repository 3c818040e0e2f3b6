package com.c35.eq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.c35.eq.R;

/**
 * 手机号码菜单：第0行拨打电话，第1行发送短信（顺序由PersonalInfoActivity/ChatInfoActivity的onItemClick决定）
 */
public class PersonPhoneMenuAdapter extends BaseAdapter {

	private static final int[] ITEMS = { R.string.phone_menu_call, R.string.phone_menu_sms };
	private Context context;

	public PersonPhoneMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ITEMS.length;
	}

	@Override
	public Object getItem(int position) {
		return context.getString(ITEMS[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.custom_dialog_item_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.custom_list_item_text)).setText(ITEMS[position]);
		return convertView;
	}
}
