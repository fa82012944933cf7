/*
 * Drives the test-mode screen and checks what each button causes. The generation buttons are
 * expected to schedule one alarm whose PendingIntent targets Sender with the requested NT, a
 * reason and no confirmation. Tethering and an active call must block the request. The show
 * buttons must open dialogs that describe the current preferred mode and data network type. Each
 * test reads the Robolectric alarm, telephony and settings shadows that the buttons act on.
 */
package com.daldero.network.s2g3g.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.daldero.network.s2g3g.settings.test.TestModeGui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestModeGuiTest {

	private Application app;
	private Activity screen;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// setup() leaves the screen resumed, so its buttons respond to performClick.
		screen = Robolectric.buildActivity(TestModeGui.class).setup().get();
	}

	/**
	 * Asserts that only one alarm is pending and returns the intent saved in its PendingIntent,
	 * which is what Sender would receive.
	 */
	private Intent onlyAlarm() {
		assertEquals(1, alarms.getScheduledAlarms().size());
		return shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
	}

	@Test
	public void generationButtonsRequestSwitchThroughSenderAlarm() {
		// The 2G button is expected to send NT 1, the reason "Test Mode" and CONFIRM_BEFORE_CHANGE
		// false. The default of true means the extra must be present with the value false.
		screen.findViewById(R.id.btChangeTo2g).performClick();
		Intent request = onlyAlarm();
		assertEquals(Sender.class.getName(), request.getComponent().getClassName());
		assertEquals(1, request.getIntExtra("NT", -1));
		assertEquals("Test Mode", request.getStringExtra("EXTRA_CHANGE_REASON"));
		assertFalse(request.getBooleanExtra("CONFIRM_BEFORE_CHANGE", true));

		// The count stays at one after each further click, so a new request replaces the pending
		// one; 3G maps to NT 3 and 4G to NT 9.
		screen.findViewById(R.id.btChangeTo3g).performClick();
		assertEquals(3, onlyAlarm().getIntExtra("NT", -1));
		screen.findViewById(R.id.btChangeTo4g).performClick();
		assertEquals(9, onlyAlarm().getIntExtra("NT", -1));
	}

	@Test
	public void noSwitchRequestedWhileTetheringOrCallActive() {
		// A sticky tethering broadcast with a non-empty tetherArray marks tethering as active, so
		// the click must schedule nothing.
		app.sendStickyBroadcast(new Intent("android.net.conn.TETHER_STATE_CHANGED")
				.putStringArrayListExtra("tetherArray", new ArrayList<>(Arrays.asList("rndis0"))));
		screen.findViewById(R.id.btChangeTo2g).performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// An empty tetherArray clears tethering, so the next refusal can only come from the call
		// state.
		app.sendStickyBroadcast(new Intent("android.net.conn.TETHER_STATE_CHANGED")
				.putStringArrayListExtra("tetherArray", new ArrayList<String>()));
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// During an off-hook call the request is still refused.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		screen.findViewById(R.id.btChangeTo2g).performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// With the call idle and tethering cleared, the same click now schedules the NT 1 request.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		screen.findViewById(R.id.btChangeTo2g).performClick();
		assertEquals(1, onlyAlarm().getIntExtra("NT", -1));
	}

	@Test
	public void showButtonsReportModeAndGeneration() throws Exception {
		// With preferred_network_mode set to "9", the dialog is expected to name the 4G/3G/2G
		// class 4G. The text returned by awaitDialog is compared with the full message, which
		// includes the running SDK level.
		Settings.Global.putString(app.getContentResolver(), "preferred_network_mode", "9");
		screen.findViewById(R.id.btShowNetworkMode).performClick();
		String shown = SettingsTest.awaitDialog("CLASS");
		assertEquals("SDK(" + Build.VERSION.SDK_INT + ")-> 4G/3G/2G CLASS: 4G", shown);

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The JB button reads the data network type instead of the setting: EDGE must be reported
		// as 2G.
		shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		screen.findViewById(R.id.btShowNetworkModeForJB).performClick();
		assertEquals("JB MODE SDK(" + Build.VERSION.SDK_INT + ")-> 4G/3G/2G CLASS: 2G", SettingsTest.awaitDialog("JB MODE"));
	}
}
