/*
 * Stand-in for the Parse Android SDK: a named role ("_Role") with a "users" relation. Kept, not
 * enforced.
 */
package com.parse;

@ParseClassName("_Role")
public class ParseRole extends ParseObject {

	public ParseRole() {
	}

	public ParseRole(String name, ParseACL acl) {
		// Name unchecked, unlike Parse.
		put("name", name);
		setACL(acl);
	}

	public ParseRelation<ParseUser> getUsers() {
		return getRelation("users");
	}
}
