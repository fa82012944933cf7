/*
 * Reads the device battery state from an ACTION_BATTERY_CHANGED intent, either fetched once at
 * construction or supplied by the caller, and turns its extras into level, health, status, plug
 * type, temperature and voltage. The text getters build a string resource name from the numeric
 * code and look it up in the given context's package. Every getter reads the same stored intent,
 * so values do not change after construction.
 */
package com.daldero.common.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryInfo {
    private Context context;
    private Intent batteryIntent;

    public BatteryInfo(Context context) {
        this.context = context;

        // Get info from receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing and only returns the current sticky broadcast, so this
        // intent is a one-time snapshot.
        this.batteryIntent = this.context.getApplicationContext().registerReceiver(null, filter);
    }

    public BatteryInfo(Context context, Intent batteryIntent) {
        this.context = context;
        this.batteryIntent = batteryIntent;
    }

    public int getLevel() {
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    public String getHealthText(Context context) {
        // The resource name is the prefix plus the code, so health 2 looks up
        // "stat_battery_health_02".
        String healthString = "stat_battery_health_0" + getHealth();
        return context.getString(context.getResources().getIdentifier(healthString, "string", context.getPackageName()));
    }

    public int getHealth() {
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
    }

    public String getStatusText(Context context) {
        String statusString = "stat_battery_status_0" + getStatus();
        return context.getString(context.getResources().getIdentifier(statusString, "string", context.getPackageName()));
    }
    public int getStatus() {
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    }

    public boolean isCharging() {
        int status = getStatus();

        // A full battery counts as charging here, not only the charging status.
        return (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL);
    }

    public boolean isPluggedUsb() {
        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        return (plugged == BatteryManager.BATTERY_PLUGGED_USB);
    }
    public float getTemperature() {
        // The extra is in tenths of a degree Celsius, so 312 becomes 31.2.
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    public float getVoltage() {
        // The extra is in millivolts, so 4200 becomes 4.2 volts.
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1) / 1000f;
    }
}
