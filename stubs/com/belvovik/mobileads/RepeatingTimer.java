// Stand-in for the ad SDK's RepeatingTimer: calls its callback every interval on the main thread.
// stop() pauses it until the next start(); cancel() ends it for good.
package com.belvovik.mobileads;

import android.os.Handler;
import android.os.Looper;

public class RepeatingTimer {
    public interface Callback {
        void onTick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private final long interval;
    private boolean cancelled = false;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, interval);
            callback.onTick();
        }
    };

    public RepeatingTimer(Callback callback, long interval) {
        this.callback = callback;
        this.interval = interval;
    }

    public void start() {
        stop();
        if (!cancelled) {
            handler.postDelayed(tick, interval);
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    public void cancel() {
        cancelled = true;
        stop();
    }
}
