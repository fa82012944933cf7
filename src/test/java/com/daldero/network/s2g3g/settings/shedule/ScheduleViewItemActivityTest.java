/*
 * Tests the item editor on its own. Given an ITEM extra, it fills its fields and returns that item
 * under the same id. The repeat box and the day toggles keep each other in step. Accept without a
 * start time shows a message instead of finishing. Results are read from the intent the editor
 * set, under "ITEM".
 */
package com.daldero.network.s2g3g.settings.shedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daldero.common.net.NetworkSettings;
import com.daldero.components.buttons.multistate.MultiStateButton;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItem;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItemStore;
import com.daldero.network.s2g3g.settings.shedule.item.SettingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScheduleViewItemActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Day toggles in order. Each button's tag is its digit in the item's days string, which is how
	 * the checked days are read back.
	 */
	private final int[] days = { R.id.btDay0, R.id.btDay1, R.id.btDay2, R.id.btDay3, R.id.btDay4, R.id.btDay5, R.id.btDay6 };

	private ScheduleViewItemActivity open(Intent intent) {
		return Robolectric.buildActivity(ScheduleViewItemActivity.class, intent).setup().get();
	}

	/**
	 * Reads the editor's latest result, so after a second accept it sees the newer item.
	 */
	private static ScheduleItem result(ScheduleViewItemActivity editor) {
		return (ScheduleItem) shadowOf(editor).getResultIntent().getSerializableExtra("ITEM");
	}

	@Test
	public void editModeShowsTheItemAndReturnsItUnderItsId() {
		ScheduleItem item = new ScheduleItemStore(context).createItem();
		item.setLabel("Work");
		item.setDays("26");
		item.setNetworkType(11);
		item.setWifiState(SettingState.OFF);
		ScheduleViewItemActivity editor = open(new Intent(context, ScheduleViewItemActivity.class).putExtra("ITEM", item));

		assertEquals("Work", ((TextView) editor.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(11, ((NetworkSettings.NetworkMode) ((Spinner) editor.findViewById(R.id.cboNetModes)).getSelectedItem()).id);
		// Wifi OFF shows as value 2 on the multi-state button.
		assertEquals(2, ((MultiStateButton) editor.findViewById(R.id.msBtWifi)).getValue());
		StringBuilder checked = new StringBuilder();
		for (int id : days) {
			ToggleButton day = editor.findViewById(id);
			if (day.isChecked())
				checked.append(day.getTag());
		}
		assertEquals("26", checked.toString());

		editor.findViewById(R.id.btAccept).performClick();
		ScheduleItem back = result(editor);
		assertEquals(item.getId(), back.getId());
		assertEquals("26", back.getDays());
		assertEquals(SettingState.OFF, back.getWifiState());
		// Two days are not all seven, so repeat stays off.
		assertFalse(back.isRepeat());
	}

	@Test
	public void repeatBoxChecksAllDaysAndUncheckingADayClearsIt() {
		ScheduleViewItemActivity editor = open(new Intent(context, ScheduleViewItemActivity.class));
		((TextView) editor.findViewById(R.id.lblStart)).setText("07:30");
		CheckBox repeat = editor.findViewById(R.id.chkRepeat);
		// Checking repeat turns on all seven days, which gives a seven-digit days string.
		repeat.performClick();
		editor.findViewById(R.id.btAccept).performClick();
		assertEquals(7, result(editor).getDays().length());
		assertTrue(result(editor).isRepeat());

		// Unchecking one day clears repeat and leaves six days.
		editor.findViewById(days[3]).performClick();
		assertFalse(repeat.isChecked());
		editor.findViewById(R.id.btAccept).performClick();
		assertEquals(6, result(editor).getDays().length());
		assertFalse(result(editor).isRepeat());
	}

	@Test
	public void acceptWithoutStartTimeIsRefusedWithAMessage() throws Exception {
		ScheduleViewItemActivity editor = open(new Intent(context, ScheduleViewItemActivity.class));
		editor.findViewById(R.id.btAccept).performClick();
		assertFalse(editor.isFinishing());
		AlertDialog dialog = null;
		// The message is not expected at once, so this polls up to 100 times, sleeping 10 ms and
		// idling the main looper each time: about one second in all.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals("Set a start time first.", shadowOf(dialog).getMessage().toString());
	}
}
