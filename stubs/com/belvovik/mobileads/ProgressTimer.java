// Stand-in for the ad SDK's ProgressTimer: while a video plays, reports each second the played
// position in whole seconds.
package com.belvovik.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

public abstract class ProgressTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoView video;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick(video.getCurrentPosition() / 1000);
            handler.postDelayed(this, 1000);
        }
    };

    public abstract void onTick(int seconds);

    public void start(VideoView video) {
        stop();
        this.video = video;
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
