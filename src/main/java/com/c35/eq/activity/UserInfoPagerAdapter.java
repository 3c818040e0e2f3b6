/*
 * Serves the activity's prebuilt page views to the ViewPager, with the page count following the
 * size of the pages list. Each page view is added to the container when shown, removed when
 * destroyed, and also serves as its own key object.
 */
package com.c35.eq.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 资料的四页：常用、工作、地址、备注
 */
class UserInfoPagerAdapter extends PagerAdapter {

	private final UserInfoActivity activity;

	UserInfoPagerAdapter(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = (View) activity.pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
