// Stand-in for the ad SDK's TrackingEvent: a VAST tracking url under its event name.
package com.belvovik.mobileads.models;

import java.io.Serializable;

public class TrackingEvent implements Serializable {
    public String name;
    public String url;

    public TrackingEvent(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public static final class Type {
        public static final int START = 1;
        public static final int COMPLETE = 2;
        public static final int PAUSE = 3;
        public static final int RESUME = 4;
        public static final int MUTE = 5;
        public static final int UNMUTE = 6;
        public static final int REWIND = 7;
        private static final String[] NAMES = {"start", "complete", "pause", "resume", "mute", "unmute", "rewind"};

        /**
         * @return the code of a VAST event name, or 0 for an event not tracked here
         */
        public static int fromName(String name) {
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equals(name)) {
                    return i + 1;
                }
            }
            return 0;
        }
    }
}
