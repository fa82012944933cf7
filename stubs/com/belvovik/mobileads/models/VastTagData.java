// Stand-in for the ad SDK's VastTagData: a VAST video ad (video, end card, reward, impressions).
package com.belvovik.mobileads.models;

import com.belvovik.mobileads.AdType;

import java.io.Serializable;

public class VastTagData extends AdType implements Serializable {
    public VideoData video;
    public EndCardData endCard;
    public AdReward rewardInfo;
    public String[] impressionUrls;

    public boolean isRewarded() {
        return rewardInfo != null;
    }
}
