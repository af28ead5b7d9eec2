/*
 * Stand-in for the Parse Android SDK: a Parse object, its class name, id, dates and fields. Saving
 * writes the changed fields to the in-process ParseBackend; fetches and queries read them back.
 */
package com.parse;


import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps an object's fields in one map and marks each put key as dirty; save, delete and fetch pass
 * the object to ParseBackend, and the background forms run those same calls through
 * ParseBackend.inBackground.
 */
public class ParseObject {
	final String className;
	String objectId;
	Date createdAt;
	Date updatedAt;
	ParseACL acl;
	final Map<String, Object> data = new HashMap<String, Object>();
	/** Keys put since the last save or fetch. */
	final Set<String> dirty = new HashSet<String>();

	/** For subclasses: the class name comes from their @ParseClassName. */
	protected ParseObject() {
		className = classNameOf(getClass());
	}

	public ParseObject(String className) {
		this.className = className;
	}

	static String classNameOf(Class<?> cls) {
		ParseClassName name = cls.getAnnotation(ParseClassName.class);
		if (name == null) {
			throw new IllegalArgumentException("No @ParseClassName on " + cls.getName());
		}
		return name.value();
	}

	public static void registerSubclass(Class<? extends ParseObject> subclass) {
		ParseBackend.subclasses.put(classNameOf(subclass), subclass);
	}

	/** A new object of the class, as its registered subclass when there is one. */
	public static ParseObject create(String className) {
		Class<? extends ParseObject> subclass = ParseBackend.subclasses.get(className);
		if (subclass == null) {
			return new ParseObject(className);
		}
		try {
			return subclass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create " + subclass.getName(), e);
		}
	}

	/** A pointer to a stored object, without its data until fetched. */
	public static ParseObject createWithoutData(String className, String objectId) {
		ParseObject object = create(className);
		object.objectId = objectId;
		return object;
	}

	public String getClassName() {
		return className;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setACL(ParseACL acl) {
		this.acl = acl;
	}

	public Set<String> keySet() {
		return Collections.unmodifiableSet(data.keySet());
	}

	public boolean has(String key) {
		return containsKey(key);
	}

	public boolean containsKey(String key) {
		return data.containsKey(key);
	}

	public void put(String key, Object value) {
		// A null key or value is stored as given here, while the Parse SDK's put throws
		// IllegalArgumentException for either.
		data.put(key, value);
		dirty.add(key);
	}

	public void addUnique(String key, Object value) {
		List<Object> list = listCopy(key);
		if (!list.contains(value)) {
			list.add(value);
		}
		put(key, list);
	}

	private List<Object> listCopy(String key) {
		Object value = data.get(key);
		return value instanceof Collection ? new ArrayList<Object>((Collection<?>) value) : new ArrayList<Object>();
	}

	public Object get(String key) {
		return data.get(key);
	}

	public String getString(String key) {
		Object value = data.get(key);
		return value instanceof String ? (String) value : null;
	}

	public int getInt(String key) {
		Object value = data.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String key) {
		Object value = data.get(key);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String key) {
		Object value = data.get(key);
		return value instanceof Boolean && (Boolean) value;
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getList(String key) {
		Object value = data.get(key);
		return value instanceof List ? (List<T>) value : null;
	}

	public ParseObject getParseObject(String key) {
		Object value = data.get(key);
		return value instanceof ParseObject ? (ParseObject) value : null;
	}

	public ParseFile getParseFile(String key) {
		Object value = data.get(key);
		return value instanceof ParseFile ? (ParseFile) value : null;
	}

	public ParseGeoPoint getParseGeoPoint(String key) {
		Object value = data.get(key);
		return value instanceof ParseGeoPoint ? (ParseGeoPoint) value : null;
	}

	@SuppressWarnings("unchecked")
	public <T extends ParseObject> ParseRelation<T> getRelation(String key) {
		Object value = data.get(key);
		if (!(value instanceof ParseRelation)) {
			value = new ParseRelation<T>(this, key, null);
			data.put(key, value);
		}
		return (ParseRelation<T>) value;
	}

	public void save() throws ParseException {
		ParseBackend.save(this);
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

	public void saveEventually() {
		// The Parse SDK keeps such a save queued until the network can be reached; here it only
		// starts an immediate background save with no callback.
		saveInBackground(null);
	}

	public void delete() throws ParseException {
		ParseBackend.delete(this);
	}

	public void deleteInBackground() {
		deleteInBackground(null);
	}

	public void deleteInBackground(final DeleteCallback callback) {
		ParseBackend.inBackground(() -> {
			delete();
			return null;
		}, callback == null ? null : (Object result, ParseException e) -> callback.done(e));
	}

	public void deleteEventually() {
		// As with saveEventually, this starts an immediate background delete instead of a queued
		// one.
		deleteInBackground(null);
	}

	/** Replaces the fields with the stored ones; ParseException 101 when the object is not stored. */
	@SuppressWarnings("unchecked")
	public <T extends ParseObject> T fetch() throws ParseException {
		ParseBackend.fetch(this);
		return (T) this;
	}

	public <T extends ParseObject> void fetchInBackground(final GetCallback<T> callback) {
		ParseBackend.inBackground(() -> this.<T>fetch(), callback == null ? null : callback::done);
	}
}
