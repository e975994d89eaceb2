package cyranex.video;

import java.util.Comparator;

/**
 * Orders video categories of any kind by title, ignoring case; a missing title counts as "".
 */
public class VideoCategoryComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String t1 = ((VideoCategory) o1).getTitle();
		String t2 = ((VideoCategory) o2).getTitle();
		return (t1 == null ? "" : t1).compareToIgnoreCase(t2 == null ? "" : t2);
	}

}
