/*
 * Turns mobile data on or off at a later time. scheduleAlarm sets a one-shot alarm that broadcasts
 * back to this receiver with an ENABLE flag, and onReceive applies that flag under a partial wake
 * lock.
 */
package com.daldero.network.s2g3g.settings.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.daldero.common.LogUtils;
import com.daldero.common.net.NetworkSettings;

import java.util.Calendar;

public class DataChanger extends BroadcastReceiver
{
    public void cancelAlarm(Context context)
    {
        // Uses the same component and request code 0 as scheduleAlarm; extras are not part of
        // PendingIntent matching, so any pending alarm is cancelled whatever its ENABLE value.
        Intent intent = new Intent(context, DataChanger.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    public void scheduleAlarm(Context context, int secondsInFuture, boolean enable)
    {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, secondsInFuture);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, DataChanger.class);
        intent.putExtra("ENABLE", enable);
        // With request code 0 and FLAG_UPDATE_CURRENT there is one PendingIntent, so a new
        // schedule replaces the earlier alarm and its extra; for example 90 fires, waking the
        // device, 90 s from now.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wakeLock.acquire();

        try
        {
            // A broadcast without ENABLE changes nothing but still takes and releases the lock.
            if (intent.hasExtra("ENABLE"))
                NetworkSettings.setMobileDataEnabled(context, intent.getBooleanExtra("ENABLE", false));
        }
        catch (Exception e)
        {
            LogUtils.logError(context, "Acmesoft->DataChanger", e.getMessage(), e, true, false, false);
        }
        // Released after the catch, so a logged exception does not leave the lock held.
        wakeLock.release();
    }
}
