// Stand-in for the ad SDK's ViewUtils: the size (px) both sides of a view must reach to count as
// visible.
package com.belvovik.mobileads;

import android.content.Context;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static float getMinVisibleSize(Context context) {
        return 10 * context.getResources().getDisplayMetrics().density;
    }
}
