/*
 * Exercises the screen service's reactions to screen off, screen on and unlock. setUp posts an 80%
 * discharging battery, sets preferred_network_mode to 0, enables ENABLE_SCREEN_EVENTS and creates
 * the service. Each test reads the resulting request as the Sender alarm: its NT, confirmation
 * flag, reason and delay. The tests also show which conditions suppress a request: the same mode
 * already set, Wi-Fi, charging with CHANGE_TO_3G_WHEN_CHARGING, tethering, and a low battery on
 * unlock. ScreenChecker, on a five-minute repeating alarm, starts or stops the service to follow
 * ENABLE_SCREEN_EVENTS.
 */
package com.daldero.network.s2g3g.settings.services;

import static com.daldero.network.s2g3g.settings.Scheduled.alarmFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;

import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.Sender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreenServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private ServiceController<ScreenService> service;

	@Before
	public void setUp() {
		battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
		mode(0);
		prefs().putBoolean("ENABLE_SCREEN_EVENTS", true).commit();
		service = Robolectric.buildService(ScreenService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/**
	 * Returns a new editor each call, so every chain must end in commit for the service to see the
	 * values.
	 */
	private SharedPreferences.Editor prefs() {
		return app.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE).edit();
	}

	/**
	 * Only posts the sticky state without idling; it takes effect when a later send is handled.
	 */
	private void battery(int level, int status) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
	}

	private void mode(int networkType) {
		Settings.Global.putString(app.getContentResolver(), "preferred_network_mode", "" + networkType);
	}

	private void network(int type) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Unlike the battery tests, no trigger time check here, since screen switches are delayed;
	 * assertDelay checks the delay instead.
	 */
	private Intent switchRequest() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(Sender.class);
		return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent();
	}

	private void assertDelay(long seconds) {
		// Remaining delay measured from now. The window allows up to two seconds between
		// scheduling and measuring: for 120 s it accepts more than 118000 and at most 120000 ms.
		long delay = alarmFor(Sender.class).triggerAtTime - System.currentTimeMillis();
		assertTrue("delay " + delay, delay > seconds * 1000 - 2000 && delay <= seconds * 1000);
	}

	@Test
	public void screenOffRequestsScreenOffModeAfterDelayInMinutes() {
		// SWICTH_DELAY is the key as the service reads it. 2 with unit m gives 120 s, and screen
		// off requests mode 1 without confirmation and with reason cfg_059.
		prefs().putInt("SWICTH_DELAY", 2).putString("SWITCH_DELAY_UNIT", "m").commit();
		send(Intent.ACTION_SCREEN_OFF);
		Intent request = switchRequest();
		assertEquals(1, request.getIntExtra("NT", -1));
		assertEquals(false, request.getBooleanExtra("CONFIRM_BEFORE_CHANGE", true));
		assertEquals(app.getString(R.string.cfg_059), request.getStringExtra("EXTRA_CHANGE_REASON"));
		assertDelay(120);
	}

	@Test
	public void unlockRequestsUnlockModeAfterDelayInSecondsWithConfirmation() {
		mode(1);
		// With no unit stored, 30 is taken as seconds.
		prefs().putInt("SWICTH_DELAY", 30).putBoolean("CONFIRM_BEFORE_CHANGE", true).commit();
		// Screen on alone does nothing by default; unlock requests mode 0 with the confirmation
		// flag and reason cfg_058.
		send(Intent.ACTION_SCREEN_ON);
		assertNull(switchRequest());
		send(Intent.ACTION_USER_PRESENT);
		Intent request = switchRequest();
		assertEquals(0, request.getIntExtra("NT", -1));
		assertEquals(true, request.getBooleanExtra("CONFIRM_BEFORE_CHANGE", false));
		assertEquals(app.getString(R.string.cfg_058), request.getStringExtra("EXTRA_CHANGE_REASON"));
		assertDelay(30);
	}

	@Test
	public void screenOnActsInsteadOfUnlockWhenChosen() {
		mode(1);
		// NETWORK_MODE_ON_SCREEN_ON moves the unlock action to screen on, so unlock itself no
		// longer requests anything.
		prefs().putBoolean("NETWORK_MODE_ON_SCREEN_ON", true).commit();
		send(Intent.ACTION_USER_PRESENT);
		assertNull(switchRequest());
		send(Intent.ACTION_SCREEN_ON);
		assertEquals(0, switchRequest().getIntExtra("NT", -1));
	}

	@Test
	public void unlockBeforeTheDelayCancelsThePendingScreenOffSwitch() {
		// One minute leaves the screen-off alarm pending. Unlock cancels it, and since mode 0 is
		// already set, unlock adds no request of its own.
		prefs().putInt("SWICTH_DELAY", 1).putString("SWITCH_DELAY_UNIT", "m").commit();
		send(Intent.ACTION_SCREEN_OFF);
		assertNotNull(switchRequest());
		send(Intent.ACTION_USER_PRESENT);
		assertNull(switchRequest());
	}

	@Test
	public void sameModeIsNotRequestedAgain() {
		// Screen off targets mode 1, so with 1 already set nothing is requested; after switching
		// to 0 the same event does request it.
		mode(1);
		send(Intent.ACTION_SCREEN_OFF);
		assertNull(switchRequest());
		mode(0);
		send(Intent.ACTION_SCREEN_OFF);
		assertNotNull(switchRequest());
	}

	@Test
	public void wifiConnectionBlocksTheSwitch() {
		// Wi-Fi blocks the switch with default preferences, while a mobile connection allows it.
		network(ConnectivityManager.TYPE_WIFI);
		send(Intent.ACTION_SCREEN_OFF);
		assertNull(switchRequest());
		network(ConnectivityManager.TYPE_MOBILE);
		send(Intent.ACTION_SCREEN_OFF);
		assertNotNull(switchRequest());
	}

	@Test
	public void chargingBlocksTheSwitchOnlyWhenFastModeIsKeptWhileCharging() {
		// Charging only blocks when CHANGE_TO_3G_WHEN_CHARGING is on; with it off, the same
		// charging state still switches.
		battery(80, BatteryManager.BATTERY_STATUS_CHARGING);
		prefs().putBoolean("CHANGE_TO_3G_WHEN_CHARGING", true).commit();
		send(Intent.ACTION_SCREEN_OFF);
		assertNull(switchRequest());
		prefs().putBoolean("CHANGE_TO_3G_WHEN_CHARGING", false).commit();
		send(Intent.ACTION_SCREEN_OFF);
		assertNotNull(switchRequest());
	}

	@Test
	public void tetheringBlocksTheSwitchUnlessAllowed() {
		// A sticky tether broadcast listing one interface in tetherArray counts as tethering. It
		// blocks the switch until DONT_SWITCH_ON_TETHERING is set false.
		app.sendStickyBroadcast(new Intent("android.net.conn.TETHER_STATE_CHANGED")
				.putStringArrayListExtra("tetherArray", new ArrayList<>(Arrays.asList("rndis0"))));
		send(Intent.ACTION_SCREEN_OFF);
		assertNull(switchRequest());
		prefs().putBoolean("DONT_SWITCH_ON_TETHERING", false).commit();
		send(Intent.ACTION_SCREEN_OFF);
		assertNotNull(switchRequest());
	}

	@Test
	public void unlockIsRefusedAtOrBelowTheBatteryLevel() {
		mode(1);
		// With the level rule on, unlock is refused at 40% while discharging and allowed at 41%.
		prefs().putBoolean("CHANGE_TO_2G_ON_SPECIFIED_LEVEL_STATUS", true).commit();
		battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
		send(Intent.ACTION_USER_PRESENT);
		assertNull(switchRequest());
		battery(41, BatteryManager.BATTERY_STATUS_DISCHARGING);
		send(Intent.ACTION_USER_PRESENT);
		assertNotNull(switchRequest());
	}

	@Test
	public void checkerAlarmKeepsTheServiceInLineWithTheSettings() {
		// As in the battery test, creating the service schedules ScreenChecker every 300000 ms,
		// and its onHandleIntent is called directly.
		ShadowAlarmManager.ScheduledAlarm check = alarmFor(ScreenChecker.class);
		assertEquals(5 * 60 * 1000, check.interval);
		alarms.fireAlarm(check);
		Intent checkerIntent = shadowOf(app).getNextStartedService();
		ScreenChecker checker = Robolectric.buildService(ScreenChecker.class, checkerIntent).create().get();
		checker.onHandleIntent(checkerIntent);
		assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// With ENABLE_SCREEN_EVENTS false, the checker stops ScreenService instead of starting it.
		prefs().putBoolean("ENABLE_SCREEN_EVENTS", false).commit();
		checker.onHandleIntent(checkerIntent);
		assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Destroying the service cancels the checker alarm, and creating it again restores it for
		// tearDown to destroy.
		service.destroy();
		assertNull(alarmFor(ScreenChecker.class));
		service = Robolectric.buildService(ScreenService.class).create();
		assertNotNull(alarmFor(ScreenChecker.class));
	}
}
