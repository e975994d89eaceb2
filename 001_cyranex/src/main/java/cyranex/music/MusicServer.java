package cyranex.music;

import java.util.ArrayList;
import java.util.List;

import cyranex.music.mac.MusicServerMac;
import cyranex.music.unix.MusicServerUnix;
import cyranex.music.win.MusicServerWin;
import cyranex.music.win.MusicServeriTunes;
import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;

/**
 * Entry point for the music library: picks a platform-specific server once per class and exposes
 * static settings that are read from and written to the shared configuration.
 */
public abstract class MusicServer {

	private static String rootpath;
	private static String os = System.getProperty("os.name");

	private static MusicServer musicserverunix = null;
	private static MusicServer musicserverwin = null;
	private static MusicServer musicserveritunes = null;
	private static MusicServer musicservermac = null;

	/**
	 * Chooses the implementation by the prefix of the "os.name" property, ignoring case: "win"
	 * gives the iTunes server when iTunes is supported and chosen and its library file is there, else
	 * the Windows server; "mac" gives the Mac server; anything else gives the Unix one. Each is
	 * created once.
	 */
	public static synchronized MusicServer getInstance() {
		if (os.toLowerCase().indexOf("win") == 0) {
			boolean itunes = false;
			try {
				Config cfg = ConfigLoader.getConfig();
				itunes = cfg.isiTunesSupported() && cfg.isUseiTunes() && cfg.getiTunesXMLFile() != null;
			}
			catch (Exception ex) {
			}
			if (itunes) {
				if (musicserveritunes == null)
					musicserveritunes = new MusicServeriTunes();
				return musicserveritunes;
			}
			if (musicserverwin == null)
				musicserverwin = new MusicServerWin();
			return musicserverwin;
		}
		else if (os.toLowerCase().indexOf("mac") == 0) {
			if (musicservermac == null)
				musicservermac = new MusicServerMac();
			return musicservermac;
		}
		if (musicserverunix == null)
			musicserverunix = new MusicServerUnix();
		return musicserverunix;
	}

	private static int musicid = 0;

	/**
	 * Synchronized so that concurrent callers never receive the same ID: "0", "1", "2" and so on.
	 */
	public static synchronized String getMusicID() {
		return String.valueOf(musicid++);
	}

	public static void setPath(String path) {
		rootpath = path;
	}

	public static String getPath() {
		return rootpath;
	}

	public static void setPlayRandom(boolean flag) {
		try {
			ConfigLoader.getConfig().updateMusicPlayRandom(flag);
		}
		catch (Exception ex) {
		}
	}

	public static boolean isPlayRandom() {
		try {
			return ConfigLoader.getConfig().isMusicPlayRandom();
		}
		catch (Exception ex) {
		}
		return false;
	}

	public static void setBackgroundPhoto(String name) {
		try {
			ConfigLoader.getConfig().updateBackgroundPhoto(name);
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Returns null when the configuration cannot be read.
	 */
	public static String getBackgroundPhoto() {
		try {
			return ConfigLoader.getConfig().getBackgroundPhoto();
		}
		catch (Exception ex) {
		}
		return null;
	}

	public abstract void setAudioPath(String path);

	public abstract void setSupportExtensionXML(String audioextxml);

	public abstract boolean isiTunes();

	public abstract void setup();

	public abstract void refreshWF();

	public abstract void refreshWF(boolean isClearCache);

	public abstract boolean isSyncDone();

	public abstract int getSlidesInterval();

	public abstract ArrayList getSlides(String playList);

	public abstract MusicCategory getMusicCategory(String id);

	public abstract List getMusicCategories();

	public abstract void addMusic(Music music);

	public abstract void addMusicCategory(MusicCategory musiccat);

	public abstract Music getMusic(String musicid);

	public abstract List getMusics();

	public abstract Artist getArtist(String artistid);

	public abstract List getSortedArtists();

	public abstract Album getAlbum(String albumid);

	public abstract List getSortedAlbums();

	public abstract Genre getGenre(String genreid);

	public abstract List getSortedGenres();

}
