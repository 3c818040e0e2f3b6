/*
 * Draws a tap target made of an icon scaled above a centered label, with a rounded highlight
 * behind both while a finger is down. Touch handling flips the pressed flag, which onDraw reads to
 * pick the bitmap, the text color and whether to paint the highlight. Lifting the finger reports a
 * click to the stored listener. The width grows to fit the label and the height is fixed.
 */
package com.c35.eq.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.c35.eq.R;
import com.c35.eq.core.ContextHolder;
import com.c35.eq.utils.DensityUtil;

public class MenuItemView extends View {

	View.OnClickListener clickListener;

	private boolean pressed = false;

	private Bitmap pressedBitmap;
	private Bitmap normalBitmap;
	private String text = null;

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	RectF backgroundRect = null;
	Rect paddingRect = new Rect();
	Rect contentRect = new Rect();
	
	int highlightColor = Color.rgb(30, 132, 10);
	private float textSize = DensityUtil.spToPx(14);

	public MenuItemView(Context context) {
		super(context);
		init();
	}

	public MenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Both states start with the same avatar_bg image, so a view with no bitmap set still has
		// one to draw.
		this.normalBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.avatar_bg);
		this.pressedBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.avatar_bg);
		paint.setTextSize(textSize);
		backgroundRect = new RectF();
		highlightColor = getContext().getResources().getColor(R.color.menu_item_bg_hilight);
	}

	/**
	 * This also resets the pressed image to the same bitmap, so call setPressedBitmapRes after
	 * this one or the pressed image is lost.
	 */
	public final void setNormalBitmapRes(int resId) {
		this.normalBitmap = loadBitmap(resId);
		this.pressedBitmap = normalBitmap;
		this.invalidate();
	}

	public final void setText(CharSequence text) {
		this.text = text.toString();
	}

	public final void setPressedBitmapRes(int resId) {
		this.pressedBitmap = loadBitmap(resId);
	}

	public final void setTextRes(int resId) {
		this.text = getResources().getString(resId);
		this.invalidate();
	}

	private static Bitmap loadBitmap(int resId) {
		// The resource must be a plain bitmap drawable, or the cast fails.
		BitmapDrawable bd = (BitmapDrawable) ContextHolder.getInstance().getResources().getDrawable(
				resId);
		return bd.getBitmap();
	}

	Rect imageRect = new Rect();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();

		backgroundRect.set(3, 3, width - 2, height - 2);
		if (pressed) {
			paint.setColor(highlightColor);
			canvas.drawRoundRect(backgroundRect, 4, 4, paint);
		}

		Bitmap bitmap = null;
		if (pressed) {
			bitmap = pressedBitmap;
		} else {
			bitmap = normalBitmap;
		}

		// The icon height is what is left after the label line and an 8 px top margin; for
		// example, height 124, an "M" width of 23 and textSize 28 give 124 - 23 - 28 - 8 = 65.
		int drawHeight = (int) (height - paint.measureText("M") - textSize - 8);
		// The width follows the bitmap's aspect ratio: a 100 x 50 bitmap at height 65 is drawn 130
		// wide and then centered by left = (width - 130) / 2.
		int drawWidth = bitmap.getWidth() * drawHeight / bitmap.getHeight();
		int left = (width-drawWidth)/2;
		imageRect.set(left, 8, left+drawWidth, 8+drawHeight);
		canvas.drawBitmap(bitmap, null, imageRect, paint);

		if (!pressed) {
			paint.setColor(getContext().getResources().getColor(
					R.color.menu_item_text_color));
		} else {
			paint.setColor(getContext().getResources().getColor(
					R.color.menu_item_text_color_hilight));
		}

		if (text == null) {
			text = "";
		}
		float dx = paint.measureText(text);
		canvas.drawText(text, (width - dx) / 2f, height
				- paint.measureText("M") + 2f, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The view is at least 72 dp wide, or the label width plus 24 px when that is wider; the
		// height is always 62 dp, whatever the parent allows.
		int desiredWidth = DensityUtil.dipToPx(72);
		if (text != null) {
			desiredWidth = Math.max(desiredWidth, (int) paint.measureText(text)
					+ 24);
		}

		desiredWidth = resolveSize(desiredWidth, widthMeasureSpec);
		int desiredHeight = DensityUtil.dipToPx(62);

		setMeasuredDimension(desiredWidth, desiredHeight);
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.pressed = true;
			this.invalidate();
			handled = true;
			break;
		// The click is reported on any ACTION_UP, even one outside the view, because the lift
		// point is not checked.
		case MotionEvent.ACTION_UP:
			this.pressed = false;
			this.invalidate();
			if (this.clickListener != null) {
				clickListener.onClick(this);
			}
			handled = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			this.pressed = false;
			this.invalidate();
		}
		if (!handled)
			handled = super.onTouchEvent(event);

		return handled;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener is kept here because onTouchEvent returns true for down and up itself, so
		// the click is delivered from there.
		this.clickListener = l;
		super.setOnClickListener(l);
	}

}
