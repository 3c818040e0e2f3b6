/*
 * Draws a fixed-height group row, with every part sized from the view's height. The row shows a
 * chevron that points down when checked and right when not, then the title, then a lock icon at
 * the right edge when locked. The setters only store state and do not invalidate, so callers must
 * request a redraw.
 */
package com.c35.eq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.c35.eq.R;
import com.c35.eq.utils.DensityUtil;

public class GroupItemView extends View {

    Paint textPaint = null;
    boolean checked = false;
    private String title = null;
    boolean locked = false;
    private Drawable lockIcon = null; 

    public GroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public GroupItemView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(DensityUtil.spToPx(20));
        this.textPaint.setStrokeWidth(DensityUtil.dipToPx(2.4f));
        this.lockIcon = this.getResources().getDrawable(R.drawable.group_lock);
    }
    
    public final void setPaintColor(int color) {
        this.textPaint.setColor(color);
    }
    
    public final void setTitle(String title) {
        this.title = title;
    }
    
    public final void setLocked(boolean locked) {
        if (locked != this.locked) {
            this.locked = locked;
        }
    }
    
    public final void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // r is a third of the height, and both chevrons sit between r and 2r. Checked: strokes
        // from (r, 1.15r) and (2r, 1.15r) meet below at about (1.5r, 1.85r), each reaching a pixel
        // past the centre so the tip closes.
        int r = (this.getHeight() / 3);
        if (this.checked) {
            canvas.drawLine(r, (float)(1.5 * r - 0.25 * Math.sqrt(2d) * r), r * 1.5f + 1, (float)(1.5 * r + 0.25 * Math.sqrt(2d) * r), this.textPaint);
            canvas.drawLine(r * 2, (float)(1.5 *r - 0.25 * Math.sqrt(2d) * r), (float)(r * 1.5) - 1, (float)(1.5 * r + 0.25 * Math.sqrt(2d) * r), this.textPaint);
        } else {
            // Unchecked: strokes from (r,r) and (r,2r) meet at about (1.71r, 1.5r), pointing
            // right.
            canvas.drawLine(r, r, (float)((Math.sqrt(2d) * r) / 2 + r), (float)(1.5 * r) + 1, this.textPaint);
            canvas.drawLine(r, 2 * r, (float)((Math.sqrt(2d) * r) / 2 + r), (int)(1.5 * r) - 1, this.textPaint);
        }
        
        if (title != null) {
            // The baseline centres the font's top-to-bottom box vertically, since the metrics' top
            // is negative and bottom positive.
            canvas.drawText(title, 
                    r * 3,
                    (getHeight() - this.textPaint.getFontMetrics().top - this.textPaint.getFontMetrics().bottom)/2, 
                    this.textPaint);
        }
        
        if (this.locked) {
            // The icon is a square 3/5 of the height, inset a fifth of the height from the top and
            // right. At 126 pixels high, sz is 25 and the icon is 75 pixels.
            int sz = this.getHeight() / 5;
            this.lockIcon.setBounds(this.getWidth() - 4 * sz, sz, this.getWidth() - sz, 4 * sz);   
            this.lockIcon.draw(canvas); 
        }
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the parent's width but is always 42dp high, whatever the height spec.
        this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), DensityUtil.dipToPx(42));
    }
}
