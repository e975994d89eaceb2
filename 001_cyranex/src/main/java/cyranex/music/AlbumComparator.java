package cyranex.music;

import java.util.Comparator;

/**
 * Orders albums by name, ignoring case.
 */
public class AlbumComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return MusicComparator.compareText(((Album) o1).getName(), ((Album) o2).getName());
	}

}
