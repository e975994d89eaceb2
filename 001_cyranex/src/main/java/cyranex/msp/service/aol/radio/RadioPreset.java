package cyranex.msp.service.aol.radio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.dom4j.Element;

/**
 * The five preset stations that the radio service keeps for an account, slots 1 to 5.
 */
public class RadioPreset {

	public static final int SLOTS = 5;

	private RadioServer server;

	RadioPreset(RadioServer server) {
		this.server = server;
	}

	/**
	 * One entry per slot: the station, or null for an empty slot.
	 */
	public List getPresets() {
		List presets = new ArrayList();
		for (int i = 0; i < SLOTS; i++)
			presets.add(null);
		Element root = server.call(false, "/radio/presets", new NameValuePair[0]);
		if (root == null)
			return presets;
		for (Iterator it = root.elementIterator("station"); it.hasNext();) {
			Element station = (Element) it.next();
			int slot = Integer.parseInt(station.attributeValue("slot"));
			if (slot >= 1 && slot <= SLOTS)
				presets.set(slot - 1, RadioServer.toStation(station));
		}
		return presets;
	}

	/**
	 * Returns null for an empty slot or one outside 1 to 5.
	 */
	public RadioStation getPreset(int slot) {
		return slot >= 1 && slot <= SLOTS ? (RadioStation) getPresets().get(slot - 1) : null;
	}

	public boolean setPreset(String slot, String stationId) {
		return server.call(true, "/radio/presets/set", new NameValuePair[] {
				new NameValuePair("slot", slot), new NameValuePair("station", stationId) }) != null;
	}

	public boolean removePreset(String slot) {
		return server.call(true, "/radio/presets/remove", new NameValuePair[] { new NameValuePair("slot", slot) }) != null;
	}
}
