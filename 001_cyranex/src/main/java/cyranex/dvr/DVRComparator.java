package cyranex.dvr;

import java.util.Comparator;

/**
 * Orders recordings by title, ignoring case; a missing title counts as "".
 */
public class DVRComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String t1 = ((DVR) o1).getTitle();
		String t2 = ((DVR) o2).getTitle();
		return (t1 == null ? "" : t1).compareToIgnoreCase(t2 == null ? "" : t2);
	}

}
