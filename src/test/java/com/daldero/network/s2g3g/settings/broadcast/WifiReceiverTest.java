/*
 * Checks the switch requests sent when the Wi-Fi network state changes. Each change sets the
 * active network type and the preferred mode through Robolectric shadows, broadcasts
 * NETWORK_STATE_CHANGED_ACTION and drains the looper. The next scheduled alarm's intent is then
 * read as the request. A Wi-Fi connection must always request a mode; a disconnection does so only
 * when SET_3G_ON_WIFI_DISCONNECT is on.
 */
package com.daldero.network.s2g3g.settings.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.daldero.network.s2g3g.settings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/**
	 * The active network type decides whether the receiver sees Wi-Fi as connected;
	 * preferred_network_mode is written as a string because Settings.Global stores strings.
	 */
	private void wifiStateChanged(int activeType, int networkType) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, activeType, 0, true, true));
		Settings.Global.putString(app.getContentResolver(), "preferred_network_mode", "" + networkType);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		ShadowLooper.idleMainLooper();
	}

	private Intent switchRequest() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Returns null when nothing is scheduled, so tests can assert that no request was made.
		return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void connectedRequestsScreenOffMode() {
		// Connected to Wi-Fi while the mode is 0, a request for NT 1 is expected, with cfg_060 as
		// the reason.
		wifiStateChanged(ConnectivityManager.TYPE_WIFI, 0);
		Intent request = switchRequest();
		assertEquals(1, request.getIntExtra("NT", -1));
		assertEquals(app.getString(R.string.cfg_060), request.getStringExtra("EXTRA_CHANGE_REASON"));
	}

	@Test
	public void disconnectedRequestsUnlockModeWhenChosen() {
		// With mobile active and the option off, no request is made.
		wifiStateChanged(ConnectivityManager.TYPE_MOBILE, 1);
		assertNull(switchRequest());
		app.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE).edit().putBoolean("SET_3G_ON_WIFI_DISCONNECT", true).commit();
		// Once SET_3G_ON_WIFI_DISCONNECT is on, the same change requests NT 0 with cfg_061 as the
		// reason.
		wifiStateChanged(ConnectivityManager.TYPE_MOBILE, 1);
		Intent request = switchRequest();
		assertEquals(0, request.getIntExtra("NT", -1));
		assertEquals(app.getString(R.string.cfg_061), request.getStringExtra("EXTRA_CHANGE_REASON"));
	}
}
