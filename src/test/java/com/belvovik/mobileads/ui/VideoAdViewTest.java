/*
 * Tests the video ad view inside the ad activity. It covers playback of the cached copy,
 * impression and VAST tracking pings, and the end card with its replay. It also covers the
 * countdown ring and skip button, focus changes, macro replacement and mute. The video cache is
 * tested for failed downloads, source choice and its one-hour lifetime. vast builds tags whose
 * tracking URLs hit a local Pings server, and play serves a tag and shows it in an interstitial.
 */
package com.belvovik.mobileads.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.BelvovikActivity;
import com.belvovik.mobileads.Events;
import com.belvovik.mobileads.Pings;
import com.belvovik.mobileads.R;
import com.belvovik.mobileads.TestAds;
import com.belvovik.mobileads.ads.BelvovikInterstitial;
import com.belvovik.mobileads.models.EndCardData;
import com.belvovik.mobileads.models.MediaSourceData;
import com.belvovik.mobileads.models.TrackingEvent;
import com.belvovik.mobileads.models.VastTagData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoAdViewTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<BelvovikActivity> screen;
	private Pings pings;

	@Before
	public void setUp() throws Exception {
		Belvovik.initialize(app);
		pings = new Pings();
	}

	@After
	public void tearDown() {
		TestAds.close(screen);
		pings.stop();
		Belvovik.serveAd("v", null);
	}

	/**
	 * Each event name becomes both the VAST event and the ping path, e.g. start gives /start.
	 * Every tag also gets an HTML end card.
	 */
	private VastTagData vast(String... events) throws Exception {
		VastTagData vast = TestAds.vast();
		vast.video.trackingEvents = new TrackingEvent[events.length];
		for (int i = 0; i < events.length; i++) {
			vast.video.trackingEvents[i] = new TrackingEvent(events[i], pings.url("/" + events[i]));
		}
		vast.endCard = new EndCardData();
		vast.endCard.htmlResource = "<p>card</p>";
		return vast;
	}

	private VideoAdView play(VastTagData vast) {
		Belvovik.serveAd("v", vast);
		screen = TestAds.show(new BelvovikInterstitial("v"));
		return (VideoAdView) screen.get().findViewById(R.id.videoAdView);
	}

	@Test
	public void playsShowsItsEndCardAndReplaysTrackingEachEventOnce() throws Exception {
		VastTagData vast = vast("start", "complete");
		vast.impressionUrls = new String[]{pings.url("/impression")};
		vast.endCard.trackingEvents = new TrackingEvent[]{new TrackingEvent("rewind", pings.url("/rewind"))};
		VideoAdView view = play(vast);
		ShadowVideoView video = shadowOf(view.videoView);
		// Playback reads the cached copy vvd in the cache dir, not the media file's own URL.
		assertEquals(new File(app.getCacheDir(), "vvd").getPath(), video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		video.getOnPreparedListener().onPrepared(null);
		// Preparing the video fires the impression URL and the start event.
		assertEquals(Arrays.asList("/impression", "/start"), pings.await(2));

		video.getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, view.endCardView.getVisibility());
		ViewGroup card = (ViewGroup) view.endCardView;
		assertEquals("<p>card</p>", shadowOf((WebView) card.getChildAt(0)).getLastLoadDataWithBaseURL().data);
		// The video is paused first, so the check shows that replay restarts playback from a
		// paused state.
		view.videoView.pausePlayback();
		// Child 1 of the end card is the replay control. Clicking it hides the card, starts
		// playback and fires rewind, and the four sorted pings show each event sent exactly once.
		card.getChildAt(1).performClick();
		assertEquals(View.GONE, view.endCardView.getVisibility());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(Arrays.asList("/complete", "/impression", "/rewind", "/start"), pings.await(4));
	}

	@Test
	public void ringCountsDownTheSecondsLeftAndSkipShowsAtTheSkipOffsetAndSkipsToTheEndCard() throws Exception {
		VastTagData vast = vast("complete");
		vast.video.skipOffset = 1000;
		VideoAdView view = play(vast);
		// A 6000 ms duration makes the ring start at 6 seconds left.
		shadowOf(view.videoView).setDuration(6000);
		shadowOf(view.videoView).getOnPreparedListener().onPrepared(null);
		ShadowLooper.idleMainLooper();
		assertEquals(6, (int) ReflectionHelpers.getField(view.progressView, "progress"));
		View skip = view.findViewById(R.id.skipButton);
		assertEquals(View.GONE, skip.getVisibility());
		// Before the offset, skip is GONE, and clicking it creates no end card.
		skip.performClick();
		assertNull(view.endCardView);

		view.videoView.seekTo(2000);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// At 2000 ms of 6000, the ring shows 6 - 2 = 4 seconds left, and skip is visible because
		// 2000 is past the 1000 ms offset.
		assertEquals(4, (int) ReflectionHelpers.getField(view.progressView, "progress"));
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(view.videoView).getCurrentVideoState());
		assertEquals(View.VISIBLE, view.endCardView.getVisibility());
		// Skipping pauses the video, shows the end card and still sends the complete event.
		assertEquals(Collections.singletonList("/complete"), pings.await(1));
	}

	@Test
	public void startTellsTheListenerItPlaysAndAFinishedVideoStaysStoppedWhenFocusReturns() throws Exception {
		VastTagData vast = vast();
		vast.endCard.htmlResource = "<p>$1 \\ card</p>";
		VideoAdView view = play(vast);
		List<String> heard = new ArrayList<>();
		// A dynamic proxy records the name of every listener method called, so no listener class
		// has to be written.
		view.setListener((VideoAdView.VideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{VideoAdView.VideoAdListener.class}, (proxy, method, args) -> heard.add(method.getName())));
		view.onWindowFocusChanged(false);
		view.onWindowFocusChanged(true);
		// Losing and regaining focus before completion resumes playback and reports only
		// onVideoResumed.
		assertEquals(Collections.singletonList("onVideoResumed"), heard);
		ShadowVideoView video = shadowOf(view.videoView);
		video.getOnCompletionListener().onCompletion(null);
		view.onWindowFocusChanged(false);
		view.onWindowFocusChanged(true);
		// After completion, the video stays paused when focus returns.
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		// The end card HTML contains $1 and a backslash, which String.replaceAll would treat as a
		// group reference and an escape; the test expects them copied as they are.
		assertEquals("a=<p>$1 \\ card</p>", view.replaceMacros("a=[ASSETURI]"));
	}

	@Test
	public void aFailedDownloadLeavesNoValidCacheAndAFileOfUnknownSizeIsNotPicked() throws Exception {
		VastTagData vast = TestAds.vast();
		vast.video.mediaFiles[0].url = "file:///missing.mp4";
		try {
			// The missing source makes cacheVideo throw IOException, which is allowed here; what
			// matters is that no valid cache is left behind.
			VideoAdView.cacheVideo("f", vast, "u", app);
		} catch (IOException expected) {
		}
		assertFalse(VideoAdView.isCacheValid("f", app));

		// cacheSpeed is a private static field of the view; the test raises it by reflection
		// before caching zone h from two local sources.
		ReflectionHelpers.setStaticField(VideoAdView.class, "cacheSpeed", 1e9f);
		vast.video.mediaFiles = new MediaSourceData[]{new MediaSourceData(pings.url("/low"), 500), new MediaSourceData(pings.url("/high"), 900)};
		VideoAdView.cacheVideo("h", vast, "u", app);
		assertTrue(VideoAdView.isVideoReady("h", app));
		// The picked URL is read back under the key hvd in the view's preferences, and the 500
		// source /low is expected rather than the 900 one.
		assertEquals(pings.url("/low"), app.getSharedPreferences(VideoAdView.TAG, Context.MODE_PRIVATE).getString("hvd", ""));
	}

	@Test
	public void muteButtonTogglesTheSoundAndTracksMuteAndUnmute() throws Exception {
		VideoAdView view = play(vast("mute", "unmute"));
		View mute = view.findViewById(R.id.muteButton);
		// Each click flips soundOn and fires one tracking event, first mute and then unmute.
		mute.performClick();
		assertFalse(view.videoView.soundOn);
		mute.performClick();
		assertTrue(view.videoView.soundOn);
		assertEquals(Arrays.asList("/mute", "/unmute"), pings.await(2));
	}

	@Test
	public void cachesTheVideoForAnHourThenTheAdIsNotReady() throws Exception {
		Belvovik.serveAd("v", TestAds.vast());
		BelvovikInterstitial ad = new BelvovikInterstitial("v");
		// Constructing the ad alone caches the served video into vvd, byte for byte equal to
		// VIDEO.
		File cached = new File(app.getCacheDir(), "vvd");
		assertArrayEquals(TestAds.VIDEO, Files.readAllBytes(cached.toPath()));
		assertTrue(VideoAdView.isVideoReady("v", app));
		assertTrue(ad.isAdReady());

		SharedPreferences cache = app.getSharedPreferences(VideoAdView.TAG, Context.MODE_PRIVATE);
		// Moving the stored vtm time back 3600001 ms, one hour and one millisecond, makes the
		// cache stale: the ad is no longer ready and the file is deleted.
		cache.edit().putLong("vtm", cache.getLong("vtm", 0) - 60 * 60 * 1000 - 1).commit();
		assertFalse(ad.isAdReady());
		assertFalse(cached.exists());
		Events events = new Events();
		ad.setAdListener(events);
		ad.show(Robolectric.buildActivity(Activity.class).setup().get());
		// Showing the stale ad reports NOT_READY.
		assertEquals("NOT_READY", events.toString());
	}
}
