// Stand-in for Google's IMA SDK (see ImaSdkFactory): the app's player that an ad plays in.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
	interface VideoAdPlayerCallback {
		void onPlay();

		void onEnded();

		void onError();
	}

	void addCallback(VideoAdPlayerCallback callback);

	void loadAd(String url);

	void playAd();

	void pauseAd();

	void resumeAd();

	void stopAd();
}
