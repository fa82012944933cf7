/*
 * Checks the preference widgets that settings screens are built from. They are a check box that
 * enables or disables its dependents' views, a number preference with a value picker and a unit
 * spinner, and a network-mode spinner. A list holds groups, separators, labels and preferences.
 * getValue reads each key from the widget's current state, so changes made directly on the views
 * show up without any save step.
 */
package com.daldero.common.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.daldero.common.net.NetworkSettings;
import com.daldero.common.net.NetworkSettings.NetworkMode;
import com.daldero.network.s2g3g.settings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void tickingBoxEnablesDependentsAndEverythingInThem() {
		// The box starts ticked; setDependents links the number and button preferences so that
		// toggling the box's CheckBox view reaches them.
		CheckBoxPreference box = new CheckBoxPreference(context, "STATE", R.string.cfg_001, true);
		NumberPreference number = new NumberPreference(context, 60, new String[]{"s.", "m."}, R.string.cfg_004);
		ButtonPreference button = new ButtonPreference(context, R.string.cfg_030);
		box.setDependents(number, button);

		CheckBox view = (CheckBox) box.view;
		// Unticking disables each dependent's outer view and also the number preference's inner
		// value and unit views. The box itself stays enabled so it can be ticked again.
		view.setChecked(false);
		assertFalse(number.view.isEnabled());
		assertFalse(number.getValueView().isEnabled());
		assertFalse(number.getUnitView().isEnabled());
		assertFalse(button.view.isEnabled());
		assertTrue(view.isEnabled());

		view.setChecked(true);
		assertTrue(number.getValueView().isEnabled());
		assertTrue(number.getUnitView().isEnabled());
		assertTrue(button.view.isEnabled());
	}

	@Test
	public void valuesReadBackUnderTheirKeysAsTheirTypes() {
		NumberPreference number = new NumberPreference(context, 60, new String[]{"m.", "h."}, R.string.cfg_006);
		// Each bindValue ties a key to a widget, and getKeys reports the keys in binding order.
		number.bindValue("INTERVAL", 7, number.getValueView());
		number.bindValue("UNIT", "h.", number.getUnitView());
		assertEquals(Arrays.asList("INTERVAL", "UNIT"), Arrays.asList(number.getKeys()));
		assertEquals(Integer.valueOf(7), number.getValue("INTERVAL"));
		assertEquals("h.", number.getValue("UNIT"));
		((NumberPicker) number.getValueView()).setValue(42);
		((Spinner) number.getUnitView()).setSelection(0);
		// Values are read live from the widgets: after the picker is set to 42 and the spinner to
		// index 0, the keys give 42 and the first unit "m.".
		assertEquals(Integer.valueOf(42), number.getValue("INTERVAL"));
		assertEquals("m.", number.getValue("UNIT"));
		// An unknown key gives null for every preference type tried here.
		assertNull(number.getValue("OTHER"));

		NetworkMode[] modes = NetworkSettings.getModes();
		NetworkModePreference mode = new NetworkModePreference(context, "MODE", modes[4], modes, R.string.cfg_018);
		// The mode spinner returns the same NetworkMode object held in the modes array; selecting
		// index 1 in the spinner, child 1 of the view, yields modes[1].
		assertSame(modes[4], mode.getValue("MODE"));
		((Spinner) ((ViewGroup) mode.view).getChildAt(1)).setSelection(1);
		assertSame(modes[1], mode.getValue("MODE"));
		assertNull(mode.getValue("OTHER"));

		CheckBoxPreference box = new CheckBoxPreference(context, "STATE", R.string.cfg_001, false);
		assertEquals(Boolean.FALSE, box.getValue("STATE"));
		((CheckBox) box.view).setChecked(true);
		assertEquals(Boolean.TRUE, box.getValue("STATE"));
		assertNull(box.getValue("OTHER"));

		PreferenceList list = new PreferenceList(context);
		list.addGroup(R.string.cfg_047, R.drawable.ic_nt);
		list.addSeparator();
		list.addLabel(R.string.cfg_050);
		list.addPreference(box);
		// Only addGroup and addPreference add preferences, so the count is 2, and the group
		// reports a single key that is the empty string. All four entries add a child view to the
		// list.
		assertEquals(2, list.getPreferences().size());
		assertEquals(Arrays.asList(""), Arrays.asList(list.getPreferences().get(0).getKeys()));
		assertEquals(4, ((ViewGroup) list.getView()).getChildCount());
	}
}
