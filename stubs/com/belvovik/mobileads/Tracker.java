// Stand-in for the ad SDK's Tracker: sends a tracking url.
package com.belvovik.mobileads;

public final class Tracker {
    private Tracker() {
    }

    public static void track(String url) {
        NetworkUtils.pingUrl(url);
    }
}
