/*
 * Tests the rewarded video. The reward is given only some time after the video completes, never on
 * skip. Loading takes only VAST ads that carry reward info, and a disabled reward still loads but
 * is never given. show opens the ad activity and marks the video prepared by hand.
 */
package com.belvovik.mobileads.ads;

import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.BelvovikActivity;
import com.belvovik.mobileads.Events;
import com.belvovik.mobileads.R;
import com.belvovik.mobileads.TestAds;
import com.belvovik.mobileads.listeners.BelvovikRewardedListener;
import com.belvovik.mobileads.models.AdReward;
import com.belvovik.mobileads.models.BelvovikReward;
import com.belvovik.mobileads.models.EndCardData;
import com.belvovik.mobileads.models.HtmlPageData;
import com.belvovik.mobileads.models.VastTagData;
import com.belvovik.mobileads.ui.VideoAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BelvovikRewardedVideoTest {

	private ActivityController<BelvovikActivity> screen;

	@Before
	public void setUp() {
		Belvovik.initialize(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		TestAds.close(screen);
		Belvovik.serveAd("r", null);
	}

	private VideoAdView show(BelvovikRewardedVideo ad) {
		screen = TestAds.show(ad);
		VideoAdView view = (VideoAdView) screen.get().findViewById(R.id.videoAdView);
		// Robolectric's VideoView never prepares by itself, so the prepared callback is fired
		// directly with a null player.
		shadowOf(view.videoView).getOnPreparedListener().onPrepared(null);
		return view;
	}

	@Test
	public void givesTheRewardOnlyAfterTheVideoCompletesNotOnSkip() throws Exception {
		VastTagData vast = TestAds.vast();
		vast.rewardInfo = new AdReward(true, new BelvovikReward("coins", 5));
		vast.video.skipOffset = 1000;
		vast.endCard = new EndCardData();
		vast.endCard.htmlResource = "<p>card</p>";
		Belvovik.serveAd("r", vast);
		BelvovikRewardedVideo ad = new BelvovikRewardedVideo("r");
		Events events = new Events();
		ad.setAdListener((BelvovikRewardedListener) events);
		ad.loadAd();
		VideoAdView view = show(ad);
		// Seeking to the 1000 ms skip offset and idling one second make the skip button usable.
		view.videoView.seekTo(1000);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		view.findViewById(R.id.skipButton).performClick();
		// Skipping pauses the video, and 30 s later still no reward has been given.
		assertEquals(ShadowVideoView.PAUSE, shadowOf(view.videoView).getCurrentVideoState());
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals("loaded coins 5,opened", events.toString());
		// Completion gives nothing at once: after 1 s there is still no reward, and after 2 s the
		// reward event arrives with coins 5.
		shadowOf(view.videoView).getOnCompletionListener().onCompletion(null);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("loaded coins 5,opened", events.toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("loaded coins 5,opened,reward coins 5", events.toString());
		// getAdReward returns the reward taken from the VAST tag.
		assertEquals("coins", ad.getAdReward().name);
	}

	@Test
	public void takesOnlyRewardedVastAdsAndGivesNoDisabledReward() throws Exception {
		Belvovik.serveAd("r", TestAds.vast());
		BelvovikRewardedVideo ad = new BelvovikRewardedVideo("r");
		Events events = new Events();
		ad.setAdListener((BelvovikRewardedListener) events);
		ad.loadAd();
		Belvovik.serveAd("r", new HtmlPageData("<b>hi</b>"));
		ad.loadAd();
		VastTagData vast = TestAds.vast();
		vast.rewardInfo = new AdReward(false, new BelvovikReward("coins", 5));
		Belvovik.serveAd("r", vast);
		ad.loadAd();
		shadowOf(show(ad).videoView).getOnCompletionListener().onCompletion(null);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// A VAST without reward info and an HTML page both give INVALID_ZONE. A disabled reward
		// still loads with its name and amount, but no reward event follows completion within 2 s.
		assertEquals("INVALID_ZONE,INVALID_ZONE,loaded coins 5,opened", events.toString());
	}
}
