/*
 * Shows a bitmap under a fixed 240-pixel square crop window centred in the view. The user can pan
 * with one finger, pinch with two, or tap zoom-in and zoom-out buttons drawn below the window.
 * Every gesture edits imageMatrix, which maps bitmap pixels to view pixels. onDraw recentres that
 * matrix once after setBitmap, keeps the scaled bitmap covering the window while cropping is on,
 * and stores the matrix scale in a shared field. getCroppedBitmap reads that field and the matrix
 * translation to cut out the pixels under the window, so it reflects the state as of the last
 * draw.
 */
package com.c35.eq.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.c35.eq.R;

public class CropImageView extends View {
    
    /**
     * While this is null, onDraw draws nothing, not even the mask, and getCroppedBitmap returns
     * null.
     */
    private Bitmap bitmap;
    /**
     * The highlight pair is drawn at rest and the plain icons while a button is pressed. The
     * controls appear, and take touches, only once both highlight bitmaps are loaded.
     */
    private Bitmap zoomInHighlight;
    private Bitmap zoomOutHighlight;
    private Bitmap zoomInIcon;
    private Bitmap zoomOutIcon;
    
    /**
     * Bounds for the clamping pass in onDraw, which runs only when scaleLimitEnabled is false. A
     * maxScale of 0 or less turns the pass off, and a minScale of 0 or less drops the lower bound.
     */
    public float maxScale = 4f;
    public float minScale = 0.4f;
    /**
     * Set by setBitmap so the next onDraw places the new bitmap once, then cleared there.
     */
    private boolean needsCentering = false;
    /**
     * Cleared by disableCrop. While false there is no mask, no border and no covering clamp, and
     * the centring step upscales only for a short height.
     */
    private boolean cropEnabled = true;
    
    /**
     * Paints both the bitmap and the mask rectangles, so its alpha also applies to the bitmap.
     */
    private Paint maskPaint = new Paint();
    private Paint borderPaint;
    private Path borderPath;
    
    public CropImageView(Context context) {
        super(context);
        maskPaint.setAlpha(0);
        // The colour carries its own alpha, which replaces the one set on the previous line.
        maskPaint.setColor(Color.argb(0x96, 0x32, 0x32, 0x32));
        
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPath = new Path();
    }
    
    public CropImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
        
