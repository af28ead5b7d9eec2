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
