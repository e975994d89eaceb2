package cyranex.portal;

/**
 * An entry of a menu or a folder of the portal model: an application or an action by name, and
 * the address its menu entry leads to.
 */
public class Item {
	private String name;
	private String link;

	public Item(String name, String link) {
		this.name = name;
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}
}
