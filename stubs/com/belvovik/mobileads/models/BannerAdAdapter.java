// Stand-in for the ad SDK's BannerAdAdapter: loads a zone's banner, and reloads it every 30 s
// while resumed. Kept across a view's saved state.
package com.belvovik.mobileads.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvovik.mobileads.AbstractAd;
import com.belvovik.mobileads.AdLoadListener;
import com.belvovik.mobileads.AdType;
import com.belvovik.mobileads.RepeatingTimer;

public class BannerAdAdapter extends AbstractAd implements Parcelable {
    public interface Listener {
        void onBannerLoaded(BannerData bannerData);

        void onAdFailed(BelvovikError error);
    }

    public static final Creator<BannerAdAdapter> CREATOR = new Creator<BannerAdAdapter>() {
        @Override
        public BannerAdAdapter createFromParcel(Parcel source) {
            BannerAdAdapter adapter = new BannerAdAdapter(source.readString());
            adapter.bannerData = source.readParcelable(BannerData.class.getClassLoader());
            return adapter;
        }

        @Override
        public BannerAdAdapter[] newArray(int size) {
            return new BannerAdAdapter[size];
        }
    };

    public Listener listener;
    public BannerData bannerData;
    public boolean paused = true;
    public RepeatingTimer refreshTimer = new RepeatingTimer(new RepeatingTimer.Callback() {
        @Override
        public void onTick() {
            loadAd();
        }
    }, 30000);

    public BannerAdAdapter(String zoneId) {
        super(zoneId);
    }

    public void loadAd() {
        requestAd(new AdLoadListener() {
            @Override
            public <T extends AdType> void onAdTypeLoaded(T t) {
                if (t instanceof BannerData) {
                    bannerData = (BannerData) t;
                    if (listener != null) {
                        listener.onBannerLoaded(bannerData);
                    }
                } else if (listener != null) {
                    listener.onAdFailed(BelvovikError.INVALID_ZONE);
                }
            }

            @Override
            public void onLoadFailed(BelvovikError error) {
                if (listener != null) {
                    listener.onAdFailed(error);
                }
            }
        });
    }

    public void resume() {
        if (paused) {
            paused = false;
            refreshTimer.start();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        refreshTimer.cancel();
        listener = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAdZoneId());
        dest.writeParcelable(bannerData, flags);
    }
}
