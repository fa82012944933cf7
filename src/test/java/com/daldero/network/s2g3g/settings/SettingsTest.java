/*
 * Drives the Settings activity and its Changelog screen through Robolectric. The preference list
 * is built from the 2G3G-INTERFACE store and is disabled, with a warning dialog, when the switcher
 * package is missing. Apply writes every item under its key, starts the screen and battery
 * services, shows notification 7856 and finishes, while Cancel finishes without writing. The
 * helpers find widgets in the view tree by type or by check-box title, and they poll the main
 * looper for work done on other threads.
 */
package com.daldero.network.s2g3g.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.ads.BelvovikBannerView;
import com.belvovik.mobileads.models.BannerData;
import com.daldero.network.s2g3g.settings.notification.NetworkNotificationTest;
import com.daldero.network.s2g3g.settings.services.BatteryService;
import com.daldero.network.s2g3g.settings.services.ScreenService;
import com.daldero.network.s2g3g.settings.test.TestModeGui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Tests read and write the same preferences file that the app uses.
		prefs = app.getSharedPreferences("2G3G-INTERFACE", 0);
		NetworkNotificationTest.resetNotification();
		// A sticky battery intent at level 80 is in place before any activity is built.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
	}

	/** Polls LogUtils' worker threads until the latest dialog's message contains part. */
	static String awaitDialog(String part) throws InterruptedException {
		// Tries up to 200 times with 10 ms sleeps, about two seconds, idling the main looper each
		// time so posted dialog work runs. On timeout it returns the last message seen, which may
		// be null, and the caller's assertion then fails.
		String message = null;
		for (int i = 0; i < 200 && (message == null || !message.contains(part)); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			message = dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
		}
		return message;
	}

	/**
	 * Pre-order walk, the view before its children, so results follow layout order; the tests rely
	 * on this when they index spinners and pickers.
	 */
	@SuppressWarnings("unchecked")
	static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view))
			found.add((T) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), type, found);
		return found;
	}

	/**
	 * Matches the box text exactly against the resource string and returns the first match, or
	 * null.
	 */
	private static CheckBox checkBox(View root, int titleRes) {
		for (CheckBox box : find(root, CheckBox.class, new ArrayList<CheckBox>()))
			if (box.getText().toString().equals(root.getContext().getString(titleRes)))
				return box;
		return null;
	}

	private void installSwitcher() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.daldero.network.s2g3g.xposed.switcher";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void listShowsGroupsSeededFromStoreAndIsDisabledWithoutSwitcher() throws Exception {
		// Seeds the store before the activity starts, so the list must show these values: mode 11
		// as "4G only", interval 7 in "m." and level 25.
		prefs.edit().putInt("NETWORK_MODE_ON_SCREEN_OFF", 11).putInt("SYNC_INTERVAL", 7)
				.putString("SYNC_INTERVAL_UNIT", "m.").putBoolean("ENABLE_SCREEN_EVENTS", false)
				.putInt("CHANGE_TO_2G_ON_SPECIFIED_LEVEL", 25).commit();
		Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
		View list = activity.findViewById(R.id.lstItems);

		List<String> texts = new ArrayList<>();
		for (TextView view : find(list, TextView.class, new ArrayList<TextView>()))
			texts.add(view.getText().toString());
		assertTrue(texts.contains(activity.getString(R.string.cfg_047)));
		assertTrue(texts.contains(activity.getString(R.string.cfg_072)));

		List<Spinner> spinners = find(list, Spinner.class, new ArrayList<Spinner>());
		List<NumberPicker> pickers = find(list, NumberPicker.class, new ArrayList<NumberPicker>());
		assertEquals("4G only", spinners.get(0).getSelectedItem().toString());
		// Items with nothing saved show their defaults, "3G preferred" and 5 on the second picker.
		assertEquals("3G preferred", spinners.get(1).getSelectedItem().toString());
		assertEquals(7, pickers.get(0).getValue());
		assertEquals("m.", spinners.get(2).getSelectedItem());
		assertEquals(5, pickers.get(1).getValue());
		assertEquals(25, pickers.get(2).getValue());
		assertFalse(checkBox(list, R.string.cfg_001).isChecked());

		// Without the switcher package, Apply, the first mode spinner and the cfg_108 box are
		// disabled, while Cancel stays usable and a dialog with the cfg_068 message appears.
		assertFalse(activity.findViewById(R.id.btApply).isEnabled());
		assertTrue(activity.findViewById(R.id.btCancel).isEnabled());
		assertFalse(spinners.get(0).isEnabled());
		assertFalse(checkBox(list, R.string.cfg_108).isEnabled());
		assertEquals(activity.getString(R.string.cfg_068), awaitDialog(activity.getString(R.string.cfg_068)));
	}

	@Test
	public void applySavesEveryItemUnderItsKeyStartsServicesAndCloses() {
		installSwitcher();
		Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
		View list = activity.findViewById(R.id.lstItems);
		List<Spinner> spinners = find(list, Spinner.class, new ArrayList<Spinner>());
		List<NumberPicker> pickers = find(list, NumberPicker.class, new ArrayList<NumberPicker>());
		assertTrue(activity.findViewById(R.id.btApply).isEnabled());

		// Spinner and picker indexes follow the walk order; these edits and the two ticked boxes
		// must come back from the store after Apply.
		spinners.get(0).setSelection(5);
		pickers.get(0).setValue(12);
		spinners.get(2).setSelection(0);
		checkBox(list, R.string.cfg_029).setChecked(true);
		checkBox(list, R.string.cfg_014).setChecked(true);
		activity.findViewById(R.id.btApply).performClick();
		ShadowLooper.idleMainLooper();

		// Apply writes every listed key and no entry under the empty key that the list's group
		// items report.
		assertTrue(prefs.getAll().keySet().containsAll(Arrays.asList("NETWORK_MODE_ON_SCREEN_OFF",
				"NETWORK_MODE_ON_SCREEN_UNLOCK", "SYNC_INTERVAL", "SYNC_INTERVAL_UNIT", "ENABLE_SCREEN_EVENTS",
				"SWICTH_DELAY", "SWITCH_DELAY_UNIT", "MANAGE_NETWORK_DATA", "NETWORK_MODE_ON_SCREEN_ON",
				"DONT_SWITCH_ON_TETHERING", "SET_TO_2G_ON_WIFI_CONNECTED", "SET_3G_ON_WIFI_DISCONNECT",
				"PREFS_DONT_SWITCH_IF_WIFI_IS_CONNECTED", "CHANGE_TO_3G_WHEN_CHARGING", "CHANGE_TO_2G_WHEN_UNPLUGGED",
				"CHANGE_TO_2G_ON_SPECIFIED_LEVEL_STATUS", "CHANGE_TO_2G_ON_SPECIFIED_LEVEL", "ENABLE_APPLICATION_LIST",
				"CONFIRM_BEFORE_CHANGE", "NETWORK_TRANSFER_RATE_STATE", "PREFS_SCHEDULE_STATE", "PREFS_AREAS_STATE",
				"SHOW_TOAST_MESSAGES", "PREFS_SHOW_SHORTCUT_NOTIFY_PANEL", "PREFS_STATS_BATTERY_STATE", "PREFS_THEME")));
		assertFalse(prefs.contains(""));
		// Spinner index 5 saves mode 11; untouched items save their shown defaults, such as 0 for
		// unlock, a delay of 5 in "s." and level 40.
		assertEquals(11, prefs.getInt("NETWORK_MODE_ON_SCREEN_OFF", -1));
		assertEquals(0, prefs.getInt("NETWORK_MODE_ON_SCREEN_UNLOCK", -1));
		assertEquals(12, prefs.getInt("SYNC_INTERVAL", -1));
		assertEquals("m.", prefs.getString("SYNC_INTERVAL_UNIT", null));
		assertEquals(5, prefs.getInt("SWICTH_DELAY", -1));
		assertEquals("s.", prefs.getString("SWITCH_DELAY_UNIT", null));
		assertEquals(40, prefs.getInt("CHANGE_TO_2G_ON_SPECIFIED_LEVEL", -1));
		assertTrue(prefs.getBoolean("ENABLE_APPLICATION_LIST", false));
		assertTrue(prefs.getBoolean("MANAGE_NETWORK_DATA", false));
		assertFalse(prefs.getBoolean("CONFIRM_BEFORE_CHANGE", true));

		// After Apply, ScreenService starts before BatteryService, notification 7856 shows and the
		// activity finishes.
		assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(7856));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelClosesWithoutSaving() {
		installSwitcher();
		Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
		activity.findViewById(R.id.btCancel).performClick();
		assertTrue(activity.isFinishing());
		// Cancel leaves the preferences empty and starts nothing.
		assertTrue(prefs.getAll().isEmpty());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void openingTheScreenAgainRegistersNoSecondBootReceiver() {
		Robolectric.buildActivity(Settings.class).setup();
		Robolectric.buildActivity(Settings.class).setup();
		// Building the screen twice must leave at most one receiver registered for
		// ACTION_BOOT_COMPLETED.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED)).size() <= 1);
	}

	@Test
	public void bannerAsksForAnAdInDebugBuild() {
		// The layout's banner has no zone id; only a debug build asks, for the SDK's test zone.
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		Belvovik.serveAd("1461185", new BannerData("<html>ad</html>"));
		try {
			Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
			assertTrue(((BelvovikBannerView) activity.findViewById(R.id.banner)).isAdReady());
		} finally {
			Belvovik.serveAd("1461185", null);
		}
	}

	@Test
	public void menuOpensChangelogWithRawTextAndTestMode() throws Exception {
		Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
		// mnuMain starts Changelog and mnuTestMode starts TestModeGui.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.mnuMain));
		Intent changelog = shadowOf(activity).getNextStartedActivity();
		assertEquals(Changelog.class.getName(), changelog.getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.mnuTestMode);
		assertEquals(TestModeGui.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The changelog screen is built from the intent the menu produced, then polled for up to
		// about two seconds until its label is filled.
		Changelog screen = Robolectric.buildActivity(Changelog.class, changelog).setup().get();
		TextView label = (TextView) screen.findViewById(R.id.lblChangelog);
		for (int i = 0; i < 200 && label.getText().length() == 0; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		try (InputStream in = app.getResources().openRawResource(R.raw.changelog)) {
			// The label must equal the whole raw resource, which the \A delimiter reads as one
			// token.
			assertEquals(new Scanner(in).useDelimiter("\\A").next(), label.getText().toString());
		}
	}
}
