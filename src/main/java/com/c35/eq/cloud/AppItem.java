/*
 * Mutable record for one row of the app list. LoadAppsTask fills in installed and downloadUrl in
 * the background, and AppListAdapter reads the fields to draw the row and choose between opening
 * and downloading.
 */
package com.c35.eq.cloud;

/**
 * 应用列表的一项：名称、图标、说明、包名和启动界面，以及是否已安装、下载地址
 */
class AppItem {

	private String name;
	/**
	 * Drawable resource ID shown as the row icon.
	 */
	private int iconResId;
	private String description;
	/**
	 * Checked against PackageManager to decide installed, and sent to the update server when the
	 * package is missing.
	 */
	private String packageName;
	/**
	 * Combined with the package name to build the explicit launch intent.
	 */
	private String activityClassName;
	private boolean installed;
	/**
	 * Set only for items found not installed; stays null when the server gives no URL.
	 */
	private String downloadUrl;

	String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	int getIconResId() {
		return iconResId;
	}

	void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	String getDescription() {
		return description;
	}

	void setDescription(String description) {
		this.description = description;
	}

	String getPackageName() {
		return packageName;
	}

	void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	String getActivityClassName() {
		return activityClassName;
	}

	void setActivityClassName(String activityClassName) {
		this.activityClassName = activityClassName;
	}

	boolean isInstalled() {
		return installed;
	}

	void setInstalled(boolean installed) {
		this.installed = installed;
	}

	String getDownloadUrl() {
		return downloadUrl;
	}

	void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
