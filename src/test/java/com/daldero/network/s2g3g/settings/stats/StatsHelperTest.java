/*
 * Tests StatsHelper's statistics kept in the "2G3G-INTERFACE" preferences. Recorded network modes
 * are counted into an HTML summary. Battery lines come from the sticky battery broadcast together
 * with the level and time stored at unplug. setUp sends a 75% discharging battery before each
 * test, so every reading starts from a known level.
 */
package com.daldero.network.s2g3g.settings.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.daldero.network.s2g3g.settings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsHelperTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("2G3G-INTERFACE", 0);
		battery(75, BatteryManager.BATTERY_STATUS_DISCHARGING);
	}

	/**
	 * A sticky broadcast stays available to later readers, and a new one replaces it; the charging
	 * step below depends on that.
	 */
	private void battery(int level, int status) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
	}

	@Test
	public void netModeSummaryListsCountedModesUntilStatsAreDisabled() {
		assertEquals("", StatsHelper.getNetModeSummary(app));
		StatsHelper.recordNetMode(app, 1);
		StatsHelper.recordNetMode(app, 1);
		// Mode 1 twice and mode 9 once give "2G only: 2" and "4G/3G/2G: 1"; a mode never recorded,
		// such as 3G only, is not listed.
		StatsHelper.recordNetMode(app, 9);

		String summary = StatsHelper.getNetModeSummary(app);
		String times = " " + app.getString(R.string.cfg_122);
		assertTrue(summary, summary.contains("2G only</b>: 2" + times));
		assertTrue(summary, summary.contains("4G/3G/2G</b>: 1" + times));
		assertFalse(summary, summary.contains("3G only"));

		StatsHelper.recordBatteryUnplug(app, false);
		assertFalse(StatsHelper.isBatteryStatsDisabled(app));
		assertEquals(summary, StatsHelper.getNetModeSummary(app));
		// recordBatteryUnplug(false) left stats on, while true turns them off and empties the
		// summary; the stored unplug level is the broadcast's 75.
		StatsHelper.recordBatteryUnplug(app, true);
		assertTrue(StatsHelper.isBatteryStatsDisabled(app));
		assertEquals("", StatsHelper.getNetModeSummary(app));
		assertEquals(75, prefs.getInt("PREFS_STATS_BATTERY_UNPLUG_LEVEL", -1));
	}

	@Test
	public void batteryLinesShowDropSinceUnplugOrCharging() {
		// Unplugged at 90% one hour ago and now at 75%, the drop is 15. Slightly more than an hour
		// has passed when the rate is computed, so the rate comes out between 14 and 15.
		prefs.edit().putInt("PREFS_STATS_BATTERY_UNPLUG_LEVEL", 90)
				.putLong("PREFS_STATS_BATTERY_UNPLUG_TIME", System.currentTimeMillis() - 3600000).commit();
		assertEquals(15, StatsHelper.getBatteryLevelDrop(app));
		assertTrue(StatsHelper.getDischargeRate(app) > 14 && StatsHelper.getDischargeRate(app) <= 15);
		String summary = StatsHelper.getBatterySummary(app);
		assertTrue(summary, summary.startsWith("<b><u>" + app.getString(R.string.cfg_123) + "</u></b>: down 15% in "));
		assertTrue(StatsHelper.getBatteryDetails(app), StatsHelper.getBatteryDetails(app).contains("75%, "
				+ app.getString(R.string.stat_battery_status_03) + ", "));

		// At 76% and charging, the summary shows the charging text instead of a drop, and the
		// details name the USB plug.
		battery(76, BatteryManager.BATTERY_STATUS_CHARGING);
		assertTrue(StatsHelper.getBatterySummary(app).endsWith(": " + app.getString(R.string.cfg_124) + "<br/>"));
		assertTrue(StatsHelper.getBatteryDetails(app).contains("76%, " + app.getString(R.string.stat_battery_status_02) + " (USB) , "));

		// After markUnplugged the charging flag is off and the drop is back to 0.
		StatsHelper.markUnplugged(app);
		assertFalse(prefs.getBoolean("PREFS_STATS_BATTERY_IS_CHARGING", true));
		assertEquals(0, StatsHelper.getBatteryLevelDrop(app));
	}
}
