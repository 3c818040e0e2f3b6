package com.c35.eq.core;

/**
 * 另一版本的会话入口，这里只是程序里正在运行的各部分的门面
 */
public class AppSession {

	private static final AppSession instance = new AppSession();

	private String lastUpdatedTime = "";

	public static AppSession getInstance() {
		return instance;
	}

	public final String getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public final void setLastUpdatedTime(String time) {
		lastUpdatedTime = time;
	}
}
