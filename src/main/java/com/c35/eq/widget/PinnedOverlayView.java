/*
 * Holds one header view over the list and draws it shifted vertically by an offset that the list
 * sets while scrolling.
 */
package com.c35.eq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class PinnedOverlayView extends LinearLayout {
	
	PinnedExpandableListView listView;
	/**
	 * The vertical shift in pixels; negative values slide the header up and out of view.
	 */
	int offset;
	private int groupPosition = -1;
	
	/**
	 * @return the groupPosition
	 */
	public final int getGroupPosition() {
		return groupPosition;
	}

	private View groupView;
	private int dividerHeight; 
		
	public PinnedOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedOverlayView(Context context) {
		super(context);
	}
	
	public final void setOffset(int offset) {
		this.offset = offset;
		requestLayout();
	}
	
	public final void setGroup(View v, int groupPosition, int dividerHeight){
		this.groupView = v;
		this.dividerHeight = dividerHeight;
		this.groupPosition = groupPosition;
		// Replaces any earlier header, so the overlay holds only the one child that onLayout
		// positions.
		this.removeAllViews();
		this.addView(v);
		// The listener is given the group position, so a tap on the pinned header is tied to that
		// group.
		getChildAt(0).setOnClickListener(new GroupClickListener(this, groupPosition));
		requestLayout();
	}
	
	public final void setListView(PinnedExpandableListView l) {
		this.listView = l;
	}
	
	public final View getGroupView(){
		return groupView;
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(getChildCount()==0){
			return;
		}
		
		// The child keeps the overlay's full size and is moved down by offset; for example, an
		// offset of -20 draws its top 20 px above the overlay.
		getChildAt(0).layout(0, offset, r - l, b - t + offset);

	}
	
	protected void onMeasure(int widthSpec, int heightSpec){
		super.onMeasure(widthSpec, heightSpec);
	}
	
}
