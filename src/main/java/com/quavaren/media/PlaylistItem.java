/*
 * Base type for playlist history entries: each subclass writes itself to JSON, toJsonWithType adds
 * a numeric type tag, and fromJson reads that tag back to rebuild a Song, DfpAd or TritonAd.
 */
package com.quavaren.media;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlaylistItem implements Comparable<PlaylistItem>{

	/**
	 * Returns null for an unknown tag or a parse failure, so callers must skip null results.
	 */
	static PlaylistItem fromJson(JSONObject json) {
		try {
			final int playlistItemType;
			if (json.has("playlist_item_type")) {
				playlistItemType = json.getInt("playlist_item_type");
			} else {
				// items without a stored type are treated as songs
				playlistItemType = 1;
			}

			switch (playlistItemType) {
				case 1:
					return new Song(json);
				case 2:
					return new DfpAd(json);
				case 3:
					return new TritonAd(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public abstract Date getPlayedAt();
	abstract int getPlaylistItemType();

	abstract JSONObject toJson() throws JSONException;

	final JSONObject toJsonWithType() throws JSONException {
		JSONObject json = toJson();
		json.put("playlist_item_type", getPlaylistItemType());
		return json;
	}

	/**
	 * Negating the date comparison puts an item played at 10:05 before one played at 10:00.
	 */
	@Override
	public int compareTo(PlaylistItem playlistItem) {
		// sort with most recent date first
		return -getPlayedAt().compareTo(playlistItem.getPlayedAt());
	}
}
