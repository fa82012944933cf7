/*
 * Screen for creating or editing one area rule: an area chosen from the stored names, a network
 * mode to set on enter and on exit, and five three-state toggles for each side. onCreate finds the
 * views, sets up the toggles, builds the mode list and fills the spinners. Only then, when the
 * launching intent carries an ITEM extra, does showArea copy that item onto the widgets. Accept
 * runs collectItem to read the widgets back into the item and returns it to the caller under ITEM
 * with RESULT_OK; cancel just finishes, which leaves the caller with a cancelled result.
 */
package com.daldero.network.s2g3g.settings.areas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.daldero.common.LogUtils;
import com.daldero.common.net.NetworkSettings;
import com.daldero.common.net.NetworkSettings.NetworkMode;
import com.daldero.components.buttons.multistate.MultiStateButton;
import com.daldero.components.buttons.multistate.ToggleButton;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.ThemedActivity;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItemStore;

import java.io.DataOutputStream;

public class AreaAddGui extends ThemedActivity implements ToggleButton.ValueChangedListener {

	/**
	 * Rebuilt in every onCreate. Index 0 is the "any" entry with id -1, followed by
	 * NetworkSettings.getModes().
	 */
	private static NetworkMode[] netModes;

	private Spinner areaSpinner;
	private Spinner enterNetSpinner;
	private Spinner exitNetSpinner;

	private MultiStateButton dataEnterButton;
	private MultiStateButton wifiEnterButton;
	private MultiStateButton syncEnterButton;
	private MultiStateButton bluetoothEnterButton;
	private MultiStateButton airplaneEnterButton;

	private MultiStateButton dataExitButton;
	private MultiStateButton wifiExitButton;
	private MultiStateButton syncExitButton;
	private MultiStateButton bluetoothExitButton;
	private MultiStateButton airplaneExitButton;

	/**
	 * True when the launching intent holds an ITEM extra; then item is that object, and
	 * collectItem updates it rather than making a new one.
	 */
	private boolean editMode = false;
	private AreaItem item;

	/**
	 * Used here only to read the list of area names for the area spinner.
	 */
	private AreaStore areaStore = null;

	/**
	 * Needs the spinners already filled with netModes and the area names, because each selection
	 * is found by looking the value up in that spinner's adapter; a value that is not in the
	 * adapter makes getPosition return -1.
	 */
	private void showArea(AreaItem areaItem) {
		NetworkMode enterMode = NetworkSettings.findMode(
				areaItem.getNtEnter(), netModes);
		NetworkMode exitMode = NetworkSettings.findMode(areaItem.getNtExit(),
				netModes);

		int pos = ((ArrayAdapter<NetworkMode>) enterNetSpinner.getAdapter())
				.getPosition(enterMode);
		enterNetSpinner.setSelection(pos);

		pos = ((ArrayAdapter<NetworkMode>) exitNetSpinner.getAdapter())
				.getPosition(exitMode);
		exitNetSpinner.setSelection(pos);

		pos = ((ArrayAdapter<String>) areaSpinner.getAdapter())
				.getPosition(areaItem.getName());
		areaSpinner.setSelection(pos);

		dataEnterButton.setValue(areaItem.getEnterData());
		syncEnterButton.setValue(areaItem.getEnterSync());
		wifiEnterButton.setValue(areaItem.getEnterWifi());
		airplaneEnterButton.setValue(areaItem.getEnterAirplane());
		bluetoothEnterButton.setValue(areaItem.getEnterBluetooth());

		dataExitButton.setValue(areaItem.getExitData());
		syncExitButton.setValue(areaItem.getExitSync());
		wifiExitButton.setValue(areaItem.getExitWifi());
		airplaneExitButton.setValue(areaItem.getExitAirplane());
		bluetoothExitButton.setValue(areaItem.getExitBluetooth());
	}

	/**
	 * Returns false and leaves the screen open when no area is selected or any widget read throws;
	 * an exception partway can leave item with some fields already changed. The mode spinners
	 * store the NetworkMode id, so the any entry is saved as -1.
	 */
	private boolean collectItem() {
		boolean result = false;

		try {
			if (hasAreaSelected()) {
				if (item == null) {
					item = new AreaItem();
				}

				item.setName(areaSpinner.getSelectedItem().toString());
				item.setNtEnter(((NetworkMode) enterNetSpinner.getSelectedItem()).id);
				item.setNtExit(((NetworkMode) exitNetSpinner.getSelectedItem()).id);

				item.setEnterData(dataEnterButton.getValue());
				item.setEnterSync(syncEnterButton.getValue());
				item.setEnterWifi(wifiEnterButton.getValue());
				item.setEnterAirplane(airplaneEnterButton.getValue());
				item.setEnterBluetooth(bluetoothEnterButton.getValue());
				
				item.setExitData(dataExitButton.getValue());
				item.setExitSync(syncExitButton.getValue());
				item.setExitWifi(wifiExitButton.getValue());
				item.setExitAirplane(airplaneExitButton.getValue());
				item.setExitBluetooth(bluetoothExitButton.getValue());								
				
				result = true;
			}
		} catch (Exception Ex) {
			LogUtils.logMessage(this, "", Ex.getMessage(), true, false);
		}

		return result;
	}

