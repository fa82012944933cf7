// Stand-in for the ad SDK's entry point (com.belvovik.mobileads.Belvovik). The ad network is not
// rebuilt: no zone has an ad unless a test hands one to it with serveAd().
package com.belvovik.mobileads;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.HashMap;
import java.util.Map;

public final class Belvovik {
    private static Context context;
    /**
     * Ads handed to zones by serveAd(); AbstractAd.requestAd() answers NO_AD for any other zone.
     */
    static final Map<String, AdType> servedAds = new HashMap<>();

    private Belvovik() {
    }

    public static void initialize(Context context) {
        Belvovik.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Test mode is on for debuggable builds of the app.
     */
    public static boolean isTestMode() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Used only by tests: every later request for zoneId gets ad (null takes it back).
     */
    public static void serveAd(String zoneId, AdType ad) {
        if (ad == null) {
            servedAds.remove(zoneId);
        } else {
            servedAds.put(zoneId, ad);
        }
    }
}
