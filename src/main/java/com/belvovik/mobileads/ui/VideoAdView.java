/*
 * Shows a VAST video ad inside a RelativeLayout inflated from video_ad_view: a video view with
 * skip, mute, redirect and progress controls, plus an end card built on demand from HTML, an
 * iframe source or an image. User actions and playback changes are sent as pings to tracking urls,
 * with macros filled in. The urls come from the video's events or, while it is showing, the end
 * card's events, and an optional VideoAdListener is told as well. Detach, visibility and focus
 * changes pause playback and remember whether to resume. SavedState carries the tag, macro inputs,
 * playback position and end card state across recreation. Static helpers keep one downloaded media
 * file per zone in the cache directory, with a SharedPreferences timestamp valid for one hour;
 * vastTag must be set before controls are shown or the skip or redirect button is tapped.
 */
package com.belvovik.mobileads.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovik.mobileads.AdWebView;
import com.belvovik.mobileads.BelvovikBrowser;
import com.belvovik.mobileads.Animations;
import com.belvovik.mobileads.FileUtils;
import com.belvovik.mobileads.Fonts;
import com.belvovik.mobileads.ImageLoader;
import com.belvovik.mobileads.NetworkUtils;
import com.belvovik.mobileads.R;
import com.belvovik.mobileads.StringUtils;
import com.belvovik.mobileads.models.AdReward;
import com.belvovik.mobileads.models.EndCardData;
import com.belvovik.mobileads.models.MediaSourceData;
import com.belvovik.mobileads.models.TrackingEvent;
import com.belvovik.mobileads.models.VastTagData;
import com.belvovik.mobileads.models.VideoData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;

/**
 * Class covers video and companion ads.
 */
public class VideoAdView extends RelativeLayout {
    /**
     * Lets know about events
     */
    public interface VideoAdListener {
        void onVideoReady();
        /**
         * Called each time playback starts, including replays; after a skip; and again 1.5 s after
         * playback completes if the video view is still present.
         */
        void onVideoResumed();
        void onVideoPaused();
        /**
         * Called when a click url is opened: just before the in-app browser opens, or just after
         * the url is handed to an external app.
         */
        void onOpenUrl();
        /**
         * Reached through browserCallback.onClosed once the in-app browser opened by this view
         * reports that it closed.
         */
        void onBrowserClosed();
    }

    /**
     * Also used as the SharedPreferences file name for the video cache, so renaming the class
     * changes the file and entries saved under the old name are no longer read.
     */
    public static final String TAG = VideoAdView.class.getSimpleName();
    /**
     * Preferences holding cached video urls and timestamps
     */
    private static final String PREFERENCES_NAME = TAG;
    /**
     * Last measured video download speed, used to pick a bitrate by file size
     */
    private static float cacheSpeed = -1;
    /**
     * A random integer from 0 to 99,999,999 put in place of [CACHEBUSTING]; it stays fixed for
     * this view and is restored from SavedState, so every ping of one ad carries the same value.
     */
    private String cacheBuster = String.valueOf((int) (Math.random() * 1E08));


    /**
     * Asset uri reported in tracking urls
     */
    public String assetUri = null;
    /**
     * Allow skipping of ad after or not.
     */
    public boolean skipEnabled = false;
    /**
     * Keeps the value whether image controls visible or not.
     */
    boolean controlsVisible = true;
    // state
    private boolean resumeOnAttach = false;
    /**
     * Video start event tracked or not.
     */
    boolean startTracked = false;
    /**
     * Position to seek to when playback starts.
     */
    private int seekPosition = -1;
    /**
     * Used to pause or resume video.
     */
    private boolean paused = true;
    /**
     * Button used to show video again.
     */
    AppCompatImageView playButton;
    /**
     * View which shows the remaining playback time.
     */
    public CircleProgress progressView;
    /**
     * Parsed VAST tag of the ad.
     */
    public VastTagData vastTag;

    /**
     * Lets know about events
     */
    public VideoAdListener listener;
    /**
     * Key under which browserCallback is registered with BelvovikBrowser. It is kept across instance
     * state.
     */
    int callbackId;
    /**
     * View used to show the video data
     */
    public CustomVideoView videoView;
    /**
     * Button used to skip the video.
     */
    TextView skipView;
    /**
     * Button used to redirect to video url.
     */
    Button redirectButton;
    /**
     * View which shows end card.
     */
    View endCardView;

    /**
     * Mute toggle whose icon is swapped in clickListener to show the action the next tap will
     * take: ic_unmute while muted, ic_mute while sound is on.
     */
    private ImageView muteView;

