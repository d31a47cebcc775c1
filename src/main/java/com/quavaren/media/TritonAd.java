/*
 * Playlist item for an ad cue point, kept as a Bundle together with the time it played, its stream
 * name and its stream id. It serializes to JSON under the keys "c", "t", "p" and "d", turning the
 * Bundle into a flat JSON object and back again. equals compares only the cue point contents, so
 * SongManager's repeat check and removal match ads by cue point alone.
 */
package com.quavaren.media;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArraySet;
import android.util.Log;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class TritonAd extends PlaylistItem {
	private static final String TAG = TritonAd.class.getSimpleName();

	private final Bundle _cuePoint;
	private final Date _playedAt;
	private final String _streamName;
	private final int _streamId;

	/**
	 * Stamps the ad with the current time.
	 */
	public TritonAd(Bundle cuePoint, String streamName, int streamId) {
		this(cuePoint, new Date(), streamName, streamId);
	}

	public TritonAd(Bundle cuePoint, Date playedAt, String streamName, int streamId) {
		_cuePoint = cuePoint;
		_playedAt = playedAt;
		_streamName = streamName;
		_streamId = streamId;
	}

	TritonAd(JSONObject json) throws JSONException {
		// "d" is optional and defaults to 0. A missing "c", "t" or "p" throws JSONException, which
		// PlaylistItem.fromJson catches.
		this(jsonToBundle(json.getJSONObject("c")), new Date(json.getLong("t")), json.getString("p"), json.optInt("d", 0));
	}

	public Bundle getCuePoint() {
		return _cuePoint;		
	}

	@Override
	public Date getPlayedAt() {
		return _playedAt;
	}

	@Override
	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("c", bundleToJson(_cuePoint));
		json.put("t", _playedAt.getTime());
		json.put("d", _streamId);
		json.put("p", _streamName);

		return json;
	}

	@Override
	int getPlaylistItemType() {
		// Tag 3 matches the TritonAd case in PlaylistItem.fromJson.
		return 3;
	}

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TritonAd ad = (TritonAd) o;

		// Played-at time, stream name and stream id are not compared.
		return equalBundles(_cuePoint, ad._cuePoint);
	}

	@Override
	public int hashCode() {
		return _cuePoint.hashCode();
	}

	/**
	 * Uses JSONObject.wrap() on API 19 and up, and the local wrap() on older versions.
	 */
	private static JSONObject bundleToJson(Bundle bundle) throws JSONException {
		JSONObject json = new JSONObject();

		// JSONObject.wrap is available from API 19 (KITKAT); older versions use the local wrap
		// below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			for (String key : bundle.keySet()) {
				json.put(key, JSONObject.wrap(bundle.get(key)));
			}
		} else {
			for (String key : bundle.keySet()) {
				json.put(key, wrap(bundle.get(key)));
			}
		}

		return json;
	}

	private static Bundle jsonToBundle(JSONObject json) {
		Bundle bundle = new Bundle(json.length());

		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();

			// Each value is tried as a number first, then as a string. 30 gives double 30.0 and
			// int 30, which are equal, so it is stored as an int. 2.5 gives int 2, which differs,
			// so it is stored as a double. "abc" gives NaN, so it is stored as a String. Booleans
			// and nested objects also fall through to their string form.
			Double doubleVal = json.optDouble(key);
			int intVal = json.optInt(key, Integer.MIN_VALUE);
			String stringVal = json.optString(key);

			Log.d(TAG, "jsonToBundle " + key + ": " + stringVal + " / " + doubleVal + " / " + intVal);

			if (!doubleVal.isNaN()) {
				if (intVal == doubleVal) {
					bundle.putInt(key, intVal);
				} else {
					bundle.putDouble(key, doubleVal);
				}
			} else if (stringVal != null) {
				bundle.putString(key, stringVal);
			}
		}

		return bundle;
	}

	private static boolean equalBundles(Bundle one, Bundle two) {
		// A size mismatch fails fast. Walking the union of keys then fails on any key that one
		// side lacks. Nested Bundles are compared recursively and all other values with equals.
		if (one.size() != two.size()) return false;
		Set<String> combinedKeys = new ArraySet<>(one.keySet());
		combinedKeys.addAll(two.keySet());

		for (String key : combinedKeys) {
			if (!one.containsKey(key) || !two.containsKey(key)) {
				return false;
			}

			Object objOne = one.get(key);
			Object objTwo = two.get(key);

			if (objOne instanceof Bundle && objTwo instanceof Bundle) {
				if (!equalBundles((Bundle) objOne, (Bundle) objTwo)) return false;
			} else if (objOne == null) {
				if (objTwo != null) {
					return false;
				}
			} else if (!objOne.equals(objTwo)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Equivalent of JSONObject.wrap() for API levels below 19.
	 *
	 * @param o Object to wrap
	 */
	private static Object wrap(Object o) {
		// Null becomes JSONObject.NULL. JSON types, JSONObject.NULL, boxed primitives and Strings
		// pass through unchanged, and Collections and Maps are converted. Other java.* objects
		// become their toString. Anything else, or any exception, yields null.
		if (o == null) {
			return JSONObject.NULL;
		}
		if (o instanceof JSONArray || o instanceof JSONObject) {
			return o;
		}
		if (o.equals(JSONObject.NULL)) {
			return o;
		}
		try {
			if (o instanceof Collection) {
				return new JSONArray((Collection) o);
			} else if (o instanceof Map) {
				return new JSONObject((Map) o);
			} else if (o instanceof Boolean ||
					o instanceof Byte ||
					o instanceof Character ||
					o instanceof Double ||
					o instanceof Float ||
					o instanceof Integer ||
					o instanceof Long ||
					o instanceof Short ||
					o instanceof String) {
				return o;
			} else if (o.getClass().getPackage().getName().startsWith("java.")) {
				return o.toString();
			}
		} catch (Exception e) {
		}
		return null;
	}
}
