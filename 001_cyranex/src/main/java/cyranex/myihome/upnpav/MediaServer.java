package cyranex.myihome.upnpav;

import java.util.ArrayList;
import java.util.List;

/**
 * A UPnP AV media server found on the network: its id (the device UDN), its friendly name and its
 * root containers (MediaCategory), filled by whoever browses the server.
 */
public class MediaServer {

	private String id;
	private String name;
	private List mediaCategories = new ArrayList();

	public MediaServer(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List getMediaCategories() {
		return mediaCategories;
	}

}
