/*
 * Opens the area editor with an existing area and checks that the spinners and multi-state buttons
 * show the area's values. Changing one button and accepting must return the same area with only
 * that value changed.
 */
package com.daldero.network.s2g3g.settings.areas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.daldero.common.net.NetworkSettings;
import com.daldero.components.buttons.multistate.MultiStateButton;
import com.daldero.network.s2g3g.settings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AreaAddGuiTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void editModeShowsTheAreaAndReturnsItChanged() {
		// The area names in PREFS_AREAS_LIST fill the area spinner, so "Work" can be selected from
		// it.
		context.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE).edit().putString("PREFS_AREAS_LIST", "Home|Work").commit();
		// ntEnter is never set, so the enter spinner is expected to land on the mode with id -1.
		AreaItem item = new AreaItem();
		item.setName("Work");
		item.setNtExit(9);
		item.setEnterData(2);
		item.setExitWifi(0);
		AreaAddGui editor = Robolectric.buildActivity(AreaAddGui.class, new Intent(context, AreaAddGui.class).putExtra("ITEM", item)).setup().get();
		assertEquals("Work", ((Spinner) editor.findViewById(R.id.cboAvailableAreas)).getSelectedItem());
		assertEquals(-1, ((NetworkSettings.NetworkMode) ((Spinner) editor.findViewById(R.id.cboNetModeEnter)).getSelectedItem()).id);
		assertEquals(9, ((NetworkSettings.NetworkMode) ((Spinner) editor.findViewById(R.id.cboNetModeExit)).getSelectedItem()).id);
		assertEquals(2, ((MultiStateButton) editor.findViewById(R.id.msBtData)).getValue());
		assertEquals(0, ((MultiStateButton) editor.findViewById(R.id.msBtWifi2)).getValue());

		((ViewGroup) editor.findViewById(R.id.msBtWifi2)).getChildAt(2).performClick();
		// Accepting puts the edited item into the result intent under the same "ITEM" key that
		// opened the editor.
		editor.findViewById(R.id.btAccept).performClick();
		AreaItem back = (AreaItem) shadowOf(editor).getResultIntent().getSerializableExtra("ITEM");
		assertEquals("Work", back.getName());
		assertEquals(2, back.getExitWifi());
		// Enter data was not touched, so its 2 must survive the round trip.
		assertEquals(2, back.getEnterData());
	}
}
