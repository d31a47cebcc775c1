// Stand-in for Google's IMA SDK (see ImaSdkFactory).
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {
	private final AdsManager _adsManager;

	AdsManagerLoadedEvent(AdsManager adsManager) {
		_adsManager = adsManager;
	}

	public AdsManager getAdsManager() {
		return _adsManager;
	}
}
