/*
 * Splits one flat list of face icons into pages of 20 for a view pager; each page is a new
 * fragment that gets its own slice and the shared selection listener.
 */
package com.c35.eq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.c35.eq.entity.FaceIcon;
import com.c35.eq.fragment.SmilesFragment;
import com.c35.eq.interfaces.OnSmilySelectedListener;

import java.util.ArrayList;
import java.util.List;

public class SmiliesAdapter extends FragmentPagerAdapter {
	
	private List<FaceIcon> allFaceList;
	private OnSmilySelectedListener listener;
	//smilesfragment里面ge笑脸数据
	private int itemCount = 20;
	
	public SmiliesAdapter(FragmentManager fm, List<FaceIcon> allFaceList, OnSmilySelectedListener listener) {
		super(fm);
		this.allFaceList = allFaceList;
		this.listener = listener;
	}
	@Override
	public Fragment getItem(int position) {
		// Page p covers indexes p*20 up to p*20+20, clipped to the list size; with 45 icons, page
		// 2 gets indexes 40 to 44.
		int startIndex = position * itemCount;
		int endIndex = startIndex + itemCount;
		if (endIndex > allFaceList.size()) {
			endIndex = allFaceList.size();
		}
		List<FaceIcon> itemFaceList = new ArrayList<FaceIcon>();
		for (int i = startIndex; i < endIndex; i++) {
			itemFaceList.add(allFaceList.get(i));
		}
		SmilesFragment smilesFragment = new SmilesFragment();
		smilesFragment.setArgument(itemFaceList, listener);
		return smilesFragment;
	}
	@Override
	public int getCount() {
		// Rounds up so a partial last page still counts: 45 icons give 2 full pages plus 1, so 3.
		int count = allFaceList.size() / itemCount;
		if (allFaceList.size() % itemCount != 0) {
			count += 1;
		}
		return count;
	}
}
