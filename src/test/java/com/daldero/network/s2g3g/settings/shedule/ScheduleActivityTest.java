/*
 * Drives the schedule list screen and its item editor together under Robolectric. No real activity
 * stack runs, so the editor's result is handed back to the list with receiveResult. One test adds
 * an item through the editor. The other seeds two stored items and then toggles, deletes and edits
 * rows. Both press the list's accept button and then check a fresh ScheduleItemStore.
 */
package com.daldero.network.s2g3g.settings.shedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItem;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItemStore;
import com.daldero.network.s2g3g.settings.shedule.item.SettingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Native graphics mode draws real pixels into bitmaps, which iconShows needs to tell a drawn icon
 * from a blank one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Stores an enabled item before the screen is built, so the screen loads it on setup; calling
	 * it twice gives two rows.
	 */
	private ScheduleItem store(String label, SettingState data) {
		ScheduleItemStore store = new ScheduleItemStore(context);
		ScheduleItem item = store.createItem();
		item.setLabel(label);
		item.setEnabled(true);
		item.setDataState(data);
		store.getItems();
		store.addItem(item);
		store.save();
		return item;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns true at the first pixel that is not 0 (fully transparent); a blank bitmap gives
	 * false. The casts expect the icon to hold a BitmapDrawable.
	 */
	private static boolean iconShows(View row) {
		Bitmap icon = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getBitmap();
		for (int x = 0; x < icon.getWidth(); x++)
			for (int y = 0; y < icon.getHeight(); y++)
				if (icon.getPixel(x, y) != 0)
					return true;
		return false;
	}

	@Test
	public void itemAddedInEditorWithTimePickerIsListedAndSavedOnAccept() {
		ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		activity.findViewById(R.id.lblAddNew).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();

		// Robolectric does not launch the started activity, so the editor is built from the very
		// intent the list sent.
		ScheduleViewItemActivity editor = Robolectric.buildActivity(ScheduleViewItemActivity.class, request.intent).setup().get();
		((EditText) editor.findViewById(R.id.txtTitle)).setText("Night");
		editor.findViewById(R.id.lblStart).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TimePicker picker = dialog.findViewById(R.id.TimePicker);
		picker.setHour(23);
		picker.setMinute(5);
		dialog.findViewById(R.id.SetDateTime).performClick();
		assertEquals("23:05", text(editor.getWindow().getDecorView(), R.id.lblStart));
		((ViewGroup) editor.findViewById(R.id.msBtData)).getChildAt(2).performClick();
		// Child 2 of the data button was clicked just before this; the item saved after accept
		// shows it as SettingState.OFF.
		editor.findViewById(R.id.btAccept).performClick();

		// Delivers the editor's result intent to the list as if the editor had finished with
		// RESULT_OK.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		LinearLayout rows = activity.findViewById(R.id.lstItems);
		assertEquals(1, rows.getChildCount());
		assertEquals("Start: 23:05 (Night)", text(rows.getChildAt(0), R.id.lblStartHour));
		// With the other settings left as createItem() made them, only the data line shows, and it
		// keeps its trailing newline.
		assertEquals("Mobile data: Off\n", text(rows.getChildAt(0), R.id.lblDetail));
		assertTrue(iconShows(rows.getChildAt(0)));
		activity.findViewById(R.id.btAccept).performClick();
		assertTrue(activity.isFinishing());
		List<ScheduleItem> saved = new ScheduleItemStore(context).getItems();
		assertEquals(1, saved.size());
		assertEquals("Night", saved.get(0).getLabel());
		assertEquals(SettingState.OFF, saved.get(0).getDataState());
	}

	@Test
	public void rowsToggleDeleteAndEditItemsThatAcceptSaves() {
		ScheduleItem kept = store("A", SettingState.ON);
		store("B", SettingState.DONT_CHANGE);
		ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		LinearLayout rows = activity.findViewById(R.id.lstItems);
		assertEquals("Mobile data: On\n", text(rows.getChildAt(0), R.id.lblDetail));
		// Toggles A's enabled flag; the item later handed to the editor shows it as false.
		rows.getChildAt(0).findViewById(R.id.imgIcon).performClick();
		rows.getChildAt(1).findViewById(R.id.imgDelete).performClick();
		assertEquals(1, rows.getChildCount());

		rows.getChildAt(0).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		ScheduleItem edited = (ScheduleItem) request.intent.getSerializableExtra("ITEM");
		assertFalse(edited.isEnabled());
		// The replacement is a new object that carries only A's id, so the list has to match the
		// result by id to redraw row 0.
		edited = new ScheduleItemStore(context).createItem();
		edited.setId(kept.getId());
		edited.setLabel("A2");
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("ITEM", edited));
		assertTrue(text(rows.getChildAt(0), R.id.lblStartHour).endsWith("(A2)"));
		activity.findViewById(R.id.btAccept).performClick();
		List<ScheduleItem> saved = new ScheduleItemStore(context).getItems();
		// B's delete and A's new label both reached storage with the accept click.
		assertEquals(1, saved.size());
		assertEquals("A2", saved.get(0).getLabel());
	}
}
