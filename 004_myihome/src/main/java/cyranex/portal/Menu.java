package cyranex.portal;

import java.util.List;

/**
 * A menu of the portal model: its items in the order of the model file.
 */
public class Menu {
	private List items;

	public Menu(List items) {
		this.items = items;
	}

	public List getItems() {
		return items;
	}
}
