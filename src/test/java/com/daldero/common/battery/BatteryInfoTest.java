/*
 * Checks that BatteryInfo, built after a sticky ACTION_BATTERY_CHANGED intent is in place, reads
 * status, health, plug source, temperature and voltage from that intent's extras and scales the
 * raw numbers.
 */
package com.daldero.common.battery;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void textsAndValuesComeFromTheBatteryBroadcast() {
		// The sticky broadcast goes out before the constructor because the expected values are
		// this intent's extras; 315 must read back as 31.5 (divided by 10) and 4200 as 4.2
		// (divided by 1000).
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, 5)
				.putExtra(BatteryManager.EXTRA_HEALTH, 3).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_VOLTAGE, 4200));
		BatteryInfo info = new BatteryInfo(context);
		assertEquals("full", info.getStatusText(context));
		assertEquals("overheat", info.getHealthText(context));
		// An AC plug source alone makes isCharging true while isPluggedUsb stays false.
		assertTrue(info.isCharging());
		assertFalse(info.isPluggedUsb());
		assertEquals(31.5f, info.getTemperature(), 0.001);
		assertEquals(4.2f, info.getVoltage(), 0.001);
	}
}
