/*
 * Schedules image uploads and downloads. Each image gets one module, kept in a map keyed by image
 * id, and at most five uploads and five downloads run at once. Extra requests wait in a queue, at
 * the front when marked as priority. When a module reports a terminal state, it is removed from
 * its map, its slot is freed, and the first queued module that has not yet started is launched.
 * Server messages are routed to the module that matches their image id. The lock on this object
 * guards the counters and the queues.
 */
package com.c35.eq.modules;

import android.util.Log;

import com.c35.eq.interfaces.DownloadImageHandler;
import com.c35.eq.interfaces.OnUploadImageFinishListener;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol;
import com.c35.eq.utils.ImageUtil;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

public class EqImageTransferModule {
	private final String TAG = EqImageTransferModule.class.getSimpleName();
	public final EqCore mCore;
	
	//------------------------------上传图片------------------------------------
	private ConcurrentHashMap<String, EqUploadImageModule> uploadImages = new ConcurrentHashMap<String, EqUploadImageModule>();
	private LinkedList<EqUploadImageModule> waitingUploadQueues = new LinkedList<EqUploadImageModule>();
	private int uploadingImageCnt = 0;
	private final int MAX_UPLOADING_IMAGE_CNT = 5;
	
	//------------------------------下载图片------------------------------------
	private ConcurrentHashMap<String, EqDownloadImageModule> downloadImages = new ConcurrentHashMap<String, EqDownloadImageModule>();
	private LinkedList<EqDownloadImageModule> waitingDownloadQueues = new LinkedList<EqDownloadImageModule>();
	private int downloadingImageCnt = 0;
	private final int MAX_DOWNLOADING_IMAGE_CNT = 5;

	public EqImageTransferModule(EqCore core) {
		mCore = core;
	}
	
	public EqUploadImageModule getUploadImage(String imageID) {
		synchronized (this) {
			EqUploadImageModule module = null;
			if (uploadImages.containsKey(imageID)) {
				module = uploadImages.get(imageID);
			}
			return module;
		}
	}


	/**
	 * 
	 * @param imageId 客户端标识图片
	 * @param filePath 图片路径
	 */
	public void uploadImage(String imageId, String filePath) {
		// This overload checks the map outside the lock and starts the module right away, without
		// checking the running limit or the queue. It still raises uploadingImageCnt, so later
		// calls count it.
		if (!uploadImages.containsKey(imageId)) {
			Log.i(TAG, "上传图片");
			//对图片进行压缩处理
			filePath = ImageUtil.getCompressImage(filePath);
			EqUploadImageModule module = new EqUploadImageModule(mCore,
					imageId, filePath, this);
			uploadImages.put(imageId, module);
			synchronized (this) {
				uploadingImageCnt++;
			}
			module.start();
		}else{
			Log.i(TAG, "图片已经上传");
		}
	}
	
	/**
	 * 
	 * @param imageId 客户端标识图片
	 * @param filePath: 图片路径
	 * @param listener:上传结果的回调
	 * @param isPrimaryUseInterface: 是否优先上传
	 */
	public void uploadImage(String imageId, String filePath, OnUploadImageFinishListener listener, boolean isPrimaryUseInterface) {
		synchronized (this) {
			Log.i("EqImageTransferModule", imageId);
			// For a repeated id, the new listener is attached to the existing module. A priority
			// request also pushes a module that has not started to the front of the queue, so it
			// can sit there twice. The hasNotStart check when dequeuing skips a copy that has
			// already started.
			if (uploadImages.containsKey(imageId)) {
				EqUploadImageModule module = uploadImages.get(imageId);
				module.setOnUploadImageFinishListener(imageId, listener);
				if (isPrimaryUseInterface) {
					if (module.hasNotStart()) {
						waitingUploadQueues.addFirst(module);
					}
				}
			} else {
				String filePathtmp = filePath + "_tmp";
				// When scaleImage returns true, the scaled copy at path plus "_tmp" is uploaded
				// instead, so "/a/b.jpg" becomes "/a/b.jpg_tmp".
				if (ImageUtil.scaleImage(filePath)) {
					// 图片需要处理
					filePath = filePathtmp;
				}

				EqUploadImageModule module = new EqUploadImageModule(mCore, imageId, filePath, listener, this);
				uploadImages.put(imageId, module);
				// With five uploads running, a sixth is queued: a priority request goes to the
				// front, any other to the back.
				if(uploadingImageCnt < MAX_UPLOADING_IMAGE_CNT) {
					uploadingImageCnt++;
					module.start();
				} else {
					if (isPrimaryUseInterface) {
						waitingUploadQueues.addFirst(module);
					} else {
						waitingUploadQueues.add(module);
					}
				}
			}
		}
    }

	/**
	 * 从上传列表中移除某一图片
	 */
	public void cancelUploadImage(String imageID) {
		synchronized (this) {
			// Only drops the map entry. A running module keeps its slot until it reports over, and
			// later messages for this id find no module and are ignored.
			uploadImages.remove(imageID);
		}
	}

	/**
	 * 通知逻辑模块状态发生变化
	 */
	public void onUploadImageModuleStateChanged(EqUploadImageModule module) {
		Log.d(TAG, "onUploadImageModuleStateChanged:" + module.getImageId() + ":" + module.getState());
		// Only terminal states free a slot. Earlier state changes are just logged.
		if(module.isOver()) {
			synchronized(this) {				
				uploadImages.remove(module.getImageId());
				uploadingImageCnt--;
				// Discards queued modules that have already started and launches at most one new
				// module, keeping the count at the limit.
				while(!waitingUploadQueues.isEmpty()) {
					EqUploadImageModule m = waitingUploadQueues.removeFirst();
					if(m.hasNotStart()) {
						uploadingImageCnt++;
						m.start();
						break;
					}
				}
			}
		}
	}
	
