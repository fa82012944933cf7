/*
 * Exercises the battery service's switch rules. setUp posts a sticky battery of 80% discharging,
 * sets preferred_network_mode to 0 and creates the service. Each test then changes the battery
 * level, power events, connectivity or preferences, and reads the requested switch back as the
 * alarm aimed at Sender. It also covers BatteryChecker, run by a five-minute repeating alarm the
 * service sets, which starts or stops the service to match the preferences. tearDown destroys the
 * service so no test inherits the previous one.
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

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final SharedPreferences prefs = app.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE);
	private ServiceController<BatteryService> service;

	@Before
	public void setUp() {
		battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
		mode(0);
		service = Robolectric.buildService(BatteryService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/**
	 * Sticky so the service can read the current state at any time; idling lets its receiver
	 * handle the change at once.
	 */
	private void battery(int level, int status) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The setting holds the mode as a string, which is why the int is concatenated onto an empty
	 * string.
	 */
	private void mode(int networkType) {
		Settings.Global.putString(app.getContentResolver(), "preferred_network_mode", "" + networkType);
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		ShadowLooper.idleMainLooper();
	}

	private Intent switchRequest() {
		// alarmFor returns the alarm whose operation targets the given class, or null. Battery
		// switches are requested for immediate delivery, so the trigger time must not lie in the
		// future.
		ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(Sender.class);
		if (alarm == null)
			return null;
		assertTrue(alarm.triggerAtTime <= System.currentTimeMillis());
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void lowLevelWhileDischargingRequestsScreenOffModeNow() {
		// With the preferences left unset, charging at 30% requests nothing and 41% while
		// discharging is not yet low enough. 40% while discharging requests mode 1 with reason
		// cfg_062.
		battery(30, BatteryManager.BATTERY_STATUS_CHARGING);
		battery(41, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertNull(switchRequest());
		battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
		Intent request = switchRequest();
		assertEquals(1, request.getIntExtra("NT", -1));
		assertEquals(app.getString(R.string.cfg_062), request.getStringExtra("EXTRA_CHANGE_REASON"));
	}

	@Test
	public void powerConnectedRequestsUnlockModeAndMarksCharging() {
		// With mode 1 already set, the first power connection only records charging. After
		// CHANGE_TO_3G_WHEN_CHARGING is enabled, the next connection requests mode 0.
		mode(1);
		send(Intent.ACTION_POWER_CONNECTED);
		assertNull(switchRequest());
		assertTrue(prefs.getBoolean("PREFS_STATS_BATTERY_IS_CHARGING", false));
		prefs.edit().putBoolean("CHANGE_TO_3G_WHEN_CHARGING", true).commit();
		send(Intent.ACTION_POWER_CONNECTED);
		assertEquals(0, switchRequest().getIntExtra("NT", -1));
	}

	@Test
	public void powerDisconnectedRequestsScreenOffModeAndRecordsTheUnplug() {
		// Unplugging with charging recorded and CHANGE_TO_2G_WHEN_UNPLUGGED on requests mode 1. It
		// also clears the charging flag and stores the unplug level, 80 from setUp, along with a
		// nonzero unplug time.
		prefs.edit().putBoolean("PREFS_STATS_BATTERY_IS_CHARGING", true).putBoolean("CHANGE_TO_2G_WHEN_UNPLUGGED", true).commit();
		send(Intent.ACTION_POWER_DISCONNECTED);
		assertEquals(1, switchRequest().getIntExtra("NT", -1));
		assertEquals(false, prefs.getBoolean("PREFS_STATS_BATTERY_IS_CHARGING", true));
		assertEquals(80, prefs.getInt("PREFS_STATS_BATTERY_UNPLUG_LEVEL", -1));
		assertTrue(prefs.getLong("PREFS_STATS_BATTERY_UNPLUG_TIME", 0) > 0);
	}

	@Test
	public void wifiConnectionBlocksTheSwitchUnlessAllowed() {
		// An active Wi-Fi connection blocks the unplug switch while
		// PREFS_DONT_SWITCH_IF_WIFI_IS_CONNECTED is unset. Setting it to false lets the same event
		// request a switch.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		prefs.edit().putBoolean("CHANGE_TO_2G_WHEN_UNPLUGGED", true).commit();
		send(Intent.ACTION_POWER_DISCONNECTED);
		assertNull(switchRequest());
		prefs.edit().putBoolean("PREFS_DONT_SWITCH_IF_WIFI_IS_CONNECTED", false).commit();
		send(Intent.ACTION_POWER_DISCONNECTED);
		assertNotNull(switchRequest());
	}

	@Test
	public void checkerAlarmKeepsTheServiceInLineWithTheSettings() {
		// Creating the service schedules BatteryChecker every 5 × 60 × 1000 = 300000 ms. Firing
		// that alarm starts the checker, whose onHandleIntent is then called directly on the test
		// thread.
		ShadowAlarmManager.ScheduledAlarm check = alarmFor(BatteryChecker.class);
		assertEquals(5 * 60 * 1000, check.interval);
		alarms.fireAlarm(check);
		Intent checkerIntent = shadowOf(app).getNextStartedService();
		BatteryChecker checker = Robolectric.buildService(BatteryChecker.class, checkerIntent).create().get();
		checker.onHandleIntent(checkerIntent);
		// With default preferences the checker starts BatteryService.
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Once both the level rule and battery stats are off, the checker stops the service and
		// sets BATTERY_STATS_DISABLED. The test also expects PREFS_STATS_NETMODE_1 to drop from 3
		// to 0.
		prefs.edit().putBoolean("CHANGE_TO_2G_ON_SPECIFIED_LEVEL_STATUS", false).putBoolean("PREFS_STATS_BATTERY_STATE", false)
				.putInt("PREFS_STATS_NETMODE_1", 3).commit();
		checker.onHandleIntent(checkerIntent);
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(prefs.getBoolean("BATTERY_STATS_DISABLED", false));
		assertEquals(0, prefs.getInt("PREFS_STATS_NETMODE_1", -1));

		// Destroying the service cancels the checker alarm, and creating a new one schedules it
		// again; the new controller is then destroyed by tearDown.
		service.destroy();
		assertNull(alarmFor(BatteryChecker.class));
		service = Robolectric.buildService(BatteryService.class).create();
		assertNotNull(alarmFor(BatteryChecker.class));
	}
}
