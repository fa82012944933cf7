/*
 * Rewarded variant of the interstitial. It accepts only VAST ads that carry reward info and adds a
 * flag extra to the launch intent. Parent events are routed through interstitialListener to a
 * BelvovikRewardedListener. On each load, the ad's reward is read from the parent and passed along
 * with onAdLoaded, and loadAd() clears it first. Reward payouts arrive through rewardedListener,
 * which setAdListener builds and the parent hands to BelvovikActivity in show(), so the listener
 * must be set before show().
 */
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

public final class BelvovikRewardedVideo extends BelvovikInterstitial {
    /**
     * Adapts interstitial events to the app's BelvovikRewardedListener. Nothing is forwarded until
     * setAdListener() is called.
     */
    private BelvovikListener interstitialListener = new BelvovikListener() {
        @Override
        public void onAdClosed() {
            if (rewardedAdListener != null) {
                rewardedAdListener.onAdClosed();
            }
        }

        @Override
        public void onAdOpened() {
            if (rewardedAdListener != null) {
                rewardedAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdLeftApplication() {
            if (rewardedAdListener != null) {
                rewardedAdListener.onAdLeftApplication();
            }
        }

        @Override
        public void onAdLoaded() {
            // The parent reads the reward from adType, which show() clears. Caching it here keeps
            // getAdReward() answering after the ad has been shown.
            reward = BelvovikRewardedVideo.super.getAdReward();
            if (rewardedAdListener != null) {
                rewardedAdListener.onAdLoaded(reward);
            }
        }

        @Override
        public void onAdFailedToLoad(BelvovikError error) {
            if (rewardedAdListener != null) {
                rewardedAdListener.onAdFailedToLoad(error);
            }
        }
    };
    private BelvovikRewardedListener rewardedAdListener;
    private BelvovikReward reward = null;

    public BelvovikRewardedVideo(String zoneId) {
        super(zoneId);
    }

    @Override
    protected Intent createIntent(Activity activity) {
        Intent intent = super.createIntent(activity);
        // Marks the launch as a rewarded video for BelvovikActivity.
        return intent.putExtra(BelvovikRewardedVideo.class.getSimpleName(), true);
    }

    @Override
    protected boolean isAdTypeAccepted(AdType adType) {
        // Stricter than the parent: rewardInfo must be present, and the isRewarded() flag is not
        // consulted.
        return adType.getDataClass() == VastTagData.class && ((VastTagData) adType).rewardInfo != null;
    }

    @Override
    public void destroy() {
        super.destroy();
        rewardedAdListener = null;
        interstitialListener = null;
        reward = null;
    }

    @Override
    public BelvovikReward getAdReward() {
        // Returns the reward cached at the last onAdLoaded, or null after loadAd() and before the
        // next load.
        return reward;
    }

    @Override
    public void loadAd() {
        // Cleared so that getAdReward() returns null until the new ad's onAdLoaded sets it.
        reward = null;
        super.loadAd();
    }

    public void setAdListener(final BelvovikRewardedListener listener) {
        this.rewardedAdListener = listener;
        // The parent's listener becomes the internal adapter. rewardedListener is handed to
        // BelvovikActivity in show().
        super.setAdListener(this.interstitialListener);
        this.rewardedListener = new OnRewardedListener() {
            @Override
            public void onAdReward(BelvovikReward reward) {
                // Uses the listener passed to setAdListener, so a null listener means reward
                // events are dropped.
                if (listener != null) {
                    listener.onAdReward(reward);
                }
            }
        };
    }
}
