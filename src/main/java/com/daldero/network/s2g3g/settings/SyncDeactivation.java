/*
 * Turns automatic sync off when its alarm fires, then schedules SyncActivation after the interval
 * stored in preferences, which closes the on/off cycle the two receivers run. The wake lock held
 * in onReceive keeps the device awake until the next alarm is set.
 */
package com.daldero.network.s2g3g.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.daldero.common.LogUtils;
import com.daldero.network.s2g3g.settings.preferences.PreferenceHelper;

import java.util.Calendar;

public class SyncDeactivation extends BroadcastReceiver {

	public static boolean isScheduled(Context context) {
		Intent ti = new Intent(context, SyncDeactivation.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, ti,
				PendingIntent.FLAG_NO_CREATE);
		return pi != null;
	}

	public static void cancelAlarm(Context context) {
		if (isScheduled(context)) {
			Intent ti;
			ti = new Intent(context, SyncDeactivation.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					ti, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}

	public void setAlarm(Context context, long timeInMillis) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(context, SyncDeactivation.class);
		// Request code 0 and the same component mean there is only one pending deactivation;
		// setting it again replaces its time.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager.WakeLock wl;
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		wl.acquire();
		try {
			// Defaults to an interval of 1 hour when neither preference is set.
			int interval = PreferenceHelper.getInt(context,
					"SYNC_INTERVAL", 1);

			String unit = PreferenceHelper.getString(context,
					"SYNC_INTERVAL_UNIT", "h");

			// Any unit starting with h counts as hours; every other value counts as minutes.
			boolean isHours = unit.startsWith("h");
			ContentResolver.setMasterSyncAutomatically(false);
			Calendar cal = Calendar.getInstance();
			// With interval 2 and unit h, this adds 120 minutes, and zeroing the seconds moves
			// 09:00:30 to 11:00:00. With interval 2 and any other unit, it moves to 09:02:00.
			cal.add(Calendar.MINUTE, isHours ? interval * 60 : interval);
			cal.set(Calendar.SECOND, 0);
			SyncActivation alarm = new SyncActivation();
			alarm.setAlarm(context, cal.getTimeInMillis());
		} catch (Exception e) {
			LogUtils.logError(context, "Daldero->SyncDeactivation",
					e.getMessage(), e, true, false, false);
		}
		wl.release();
	}
}
