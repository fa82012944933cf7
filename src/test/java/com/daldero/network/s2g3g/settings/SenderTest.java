/*
 * Checks SwitchHelper.requestSwitch end to end. A request schedules a single alarm, and firing
 * that alarm can broadcast the switch and count it. Instead, it can hand the switch to Delayer
 * when the fifth argument is true, or open ConfirmDialog when the fourth is. Requests are dropped
 * while tethering or a call is active, and a newer request replaces the pending one.
 */
package com.daldero.network.s2g3g.settings;

import static com.daldero.network.s2g3g.settings.Scheduled.switchBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.daldero.network.s2g3g.settings.gui.ConfirmDialog;
import com.daldero.network.s2g3g.settings.services.Delayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SenderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final SharedPreferences prefs = app.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE);

	/**
	 * Fires the earliest pending alarm and idles the main looper so the work it triggers completes
	 * before the checks.
	 */
	private void fireSwitchAlarm() {
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void switchIsBroadcastNowAndCounted() {
		SwitchHelper.requestSwitch(app, 0, 1, false, false, "test");
		fireSwitchAlarm();
		Intent sent = switchBroadcast();
		// The broadcast carries the target mode as NT and the reason, plus the app name under the
		// package-name key. The counter for mode 1 then becomes 1.
		assertEquals(1, sent.getIntExtra("NT", -1));
		assertEquals("test", sent.getStringExtra("EXTRA_CHANGE_REASON"));
		assertEquals(app.getString(R.string.app_name), sent.getStringExtra(app.getPackageName()));
		assertEquals(1, prefs.getInt("PREFS_STATS_NETMODE_1", 0));
		// The direct path starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void transferRateHandsTheSwitchToDelayer() {
		// With the transfer-rate flag set and a null reason, the switch goes to Delayer instead,
		// carrying the mode and "-" in place of the reason.
		SwitchHelper.requestSwitch(app, 0, 2, false, true, null);
		fireSwitchAlarm();
		assertNull(switchBroadcast());
		Intent delayer = shadowOf(app).getNextStartedService();
		assertEquals(Delayer.class.getName(), delayer.getComponent().getClassName());
		assertEquals(2, delayer.getIntExtra("NT", -1));
		assertEquals("-", delayer.getStringExtra("EXTRA_CHANGE_REASON"));
	}

	@Test
	public void confirmationAsksThroughConfirmDialog() {
		// Confirmation takes precedence: both flags are true, yet only ConfirmDialog starts, with
		// the mode in NT and neither a broadcast nor Delayer.
		SwitchHelper.requestSwitch(app, 0, 1, true, true, "test");
		fireSwitchAlarm();
		assertNull(switchBroadcast());
		assertNull(shadowOf(app).getNextStartedService());
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(ConfirmDialog.class.getName(), dialog.getComponent().getClassName());
		assertEquals(1, dialog.getIntExtra("NT", -1));
	}

	@Test
	public void laterRequestReplacesThePendingOne() {
		// A request delayed by 30 followed by an immediate one leaves a single alarm, and firing
		// it sends mode 0 from the later request.
		SwitchHelper.requestSwitch(app, 30, 1, false, false, "test");
		SwitchHelper.requestSwitch(app, 0, 0, false, false, "test");
		assertEquals(1, alarms.getScheduledAlarms().size());
		fireSwitchAlarm();
		assertEquals(0, switchBroadcast().getIntExtra("NT", -1));
	}

	@Test
	public void requestIsDroppedWhileTetheringOrACallIsActive() {
		// An active tether interface with DONT_SWITCH_ON_TETHERING unset makes the request drop
		// without scheduling any alarm.
		app.sendStickyBroadcast(new Intent("android.net.conn.TETHER_STATE_CHANGED")
				.putStringArrayListExtra("tetherArray", new ArrayList<>(Arrays.asList("rndis0"))));
		SwitchHelper.requestSwitch(app, 0, 1, false, false, "test");
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// Turning the tethering guard off is not enough while the phone is ringing; only an idle
		// call state lets the alarm be scheduled.
		prefs.edit().putBoolean("DONT_SWITCH_ON_TETHERING", false).commit();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		SwitchHelper.requestSwitch(app, 0, 1, false, false, "test");
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		SwitchHelper.requestSwitch(app, 0, 1, false, false, "test");
		assertEquals(1, alarms.getScheduledAlarms().size());
	}
}
