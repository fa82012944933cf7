/*
 * Tests the native ad. Loading reports the ad's title, and a bound view fires every impression URL
 * once when it becomes visible. click opens the click URL, and binding moves tracking to the
 * newest view. Load errors keep the last ad, and a destroyed ad ignores loads. Impression URLs
 * point at a Pings server that is created and stopped in every test.
 */
package com.belvovik.mobileads.ads;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.Events;
import com.belvovik.mobileads.Pings;
import com.belvovik.mobileads.models.BannerData;
import com.belvovik.mobileads.models.NativeAdData;
import com.belvovik.mobileads.models.NativeAdPrivateData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BelvovikNativeAdTest {

	private Pings pings;

	@Before
	public void setUp() throws Exception {
		Belvovik.initialize(RuntimeEnvironment.getApplication());
		pings = new Pings();
	}

	@After
	public void tearDown() {
		pings.stop();
		Belvovik.serveAd("n", null);
	}

	@Test
	public void loadsTracksItsImpressionsOnceWhenItsViewShowsAndClicks() throws Exception {
		// The click URL only has to appear in the started intent; the impression URLs go to the
		// local server.
		Belvovik.serveAd("n", new NativeAdPrivateData(new NativeAdData("T", "D", "Go"), "http://127.0.0.1:1/click",
				new String[]{pings.url("/imp1"), pings.url("/imp2")}));
		BelvovikNativeAd ad = new BelvovikNativeAd("n");
		Events events = new Events();
		ad.setAdListener(events);
		ad.loadAd();
		assertEquals("loaded T", events.toString());
		assertTrue(ad.isAdReady());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View view = new View(activity);
		view.setVisibility(View.INVISIBLE);
		activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
		ad.bindView(view);
		// While the view is INVISIBLE, 3 s of looper time send no ping; await(0) still waits 200
		// ms to catch late ones.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(0, pings.await(0).size());
		view.setVisibility(View.VISIBLE);
		// Once the view is visible, one second is enough for both impression pings, which come
		// back sorted as /imp1, /imp2.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("/imp1", "/imp2"), pings.await(2));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// Five more seconds still leave two pings, so impressions are sent only once.
		assertEquals(2, pings.await(2).size());

		ad.click();
		// click starts an ACTION_VIEW intent from the application context, with the click URL as
		// its data.
		Intent click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, click.getAction());
		assertEquals("http://127.0.0.1:1/click", click.getDataString());
	}

	@Test
	public void bindingAnotherViewEndsTheEarlierBindingAndBindingAgainCountsNoSecondImpression() throws Exception {
		Belvovik.serveAd("n", new NativeAdPrivateData(new NativeAdData("T", "D", "Go"), "http://127.0.0.1:1/click",
				new String[]{pings.url("/imp")}));
		BelvovikNativeAd ad = new BelvovikNativeAd("n");
		ad.loadAd();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		View old = new View(activity), row = new View(activity);
		old.setVisibility(View.INVISIBLE);
		row.setVisibility(View.INVISIBLE);
		root.addView(old, 200, 200);
		root.addView(row, 200, 200);
		activity.setContentView(root);
		// Binding row ends the binding to old, so old becoming visible sends nothing.
		ad.bindView(old);
		ad.bindView(row);
		old.setVisibility(View.VISIBLE);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, pings.await(0).size());
		row.setVisibility(View.VISIBLE);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, pings.await(1).size());
		// Binding the same view again after its impression sends no second ping.
		ad.bindView(row);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(1, pings.await(1).size());
	}

	@Test
	public void loadErrorsKeepTheLastAdAndADestroyedAdLoadsNothing() {
		BelvovikNativeAd ad = new BelvovikNativeAd("n");
		Events events = new Events();
		ad.setAdListener(events);
		ad.loadAd();
		Belvovik.serveAd("n", new NativeAdPrivateData(new NativeAdData("T", "D", "Go"), "http://127.0.0.1:1/", new String[0]));
		ad.loadAd();
		Belvovik.serveAd("n", new BannerData("<b>not native</b>"));
		ad.loadAd();
		// Nothing served gives NO_AD, a native ad gives loaded T, and a banner gives INVALID_ZONE;
		// the error leaves the last loaded ad in place.
		assertEquals("NO_AD,loaded T,INVALID_ZONE", events.toString());
		assertEquals("T", ad.getLastLoadedAd().title);

		ad.destroy();
		// A listener set after destroy hears nothing from loadAd.
		ad.setAdListener(events);
		ad.loadAd();
		assertEquals("NO_AD,loaded T,INVALID_ZONE", events.toString());
		assertTrue(ad.isDestroyed());
		// The zone still serves a banner, so a new native ad for it is not ready.
		assertFalse(new BelvovikNativeAd("n").isAdReady());
	}
}
