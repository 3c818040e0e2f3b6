package android.xutil.xlist;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keyed values are snapshotted into an array on demand; changed marks map edits not yet in the
 * array.
 */
public class SortableArrayMap {
	private Object[] array; //for fetch result.. The array maybe is multi version (many update...)
	private boolean changed = false; //map changed (add remove)
	private Class cls;
	private Comparator cmp; //compare when sort
	private Map map; //mutable data
	private boolean sorted = true; //cleared by update and toArray
	
	public SortableArrayMap(int size, Comparator cmp) {
		this.cmp = cmp;
		size = size < 8 ? 8 : size; //<8 initialize with 8
		map = new ConcurrentHashMap(size);
	}
	public void add(String key, Object o) {
		// The first added value fixes the element type of every array built later.
		if (cls == null) cls = o.getClass();                      //init cls type
		changed = true;                            //mark changed
		map.put(key, o);                         //put in map
	}
	public void clear() {
		array = null;
		changed = true;    //mark changed
		map.clear();            //clear map
	}
	public boolean contains(String key) {
		return map.containsKey(key);
	}
	public Object get(String key) {
		return map.get(key);
	}
	public Object[] getArray() {
		return array;
	}
	public boolean isChanged() {
		return changed;
	}
	
	public boolean isSorted() {
		return sorted;
	}
	public boolean needSort() {
		return changed || !sorted;
	}
	
	public boolean needToArray() {
		return changed;
	}
	
	public void remove(String key) {
		changed = true;                         //mark changed
		map.remove(key);                 //remove from map
	}
	public void sort() {
		if (!sorted) {
			if (array != null) {
				// Sorts a clone so an array already handed out, for example as fore, is not
				// reordered under its readers.
				Object[] sortedarr = (Object[])array.clone();
				Arrays.sort(sortedarr, cmp);
				array = sortedarr;
			}
			sorted = true;
		}
	}
	public void toArray() { //force to Array, not sort, will clear changed flag
		if (changed) { //map changed, need update real .array from map
			if(cls == null) {
				array = null; //no element type known yet
			} else {
				// Map value order is unspecified, so the result is marked unsorted below.
				array = map.values().toArray((Object[])Array.newInstance(cls, map.size()));
			}
			sorted = false; //need sort again
			changed = false; //reset changed flag
		}
	}
	public void toArrayAndSort() { //force to Array and sort, will reset changed, sorted flag
		toArray();
		sort();
	}

	public void update(String key, Object o) {
		sorted = false;                                //mark not sorted
	}
}
