/*
 * Starts the forced-upgrade download through ForceUpGrade's static helper, then closes the prompt
 * activity.
 */
package com.c35.eq.cloud;

import android.view.View;

/**
 * 强制升级提示的“下载”按钮
 */
class DownloadClickListener implements View.OnClickListener {

	private final ForceUpGrade grade;

	DownloadClickListener(ForceUpGrade grade) {
		this.grade = grade;
	}

	@Override
	public void onClick(View v) {
		ForceUpGrade.startDownloadService(grade);
		grade.finish();
	}
}
