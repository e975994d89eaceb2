package cyranex.myihome.webchannel;

/**
 * A link of the internet channel: a web page, a feed or a radio station (.pls, .mp3).
 */
public class Link {
	private String title;
	private String url;

	public Link(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getURL() {
		return url;
	}
}
