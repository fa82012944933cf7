/*
 * Sends the broadcasts that the areas receiver handles and checks their effects. Checked are: the
 * area name list stored from a list response, and entering or leaving a configured area switching
 * data and Wi-Fi. Entering must also schedule a network switch request, and leaving must schedule
 * none. Unknown areas and disabled areas must change nothing. All state is read back through the
 * shared "2G3G-INTERFACE" preferences and the Robolectric shadows.
 */
package com.daldero.network.s2g3g.settings.broadcast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AreasReceiverTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE);
	private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	private final TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	@Before
	public void storeArea() {
		// The area config is written straight into preferences in the stored XML form, so the
		// receiver loads it the same way AreaStore would.
		prefs.edit().putString("PREFS_AREAS_CONFIG", "<items><item name=\"Home\" ntenter=\"1\" ntexit=\"-1\" enterdata=\"0\" entersync=\"1\""
				+ " enterwifi=\"2\" enterbluetooth=\"1\" enterairplane=\"1\" exitdata=\"2\" exitsync=\"1\" exitwifi=\"0\" exitbluetooth=\"1\" exitairplane=\"1\"/></items>").commit();
		// Wi-Fi starts on and data off, the opposite of what entering Home asks for, so each
		// change can be seen.
		wifi.setWifiEnabled(true);
		shadowOf(phone).setDataEnabled(false);
	}

	/**
	 * Operation 1 enters the area and 0 leaves it, as the tests below use them; the looper is
	 * drained so the receiver has run before anything is checked.
	 */
	private void areaChanged(String name, int operation) {
		context.sendBroadcast(new Intent("com.daldero.common.areas.AREAS_CHANGED").putExtra("AREA_NAME", name).putExtra("AREA_OPERATION", operation));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void areaListFromTheAreasAppIsStored() {
		context.sendBroadcast(new Intent("com.daldero.common.areas.AREAS_LIST_RESPONSE").putExtra("LIST", "Home|Work"));
		ShadowLooper.idleMainLooper();
		assertEquals("Home|Work", prefs.getString("PREFS_AREAS_LIST", null));
	}

	@Test
	public void enteringAndLeavingAnAreaApplyItsSettings() {
		// With enterdata 0 and enterwifi 2, entering turns data on and Wi-Fi off. Then ntenter 1
		// schedules a switch request for NT 1 with the area named in the reason.
		areaChanged("Home", 1);
		assertEquals("Home", prefs.getString("PREFS_AREA_CURRENT", null));
		assertTrue(phone.isDataEnabled());
		assertFalse(wifi.isWifiEnabled());
		Intent request = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(1, request.getIntExtra("NT", -1));
		assertEquals("Entered area Home", request.getStringExtra("EXTRA_CHANGE_REASON"));

		// Leaving reverses this through exitdata 2 and exitwifi 0. ntexit -1 means no switch
		// request is scheduled.
		areaChanged("Home", 0);
		// The current area is cleared to an empty string, not removed.
		assertEquals("", prefs.getString("PREFS_AREA_CURRENT", null));
		assertFalse(phone.isDataEnabled());
		assertTrue(wifi.isWifiEnabled());
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void unknownAreaOrAreasOffChangeNothing() {
		// A name with no stored config leaves the current area empty.
		areaChanged("Elsewhere", 1);
		assertEquals("", prefs.getString("PREFS_AREA_CURRENT", null));
		// With PREFS_AREAS_STATE false, even the configured Home is ignored: Wi-Fi stays on and no
		// alarm is set.
		prefs.edit().putBoolean("PREFS_AREAS_STATE", false).commit();
		areaChanged("Home", 1);
		assertEquals("", prefs.getString("PREFS_AREA_CURRENT", null));
		assertTrue(wifi.isWifiEnabled());
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
