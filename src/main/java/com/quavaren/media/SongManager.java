/*
 * Process-wide singleton that keeps each stream's recent playlist items in memory, loaded from the
 * "playlist" SharedPreferences file, where each key is a stream name and each value is a JSON
 * array of type-tagged items. The constructor parses and sorts every stored list and deletes keys
 * whose value is not a JSON array. addToPlaylist and removeEmptyAd change an in-memory list and
 * then write that whole list back through savePlaylist. Only additions send a local broadcast
 * naming the stream in a URI.
 */
package com.quavaren.media;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SongManager {
	private static final String TAG = SongManager.class.getSimpleName();

	/**
	 * Only the first caller's Context is used, to build the singleton; the Context passed on later
	 * calls is ignored.
	 */
	public static SongManager getInstance(Context context) {
		if (__instance == null) {
			synchronized (SongManager.class) {
				if (__instance == null) {
					__instance = new SongManager(context);
				}
			}
		}
		return __instance;
	}

        private final LocalBroadcastManager _broadcastManager;
	private final SharedPreferences _playlistPreferences;
	private final HashMap<String, ArrayList<PlaylistItem>> _playlists;

	private SongManager(Context context) {
                _broadcastManager = LocalBroadcastManager.getInstance(context);
		_playlistPreferences = context.getSharedPreferences("playlist", Context.MODE_PRIVATE);

		ArrayList<String> badEntries = new ArrayList<String>();

		Map<String, ?> entryMap = _playlistPreferences.getAll();
		_playlists = new HashMap<String, ArrayList<PlaylistItem>>(entryMap.size());

		for (String key : entryMap.keySet()) {
			// The cast expects every stored value to be a String, which is what savePlaylist
			// writes.
			final String entry = (String) entryMap.get(key);

			try {
				JSONArray array = new JSONArray(entry);
				ArrayList<PlaylistItem> list = new ArrayList<PlaylistItem>(array.length());

				for (int i = 0; i < array.length(); i++) {
					// Items with an unknown tag come back null and are left out of the list. Their
					// JSON stays in preferences until this stream's list is next saved.
					PlaylistItem playlistItem = PlaylistItem.fromJson(array.getJSONObject(i));
					if (playlistItem != null) {
						list.add(playlistItem);
					}
				}

				// Sorting puts the newest item at index 0, which the repeat check in addToPlaylist
				// relies on.
				Collections.sort(list);

				_playlists.put(key, list);
			} catch (JSONException e) {
				badEntries.add(key);
			}
		}

		// Keys that failed to parse are deleted so that later loads don't meet them again.
		if (badEntries.size() > 0) {
			SharedPreferences.Editor editor = _playlistPreferences.edit();
			for (String key : badEntries) {
				editor.remove(key);
			}
			editor.apply();
		}
	}

	/**
	 * Returns the stored list itself, not a copy. An unknown stream gets a fresh empty list, which
	 * is not stored.
	 */
	public ArrayList<PlaylistItem> getPlaylistItems(String streamName) {
		ArrayList<PlaylistItem> items;

		if (_playlists.containsKey(streamName)) {
			items = _playlists.get(streamName);
		} else {
			items = new ArrayList<PlaylistItem>(0);
		}

		return items;
	}

	public ArrayList<PlaylistItem> getPlaylistItems(int streamId) {
		ArrayList<PlaylistItem> items;

		// Stream id 0 merges every stream's list into a new list and re-sorts it, newest first
		// across all streams.
		if (streamId != 0) {
			items = getPlaylistItems(String.valueOf(streamId));
		} else {
			items = new ArrayList<PlaylistItem>();

			for (ArrayList<PlaylistItem> playlistItems : _playlists.values()) {
				items.addAll(playlistItems);
			}

			Collections.sort(items);

		}

		return items;
	}

	public void addToPlaylist(String streamName, PlaylistItem playlistItem) {

		ArrayList<PlaylistItem> list = _playlists.get(streamName);

		if (list == null) {
			// 25 max items plus one for overrage means we won't reallocate space
			list = new ArrayList<PlaylistItem>(26);
			_playlists.put(streamName, list);
		}

		// skip the item if it repeats the most recent entry
		if (list.size() == 0 || !playlistItem.equals(list.get(0))) {

			// The new item goes to the front. With 25 items already stored the list reaches 26,
			// and remove(25) drops the oldest.
			list.add(0, playlistItem);

			while (list.size() > 25) {
				list.remove(25);
			}

			savePlaylist(streamName, list);

                        // The URI uses the scheme "quavaren-playlist" with the stream name as its
                        // scheme-specific part, so receivers can filter by stream. Nothing is sent
                        // when the item is skipped as a repeat.
                        Log.d(TAG, "About to broadcast: " + Uri.fromParts("quavaren-playlist", streamName, null));
                        _broadcastManager.sendBroadcast(new Intent("com.quavaren.media.ACTION_PLAYLIST_CHANGED",
                                        Uri.fromParts("quavaren-playlist", streamName, null)));
		}
	}

	public void addToPlaylist(int streamId, PlaylistItem playlistItem) {
		addToPlaylist(String.valueOf(streamId), playlistItem);
	}

	/**
	 * Only TritonAd and DfpAd items are removed, matched by equals. Returns true when the item was
	 * found and the shortened list was saved. No broadcast is sent.
	 */
	public boolean removeEmptyAd(String streamName, PlaylistItem item) {
		if (item instanceof TritonAd || item instanceof DfpAd) {
			ArrayList<PlaylistItem> list = _playlists.get(streamName);
			if (list != null && list.remove(item)) {
				Log.d(TAG, "removing empty ad from stream " + streamName + ": " + item.getPlayedAt());
				savePlaylist(streamName, list);
                                return true;
			}
		}

		Log.d(TAG, "did not remove empty ad from stream " + streamName + ": " + item.getPlayedAt());
                return false;
	}

	/**
	 * Stream id 0 searches each stream and stops at the first one that held the item. HashMap
	 * iteration order decides which stream is checked first.
	 */
	public void removeEmptyAd(int streamId, PlaylistItem item) {
		if (streamId == 0) {
			for (String streamName : _playlists.keySet()) {
				if (removeEmptyAd(streamName, item)) {
                                    break;
                                }
			}
		} else {
			removeEmptyAd(String.valueOf(streamId), item);
		}
	}

	/**
	 * An item whose JSON conversion throws is left out of the saved array but stays in memory.
	 * apply() writes asynchronously.
	 */
	private void savePlaylist(String streamName, ArrayList<PlaylistItem> list) {
		JSONArray array = new JSONArray();
		for (PlaylistItem item : list) {
			try {
				array.put(item.toJsonWithType());
			} catch (JSONException e) {
				// ignore, entry is lost from preferences
			}
		}

		_playlistPreferences.edit().putString(streamName, array.toString()).apply();
	}

	private static volatile SongManager __instance = null;

}
