/*
 * Keeps a per-app list in SharedPreferences: an enabled flag plus one string per app, stored under
 * keys that start with ENTRY_PREFIX as space-separated key=value fields. serializeEntry and
 * parseEntry convert between AppEntry and that string form, and loadEntries or readEntries parse
 * every stored entry for lookups such as findEntryByPackage. createAppListIntent and
 * saveFromIntent mirror each other: one packs the flag and raw entry strings into intent extras,
 * the other replaces the stored list with what an intent carries.
 */
package com.daldero.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppListStore {
    /**
     * This has the same text as APPVAL_ACTIVITY, so a key from buildActivityKey such as
     * "APP_ACTIVITY=com.x.Main" starts with it and every prefix scan below treats it as an entry.
     */
    public static final String ENTRY_PREFIX = "APP_ACTIVITY";
    public static final String APPVAL_ACTIVITY = "APP_ACTIVITY";
    public static final String APPVAL_PACKAGE = "APP_PACKAGE";
    public static final String APPVAL_NETWORK_ON_START = "NT_ON_START";
    public static final String APPVAL_NETWORK_ON_STOP = "NT_ON_STOP";
    public static final String APPVAL_CHANGE_DELAY = "CHANGE_DELAY";
    public static final String APPVAL_DELAY_UNIT = "DELAY_UNIT";
    public static final String EXTRA_APPLST_STATE = "EXTRA_APPLST_STATE";
    public static final String APPLST_CHANGED_ACTION = "com.daldero.network.s2g3g.settings.xposed.APPLST";

    public static boolean isAppListEnabled(SharedPreferences sp) {
        return sp.getBoolean(EXTRA_APPLST_STATE, false);
    }

    /**
     * Replaces the whole stored list rather than merging, and applies the flag, removals and
     * additions in one editor whose commit result is returned.
     */
    public static boolean saveFromIntent(SharedPreferences sp, Intent intent) {
        SharedPreferences.Editor editor = sp.edit();
        boolean appListEnabled = intent.getBooleanExtra(EXTRA_APPLST_STATE, false);
        editor.putBoolean(EXTRA_APPLST_STATE, appListEnabled);

        // Every old entry is dropped first so that apps absent from the intent do not survive; an
        // entry sent again is put back by the loop below.
        for (String key : sp.getAll().keySet()) {
            if (key.startsWith(ENTRY_PREFIX)) {
                editor.remove(key);
            }
        }

        for (String key : intent.getExtras().keySet()) {
            if (key.startsWith(ENTRY_PREFIX)) {
                String entry = intent.getStringExtra(key);
                editor.putString(key, entry);
            }
        }
        return editor.commit();
    }

    /**
     * Fields are read by position, not by name: activity, package, start, stop, delay, then an
     * optional unit. Each value is the text after the last '=', or the whole token if it has none.
     * A null input gives null.
     */
    public static AppEntry parseEntry(String entry) {
        AppEntry result = null;
        if (entry != null) {
            result = new AppEntry();
            String[] values = TextUtils.split(entry, " ");
            // An empty string splits to no tokens, giving an AppEntry with only default values.
            if (values.length != 0) {
                result.setActivity(values[0].substring(values[0].lastIndexOf("=") + 1));
                result.setPackageName(values[1].substring(values[1].lastIndexOf("=") + 1));
                result.setNtOnStart(Integer.valueOf(values[2].substring(values[2].lastIndexOf("=") + 1)));
                result.setNtOnStop(Integer.valueOf(values[3].substring(values[3].lastIndexOf("=") + 1)));
                result.setChangeDelay(Integer.valueOf(values[4].substring(values[4].lastIndexOf("=") + 1)));
                // A five-field string such as "APP_ACTIVITY=a.Main APP_PACKAGE=a NT_ON_START=1
                // NT_ON_STOP=-1 CHANGE_DELAY=5" keeps the default unit "s".
                if (values.length >= 6) {
                    result.setDelayUnit(values[5].substring(values[5].lastIndexOf("=") + 1));
                }
            }
        }
        return result;
    }

    /**
     * Writes the six fields in the order parseEntry reads them. Defaults give "APP_ACTIVITY=
     * APP_PACKAGE= NT_ON_START=-1 NT_ON_STOP=-1 CHANGE_DELAY=0 DELAY_UNIT=s", and a null entry
     * gives "".
     */
    public static String serializeEntry(AppEntry entry) {
        StringBuilder sb = new StringBuilder();
        if (null != entry) {
            sb.append(String.format("%s=%s ", APPVAL_ACTIVITY, entry.getActivity()));
            sb.append(String.format("%s=%s ", APPVAL_PACKAGE, entry.getPackageName()));
            sb.append(String.format("%s=%s ", APPVAL_NETWORK_ON_START, entry.getNtOnStart()));
            sb.append(String.format("%s=%s ", APPVAL_NETWORK_ON_STOP, entry.getNtOnStop()));
            sb.append(String.format("%s=%s ", APPVAL_CHANGE_DELAY, entry.getChangeDelay()));
            sb.append(String.format("%s=%s", APPVAL_DELAY_UNIT, entry.getDelayUnit()));
        }
        return sb.toString();
    }

    /**
     * Resolves the entry's explicit component as a MAIN/LAUNCHER activity and returns the first
     * match, or null when nothing matches.
     */
    public static ResolveInfo findLauncherActivity(Context context, AppEntry entry) {
        ResolveInfo resolveInfo = null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(entry.getPackageName(), entry.getActivity()));
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        if (!apps.isEmpty()) {
            resolveInfo = apps.get(0);
        }
        return resolveInfo;
    }

    /**
     * Returns the first entry with a matching package. Preference keys come in no fixed order, so
     * when two entries share a package, which one is returned is not determined.
     */
    public static AppEntry findEntryByPackage(SharedPreferences sp, String appPackage) {
        AppEntry result = null;
        List<AppEntry> entries = loadEntries(sp);
        for (AppEntry entry : entries) {
            if (entry.getPackageName().equals(appPackage)) {
                result = entry;
                break;
            }
        }
        return result;
    }

    public static String buildActivityKey(String activityName) {
        return activityName == null ? "" : String.format("%s=%s", APPVAL_ACTIVITY, activityName);
    }

    public static List<AppEntry> loadEntries(SharedPreferences sp) {
        List<AppEntry> result = new ArrayList<AppEntry>();
        for (String key : sp.getAll().keySet()) {
            if (key.startsWith(ENTRY_PREFIX)) {
                String entry = sp.getString(key, "");
                AppEntry appEntry = parseEntry(entry);
                result.add(appEntry);
            }
        }
        return result;
    }

    public static List<AppEntry> readEntries(SharedPreferences sp) {
        List<AppEntry> result = new ArrayList<AppEntry>();
        for (String key : sp.getAll().keySet()) {
            if (key.startsWith(ENTRY_PREFIX)) {
                String entry = sp.getString(key, "");
                AppEntry appEntry = parseEntry(entry);
                result.add(appEntry);
            }
        }
        return result;
    }

    /**
     * When the list is disabled, only the flag is sent, so saveFromIntent on the receiving side
     * stores no entries.
     */
    public static Intent createAppListIntent(SharedPreferences sp) {
        Intent intent = new Intent(APPLST_CHANGED_ACTION);
        boolean enabled = sp.getBoolean(EXTRA_APPLST_STATE, false);
        intent.putExtra(EXTRA_APPLST_STATE, enabled);
        if (enabled) {
            for (String key : sp.getAll().keySet()) {
                if (key.startsWith(ENTRY_PREFIX)) {
                    String entry = sp.getString(key, "");
                    intent.putExtra(key, entry);
                }
            }
        }
        return intent;
    }
}
