package com.c35.eq.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.c35.eq.BaseConfig;
import com.c35.eq.EQApp;
import com.c35.eq.R;
import com.c35.eq.entity.PhotoFolderItem;
import com.c35.eq.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选择图片：列出手机里的图片文件夹，点击文件夹进入PhotoChildActivity选图，选好后把结果（EQApp.selectedImages）返回给聊天界面。
 */
public class PhotoParentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String PHOTO_FOLDER_NAME = "PHOTO_FOLDER_NAME";
	public static final String PHOTO_PATHS = "PHOTO_PATHS";

	private ListView mListView;
	private TextView mEmptyText;
	private List<PhotoFolderItem> mFolderItems = new ArrayList<PhotoFolderItem>();
	private LinkedHashMap<String, ArrayList<String>> mFolderImages = new LinkedHashMap<String, ArrayList<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_parent);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.photo_select_title);
		mListView = (ListView) findViewById(R.id.photo_parent_listview);
		mEmptyText = (TextView) findViewById(R.id.photo_parent_empty_view);
		mListView.setOnItemClickListener(this);
		loadFolders();
	}

	/** 从媒体库读取图片，按所在文件夹分组 **/
	private void loadFolders() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				if (cursor == null) {
					return null;
				}
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					File parent = new File(path).getParentFile();
					if (parent == null) {
						continue;
					}
					ArrayList<String> paths = mFolderImages.get(parent.getAbsolutePath());
					if (paths == null) {
						paths = new ArrayList<String>();
						mFolderImages.put(parent.getAbsolutePath(), paths);
						PhotoFolderItem item = new PhotoFolderItem();
						item.folderName = parent.getName();
						item.topImagePath = path;
						mFolderItems.add(item);
					}
					paths.add(path);
				}
				cursor.close();
				int i = 0;
				for (ArrayList<String> paths : mFolderImages.values()) {
					mFolderItems.get(i++).imageCounts = paths.size();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mListView.setAdapter(new PhotoFolderAdapter());
				mListView.setEmptyView(mEmptyText);
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PhotoChildActivity.class);
		intent.putExtra(PHOTO_FOLDER_NAME, mFolderItems.get(position).folderName);
		intent.putStringArrayListExtra(PHOTO_PATHS, new ArrayList<ArrayList<String>>(mFolderImages.values()).get(position));
		startActivityForResult(intent, BaseConfig.PIC_SELECT_CHILD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BaseConfig.PIC_SELECT_CHILD && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// 取消选择：清空已选的图片
		EQApp.selectedImages.clear();
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private class PhotoFolderAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(PhotoParentActivity.this);

		@Override
		public int getCount() {
			return mFolderItems.size();
		}

		@Override
		public PhotoFolderItem getItem(int position) {
			return mFolderItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.photo_parent_item, null);
			}
			PhotoFolderItem item = mFolderItems.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.photo_parent_item_img);
			Bitmap cover = ImageUtil.decodeThumbBitmapForFile(item.topImagePath, 100, 100);
			if (cover != null) {
				img.setImageBitmap(cover);
			} else {
				img.setImageResource(R.drawable.ico_big_def);
			}
			((TextView) convertView.findViewById(R.id.photo_parent_item_name)).setText(item.folderName);
			((TextView) convertView.findViewById(R.id.photo_parent_item_count)).setText(
					String.format(getString(R.string.photo_folder_count), item.imageCounts));
			return convertView;
		}
	}
}
