/*
 * Reads and writes one private SharedPreferences store and builds the settings screen from it. The
 * typed getters and setters open that store on each call, and each setter applies its single value
 * on its own. createPreferenceList fills a PreferenceList of grouped widgets with the stored
 * values, or hardcoded defaults, and links checkbox items to the items they enable or disable.
 * savePreferences walks that same list and writes every keyed value back in one batch, so the keys
 * and value types used when building must match what the next build reads. The list of network
 * modes is fetched once into a static cache that every build shares.
 */
package com.daldero.network.s2g3g.settings.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.daldero.common.LogUtils;
import com.daldero.common.net.NetworkSettings;
import com.daldero.common.prefs.ButtonPreference;
import com.daldero.common.prefs.CheckBoxPreference;
import com.daldero.common.prefs.NetworkModePreference;
import com.daldero.common.prefs.NumberPreference;
import com.daldero.common.prefs.PreferenceItem;
import com.daldero.common.prefs.PreferenceList;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.areas.AreasConfigActivity;
import com.daldero.network.s2g3g.settings.gui.ApplicationManager;
import com.daldero.network.s2g3g.settings.shedule.ScheduleActivity;

/**
 * All members are static, so the only shared state is the mode cache below.
 */
public class PreferenceHelper {

    /**
     * Filled on the first createPreferenceList call and reused after that. Once non-null it is
     * never fetched again, and both network-mode pickers share this one array.
     */
    private static NetworkSettings.NetworkMode[] _modes;


