// Stand-in for the ad SDK's BelvovikListener: events of a banner or interstitial ad.
package com.belvovik.mobileads.listeners;

import com.belvovik.mobileads.models.BelvovikError;

public interface BelvovikListener {
    void onAdClosed();

    void onAdOpened();

    void onAdLeftApplication();

    void onAdLoaded();

    void onAdFailedToLoad(BelvovikError error);
}
