/*
 * Tests that app entries parse from space-separated KEY=value text with defaults, and that the app
 * list intent carries stored entries only when the list state flag is on.
 */
package com.daldero.common;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppListStoreTest {

	@Test
	public void entriesParseWithDefaultsAndTravelOnlyWhenTheListIsOn() {
		// The missing delay unit defaults to s. An empty string still parses, with ntOnStart -1,
		// while null gives null.
		AppEntry entry = AppListStore.parseEntry("APP_ACTIVITY=a.Main APP_PACKAGE=a NT_ON_START=1 NT_ON_STOP=0 CHANGE_DELAY=5");
		assertEquals("a", entry.getPackageName());
		assertEquals(5, entry.getChangeDelay());
		assertEquals("s", entry.getDelayUnit());
		assertEquals(-1, AppListStore.parseEntry("").getNtOnStart());
		assertNull(AppListStore.parseEntry(null));

		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE);
		prefs.edit().putString(AppListStore.buildActivityKey("a.Main"), AppListStore.serializeEntry(entry)).commit();
		// With EXTRA_APPLST_STATE unset, the stored entry is left out. Once the flag is true, the
		// entry travels as an extra named APP_ACTIVITY=a.Main, in its serialized form.
		assertFalse(AppListStore.createAppListIntent(prefs).hasExtra("APP_ACTIVITY=a.Main"));
		prefs.edit().putBoolean("EXTRA_APPLST_STATE", true).commit();
		Intent intent = AppListStore.createAppListIntent(prefs);
		assertEquals(AppListStore.serializeEntry(entry), intent.getStringExtra("APP_ACTIVITY=a.Main"));
	}
}
