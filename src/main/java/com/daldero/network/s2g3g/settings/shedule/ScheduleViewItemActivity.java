/*
 * Editor screen for one schedule item, used both to create an item and to edit one passed in under
 * the ITEM extra. onCreate wires the controls and fills the network spinner with a no-change entry
 * followed by the available modes. It also labels seven day toggles starting at the locale's first
 * weekday, tagging each one with its Calendar day number. loadItem copies an item into the
 * controls, and saveItem copies the controls back into the item, creating one from the store when
 * none was loaded. On Accept a successfully saved item is returned to the caller with RESULT_OK
 * under the same ITEM key.
 */
package com.daldero.network.s2g3g.settings.shedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.daldero.common.LogUtils;
import com.daldero.common.datetimepicker.DateTimePickerDialog;
import com.daldero.common.net.NetworkSettings;
import com.daldero.common.time.TimeUtils;
import com.daldero.components.buttons.multistate.MultiStateButton;
import com.daldero.components.buttons.multistate.ToggleButton;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.ThemedActivity;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItem;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItemStore;
import com.daldero.network.s2g3g.settings.shedule.item.SettingState;

import java.io.DataOutputStream;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public class ScheduleViewItemActivity extends ThemedActivity implements ToggleButton.ValueChangedListener
{
    /* Attributes *****************************************************************************/

    /** Current edit mode. */
    private boolean editMode = false;

    /** Activity entry controls */
    private Switch enabledSwitch = null;
    private CheckBox repeatCheck = null;
    private EditText titleInput;
    private TextView startTimeLabel;
    private Spinner netModeSpinner;
    /**
     * Button 0 is the locale's first weekday, while each button's tag holds the Calendar day
     * number; loadItem and saveItem convert between the two.
     */
    private android.widget.ToggleButton[] dayButtons;
    private MultiStateButton dataButton, wifiButton, syncButton, bluetoothButton, airplaneButton;

    /** Time selector. */
    private DateTimePickerDialog timePicker;

    /** Network modes available. */
    private static NetworkSettings.NetworkMode[] netModes;

    /**
     * Null until it is loaded in edit mode or created by saveItem; this object is the one sent
     * back to the caller on Accept.
     */
    private ScheduleItem item = null;

    /* Private Logic **************************************************************************/

    /**
     * Loads schedule item onto interface.
     *
     * @param item item to be loaded.
     */
    private void loadItem(final ScheduleItem item)
    {
        // General
        enabledSwitch.setChecked(item.isEnabled());
        // Expects a non-null item, and is called from onCreate only after the spinner, the
        // multi-state buttons and the day buttons have been set up.
        titleInput.setText(item.getLabel());
        startTimeLabel.setText(LogUtils.formatDate(item.getStart(), "HH:mm"));
        repeatCheck.setChecked(item.isRepeat());

        // Select network
        final NetworkSettings.NetworkMode network = NetworkSettings.findMode(item.getNetworkType(), netModes);
        // The item's network type is looked up among netModes, whose first entry is the no-change
        // option with id -1, and the spinner moves to that entry's adapter position.
        final ArrayAdapter netAdapter = (ArrayAdapter) netModeSpinner.getAdapter();
        final int networkPosition = netAdapter.getPosition(network);
        netModeSpinner.setSelection(networkPosition);

        // Select values
        dataButton.setValue(SettingState.toCode(item.getDataState()));
        // Each stored state is turned back into the button code through SettingState.toCode, which
        // mirrors fromCode in saveItem.
        syncButton.setValue(SettingState.toCode(item.getSyncState()));
        wifiButton.setValue(SettingState.toCode(item.getWifiState()));
        airplaneButton.setValue(SettingState.toCode(item.getAirplaneState()));
        bluetoothButton.setValue(SettingState.toCode(item.getBluetoothState()));

        // Select days
        final int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        final String days = item.getDays();
        for(int i = 0; i < days.length(); i++)
        {
            int dayValue = Integer.parseInt(String.valueOf(days.charAt(i)));
            // Converts a Calendar day to a button index modulo 7. With Monday (2) first, Sunday
            // (1) gives 1 - 2 = -1, plus 7 = 6, the last button.
            int buttonIndex = (dayValue - firstDay) < 0 ? (dayValue - firstDay) + 7 : (dayValue - firstDay);
            // Days are only switched on here, never off, so buttons not listed keep the state they
            // already had.
            dayButtons[buttonIndex].setChecked(true);
        }
    }

    /**
     * Stores item contents from interface.
     *
     * @return true if the item was stored.
     */
    private boolean saveItem()
    {
        // Stays true unless the time is unset or an exception occurs; on false, the Accept handler
        // keeps the screen open.
        boolean result = true;

        try
        {
            // Validate data
            if (!isTimeSet())
            {
                result = false;
            }
            else
            {
                // Create database
                final ScheduleItemStore database = new ScheduleItemStore(this);

                // Setup basic data
                final String strStart = startTimeLabel.getText().toString();
                // The id of the selected mode, which is -1 for the no-change entry.
                final int netType = ((NetworkSettings.NetworkMode) netModeSpinner.getSelectedItem()).id;

                // Update or create
                if (item == null)
                {
                    // Only a new item comes from the store; in edit mode the passed-in item, with
                    // its id, is reused.
                    item = database.createItem();
                }

                // Setup item
                item.setEnabled(enabledSwitch.isChecked());
                item.setLabel(titleInput.getText().toString());
                // The picked HH:mm is turned into an instant by taking the second date of the
                // range from the current time to the picked time, and that instant becomes the
                // stored start.
                Date[] dates = TimeUtils.getTimeRange(LogUtils.formatDate(new Date(), "HH:mm"), strStart);
                item.setStart(dates[1].getTime());
                item.setNetworkType(netType);
                item.setDataState(SettingState.fromCode(dataButton.getValue()));
                item.setSyncState(SettingState.fromCode(syncButton.getValue()));
                item.setWifiState(SettingState.fromCode(wifiButton.getValue()));
                item.setAirplaneState(SettingState.fromCode(airplaneButton.getValue()));
                item.setBluetoothState(SettingState.fromCode(bluetoothButton.getValue()));
                item.setRepeat(repeatCheck.isChecked());

                final StringBuilder days = new StringBuilder();
                for(int i = 0; i < dayButtons.length; i++)
                {
                    if (dayButtons[i].isChecked())
                    {
                        // Tags are appended in button order. For a Monday-first week with Monday
                        // and Wednesday checked, this gives "24".
                        days.append(dayButtons[i].getTag());
                    }
                }
                item.setDays(days.toString());
            }
        }
        catch (Exception ex)
        {
            // Any failure while reading the controls is logged and reported as not saved.
            LogUtils.logMessage(this, "", ex.getMessage(), true, false);
            result = false;
        }

        return result;
    }

    /**
     * Sets up multi-state buttons contents.
     */
    private void setupButtons()
    {
        // Obtain labels
        final String[] labels = ScheduleItemStore.getLabels(this);

        // Apply in buttons
        dataButton.setElements(labels);
        // All five buttons share the same label set from the store, so every button's code means
        // the same state.
        wifiButton.setElements(labels);
        bluetoothButton.setElements(labels);
        syncButton.setElements(labels);
        airplaneButton.setElements(labels);

        // Default state
        dataButton.setValue(1);
        // Every button starts at code 1; loadItem overrides these defaults in edit mode.
        wifiButton.setValue(1);
        bluetoothButton.setValue(1);
        syncButton.setValue(1);
        airplaneButton.setValue(1);

        // Listener for advanced actions
        airplaneButton.setOnValueChangedListener(this);
    }

    /**
     * Returns if the time has been set or not.
     *
     * @return true if the time has been set.
     */
    private boolean isTimeSet()
    {
        // The start label shows "--:--" until a time has been picked, and saving is refused with a
        // message while it does.
        boolean result = false;

        // Validate time
        if (startTimeLabel.getText().toString().equals("--:--"))
        {
            LogUtils.logMessage(this, "", getString(R.string.cfg_090), false, true);
        }
        else
        {
            result = true;
        }

        return result;
    }

    /* Overridden Logic ***********************************************************************/

    @Override
    public void onValueChanged(int value)
    {
        // Called only for the airplane button, the only button given this listener; only a change
        // to ON does anything.
        SettingState val = SettingState.fromCode(value);
        if (SettingState.ON == val)
        {
            try
            {
                // Obtain root privileges
                Process process = Runtime.getRuntime().exec("su", null, null);
                // The su shell is told to exit at once, and waitFor returns only after it has
                // ended; its exit status is not checked.
                DataOutputStream os = new DataOutputStream(process.getOutputStream());
                os.writeBytes("exit\n");
                os.flush();
                os.close();
                process.waitFor();
            }
            catch (Exception ex)
            {
                // A failure is logged, and the button keeps the value just chosen.
                LogUtils.logError(this, "", ex.getMessage(), ex, true, true, false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shedule_add_gui);

        // Controls
        enabledSwitch = findViewById(R.id.switchState);
        repeatCheck = findViewById(R.id.chkRepeat);
        titleInput = findViewById(R.id.txtTitle);
        startTimeLabel = findViewById(R.id.lblStart);
        netModeSpinner = findViewById(R.id.cboNetModes);
        dataButton = findViewById(R.id.msBtData);
        wifiButton = findViewById(R.id.msBtWifi);
        bluetoothButton = findViewById(R.id.msBtBluetooth);
        syncButton = findViewById(R.id.msBtSync);
        airplaneButton = findViewById(R.id.msBtAirplane);

        // Setup button labels
        setupButtons();

        // Populate net modes
        final NetworkSettings.NetworkMode noChangeOption = new NetworkSettings.NetworkMode(-1, getString(R.string.cfg_097));
        final NetworkSettings.NetworkMode[] availableModes = NetworkSettings.getModes();
        // The array is one longer than the available modes so that spinner position 0 is the
        // no-change entry with id -1. The field is static and rebuilt on each onCreate, and
        // loadItem reads it to find an item's mode.
        netModes = new NetworkSettings.NetworkMode[availableModes.length + 1];
        netModes[0] = noChangeOption;
        System.arraycopy(availableModes, 0, netModes, 1, availableModes.length);
        LogUtils.populateSpinner(this, netModeSpinner, netModes);

        // Setup repeat check
        repeatCheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Checking or unchecking repeat sets all seven days to the same state; dayButtons
                // is assigned further down, but this listener runs only on a click after onCreate.
                for(int i = 0; i < dayButtons.length; i++)
                {
                    dayButtons[i].setChecked(repeatCheck.isChecked());
                }
            }
        });

        // Obtain day buttons
        dayButtons = new android.widget.ToggleButton[7];
        dayButtons[0] = findViewById(R.id.btDay0);
        dayButtons[1] = findViewById(R.id.btDay1);
        dayButtons[2] = findViewById(R.id.btDay2);
        dayButtons[3] = findViewById(R.id.btDay3);
        dayButtons[4] = findViewById(R.id.btDay4);
        dayButtons[5] = findViewById(R.id.btDay5);
        dayButtons[6] = findViewById(R.id.btDay6);

        // Listeners for day buttons
        final View.OnClickListener dayListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The repeat box is checked only when all seven days are checked, and is cleared
                // as soon as any day is off.
                boolean allChecked = true;
                for(int i = 0; i < dayButtons.length; i++)
                {
                    if(!dayButtons[i].isChecked())
                    {
                        allChecked = false;
                        break;
                    }
                }

                repeatCheck.setChecked(allChecked);
            }
        };

        // Setup day buttons
        final int firstCalendarDay = Calendar.getInstance().getFirstDayOfWeek();
        final String[] weekDays = new DateFormatSymbols().getShortWeekdays();
        for(int i = 0; i < dayButtons.length; i++)
        {
            // Maps a button position to a Calendar day. With Monday (2) first, position 6 gives 8,
            // which wraps to 1, Sunday.
            int dayIndex = i + firstCalendarDay;
            if (dayIndex > 7)
            {
                dayIndex = dayIndex - 7;
            }

            // getShortWeekdays is indexed by Calendar day constants 1 to 7, and the first two
            // characters of the name, upper-cased, become the button text.
            String text = weekDays[dayIndex].toUpperCase();
            text = text.substring(0, 2);

            // Labels
            dayButtons[i].setTextOn(text);
            dayButtons[i].setTextOff(text);
            dayButtons[i].setText(text);
            // The Calendar day number stored here is what saveItem appends to the days string.
            dayButtons[i].setTag(dayIndex);
            dayButtons[i].setOnClickListener(dayListener);
        }

        // Setup time picker
        timePicker = new DateTimePickerDialog(this);
        // The picker is attached to the start label, whose text isTimeSet checks and saveItem
        // turns into the start time.
        timePicker.attachTo(startTimeLabel);
        timePicker.setDateFormat("HH:mm");
        timePicker.setPartsVisible(false, true);

        // Setup accept cancel
        findViewById(R.id.btAccept).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Save
                try
                {
                    // When saving fails, the screen stays open so the user can correct the input.
                    if(saveItem())
                    {
                        final Intent resultIntent = new Intent();
                        // The same item object, new or edited, goes back under ITEM, and the
                        // caller adds or updates it according to its request code.
                        resultIntent.putExtra("ITEM", item);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                }
                catch (Exception ex)
                {
                    LogUtils.logMessage(ScheduleViewItemActivity.this, "", "Error: " + ex.getMessage(), false, true);
                }
            }
        });
        findViewById(R.id.btCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Finishing without a result lets the caller's RESULT_OK check ignore this screen.
                finish();
            }
        });

        // Check for edit
        final Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null)
        {
            // Edit mode is on only when the launching intent carries an ITEM extra.
            editMode = intent.getExtras().containsKey("ITEM");
        }

        // Load entry
        if(editMode)
        {
            // Loading runs after all defaults are set, so the item's values replace the defaults.
            item = (ScheduleItem) intent.getSerializableExtra("ITEM");
            this.loadItem(item);
        }
    }
}
