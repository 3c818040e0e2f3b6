/*
 * Edits go to the keyed back store while readers index the fore array; swap makes whatever array
 * the back store last built the new fore array.
 */
package android.xutil.xlist;

import java.util.Comparator;

public class BackForeDataSet {
	private SortableArrayMap back; //back Data
	private Object[] fore; //fore Data
	
	public  BackForeDataSet(int caps, Comparator cmp) {
		back = new SortableArrayMap(caps, cmp);
	}

	public Object at(int idx) {
		return fore[idx];
	}

	public void clear() {
		fore = null;
		back.clear();
	}

	public SortableArrayMap getBack() {
		return back;
	}

	protected Object[] getFore() {
		return fore;
	}

	public int size() {
		// Zero before the first swap and after clear.
		return fore == null ? 0 : fore.length;
	}
	
	public void swap() {
		fore = back.getArray(); //swap back to fore
	}
}
