/*
 * Stand-in for the Parse Android SDK: a named file of bytes. Saving writes it under the backend's
 * files folder under a unique name and gives it a file: URL.
 */
package com.parse;

public class ParseFile {
	private final String name;
	private final byte[] data;
	private String url;

	public ParseFile(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	/** The file: URL of the saved file, null before it is saved. */
	public String getUrl() {
		return url;
	}

	public byte[] getData() throws ParseException {
		return data;
	}

	public void getDataInBackground(final GetDataCallback callback) {
		ParseBackend.inBackground(this::getData, callback == null ? null : callback::done);
	}

	public synchronized void save() throws ParseException {
		if (url == null) {
			url = ParseBackend.writeFile(name, data).toURI().toString();
		}
	}

	public void saveInBackground() {
		saveInBackground(null);
	}

	public void saveInBackground(final SaveCallback callback) {
		ParseBackend.inBackground(() -> {
			save();
			return null;
		}, callback == null ? null : (Object result, ParseException e) -> callback.done(e));
	}
}
