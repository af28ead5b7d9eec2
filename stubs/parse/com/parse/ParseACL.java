/*
 * Stand-in for the Parse Android SDK: who may read and write an object. Kept with the object,
 * not enforced.
 */
package com.parse;

import java.util.HashSet;
import java.util.Set;

public class ParseACL {
	private static final String PUBLIC = "*";
	private final Set<String> readers = new HashSet<String>();
	private final Set<String> writers = new HashSet<String>();

	public ParseACL() {
	}

	/** Read and write access for that user alone. */
	public ParseACL(ParseUser owner) {
		set(readers, owner.getObjectId(), true);
		set(writers, owner.getObjectId(), true);
	}

	public void setPublicReadAccess(boolean allowed) {
		set(readers, PUBLIC, allowed);
	}

	private static void set(Set<String> ids, String id, boolean allowed) {
		if (allowed) {
			ids.add(id);
		} else {
			ids.remove(id);
		}
	}
}
