// Stand-in for the ad SDK's Animations: a listener that only needs the end of an animation.
package com.belvovik.mobileads;

import android.view.animation.Animation;

public final class Animations {
    private Animations() {
    }

    public abstract static class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
