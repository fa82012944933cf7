/*
 * Sticky service that turns screen and unlock events into network-mode switches. It registers a
 * ScreenReceiver with itself as listener and, once per process, schedules a five-minute repeating
 * alarm that starts ScreenChecker. On screen off it stamps LAST_SCREEN_OFF, cancels a pending
 * switch if the screen stayed on for less than the switch delay, reschedules DataChanger's alarm
 * and requests the screen-off mode. On screen on or on unlock, chosen by a setting, the mirror
 * path stamps LAST_SCREEN_ON and requests the screen-unlock mode. Charging with the charge setting
 * on, or active tethering, stops both paths before any data or network change.
 */
package com.daldero.network.s2g3g.settings.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.daldero.common.LogUtils;
import com.daldero.common.battery.BatteryInfo;
import com.daldero.common.net.NetworkSettings;
import com.daldero.common.state.StateHolder;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.SwitchHelper;
import com.daldero.network.s2g3g.settings.broadcast.DataChanger;
import com.daldero.network.s2g3g.settings.preferences.PreferenceHelper;
import com.daldero.network.s2g3g.settings.receivers.ScreenReceiver;

import java.util.Date;

public class ScreenService extends Service implements ScreenReceiver.ScreenListener {

    /**
     * Shared static as in the battery service: null means no alarm is scheduled, so the next
     * onCreate schedules one.
     */
    private static AlarmManager alarmManager;
    private static PendingIntent checkIntent;
    private static StateHolder sharedState = null;
    private ScreenReceiver receiver = null;

    @Override
    public void onCreate() {
        try {
            Context context = getApplicationContext();

            receiver = new ScreenReceiver();
            receiver.addListener(this);
            registerReceiver(receiver, receiver.getFilter());

            if (alarmManager == null) {
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                checkIntent = PendingIntent.getService(context, 0,
                        new Intent(context, ScreenChecker.class),
                        PendingIntent.FLAG_CANCEL_CURRENT);
                // Seconds are zeroed, so the first alarm time falls within the last minute and
                // fires at once. It then repeats every 300000 ms.
                Date today = new Date();
                today.setSeconds(0);
                alarmManager.setRepeating(AlarmManager.RTC, today.getTime(), 5 * 60 * 1000,
                        checkIntent);
            }

        } catch (Exception e) {
            LogUtils.logMessage(this, "Examplesoft->ScreenService",
                    "Service " + "(create): " + e.getMessage(),
                    false, false);
        }
    }