    /**
     * One handler shared by the skip, redirect and mute buttons, told apart by view id; bindViews
     * attaches it to each of them.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.skipButton) {
                // Skip only acts when an end card exists and skipEnabled is set; otherwise the tap
                // does nothing. Rewinding to 0 means the end card's replay button later starts the
                // video from the beginning.
                if (canSkip()) {
                    videoView.pausePlayback();
                    videoView.seekToPosition(0);
                    if (listener != null) {
                        listener.onVideoResumed();
                    }
                    // track complete event
                    trackEvents(TrackingEvent.Type.COMPLETE);
                    // COMPLETE is tracked just before this call, while the end card is still
                    // hidden, so it goes to the video's tracking urls and not to the end card's.
                    showEndCard(vastTag.endCard);
                }
            } else if (id == R.id.redirectButton) {
                // Unlike the skip branch, which reaches the same exception through hasEndCard,
                // redirect checks the tag itself before reading the click-through url.
                if (vastTag == null) {
                    throw new IllegalStateException("VAST tag has not been set up");
                }
                // Nothing happens when the video has no click-through url, or when BelvovikBrowser
                // treats the url as neither a browser url nor an external url.
                if (vastTag.video != null && vastTag.video.videoClicks != null
                        && !TextUtils.isEmpty(vastTag.video.videoClicks.clickThrough)){
                    final String url = vastTag.video.videoClicks.clickThrough;
                    if (BelvovikBrowser.isBrowserUrl(url)) {
                        if (listener != null) {
                            listener.onOpenUrl();
                        }
                        // The callback is registered under callbackId before the browser opens, so
                        // its onClosed can reach this view's listener.
                        BelvovikBrowser.setCallback(browserCallback, callbackId);
                        BelvovikBrowser.open(getContext(), url, callbackId);
                    } else if (BelvovikBrowser.isExternalUrl(url)) {
                        BelvovikBrowser.openExternal(getContext(), url);
                        if (listener != null) {
                            listener.onOpenUrl();
                        }
                    }
                }
            } else if (id == R.id.muteButton) {
                // Sound state is read from the video view, not kept here. The MUTE or UNMUTE event
                // goes to whichever list trackEvents picks, so with the end card showing it uses
                // the end card's urls.
                if (videoView.soundOn) {
                    videoView.mute();
                    muteView.setImageResource(R.drawable.ic_unmute);
                    trackEvents(TrackingEvent.Type.MUTE);
                } else {
                    videoView.unmute();
                    muteView.setImageResource(R.drawable.ic_mute);
                    trackEvents(TrackingEvent.Type.UNMUTE);
                }
            }
        }
    };

    /** BelvovikBrowser callback.
     */
    BelvovikBrowser.Callback browserCallback = new BelvovikBrowser.Callback() {
        @Override
        public boolean shouldClose() {
            return true;
        }

        @Override
        public void onClosed() {
            if (listener != null) {
                listener.onBrowserClosed();
            }
        }
    };

