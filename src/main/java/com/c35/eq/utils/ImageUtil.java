/*
 * Reads, scales, re-encodes and saves image files, and loads local images in the background
 * through one shared instance. Scaled decoding takes two passes: a bounds-only read picks a
 * power-of-two sample size, then fit shrinks the decoded bitmap to the exact box. loadNativeImage
 * checks an LRU memory cache keyed by path; on a miss it queues a decode on one worker thread,
 * stores the result and posts the callback through EQApp.handler. scaleImage, getCompressImage and
 * saveToSD all write their output through writeJpeg.
 */
package com.c35.eq.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;
import android.util.LruCache;

import com.c35.eq.BaseConfig;
import com.c35.eq.EQApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片读取、缩放、压缩、保存，以及本地图片的异步加载（单例，带内存缓存）
 */
public class ImageUtil {
	private static final String TAG = ImageUtil.class.getSimpleName();

	/** 上传前图片的最大边长 */
	private static final int MAX_SIDE = 1280;
	/** 压缩时的JPEG质量 */
	private static final int JPEG_QUALITY = 80;

	private static ImageUtil mInstance;

	private final LruCache<String, Bitmap> mMemoryCache;
	/**
	 * One worker thread, so queued loads run one after another in the order they were requested.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	private ImageUtil() {
		// 用最多1/8的可用内存缓存图片
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		// The limit is in bytes, to match sizeOf; for example a 64 MB heap limit gives an 8 MB
		// cache.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts each bitmap by its pixel storage, row bytes times rows, so eviction
				// follows memory use rather than entry count.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static synchronized ImageUtil getInstance() {
		if (mInstance == null) {
			mInstance = new ImageUtil();
		}
		return mInstance;
	}

	/**
	 * 已缓存则直接返回，否则返回null，在后台按size缩放读取后在UI线程回调
	 */
	public Bitmap loadNativeImage(final String path, final Point size,
			final NativeImageCallBack callBack) {
		// The key is the path alone, whatever size is asked for.
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = size == null ? getBitmapFromSD(path)
						: decodeThumbBitmapForFile(path, size.x, size.y);
				if (bmp != null) {
					mMemoryCache.put(path, bmp);
				}
				EQApp.handler.post(new Runnable() {
					@Override
					public void run() {
						// The callback also runs when decoding failed, and then receives a null
						// bitmap.
						callBack.onImageLoader(bmp, path);
					}
				});
			}
		});
		// A miss always returns null at once; the bitmap reaches the caller only through the
		// callback.
		return null;
	}

	public static boolean fileExistsByPath(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * 拍照文件名，如IMG_20150302_140509.jpg
	 */
	public static String getPhotoFileName() {
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA)
				.format(new Date()) + ".jpg";
	}

	/**
	 * 唯一的图片ID（只含字母和数字，可用作文件名和URL）
	 */
	public static String getImageId() {
		// A random UUID is 36 chars with four hyphens; removing them leaves 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 读取图片，文件不存在或无法解码时返回null
	 */
	public static Bitmap getBitmapFromSD(String path) {
		if (!fileExistsByPath(path)) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "getBitmapFromSD: " + e);
			return null;
		}
	}

	/**
	 * 读取图片的缩略图，缩放到不超过width×height（保持比例）
	 */
	public static Bitmap decodeThumbBitmapForFile(String path, int width, int height) {
		if (!fileExistsByPath(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated; a file that cannot be read as an image leaves them non-positive.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// inSampleSize only picks a coarse power of two, and fit then does the exact scaling.
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// a view not measured yet (0×0) gets the picture at its own size
		return bitmap == null || width <= 0 || height <= 0 ? bitmap : fit(bitmap, width, height);
	}

	/**
	 * 图片超过最大边长时，把缩小后的图片写到path + "_tmp"，返回true；否则返回false
	 */
	public static boolean scaleImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= MAX_SIDE && options.outHeight <= MAX_SIDE) {
			return false;
		}
		Bitmap bitmap = decodeThumbBitmapForFile(path, MAX_SIDE, MAX_SIDE);
		// The original file is left untouched, and the scaled copy is written next to it.
		return bitmap != null && writeJpeg(bitmap, path + "_tmp", JPEG_QUALITY);
	}

	/**
	 * 压缩图片（缩放到最大边长并按JPEG质量压缩），返回压缩后文件的路径；失败时返回原路径
	 */
	public static String getCompressImage(String path) {
		// The image is re-encoded even when it is already small enough, because a decode within
		// the limit returns it at full size.
		Bitmap bitmap = decodeThumbBitmapForFile(path, MAX_SIDE, MAX_SIDE);
		String compressPath = path + "_compress";
		if (bitmap != null && writeJpeg(bitmap, compressPath, JPEG_QUALITY)) {
			return compressPath;
		}
		return path;
	}

	/**
	 * 保存到BaseConfig.IMG_DIR下，返回完整路径；失败时返回null
	 */
	public static String saveToSD(Bitmap bitmap, String fileName) {
		new File(BaseConfig.IMG_DIR).mkdirs();
		String path = BaseConfig.IMG_DIR + fileName;
		// fileName is appended to IMG_DIR with no separator added, and quality 100 keeps as much
		// detail as JPEG allows.
		return writeJpeg(bitmap, path, 100) ? path : null;
	}

	private static boolean writeJpeg(Bitmap bitmap, String path, int quality) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Returns compress's own result, so a failed encode yields false. A folder that cannot
			// be opened raises FileNotFoundException, which is an IOException, and also yields
			// false.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			Log.e(TAG, "writeJpeg: " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "close: " + e);
				}
			}
		}
	}

	private static int sampleSize(int srcWidth, int srcHeight, int width, int height) {
		int sample = 1;
		// Doubles the sample while halving once more still leaves both sides at least as large as
		// the box; a non-positive box keeps sample 1. Example: 4000×3000 into 1280×1280 stops at
		// 2, because 4000/4 is 1000, below 1280.
		while (width > 0 && height > 0 && srcWidth / (sample * 2) >= width && srcHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}

	private static Bitmap fit(Bitmap bitmap, int width, int height) {
		// The smaller ratio keeps the aspect ratio and fits both sides. Example: 2000×1500 into
		// 1280×1280 gives min(0.64, 0.853) = 0.64, so the result is 1280×960.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale >= 1) {
			// Never enlarges; a bitmap already inside the box is returned as is.
			return bitmap;
		}
		// Math.max keeps each side at least 1 pixel for very thin images.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
