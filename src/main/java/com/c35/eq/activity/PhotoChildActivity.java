package com.c35.eq.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.c35.eq.EQApp;
import com.c35.eq.R;
import com.c35.eq.adapter.PhotoChildAdapter;
import com.c35.eq.interfaces.OnPhotoSelectedListener;

import java.util.ArrayList;

/**
 * 一个文件夹里的图片网格（PhotoParentActivity以PIC_SELECT_CHILD启动），勾选的图片记在EQApp.selectedImages里，点发送返回RESULT_OK。
 */
public class PhotoChildActivity extends BaseActivity implements OnPhotoSelectedListener, View.OnClickListener {
	private Button mSendBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_child);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getIntent().getStringExtra(PhotoParentActivity.PHOTO_FOLDER_NAME));
		ArrayList<String> paths = getIntent().getStringArrayListExtra(PhotoParentActivity.PHOTO_PATHS);
		if (paths == null) {
			paths = new ArrayList<String>();
		}
		GridView gridView = (GridView) findViewById(R.id.photo_child_gridview);
		gridView.setAdapter(new PhotoChildAdapter(this, paths, gridView, this));
		mSendBtn = (Button) findViewById(R.id.photo_child_send_btn);
		mSendBtn.setOnClickListener(this);
		refreshSendBtn();
	}

	@Override
	public void onPhotoSelectedChange(String path, boolean selected) {
		if (selected) {
			if (!EQApp.selectedImages.contains(path)) {
				EQApp.selectedImages.add(path);
			}
		} else {
			EQApp.selectedImages.remove(path);
		}
		refreshSendBtn();
	}

	private void refreshSendBtn() {
		mSendBtn.setText(String.format(getString(R.string.photo_send), "" + EQApp.selectedImages.size()));
		mSendBtn.setEnabled(EQApp.selectedImages.size() > 0);
	}

	@Override
	public void onClick(View v) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
