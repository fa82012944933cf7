/*
 * Drives the areas list screen together with its editor. Launching the list must broadcast a
 * request for the area names and show stored areas as rows with a summary. The add button and row
 * clicks start AreaAddGui for a result; the test builds that editor from the started intent and
 * feeds its result back by hand. The list and the stored areas must then both reflect the change,
 * and a row's delete button must remove its area from both.
 */
package com.daldero.network.s2g3g.settings.areas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldero.network.s2g3g.settings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class AreasConfigActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Stores one area named Home with enter mode 1, Wi-Fi 0 on entry and 2 on exit, through a
	 * separate store that is saved before the screen loads.
	 */
	private void storeHome() {
		AreaItem home = new AreaItem();
		home.setName("Home");
		home.setNtEnter(1);
		home.setEnterWifi(0);
		home.setExitWifi(2);
		AreaStore store = new AreaStore(context);
		store.updateItem(home);
		store.save();
	}

	/**
	 * Builds a fresh row from the adapter instead of reading one from the laid-out list, so rows
	 * can be checked without a layout pass.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listAsksForAreasAndAddsTheAreaPickedInTheEditor() {
		storeHome();
		// "Work" must be in the list preference so the editor's spinner can offer it at position
		// 1.
		context.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE).edit().putString("PREFS_AREAS_LIST", "Home|Work").commit();
		AreasConfigActivity activity = Robolectric.buildActivity(AreasConfigActivity.class).setup().get();
		// The first broadcast the screen sends on launch must be the area list request.
		assertEquals("com.daldero.common.areas.AREAS_LIST_REQUEST", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
		ListView list = activity.findViewById(R.id.lstItems);
		assertEquals("Home", ((TextView) row(list, 0).findViewById(R.id.lblTitle)).getText().toString());
		// The summary is expected to read 2G only on entry and "-" on exit. It shows blank mobile
		// data and Wi-Fi On / Off for the stored 0 and 2.
		assertTrue(((TextView) row(list, 0).findViewById(R.id.lblNt)).getText().toString()
				.startsWith("Network mode: 2G only / -\nMobile data:  / \nWi-Fi: On / Off\n"));

		activity.findViewById(R.id.imgAddNew).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The editor is built from the exact intent the list started, so it opens in add mode just
		// as a real launch would.
		AreaAddGui editor = Robolectric.buildActivity(AreaAddGui.class, request.intent).setup().get();
		((Spinner) editor.findViewById(R.id.cboAvailableAreas)).setSelection(1);
		((ViewGroup) editor.findViewById(R.id.msBtSync2)).getChildAt(0).performClick();
		editor.findViewById(R.id.btAccept).performClick();
		// Robolectric does not deliver activity results on its own, so the editor's result intent
		// is handed back to the list under the original request.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

		assertEquals(2, list.getAdapter().getCount());
		AreaItem work = new AreaStore(context).findItem("Work");
		assertEquals(0, work.getExitSync());
		// The first child of the exit sync button sets exit sync to 0; enter sync is expected to
		// be stored as 1.
		assertEquals(1, work.getEnterSync());
	}

	@Test
	public void rowOpensItsAreaForEditingAndDeleteRemovesIt() {
		storeHome();
		AreasConfigActivity activity = Robolectric.buildActivity(AreasConfigActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lstItems);
		// A row click must start the editor with that row's area as the "ITEM" extra.
		list.performItemClick(row(list, 0), 0, 0);
		AreaItem sent = (AreaItem) shadowOf(activity).getNextStartedActivityForResult().intent.getSerializableExtra("ITEM");
		assertEquals("Home", sent.getName());

		// The delete image in a freshly built row still acts, so its listener is set when the row
		// is built; the deletion reaches both the adapter and storage.
		row(list, 0).findViewById(R.id.imgDelete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(new AreaStore(context).getItems().isEmpty());
	}
}
