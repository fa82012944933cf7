/*
 * Static lookups over Robolectric's shadow state for the test application. Alarms are matched by
 * the class their PendingIntent targets, and broadcasts by the SWITCH_NETWORK action. Both scan in
 * recorded order and return the first match.
 */
package com.daldero.network.s2g3g.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * What the app scheduled and sent, as the tests look it up.
 */
public class Scheduled {

	/** The pending alarm whose intent targets the given component, or null. */
	public static ScheduledAlarm alarmFor(Class<?> target) {
		Context app = RuntimeEnvironment.getApplication();
		// Matching is by the saved intent's component class name, so only alarms built with an
		// explicit component can match.
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(target.getName()))
				return alarm;
		return null;
	}

	/** The first switch request broadcast to the switcher app, or null. */
	public static Intent switchBroadcast() {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.daldero.network.s2g3g.SWITCH_NETWORK".equals(intent.getAction()))
				return intent;
		return null;
	}
}
