/*
 * Checks the confirmation dialog shown before a network switch. openDialog requests a confirmed
 * switch through SwitchHelper, fires the alarm that request schedules, and builds the activity the
 * alarm's receiver starts. Each test then presses one button and inspects three results: the
 * switch broadcast returned by Scheduled.switchBroadcast (null meaning none was sent), the
 * per-mode counter in preferences, and any service started.
 */
package com.daldero.network.s2g3g.settings.gui;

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

import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.SwitchHelper;
import com.daldero.network.s2g3g.settings.services.Delayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE);

	/** Requests a confirmed switch to 2G and opens the dialog the Sender alarm starts. */
	private ConfirmDialog openDialog(boolean transferRate) {
		// The yes test expects NT=1 after confirming, and the reason string "test" is only a
		// label. transferRate decides whether the switch is broadcast directly or handed to
		// Delayer.
		SwitchHelper.requestSwitch(app, 0, 1, true, transferRate, "test");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The request is held as an alarm, so firing it and idling the main looper is what lets
		// its receiver run and start the dialog.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(ConfirmDialog.class, intent).setup().get();
	}

	@Test
	public void yesSwitchesTheNetwork() {
		ConfirmDialog dialog = openDialog(false);
		// Opening the dialog alone must not switch anything; the broadcast only appears after Yes.
		assertNull(switchBroadcast());
		dialog.findViewById(R.id.btYes).performClick();
		assertEquals(1, switchBroadcast().getIntExtra("NT", -1));
		// PREFS_STATS_NETMODE_1 counts switches to mode 1, so one confirmed switch moves it from
		// its default 0 to 1.
		assertEquals(1, prefs.getInt("PREFS_STATS_NETMODE_1", 0));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void noLeavesTheNetworkAlone() {
		ConfirmDialog dialog = openDialog(false);
		dialog.findViewById(R.id.btNo).performClick();
		assertNull(switchBroadcast());
		// No sends nothing and leaves the counter at 0, and the dialog still closes.
		assertEquals(0, prefs.getInt("PREFS_STATS_NETMODE_1", 0));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void yesWithTransferRateHandsTheSwitchToDelayer() {
		ConfirmDialog dialog = openDialog(true);
		dialog.findViewById(R.id.btYes).performClick();
		// With transferRate the dialog sends no broadcast itself. It instead starts Delayer,
		// carrying the same NT value, which does the switch later.
		assertNull(switchBroadcast());
		Intent delayer = shadowOf(app).getNextStartedService();
		assertEquals(Delayer.class.getName(), delayer.getComponent().getClassName());
		assertEquals(1, delayer.getIntExtra("NT", -1));
	}
}
