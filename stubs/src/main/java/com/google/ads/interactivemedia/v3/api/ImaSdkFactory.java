// Stand-in for Google's IMA SDK, which no registry here serves: a plain ad service that hands the
// ad tag's address to the app's player as the ad's media. No VAST is fetched, no ad UI is drawn.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {
	private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

	public static ImaSdkFactory getInstance() {
		return INSTANCE;
	}

	public AdDisplayContainer createAdDisplayContainer() {
		return new AdDisplayContainer();
	}

	public AdsLoader createAdsLoader(Context context) {
		return new AdsLoader();
	}

	public AdsRequest createAdsRequest() {
		return new AdsRequest();
	}
}
