/*
 * Tests SongManager, a process-wide instance that keeps one newest-first playlist per stream and
 * saves each one as a JSON array in the playlist preferences under the stream id. The tests cover
 * the 25-item cap, skipping a repeat, change broadcasts, lookup by stream name or id with id 0
 * merging all streams, restoring each item kind after a restart, and removing ads. setUp and
 * newManager reset the instance by reflection, so a test can build a fresh manager that rereads
 * the preferences.
 */
package com.quavaren.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongManagerTest {
	private Context _context;
	private SharedPreferences _preferences;

	@Before
	public void setUp() throws Exception {
		_context = RuntimeEnvironment.getApplication();
		// The same preferences file the manager writes, read below to check what was saved under
		// each stream id.
		_preferences = _context.getSharedPreferences("playlist", 0);
		newManager();
	}

	// SongManager keeps its first instance for the process, as the app starts it once.
	private static SongManager newManager() throws Exception {
		Field instance = SongManager.class.getDeclaredField("__instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return SongManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * A cue point with a nested bundle, so TritonAd equality is checked on nested values too.
	 */
	private static Bundle cuePoint(String id, int inner) {
		Bundle nested = new Bundle();
		nested.putInt("inner", inner);
		Bundle cuePoint = new Bundle();
		cuePoint.putString("id", id);
		cuePoint.putBundle("nested", nested);
		return cuePoint;
	}

	@Test
	public void recordsNewestFirstSkipsARepeatKeeps25AndBroadcastsChanges() throws Exception {
		final List<Intent> broadcasts = new ArrayList<Intent>();
		IntentFilter filter = new IntentFilter("com.quavaren.media.ACTION_PLAYLIST_CHANGED");
		filter.addDataScheme("quavaren-playlist");
		LocalBroadcastManager.getInstance(_context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
		SongManager manager = SongManager.getInstance(_context);

		// Thirty songs, title 0 to title 29, go to stream 7. With newest first and a cap of 25,
		// index 0 is title 29 and index 24 is title 5, so titles 0 to 4 are dropped.
		for (int i = 0; i < 30; i++) {
			manager.addToPlaylist(7, new Song("title " + i, "artist", "7", 7));
		}
		// Equal to the newest item by title and artist, so it is skipped and sends no broadcast,
		// leaving the count at 30.
		manager.addToPlaylist(7, new Song("title 29", "artist", "7", 7));
		// Local broadcasts are delivered through the main looper, so it must run before they are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();

		List<PlaylistItem> items = manager.getPlaylistItems(7);
		assertEquals(25, items.size());
		assertEquals("title 29", ((Song) items.get(0)).getTitle());
		assertEquals("title 5", ((Song) items.get(24)).getTitle());
		JSONArray saved = new JSONArray(_preferences.getString("7", null));
		assertEquals(25, saved.length());
		assertEquals(1, saved.getJSONObject(0).getInt("playlist_item_type"));
		assertEquals(30, broadcasts.size());
		assertEquals("quavaren-playlist:7", broadcasts.get(0).getDataString());
	}

	@Test
	public void readsByNameAndIdAndMergesAllStreamsForIdZero() {
		SongManager manager = SongManager.getInstance(_context);
		manager.addToPlaylist("1", new Song("a", "x", new Date(1000), "1", 1));
		manager.addToPlaylist(2, new DfpAd(new Date(3000), "2", 2));
		manager.addToPlaylist("1", new Song("b", "x", new Date(2000), "1", 1));

		assertEquals(2, manager.getPlaylistItems("1").size());
		assertEquals(manager.getPlaylistItems("2"), manager.getPlaylistItems(2));
		// Stream id 0 merges streams 1 and 2 newest first: 3000, 2000, then 1000 ms.
		List<PlaylistItem> all = manager.getPlaylistItems(0);
		assertEquals(3, all.size());
		assertEquals(3000, all.get(0).getPlayedAt().getTime());
		assertEquals(1000, all.get(2).getPlayedAt().getTime());
		assertTrue(manager.getPlaylistItems(99).isEmpty());
	}

	@Test
	public void restoresEachKindOfItemSkipsUnknownTypesAndDropsBadEntries() throws Exception {
		SongManager first = SongManager.getInstance(_context);
		first.addToPlaylist("5", new Song("song", "artist", new Date(1000), "5", 5));
		first.addToPlaylist("5", new DfpAd(new Date(2000), "5", 5));
		first.addToPlaylist("5", new TritonAd(cuePoint("cue", 1), new Date(3000), "5", 5));
		// Stream 6 holds an entry of unknown type 9, and bad holds an object rather than an array;
		// a fresh manager should skip the first and delete the second.
		_preferences.edit().putString("6", "[{\"playlist_item_type\":9,\"t\":1,\"p\":\"6\"}]")
				.putString("bad", "{}").commit();

		List<PlaylistItem> saved = first.getPlaylistItems("5");
		// Newest first, so index 0 is the TritonAd played at 3000 and index 2 is the Song at 1000.
		List<PlaylistItem> restored = newManager().getPlaylistItems("5");
		assertEquals(3, restored.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(saved.get(i).getClass(), restored.get(i).getClass());
			assertEquals(saved.get(i).toJsonWithType().toString(), restored.get(i).toJsonWithType().toString());
		}
		assertEquals("artist", ((Song) restored.get(2)).getArtist());
		assertEquals("cue", ((TritonAd) restored.get(0)).getCuePoint().getString("id"));
		assertTrue(SongManager.getInstance(_context).getPlaylistItems(6).isEmpty());
		assertFalse(_preferences.contains("bad"));
	}

	@Test
	public void removesEmptyAdsButNeverASongAndIdZeroStopsAtTheFirstStream() throws Exception {
		SongManager manager = SongManager.getInstance(_context);
		Song song = new Song("song", "artist", "1", 1);
		manager.addToPlaylist(1, song);
		manager.addToPlaylist(1, new DfpAd(new Date(2000), "1", 1));
		manager.addToPlaylist(2, new TritonAd(cuePoint("cue", 1), "2", 2));
		manager.addToPlaylist(3, new TritonAd(cuePoint("cue", 1), "3", 3));

		assertFalse(manager.removeEmptyAd("1", song));
		// A fresh DfpAd with the same time and stream id equals the stored one, so it is removed
		// from memory and from the preferences.
		manager.removeEmptyAd(1, new DfpAd(new Date(2000), "1", 1));
		assertEquals(1, manager.getPlaylistItems(1).size());
		assertEquals(1, new JSONArray(_preferences.getString("1", null)).length());

		// This TritonAd equals both stored ones by cue point; through id 0 it should remove only
		// one of them, leaving one item across streams 2 and 3.
		manager.removeEmptyAd(0, new TritonAd(cuePoint("cue", 1), "2", 2));
		assertEquals(1, manager.getPlaylistItems(2).size() + manager.getPlaylistItems(3).size());
	}

	@Test
	public void tritonAdsAreEqualByCuePointIncludingNestedBundles() {
		TritonAd ad = new TritonAd(cuePoint("cue", 1), "1", 1);
		assertEquals(ad, new TritonAd(cuePoint("cue", 1), "2", 2));
		assertNotEquals(ad, new TritonAd(cuePoint("cue", 2), "1", 1));
		assertNotEquals(ad, new TritonAd(cuePoint("other", 1), "1", 1));
	}
}
