package cyranex.music;

import java.util.List;

/**
 * The tracks of one genre, with the artists derived from them.
 */
public abstract class Genre {

	public abstract String getId();

	public abstract String getName();

	public abstract void addMusic(Music music);

	public abstract void addMusic(Music music, boolean bSkipListServer);

	public abstract void removeMusic(String musicId);

	public abstract List getMusics();

	public abstract Artist getArtist(String artistId);

	public abstract List getArtists();

}
