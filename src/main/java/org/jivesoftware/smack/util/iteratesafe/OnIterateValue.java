/*
 * Callback given each element of an XArray or XHashSet snapshot during iterateSafe.
 */
package org.jivesoftware.smack.util.iteratesafe;

public interface OnIterateValue
{
	public abstract void onIterate(Object value);
}
