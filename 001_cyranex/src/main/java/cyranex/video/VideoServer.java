package cyranex.video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cyranex.myihome.config.ConfigLoader;
import cyranex.video.mac.VideoServerMac;
import cyranex.video.unix.VideoServerUnix;
import cyranex.video.win.VideoServerWin;

/**
 * Entry point for the video library: picks a platform-specific server once per platform family,
 * as PhotoServer does, and keeps the static settings and the registry of every video found.
 */
public abstract class VideoServer {

	private static String rootpath;
	private static String os = System.getProperty("os.name");

	private static VideoServer videoserver = null;

	/** every video created by the categories, keyed by its id */
	private static Map videos = Collections.synchronizedMap(new HashMap());

	private static int videoid = 0;

	/**
	 * Chooses the implementation by the prefix of the "os.name" property, ignoring case: "win"
	 * gives the Windows server, "mac" the Mac server, anything else the Unix one.
	 */
	public static synchronized VideoServer getInstance() {
		if (videoserver == null) {
			if (os.toLowerCase().indexOf("win") == 0)
				videoserver = new VideoServerWin();
			else if (os.toLowerCase().indexOf("mac") == 0)
				videoserver = new VideoServerMac();
			else
				videoserver = new VideoServerUnix();
		}
		return videoserver;
	}

	public abstract void setVideoPath(String videopath);

	public abstract void setiTunesXMLPath(String itunesxmlpath);

	public abstract void setSupportExtensionXML(String ext);

	public abstract void addVideoCategory(VideoCategory vcategory);

	public abstract void setup();

	public abstract void refreshWF();

	public abstract VideoCategory getVideoCategory(String name);

	public abstract Video getVideo(String id);

	/**
	 * The DivX 3 movies (files) in the folder and its subfolders.
	 */
	public abstract ArrayList getDivMovie(String folder);

	/**
	 * Synchronized so that concurrent callers never receive the same ID: "0", "1", "2" ...
	 */
	public static synchronized String getVideoID() {
		return String.valueOf(videoid++);
	}

	public static void addVideo(Video video) {
		videos.put(video.getId(), video);
	}

	/**
	 * Returns null when no video with this id was added.
	 */
	public static Video getVideoById(String id) {
		return (Video) videos.get(id);
	}

	public static void setPath(String path) {
		rootpath = path;
	}

	public static String getPath() {
		return rootpath;
	}

	/**
	 * Any configuration failure is swallowed, so the setting may silently stay unchanged.
	 */
	public static void setPlayRandom(boolean flag) {
		try {
			ConfigLoader.getConfig().updateVideoPlayRandom(flag);
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Returns false whenever the configuration cannot be read.
	 */
	public static boolean isPlayRandom() {
		try {
			return ConfigLoader.getConfig().isVideoPlayRandom();
		}
		catch (Exception ex) {
		}
		return false;
	}

}
