/*
 * Shows the long-press menu for one message item. show stores the core, context and item in static
 * fields before showing the dialog, and build reads them from there. Only one item is held at a
 * time, so each show call replaces the previous one. The menu labels come from the
 * msg_list_item_menu array. Choice 0 opens an info screen chosen by message type, choice 1 deletes
 * the item through the message manager, and every choice dismisses the dialog.
 */
package com.c35.eq.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.c35.eq.MsgType;
import com.c35.eq.R;
import com.c35.eq.activity.DiscussGroupInfoActivity;
import com.c35.eq.activity.PersonalInfoActivity;
import com.c35.eq.entity.EQMessageItem;
import com.c35.eq.modules.EqCore;

public class MsgSelectDialogFragment extends BaseDialogFragment {
	
	/**
	 * Static, so these fields are shared by all instances. They must be set, as show does, before
	 * build runs.
	 */
	private static Context mContext;
	private static EQMessageItem mEQMessageItem;
	private static EqCore mCore;
	public static String TAG = MsgSelectDialogFragment.class.getSimpleName();

	public static void show(EqCore eqCore,Context context,
			FragmentManager mFragmentManager,EQMessageItem dialogItem) {
		MsgSelectDialogFragment dialog = new MsgSelectDialogFragment();
		mContext = context;
		mCore = eqCore;
		mEQMessageItem = dialogItem;
		dialog.show(mFragmentManager, TAG);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		String[] strs = getResources().getStringArray(R.array.msg_list_item_menu);
		// The dialog title is the item's name.
		builder.setTitle(mEQMessageItem.getName());
		ListAdapter adapter = new ArrayAdapter<String>(getActivity(), 
				R.layout.custom_dialog_item_list,R.id.custom_list_item_text, strs);
		
		builder.setItems(adapter, 0, new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of the entries in msg_list_item_menu.
				switch (position) {
				case 0:
					if(mEQMessageItem.getMsgType() == MsgType.TEXT_MSG_TYPE){
						Intent intent =new Intent(mContext, PersonalInfoActivity.class);
						intent.putExtra("EMPLOYEE_ID", mEQMessageItem.getSourceId());
						startActivity(intent);
					}else if(mEQMessageItem.getMsgType() == MsgType.DISCUSSION_MSG_TYPE){
						Intent intent = new Intent(mContext,DiscussGroupInfoActivity.class);
						// parseInt throws NumberFormatException if the source id is not a decimal
						// integer.
						intent.putExtra("DISCUSS_GROUP_ID", Integer.parseInt(mEQMessageItem.getSourceId()));
						startActivity(intent);
					}
					break;
				case 1:
					// The delete goes through the message manager; this dialog does not touch the
					// list view itself.
					mCore.mMessageManager.deleteMsgItem(mEQMessageItem);
					break;

				default:
					break;
				}
				// Runs after every position, including unknown ones, so any choice closes the
				// dialog.
				MsgSelectDialogFragment.this.dismiss();
			}
		});
		return builder;
	}
}
