package cyranex.video;

import java.util.Comparator;

/**
 * Orders videos by title, ignoring case; a missing title counts as "".
 */
public class VideoComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String t1 = ((Video) o1).getTitle();
		String t2 = ((Video) o2).getTitle();
		return (t1 == null ? "" : t1).compareToIgnoreCase(t2 == null ? "" : t2);
	}

}
