/*
 * Shows one stored image full-screen, lets the user pinch-zoom it and toggles the action bar with
 * a tap. onCreate reads the image id from the intent and builds the views, and the touch listener
 * is attached there too. Once the base class reports the core ready, initData shows the file from
 * the image directory; if the file is absent, it starts a download whose handler refreshes the
 * image and progress text on the UI thread. During a pinch, the listener scales a shared matrix
 * and redraws a transformed copy of the file from disk.
 */
package com.c35.eq.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.c35.eq.BaseConfig;
import com.c35.eq.R;
import com.c35.eq.interfaces.DownloadImageHandler;
import com.c35.eq.utils.ImageUtil;
import com.c35.eq.utils.ToastUtil;

public class ImageDetailActivity extends BindOnCreateActivity implements
		View.OnClickListener {
	private String imageId;
	private ImageView imgView;
	private View mProgressView;
	private TextView mPercentTextView;
	private boolean isShowActionBar = false;
	private View parentView;

	/**
	 * Finger distance when the second finger went down; later distances are divided by it to get
	 * the scale.
	 */
	private float oldDist;
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot of matrix at the start of a pinch, so each move scales from the gesture's start
	 * instead of compounding.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF mid = new PointF();
	private int mode;// 0:NONE 1:ZOOM
	private static final int NONE = 0;
	private static final int ZOOM = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.imageId = bundle.getString("imageId");
		} else {
			// finish() does not return from onCreate, so the layout is still built and imageId
			// stays null, which initData treats as "show the default icon".
			this.finish();
		}
		setContentView(R.layout.activity_image_detail);
		initView();
	}

	@Override
	protected void onGetEqCoreDone() {
		super.onGetEqCoreDone();
		// mCore is set by the base class; without it no download can be started, so the screen
		// closes.
		if (mCore == null) {
			Log.e(TAG, "mCore is null");
			this.finish();
		} else {
			this.initData();
		}
	};

	private void initView() {
		actionBar.setDisplayHomeAsUpEnabled(true);
		imgView = (ImageView) findViewById(R.id.image_detail_imgview);
		mProgressView = findViewById(R.id.image_detail_progress_view);
		mPercentTextView = (TextView) findViewById(R.id.image_detail_percent_text);
		parentView = findViewById(R.id.container);
		imgView.setOnClickListener(this);
		parentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// Pinches with fingers closer than 10 px are ignored, which also keeps oldDist
					// from being near zero in the later division.
					if (oldDist > 10) {
						Log.d("Infor", "oldDist" + oldDist);
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting a finger ends the zoom but matrix keeps its scale, and the next
					// pinch snapshots it, so zoom levels carry over between gestures.
					mode = NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10) {
							matrix.set(savedMatrix);
							// Example: oldDist 200 and newDist 300 give scale 1.5 around the
							// midpoint, applied to the saved matrix rather than the previous
							// move's result.
							float scale = newDist / oldDist;
							matrix.postScale(scale, scale, mid.x, mid.y);
						}
					}
					break;
				}
				// Runs for every touch event, not only zoom moves: the file is reread and a full
				// transformed copy is created each time.
				String avatarPath = BaseConfig.IMG_DIR + imageId;
				Bitmap tmpBitmap = ImageUtil.getBitmapFromSD(avatarPath);
				if (tmpBitmap != null) {
					try {
						imgView.setImageBitmap(Bitmap.createBitmap(tmpBitmap, 0,
								0, tmpBitmap.getWidth(), tmpBitmap.getHeight(),
								matrix, true));
					} catch (Throwable e) {
						// Catching Throwable also covers errors such as running out of memory
						// while building the scaled copy, so these are only logged.
						Log.e(TAG, e.getMessage() + "");
					}
				}
				// Returning true claims the touch-down event, which is what lets the container
				// receive the following move and pointer events.
				return true;
			}
		});
		actionBar.hide();
	}

	/**
	 * Euclidean distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void initData() {
		// A null or empty id shows the default icon and never starts a download.
		if (imageId == null || imageId.equals("")) {
			imgView.setImageResource(R.drawable.ico_big_def);
		} else {
			String avatarPath = BaseConfig.IMG_DIR + imageId;
			Bitmap tmpBitmap = ImageUtil.getBitmapFromSD(avatarPath);
			if (tmpBitmap != null) {
				imgView.setImageBitmap(tmpBitmap);
			} else {
				imgView.setImageResource(R.drawable.ico_big_def);
				// The progress view stays visible until the handler reports the download result.
				mCore.mImageTransferModule.downloadImage(imageId, avatarPath,
						downloadImageHandler, true);
				mProgressView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * View changes are posted with runOnUiThread, so these callbacks may arrive on any thread.
	 */
	private DownloadImageHandler downloadImageHandler = new DownloadImageHandler() {

		@Override
		public void onImageDownloadFinish(int errorCode) {
			// Error code 0 means success; the file is reread from the same path, and the default
			// icon is the fallback if it still cannot be decoded.
			if (errorCode == 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Bitmap tmpBitmap = ImageUtil
								.getBitmapFromSD(BaseConfig.IMG_DIR + imageId);
						if (tmpBitmap != null) {
							imgView.setImageBitmap(tmpBitmap);
						} else {
							imgView.setImageResource(R.drawable.ico_big_def);
						}
						mProgressView.setVisibility(View.GONE);
					}
				});
			} else {
				ToastUtil.showErrorStr(errorCode);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mProgressView.setVisibility(View.GONE);
					}
				});
			}
		}

		@Override
		public void onImageDownloadPercent(final int percent) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mPercentTextView.setText(percent + "%");
				}
			});
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_detail_imgview:
			// The flag starts false to match initView hiding the bar, so the first tap shows it.
			isShowActionBar = !isShowActionBar;
			if (isShowActionBar) {
				actionBar.show();
			} else {
				actionBar.hide();
			}
			break;
		}
	}
}
