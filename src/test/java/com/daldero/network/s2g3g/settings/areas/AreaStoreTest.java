/*
 * Checks how AreaStore keeps areas in preferences. Items are saved and rebuilt by a new store,
 * matched and replaced by name, and removed with save. Area names are split from the
 * PREFS_AREAS_LIST string. A stored item that lacks attributes is skipped at load without blocking
 * the others.
 */
package com.daldero.network.s2g3g.settings.areas;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AreaStoreTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds an area with only a name and an enter mode; every other value keeps its default.
	 */
	private static AreaItem area(String name, int ntEnter) {
		AreaItem item = new AreaItem();
		item.setName(name);
		item.setNtEnter(ntEnter);
		return item;
	}

	@Test
	public void savedAreasReloadAndAreMatchedByName() {
		AreaStore store = new AreaStore(context);
		// The quote and ampersand in the name must come through saving and reloading unchanged,
		// and the name must still be found by exact match.
		AreaItem home = area("Home \"A&B\"", 1);
		home.setEnterWifi(0);
		home.setExitAirplane(2);
		store.updateItem(home);
		store.updateItem(area("Work", 9));
		// A second update with the same name replaces "Work" rather than adding it again, so two
		// items reload and Work keeps 11.
		store.updateItem(area("Work", 11));
		store.save();

		AreaStore reloaded = new AreaStore(context);
		assertEquals(2, reloaded.getItems().size());
		AreaItem back = reloaded.findItem("Home \"A&B\"");
		assertEquals(1, back.getNtEnter());
		assertEquals(0, back.getEnterWifi());
		assertEquals(2, back.getExitAirplane());
		// Enter data was never set, so it reloads as -1.
		assertEquals(-1, back.getEnterData());
		assertEquals(11, reloaded.findItem("Work").getNtEnter());

		// Removal matches by name alone; the -1 enter mode of the argument plays no part.
		assertTrue(reloaded.removeItem(area("Work", -1)));
		// The removal only reaches storage after save, as the fresh store below shows.
		reloaded.save();
		assertEquals(1, new AreaStore(context).getItems().size());
	}

	@Test
	public void areaNamesComeFromTheListPreference() {
		// With no list preference stored, the list of names is empty.
		assertTrue(new AreaStore(context).loadAreaNames().isEmpty());
		// Empty segments between or after separators are dropped: "Home||Work|" yields just Home
		// and Work.
		context.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE).edit().putString("PREFS_AREAS_LIST", "Home||Work|").commit();
		assertEquals(Arrays.asList("Home", "Work"), new AreaStore(context).loadAreaNames());
	}

	@Test
	public void itemMissingAnAttributeIsLeftOutAndTheOthersAreStillFoundUpdatedAndRemoved() {
		AreaStore good = new AreaStore(context);
		good.updateItem(area("Work", 9));
		good.save();
		String xml = context.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE).getString("PREFS_AREAS_CONFIG", "");
		context.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE).edit()
				.putString("PREFS_AREAS_CONFIG", xml.replace("<items>", "<items><item name=\"X\" ntenter=\"1\"/>")).commit();
		AreaStore store = new AreaStore(context);
		List<AreaItem> items = store.getItems();
		assertEquals(1, items.size());
		assertEquals(9, store.findItem("Work").getNtEnter());
		store.updateItem(area("Work", 11));
		assertEquals(11, store.findItem("Work").getNtEnter());
		assertTrue(store.removeItem(area("Work", -1)));
		// The list obtained earlier becomes empty after removal, so getItems returns the store's
		// live list and not a snapshot.
		assertTrue(items.isEmpty());
	}
}
