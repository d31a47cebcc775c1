package com.quavaren.media;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DfpAd extends PlaylistItem {
	private final Date _playedAt;
	private final String _streamName;
	private final int _streamId;

	public DfpAd(String streamName, int streamId) {
		this(new Date(), streamName, streamId);
	}

	public DfpAd(Date playedAt, String streamName, int streamId) {
		_playedAt = playedAt;
		_streamName = streamName;
		_streamId = streamId;
	}

	DfpAd(JSONObject json) throws JSONException {
		// Keys must match toJson: t is the played-at time in milliseconds, p is the stream name,
		// and d is the stream id, which is 0 when absent.
		this(new Date(json.getLong("t")), json.getString("p"), json.optInt("d", 0));
	}

	@Override
	public Date getPlayedAt() {
		return _playedAt;
	}

	@Override
	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("t", _playedAt.getTime());
		json.put("d", _streamId);
		json.put("p", _streamName);

		return json;
	}

	@Override
	int getPlaylistItemType() {
		return 2;
	}

	// An ad that played on a stream at one moment is the same ad.
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DfpAd ad = (DfpAd) o;

		return _playedAt.equals(ad._playedAt) && _streamId == ad._streamId;
	}

	@Override
	public int hashCode() {
		return 31 * _playedAt.hashCode() + _streamId;
	}
}
