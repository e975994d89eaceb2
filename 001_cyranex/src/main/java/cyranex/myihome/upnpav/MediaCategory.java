package cyranex.myihome.upnpav;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A container of a UPnP AV media server: its object id, its title, its items (Media) and its
 * child containers (MediaCategory), browsed again from its server's ContentDirectory whenever they
 * are asked for, so files added to the server appear. When a browse fails the last lists stay.
 */
public class MediaCategory {
	private static Log log = LogFactory.getLog(MediaCategory.class);

	private String id;
	private String title;
	private URL control;
	private List medias = new ArrayList();
	private List mediaCategories = new ArrayList();

	public MediaCategory(String id, String title, URL control) {
		this.id = id;
		this.title = title;
		this.control = control;
	}

	public String getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List getMedias() {
		browse();
		return medias;
	}

	public List getMediaCategories() {
		browse();
		return mediaCategories;
	}

	private void browse() {
		List categories = new ArrayList();
		List items = new ArrayList();
		try {
			UPnPAVServer.getInstance().browse(control, id, categories, items);
			mediaCategories = categories;
			medias = items;
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[browse()] " + title, ex);
		}
	}

}
