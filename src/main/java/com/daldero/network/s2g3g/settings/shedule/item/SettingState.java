/*
 * Three-way choice for each toggled setting, saved in schedule xml as 0, 1 or 2.
 */
package com.daldero.network.s2g3g.settings.shedule.item;

import java.io.Serializable;

/**
 * Defines states of toggled settings
 * 
 */
public enum SettingState implements Serializable {

    ON(0), DONT_CHANGE(1), OFF(2);

    private int code;

    private SettingState(int code) {
	this.code = code;
    }

    public static int toCode(SettingState s) {
	// A null state falls to 2.
	return s == SettingState.ON ? 0 : s == SettingState.DONT_CHANGE ? 1 : 2;
    }

    public static SettingState fromCode(int s) {
	// Any code other than 0 or 1 becomes OFF, so 7 gives OFF.
	return s == 0 ? ON : s == 1 ? DONT_CHANGE : OFF;
    }
}
