package android.xutil;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Array helpers for the xlist classes, on java.util.Arrays.
 */
public class ArraysUtil {
	/**
	 * Searches a[from, to) sorted by c (natural order when c is null); a miss gives -(insertion point)-1.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int binarySearch(Object[] a, int from, int to, Object key, Comparator c) {
		return Arrays.binarySearch(a, from, to, key, c);
	}

	public static <T> T[] copyOf(T[] a, int newLen) {
		return Arrays.copyOf(a, newLen);
	}

	public static <T> T[] copyOfRange(T[] a, int from, int to) {
		return Arrays.copyOfRange(a, from, to);
	}
}
