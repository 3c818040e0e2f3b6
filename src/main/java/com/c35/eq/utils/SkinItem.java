/*
 * Immutable holder that pairs one view id with a background resource id and a foreground resource
 * id.
 */
package com.c35.eq.utils;

/**
 * 一个皮肤项：界面上 viewId 的背景资源和前景资源（文字颜色或图片），0 表示不换
 */
public class SkinItem {

	public final int viewId;
	public final int backgroundResId;
	public final int foregroundResId;

	public SkinItem(int viewId, int backgroundResId, int foregroundResId) {
		this.viewId = viewId;
		this.backgroundResId = backgroundResId;
		this.foregroundResId = foregroundResId;
	}
}
