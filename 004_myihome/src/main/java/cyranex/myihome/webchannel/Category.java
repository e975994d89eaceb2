package cyranex.myihome.webchannel;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the internet directory or of the bookmarks, holding categories and links.
 */
public class Category {
	private String id;
	private String title;
	private Category parent;
	private List categories = new ArrayList();
	private List links = new ArrayList();

	public Category(String id, String title, Category parent) {
		this.id = id;
		this.title = title;
		this.parent = parent;
		if (parent != null)
			parent.categories.add(this);
	}

	public String getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Category getParent() {
		return parent;
	}

	public List getCategories() {
		return categories;
	}

	public List getLinks() {
		return links;
	}

	/**
	 * This category or the one below it with that id; null when there is none.
	 */
	public Category find(String id) {
		if (id.equals(this.id))
			return this;
		for (int i = 0; i < categories.size(); i++) {
			Category found = ((Category) categories.get(i)).find(id);
			if (found != null)
				return found;
		}
		return null;
	}
}
