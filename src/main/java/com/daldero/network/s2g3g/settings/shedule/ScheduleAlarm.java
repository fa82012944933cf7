/*
 * Schedules each item as an AlarmManager broadcast back to this receiver and applies the item's
 * settings when the alarm fires. schedule picks the next fire time and registers a PendingIntent
 * keyed by the item id, carrying the item serialized in its extras. For items with days the next
 * time is the next matching weekday; for other items it is the next occurrence of the start hour
 * and minute. isScheduled and cancel rebuild the same intent and id to find that alarm. onReceive
 * holds a wake lock while applyItem switches the chosen settings, then either reschedules an item
 * that has days or disables and saves a one-shot item.
 */
package com.daldero.network.s2g3g.settings.shedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.daldero.common.LogUtils;
import com.daldero.common.net.NetworkSettings;
import com.daldero.common.time.TimeUtils;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.SwitchHelper;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItem;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItemStore;
import com.daldero.network.s2g3g.settings.shedule.item.SettingState;

import java.util.Calendar;
import java.util.Date;

public class ScheduleAlarm extends BroadcastReceiver
{
    /* Public Logic ***************************************************************************/

    /**
     * Schedules an item to fire when needed.
     *
     * @param item item to be scheduled.
     */
    public static void schedule(final Context context, final ScheduleItem item)
    {
        // Check input
        if(item != null)
        {
            // Check if it repeats on given days
            final boolean repeat = !item.getDays().isEmpty();

            // Obtain start date
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(item.getStart());

            Date next;
            // The next fire date is derived from the stored start and the days string; it may come
            // back null, which is handled below.
            if(repeat)
            {
                // Obtain next day
                next = TimeUtils.findNextMatchingDate(calendar.getTime(), item.getDays());
            }
            else
            {
                // Hour and minute are joined without zero padding, so 07:05 becomes "7:5", while
                // the current time is formatted as "HH:mm". The second date returned by
                // getTimeRange is then taken as the fire time.
                final String itemHourMin = ("" + calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                        + ("" + calendar.get(Calendar.MINUTE));
                final String nowHourMin = TimeUtils.formatDate(new Date(), "HH:mm");
                next = TimeUtils.getTimeRange(nowHourMin, itemHourMin)[1];
            }

            if(next == null)
            {
                LogUtils.logDebug(context, "Examplesoft->ScheduleAlarm", "Cant obtain next day date.");
            }
            else
            {
                // Configure intent
                final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                final Intent intent = new Intent(context, ScheduleAlarm.class);
                intent.putExtra("SCHEDULE-ITEM", item);

                // Using the item id as request code gives each item its own PendingIntent.
                // FLAG_UPDATE_CURRENT replaces the extras of an existing one, and AlarmManager.set
                // with a matching PendingIntent replaces its earlier alarm, so rescheduling an
                // item leaves one alarm carrying the latest copy of the item.
                final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context,
                        item.getId(),
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // Schedule
                alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTime(), pendingIntent);

                LogUtils.logDebug(context, "Examplesoft->ScheduleAlarm",
                        "Event will start at: "+ TimeUtils.formatDate(next, "EEE dd/MM/yyyy HH:mm") + " (" + item.getLabel() + ")");
            }
        }
    }

    /**
     * Checks if an alarm is scheduled.
     *
     * @param context managing context.
     * @param itemId item id identifying the alarm.
     * @return true if schedule is programmed.
     */
    public static boolean isScheduled(final Context context, final int itemId)
    {
        // No extras are needed here because PendingIntent matching ignores extras; only the target
        // class and the request code have to agree with schedule.
        final Intent intent = new Intent(context, ScheduleAlarm.class);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                itemId,
                intent,
                PendingIntent.FLAG_NO_CREATE);

