package com.c35.eq.adapter;

import android.content.Context;

import com.c35.eq.R;

/**
 * Rows of the avatar menu (PicSelectDialogFragment): 0 = choose from the gallery, 1 = take a photo.
 * MyInfoActivity.onItemClick acts on the position.
 */
public class MyInfoImgMenuAdapter extends DialogMenuAdapter {

	public MyInfoImgMenuAdapter(Context context) {
		super(context, R.string.pic_menu_gallery, R.string.pic_menu_camera);
	}
}
