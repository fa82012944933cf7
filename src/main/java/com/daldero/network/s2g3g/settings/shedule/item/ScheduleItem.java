/*
 * Holds one scheduled task: its id, label, enabled, deleted and repeat flags, start value, network
 * type, day string and five SettingState choices. ScheduleItemStore builds items in this package,
 * edits them through the setters, and joins each toXml result into one stored xml list. Its
 * parseItem reads the same attribute names back, so a name changed here must change there too.
 */
package com.daldero.network.s2g3g.settings.shedule.item;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ScheduleItem implements Serializable {

    /**
     * Stays -1 until ScheduleItemStore.createItem assigns nextId, which starts at 1 because the
     * stored last id defaults to 0. Later updates find an item by this value.
     */
    private int id = -1;
    private String label = "";
    private boolean enabled = false;
    private boolean deleted = false;
    private boolean repeat = false;
    private long start = -1;
    private int networkType = -1;
    private String days = "";

    /**
     * Every state starts as DONT_CHANGE, which toXml writes as code 1.
     */
    private SettingState dataState = SettingState.DONT_CHANGE;
    private SettingState wifiState = SettingState.DONT_CHANGE;
    private SettingState syncState = SettingState.DONT_CHANGE;
    private SettingState bluetoothState = SettingState.DONT_CHANGE;
    private SettingState airplaneState = SettingState.DONT_CHANGE;

    /**
     * Code outside this package and its subclasses cannot construct items. ScheduleItemStore
     * creates them in createItem with a fresh id, or in parseItem while loading the stored xml.
     */
    protected ScheduleItem() {
    }

    public int getId() {
	return id;
    }

    public void setId(int id) {
	this.id = id;
    }

    public void setStart(long start) {
	this.start = start;
    }

    public void setDataState(SettingState dataState) {
	this.dataState = dataState;
    }

    public void setLabel(String label) {
	this.label = label;
    }

    public void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }

    public String getLabel() {
	return label;
    }

    public void setNetworkType(int networkType) {
	this.networkType = networkType;
    }

    public void setWifiState(SettingState wifiState) {
	this.wifiState = wifiState;
    }

    public void setDays(String days) {
	this.days = days;
    }

    public void setDeleted(boolean deleted) {
	this.deleted = deleted;
    }

    public void setSyncState(SettingState syncState) {
	this.syncState = syncState;
    }

    public boolean isEnabled() {
	return enabled;
    }

    public void setBluetoothState(SettingState bluetoothState) {
	this.bluetoothState = bluetoothState;
    }

    public boolean isDeleted() {
	return deleted;
    }

    public void setAirplaneState(SettingState airplaneState) {
	this.airplaneState = airplaneState;
    }

    public void setRepeat(boolean repeat) {
	this.repeat = repeat;
    }

    public boolean isRepeat() {
	return repeat;
    }

    public String getDays() {
	return days;
    }

    public long getStart() {
	return start;
    }

    public int getNetworkType() {
	return networkType;
    }

    public SettingState getDataState() {
	return dataState;
    }

    public SettingState getWifiState() {
	return wifiState;
    }

    public SettingState getSyncState() {
	return syncState;
    }

    public SettingState getBluetoothState() {
	return bluetoothState;
    }

    public SettingState getAirplaneState() {
	return airplaneState;
    }

    /**
     * Writes each field as a quoted attribute and the label as the element text, giving output
     * like <item id="3" enabled="true" ... >Night</item>.
     */
    public String toXml() {
	StringBuilder b = new StringBuilder();
	b.append("<item ");
	b.append(String.format("id=\"%s\" ", id));
	b.append(String.format("enabled=\"%s\" ", enabled));
	b.append(String.format("deleted=\"%s\" ", deleted));
	b.append(String.format("repeat=\"%s\" ", repeat));
	b.append(String.format("days=\"%s\" ", days));
	b.append(String.format("start=\"%s\" ", start));
	b.append(String.format("nt=\"%s\" ", networkType));
	// The five states are stored as toCode numbers, and parseItem turns them back with fromCode.
	b.append(String.format("data=\"%s\" ", SettingState.toCode(dataState)));
	b.append(String.format("wifi=\"%s\" ", SettingState.toCode(wifiState)));
	b.append(String.format("sync=\"%s\" ", SettingState.toCode(syncState)));
	b.append(String.format("bluetooth=\"%s\" ", SettingState.toCode(bluetoothState)));
	b.append(String.format("airplane=\"%s\" ", SettingState.toCode(airplaneState)));
	// The label goes between the tags, so an empty label leaves the element with no child, and
	// parseItem then reads it back as "".
	b.append(">");
	// Escape markup characters so the label cannot break the stored xml
	b.append(label.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "'"));
	b.append("</item>");

	return b.toString();
    }

    @Override
    public String toString() {
	// Used for display and logging rather than storage: it prints enum names instead of codes and
	// leaves out id, flags and start.
	return String.format("[\"%s\" days:%s nt:%s data:%s wifi:%s sync:%s bt:%s airplane:%s]", label, days, networkType, dataState,
		wifiState, syncState, bluetoothState, airplaneState);
    }
}
