/*
 * Builds a segmented selector: a row or column of text labels, at most one of them highlighted.
 * Labels come from android:entries or a setElements overload, one TextView per element, and
 * clicking a label calls setValue with its index, which restyles every label and then notifies the
 * listener through the base class. Setters only store style values and call refreshAppearance,
 * which does nothing until setElements has created the container, so styles set earlier take
 * effect when the labels are built.
 */
package com.daldero.components.buttons.multistate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldero.network.s2g3g.settings.R;

import java.util.ArrayList;
import java.util.List;

public class MultiStateButton extends ToggleButton
{
	/**
	 * Labels in element order, so a list index is both the click position and the value getValue
	 * returns.
	 */
	private List<TextView> textViews = new ArrayList<>();
	private LinearLayout container = null;
	/**
	 * Colors are ARGB ints; the leading 0xff byte makes each one fully opaque.
	 */
	private int selectedBackgroundColor = 0xff01b1bc, selectedTextColor = 0xffffffff,
			containerBackgroundColor = 0xff444444,
			unselectedTextColor = 0xffcccccc;
	private boolean roundCornerSelected = true, showSelectedButtonBorder = true;
	/**
	 * textSize is in scaled points; -1 makes refreshAppearance adopt the label's current size.
	 */
	private int selectedButtonBorderColor = 0xffcccccc, textSize = 12;
	private boolean textBold = false, textItalic = false, verticalOrientation = false;

	public MultiStateButton (Context context)
	{
		// No entries are read here, so the control stays empty and styling does nothing until
		// setElements is called.
		super(context, null);
	}

	public MultiStateButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.entries });
		// Null when android:entries is absent; setElements then returns without building anything.
		CharSequence[] elements = a.getTextArray(0);
		a.recycle();
		setElements(elements);
		refreshAppearance();
	}

	private void applyButtonStyle (TextView button, boolean active)
	{
		if(button != null)
		{
			// The selected flag is the only record of the choice; getValue and refreshAppearance
			// read it back.
			button.setSelected(active);
			if(active)
			{
				button.setTextColor(selectedTextColor);
				// A new drawable on each call, so later color or corner changes never alter one
				// already shown.
				GradientDrawable shape = new GradientDrawable();
				shape.setColor(selectedBackgroundColor);
				// Radius 4.5 and stroke width 1 are raw pixels, not scaled by density.
				if (roundCornerSelected)
					shape.setCornerRadius(4.5f);
				if (showSelectedButtonBorder)
					shape.setStroke(1, selectedButtonBorderColor);
				button.setBackground(shape);
			}
			else
			{
				button.setTextColor(unselectedTextColor);
				button.setBackground(null);
			}
		}
	}

	public void refreshAppearance ()
	{
		if(container != null)
		{
			setGravity(Gravity.CENTER_VERTICAL);
			for(int i = 0; i < textViews.size(); i++)
			{
				TextView button = textViews.get(i);
				LinearLayout.LayoutParams params;
				if(verticalOrientation)
				{
					// Vertical stacks full-width rows; horizontal places full-height columns sized
					// to their text.
					setOrientation(LinearLayout.VERTICAL);
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					button.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				else
				{
					setOrientation(LinearLayout.HORIZONTAL);
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					button.setGravity(Gravity.CENTER_VERTICAL);
				}
				button.setLayoutParams(params);
				button.setPadding(10, 0, 10, 0);
				int style = Typeface.NORMAL;
				if(textBold)
					style |= Typeface.BOLD;
				if(textItalic)
					style |= Typeface.ITALIC;
				button.setTypeface(Typeface.create("", style));
				// A size of -1 means the view's current size is used. That size is stored in
				// scaled points, the unit setTextSize takes, so it is read only once.
				if(textSize == -1)
					textSize = Math.round(button.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
				button.setTextSize(textSize);
				// Reuses the current selected flag, so a style change keeps the chosen label
				// highlighted.
				applyButtonStyle(button, button.isSelected());
			}
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(containerBackgroundColor);
			shape.setCornerRadius(4.5f);
			container.setBackground(shape);
		}
	}

	public int getSelectedButtonBorderColor()
	{
		return selectedButtonBorderColor;
	}

	public int getTextSize()
	{
		return textSize;
	}

	public int getValue ()
	{
		// Gives the first selected index, or -1 when none is, as right after setElements, since
		// new labels start unselected.
		for(int i = 0; i < textViews.size(); i++)
			if(textViews.get(i).isSelected())
				return i;
		return -1;
	}

	public void setBackgroundColors (int selectedBackground, int containerBackground)
	{
		// Like the setters below, this stores the value and repaints; before setElements the
		// repaint is skipped and the value waits for the first build.
		this.selectedBackgroundColor = selectedBackground;
		this.containerBackgroundColor = containerBackground;
		refreshAppearance();
	}

	public void setElements (int elementsReference)
	{
		setElements(getResources().getStringArray(elementsReference));
	}

	public void setElements (List<String> elements)
	{
		setElements(elements.toArray(new String[elements.size()]));
	}

	public void setElements (CharSequence[] elements)
	{
		// Fewer than two elements are ignored and the current labels stay as they are.
		if(elements == null || elements.length < 2)
			return;
		// Inflated only on the first accepted call; later calls reuse it.
		if(container == null)
			container = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_multi, this, true);
		// Clearing both keeps views and list in step, so indexes restart at 0 and any earlier
		// selection is dropped.
		container.removeAllViews();
		textViews.clear();
		for(int i = 0; i < elements.length; i++)
		{
			TextView button = new TextView(container.getContext());
			button.setText(elements[i]);
			final int position = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick (View v) {
					setValue(position);
				}
			});
			textViews.add(button);
			container.addView(button);
		}
		refreshAppearance();
	}

	public void setForegroundColors (int selectedText, int unselectedText)
	{
		this.selectedTextColor = selectedText;
		this.unselectedTextColor = unselectedText;
		refreshAppearance();
	}

	public void setRoundCornerSelectedButton (boolean roundCorner)
	{
		this.roundCornerSelected = roundCorner;
		refreshAppearance();
	}

	public void setSelectedButtonBorderColor (int color)
	{
		this.selectedButtonBorderColor = color;
		refreshAppearance();
	}

	public void setShowSelectedButtonBorder (boolean show)
	{
		this.showSelectedButtonBorder = show;
		refreshAppearance();
	}

	public void setTextBold (boolean bold)
	{
		this.textBold = bold;
		refreshAppearance();
	}

	public void setTextItalic (boolean italic)
	{
		this.textItalic = italic;
		refreshAppearance();
	}

	public void setTextSize (int textSize)
	{
		this.textSize = textSize;
		refreshAppearance();
	}

	@Override
	public void setValue (int position)
	{
		// An out-of-range position leaves every label unselected, yet the listener is still told
		// that position.
		for(int i = 0; i < textViews.size(); i++)
			if(i == position)
				applyButtonStyle(textViews.get(i), true);
			else
				applyButtonStyle(textViews.get(i), false);
		// Styling first means a listener calling getValue already sees the new index.
		super.setValue(position);
	}

	public void setVerticalOrientation (boolean vertical)
	{
		this.verticalOrientation = vertical;
		refreshAppearance();
	}
}
