/*
 * Shows a choice list built by ExitMenuAdapter, where the chosen row decides between exiting the
 * app and logging out, and then the dialog closes.
 */
package com.c35.eq.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import com.c35.eq.EQApp;
import com.c35.eq.R;
import com.c35.eq.adapter.ExitMenuAdapter;

public class ExitSelectDialogFragment extends BaseDialogFragment {
    public static String TAG = ExitSelectDialogFragment.class.getSimpleName();
    
    /**
     * Static so the item listener can reach the context passed to show; each show call replaces
     * it.
     */
    private static Context mContext;
    
    public static void show(Context context, FragmentManager manager) {
        ExitSelectDialogFragment dlg = new ExitSelectDialogFragment();
        mContext = context;
        dlg.show(manager, TAG);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Builder build(Builder builder) {
    	
        ExitMenuAdapter exitMenuAdapter = new ExitMenuAdapter(this.getActivity());
        builder.setTitle(R.string.select);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 calls exitApp and every other row calls logout with 0, both using the
				// context from the latest show call.
				if(position == 0){
					EQApp.exitApp(mContext);
				}else{
					EQApp.logout(mContext, 0);
				}
				dismiss();
			}
		};
		builder.setItems(exitMenuAdapter,0,listener);
        return builder;
    }
}
