/*
 * Manages a full-screen ad. loadAdType() fetches an AdType, or reuses the one already held, and
 * keeps an accepted one in adType. show() registers internalListener and rewardedListener with
 * BelvovikActivity under viewHash, starts the activity with an intent carrying the zone, the ad
 * and that key, then clears adType so each loaded ad is shown once. Closing the ad removes the
 * listeners and immediately fetches the next ad. onAdLoaded reaches the app only while
 * loadRequested is set, so the preload from the constructor and the reload after close stay silent
 * until loadAd() is called.
 */
package com.belvovik.mobileads.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.belvovik.mobileads.AbstractAd;
import com.belvovik.mobileads.AdLoadListener;
import com.belvovik.mobileads.AdType;
import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.BelvovikActivity;
import com.belvovik.mobileads.listeners.BelvovikListener;
import com.belvovik.mobileads.listeners.OnRewardedListener;
import com.belvovik.mobileads.models.BelvovikError;
import com.belvovik.mobileads.models.BelvovikReward;
import com.belvovik.mobileads.models.HtmlPageData;
import com.belvovik.mobileads.models.VastTagData;
import com.belvovik.mobileads.ui.VideoAdView;

/**
 * Full-screen ad shown in BelvovikActivity. It accepts HTML pages and non-rewarded VAST ads.
 */
public class BelvovikInterstitial extends AbstractAd {
    /**
     * Key under which listeners are registered with and removed from BelvovikActivity, and which is
     * passed to it in the intent.
     */
    private int viewHash = hashCode();
    private boolean adShown = false;
    private BelvovikListener listener;
    private AdType adType;
    /**
     * Set by subclasses and handed to BelvovikActivity in show(). It is null when no subclass sets
     * it.
     */
    OnRewardedListener rewardedListener;
    private BelvovikListener internalListener = new BelvovikListener() {
        @Override
        public void onAdClosed() {
            BelvovikActivity.removeListeners(viewHash);
            // adType was cleared by show(), so this issues a fresh request for the next ad.
            loadAdType();
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onAdOpened() {
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onAdLeftApplication() {
            // Forwarded each time the shown ad sends the user out of the app.
            if (listener != null) {
                listener.onAdLeftApplication();
            }
        }

        @Override
        public void onAdLoaded() {
            // Fires at most once per loadAd() call. For example, the constructor's preload is
            // silent, and a later loadAd() re-announces the cached ad through this method.
            // Failures are forwarded whether or not a load was requested.
            if (listener != null && loadRequested) {
                listener.onAdLoaded();
                loadRequested = false;
            }
        }

        @Override
        public void onAdFailedToLoad(BelvovikError error) {
            if (listener != null) {
                listener.onAdFailedToLoad(error);
            }
        }
    };
    private boolean loadRequested = false;

    public BelvovikInterstitial(String zoneId) {
        super(zoneId);

        // Preloads at construction. A successful load is held silently until loadAd() sets
        // loadRequested.
        loadAdType();
    }

    private void loadAdType() {
        // A cached ad is re-announced instead of fetched again, so repeated loadAd() calls make no
        // new request until show() clears adType.
        if (adType != null) {
            onAdLoaded(adType);
        } else {
            requestAd(new AdLoadListener() {
                @Override
                public <T extends AdType> void onAdTypeLoaded(T t) {
                    // A rejected type is reported as INVALID_ZONE and leaves adType unchanged.
                    if (!isAdTypeAccepted(t)) {
                        Log.e("[Belvovik_SDK]", "The loaded ad is of wrong type");
                        internalListener.onAdFailedToLoad(BelvovikError.INVALID_ZONE);
                    } else {
                        onAdLoaded(t);
                    }
                }

                @Override
                public void onLoadFailed(BelvovikError error) {
                    internalListener.onAdFailedToLoad(error);
                }
            });
        }
    }

    protected Intent createIntent(Activity activity) {
        Intent intent = new Intent(activity, BelvovikActivity.class);
        intent.putExtra("com.belvovik.mobileads.AbstractAd.AD_ZONE_TAG", getAdZoneId());
        // AdType is Parcelable, so the whole loaded ad travels in the intent along with the zone
        // id and viewHash.
        intent.putExtra(AdType.class.getSimpleName(), adType);
        intent.putExtra("com.belvovik.mobileads.view_hash_extra", viewHash);
        return intent;
    }

    protected boolean isAdTypeAccepted(AdType adType) {
        // Rewarded VAST ads are rejected here. BelvovikRewardedVideo accepts only those.
        return adType.getDataClass() == HtmlPageData.class || (adType.getDataClass() == VastTagData.class && !((VastTagData) adType).isRewarded());
    }

    @Override
    public void destroy() {
        super.destroy();
        BelvovikActivity.removeListeners(viewHash);
        listener = null;
        internalListener = null;
        adType = null;
    }

    public BelvovikReward getAdReward() {
        // Returns a reward only for VAST ads that carry rewardInfo. HTML ads, and the state with
        // no ad, give null.
        return (adType instanceof VastTagData) ?
                ((((VastTagData) adType).rewardInfo == null) ? null : ((VastTagData) adType).rewardInfo.getReward()) : null;
    }

    public boolean isAdReady() {
        // An HTML ad is ready as soon as it is held. A VAST ad also needs VideoAdView to report
        // its video ready for this zone.
        return adType != null && (!(adType instanceof VastTagData) || VideoAdView.isVideoReady(getAdZoneId(), Belvovik.getContext()));
    }

    public void loadAd() {
        loadRequested = true;
        loadAdType();
    }

    public void onAdLoaded(AdType adType) {
        // Stored before the check, so an HTML ad with empty html is still held even though NO_AD
        // is reported.
        this.adType = adType;
        if ((adType instanceof HtmlPageData) && TextUtils.isEmpty(((HtmlPageData) adType).html)) {
            internalListener.onAdFailedToLoad(BelvovikError.NO_AD);
        } else {
            internalListener.onAdLoaded();
        }
    }

    public void onRestoreInstanceState(Parcelable parcelable) {
        // A null saved value, meaning no ad was loaded, falls through to the error log.
        if (parcelable instanceof AdType) {
            adType = (AdType) parcelable;
        } else {
            Log.e("[Belvovik_SDK]", "Error restoring interstitial state");
        }
    }

    public Parcelable onSaveInstanceState() {
        return adType;
    }

    public void setAdListener(BelvovikListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        // Checks run in a fixed order: first readiness, then whether another full-screen ad is
        // already on screen.
        if (!isAdReady()) {
            Log.e("[Belvovik_SDK]", "You need to request ad and wait for it to be loaded before trying to display it");
            internalListener.onAdFailedToLoad(BelvovikError.NOT_READY);
        } else if (BelvovikActivity.isDisplaying()) {
            Log.e("[Belvovik_SDK]", "Can't display more than one full screen ad at same time");
            internalListener.onAdFailedToLoad(BelvovikError.ALREADY_DISPLAYED);
        } else {
            // Listeners are registered before the activity starts, so the activity can find them
            // by viewHash.
            BelvovikActivity.setListeners(internalListener, rewardedListener, viewHash);
            activity.startActivity(createIntent(activity));
            // After this, isAdReady() is false until the reload started by onAdClosed completes.
            adType = null;
        }
    }
}