	/*
	 * 处理上传图片回复消息
	 */
	public void handleUploadImageReplyMessage(int result, ImageTransferProtocol.UploadImageRequestMessage requestForUploadImageMessage) {
		// Only failure replies are acted on. A zero result needs nothing here.
		if (result != 0) {
			EqUploadImageModule module = this.getUploadImage(requestForUploadImageMessage.getImageID());
			if(module != null) {
				module.handleUploadImageFailed(result);
			}
		}
	}	
	
	/*
	 * 处理上传图片状态改变消息
	 */

	public void handleUploadImageStateChangedMessage(
			ImageTransferProtocol.ImageStateChangedMessage imageStateChangedMessage) {
		EqUploadImageModule module = this.getUploadImage(imageStateChangedMessage.getImageID());
		if(module != null) {
			module.handleUploadImageStateChangedMessage(imageStateChangedMessage);
		}
	}
	
	/*
	 * 处理上传图片块请求消息
	 */
	public void handleUploadImageBlockRequestMessage(
			ImageTransferProtocol.ImageBlockRequestMessage imageBlockMessage) {
		EqUploadImageModule module = this.getUploadImage(imageBlockMessage.getImageID());
		if(module != null) {
			module.handleUploadImageBlockRequestMessage(imageBlockMessage);
		}
	}

	/**
	 * Follows the same scheduling as the listener-based uploadImage overload: repeat requests add
	 * a handler, and new ones start or queue against the limit of five.
	 */
	public void downloadImage(String imageId, String path, DownloadImageHandler handler, boolean isPrimaryUseInterface) {
		synchronized (this) {
			if (downloadImages.containsKey(imageId)) {
				EqDownloadImageModule module = downloadImages.get(imageId);
				module.addHandler(imageId, handler);
				if (isPrimaryUseInterface) {
					if (module.hasNotStart()) {
						waitingDownloadQueues.addFirst(module);
					}
				}
			} else {
				EqDownloadImageModule module = new EqDownloadImageModule(mCore,
						imageId, path, handler, this);
				downloadImages.put(imageId, module);
				Log.d(TAG, "downloadImage:" + imageId + ":" + module.getState());
				Log.i(TAG, "目前正在下载的对象数目：" + downloadingImageCnt);
				if(downloadingImageCnt < MAX_DOWNLOADING_IMAGE_CNT) {
					downloadingImageCnt++;
					module.start();
				} else {
					if (isPrimaryUseInterface) {
						waitingDownloadQueues.addFirst(module);
					} else {
						waitingDownloadQueues.add(module);
					}
				}
			}
		}
	}
	
	public EqDownloadImageModule getDownloadImage(String imageID) {
		synchronized (this) {
			EqDownloadImageModule module = null;
			if (downloadImages.containsKey(imageID)) {
				module = downloadImages.get(imageID);
			}
			return module;
		}
	}
	
	public void onDownloadImageModuleStateChanged(EqDownloadImageModule module) {
		Log.d(TAG,
				"onDownloadImageModuleStateChanged:" + module.getImageId() + ":" + module.getState());
		if(module.isOver()) {
			synchronized(this) {				
				downloadImages.remove(module.getImageId());
				downloadingImageCnt--;
				// Each queued entry is logged before the hasNotStart check, so entries that are
				// skipped are logged too.
				while(!waitingDownloadQueues.isEmpty()) {
					EqDownloadImageModule m = waitingDownloadQueues.removeFirst();
					Log.i(TAG,"找到第一个还未开始下载的逻辑对象启动下载:" + m.getImageId());
					if(m.hasNotStart()) {
						downloadingImageCnt++;
						m.start();
						break;
					}
				}
			}
		}
	}

	public void handleDownloadImageReplyMessage(int result, ImageTransferProtocol.DownloadImageRequestMessage requestForDownloadImageMessage) {
		if (result != 0) {
			Log.e(TAG,
					"download image failed：" + requestForDownloadImageMessage.getImageID());
			EqDownloadImageModule m = null;
			synchronized(this) {
				// The lookup and the failure call both run while this object is locked, so the
				// module's handling runs under the scheduler lock.
				m = downloadImages.get(requestForDownloadImageMessage.getImageID());
				if(m != null) {
					m.handleDownloadImageFailed(result);
				}
			}
		}
	}
	
	/*
	 * 处理下载图片状态改变消息
	 */
	
	public void handleDownloadImageStateChangedMessage(
			ImageTransferProtocol.ImageStateChangedMessage imageStateChangedMessage) {
		Log.d(TAG,
				"handleDownloadImageStateChangedMessage:" + imageStateChangedMessage.getImageID() + ":" + imageStateChangedMessage.getState());
		EqDownloadImageModule module = null;
		synchronized (this) {
			module = downloadImages.get(imageStateChangedMessage.getImageID());
			if (module != null) {
				// Forwarding happens inside the lock. A message for an id that was cancelled or
				// has finished finds no module and is only logged.
				module.handleDownloadImageStateChangedMessage(imageStateChangedMessage);
			} else {
				Log.i(TAG, "module is failed");
			}
		}
	}
	
	/*
	 * 处理块消息
	 */
	public void handleDownloadImageBlockMessage(
			ImageTransferProtocol.ImageBlockMessage downloadImageBlockMessage) {
		synchronized (this) {
			// Blocks for ids no longer in the map, such as cancelled or finished downloads, are
			// dropped.
			EqDownloadImageModule module = downloadImages.get(downloadImageBlockMessage.getImageID());
			if(module != null) {
				module.handleDownloadImageBlockMessage(downloadImageBlockMessage);
			}
		}
	}
}
