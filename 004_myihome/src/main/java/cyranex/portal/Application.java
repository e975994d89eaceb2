package cyranex.portal;

import java.util.HashMap;
import java.util.Map;

/**
 * An application of the portal model: the action that opens it, the template its pages are shown
 * in, its own menu and the pages that have menus.
 */
public class Application {
	private String action;
	private String template;
	private Menu menu;
	private Map pages;

	public Application(String action, String template, Menu menu, Map pages) {
		this.action = action;
		this.template = template;
		this.menu = menu;
		this.pages = pages;
	}

	public String getAction() {
		return action;
	}

	public String getTemplate() {
		return template;
	}

	public Menu getMenu() {
		return menu;
	}

	/**
	 * The page of that name; a page the model does not list has no menus.
	 */
	public Page getPage(String name) {
		Page page = (Page) pages.get(name);
		return page != null ? page : new Page(name, new HashMap());
	}
}
