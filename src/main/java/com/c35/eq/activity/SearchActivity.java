package com.c35.eq.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.c35.eq.BaseConfig;
import com.c35.eq.R;
import com.c35.eq.entity.EQSearchItem;
import com.c35.eq.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联系人：按姓名或邮箱@前的部分在本地企业通讯录中查找，点击结果打开个人资料
 */
public class SearchActivity extends BindOnCreateActivity implements AdapterView.OnItemClickListener {

	private EditText searchEdit;
	private ListView listView;
	private View emptyView;
	private List<EQSearchItem> searchItems = new ArrayList<EQSearchItem>();
	private SearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		actionBar.setDisplayHomeAsUpEnabled(true);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		listView = (ListView) findViewById(R.id.search_listview);
		emptyView = findViewById(R.id.search_empty_view);
		adapter = new SearchAdapter(this, searchItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onGetEqCoreDone() {
		super.onGetEqCoreDone();
		if (mCore == null) {
			Log.e(TAG, "mCore is null");
			finish();
		} else {
			searchEdit.addTextChangedListener(textWatcher);
			search(searchEdit.getText().toString());
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			search(s.toString());
		}
	};

	private void search(String key) {
		key = key.trim();
		searchItems.clear();
		// 空的搜索框不列出任何人
		if (!key.equals("")) {
			searchItems.addAll(mCore.mEnterpriseInfoModule.searchFromLocal(key));
		}
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(!key.equals("") && searchItems.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PersonalInfoActivity.class);
		intent.putExtra("EMPLOYEE_ID", searchItems.get(position).getUserId());
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private static class SearchAdapter extends BaseAdapter {
		private Context context;
		private List<EQSearchItem> items;

		SearchAdapter(Context context, List<EQSearchItem> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.search_listview_item, parent, false);
			}
			EQSearchItem item = items.get(position);
			ImageView avatarImg = (ImageView) convertView.findViewById(R.id.search_listview_item_avatar);
			((TextView) convertView.findViewById(R.id.search_listview_item_name)).setText(item.getName());
			Bitmap bitmap = null;
			if (item.getAvatarId() != null && !item.getAvatarId().equals("")) {
				bitmap = ImageUtil.getBitmapFromSD(BaseConfig.IMG_DIR + item.getAvatarId());
			}
			if (bitmap != null) {
				avatarImg.setImageBitmap(bitmap);
			} else {
				avatarImg.setImageResource(R.drawable.ico_def_avatar);
			}
			return convertView;
		}
	}
}
