/*
 * Drives the per-application rule screens end to end under Robolectric. The manager list starts
 * the add/edit form for a result, and the form starts the app selector for a result. The test
 * hands each returned result intent back to its caller with receiveResult. A launcher activity
 * registered in setUp gives the selector one installed app to offer. Rules are checked both as
 * rows in the manager's lstItems layout and as space-separated KEY=VALUE strings in the
 * 2G3G-INTERFACE preferences, keyed by the APP_ACTIVITY pair.
 */
package com.daldero.network.s2g3g.settings.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldero.network.s2g3g.settings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest {
	/**
	 * Preference key of the rule for com.x.Main; it equals the first KEY=VALUE pair of the stored
	 * value.
	 */
	private static final String KEY = "APP_ACTIVITY=com.x.Main";
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE);

	@Before
	public void installApp() {
		ComponentName main = new ComponentName("com.x", "com.x.Main");
		// Registers com.x.Main with the label "Xapp", which the selector items and the manager
		// rows are expected to show.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = "Xapp";
		// Gives com.x.Main a MAIN/LAUNCHER intent filter so it is a launchable activity; the
		// selector test expects to find it among its items.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	/**
	 * Reads the text of a TextView inside a row; a missing id or a non-TextView view throws and
	 * fails the test.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void appPickedInSelectorIsAddedListedAndStored() {
		// setup() runs the manager through create, start and resume, so its list is built before
		// the add button is pressed.
		ApplicationManager manager = Robolectric.buildActivity(ApplicationManager.class).setup().get();
		manager.findViewById(R.id.imgAddNew).performClick();
		// The add button must start ApplicationAddNew for a result; its request intent is reused
		// below both to build the form and as the key for delivering the result.
		IntentForResult addRequest = shadowOf(manager).getNextStartedActivityForResult();
		ApplicationAddNew form = Robolectric.buildActivity(ApplicationAddNew.class, addRequest.intent).setup().get();
		form.findViewById(R.id.imgAppIcon).performClick();
		IntentForResult pickRequest = shadowOf(form).getNextStartedActivityForResult();

		ApplicationSelector selector = Robolectric.buildActivity(ApplicationSelector.class, pickRequest.intent).setup().get();
		ListView apps = selector.getListView();
		// Scans the adapter for the item whose toString is the label. The loop has no upper bound,
		// so it depends on the registered app being listed.
		int position = 0;
		while (!"Xapp".equals(apps.getAdapter().getItem(position).toString()))
			position++;
		// A click on that position is what makes the selector set its result intent; the view
		// argument is null because only the position is used.
		apps.performItemClick(null, position, position);
		// The selector's result goes back to the form under the pick request, after which the form
		// shows the picked title.
		shadowOf(form).receiveResult(pickRequest.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		assertEquals("Xapp", ((TextView) form.findViewById(R.id.lblAppTitle)).getText().toString());

		((Spinner) form.findViewById(R.id.cboNetworkModeOnStart)).setSelection(2);
		((SeekBar) form.findViewById(R.id.seekBar)).setProgress(5);
		((Spinner) form.findViewById(R.id.cboDelayUnits)).setSelection(1);
		// Apply builds the form's result intent from the spinners and seek bar; passing it to the
		// manager adds the row and writes the preference.
		form.findViewById(R.id.btApply).performClick();
		shadowOf(manager).receiveResult(addRequest.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());

		LinearLayout rows = manager.findViewById(R.id.lstItems);
		assertEquals(1, rows.getChildCount());
		assertEquals("Xapp", text(rows.getChildAt(0), R.id.lblTitle));
		// Spinner position 2 is stored as NT_ON_START=1 and shown as "2G only". Seek bar 5 with
		// unit position 1 gives CHANGE_DELAY=5 DELAY_UNIT=m, shown as "5 m.". NT_ON_STOP stays -1
		// because its spinner was never touched.
		assertTrue(text(rows.getChildAt(0), R.id.lblNetworkModeOnStart).endsWith(" 2G only"));
		assertTrue(text(rows.getChildAt(0), R.id.lblChangeDelay).endsWith(" 5 m."));
		assertEquals("APP_ACTIVITY=com.x.Main APP_PACKAGE=com.x NT_ON_START=1 NT_ON_STOP=-1 CHANGE_DELAY=5 DELAY_UNIT=m", prefs.getString(KEY, null));
	}

	@Test
	public void rowEditsItsEntryInPlaceAndDeleteRemovesIt() {
		// Seeds two rules. com.x has an installed launcher activity, so it is listed. gone.Main
		// has none, and the row count of 1 shows it is skipped in the list while its entry stays
		// stored.
		prefs.edit().putString(KEY, "APP_ACTIVITY=com.x.Main APP_PACKAGE=com.x NT_ON_START=9 NT_ON_STOP=1 CHANGE_DELAY=3 DELAY_UNIT=m")
				.putString("APP_ACTIVITY=gone.Main", "APP_ACTIVITY=gone.Main APP_PACKAGE=gone NT_ON_START=1 NT_ON_STOP=1 CHANGE_DELAY=0").commit();
		ApplicationManager manager = Robolectric.buildActivity(ApplicationManager.class).setup().get();
		LinearLayout rows = manager.findViewById(R.id.lstItems);
		assertEquals(1, rows.getChildCount());
		// Clicking a row opens the same form for a result, prefilled from the stored rule.
		rows.getChildAt(0).performClick();
		IntentForResult request = shadowOf(manager).getNextStartedActivityForResult();
		ApplicationAddNew form = Robolectric.buildActivity(ApplicationAddNew.class, request.intent).setup().get();
		// The stored NT_ON_START=9 preselects "4G/3G/2G" in the start-mode spinner.
		assertEquals("4G/3G/2G", ((Spinner) form.findViewById(R.id.cboNetworkModeOnStart)).getSelectedItem().toString());
		((SeekBar) form.findViewById(R.id.seekBar)).setProgress(7);
		form.findViewById(R.id.btApply).performClick();
		shadowOf(manager).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		// Only the delay was changed, so the mode values from the stored rule must come through
		// unchanged; the entry under the same key is rewritten with CHANGE_DELAY=7.
		assertTrue(prefs.getString(KEY, "").contains("NT_ON_START=9 NT_ON_STOP=1 CHANGE_DELAY=7"));

		// Delete on the row removes both the view and the preference for that key, while the
		// unlisted gone.Main entry is left alone.
		rows.getChildAt(0).findViewById(R.id.imgDelete).performClick();
		assertEquals(0, rows.getChildCount());
		assertFalse(prefs.contains(KEY));
		assertTrue(prefs.contains("APP_ACTIVITY=gone.Main"));
	}
}
