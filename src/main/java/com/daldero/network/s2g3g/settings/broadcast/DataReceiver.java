/*
 * Refreshes the shortcut notification on every broadcast it receives, but only when that
 * notification panel is enabled; it changes no network state itself.
 */
package com.daldero.network.s2g3g.settings.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldero.network.s2g3g.settings.notification.NetworkNotification;
import com.daldero.network.s2g3g.settings.SwitchHelper;

public class DataReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (SwitchHelper.isShowShortcutNotifyPanel(context))
            NetworkNotification.refresh(context);
	}
}
