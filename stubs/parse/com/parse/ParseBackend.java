/*
 * In-process stand-in for the Parse server: keeps the objects of every class, the saved files, the
 * signed-in user and the installation for the life of the process (tests call reset()), and runs
 * the SDK's ...InBackground work and callbacks on the main looper.
 */
package com.parse;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public final class ParseBackend {

	/** A stored object. Its fields hold plain values, Ptr, Rel, lists and maps. */
	static final class Rec {
		final String className;
		final String id;
		Date createdAt;
		Date updatedAt;
		ParseACL acl;
		final Map<String, Object> data = new HashMap<String, Object>();

		Rec(String className, String id) {
			this.className = className;
			this.id = id;
		}

		Object field(String key) {
			if ("objectId".equals(key)) {
				return id;
			}
			if ("createdAt".equals(key)) {
				return createdAt;
			}
			return "updatedAt".equals(key) ? updatedAt : data.get(key);
		}
	}

	/** A stored pointer; pointers sort by class name, then id. */
	static final class Ptr implements Comparable<Ptr> {
		final String className;
		final String id;

		Ptr(String className, String id) {
			this.className = className;
			this.id = id;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Ptr && String.valueOf(id).equals(String.valueOf(((Ptr) o).id))
					&& String.valueOf(className).equals(String.valueOf(((Ptr) o).className));
		}

		@Override
		public int hashCode() {
			return String.valueOf(id).hashCode();
		}

		@Override
		public int compareTo(Ptr o) {
			return (className + "$" + id).compareTo(o.className + "$" + o.id);
		}
	}

	/** A stored relation: the ids of its members. */
	static final class Rel {
		String targetClass;
		final Set<String> ids = new LinkedHashSet<String>();
	}

	interface Work<T> {
		T run() throws ParseException;
	}

	interface Done<T> {
		void done(T result, ParseException e);
	}

	private static final Random RANDOM = new Random();
	private static final Map<String, Map<String, Rec>> tables = new HashMap<String, Map<String, Rec>>();
	static final Map<String, Class<? extends ParseObject>> subclasses = new HashMap<String, Class<? extends ParseObject>>();
	/**
	 * Memory only; the SDK keeps the current user on disk across restarts.
	 */
	private static ParseUser currentUser;
	private static ParseInstallation installation;
	private static File filesDir;
	private static long lastSave;

	/** What Parse.initialize, PushService and ParseAnalytics recorded. */
	public static Context context;
	public static Class<?> pushCallback;
	public static Intent appOpenedIntent;

	static {
		subclasses.put("_User", ParseUser.class);
		subclasses.put("_Installation", ParseInstallation.class);
		subclasses.put("_Role", ParseRole.class);
	}

	private ParseBackend() {
	}

	/** Forgets all objects, files, the current user, the installation and what was recorded. */
	public static synchronized void reset() {
		tables.clear();
		currentUser = null;
		installation = null;
		context = null;
		pushCallback = null;
		appOpenedIntent = null;
		if (filesDir != null) {
			File[] files = filesDir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			filesDir.delete();
			filesDir = null;
		}
	}

	/** Makes a user the signed-in one (null signs out), as a login would. */
	public static synchronized void setCurrentUser(ParseUser user) {
		currentUser = user;
	}

	static synchronized ParseUser currentUser() {
		// A user signed in before its subclass was registered is read again as that subclass.
		Rec record = currentUser == null ? null : rec("_User", currentUser.objectId);
		if (record != null && !subclasses.get("_User").isInstance(currentUser)) {
			currentUser = load((ParseUser) ParseObject.create("_User"), record, null);
		}
		return currentUser;
	}

	static synchronized ParseInstallation installation() {
		// A new installationId each process or reset; the SDK keeps one on disk.
		if (installation == null) {
			installation = (ParseInstallation) ParseObject.create("_Installation");
			installation.put("installationId", UUID.randomUUID().toString());
			installation.put("deviceType", "android");
		}
		return installation;
	}

	/** Queues the work and then its callback (may be null) on the main looper. */
	static <T> void inBackground(final Work<T> work, final Done<T> done) {
		// The work runs on the main thread too, unlike the SDK, which runs it in the background
		// and posts only the callback there.
		new Handler(Looper.getMainLooper()).post(() -> {
			T result = null;
			ParseException error = null;
			try {
				result = work.run();
			} catch (ParseException e) {
				error = e;
			}
			if (done != null) {
				done.done(result, error);
			}
		});
	}

	static String randomId(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < length; i++) {
			id.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return id.toString();
	}

	private static Map<String, Rec> table(String className) {
		Map<String, Rec> table = tables.get(className);
		if (table == null) {
			table = new LinkedHashMap<String, Rec>();
			tables.put(className, table);
		}
		return table;
	}

	static synchronized Rec rec(String className, String id) {
		return id == null ? null : table(className).get(id);
	}

	static synchronized List<Rec> all(String className) {
		return new ArrayList<Rec>(table(className).values());
	}

	/**
	 * Stores the changed fields (new objects get an id and dates), applying relation changes, then
	 * runs CloudCode.afterSave.
	 */
	static synchronized void save(ParseObject object) throws ParseException {
		// Each save gets a later time than the one before, so saves in one millisecond keep their order.
		lastSave = Math.max(System.currentTimeMillis(), lastSave + 1);
		Date now = new Date(lastSave);
		Rec record;
		if (object.objectId == null) {
			record = new Rec(object.className, randomId(10));
			record.createdAt = now;
			table(object.className).put(record.id, record);
			object.objectId = record.id;
			object.createdAt = now;
		} else if ((record = rec(object.className, object.objectId)) == null) {
			throw new ParseException(ParseException.OBJECT_NOT_FOUND, "object not found for update");
		}
		for (String key : object.dirty) {
			Object value = object.data.get(key);
			saveNew(value);
			if (value == null) {
				record.data.remove(key);
			} else {
				record.data.put(key, toStored(value));
			}
		}
		for (Object value : new ArrayList<Object>(object.data.values())) {
			if (value instanceof ParseRelation) {
				ParseRelation<?> relation = (ParseRelation<?>) value;
				Object stored = record.data.get(relation.key);
				Rel rel = stored instanceof Rel ? (Rel) stored : new Rel();
				record.data.put(relation.key, rel);
				if (relation.targetClass != null) {
					rel.targetClass = relation.targetClass;
				}
				for (ParseObject member : relation.added) {
					saveNew(member);
					rel.ids.add(member.objectId);
				}
				for (ParseObject member : relation.removed) {
					rel.ids.remove(member.objectId);
				}
				relation.added.clear();
				relation.removed.clear();
			}
		}
		if (object.acl != null) {
			record.acl = object.acl;
		}
		record.updatedAt = now;
		object.updatedAt = now;
		object.dirty.clear();
		try {
			CloudCode.afterSave(object);
		} catch (ParseException e) {
			// As on the server, a failing afterSave trigger does not undo the save.
		}
	}

	/** Saves the unsaved objects and files that a value holds, as the server-bound SDK does. */
	private static void saveNew(Object value) throws ParseException {
		if (value instanceof ParseObject && ((ParseObject) value).objectId == null) {
			((ParseObject) value).save();
		} else if (value instanceof ParseFile && ((ParseFile) value).getUrl() == null) {
			((ParseFile) value).save();
		} else if (value instanceof Collection) {
			for (Object item : (Collection<?>) value) {
				saveNew(item);
			}
		}
	}

	/** Removes the stored object, then runs CloudCode.afterDelete on what it held. */
	static synchronized void delete(ParseObject object) throws ParseException {
		Rec removed = object.objectId == null ? null : table(object.className).remove(object.objectId);
		if (removed == null) {
			throw new ParseException(ParseException.OBJECT_NOT_FOUND, "object not found for delete");
		}
		try {
			CloudCode.afterDelete(load(ParseObject.create(object.className), removed, null));
		} catch (ParseException e) {
			// As on the server, a failing afterDelete trigger does not undo the delete.
		}
	}

	static synchronized void fetch(ParseObject object) throws ParseException {
		Rec record = rec(object.className, object.objectId);
		if (record == null) {
			throw new ParseException(ParseException.OBJECT_NOT_FOUND, "object not found");
		}
		load(object, record, null);
	}

	/** Copies a stored object into an instance; pointers under the included keys come filled. */
	static synchronized <T extends ParseObject> T load(T object, Rec record, Collection<String> include) {
		object.objectId = record.id;
		object.createdAt = record.createdAt;
		object.updatedAt = record.updatedAt;
		object.acl = record.acl;
		object.data.clear();
		object.dirty.clear();
		for (Map.Entry<String, Object> field : record.data.entrySet()) {
			Object value = field.getValue();
			object.data.put(field.getKey(), value instanceof Rel
					? new ParseRelation<ParseObject>(object, field.getKey(), ((Rel) value).targetClass)
					: fromStored(value, include != null && include.contains(field.getKey())));
		}
		return object;
	}

	/** A value as stored: objects become pointers, collections lists, maps copies. */
	static Object toStored(Object value) {
		if (value instanceof ParseObject) {
			return new Ptr(((ParseObject) value).className, ((ParseObject) value).objectId);
		}
		if (value instanceof Collection) {
			List<Object> list = new ArrayList<Object>();
			for (Object item : (Collection<?>) value) {
				list.add(toStored(item));
			}
			return list;
		}
		if (value instanceof Map) {
			Map<Object, Object> map = new HashMap<Object, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				map.put(entry.getKey(), toStored(entry.getValue()));
			}
			return map;
		}
		return value;
	}

	private static Object fromStored(Object value, boolean fill) {
		if (value instanceof Ptr) {
			Ptr pointer = (Ptr) value;
			ParseObject object = ParseObject.createWithoutData(pointer.className, pointer.id);
			Rec record = fill ? rec(pointer.className, pointer.id) : null;
			return record == null ? object : load(object, record, null);
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object item : (List<?>) value) {
				list.add(fromStored(item, fill));
			}
			return list;
		}
		if (value instanceof Map) {
			Map<Object, Object> map = new HashMap<Object, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				map.put(entry.getKey(), fromStored(entry.getValue(), fill));
			}
			return map;
		}
		return value;
	}

	/** Query equality: numbers by value, pointers by class and id; a relation or array matches a member. */
	static boolean matches(Object field, Object value) {
		if (field instanceof Rel) {
			return value instanceof Ptr && ((Rel) field).ids.contains(((Ptr) value).id);
		}
		if (field instanceof List && !(value instanceof List)) {
			for (Object item : (List<?>) field) {
				if (same(item, value)) {
					return true;
				}
			}
			return false;
		}
		return same(field, value);
	}

	private static boolean same(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		}
		return a == null ? b == null : a.equals(b);
	}

	/** Order of numbers, dates, strings and booleans; missing values first. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Comparable && a.getClass() == b.getClass()) {
			return ((Comparable) a).compareTo(b);
		}
		return 0;
	}

	static synchronized File writeFile(String name, byte[] data) throws ParseException {
		try {
			if (filesDir == null) {
				filesDir = File.createTempFile("parse-files", "");
				filesDir.delete();
				filesDir.mkdirs();
			}
			File file = new File(filesDir, randomId(10) + "-" + name);
			Files.write(file.toPath(), data);
			return file;
		} catch (IOException e) {
			throw new ParseException(ParseException.OTHER_CAUSE, "cannot save file: " + e.getMessage());
		}
	}

	/**
	 * Signs in the user of the active Facebook account: the _User with that "facebookId" or auth
	 * data, or a new one (isNew()). ParseException when there is no Facebook account.
	 */
	static synchronized ParseUser logInWithFacebook() throws ParseException {
		Session session = Session.getActiveSession();
		if (session == null) {
			throw new ParseException(ParseException.OTHER_CAUSE, "Facebook login failed: no account");
		}
		String facebookId = session.getAccountId();
		for (Rec record : table("_User").values()) {
			Object auth = record.data.get("authData");
			if (facebookId.equals(record.data.get("facebookId"))
					|| (auth instanceof Map && facebookId.equals(((Map<?, ?>) auth).get("facebook")))) {
				currentUser = load((ParseUser) ParseObject.create("_User"), record, null);
				return currentUser;
			}
		}
		ParseUser user = (ParseUser) ParseObject.create("_User");
		user.setUsername(randomId(25));
		Map<String, Object> auth = new HashMap<String, Object>();
		auth.put("facebook", facebookId);
		user.put("authData", auth);
		save(user);
		user.isNew = true;
		currentUser = user;
		return user;
	}
}
