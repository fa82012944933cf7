// Stand-in for the ad SDK's full-screen ad screen. It shows the ad in its intent: an HTML page in
// an AdWebView, or a VAST video (the zone's cached file) in a VideoAdView; it tells the listeners
// that the ad opened and closed, and gives a rewarded video's reward once the video completes.
package com.belvovik.mobileads;

import android.app.Activity;
import android.os.Bundle;

import com.belvovik.mobileads.ads.BelvovikRewardedVideo;
import com.belvovik.mobileads.listeners.BelvovikListener;
import com.belvovik.mobileads.listeners.OnRewardedListener;
import com.belvovik.mobileads.models.HtmlPageData;
import com.belvovik.mobileads.models.VastTagData;
import com.belvovik.mobileads.ui.VideoAdView;
import com.belvovik.mobileads.ui.VideoProgressTimer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BelvovikActivity extends Activity {
    private static final Map<Integer, BelvovikListener> listeners = new HashMap<>();
    private static final Map<Integer, OnRewardedListener> rewardedListeners = new HashMap<>();
    private static boolean displaying = false;

    private BelvovikListener listener;
    private OnRewardedListener rewardedListener;
    private boolean rewardGiven = false;

    public static void setListeners(BelvovikListener listener, OnRewardedListener rewardedListener, int viewHash) {
        listeners.put(viewHash, listener);
        rewardedListeners.put(viewHash, rewardedListener);
    }

    public static void removeListeners(int viewHash) {
        listeners.remove(viewHash);
        rewardedListeners.remove(viewHash);
    }

    public static boolean isDisplaying() {
        return displaying;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displaying = true;
        final int viewHash = getIntent().getIntExtra("com.belvovik.mobileads.view_hash_extra", 0);
        listener = listeners.get(viewHash);
        rewardedListener = rewardedListeners.get(viewHash);
        AdType adType = getIntent().getParcelableExtra(AdType.class.getSimpleName());
        if (adType instanceof HtmlPageData) {
            AdWebView webView = new AdWebView(this, new AdWebView.Listener() {
                @Override
                public void onClose() {
                    finish();
                }

                @Override
                public String onUrlClicked(String url) {
                    if (BelvovikBrowser.isBrowserUrl(url)) {
                        BelvovikBrowser.open(BelvovikActivity.this, url, viewHash);
                    } else if (BelvovikBrowser.isExternalUrl(url)) {
                        BelvovikBrowser.openExternal(BelvovikActivity.this, url);
                    }
                    if (listener != null) {
                        listener.onAdLeftApplication();
                    }
                    return null;
                }
            });
            webView.loadDataWithBaseURL(null, ((HtmlPageData) adType).html, "text/html", "utf-8", null);
            setContentView(webView);
        } else if (adType instanceof VastTagData) {
            final String zoneId = getIntent().getStringExtra("com.belvovik.mobileads.AbstractAd.AD_ZONE_TAG");
            final boolean rewarded = getIntent().getBooleanExtra(BelvovikRewardedVideo.class.getSimpleName(), false);
            final VideoAdView adView = new VideoAdView(this);
            adView.setId(R.id.videoAdView);
            adView.vastTag = (VastTagData) adType;
            adView.assetUri = getSharedPreferences(VideoAdView.TAG, MODE_PRIVATE).getString(zoneId + "vd", "");
            adView.videoView.setProgressTimer(new VideoProgressTimer(adView));
            adView.videoView.setVideoPath(new File(FileUtils.getCacheDir(this), zoneId + "vd").getPath());
            adView.setListener(new VideoAdView.VideoAdListener() {
                @Override
                public void onVideoReady() {
                }

                @Override
                public void onVideoResumed() {
                    // Runs after a skip and after the video completed (state 5): only the latter earns the reward.
                    if (rewarded && !rewardGiven && adView.hasReward() && rewardedListener != null && adView.videoView.getCurrentState() == 5) {
                        rewardGiven = true;
                        rewardedListener.onAdReward(adView.vastTag.rewardInfo.getReward());
                    }
                }

                @Override
                public void onVideoPaused() {
                }

                @Override
                public void onOpenUrl() {
                    if (listener != null) {
                        listener.onAdLeftApplication();
                    }
                }

                @Override
                public void onBrowserClosed() {
                }
            });
            setContentView(adView);
            if (savedInstanceState == null) {
                adView.playVideo();
            }
        }
        if (savedInstanceState == null && listener != null) {
            listener.onAdOpened();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        displaying = false;
        if (isFinishing() && listener != null) {
            listener.onAdClosed();
        }
    }
}
