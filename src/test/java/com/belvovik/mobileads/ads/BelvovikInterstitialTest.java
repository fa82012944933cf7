/*
 * Tests the interstitial. An HTML ad is loaded from a served page and shown in the ad activity,
 * reports loaded, opened, left for a link and closed, and is ready again after closing. Loads
 * report NO_AD or INVALID_ZONE for a missing, wrong-type, rewarded or empty ad. show refuses an
 * unloaded ad or a second full-screen ad. screen keeps the shown activity so tearDown can close
 * it.
 */
package com.belvovik.mobileads.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.BelvovikActivity;
import com.belvovik.mobileads.Events;
import com.belvovik.mobileads.TestAds;
import com.belvovik.mobileads.models.AdReward;
import com.belvovik.mobileads.models.BannerData;
import com.belvovik.mobileads.models.BelvovikReward;
import com.belvovik.mobileads.models.HtmlPageData;
import com.belvovik.mobileads.models.VastTagData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BelvovikInterstitialTest {

	private ActivityController<BelvovikActivity> screen;

	@Before
	public void setUp() {
		Belvovik.initialize(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		TestAds.close(screen);
		Belvovik.serveAd("i", null);
	}

	@Test
	public void htmlAdLoadsShowsInBelvovikActivityAndReloadsAfterClosing() {
		Belvovik.serveAd("i", new HtmlPageData("<b>hi</b>"));
		BelvovikInterstitial ad = new BelvovikInterstitial("i");
		Events events = new Events();
		ad.setAdListener(events);
		ad.loadAd();
		assertTrue(ad.isAdReady());
		screen = TestAds.show(ad);
		// Showing uses up the loaded ad, so the ad is not ready while it is on screen.
		assertFalse(ad.isAdReady());
		WebView page = (WebView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("<b>hi</b>", shadowOf(page).getLastLoadDataWithBaseURL().data);
		assertEquals("loaded,opened", events.toString());
		// A link followed inside the page counts as leaving the application.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:1/x");
		assertEquals("loaded,opened,left", events.toString());

		TestAds.close(screen);
		assertEquals("loaded,opened,left,closed", events.toString());
		// Ready again after closing, because the zone still serves the page and the ad loads it
		// anew.
		assertTrue(ad.isAdReady());
	}

	@Test
	public void loadReportsNoAdWrongAdTypesAndEmptyPagesButAnswersAPreloadedAdAtOnce() throws Exception {
		BelvovikInterstitial ad = new BelvovikInterstitial("i");
		Events events = new Events();
		ad.setAdListener(events);
		ad.loadAd();
		Belvovik.serveAd("i", new BannerData("<b>banner</b>"));
		ad.loadAd();
		VastTagData rewarded = TestAds.vast();
		rewarded.rewardInfo = new AdReward(true, new BelvovikReward("coins", 5));
		Belvovik.serveAd("i", rewarded);
		ad.loadAd();
		Belvovik.serveAd("i", new HtmlPageData(""));
		ad.loadAd();
		// Outcomes in order: nothing served gives NO_AD, a banner gives INVALID_ZONE, a rewarded
		// VAST gives INVALID_ZONE, and an empty page gives NO_AD.
		assertEquals("NO_AD,INVALID_ZONE,INVALID_ZONE,NO_AD", events.toString());

		Belvovik.serveAd("i", new HtmlPageData("<b>hi</b>"));
		// The constructor already takes the served ad, so loadAd answers loaded at once even after
		// the zone is cleared.
		BelvovikInterstitial preloaded = new BelvovikInterstitial("i");
		Belvovik.serveAd("i", null);
		Events preloadedEvents = new Events();
		preloaded.setAdListener(preloadedEvents);
		preloaded.loadAd();
		assertEquals("loaded", preloadedEvents.toString());
	}

	@Test
	public void showRefusesAnAdNotLoadedAndASecondFullScreenAd() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BelvovikInterstitial ad = new BelvovikInterstitial("i");
		Events events = new Events();
		ad.setAdListener(events);
		ad.show(host);
		Belvovik.serveAd("i", new HtmlPageData("<b>hi</b>"));
		// Another interstitial is put on screen first, so ad's second show meets a full-screen ad
		// already displayed.
		screen = TestAds.show(new BelvovikInterstitial("i"));
		ad.loadAd();
		ad.show(host);
		// A show before loading gives NOT_READY. A show while another ad is up gives
		// ALREADY_DISPLAYED, starts no activity and leaves ad still ready.
		assertEquals("NOT_READY,loaded,ALREADY_DISPLAYED", events.toString());
		assertNull(shadowOf(host).getNextStartedActivity());
		assertTrue(ad.isAdReady());
	}
}
