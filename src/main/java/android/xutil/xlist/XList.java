/*
 * Adds a filtered view over the fore array: while a filter is on, size, at and the iterator see
 * only the first count slots of filteredArray. Each result is cached by matcher and arguments for
 * retrieveResult, and swap reruns the last filter on the new data.
 */
package android.xutil.xlist;

import android.xutil.Util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public class XList extends BackForeDataSet implements Iterable {
	private Object[] filteredArray;
	private int count = 0;
	private boolean inFilter = false;
	private Matcher lastFilterMatch = null;
	private Object[] lastArg = null;
	private ArrayList results = new ArrayList(8);
	
	public XList(int caps, Comparator cmp) {
		super(caps, cmp);
	}
	/**
	 * Linear scan matching both matcher and arguments under Util.equal.
	 */
	private synchronized Result findResult(Matcher match, Object ...argv) {
		Iterator it = results.iterator();
		Result rs = null;
		while (it.hasNext()) {
			rs = (Result)it.next();
			if (Util.equal(rs.match, match) && Util.equal(rs.args, argv)) {
				return rs;
			}
		}
		return null;
	}
	/**
	 * Updates the entry with the same key or appends one; entries stay until clearHistoryResults.
	 */
	private synchronized void pushResult(Object[] arr, int count, Matcher match, Object ...argv) {
		Result rs = findResult(match, argv);
		if (rs == null) {
			rs = new Result();
			rs.match = match;
			rs.args = argv;
			results.add(rs);
		}
		rs.array = arr;
		rs.count = count;
	}
	private void reFilter() {
		if (inFilter()) {
			if ( lastFilterMatch != null) {
				startFilter(lastFilterMatch, lastArg);
			}
		}
	}
	
	@Override
	public Object at(int i) {
		// Slots of filteredArray past count can hold stale elements, so callers must keep i below
		// size().
		return inFilter? filteredArray[i] : super.at(i);
	}
	public void clear() {
		finishFilter();
		super.clear();
	}
	synchronized public void clearHistoryResults() {
		results.clear();
	}
	synchronized public void filterInResult(Matcher match, Object ...argv) {
		if (!inFilter()) {
			startFilter(match, argv);
		} else {
			if (match == null) return;
			if (count == 0) {
				pushResult(filteredArray, count, match, argv);
				return;
			}
			lastFilterMatch = match;
			lastArg = argv;
			// Writes into a copy, because filteredArray may be an array held by a cached Result.
			Object[] tmpArray = (Object[])filteredArray.clone();
			int j = 0;
			for (int i = 0; i < count; ++i) {
				if (lastFilterMatch.match(filteredArray[i], lastArg)) {
					tmpArray[j++] = filteredArray[i];
				}
			}
			// Example: count 5 with matches at 1 and 3 leaves j = 2, those two in front.
			count = j;
			filteredArray = tmpArray;
			inFilter = true;
			this.pushResult((Object[])filteredArray.clone(), count, match, argv);
		}
	}
	synchronized public void finishFilter() {
		inFilter = false;
	}
	public Object[] getLastArg() {
		return lastArg;
	}
	public Matcher getLastFilterMatch() {
		return lastFilterMatch;
	}
	public boolean inFilter() {
		return inFilter;
	}
	public Iterator iterator() {
		return new Iterator() {
			private int index = 0;
			public boolean hasNext() {
				return index < size();
			}
			public Object next() {
				return at(index++);
			}
			public void remove() {
			    throw new IllegalAccessError();
			}
		};
	}
	/**
	 * Restores a cached view without rerunning the matcher and leaves lastFilterMatch unchanged,
	 * so swap reruns the earlier filter.
	 */
	synchronized public boolean retrieveResult(Matcher match, Object ...argv) {
		Result r = findResult(match, argv);
		if (r != null) {
			// A copy, since the next startFilter writes into filteredArray again.
			filteredArray = (Object[])r.array.clone();
			count = r.count;
			inFilter = true;
			return true;
		}
		return false;
	}
	@Override
	public int size() {
		return inFilter ? count : super.size();
	}
	
	synchronized public void startFilter(Matcher match, Object ...argv) {
		// A null matcher leaves the previous filter state untouched; empty data leaves an active
		// filter with nothing in it.
		if (match == null) return;
		if (super.size() == 0) {
			count = 0;
			return;
		}
		lastFilterMatch = match;
		lastArg = argv;
		// Reuses filteredArray when it is long enough; otherwise cloning fore gives an array of
		// the same element type and length.
		if (filteredArray == null || filteredArray.length < super.size()) {
			filteredArray = (Object[])super.getFore().clone();
		} 
		count = 0;
		// For example, fore a,b,c with b failing the match leaves count 2 and filteredArray
		// starting a,c.
		for (int i = 0; i < super.size(); ++i) {
			Object o = super.at(i);
			if (match.match(o, lastArg)) {
				filteredArray[count] = o;
				++count;
			}
		}
		inFilter = true;
		
		// The cache gets a copy, since later filters write into filteredArray again.
		this.pushResult((Object[])filteredArray.clone(), count, match, argv);
	}

	public void swap() {
		// Must run before reFilter so the rerun filter reads the new fore array.
		super.swap();
		reFilter(); //refilter
	}
	
	/**
	 * Cached filter result: a private array copy, its live count, and the matcher and arguments
	 * that key it.
	 */
	class Result {
		public Object[] array;
		public int count;
		public Matcher match;
		public Object[] args;
		Result() {
			array = null;
			count = 0;
			match = null;
			args = null;
		}
	}
}
