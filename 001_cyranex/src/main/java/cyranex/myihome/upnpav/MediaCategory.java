package cyranex.myihome.upnpav;

import java.util.ArrayList;
import java.util.List;

/**
 * A container of a UPnP AV media server: its object id, its title, its items (Media) and its
 * child containers (MediaCategory). The lists are filled by whoever browses the server.
 */
public class MediaCategory {

	private String id;
	private String title;
	private List medias = new ArrayList();
	private List mediaCategories = new ArrayList();

	public MediaCategory(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List getMedias() {
		return medias;
	}

	public List getMediaCategories() {
		return mediaCategories;
	}

}
