/*
 * Binds the app items held by C35AppList to rows and recycles row views. Each row's button follows
 * the item's installed flag at bind time. When installed, the button launches the package's named
 * activity in a new task; otherwise it starts a download through C35AppList.
 */
package com.c35.eq.cloud;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.c35.eq.R;

/**
 * 每个应用一行：已安装的“打开”，未安装的“下载”
 */
class AppListAdapter extends BaseAdapter {

	private final C35AppList list;
	private final LayoutInflater inflater;

	AppListAdapter(C35AppList list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.appItems.size();
	}

	@Override
	public Object getItem(int position) {
		return list.appItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still shows its old item, so every field below is bound again, including
		// the click listener.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.c35_list_item, parent, false);
		final AppItem item = (AppItem) getItem(position);
		((ImageView) row.findViewById(R.id.c35app_icon)).setImageResource(item.getIconResId());
		((TextView) row.findViewById(R.id.c35app_name)).setText(item.getName());
		((TextView) row.findViewById(R.id.c35app_desc)).setText(item.getDescription());
		Button button = (Button) row.findViewById(R.id.function_button);
		button.setText(item.isInstalled() ? R.string.c35app_open : R.string.c35app_download);
		// A fresh listener is set on each bind so that a recycled button acts on the current item,
		// not the one it showed before.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isInstalled()) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					// An explicit component from package and activity names; NEW_TASK is needed to
					// start another app's activity in its own task.
					intent.setClassName(item.getPackageName(), item.getActivityClassName());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					list.startActivity(intent);
				} else {
					C35AppList.startAppDownload(list, item);
				}
			}
		});
		return row;
	}
}
