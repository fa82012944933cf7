/*
 * Turns automatic sync on when its alarm fires, then hands over to SyncDeactivation, which turns
 * sync off and schedules this receiver again, so the two alternate. scheduleAlarm or setAlarm
 * starts the cycle. isScheduled tests for a pending activation alarm, and cancelAlarm removes it.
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

import java.util.Calendar;

public class SyncActivation extends BroadcastReceiver {

	public static boolean isScheduled(Context context) {
		Intent ti = new Intent(context, SyncActivation.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, ti,
				PendingIntent.FLAG_NO_CREATE);
		return pi != null;
	}

	public static void cancelAlarm(Context context) {
		if (isScheduled(context)) {
			Intent ti;
			ti = new Intent(context, SyncActivation.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					ti, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}

	public static void scheduleAlarm(Context context, long timeMillis) {
		// setAlarm uses no instance state; the instance exists only so it can be called.
		SyncActivation alarm = new SyncActivation();
		alarm.setAlarm(context, timeMillis);
	}

	public void setAlarm(Context context, long timeMillis) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(context, SyncActivation.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, timeMillis, pi);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager.WakeLock wl;
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		wl.acquire();
		try {
			ContentResolver.setMasterSyncAutomatically(true);
			Calendar cal = Calendar.getInstance();
			// Targets the next minute boundary, with milliseconds kept. Started at 10:15:40, sync
			// stays on until about 10:16:00; started at 10:15:05, it stays on for about 55
			// seconds.
			cal.add(Calendar.MINUTE, 1);
			cal.set(Calendar.SECOND, 0);
			SyncDeactivation alarm = new SyncDeactivation();
			alarm.setAlarm(context, cal.getTimeInMillis());
		} catch (Exception e) {
			LogUtils.logError(context, "Daldero->SyncActivation",
					e.getMessage(), e, true, false, false);
		}
		wl.release();
	}

}
