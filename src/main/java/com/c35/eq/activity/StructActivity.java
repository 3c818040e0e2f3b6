/*
 * Shows the enterprise organisation tree as an expandable list. After onGetEqCoreDone supplies
 * mCore, a background task fetches the tree; topList, which starts as the top-level items, becomes
 * what the adapter shows, and allList is the flat pool of all items. Tapping a department inserts
 * or removes its descendants in topList in place. Tapping an employee opens a chat, and tapping an
 * avatar opens that person's profile.
 */
package com.c35.eq.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.c35.eq.R;
import com.c35.eq.adapter.EQListViewAdapter;
import com.c35.eq.entity.EQStructItem;
import com.c35.eq.modules.EqRosterTree;
import com.c35.eq.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class StructActivity extends BindOnCreateActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private PinnedSectionListView listView;
	private EQListViewAdapter listViewAdapter = null;
	private View progressView;
	
	/**
	 * Visible rows in display order; onItemClick inserts rows into and removes rows from this
	 * list.
	 */
	private List<EQStructItem> topList = new ArrayList<EQStructItem>();
	/**
	 * Every tree item; expanding a department searches this list for children by parent id.
	 */
	private List<EQStructItem> allList= new ArrayList<EQStructItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_struct);
		initView();
	}
	
	@Override
	protected void onGetEqCoreDone() {
		super.onGetEqCoreDone();
		if (mCore == null) {
			Log.e(TAG, "mCore is null");
			finish();
		} else {
			initData();
		}
	}
	
	private void initView(){
		actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View customNav = mInflater.inflate(R.layout.actionbar_search_layout, null);
		ImageView actionBtn = (ImageView) customNav.findViewById(R.id.actionbar_search_btn);
		actionBtn.setOnClickListener(this);
		ActionBar.LayoutParams lyp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		lyp.gravity = Gravity.RIGHT;
		actionBar.setCustomView(customNav, lyp);
		
		listView = (PinnedSectionListView) findViewById(R.id.struct_listview);
		listView.setOnItemClickListener(this);
		progressView = findViewById(R.id.struct_progress_view);
	}
	
	private void initData(){
		new AsyncTask<String, Integer, String>() {
				private EqRosterTree.StructTree structTreeItems = null;
				@Override
				protected void onPreExecute() {
					Log.i(TAG, "AsyncTask开始执行");
					progressView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				
				// 在后台线程中执行
				@Override
				protected String doInBackground(String... params) {
					Log.i(TAG, "后台执行操作");
					// Only the fetch runs off the main thread; the lists are taken from the tree
					// in onPostExecute.
					structTreeItems = mCore.mEnterpriseInfoModule.getStructItems();
					return null;
				}
				
				// 任务完成后执行,传入参数是doInBackground的返回值
				protected void onPostExecute(String result) {
					Log.i(TAG, "完成执行");
					topList = structTreeItems.getTopStructItems();
					allList = structTreeItems.getAllStructItems();
					
					// The activity is passed as the click listener, so the avatar clicks handled
					// in onClick come from the adapter's rows.
					listViewAdapter = new EQListViewAdapter(StructActivity.this, topList,StructActivity.this);
					listView.setAdapter(listViewAdapter);
					progressView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// 1: 员工项
		if (topList.get(position).getType() == 1) {
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("EMPLOYEE_ID", topList.get(position).getEmployeeInfo().getEmployeeID());
			startActivity(intent);
		} else {
			// Collapsing removes the contiguous run of rows after the department whose level is
			// deeper than its own, so nested sub-departments go as well. For example, with a
			// level-1 department at position 2, level-2 rows at 3 and 4, a level-3 row at 5 and a
			// level-1 row at 6, rows 3 to 5 are removed.
			if (topList.get(position).isExpand()) {
				topList.get(position).setExpand(false);
				EQStructItem mData = topList.get(position);
				ArrayList<EQStructItem> temp = new ArrayList<EQStructItem>();
				for (int i = position + 1; i < topList.size(); i++) {
					if (mData.getLevel() < topList.get(i).getLevel()) {
						temp.add(topList.get(i));
					} else {
						break;
					}
				}
				topList.removeAll(temp);
			} else {
				topList.get(position).setExpand(true);
				// Expanding inserts the direct children right after the department, in allList
				// order, at positions position+1, position+2 and so on. Grandchildren are not
				// added because each child starts collapsed.
				int j = 1;
				for (EQStructItem mData : allList) {
					if (mData.getParentId().equals(topList.get(position).getId())) {
						// 子项初始为收起状态
						mData.setExpand(false);
						topList.add(position + j, mData);
						j++;
					}
				}
			}
			listViewAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_search_btn:
				Intent intent = new Intent(this, SearchActivity.class);
				startActivity(intent);
				break;

			case R.id.struct_listview_employee_item_avater:
				Intent intent2 = new Intent(this, PersonalInfoActivity.class);
				// The avatar view's tag carries the employee id passed to the profile screen.
				intent2.putExtra("EMPLOYEE_ID", (String) v.getTag());
				startActivity(intent2);
				break;
		}
	}

}
