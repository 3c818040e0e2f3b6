package com.c35.eq.adapter;

import android.widget.ListAdapter;

/**
 * Adapter for Pinned Section ListView should have unique type id for pinned section. And this type should be reported
 * via {@link PinnedSectionListAdapter#isItemViewTypePinned(int)} method to consider corresponding type view as pinned
 * section. Each item in adapter is considered pinned if view type of item is pinned section view type. Top PINNED
 * section in fact is just a view, visible rect of it is controlled by PinnedSectionListView.
 * */
public interface PinnedSectionListAdapter extends ListAdapter
{

	/**
	 * Return true for the view type whose rows act as pinned section headers. Use that type only
	 * for such rows.
	 */
	boolean isItemViewTypePinned(int viewType);
}
