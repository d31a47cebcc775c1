/*
 * Full-screen video screen opened by an Intent whose data URI is either the video itself or, when
 * the IS_DFP_AD extra is true, a link passed to VideoPlayerController for ad playback. In the
 * plain case the activity drives the VideoView through MediaPlayer callbacks: a progress overlay
 * shows until the video is prepared and during buffering, and the activity finishes on completion.
 * Audio focus is requested in onStart and abandoned in onStop. Lifecycle and focus callbacks play,
 * resume or pause the controller, with _isInitialized making the first call play and later calls
 * resume.
 */
package com.talvetix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import com.quavaren.video.SimpleVideoPlayer;
import com.quavaren.video.VideoPlayerController;
import com.talvetix.webactivity.R;

public class VideoPlayerActivity extends Activity implements AudioManager.OnAudioFocusChangeListener,
                                                    VideoPlayerController.ProgressController, MediaPlayer.OnCompletionListener,
                                                    MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
    private static final String TAG = VideoPlayerActivity.class.getSimpleName();

    private boolean _isDfpAd;
    /**
     * Becomes true the first time the controller is told to play, from onResume or a focus gain.
     * Until then, pause requests to the controller are skipped.
     */
    private boolean _isInitialized;
    private boolean _closeOnError;
    private VideoView _videoView;
    private View _progressContainer;
    private VideoPlayerController _videoPlayerController;

    /**
     * Only IS_DFP_AD is set here. A caller that wants CLOSE_ON_ERROR or BUTTON_TEXT must add those
     * extras itself.
     */
    public static Intent createDfpVideoIntent(Context context, String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link), context, VideoPlayerActivity.class)
                .putExtra("com.talvetix.IS_DFP_AD", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final Intent intent = getIntent();
        _isDfpAd = intent.getBooleanExtra("com.talvetix.IS_DFP_AD", false);
        _closeOnError = intent.getBooleanExtra("com.talvetix.CLOSE_ON_ERROR", false);
        _progressContainer = findViewById(R.id.progressContainer);
        // The overlay stays visible until hideProgress runs (controller path) or onPrepared or
        // onError runs (plain path).
        _progressContainer.setVisibility(View.VISIBLE);

        final ViewGroup adUiContainer = findViewById(R.id.videoAdUiContainer);
        final SimpleVideoPlayer videoPlayer = findViewById(R.id.videoView);
        _videoView = videoPlayer;

        // Playback does not start here. In DFP mode onResume calls play, and in plain mode
        // onPrepared starts the player.
        if (_isDfpAd) {
            _videoPlayerController = new VideoPlayerController(this, this, videoPlayer, adUiContainer, intent.getDataString());
        } else {
            _videoView.setVideoURI(getIntent().getData());
            _videoView.setOnCompletionListener(this);
            _videoView.setOnErrorListener(this);
            _videoView.setOnPreparedListener(this);
        }

        Button videoButton = findViewById(R.id.videoButton);
        // The button appears only when a label is supplied. Tapping it finishes with result code
        // RESULT_FIRST_USER.
        if (getIntent().hasExtra("com.talvetix.BUTTON_TEXT")) {
        	videoButton.setText(getIntent().getStringExtra("com.talvetix.BUTTON_TEXT"));
        	videoButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setResult(RESULT_FIRST_USER);
					finish();
				}        		
        	});
        } else {
        	videoButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // If focus is refused, the activity finishes without playing. Later focus changes arrive
        // in onAudioFocusChange.
        final int result = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            if (_videoView != null) _videoView.pause();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume plays; every later resume, after onPause, calls resume instead.
        if (_videoPlayerController != null) {
            if (_isInitialized) {
                _videoPlayerController.resume();
            } else {
                _isInitialized = true;
                _videoPlayerController.play();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (_isInitialized && _videoPlayerController != null) {
            _videoPlayerController.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only the plain VideoView is stopped here. The controller is only ever paused, in
        // onPause.
        if (!_isDfpAd && _videoView != null) {
            _videoView.stopPlayback();
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in DFP mode, so that screen closes only through a finish call such as
        // the button's.
        if (_videoPlayerController == null) {
            super.onBackPressed();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A gain starts or resumes playback. Every loss type, ducking included, pauses playback
        // instead of lowering the volume.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (_videoPlayerController != null) {
                    if (_isInitialized) {
                        _videoPlayerController.resume();
                    } else {
                        _isInitialized = true;
                        _videoPlayerController.play();
                    }
                } else if (_videoView != null) {
                    _videoView.start();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (_isInitialized && _videoPlayerController != null) {
                    _videoPlayerController.pause();
                } else if (_videoView != null && _videoView.isPlaying()) {
                    _videoView.pause();
                }
                break;
        }
    }

    @Override
    public void hideProgress() {
        _progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        _progressContainer.setVisibility(View.GONE);

        // The info listener is attached here so that later buffering events can toggle the
        // overlay.
        mediaPlayer.setOnInfoListener(this);
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException when starting media player: " + e.getMessage(), e);
            Toast.makeText(this, R.string.video_player_error_during_playback, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        _progressContainer.setVisibility(View.GONE);

        Log.e(TAG, "onError: " + what + ", " + extra);
        Toast.makeText(this, R.string.video_player_error_during_playback, Toast.LENGTH_SHORT).show();

        if (_closeOnError) {
            finish();
        }
        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // does not call onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        boolean response = true;
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            _progressContainer.setVisibility(View.VISIBLE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            _progressContainer.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "onInfo: " + what + ", " + extra);
            // Other info codes are only logged and reported as unhandled.
            response = false;
        }
        return response;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Finishing without setResult leaves the result as RESULT_CANCELED, unlike the button's
        // RESULT_FIRST_USER.
        finish();
    }
}
