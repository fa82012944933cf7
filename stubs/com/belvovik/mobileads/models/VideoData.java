// Stand-in for the ad SDK's VideoData: the video part of a VAST ad.
package com.belvovik.mobileads.models;

import java.io.Serializable;

public class VideoData implements Serializable {
    public MediaSourceData[] mediaFiles;
    public TrackingEvent[] trackingEvents;
    public VideoClicks videoClicks;
    /**
     * Milliseconds before the skip button may show; 0 for none.
     */
    public int skipOffset;

    public static class VideoClicks implements Serializable {
        public String clickThrough;
    }
}
