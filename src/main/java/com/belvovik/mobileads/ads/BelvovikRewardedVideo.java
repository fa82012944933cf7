package com.belvovik.mobileads.ads;

import android.app.Activity;
import android.content.Intent;

import com.belvovik.mobileads.AdType;
import com.belvovik.mobileads.listeners.BelvovikListener;
import com.belvovik.mobileads.listeners.BelvovikRewardedListener;
import com.belvovik.mobileads.listeners.OnRewardedListener;
import com.belvovik.mobileads.models.BelvovikError;
import com.belvovik.mobileads.models.BelvovikReward;
import com.belvovik.mobileads.models.VastTagData;

/**
 * Rewarded variant of the interstitial. It accepts only VAST ads that carry reward info.
 */
public final class BelvovikRewardedVideo extends BelvovikInterstitial {
    /**
     * Adapts interstitial events to the app's BelvovikRewardedListener. Nothing is forwarded until
     * setAdListener() is called.
     */
    private BelvovikListener internalListener2 = new BelvovikListener() {
        @Override
        public void onAdClosed() {
            if (rewardedListener2 != null) {
                rewardedListener2.onAdClosed();
            }
        }

        @Override
        public void onAdOpened() {
            if (rewardedListener2 != null) {
                rewardedListener2.onAdOpened();
            }
        }

        @Override
        public void onAdLeftApplication() {
            if (rewardedListener2 != null) {
                rewardedListener2.onAdLeftApplication();
            }
        }

        @Override
        public void onAdLoaded() {
            // Read at load time because show() clears the ad data that super.getAdReward()
            // reads.
            reward = BelvovikRewardedVideo.super.getAdReward();
            if (rewardedListener2 != null) {
                rewardedListener2.onAdLoaded(reward);
            }
        }

        @Override
        public void onAdFailedToLoad(BelvovikError error) {
            if (rewardedListener2 != null) {
                rewardedListener2.onAdFailedToLoad(error);
            }
        }
    };
    private BelvovikRewardedListener rewardedListener2;
    private BelvovikReward reward = null;

    public BelvovikRewardedVideo(String zoneId) {
        super(zoneId);
    }

    @Override
    protected Intent createIntent(Activity activity) {
        Intent intent = super.createIntent(activity);
        // Marks the launch as a rewarded video for BelvovikActivity.
        Intent putExtra = intent.putExtra(BelvovikRewardedVideo.class.getSimpleName(), true);
        return putExtra;
    }

    @Override
    protected boolean isAdTypeAccepted(AdType adType) {
        return adType.getDataClass() == VastTagData.class && ((VastTagData) adType).rewardInfo != null;
    }

    @Override
    public void destroy() {
        super.destroy();
        rewardedListener2 = null;
        internalListener2 = null;
        reward = null;
    }

    @Override
    public BelvovikReward getAdReward() {
        return reward;
    }

    @Override
    public void loadAd() {
        // Cleared so getAdReward() returns null until the next ad loads.
        reward = null;
        super.loadAd();
    }

    public void setAdListener(final BelvovikRewardedListener listener) {
        this.rewardedListener2 = listener;
        // The parent's listener becomes the internal adapter. rewardedListener is handed to
        // BelvovikActivity in show().
        super.setAdListener(this.internalListener2);
        this.rewardedListener = new OnRewardedListener() {
            @Override
            public void onAdReward(BelvovikReward reward) {
                if (listener != null) {
                    listener.onAdReward(reward);
                }
            }
        };
    }
}
