package com.zalnomex.android.list;

import android.graphics.drawable.Drawable;

/**
 * Binds one key of a WSDListItem to the view with id resId in the item layout.
 */
public class WSDListField {

	/**
	 * The adapter binds TEXT, and any type it does not switch on, as plain text.
	 */
	public enum TYPE { TEXT, IMAGE, RATING, DATE }

	private final String mKey;
	private final int mValue;
	private final TYPE mType;
	private final Drawable mPlaceHolder;

	/**
	 * IMAGE fields made through this constructor have a null placeholder, so their view is cleared
	 * while loading.
	 */
	public WSDListField(String key, int resId, TYPE type) {
		this(key, resId, type, null);
	}

	/**
	 * An IMAGE field that shows placeholder until (or unless) its image is available.
	 */
	public WSDListField(String key, int resId, Drawable placeholder) {
		this(key, resId, TYPE.IMAGE, placeholder);
	}

	private WSDListField(String key, int resId, TYPE type, Drawable placeholder) {
		mKey = key;
		mValue = resId;
		mType = type;
		mPlaceHolder = placeholder;
	}

	public String getKey() {
		return mKey;
	}

	/** The view id of the field in the item layout. */
	public int getValue() {
		// The layout's view id, not a data value.
		return mValue;
	}

	public TYPE getType() {
		return mType;
	}

	public Drawable getPlaceHolder() {
		return mPlaceHolder;
	}
}
