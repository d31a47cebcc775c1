// Stand-in for Google's IMA SDK (see ImaSdkFactory).
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;

public class AdErrorEvent {
	public interface AdErrorListener {
		void onAdError(AdErrorEvent event);
	}

	private final AdError _error;

	private AdErrorEvent(AdError error) {
		_error = error;
	}

	public AdError getError() {
		return _error;
	}

	static void fire(ArrayList<AdErrorListener> listeners, String message) {
		// Only a message here; IMA's AdError also has a type and code.
		AdErrorEvent event = new AdErrorEvent(new AdError(message));
		for (AdErrorListener listener : new ArrayList<AdErrorListener>(listeners)) {
			listener.onAdError(event);
		}
	}
}
