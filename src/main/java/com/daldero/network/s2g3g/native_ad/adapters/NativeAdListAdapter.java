package com.daldero.network.s2g3g.native_ad.adapters;

import android.content.Context;

import com.daldero.network.s2g3g.native_ad.data.NativeAdInfo;

import java.util.List;

public class NativeAdListAdapter extends NativeAdAdapter {

	public NativeAdListAdapter(Context context, List<NativeAdInfo> items) {
		super(context, items);
	}
}
