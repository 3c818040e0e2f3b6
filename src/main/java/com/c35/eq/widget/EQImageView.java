/*
 * An ImageView that makes itself square and reports each measured size to an optional listener.
 */
package com.c35.eq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形的ImageView，测量后把自己的尺寸告诉监听者（相片网格用它作为解码尺寸）。
 */
public class EQImageView extends ImageView {
	private OnMeasureListener onMeasureListener;

	public interface OnMeasureListener {
		void onMeasureSize(int width, int height);
	}

	public EQImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec for both dimensions makes the height follow the width constraint,
		// so the view comes out square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		if (onMeasureListener != null) {
			// Called on every measure pass, and a single layout can run several passes.
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}
}
