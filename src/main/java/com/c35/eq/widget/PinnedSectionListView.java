/*
 * Draws a separate view of the current section header row over the top of the list. An internal
 * scroll listener, installed through super so that the public setter cannot replace it, recomputes
 * the pinned row on each scroll and forwards every call to the caller's listener. A data-set
 * observer recomputes it after adapter changes. The header view comes from the adapter's getView,
 * is measured and laid out by hand, and is drawn after the children shifted by mTranslateY. A tap
 * on it becomes an item click on that row.
 */
package com.c35.eq.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.c35.eq.adapter.PinnedSectionListAdapter;

/**
 * 列表滚动时，把当前所在分组的行（适配器标为pinned的类型）固定画在顶部；下一个分组行到来时把它推上去。
 * 点击固定行等同于点击该行本身。
 */
public class PinnedSectionListView extends ListView {

	/**
	 * The caller's listener; it receives each event before the pinned row is updated.
	 */
	private OnScrollListener mDelegateOnScrollListener;

	/** 固定在顶部的行视图及其位置，没有时为null/-1 */
	private View mPinnedView;
	private int mPinnedPosition = -1;
	/** 被下一个分组行推上去的距离（<=0） */
	private int mTranslateY;
	private boolean mTouchOnPinned;
	private float mDownX;
	private float mDownY;
	private final int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	private final OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mDelegateOnScrollListener != null) {
				mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mDelegateOnScrollListener != null) {
				mDelegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			updatePinned(firstVisibleItem, visibleItemCount);
		}
	};

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshPinned();
		}

		@Override
		public void onInvalidated() {
			refreshPinned();
		}
	};

	public PinnedSectionListView(Context context) {
		super(context);
		super.setOnScrollListener(mOnScrollListener);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(mOnScrollListener);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(mOnScrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored for forwarding instead of replacing the internal listener, which would stop
		// pinning.
		mDelegateOnScrollListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		ListAdapter old = getAdapter();
		if (old != null) {
			// The observer moves with the adapter, so changes to the old adapter no longer reach
			// this list.
			old.unregisterDataSetObserver(mDataSetObserver);
		}
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataSetObserver);
		}
		// The cached pinned view came from the old adapter and must not be passed to the new one
		// as a convertView.
		mPinnedView = null;
		mPinnedPosition = -1;
		super.setAdapter(adapter);
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		// Callers check instanceof PinnedSectionListAdapter first, because this cast fails for any
		// other adapter.
		return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	private void refreshPinned() {
		// 展开/收起后行的位置和内容都变了，重新生成固定行
		mPinnedView = null;
		mPinnedPosition = -1;
		updatePinned(getFirstVisiblePosition(), getChildCount());
		invalidate();
	}

	private void updatePinned(int firstVisibleItem, int visibleItemCount) {
		ListAdapter adapter = getAdapter();
		// An empty list, an adapter that does not pin, or a first position past the adapter's end
		// leaves nothing pinned.
		if (!(adapter instanceof PinnedSectionListAdapter) || visibleItemCount == 0 || firstVisibleItem >= adapter.getCount()) {
			mPinnedView = null;
			mPinnedPosition = -1;
			return;
		}
		int sectionPosition = -1;
		// Scans upward from the first visible row to the nearest section row at or above it; rows
		// before the first section have no section row to pin.
		for (int i = firstVisibleItem; i >= 0; i--) {
			if (isPinned(adapter, i)) {
				sectionPosition = i;
				break;
			}
		}
		if (sectionPosition == -1) {
			mPinnedView = null;
			mPinnedPosition = -1;
			return;
		}
		// The view is rebuilt only when the section changes, so scrolling within one section
		// reuses it.
		if (sectionPosition != mPinnedPosition || mPinnedView == null) {
			createPinnedView(adapter, sectionPosition);
		}
		// 下一个分组行进入固定行的范围时把固定行往上推
		mTranslateY = 0;
		int last = Math.min(firstVisibleItem + visibleItemCount, adapter.getCount());
		for (int i = firstVisibleItem + 1; i < last; i++) {
			if (isPinned(adapter, i)) {
				View next = getChildAt(i - firstVisibleItem);
				if (next != null) {
					int bottom = getListPaddingTop() + mPinnedView.getHeight();
					if (next.getTop() < bottom) {
						// Example: a pinned height of 40, top padding 0 and the next section row's
						// top at 25 give mTranslateY −15, so 15px of the pinned row slide off the
						// top.
						mTranslateY = next.getTop() - bottom;
					}
				}
				break;
			}
		}
	}

	private void createPinnedView(ListAdapter adapter, int position) {
		View recycled = mPinnedView;
		// The old pinned view is passed as convertView so the adapter can rebind it.
		View view = adapter.getView(position, recycled, this);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int heightSpec;
		if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
		// The width matches the list's content width; a fixed layout height is kept, and otherwise
		// the row takes its natural height.
		view.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightSpec);
		// Laid out at the origin because dispatchDraw supplies the on-screen offset through canvas
		// translation.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		mPinnedView = view;
		mPinnedPosition = position;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedView != null) {
			canvas.save();
			canvas.translate(getListPaddingLeft(), getListPaddingTop() + mTranslateY);
			canvas.clipRect(0, 0, mPinnedView.getWidth(), mPinnedView.getHeight());
			drawChild(canvas, mPinnedView, getDrawingTime());
			canvas.restore();
		}
	}

	private boolean isOnPinned(MotionEvent ev) {
		if (mPinnedView == null) {
			return false;
		}
		float x = ev.getX() - getListPaddingLeft();
		float y = ev.getY() - getListPaddingTop() - mTranslateY;
		return x >= 0 && x < mPinnedView.getWidth() && y >= 0 && y < mPinnedView.getHeight();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouchOnPinned = isOnPinned(ev);
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 拖动时交给列表滚动
			if (mTouchOnPinned && (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
				mTouchOnPinned = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchOnPinned) {
				mTouchOnPinned = false;
				// 取消列表自己的点击，下面被遮住的行不响应
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				// Reports a click on the section row's own position and id, as if that row itself
				// had been tapped.
				performItemClick(mPinnedView, mPinnedPosition, getAdapter().getItemId(mPinnedPosition));
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchOnPinned = false;
			break;
		}
		// Down and move events still reach the list, so a drag that starts on the pinned row
		// scrolls normally.
		return super.dispatchTouchEvent(ev);
	}
}
