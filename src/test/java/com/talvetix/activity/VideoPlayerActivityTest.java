/*
 * Tests VideoPlayerActivity for a plain video and for a DFP ad. Each test builds the activity with
 * Robolectric, takes the listeners it set from ShadowVideoView and calls them by hand with a bare
 * MediaPlayer. It then checks the progress view, the VideoView state, finishing, the toast, the
 * result code and audio focus requests. In the ad tests, the IMA classes in this build play the ad
 * tag's address in SimpleVideoPlayer.
 */
package com.talvetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.talvetix.webactivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
	private static final String VIDEO = "http://localhost/video.mp4";
	private static final String AD_TAG = "http://localhost/ad-tag";

	private final Context _context = RuntimeEnvironment.getApplication();
	private final MediaPlayer _mediaPlayer = new MediaPlayer();

	private Intent videoIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(VIDEO), _context, VideoPlayerActivity.class);
	}

	private static ShadowVideoView video(Activity activity) {
		return shadowOf((VideoView) activity.findViewById(R.id.videoView));
	}

	private static int progress(Activity activity) {
		return activity.findViewById(R.id.progressContainer).getVisibility();
	}

	@Test
	public void playsAVideoUntilItCompletes() throws Exception {
		// Gives VIDEO a 1000 ms duration with no preparation delay in Robolectric's media player,
		// so this player can be prepared and later started.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
		_mediaPlayer.setDataSource(VIDEO);
		_mediaPlayer.prepare();
		Activity activity = Robolectric.buildActivity(VideoPlayerActivity.class, videoIntent()).setup().get();
		ShadowVideoView video = video(activity);
		assertEquals(VIDEO, video.getVideoURIString());
		assertEquals(View.VISIBLE, progress(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.videoButton).getVisibility());

		// The activity's prepared listener hides the progress view and starts this player.
		video.getOnPreparedListener().onPrepared(_mediaPlayer);
		assertEquals(View.GONE, progress(activity));
		assertTrue(_mediaPlayer.isPlaying());
		ShadowMediaPlayer player = shadowOf(_mediaPlayer);
		// Calls the info listener set on this player: buffering start shows the progress view
		// again and buffering end hides it.
		player.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertEquals(View.VISIBLE, progress(activity));
		player.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(View.GONE, progress(activity));

		video.getOnCompletionListener().onCompletion(_mediaPlayer);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anErrorIsShownAndClosesOnlyWhenAsked() {
		Activity stays = Robolectric.buildActivity(VideoPlayerActivity.class, videoIntent()).setup().get();
		// Without the close-on-error extra, an error only shows the playback error toast.
		video(stays).getOnErrorListener().onError(_mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(_context.getString(R.string.video_player_error_during_playback), ShadowToast.getTextOfLatestToast());
		assertFalse(stays.isFinishing());

		Intent intent = videoIntent().putExtra("com.talvetix.CLOSE_ON_ERROR", true);
		Activity closes = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		video(closes).getOnErrorListener().onError(_mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(closes.isFinishing());
	}

	@Test
	public void theButtonShowsItsLabelAndClosesWithResultOne() {
		Intent intent = videoIntent().putExtra("com.talvetix.BUTTON_TEXT", "Skip");
		Activity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		Button button = activity.findViewById(R.id.videoButton);
		assertEquals("Skip", button.getText().toString());

		// The click closes with result code 1; the label came from the button text extra.
		button.performClick();
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playsADfpAdUntilItEndsOrFails() {
		Intent intent = VideoPlayerActivity.createDfpVideoIntent(_context, AD_TAG);
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		VideoPlayerActivity activity = controller.get();
		ShadowVideoView video = video(activity);
		// The ad tag's address reaches the VideoView as its path and is already started after
		// setup: requestAds answers with a manager, init loads the address and fires LOADED, and
		// its handler starts the player.
		assertEquals(AD_TAG, video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(View.VISIBLE, progress(activity));

		// Prepared leads to onPlay, then to STARTED, whose handler hides the progress view.
		video.getOnPreparedListener().onPrepared(_mediaPlayer);
		assertEquals(View.GONE, progress(activity));
		// Back is ignored while the ad plays.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// The activity's pause and resume reach the VideoView through the ads manager as PAUSE and
		// START.
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		controller.resume();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Completion becomes ALL_ADS_COMPLETED, and close destroys the manager, which stops the
		// VideoView, then finishes the activity.
		video.getOnCompletionListener().onCompletion(_mediaPlayer);
		assertTrue(activity.isFinishing());
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());

		Activity failing = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		// A player error becomes an ad error, which also closes.
		video(failing).getOnErrorListener().onError(_mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(failing.isFinishing());
	}

	@Test
	public void sharesAudioFocus() {
		ShadowAudioManager audio = shadowOf((AudioManager) _context.getSystemService(Context.AUDIO_SERVICE));
		// A refused focus request finishes the activity at once.
		audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class, videoIntent()).setup().get().isFinishing());

		audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		VideoView plain = Robolectric.buildActivity(VideoPlayerActivity.class, videoIntent()).setup().get().findViewById(R.id.videoView);
		plain.start();
		// A transient loss pauses the plain video.
		audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(ShadowVideoView.PAUSE, shadowOf(plain).getCurrentVideoState());
		// a regained focus goes on playing where the video was paused
		audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(ShadowVideoView.START, shadowOf(plain).getCurrentVideoState());

		Intent intent = VideoPlayerActivity.createDfpVideoIntent(_context, AD_TAG);
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).create().start();
		ShadowVideoView video = video(controller.get());
		AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
		// a gain before the first resume plays the ad
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(AD_TAG, video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		controller.resume();

		// A loss that allows ducking still pauses the ad rather than playing on more quietly.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Pausing and stopping abandon focus with the same listener the activity requested it
		// with.
		controller.pause().stop();
		assertSame(listener, audio.getLastAbandonedAudioFocusListener());
	}
}
