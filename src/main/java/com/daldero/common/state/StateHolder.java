package com.daldero.common.state;

import android.content.Context;

/**
 * Names the app to the network switcher: a switch request carries the app's name under this key.
 */
public class StateHolder {

    /**
     * The app's package name.
     */
    public String getKey(Context context) {
        return context.getPackageName();
    }
}
