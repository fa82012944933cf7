/*
 * Shows the shared NativeAdInfo.items list as a plain vertical list through a NativeAdListAdapter,
 * with no dividers and no grid. A fresh adapter is built for each created view, and the last one
 * is released in onDestroy.
 */
package com.daldero.network.s2g3g.native_ad.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldero.network.s2g3g.native_ad.adapters.NativeAdListAdapter;
import com.daldero.network.s2g3g.native_ad.data.NativeAdInfo;
import com.daldero.network.s2g3g.settings.R;

public class NativeAdListFragment extends Fragment {

	private NativeAdListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root of the inflated layout has to be a RecyclerView for this cast. It is not
		// attached here because the fragment manager attaches the returned view.
		RecyclerView recyclerView = (RecyclerView) inflater.inflate(
				R.layout.recycle_view, container, false);

		Context context = recyclerView.getContext();

		// A view created again replaces the adapter, so the old one's ads are released first.
		if (adapter != null) {
			adapter.release();
		}
		adapter = new NativeAdListAdapter(getActivity(), NativeAdInfo.items);

		recyclerView.setLayoutManager(new LinearLayoutManager(context));

		recyclerView.setAdapter(adapter);

		return recyclerView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.release();
		}
	}

}
