package com.daldero.common.prefs;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.daldero.common.ui.ViewUtils;

/**
 * A titled check box holding a Boolean under its key. Ticking it enables its dependents,
 * unticking disables them.
 */
public class CheckBoxPreference extends PreferenceItem {

    private final String key;
    private final CheckBox checkBox;
    private PreferenceItem[] dependents = new PreferenceItem[0];

    public CheckBoxPreference(Context context, String key, int titleRes, boolean value) {
        super(context);
        this.key = key;
        checkBox = new CheckBox(context);
        checkBox.setText(titleRes);
        checkBox.setChecked(value);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setDependentsDisabled(!isChecked);
            }
        });
        view = checkBox;
    }

    public void setDependents(PreferenceItem... items) {
        dependents = items;
    }

    public void setDependentsDisabled(boolean disabled) {
        for (PreferenceItem item : dependents)
            ViewUtils.setEnabled(item.view, !disabled);
    }

    @Override
    public String[] getKeys() {
        return new String[]{key};
    }

    @Override
    public Object getValue(String key) {
        return this.key.equals(key) ? Boolean.valueOf(checkBox.isChecked()) : null;
    }
}
