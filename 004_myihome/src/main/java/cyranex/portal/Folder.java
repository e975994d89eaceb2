package cyranex.portal;

import java.util.List;

/**
 * A channel of the portal model: the applications shown under it. The folder "main" holds the
 * applications that are channels of their own.
 */
public class Folder {
	private List items;

	public Folder(List items) {
		this.items = items;
	}

	public List getItems() {
		return items;
	}
}
