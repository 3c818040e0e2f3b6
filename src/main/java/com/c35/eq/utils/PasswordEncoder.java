/*
 * Encodes a password as its MD5 hex digest by way of MD5Util.
 */
package com.c35.eq.utils;

/**
 * 交给其他应用的密码：与登录时交给服务器的一样，是密码的 MD5
 */
public class PasswordEncoder {

	public static String encode(String password) {
		return MD5Util.md5(password);
	}
}
