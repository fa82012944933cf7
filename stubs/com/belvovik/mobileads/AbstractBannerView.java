// Stand-in for the ad SDK's AbstractBannerView: a FrameLayout with a zone id that resumes its
// banner while its window shows it and pauses it while hidden or detached.
package com.belvovik.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbstractBannerView extends FrameLayout {
    protected String adZoneId;

    public AbstractBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdZoneId(String zoneId) {
        adZoneId = zoneId;
    }

    /**
     * Takes the ad off the screen.
     */
    public void destroy() {
        removeAllViews();
    }

    public abstract boolean isDestroyed();

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            resume();
        } else {
            pause();
        }
    }

    protected abstract void pause();

    protected abstract void resume();

    protected abstract void show();
}