        maskPaint.setAlpha(0);
        maskPaint.setColor(Color.argb(0x96, 0x32, 0x32, 0x32));
        
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPath = new Path();
    }
    
    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        maskPaint.setAlpha(0);
        maskPaint.setColor(Color.argb(0x96, 0x32, 0x32, 0x32));
        
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPath = new Path();
    }
    
    /* distance between the first two pointers */
    private static float spacing(MotionEvent event) {
        // Callers reach this only with two or more pointers down, since pointer index 1 must
        // exist.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    
    /* middle point between the first two pointers */
    private static void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    
    private static boolean isApproxEqual(float a, float b) {
        // The tolerance absorbs float rounding in matrix values, so a translation that should be
        // zero still matches.
        return Math.abs(a - b) < .0001;
    }
    
    /**
     * The zoom controls need both this and loadZoomOutIcons, since onDraw checks both highlight
     * bitmaps.
     */
    public final void loadZoomInIcons() {
        this.zoomInHighlight = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.zoomin_hilight);
        this.zoomInIcon = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.zoomin);
        this.invalidate();
    }
    
    public final void zoom(float scale) {
        // Scales about the view centre on top of the current matrix. The touch handler calls it
        // with 2 or 0.5, and onDraw's clamping may then adjust the result.
        this.imageMatrix.postScale(scale, scale, this.getWidth() / 2f, this.getHeight() / 2f);
        this.invalidate();
    }
    
    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // This 1.1 scale lasts only until the next draw, because the centring step writes its own
        // scale into the matrix.
        this.imageMatrix.reset();
        this.imageMatrix.postScale(1.1f, 1.1f);
        this.needsCentering = true;
        this.invalidate();
    }
    
    public final void loadZoomOutIcons() {
        this.zoomOutHighlight = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.zoomout_hilight);
        this.zoomOutIcon = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.zoomout);
        this.invalidate();
    }
    
    public final void disableCrop() {
        // Takes effect at the next draw; this method does not invalidate.
        this.cropEnabled = false;
    }
    
    public final Bitmap getCroppedBitmap() {
        if (this.bitmap == null) {
            return null;
        }

        // Matrix.getValues fills the first nine entries. Indices 2 and 5 are the x and y
        // translation, which is the bitmap's top-left corner in view pixels.
        float[] imageMatrixValues = new float[20];
        imageMatrix.getValues(imageMatrixValues); 
        float xOffset =imageMatrixValues[2];
        float yOffset = imageMatrixValues[5];
        
        int width = getWidth();
        int height = getHeight();
        // Must match the 240-pixel window that onDraw draws, or the crop would differ from what is
        // shown.
        int borderLength = 240;
        float left = (float)((width - borderLength)/2.0);
        float top = (float)((height - borderLength)/2.0);
        
        // A translation of about zero at a scale of at least 1 is treated as the bitmap corner
        // sitting at the window corner, which makes the crop start at pixel 0,0.
        if (isApproxEqual(xOffset, 0f) && (scale > 1f || isApproxEqual(scale, 1f))){
        	xOffset = left;
          }
        if (isApproxEqual(yOffset, 0f) && (scale > 1f || isApproxEqual(scale, 1f))){
        	yOffset = top;
        }
        
        Log.e("cut","scale:" + scale);
        Log.e("cut","xOffset:" + xOffset + "y:" + yOffset);
        Log.e("cut","left:" + left + "top:" + top);
        Log.e("cut","x:" + (int)((left - xOffset) / scale) );
        Log.e("cut","y:" + (int)((top - yOffset) / scale) );
        Log.e("cur","length:" + (int)(borderLength / scale) );
        
        //intercept bitmap
        Log.e("cur","width:" + this.bitmap.getWidth() + ",height:" +this.bitmap.getHeight());
        
        // Finds the bitmap pixel under the window corner: the window's distance from the bitmap
        // corner divided by the scale, with the sign dropped below. Example: left 120, xOffset 20
        // and scale 2 give x = -50, so column 50 sits at the window edge.
        int x = (int)((xOffset - left) / scale);
        int y = (int)((yOffset - top) / scale);
        // The window spans 240 view pixels, which is 240/scale bitmap pixels; at scale 2 that is
        // 120.
        int cropWidth = (int)(borderLength / scale);
        int cropHeight = (int)(borderLength / scale);
        int cropLeft = Math.abs(x);
        int cropTop = Math.abs(y);
       
        
       // Pulls the crop back so its right edge stays inside the bitmap. With a bitmap width of
       // 150, cropLeft 50 and size 120, cropLeft becomes 30.
       if ((cropLeft + cropWidth) >= this.bitmap.getWidth()){
    	   cropLeft = this.bitmap.getWidth() - cropWidth;
       }
         if ((cropTop + cropHeight) >= this.bitmap.getHeight()){
        	 cropTop = this.bitmap.getHeight() - cropHeight;
         }
       
        // Bitmap.createBitmap throws IllegalArgumentException if this rectangle reaches outside
        // the source bitmap.
        return Bitmap.createBitmap(this.bitmap, cropLeft, cropTop,cropWidth,cropHeight);
    }
    
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.bitmap != null) {
            // Runs once after each setBitmap and replaces whatever scale and offset the matrix
            // had.
            if (this.needsCentering) {
                float scale = 1f;
                if (this.bitmap != null) {
                    // By this grouping, cropEnabled gates only the width test; a height under 240
                    // triggers the upscale either way.
                    if ((cropEnabled && this.bitmap.getWidth() < 240) || this.bitmap.getHeight() < 240) {
                        int wWidth = 240;
                        int wHeight = 240;
                        int sWidth = this.bitmap.getWidth();
                        int sHeight = this.bitmap.getHeight();
                        // Integer division rounds down. A 100x300 bitmap gives 2 and 0, so the
                        // scale is 2.
                        int xScale = wWidth / sWidth;
                        int yScale = wHeight / sHeight;
                        scale = Math.max(xScale, yScale);
                    }
                    
                    // Starts from the current values so the skew and perspective entries are kept
                    // while scale and translation are overwritten.
                    float[] v = new float[20];
                    this.imageMatrix.getValues(v);
                    
                    // set the x/y values
                    int width = this.getWidth();
                    int height = this.getHeight();
                    float x = (width - 240) / 2f;
                    float y = (height - 240) / 2f;
                    float b = 240;
                    // The window corner minus half the overhang of the scaled bitmap past the 240
                    // window, so the bitmap is centred (negative when it is larger than the view).
                    v[Matrix.MTRANS_X] = x - ((this.bitmap.getWidth() * scale) - b) / 2;
                    v[Matrix.MTRANS_Y] = y - ((this.bitmap.getHeight() * scale) - b) / 2;
                    
                    // set the scale
                    v[Matrix.MSCALE_X] = scale;
                    v[Matrix.MSCALE_Y] = scale;
                    
                    this.imageMatrix.setValues(v);
                }
                this.needsCentering = false;
            }
            
            // get the current matrix scale
            float[] values = new float[20];
            imageMatrix.getValues(values);
            // Stores the scale in the shared field that getCroppedBitmap divides by. Only MSCALE_Y
            // is read because every scale applied in this class is uniform.
            scale = values[Matrix.MSCALE_Y];
            Log.e("s", "s:" + scale);
			// scaleLimitEnabled starts true, so this pass is off unless that field is cleared.
			// When on, it clamps the scale into minScale..maxScale and then centres the bitmap in
			// the whole view.
			if (!scaleLimitEnabled && this.maxScale > 0){
				if (this.maxScale > 0 && this.scale > this.maxScale)
				{
					values[Matrix.MSCALE_Y] = this.maxScale;
					values[Matrix.MSCALE_X] = this.maxScale;
				}
				if (this.minScale > 0 && this.scale < this.minScale)
				{
					values[Matrix.MSCALE_Y] = this.minScale;
					values[Matrix.MSCALE_X] = this.minScale;
				}
				for(int i=0; i<values.length; ++i){
				 	   Log.e("arr", "v:" + values[i]);
				}
				//set transform value
				float lastScale = values[Matrix.MSCALE_Y];
				// Centres on the full view, not the crop window. A 400-pixel view and a 200-pixel
				// bitmap at scale 1.5 give (400-300)/2 = 50.
				values[Matrix.MTRANS_X] = (this.getWidth() - (this.bitmap.getWidth()*lastScale))/2;
				values[Matrix.MTRANS_Y] = (this.getHeight() - (this.bitmap.getHeight()*lastScale))/2;
				imageMatrix.setValues(values);
				scale = values[Matrix.MSCALE_Y];
			}
        

            // scale limiting logic
            if (this.cropEnabled && this.bitmap != null) {
                // get the current matrix scale
                float[] v = new float[20];
                imageMatrix.getValues(v);
                scale = v[Matrix.MSCALE_Y];
                float x = v[Matrix.MTRANS_X];
                float y = v[Matrix.MTRANS_Y];
                int w = this.getWidth();
                int h = this.getHeight();
                float left = (float) ((w - 240) / 2.0);
                float right = w - left;
                float top = (float) ((h - 240) / 2.0);
                float bottom = top + 240;
                
                // Example: a 200x400 bitmap at scale 1 is only 200 wide, so scale becomes max(1.2,
                // 0.6) = 1.2. That makes it 240x480, with the short side exactly filling the
                // window.
                if (this.bitmap.getWidth() * scale <= 240 || this.bitmap.getHeight() * scale <= 240) {
                    int wWidth = 240;
                    int wHeight = 240;
                    int sWidth = this.bitmap.getWidth();
                    int sHeight = this.bitmap.getHeight();
                    float xScale = (float)wWidth / (float)sWidth;
                    float yScale = (float)wHeight / (float)sHeight;
                    scale = Math.max(xScale, yScale);
                    v[Matrix.MSCALE_Y] = scale;
                    v[Matrix.MSCALE_X] = scale;
                }
                
                // x and y are the translations read before any rescale above, so these checks
                // compare the old corner with the window.
                if (x > left) {
                    v[Matrix.MTRANS_X] = left;
                }
                if (y > top) {
                    v[Matrix.MTRANS_Y] = top;
                }
                
                // Runs after the left check and uses the new scale, so when both checks trip the
                // right-edge alignment wins.
                if ((x + this.bitmap.getWidth() * scale) < right) {
                    v[Matrix.MTRANS_X] = right - (this.bitmap.getWidth() * scale);
                }
                if ((y + this.bitmap.getHeight() * scale) < bottom) {
                    v[Matrix.MTRANS_Y] = bottom - (this.bitmap.getHeight() * scale);
                }
                
                // Written back into the matrix itself, so the next gesture starts from the clamped
                // state.
                imageMatrix.setValues(v);
            }
            
            
            int width = this.getWidth();
            int height = this.getHeight();
            float left = (float) ((width - 240) / 2.0);
            float right = width - left;
            float top = (float) ((height - 240) / 2.0);
            float bottom = top + 240;
            
            // draw the bitmap
            if (this.bitmap != null) {
                canvas.drawBitmap(this.bitmap, this.imageMatrix, this.maskPaint);
            }
            
            // draw the cropping mask
            if (this.cropEnabled) {
            	int viewWidth = this.getWidth();
            	int viewHeight = this.getHeight();
                // Four strips cover everything outside the window without overlapping. The top and
                // bottom strips run from left to the view's right edge, the left strip spans the
                // full height, and the right strip fills the gap beside the window. With no
                // overlap, no spot is darkened twice.
                canvas.drawRect(left, 0, viewWidth, top, this.maskPaint);
                canvas.drawRect(0, 0, left, viewHeight, this.maskPaint);
                canvas.drawRect(right, top, viewWidth, bottom, this.maskPaint);
                canvas.drawRect(left, bottom, viewWidth, viewHeight, this.maskPaint);
                
                // draw the cropping border
                this.borderPath.reset();
                this.borderPath.moveTo(left, top);
                this.borderPath.lineTo(right, top);
                this.borderPath.lineTo(right, bottom);
                this.borderPath.lineTo(left, bottom);
                this.borderPath.lineTo(left, top);
                this.borderPath.close();
                canvas.drawPath(this.borderPath, this.borderPaint);
            }
            
            // draw the zoom control
            if (this.zoomInHighlight != null && this.zoomOutHighlight != null) {
                // Zoom-in sits just left of the horizontal centre and zoom-out just right of it,
                // both 14 pixels below the window.
                int highlightLeft = width / 2 - this.zoomInHighlight.getWidth();
                int highlightTop = (int) (bottom + 14f);
                int highlightRight = width / 2;
                this.zoomInBounds.set(highlightLeft, highlightTop, highlightLeft + this.zoomInHighlight.getWidth(), highlightTop + this.zoomInHighlight.getHeight());
                this.zoomOutBounds.set(highlightRight, highlightTop, highlightRight + this.zoomOutHighlight.getWidth(), highlightTop + this.zoomInHighlight.getHeight());
                
                // A pressed button swaps to the plain icon.
                if (this.zoomInPressed) {
                    canvas.drawBitmap(this.zoomInIcon, highlightLeft, highlightTop, this.maskPaint);
                } else {
                    canvas.drawBitmap(this.zoomInHighlight, highlightLeft, highlightTop, this.maskPaint);
                }
                
                if (this.zoomOutPressed) {
                    canvas.drawBitmap(this.zoomOutIcon, highlightRight, highlightTop, this.maskPaint);
                } else {
                    canvas.drawBitmap(this.zoomOutHighlight, highlightRight, highlightTop, this.maskPaint);
                }
            }
        }
    }
    
    /**
     * Maps bitmap pixels to view pixels. Gestures, zoom, setBitmap and the onDraw clamps all write
     * to it.
     */
    protected Matrix imageMatrix = new Matrix();
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when disabled, so the view keeps claiming touch streams it then
        // ignores.
        if (this.isEnabled()) {
            this.touchListener.onTouch(this, event);
        }
        return true;
    }
    
    /* touch information */
    protected Matrix savedMatrix= new Matrix();
    PointF downPoint = new PointF();
    PointF midPoint = new PointF();
    float touchX;
    /**
     * The last uniform scale read from imageMatrix in onDraw. getCroppedBitmap depends on it, so
     * it lags behind any gesture until a draw follows.
     */
    float scale;
    boolean zoomInPressed;
    boolean zoomOutPressed;
    /**
     * Pointer count of the current gesture, or 0 when idle; 1 pans and more than 1 pinches.
     */
    int touchMode = 0;
    Rect zoomInBounds = new Rect();
    Rect zoomOutBounds = new Rect();
    boolean scaleLimitEnabled = true;
    /* according to touch type is one  or two finger*/
    int pointerCount = 0;
    
    /**
     * Handles every touch passed on by onTouchEvent, working on the outer view's fields.
     */
    View.OnTouchListener touchListener = new OnTouchListener() {
        
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int)event.getX();
            int y = (int)event.getY();
            
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    //touch type is one finger
                	pointerCount = event.getPointerCount();
                    touchMode = pointerCount;
                    // The snapshot that a drag on this touch rebuilds from.
                    savedMatrix.set(imageMatrix);
                    // A button counts as hit only if its bitmap is loaded, because its bounds are
                    // set only while it is drawn.
                    if (zoomInHighlight != null && zoomInBounds.contains(x, y)) {
                        zoomInPressed = true;
                        invalidate();
                    } else if (zoomOutHighlight != null && zoomOutBounds.contains(x, y)) {
                        zoomOutPressed = true;
                        invalidate();
                    } else {
                        downPoint.set(event.getX(), event.getY());
                        touchMode = 1;
                    }
                    touchX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                	pointerCount = event.getPointerCount();
                	// The mode follows the live pointer count on each move, so adding or lifting a
                	// finger switches between pan and pinch.
                	touchMode = pointerCount;
                    // A finger on a zoom button does not drag.
                    if (touchMode == 1 && !zoomInPressed && !zoomOutPressed) { // 1, single finger operation
                        float scrollX = (event.getX() - downPoint.x);
                        float scrollY = (event.getY() - downPoint.y);
                        
                        // Ignores moves whose x plus y distance is 5 pixels or less, such as a 3,2
                        // wobble, so a tap does not nudge the image.
                        if (Math.abs(scrollX) + Math.abs(scrollY) > 5) {
                            imageMatrix.set(savedMatrix);
                            // Translates by the total distance from the down point rather than
                            // since the last event, because the matrix was reset to the snapshot
                            // first.
                            imageMatrix.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);
                            invalidate();
                        }
                    } else if (touchMode > 1) {
                        float spacing = spacing(event);
						// Skips a near-zero finger spacing, which would shrink the image toward
						// nothing.
						if (spacing > 5f) {
                            imageMatrix.set(savedMatrix);
                            // The ratio of the current finger spacing to the spacing at pointer-down.
                            float s = spacing / this.spacing;
                            // Example: fingers 100 pixels apart at pointer-down and 150 now give s
                            // = 1.5, applied about the starting midpoint.
                            imageMatrix.postScale(s, s, midPoint.x, midPoint.y);
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A zoom applies only if the finger lifts inside the button it pressed, so
                    // sliding off the button cancels it.
                    if (zoomInPressed) {
                        zoomInPressed = false;
                        if (zoomInBounds.contains(x, y)) {
                            zoom(2f);
                        }
                        invalidate();
                    } else if (zoomOutPressed) {
                        zoomOutPressed = false;
                        if (zoomOutBounds.contains(x, y)) {
                            zoom(.5f);
                        }
                    }
                    touchMode = 0;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode -= 1;
                    // The finger left drags on from where the pinch left the image.
                    if (touchMode == 1) {
                        // getActionIndex is the finger leaving, and the other of the first two
                        // stays. If index 0 lifts, index 1 becomes the drag anchor.
                        int rest = event.getActionIndex() == 0 ? 1 : 0;
                        savedMatrix.set(imageMatrix);
                        downPoint.set(event.getX(rest), event.getY(rest));
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                	pointerCount = event.getPointerCount();
                	touchMode = pointerCount;
                    // Saved in the listener's own field, which the move handler divides by.
                    spacing = spacing(event);
                    // Only an exact two-finger start with a real gap records the snapshot and the
                    // pinch centre; a third finger leaves both unchanged.
                    if (touchMode == 2 & spacing > 5f) {
                        savedMatrix.set(imageMatrix);
                        midPoint(midPoint, event);
                    }
                    break;
            }
            return true;
        }
        
        private float spacing;
        
        private float distance(PointF point1, PointF point2) {
			float x = point1.x - point2.x;
			float y = point1.y - point2.y;
            return (float) Math.sqrt(x * x + y * y);
        }
    };
}
