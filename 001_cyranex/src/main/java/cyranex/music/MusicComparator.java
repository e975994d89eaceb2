package cyranex.music;

import java.util.Comparator;

/**
 * Orders tracks by title, ignoring case; a null title sorts first.
 */
public class MusicComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return compareText(((Music) o1).getTitle(), ((Music) o2).getTitle());
	}

	static int compareText(String s1, String s2) {
		return String.CASE_INSENSITIVE_ORDER.compare(s1 == null ? "" : s1, s2 == null ? "" : s2);
	}

}
