/*
 * Serializable description of one package to download. AppDownloader fills it, and
 * UpdateNotifyTask reads it to download the file and report the result. The notification field is
 * transient, so it is null after deserialization.
 */
package com.c35.eq.cloud;

import android.app.Notification;

import java.io.File;
import java.io.Serializable;

/**
 * 一个要下载的安装包：名称、版本、包名和后缀、下载地址、保存的文件及其下载通知
 */
public class Attachment implements Serializable {

	/**
	 * Held fixed so serialized forms stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String version;
	private String packageName;
	private String suffix;
	private String url;
	/**
	 * Target file of the download; UpdateNotifyTask hands it to the installer on success and
	 * deletes the update file on failure.
	 */
	private File file;
	/**
	 * ID passed to NotificationManager.notify, so later posts replace the same notification.
	 */
	private int notificationId;
	/**
	 * Left out of serialization; an Attachment read back from a stream has no notification until
	 * one is set.
	 */
	private transient Notification notification;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}
}
