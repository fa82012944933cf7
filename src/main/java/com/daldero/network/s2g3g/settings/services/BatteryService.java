/*
 * Sticky service that listens for battery and power events through a BatteryReceiver and turns
 * them into network-mode switch requests. onCreate registers the receiver and, once per process,
 * schedules a repeating alarm that starts BatteryChecker; onDestroy unregisters the receiver and
 * cancels that alarm. Low battery while unplugged, or unplugging, moves toward the screen-off
 * network mode, and plugging in moves toward the screen-unlock mode. Each of these needs its own
 * setting on, a mode that differs from the current one, and a passing Wi-Fi check.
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
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.SwitchHelper;
import com.daldero.network.s2g3g.settings.receivers.BatteryReceiver;

import java.util.Date;

public class BatteryService extends Service implements BatteryReceiver.BatteryListener {

    /**
     * Static so the alarm is scheduled once across service instances. Null means no alarm is set,
     * and onDestroy resets it to null.
     */
    private static AlarmManager alarmManager;
    /**
     * Built from the BatteryChecker intent; onDestroy rebuilds an equal PendingIntent so the
     * cancel matches the scheduled alarm.
     */
    private static PendingIntent checkIntent;

    private BatteryReceiver receiver = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        try {
            Context context = this.getApplicationContext();

            // The service is its own listener, so battery events reach the three callbacks below.
            receiver = new BatteryReceiver();
            receiver.addListener(this);
            registerReceiver(receiver, receiver.getFilter());

            // Skipped when an earlier instance already scheduled the alarm and it has not been
            // cancelled.
            if (alarmManager == null) {

                alarmManager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);

                checkIntent = PendingIntent.getService(context, 0,
                        new Intent(context, BatteryChecker.class),
                        PendingIntent.FLAG_CANCEL_CURRENT);

                // Start time is the current minute with seconds zeroed, so it lies up to 59
                // seconds in the past and the first check fires at once. After that the alarm
                // repeats every 300000 ms.
                Date today = new Date();
                today.setSeconds(0);

                // Check the battery every five minutes
                alarmManager.setRepeating(AlarmManager.RTC, today.getTime(),
                        5 * 60 * 1000,
                        checkIntent);
            }

        } catch (Exception e) {
            LogUtils.logMessage(this, "Examplesoft->BatteryService", "Error " + "service (create): " + e.getMessage(),
                    false, false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed, which reruns
        // onCreate and reregisters the receiver.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            if (receiver != null) {
                receiver.removeListener(this);
                unregisterReceiver(receiver);
            }

            // Looked up again when null, so the alarm can still be cancelled when the static was
            // cleared or never set.
            if (alarmManager == null) {
                alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            }

            checkIntent = PendingIntent.getService(this, 0,
                    new Intent(this, BatteryChecker.class),
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // Cancels alarms whose PendingIntent matches this one. Clearing the static lets the
            // next onCreate schedule afresh.
            alarmManager.cancel(checkIntent);
            alarmManager = null;

            LogUtils.logMessage(this, "Examplesoft->BatteryService", "Battery service has been destroyed", false, false);

        } catch (Exception e) {
            LogUtils.logError(this, "Examplesoft->BatteryService", "ERROR onDestroy: " + e.getMessage(),
                    e, false, false, false);
        }
    }

    @Override
    public void onBatteryChanged(Context context, Intent intent) {
        try {
            // The checks run in order: feature on, level threshold, mode differs, not charging,
            // level at or below the threshold, Wi-Fi allowed. With a switch level of 15, an
            // unplugged reading of 15 triggers the switch and 16 does not.
            if (SwitchHelper.isChangeTo2gOnSpecifiedLevelStatus(context)) {

                BatteryInfo info = new BatteryInfo(context, intent);

                int switchLevel = SwitchHelper.getChangeTo2gLevel(context);

                int networkType = SwitchHelper.getNetworkModeOnScreenOff(context);

                // The target is the screen-off network mode, which is read again for the request
                // itself.
                if (SwitchHelper.needsNetworkChange(context, networkType)) {

                    if (!info.isCharging()) {

                        if (info.getLevel() <= switchLevel) {

                            if (SwitchHelper.checkWifiAllowed(context, "Battery Service, battery level")) {
                                String notice = context.getString(R.string.cfg_062);
                                // Delay 0 asks for an immediate switch, with false in the position
                                // where ScreenService passes its confirm setting.
                                SwitchHelper.requestSwitch(
                                        context,
                                        0,
                                        SwitchHelper.getNetworkModeOnScreenOff(context),
                                        false,
                                        SwitchHelper.isNetworkTransferRateEnabled(context),
                                        notice);
                                LogUtils.logMessage(context, "", context.getString(R.string.cfg_024),
                                        SwitchHelper.isShowToastMessages(context), false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so one bad battery intent doesn't stop later ones from
            // being handled.
            LogUtils.logMessage(this, "Examplesoft->BatteryService", "onBatteryChanged: " + e.getMessage(), false, false);
        }
    }

    @Override
    public void onPowerConnected(Context context, Intent intent) {
        // There is no try/catch here. An exception reaches BatteryReceiver's catch, which logs it
        // before the wake lock is released.
        if (SwitchHelper.isChangeTo3gWhenCharging(context)) {
            int networkType = SwitchHelper.getNetworkModeOnScreenUnlock(context);

            if (SwitchHelper.needsNetworkChange(context, networkType)) {
                if (SwitchHelper.checkWifiAllowed(context, "Battery Service, power connected")) {
                    String notice = context.getString(R.string.cfg_063);
                    SwitchHelper.requestSwitch(
                            context,
                            0,
                            SwitchHelper.getNetworkModeOnScreenUnlock(context),
                            false,
                            SwitchHelper.isNetworkTransferRateEnabled(context),
                            notice);
                    LogUtils.logMessage(context, "", context.getString(R.string.cfg_025),
                            SwitchHelper.isShowToastMessages(context), false);
                }
            }
        }
    }

    @Override
    public void onPowerDisconnected(Context context, Intent intent) {
        // Same pattern as onPowerConnected, but it targets the screen-off mode and does not look
        // at the battery level.
        if (SwitchHelper.isChangeTo2gWhenUnplugged(context)) {
            int networkType = SwitchHelper.getNetworkModeOnScreenOff(context);

            if (SwitchHelper.needsNetworkChange(context, networkType)) {
                if (SwitchHelper.checkWifiAllowed(context, "Battery Service, power disconnected")) {
                    String notice = context.getString(R.string.cfg_064);
                    SwitchHelper.requestSwitch(
                            context,
                            0,
                            SwitchHelper.getNetworkModeOnScreenOff(context),
                            false,
                            SwitchHelper.isNetworkTransferRateEnabled(context),
                            notice);
                    LogUtils.logMessage(context, "", context.getString(R.string.cfg_041),
                            SwitchHelper.isShowToastMessages(context), false);
                }
            }
        }

    }

}
