/*
 * On a boot-completed broadcast, calls SwitchHelper.initializeServices and writes a debug log
 * line; a failure is logged as an error instead of escaping onReceive.
 */
package com.daldero.network.s2g3g.settings.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.daldero.common.LogUtils;
import com.daldero.network.s2g3g.settings.SwitchHelper;

public class BootReceiver extends BroadcastReceiver
{
    /**
     * Builds a filter that matches only the boot-completed action.
     */
    public IntentFilter getIntentFilter()
    {
        return new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            SwitchHelper.initializeServices(context);
            LogUtils.logDebug(context, "Acmesoft->BootReceiver", "Acmesoft 2G/3G/4G Interface Pro Started!");
        }
        catch (Exception e)
        {
            LogUtils.logError(context, "Acmesoft->BootReceiver", "BootReceiver->onReceive: " + e.getMessage(), e, true, true, false);
        }
    }
}
