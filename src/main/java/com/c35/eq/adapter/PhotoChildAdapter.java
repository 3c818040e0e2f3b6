/*
 * Shows a grid of photo paths for choosing at most five, tinting and checking each chosen cell.
 * The global EQApp.selectedImages decides selection at bind time, and mSelectMap mirrors it per
 * position. Taps on the image or the checkbox toggle mSelectMap, update the tint and box, and
 * report through OnPhotoSelectedListener. The cap is tested against EQApp.selectedImages.size().
 * Thumbnails load through ImageUtil.loadNativeImage at the size that EQImageView measured, and
 * late results are placed by finding the image view tagged with the same path in mGridView.
 */
package com.c35.eq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.c35.eq.EQApp;
import com.c35.eq.R;
import com.c35.eq.interfaces.OnPhotoSelectedListener;
import com.c35.eq.utils.ImageUtil;
import com.c35.eq.utils.ToastUtil;
import com.c35.eq.widget.EQImageView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

public class PhotoChildAdapter extends BaseAdapter {
	private List<String> mPathLists;
	/**
	 * One point shared by all cells: any cell's measure callback overwrites it, and it is passed
	 * to the loader as the target size. It stays (0,0) until the first measure.
	 */
	private Point mPoint = new Point(0, 0);// 图片控件测量出的尺寸
	private LayoutInflater mInflater;
	/**
	 * The lookup only finds a view still tagged with the loaded path, so a result for a cell that
	 * has since been recycled to another photo is not applied to it.
	 */
	private GridView mGridView;//在这个功能里作用是在异步加载的时候能直接找到图片对应的View。
	private SparseBooleanArray mSelectMap = new SparseBooleanArray();//记录选中项，对应的键是相片的Postion
	private OnPhotoSelectedListener mChangedListener;//监听选中项是否发生变化
	/**
	 * Compared with the global selection size, not with mSelectMap, so selections made outside
	 * this grid count toward the cap.
	 */
	private final int mMaxNum = 5;

	public PhotoChildAdapter(Context context, List<String> lists, GridView mGridView, OnPhotoSelectedListener listener) {
		mPathLists = lists;
		this.mGridView = mGridView;
		mInflater = LayoutInflater.from(context);
		mChangedListener = listener;
	}

	@Override
	public int getCount() {
		return mPathLists.size();
	}

