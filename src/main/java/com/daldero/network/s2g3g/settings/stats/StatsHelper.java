/*
 * Keeps usage statistics in preferences and renders them as HTML fragments. Each network mode has
 * a switch count under PREFS_STATS_NETMODE_ plus its id. recordBatteryUnplug or markUnplugged
 * store a snapshot of the battery level and time at unplug. Drop, duration and hourly rate are
 * later computed against the current BatteryInfo and combined with localized strings under bold,
 * underlined headings.
 */
package com.daldero.network.s2g3g.settings.stats;

import android.content.Context;

import com.daldero.common.battery.BatteryInfo;
import com.daldero.common.net.NetworkSettings;
import com.daldero.common.time.TimeUtils;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.preferences.PreferenceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatsHelper
{
    public static void recordNetMode(Context context, int netMode)
    {
        // A read-then-increment of the per-mode counter; for example mode 2 seen 4 times becomes 5
        // under PREFS_STATS_NETMODE_2.
        String key = "PREFS_STATS_NETMODE_" + netMode;
        int count = PreferenceHelper.getInt(context, key, 0);
        PreferenceHelper.setInt(context, key, count + 1);
    }

    public static void recordBatteryUnplug(Context context, boolean disable)
    {
        PreferenceHelper.setBoolean(context, "BATTERY_STATS_DISABLED", disable);
        BatteryInfo battery = new BatteryInfo(context);
        PreferenceHelper.setInt(context, "PREFS_STATS_BATTERY_UNPLUG_LEVEL", battery.getLevel());
        PreferenceHelper.setLong(context, "PREFS_STATS_BATTERY_UNPLUG_TIME", new Date().getTime());
        // Disabling also zeroes every mode counter, so the next summary starts empty; enabling
        // keeps the existing counts.
        if (disable)
        for (NetworkSettings.NetworkMode nm : NetworkSettings.getModes())
            PreferenceHelper.setInt(context, "PREFS_STATS_NETMODE_" + nm.id, 0);
    }

    public static boolean isPluggedIn(Context context)
    {
        BatteryInfo info = new BatteryInfo(context);
        return info.isCharging();
    }

    public static void markCharging(Context context)
    {
        PreferenceHelper.setBoolean(context, "PREFS_STATS_BATTERY_IS_CHARGING", true);
    }

    public static boolean isBatteryStatsDisabled(Context context)
    {
        // Reads true when the flag was never written, so stats count as disabled until
        // recordBatteryUnplug stores false.
        return PreferenceHelper.getBoolean(context, "BATTERY_STATS_DISABLED", true);
    }

    public static void markUnplugged(Context context)
    {
        // Takes the same level and time snapshot as recordBatteryUnplug but leaves the disabled
        // flag and mode counters untouched.
        PreferenceHelper.setBoolean(context, "PREFS_STATS_BATTERY_IS_CHARGING", false);
        BatteryInfo battery = new BatteryInfo(context);
        PreferenceHelper.setInt(context, "PREFS_STATS_BATTERY_UNPLUG_LEVEL", battery.getLevel());
        PreferenceHelper.setLong(context, "PREFS_STATS_BATTERY_UNPLUG_TIME", new Date().getTime());
    }

    public static String getBatterySummary(Context context)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<b><u>").append(context.getString(R.string.cfg_123)).append("</u></b>: ");
        // While plugged in only the charging text is shown; drop, duration and rate are computed
        // only on battery.
        if (isPluggedIn(context))
            sb.append(context.getString(R.string.cfg_124)).append("<br/>");
        else
        {
            float rate = getDischargeRate(context);
            int level = getBatteryLevelDrop(context);
            long dt = getUnplugDuration(context);
            sb.append(String.format(context.getString(R.string.cfg_117), level, TimeUtils.formatDuration(dt), rate)).append("<br/>");
        }
        return sb.toString();
    }

    public static String getBatteryDetails(Context context)
    {
        BatteryInfo batteryInfo = new BatteryInfo(context);
        StringBuilder sb = new StringBuilder();
        sb.append("<b><u>").append(context.getString(R.string.cfg_116)).append("</u></b>: ");
        String template = context.getString(R.string.stat_battery_status);
        List<Object> args = new ArrayList<>();
        // Arguments follow the template's order: the level with a percent sign (e.g. 85%), the
        // status plus " (USB) " or " (AC) " when charging, then temperature, voltage and health.
        args.add(String.format("%s%%", batteryInfo.getLevel()));
        args.add(String.format("%s%s", batteryInfo.getStatusText(context), batteryInfo.isCharging() ? (batteryInfo.isPluggedUsb() ? " (USB) " : " (AC) ") : ""));
        args.add(batteryInfo.getTemperature());
        args.add(batteryInfo.getVoltage());
        args.add(batteryInfo.getHealthText(context));
        sb.append(String.format(template, args.toArray())).append("<br/>");
        return sb.toString();
    }

    public static int getBatteryLevelDrop(Context context)
    {
        BatteryInfo battery = new BatteryInfo(context);
        // Without a stored level the default -1 makes the result negative; for example a current
        // level of 80 gives -81.
        int oldLevel = PreferenceHelper.getInt(context, "PREFS_STATS_BATTERY_UNPLUG_LEVEL", -1);
        return oldLevel - battery.getLevel();
    }

    public static long getUnplugDuration(Context context)
    {
        // Without a stored time the default is now, so the duration is about 0 ms.
        long start = PreferenceHelper.getLong(context, "PREFS_STATS_BATTERY_UNPLUG_TIME", new Date().getTime());
        return new Date().getTime() - start;
    }

    // Battery level drop per hour since the last unplug
    public static float getDischargeRate(Context context)
    {
        BatteryInfo battery = new BatteryInfo(context);
        int oldLevel = PreferenceHelper.getInt(context, "PREFS_STATS_BATTERY_UNPLUG_LEVEL", battery.getLevel());
        long start = PreferenceHelper.getLong(context, "PREFS_STATS_BATTERY_UNPLUG_TIME", new Date().getTime());
        // Scales the drop from milliseconds to hours: unplugged at 90 and now at 75 after
        // 10,800,000 ms gives 15 × 3,600,000 / 10,800,000 = 5.0. Missing values default to the
        // current level and time, and with 0 ms elapsed the float division yields NaN or Infinity
        // rather than throwing.
        return ((float) (oldLevel - battery.getLevel()) * 60 * 60 * 1000) / (float) (new Date().getTime() - start);
    }

    public static String getNetModeSummary(Context context)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<b><u>").append(context.getString(R.string.cfg_121)).append("</u></b>: <br/>");
        int modeCount = 0;
        for (NetworkSettings.NetworkMode nm : NetworkSettings.getModes())
        {
            int count = PreferenceHelper.getInt(context, "PREFS_STATS_NETMODE_" + nm.id, 0);
            if (count != 0)
            {
                modeCount++;
                sb.append("<b> ").append(nm.name).append("</b>: ").append(count).append(" ").append(context.getString(R.string.cfg_122)).append("<br/>");
            }
        }
        // Returns an empty string instead of a bare heading when every counter is zero.
        if (modeCount == 0)
            return "";
        else
            return sb.toString();
    }
}
