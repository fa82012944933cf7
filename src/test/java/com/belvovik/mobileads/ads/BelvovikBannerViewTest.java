/*
 * Checks the banner view under Robolectric. It covers loading a served ad into the banner's
 * WebView and refreshing every 30 s only while the window is visible. It also covers errors for a
 * missing or empty zone, the settings screen banner that loads its test zone only when the app is
 * debuggable, and restoring a loaded banner from saved state. Ads come from serveAd, so tearDown
 * clears every zone used and resets the debuggable flag.
 */
package com.belvovik.mobileads.ads;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;

import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.Events;
import com.belvovik.mobileads.models.BannerData;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BelvovikBannerViewTest {

	private Activity activity;

	@Before
	public void setUp() {
		// Each test runs in a fresh Robolectric application, so the SDK is given that application
		// again.
		Belvovik.initialize(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Served ads are cleared so that one test's zone content cannot answer a later test.
		Belvovik.serveAd("b", null);
		Belvovik.serveAd("1461185", null);
		// Clears the debuggable bit set by the settings test, so other tests see a non-debuggable
		// app.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
	}

	/**
	 * Robolectric's WebView never finishes a page by itself: finishes the banner's page.
	 */
	private static WebView finishPage(BelvovikBannerView banner) throws Exception {
		// Reads the private bannerView field by reflection; renaming that field breaks every test
		// that uses this helper.
		Field field = BelvovikBannerView.class.getDeclaredField("bannerView");
		field.setAccessible(true);
		WebView web = (WebView) field.get(banner);
		// Calls the client the view installed on its WebView; a null URL is enough for the banner
		// to treat the page as loaded.
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		return web;
	}

	private static String html(WebView web) {
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void loadsShowsAndRefreshesEvery30sWhileItsWindowShowsIt() throws Exception {
		Belvovik.serveAd("b", new BannerData("<b>ad</b>"));
		BelvovikBannerView banner = new BelvovikBannerView(activity);
		activity.setContentView(banner);
		// Robolectric leaves the window's visibility GONE: show it as the device does
		banner.dispatchWindowVisibilityChanged(View.VISIBLE);
		Events events = new Events();
		banner.setAdListener(events);
		banner.setAdZoneId("b");
		banner.loadAd();
		// No child yet: the WebView is added only once its page finishes, which finishPage
		// simulates next.
		assertEquals(0, banner.getChildCount());
		WebView web = finishPage(banner);
		// loaded and opened both fire only after the page finishes, in that order, and the child
		// is the same WebView that was loaded.
		assertEquals("loaded,opened", events.toString());
		assertSame(web, banner.getChildAt(0));
		assertEquals("<b>ad</b>", html(web));
		assertTrue(banner.isAdReady());

		Belvovik.serveAd("b", new BannerData("<i>next</i>"));
		// Advancing the main looper 30 s fires the refresh, which loads the newly served HTML into
		// the same WebView.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals("<i>next</i>", html(web));
		finishPage(banner);
		// A refresh reports loaded again but not opened, and it adds no second child.
		assertEquals("loaded,opened,loaded", events.toString());
		assertEquals(1, banner.getChildCount());

		banner.dispatchWindowVisibilityChanged(View.GONE);
		Belvovik.serveAd("b", new BannerData("<u>hidden</u>"));
		// While the window is GONE, even 60 s bring no refresh. Once it is VISIBLE again, the next
		// 30 s load the newest ad.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("<i>next</i>", html(web));
		banner.dispatchWindowVisibilityChanged(View.VISIBLE);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals("<u>hidden</u>", html(web));

		// After the zone changes to c, content newly served for zone b is not loaded, and the page
		// keeps the earlier HTML.
		banner.setAdZoneId("c");
		Belvovik.serveAd("b", new BannerData("<s>old zone</s>"));
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals("<u>hidden</u>", html(web));
	}

	@Test
	public void reportsInvalidZoneWithoutAZoneNoAdForAnEmptyZoneAndLoadsNothingOnceDestroyed() {
		BelvovikBannerView banner = new BelvovikBannerView(activity);
		Events events = new Events();
		banner.setAdListener(events);
		// The first load has no zone and gives INVALID_ZONE. The second has zone b with nothing
		// served and gives NO_AD. After destroy, even a served ad produces no event.
		banner.loadAd();
		banner.setAdZoneId("b");
		banner.loadAd();
		banner.destroy();
		Belvovik.serveAd("b", new BannerData("<b>ad</b>"));
		banner.loadAd();
		assertEquals("INVALID_ZONE,NO_AD", events.toString());
		assertFalse(banner.isAdReady());
	}

	@Test
	public void settingsBannerShowsTheTestZoneAdOnlyInTestMode() throws Exception {
		Belvovik.serveAd("1461185", new BannerData("<b>test ad</b>"));
		// The settings activity inflates this banner from its layout. While the app is not
		// debuggable, the banner is never ready and loading reports INVALID_ZONE.
		BelvovikBannerView banner = (BelvovikBannerView) Robolectric.buildActivity(Settings.class).setup().get().findViewById(R.id.banner);
		assertFalse(banner.isAdReady());
		Events events = new Events();
		banner.setAdListener(events);
		banner.loadAd();
		assertEquals("INVALID_ZONE", events.toString());

		// With the flag set, a freshly built settings screen loads its test zone by itself, with
		// no loadAd call.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		banner = (BelvovikBannerView) Robolectric.buildActivity(Settings.class).setup().get().findViewById(R.id.banner);
		WebView web = finishPage(banner);
		assertSame(web, banner.getChildAt(0));
		assertEquals("<b>test ad</b>", html(web));
	}

	@Test
	public void restoredStateShowsTheLoadedBannerAgain() {
		Belvovik.serveAd("b", new BannerData("<b>ad</b>"));
		BelvovikBannerView banner = new BelvovikBannerView(activity);
		banner.setAdZoneId("b");
		banner.loadAd();
		Parcel parcel = Parcel.obtain();
		// Saved state is round-tripped through a Parcel, so both writeToParcel and CREATOR are
		// exercised.
		banner.onSaveInstanceState().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);

		BelvovikBannerView restored = new BelvovikBannerView(activity);
		Events events = new Events();
		restored.setAdListener(events);
		// Restoring puts the WebView in place at once with the saved HTML and reports only opened,
		// unlike a fresh load, which waits for the page to finish.
		restored.onRestoreInstanceState(BelvovikBannerView.SavedState.CREATOR.createFromParcel(parcel));
		assertEquals("opened", events.toString());
		assertTrue(restored.isAdReady());
		assertEquals("<b>ad</b>", html((WebView) restored.getChildAt(0)));
	}
}
