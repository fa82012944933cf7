package com.daldero.common;

import java.io.Serializable;

/**
 * Per-app settings that AppListStore.serializeEntry and parseEntry turn into and out of one
 * space-separated key=value string.
 */
public class AppEntry implements Serializable {
    /**
     * Strings default to empty rather than null, so the getters return non-null unless a setter is
     * given null.
     */
    private String activity = "";
    private String packageName = "";
    /**
     * Both network values stay -1 until a setter or a parsed entry replaces them.
     */
    private int ntOnStart = -1;
    private int ntOnStop = -1;
    private int changeDelay = 0;
    /**
     * Unit for changeDelay; it keeps this "s" default when a stored string has no sixth field.
     */
    private String delayUnit = "s";

    /**
     * @return the activity
     */
    public String getActivity() {
        return activity;
    }

    /**
     * @param ntOnStart the ntOnStart to set
     */
    public void setNtOnStart(int ntOnStart) {
        this.ntOnStart = ntOnStart;
    }

    /**
     * @param activity the activity to set
     */
    public void setActivity(String activity) {
        this.activity = activity;
    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @param ntOnStop the ntOnStop to set
     */
    public void setNtOnStop(int ntOnStop) {
        this.ntOnStop = ntOnStop;
    }

    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @param changeDelay the changeDelay to set
     */
    public void setChangeDelay(int changeDelay) {
        this.changeDelay = changeDelay;
    }

    /**
     * @return the ntOnStart
     */
    public int getNtOnStart() {
        return ntOnStart;
    }

    /**
     * @param delayUnit the delayUnit to set
     */
    public void setDelayUnit(String delayUnit) {
        this.delayUnit = delayUnit;
    }

    /**
     * @return the ntOnStop
     */
    public int getNtOnStop() {
        return ntOnStop;
    }

    /**
     * @return the changeDelay
     */
    public int getChangeDelay() {
        return changeDelay;
    }

    /**
     * @return the delayUnit
     */
    public String getDelayUnit() {
        return delayUnit;
    }
}
