package com.daldero.common.prefs;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * A titled button; it holds no value.
 */
public class ButtonPreference extends PreferenceItem {

    private final Button button;

    public ButtonPreference(Context context, int titleRes) {
        super(context);
        button = new Button(context);
        button.setText(titleRes);
        view = button;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
