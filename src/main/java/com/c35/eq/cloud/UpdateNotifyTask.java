/*
 * Task run for DownloadService. The background step downloads the attachment's URL into its file.
 * The main-thread step updates the attachment's existing notification: on success it launches the
 * package installer, on failure it deletes the update file. The service is stopped last.
 */
package com.c35.eq.cloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.c35.eq.R;

/**
 * 在后台下载安装包，完成后打开安装界面，失败时删除残留文件；通知栏显示结果，最后停止服务
 */
class UpdateNotifyTask extends AsyncTask<Attachment, Void, Boolean> {

	private final DownloadService service;
	/**
	 * Saved in doInBackground so onPostExecute can reach it; only the first argument is used.
	 */
	private Attachment attachment;

	UpdateNotifyTask(DownloadService service) {
		this.service = service;
	}

	@Override
	protected Boolean doInBackground(Attachment... params) {
		attachment = params[0];
		return service.downloadUpdateFile(attachment.getUrl(), attachment.getFile(), attachment);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		// The attachment must already carry a notification with a contentView; it is only updated
		// here, not created.
		Notification notification = attachment.getNotification();
		NotificationManager manager = (NotificationManager) service
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (ok) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(attachment.getFile()),
					"application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.contentView.setTextViewText(R.id.tv, service.getText(R.string.c35app_download_done));
			notification.contentView.setTextViewText(R.id.progress, "100%");
			// Tapping the finished notification opens the installer again for the same file.
			notification.contentIntent = PendingIntent.getActivity(service, 0, install, 0);
			service.startActivity(install);
		} else {
			DownloadService.deleteUpdateFile();
			notification.contentView.setTextViewText(R.id.tv, service.getText(R.string.c35app_download_failed));
		}
		// Auto-cancel is set for both outcomes, so a tap removes the notification.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		manager.notify(attachment.getNotificationId(), notification);
		// Runs after notify, so the result is posted before the service stops.
		service.stopSelf();
	}
}
