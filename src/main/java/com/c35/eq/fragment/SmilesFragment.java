/*
 * Shows a grid of face icons and reports the tapped icon to a listener. The caller must call
 * setArgument before the fragment's activity is created, because onActivityCreated builds the
 * adapter from that list. The grid's last cell acts as a delete key: it reports a null icon with
 * true, while every other cell reports its icon with false.
 */
package com.c35.eq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.c35.eq.R;
import com.c35.eq.adapter.FaceIconAdapter;
import com.c35.eq.entity.FaceIcon;
import com.c35.eq.interfaces.OnSmilySelectedListener;

import java.util.List;

public class SmilesFragment extends Fragment implements AdapterView.OnItemClickListener {

	private OnSmilySelectedListener listener;
	private final String TAG = SmilesFragment.class.getSimpleName();
	private FaceIconAdapter mFaceIconAdapter;
	private List<FaceIcon> faceList;
	private GridView mGridView;
	
	/**
	 * Must run before onActivityCreated; the list and listener live only in these fields.
	 */
	public void setArgument(List<FaceIcon> faceList,OnSmilySelectedListener listener){
		this.faceList = faceList;
		this.listener = listener;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View contentView = inflater.inflate(R.layout.fragment_smilies,container, false);
		mGridView = (GridView) contentView.findViewById(R.id.smilies_gridview);
		mGridView.setOnItemClickListener(this);
		return contentView;
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		// Built here rather than in onCreateView because it needs both mGridView from onCreateView
		// and the list given to setArgument.
		mFaceIconAdapter = new FaceIconAdapter(getActivity(), faceList);
		mGridView.setAdapter(mFaceIconAdapter);

	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 最后一项是删除键
		if (position == mFaceIconAdapter.getCount() - 1) {
			// The test uses the adapter's count. With a count of 21, position 20 is the delete key
			// and positions 0 to 19 read faceList.
			listener.OnSmilySelected(null, true);
		} else {
			listener.OnSmilySelected(faceList.get(position), false);
		}
	}

}
