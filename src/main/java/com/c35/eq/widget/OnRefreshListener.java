package com.c35.eq.widget;

/**
 * PullToRefreshListView0 下拉松开后回调
 */
public interface OnRefreshListener {
	void onRefresh();
}