    /**
     * Inflates the layout into this view itself, then binds the children; bindViews must run
     * before the layout params and font lines below, because it is what assigns videoView and
     * skipView.
     */
    public VideoAdView(Context context) {
        super(context);

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.video_ad_view, this);
        bindViews();
        // create the layout params that will be used to define
        // VideoView, then display the video
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Full size and centred, so the video keeps the middle of the ad; onSizeChanged relies on
        // this when it measures the space above the video.
        params.gravity = Gravity.CENTER;
        // set layout parameters to the VideoView
        videoView.setLayoutParams(params);
        skipView.setTypeface(Fonts.getLabelFont(getContext()));
    }

    /**
     * Creates a web view showing html content or loading a url
     * @param htmlString content or url
     * @return view
     */
    private View createContentView(String htmlString) {
        // Urls clicked in the end card web view are routed the same way as the redirect button.
        // The difference is that the callback key comes from the hosting Activity's intent extra,
        // not from callbackId, so the context must be an Activity.
        AdWebView webView = new AdWebView(getContext(), new AdWebView.Listener() {
            @Override
            public void onClose() {
            }

            @Override
            public String onUrlClicked(String url) {
                int callbackID = ((Activity) getContext()).getIntent().getIntExtra("com.belvovik.mobileads.view_hash_extra", 0);
                if (BelvovikBrowser.isBrowserUrl(url)) {
                    if (listener != null) {
                        listener.onOpenUrl();
                    }
                    BelvovikBrowser.setCallback(browserCallback, callbackID);
                    BelvovikBrowser.open(getContext(), url, callbackID);
                } else if (BelvovikBrowser.isExternalUrl(url)) {
                    BelvovikBrowser.openExternal(getContext(), url);
                    if (listener != null) {
                        listener.onOpenUrl();
                    }
                }
                return null;
            }
        });
        // A string that URLUtil accepts as a url is loaded directly; anything else is loaded as
        // inline HTML markup in UTF-8.
        if (URLUtil.isValidUrl(htmlString)) {
            webView.loadUrl(htmlString);
        } else {
            webView.loadDataWithBaseURL("blarg://ignored", htmlString, "text/html", "utf-8", "");
        }
        return webView;
    }

    void trackEvents(int event) {
        // Event id 0 is ignored. While the end card is visible, events go only to the end card's
        // list; otherwise they go to the video's list, and only when a tag and a video are set.
        if (event == 0) {
            return;
        }

        if (isEndCardVisible()) {
            if (hasEndCard()) {
                // track event
                fireTrackingEvents(event, vastTag.endCard.trackingEvents);
            }
        } else if (vastTag != null && vastTag.video != null) {
            // track event
            fireTrackingEvents(event, vastTag.video.trackingEvents);
        }
    }

    /**
     * Each entry's name is turned into an id with TrackingEvent.Type.fromName and compared with
     * the event. Every match is pinged, so duplicate names send duplicate pings, and macros are
     * filled in at the moment of sending.
     */
    private void fireTrackingEvents(int event, TrackingEvent[] trackingEvents) {
        if (trackingEvents != null) {
            for (TrackingEvent trackingEvent: trackingEvents) {
                final int trackingEventId = TrackingEvent.Type.fromName(trackingEvent.name);
                if (trackingEventId == event) {
                    NetworkUtils.pingUrl(replaceMacros(trackingEvent.url));
                }
            }
        }
    }

    /**
     * Animate and fade in the view
     * @param view view that tries to become visible
     */
    void fadeIn(final View view) {
        // if context is null or view is visible, do not animate
        if (view == null || view.getContext() == null || view.getVisibility() == View.VISIBLE) {
            return;
        }
        float from = 0f;

        // If an alpha animation is attached and has started, the new fade begins at its current
        // alpha so the view does not jump; e.g. an attached animation now at alpha 0.3 makes this
        // one run from 0.3 to 1 over 500 ms.
        if (view.getAnimation() != null && view.getAnimation() instanceof AlphaAnimation) {
            AlphaAnimation running = (AlphaAnimation) view.getAnimation();
            if (running.getStartTime() > 0) {
                Transformation transformation = new Transformation();
                running.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);

                from = transformation.getAlpha();
            }
        }

        AlphaAnimation anim = new AlphaAnimation(from, 1f);
        anim.setDuration(500);
        anim.setAnimationListener(new Animations.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });

        // Made visible before the animation starts, since a view that is not VISIBLE does not draw
        // it; the end listener sets VISIBLE again.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(anim);
    }

    /**
     * Mirror of fadeIn but three times slower, 1500 ms. The view stays VISIBLE while it fades and
     * becomes GONE only in the end listener, so the layout does not shift until the fade has
     * finished.
     */
    private void fadeOut(final View view) {
        // if context is null or view is not visible, do not animate
        if (view == null || view.getContext() == null || view.getVisibility() != View.VISIBLE) {
            return;
        }

        float from = 1f;

        if (view.getAnimation() != null && view.getAnimation() instanceof AlphaAnimation) {
            AlphaAnimation running = (AlphaAnimation) view.getAnimation();
            if (running.getStartTime() > 0) {
                Transformation transformation = new Transformation();
                running.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);

                from = transformation.getAlpha();
            }
        }

        // display animation for visible state
        AlphaAnimation anim = new AlphaAnimation(from, 0f);
        anim.setDuration(1500);
        anim.setAnimationListener(new Animations.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(anim);
    }

    void showEndCard(EndCardData data) {
        // The end card is built once and then reused; null data does nothing. Content is chosen in
        // this order: HTML resource, iframe resource, then a static resource whose creative type
        // starts with "image". If none applies, endCardView stays null and a later call tries
        // again.
        if (data != null) {
            if (endCardView == null) {
                FrameLayout endCardLayout = null;
                View contentView = null;
                if (!TextUtils.isEmpty(data.htmlResource)) {
                    contentView = createContentView(data.htmlResource);
                } else if (!TextUtils.isEmpty(data.iframeResource)) {
                    contentView = createContentView(data.iframeResource);
                } else if (data.staticResource != null && data.staticResource.creativeType != null
                        && data.staticResource.creativeType.startsWith("image")) {
                    // image end card with a loading indicator behind it
                    FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    progressParams.gravity = Gravity.CENTER;
                    ProgressBar progressBar = new ProgressBar(getContext());
                    progressBar.setLayoutParams(progressParams);
                    final ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    final String clickUrl = data.clickThrough;
                    // The click listener is attached only in the completion Runnable given to
                    // ImageLoader.LoadThread, so the image cannot be clicked before it has loaded;
                    // a null or empty click url leaves it unclickable.
                    new ImageLoader.LoadThread(data.staticResource.url, imageView, new Runnable() {
                        @Override
                        public void run() {
                            // make the image clickable once loaded
                            if (clickUrl != null && clickUrl.length() > 0) {
                                imageView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openUrl(clickUrl);
                                    }
                                });
                            }
                        }
                    }).start();
                    RelativeLayout imageLayout = new RelativeLayout(getContext());
                    imageLayout.setBackgroundColor(Color.BLACK);
                    // Being clickable, the layout consumes touches so they do not reach the views
                    // beneath the end card. The progress bar is added first, so the loaded image
                    // is drawn over it.
                    imageLayout.setClickable(true);
                    imageLayout.addView(progressBar);
                    imageLayout.addView(imageView);
                    contentView = imageLayout;
                }
                if (contentView != null) {
                    endCardLayout = new FrameLayout(getContext());
                    endCardLayout.addView(contentView);
                    // replay button in the top left corner
                    int spacing = getResources().getDimensionPixelOffset(R.dimen.icon_spacing);
                    LayoutParams replayParams = new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    replayParams.addRule(ALIGN_PARENT_TOP);
                    replayParams.addRule(ALIGN_PARENT_LEFT);
                    ImageView replayButton = new ImageView(getContext());
                    replayButton.setImageResource(R.drawable.ic_refresh);
                    replayButton.setLayoutParams(replayParams);
                    replayButton.setPadding(spacing, spacing, spacing, spacing);
                    // set replay listener
                    replayButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // REWIND is tracked while the end card is still visible, so the end
                            // card's urls receive it; the video is then restarted and the card
                            // hidden, which sends later events back to the video's list.
                            trackEvents(TrackingEvent.Type.REWIND);
                            // resume video
                            videoView.startPlayback();
                            // hide url view after resuming
                            endCardView.setVisibility(GONE);
                        }
                    });
                    endCardLayout.addView(replayButton);
                }
                endCardView = endCardLayout;
                if (endCardView == null) {
                    return;
                }
                // Added hidden and then made visible below, so a new card and a reused one both
                // reach VISIBLE through the same line.
                endCardView.setVisibility(GONE);
                // add full screen size video view to main layout
                final LayoutParams params = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                addView(endCardView, params);
            }
            // only show url if given
            endCardView.setVisibility(VISIBLE);
        }
    }

    /**
     * Opens a click url in the ad browser or an external app.
     */
    private void openUrl(String url) {
        // Same routing as the redirect button: the listener is told before the in-app browser
        // opens and after an external app is asked to handle the url.
        if (BelvovikBrowser.isBrowserUrl(url)) {
            if (listener != null) {
                listener.onOpenUrl();
            }
            BelvovikBrowser.setCallback(browserCallback, callbackId);
            BelvovikBrowser.open(getContext(), url, callbackId);
        } else if (BelvovikBrowser.isExternalUrl(url)) {
            BelvovikBrowser.openExternal(getContext(), url);
            if (listener != null) {
                listener.onOpenUrl();
            }
        }
    }

    private boolean isEndCardVisible() {
        // Decides which tracking list and which macro values are used. It is true only while a
        // built card is VISIBLE, and false again after replay hides it.
        return endCardView != null && endCardView.getVisibility() == VISIBLE;
    }

    /**
     * Clears any previous cache for zoneId, picks one media file, and downloads it to
     * "<zoneId>vd". It then writes videoUrl to "<zoneId>vst". The url is committed before
     * the download and the timestamp only after it, so a failed download leaves no valid cache.
     */
    public static void cacheVideo(String zoneId, VastTagData vastData, String videoUrl, Context context) throws IOException {
        // Clearing first removes stale entries and files for the zone, even when the tag has no
        // media files and nothing new gets cached.
        clearCache(zoneId, context);

        if (vastData != null && vastData.video != null &&
                vastData.video.mediaFiles != null && vastData.video.mediaFiles.length != 0) {

            int availableMediaFileIndex = 0;

            // select video bitrate from medium
            VideoData videoData = vastData.video;
            if (videoData != null) {
                MediaSourceData[] mediaFiles = videoData.mediaFiles;
                if (mediaFiles != null && mediaFiles.length != 0) {
                    // With one file it is used directly. With several, the array is sorted in
                    // place, which also reorders vastData's own list, and index 0 of the sorted
                    // order is the fallback; with no measured speed, meaning cacheSpeed at or
                    // below 0, the fallback is kept and no headers are requested.
                    if (mediaFiles.length == 1) {
                        availableMediaFileIndex = 0;
                    } else {
                        Arrays.sort(mediaFiles);
                        if (cacheSpeed > 0) {
                            double availableSize = 0;
                            for (int i = 0; i < mediaFiles.length; i++) {
                                // Each candidate costs one header request. A file qualifies when
                                // its size is under ten seconds of the last measured speed, and a
                                // qualifier replaces the pick only if its bitrate is higher. E.g.
                                // at 500,000 bytes/s the limit is 5,000,000 bytes: a
                                // 4,000,000-byte file beats a lower-bitrate fallback, while a
                                // 6,000,000-byte file never does.
                                String contentLength = NetworkUtils.requestHeaders(new URL(mediaFiles[i].url)).getHeader("Content-Length");
                                // A file of unknown size is not picked.
                                availableSize = contentLength == null ? Double.MAX_VALUE : Double.parseDouble(contentLength);
                                // assume we can download medium file within 10 seconds
                                if (availableSize < cacheSpeed * 10f) {
                                    // can download
                                    // replace with higher bitrate media
                                    if (mediaFiles[i].bitrate > mediaFiles[availableMediaFileIndex].bitrate) {
                                        // we can do this
                                        availableMediaFileIndex = i;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            MediaSourceData selectedMediaFile = vastData.video.mediaFiles[availableMediaFileIndex];
            SharedPreferences sharedPreferences = context.getApplicationContext()
                    .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            File cacheFile = null;
            // save medium file as cache
            editor.putString(zoneId + "vd", selectedMediaFile.url);
            editor.commit();
            // Timing starts after the preference commit, so the measured speed covers only opening
            // the stream and copying it.
            long timer = System.currentTimeMillis();

            try {
                cacheFile = new File(FileUtils.getCacheDir(context), zoneId + "vd");
                FileUtils.copyStream(new URL(selectedMediaFile.url).openStream(),
                        new FileOutputStream(cacheFile));
                editor.putLong(zoneId + "tm", System.currentTimeMillis());
                editor.commit();
            } finally {
                // Speed is measured even when the copy threw, using however many bytes reached the
                // file. E.g. 6,000,000 bytes in 3,000 ms gives 2,000,000 bytes/s, which lets the
                // next call pick files under 20,000,000 bytes. Only when no file exists is the
                // speed reset to -1, which turns off size-based selection.
                if (cacheFile != null && cacheFile.exists()) {
                    timer = System.currentTimeMillis() - timer;
                    cacheSpeed = cacheFile.length() / (timer / 1000f);
                } else {
                    cacheSpeed = -1;
                }
            }
            // Reached only when the download did not throw, since an exception in the try block
            // propagates after the finally block; so the vst file is written only beside a
            // completed video file.
            cacheFile = new File(FileUtils.getCacheDir(context), zoneId + "vst");
            // cache vast
            FileUtils.copyStream(new ByteArrayInputStream(videoUrl.getBytes("UTF-8")),
                    new FileOutputStream(cacheFile));
        }
    }

    public static boolean isCacheValid(String zoneId, Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        // A missing timestamp reads as -1, which counts as expired, so a zone that was never
        // cached or whose download failed is cleared and reported invalid. E.g. a timestamp of
        // 1,000,000 ms stays valid until the clock passes 4,600,000 ms.
        final long timestamp = sharedPreferences.getLong(zoneId + "tm", -1);
        // cache is valid for 1 hour
        if (System.currentTimeMillis() > (timestamp + 1 * 60 * 60 * 1000)) {
            // cache expired
            clearCache(zoneId, context);
            return false;
        }
        return true;
    }

    /**
     * True when zoneId has a valid cache entry whose video file is there.
     */
    public static boolean isVideoReady(String zoneId, Context context) {
        // isCacheValid runs first and clears an expired zone, so this check can delete files as a
        // side effect.
        return isCacheValid(zoneId, context) && new File(FileUtils.getCacheDir(context), zoneId + "vd").exists();
    }

    public static void clearCache(String zoneId, Context context) {
        // Removes both preference keys in one commit and deletes both cache files; keys or files
        // that are missing are skipped, so calling this on an empty zone changes nothing.
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(zoneId + "vd");
        editor.remove(zoneId + "tm");
        editor.commit();

        // clear files
        final File cacheDir = FileUtils.getCacheDir(context);
        if (cacheDir.exists()) {
            File cacheFile = null;
            // video vast
            cacheFile = new File(cacheDir, zoneId + "vst");
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            // video file
            cacheFile = new File(cacheDir, zoneId + "vd");
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        }
    }

    /**
     * Values are inserted through replaceAll, where '$' and '\' in a replacement string are read
     * as group references and escapes, so the end card's markup is quoted.
     */
    String replaceMacros(String input) {
        String result = input;
        // cachebusting
        result = result.replaceAll("\\[CACHEBUSTING\\]", cacheBuster);
        // [CACHEBUSTING] is replaced in every case. [CONTENTPLAYHEAD] and [ASSETURI] take end card
        // values while the end card is visible, and video values otherwise.
        if (isEndCardVisible()) {
            // exclude Contentplayhead if using endcard
            result = result.replaceAll("\\[CONTENTPLAYHEAD\\]", "");
            // assetUri
            String endCardAssetUri = vastTag.endCard.htmlResource;
            // The asset is the first non-empty value of the HTML resource, the iframe resource and
            // the static resource url, the same order showEndCard uses when it builds the card.
            if (TextUtils.isEmpty(endCardAssetUri)) {
                endCardAssetUri = vastTag.endCard.iframeResource;
            }
            if (TextUtils.isEmpty(endCardAssetUri)) {
                endCardAssetUri = vastTag.endCard.staticResource.url;
            }
            result = result.replaceAll("\\[ASSETURI\\]", Matcher.quoteReplacement(endCardAssetUri));
        } else {
            // contentplayhead
            String contentPlayhead;
            // Without a video view the playhead macro is replaced with nothing.
            if (videoView == null) {
                contentPlayhead = "";
            } else {
                // format position as hours:minutes:seconds.millis
                long position = videoView.getCurrentPosition();
                StringBuilder builder = new StringBuilder(20);
                String sign = "";
                // A negative position is made positive and given a leading '-', so the parts below
                // are computed from a non-negative value.
                if (position < 0L) {
                    sign = "-";
                    position = Math.abs(position);
                }
                // Each part comes from division and remainder and is passed to
                // StringUtils.appendPadded with a separator and a width of 0, 2, 2 or 3. E.g.
                // 3,723,456 ms gives 1 hour, 2 minutes (123,456 / 60,000), 3 seconds and 456 ms.
                StringUtils.appendPadded(builder, sign, 0, position / 3600000L);
                StringUtils.appendPadded(builder, ":", 2, position % 3600000L / 60000L);
                StringUtils.appendPadded(builder, ":", 2, position % 60000L / 1000L);
                StringUtils.appendPadded(builder, ".", 3, position % 1000L);
                contentPlayhead = builder.toString();
            }
            result = result.replaceAll("\\[CONTENTPLAYHEAD\\]", contentPlayhead);
            // assetUri
            result = result.replaceAll("\\[ASSETURI\\]", assetUri);
        }

        return result;
    }

    /**
     * Binds the views from resource layout file
     */
    private void bindViews() {
        // Called from the constructor and again after a state restore, so it looks up every child
        // by id and sets the listeners again, and the video view gets a new VideoPlayerListener
        // each time.
        progressView = findViewById(R.id.progressBar);
        videoView = findViewById(R.id.videoView);
        videoView.setListener(new VideoPlayerListener(this));
        redirectButton = findViewById(R.id.redirectButton);
        skipView = findViewById(R.id.skipButton);
        muteView = findViewById(R.id.muteButton);

        skipView.setOnClickListener(clickListener);
        redirectButton.setOnClickListener(clickListener);
        muteView.setOnClickListener(clickListener);

        View overlay = findViewById(R.id.overlay);
        // A touch on the overlay shows the controls and restarts a 2-second timer to hide them,
        // but only when the video view reports a state other than -1, 0, 1 or 5. Cancelling first
        // stops repeated touches from stacking hide tasks.
        overlay.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (videoView != null) {
                    int state = videoView.getCurrentState();
                    if (state != -1 &&
                            state != 0 &&
                            state != 5 &&
                            state != 1) {
                        setIsControlsVisible(true);
                        cancelHideControls();
                        postDelayed(hideControlsTask, 2000);
                    }
                }
                // Returning false leaves the touch unconsumed, so the overlay's own touch handling
                // still runs after this listener.
                return false;
            }
        });
    }

    /**
     * @return true if an end card is defined and skipping is enabled, false otherwise.
     */
    private boolean canSkip() {
        // Throws IllegalStateException through hasEndCard when vastTag is null. skipEnabled starts
        // false and is never set in this class.
        return hasEndCard() && skipEnabled;
    }

    /**
     * Checks if an end card is defined. Throws exception if the VAST tag is missing.
     * @return true if an end card exists, false otherwise.
     */
    final boolean hasEndCard() {
        if (vastTag != null) {
            return vastTag.endCard != null;
        } else {
            throw new IllegalStateException("VAST tag has not been set up");
        }
    }

    /**
     * A single final instance, because cancelHideControls removes the posted task by identity; a
     * new Runnable each time could not be cancelled.
     */
    final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // hide controls
            if (getContext() != null) {
                setIsControlsVisible(false);
            }
        }
    };

    /**
     * Safely cancels hiding controls on touch event
     */
    final void cancelHideControls() {
        removeCallbacks(hideControlsTask);
    }

    private void resumeVideo() {
        // Acts only when paused, so when attach, visibility and focus all ask to resume, RESUME is
        // tracked once; it also clears resumeOnAttach so the next hide decides afresh.
        if (paused) {
            paused = false;
            resumeOnAttach = false;
            playVideo();
            trackEvents(TrackingEvent.Type.RESUME);
        }
    }

    private void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    /**
     * Starts playback, seeking to the restored position first
     */
    public final void playVideo() {
        // A restored position is applied once and then reset to -1, so later plays continue from
        // wherever the video is. Unlike resumeVideo, this tracks no event.
        if (seekPosition >= 0) {
            videoView.seekToPosition(seekPosition);
            seekPosition = -1;
        }
        videoView.startPlayback();
        paused = false;
    }

    /**
     * Pauses playback and tracks the pause event
     */
    public final void pauseVideo() {
        // The paused flag makes repeat calls do nothing, so when several lifecycle callbacks pause
        // together, PAUSE is tracked once.
        if (!paused) {
            paused = true;
            videoView.pausePlayback();
            trackEvents(TrackingEvent.Type.PAUSE);
        }
    }

    /**
     * Check if reward is available or not
     * @return false if no reward available, true otherwise.
     */
    public final boolean hasReward() {
        // Requires vastTag to be set: the tag must be rewarded and its reward info enabled.
        return vastTag.isRewarded() && vastTag.rewardInfo.enabled;
    }

    public AdReward getReward() {
        // Unlike hasReward, this handles a null tag and returns the reward info whether or not it
        // is enabled.
        if (vastTag != null && vastTag.isRewarded()) {
            return vastTag.rewardInfo;
        }
        return null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // resumeOnAttach is set only when the video was actively playing as it was detached,
        // hidden or lost focus, so a video the user left paused stays paused.
        if (resumeOnAttach) {
            resumeVideo();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both branches pause; the check only decides whether to remember to resume later.
        if (videoView != null && videoView.isPlaybackActive()) {
            resumeOnAttach = true;
            pauseVideo();
        } else {
            pauseVideo();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        // The playback position and whether the end card is showing are read at this moment from
        // the live views.
        return new SavedState(superState, this);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state was made by onSaveInstanceState here; any other Parcelable fails the
        // cast.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        this.resumeOnAttach = savedState.resumeOnAttach;
        this.vastTag = savedState.vastTag;
        this.assetUri = savedState.assetUri;
        this.callbackId = savedState.callbackId;
        this.cacheBuster = savedState.cacheBuster;

        // find new views and setup listeners
        bindViews();

        // restore progress
        seekPosition = savedState.seekPosition;

        // display endCard if needed
        if (savedState.endCardShown) {
            // The card is rebuilt from the restored tag when it was visible at save time; it could
            // only have been shown from vastTag.endCard, so the end card is present.
            showEndCard(vastTag.endCard);
        }

        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (videoView != null && redirectButton != null) {
            requestLayout();
            // setup button size and proportions
            RelativeLayout.LayoutParams params = (LayoutParams) redirectButton.getLayoutParams();
            // Half the leftover height is taken as the band above the centred video, and the big
            // button is used when that band is at least two big-button heights. E.g. a 1920 px
            // view with a 1080 px video leaves 420 px, enough when the big height is 210 px or
            // less.
            int spaceAboveVideo = (getMeasuredHeight() - videoView.getMeasuredHeight()) / 2;
            if (spaceAboveVideo >= 2 * getResources().getDimensionPixelSize(R.dimen.button_big_height)) {
                // text
                redirectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.button_big_text));
                // sizes
                params.width = getResources().getDimensionPixelSize(R.dimen.button_big_width);
                params.height = getResources().getDimensionPixelSize(R.dimen.button_big_height);
            } else {
                redirectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.button_medium_text));
                // sizes
                params.width = getResources().getDimensionPixelSize(R.dimen.button_medium_width);
                params.height = getResources().getDimensionPixelSize(R.dimen.button_medium_height);
            }
            // Views taller than wide centre the button; otherwise it sits at the right edge.
            // Passing 0 clears the opposite rule, so a change of orientation never leaves both
            // rules set.
            if (getMeasuredHeight() > getMeasuredWidth()) {
                // center it
                params.addRule(CENTER_IN_PARENT, 1);
                params.addRule(ALIGN_PARENT_RIGHT, 0);
            } else {
                // place it right
                params.addRule(CENTER_IN_PARENT, 0);
                params.addRule(ALIGN_PARENT_RIGHT, 1);
            }
            redirectButton.setTypeface(Fonts.getButtonFont(getContext()));
            // perform another pass to adjust layout
            post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the new size and rules are laid out in a later pass, after the one
                    // under way when onSizeChanged is called.
                    redirectButton.requestLayout();
                }
            });
        }
    }

    @Override
    public void onVisibilityChanged(View visibilityChangedView, int newVisibility) {
        // Any value other than VISIBLE pauses; becoming visible resumes only when playback was
        // active at the last hide.
        if (newVisibility != VISIBLE) {
            if (videoView != null && videoView.isPlaybackActive()) {
                resumeOnAttach = true;
                pauseVideo();
            } else {
                pauseVideo();
            }
        } else if (resumeOnAttach){
            resumeVideo();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Same pause-and-remember rule as detach and visibility: losing window focus pauses, and
        // regaining it resumes only what was playing.
        if (hasWindowFocus) {
            if (resumeOnAttach) {
                resumeVideo();
            }
        } else {
            if (videoView != null && videoView.isPlaybackActive()) {
                resumeOnAttach = true;
                pauseVideo();
            } else {
                pauseVideo();
            }
        }
    }

    /**
     * Shows the controls with a fade-in animation or hides them with a fade-out animation.
     * The skip button is only shown when skipping is allowed.
     * @param visible whether the controls must be visible
     */
    public void setIsControlsVisible(boolean visible) {
        // Showing the controls calls canSkip, so vastTag must be set. The mute and progress views
        // fade in whatever the skip state; hiding fades all three, and views already hidden are
        // skipped by fadeOut.
        controlsVisible = visible;
        // if controls must be visible display them, otherwise hide
        if (visible) {
            if (canSkip()) {
                fadeIn(skipView);
            }
            fadeIn(muteView);
            fadeIn(progressView);
        } else {
            fadeOut(muteView);
            fadeOut(skipView);
            fadeOut(progressView);
        }
    }

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The parcel is read by position: the parcel constructor must read fields in exactly the order
     * writeToParcel writes them, namely flag byte, tag, asset uri, callback id, cache buster, seek
     * position, flag byte.
     */
    static class SavedState extends BaseSavedState {
        public final boolean resumeOnAttach;
        public final VastTagData vastTag;
        public final String assetUri;
        public final int callbackId;
        public final String cacheBuster;
        public final int seekPosition;
        public final boolean endCardShown;

        public SavedState(Parcel source) {
            super(source);

            // Booleans travel as bytes, 1 for true and 0 for false, and only 1 reads back as true.
            resumeOnAttach = source.readByte() == 1;
            vastTag = source.readParcelable(VastTagData.class.getClassLoader());
            assetUri = source.readString();
            callbackId = source.readInt();
            cacheBuster = source.readString();
            seekPosition = source.readInt();
            endCardShown = source.readByte() == 1;
        }

        public SavedState(Parcelable superState, VideoAdView adView) {
            super(superState);

            resumeOnAttach = adView.resumeOnAttach;
            vastTag = adView.vastTag;
            assetUri = adView.assetUri;
            callbackId = adView.callbackId;
            cacheBuster = adView.cacheBuster;
            if (adView.videoView != null) {
                // The current position becomes the seek target on restore, applied by the next
                // playVideo; -1 means no seek.
                seekPosition = adView.videoView.getCurrentPosition();
            } else {
                seekPosition = -1;
            }
            endCardShown = adView.endCardView != null && adView.endCardView.getVisibility() == VISIBLE;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeByte((byte) (resumeOnAttach ? 1 : 0));
            out.writeParcelable(vastTag, flags);
            out.writeString(assetUri);
            out.writeInt(callbackId);
            out.writeString(cacheBuster);
            out.writeInt(seekPosition);
            out.writeByte((byte) (endCardShown ? 1 : 0));
        }

        /**
         * Required by Parcelable so the framework can rebuild the saved state from a parcel or
         * allocate an array of it.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
