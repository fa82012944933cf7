package com.daldero.common.datetimepicker;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldero.network.s2g3g.settings.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateTimePickerDialog {
	public interface DateSelectionListener {
		public void onDateSelected(Date date);
	}
	
	private Activity activity = null;
	private TextView targetView = null;
	private String dateFormat = "dd-MM-yyyy HH:mm";
	private List<DateSelectionListener> listeners = new ArrayList<DateSelectionListener>();
	private boolean showDate = true, showTime = true;
	
	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Shows dialog to select date time
	 */
	public void show() {
		// A new dialog and picker are built on every call, so the visibility and 24-hour settings
		// take effect at the next show.
		final Dialog dialog = new Dialog(activity);
		RelativeLayout layout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.datetimepicker_dialog, null);
		final DateTimePicker picker = layout.findViewById(R.id.DateTimePicker);
		picker.setVisibleViews(showDate, showTime);
		
		String timeFormat = Settings.System.getString(activity.getContentResolver(), Settings.System.TIME_12_24);
		// An unset system setting is treated as a 12-hour clock.
		boolean is_24_hour = !(timeFormat == null || timeFormat.equals("12"));
		
		
		Button okButton = layout.findViewById(R.id.SetDateTime);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date selectedDate = new Date(picker.getDateTimeMillis());
				if(targetView != null) {
					SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
					targetView.setText(sdf.format(selectedDate));
					// The tag stores epoch millis so that the next show reopens the picker at this
					// value.
					targetView.setTag(selectedDate.getTime());
				}
				picker.clearFocus();
				for(DateSelectionListener listener : listeners) {
					listener.onDateSelected(selectedDate);
				}	
				dialog.dismiss();
			}
		});
		
		final Button cancelButton = layout.findViewById(R.id.CancelDialog);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		Button resetButton = layout.findViewById(R.id.ResetDateTime);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picker.resetToNow();
			}
		});
		
		picker.setIs24HourView(is_24_hour);
		// Must be called before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		if(targetView != null) {
			Object tag = targetView.getTag();
			if(tag != null) {
				try {
					// A tag that is not a number is ignored, and the picker stays at the current
					// time.
					picker.setDateTimeInMillis(Long.parseLong(tag.toString()));
				} catch(Exception e) {}
			}
		}
		dialog.show();
	}
	
	/**
	 * Attaches picker to given text view. The dialog will be attached to this widget for 
	 * showing the date selection dialog and date will be set into this widget as formatted string
	 * @param view Text view where dialog is attached.
	 */
	public void attachTo(TextView view) {
		// A null view is ignored. Otherwise clicking the view opens the dialog.
		if(view != null) {
			targetView = view;
			this.targetView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					show();
				}
			});
		}
	}
	
	/**
	 * Sets date format.
	 * @param format Date format same as SimpleDateFormat uses
	 */
	public void setDateFormat(String format) {
		// A null format keeps the previous format.
		if(format != null) {
			dateFormat = format;
		}
	}
	
	/**
	 * Sets the parts to show on the picker
	 * @param dateParts Display date parts
	 * @param timeParts Display time parts
	 */
	public void setPartsVisible(boolean dateParts, boolean timeParts) {
		// Takes effect at the next show. Hiding both parts leaves both visible.
		this.showDate = dateParts;
		this.showTime = timeParts;
	}
}
