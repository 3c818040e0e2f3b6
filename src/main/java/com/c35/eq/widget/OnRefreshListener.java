/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package com.c35.eq.widget;

/**
 * PullToRefreshListView 下拉松开后回调
 */
public interface OnRefreshListener {
	void onRefresh();
}
