package com.daldero.network.s2g3g.settings.shedule.item;

import android.content.Context;

import com.daldero.common.LogUtils;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.preferences.PreferenceHelper;
import com.daldero.network.s2g3g.settings.shedule.ScheduleAlarm;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements item-store for schedule tasks. Currently items stored in preferences as xml.
 */
public class ScheduleItemStore {

	private Context context = null;

	private Document document = null;

	private String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

	private String emptyXml = (xmlHeader + "<items></items>");

	private List<ScheduleItem> items = null;

	private String[] labels;

	/**
	 * Labels are resolved once from the context, and the stored xml is parsed once here and then
	 * cached.
	 */
	public ScheduleItemStore(Context c) {
		this.context = c;
		labels = getLabels(context);
		loadDocument();
	}

	/**
	 * Every attribute must be present and numeric where parsed; any failure makes the whole item
	 * null, and that null is still added to the list by getItems.
	 */
	private ScheduleItem parseItem(Node n) {
		ScheduleItem item = null;

		try {

			NamedNodeMap atr = n.getAttributes();

			item = new ScheduleItem();

			// ATR
			item.setId(Integer.parseInt(atr.getNamedItem("id").getNodeValue()));

			// TEXT
			item.setLabel(n.getFirstChild() == null ? "" : n.getFirstChild().getNodeValue());

			item.setEnabled(Boolean.parseBoolean(atr.getNamedItem("enabled").getNodeValue()));
			item.setDeleted(Boolean.parseBoolean(atr.getNamedItem("deleted").getNodeValue()));
			item.setRepeat(Boolean.parseBoolean(atr.getNamedItem("repeat").getNodeValue()));

			item.setDays(atr.getNamedItem("days").getNodeValue() == null ? "" : atr.getNamedItem("days").getNodeValue());
			item.setStart(Long.parseLong(atr.getNamedItem("start").getNodeValue()));
			item.setNetworkType(Integer.parseInt(atr.getNamedItem("nt").getNodeValue()));
			item.setDataState(SettingState.fromCode(Integer.parseInt(atr.getNamedItem("data").getNodeValue())));
			item.setWifiState(SettingState.fromCode(Integer.parseInt(atr.getNamedItem("wifi").getNodeValue())));
			item.setSyncState(SettingState.fromCode(Integer.parseInt(atr.getNamedItem("sync").getNodeValue())));
			item.setBluetoothState(SettingState.fromCode(Integer.parseInt(atr.getNamedItem("bluetooth").getNodeValue())));
			item.setAirplaneState(SettingState.fromCode(Integer.parseInt(atr.getNamedItem("airplane").getNodeValue())));
		} catch (Exception e) {
			LogUtils.logMessage(context, "", "Error converting item", false, false);
			item = null;
		}

		return item;
	}

	/**
	 * Any parse error returns null instead of throwing.
	 */
	private Document parseDocument(String data) {
		Document doc = null;

		DocumentBuilderFactory domFactory = null;
		DocumentBuilder domBuilder = null;

		try {
			domFactory = DocumentBuilderFactory.newInstance();
			domBuilder = domFactory.newDocumentBuilder();
			doc = domBuilder.parse(new ByteArrayInputStream(data.getBytes()));

		} catch (Exception e) {

		}

		return doc;
	}

	// Labels for the setting states ON, DONT_CHANGE and OFF
	public static String[] getLabels(Context c) {
		return new String[] { c.getString(R.string.cfg_087), c.getString(R.string.cfg_088), c.getString(R.string.cfg_089) };
	}

	private Document loadDocument() {

		if (document == null) {
			// With nothing stored yet, the empty items xml is parsed, so a fresh install yields an
			// empty list.
			document = parseDocument(PreferenceHelper.getString(context, "PREFS_SCHEDULE_ITEMS", emptyXml));
		}

		return document;
	}

	/**
	 * Creates new ID for item (unique inside xml)
	 */
	private int nextId() {
		// Ids come from a persisted counter, not from the current items, so they are not reused
		// even if an item is never saved. Example: a stored counter of 5 returns 6 and stores 6;
		// the first id on a fresh install is 1.
		int next = lastId() + 1;

		PreferenceHelper.setInt(context, "PREFS_SCHEDULE_LASTID", next);
		return next;
	}

