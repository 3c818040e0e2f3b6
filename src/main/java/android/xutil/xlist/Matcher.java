/*
 * Decides whether one object passes a filter, given extra arguments.
 */
package android.xutil.xlist;

public interface Matcher {
	public boolean match(Object o, Object ...argv);
}
