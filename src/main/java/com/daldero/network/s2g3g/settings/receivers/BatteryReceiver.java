/*
 * Fans battery and power broadcasts out to registered BatteryListener objects while holding a
 * partial wake lock. An owner creates the receiver, adds itself as listener and registers it with
 * getFilter(). On power connect or disconnect it also records the charging state through
 * StatsHelper before notifying each listener. After dispatch it refreshes the shortcut
 * notification when that setting is on.
 */
package com.daldero.network.s2g3g.settings.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.daldero.common.LogUtils;
import com.daldero.network.s2g3g.settings.SwitchHelper;
import com.daldero.network.s2g3g.settings.notification.NetworkNotification;
import com.daldero.network.s2g3g.settings.stats.StatsHelper;

import java.util.ArrayList;
import java.util.List;

public class BatteryReceiver extends BroadcastReceiver {
    /**
     * Not synchronized; onReceive iterates it directly on each broadcast.
     */
    private List<BatteryListener> listeners = new ArrayList<BatteryListener>();

    private IntentFilter filter = null;

    public interface BatteryListener {
        public void onBatteryChanged(Context context, Intent intent);

        public void onPowerConnected(Context context, Intent intent);

        public void onPowerDisconnected(Context context, Intent intent);
    }

    /**
     * Built once and cached, so every call returns the same filter with exactly the three actions
     * onReceive handles.
     */
    public IntentFilter getFilter() {
        if (filter == null) {
            filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        }
        return filter;
    }

    /**
     * Null is ignored. Adding the same listener twice makes it notified twice, and each
     * removeListener call drops one occurrence.
     */
    public void addListener(BatteryListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(BatteryListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Keeps the CPU awake while listeners and the notification refresh run.
        PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wLock =
                pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wLock.acquire();

        try {
            String action = intent.getAction();

            // StatsHelper is called inside the loop, once per listener. With two listeners a
            // power-connected event marks charging twice; with none it is not called at all.
            for (BatteryListener listener : listeners) {
                if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                    StatsHelper.markCharging(context);
                    listener.onPowerConnected(context, intent);
                } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                    StatsHelper.markUnplugged(context);
                    listener.onPowerDisconnected(context, intent);
                } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    listener.onBatteryChanged(context, intent);
                }
            }

            if (SwitchHelper.isShowShortcutNotifyPanel(context)) {
                NetworkNotification.refresh(context);
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so control always reaches the wake lock release
            // below.
            LogUtils.logError(context, "", e.getMessage(), e, true, false, false);
        }

        wLock.release();
    }
}
