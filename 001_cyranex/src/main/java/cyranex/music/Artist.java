package cyranex.music;

import java.util.List;

/**
 * The tracks of one artist, with the albums derived from them.
 */
public abstract class Artist {

	public abstract String getId();

	public abstract String getName();

	public abstract void addMusic(Music music);

	public abstract void addMusic(Music music, boolean bSkipListServer);

	public abstract void removeMusic(String musicId);

	public abstract List getMusics();

	public abstract Album getAlbum(String albumId);

	public abstract List getAlbums();

}
