package cyranex.music;

import java.util.Comparator;

/**
 * Orders genres by name, ignoring case.
 */
public class GenreComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return MusicComparator.compareText(((Genre) o1).getName(), ((Genre) o2).getName());
	}

}
