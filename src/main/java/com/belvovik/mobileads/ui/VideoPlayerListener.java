package com.belvovik.mobileads.ui;

import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvovik.mobileads.NetworkUtils;
import com.belvovik.mobileads.R;
import com.belvovik.mobileads.models.TrackingEvent;

/**
 * Listens to {@link CustomVideoView} for events.
 */
public final class VideoPlayerListener implements CustomVideoView.Listener {
    /**
     * Every callback reads and updates this view's package fields directly.
     */
    final VideoAdView adView;

    public VideoPlayerListener(final VideoAdView videoAdView) {
        adView = videoAdView;
    }

    /**
     * Video is prepared.
     */
    @Override
    public void onPrepared() {
        // update maximum progress value
        adView.progressView.setProgressMax(Math.round(adView.videoView.getDuration() / 1000f));
        // The maximum is in whole seconds, for example 15,400 ms gives 15.
        if (adView.listener != null) {
            adView.listener.onVideoReady();
        }
    }

    /**
     * Video is completed.
     */
    @Override
    public void onCompletion() {
        if (adView.videoView != null) {
            // cancel previous hide controls events
            adView.cancelHideControls();
            // hide controls
            adView.setIsControlsVisible(false);
            // track complete event
            adView.trackEvents(TrackingEvent.Type.COMPLETE);

            // show redirect button if available
            if (!adView.hasEndCard() && adView.redirectButton.getVisibility() != View.VISIBLE) {
                adView.redirectButton.setVisibility(View.VISIBLE);
            }

            // display end card
            if (adView.hasEndCard()) {
                adView.showEndCard(adView.vastTag.endCard);
            } else {
                // add play button
                if (adView.playButton == null) {
                    // play button
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);

                    // create button
                    adView.playButton = new AppCompatImageView(adView.getContext());
                    adView.playButton.setImageResource(R.drawable.ic_play);
                    adView.playButton.setLayoutParams(params);
                    adView.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adView.playButton.setVisibility(View.GONE);
                            adView.videoView.startPlayback();
                        }
                    });
                    // add to layout
                    adView.addView(adView.playButton);
                }
                // show again
                adView.playButton.setVisibility(View.VISIBLE);
            }

            // Skipping becomes enabled 1.5 s after completion, whether or not the end card is shown.
            adView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adView.skipEnabled = true;
                    // enable skipping after a short delay
                    // make sure video is still attached to current ad view
                    if (adView.videoView != null) {
                        if (adView.listener != null) {
                            adView.listener.onVideoResumed();
                        }
                    }
                }
            }, 1500);

            // Set on completion, so impression urls are not sent again on replay.
            adView.startTracked = true;
        }
    }

    @Override
    public void onPlaybackStarted() {
        adView.setIsControlsVisible(true);
        if (adView.vastTag == null) {
            throw new IllegalStateException("VAST tag has not been set up");
        }
        // During playback, the redirect button is shown only with a click-through url and no end
        // card.
        if (adView.vastTag.video != null && adView.vastTag.video.videoClicks != null
                && !TextUtils.isEmpty(adView.vastTag.video.videoClicks.clickThrough) && !adView.hasEndCard()) {
            adView.redirectButton.setVisibility(View.VISIBLE);
        } else {
            adView.redirectButton.setVisibility(View.GONE);
        }

        // track start event
        if (!adView.startTracked) {
            if (adView.vastTag != null && adView.vastTag.video != null) {
                String[] impressionUrls = adView.vastTag.impressionUrls;
                if (impressionUrls != null && impressionUrls.length != 0) {
                    // fire event
                    for (String impressionUrl : impressionUrls) {
                        NetworkUtils.pingUrl(adView.replaceMacros(impressionUrl));
                    }
                }
            }
        }
        if (adView.listener != null) {
            adView.listener.onVideoResumed();
        }

        // Restarts the 2 s timer that hides the controls.
        adView.cancelHideControls();
        adView.postDelayed(adView.hideControlsTask, 2000);

        // track event
        adView.trackEvents(TrackingEvent.Type.START);
    }
}
