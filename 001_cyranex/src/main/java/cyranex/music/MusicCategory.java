package cyranex.music;

import java.io.File;
import java.util.List;

/**
 * A node of the music tree: a folder, a playlist, a watch folder or a remote library.
 */
public abstract class MusicCategory {

	public abstract boolean isPlaylist();

	public abstract boolean isWatchFolder();

	public abstract boolean isUPnPAVFolder();

	public abstract boolean isNetworkFolder();

	public abstract boolean isWMC();

	public abstract boolean isiTunesSharing();

	public abstract boolean isCustomApp();

	public abstract String getName();

	public abstract String getTitle();

	public abstract String getPath();

	public abstract String getAbsolutePath();

	public abstract void addMusic(Music m);

	public abstract void addMusicCategory(MusicCategory mCat);

	public abstract List getMusics();

	public abstract List getMusics(boolean isRecurse);

	public abstract List getRandomMusics(boolean isRecurse);

	public abstract List getMusicCategories();

	public abstract List getSortedMusicCategories();

	public abstract List getAllMusicCategories();

	// findOption: 0 = starts with, 1 = contains, 2 = ends with
	public abstract List findAlbums(boolean ignoreCase, String keyword, int findOption);

	public abstract List findArtists(boolean ignoreCase, String keyword, int findOption);

	public abstract List findGenres(boolean ignoreCase, String keyword, int findOption);

	public abstract List findMusics(String keyword);

	public abstract List findMusicsByTitle(String keyword);

	public abstract List findMusicsByTitle(boolean ignoreCase, String keyword, int findOption);

	public abstract List findMusicsByArtist(String keyword);

	public abstract List findMusicsByArtist(boolean ignoreCase, String keyword, int findOption);

	public abstract List findMusicsByAlbum(String keyword);

	public abstract List findMusicsByAlbum(boolean ignoreCase, String keyword, int findOption);

	public abstract List findMusicsByGenre(String keyword);

	public abstract List findMusicsByGenre(boolean ignoreCase, String keyword, int findOption);

	public abstract Music findMusicByID(String id);

	public abstract MusicCategory findMusicCategoryByID(String id);

	/**
	 * Whether path is the folder itself or lies under it; a sibling folder whose name begins with
	 * the folder's name is not under it.
	 */
	protected static boolean isUnderFolder(String path, String folder) {
		return path.equals(folder) || path.startsWith(folder.endsWith(File.separator) ? folder : folder + File.separator);
	}

}
