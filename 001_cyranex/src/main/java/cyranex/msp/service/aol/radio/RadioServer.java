/*
 * Reads radio categories with their stations and the stream address of a station from the radio
 * service, and exposes the account's presets through a RadioPreset bound to this session.
 * getInstance() caches one session per user and password pair. Every lookup goes to the service
 * again; nothing fetched is cached.
 */
package cyranex.msp.service.aol.radio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.dom4j.Element;

import cyranex.msp.service.aol.AOLSession;

/**
 * The online radio service for one account: categories with their stations, the account's presets
 * and the stream address of a station.
 */
public class RadioServer extends AOLSession {

	/**
	 * Keyed by user and password joined with a newline; guarded by the synchronized getInstance().
	 */
	private static Hashtable instances = new Hashtable();

	/**
	 * Bound to this session, so preset requests carry this session's token.
	 */
	private RadioPreset preset = new RadioPreset(this);

	private RadioServer(String user, String password) {
		super(user, password);
	}

	public static synchronized RadioServer getInstance(String user, String password) {
		String key = user + "\n" + password;
		RadioServer server = (RadioServer) instances.get(key);
		if (server == null) {
			server = new RadioServer(user, password);
			instances.put(key, server);
		}
		return server;
	}

	/**
	 * A failed call yields an empty list; stations keep the order of their category element.
	 */
	public List getCategories() {
		List categories = new ArrayList();
		Element root = call(false, "/radio/categories", new NameValuePair[0]);
		if (root == null)
			return categories;
		for (Iterator it = root.elementIterator("category"); it.hasNext();) {
			Element category = (Element) it.next();
			List stations = new ArrayList();
			for (Iterator i = category.elementIterator("station"); i.hasNext();)
				stations.add(toStation((Element) i.next()));
			categories.add(new RadioCategory(category.attributeValue("id"), category.attributeValue("name"), stations));
		}
		return categories;
	}

	/**
	 * Returns null when no category has that id.
	 */
	public RadioCategory getCategory(String id) {
		// Fetches the whole category list again on each lookup, so every call costs one request;
		// the first category whose id matches is returned.
		for (Iterator it = getCategories().iterator(); it.hasNext();) {
			RadioCategory category = (RadioCategory) it.next();
			if (category.getId().equals(id))
				return category;
		}
		return null;
	}

	public RadioPreset getRadioPreset() {
		return preset;
	}

	/**
	 * Returns the address the station streams from, or null for an unknown station.
	 */
	public String getStreamTrackURL(String stationId) {
		// Null also comes back when the service can't be reached.
		Element stream = call(false, "/radio/stream", new NameValuePair[] { new NameValuePair("station", stationId) });
		return stream == null ? null : stream.attributeValue("url");
	}

	/**
	 * Package-private so RadioPreset builds stations from its XML the same way; the description
	 * comes from the "desc" attribute.
	 */
	static RadioStation toStation(Element station) {
		return new RadioStation(station.attributeValue("id"), station.attributeValue("name"), station.attributeValue("desc"));
	}
}
