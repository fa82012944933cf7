/*
 * Fans screen-on, screen-off and user-present broadcasts out to registered ScreenListener objects.
 * An owner adds itself as listener and registers the receiver using getFilter().
 */
package com.daldero.network.s2g3g.settings.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class ScreenReceiver extends BroadcastReceiver {
    private List<ScreenListener> listeners = new ArrayList<ScreenListener>();

    private IntentFilter filter = null;

    public interface ScreenListener {
        public void onScreenOn(Context context, Intent intent);

        public void onScreenOff(Context context, Intent intent);

        public void onUserPresent(Context context, Intent intent);
    }

    /**
     * Cached after the first call; it lists exactly the actions onReceive dispatches.
     */
    public IntentFilter getFilter() {
        if (filter == null) {
            filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
        }
        return filter;
    }

    /**
     * Nulls are skipped. Duplicates are kept, and each copy is called on every event.
     */
    public void addListener(ScreenListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ScreenListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared for each listener. With no listeners the broadcast is dropped,
        // and any other action matches no branch.
        String action = intent.getAction();

        for (ScreenListener listener : listeners) {
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                listener.onScreenOn(context, intent);
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                listener.onScreenOff(context, intent);
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                listener.onUserPresent(context, intent);
            }
        }

    }

}
