// Stand-in for the ad SDK's HtmlPageData: a full-screen HTML ad, its page.
package com.belvovik.mobileads.models;

import com.belvovik.mobileads.AdType;

import java.io.Serializable;

public class HtmlPageData extends AdType implements Serializable {
    public String html;

    public HtmlPageData(String html) {
        this.html = html;
    }
}
