/*
 * Settings screen with four rows that all route to one click handler keyed by view id. Three rows
 * open the MyInfo, MsgSettings and About activities. The logout row does not log out directly; it
 * shows ExitSelectDialogFragment instead.
 */
package com.c35.eq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.c35.eq.R;
import com.c35.eq.activity.AboutActivity;
import com.c35.eq.activity.MsgSettingsActivity;
import com.c35.eq.activity.MyInfoActivity;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
	
	private final String TAG = SettingsFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View contentView = inflater.inflate(R.layout.fragment_settings, container, false);
		// All four rows share this fragment as their listener; onClick tells them apart by view
		// id.
		contentView.findViewById(R.id.settings_my_info).setOnClickListener(this);
		contentView.findViewById(R.id.settings_msg_settings).setOnClickListener(this);
		contentView.findViewById(R.id.settings_about).setOnClickListener(this);
		contentView.findViewById(R.id.settings_logout).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Ids not listed fall to default and are ignored.
		switch (v.getId()) {
		//个人信息
		case R.id.settings_my_info:
			intent = new Intent(getActivity(),MyInfoActivity.class);
			startActivity(intent);
			break;
		//消息设置
		case R.id.settings_msg_settings:
			intent = new Intent(getActivity(),MsgSettingsActivity.class);
			startActivity(intent);
			break;
			//关于
		case R.id.settings_about:
			intent = new Intent(getActivity(),AboutActivity.class);
			startActivity(intent);
			break;
			//退出登陆
		case R.id.settings_logout:
			// Logout goes through a dialog rather than acting at once.
			ExitSelectDialogFragment.show(getActivity(), getFragmentManager());
			break;

		default:
			break;
		}
	}
}
