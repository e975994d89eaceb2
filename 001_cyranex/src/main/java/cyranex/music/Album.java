package cyranex.music;

import java.util.List;

/**
 * The tracks of one album, keyed by the URL-encoded album name ("--" for unknown).
 */
public abstract class Album {

	public abstract String getId();

	public abstract String getName();

	public abstract void setMainMusicList(List list);

	public abstract void addMusic(Music music);

	public abstract void addMusic(Music music, boolean bSkipListServer);

	public abstract void removeMusic(String musicId);

	public abstract List getMusics();

}
