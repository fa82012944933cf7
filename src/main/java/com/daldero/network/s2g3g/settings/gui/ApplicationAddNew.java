/*
 * Lets the user pick a launcher activity, choose the network mode to apply when it starts and when
 * it stops, and set a delay. The filled AppEntry goes back to the caller as the "APPLICATION"
 * extra with RESULT_OK. onCreate builds the mode list with an extra first entry of id -1. It wires
 * the icon to open ApplicationSelector and the apply button to copy the spinner and seek bar
 * values into the entry. When the starting intent already carries an "APPLICATION" extra, the form
 * is filled from it and the app choice is locked. onActivityResult writes the chosen activity's
 * class and package names into the same entry that apply returns.
 */
package com.daldero.network.s2g3g.settings.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldero.common.AppEntry;
import com.daldero.common.AppListStore;
import com.daldero.common.LogUtils;
import com.daldero.common.net.NetworkSettings;
import com.daldero.common.net.NetworkSettings.NetworkMode;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.ThemedActivity;

public class ApplicationAddNew extends ThemedActivity implements
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Request code for the selector launch; onActivityResult ignores results that carry any other
	 * code.
	 */
	private final int requestCode = 200;
	private ImageView appIcon;
	private TextView appTitle;
	private TextView seekBarValue;
	private Spinner delayUnitsSpinner;
	private Spinner startModeSpinner;
	private Spinner stopModeSpinner;
	private SeekBar seekBar;

	private AppEntry app = new AppEntry();
	private boolean editMode = false;
	/**
	 * Static, so every instance shares it and each onCreate replaces it; in edit mode findMode
	 * searches this array, so it returns the same objects the spinner adapters hold.
	 */
	private static NetworkMode[] networkModes;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or unrelated results leave the entry and the views unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
			// "INFO" is read as a ResolveInfo parcelable, and data is dereferenced without a null
			// check.
			ResolveInfo info = data
					.getParcelableExtra("INFO");

			app.setActivity(info.activityInfo.name);
			app.setPackageName(info.activityInfo.packageName);

			appIcon.setBackgroundDrawable(info
					.loadIcon(getPackageManager()));
			appTitle.setText(info.loadLabel(getPackageManager()));
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.application_addnew);

		// Find views
		appIcon = findViewById(R.id.imgAppIcon);
		appTitle = findViewById(R.id.lblAppTitle);
		seekBar = findViewById(R.id.seekBar);
		seekBarValue = findViewById(R.id.lblSeekBarValue);
		startModeSpinner = findViewById(R.id.cboNetworkModeOnStart);
		stopModeSpinner = findViewById(R.id.cboNetworkModeOnStop);
		delayUnitsSpinner = findViewById(R.id.cboDelayUnits);

		// Add an entry to the list of modes in order to be able to do not
		// change the network type
		NetworkMode osDefaultMode = new NetworkMode(-1,
				getString(R.string.cfg_097));

		// Network modes combos
		NetworkMode[] modes = NetworkSettings.getModes();
		// One extra slot so that index 0 holds the id -1 entry; for example, 3 platform modes give
		// an array of 4, with those modes at indexes 1 to 3.
		networkModes = new NetworkMode[modes.length + 1];
		networkModes[0] = osDefaultMode;
		System.arraycopy(modes, 0, networkModes, 1, modes.length);
		LogUtils.populateSpinner(this, startModeSpinner, networkModes);
		LogUtils.populateSpinner(this, stopModeSpinner, networkModes);

		// Populate time units combo
		LogUtils.populateSpinner(this, delayUnitsSpinner, new String[] { "s",
				"m" });

		// Callbacks
		seekBar.setOnSeekBarChangeListener(this);
		findViewById(R.id.imgAppIcon).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(ApplicationAddNew.this,
								ApplicationSelector.class);
						startActivityForResult(i, requestCode);
					}
				});
		findViewById(R.id.btApply).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						app.setNtOnStart(((NetworkMode) startModeSpinner
								.getSelectedItem()).id);
						app.setNtOnStop(((NetworkMode) stopModeSpinner
								.getSelectedItem()).id);
						// The raw progress is stored as the delay, counted in whichever unit
						// delayUnitsSpinner shows ("s" or "m").
						app.setChangeDelay(seekBar.getProgress());
						app.setDelayUnit(delayUnitsSpinner.getSelectedItem()
								.toString());

						Intent i = new Intent();
						i.putExtra("APPLICATION", app);
						setResult(Activity.RESULT_OK, i);
						finish();
					}
				});

		// If we are in edit mode we need to populate the form
		Intent i = getIntent();
		// Edit mode is signalled only by the presence of an "APPLICATION" extra.
		if (i != null && i.getExtras() != null) {
			editMode = i.getExtras().containsKey("APPLICATION");
		}

		if (editMode) {
			app = (AppEntry) i
					.getSerializableExtra("APPLICATION");
			// If no launcher activity resolves for the entry, the form keeps its defaults, but app
			// already holds the passed entry, so apply still returns it with its activity and
			// package.
			ResolveInfo info = AppListStore.findLauncherActivity(this, app);
			if (info != null) {
				appIcon.setBackgroundDrawable(info
						.loadIcon(getPackageManager()));
				appTitle.setText(info.loadLabel(getPackageManager()));
				// With the icon disabled, the edited entry cannot be switched to another activity.
				appIcon.setEnabled(false);

				NetworkMode startMode = NetworkSettings.findMode(
						app.getNtOnStart(), networkModes);
				// ArrayAdapter.getPosition returns -1 for an object the adapter does not hold, so
				// this depends on findMode returning an element of networkModes.
				int startPosition = ((ArrayAdapter<NetworkMode>)startModeSpinner.getAdapter()).getPosition(startMode);
				NetworkMode stopMode = NetworkSettings.findMode(
						app.getNtOnStop(), networkModes);
				int stopPosition = ((ArrayAdapter<NetworkMode>)stopModeSpinner.getAdapter()).getPosition(stopMode);
				
				startModeSpinner.setSelection(startPosition);
				stopModeSpinner.setSelection(stopPosition);

				int delUnitSel = ((ArrayAdapter<String>) delayUnitsSpinner
						.getAdapter()).getPosition(app.getDelayUnit());
				delayUnitsSpinner.setSelection(delUnitSel);

				seekBar.setProgress(app.getChangeDelay());
				// Calls the listener directly so the label shows the loaded delay even when
				// setProgress does not report a change, as when the stored value equals the
				// current progress.
				onProgressChanged(seekBar, seekBar.getProgress(), false);
				
				findViewById(R.id.lblPressOnApp).setEnabled(false);
			}
		}
	}

	/**
	 * fromUser is ignored, so changes made in code update the label too.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		seekBarValue.setText(String.valueOf(progress));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		// Do nothing.
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// Do nothing.
	}

}
