package cyranex.photo;

import java.util.Comparator;

/**
 * Orders photo categories by title, ignoring case; a missing title counts as "".
 */
public class PhotoCategoryComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String t1 = ((PhotoCategory) o1).getTitle();
		String t2 = ((PhotoCategory) o2).getTitle();
		return (t1 == null ? "" : t1).compareToIgnoreCase(t2 == null ? "" : t2);
	}

}
