// Stand-in for the ad SDK's BannerData: a banner ad, its HTML.
package com.belvovik.mobileads.models;

import com.belvovik.mobileads.AdType;

import java.io.Serializable;

public class BannerData extends AdType implements Serializable {
    public String html;

    public BannerData(String html) {
        this.html = html;
    }
}
