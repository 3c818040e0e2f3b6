/*
 * Shows a chooser listing the PersonPhoneMenuAdapter entries and forwards a tap to the listener
 * passed to show, then closes. The listener is kept in a static field, so the most recent show
 * call decides where taps go.
 */
package com.c35.eq.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import com.c35.eq.R;
import com.c35.eq.adapter.PersonPhoneMenuAdapter;

public class PhoneSelectDialogFragment extends BaseDialogFragment {
	/**
	 * Static and overwritten by each show call; when it is null, taps do nothing and the dialog
	 * stays open.
	 */
	private static AdapterView.OnItemClickListener mlistener;
	public static String TAG = PhoneSelectDialogFragment.class.getSimpleName();
	public static void show( AdapterView.OnItemClickListener listener,FragmentManager mFragmentManager) {
		PhoneSelectDialogFragment dialog = new PhoneSelectDialogFragment();
		mlistener=listener;
		dialog.show(mFragmentManager, TAG);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		PersonPhoneMenuAdapter adapter=new PersonPhoneMenuAdapter(getActivity());
		builder.setTitle(R.string.select);
		builder.setItems(adapter, 0, new AdapterView.OnItemClickListener() {

			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismisses only after forwarding, so a null listener leaves the dialog open.
				if(mlistener!=null){
					mlistener.onItemClick(parent, view, position, id);
					PhoneSelectDialogFragment.this.dismiss();
				}
			}
		});
		return builder;
	}
}
