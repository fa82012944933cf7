package com.daldero.network.s2g3g.native_ad.data;

import java.util.Arrays;
import java.util.List;

/**
 * One native ad slot: the ad zone its row loads from.
 */
public class NativeAdInfo {

	/**
	 * The slots that the list, divider and grid tabs all show.
	 */
	public static final List<NativeAdInfo> items = Arrays.asList(
			new NativeAdInfo("1461190"),
			new NativeAdInfo("1461191"),
			new NativeAdInfo("1461192"),
			new NativeAdInfo("1461193"));

	public final String zoneId;

	private NativeAdInfo(String zoneId) {
		this.zoneId = zoneId;
	}
}
