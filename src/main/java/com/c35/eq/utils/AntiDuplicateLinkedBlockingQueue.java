/*
 * Queues values in FIFO order while letting each key be waiting only once. offer rejects a key
 * already queued, and take blocks until an entry exists, then frees its key. list and keySet
 * always change together under the queue's lock.
 */
package com.c35.eq.utils;

import java.util.HashSet;
import java.util.LinkedList;

public class AntiDuplicateLinkedBlockingQueue<Key, Value> {

	private final LinkedList<Entry<Key, Value>> list = new LinkedList<Entry<Key, Value>>();
	private final HashSet<Key> keySet = new HashSet<Key>();

	public AntiDuplicateLinkedBlockingQueue() {
	};

	public synchronized int size() {
		return list.size();
	}

	public synchronized boolean offer(final Key key, final Value value) {
		if (keySet.contains(key)) {
			return false;
		} else {
			list.add(new Entry<Key, Value>(key, value));
			keySet.add(key);
			this.notifyAll();
			return true;
		}
	}

	public synchronized Value take() throws InterruptedException {
		// Re-checked after each wakeup, since notifyAll may wake several takers for a single
		// entry.
		while (list.size() == 0) {
			this.wait();
		}

		Entry<Key, Value> entry = list.removeFirst(); // poll的原理也是移除首个元素
		keySet.remove(entry.key);
		return entry.value;
	}

	public synchronized void clear() {
		list.clear();
		keySet.clear();
	}

	private static class Entry<K, V> {
		final K key;
		final V value;

		Entry(K key, V value) {
			this.key = key;
			this.value = value;
		}
	}

}
