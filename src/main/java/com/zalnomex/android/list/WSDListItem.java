package com.zalnomex.android.list;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a WSDBaseAdapter: an id plus its values by key. A section item is a group header.
 */
public class WSDListItem {

	/**
	 * Stays null with the no-argument constructor.
	 */
	public String mId;

	private final Map<String, Object> mData = new HashMap<String, Object>();
	/**
	 * Only ever goes from false to true. Nothing here turns it back.
	 */
	private boolean mIsSection = false;

	public WSDListItem() {
	}

	/** The values are copied, so the caller may reuse the map; the context is not kept. */
	public WSDListItem(Context context, String id, Map<String, ?> data) {
		mId = id;
		if (data != null) {
			// Null data gives an item without values, so get returns null for every key.
			mData.putAll(data);
		}
	}

	public Object get(String key) {
		return mData.get(key);
	}

	public void put(String key, Object value) {
		mData.put(key, value);
	}

	public boolean isSection() {
		return mIsSection;
	}

	/** Marks the item as a section header. */
	public void setIsSection() {
		mIsSection = true;
	}
}
