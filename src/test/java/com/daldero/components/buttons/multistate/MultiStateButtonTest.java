/*
 * Checks MultiStateButton, a row of child views built from a string array, where a click selects
 * one child and reports its index to the listener; it also checks that text size -1 keeps the
 * default size on a dense screen.
 */
package com.daldero.components.buttons.multistate;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiStateButtonTest {

	@Test
	public void clickSelectsOneStateAndReportsIt() {
		MultiStateButton button = new MultiStateButton(RuntimeEnvironment.getApplication());
		// A single element builds no children.
		button.setElements(new String[] { "only" });
		assertEquals(0, button.getChildCount());
		button.setElements(new String[] { "On", "-", "Off" });
		final List<Integer> reported = new ArrayList<>();
		button.setOnValueChangedListener(value -> reported.add(value));
		// Nothing is selected before a click, so the value starts at -1.
		assertEquals(-1, button.getValue());
		button.getChildAt(2).performClick();
		button.getChildAt(0).performClick();
		assertEquals(0, button.getValue());
		assertFalse(button.getChildAt(2).isSelected());
		// setValue with an index beyond the three children still reports 5 to the listener but
		// selects no child, so getValue returns -1.
		button.setValue(5);
		assertEquals(-1, button.getValue());
		assertEquals(List.of(2, 0, 5), reported);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void sizeMinusOneKeepsTheTextSizeOnADenseScreen() {
		MultiStateButton button = new MultiStateButton(RuntimeEnvironment.getApplication());
		// On an hdpi screen, size -1 leaves each child at a plain TextView's default size instead
		// of scaling it.
		button.setTextSize(-1);
		button.setElements(new String[] { "On", "Off" });
		float plain = new TextView(RuntimeEnvironment.getApplication()).getTextSize();
		assertEquals(plain, ((TextView) button.getChildAt(0)).getTextSize(), 0.01);
	}
}
