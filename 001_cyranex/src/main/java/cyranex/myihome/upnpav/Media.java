package cyranex.myihome.upnpav;

/**
 * An item of a UPnP AV media server: its object id, its title and the http URL of its resource.
 */
public class Media {

	private String id;
	private String title;
	private String url;

	public Media(String id, String title, String url) {
		this.id = id;
		this.title = title;
		this.url = url;
	}

	public String getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getURL() {
		return url;
	}

}
