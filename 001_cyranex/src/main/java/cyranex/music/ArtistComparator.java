package cyranex.music;

import java.util.Comparator;

/**
 * Orders artists by name, ignoring case.
 */
public class ArtistComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return MusicComparator.compareText(((Artist) o1).getName(), ((Artist) o2).getName());
	}

}
