package com.quavaren.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.ArrayList;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * The video screen's VideoView. A plain video is driven as a VideoView; a DFP ad is loaded and
 * played through VideoAdPlayer, which hands the player's own events on to the ad SDK.
 */
public class SimpleVideoPlayer extends VideoView implements VideoAdPlayer, MediaPlayer.OnPreparedListener,
                                                 MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    private final ArrayList<VideoAdPlayerCallback> _callbacks = new ArrayList<VideoAdPlayerCallback>();

    public SimpleVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addCallback(VideoAdPlayerCallback callback) {
        _callbacks.add(callback);
    }

    @Override
    public void loadAd(String url) {
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        setVideoPath(url);
    }

    @Override
    public void playAd() {
        start();
    }

    @Override
    public void pauseAd() {
        pause();
    }

    @Override
    public void resumeAd() {
        start();
    }

    @Override
    public void stopAd() {
        stopPlayback();
    }

    // The ad is playing once it is prepared, as VideoView starts it then.
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        for (VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayerCallback>(_callbacks)) {
            callback.onPlay();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        for (VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayerCallback>(_callbacks)) {
            callback.onEnded();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        for (VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayerCallback>(_callbacks)) {
            callback.onError();
        }
        return true;
    }
}
