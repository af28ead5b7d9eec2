/*
 * Stand-in for the Parse Android SDK: a query on one class, answered from the in-process
 * ParseBackend. Cache settings are accepted; results always come from the backend.
 */
package com.parse;

import com.parse.ParseBackend.Rec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects constraints, sort keys and includes. Each find, count or get then filters and sorts the
 * backend's stored records of the class, or of a relation's targets, and builds objects only for
 * the rows it returns.
 */
public class ParseQuery<T extends ParseObject> {

	public enum CachePolicy {
		IGNORE_CACHE, CACHE_ONLY, NETWORK_ONLY, CACHE_ELSE_NETWORK, NETWORK_ELSE_CACHE, CACHE_THEN_NETWORK
	}

	private final String className;
	/** Constraints as {key, operator, value}. */
	private final List<Object[]> constraints = new ArrayList<Object[]>();
	/** The sort keys, "-key" for descending. */
	private final List<String> order = new ArrayList<String>();
	private final Set<String> include = new HashSet<String>();
	private int limit = 100;
	/** Callbacks queued before the last cancel() are dropped. */
	private volatile int generation;
	ParseRelation<?> relation;

	public ParseQuery(String className) {
		this.className = className;
	}

	public ParseQuery(Class<T> subclass) {
		this(ParseObject.classNameOf(subclass));
	}

