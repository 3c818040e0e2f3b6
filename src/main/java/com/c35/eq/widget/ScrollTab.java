/*
 * Lays out a row of equal-width tabs with a thin indicator view beneath them. The indicator is
 * always the last child. setTabs replaces all tabs and builds a fresh indicator that keeps the old
 * listener and mode. setScrollPosition and selectTab hand their values to the indicator.
 */
package com.c35.eq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ScrollTab extends ViewGroup {

	TabIndicatorView indicator;
	
	public ScrollTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollTab(Context context) {
		super(context);
		init();
	}

	private void init() {
		indicator = new TabIndicatorView(this,getContext());
		indicator.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, 24));
		addView(indicator);
	}

	private int getDesiredHeight() {
		int dh = 0;
		for (int i = 0 ; i<getChildCount(); i++ ) {
			dh = Math.max(getChildAt(i).getMeasuredHeight(),dh);
		}
		Log.e("desiredHeight:", "--"+dh);
		// Returns the tallest measured child, but at least 30 px; this is used as the tab row
		// height.
		return Math.max(30, dh);
	}

	public final void selectTab(int tab) {
		indicator.setCurrentTab( tab , false );
	}	
	
	public final void setScrollPosition(int position, float positionOffset) {
		// Puts the indicator in mode 1 and stores the position and fraction for its next draw.
		indicator.mode = 1;
		if(indicator.position!=position){
			indicator.position = position;
		}
		indicator.positionOffset = positionOffset;
		indicator.invalidate();
	}
	
	public final void setOnTabChangeListener(OnTabChangeListener l) {
		indicator.tabChangeListener  = l;
	}
	
	public final void setTabs(View[] childViews ){
		removeAllViewsInLayout();
		// childViews must not be empty, or this divides by zero; onMeasure later sets the actual
		// tab widths.
		int defaultWidth = this.getWidth() / childViews.length;
		for (int i = 0 ; i<childViews.length; i++ ){
			childViews[i].setOnClickListener(new TabClickListener (this,i));
			LayoutParams lp = new LayoutParams(defaultWidth,LayoutParams.WRAP_CONTENT);
			childViews[i].setLayoutParams(lp);
			this.addView(childViews[i]);
		}
		// The new indicator keeps the listener and mode set on the old one.
		TabIndicatorView old = indicator;
		indicator = new TabIndicatorView(this,getContext());
		indicator.tabChangeListener = old.tabChangeListener;
		indicator.mode = old.mode;
		indicator.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, 24));
		indicator.setTabCount(childViews.length);
		addView(indicator);
		this.requestLayout();
		this.invalidate();
	}
	
	public final void setIndicatorMode(int mode) {
		if(indicator.mode!=mode){
			indicator.mode = mode;
			invalidate();
		}
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = 0;
		int width = r-l;
		if(getChildCount()!=1){
			// Divides by one less than the child count, since the last child is the indicator; for
			// example, 360 px and 3 tabs give 120 px each.
			int defaultWidth = width / (getChildCount()-1);
			int desiredHeight = getDesiredHeight();
			int left = 0;
			for (int i = 0 ; i<getChildCount()-1; i++ ) {
				getChildAt(i).layout(
						defaultWidth*i+left, top,
						defaultWidth*(i+1)+left,top+desiredHeight);
			}
			// The indicator takes a 6 px strip directly under the tab row.
			getChildAt(getChildCount()-1).layout(left, top+desiredHeight, width,
					top+6+desiredHeight); 
			
		}else {
			// With no tabs, the indicator alone is placed 50 px down and is 8 px tall.
			getChildAt(getChildCount()-1).layout(0, 50, width,
					8+50); 
		}
	}
	
	protected void onMeasure(int widthSpec, int heightSpec){
		for (int i = 0 ; i<getChildCount(); i++ ) {
			View childView = getChildAt(i);
			if(getChildCount()!=1){
				// Each tab gets an equal share of the width; the indicator is not a tab.
				int cw = MeasureSpec.getSize(widthSpec) / (getChildCount()-1);
				int chs = MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY);
				childView.measure(chs, heightSpec);
			}
		}
		// The height is the tab row plus 6 px for the indicator; with no tabs, no child is
		// measured.
		setMeasuredDimension(MeasureSpec.getSize(widthSpec), getDesiredHeight()+6);
		
	}
}
