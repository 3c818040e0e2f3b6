/*
 * Downloads one image from the server in fixed-size blocks and writes it to mFilePath. start()
 * moves the shared state from INITIAL to REQUEST and sends the download request. When a TRANSFER
 * state message arrives, it supplies the file and block sizes, the byte buffer is allocated and
 * the first window of block requests goes out. Each received block is copied into place, progress
 * is pushed to the handlers and one more block is requested; when no requests remain in flight,
 * the file is written, the handlers and the owning transfer module are told, and a done message is
 * sent. A failed request is retried after a delay up to a limit, after which the download moves to
 * CANCEL.
 */
package com.c35.eq.modules;

import android.util.Log;

import com.c35.eq.ErrorDict;
import com.c35.eq.interfaces.DownloadImageHandler;
import com.c35.eq.interfaces.RequestResultHandler;
import com.c35.eq.server.internal.protobuf.Common.MessageType;
import com.c35.eq.server.internal.protobuf.EqProtocolFrame;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.DownloadImageDoneMessage;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.DownloadImageRequestMessage;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.ImageBlockMessage;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.ImageBlockRequestMessage;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.ImageStateChangedMessage;
import com.c35.eq.server.internal.protobuf.ImageTransferProtocol.ImageTransferState;
import com.c35.eq.utils.FileUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class EqDownloadImageModule extends EqImageModuleBase {
	private final String TAG = EqDownloadImageModule.class.getSimpleName();
	/**
	 * Number of block requests sent together when the transfer begins; since each received block
	 * triggers exactly one more request, at most this many are outstanding at once.
	 */
	private final int DOWNLOAD_IMAGE_WINDOW_SIZE = 5;
	/**
	 * With the value 5, the checks in handleDownloadImageFailed allow four retries; the fifth
	 * failure cancels, because ++retryTimes then equals 5.
	 */
	private final int MAX_RETRY_TIMES = 5;
	private int retryTimes = 0;
	/**
	 * Index of the next block to request; it only grows, so each block number is requested once.
	 */
	private int nextDownloadBlockNo = 0;
	private int totalBlockCnt = 0;
	/**
	 * Requests sent whose block has not yet been accepted; reaching zero marks completion.
	 */
	private int requestingBlockCnt = 0;
	/**
	 * Keyed by image id, so adding a handler for the same id replaces the earlier one; handlers
	 * held only weakly are skipped once collected.
	 */
	private ConcurrentHashMap<String, WeakReference<DownloadImageHandler>> handlers =
			new ConcurrentHashMap<String, WeakReference<DownloadImageHandler>>();
	private final EqImageTransferModule mImageTransferModule;
	private String mImageId;
	
	public EqDownloadImageModule(EqCore core, String imageId, String filePath, DownloadImageHandler handler, EqImageTransferModule imageTransferModule) {
		super(core, imageId, filePath);
		if(handler != null) {
			Log.i(TAG, "new EqDownloadImageModule:"+imageId);
			handlers.put(imageId, new WeakReference<DownloadImageHandler>(handler));
		}
		mImageTransferModule = imageTransferModule;
		mImageId = imageId;
	}
	/**
	 * A null handler is ignored, leaving any existing entry for imageId untouched.
	 */
	public synchronized void addHandler(String imageId, DownloadImageHandler handler) {
		if(handler != null) {
			Log.i(TAG, "addHandler");
			handlers.put(imageId, new WeakReference<DownloadImageHandler>(handler));
		}
	}
	public boolean hasNotStart() {
		return mState.get() == ImageTransferState.IMAGE_TRANSFER_STATE_INITIAL;
	}
	/**
	 * The compareAndSet lets only one request out per INITIAL state, so a second call, or a call
	 * after the transfer began, just logs. The result handler forwards only non-zero error codes,
	 * with the original request, to the transfer module; success is instead driven by the later
	 * state-changed message.
	 */
	public void start() {
		boolean ret = mState.compareAndSet(ImageTransferState.IMAGE_TRANSFER_STATE_INITIAL, ImageTransferState.IMAGE_TRANSFER_STATE_REQUEST);
		if(ret) {
			DownloadImageRequestMessage.Builder builder = DownloadImageRequestMessage.newBuilder();
			builder.setImageID(mImageId);
			int reqid = mCore.getRequestID();
			Log.i(TAG, "Request id:"+reqid);
			RequestHistory history = new RequestHistory(MessageType.MESSAGE_TYPE_DOWNLOAD_IMAGE_VALUE, builder.build(), new RequestResultHandler() {

				@Override
				public void onRequestResult(RequestHistory req, int errorCode) {
					if(errorCode != 0) {
						mImageTransferModule.handleDownloadImageReplyMessage(errorCode, (DownloadImageRequestMessage)req.message);
					}
				}
			});
			// The history is registered under reqid before the frame is sent, so it already exists
			// when any reply for that id comes back.
			mCore.regRequest(reqid, history);
			mCore.sendMessage(EqProtocolFrame.create(reqid,  MessageType.MESSAGE_TYPE_DOWNLOAD_IMAGE_VALUE, builder.build()));
			Log.i(TAG, "download image:" + builder.build().getImageID());
		} else {
			Log.e(TAG, "illegel start:"+mImageId);
		}
	}
	private void noticePercent(int percent) {
		Log.i(TAG, "noticeResult:"+mImageId);
		for(WeakReference<DownloadImageHandler> copyHandler: handlers.values())
		{
			DownloadImageHandler h = copyHandler.get();
			if(h != null) {
				h.onImageDownloadPercent(percent);
			}
		}
	}
	private void noticeResult(int errorCode) {
		Log.i(TAG, "noticeResult:"+mImageId);
		for(WeakReference<DownloadImageHandler> copyHandler: handlers.values())
		{
			DownloadImageHandler h = copyHandler.get();
			if(h != null) {
				h.onImageDownloadFinish(errorCode);
			}
		}
	}
	/**
	 * Only the first call notifies: handlers get code 0 and the transfer module is told of the
	 * change; later calls do nothing.
	 */
	public void cancel() {
		if(mState.get() != ImageTransferState.IMAGE_TRANSFER_STATE_CANCEL) {
			mState.set(ImageTransferState.IMAGE_TRANSFER_STATE_CANCEL);
			noticeResult(0);
			mImageTransferModule.onDownloadImageModuleStateChanged(this);
		}
	}
	/**
	 * Only works after the state has been reset to INITIAL, which handleDownloadImageFailed does
	 * before scheduling this.
	 */
	public void retry() {
		Log.i(TAG, "retry download:"+mImageId);
		start();
	}
	/**
	 * The retry branch needs both a count under the limit and the state still being REQUEST, which
	 * it resets to INITIAL so start() can run again. Otherwise, unless already cancelled, the
	 * download moves to CANCEL and handlers get errorCode.
	 */
	public void handleDownloadImageFailed(int errorCode) {
		if(++retryTimes < MAX_RETRY_TIMES && mState.compareAndSet(ImageTransferState.IMAGE_TRANSFER_STATE_REQUEST, ImageTransferState.IMAGE_TRANSFER_STATE_INITIAL)) {
			Log.i(TAG, "download image failed, retry later:" + mImageId);
			// The retry runs one second later on the core's scheduled executor, not on the calling
			// thread.
			mImageTransferModule.mCore.service.schedule(new Runnable() {

				@Override
				public void run() {
					retry();
				}
			}, 1, TimeUnit.SECONDS);
		} else if(mState.get() != ImageTransferState.IMAGE_TRANSFER_STATE_CANCEL){
			mState.set(ImageTransferState.IMAGE_TRANSFER_STATE_CANCEL);
			noticeResult(errorCode);

			mImageTransferModule.onDownloadImageModuleStateChanged(this);
		}
	}
	/**
	 * Only a TRANSFER state arriving while in REQUEST sets up the transfer. Any state message is
	 * then copied into mState and reported to the transfer module, including ones that did not
	 * start a transfer.
	 */
	public void handleDownloadImageStateChangedMessage(ImageStateChangedMessage msg) {
		if(msg.getState() == ImageTransferState.IMAGE_TRANSFER_STATE_TRANSFER && mState.compareAndSet(ImageTransferState.IMAGE_TRANSFER_STATE_REQUEST, ImageTransferState.IMAGE_TRANSFER_STATE_TRANSFER)) {
			mFileBytes = msg.getFileBytes();
			mBlockSize = msg.getBlockSize();
			if(mFileBytes <= 0 || mBlockSize <= 0) {
				Log.e(TAG, "invalid image size:"+mImageId);
				cancel();
				return;
			}
			// Ceiling division is done in long to avoid int overflow. For example, 10000 bytes in
			// 4096-byte blocks gives (10000 + 4095) / 4096 = 3 blocks. A 0-byte file would give 0
			// blocks and never finish, so it is cancelled above.
			totalBlockCnt = (int)(((long)mFileBytes+mBlockSize-1)/mBlockSize);
			imageContents = new byte[mFileBytes];
			// Fewer requests go out when the file is small: with 3 blocks, only three are sent,
			// since requestNextBlock stops at totalBlockCnt.
			for(int i = 0; i<DOWNLOAD_IMAGE_WINDOW_SIZE; i++) {
				requestNextBlock();
			}
		}
		mState.set(msg.getState());
		mImageTransferModule.onDownloadImageModuleStateChanged(this);
	}
	private void requestNextBlock() {
		if(nextDownloadBlockNo < totalBlockCnt) {
			ImageBlockRequestMessage.Builder builder = ImageBlockRequestMessage.newBuilder();
			builder.setImageID(mImageId);
			builder.setBlockNo(nextDownloadBlockNo);
			mCore.sendMessage(EqProtocolFrame.create(mCore.getRequestID(), MessageType.MESSAGE_TYPE_DOWNLOAD_IMAGE_BLOCK_REQUEST_VALUE, builder.build()));
			requestingBlockCnt++;
			nextDownloadBlockNo++;
		}
	}
	/**
	 * Blocks arriving in any state other than TRANSFER, such as after cancel or done, are dropped.
	 */
	public void handleDownloadImageBlockMessage(ImageBlockMessage msg) {
		if(mState.get() == ImageTransferState.IMAGE_TRANSFER_STATE_TRANSFER) {
			int blockNo = msg.getBlockNo();
			long offset = (long)mBlockSize * blockNo;
			// The offset is computed in long so the range check cannot overflow; a rejected block
			// neither lowers the in-flight count nor requests another.
			if(blockNo < 0 || blockNo >= totalBlockCnt || offset + msg.getData().size() > imageContents.length) {
				Log.e(TAG, "invalid image block:"+mImageId+"|"+blockNo);
				return;
			}
			msg.getData().copyTo(imageContents, (int)offset);
			// The percentage comes from the block number: with 3 blocks, block 1 gives (1+1)*100/3
			// = 66 and the last block gives 100.
			int newPercent=(int)((blockNo+1)*100L/totalBlockCnt);
			if(mPercent.get() != newPercent) {
				mPercent.set(newPercent);
			}
			noticePercent(newPercent);
			// Requesting before decrementing keeps the count at the window size while block
			// numbers remain; only after the last one is requested does it drain to zero.
			requestNextBlock();
			requestingBlockCnt--;
			if(requestingBlockCnt == 0) {
				// A write failure ends in CANCEL with FILE_IO_ERROR, and no done message is sent.
				try {
					FileUtil.ensureFilePath(mFilePath);
					FileUtil.writeFileContents(mFilePath, imageContents);
				} catch (Exception ex) {
					Log.e(TAG, ex.toString()+"|"+ex.getCause());
					mState.set(ImageTransferState.IMAGE_TRANSFER_STATE_CANCEL);
					noticeResult(ErrorDict.FILE_IO_ERROR);
					mImageTransferModule.onDownloadImageModuleStateChanged(this);
					return;
				}
				Log.i(TAG, "finish download:"+mImageId);
				// The state is set to DONE before handlers and the transfer module hear of it; the
				// server is told last.
				mState.set(ImageTransferState.IMAGE_TRANSFER_STATE_DONE);
				noticeResult(0);
				mImageTransferModule.onDownloadImageModuleStateChanged(this);

				DownloadImageDoneMessage.Builder builder = DownloadImageDoneMessage.newBuilder();
				builder.setImageID(mImageId);
				mCore.sendMessage(EqProtocolFrame.create(mCore.getRequestID(), MessageType.MESSAGE_TYPE_DOWNLOAD_IMAGE_DONE_VALUE, builder.build()));
			}
		}
	}
}
