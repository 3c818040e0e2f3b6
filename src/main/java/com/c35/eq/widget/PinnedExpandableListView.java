/*
 * Keeps the header of the group at the top of the list pinned in a separate overlay view while the
 * list scrolls. On each scroll callback it finds the group of the topmost row and hides the
 * overlay when that group is collapsed. Otherwise it rebinds the overlay with that group's header
 * from the adapter. When a row 40 dp down belongs to another group, it shifts the overlay based on
 * a nearby row's top. setOverlay must be called first: until then onScroll returns early.
 */
package com.c35.eq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.c35.eq.utils.DensityUtil;

public class PinnedExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * The last scroll state reported to onScrollStateChanged; it is read in onScroll.
	 */
	int state;
	
	private int stickyGroup = -1;
	
	private PinnedOverlayView overlay;
	boolean isTouching = false;

	public PinnedExpandableListView(Context context) {
		super(context);
		init();
	}

	public PinnedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		setOnScrollListener(this);
		setOnTouchListener(new PinnedTouchListener(this));
	}
	
	public final void setOverlay(PinnedOverlayView v) {
		this.overlay = v;
		this.overlay.setListView(this);
	}

	public boolean collapseGroup(int groupPos) {
		return super.collapseGroup(groupPos);
	}

	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	public boolean expandGroup(int groupPos) {
		return super.expandGroup(groupPos);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// This is -1 when no row sits at the top edge.
		int position = pointToPosition(0, 0);
		if(position==-1 || overlay==null){
			return;
		}
		long flatPos =  getExpandableListPosition(position);
		int groupPosition = getPackedPositionGroup(flatPos);
		int childPosition = getPackedPositionChild(flatPos);

		if (state != SCROLL_STATE_TOUCH_SCROLL && groupPosition != overlay.getGroupPosition()) {
			overlay.setVisibility(View.INVISIBLE);
		}

		// The adapter must extend BaseExpandableListAdapter, or this cast fails.
		BaseExpandableListAdapter baseAdapter = (BaseExpandableListAdapter)getExpandableListAdapter();
		
		if(!isGroupExpanded(groupPosition)){
			overlay.setVisibility(View.INVISIBLE);
			stickyGroup = -1;
		}else {
			if(stickyGroup!=-1){
				stickyGroup = groupPosition;
			}
			
			// Passes the overlay's current header as the convert view so the adapter can reuse it.
			View groupView = baseAdapter.getGroupView(groupPosition, true, overlay.getGroupView(), null);
			groupView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			overlay.setGroup(groupView, groupPosition, getDividerHeight());
			overlay.setVisibility(View.VISIBLE);
			
			if(stickyGroup==groupPosition){
				overlay.setOffset(getChildAt(0).getTop());
			}else {
				overlay.setOffset(0);
			}
		}
		
		
		// Probes the row 40 dp below the top; if it belongs to a different group, the next header
		// is close, so the overlay offset is taken from a visible row's top and height.
		int currentNatrual = pointToPosition(0,DensityUtil.dipToPx(40));
		if(groupPosition != getPackedPositionGroup(getExpandableListPosition(currentNatrual))){
			if(overlay!=null){
				if(childPosition == -1){
					if(overlay!=null){
						if(getChildAt(2)!=null){
							overlay.setOffset(getChildAt(2).getTop()-getChildAt(2).getHeight()*2);
						}
					}
				}else{
					if(overlay!=null){
						if(getChildAt(1)!=null){
							overlay.setOffset(getChildAt(1).getTop()-getChildAt(1).getHeight());
						}
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.state = scrollState;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// isTouching is set on down or move and cleared only on ACTION_POINTER_UP, when a
			// secondary finger lifts.
			this.isTouching = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			this.isTouching = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

}
