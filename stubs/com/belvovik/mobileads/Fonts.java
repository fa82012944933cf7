// Stand-in for the ad SDK's Fonts: the platform's typefaces for labels and buttons.
package com.belvovik.mobileads;

import android.content.Context;
import android.graphics.Typeface;

public final class Fonts {
    private Fonts() {
    }

    public static Typeface getLabelFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getButtonFont(Context context) {
        return Typeface.DEFAULT_BOLD;
    }
}
