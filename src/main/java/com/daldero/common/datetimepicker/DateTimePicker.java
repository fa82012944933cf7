/*
 * A composite widget that shows a date page and a time page in a view switcher, toggled by two
 * buttons, and keeps the chosen moment in one Calendar. The picker callbacks write into that
 * calendar, and each keeps the half it does not own, and getDateTimeMillis reads it back.
 * setDateTimeInMillis goes the other way: it sets the calendar, then pushes its fields into both
 * pickers. setVisibleViews can drop one page and the switch buttons.
 */
package com.daldero.common.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.daldero.network.s2g3g.settings.R;

import java.util.Calendar;

/**
 * Date and time picker widget
 *
 */
public class DateTimePicker extends RelativeLayout implements View.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	private ViewSwitcher viewSwitcher;
	/**
	 * This is the only source of the returned value. It starts at the current moment and changes
	 * through the picker listeners or setDateTimeInMillis.
	 */
	private Calendar calendar;
	private TimePicker timePicker;
	private DatePicker datePicker;
	
	public DateTimePicker(Context context) {
		this(context, null);
	}
	public DateTimePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public DateTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.datetimepicker, this, true);
		// Inflated without a parent so each page can be added to the switcher at a fixed index
		// further down.
		LinearLayout dateLayout = (LinearLayout) layoutInflater.inflate(R.layout.datetimepicker_datepicker, null);
		LinearLayout timeLayout = (LinearLayout) layoutInflater.inflate(R.layout.datetimepicker_timepicker, null);
		viewSwitcher = findViewById(R.id.DateTimePickerVS);
		calendar = Calendar.getInstance();  // Initialize calendar
		datePicker = dateLayout.findViewById(R.id.DatePicker);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker = timeLayout.findViewById(R.id.TimePicker);
		timePicker.setOnTimeChangedListener(this);
		
		findViewById(R.id.SwitchToTime).setOnClickListener(this);
		findViewById(R.id.SwitchToDate).setOnClickListener(this);
		
		// The date page is index 0 and the time page is index 1; onClick's showPrevious/showNext
		// and the removeViewAt calls in setVisibleViews depend on this order.
		viewSwitcher.addView(dateLayout, 0);
		viewSwitcher.addView(timeLayout, 1);
	}

	public void resetToNow() {
		Calendar c = Calendar.getInstance();
		setCurrentDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		setCurrentTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}
	
	public void setCurrentTime(int hourOfDay, int minuteOfHour) {
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minuteOfHour);
	}
	
	public void setCurrentDate(int year, int monthOfYear, int dayOfMonth) {
		datePicker.updateDate(year, monthOfYear, dayOfMonth);
	}
	
	/**
	 * Sets the parts to show on the picker
	 * @param dateParts Display date parts
	 * @param timeParts Display time parts
	 */
	public void setVisibleViews(boolean dateParts, boolean timeParts) {
		// A request to hide both pages is ignored. Once one page is gone, later calls do nothing,
		// so index 1 is never removed twice.
		if(!dateParts && !timeParts || viewSwitcher.getChildCount() == 1)
			return;
		if(!timeParts) {
			// This leaves only the date page, and the switch buttons are cleared since there is
			// nothing to switch to.
			viewSwitcher.removeViewAt(1);
			LinearLayout viewSwitchButtons = findViewById(R.id.ViewSwitchButtons);
			viewSwitchButtons.removeAllViews();
		}
		if(!dateParts) {
			viewSwitcher.removeViewAt(0);
			LinearLayout viewSwitchButtons = findViewById(R.id.ViewSwitchButtons);
			viewSwitchButtons.removeAllViews();
		}
	}
	
	/**
	 * @return Time in milliseconds from Unix epoch
	 */
	public long getDateTimeMillis() {
		return calendar.getTimeInMillis();
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.SwitchToDate) {
			// Disables the pressed button and enables the other, so only the switch toward the
			// hidden page stays active.
			v.setEnabled(false);
			findViewById(R.id.SwitchToTime).setEnabled(true);
			this.viewSwitcher.showPrevious();
		} else if (viewId == R.id.SwitchToTime) {
			v.setEnabled(false);
			findViewById(R.id.SwitchToDate).setEnabled(true);
			this.viewSwitcher.showNext();
		}
	}
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Keeps the calendar's hour and minute; this set overload leaves seconds and milliseconds
		// untouched.
		this.calendar.set(year, monthOfYear, dayOfMonth, this.calendar.get(Calendar.HOUR_OF_DAY), this.calendar.get(Calendar.MINUTE));
	}
	
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Mirrors onDateChanged: it keeps year, month and day and replaces hour and minute.
		this.calendar.set(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
	}
	
	/**
	 * Set date time to given value
	 * @param dateTimeMs Time in milliseconds from Unix epoch
	 */
	public void setDateTimeInMillis(long dateTimeMs) {
		// The calendar is set first, so the date callback fired by updateDate copies the new hour
		// and minute rather than the old ones.
		this.calendar.setTimeInMillis(dateTimeMs);
		this.datePicker.getCalendarView().setDate(dateTimeMs);
		// Sync the pickers with the stored value
		this.setCurrentDate(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH));
		// Each setter may fire onTimeChanged. After the minute call, the calendar matches both
		// pickers again.
		this.setCurrentTime(this.calendar.get(Calendar.HOUR_OF_DAY), this.calendar.get(Calendar.MINUTE));
	}
	
	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}
}
