/*
 * Checks that ScreenService turns mobile data off a set delay after the screen goes off and back
 * on at unlock. Both changes go through an alarm to DataChanger. screenEvent sends the broadcast,
 * finds that alarm, checks its due time against the delay and fires it. The service must be
 * created before the broadcasts so they reach the app.
 */
package com.daldero.network.s2g3g.settings.broadcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.daldero.network.s2g3g.settings.services.ScreenService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DataChangerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
	/**
	 * Assigned inside the test and destroyed after it.
	 */
	private ServiceController<ScreenService> service;

	@After
	public void tearDown() {
		// Destroys the service the test created so it does not carry into later tests.
		service.destroy();
	}

	/** Sends the screen event and fires the DataChanger alarm it schedules after the delay (seconds). */
	private void screenEvent(String action, long delay) {
		app.sendBroadcast(new Intent(action));
		ShadowLooper.idleMainLooper();
		// Only alarms aimed at DataChanger are fired; other alarms are left pending.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(DataChanger.class.getName())) {
				long due = alarm.triggerAtTime - System.currentTimeMillis();
				// The due time must lie in (delay*1000 - 2000, delay*1000] ms. That is (8000,
				// 10000] for 10 seconds, and (-2000, 0] for an immediate change.
				assertTrue("due " + due, due > delay * 1000 - 2000 && due <= delay * 1000);
				alarms.fireAlarm(alarm);
				ShadowLooper.idleMainLooper();
			}
	}

	@Test
	public void screenOffTurnsMobileDataOffAfterTheDelayAndUnlockTurnsItOn() {
		// A sticky battery broadcast at level 80, discharging, gives the service a battery state
		// to read when it decides.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		app.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE).edit()
				.putBoolean("MANAGE_NETWORK_DATA", true).putInt("SWICTH_DELAY", 10).commit();
		shadowOf(phone).setDataEnabled(true);
		// create() alone is enough to make the screen broadcasts below reach the app.
		service = Robolectric.buildService(ScreenService.class).create();

		screenEvent(Intent.ACTION_SCREEN_OFF, 10);
		assertFalse(phone.isDataEnabled());
		// Unlock is expected to schedule its DataChanger alarm with no delay.
		screenEvent(Intent.ACTION_USER_PRESENT, 0);
		assertTrue(phone.isDataEnabled());
	}
}