	public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
		return new ParseQuery<T>(className);
	}

	public static <T extends ParseObject> ParseQuery<T> getQuery(Class<T> subclass) {
		return new ParseQuery<T>(subclass);
	}

	private ParseQuery<T> where(String key, String operator, Object value) {
		constraints.add(new Object[] { key, operator, value });
		return this;
	}

	/** Also true when the key is a relation or an array holding the value. */
	public ParseQuery<T> whereEqualTo(String key, Object value) {
		return where(key, "eq", ParseBackend.toStored(value));
	}

	/** Also true when the key is missing. */
	public ParseQuery<T> whereNotEqualTo(String key, Object value) {
		return where(key, "ne", ParseBackend.toStored(value));
	}

	public ParseQuery<T> whereGreaterThan(String key, Object value) {
		return where(key, "gt", ParseBackend.toStored(value));
	}

	public ParseQuery<T> whereContainedIn(String key, Collection<? extends Object> values) {
		return where(key, "in", ParseBackend.toStored(values));
	}

	public ParseQuery<T> whereNotContainedIn(String key, Collection<? extends Object> values) {
		return where(key, "nin", ParseBackend.toStored(values));
	}

	public ParseQuery<T> whereWithinKilometers(String key, ParseGeoPoint point, double maxDistance) {
		// The Parse SDK returns a within-distance query nearest first when no other order is set.
		// Here no distance sort is added, so rows follow only the sort keys.
		return where(key, "near", new Object[] { point, maxDistance });
	}

	public ParseQuery<T> orderByAscending(String key) {
		order.clear();
		return addAscendingOrder(key);
	}

	public ParseQuery<T> orderByDescending(String key) {
		order.clear();
		order.add("-" + key);
		return this;
	}

	/** Sorts by this key among rows equal on the keys before it. */
	public ParseQuery<T> addAscendingOrder(String key) {
		order.add(key);
		return this;
	}

	/** Fills the object that the key points to. */
	public ParseQuery<T> include(String key) {
		include.add(key);
		return this;
	}

	public ParseQuery<T> setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	/** Accepted; there is no cache. */
	public ParseQuery<T> setCachePolicy(CachePolicy policy) {
		return this;
	}

	/** Accepted; there is no cache. */
	public ParseQuery<T> setMaxCacheAge(long maxAgeInMilliseconds) {
		return this;
	}

	/** There is no cache: nothing to clear. */
	public static void clearAllCachedResults() {
	}

	/** Pending callbacks of this query will not run. */
	public void cancel() {
		generation++;
	}

	public List<T> find() throws ParseException {
		List<Rec> records = records();
		List<T> result = new ArrayList<T>();
		for (int i = 0; i < records.size() && result.size() < limit; i++) {
			result.add(build(records.get(i)));
		}
		return result;
	}

	/** ParseException 101 when nothing matches. */
	public T getFirst() throws ParseException {
		List<Rec> records = records();
		if (records.isEmpty()) {
			throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query");
		}
		return build(records.get(0));
	}

	/** ParseException 101 when no matching object has that id. */
	public T get(String objectId) throws ParseException {
		for (Rec record : records()) {
			if (record.id.equals(objectId)) {
				return build(record);
			}
		}
		throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query");
	}

	public int count() throws ParseException {
		return records().size();
	}

	public void findInBackground(FindCallback<T> callback) {
		inBackground(this::find, callback == null ? null : callback::done);
	}

	public void getFirstInBackground(GetCallback<T> callback) {
		inBackground(this::getFirst, callback == null ? null : callback::done);
	}

	public void getInBackground(final String objectId, GetCallback<T> callback) {
		inBackground(() -> get(objectId), callback == null ? null : callback::done);
	}

	public void countInBackground(final CountCallback callback) {
		inBackground(this::count, callback == null ? null : (Integer count, ParseException e) -> callback.done(count == null ? 0 : count, e));
	}

	private <R> void inBackground(ParseBackend.Work<R> work, final ParseBackend.Done<R> done) {
		final int queuedAt = generation;
		ParseBackend.inBackground(work, (R result, ParseException e) -> {
			if (queuedAt == generation && done != null) {
				done.done(result, e);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private T build(Rec record) {
		return (T) ParseBackend.load(ParseObject.create(record.className), record, include);
	}

	/** The matching stored objects, sorted. */
	private List<Rec> records() {
		String cls = className;
		Set<String> ids = null;
		if (relation != null) {
			Rec owner = ParseBackend.rec(relation.parent.className, relation.parent.objectId);
			Object stored = owner == null ? null : owner.data.get(relation.key);
			ParseBackend.Rel rel = stored instanceof ParseBackend.Rel ? (ParseBackend.Rel) stored : new ParseBackend.Rel();
			ids = rel.ids;
			if (cls == null) {
				cls = rel.targetClass;
			}
		}
		List<Rec> result = new ArrayList<Rec>();
		for (Rec record : ParseBackend.all(cls)) {
			if ((ids == null || ids.contains(record.id)) && matches(record)) {
				result.add(record);
			}
		}
		Collections.sort(result, (Rec a, Rec b) -> {
			for (String sortKey : order) {
				boolean descending = sortKey.startsWith("-");
				String key = descending ? sortKey.substring(1) : sortKey;
				int c = ParseBackend.compare(a.field(key), b.field(key));
				if (c != 0) {
					return descending ? -c : c;
				}
			}
			return 0;
		});
		return result;
	}

	private boolean matches(Rec record) {
		for (Object[] constraint : constraints) {
			Object field = record.field((String) constraint[0]);
			Object value = constraint[2];
			boolean ok;
			switch ((String) constraint[1]) {
				case "eq":
					ok = ParseBackend.matches(field, value);
					break;
				case "ne":
					ok = !ParseBackend.matches(field, value);
					break;
				case "gt":
					ok = field != null && ParseBackend.compare(field, value) > 0;
					break;
				case "in":
					ok = matchesAny(field, (List<?>) value);
					break;
				case "nin":
					ok = !matchesAny(field, (List<?>) value);
					break;
				default: // near
					Object[] near = (Object[]) value;
					ok = field instanceof ParseGeoPoint
							&& ((ParseGeoPoint) field).distanceInKilometersTo((ParseGeoPoint) near[0]) <= (Double) near[1];
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	private static boolean matchesAny(Object field, List<?> values) {
		for (Object value : values) {
			if (ParseBackend.matches(field, value)) {
				return true;
			}
		}
		return false;
	}
}
