package com.daldero.common.prefs;

import android.content.Context;
import android.view.View;

/**
 * One row of a PreferenceList: its view, and the values it holds under their keys. A row that
 * holds no value (label, button) has the single key "".
 */
public abstract class PreferenceItem {

    protected final Context context;

    /** The row shown in the list; PreferenceList adds it, dependents are enabled through it. */
    protected View view;

    protected PreferenceItem(Context context) {
        this.context = context;
    }

    public String[] getKeys() {
        return new String[]{""};
    }

    public Object getValue(String key) {
        return null;
    }
}
