// Stand-in for the ad SDK's OnRewardedListener: told the reward once a rewarded video completes.
package com.belvovik.mobileads.listeners;

import com.belvovik.mobileads.models.BelvovikReward;

public interface OnRewardedListener {
    void onAdReward(BelvovikReward reward);
}
