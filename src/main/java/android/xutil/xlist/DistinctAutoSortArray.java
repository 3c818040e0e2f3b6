/*
 * Keeps distinct objects in comparator order in a growable array whose first len slots are live.
 * add and remove binary-search for the slot and shift the tail; update is remove then add, each
 * locked separately.
 */
package android.xutil.xlist;

import android.xutil.ArraysUtil;
import android.xutil.XLog;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;

public class DistinctAutoSortArray {
	private int capacity = 8;
	private Object[] array;
	private int len = 0;
	private Comparator cmp;

	public DistinctAutoSortArray() {
		this(8, null);
	}
	public DistinctAutoSortArray(int capacity) {
		this(capacity, null);
	}
	public DistinctAutoSortArray(int capacity, Comparator cmp) {
		this.capacity = (capacity < 8) ? 8 : capacity;
		this.cmp = cmp;
	}

	synchronized public void add(Object o) {
		if (array == null) {
			// The element type is the first added object's class, so later objects must be that
			// class or a subclass.
			array = (Object[])Array.newInstance(o.getClass(), capacity); //first to initialize based on o's type class
		}
		int pos = ArraysUtil.binarySearch(array, 0, len, o, cmp); 
		if (pos >= 0) {
			XLog.e("Error, value already exist!");
			return;
		}
		if (len == array.length) {//not enough, enlarge twice
			array = ArraysUtil.copyOf(array, array.length * 2);
		}
		// A negative search result encodes the insertion point, so pos -3 gives start 2.
		int start = -pos - 1;
		// Shifts from the end so no element is overwritten before it moves.
		for (int i = len - 1; i >= start; --i) {
			array[i + 1] = array[i];
		}
		array[start] = o;
		++len;
	}
	
	synchronized public Object at(int i) {
		return array[i];
	}
	
	synchronized public void clear() {
		len = 0;//old elements stay in the array
	}
	
	synchronized public void remove(Object o) {
		int pos = ArraysUtil.binarySearch(array, 0, len, o, cmp);
		if (pos < 0) return;
		for (int i = pos; i < len - 1; ++i) {
			array[i] = array[i + 1];
		}
		--len;
	}

	synchronized public void setArray(Object[] arr) {
		setArray(arr, arr == null ? 0 : arr.length);
	}
	synchronized public void setArray(Object[] arr, int len) {
		// Adopts the caller's array without copying and sorts its first len slots in place;
		// duplicates are kept.
		this.array = arr;
		this.len = len;
		if (this.len > 0) {
			Arrays.sort(this.array, 0, this.len, cmp);
		}
	}

	synchronized public int size() {
		return len;
	}

	synchronized public void sortForce() {
		if (cmp == null) {
			Arrays.sort(array, 0, len);
		} else {
			Arrays.sort(array, 0, len, cmp);
		}
	}
	
	synchronized public Object[] toArray() {
		return array == null? null : ArraysUtil.copyOfRange(array, 0, len);
	}
	
	public void update(Object o) {
		remove(o);
		add(o);
	}
}
