/*
 * Checks what the app does on ACTION_BOOT_COMPLETED depending on the settings saved in the
 * 2G3G-INTERFACE preferences. It looks at which services start or stop, which battery statistics
 * are recorded and whether the application list is broadcast. It also looks at which alarms are
 * scheduled or cancelled, whether notification 7856 is shown, and whether area rules survive
 * without the areas package. Each test writes preferences first, then boot() sends the broadcast
 * and idles the main looper before the assertions.
 */
package com.daldero.network.s2g3g.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;

import com.daldero.network.s2g3g.settings.notification.NetworkNotification;
import com.daldero.network.s2g3g.settings.notification.NetworkNotificationTest;
import com.daldero.network.s2g3g.settings.services.BatteryService;
import com.daldero.network.s2g3g.settings.services.ScreenService;
import com.daldero.network.s2g3g.settings.shedule.ScheduleAlarm;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItem;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItemStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitializeServicesTest {

	private Application app;
	private SharedPreferences prefs;
	private ShadowAlarmManager alarms;
	private NotificationManager nm;

	@Before
	public void setUp() {
		// Notification state is reset before the app is touched, so checks on notification 7856
		// reflect only this test's boot.
		NetworkNotificationTest.resetNotification();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("2G3G-INTERFACE", 0);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A sticky battery intent at level 60 gives boot a level to read; the first test expects
		// it saved as the unplug level.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 60));
	}

	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper runs the work the boot broadcast queues; without it the
		// assertions would run before any of it happens.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Gathers the target class name of every scheduled alarm, so tests can check which components
	 * were scheduled regardless of order.
	 */
	private List<String> alarmTargets() {
		List<String> targets = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		return targets;
	}

	private void storeScheduleItem() {
		ScheduleItemStore store = new ScheduleItemStore(app);
		ScheduleItem item = store.createItem();
		item.setEnabled(true);
		// An enabled item one hour ahead gives the schedule something to arm.
		item.setStart(System.currentTimeMillis() + 3600000);
		// getItems runs before addItem, so the new item joins the list the store has read, and
		// save then writes it.
		store.getItems();
		store.addItem(item);
		store.save();
	}

	@Test
	public void bootWithFeaturesOnStartsServicesSendsListSchedulesAlarmsAndShowsPanel() {
		prefs.edit().putBoolean("ENABLE_SCREEN_EVENTS", true).putBoolean("ENABLE_APPLICATION_LIST", true)
				.putString("APP_ACTIVITY1", "com.example.app").putInt("SYNC_INTERVAL", 30)
				.putBoolean("PREFS_SCHEDULE_STATE", true).putBoolean("PREFS_AREAS_STATE", true).commit();
		storeScheduleItem();

		boot();

		// Services are expected in this order: ScreenService first, then BatteryService.
		assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Boot switches battery statistics on, clears BATTERY_STATS_DISABLED and records the
		// sticky level 60 as the unplug level.
		assertTrue(prefs.getBoolean("PREFS_STATS_BATTERY_STATE", false));
		assertFalse(prefs.getBoolean("BATTERY_STATS_DISABLED", true));
		assertEquals(60, prefs.getInt("PREFS_STATS_BATTERY_UNPLUG_LEVEL", -1));

		// The last APPLST broadcast is kept; it must carry the enabled flag and the stored
		// APP_ACTIVITY1 package.
		Intent list = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if ("com.daldero.network.s2g3g.settings.xposed.APPLST".equals(sent.getAction()))
				list = sent;
		assertNotNull(list);
		assertTrue(list.getBooleanExtra("EXTRA_APPLST_STATE", false));
		assertEquals("com.example.app", list.getStringExtra("APP_ACTIVITY1"));

		// The sync interval and the schedule state must yield alarms for SyncActivation and
		// ScheduleAlarm; the target list doubles as the failure message.
		List<String> targets = alarmTargets();
		assertTrue(targets.toString(), targets.contains(SyncActivation.class.getName()));
		assertTrue(targets.toString(), targets.contains(ScheduleAlarm.class.getName()));
		assertNotNull(shadowOf(nm).getNotification(7856));
		// the areas app is missing, so the area rules are turned off
		assertFalse(prefs.getBoolean("PREFS_AREAS_STATE", true));
	}

	@Test
	public void bootWithFeaturesOffStopsServicesCancelsAlarmsAndHidesPanel() {
		// Turns off screen events, level-based switching, the notification panel and area rules,
		// and leaves a nonzero netmode counter and a current area for boot to clear.
		prefs.edit().putBoolean("ENABLE_SCREEN_EVENTS", false).putBoolean("CHANGE_TO_2G_ON_SPECIFIED_LEVEL_STATUS", false)
				.putInt("PREFS_STATS_NETMODE_1", 4).putString("PREFS_AREA_CURRENT", "Home")
				.putBoolean("PREFS_SHOW_SHORTCUT_NOTIFY_PANEL", false).putBoolean("PREFS_AREAS_STATE", false).commit();
		storeScheduleItem();
		// Two alarms and the notification are set up by hand first, so boot has something to
		// cancel and hide.
		SyncActivation.scheduleAlarm(app, System.currentTimeMillis() + 60000);
		ScheduleAlarm.schedule(app, new ScheduleItemStore(app).getItems().get(0));
		NetworkNotification.show(app);
		assertEquals(2, alarms.getScheduledAlarms().size());

		boot();

		// Nothing may be started; the stopped services are drained from the shadow queue, and both
		// must be among them.
		assertNull(shadowOf(app).getNextStartedService());
		List<String> stopped = new ArrayList<>();
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; )
			stopped.add(intent.getComponent().getClassName());
		assertTrue(stopped.toString(), stopped.contains(ScreenService.class.getName()));
		assertTrue(stopped.toString(), stopped.contains(BatteryService.class.getName()));
		assertTrue(prefs.getBoolean("BATTERY_STATS_DISABLED", false));
		// Boot resets the netmode counter to 0, cancels both alarms, hides notification 7856 and
		// empties the current area name.
		assertEquals(0, prefs.getInt("PREFS_STATS_NETMODE_1", -1));
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertNull(shadowOf(nm).getNotification(7856));
		assertEquals("", prefs.getString("PREFS_AREA_CURRENT", null));
	}

	@Test
	public void areaRulesStayOnWithAreasAppInstalled() {
		// With the package that boot checks for installed, area rules and the current area are
		// left as they were.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.daldero.android.apps";
		shadowOf(app.getPackageManager()).installPackage(info);
		prefs.edit().putBoolean("PREFS_AREAS_STATE", true).putString("PREFS_AREA_CURRENT", "Home").commit();

		boot();

		assertTrue(prefs.getBoolean("PREFS_AREAS_STATE", false));
		assertEquals("Home", prefs.getString("PREFS_AREA_CURRENT", null));
	}
}
