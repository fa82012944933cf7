/*
 * Checks the alarm receiver that applies a stored schedule item. schedule() sets an alarm at the
 * item's time of day. Firing that alarm switches mobile data, wifi and sync, and requests a
 * network-mode change through an alarm for Sender. Afterwards the receiver either disables a
 * one-shot item or sets the next alarm for a weekday item. Items are stored first because the
 * receiver's effect on them is read back through a fresh ScheduleItemStore.
 */
package com.daldero.network.s2g3g.settings.shedule;

import static com.daldero.network.s2g3g.settings.Scheduled.alarmFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.daldero.network.s2g3g.settings.Sender;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItem;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItemStore;
import com.daldero.network.s2g3g.settings.shedule.item.SettingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAlarmTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

	/**
	 * Every setting is fixed (network type 1, data ON, wifi OFF, sync ON), so a test can start
	 * from the opposite state and see each change.
	 */
	private ScheduleItem storeItem(boolean enabled, boolean repeat, String days, long start) {
		ScheduleItemStore store = new ScheduleItemStore(context);
		ScheduleItem item = store.createItem();
		item.setEnabled(enabled);
		item.setRepeat(repeat);
		item.setDays(days);
		item.setStart(start);
		item.setNetworkType(1);
		item.setDataState(SettingState.ON);
		item.setWifiState(SettingState.OFF);
		item.setSyncState(SettingState.ON);
		store.getItems();
		store.addItem(item);
		store.save();
		return item;
	}

	/**
	 * Sends the item under "SCHEDULE-ITEM" straight to the receiver, then idles the main looper so
	 * the receiver's work is done before the asserts.
	 */
	private void fire(ScheduleItem item) {
		context.sendBroadcast(new Intent(context, ScheduleAlarm.class).putExtra("SCHEDULE-ITEM", item));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Gives the time of day in minutes in the default time zone; 23:05 gives 23 * 60 + 5 = 1385.
	 */
	private static int minuteOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	@Test
	public void oneShotAlarmAppliesSettingsRequestsSwitchAndDisablesItem() throws Exception {
		long now = System.currentTimeMillis();
		// The start is three hours ago, so today's time has passed and the same time of day next
		// comes about 21 hours ahead, inside the 24-hour window checked below.
		ScheduleItem item = storeItem(true, false, "", now - 3 * 3600000L);
		wifi.setWifiEnabled(true);
		ContentResolver.setMasterSyncAutomatically(false);
		ScheduleAlarm.schedule(context, item);

		ScheduledAlarm alarm = alarmFor(ScheduleAlarm.class);
		assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 24 * 3600000L);
		assertEquals(minuteOfDay(item.getStart()), minuteOfDay(alarm.triggerAtTime));

		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		assertTrue(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
		assertFalse(wifi.isWifiEnabled());
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		// The mode change goes out through a Sender alarm whose NT extra is 1, the item's network
		// type.
		Intent switchIntent = shadowOf(alarmFor(Sender.class).operation).getSavedIntent();
		assertEquals(1, switchIntent.getIntExtra("NT", -1));
		assertEquals("Schedule", switchIntent.getStringExtra("EXTRA_CHANGE_REASON"));
		assertFalse(new ScheduleItemStore(context).getItems().get(0).isEnabled());
	}

	@Test
	public void weekdayItemIsScheduledAgainOnItsNextDay() {
		// Days "17" are Calendar.DAY_OF_WEEK digits, Sunday (1) and Saturday (7). The start a
		// minute ago means this run's time has passed, so the next alarm must fall on a later
		// matching day.
		ScheduleItem item = storeItem(true, false, "17", System.currentTimeMillis() - 60000);
		fire(item);
		ScheduledAlarm again = alarmFor(ScheduleAlarm.class);
		assertEquals(minuteOfDay(item.getStart()), minuteOfDay(again.triggerAtTime));
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(again.triggerAtTime);
		assertTrue("17".contains("" + next.get(Calendar.DAY_OF_WEEK)));
		assertTrue(again.triggerAtTime > System.currentTimeMillis());
		assertTrue(new ScheduleItemStore(context).getItems().get(0).isEnabled());
	}

	@Test
	public void disabledItemChangesNothing() {
		wifi.setWifiEnabled(true);
		fire(storeItem(false, false, "", System.currentTimeMillis()));
		assertTrue(wifi.isWifiEnabled());
		// A disabled item sets no alarm at all, neither a next one nor a Sender one.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
