/*
 * Tests ScheduleItemStore against the app's shared preferences. Saved items reload with the same
 * XML, and ids keep counting after a reload. updateItem replaces an item by id. applyAlarms sets
 * alarms for enabled items only and cancels them all on false, and a deleted item loses both its
 * alarm and its place in storage. An entry that fails to parse leaves a null slot, which saving
 * drops.
 */
package com.daldero.network.s2g3g.settings.shedule.item;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleItemStoreTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Starts an hour ahead so its alarm lies in the future; nothing is saved until the test calls
	 * save().
	 */
	private ScheduleItem addItem(ScheduleItemStore store, boolean enabled) {
		ScheduleItem item = store.createItem();
		item.setEnabled(enabled);
		item.setStart(System.currentTimeMillis() + 3600000);
		store.getItems();
		store.addItem(item);
		return item;
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void savedItemsReloadAndIdsKeepCounting() {
		ScheduleItemStore store = new ScheduleItemStore(context);
		ScheduleItem item = addItem(store, true);
		// The & and angle brackets in the label check that escaping survives the XML round trip.
		item.setLabel("R&D <night>");
		item.setDays("246");
		item.setNetworkType(11);
		item.setWifiState(SettingState.OFF);
		assertEquals(2, addItem(store, false).getId());
		store.save();

		ScheduleItemStore reloaded = new ScheduleItemStore(context);
		ScheduleItem back = reloaded.getItems().get(0);
		assertEquals(1, back.getId());
		assertEquals(item.toXml(), back.toXml());
		// Ids start at 1, so after two saved items the reloaded store hands out 3.
		assertEquals(3, reloaded.createItem().getId());

		ScheduleItem edited = reloaded.createItem();
		edited.setId(2);
		// updateItem puts the very same object in the slot of the item with its id, here index 1,
		// and it returns false for an id not in the list.
		assertTrue(reloaded.updateItem(edited));
		assertSame(edited, reloaded.getItems().get(1));
		assertFalse(reloaded.updateItem(reloaded.createItem()));
	}

	@Test
	public void alarmsFollowEnabledItemsAndDeletedItemsLoseTheirs() {
		ScheduleItemStore store = new ScheduleItemStore(context);
		ScheduleItem gone = addItem(store, true);
		ScheduleItem kept = addItem(store, true);
		addItem(store, false);
		store.applyAlarms(true);
		assertEquals(2, alarms().size());

		store.deleteItem(gone);
		store.save();
		ScheduleItemStore later = new ScheduleItemStore(context);
		later.applyAlarms(true);
		later.purgeDeleted();
		assertEquals(2, new ScheduleItemStore(context).getItems().size());
		assertEquals(1, alarms().size());
		// The one alarm left carries the kept item in its "SCHEDULE-ITEM" extra.
		ScheduleItem alarmItem = (ScheduleItem) shadowOf(alarms().get(0).operation).getSavedIntent().getSerializableExtra("SCHEDULE-ITEM");
		assertEquals(kept.getId(), alarmItem.getId());
		later.applyAlarms(false);
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void badStoredItemIsSkippedAndDroppedOnSave() {
		context.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE).edit().putString("PREFS_SCHEDULE_ITEMS", "<items><item id=\"x\">bad</item>"
				+ "<item id=\"4\" enabled=\"true\" deleted=\"false\" repeat=\"false\" days=\"\" start=\"5\" nt=\"1\" data=\"0\" wifi=\"1\" sync=\"1\" bluetooth=\"2\" airplane=\"1\">ok</item></items>").commit();
		ScheduleItemStore store = new ScheduleItemStore(context);
		// The entry with id "x" stays as null at index 0, so the good item sits at index 1, where
		// bluetooth "2" reads as OFF.
		assertNull(store.getItems().get(0));
		assertEquals(SettingState.OFF, store.getItems().get(1).getBluetoothState());
		store.applyAlarms(true);
		// applyAlarms and save both get past the null entry, and save drops it.
		store.save();
		assertEquals("ok", new ScheduleItemStore(context).getItems().get(0).getLabel());
	}
}
