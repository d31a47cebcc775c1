/*
 * Holds one played track: title, artist, play time and the stream it played on. toJson writes
 * these under short keys that the package constructor reads back. Type code 1 tells a reader to
 * build this class.
 */
package com.quavaren.media;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Song extends PlaylistItem {
	private final String _title;
	private final String _artist;
	private final Date _playedAt;
	private final String _streamName;
	private final int _streamId;

	public Song(String title, String artist, String streamName, int streamId) {
		this(title, artist, new Date(), streamName, streamId);
	}

	public Song(String title, String artist, Date playedAt, String streamName, int streamId) {
		_title = title;
		_artist = artist;
		_playedAt = playedAt;
		_streamName = streamName;
		_streamId = streamId;
	}

	Song(JSONObject json) throws JSONException {
		// Keys must match toJson: n is the title, a the artist, t the played-at time in
		// milliseconds, p the stream name, and d the stream id, which is 0 when absent.
		this(json.optString("n"), json.optString("a"), new Date(json.getLong("t")), json.getString("p"), json.optInt("d", 0));
	}

	public String getTitle() {
		return _title;
	}

	public String getArtist() {
		return _artist;
	}

	@Override
	public Date getPlayedAt() {
		return _playedAt;
	}

	@Override
	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		// A null title or artist drops its key, as org.json's put removes a key given null, and
		// the JSON constructor then reads it back as an empty string.
		json.put("n", _title);
		json.put("a", _artist);
		json.put("t", _playedAt.getTime());
		json.put("d", _streamId);
		json.put("p", _streamName);

		return json;
	}

	@Override
	int getPlaylistItemType() {
		return 1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Song song = (Song) o;

		// Play time and stream are ignored, so the same song played twice or on two streams counts
		// as one; String.valueOf keeps a null title or artist from throwing.
		return String.valueOf(_title).equals(String.valueOf(song._title))
				&& String.valueOf(_artist).equals(String.valueOf(song._artist));
	}

	@Override
	public int hashCode() {
		return 31 * String.valueOf(_title).hashCode() + String.valueOf(_artist).hashCode();
	}
}
