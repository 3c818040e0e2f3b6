package android.xutil;

import java.util.Arrays;

public class Util {
	/**
	 * Null-safe equality; arrays are compared element by element.
	 */
	public static boolean equal(Object a, Object b) {
		if (a instanceof Object[] && b instanceof Object[]) {
			return Arrays.deepEquals((Object[]) a, (Object[]) b);
		}
		return a == null ? b == null : a.equals(b);
	}
}