        // With FLAG_NO_CREATE, getBroadcast returns null instead of creating an intent when none
        // exists for this id.
        return pendingIntent != null;
    }

    /**
     * Cancel an alarm.
     *
     * @param context managing context.
     * @param itemId item id identifying the alarm.
     */
    public static void cancel(final Context context, final int itemId)
    {
        // If no alarm exists for the id, nothing is cancelled and nothing is logged.
        if(isScheduled(context, itemId))
        {
            // Obtain current pending intent
            final Intent intent = new Intent(context, ScheduleAlarm.class);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    itemId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Cancel schedule
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm is removed first, and then the PendingIntent itself is cancelled so a
            // later isScheduled for this id returns false.
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();

            LogUtils.logMessage(context, "Examplesoft->ScheduleAlarm", "ScheduleAlarm removed by request.", false, false);
        }
    }

    /* Private Logic **************************************************************************/

    /**
     * Apply an schedule item configuration.
     *
     * @param context App context.
     * @param item item to be executed.
     */
    private void applyItem(final Context context, final ScheduleItem item)
    {
        // Check input
        if(item != null && item.isEnabled())
        {
            // Update
            if(item.getDataState() != SettingState.DONT_CHANGE)
            {
                // The item is the copy serialized into the alarm when it was scheduled, so its
                // enabled flag and states are those at scheduling time. Each setting is switched
                // only when it is not DONT_CHANGE, and ON enables it while any other state
                // disables it.
                NetworkSettings.setMobileDataEnabled(context, item.getDataState() == SettingState.ON);
            }
            if(item.getWifiState() != SettingState.DONT_CHANGE)
            {
                NetworkSettings.setWifiEnabled(context, item.getWifiState() == SettingState.ON);
            }
            if(item.getSyncState() != SettingState.DONT_CHANGE)
            {
                NetworkSettings.setSyncEnabled(item.getSyncState() == SettingState.ON);
            }
            if(item.getBluetoothState() != SettingState.DONT_CHANGE)
            {
                NetworkSettings.setBluetoothEnabled(item.getBluetoothState() == SettingState.ON);
            }
            if(item.getAirplaneState() != SettingState.DONT_CHANGE)
            {
                NetworkSettings.setAirplaneMode(context, item.getAirplaneState() == SettingState.ON);
            }
            // -1 means leave the network mode alone, matching the editor's no-change entry.
            if(item.getNetworkType() != -1)
            {
                // The mode switch is requested only when checkWifiAllowed passes; otherwise the
                // other settings stay applied and the network mode is left unchanged.
                if(SwitchHelper.checkWifiAllowed(context, "Scheduling"))
                {
                    final String msg = context.getString(R.string.cfg_093);
                    SwitchHelper.requestSwitch(context, 0, item.getNetworkType(), false, false, msg);
                }
            }

            // Disable one-shot items, reschedule those that repeat on given days, as schedule does
            if (item.getDays().isEmpty())
            {
                // A one-shot item is disabled after running and written back through a fresh
                // store, so the list shows it disabled and it is not applied again.
                item.setEnabled(false);

                final ScheduleItemStore database = new ScheduleItemStore(context);
                database.updateItem(item);
                database.save();
            }
            else
            {
                // Repeating items compute their next matching day from the start time and replace
                // their own alarm.
                schedule(context, item);
            }
        }
    }

    /* Overridden Logic ***********************************************************************/

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Acquire wake lock
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the settings are switched after a
        // wake-up alarm.
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wakeLock.acquire();

        // Process
        try
        {
            // Obtain item
            final ScheduleItem item = (ScheduleItem) intent.getSerializableExtra("SCHEDULE-ITEM");

            // Setup
            applyItem(context, item);
        }
        catch(Exception ex)
        {
            // Errors are logged and swallowed so that the wake lock release below still runs.
            LogUtils.logError(
                    context,
                    "Examplesoft->ScheduleAlarm",
                    "Error procesing item: " + ex.getMessage(),
                    ex,
                    true,
                    false,
                    false);
        }

        // Reached after both a successful run and a caught exception, so the lock acquired above
        // is released in either case.
        wakeLock.release();
    }
}
