package com.c35.nmt.vs;

import com.c35.eq.R;

/**
 * The video screens' layout resources, kept apart from the host app's R.
 */
public final class LayoutRes {
	public static final int activity_login = R.layout.vs_activity_login;
	public static final int activity_main = R.layout.vs_activity_main;
	public static final int activity_meeting = R.layout.vs_activity_meeting;
}
