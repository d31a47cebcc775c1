// Stand-in for Google's IMA SDK (see ImaSdkFactory): plays the ad tag's address in the app's player
// and turns the player's callbacks into ad events and ad errors.
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdsManager {
	private final VideoAdPlayer _player;
	private final String _adTagUrl;
	private final ArrayList<AdEvent.AdEventListener> _eventListeners = new ArrayList<AdEvent.AdEventListener>();
	private final ArrayList<AdErrorEvent.AdErrorListener> _errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();

	AdsManager(VideoAdPlayer player, String adTagUrl) {
		_player = player;
		_adTagUrl = adTagUrl;
	}

	public void addAdEventListener(AdEvent.AdEventListener listener) {
		_eventListeners.add(listener);
	}

	public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
		_errorListeners.add(listener);
	}

	public void init() {
		_player.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {
			@Override
			public void onPlay() {
				fire(AdEvent.AdEventType.STARTED);
			}

			@Override
			public void onEnded() {
				fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
			}

			@Override
			public void onError() {
				AdErrorEvent.fire(_errorListeners, "the player could not play the ad");
			}
		});
		_player.loadAd(_adTagUrl);
		fire(AdEvent.AdEventType.LOADED);
	}

	public void start() {
		_player.playAd();
	}

	public void pause() {
		_player.pauseAd();
	}

	public void resume() {
		_player.resumeAd();
	}

	/** Stops the ad; the player's later callbacks reach no listener. */
	public void destroy() {
		_eventListeners.clear();
		_errorListeners.clear();
		_player.stopAd();
	}

	private void fire(AdEvent.AdEventType type) {
		AdEvent event = new AdEvent(type);
		for (AdEvent.AdEventListener listener : new ArrayList<AdEvent.AdEventListener>(_eventListeners)) {
			listener.onAdEvent(event);
		}
	}
}
