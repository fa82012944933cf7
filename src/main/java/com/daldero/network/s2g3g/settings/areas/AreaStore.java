/*
 * Keeps the list of area rules in one preference, PREFS_AREAS_CONFIG, as an XML document of item
 * elements. The constructor parses the stored text once, and getItems turns it into AreaItem
 * objects on first use. After that, every lookup, update and removal works on that in-memory list.
 * Nothing reaches preferences until save serializes the whole list back over the stored text;
 * loadAreaNames reads a separate preference that lists area names.
 */
package com.daldero.network.s2g3g.settings.areas;

import android.content.Context;

import com.daldero.common.LogUtils;
import com.daldero.network.s2g3g.settings.preferences.PreferenceHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AreaStore {

	private Context context = null;
	private Document document = null;
	private String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	/**
	 * Used when nothing is stored yet, giving a root with no items and so an empty list.
	 */
	private String emptyXml = xmlHeader + "<items></items>";
	
	private List<AreaItem> items = null;

	public AreaStore(Context context) {
		this.context = context;
		loadDocument();		
	}

	/**
	 * Returns null when an expected attribute is missing or a number does not parse, since either
	 * throws inside the try; getItems then leaves that element out.
	 */
	private AreaItem parseItem(Node node) {
		AreaItem item = null;

		try {
			NamedNodeMap map = node.getAttributes();
			item = new AreaItem();
			item.setName(map.getNamedItem("name").getNodeValue() == null ? "" : map.getNamedItem("name").getNodeValue());
			item.setNtEnter(Integer.parseInt(map.getNamedItem("ntenter").getNodeValue()));
			item.setNtExit(Integer.parseInt(map.getNamedItem("ntexit").getNodeValue()));
			
			item.setEnterData(Integer.parseInt(map.getNamedItem("enterdata").getNodeValue()));
			item.setEnterSync(Integer.parseInt(map.getNamedItem("entersync").getNodeValue()));
			item.setEnterWifi(Integer.parseInt(map.getNamedItem("enterwifi").getNodeValue()));
			item.setEnterBluetooth(Integer.parseInt(map.getNamedItem("enterbluetooth").getNodeValue()));
			item.setEnterAirplane(Integer.parseInt(map.getNamedItem("enterairplane").getNodeValue()));			
			
			item.setExitData(Integer.parseInt(map.getNamedItem("exitdata").getNodeValue()));
			item.setExitSync(Integer.parseInt(map.getNamedItem("exitsync").getNodeValue()));
			item.setExitWifi(Integer.parseInt(map.getNamedItem("exitwifi").getNodeValue()));
			item.setExitBluetooth(Integer.parseInt(map.getNamedItem("exitbluetooth").getNodeValue()));
			item.setExitAirplane(Integer.parseInt(map.getNamedItem("exitairplane").getNodeValue()));			
		} catch (Exception Ex) {
			LogUtils.logMessage(this.context, "", "Error converting item", false, false);
			item = null;
		}

		return item;
	}

	private Document parseXml(String xml) {
		Document result = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream input = new ByteArrayInputStream(xml.getBytes());
			result = builder.parse(input);
		} catch (Exception Ex) {
			result = null;
		}

		return result;
	}

	private void addItem(AreaItem item) {
		if (item != null) {
			getItems().add(item);
		}
	}

	/**
	 * Parses only while document is null, so later calls return the cached document; parseXml
	 * yields null on a parse error.
	 */
	private Document loadDocument() {
		String xml = "";
		if (document == null) {
			xml = PreferenceHelper.getString(context,
					"PREFS_AREAS_CONFIG", emptyXml);
			document = parseXml(xml);
		}

		return document;
	}

	/**
	 * Rebuilds the whole document from the in-memory list, so entries removed or replaced there
	 * replace what was stored.
	 */
	private String serialize() {
		StringBuilder builder = new StringBuilder();
		
		builder.append(xmlHeader);
		builder.append("<items>");			
		
		for(AreaItem item: getItems()) {
			if (item != null) {
				builder.append(item.toXml());
			}
		}
		
		builder.append("</items>"); 
		
		return builder.toString();
	}

	public AreaItem findItem(String name) {
		AreaItem result = null;

		for (AreaItem item : getItems()) {
			if (item.getName().equals(name)) {
				result = item;
				break;
			}
		}
		return result;
	}

	/**
	 * Splits PREFS_AREAS_LIST on |; StringTokenizer drops empty pieces, so a||b gives a and b, and
	 * an empty value gives an empty list.
	 */
	public List<String> loadAreaNames() {
		List<String> result = new ArrayList<String>();
		String areas = PreferenceHelper.getString(context,
				"PREFS_AREAS_LIST", "");
		StringTokenizer tokenizer = new StringTokenizer(areas, "|");

		while (tokenizer.hasMoreTokens()) {
			result.add(tokenizer.nextToken());
		}

		return result;
	}

	/**
	 * Matches by name, not by identity, and removes only the first match; the loop breaks right
	 * after the removal, so the iterator is not used on the changed list.
	 */
	public boolean removeItem(AreaItem item) {
		boolean removed = false;
		
		if (item != null) {
			Iterator<AreaItem> iter = getItems().iterator();
			while(iter.hasNext()) {
				AreaItem current = iter.next();
				if (current.getName().equals(item.getName())) {
					items.remove(current);
					removed = true;
					break;
				}
			}
		}
		
		return removed;
	}	
	
	/**
	 * Built once and returned live. The adapter shares this list. Elements that failed to parse
	 * are left out.
	 */
	public List<AreaItem> getItems() {
		if (items == null) {
			items = new ArrayList<AreaItem>();
			Node root = document.getDocumentElement();
			NodeList list = ((Element) root).getElementsByTagName("item");
			
			for (int i = 0; i < list.getLength(); i++) {
				addItem(parseItem(list.item(i)));
			}			
		}
		return items;
	}
	
	/**
	 * Replaces the first entry with the same name, or else appends. Names are the key, so an
	 * edited item saved under a new name is added or overwrites that name's entry, while the entry
	 * under its old name stays.
	 */
	public void updateItem(AreaItem item) {
		List<AreaItem> list = getItems();
		
		for(int i = 0; i < list.size(); i++) {
			if (list.get(i).getName().equals(item.getName())) {
				list.set(i, item);
				return;
			}
		}
		
		addItem(item);
	}
	
	public void save() {
		PreferenceHelper.setString(context,
				"PREFS_AREAS_CONFIG", serialize());		
	}
}
