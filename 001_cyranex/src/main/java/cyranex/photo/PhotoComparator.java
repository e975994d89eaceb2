package cyranex.photo;

import java.util.Comparator;

/**
 * Orders photos by title, ignoring case; a missing title counts as "".
 */
public class PhotoComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String t1 = ((Photo) o1).getTitle();
		String t2 = ((Photo) o2).getTitle();
		return (t1 == null ? "" : t1).compareToIgnoreCase(t2 == null ? "" : t2);
	}

}
