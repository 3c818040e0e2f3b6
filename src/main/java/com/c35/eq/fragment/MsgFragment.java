/*
 * Shows the message list once three things are ready: the core taken from MainActivity, a live
 * view, and the core's enterprise-info prepared flag. tryToShowData checks all three, and showData
 * then loads the items on a background thread. Back on the UI thread it installs a fresh adapter,
 * or shows the empty text, and hides the progress view. The fragment registers as an observer in
 * onGetEqCoreDone and unregisters in onDestroy. The GET_DATA_FROM_DB and MSG_LIST_REFRESH events
 * reload the list on the UI thread. A tap opens a chat screen chosen by message type, and a long
 * press opens MsgSelectDialogFragment for that item.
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

import com.c35.eq.EqEvents;
import com.c35.eq.MsgType;
import com.c35.eq.R;
import com.c35.eq.XObserver;
import com.c35.eq.activity.ChatActivity;
import com.c35.eq.activity.ChatDiscussActivity;
import com.c35.eq.activity.MainActivity;
import com.c35.eq.adapter.MsgListViewAdapter;
import com.c35.eq.entity.EQMessageItem;

import java.util.ArrayList;

public class MsgFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener , XObserver {
	private final String TAG = MsgFragment.class.getSimpleName();
	private View contentView;
	private ListView listView;
	private TextView emptyText;
	private View progressView;
	/**
	 * Replaced wholesale by each non-empty load, and indexed by position in the click handlers, so
	 * it always matches the adapter last set. An empty load keeps the old list, but the list view
	 * is then GONE, so no clicks reach it.
	 */
	private ArrayList<EQMessageItem> messageItems = new ArrayList<EQMessageItem>();
	// 视图可用时才刷新列表
	private boolean mAvailableFlag = false;
	public MsgFragment() {
		Log.i(TAG, "MsgFragment");
	}

	@Override
	public View getView() {
		return super.getView();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// The cast requires this fragment to be hosted by MainActivity; any other host throws
		// ClassCastException here.
		mCore = ((MainActivity) getActivity()).getCore();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// The core is null when the host returned none, and then there is no registration to undo.
		if(mCore!=null){
			mCore.mListeners.remove(this);			
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		contentView = inflater.inflate(R.layout.fragment_msg, container, false);
		listView = (ListView)contentView.findViewById(R.id.msg_listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		emptyText = (TextView)contentView.findViewById(R.id.msg_empty_view);
		progressView = contentView.findViewById(R.id.msg_progress_view);
		// Starts in the loading state: only the progress view is visible until a load finishes.
		progressView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
		// Set before tryToShowData so that this call can pass its view check.
		mAvailableFlag = true;
		tryToShowData();
		return contentView;
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG,"onDestoryView");
		super.onDestroyView();
		// Cleared so that a load finishing after the view is gone leaves the old views untouched,
		// because onPostExecute checks this flag.
		mAvailableFlag = false;
	}

	private void showData() {
		// doInBackground runs off the UI thread and onPostExecute runs on it. Each call starts a
		// new task, so overlapping loads can run, and the last one to finish sets what is shown.
		new AsyncTask<String, Integer,  ArrayList<EQMessageItem> >() {
			@Override
			protected  ArrayList<EQMessageItem>  doInBackground(
					String... params) {
				Log.i(TAG, "后台加载消息列表");
				return mCore.mMessageManager.getMessageItems();
			}

			@Override
			protected void onPostExecute(ArrayList<EQMessageItem> result) {
				Log.i(TAG, "完成加载消息列表");
				if (mAvailableFlag) {
					// Null and zero-size results are treated the same and show the empty text.
					if (result != null&&result.size()>0) {
						messageItems = result;
						MsgListViewAdapter msgListViewAdapter = new MsgListViewAdapter(	messageItems,getActivity(),mCore);
						listView.setAdapter(msgListViewAdapter);
						emptyText.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						Log.i(TAG, "messageItems size is 0");
						emptyText.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);

					}
					// The progress view is hidden on both branches, but only while the view is
					// still available.
					progressView.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	// XObserver 事件监听，刷新消息列表
	@Override
	public boolean onEvent(int eventID, Object data) {
		// getActivity is null once the fragment is detached; the event is then ignored.
		FragmentActivity activity = getActivity();
		if (activity != null) {
			Log.i(TAG, "onEvent:" + String.valueOf(eventID));
			switch (eventID) {
			case EqEvents.GET_DATA_FROM_DB: {
				// runOnUiThread makes tryToShowData and its view changes run on the UI thread,
				// whichever thread delivered the event.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						tryToShowData();
					}
				});
			}
				break;

			case EqEvents.MSG_LIST_REFRESH: {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						tryToShowData();
					}
				});
			}
				break;
			default:
				break;
			}
		}
		// Returns false for every event, handled or not.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			EQMessageItem item = messageItems.get(position);
			// Text messages pass the source id as a String; discussion messages pass it parsed to
			// an int. Any other type does nothing.
			if(item.getMsgType() == MsgType.TEXT_MSG_TYPE){
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("EMPLOYEE_ID", messageItems.get(position).getSourceId());
				startActivity(intent);
			}else if(item.getMsgType() == MsgType.DISCUSSION_MSG_TYPE){
				Intent intent = new Intent(getActivity(),ChatDiscussActivity.class);
				// Integer.parseInt throws NumberFormatException if the source id is not a decimal
				// integer.
				intent.putExtra("DISCUSS_GROUP_ID", Integer.parseInt(messageItems.get(position).getSourceId()));
				startActivity(intent);
			}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		MsgSelectDialogFragment.show(mCore,getActivity(), getFragmentManager(),  messageItems.get(position));
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
	}

	@Override
	protected void onGetEqCoreDone() {
		Log.i(TAG, "onGetEqCoreDone");
		// Registration and the first load both need the core, so neither happens while it is null.
		if(mCore!=null){
			mCore.mListeners.add(this);
			tryToShowData();
		}
	}
	
	private void tryToShowData(){
		// Any one of the three conditions can become true last, so this runs from onCreateView,
		// onGetEqCoreDone and the events.
		if(mCore!=null && mAvailableFlag
				&& mCore.mEnterpriseInfoModule.mEnterpriseInfoPreparedFlag.get()){
			showData();
		}
	}
}
