/*
 * Schedules a network switch as a wake-up alarm. When the alarm fires, it routes the switch to one
 * of three places, chosen by two boolean extras. A caller fills extras with addExtra and then
 * calls scheduleSwitch, which copies them, along with the network type, into the alarm intent.
 * onReceive later reads them back while it holds a partial wake lock. cancelAlarm removes the
 * pending alarm.
 */
package com.daldero.network.s2g3g.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.daldero.common.LogUtils;
import com.daldero.common.state.StateHolder;
import com.daldero.network.s2g3g.settings.gui.ConfirmDialog;
import com.daldero.network.s2g3g.settings.services.Delayer;
import com.daldero.network.s2g3g.settings.stats.StatsHelper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

public class Sender extends BroadcastReceiver {

	/**
	 * Holds the values added with addExtra. They are copied into every intent buildIntent makes,
	 * so later calls still see earlier entries.
	 */
	private HashMap<String, Object> extras = new HashMap<String, Object>();

	private Intent buildIntent(Context context, int networkType) {
		Intent i = new Intent(context, Sender.class);
		i.putExtra("NT", networkType);
		Set<String> keys = extras.keySet();
		for (String key : keys) {
			Object value = extras.get(key);
			// Each value goes in through its own typed putExtra. Serializable is checked last, so
			// String and the boxed numbers, which are also Serializable, keep their typed form. A
			// value that matches none of these types is left out. An entry named NT would
			// overwrite the network type put above.
			if (value instanceof String)
				i.putExtra(key, (String) value);
			else if (value instanceof Boolean)
				i.putExtra(key, (Boolean) value);
			else if (value instanceof Short)
				i.putExtra(key, (Short) value);
			else if (value instanceof Integer)
				i.putExtra(key, (Integer) value);
			else if (value instanceof Long)
				i.putExtra(key, (Long) value);
			else if (value instanceof Float)
				i.putExtra(key, (Float) value);
			else if (value instanceof Double)
				i.putExtra(key, (Double) value);
			else if (value instanceof Serializable)
				i.putExtra(key, (Serializable) value);
		}
		StateHolder sh = new StateHolder();
		String appNameKey;
		appNameKey = sh.getKey(context);
		if (appNameKey == null)
			appNameKey = "err";
		// The app name is stored under the key that StateHolder returns, or under "err" when it
		// returns null.
		i.putExtra(appNameKey, context.getString(R.string.app_name));
		return i;
	}

	/**
	 * This works without the extras because PendingIntent matching ignores extras. The same
	 * component and request code 0 find the alarm that scheduleSwitch set.
	 */
	public void cancelAlarm(Context context) {
		Intent ti = new Intent(context, Sender.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				ti, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	public void scheduleSwitch(Context context, int delay, int networkType) {
		Calendar cal = Calendar.getInstance();

		// delay is in seconds, so 30 becomes 30000 ms. delay must stay below 2,147,484 for delay *
		// 1000 to fit in an int.
		cal.add(Calendar.MILLISECOND, delay * 1000);
		Intent ti = buildIntent(context, networkType);
		if (ti != null) {
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Request code 0 with FLAG_UPDATE_CURRENT keeps one pending Sender alarm. A new call
			// replaces both the extras and the time of the previous alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					ti, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
					pendingIntent);
		}
	}

	public void addExtra(String key, Object value) {
		extras.put(key, value);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager.WakeLock wl;
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// The wake lock keeps the CPU running until the broadcast, service start or activity start
		// below has been issued. It is released after the catch, so a caught exception does not
		// leave it held.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		wl.acquire();
		try {
			boolean confirmBeforeChange = intent.getBooleanExtra(
					"CONFIRM_BEFORE_CHANGE", false);
			boolean transferRateEnabled = intent.getBooleanExtra(
					"NETWORK_TRANSFER_RATE_STATE", false);
			// Neither flag: switch now; transfer rate only: hand off to Delayer; confirmation
			// requested: ask via ConfirmDialog regardless of the transfer rate.
			if (!confirmBeforeChange && !transferRateEnabled) {
				Intent switchIntent = new Intent(
						"com.daldero.network.s2g3g.SWITCH_NETWORK");
				switchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				switchIntent.putExtras(intent.getExtras());
				context.sendBroadcast(switchIntent);

				// Only this immediate branch records stats. If the intent carries no NT extra, -1
				// is recorded.
				StatsHelper.recordNetMode(context,
						switchIntent.getIntExtra("NT", -1));
			} else {
				if (!confirmBeforeChange && transferRateEnabled) {
					Intent delayer = new Intent(context, Delayer.class);
					delayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					delayer.putExtras(intent.getExtras());
					context.startService(delayer);
				} else {

					Intent dialog = new Intent(context, ConfirmDialog.class);
					dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					dialog.putExtras(intent.getExtras());
					context.startActivity(dialog);
				}
			}
			LogUtils.logDebug(context, "Daldero->Sender", "Change Reason: "
					+ intent.getStringExtra("EXTRA_CHANGE_REASON"));

		} catch (Exception e) {
			LogUtils.logError(context, "Daldero->Sender", e.getMessage(), e,
					true, false, false);
		}
		wl.release();
	}

}
