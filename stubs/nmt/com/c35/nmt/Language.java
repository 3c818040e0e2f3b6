// Stand-in for the video-call SDK (com.c35.nmt), which can't be had: the UI languages it offers.
package com.c35.nmt;

public enum Language {
	LANG_ZH, LANG_EN
}
