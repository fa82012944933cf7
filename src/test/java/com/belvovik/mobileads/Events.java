/*
 * Collects callbacks from the banner, interstitial, rewarded and native listener interfaces into
 * one ordered list of short words. A test can then compare the whole sequence with a single
 * string. Errors are recorded by their enum name, and reward or native loads also add the reward
 * or the title.
 */
package com.belvovik.mobileads;

import com.belvovik.mobileads.ads.BelvovikNativeAd;
import com.belvovik.mobileads.listeners.BelvovikListener;
import com.belvovik.mobileads.listeners.BelvovikRewardedListener;
import com.belvovik.mobileads.models.BelvovikError;
import com.belvovik.mobileads.models.BelvovikReward;
import com.belvovik.mobileads.models.NativeAdData;

import java.util.ArrayList;
import java.util.List;

/**
 * Test listener: records the ad events it hears, in order, as short words.
 */
public class Events implements BelvovikListener, BelvovikRewardedListener, BelvovikNativeAd.Listener {

	/**
	 * Entries stay in arrival order and the list is never cleared, so each test needs a fresh
	 * instance.
	 */
	private final List<String> list = new ArrayList<>();

	public void onAdClosed() { list.add("closed"); }

	public void onAdOpened() { list.add("opened"); }

	public void onAdLeftApplication() { list.add("left"); }

	public void onAdLoaded() { list.add("loaded"); }

	public void onAdLoaded(BelvovikReward reward) { list.add("loaded " + reward.name + " " + reward.amount); }

	public void onAdLoaded(NativeAdData data) { list.add("loaded " + data.title); }

	public void onAdFailedToLoad(BelvovikError error) { list.add(error.name()); }

	public void onAdReward(BelvovikReward reward) { list.add("reward " + reward.name + " " + reward.amount); }

	@Override
	public String toString() {
		// Joins with commas and no spaces: no events give an empty string, and a load followed by
		// an open gives loaded,opened.
		return String.join(",", list);
	}
}
