package cyranex.music;

import java.util.Comparator;

/**
 * Orders categories by title, ignoring case, falling back to the name when the title is null.
 */
public class MusicCategoryComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return MusicComparator.compareText(title((MusicCategory) o1), title((MusicCategory) o2));
	}

	private String title(MusicCategory mc) {
		return mc.getTitle() == null ? mc.getName() : mc.getTitle();
	}

}
