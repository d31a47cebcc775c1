// Stand-in for Google's IMA SDK (see ImaSdkFactory): answers a request at once with an ads manager
// for its ad tag, or with an ad error when it has no ad tag.
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;

public class AdsLoader {
	public interface AdsLoadedListener {
		void onAdsManagerLoaded(AdsManagerLoadedEvent event);
	}

	private final ArrayList<AdsLoadedListener> _loadedListeners = new ArrayList<AdsLoadedListener>();
	private final ArrayList<AdErrorEvent.AdErrorListener> _errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();

	AdsLoader() {
	}

	public void addAdsLoadedListener(AdsLoadedListener listener) {
		_loadedListeners.add(listener);
	}

	public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
		_errorListeners.add(listener);
	}

	public void requestAds(AdsRequest request) {
		if (request._adTagUrl == null || request._adTagUrl.isEmpty()) {
			AdErrorEvent.fire(_errorListeners, "no ad tag");
			return;
		}

		AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(
				new AdsManager(request._adDisplayContainer._player, request._adTagUrl));
		for (AdsLoadedListener listener : new ArrayList<AdsLoadedListener>(_loadedListeners)) {
			listener.onAdsManagerLoaded(event);
		}
	}
}
