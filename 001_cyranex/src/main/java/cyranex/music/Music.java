/*
 * Declares what a track offers: the ids that link it to its album, artist and genre, its file
 * location and shortcut details, its source (playlist or UPnP AV), a settable index, and generic
 * attribute access through get and set.
 */
package cyranex.music;

import java.io.File;
import java.io.InputStream;

/**
 * A track: a map of attributes ("name", "title", "path", "absolutepath", "extension", "albumid",
 * "artist", "genreid", ...) with getters.
 */
public abstract class Music {

	public abstract String getId();

	public abstract String getTitle();

	public abstract String getPath();

	public abstract String getAbsolutePath();

	public abstract String getExtension();

	public abstract String getAlbumName();

	public abstract String getAlbumID();

	public abstract String getArtistID();

	public abstract String getArtist();

	public abstract String getGenre();

	public abstract String getGenreID();

	public abstract String getShortcutPath();

	public abstract File getMusicFile();

	public abstract boolean isShortcut();

	public abstract boolean isPlaylistMusic();

	public abstract boolean isUPnPAVMusic();

	/**
	 * The index is settable, unlike the other fields, so callers can renumber a track after
	 * building it.
	 */
	public abstract int getIndex();

	public abstract void setIndex(int index);

	public abstract long getLastmodified();

	public abstract InputStream getInputStream();

	public abstract int getSize();

	/**
	 * Generic access by attribute key, for keys without a dedicated getter.
	 */
	public abstract Object get(String key);

	public abstract void set(String key, Object value);

}
