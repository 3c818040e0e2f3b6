package com.c35.eq.cloud;

import android.view.View;

/**
 * 升级提示的“下载”按钮
 */
class DownloadClickListener2 implements View.OnClickListener {

	private final UpGrade grade;

	DownloadClickListener2(UpGrade grade) {
		this.grade = grade;
	}

	@Override
	public void onClick(View v) {
		UpGrade.startDownloadService(grade);
		grade.finish();
	}
}
