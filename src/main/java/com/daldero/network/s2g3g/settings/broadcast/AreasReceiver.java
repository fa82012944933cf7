/*
 * Reacts to area broadcasts. A list response is cached in preferences. An area change, when the
 * area feature is on, looks up the named area and applies its enter or exit settings through
 * applyArea. applyArea turns the stored per-area values into NetworkSettings calls for each radio
 * and into a network mode request through SwitchHelper. Afterwards the shortcut notification is
 * refreshed when that panel is enabled, and any exception is logged instead of escaping onReceive.
 */
package com.daldero.network.s2g3g.settings.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldero.common.LogUtils;
import com.daldero.common.net.NetworkSettings;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.SwitchHelper;
import com.daldero.network.s2g3g.settings.notification.NetworkNotification;
import com.daldero.network.s2g3g.settings.areas.AreaItem;
import com.daldero.network.s2g3g.settings.areas.AreaStore;
import com.daldero.network.s2g3g.settings.preferences.PreferenceHelper;

public class AreasReceiver extends BroadcastReceiver
{
    // Each switch value: 0 turns it on, 1 leaves it unchanged, anything else turns it off.
    // A network mode of -1 means no mode change.
    private void applyArea(Context context, AreaItem area, boolean enter)
    {
        // A null area does nothing. Switches are applied in a fixed order: data, Wi-Fi, sync,
        // Bluetooth, airplane mode, then the network mode request, so airplane mode is set after
        // the individual radios.
        if (area != null)
        {
            if (enter)
            {
                if (area.getEnterData() != 1)
                    NetworkSettings.setMobileDataEnabled(context, area.getEnterData() == 0);
                if (area.getEnterWifi() != 1)
                    NetworkSettings.setWifiEnabled(context, area.getEnterWifi() == 0);
                if (area.getEnterSync() != 1)
                    NetworkSettings.setSyncEnabled(area.getEnterSync() == 0);
                if (area.getEnterBluetooth() != 1)
                    NetworkSettings.setBluetoothEnabled(area.getEnterBluetooth() == 0);
                if (area.getEnterAirplane() != 1)
                    NetworkSettings.setAirplaneMode(context, area.getEnterAirplane() == 0);
                // The mode request is made only when SwitchHelper.checkWifiAllowed passes, and its
                // reason is the cfg_109 string formatted with the area name; for example ntEnter 2
                // requests mode 2, while ntEnter -1 skips the request.
                if (area.getNtEnter() != -1 && SwitchHelper.checkWifiAllowed(context, "enter in area"))
                    SwitchHelper.requestSwitch(context, 0, area.getNtEnter(), false, false, String.format(context.getString(R.string.cfg_109), area.getName()));
            }
            else
            {
                // Exit mirrors enter using the exit values; for example an exitWifi of 2 is
                // neither 0 nor 1, so Wi-Fi is turned off.
                if (area.getExitData() != 1)
                    NetworkSettings.setMobileDataEnabled(context, area.getExitData() == 0);
                if (area.getExitWifi() != 1)
                    NetworkSettings.setWifiEnabled(context, area.getExitWifi() == 0);
                if (area.getExitSync() != 1)
                    NetworkSettings.setSyncEnabled(area.getExitSync() == 0);
                if (area.getExitBluetooth() != 1)
                    NetworkSettings.setBluetoothEnabled(area.getExitBluetooth() == 0);
                if (area.getExitAirplane() != 1)
                    NetworkSettings.setAirplaneMode(context, area.getExitAirplane() == 0);
                if (area.getNtExit() != -1 && SwitchHelper.checkWifiAllowed(context, "exit from area"))
                    SwitchHelper.requestSwitch(context, 0, area.getNtExit(), false, false, String.format(context.getString(R.string.cfg_110), area.getName()));
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            String action = intent.getAction();
            // The list is cached even when the area feature is switched off, because this branch
            // runs before that check.
            if (action.equals("com.daldero.common.areas.AREAS_LIST_RESPONSE"))
            {
                String data = intent.getStringExtra("LIST");
                PreferenceHelper.setString(context, "PREFS_AREAS_LIST", data);
            }
            else
            {
                // With the area feature switched off (it defaults to on), other broadcasts return
                // here, which also skips the notification refresh at the end.
                if (!PreferenceHelper.getBoolean(context, "PREFS_AREAS_STATE", true))
                    return;
                if (action.equals("com.daldero.common.areas.AREAS_CHANGED"))
                {
                    String name = intent.getStringExtra("AREA_NAME");
                    AreaStore store = new AreaStore(context);
                    AreaItem item = store.findItem(name);
                    int operation = intent.getIntExtra("AREA_OPERATION", -1);
                    // Only a positive operation counts as entering; 0, and the -1 used when the
                    // extra is missing, are both treated as exit.
                    boolean enter = operation > 0;
                    String areaName = item == null ? "" : item.getName();
                    // The current area is recorded on enter and cleared on exit; an unknown name
                    // also leaves it empty, because areaName is then empty.
                    PreferenceHelper.setString(context, "PREFS_AREA_CURRENT",
                            enter ? areaName : "");
                    if (!areaName.isEmpty() && item != null)
                        applyArea(context, item, enter);
                }
            }
            if (SwitchHelper.isShowShortcutNotifyPanel(context))
                NetworkNotification.refresh(context);
        }
        catch (Exception e)
        {
            LogUtils.logError(context, "", e.getMessage(), e, true, true, false);
        }
    }
}
