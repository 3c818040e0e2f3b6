/*
 * Callback interface with one method that receives the chosen tab as an int.
 */
package com.c35.eq.widget;

/**
 * ScrollTab 的页签切换回调
 */
public interface OnTabChangeListener {
	void onTabChanged(int tab);
}
