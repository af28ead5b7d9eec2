/*
 * Stand-in for the Parse Android SDK: the one installation ("_Installation") of this process.
 */
package com.parse;

@ParseClassName("_Installation")
public class ParseInstallation extends ParseObject {

	public ParseInstallation() {
	}

	public static ParseInstallation getCurrentInstallation() {
		return ParseBackend.installation();
	}

	public String getInstallationId() {
		return getString("installationId");
	}
}
