package com.c35.nmt.vs;

import com.c35.eq.R;

/**
 * The video screens' drawable resources, kept apart from the host app's R.
 */
public final class DrawableRes {
	public static final int audio_off = R.drawable.vs_audio_off;
	public static final int audio_on = R.drawable.vs_audio_on;
	public static final int video_off = R.drawable.vs_video_off;
	public static final int video_on = R.drawable.vs_video_on;
}
