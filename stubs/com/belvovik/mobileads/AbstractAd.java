// Stand-in for the ad SDK's AbstractAd: an ad of one zone. requestAd() is the ad network's answer:
// NO_AD unless a test handed the zone an ad (Belvovik.serveAd); a video ad's file is cached first.
package com.belvovik.mobileads;

import com.belvovik.mobileads.models.BelvovikError;
import com.belvovik.mobileads.models.VastTagData;
import com.belvovik.mobileads.ui.VideoAdView;

import java.io.IOException;

public abstract class AbstractAd {
    private final String adZoneId;
    private boolean destroyed = false;

    public AbstractAd(String zoneId) {
        adZoneId = zoneId;
    }

    public String getAdZoneId() {
        return adZoneId;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    protected void requestAd(AdLoadListener listener) {
        AdType ad = Belvovik.servedAds.get(adZoneId);
        if (ad instanceof VastTagData) {
            VastTagData vast = (VastTagData) ad;
            try {
                VideoAdView.cacheVideo(adZoneId, vast, vast.video.mediaFiles[0].url, Belvovik.getContext());
            } catch (IOException e) {
                ad = null;
            }
        }
        if (ad == null) {
            listener.onLoadFailed(BelvovikError.NO_AD);
        } else {
            listener.onAdTypeLoaded(ad);
        }
    }
}