    /**
     * Each getter opens the store afresh and returns defaultValue when the key is absent.
     * SharedPreferences throws ClassCastException if the key was stored with another type.
     */
    public static String getString(final Context context, final String key, final String defaultValue) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getString(key, defaultValue);
    }

    public static int getInt(final Context context, final String key, final int defaultValue) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(key, defaultValue);
    }

    public static long getLong(final Context context, final String key, final long defaultValue) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getLong(key, defaultValue);
    }

    public static boolean getBoolean(final Context context, final String key, boolean defaultValue) {
        final SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Every getter, setter, createPreferenceList and savePreferences use this fixed name, so all
     * of them share one file. MODE_PRIVATE limits that file to this app.
     */
    public static SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences("2G3G-INTERFACE", Context.MODE_PRIVATE);
    }

    /**
     * Each setter makes its own editor and applies one value. apply updates the in-memory store at
     * once and writes to disk in the background, so a following get sees the value but no write
     * failure is reported.
     */
    public static void setInt(final Context context, final String key, final int value) {
        final SharedPreferences preferences = getSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setLong(final Context context, final String key, final long value) {
        final SharedPreferences preferences = getSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void setString(final Context context, final String key, final String value) {
        final SharedPreferences preferences = getSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setBoolean(final Context context, final String key, final boolean value) {
        final SharedPreferences preferences = getSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Builds the groups in display order: each one opens with addGroup and addSeparator, followed
     * by its items, so moving these blocks moves them on screen. Any exception while building is
     * logged and the method returns null instead of a partial list, so callers must check for
     * null.
     */
    public static PreferenceList createPreferenceList(final Context context) {
        PreferenceList preferenceList = null;
        try {
            final SharedPreferences preferences = getSharedPreferences(context);
            // Loads the shared mode cache before either mode picker below needs it.
            if (_modes == null)
                _modes = NetworkSettings.getModes();

            preferenceList = new PreferenceList(context);

            //Setup switching mode preference groups.
            preferenceList.addGroup(R.string.cfg_047, R.drawable.ic_nt);
            preferenceList.addSeparator();

            //on screen off
            preferenceList.addLabel(R.string.cfg_050);

            // The stored value is a mode id, not an array index. The int read here (default 1 for
            // screen off, 0 for unlock) is matched against _modes by findMode, and savePreferences
            // writes the chosen mode's id back under the same key.
            preferenceList.addPreference(new NetworkModePreference(context,
                    "NETWORK_MODE_ON_SCREEN_OFF",
                    NetworkSettings.findMode(preferences.getInt("NETWORK_MODE_ON_SCREEN_OFF", 1), _modes),
                    _modes, R.string.cfg_018));

            //on screen unlock
            preferenceList.addPreference(new NetworkModePreference(context,
                    "NETWORK_MODE_ON_SCREEN_UNLOCK",
                    NetworkSettings.findMode(preferences.getInt("NETWORK_MODE_ON_SCREEN_UNLOCK", 0), _modes),
                    _modes, R.string.cfg_019));

            //Setup auto-sync preference group.
            preferenceList.addGroup(R.string.cfg_005, R.drawable.ic_autosync);
            preferenceList.addSeparator();

            //autosync interval
            NumberPreference intervalPref = new NumberPreference(context, 60, new String[]{"m.", "h."}, R.string.cfg_006);

            // Each bindValue pairs a key and its stored value with one view of the widget, so this
            // one NumberPreference carries two keys. The amount goes under SYNC_INTERVAL (default
            // 1) and the unit string under SYNC_INTERVAL_UNIT (default "h.").
            intervalPref.bindValue(
                    "SYNC_INTERVAL",
                    getInt(context, "SYNC_INTERVAL", 1),
                    intervalPref.getValueView()
            );

            intervalPref.bindValue(
                    "SYNC_INTERVAL_UNIT",
                    getString(context, "SYNC_INTERVAL_UNIT", "h."),
                    intervalPref.getUnitView()
            );

            preferenceList.addPreference(intervalPref);

            //Setup screen options preference group.
            preferenceList.addGroup(R.string.cfg_048, R.drawable.ic_screen_options);
            preferenceList.addSeparator();

            //screen events state
            CheckBoxPreference screenEventsState = new CheckBoxPreference(context, "ENABLE_SCREEN_EVENTS",
                    R.string.cfg_001, preferences.getBoolean("ENABLE_SCREEN_EVENTS", true));

            preferenceList.addPreference(screenEventsState);

            //switch delay
            intervalPref = new NumberPreference(context, 60, new String[]{"s.", "m."}, R.string.cfg_004);


            // intervalPref now refers to this switch-delay widget, bound to SWICTH_DELAY (default
            // 5) and SWITCH_DELAY_UNIT (default "s."). The sync-interval widget stays in the list
            // through its earlier addPreference call. savePreferences stores under exactly these
            // key spellings, so renaming one here loses the saved value on the next build.
            intervalPref.bindValue(
                    "SWICTH_DELAY",
                    getInt(context, "SWICTH_DELAY", 5),
                    intervalPref.getValueView()
            );

            intervalPref.bindValue(
                    "SWITCH_DELAY_UNIT",
                    getString(context, "SWITCH_DELAY_UNIT", "s."),
                    intervalPref.getUnitView()
            );


            preferenceList.addPreference(intervalPref);

            //manage network data
            CheckBoxPreference mobileDataPref = new CheckBoxPreference(context, "MANAGE_NETWORK_DATA",
                    R.string.cfg_014, preferences.getBoolean("MANAGE_NETWORK_DATA", false));

            preferenceList.addPreference(mobileDataPref);

            //set network mode on screen on
            CheckBoxPreference switchOnScreenOnPref = new CheckBoxPreference(context, "NETWORK_MODE_ON_SCREEN_ON",
                    R.string.cfg_011, preferences.getBoolean("NETWORK_MODE_ON_SCREEN_ON", false));

            preferenceList.addPreference(switchOnScreenOnPref);


            //Setup tethering preference group.
            preferenceList.addGroup(R.string.cfg_046, R.drawable.ic_tether);
            preferenceList.addSeparator();

            //don't switch when tethering
            CheckBoxPreference dontSwitchWhenTethering = new CheckBoxPreference(context, "DONT_SWITCH_ON_TETHERING",
                    R.string.cfg_020, preferences.getBoolean("DONT_SWITCH_ON_TETHERING", true));

            preferenceList.addPreference(dontSwitchWhenTethering);


            //Setup wifi preference group.
            preferenceList.addGroup(R.string.cfg_044, R.drawable.ic_wifi);
            preferenceList.addSeparator();

            //set 2G when wifi connected
            CheckBoxPreference switchWhenWifiPref = new CheckBoxPreference(context, "SET_TO_2G_ON_WIFI_CONNECTED",
                    R.string.cfg_015, preferences.getBoolean("SET_TO_2G_ON_WIFI_CONNECTED", true));

            preferenceList.addPreference(switchWhenWifiPref);

            //set 3G when wifi disconnected
            CheckBoxPreference switchOnWifiLessPref = new CheckBoxPreference(context, "SET_3G_ON_WIFI_DISCONNECT",
                    R.string.cfg_042, preferences.getBoolean("SET_3G_ON_WIFI_DISCONNECT", false));

            preferenceList.addPreference(switchOnWifiLessPref);


            CheckBoxPreference dontSwitchWhenWiFIConnectedPref = new CheckBoxPreference(context, "PREFS_DONT_SWITCH_IF_WIFI_IS_CONNECTED",
                    R.string.cfg_118, preferences.getBoolean("PREFS_DONT_SWITCH_IF_WIFI_IS_CONNECTED", true));

            preferenceList.addPreference(dontSwitchWhenWiFIConnectedPref);


            //Setup charging mode preference group.
            preferenceList.addGroup(R.string.cfg_045, R.drawable.ic_charge_option);
            preferenceList.addSeparator();

            //auto-switch on charging
            CheckBoxPreference autoToggleOnCharging = new CheckBoxPreference(context, "CHANGE_TO_3G_WHEN_CHARGING",
                    R.string.cfg_022, preferences.getBoolean("CHANGE_TO_3G_WHEN_CHARGING", false));

            preferenceList.addPreference(autoToggleOnCharging);

            //auto-switch when not-charging
            CheckBoxPreference autoToggleOnUnPlug = new CheckBoxPreference(context, "CHANGE_TO_2G_WHEN_UNPLUGGED",
                    R.string.cfg_040, preferences.getBoolean("CHANGE_TO_2G_WHEN_UNPLUGGED", false));

            preferenceList.addPreference(autoToggleOnUnPlug);


            //Setup battery level preference group.
            preferenceList.addGroup(R.string.cfg_049, R.drawable.ic_battery_level);
            preferenceList.addSeparator();
            //enable 2G on specified battery status
            CheckBoxPreference batteryLevelState = new CheckBoxPreference(context, "CHANGE_TO_2G_ON_SPECIFIED_LEVEL_STATUS",
                    R.string.cfg_023, preferences.getBoolean("CHANGE_TO_2G_ON_SPECIFIED_LEVEL_STATUS", true));

            preferenceList.addPreference(batteryLevelState);

            // Built with 100 and an empty unit array, with only the value view bound here: key
            // CHANGE_TO_2G_ON_SPECIFIED_LEVEL, default 40.
            NumberPreference batteryLevelPref = new NumberPreference(context, 100, new String[]{});
            batteryLevelPref.bindValue(
                    "CHANGE_TO_2G_ON_SPECIFIED_LEVEL",
                    getInt(context, "CHANGE_TO_2G_ON_SPECIFIED_LEVEL", 40),
                    batteryLevelPref.getValueView()
            );


            // With no unit strings the unit view has nothing to offer, so it is hidden.
            batteryLevelPref.getUnitView().setVisibility(View.GONE);

            preferenceList.addPreference(batteryLevelPref);

            // Both items exist before they are linked. The starting state mirrors the checkbox:
            // stored true (the default) leaves the level picker enabled, and false disables it.
            batteryLevelState.setDependents(new PreferenceItem[]{batteryLevelPref});
            // The cast unboxes the Object returned by getValue. A null or non-Boolean value throws
            // here, and the catch then turns the whole result into null.
            batteryLevelState.setDependentsDisabled(!((boolean) batteryLevelState.getValue("CHANGE_TO_2G_ON_SPECIFIED_LEVEL_STATUS")));


            //Setup application white list preference group.
            preferenceList.addGroup(R.string.cfg_028, R.drawable.ic_whitelist);
            preferenceList.addSeparator();
            //enable application list
            CheckBoxPreference appWhitelistState = new CheckBoxPreference(context, "ENABLE_APPLICATION_LIST",
                    R.string.cfg_029, preferences.getBoolean("ENABLE_APPLICATION_LIST", false));

            preferenceList.addPreference(appWhitelistState);

            ButtonPreference appWhitelistPref = new ButtonPreference(context, R.string.cfg_030);
            // The listener captures context. FLAG_ACTIVITY_NEW_TASK lets startActivity work when
            // that context is not an Activity, which Android otherwise rejects.
            appWhitelistPref.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       final Intent intent = new Intent(context, ApplicationManager.class);
                                       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                       context.startActivity(intent);
                                   }
                               }
            );

            preferenceList.addPreference(appWhitelistPref);

            // Same pattern as the battery level: the whitelist button starts enabled only while
            // ENABLE_APPLICATION_LIST is stored true.
            appWhitelistState.setDependents(new PreferenceItem[]{appWhitelistPref});
            appWhitelistState.setDependentsDisabled(!((boolean) appWhitelistState.getValue("ENABLE_APPLICATION_LIST")));


            //Setup confirmation preference group.
            preferenceList.addGroup(R.string.cfg_053, R.drawable.ic_confirm);
            preferenceList.addSeparator();
            CheckBoxPreference confirmBeforeChangePref = new CheckBoxPreference(context, "CONFIRM_BEFORE_CHANGE",
                    R.string.cfg_051, preferences.getBoolean("CONFIRM_BEFORE_CHANGE", false));

            preferenceList.addPreference(confirmBeforeChangePref);

            //Setup network traffic preference group.
            preferenceList.addGroup(R.string.cfg_057, R.drawable.ic_network_traffic);
            preferenceList.addSeparator();
            CheckBoxPreference networkTrafficState = new CheckBoxPreference(context, "NETWORK_TRANSFER_RATE_STATE",
                    R.string.cfg_054, preferences.getBoolean("NETWORK_TRANSFER_RATE_STATE", false));

            preferenceList.addPreference(networkTrafficState);

            //schedule feature
            preferenceList.addGroup(R.string.cfg_076, R.drawable.ic_schedule);
            preferenceList.addSeparator();
            final CheckBoxPreference enableSchedule = new CheckBoxPreference(context, "PREFS_SCHEDULE_STATE",
                    R.string.cfg_077, preferences.getBoolean("PREFS_SCHEDULE_STATE", false));

            preferenceList.addPreference(enableSchedule);
            final ButtonPreference schedulePref = new ButtonPreference(context, R.string.cfg_078);
            schedulePref.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   final Intent intent = new Intent(context, ScheduleActivity.class);
                                   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                   context.startActivity(intent);
                               }
                           }
            );
            // Here the button is linked before it is added to the list. It still appears after the
            // checkbox because the addPreference order sets its position.
            enableSchedule.setDependents(new PreferenceItem[]{schedulePref});
            enableSchedule.setDependentsDisabled(!((boolean) enableSchedule.getValue("PREFS_SCHEDULE_STATE")));
            preferenceList.addPreference(schedulePref);


            preferenceList.addGroup(R.string.cfg_103, R.drawable.ic_area);
            preferenceList.addSeparator();
            final CheckBoxPreference enableAreas = new CheckBoxPreference(context, "PREFS_AREAS_STATE",
                    R.string.cfg_104, preferences.getBoolean("PREFS_AREAS_STATE", false));

            preferenceList.addPreference(enableAreas);
            // Reuses the cfg_078 title of the schedule button; only the activity it opens differs.
            final ButtonPreference areasPref = new ButtonPreference(context, R.string.cfg_078);
            areasPref.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  final Intent intent = new Intent(context, AreasConfigActivity.class);
                                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                  context.startActivity(intent);
                              }
                          }
            );
            enableAreas.setDependents(new PreferenceItem[]{areasPref});
            enableAreas.setDependentsDisabled(!((boolean) enableAreas.getValue("PREFS_AREAS_STATE")));
            preferenceList.addPreference(areasPref);


            //Setup others preference group.
            preferenceList.addGroup(R.string.cfg_072, R.drawable.ic_others);
            preferenceList.addSeparator();

            final CheckBoxPreference toastMode = new CheckBoxPreference(context, "SHOW_TOAST_MESSAGES",
                    R.string.cfg_073, preferences.getBoolean("SHOW_TOAST_MESSAGES", true));

            preferenceList.addPreference(toastMode);

            final CheckBoxPreference showInNotifyPanel = new CheckBoxPreference(context, "PREFS_SHOW_SHORTCUT_NOTIFY_PANEL",
                    R.string.cfg_100, preferences.getBoolean("PREFS_SHOW_SHORTCUT_NOTIFY_PANEL", true));

            preferenceList.addPreference(showInNotifyPanel);

            //battery state
            final CheckBoxPreference batteryState = new CheckBoxPreference(context, "PREFS_STATS_BATTERY_STATE",
                    R.string.cfg_102, preferences.getBoolean("PREFS_STATS_BATTERY_STATE", false));

            preferenceList.addPreference(batteryState);

            //theme
            final CheckBoxPreference theme = new CheckBoxPreference(context, "PREFS_THEME",
                    R.string.cfg_108, preferences.getBoolean("PREFS_THEME", false));

            preferenceList.addPreference(theme);

            //screen events dependents
            screenEventsState.setDependents(intervalPref, switchOnScreenOnPref, mobileDataPref);
            // The setDependents call just above runs last because mobileDataPref and
            // switchOnScreenOnPref are created after screenEventsState. Since the variable was
            // reassigned, intervalPref here is the switch-delay widget, and the sync-interval
            // widget is not a dependent. With ENABLE_SCREEN_EVENTS stored false, all three start
            // disabled.
            screenEventsState.setDependentsDisabled(!((boolean) screenEventsState.getValue("ENABLE_SCREEN_EVENTS")));

        } catch (Exception e) {
            // The error is passed to LogUtils with the exception's message, and whatever was built
            // so far is discarded.
            LogUtils.logError(context, "Vendor->Preferences", e.getMessage(), e, true, true, false);
            preferenceList = null;
        }

        return preferenceList;
    }

    /*
       save current preferences.
    */
    public static boolean savePreferences(final Context context, final PreferenceList preferenceList) {
        // Starts true and becomes false only if an exception escapes. A true result means the
        // edits were handed to apply, not that they reached disk.
        boolean success = true;
        try {

            final SharedPreferences sharedPreferences = getSharedPreferences(context);

            // One editor collects every value so all keys are applied together at the end. If an
            // exception is thrown mid-loop, apply is never reached and nothing from this call is
            // written.
            final SharedPreferences.Editor editor = sharedPreferences.edit();

            //Store preferences values
            for (PreferenceItem preference : preferenceList.getPreferences()) {
                // An item may carry several keys, such as a NumberPreference bound to both an
                // amount and a unit key, so each key is read and stored separately. Empty keys
                // come from label items and are skipped.
                for (String prefKey : preference.getKeys()) {

                    //avoid label keys
                    if (prefKey.isEmpty())
                        continue;

                    //get value
                    final Object value = preference.getValue(prefKey);

                    //store value
                    if (value instanceof Integer)
                        editor.putInt(prefKey, (int) value);
                    else if (value instanceof Boolean)
                        editor.putBoolean(prefKey, (boolean) value);
                    else if (value instanceof String)
                        editor.putString(prefKey, (String) value);
                    else if (value instanceof NetworkSettings.NetworkMode) {
                        // A mode is stored as its id int, which createPreferenceList reads with
                        // getInt and resolves with findMode. Storing another type under these keys
                        // would make getInt throw on the next build and return a null list.
                        editor.putInt(prefKey, ((NetworkSettings.NetworkMode) value).id);
                    } else {
                        // A value of any other type, null included, is only logged. Its key keeps
                        // its old stored value, and the loop carries on with the remaining keys.
                        LogUtils.logMessage(context, "Vendor->Preferences", "Unknow preference type.", true, false);
                    }
                }
            }
            editor.apply();
        } catch (Exception e) {
            // A null preferenceList also ends up here, through the NullPointerException thrown by
            // getPreferences, and makes the method return false.
            LogUtils.logError(context, "Vendor->Preferences", e.getMessage(), e, true, true, false);
            success = false;
        }

        // Callers learn about failure only through this flag; the details go to the log.
        return success;
    }
}
