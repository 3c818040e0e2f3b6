package com.c35.eq.adapter;

import android.content.Context;

import com.c35.eq.R;

/**
 * Rows of ExitSelectDialogFragment: 0 exits the app, 1 logs out.
 */
public class ExitMenuAdapter extends DialogMenuAdapter {

	public ExitMenuAdapter(Context context) {
		super(context, R.string.exit_menu_exit, R.string.exit_menu_logout);
	}
}