	@Override
	public String getItem(int position) {
		return mPathLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder {
		public EQImageView imageView;
		public CheckBox checkBox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String path = mPathLists.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_child_item, null);
			holder = new ViewHolder();
			holder.imageView = (EQImageView) convertView.findViewById(R.id.pic_child_item_image);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.pic_child_item_checkbox);
			holder.imageView.setOnMeasureListener(new EQImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.imageView.setImageResource(R.drawable.ico_big_def);
		}
		// The path tag is what the asynchronous callback matches in mGridView.findViewWithTag.
		holder.imageView.setTag(path);
		// Selection is rebuilt from EQApp.selectedImages on every bind. mSelectMap mirrors it,
		// keyed by position. The previous binding's listener is detached first, so restoring the
		// box does not change the photo the cell showed before.
		holder.checkBox.setOnCheckedChangeListener(null);
		if (EQApp.selectedImages.contains(path))// 如果选中列表中有，那么正确显示图片
		{
			mSelectMap.put(position, true);
			// A fixed colour filter in MULTIPLY mode marks a selected photo. The else branch
			// clears it, because a recycled cell may carry the tint of its last photo.
			holder.imageView.setColorFilter((int) Math.floor(-7.829368E06), PorterDuff.Mode.MULTIPLY);
			holder.checkBox.setChecked(true);
		} else {
			mSelectMap.put(position, false);
			holder.imageView.clearColorFilter();
			holder.checkBox.setChecked(false);
		}
		
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Below the cap, the tint is cleared and then reapplied only if the cell was
				// unselected, so it matches the state being switched to before the toggle. At the
				// cap, a selected cell can still be deselected, while an unselected one stays
				// unchecked and a toast reports the limit. Example: with five chosen, tapping a
				// chosen photo removes it, but tapping any other shows the toast.
				if(EQApp.selectedImages.size()<mMaxNum) {// 如果未满最大数，采用遮罩层显示
					holder.imageView.clearColorFilter();
					 if(!mSelectMap.get(position)) {
					 holder.imageView.setColorFilter((int) Math.floor(-7.829368E06), PorterDuff.Mode.MULTIPLY);
				     }
					addAnimation(holder.checkBox);
					if (mSelectMap.get(position))// 如果已经选中改变勾选的状态
					{
						holder.checkBox.setChecked(false);
						mSelectMap.put(position, false);
						mChangedListener.onPhotoSelectedChange(path, false);
					} else {
						holder.checkBox.setChecked(true);
						mSelectMap.put(position, true);
						mChangedListener.onPhotoSelectedChange(path, true);
					}
				} else {// 已满最大数，但checkbox状态需同步
					if(mSelectMap.get(position)) { // 已选中的直接取消
						holder.imageView.clearColorFilter();
						addAnimation(holder.checkBox);
						holder.checkBox.setChecked(false);
						mSelectMap.put(position, false);
						mChangedListener.onPhotoSelectedChange(path, false);
					} else { // 达到最大数且自己未选中，需弹出提示。
						holder.imageView.clearColorFilter();
						 holder.checkBox.setChecked(false);
						ToastUtil.showToast(R.string.photo_max_num);
					}
				}
			}
		});
		
		// Mirrors the image click, but takes the new state from isChecked instead of flipping
		// mSelectMap.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(EQApp.selectedImages.size()<mMaxNum) {// 达到最大数的时，移除部分功能，未达到用遮罩层显示
					holder.imageView.clearColorFilter();
					 if(!mSelectMap.get(position)) {
					 holder.imageView.setColorFilter((int) Math.floor(-7.829368E06), PorterDuff.Mode.MULTIPLY);
				     }
					addAnimation(holder.checkBox);
					mSelectMap.put(position, isChecked);
					mChangedListener.onPhotoSelectedChange(path, isChecked);
					holder.checkBox.setChecked(isChecked);
				} else {
					if(mSelectMap.get(position)) { // 如果已经达到最大数要移除，需要考虑对自己的处理
						holder.imageView.clearColorFilter();
						addAnimation(holder.checkBox);
						holder.checkBox.setChecked(false);
						mSelectMap.put(position, false);
						mChangedListener.onPhotoSelectedChange(path, false);
					} else {
						holder.imageView.clearColorFilter();
						 holder.checkBox.setChecked(false);
						ToastUtil.showToast(R.string.photo_max_num);
					}
				}
			}
		});

		
		// A non-null return is shown at once. Otherwise the placeholder is shown, and the callback
		// later sets the bitmap on whichever image view then carries this path tag.
		Bitmap bitmap = ImageUtil.getInstance().loadNativeImage(path, mPoint, new ImageUtil.NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
		

		if (bitmap != null) {
			holder.imageView.setImageBitmap(bitmap);
		} else {
			holder.imageView.setImageResource(R.drawable.ico_big_def);
		}
		return convertView;
	}
	
	/**
	 * 添加放大缩小的动画，不论是处于哪一个状态
	 * 
	 * @param view
	 */
	private void addAnimation(View view) {
        // Both axes run through these keyframes in 150 ms, growing from half size to 1.3 and
        // settling back at 1.0.
        float [] values = new float[]{0.5f,0.6f,0.7f,0.8f,0.9f,1.0f,1.1f,1.2f,1.3f,1.25f,1.2f,1.15f,1.1f,1.0f};
        
        AnimatorSet set = new AnimatorSet();
        set.playTogether( 
                ObjectAnimator.ofFloat(view, "scaleX", values), 
                ObjectAnimator.ofFloat(view, "scaleY", values) 
                );
        set.setDuration(150); 
        set.start(); 
	}
}
