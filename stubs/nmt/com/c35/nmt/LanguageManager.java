// Stand-in for the video-call SDK (com.c35.nmt), which can't be had: keeps the SDK's UI language.
package com.c35.nmt;

public class LanguageManager {
	private static Language language = Language.LANG_ZH;

	public static void setLanguage(Language lang) {
		language = lang;
	}
}
