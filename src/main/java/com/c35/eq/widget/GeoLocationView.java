/*
 * Shows a location card. setText pulls a URL-encoded content value and a latlng pair out of
 * query-style text. onMeasure and onDraw wrap the decoded content over lines beside a pin icon,
 * and a confirmed single tap starts navigation in the Maps app to the parsed coordinates. Measure
 * and draw break lines at the same widths, so the computed height fits what is drawn. Both read
 * contentText, so setText must have found a content value before the view is measured.
 */
package com.c35.eq.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.c35.eq.R;
import com.c35.eq.core.ContextHolder;
import com.c35.eq.utils.DensityUtil;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoLocationView extends View {
	/**
	 * Each pattern captures the value after its key, up to the next & or the end; find takes the
	 * first match anywhere in the text.
	 */
	static Pattern CONTENT_PATTERN = Pattern.compile("content=([^&]+)");
	static Pattern LATLNG_PATTERN = Pattern.compile("latlng=([^&]+)");
	
	public float textScale = 0; 
	private CharSequence text;
	/**
	 * Loaded through ContextHolder's resources at construction, not through the view's own
	 * context.
	 */
	private Drawable pinDrawable = ContextHolder.getInstance().getResources().getDrawable(R.drawable.geo_pin);
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	CharSequence contentText = null;
	double latitude = 0;
	double longitude = 0;
	
	GestureDetector gestureDetector;
	GestureDetector.OnGestureListener gestureListener;
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		GeoLocationView view;
		
		GestureListener(GeoLocationView view) {
		    this.view = view;
		}
		// Takes the press, so the view goes on to get the rest of the tap.
		@Override
		public boolean onDown(MotionEvent e) {
		    return true;
		}
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	        boolean processed = false;
	        // Launches Maps navigation to the parsed coordinates, which are 0,0 if none were
	        // parsed. A failed launch, for example when Maps is missing, is swallowed, but the tap
	        // still counts as processed. The event handed over is the tap's down event.
	        if (e.getAction() == MotionEvent.ACTION_DOWN) {
	        	String uri = "google.navigation:q=" + latitude+","+longitude;
	        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity" );
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
				    getContext().startActivity(intent);
				}
				catch (Exception exception)
				{}
	        	processed = true;
	        }
	        return processed;
	    }
	}
	
	 public GeoLocationView(Context context, AttributeSet attrs) {
	     super(context, attrs);
	     textPaint.setColor(Color.rgb(0x1e, 0x84, 0x0a));
	     // A measure before the first draw uses this 20sp size; onDraw then switches the paint to
	     // 18sp for every later measure and draw.
	     textPaint.setTextSize(DensityUtil.spToPx(20));
	     gestureListener = new GestureListener(this);
	     gestureDetector = new GestureDetector(getContext(), gestureListener);
	 }
	  
	 public GeoLocationView(Context context) {
	     super(context);
	     textPaint.setColor(Color.rgb(0x1e, 0x84, 0x0a));
	     textPaint.setTextSize(DensityUtil.spToPx(20));
	     gestureListener = new GestureListener(this);
	     gestureDetector = new GestureDetector(getContext(), gestureListener);
	 }

     public final CharSequence getText() {
         return this.text;
     }

     public final void setText(CharSequence text) {
         this.text = text;
         // URLDecoder.decode turns %xx escapes and + into characters. A layout is requested only
         // when content is found, since only the content affects the size.
         Matcher matcher = CONTENT_PATTERN.matcher(text);
         if (matcher.find()) {
             this.contentText = URLDecoder.decode(matcher.group(1));
             this.requestLayout();
         }
         matcher = LATLNG_PATTERN.matcher(text);
         if (matcher.find()) {
             String latLng = matcher.group(1);
             try {
                 // Example: 39.9,116.4 gives latitude 39.9 and longitude 116.4. On failure,
                 // whatever was not yet set keeps its earlier value: 39.9 alone sets latitude,
                 // then throws on the missing second part.
                 String[] result = latLng.split(",");
                 latitude = Double.valueOf(result[0]);
                 longitude = Double.valueOf(result[1]);
             } 
             catch (Exception e) {
                 e.printStackTrace();
             }
         }
     }

     @Override
     protected void onDraw(Canvas canvas) {
         super.onDraw(canvas);
         this.textPaint.setTextSize(DensityUtil.spToPx(18));
         // The pin box starts at (20,10) and ends 1.3 text sizes down, with its right edge 20 plus
         // 10/17 of that. At a 36-pixel size, 46.8 truncates to 46 and 46*10/17 to 27, so the box
         // is (20,10)-(47,46).
         this.pinDrawable.setBounds(20, 10, (int)(1.3f * this.textPaint.getTextSize()) * 10 / 17 + 20, (int)(1.3f * this.textPaint.getTextSize()));
         this.pinDrawable.draw(canvas);
         
         int c = this.getWidth() - 20;
         // The first line starts at the pin's right edge, so it loses 1.6 text sizes of width on
         // top of the 20-pixel margin. Later lines use the full width minus 20.
         float vc = c - this.textPaint.getTextSize() * 1.6f;
         // breakText with measureForwards returns how many characters fit, counted from the start
         // index.
         int size = this.textPaint.breakText(contentText, 0, this.contentText.length(), true, vc, null);
         // Baselines fall every 1.2 text sizes, so line n sits at n*1.2*size.
         canvas.drawText(this.contentText.subSequence(0, size), 0, size, 
                                 this.pinDrawable.getBounds().right, 
                                 (1.2f * this.textPaint.getTextSize()), 
                                 this.textPaint);
         int count = 1;
         Log.e("in draw:", "count:" + count);
         if (size < this.contentText.length()) {
             while (size < this.contentText.length()) {
                count += 1;
                Log.e("draw in while:", "count:" + count);
                // Each further line starts at x=20 and takes as many characters as fit in
                // width-20; size then advances past them.
                int length = this.textPaint.breakText(contentText, size, this.contentText.length(), true, c, null);
                canvas.drawText((String) contentText.subSequence(size, 
                                                                        size + length), 
                                 20, 
                                 ((float)count * 1.2f * this.textPaint.getTextSize()), 
                                 textPaint);
                
                size += length;
            }
         }
     }

     @Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
         int width = MeasureSpec.getSize(widthMeasureSpec);
         // An unspecified width spec reports 0. The fallback takes the screen's width in portrait
         // or its height otherwise, minus 60.
         if (width <= 0) {
             if (ContextHolder.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = ContextHolder.getInstance().getResources().getDisplayMetrics().widthPixels;
             } else {
                 width = ContextHolder.getInstance().getResources().getDisplayMetrics().heightPixels;
             }
             width -= 60;
         }
         
         int count = 1;
         // Counts lines with the widths onDraw breaks them at. The first is narrowed for the pin.
         float c = (width - 20 - this.textPaint.getTextSize() * 1.6f);
         int size = 0;
         int h;
         size = this.textPaint.breakText(contentText, size, contentText.length(), true, c, null);
         Log.e("in draw:", "count:" + count);
         if (size < this.contentText.length()) {
             while (size < this.contentText.length()) {
                 count += 1;
                 Log.e("draw in while:", "count:" + count);
                 size += this.textPaint.breakText(contentText, size, this.contentText.length(), true, width - 20, null);
             }
         }
         // Allows 1.6x the text size per line. A single line shrinks the width to the text plus
         // the first line's narrowing plus 1, and doubles the height.
         h = (int)((float)count * 1.6f  * this.textPaint.getTextSize());
         // At a 36-pixel size, three lines give h = (int)172.8 = 172, and one line gives 57,
         // doubled to 114.
         if (count == 1) {
             width = (int)(this.textPaint.measureText(this.contentText.toString()) + 20 + this.textPaint.getTextSize() * 1.6f) + 1;
             h *= 2;
         }
         setMeasuredDimension(width, h);
     }

     @Override
     public boolean onTouchEvent(MotionEvent event) {
         // The detector gets the rest of the gesture only because this returns true for the down
         // event.
         return gestureDetector.onTouchEvent(event);
     }
}
