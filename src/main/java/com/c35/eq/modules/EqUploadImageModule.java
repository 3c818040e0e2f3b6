/*
 * Uploads one image file to the server in blocks driven by server messages. start checks the file
 * size and sends an upload request; the server then reports state changes, and on a move into
 * transfer the module records the block size and loads the whole file into memory. Each later
 * block request is answered with the matching slice, with progress and completion reported to the
 * listener stored for the image id. The transfer state and percent are held in atomics from
 * EqImageModuleBase, and every local state change is reported to EqImageTransferModule.
 */
package com.c35.eq.modules;

import static com.c35.eq.server.internal.protobuf.ImageTransferProtocol.ImageTransferState.IMAGE_TRANSFER_STATE_CANCEL;
import static com.c35.eq.server.internal.protobuf.ImageTransferProtocol.ImageTransferState.IMAGE_TRANSFER_STATE_INITIAL;
import static com.c35.eq.server.internal.protobuf.ImageTransferProtocol.ImageTransferState.IMAGE_TRANSFER_STATE_REQUEST;
import static com.c35.eq.server.internal.protobuf.ImageTransferProtocol.ImageTransferState.IMAGE_TRANSFER_STATE_TRANSFER;

import android.util.Log;

import com.c35.eq.ErrorDict;
import com.c35.eq.interfaces.OnUploadImageFinishListener;
import com.c35.eq.interfaces.RequestResultHandler;
import com.c35.eq.server.internal.protobuf.Common.MessageType;
import com.c35.eq.server.internal.protobuf.EqProtocolFrame;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.ImageBlockMessage;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.ImageBlockRequestMessage;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.ImageStateChangedMessage;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.UploadImageRequestMessage;
import com.c35.eq.utils.FileUtil;
import com.google.protobuf.ByteString;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class EqUploadImageModule extends EqImageModuleBase {

	private final String TAG = EqUploadImageModule.class.getSimpleName();
	
	/**
	 * Keyed by image id; ConcurrentHashMap rejects null values, so a null listener passed to put
	 * throws NullPointerException.
	 */
	private ConcurrentHashMap<String, OnUploadImageFinishListener> mListeners = new ConcurrentHashMap<String, OnUploadImageFinishListener>();
	private final EqImageTransferModule mImageTransferModule;
	
	public EqUploadImageModule(final EqCore core, final String imageID,
			final String filePath, OnUploadImageFinishListener listener,final EqImageTransferModule imageTransferModule) {
		super(core, imageID, filePath);
		mImageId = imageID;
		if(mListeners != null){
			mListeners.put(imageID, listener);
		}
		mImageTransferModule = imageTransferModule;
	}

	/**
	 * Registers no listener; one can be added later with setOnUploadImageFinishListener.
	 */
	public EqUploadImageModule(final EqCore core, final String imageID,
			final String filePath, final EqImageTransferModule imageTransferModule) {

		super(core, imageID, filePath);
		mImageTransferModule = imageTransferModule;
	}
	
	public synchronized void setOnUploadImageFinishListener(String imageID,OnUploadImageFinishListener listener){
		if(mListeners != null){
			mListeners.put(imageID, listener);
		}
	}
	
	public boolean hasNotStart() {

		return mState.get() == IMAGE_TRANSFER_STATE_INITIAL;
	}
	
	private void noticeResult(String imageID,int result){
		OnUploadImageFinishListener listener = mListeners.get(imageID); 
		Log.i(TAG, "notice result:" + listener);
		if(listener != null){
			listener.onUploadImageFinish(result);
		}
	}
	
	private void noticePercent(String imageID,int percent){
		OnUploadImageFinishListener listener = mListeners.get(imageID);
		if(listener != null){
			listener.onUploadImagePercent(percent);
		}
	}
	
	public void start() {

		// The compare-and-set lets only the first call leave the initial state; repeated calls
		// just log.
		if (mState.compareAndSet(IMAGE_TRANSFER_STATE_INITIAL, IMAGE_TRANSFER_STATE_REQUEST)) {
			File tempFile = new File(mFilePath);
			// File.length() gives 0 for a missing file, so the size check below also rejects
			// absent paths.
			mFileBytes = (int) tempFile.length();
			// Files larger than 10 MB are rejected
			if (mFileBytes <= 0 || mFileBytes > 10485760) {
				Log.e(TAG, "illegel filesize");
				mState.set(IMAGE_TRANSFER_STATE_CANCEL);
				mImageTransferModule.onUploadImageModuleStateChanged(this);
				return;
			}
			Log.i(TAG, "request to server");
			UploadImageRequestMessage.Builder builder = UploadImageRequestMessage.newBuilder();
			builder.setImageID(mImageId);
			builder.setFileBytes(mFileBytes);
			final int reqid = mCore.getRequestID();
			RequestHistory requestHistory = new RequestHistory(MessageType.MESSAGE_TYPE_UPLOAD_IMAGE_VALUE,
					builder.build(), new RequestResultHandler() {

						@Override
						public void onRequestResult(RequestHistory req, int errorCode) {
							// Only failures are forwarded here; a zero code does nothing, and
							// progress continues through later state-change messages.
							if (errorCode != 0) {
								mImageTransferModule.handleUploadImageReplyMessage(errorCode,
										(UploadImageRequestMessage) req.message);
							}

						}
					});
			mCore.regRequest(reqid, requestHistory);
			mCore.sendMessage(EqProtocolFrame.create(reqid, MessageType.MESSAGE_TYPE_UPLOAD_IMAGE_VALUE, builder.build()));

		} else {
			Log.e(TAG, "illegel start");
		}
	}
	
	public void handleUploadImageFailed(int errorCode) {
		// A finished or cancelled upload ignores further failures, so the listener hears at most
		// one error from this path.
		if (isOver()) {
			return;
		}
		mState.set(IMAGE_TRANSFER_STATE_CANCEL);
		mImageTransferModule.onUploadImageModuleStateChanged(this);
		Log.e(TAG, "handleUploadImageFailed()");
		noticeResult(mImageId, errorCode);
	}

	public void handleUploadImageStateChangedMessage(ImageStateChangedMessage message) {
		Log.i(TAG, "handleUploadImageStateChangedMessage");
		if (message.getState() == IMAGE_TRANSFER_STATE_TRANSFER) {
			Log.i(TAG, "handleUploadImageStateChangedMessage11111");
			// The file is read only on the move from request to transfer; a repeated transfer
			// notice skips the reread.
			if (mState.compareAndSet(IMAGE_TRANSFER_STATE_REQUEST, IMAGE_TRANSFER_STATE_TRANSFER)) {

				mBlockSize = message.getBlockSize();

				try {
					imageContents = FileUtil
							.readFileContents(mFilePath, mFileBytes);
				} catch (IOException e) {
					Log.e(TAG,e.toString() + "|" + e.getCause(),e);
					// The failure path sets the cancel state and returns, so the server's transfer
					// state is not written over it.
					handleUploadImageFailed(ErrorDict.FILE_IO_ERROR);
					return;
				}

			}
		}
		// Otherwise the local state follows whatever state the server reported.
		mState.set(message.getState());
		mImageTransferModule.onUploadImageModuleStateChanged(this);
	}

	public void handleUploadImageBlockRequestMessage(
			ImageBlockRequestMessage message) {
		if (mState.get() != IMAGE_TRANSFER_STATE_TRANSFER) {
			return;
		}
		Log.i(TAG, "handleUploadImageBlockRequestMessage");
		final int fileSize = this.mFileBytes;
		final int blockNo = message.getBlockNo();
		final int blockSize = this.mBlockSize;
		// The product is taken as a long so a large block number cannot wrap around int before the
		// range check.
		final long requestedOffset = (long) blockSize * blockNo;
		if (blockNo < 0 || blockSize <= 0 || requestedOffset > fileSize
				|| this.imageContents == null) {
			Log.e(TAG, "illegel block request:" + blockNo + "  " + blockSize);
			return;
		}
		final int offset = (int) requestedOffset;
		int thisBlockSize = 0;
		// Example: file 2500 bytes, block size 1000, block 2 gives offset 2000 and a 500-byte
		// slice; block 3 gives offset 3000 and is rejected above, while an offset equal to the
		// file size sends an empty block.
		if (offset < fileSize) {
			thisBlockSize = fileSize - offset;
			if (thisBlockSize > blockSize) {
				thisBlockSize = blockSize;
			}
		}
		if (offset + thisBlockSize > this.imageContents.length) {
			Log.e(TAG, "illegel block request:" + blockNo + "  " + blockSize);
			return;
		}
		ImageBlockMessage.Builder builder = ImageBlockMessage.newBuilder();
		builder.setImageID(message.getImageID());
		builder.setBlockNo(message.getBlockNo());
		builder.setData(ByteString.copyFrom(this.imageContents, offset,
				thisBlockSize));
		mCore.sendMessage(EqProtocolFrame.create(mCore.getRequestID(), MessageType.MESSAGE_TYPE_UPLOAD_IMAGE_BLOCK_VALUE,
				builder.build()));
		// The 10 MB cap in start keeps this in int range: 10485760 times 100 is 1048576000. In the
		// example above, block 2 gives 2500 × 100 / 2500 = 100.
		int newPercent = (offset + thisBlockSize) * 100 / fileSize;
		Log.i(TAG,"handleUploadImageBlockRequestMessage:" + newPercent + "  " + offset + "  " + fileSize);
		// Listeners hear only changed percents, so the success result at 100 fires once even if
		// the last block is requested again.
		if (mPercent.get() != newPercent) {
			mPercent.set(newPercent);
			noticePercent(mImageId, newPercent);
			if (newPercent == 100) {
				Log.i(TAG, "finish upload..........");
				noticeResult(mImageId, 0);
			}
		}
	}

}
