/*
 * Shows the shared NativeAdInfo.items list as a two-column staggered grid through a
 * NativeAdGridAdapter. Each view that is created gets a fresh adapter, and the adapter still held
 * at onDestroy is released there.
 */
package com.daldero.network.s2g3g.native_ad.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldero.network.s2g3g.native_ad.adapters.NativeAdGridAdapter;
import com.daldero.network.s2g3g.native_ad.data.NativeAdInfo;
import com.daldero.network.s2g3g.settings.R;

public class NativeAdGridFragment extends Fragment {

	private NativeAdGridAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RecyclerView recyclerView = (RecyclerView) inflater.inflate(
				R.layout.recycle_view, container, false);

		// A view created again replaces the adapter, so the old one's ads are released first.
		if (adapter != null) {
			adapter.release();
		}
		adapter = new NativeAdGridAdapter(getActivity(), NativeAdInfo.items);

		// Two columns that scroll vertically. A staggered grid lets each cell keep its own height
		// instead of matching the tallest cell in its row.
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.VERTICAL);

		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setAdapter(adapter);

		return recyclerView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// onDestroy can run before any view was created, in which case the adapter is still null.
		if (adapter != null) {
			adapter.release();
		}

	}

}
