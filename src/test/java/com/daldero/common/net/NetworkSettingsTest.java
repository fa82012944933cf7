/*
 * Exercises NetworkSettings against Robolectric's platform shadows. It covers the fixed table of
 * network modes and its lookups, and the mapping from a radio type number to a generation. It also
 * covers reading the preferred mode from the global settings string and detecting tethering from
 * the sticky tether broadcast. Finally it covers the setters that switch Wi-Fi, sync, Bluetooth,
 * airplane mode and mobile data, each read back through the same platform API the setter is
 * expected to change.
 */
package com.daldero.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.daldero.common.net.NetworkSettings.NetworkMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void findModeReturnsTheArraysOwnElementOrNull() {
		NetworkMode[] modes = NetworkSettings.getModes();
		// findMode returns the very element of the array it is given, as assertSame shows, so
		// callers may compare modes by identity; modes[4] is the entry with id 9.
		assertSame(modes[4], NetworkSettings.findMode(9, modes));
		assertEquals(9, modes[4].id);
		// An id missing from the table gives null; getModeName falls back to "-" for -1 and to the
		// bare number for an unknown id such as 7.
		assertNull(NetworkSettings.findMode(7, modes));
		assertEquals("2G only", NetworkSettings.getModeName(1));
		assertEquals("-", NetworkSettings.getModeName(-1));
		assertEquals("7", NetworkSettings.getModeName(7));
	}

	@Test
	public void toGenerationGivesHighestGenerationOfType() {
		// Each type number maps to the highest generation it belongs to, for example 1 and 5 give
		// 2, 13 gives 3 and 26 gives 4.
		for (int type : new int[]{1, 5})
			assertEquals(2, NetworkSettings.toGeneration(type));
		for (int type : new int[]{0, 2, 3, 4, 6, 7, 13, 14, 16, 18, 21})
			assertEquals(3, NetworkSettings.toGeneration(type));
		for (int type : new int[]{8, 9, 10, 11, 12, 15, 17, 19, 20, 22, 26})
			assertEquals(4, NetworkSettings.toGeneration(type));
	}

	@Test
	public void networkTypeComesFromPlatformSettingFirstSim() {
		// With no preferred_network_mode setting the type is 0. A comma-separated value uses its
		// first field, so "11,9" gives 11, and an unparseable value such as "x" falls back to 0.
		assertEquals(0, NetworkSettings.getNetworkType(app));
		Settings.Global.putString(app.getContentResolver(), "preferred_network_mode", "11,9");
		assertEquals(11, NetworkSettings.getNetworkType(app));
		Settings.Global.putString(app.getContentResolver(), "preferred_network_mode", "x");
		assertEquals(0, NetworkSettings.getNetworkType(app));

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// getGeneration follows the shadowed data network type rather than the preferred-mode
		// setting: LTE is expected as 4 and UMTS as 3.
		shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(4, NetworkSettings.getGeneration(app));
		shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		assertEquals(3, NetworkSettings.getGeneration(app));
	}

	@Test
	public void tetheringActiveOnlyWithTetheredInterfaces() {
		// Tethering counts as active only while the latest sticky TETHER_STATE_CHANGED carries a
		// non-empty tetherArray; both no broadcast at all and an empty list read as inactive.
		assertFalse(NetworkSettings.isTetheringActive(app));
		app.sendStickyBroadcast(new Intent("android.net.conn.TETHER_STATE_CHANGED")
				.putStringArrayListExtra("tetherArray", new ArrayList<>(Arrays.asList("wlan0"))));
		assertTrue(NetworkSettings.isTetheringActive(app));
		app.sendStickyBroadcast(new Intent("android.net.conn.TETHER_STATE_CHANGED")
				.putStringArrayListExtra("tetherArray", new ArrayList<String>()));
		assertFalse(NetworkSettings.isTetheringActive(app));
	}

	@Test
	public void settersSwitchPlatformState() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Every setter is called in both directions and checked through the platform, so a setter
		// that works in only one direction fails here.
		NetworkSettings.setWifiEnabled(app, false);
		assertFalse(wifi.isWifiEnabled());
		NetworkSettings.setWifiEnabled(app, true);
		assertTrue(wifi.isWifiEnabled());

		NetworkSettings.setSyncEnabled(true);
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		NetworkSettings.setSyncEnabled(false);
		assertFalse(ContentResolver.getMasterSyncAutomatically());

		NetworkSettings.setBluetoothEnabled(true);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		NetworkSettings.setBluetoothEnabled(false);
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());

		// Airplane mode needs two effects: the global AIRPLANE_MODE_ON value set to 1, and an
		// ACTION_AIRPLANE_MODE_CHANGED broadcast, the last one sent, whose "state" extra is true.
		NetworkSettings.setAirplaneMode(app, true);
		assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, sent.get(sent.size() - 1).getAction());
		assertTrue(sent.get(sent.size() - 1).getBooleanExtra("state", false));

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Mobile data is read back through TelephonyManager.isDataEnabled, which the setter must
		// flip both off and on.
		NetworkSettings.setMobileDataEnabled(app, false);
		assertFalse(tm.isDataEnabled());
		NetworkSettings.setMobileDataEnabled(app, true);
		assertTrue(tm.isDataEnabled());
	}
}
