// Stand-in for the ad SDK's AdLoadListener: the answer to AbstractAd.requestAd().
package com.belvovik.mobileads;

import com.belvovik.mobileads.models.BelvovikError;

public interface AdLoadListener {
    <T extends AdType> void onAdTypeLoaded(T t);

    void onLoadFailed(BelvovikError error);
}
