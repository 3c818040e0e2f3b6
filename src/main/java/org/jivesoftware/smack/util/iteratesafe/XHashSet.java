/*
 * Wraps a HashSet so that every change and query locks on the instance. iterateSafe copies the
 * elements under the lock and runs the callback on the copy, so callbacks may put or remove
 * values.
 */
package org.jivesoftware.smack.util.iteratesafe;

import java.util.HashSet;

public class XHashSet
{
	public XHashSet()
	{
		this(DEFAULT_CAPACITY);
	}
	
	public XHashSet(int capacity)
	{
		this.set = new HashSet(capacity);
	}
	
	public synchronized void clear()
	{
		set.clear();
	}
	
	public synchronized boolean contains(Object value)
	{
		return set.contains(value);
	}

	/**
	 * 遍历的同时允许修改，比如当前线程可以移除
	 */
	public void iterateSafe(OnIterateValue iterator)
	{
		Object[] vs = null;
		synchronized(this)
		{
			vs = set.toArray();
		}
		for(int i=0; i<vs.length; i++)
			iterator.onIterate(vs[i]);
	}
	
	public synchronized void put(Object value)
	{
		// Putting a value that is already present leaves the set unchanged.
		set.add(value);
	}
	
	public synchronized void remove(Object value)
	{
		set.remove(value);
	}
	
	public synchronized int size()
	{
		return set.size();
	}
	
	private HashSet set = null;
		
	private static final int DEFAULT_CAPACITY = 8;
}
