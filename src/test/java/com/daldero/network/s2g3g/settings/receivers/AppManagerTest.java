/*
 * Tests the receiver for the application-list and application start/stop broadcasts under the
 * xposed action prefix. APPLST with EXTRA_APPLST_STATE true stores each rule string extra in
 * preferences under its key, and false clears them. APP_START and APP_STOP naming a stored package
 * and activity schedule a switch alarm with the rule's NT_ON_START or NT_ON_STOP, delayed by
 * CHANGE_DELAY in DELAY_UNIT. Alarms are read back through the ShadowAlarmManager.
 */
package com.daldero.network.s2g3g.settings.receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
	private static final String XPOSED = "com.daldero.network.s2g3g.settings.xposed.";
	private static final String KEY = "APP_ACTIVITY=com.x.Main";
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/**
	 * Drains the main looper after sending so the receiver has run before the test looks at
	 * preferences or alarms.
	 */
	private void send(Intent intent) {
		context.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Builds one rule with NT_ON_STOP=9 and CHANGE_DELAY=2; start mode and delay unit vary by
	 * caller.
	 */
	private void sendList(boolean enabled, String start, String unit) {
		send(new Intent(XPOSED + "APPLST").putExtra("EXTRA_APPLST_STATE", enabled)
				.putExtra(KEY, "APP_ACTIVITY=com.x.Main APP_PACKAGE=com.x NT_ON_START=" + start + " NT_ON_STOP=9 CHANGE_DELAY=2 DELAY_UNIT=" + unit));
	}

	/**
	 * withActivity false leaves out APP_ACTIVITY, giving an intent the receiver must ignore.
	 */
	private void sendApp(String event, boolean withActivity) {
		Intent intent = new Intent(XPOSED + event).putExtra("APP_PACKAGE", "com.x");
		send(withActivity ? intent.putExtra("APP_ACTIVITY", "com.x.Main") : intent);
	}

	@Test
	public void savedListSwitchesOnAppStartAndStopAfterTheEntryDelay() {
		sendList(true, "1", "m");
		assertTrue(prefs.getString(KEY, "").contains("APP_PACKAGE=com.x"));

		long before = System.currentTimeMillis();
		sendApp("APP_START", true);
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Intent request = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(1, request.getIntExtra("NT", -1));
		assertEquals("Application started or stopped", request.getStringExtra("EXTRA_CHANGE_REASON"));
		// CHANGE_DELAY=2 with unit m is 2 × 60000 = 120000 ms. The trigger time is bounded by
		// wall-clock readings taken before and after the send, so the test does not depend on
		// exact timing.
		assertTrue(alarm.triggerAtTime >= before + 120000 && alarm.triggerAtTime <= System.currentTimeMillis() + 120000);

		// Resending the list with unit s replaces the stored rule, so the stop alarm waits 2 ×
		// 1000 = 2000 ms and uses NT_ON_STOP=9.
		sendList(true, "1", "s");
		before = System.currentTimeMillis();
		sendApp("APP_STOP", true);
		alarm = alarms.getNextScheduledAlarm();
		assertEquals(9, shadowOf(alarm.operation).getSavedIntent().getIntExtra("NT", -1));
		assertTrue(alarm.triggerAtTime >= before + 2000 && alarm.triggerAtTime <= System.currentTimeMillis() + 2000);
	}

	@Test
	public void noSwitchWhenListOffModeUnsetOrIntentIncomplete() {
		// NT_ON_START=-1 means no start mode, so starting schedules nothing, and a stop without
		// APP_ACTIVITY is ignored too.
		sendList(true, "-1", "s");
		sendApp("APP_START", true);
		sendApp("APP_STOP", false);
		assertNull(alarms.peekNextScheduledAlarm());

		// An APPLST without the state extra leaves the rule stored by the earlier sendList in
		// place.
		send(new Intent(XPOSED + "APPLST").putExtra(KEY, "x"));
		assertTrue(prefs.contains(KEY));
		// State false removes the stored rule, after which an app start no longer schedules
		// anything.
		send(new Intent(XPOSED + "APPLST").putExtra("EXTRA_APPLST_STATE", false));
		assertFalse(prefs.contains(KEY));
		sendApp("APP_START", true);
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
