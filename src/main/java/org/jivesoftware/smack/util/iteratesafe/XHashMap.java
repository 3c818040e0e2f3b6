/*
 * Wraps a HashMap so that every change and query locks on the instance. iterateSafe, keys and
 * values copy their contents into arrays while holding the lock. The caller then walks each copy
 * without the lock, so callbacks may put or remove entries without breaking the iteration.
 */
package org.jivesoftware.smack.util.iteratesafe;

import java.util.HashMap;
import java.util.Map;

public class XHashMap
{
	public XHashMap()
	{
		this(DEFAULT_CAPACITY);
	}
	
	public XHashMap(int capacity)
	{
		this.map = new HashMap(capacity);
	}
	
	public synchronized void clear()
	{
		map.clear();
	}
	
	public synchronized boolean containsKey(Object key)
	{
		return map.containsKey(key);
	}

	/**
	 * 遍历的同时允许修改，比如当前线程可以移除
	 */
	public void iterateSafe(OnIterateKeyValue iterator)
	{
		Object[] vs = null;
		synchronized(this)
		{
			// Copies the entries under the lock, so changes made during the loop below never reach
			// this array.
			vs = map.entrySet().toArray();
		}
		for(int i=0, iEnd = vs.length; i<iEnd; i++)
		{
			Map.Entry entry = (Map.Entry)vs[i];
			iterator.onIterate(entry.getKey(), entry.getValue());
		}
	}
	
	public Object[] keys()
	{
		synchronized(this)
		{
			// The returned array is a copy that later puts and removes do not change.
			return map.keySet().toArray();
		}
	}
	
	public synchronized void put(Object key, Object value)
	{
		map.put(key, value);
	}
	
	public synchronized void remove(Object key)
	{
		map.remove(key);
	}
	
	public synchronized int size()
	{
		return map.size();
	}
	
	public Object[] values()
	{
		synchronized(this)
		{
			return map.values().toArray();
		}
	}
	
	private HashMap map = null;
		
	private static final int DEFAULT_CAPACITY = 8;
}
