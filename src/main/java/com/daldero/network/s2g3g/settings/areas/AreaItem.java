/*
 * Holds one area rule: the area name plus a network mode id and five toggle values for entering it
 * and for leaving it. It writes itself as one XML item element for AreaStore, and it is
 * Serializable so that screens can pass it in intent extras under ITEM.
 */
package com.daldero.network.s2g3g.settings.areas;

import java.io.Serializable;

public class AreaItem implements Serializable {
	private String name = "";
	/**
	 * Every numeric field starts at -1; for toggles that shows as an empty label in the list, and
	 * for modes it matches the id of the any entry.
	 */
	private int ntEnter = -1;
	private int ntExit = -1;
	
	private int enterData = -1;
	private int enterSync = -1;
	private int enterWifi = -1;
	private int enterBluetooth = -1;
	private int enterAirplane = -1;

	private int exitData = -1;
	private int exitSync = -1;
	private int exitWifi = -1;
	private int exitBluetooth = -1;
	private int exitAirplane = -1;	
	
	public String getName() {
		return name;
	}

	public void setNtEnter(int ntEnter) {
		this.ntEnter = ntEnter;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNtEnter() {
		return ntEnter;
	}

	public void setNtExit(int ntExit) {
		this.ntExit = ntExit;
	}

	public int getNtExit() {
		return ntExit;
	}

	public void setEnterData(int enterData) {
		this.enterData = enterData;
	}

	public int getEnterData() {
		return enterData;
	}

	public void setEnterSync(int enterSync) {
		this.enterSync = enterSync;
	}

	public int getEnterSync() {
		return enterSync;
	}

	public void setEnterWifi(int enterWifi) {
		this.enterWifi = enterWifi;
	}

	public int getEnterWifi() {
		return enterWifi;
	}

	public void setEnterBluetooth(int enterBluetooth) {
		this.enterBluetooth = enterBluetooth;
	}

	public int getEnterBluetooth() {
		return enterBluetooth;
	}

	public void setEnterAirplane(int enterAirplane) {
		this.enterAirplane = enterAirplane;
	}

	public int getEnterAirplane() {
		return enterAirplane;
	}

	public void setExitData(int exitData) {
		this.exitData = exitData;
	}

	public int getExitData() {
		return exitData;
	}

	public void setExitSync(int exitSync) {
		this.exitSync = exitSync;
	}

	public int getExitSync() {
		return exitSync;
	}

	public void setExitWifi(int exitWifi) {
		this.exitWifi = exitWifi;
	}

	public int getExitWifi() {
		return exitWifi;
	}

	public void setExitBluetooth(int exitBluetooth) {
		this.exitBluetooth = exitBluetooth;
	}

	public int getExitBluetooth() {
		return exitBluetooth;
	}

	public void setExitAirplane(int exitAirplane) {
		this.exitAirplane = exitAirplane;
	}

	public int getExitAirplane() {
		return exitAirplane;
	}
	
	// escapes characters that would break the XML attribute value
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// Replaces & first so that the & in entities added by the later replacements is not
		// escaped again; a<b"c becomes a&lt;b&quot;c.
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * The attribute names here are the ones AreaStore.parseItem reads back, and every attribute is
	 * always written, so a field added here needs a matching read there. Numbers go through %s, so
	 * -1 becomes ntenter="-1".
	 */
	public String toXml() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("<item name=\"%s\" ", escapeXml(name)));
		builder.append(String.format("ntenter=\"%s\" ntexit=\"%s\" ", ntEnter, ntExit));
		builder.append(String.format("enterdata=\"%s\" entersync=\"%s\" enterwifi=\"%s\" enterbluetooth=\"%s\" enterairplane=\"%s\" ", 
				enterData, enterSync, enterWifi, enterBluetooth, enterAirplane));
		builder.append(String.format("exitdata=\"%s\" exitsync=\"%s\" exitwifi=\"%s\" exitbluetooth=\"%s\" exitairplane=\"%s\" ", 
				exitData, exitSync, exitWifi, exitBluetooth, exitAirplane));
		builder.append("/>");
		return builder.toString();
	}
}
