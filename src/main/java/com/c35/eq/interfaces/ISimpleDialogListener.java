package com.c35.eq.interfaces;

/**
 * Button callback of SimpleDialogFragment, with the request code the dialog was built with.
 */
public interface ISimpleDialogListener {

	void onPositiveButtonClicked(int requestCode);

	void onNegativeButtonClicked(int requestCode);
}
