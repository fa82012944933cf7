// Stand-in for the ad SDK's BelvovikRewardedListener: events of a rewarded video ad.
package com.belvovik.mobileads.listeners;

import com.belvovik.mobileads.models.BelvovikError;
import com.belvovik.mobileads.models.BelvovikReward;

public interface BelvovikRewardedListener extends OnRewardedListener {
    void onAdClosed();

    void onAdOpened();

    void onAdLeftApplication();

    void onAdLoaded(BelvovikReward reward);

    void onAdFailedToLoad(BelvovikError error);
}
