package com.zenrovan.social_delivery.helper;

import android.content.Context;

import com.parse.ParseObject;
import com.zalnomex.android.list.WSDListItem;

import java.util.HashMap;
import java.util.Map;

/**
 * List item built from a ParseObject: the object id becomes mId and every field of the object is
 * copied as it is (Strings, Numbers, Dates, ParseFiles, ParseObjects...).
 */
public class WSDParseListItem extends WSDListItem {

	public WSDParseListItem(Context context, ParseObject object) {
		// The object id becomes the item id; a null object throws here.
		super(context, object.getObjectId(), values(object));
	}

	/**
	 * Copies every key of the object with its value; a HashMap keeps no field order.
	 */
	private static Map<String, Object> values(ParseObject object) {
		Map<String, Object> data = new HashMap<String, Object>();
		for (String key : object.keySet()) {
			data.put(key, object.get(key));
		}
		return data;
	}
}
