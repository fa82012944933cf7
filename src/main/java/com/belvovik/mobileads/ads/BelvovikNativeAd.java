package com.belvovik.mobileads.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.belvovik.mobileads.AbstractAd;
import com.belvovik.mobileads.AdLoadListener;
import com.belvovik.mobileads.AdType;
import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.RepeatingTimer;
import com.belvovik.mobileads.Tracker;
import com.belvovik.mobileads.ViewUtils;
import com.belvovik.mobileads.models.BelvovikError;
import com.belvovik.mobileads.models.NativeAdData;
import com.belvovik.mobileads.models.NativeAdPrivateData;

/**
 * The BelvovikNativeAd allows you to retrieve native ads to put them in your app.
 */
public class BelvovikNativeAd extends AbstractAd {
    protected static final String TAG = BelvovikNativeAd.class.getSimpleName();
    private Listener listener;
    private NativeAdPrivateData nativeAd;
    private RepeatingTimer.Callback visibilityCallback;
    private RepeatingTimer visibilityTimer;
    private boolean destroyed = false;

    public BelvovikNativeAd(String zoneId) {
        super(zoneId);
    }

    public void bindView(final View view) {
        // Polls the view's visibility, fires the impression trackers once it is visible
        // and stops polling after 30 seconds without a visible view.
        visibilityCallback = new RepeatingTimer.Callback() {
            // Fixed when bindView() runs, so the 30 s timeout counts from binding.
            long startTime = System.currentTimeMillis();

            @Override
            public void onTick() {
                boolean isVisible = false;
                if (view != null && view.isShown()) {
                    // The view counts as visible only when it is shown and both sides reach the
                    // minimum visible size.
                    float minSize = ViewUtils.getMinVisibleSize(view.getContext());

                    if (view.getWidth() >= minSize && view.getHeight() >= minSize) {
                        isVisible = true;
                    }
                }

                if (isVisible) {
                    // Impression URLs are tracked on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped when the ad data already marks its impressions as tracked,
                            // so binding the same ad again does not count it again.
                            if (!nativeAd.impressionsTracked) {
                                for (String impressionTrackingUrl : nativeAd.impressionUrls) {
                                    Tracker.track(impressionTrackingUrl);
                                }
                                nativeAd.impressionsTracked = true;
                            }
                        }
                    });
                    // Polling ends at the first visible tick, so one bindView() fires the trackers
                    // at most once.
                    visibilityTimer.cancel();
                } else {
                    // 30000 ms is 30 s after binding. At one tick per 1000 ms, that is about 30
                    // checks before polling stops.
                    if (startTime + 30000 < System.currentTimeMillis()) {
                        visibilityTimer.stop();
                    }
                }
            }
        };
        // Checks visibility every 1000 ms. An earlier binding's timer is ended first.
        if (visibilityTimer != null) {
            visibilityTimer.cancel();
        }
        visibilityTimer = new RepeatingTimer(visibilityCallback, 1000);
        visibilityTimer.start();
    }

    /**
     * Requires a loaded ad. NEW_TASK is needed because the activity is started from
     * Belvovik.getContext() rather than from an activity.
     */
    public void click() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(nativeAd.clickUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Belvovik.getContext().startActivity(intent);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Stops visibility polling so no trackers fire after destroy.
        if (visibilityCallback != null) {
            visibilityCallback = null;
        }
        if (visibilityTimer != null) {
            visibilityTimer.cancel();
            visibilityTimer = null;
        }
        if (listener != null) {
            listener = null;
        }
        destroyed = true;
    }

    /**
     * Returns the last loaded ad data, or null.
     *
     * @return The last loaded ad data, or null.
     */
    public NativeAdData getLastLoadedAd() {
        return nativeAd == null ? null : nativeAd.toNativeAdData();
    }

    /**
     * Returns whether the native ad has finished loading and is ready to be rendered, or not.
     *
     * @return True if the native ad is ready, false otherwise.
     */
    public boolean isAdReady() {
        return nativeAd != null;
    }

    /**
     * Wheather the current instance has been destroyed, or not.
     *
     * @return True, if the current instace has been destroyed, false otherwise.
     */
    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Loads a new Native Ad.
     */
    public void loadAd() {
        // A destroyed instance never requests ads.
        if (destroyed) {
            Log.e("[Belvovik_SDK]", "This native ad instance already has bean destroyed.");
            return;
        }
        requestAd(new AdLoadListener() {
            @Override
            public <T extends AdType> void onAdTypeLoaded(T t) {
                // An ad of the wrong type is reported as INVALID_ZONE, and any earlier loaded ad
                // is kept.
                if (t.getDataClass() != NativeAdPrivateData.class) {
                    Log.e("[Belvovik_SDK]", "The loaded ad is of wrong type");
                    if (listener != null) {
                        listener.onAdFailedToLoad(BelvovikError.INVALID_ZONE);
                        return;
                    }
                    return;
                }
                // Replaces any earlier ad. getLastLoadedAd() and click() use this one from now on.
                nativeAd = (NativeAdPrivateData) t;
                if (listener != null) {
                    listener.onAdLoaded(nativeAd.toNativeAdData());
                }
            }

            @Override
            public void onLoadFailed(BelvovikError error) {
                if (listener != null) {
                    listener.onAdFailedToLoad(error);
                }
            }
        });
    }

    public void setAdListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The NativeAdListener interface provides you with callbacks to know if native ad loading
     * has succeeded or failed.
     */
    public interface Listener {
        /**
         * This method will trigger when an error has occurred while creating the
         * native ad data.
         *
         * @param error The error that occurred.
         */
        void onAdFailedToLoad(BelvovikError error);

        /**
         * This method will trigger when a native ad has been loaded without errors.
         */
        void onAdLoaded(NativeAdData nativeAdData);
    }
}
