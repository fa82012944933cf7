/*
 * Checks the sync cycle that SwitchHelper.manageSyncService sets up from the SYNC_INTERVAL and
 * SYNC_INTERVAL_UNIT preferences. Each step fires the single pending alarm through the Robolectric
 * alarm shadow and drains the main looper, then reads the master sync flag that the receiver
 * changed. Because every step expects exactly one alarm, a receiver that leaves an extra alarm
 * behind fails the next step.
 */
package com.daldero.network.s2g3g.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SyncCycleTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A shadow over the application's AlarmManager, so alarms the app schedules can be inspected
	 * and fired by hand.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** Fires the one pending alarm, which must go to the given receiver at a whole minute within the given span from now. */
	private void fire(Class<?> receiver, long minMs, long maxMs) {
		// Exactly one alarm must be pending, so this also proves the previous receiver replaced
		// its own alarm rather than adding another.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(receiver.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		long due = alarm.triggerAtTime - System.currentTimeMillis();
		// The window excludes its lower end: for a two-hour interval, due must lie in (7,140,000,
		// 7,200,000] ms, which allows for rounding the trigger to a whole minute.
		assertTrue("due " + due, due > minMs && due <= maxMs);
		// A trigger time of whole seconds divisible by 60 falls on second zero of a minute.
		assertEquals(0, alarm.triggerAtTime / 1000 % 60);
		alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Sync is switched off first, so turning it on can only come from the first alarm. The
	 * sequence is: scheduling, then the first firing turns sync on, a deactivation within a minute
	 * turns it off, and the reactivation is due one interval later.
	 */
	private void runCycle(int interval, String unit, long intervalMs) {
		app.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE).edit()
				.putInt("SYNC_INTERVAL", interval).putString("SYNC_INTERVAL_UNIT", unit).commit();
		ContentResolver.setMasterSyncAutomatically(false);
		SwitchHelper.manageSyncService(app);
		// The first alarm is fired without checking its receiver or time; only its effect on the
		// sync flag is checked.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		assertTrue(ContentResolver.getMasterSyncAutomatically());

		fire(SyncDeactivation.class, 0, 60000);
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		fire(SyncActivation.class, intervalMs - 60000, intervalMs);
		assertTrue(ContentResolver.getMasterSyncAutomatically());
	}

	@Test
	public void syncRunsForAMinuteThenPausesForTheIntervalInHours() {
		runCycle(2, "h", 2 * 60 * 60 * 1000);
	}

	@Test
	public void intervalZeroCancelsThePendingActivation() {
		// No unit is written here, so the check holds with whatever unit the preferences already
		// hold.
		app.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE).edit().putInt("SYNC_INTERVAL", 5).commit();
		SwitchHelper.manageSyncService(app);
		assertTrue(SyncActivation.isScheduled(app));
		app.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE).edit().putInt("SYNC_INTERVAL", 0).commit();
		SwitchHelper.manageSyncService(app);
		assertFalse(SyncActivation.isScheduled(app));
		// An interval of 0 must also leave no other alarm behind.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void intervalInMinutes() {
		runCycle(30, "m", 30 * 60 * 1000);
	}
}
