/*
 * Holds the shared per-image transfer state used by the upload and download modules: the image id,
 * the file path, sizes, an error code, a received-bytes buffer, and a state and progress percent
 * kept in atomics so they can be read without a lock.
 */
package com.c35.eq.modules;

import com.c35.eq.server.internal.protobuf.ImageTransferProtocol;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class EqImageModuleBase {
	protected EqCore mCore;
	protected String mImageId;
	protected String mFilePath;
	protected AtomicReference<ImageTransferProtocol.ImageTransferState> mState;
	protected AtomicInteger mPercent;
	protected int mFileBytes;
	protected int mBlockSize;
	
	protected int mErrorCode;
	
	protected byte[] imageContents; // 保存接收到了的内容

	
	public EqImageModuleBase(EqCore core, String imageId, String filePath) {
		mPercent = new AtomicInteger();
		mState = new AtomicReference<ImageTransferProtocol.ImageTransferState>();
		
		mCore = core;
		mImageId = imageId;
		mFilePath = filePath;
		mFileBytes = 0;
		mBlockSize = 0;
		mPercent.set(0);
		mState.set(ImageTransferProtocol.ImageTransferState.IMAGE_TRANSFER_STATE_INITIAL);
		mErrorCode = 0;
	}
	
	/*
	 * 获取图片标识符
	 */
	public String getImageId() {
		return mImageId;
	}
	
	/*
	 * 表示这个传输处理模块的工作是否已经结束（状态不早于DONE）
	 */
	public boolean isOver() {
		// Depends on the enum's declaration order: DONE and every state declared after it count as
		// over.
		return (mState.get().compareTo(ImageTransferProtocol.ImageTransferState.IMAGE_TRANSFER_STATE_DONE) >= 0);
	}
	
	// 获取当前状态
	public ImageTransferProtocol.ImageTransferState getState() {
		return mState.get();
	}
	
	/*
	 * 获取进度
	 */
	public int getPercent() {
		return mPercent.get();
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
}
