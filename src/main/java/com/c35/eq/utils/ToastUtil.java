/*
 * Posts each toast to EQApp.handler instead of showing it directly, so the calling thread only
 * queues it. The toast is built with EQApp.context when the handler runs the task.
 */
package com.c35.eq.utils;

import android.widget.Toast;

import com.c35.eq.EQApp;
import com.c35.eq.ErrorDict;

public class ToastUtil {
	public static void showToast(final int textResourceId) {
		EQApp.handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(EQApp.context, textResourceId, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	public static void showToast(final String text) {

		EQApp.handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(EQApp.context, text, Toast.LENGTH_SHORT).show();
			}
		});

	}

	public static void showErrorStr(final int errcode) {
		EQApp.handler.post(new Runnable() {

			@Override
			public void run() {
				// The message for errcode is looked up through ErrorDict.getErrMsg inside the
				// posted task, not at call time.
				Toast.makeText(EQApp.context, ErrorDict.getErrMsg(errcode),
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	public static void showToast(final String text, final int duration) {

		EQApp.handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(EQApp.context, text, duration).show();
			}
		});

	}

}
