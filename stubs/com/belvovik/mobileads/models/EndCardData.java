// Stand-in for the ad SDK's EndCardData: the card a VAST ad shows after its video.
package com.belvovik.mobileads.models;

import java.io.Serializable;

public class EndCardData implements Serializable {
    public String htmlResource;
    public String iframeResource;
    public StaticResource staticResource;
    public String clickThrough;
    public TrackingEvent[] trackingEvents;

    public static class StaticResource implements Serializable {
        public String creativeType;
        public String url;
    }
}
