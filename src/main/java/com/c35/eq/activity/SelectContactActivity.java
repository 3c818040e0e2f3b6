/*
 * Lets the user pick up to 50 colleagues from the enterprise contact list and keeps the picks in
 * the app-wide EQApp.selectedContactItems map, keyed by email. onCreate builds the views and shows
 * only the progress view. Once onGetEqCoreDone supplies mCore, initData loads the contacts on a
 * background task and marks the ones already in the map. Typing in the search box filters the
 * adapter, the side bar jumps to a letter section, and taps toggle selection by position in
 * mfilteredItems. The finish button returns RESULT_OK to its caller or opens
 * CreateDiscussGroupActivity, and backing out with a non-empty selection asks for confirmation
 * before clearing it.
 */
package com.c35.eq.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.c35.eq.EQApp;
import com.c35.eq.R;
import com.c35.eq.adapter.SelectContactListViewAdapter;
import com.c35.eq.entity.EQContactItem;
import com.c35.eq.entity.SelectContactItem;
import com.c35.eq.fragment.SimpleDialogFragment;
import com.c35.eq.interfaces.ISimpleDialogListener;
import com.c35.eq.server.internal.protobuf.RosterListProtocol;
import com.c35.eq.utils.SPUtil;
import com.c35.eq.utils.ToastUtil;
import com.c35.eq.widget.MainMenuActionProvider;
import com.c35.eq.widget.SideBar;

import java.util.ArrayList;
import java.util.Locale;

