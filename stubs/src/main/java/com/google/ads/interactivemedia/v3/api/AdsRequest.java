// Stand-in for Google's IMA SDK (see ImaSdkFactory): a request for the ads of one ad tag.
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
	String _adTagUrl;
	AdDisplayContainer _adDisplayContainer;

	AdsRequest() {
	}

	public void setAdTagUrl(String adTagUrl) {
		_adTagUrl = adTagUrl;
	}

	public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
		_adDisplayContainer = adDisplayContainer;
	}
}
