/*
 * Keeps the tab strip in step with the pager. While the user swipes, the indicator follows the
 * fractional scroll position. When a page is selected, that page is recorded in the activity's
 * recent indexes, the tab at the first recent index goes back to gray, and the selected tab is
 * highlighted.
 */
package com.c35.eq.activity;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.c35.eq.R;

/**
 * 翻页时指示条跟着走；翻到一页后，上一页的页签文字变回灰色，这一页的高亮
 */
class UserInfoPageChangeListener implements ViewPager.OnPageChangeListener {

	private final UserInfoActivity activity;

	UserInfoPageChangeListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		activity.scrollTab.setScrollPosition(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		activity.scrollTab.selectTab(position);
		activity.addRecentIndex(position);
		// Read after addRecentIndex has recorded the new position, and entry 0 is taken as the
		// page being left.
		int previous = (Integer) activity.recentIndexes.get(0);
		tabText(previous).setTextColor(activity.getResources().getColor(R.color.gray1));
		tabText(position).setTextColor(activity.getResources().getColor(R.color.userinfo_tab_selected));
	}

	/**
	 * Tab N's label is the item_text view inside the strip's Nth child, so child order must follow
	 * page order.
	 */
	private TextView tabText(int tab) {
		return (TextView) activity.scrollTab.getChildAt(tab).findViewById(R.id.item_text);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
