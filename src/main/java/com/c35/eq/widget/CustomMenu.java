/*
 * A ViewGroup whose onLayout is empty, so any child added is never positioned; it offers only the
 * constructor used for XML inflation.
 */
package com.c35.eq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class CustomMenu extends ViewGroup {
    
    public CustomMenu(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

}
