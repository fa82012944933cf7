/*
 * Checks that Delayer waits at least fifteen seconds of uptime, then broadcasts SWITCH_NETWORK
 * with the requested NT and increments that mode's counter. Delayer is started when a switch is
 * requested with the transfer-rate flag. The request goes through SwitchHelper and the alarm it
 * schedules, so the intent given to Delayer is the one the app builds itself.
 */
package com.daldero.network.s2g3g.settings.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.daldero.network.s2g3g.settings.SwitchHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DelayerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void switchIsBroadcastAfterFifteenQuietSeconds() {
		// Target mode 2, no confirmation, transfer-rate flag set, reason "test".
		SwitchHelper.requestSwitch(app, 0, 2, false, true, "test");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		// Firing the alarm must start a service; its intent is used both to build Delayer and as
		// the argument to onHandleIntent.
		Intent intent = shadowOf(app).getNextStartedService();
		Delayer delayer = Robolectric.buildService(Delayer.class, intent).create().get();

		// The wait is measured with SystemClock.uptimeMillis, the clock the assertion below checks
		// for at least 15000 ms.
		long start = SystemClock.uptimeMillis();
		// Clearing earlier broadcasts makes element 0 the one Delayer sends, not anything from the
		// alarm path.
		shadowOf(app).clearBroadcastIntents();
		delayer.onHandleIntent(intent);
		// The test expects Delayer not to call stopSelf while handling the intent.
		assertFalse(shadowOf(delayer).isStoppedBySelf());

		assertTrue(SystemClock.uptimeMillis() - start >= 15000);
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.daldero.network.s2g3g.SWITCH_NETWORK", sent.getAction());
		assertEquals(2, sent.getIntExtra("NT", -1));
		// PREFS_STATS_NETMODE_2 counts switches to mode 2, so it goes from 0 to 1.
		assertEquals(1, app.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE).getInt("PREFS_STATS_NETMODE_2", 0));
	}
}
