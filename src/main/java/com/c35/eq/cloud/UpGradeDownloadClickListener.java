/*
 * Starts the upgrade download through UpGrade's static helper, then closes the prompt activity.
 */
package com.c35.eq.cloud;

import android.view.View;

/**
 * 升级提示的“下载”按钮
 */
class UpGradeDownloadClickListener implements View.OnClickListener {

	private final UpGrade grade;

	UpGradeDownloadClickListener(UpGrade grade) {
		this.grade = grade;
	}

	@Override
	public void onClick(View v) {
		UpGrade.startDownloadService(grade);
		grade.finish();
	}
}