	/**
	 * Shows the cfg_113 message and returns false when the area spinner has no selection.
	 */
	private boolean hasAreaSelected() {
		if (areaSpinner.getSelectedItem() == null) {
			LogUtils.logMessage(this, "", getString(R.string.cfg_113), false, true);
			return false;
		}

		return true;
	}

	/**
	 * Gives all ten buttons the same labels and starts each one at 1, which the list shows as -.
	 * Only the two airplane buttons get this activity as their change listener.
	 */
	private void initToggles() {
		String[] states = ScheduleItemStore.getLabels(this);
		dataEnterButton.setElements(states);
		wifiEnterButton.setElements(states);
		bluetoothEnterButton.setElements(states);
		syncEnterButton.setElements(states);
		airplaneEnterButton.setElements(states);
		dataEnterButton.setValue(1);
		wifiEnterButton.setValue(1);
		bluetoothEnterButton.setValue(1);
		syncEnterButton.setValue(1);
		airplaneEnterButton.setValue(1);
		
		airplaneEnterButton.setOnValueChangedListener(this);
		
		dataExitButton.setElements(states);
		wifiExitButton.setElements(states);
		bluetoothExitButton.setElements(states);
		syncExitButton.setElements(states);
		airplaneExitButton.setElements(states);
		dataExitButton.setValue(1);
		wifiExitButton.setValue(1);
		bluetoothExitButton.setValue(1);
		syncExitButton.setValue(1);
		airplaneExitButton.setValue(1);
		
		airplaneExitButton.setOnValueChangedListener(this);
	}

	/**
	 * Fires only for the airplane buttons. Choosing value 0 starts a su shell and closes it at
	 * once with exit, so a root prompt appears when that setting is picked. waitFor blocks the
	 * calling thread until the shell ends, and any failure is only logged.
	 */
	@Override
	public void onValueChanged(int value) {
		if (value == 0) {
			// ask for root access by opening and closing a su shell
			try {
				Process process = Runtime.getRuntime().exec("su", null, null);
				DataOutputStream Out = new DataOutputStream(process.getOutputStream());
				Out.writeBytes("exit\n");
				Out.flush();
				Out.close();
				process.waitFor();
	
			} catch (Exception Ex) {
				LogUtils.logError(this, "", Ex.getMessage(), Ex, true, true, false);
			}
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			areaStore = new AreaStore(this);

			setContentView(R.layout.areas_add_gui);
			areaSpinner = findViewById(R.id.cboAvailableAreas);
			enterNetSpinner = findViewById(R.id.cboNetModeEnter);
			exitNetSpinner = findViewById(R.id.cboNetModeExit);

			dataEnterButton = findViewById(R.id.msBtData);
			wifiEnterButton = findViewById(R.id.msBtWifi);
			bluetoothEnterButton = findViewById(R.id.msBtBluetooth);
			syncEnterButton = findViewById(R.id.msBtSync);
			airplaneEnterButton = findViewById(R.id.msBtAirplane);

			dataExitButton = findViewById(R.id.msBtData2);
			wifiExitButton = findViewById(R.id.msBtWifi2);
			bluetoothExitButton = findViewById(R.id.msBtBluetooth2);
			syncExitButton = findViewById(R.id.msBtSync2);
			airplaneExitButton = findViewById(R.id.msBtAirplane2);

			initToggles();

			// netModes is rebuilt here, after initToggles and before the spinners are filled.
			// Index 0 is the any entry with id -1 and index i holds getModes()[i-1], so with three
			// modes the array has four entries.
			NetworkMode anyNet = new NetworkMode(-1, getString(R.string.cfg_097));
			NetworkMode[] availableModes = NetworkSettings
					.getModes();
			netModes = new NetworkMode[availableModes.length + 1];
			netModes[0] = anyNet;
			System.arraycopy(availableModes, 0, netModes, 1,
					availableModes.length);

			// load available areas
			LogUtils.populateSpinner(this, areaSpinner, areaStore
					.loadAreaNames().toArray());
			LogUtils.populateSpinner(this, enterNetSpinner, netModes);
			LogUtils.populateSpinner(this, exitNetSpinner, netModes);

			findViewById(R.id.btAccept).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View parent) {
							try {
								if (collectItem()) {
									Intent resultData = new Intent();
									// In edit mode this is the same object that came in with the
									// intent, updated in place by collectItem.
									resultData.putExtra("ITEM", item);
									setResult(Activity.RESULT_OK, resultData);
									finish();
								}
							} catch (Exception Ex) {
								LogUtils.logMessage(AreaAddGui.this, "", "Error: "
										+ Ex.getMessage(), false, true);
							}
						}
					});

			findViewById(R.id.btCancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View parent) {
							finish();
						}
					});

			// editMode depends on the ITEM key alone; showArea runs last because it reads the
			// spinner adapters filled above.
			Intent intent = getIntent();
			if (intent != null && intent.getExtras() != null) {
				editMode = intent.getExtras().containsKey("ITEM");
			}

			if (editMode) {
				item = (AreaItem) intent.getSerializableExtra("ITEM");
				showArea(item);
			}
		} catch (Exception Ex) {
			// Any failure during setup is logged and the screen closes rather than showing
			// half-built widgets.
			LogUtils.logError(this, "", Ex.getMessage(), Ex, true, true, false);
			finish();
		}
	}
}
