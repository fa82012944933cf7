/*
 * Drives NativeAdActivity through Robolectric with the ad SDK serving one native ad for a single
 * zone. On each of the three tabs, every zone in NativeAdInfo.items gets one row. The served
 * zone's row shows the ad's title, text and action and opens its click URL when tapped. Every
 * other row shows the failure title and the SDK's no-ad message. The served ad is cleared after
 * each test.
 */
package com.daldero.network.s2g3g.native_ad;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.models.BelvovikError;
import com.belvovik.mobileads.models.NativeAdData;
import com.belvovik.mobileads.models.NativeAdPrivateData;
import com.daldero.network.s2g3g.native_ad.data.NativeAdInfo;
import com.daldero.network.s2g3g.settings.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// Tall enough for all the slots, as the start command draws the screen.
@Config(qualifiers = "w360dp-h640dp")
public class NativeAdActivityTest {

	/**
	 * The zone of the second listed item is the only one given an ad; the other rows must show the
	 * no-ad state.
	 */
	private final String zone = NativeAdInfo.items.get(1).zoneId;

	@After
	public void tearDown() {
		// Serving null clears the zone's ad, so later tests in the same run do not receive it.
		Belvovik.serveAd(zone, null);
	}

	@Test
	public void everyTabShowsTheSlotsWithTheirAdOrNoAdAndARowTapOpensTheClickUrl() {
		Application app = RuntimeEnvironment.getApplication();
		// As when the app starts on this screen: the SDK not yet initialised by another one.
		ReflectionHelpers.setStaticField(Belvovik.class, "context", null);
		Belvovik.serveAd(zone, new NativeAdPrivateData(new NativeAdData("Title", "Desc", "Go"),
				"http://127.0.0.1:1/click", new String[0]));
		// setup runs create, start and resume and makes the activity visible, so the slots are
		// drawn before any view is inspected.
		ActivityController<NativeAdActivity> controller = Robolectric.buildActivity(NativeAdActivity.class).setup();
		NativeAdActivity activity = controller.get();
		TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
		ViewGroup tabStrip = (ViewGroup) tabs.getChildAt(0);
		String[] names = {"LIST", "STREAM", "WALL"};
		assertEquals(3, tabs.getTabCount());
		for (int t = 0; t < 3; t++) {
			assertEquals(names[t], tabs.getTabAt(t).getText().toString());
			// Clicking the tab's view in the strip and then idling the main looper lets the pager
			// settle on that page before its current item is checked.
			tabStrip.getChildAt(t).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(t, pager.getCurrentItem());
			// The pager lays each page out one width after the one before.
			View page = null;
			// The page for tab t is the pager child whose left edge sits at t times the pager
			// width; for t = 2 on a 360-wide pager that is left 720.
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).getLeft() == t * pager.getWidth()) {
					page = pager.getChildAt(i);
				}
			}
			List<TextView> titles = new ArrayList<>();
			collectTitles(page, titles);
			// Each page must hold one title per entry in NativeAdInfo.items.
			assertEquals(NativeAdInfo.items.size(), titles.size());
			int ads = 0;
			for (TextView title : titles) {
				ViewGroup row = (ViewGroup) title.getParent();
				String text = ((TextView) row.findViewById(R.id.native_ad_text)).getText().toString();
				if (title.getText().toString().equals("Title")) {
					ads++;
					assertEquals("Desc", text);
					assertEquals("Go", ((TextView) row.findViewById(R.id.native_ad_action)).getText().toString());
					// Tapping the whole row, not only the title, must start an ACTION_VIEW intent
					// for the ad's click URL.
					row.performClick();
					Intent click = shadowOf(app).getNextStartedActivity();
					assertEquals(Intent.ACTION_VIEW, click.getAction());
					assertEquals("http://127.0.0.1:1/click", click.getDataString());
				} else {
					assertEquals(app.getString(R.string.native_ad_failed), title.getText().toString());
					assertEquals(BelvovikError.NO_AD.getErrorMessage(), text);
				}
			}
			// Exactly one row per page holds the served ad.
			assertEquals(1, ads);
		}
		controller.pause().stop().destroy();
	}

	/**
	 * Depth-first walk that collects every view with the native_ad_title id and does not descend
	 * into a matching view.
	 */
	private static void collectTitles(View view, List<TextView> titles) {
		if (view.getId() == R.id.native_ad_title) {
			titles.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTitles(((ViewGroup) view).getChildAt(i), titles);
			}
		}
	}
}
