// Stand-in for the ad SDK's NativeAdPrivateData: a native ad as served, with its click and
// impression urls.
package com.belvovik.mobileads.models;

import com.belvovik.mobileads.AdType;

import java.io.Serializable;

public class NativeAdPrivateData extends AdType implements Serializable {
    private final NativeAdData data;
    public String clickUrl;
    public String[] impressionUrls;
    public boolean impressionsTracked;

    public NativeAdPrivateData(NativeAdData data, String clickUrl, String[] impressionUrls) {
        this.data = data;
        this.clickUrl = clickUrl;
        this.impressionUrls = impressionUrls;
    }

    public NativeAdData toNativeAdData() {
        return data;
    }
}
