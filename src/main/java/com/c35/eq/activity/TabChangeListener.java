/*
 * Moves the activity's view pager to the tapped tab's index, so tab indexes and page positions
 * must match one to one.
 */
package com.c35.eq.activity;

import com.c35.eq.widget.OnTabChangeListener;

/**
 * 点了页签：翻到对应的页
 */
class TabChangeListener implements OnTabChangeListener {

	private final UserInfoActivity activity;

	TabChangeListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabChanged(int tab) {
		activity.viewPager.setCurrentItem(tab);
	}
}
