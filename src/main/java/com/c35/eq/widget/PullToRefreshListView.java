/*
 * Shows a list with a header that the user pulls down to request a refresh. The header starts
 * hidden by a negative top padding equal to its height. onTouchEvent runs a state machine among
 * DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING from the drag distance, changing the
 * padding as the finger moves, and refreshHeaderView updates the arrow, spinner and texts to
 * match. Releasing far enough enters REFRESHING and calls the listener, and the header stays open
 * until onRefreshComplete sets DONE. A pull only starts while the first item is at the top, as
 * tracked by onScroll.
 */
package com.c35.eq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.c35.eq.R;
import com.c35.eq.core.AppSession;

import java.util.Date;

/**
 * 下拉刷新控件——主页列表
 * 
 * 
 */
public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	public OnRefreshListener refreshListener;
	/**
	 * Starts at 0, which is RELEASE_To_REFRESH; the first drag moves it to PULL_To_REFRESH or
	 * DONE.
	 */
	private int state;
	private LayoutInflater inflater;

	private LinearLayout headerView;

	private TextView lastUpdatedText;
	private TextView tipsText;

	private ImageView arrowImage;
	private ProgressBar progressBar;

	private RotateAnimation flipUpAnim;
	private RotateAnimation flipDownAnim;

	private int headerHeight;
	private int headerWidth;
	private int firstVisibleItem;
	/**
	 * The Y where the drag started, halved like every later Y so that the header moves half as far
	 * as the finger.
	 */
	private int startY;

	/**
	 * Set when the arrow flips up on entering RELEASE_To_REFRESH, so that going back to
	 * PULL_To_REFRESH flips it down again.
	 */
	private boolean flipped;
	private boolean pulling;

	private boolean paddingAdjustable = true;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.head, null);

		arrowImage = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		arrowImage.setMinimumWidth(50);
		arrowImage.setMinimumHeight(50);
		progressBar = (ProgressBar) headerView
				.findViewById(R.id.head_progressBar);
		tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedText = (TextView) headerView
				.findViewById(R.id.head_lastUpdatedTextView);

		lastUpdatedText.setText(getResources().getString(R.string.last_updated)
				+ " " + AppSession.getInstance().getLastUpdatedTime());

		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();

		// A negative top padding equal to the header's height hides it above the list until it is
		// pulled.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();

		addHeaderView(headerView);
		setOnScrollListener(this);

		// Rotates the arrow 180 degrees around its center in 250 ms and keeps the end angle;
		// flipDownAnim reverses it.
		flipUpAnim = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnim.setInterpolator(new LinearInterpolator());
		flipUpAnim.setDuration(250);
		flipUpAnim.setFillAfter(true);
		flipDownAnim = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnim.setInterpolator(new LinearInterpolator());
		flipDownAnim.setDuration(250);
		flipDownAnim.setFillAfter(true);
	}

	/**
	 * 根据下拉的情况改变headerview的界面
	 */
	private void refreshHeaderView() {
		final String pullText = getResources().getString(
				R.string.release_update);
		final String pullingText = getResources().getString(R.string.drop_dowm);
		final String refreshingText = getResources().getString(
				R.string.doing_update);
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipUpAnim);
			tipsText.setText(pullText);
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			if (flipped) {
				flipped = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(flipDownAnim);
				tipsText.setText(pullingText);
			} else {
				tipsText.setText(pullingText);
			}
			break;
		case REFRESHING:
			if (paddingAdjustable) {
				headerView.setPadding(0, 0, 0, 0);
			}
			headerView.invalidate();

			progressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			tipsText.setText(refreshingText);
			lastUpdatedText.setVisibility(View.VISIBLE);
			break;
		case DONE:
			if (paddingAdjustable) {
				headerView.setPadding(0, -1 * headerHeight, 0, 0);
			}
			headerView.invalidate();

			progressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			tipsText.setText(pullingText);
			lastUpdatedText.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The parent spec 0 is UNSPECIFIED, so the header takes its natural width; the height is
		// exact only when the layout params give a positive value.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);

		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 刷新完成的时候调用该函数
	 */
	public final void onRefreshComplete() {
		// Must be called after onRefresh, because while state is REFRESHING the touch handling
		// changes nothing.
		state = DONE;
		String lastUpdatedText = getResources().getString(
				R.string.last_updated);
		// The time is also saved to AppSession, and a newly built list shows it in its header.
		String time = new Date().toLocaleString();
		this.lastUpdatedText.setText(lastUpdatedText + " " + time);
		AppSession.getInstance().setLastUpdatedTime(time);
		refreshHeaderView();
	}

	public final void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 实现刷新的方法
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		//按下开始改变
		case MotionEvent.ACTION_DOWN:
			if (firstVisibleItem == 0 && !pulling) {
				startY = (int) event.getY() / 2;
				pulling = true;
			}
			break;
			
		//抬起后校验下拉控件显示
		case MotionEvent.ACTION_UP:
			if(state!=REFRESHING){
				if(state == PULL_To_REFRESH){
					state = DONE;
					refreshHeaderView();
				}
				if(state == RELEASE_To_REFRESH){
					// A header shorter than 60 px on release counts as too short and is closed
					// without refreshing.
					if(headerView.getHeight()<60){
						state = DONE;
						refreshHeaderView();
					}else{
						state = REFRESHING;
						refreshHeaderView();
						if(refreshListener!=null){
							refreshListener.onRefresh();
						}
					}
				}
			}
			pulling = false;
			flipped = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Y is halved, so the header moves half the finger distance, and the headerHeight + 60
			// threshold is in these halved units.
			int tempY = (int) event.getY() /2;

			if (!pulling && firstVisibleItem == 0) {
				pulling = true;
				startY = tempY;
			}

			if (state != REFRESHING && pulling) {

				// The state checks below run in turn on the same event, so one move can step
				// through more than one state; for example, from DONE a positive drag goes to
				// PULL_To_REFRESH and then gets its padding set further down.
				if (state == RELEASE_To_REFRESH) {

					if ((tempY - startY) < headerHeight+60
							&& (tempY - startY) > 0) {
						state = PULL_To_REFRESH;
						refreshHeaderView();
					} else if ((tempY - startY) <= 0) {
						state = DONE;
						refreshHeaderView();
					}

				}

				if (state == PULL_To_REFRESH) {

					// For example, headerHeight 80 and a 300 px finger drag give tempY - startY =
					// 150, which is at least 140, so the arrow flips and the state becomes
					// RELEASE_To_REFRESH.
					if ((tempY - startY) >= headerHeight+60) {
						state = RELEASE_To_REFRESH;
						flipped = true;
						refreshHeaderView();

					} else if ((tempY - startY) <= 0) {
						state = DONE;
						refreshHeaderView();
					}
				}

				if (state == DONE) {

					if ((tempY - startY) > 0) {
						state = PULL_To_REFRESH;
						refreshHeaderView();
					}
				}

				if (state == PULL_To_REFRESH) {
					if (paddingAdjustable) {
						// The padding rises from -headerHeight with the drag: with headerHeight 80
						// and a drag of 50 the top padding is -30, which shows 50 px of the
						// header.
						headerView.setPadding(0, -1 * headerHeight
								+ (tempY - startY), 0, 0);
					}

					headerView.invalidate();

				}

				if (state == RELEASE_To_REFRESH) {
					if (paddingAdjustable) {
						headerView.setPadding(0, (tempY - startY)
								- headerHeight, 0, 0);
					}

					headerView.invalidate();
				}

			}
			break;
		}

		return super.onTouchEvent(event);
	}

}
