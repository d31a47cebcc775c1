// Stand-in for Google's IMA SDK (see ImaSdkFactory).
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
	AdError(String message) {
		super(message);
	}
}
