/*
 * Switches the preferred network mode when Wi-Fi connectivity changes. On disconnect it can
 * request the mode set for screen unlock, and on connect the mode set for screen off, each guarded
 * by its own setting. A request is made only when needsNetworkChange reports that the mode
 * differs, and the notification is refreshed afterwards in every case.
 */
package com.daldero.network.s2g3g.settings.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldero.common.LogUtils;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.notification.NetworkNotification;
import com.daldero.network.s2g3g.settings.SwitchHelper;

public class WifiReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
        if (!SwitchHelper.isWifiConnected(context))
        {
            if (SwitchHelper.isSet3gOnWifiDisconnect(context))
            {
                if (SwitchHelper.needsNetworkChange(context, SwitchHelper.getNetworkModeOnScreenUnlock(context)))
                {
                    String reason = context.getString(R.string.cfg_061);
                    SwitchHelper.requestSwitch(context, 0, SwitchHelper.getNetworkModeOnScreenUnlock(context), false, false, reason);
                    // The log message appears as a toast only when toast messages are enabled.
                    LogUtils.logMessage(context, "", context.getString(R.string.cfg_043), SwitchHelper.isShowToastMessages(context), false);
                }
            }
        }
        else
        if (SwitchHelper.isSetTo2gOnWifiConnected(context))
        {
            // Same flow as the disconnect branch, using the screen-off mode and its own reason and
            // log strings.
            if (SwitchHelper.needsNetworkChange(context, SwitchHelper.getNetworkModeOnScreenOff(context)))
            {
                String reason = context.getString(R.string.cfg_060);
                SwitchHelper.requestSwitch(context, 0, SwitchHelper.getNetworkModeOnScreenOff(context), false, false, reason);
                LogUtils.logMessage(context, "", context.getString(R.string.cfg_021), SwitchHelper.isShowToastMessages(context), false);
            }
        }
        if (SwitchHelper.isShowShortcutNotifyPanel(context))
            NetworkNotification.refresh(context);
	}
}