    /**
     * Shared handler for screen on and user present. isNetworkModeOnScreenOn decides which of the
     * two events calls it, so only one of them switches per wake-up.
     */
    private void activateNetworkChange(Context context, Intent intent) {
        try {
            if (SwitchHelper.checkWifiAllowed(context, "Screen on")) {

                Date now = new Date();
                // Stamped before reading LAST_SCREEN_OFF, so onScreenOff can later measure how
                // long the screen stayed on.
                PreferenceHelper.setLong(context, "LAST_SCREEN_ON", now.getTime());

                long last_screen_off_time = PreferenceHelper.getLong(context, "LAST_SCREEN_OFF", -1);

                // With no recorded screen-off time, now is used. For any non-zero delay the delay
                // then counts as not reached.
                if (last_screen_off_time == -1) {
                    last_screen_off_time = now.getTime();
                }

                int delay = SwitchHelper.getSwitchDelay(context);
                String delayUnit = SwitchHelper.getSwitchDelayUnit(context);
                // The delay becomes milliseconds as delay, times 60 for a unit starting with "m",
                // times 1000. For delay 2 minutes that is 120000 ms, so a screen that went off 90
                // s ago cancels any pending switch.
                boolean isMinutes = delayUnit.startsWith("m");

                // IF delay not reached
                if (last_screen_off_time
                        + (delay * (isMinutes ? 60 : 1) * 1000) > now
                        .getTime()) {

                    // Cancelling does not end the method. The charging, tethering and screen-event
                    // checks below still run and may request a new switch.
                    SwitchHelper.cancelPendingSwitch(context);

                    LogUtils.logMessage(context, "Examplesoft->ScreenService",
                            "SCREEN ON: Network change cancelled (delay not reached)",
                            false, false);
                }

                // Read from the context at the moment of the event rather than from a battery
                // broadcast.
                BatteryInfo info = new BatteryInfo(context);

                // IF CHARGING AND CHANGE TO "3G" WHEN CHARGING
                if (info.isCharging() && SwitchHelper.isChangeTo3gWhenCharging(context)) {
                    LogUtils.logMessage(context, "Examplesoft->ScreenService",
                            "SCREEN ON: Network change cancelled (battery is charging)",
                            false, false);
                } else {
                    // IF TETHERING - ABORT
                    if (PreferenceHelper.getBoolean(context, "DONT_SWITCH_ON_TETHERING", true) && NetworkSettings.isTetheringActive(context)) {
                        // Reached when DONT_SWITCH_ON_TETHERING (default true) is set and
                        // tethering is active. Neither the data alarm nor the network mode is
                        // touched.
                        LogUtils.logMessage(context, "Examplesoft->ScreenService",
                                "SCREEN ON: Network change cancelled (tethering active)",
                                false, false);
                    } else {

                        // IF MANAGE NETWORK DATA
                        if (PreferenceHelper.getBoolean(context, "MANAGE_NETWORK_DATA", false)) {
                            // On screen on, the DataChanger alarm is replaced by one with delay 0
                            // and flag true. The screen-off path instead uses the switch delay in
                            // seconds and flag false.
                            DataChanger dataChanger = new DataChanger();
                            dataChanger.cancelAlarm(context);
                            dataChanger.scheduleAlarm(context, 0, true);
                        }

                        // IF NEED CHANGE NETWORK
                        if (PreferenceHelper.getBoolean(context, "ENABLE_SCREEN_EVENTS", false) && !SwitchHelper.isWifiConnected(context)) {
                            // Only the screen-on path checks the battery level before switching.
                            if (SwitchHelper.isBatteryLevelAllowed(context)) {
                                int networkType = SwitchHelper.getNetworkModeOnScreenUnlock(context);
                                if (SwitchHelper.needsNetworkChange(context, networkType)) {
                                    // The delay settings are re-read and passed in seconds: 30
                                    // with unit "s" passes 30, and 2 with a unit starting with "m"
                                    // passes 120.
                                    delay = SwitchHelper.getSwitchDelay(context);
                                    delayUnit = SwitchHelper.getSwitchDelayUnit(context);
                                    isMinutes = delayUnit.startsWith("m");

                                    // Only the screen-on path passes the confirm-before-change
                                    // setting; screen off always passes false.
                                    boolean showConfirm = SwitchHelper.isConfirmBeforeChange(context);
                                    boolean transferRateEnabled = SwitchHelper.isNetworkTransferRateEnabled(context);
                                    SwitchHelper.requestSwitch(
                                            context,
                                            delay * (isMinutes ? 60 : 1),
                                            SwitchHelper.getNetworkModeOnScreenUnlock(context),
                                            showConfirm,
                                            transferRateEnabled,
                                            context.getString(R.string.cfg_058));
                                } else {
                                    LogUtils.logDebug(
                                            context,
                                            "Examplesoft->ScreenService",
                                            context.getString(R.string.cfg_067)
                                    );
                                }
                            } else {
                                // Battery level not allowed: a debug line is written, and a
                                // message is passed along with the show-toast setting.
                                LogUtils.logDebug(
                                        context,
                                        "Examplesoft->ScreenService",
                                        context.getString(R.string.cfg_066)
                                );
                                LogUtils.logMessage(
                                        context,
                                        "Examplesoft->ScreenService",
                                        context.getString(R.string.cfg_027),
                                        SwitchHelper.isShowToastMessages(context),
                                        false
                                );
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so later screen events are still handled.
            LogUtils.logError(context,
                    "Examplesoft->ScreenService", "ScreenService->onActivate: "
                            + e.getMessage(), e, false, true, false);
        }

    }

    @Override
    public void onScreenOn(Context context, Intent intent) {
        // When this setting is on the switch happens at screen on; otherwise onUserPresent handles
        // it after unlock.
        if (SwitchHelper.isNetworkModeOnScreenOn(context)) {
            activateNetworkChange(context, intent);
        }
    }

    @Override
    public void onScreenOff(Context context, Intent intent) {
        try {
            // The Wi-Fi check gates all screen-off handling, including the LAST_SCREEN_OFF stamp.
            if (SwitchHelper.checkWifiAllowed(context, "Screen off")) {

                Date now = new Date();
                PreferenceHelper.setLong(context, "LAST_SCREEN_OFF", now.getTime());

                // A missing LAST_SCREEN_ON falls back to now. Example: with a 30 s delay and the
                // screen on for 10 s, on plus 30000 exceeds now, so the switch requested at screen
                // on is cancelled.
                long last_screen_on_time = PreferenceHelper.getLong(context, "LAST_SCREEN_ON", -1);

                if (last_screen_on_time == -1) {
                    last_screen_on_time = now.getTime();
                }

                int delay = SwitchHelper.getSwitchDelay(context);
                String delayUnit = SwitchHelper.getSwitchDelayUnit(context);
                boolean isMinutes = delayUnit.startsWith("m");

                // IF delay not reached
                if (last_screen_on_time
                        + (delay * (isMinutes ? 60 : 1) * 1000) > now
                        .getTime()) {
                    SwitchHelper.cancelPendingSwitch(context);

                    LogUtils.logMessage(context, "Examplesoft->ScreenService",
                            "SCREEN OFF: Network change cancelled (delay not reached)",
                            false, false);
                }

                BatteryInfo info = new BatteryInfo(context);

                // IF CHARGING AND CHANGE TO "3G" WHEN CHARGING
                if (info.isCharging() && SwitchHelper.isChangeTo3gWhenCharging(context)) {
                    LogUtils.logMessage(context, "Examplesoft->ScreenService",
                            "SCREEN OFF: Network change cancelled (battery is charging)", false, false);
                } else {
                    // IF TETHERING - ABORT
                    if (PreferenceHelper.getBoolean(context, "DONT_SWITCH_ON_TETHERING", true) && NetworkSettings.isTetheringActive(context)) {
                        LogUtils.logMessage(context, "Examplesoft->ScreenService",
                                "SCREEN OFF: Network change cancelled (tethering active)",
                                false, false);
                    } else {
                        // IF MANAGE NETWORK DATA
                        if (PreferenceHelper.getBoolean(context, "MANAGE_NETWORK_DATA", false)) {
                            // Re-read so the DataChanger alarm gets seconds: delay 5 with a unit
                            // starting with "m" schedules 300.
                            delay = SwitchHelper.getSwitchDelay(context);
                            delayUnit = SwitchHelper.getSwitchDelayUnit(context);
                            isMinutes = delayUnit.startsWith("m");

                            DataChanger dataChanger = new DataChanger();
                            dataChanger.cancelAlarm(context);
                            dataChanger.scheduleAlarm(context,
                                    (isMinutes ? delay * 60 : delay), false);
                        }

                        // IF NEED CHANGE NETWORK
                        if (PreferenceHelper.getBoolean(context, "ENABLE_SCREEN_EVENTS", false) && !SwitchHelper.isWifiConnected(context)) {
                            // No battery-level check here. If the mode already matches, only a
                            // message is logged.
                            int networkType = SwitchHelper.getNetworkModeOnScreenOff(context);

                            if (SwitchHelper.needsNetworkChange(context, networkType)) {
                                delay = SwitchHelper.getSwitchDelay(context);
                                delayUnit = SwitchHelper.getSwitchDelayUnit(context);
                                isMinutes = delayUnit.startsWith("m");

                                boolean transferRateEnabled = SwitchHelper.isNetworkTransferRateEnabled(context);
                                // The request is delayed by the switch delay in seconds, with
                                // false in the confirm position.
                                SwitchHelper.requestSwitch(context,
                                        delay * (isMinutes ? 60 : 1),
                                        SwitchHelper.getNetworkModeOnScreenOff(context),
                                        false,
                                        transferRateEnabled,
                                        context.getString(R.string.cfg_059));
                            } else {
                                LogUtils.logMessage(context, "Examplesoft->ScreenService", "SCREEN OFF: Network change cancelled (actual mode is the same)", false, false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(context, "Examplesoft->ScreenService", "ScreenService->onScreenOff: " + e.getMessage(), e, false, true, false);
        }
    }

    @Override
    public void onUserPresent(Context context, Intent intent) {
        try {
            // Runs only when the screen-on setting is off, so screen on and unlock never both
            // switch for one wake-up.
            if (!SwitchHelper.isNetworkModeOnScreenOn(context)) {
                activateNetworkChange(context, intent);
            }
        } catch (Exception e) {
            LogUtils.logError(context, "Examplesoft->ScreenService", "ScreenService->onScreenUnlocked: " + e.getMessage(), e, false, true, false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart reruns onCreate, which reregisters the receiver and reschedules the
        // alarm when alarmManager is null.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            if (receiver != null) {
                receiver.removeListener(this);
                unregisterReceiver(receiver);
            }

            // Looked up again when the static is null, so the alarm can still be cancelled.
            if (alarmManager == null) {
                alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            }

            checkIntent = PendingIntent.getService(this, 0,
                    new Intent(this, ScreenChecker.class),
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // Cancels alarms that match a ScreenChecker PendingIntent, then clears the static so a
            // new instance schedules again.
            alarmManager.cancel(checkIntent);
            alarmManager = null;

            LogUtils.logMessage(this, "Examplesoft->ScreenService", "Screen service has been destroyed", false, false);
            // Inside the try, so super.onDestroy() is not reached if an earlier step throws.
            super.onDestroy();
        } catch (Exception e) {
            LogUtils.logError(this, "Examplesoft->ScreenService", "ERROR onDestroy: " + e.getMessage(), e, false, false, false);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
