/*
 * Drives one ad from request to close. The constructor subscribes this object to the loader, and
 * play() asks for the ad tag with the player and UI container attached. onAdsManagerLoaded then
 * keeps the manager, subscribes to it and calls init. The LOADED event starts the ad and STARTED
 * hides the progress view; ALL_ADS_COMPLETED or any ad error goes to close, which destroys the
 * manager and finishes the activity. pause and resume do nothing until a manager exists.
 */
package com.quavaren.video;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

/**
 * Plays the DFP video ad of an ad tag in the SimpleVideoPlayer through the IMA SDK, with the ad's UI
 * in adUiContainer, and finishes the activity when the ad has ended or failed.
 */
public class VideoPlayerController implements AdsLoader.AdsLoadedListener, AdEvent.AdEventListener,
                                              AdErrorEvent.AdErrorListener
{
    private static final String TAG = VideoPlayerController.class.getSimpleName();

    public interface ProgressController {
        void hideProgress();
    }

    private final Activity _activity;
    private final ProgressController _progressController;
    private final SimpleVideoPlayer _videoPlayer;
    private final ViewGroup _adUiContainer;
    private final String _adTagUrl;
    private final ImaSdkFactory _sdkFactory;
    private final AdsLoader _adsLoader;
    /**
     * Null until the loader answers and again after close; pause, resume and close check it.
     */
    private AdsManager _adsManager;

    public VideoPlayerController(Activity activity, ProgressController progressController, SimpleVideoPlayer videoPlayer,
                                 ViewGroup adUiContainer, String adTagUrl) {
        _activity = activity;
        _progressController = progressController;
        _videoPlayer = videoPlayer;
        _adUiContainer = adUiContainer;
        _adTagUrl = adTagUrl;
        _sdkFactory = ImaSdkFactory.getInstance();
        // One loader per controller; its listeners are added once here, so every play() answer
        // comes back to this object.
        _adsLoader = _sdkFactory.createAdsLoader(activity);
        _adsLoader.addAdsLoadedListener(this);
        _adsLoader.addAdErrorListener(this);
    }

    /** Requests the ad; it starts once its ads manager has loaded it. */
    public void play() {
        final AdDisplayContainer container = _sdkFactory.createAdDisplayContainer();
        container.setAdContainer(_adUiContainer);
        container.setPlayer(_videoPlayer);

        final AdsRequest request = _sdkFactory.createAdsRequest();
        request.setAdTagUrl(_adTagUrl);
        request.setAdDisplayContainer(container);
        _adsLoader.requestAds(request);
    }

    public void pause() {
        if (_adsManager != null) {
            _adsManager.pause();
        }
    }

    public void resume() {
        if (_adsManager != null) {
            _adsManager.resume();
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        // Listeners go on before init, since init leads to the LOADED event whose handler starts
        // the ad.
        _adsManager = event.getAdsManager();
        _adsManager.addAdEventListener(this);
        _adsManager.addAdErrorListener(this);
        _adsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent event) {
        // Event types not listed here take no action.
        switch (event.getType()) {
            case LOADED:
                _adsManager.start();
                break;
            case STARTED:
                _progressController.hideProgress();
                break;
            case ALL_ADS_COMPLETED:
                close();
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        Log.e(TAG, "Ad error: " + event.getError().getMessage());
        close();
    }

    private void close() {
        // The loader also reports errors here, before any manager exists, so the check is needed;
        // clearing the field makes later pause and resume calls do nothing.
        if (_adsManager != null) {
            _adsManager.destroy();
            _adsManager = null;
        }
        _activity.finish();
    }
}
