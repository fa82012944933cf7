// Stand-in for the ad SDK's NativeAdData: what the app shows of a native ad.
package com.belvovik.mobileads.models;

import java.io.Serializable;

public class NativeAdData implements Serializable {
    public final String title;
    public final String description;
    public final String callToAction;

    public NativeAdData(String title, String description, String callToAction) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
    }
}
