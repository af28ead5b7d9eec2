/*
 * Stand-in for the Parse Android SDK: a many-to-many relation kept under a key of its parent.
 * add/remove are applied to the stored relation when the parent is saved.
 */
package com.parse;

import java.util.ArrayList;
import java.util.List;

public class ParseRelation<T extends ParseObject> {
	final ParseObject parent;
	final String key;
	String targetClass;
	final List<ParseObject> added = new ArrayList<ParseObject>();
	final List<ParseObject> removed = new ArrayList<ParseObject>();

	ParseRelation(ParseObject parent, String key, String targetClass) {
		this.parent = parent;
		this.key = key;
		this.targetClass = targetClass;
	}

	public void add(T object) {
		// Unlike Parse, a different target class is not rejected.
		targetClass = object.getClassName();
		removed.remove(object);
		added.add(object);
	}

	public void remove(T object) {
		added.remove(object);
		removed.add(object);
	}

	/** A query on the target class restricted to the saved members of this relation. */
	public ParseQuery<T> getQuery() {
		ParseQuery<T> query = new ParseQuery<T>(targetClass);
		query.relation = this;
		return query;
	}
}
