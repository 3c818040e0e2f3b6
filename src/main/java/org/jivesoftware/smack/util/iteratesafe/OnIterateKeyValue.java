/*
 * Callback given each key and value from an XHashMap snapshot during iterateSafe.
 */
package org.jivesoftware.smack.util.iteratesafe;

public interface OnIterateKeyValue
{
	public abstract void onIterate(Object key, Object value);
}
