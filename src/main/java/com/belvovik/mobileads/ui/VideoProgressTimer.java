package com.belvovik.mobileads.ui;

import com.belvovik.mobileads.ProgressTimer;

/**
 * Tracks video progress for callbacking.
 *
 */
public final class VideoProgressTimer extends ProgressTimer {
    final VideoAdView adView;
    int skipOffset;
    int durationSeconds = -1;
    boolean waitingForSkip;

    /**
     * Requires vastTag and vastTag.video to be set.
     */
    public VideoProgressTimer(final VideoAdView videoAdView) {
        super();

        adView = videoAdView;
        // hide skip button during skip delay
        skipOffset = Math.round(adView.vastTag.video.skipOffset / 1000);
        // do not hide skip button if delay is
        // not defined
        waitingForSkip = skipOffset > 0;
    }

    @Override
    public void onTick(final int seconds) {
        // The duration is read once, on the first tick.
        if (durationSeconds == -1) {
            // get and update video duration
            durationSeconds = Math.round(adView.videoView.getDuration() / 1000f);
        }
        // update progress
        adView.progressView.setProgress(durationSeconds - seconds);
        // track skip
        if (waitingForSkip) {
            // The skip button appears once the tick reaches the offset, and only while the
            // controls are visible. If they are hidden, setIsControlsVisible shows it later
            // through canSkip.
            if (seconds >= skipOffset) {
                // allow skipping
                waitingForSkip = false;
                adView.skipEnabled = true;
                // show if controls must be visible
                if (adView.controlsVisible) {
                    adView.fadeIn(adView.skipView);
                }
            }
        }
    }
}
