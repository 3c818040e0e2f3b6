/*
 * Shows the contact list with a letter sidebar and buttons to the structure and discussion
 * screens. A load starts only when a core is set, the view exists and the core marks enterprise
 * data as prepared. tryToShowData checks these and is called from view creation, core injection
 * and core events. A background task fetches contacts and starts avatar downloads, then fills the
 * list on the UI thread. An atomic flag allows one load at a time, and each finished avatar
 * download refreshes the list.
 */
package com.c35.eq.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.c35.eq.BaseConfig;
import com.c35.eq.EqEvents;
import com.c35.eq.R;
import com.c35.eq.XObserver;
import com.c35.eq.activity.DiscussGroupActivity;
import com.c35.eq.activity.MainActivity;
import com.c35.eq.activity.PersonalInfoActivity;
import com.c35.eq.activity.StructActivity;
import com.c35.eq.adapter.ContactsListAdapter;
import com.c35.eq.entity.EQContactItem;
import com.c35.eq.interfaces.DownloadImageHandler;
import com.c35.eq.utils.ImageUtil;
import com.c35.eq.widget.SideBar;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContactsFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener , XObserver , SideBar.OnTouchingLetterChangedListener {

	private final String TAG = ContactsFragment.class.getSimpleName();
	
	private View myView;
	private ListView listView;
	// 人员列表
	private ArrayList<EQContactItem> contactItems = new ArrayList<EQContactItem>();
	private ContactsListAdapter contactsListAdapter;
	
	//异步任务中，标示数据加载状态，加载中为true,完成为false;
	private final AtomicBoolean loadingDataInBackgroundFlag = new AtomicBoolean(false);
	/**
	 * True between onCreateView and onDestroyView; results arriving while it is false are dropped,
	 * so no detached view is touched.
	 */
	private boolean mAvailableFlag = false;
	
	private View mContentView;
	private View mProgressView;
	private SideBar sideBarView;
	private TextView scrollTipView;
	
	public ContactsFragment() {
		Log.i(TAG, "ContactsFragment");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// Takes the core from the hosting activity, so the host must be MainActivity; this does
		// not register for core events, which only onGetEqCoreDone does.
		this.mCore = ((MainActivity)(this.getActivity())).getCore();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		myView = inflater.inflate(R.layout.fragment_contacts, container, false);
		mContentView = myView.findViewById(R.id.contacts_content_view);
		mProgressView = myView.findViewById(R.id.contacts_progress_view);
		
		mContentView.setVisibility(View.GONE);
		mProgressView.setVisibility(View.VISIBLE);
		
		listView = (ListView) myView.findViewById(R.id.contacts_listview);
		listView.setOnItemClickListener(this);
		sideBarView = (SideBar)myView.findViewById(R.id.contacts_listview_sidebar);
		
		sideBarView.setOnTouchingLetterChangedListener(this);
		scrollTipView = (TextView)myView.findViewById(R.id.contacts_listview_section_show);
		scrollTipView.setVisibility(View.INVISIBLE);
		myView.findViewById(R.id.contacts_organi_struct).setOnClickListener(this);
		myView.findViewById(R.id.contacts_organi_discuss).setOnClickListener(this);
		
		sideBarView.setTextView(scrollTipView);
		
		mAvailableFlag = true;
		tryToShowData();
		
		return myView;
	}
	
	public static final int UPDATE_VIEW_TIPS = 1; // 显示提示框
	public static final int HIDDEN_VIEW_TIPS = 2;

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestoryView");
		super.onDestroyView();
		// Later background results are now ignored, while the event registration stays until
		// onDestroy.
		mAvailableFlag = false;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
	}
	
	@Override
	protected void onGetEqCoreDone() {
		Log.i(TAG, "onGetEqCoreDone");
		// Clears the loading flag so the load started below is not blocked by an earlier one.
		loadingDataInBackgroundFlag.set(false);
		if (this.mCore != null) {
			// Registering means data-ready events re-run tryToShowData; onDestroy removes it.
			this.mCore.mListeners.add(this);
			tryToShowData();
		}
	}
	
	private void tryToShowData(){
		// If any condition fails the call does nothing, and a later view creation, core injection
		// or event retries.
		if(mCore != null && mAvailableFlag && mCore.mEnterpriseInfoModule.mEnterpriseInfoPreparedFlag.get()){
			showData();
		}
	}
	
	private void showData(){
		// Only the caller that flips the flag from false to true starts a task; calls made while
		// loading return at once.
		if(loadingDataInBackgroundFlag.compareAndSet(false, true)){
			new AsyncTask<String, Integer, ArrayList<EQContactItem>>(){			
				@Override
				protected ArrayList<EQContactItem> doInBackground(String... params) {
					Log.i(TAG, "后台加载人员列表");
					// Runs off the UI thread; avatar downloads are only started here and finish
					// later through downloadImageHandler.
					ArrayList<EQContactItem> tmpContactItems = mCore.mEnterpriseInfoModule.getContactItems();
					for (EQContactItem contact : tmpContactItems) {
						downloadImage(contact.getAvatar());
					}
					return tmpContactItems;
				}
				
				@Override
				protected void onPostExecute(ArrayList<EQContactItem> result) {
					Log.i(TAG, "完成加载人员列表");
					// The flag is cleared before the view check, so a result for a destroyed view
					// still frees the next load.
					loadingDataInBackgroundFlag.set(false);
					if(mAvailableFlag){
						// A null or empty result leaves the spinner showing and the old rows
						// intact.
						if(result != null && result.size() != 0){
							Log.i(TAG, "人员列表大小:" + result.size());
						}else{
							Log.e(TAG, "Not found data!");
							return;
						}
						// Refilled in place, since the adapter was built with this same list
						// object.
						contactItems.clear();
						contactItems.addAll(result);
						
						// A view made again after onDestroyView has a new ListView without the adapter.
						if(contactsListAdapter == null || listView.getAdapter() == null){
							contactsListAdapter = new ContactsListAdapter(getActivity(), contactItems);
							listView.setAdapter(contactsListAdapter);
						}else{
							contactsListAdapter.notifyDataSetChanged();
						}
						
						mContentView.setVisibility(View.VISIBLE);
						mProgressView.setVisibility(View.GONE);
					}
				}				
			}.execute();
		}
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		if(this.mCore != null){
			this.mCore.mListeners.remove(this);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this.getActivity(), PersonalInfoActivity.class);
		// The clicked position indexes contactItems directly, and that contact's uid is passed as
		// the EMPLOYEE_ID extra.
		intent.putExtra("EMPLOYEE_ID", this.contactItems.get(position).getUid());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_organi_struct:
			startActivity(new Intent(getActivity(), StructActivity.class));
			break;
		case R.id.contacts_organi_discuss:
			startActivity(new Intent(getActivity(), DiscussGroupActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Any refresh is posted with runOnUiThread, because list adapters must be notified on the UI
	 * thread.
	 */
	private DownloadImageHandler downloadImageHandler = new DownloadImageHandler() {
		@Override
		public void onImageDownloadFinish(int errCode) {
			// 0 means the download succeeded
			if (errCode == 0) {
				FragmentActivity activity = getActivity();
				// No activity means the fragment is detached, so there is no list to refresh.
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (contactsListAdapter != null) {
							contactsListAdapter.notifyDataSetChanged();
						}
					}
				});
				
			}
		}

		@Override
		public void onImageDownloadPercent(int percent) {
		}
	};
	
	private void downloadImage(String imId) {
		if (null == imId || imId.equals("")) {
			return;
		}
		// Avatars are stored under IMG_DIR by id, and a download starts only when that file is
		// missing, so cached avatars are not fetched again.
		String imgPath = BaseConfig.IMG_DIR + imId;
		if(!ImageUtil.fileExistsByPath(imgPath)){
			mCore.mImageTransferModule.downloadImage(
					imId, imgPath, downloadImageHandler, false);
		}
	}

	@Override
	public boolean onEvent(int eventID, Object param) {
		// Events arriving without an activity are ignored, and the method returns false in every
		// case.
		FragmentActivity activity = getActivity();
		if(activity != null){
			Log.i(TAG, String.valueOf(eventID));
			switch (eventID) {
			case EqEvents.GET_DATA_FROM_DB:
			case EqEvents.SYNCHRONIZATION_ENTERPRISE_INFORMATION:
				// Both data-ready events re-run tryToShowData on the UI thread, since it may start
				// an AsyncTask and touch views.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tryToShowData();
					}
				});
				break;
			default:
				break;
			}
		}
		return false;
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Only the first character of the touched letter is used, and a result of -1 leaves the
		// list where it is.
		int position = contactsListAdapter.getPositionForSection(s.charAt(0));
		  if (position != -1) {
		    listView.setSelection(position);
		  }
	}

}
