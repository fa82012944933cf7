/*
 * Receives app-list broadcasts and turns per-app start and stop events into network-mode switch
 * requests. A list-change broadcast stores the new list state in shared preferences. When the list
 * is enabled, the intent's package extra selects a stored AppEntry, and the Wi-Fi check must pass.
 * Then APP_START or APP_STOP asks SwitchHelper to move to that entry's start or stop network type
 * after the entry's delay. Any exception, including a malformed intent, is logged and never leaves
 * onReceive.
 */
package com.daldero.network.s2g3g.settings.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldero.common.AppEntry;
import com.daldero.common.AppListStore;
import com.daldero.common.LogUtils;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.SwitchHelper;
import com.daldero.network.s2g3g.settings.preferences.PreferenceHelper;

public class AppManager extends BroadcastReceiver {
    /**
     * Requires the state extra. Without it the thrown exception is caught and logged by onReceive,
     * and nothing is saved.
     */
    private void handleAppListState(Context context, Intent intent) throws Exception {
        if (!intent.hasExtra(AppListStore.EXTRA_APPLST_STATE)) {
            throw new Exception("Bad Intent Format");
        }
        AppListStore.saveFromIntent(PreferenceHelper.getSharedPreferences(context), intent);
    }

    /**
     * A start network type of -1 means no switch is set up for this app. The delay is passed in
     * seconds: delay 2 with a unit starting with "m" becomes 120, while any other unit keeps 2.
     */
    private void handleAppStart(Context context, Intent intent, AppEntry appEntry) throws Exception {
        if (!intent.hasExtra(AppListStore.APPVAL_ACTIVITY)) {
            throw new Exception("Bad Intent Format");
        }
        if (appEntry.getNtOnStart() != -1) {
            PreferenceHelper.getSharedPreferences(context);
            boolean transferRate = SwitchHelper.isNetworkTransferRateEnabled(context);
            boolean isMinutes = appEntry.getDelayUnit().startsWith("m");
            SwitchHelper.requestSwitch(context,
                    appEntry.getChangeDelay() * (isMinutes ? 60 : 1),
                    appEntry.getNtOnStart(), false, transferRate,
                    context.getString(R.string.cfg_012));
        }
    }

    /**
     * Same as handleAppStart but uses the entry's stop network type, where -1 likewise means do
     * nothing.
     */
    private void handleAppStop(Context context, Intent intent, AppEntry appEntry) throws Exception {
        if (!intent.hasExtra(AppListStore.APPVAL_ACTIVITY)) {
            throw new Exception("Bad Intent Format");
        }
        if (appEntry.getNtOnStop() != -1) {
            PreferenceHelper.getSharedPreferences(context);
            boolean transferRate = SwitchHelper.isNetworkTransferRateEnabled(context);
            boolean isMinutes = appEntry.getDelayUnit().startsWith("m");
            SwitchHelper.requestSwitch(context,
                    appEntry.getChangeDelay() * (isMinutes ? 60 : 1),
                    appEntry.getNtOnStop(), false, transferRate,
                    context.getString(R.string.cfg_012));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // After a list change is saved, handling continues into the lookup below instead of
            // returning.
            if (intent.getAction().equals(AppListStore.APPLST_CHANGED_ACTION)) {
                handleAppListState(context, intent);
            }
            // The lookup runs for every action. A list-change intent without a package extra
            // passes null to findEntryByPackage, and a null entry ends handling.
            if (AppListStore.isAppListEnabled(PreferenceHelper.getSharedPreferences(context))) {
                AppEntry appEntry =
                        AppListStore.findEntryByPackage(
                                PreferenceHelper.getSharedPreferences(context),
                                intent.getStringExtra(AppListStore.APPVAL_PACKAGE)
                        );
                if (appEntry != null) {
                    // The description handed to the Wi-Fi check names the package. The start/stop
                    // action is matched only when the check returns true.
                    if (SwitchHelper.checkWifiAllowed(context, "White List, app " + appEntry.getPackageName())) {
                        if (intent.getAction().equals("com.daldero.network.s2g3g.settings.xposed.APP_START")) {
                            handleAppStart(context, intent, appEntry);
                        } else if (intent.getAction().equals("com.daldero.network.s2g3g.settings.xposed.APP_STOP")) {
                            handleAppStop(context, intent, appEntry);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors from any step, such as a missing extra or a null action, end up here, so the
            // receiver never throws.
            LogUtils.logError(
                    context,
                    "Examplesoft->AppManager",
                    "AppManager onReceive: " + e.getMessage(),
                    e, true, false, false);
        }
    }
}
