package cyranex.portal;

import java.util.Map;

/**
 * A page of an application: its name, which also picks the page's size and width attributes of
 * the theme, and its menus by name (main, empty, ...).
 */
public class Page {
	private String name;
	private Map menus;

	public Page(String name, Map menus) {
		this.name = name;
		this.menus = menus;
	}

	public String getName() {
		return name;
	}

	public Menu getMenu(String name) {
		return (Menu) menus.get(name);
	}
}