	/**
	 * Id of last written item
	 */
	private int lastId() {
		return PreferenceHelper.getInt(context, "PREFS_SCHEDULE_LASTID", 0);
	}

	private String buildXml() {
		StringBuilder xml = new StringBuilder();
		xml.append(xmlHeader);
		xml.append("<items>");

		// Null entries left by failed parses are skipped, so saving drops them from the stored
		// xml.
		for (ScheduleItem item : getItems()) {
			if (item != null) {
				xml.append(item.toXml());
			}
		}

		xml.append("</items>");

		return xml.toString();
	}

	// Public

	public ScheduleItem createItem() {
		ScheduleItem item = new ScheduleItem();
		item.setId(nextId());

		return item;
	}

	public String getStateLabel(SettingState t) {
		// The label order from getLabels is ON, DONT_CHANGE, OFF; any other value, including null,
		// gives "?".
		return t == SettingState.ON ? labels[0] : t == SettingState.DONT_CHANGE ? labels[1] : t == SettingState.OFF ? labels[2] : "?";
	}

	/**
	 * Adds item to internal items list, but not to XML! (requires SAVE)
	 */
	public void addItem(ScheduleItem item) {
		if (item != null) {
			// Uses the list directly, so getItems must already have run to fill it.
			items.add(item);
		}
	}

	/**
	 * Checks all items from store for schedule state and generates alarms
	 * 
	 * @param scheduleEnabled
	 *            Check for enabled/disabled
	 */
	public void applyAlarms(boolean scheduleEnabled) {

		List<ScheduleItem> items = getItems();

		// With scheduleEnabled false, every alarm is cancelled; only enabled, non-deleted items are
		// scheduled when it is true.
		for (int i = items.size() - 1; i >= 0; i--) {

			ScheduleItem item = items.get(i);

			if (item != null) {
				if (item.isDeleted()) {
					// Remove alarms for deleted items
					ScheduleAlarm.cancel(context, item.getId());
				} else {
					if (scheduleEnabled && item.isEnabled()) {
						ScheduleAlarm.schedule(context, item);
					} else {
						ScheduleAlarm.cancel(context, item.getId());
					}
				}
			}
		}
	}

	public List<ScheduleItem> getItems() {
		if (items == null) {

			items = new ArrayList<ScheduleItem>();

			// Parsed only on first access; afterwards the in-memory list is what save writes.
			NodeList nodes = document.getDocumentElement().getElementsByTagName("item");

			for (int i = 0; i < nodes.getLength(); i++) {
				items.add(parseItem(nodes.item(i)));
			}
		}

		return items;
	}

	/**
	 * Updates list item by id (only in memory)
	 */
	public boolean updateItem(ScheduleItem item) {
		boolean r = false;

		if (item == null) {
			return r;
		}

		for (int i = 0; i < getItems().size(); i++) {
			// Replaces only the first item with the same id, storing the passed instance.
			if (items.get(i).getId() == item.getId()) {
				items.set(i, item);
				r = true;
				break;
			}
		}

		return r;
	}

	/**
	 * 1) Build new xml from items 2) Write string to preferences
	 */
	public void save() {
		PreferenceHelper.setString(context, "PREFS_SCHEDULE_ITEMS", buildXml());
	}

	/**
	 * Marks passed item as deleted and removes it from the in-memory list.
	 */
	public void deleteItem(ScheduleItem item) {

		if (item == null) {
			return;
		}

		item.setDeleted(true);
		// Removal is by identity because ScheduleItem does not override equals. The item then no
		// longer appears to applyAlarms or save, so its alarm is cancelled here.
		items.remove(item);
		ScheduleAlarm.cancel(context, item.getId());
	}

	/**
	 * Removes deleted items from the list and saves the xml
	 */
	public void purgeDeleted() {
		List<ScheduleItem> items = getItems();

		// Walks backwards so removing an entry does not shift the ones still to visit.
		for (int i = items.size() - 1; i >= 0; i--) {

			ScheduleItem item = items.get(i);

			if (item != null && item.isDeleted()) {
				this.items.remove(item);
			}
		}

		save();
	}
}
