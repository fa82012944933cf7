/*
 * Builds shared fixtures for the ad tests. One is a VAST tag whose only media file is a small
 * local file. Another shows an interstitial from a throwaway host activity and then builds the ad
 * activity from the intent that host started. close tears that screen down, so the next test
 * starts with no ad on screen.
 */
package com.belvovik.mobileads;

import android.app.Activity;

import com.belvovik.mobileads.ads.BelvovikInterstitial;
import com.belvovik.mobileads.models.MediaSourceData;
import com.belvovik.mobileads.models.VastTagData;
import com.belvovik.mobileads.models.VideoData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test ads: a VAST ad whose video is a local file, and a loaded interstitial shown in the
 * BelvovikActivity it starts.
 */
public final class TestAds {

	/**
	 * Known contents let tests compare the cached video byte for byte.
	 */
	public static final byte[] VIDEO = "video bytes".getBytes();

	public static VastTagData vast() throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad.mp4");
		// The media file is written to the app's files dir and referenced by a file URI, so
		// loading it needs no network.
		Files.write(file.toPath(), VIDEO);
		VastTagData vast = new VastTagData();
		vast.video = new VideoData();
		vast.video.mediaFiles = new MediaSourceData[]{new MediaSourceData(file.toURI().toString(), 500)};
		return vast;
	}

	public static ActivityController<BelvovikActivity> show(BelvovikInterstitial ad) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ad.show(host);
		// Robolectric only records the started intent, so the ad activity must be built from that
		// intent and set up explicitly.
		return Robolectric.buildActivity(BelvovikActivity.class, shadowOf(host).getNextStartedActivity()).setup();
	}

	/**
	 * Closes the ad screen, so that the next test may show one.
	 */
	public static void close(ActivityController<BelvovikActivity> controller) {
		// Skips a null controller, as when a test showed no ad, and an already destroyed activity,
		// as when the test closed it itself, so tearDown can always call this.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.get().finish();
			controller.pause().stop().destroy();
		}
	}
}