public class SelectContactActivity extends BindOnCreateActivity implements View.OnClickListener,
		SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener, ISimpleDialogListener {
	/**
	 * Full contact list from the last load; ListFilter always searches this list, never the
	 * filtered one.
	 */
	private ArrayList<SelectContactItem> mContactItems = new ArrayList<SelectContactItem>();
	/**
	 * The list the current adapter shows, so list positions in onItemClick index into this list,
	 * not into mContactItems.
	 */
	private ArrayList<SelectContactItem> mfilteredItems = new ArrayList<SelectContactItem>();
	private SelectContactListViewAdapter mListViewAdapter;
	private ListView mListView;
	private EditText mSearchEdit;
	private TextView mScrollTipView;
	private SideBar mSideBar;
	private Button actionBtn;

	private View contentView;
	private View emptyView;
	private View progressView;

	/**
	 * Caller tag from the SELECT_CONTACT_FROM extra, compared with class simple names to choose
	 * pre-selection and finish behaviour; stays null when there are no extras.
	 */
	private String fromFlag;

	/**
	 * Request code given to the confirmation dialog built in backAction.
	 */
	private final int BACK_REQUEST_CODE = 111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fromFlag = bundle.getString("SELECT_CONTACT_FROM");
		}
		// Keeps the keyboard hidden when the screen opens, even though the search box is part of
		// the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_select_contact);
		initView();
	}

	@Override
	protected void onGetEqCoreDone() {
		super.onGetEqCoreDone();
		// initData reads mCore, so loading waits until this callback; with no core the screen
		// closes.
		if (mCore == null) {
			Log.e(TAG, "mCore is null");
			finish();
		} else {
			initData();
		}
	}

	private void initView() {
		actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View customNav = mInflater.inflate(R.layout.actionbar_btn_layout, null);
		actionBtn = (Button) customNav.findViewById(R.id.actionbar_btn);
		actionBtn.setOnClickListener(this);
		ActionBar.LayoutParams lyp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		lyp.gravity = Gravity.RIGHT;
		actionBar.setCustomView(customNav, lyp);
		// The button label shows the current selection count, so the map may already hold entries
		// from an earlier screen.
		actionBtn.setText(String.format(getResources().getString(R.string.select_contact_finish),
				"" + EQApp.selectedContactItems.size()));

		contentView = findViewById(R.id.select_contact_content_view);
		emptyView = findViewById(R.id.select_contact_empty_view);
		progressView = findViewById(R.id.select_contact_progress_view);

		mSearchEdit = (EditText) findViewById(R.id.select_contact_search_edit);
		mSearchEdit.addTextChangedListener(filterTextWatcher);
		mListView = (ListView) findViewById(R.id.select_contact_listview);
		mListView.setOnItemClickListener(this);

		mSideBar = (SideBar) findViewById(R.id.select_contact_listview_sidebar);
		mSideBar.setOnTouchingLetterChangedListener(this);
		mScrollTipView = (TextView) findViewById(R.id.select_contact_listview_section_show);
		mScrollTipView.setVisibility(View.INVISIBLE);
		mSideBar.setTextView(mScrollTipView);

		// Until loading ends only the progress view is visible; onPostExecute swaps in the content
		// view or the empty view.
		contentView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
	}

	private void initData() {
		// When opened from the main menu, the selection restarts with only the logged-in user. The
		// user cannot untick that entry in onItemClick, so the count starts at 1.
		if ((fromFlag != null) && fromFlag.equals(MainMenuActionProvider.class.getSimpleName())) {
			EQApp.selectedContactItems.clear();
			RosterListProtocol.EmployeeInfoMessage employeeInfo = mCore.mEnterpriseInfoModule.getEmployeeInfoByEmail(SPUtil.getString(
					"LOGIN_ACCOUNT", ""));
			String pinyin = mCore.mEnterpriseInfoModule.getPinYinByName(employeeInfo.getName());
			EQContactItem tmp = new EQContactItem(employeeInfo,
					RosterListProtocol.UserStatusType.USER_STATUS_TYPE_OFFLINE, pinyin);
			EQApp.selectedContactItems.put(SPUtil.getString("LOGIN_ACCOUNT", ""), new SelectContactItem(true, tmp));
			actionBtn.setText(String.format(getResources().getString(R.string.select_contact_finish),
					"" + EQApp.selectedContactItems.size()));
		}

		new AsyncTask<String, Integer, ArrayList<SelectContactItem>>() {

			@Override
			protected ArrayList<SelectContactItem> doInBackground(String... params) {
				ArrayList<EQContactItem> contactItems = mCore.mEnterpriseInfoModule.getContactItems();
				ArrayList<SelectContactItem> tmpContactItems = new ArrayList<SelectContactItem>();
				// A contact starts ticked if its email is already a key in the shared map, for
				// example the account added above or picks kept from the calling screen.
				for (EQContactItem item : contactItems) {
					SelectContactItem tmp = new SelectContactItem(false, item);
					if (EQApp.selectedContactItems.keySet().contains(item.getEmail())) {
						tmp.setSelected(true);
					} else {
						tmp.setSelected(false);
					}
					tmpContactItems.add(tmp);
				}
				return tmpContactItems;
			}

			protected void onPostExecute(ArrayList<SelectContactItem> result) {
				mContactItems.clear();
				// Both fields point to the same result list, so the adapter starts by showing
				// every contact.
				mContactItems = result;
				mfilteredItems = result;
				if (result == null) {
					ToastUtil.showToast(R.string.no_data);
					Log.e(TAG, "Not found data!");
					contentView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.GONE);
				} else {
					// The first load creates the adapter. Any later load only notifies the
					// existing adapter, which is still bound to the list it was built with.
					if (mListViewAdapter == null) {
						mListViewAdapter = new SelectContactListViewAdapter(SelectContactActivity.this, mfilteredItems);
						mListView.setAdapter(mListViewAdapter);
					} else {
						mListViewAdapter.notifyDataSetChanged();
					}
					contentView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					progressView.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// Filtering is skipped until the first load has created the adapter.
			if ((mListViewAdapter != null) && (str != null)) {
				mListViewAdapter.getFilter().filter(str);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	public class ListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			synchronized (this) {
				// A null or empty query returns the whole contact list.
				if ((constraint == null) || (constraint.toString().length() <= 0)) {
					result.count = mContactItems.size();
					result.values = mContactItems;
				} else {
					ArrayList<SelectContactItem> filt = new ArrayList<SelectContactItem>();
					for (int i = 0; i < mContactItems.size(); i++) {
						SelectContactItem item = mContactItems.get(i);
						// Names are lowercased before matching but the email local part is not.
						// For example, the query "Li" becomes "li", which matches the name "Li
						// Wei" and the local part "lisa" of "lisa@host" but not "LIN@host".
						String str = constraint.toString().toLowerCase(Locale.getDefault());
						String preEmail = item.getEmail().substring(0, item.getEmail().indexOf("@"));
						if (item.getName().toLowerCase(Locale.getDefault()).contains(str) || preEmail.contains(str)) {
							filt.add(item);
						}
					}
					result.count = filt.size();
					result.values = filt;
				}
				return result;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// A new adapter is built for each result rather than notifying the old one, and
			// mfilteredItems is replaced so that click positions match the new list.
			mfilteredItems = (ArrayList<SelectContactItem>) results.values;
			mListViewAdapter = new SelectContactListViewAdapter(SelectContactActivity.this, mfilteredItems);
			mListView.setAdapter(mListViewAdapter);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			backAction();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down half of Back is consumed, so the release event does not trigger
		// backAction a second time.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			backAction();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void backAction(){
		// A non-empty selection needs confirmation through the dialog. onPositiveButtonClicked
		// clears the map and closes the screen, and cancel leaves everything unchanged.
		if (EQApp.selectedContactItems.size() > 0) {
			SimpleDialogFragment
					.createBuilder(this, getSupportFragmentManager())
					.setPositiveButtonText(android.R.string.ok)
					.setNegativeButtonText(android.R.string.cancel)
					.setTitle(R.string.warm_prompt)
					.setMessage(R.string.create_discuss_group_give_up_create)
					.setRequestCode(BACK_REQUEST_CODE).show();
		} else {
			EQApp.selectedContactItems.clear();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Returning to DiscussGroupInfoActivity sends an empty result intent. In both branches the
		// picks remain in EQApp.selectedContactItems, which this method does not clear.
		if ((fromFlag != null) && fromFlag.equals(DiscussGroupInfoActivity.class.getSimpleName())) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent intent = new Intent(this, CreateDiscussGroupActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Only the first character of the touched section label is used. A position of -1 means no
		// contact falls in that section, so the list does not move.
		int position = mListViewAdapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			mListView.setSelection(position);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SelectContactItem item = mfilteredItems.get(position);
		String email = SPUtil.getString("LOGIN_ACCOUNT", "");
		// The logged-in user can never be selected or deselected here; the tap only shows a hint.
		if (email.equals(item.getEmail())) {
			ToastUtil.showToast(R.string.select_contact_disabilit_for_myself);
		} else {
			if (EQApp.selectedContactItems.keySet().contains(item.getEmail())) {
				EQApp.selectedContactItems.remove(item.getEmail());
				mListViewAdapter.setSelectedItem(position);
				actionBtn.setText(String.format(getResources().getString(R.string.select_contact_finish),
						"" + EQApp.selectedContactItems.size()));
			} else {
				// 最多可选 50 人
				if (EQApp.selectedContactItems.size() < 50) {
					mListViewAdapter.setSelectedItem(position);
					actionBtn.setText(String.format(getResources().getString(R.string.select_contact_finish), ""
							+ EQApp.selectedContactItems.size()));
					EQApp.selectedContactItems.put(item.getEmail(), item);
				} else {
					ToastUtil.showToast(R.string.select_contact_max_select_hint);
				}
			}
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		EQApp.selectedContactItems.clear();
		finish();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

}
