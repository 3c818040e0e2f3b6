/*
 * Wraps an ArrayList so that every change and query locks on the instance. iterateSafe copies the
 * elements while holding the lock and runs the callback on that copy after releasing it. Callbacks
 * may therefore add or remove elements, but they only see the snapshot.
 */
package org.jivesoftware.smack.util.iteratesafe;

import java.util.ArrayList;

public class XArray
{	
	public XArray()
	{
		this(DEFAULT_CAPACITY);
	}
	
	public XArray(int capacity)
	{
		this.list = new ArrayList(capacity);
	}

	public synchronized void addUnique(int index, Object o)
	{
		// Duplicates are found with equals through contains; a duplicate is dropped without notice
		// and the index is not used.
		if( contains(o) )
			return;
	
		list.add(index, o);
	}
	
	public synchronized boolean addUnique(Object o)
	{
		if( contains(o) )
			return false;
		
		return list.add(o);
	}
	
	public synchronized void clear()
	{
		list.clear();
	}
	
	public synchronized boolean contains(Object o)
	{
		return list.contains(o);
	}
	
	/**
	 * 遍历的同时允许修改，比如当前线程可以移除
	 */
	public void iterateSafe(OnIterateValue iterator)
	{
		Object[] vs = null;
		synchronized(this)
		{
			vs = list.toArray();
		}
		// The lock is already released here, so other threads may change the list while this loop
		// runs on the old copy.
		for(int i=0; i<vs.length; i++)
			iterator.onIterate(vs[i]);
	}
	
	public synchronized Object remove(int index)
	{
		return list.remove(index);
	}
	
	public synchronized boolean remove(Object o)
	{
		return list.remove(o);
	}
	
	public synchronized int size()
	{
		return list.size();
	}
	
	private ArrayList list = null;
		
	private static final int DEFAULT_CAPACITY = 8;
}
