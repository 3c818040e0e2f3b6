/*
 * Lazily builds a ContextWrapper around EQApp.context and rebuilds it whenever EQApp.context has
 * been replaced since the last call.
 */
package com.c35.eq.core;

import android.content.ContextWrapper;

import com.c35.eq.EQApp;

/**
 * 取应用 Context 的入口，包着 EQApp.context
 */
public class ContextHolder extends ContextWrapper {

	private static ContextHolder instance;

	private ContextHolder() {
		super(EQApp.context);
	}

	public static synchronized ContextHolder getInstance() {
		// Identity check against the current EQApp.context; synchronized so that two threads do
		// not each build a wrapper.
		if (instance == null || instance.getBaseContext() != EQApp.context) {
			instance = new ContextHolder();
		}
		return instance;
	}

	/**
	 * 皮肤即应用自带的资源（SkinManager），始终可用
	 */
	public boolean isSkinEnabled() {
		return true;
	}
}
