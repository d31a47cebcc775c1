// Stand-in for Google's IMA SDK (see ImaSdkFactory).
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
	public enum AdEventType {
		/**
		 * Only three types, unlike IMA's much longer AdEventType.
		 */
		LOADED, STARTED, ALL_ADS_COMPLETED
	}

	public interface AdEventListener {
		void onAdEvent(AdEvent event);
	}

	private final AdEventType _type;

	AdEvent(AdEventType type) {
		_type = type;
	}

	public AdEventType getType() {
		return _type;
	}
}
