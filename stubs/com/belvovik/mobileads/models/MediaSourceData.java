// Stand-in for the ad SDK's MediaSourceData: one media file of a video ad, ordered by bitrate.
package com.belvovik.mobileads.models;

import java.io.Serializable;

public class MediaSourceData implements Comparable<MediaSourceData>, Serializable {
    public String url;
    public int bitrate;

    public MediaSourceData(String url, int bitrate) {
        this.url = url;
        this.bitrate = bitrate;
    }

    @Override
    public int compareTo(MediaSourceData other) {
        return Integer.compare(bitrate, other.bitrate);
    }
}
