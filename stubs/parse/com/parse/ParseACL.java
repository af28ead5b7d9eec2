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

	public void setPublicReadAccess(boolean allowed) {
		set(readers, PUBLIC, allowed);
	}

	public void setPublicWriteAccess(boolean allowed) {
		set(writers, PUBLIC, allowed);
	}

	public void setReadAccess(ParseUser user, boolean allowed) {
		set(readers, user.getObjectId(), allowed);
	}

	public void setWriteAccess(ParseUser user, boolean allowed) {
		set(writers, user.getObjectId(), allowed);
	}

	public boolean getPublicReadAccess() {
		return readers.contains(PUBLIC);
	}

	public boolean getPublicWriteAccess() {
		return writers.contains(PUBLIC);
	}

	private static void set(Set<String> ids, String id, boolean allowed) {
		if (allowed) {
			ids.add(id);
		} else {
			ids.remove(id);
		}
	}
}
