/*
 * Verifies the ongoing notification panel. show posts notification id 7856, built from four
 * sources: preferred_network_mode in Settings.Global, the 2G3G-INTERFACE preferences, the list of
 * running services, and the sticky battery broadcast. The notification carries a small icon, a big
 * text and two switch actions, and a CONNECTIVITY_CHANGE broadcast rebuilds it while the panel
 * setting allows. setUp clears the class's static fields and posts a sticky battery status of 70%
 * discharging, so each test starts from a fresh builder and a known level.
 */
package com.daldero.network.s2g3g.settings.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.services.BatteryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NetworkNotificationTest {

	private Application app;
	private NotificationManager nm;

	/** The panel keeps its builder and manager in statics, which outlive Robolectric's per-test app. */
	public static void resetNotification() {
		try {
			for (String name : new String[]{"builder", "notificationManager", "notification"}) {
				Field field = NetworkNotification.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Before
	public void setUp() {
		resetNotification();
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 70).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
	}

	private String text() {
		// Reads the big text of notification 7856; it throws if nothing has been posted under that
		// id.
		return shadowOf(nm).getNotification(7856).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
	}

	@Test
	public void showsModeStatsAreaBatteryAndTwoSwitchActions() {
		// Mode "1" is expected to give the tg_2g icon and the ": 2G" line.
		Settings.Global.putString(app.getContentResolver(), "preferred_network_mode", "1");
		// Each stored value shows up in the panel. A counter of 3 becomes "2G only: 3 …", area
		// state on with name Home becomes "Area: Home", and the screen-off value 1 and unlock
		// value 9 become the NT extras of the two actions.
		app.getSharedPreferences("2G3G-INTERFACE", 0).edit().putInt("PREFS_STATS_NETMODE_1", 3)
				.putBoolean("PREFS_AREAS_STATE", true).putString("PREFS_AREA_CURRENT", "Home")
				.putInt("NETWORK_MODE_ON_SCREEN_OFF", 1).putInt("NETWORK_MODE_ON_SCREEN_UNLOCK", 9).commit();
		// Listing BatteryService as running is what adds the battery line, with 70% taken from the
		// sticky broadcast in setUp; the second test leaves it out and expects no such line.
		ActivityManager.RunningServiceInfo battery = new ActivityManager.RunningServiceInfo();
		battery.service = new ComponentName(app, BatteryService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(battery));

		NetworkNotification.show(app);

		Notification notification = shadowOf(nm).getNotification(7856);
		assertEquals(R.drawable.tg_2g, notification.getSmallIcon().getResId());
		String text = text();
		assertTrue(text, text.contains(app.getString(R.string.cfg_107) + ": 2G"));
		assertTrue(text, text.contains("2G only: 3 " + app.getString(R.string.cfg_122)));
		assertTrue(text, text.contains("Area: Home"));
		assertTrue(text, text.contains(app.getString(R.string.cfg_123) + ": "));
		assertTrue(text, text.contains(app.getString(R.string.cfg_116) + ": 70%"));
		assertEquals(2, notification.actions.length);
		// Each action's PendingIntent is inspected through its saved intent: the first carries the
		// screen-off mode, the second the unlock mode, both under the SWITCH_NETWORK action.
		Intent off = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		Intent unlock = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
		assertEquals("com.daldero.network.s2g3g.SWITCH_NETWORK", off.getAction());
		assertEquals(1, off.getIntExtra("NT", -1));
		assertEquals(9, unlock.getIntExtra("NT", -1));
		// Tapping the notification body opens the Settings activity of this app, not
		// android.provider.Settings.
		assertEquals(com.daldero.network.s2g3g.settings.Settings.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void connectivityChangeRefreshesPanelWhileSettingIsOn() {
		Settings.Global.putString(app.getContentResolver(), "preferred_network_mode", "1");
		NetworkNotification.show(app);
		// Without area state or a running battery service, neither line appears.
		assertFalse(text().contains("Area"));
		assertFalse(text().contains(app.getString(R.string.cfg_116)));

		// After mode 9 and a new screen-off value of 11, the rebuilt panel must show tg_3g, ": 4G"
		// and NT 11 on the first action, which proves the refresh reads both the setting and the
		// preferences again.
		Settings.Global.putString(app.getContentResolver(), "preferred_network_mode", "9");
		app.getSharedPreferences("2G3G-INTERFACE", 0).edit().putInt("NETWORK_MODE_ON_SCREEN_OFF", 11).commit();
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.tg_3g, shadowOf(nm).getNotification(7856).getSmallIcon().getResId());
		Notification.Action[] actions = shadowOf(nm).getNotification(7856).actions;
		assertEquals(2, actions.length);
		assertEquals(11, shadowOf(actions[0].actionIntent).getSavedIntent().getIntExtra("NT", -1));
		assertTrue(text(), text().contains(": 4G"));

		// With PREFS_SHOW_SHORTCUT_NOTIFY_PANEL false, a later switch back to mode 1 no longer
		// refreshes the panel, so it still shows ": 4G".
		app.getSharedPreferences("2G3G-INTERFACE", 0).edit().putBoolean("PREFS_SHOW_SHORTCUT_NOTIFY_PANEL", false).commit();
		Settings.Global.putString(app.getContentResolver(), "preferred_network_mode", "1");
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		ShadowLooper.idleMainLooper();
		assertTrue(text(), text().contains(": 4G"));
	}
}
