// Stand-in for Google's IMA SDK (see ImaSdkFactory): where an ad plays.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
	VideoAdPlayer _player;

	AdDisplayContainer() {
	}

	public void setAdContainer(ViewGroup adContainer) {
		// the stand-in draws no ad UI into it
	}

	public void setPlayer(VideoAdPlayer player) {
		_player = player;
	}
}
