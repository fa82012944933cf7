// Stand-in for the ad SDK's AdReward: a video ad's reward and whether it is enabled.
package com.belvovik.mobileads.models;

import java.io.Serializable;

public class AdReward implements Serializable {
    public boolean enabled;
    private final BelvovikReward reward;

    public AdReward(boolean enabled, BelvovikReward reward) {
        this.enabled = enabled;
        this.reward = reward;
    }

    public BelvovikReward getReward() {
        return reward;
    }
}
