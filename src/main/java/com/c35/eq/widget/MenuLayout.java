/*
 * Lays out menu items in one row or two, on top of a background child that sits at index 0 and
 * fills the whole area. onMeasure sums the children's natural widths to choose one row or two and
 * stores that choice in layoutMode, which onLayout then reads, so a measure pass must come before
 * layout. Items at index 1 and up that are GONE take no space.
 */
package com.c35.eq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MenuLayout extends ViewGroup {

	int layoutMode = 0;

	public MenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		addContentView();
	}

	public MenuLayout(Context context) {
		super(context);
		addContentView();
	}
	
	private void addContentView() {
		addView(new MenuLayoutChild(this, getContext()));
	}

	/**
	 * Counts only the items, skipping the background child at index 0.
	 */
	final int countVisibleChildren() {
		int col = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != View.GONE) {
				col++;
			}
		}
		return col;
	}

	protected void onLayout(boolean arg0, int left, int top, int right,
			int bottom) {

		getChildAt(0).layout(0, 0, getWidth(), getHeight());

		if (layoutMode == 1) {
			// layoutMode is nonzero only when onMeasure counted at least one visible item, so this
			// count is not zero here.
			int w = getWidth() / countVisibleChildren();
			int k = 0;
			for (int i = 1; i < getChildCount(); i++) {
				if (getChildAt(i).getVisibility() != View.GONE) {
					// Each item gets an equal slot with a 2 px gap on each side.
					getChildAt(i).layout(2 + k * w, 0, (k + 1) * w - 2,
							getHeight());
					getChildAt(i).setLayoutParams(
							new ViewGroup.LayoutParams(w,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					k++;
				}
			}
		} else if (layoutMode == 2) {
			int row1 = countVisibleChildren() / 2;
			int col1 = getWidth() / row1;
			int last = 0;
			int k = 1;
			int i = 1;
			for (; i < getChildCount(); i++) {
				if (k > row1 + 1)
					break;
				if (getChildAt(i).getVisibility() != View.GONE) {
					getChildAt(i).layout(2 + (k - 1) * col1, 0, k * col1 - 2,
							getHeight() / 2);
					k++;
				}
				last = i;
			}
			// all children were visited: the loop below steps back one, so it continues from
			// the last visited index
			if (i >= getChildCount()) {
				i = last + 1;
			}
			int row2 = 2;
			if (row1 == (countVisibleChildren() - row1)) {
				row2 = k - 1;
			}
			int col2 = getWidth() / (countVisibleChildren() - row1);
			k = row2;

			for (i--; i < getChildCount(); i++) {
				if (getChildAt(i).getVisibility() != View.GONE) {
					getChildAt(i).layout(2 + (k - row2) * col2,
							getHeight() / 2, (k - row2 + 1) * col2 - 2,
							getHeight());
					k++;
				}
			}
		}
	}

	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		int width = MeasureSpec.getSize(widthSpec);
		int height = MeasureSpec.getSize(heightSpec);
		int querWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.UNSPECIFIED);
			view.measure(widthMeasureSpec, heightMeasureSpec);
			querWidth += view.getMeasuredWidth();
		}

		width = MeasureSpec.getSize(widthSpec);
		int childHeight = 0;
		layoutMode = 0;
		if (width == 0) {
			width = getContext().getResources().getDisplayMetrics().widthPixels;
		}

		if (countVisibleChildren() != 0) {
			// The number of rows is the total width over the available width, plus one, capped at
			// 2; for example, 500 px of items in 480 px gives 500 / 480 + 1 = 2 rows.
			layoutMode = querWidth / width + 1;
			if (layoutMode > 2) {
				layoutMode = 2;
			}
			// The height is one item's height per row, taken from the child at index 1.
			childHeight = getChildAt(1).getMeasuredHeight() * layoutMode;
		}

		setMeasuredDimension(width, childHeight);
	}

	@Override
	public void removeAllViews() {
		// Re-adds the background child so that index 0 stays reserved after clearing.
		super.removeAllViews();
		addContentView();
	}
}
