/*
 * Base for selector layouts that hold one change listener; setValue here only notifies it, and
 * subclasses override setValue to update their views before calling super.
 */
package com.daldero.components.buttons.multistate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class ToggleButton extends LinearLayout
{
	public interface ValueChangedListener
	{
		public void onValueChanged (int value);
	}

	Context context;
	/**
	 * Only one listener is kept; setting another replaces it and null stops notifications.
	 */
	ValueChangedListener listener;

	public ToggleButton (Context context)
	{
		super(context, null);
		this.context = context;
	}

	public ToggleButton (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public void setOnValueChangedListener (ValueChangedListener listener)
	{
		this.listener = listener;
	}

	public void setValue (int position)
	{
		if(listener != null)
			listener.onValueChanged(position);
	}
}
