/*
 * Shows the shared NativeAdInfo.items list in one vertical column, with a divider line between
 * rows, through a NativeAdDividerListAdapter. onCreateView builds a new adapter for each view it
 * creates, and releases the previous adapter before building the new one. onDestroy releases the
 * last adapter, so at most one adapter per fragment holds ads at a time.
 */
package com.daldero.network.s2g3g.native_ad.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldero.network.s2g3g.native_ad.adapters.NativeAdDividerListAdapter;
import com.daldero.network.s2g3g.native_ad.data.NativeAdInfo;
import com.daldero.network.s2g3g.settings.R;

public class NativeAdDividerFragment extends Fragment {

	NativeAdDividerListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root of the recycle_view layout must be a RecyclerView or this cast fails.
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		RecyclerView recyclerView = (RecyclerView) inflater.inflate(
				R.layout.recycle_view, container, false);

		Context context = recyclerView.getContext();

		// A view created again replaces the adapter, so the old one's ads are released first.
		if (adapter != null) {
			adapter.release();
		}
		adapter = new NativeAdDividerListAdapter(getActivity(), NativeAdInfo.items);

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);

		recyclerView.setLayoutManager(layoutManager);
		// The divider follows the layout manager's orientation, which is vertical by default, so
		// lines are drawn between rows.
		recyclerView.addItemDecoration(new DividerItemDecoration(context, layoutManager.getOrientation()));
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
