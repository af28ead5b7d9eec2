package com.zenrovan.social_delivery.helper;

import android.content.Context;

import com.parse.ParseObject;
import com.zalnomex.android.list.WSDListItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns query results into list items.
 */
public final class WSDParseObjectListItem {

	/**
	 * Only static helpers, so no instances.
	 */
	private WSDParseObjectListItem() {
	}

	/** One {@link WSDParseListItem} per object, in the same order. */
	public static List<WSDListItem> convert(Context context, List<? extends ParseObject> objects) {
		List<WSDListItem> items = new ArrayList<WSDListItem>();
		// An empty list gives an empty list; a null list throws.
		for (ParseObject object : objects) {
			items.add(new WSDParseListItem(context, object));
		}
		return items;
	}

	/**
	 * One {@link AuthorListItem} per row, in the same order. With onePerAuthor only the first row of
	 * each author is kept, so a grid of faces shows every person once.
	 */
	public static List<WSDListItem> convertAuthor(Context context, List<? extends ParseObject> rows, boolean onePerAuthor) {
		List<WSDListItem> items = new ArrayList<WSDListItem>();
		Set<String> authors = new HashSet<String>();
		for (ParseObject row : rows) {
			AuthorListItem item = new AuthorListItem(context, row);
			// The author is read from the built item rather than the row.
			ParseObject author = (ParseObject) item.get("author");
			// Rows without an author are always kept. A repeated id is dropped because Set.add
			// returns false for an id already seen.
			if (onePerAuthor && author != null && !authors.add(author.getObjectId())) {
				continue;
			}
			items.add(item);
		}
		return items;
	}
}
