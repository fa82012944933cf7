package com.daldero.network.s2g3g.native_ad.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvovik.mobileads.ads.BelvovikNativeAd;
import com.belvovik.mobileads.models.BelvovikError;
import com.belvovik.mobileads.models.NativeAdData;
import com.daldero.network.s2g3g.native_ad.data.NativeAdInfo;
import com.daldero.network.s2g3g.settings.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the native ad adapters: one row per slot, each row loading the native ad of its slot.
 */
public class NativeAdAdapter extends RecyclerView.Adapter<NativeAdAdapter.Holder> {

	private final Context context;
	private final List<NativeAdInfo> items;
	private final List<BelvovikNativeAd> ads = new ArrayList<>();

	NativeAdAdapter(Context context, List<NativeAdInfo> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.native_ad_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		final BelvovikNativeAd ad = new BelvovikNativeAd(items.get(position).zoneId);
		ads.add(ad);
		ad.setAdListener(new BelvovikNativeAd.Listener() {
			@Override
			public void onAdLoaded(NativeAdData nativeAdData) {
				holder.title.setText(nativeAdData.title);
				holder.text.setText(nativeAdData.description);
				holder.action.setText(nativeAdData.callToAction);
				ad.bindView(holder.itemView);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.click();
					}
				});
			}

			@Override
			public void onAdFailedToLoad(BelvovikError error) {
				holder.title.setText(R.string.native_ad_failed);
				holder.text.setText(error.getErrorMessage());
			}
		});
		ad.loadAd();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Destroys the ads of all rows.
	 */
	public void release() {
		for (BelvovikNativeAd ad : ads) {
			ad.destroy();
		}
		ads.clear();
	}

	static class Holder extends RecyclerView.ViewHolder {

		final TextView title;
		final TextView text;
		final TextView action;

		Holder(View view) {
			super(view);
			title = view.findViewById(R.id.native_ad_title);
			text = view.findViewById(R.id.native_ad_text);
			action = view.findViewById(R.id.native_ad_action);
		}
	}
}
