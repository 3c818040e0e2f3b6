/*
 * Looks up message text by integer code in one static map shared by all callers, which setMap
 * replaces as a whole.
 */
package org.jivesoftware.smack.exceptions;

import java.util.HashMap;
import java.util.Map;

public class ErrorStrings
{
	public static String getMsg(int code)
	{
		// The int is boxed to an Integer key, so the map must be keyed by Integer; an unknown code
		// returns null.
		return (String)msgs.get(code);
	}
	
	public static void setMap(Map map)
	{
		msgs = map;
	}
	
	private static Map msgs = new HashMap(128);
	
	public final int LOGIN_FAILED = 10000;
	public final int SASL_FAILED = 10010;
	public final int COMPRESS_FAILED = 10020;
	public final int AUTH_FAILED = 10030;
	public final int _FAILED = 10040;
}
