/*
 * Starts a media web server on Unix around an embedded Tomcat held in the inherited tomcat field.
 * The constructor loads the shared Config and then takes one of two paths: with "STARTAPP" as
 * first argument it only launches the partner application if it is not running, otherwise it
 * initializes resources and folders, starts Tomcat, optionally HSQL, a Server thread and the media
 * servers, registers web contexts and starts UPnP. Music, video and photo context paths are
 * recorded in static maps so the remove methods can unregister them and the refresh methods can
 * add folders that appear later. restartTomcat repeats the middle of that startup sequence, and
 * shutdownServer stops everything and exits.
 */
package cyranex.myihome.server.unix;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.MusicServer;
import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.hsql.HSQLDB;
import cyranex.myihome.server.TomcatServer;
import cyranex.myihome.theme.ThemeLoader;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.myihome.util.WebXML;
import cyranex.myihome.util.WebXMLFactory;
import cyranex.photo.PhotoServer;
import cyranex.portal.Portal;
import cyranex.video.VideoServer;

public class TomcatServerUnix extends TomcatServer {
	private static Log log = LogFactory.getLog(TomcatServerUnix.class);

	private static UPnP myihomeupnp;

	private static WebXML rootwebxml;

	/**
	 * Defaults to 63; setConfiguration replaces it with the web.xml context param maxthumbwidth
	 * and copies it into the config.
	 */
	private static int maxThumbWidth = 63;

	private static int maxThumbHeight = 42;

	/**
	 * Charset used to reinterpret text taken as ISO-8859-1 bytes; initialize replaces this default
	 * with the "Encode.Type" message of the configured locale.
	 */
	public static String ENCODE_TYPE = "gb2312";

	/**
	 * Photo contexts, keyed "photo" and "myphoto", mapped to their context paths.
	 */
	public static HashMap photoContextHsmp = new HashMap();

	/**
	 * Maps a folder key (the display name of the base audio path, or a watch-folder key from the
	 * config) to its registered context path, such as "/music" or "/music3".
	 */
	public static HashMap musicContextHsmp = new HashMap();

	public static HashMap videoContextHsmp = new HashMap();

	/**
	 * Set once by the constructor; every other method reads it, so it is null until a
	 * TomcatServerUnix has been constructed.
	 */
	public static Config myiHomeConfig;

	private static Locale _locale;

	/**
	 * Partner name from the config; checkProcess builds the executable name from it.
	 */
	private static String partnername = "";

	public TomcatServerUnix(String args[]) {

		// Only the value "STARTAPP" changes behaviour; any other first argument, or none, runs the
		// full server start.
		String hmflag = null;
		if (args.length > 0)
			hmflag = args[0];
		try {
			// A config that cannot be loaded ends the process with exit status 0 before anything
			// else starts.
			myiHomeConfig = ConfigLoader.getConfig();
		} catch (Exception ex) {
			log
					.fatal("[main(String args[])] ConfigLoader error : ", ex);
			System.exit(0);
		}
		partnername = myiHomeConfig.getPartnerName();
		if (args.length > 0) {
		}
		try {
			// Pauses one second before either branch; an interrupt during the sleep is ignored.
			Thread.sleep(1000);
		} catch (Exception ex) {
		}

		if (hmflag != null && hmflag.equals("STARTAPP"))
			checkProcess();
		else {
			try {
				// initialize sets the locale, ENCODE_TYPE and the generated ROOT web.xml, so it
				// must run before Tomcat is started and before any path is decoded.
				initialize();
				// if the port is default , also start the HSQL database
				try {
					// The database starts only on port 8000; a failure there is logged and startup
					// carries on without it.
					if (myiHomeConfig.getPort() == 8000)
						HSQLDB.start(myiHomeConfig.getMyiHomeLibrary());
				} catch (Exception ex) {
					if (log.isErrorEnabled())
						log.error("[setConfiguration()]", ex);
				}
				// startTomcat exits the process itself if Tomcat fails to start, so the following
				// steps run only against a running server.
				startTomcat();
				new Server(this).start();
				// Media servers and root-context attributes are set after Tomcat is started, then
				// theme and language attributes, then context registrations; each add method
				// catches its own exceptions, so one bad folder does not stop the rest.
				resetServletContextAttribute();
				runResetThemeLanguage(myiHomeConfig.getTheme()
						.toLowerCase(), myiHomeConfig.getLanguage().toLowerCase());
				addMyDocContext();
				addMusicContext();
				addVideoContext();
				addPhotoContext();
				if(myiHomeConfig.isDVRSupported())
					addDVRContext();
				
				
				// Each partner directory under install path/webapps is registered only if it
				// exists, but all four share one try, so an exception on one skips those after it.
				try {
					//For registering OEM partner war files
					if(new File(myiHomeConfig.getInstallPath() + "/webapps/netgear").exists() )
						tomcat.registerWAR("/netgear", myiHomeConfig.getInstallPath() + "/webapps/netgear");
					if(new File(myiHomeConfig.getInstallPath() + "/webapps/netgear-na").exists())
						tomcat.registerWAR("/netgear-na", myiHomeConfig.getInstallPath() + "/webapps/netgear-na");						
					if(new File(myiHomeConfig.getInstallPath() + "/webapps/netgear-euj").exists())
						tomcat.registerWAR("/netgear-euj", myiHomeConfig.getInstallPath() + "/webapps/netgear-euj");						
					if(new File(myiHomeConfig.getInstallPath() + "/webapps/netgear-aus").exists() )
						tomcat.registerWAR("/netgear-aus", myiHomeConfig.getInstallPath() + "/webapps/netgear-aus");					
				} catch (Exception e) {
					if (log.isErrorEnabled())
						log.error("[Error adding MSP Context()]", e);
					
				}
				
				// UPnP is started last; any exception that escapes an earlier step in this block
				// is logged as fatal and exits with status 0.
				myihomeupnp = new UPnP();
				myihomeupnp.start();
			} catch (Exception ex) {
				log.fatal("[main(String args[])]", ex);
				System.exit(0);
			}
		}
	}

	/**
	 * Each stop step has its own try so a failure in one does not skip the others; in STARTAPP
	 * mode myihomeupnp is never set, and the resulting exception is only logged. The process
	 * always exits at the end.
	 */
	public void shutdownServer() {
		try {
			tomcat.stopTomcat();
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[shutdownServer()]", ex);
		}
		try {
			myihomeupnp.stop();
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[shutdownServer()]", ex);
		}
		try {
			HSQLDB.shutdown();
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[shutdownServer()]", ex);
		}

		System.exit(0);
	}

	public static String getMessage(String key) {
		return MessageResourcesFactory.getMessageResources().getMessage(key);
	}

	/**
	 * Reads all media paths, exits if the install path, audio extension path or language XML is
	 * null, and creates missing folders, logging failures at debug level only. It then generates
	 * the ROOT web.xml and reads thumbnail limits and the directory param from it. Any exception
	 * in this part returns false; otherwise the result is true.
	 */
	public boolean setConfiguration() {
		String myIHOME_HOME = null;
		String audioextpath = null;
		String langxml = null;
		String videopath = null;
		String audiopath = null;
		String photopath = null;
		String exportpath = null;
		String thumbpath = null;
		try {
			myIHOME_HOME = myiHomeConfig.getInstallPath();
			audioextpath = myiHomeConfig.getAudioExtPath();
			langxml = myiHomeConfig.getLanguageXml();
			videopath = myiHomeConfig.getVideoPath();
			audiopath = myiHomeConfig.getAudioPath();
			photopath = myiHomeConfig.getPhotoPath();
			exportpath = myiHomeConfig.getPhotoExportPath();
			thumbpath = myiHomeConfig.getPhotoThumbPath();

			System.out.println(">> IHOME_HOME = " + myIHOME_HOME);
			System.out.println(">> audioextpath = " + audioextpath);
			System.out.println(">> langxml = " + langxml);
			System.out.println(">> videopath = " + videopath);
			System.out.println(">> audiopath = " + audiopath);
			System.out.println(">> photopath = " + photopath);
			System.out.println(">> exportpath = " + exportpath);
			System.out.println(">> thumbpath = " + thumbpath);

			// Only these three are checked; a null video, audio, photo, export or thumb path makes
			// new File throw NullPointerException, which the catch turns into a false return.
			if (myIHOME_HOME == null || audioextpath == null
					|| langxml == null)
				System.exit(0);

			File filepath = null;

			// Create the folders if not found
			filepath = new File(videopath);

			if (!filepath.exists()) {
				if (!filepath.mkdirs()) {
					if (log.isDebugEnabled())
						log
								.debug("[setConfiguration()] Create Directory videopath : "
										+ videopath + " failed");
				}
			}

			filepath = new File(audiopath);
			if (!filepath.exists()) {
				if (!filepath.mkdirs()) {
					if (log.isDebugEnabled())
						log
								.debug("[setConfiguration()] Create Directory audiopath : "
										+ audiopath + " failed");
				}
			}

			filepath = new File(photopath);
			if (!filepath.exists()) {
				if (!filepath.mkdirs()) {
					if (log.isDebugEnabled())
						log
								.debug("[setConfiguration()] Create Directory photopath : "
										+ photopath + " failed");
				}
			}

			filepath = new File(exportpath);
			if (!filepath.exists()) {
				if (!filepath.mkdirs()) {
					if (log.isDebugEnabled())
						log
								.debug("[setConfiguration()] Create Directory exportpath : "
										+ exportpath + " failed");
				}
			} else {
				// The export folder is emptied on every configuration run; only plain files are
				// deleted, subfolders are kept.
				File[] filelist = filepath.listFiles();
				if (filelist != null)
					for (int ii = 0; ii < filelist.length; ii++) {
						if (filelist[ii].isFile())
							filelist[ii].delete();
					}
			}

			filepath = new File(thumbpath);
			if (!filepath.exists()) {
				if (!filepath.mkdirs()) {
					if (log.isDebugEnabled())
						log
								.debug("[setConfiguration()] Create Directory thumbpath : "
										+ thumbpath + " failed");
				}
			}

			WebXMLFactory.createWebXML(myIHOME_HOME + File.separator + "webapps"
					+ File.separator + "ROOT" + File.separator + "WEB-INF"
					+ File.separator + "web.xml", myiHomeConfig.getTheme(), myiHomeConfig
					.getLanguage());

			rootwebxml = WebXMLFactory.getWebXML();

			// parseInt throws if the param is missing or not numeric, which makes the method
			// return false; if only the height fails, the width field has already been changed but
			// neither value reaches the config.
			maxThumbWidth = Integer.parseInt(rootwebxml
					.getContextParam("maxthumbwidth"));
			maxThumbHeight = Integer.parseInt(rootwebxml
					.getContextParam("maxthumbheight"));
			myiHomeConfig.setMaxThumbWidth(maxThumbWidth);
			myiHomeConfig.setMaxThumbHeight(maxThumbHeight);
			// the install's internet directory server, as on Mac; none without the param
			String directory = rootwebxml.getContextParam("directory");
			// A param value D is stored as D + "/internet/directory.xml"; a missing param passes
			// null.
			myiHomeConfig.updateInternetDirectoryURL(directory == null ? null : directory + "/internet/directory.xml");

		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[setConfiguration()]", ex);
			return false;
		}
		// remove an old thumb folder when a thumb.obj file is present
		try {
			// If thumb is not a directory, listFiles returns null and the loop throws, which the
			// empty catch swallows; delete removes the folder only once it is empty, so a thumb
			// folder holding subfolders remains.
			if ((new File(myiHomeConfig.getPhotoDestPath() + File.separator
					+ "thumb.obj")).exists()) {
				File f = new File(myiHomeConfig.getPhotoDestPath()
						+ File.separator + "thumb");
				File[] files = f.listFiles();
				for (File file : files)
					file.delete();
				f.delete();
			}
		} catch (Exception ex) {
		}
		return true;
	}

	/**
	 * The true result is returned only when Tomcat started, because a failure exits the process.
	 */
	public boolean startTomcat() {
		tomcat.setPath(myiHomeConfig.getInstallPath());
		try {
			tomcat.startTomcat(myiHomeConfig.getPort());
		} catch (Exception ex) {
			if (log.isFatalEnabled())
				log.fatal("[startTomcat()]", ex);
			System.exit(0);
		}
		return true;
	}

	/**
	 * Registers the base video path at "/video", then each watch folder at "/video" + index. The
	 * base key is the last path segment with its separator, e.g. "/home/u/Videos" gives "/Videos";
	 * paths of three characters or fewer use the system display name when they are directories.
	 */
	public void addVideoContext() {
		String videopath = myiHomeConfig.getVideoPath();
		File rootfile = new File(videopath);
		FileSystemView fsv = FileSystemView.getFileSystemView();
		String rootname;

		try {
			tomcat.registerWAR("/video", videopath);
			rootname = videopath;
			// With no separator in a longer path, lastIndexOf gives -1 and substring throws; the
			// context stays registered but is not recorded in the map.
			if (videopath.length() > 3)
				rootname = videopath.substring(videopath
						.lastIndexOf(File.separator));
			else {
				if (rootfile.isDirectory()) {
					rootname = fsv.getSystemDisplayName(rootfile);
				}
			}
			videoContextHsmp.put(rootname, "/video");
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[addVideoContext()]", ex);
		}
		int i = 0;
		HashMap hsmp = myiHomeConfig.getVideoWFPath();
		String servername;
		String contextname;
		for (Iterator iter = hsmp.keySet().iterator(); iter.hasNext();) {
			try {
				rootname = (String) iter.next();
				servername = (String) hsmp.get(rootname);
				// The index is the text after the last "_", e.g. key "<extra-wf>_2" gives
				// "/video2"; a key without a numeric suffix throws, is logged, and only that entry
				// is skipped.
				i = Integer.parseInt(rootname
						.substring(rootname.lastIndexOf("_") + 1));

				contextname = "/video" + i;
				// Extra folders are registered whether or not watch folders are enabled; all
				// others need getVideoWFEnabled. In both cases a folder is registered only if it
				// is an existing directory.
				if (rootname.startsWith("<extra-wf>")) {
					servername = new String(servername.getBytes("iso-8859-1"),
							ENCODE_TYPE);
					rootfile = new File(servername);
					if (rootfile.isDirectory()) {
						tomcat.registerWAR(contextname, servername);
						videoContextHsmp.put(rootname, contextname);
					}
				} else {
					if (myiHomeConfig.getVideoWFEnabled()) {
						servername = encodeString(servername);
						// The reinterpreted string is URL-decoded: "%XX" sequences are read as
						// UTF-16 bytes and "+" becomes a space.
						servername = URLDecoder.decode(servername, "UTF-16");
						rootfile = new File(servername);
						if (rootfile.isDirectory()) {
							tomcat.registerWAR(contextname, servername);
							videoContextHsmp.put(rootname, contextname);
						}
					}
				}
			} catch (Exception ex) {
				if (log.isErrorEnabled())
					log.error("[addVideoContext()]", ex);
			}
			i++;
		}

	}

	/**
	 * Returns the shared static map itself, so changes made by the caller affect the remove and
	 * refresh methods.
	 */
	public HashMap getVideoContext() {
		return videoContextHsmp;
	}

	/**
	 * Unregisters every recorded video context; a failure on one entry is printed and the loop
	 * continues, and the map is cleared afterwards even if some unregisters failed.
	 */
	public void removeVideoContext() {
		try {
			for (Iterator iter = videoContextHsmp.keySet().iterator(); iter
					.hasNext();) {
				try {
					String key = (String) iter.next();
					String value = (String) videoContextHsmp.get(key);
					tomcat.unregisterWAR(value);
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
			videoContextHsmp.clear();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Adds only watch folders whose key is not yet in the map and whose directory exists; nothing
	 * is unregistered here, so folders already registered stay registered. Unlike addVideoContext,
	 * extra folders here also need watch folders enabled.
	 */
	public void refreshVideoWF() {
		if (myiHomeConfig.getVideoWFEnabled()) {
			HashMap hsmp = myiHomeConfig.getVideoWFPath();
			int i = 0;
			String servername;
			String rootname;
			String url;
			File f;

			for (Iterator iter = hsmp.keySet().iterator(); iter.hasNext();) {
				try {
					rootname = (String) iter.next();
					servername = (String) hsmp.get(rootname);
					i = Integer.parseInt(rootname.substring(rootname
							.lastIndexOf("_") + 1));
					url = "/video" + i;
					if (rootname.startsWith("<extra-wf>")) {
						servername = new String(servername
								.getBytes("iso-8859-1"), ENCODE_TYPE);
					} else {
						servername = encodeString(servername);
						servername = URLDecoder.decode(servername, "UTF-16");
					}
					if (videoContextHsmp.get(rootname) == null
							&& (f = new File(servername)).isDirectory()) {
						tomcat.registerWAR(url, servername);
						videoContextHsmp.put(rootname, url);
					}
				} catch (Exception ex) {
					if (log.isErrorEnabled())
						log.error("[refreshVideoWF()]", ex);
				}
			}
		}
	}

	/**
	 * Same scheme as addVideoContext for audio: base path at "/music", watch folders at "/music" +
	 * the numeric key suffix, recorded in musicContextHsmp.
	 */
	public void addMusicContext() {
		String audiopath = myiHomeConfig.getAudioPath();
		File rootfile = new File(audiopath);
		FileSystemView fsv = FileSystemView.getFileSystemView();
		String rootname;

		try {
			tomcat.registerWAR("/music", audiopath);
			rootname = audiopath;
			if (audiopath.length() > 3)
				rootname = audiopath.substring(audiopath
						.lastIndexOf(File.separator));
			else {
				if (rootfile.isDirectory()) {
					rootname = fsv.getSystemDisplayName(rootfile);
				}
			}
			musicContextHsmp.put(rootname, "/music");
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[addMusicContext()]", ex);
		}
		int i = 0;
		HashMap hsmp = myiHomeConfig.getMusicWFPath();
		String servername;
		String contextname;
		for (Iterator iter = hsmp.keySet().iterator(); iter.hasNext();) {
			try {
				rootname = (String) iter.next();
				servername = (String) hsmp.get(rootname);
				i = Integer.parseInt(rootname
						.substring(rootname.lastIndexOf("_") + 1));
				contextname = "/music" + i;

				if (rootname.startsWith("<extra-wf>")) {
					servername = new String(servername.getBytes("iso-8859-1"),
							ENCODE_TYPE);
					rootfile = new File(servername);
					if (rootfile.isDirectory()) {
						tomcat.registerWAR(contextname, servername);
						musicContextHsmp.put(rootname, contextname);
					}
				} else {
					if (myiHomeConfig.getMusicWFEnabled()) {
						servername = encodeString(servername);
						servername = URLDecoder.decode(servername, "UTF-16");
						rootfile = new File(servername);
						if (rootfile.isDirectory()) {
							tomcat.registerWAR(contextname, servername);
							musicContextHsmp.put(rootname, contextname);
						}
					}
				}
			} catch (Exception ex) {
				if (log.isErrorEnabled())
					log.error("[addMusicContext()]", ex);
			}
			i++;
		}
	}

	public HashMap getMusicContext() {
		return musicContextHsmp;
	}

	/**
	 * Unregisters each recorded music context, continuing past failures, then clears the map.
	 */
	public void removeMusicContext() {
		try {
			for (Iterator iter = musicContextHsmp.keySet().iterator(); iter
					.hasNext();) {
				try {
					String key = (String) iter.next();
					String value = (String) musicContextHsmp.get(key);
					tomcat.unregisterWAR(value);
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
			musicContextHsmp.clear();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * The sites home path goes through the same reinterpretation and UTF-16 URL decoding as watch
	 * folders and is registered at "/mydoc" only if it is a directory; it is not recorded in any
	 * map, so no remove method unregisters it.
	 */
	public void addMyDocContext() {
		String myIhomeDocument = myiHomeConfig.getSitesHomePath();
		try {

			myIhomeDocument = encodeString(myIhomeDocument);
			myIhomeDocument = URLDecoder.decode(myIhomeDocument, "UTF-16");
			if (new File(myIhomeDocument).isDirectory())
				tomcat.registerWAR("/mydoc", myIhomeDocument);
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[addMyDocContext()]", ex);
		}

	}

	/**
	 * Registers music watch folders that are not yet in musicContextHsmp and exist as directories;
	 * existing registrations are left untouched.
	 */
	public void refreshMusicWF() {
		if (myiHomeConfig.getMusicWFEnabled()) {
			HashMap hsmp = myiHomeConfig.getMusicWFPath();
			int i = 0;
			String servername;
			String rootname;
			String url;
			File f;
			for (Iterator iter = hsmp.keySet().iterator(); iter.hasNext();) {
				try {
					rootname = (String) iter.next();
					servername = (String) hsmp.get(rootname);
					i = Integer.parseInt(rootname.substring(rootname
							.lastIndexOf("_") + 1));
					url = "/music" + i;
					if (rootname.startsWith("<extra-wf>")) {
						servername = new String(servername
								.getBytes("iso-8859-1"), ENCODE_TYPE);
					} else {
						servername = encodeString(servername);
						servername = URLDecoder.decode(servername, "UTF-16");
					}
					if (musicContextHsmp.get(rootname) == null
							&& (f = new File(servername)).isDirectory()) {
						tomcat.registerWAR(url, servername);
						musicContextHsmp.put(rootname, url);
					}
				} catch (Exception ex) {
					if (log.isErrorEnabled())
						log.error("[refreshMusicWF()]", ex);
				}
				i++;
			}
		}
	}

	/**
	 * Two independent tries: the library goes to "/photo" and the photo path to "/myphoto"; each
	 * map entry is written only if its own registration did not throw.
	 */
	public void addPhotoContext() {
		try {
			tomcat.registerWAR("/photo", myiHomeConfig.getMyiHomeLibrary());
			photoContextHsmp.put("photo", "/photo");
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[addPhotoContext()]", ex);
		}

		try {
			tomcat.registerWAR("/myphoto", myiHomeConfig.getPhotoPath());
			photoContextHsmp.put("myphoto", "/myphoto");

		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[addPhotoContext()]", ex);
		}

	}

	public HashMap getPhotoContext() {
		return photoContextHsmp;
	}

	public void removePhotoContext() {
		try {
			for (Iterator iter = photoContextHsmp.keySet().iterator(); iter
					.hasNext();) {
				try {
					String key = (String) iter.next();
					String value = (String) photoContextHsmp.get(key);
					tomcat.unregisterWAR(value);
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
			photoContextHsmp.clear();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * The DVR context is not recorded in a map, so no remove method unregisters it.
	 */
	public void addDVRContext() {
		try {
			tomcat.registerWAR("/dvr", myiHomeConfig.getDvrPath());
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[addDVRContext()]", ex);
		}
	}

	/**
	 * Turns each char into one ISO-8859-1 byte (chars above U+00FF become '?') and decodes those
	 * bytes with ENCODE_TYPE. If that fails, for example on an unknown charset name, the input is
	 * returned unchanged.
	 */
	private String encodeString(String string) {
		String retValue;
		retValue = string;
		try {
			retValue = new String(string.getBytes("iso-8859-1"), ENCODE_TYPE);
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[encodeString(String string)]", ex);
		}
		return retValue;
	}

	/**
	 * Returns true when Tomcat stopped, and false after logging if the stop threw.
	 */
	public boolean stopTomcat() {
		try {
			tomcat.stopTomcat();
			return true;
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[stopTomcat()]", ex);
		}
		return false;
	}

	/**
	 * Repeats the constructor's startup steps without HSQL, the Server thread, the partner
	 * contexts or UPnP. The context maps are not cleared first, so a re-registered folder's put
	 * replaces the entry already under its key.
	 */
	public boolean restartTomcat() {
		if (log.isInfoEnabled())
			log.info("RestartTomcat");
		try {
			stopTomcat();
			initialize();
			startTomcat();
			resetServletContextAttribute();
			runResetThemeLanguage(myiHomeConfig.getTheme()
					.toLowerCase(), myiHomeConfig.getLanguage().toLowerCase());
			addMyDocContext();
			addMusicContext();
			addVideoContext();
			addPhotoContext();
			if(myiHomeConfig.isDVRSupported())
				addDVRContext();
			return true;
		} catch (Exception ex) {
			log.fatal("[restartTomcat()]", ex);
		}
		return false;
	}

	/**
	 * The locale and message resources must come first because ENCODE_TYPE is read from them, and
	 * setConfiguration and every encodeString call depend on it. setConfiguration's result is
	 * ignored. A theme that fails to load falls back to the default theme, and a second failure is
	 * only logged.
	 */
	public void initialize() {
		_locale = myiHomeConfig.getLocale();
		MessageResourcesFactory.createResources(_locale);
		ENCODE_TYPE = getMessage("Encode.Type");
		myiHomeConfig.setEncodeType(ENCODE_TYPE);

		setConfiguration();
		try {
			ThemeLoader.load(myiHomeConfig.getTheme(), _locale);
		} catch (Exception ex) {
			log.info("theme = " + myiHomeConfig.getTheme());
			try {
				ThemeLoader.load(myiHomeConfig.getDefaultTheme(), _locale);
			} catch (Exception ex2) {
				log.fatal("[initialize()]", ex2);
				log.info("default theme = " + myiHomeConfig.getDefaultTheme());
			}
		}
	}

	/**
	 * Stores the theme name and language as root-context attributes, with the language also set at
	 * session level, and replaces both page caches with new empty maps so cached output from the
	 * old settings is not reused.
	 */
	public void runResetThemeLanguage(String sThemeName, String sLanguageName) {
		tomcat.setRootContextAttribute("themename", sThemeName);
		tomcat.setRootContextSessionAttribute("language", sLanguageName);
		tomcat.setRootContextAttribute("language", sLanguageName);
		tomcat.setRootContextAttribute("homeCache", new HashMap());
		tomcat.setRootContextAttribute("templateCache", new HashMap());
	}

	/**
	 * Same as runResetThemeLanguage but leaves the theme name as it is.
	 */
	public void runResetLanguage(String sLanguageName) {
		tomcat.setRootContextSessionAttribute("language", sLanguageName);
		tomcat.setRootContextAttribute("language", sLanguageName);
		tomcat.setRootContextAttribute("homeCache", new HashMap());
		tomcat.setRootContextAttribute("templateCache", new HashMap());
	}

	/**
	 * Clears "themeloaded"; when a Portal is stored under "portal", its theme object for the new
	 * name is also stored under "theme". The theme name is set in both branches.
	 */
	public void runResetTheme(String sThemeName) {
		tomcat.setRootContextAttribute("themename", sThemeName);
		tomcat.removeRootContextAttribute("themeloaded");
		if (tomcat.getRootContextAttribute("portal") == null) {
			tomcat.setRootContextAttribute("themename", sThemeName);
		} else {
			Portal portal = (Portal) tomcat.getRootContextAttribute("portal");
			tomcat.setRootContextAttribute("theme", portal.getTheme(sThemeName));
			tomcat.setRootContextAttribute("themename", sThemeName);
		}
	}

	public void runDivAutoConvert() {
	}

	public void stopDivAutoConvert() {
	}

	/**
	 * Runs procview.exe with the partner executable name and counts its output lines; one line is
	 * subtracted, so an output of at most one line starts the application. The process's error and
	 * output streams are handed to two StreamGobbler instances, which are started, and this method
	 * does not wait for the process. Any exception, such as procview.exe being absent, is logged.
	 */
	private void checkProcess() {

		String temp = "procview.exe " + partnername + ".exe";

		Runtime r = Runtime.getRuntime();

		try {
			Process p = r.exec(temp);
			InputStream in = p.getInputStream();
			BufferedReader din = new BufferedReader(new InputStreamReader(in));

			int i = 0;
			while (din.readLine() != null) {
				i++;
			}

			// Example: two output lines give i = 1 and no launch; one line gives i = 0 and a
			// launch.
			if (--i < 1) {
				// if the partner application is not running, start it now

				String OSType = System.getProperty("os.name");
				String Arg1 = "";
				String Arg = "";
				// The shell and "/C" are set only on Windows. On any other OS the application is
				// run directly.
				if (OSType.startsWith("Windows")) {
					// On Windows the command runs through cmd.exe on NT, 2000 and XP, and through
					// command.com otherwise.
					if (System.getProperty("os.name").endsWith("NT")
							|| System.getProperty("os.name").endsWith("2000")
							|| System.getProperty("os.name").endsWith("XP"))
						Arg = "cmd.exe";
					else
						Arg = "command.com";
					Arg1 = "/C";
				}

				String App = partnername + ".exe";
				String Arg2 = new String(App);

				String[] programList = OSType.startsWith("Windows") ? new String[] { Arg, Arg1, Arg2 }
						: new String[] { Arg2 };
				Process exec = Runtime.getRuntime().exec(programList);

				StreamGobbler errorGobbler = new StreamGobbler(exec
						.getErrorStream(), "ERROR");

				StreamGobbler outGobbler = new StreamGobbler(exec
						.getInputStream(), "OUTPUT");

				errorGobbler.start();
				outGobbler.start();
				if (log.isInfoEnabled())
					log.info("[checkProcess()] Finish");
				int exitVal = 0;

			}

		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error("[checkProcess()]", ex);
			}
		}

	}

	/**
	 * Sets up the video, music and photo server singletons in that order and stores each as a
	 * root-context attribute. The video and music servers get fresh empty caches, and
	 * "photoAlbums" is reset to null. The milliseconds each setup took are logged at info level.
	 */
	public void resetServletContextAttribute() {

		long t1 = System.currentTimeMillis();

		VideoServer videoServer = VideoServer.getInstance();
		videoServer.setSupportExtensionXML(myiHomeConfig.getVideoExtPath());
		videoServer.setup();
		videoServer.refreshWF();
		tomcat.setRootContextAttribute("videoServer", videoServer);
		tomcat.setRootContextAttribute("videoCache", new HashMap());

		long t2 = System.currentTimeMillis();
		MusicServer musicServer = MusicServer.getInstance();
		musicServer.setSupportExtensionXML(myiHomeConfig.getAudioExtPath());
		musicServer.setup();
		musicServer.refreshWF(true);
		tomcat.setRootContextAttribute("musicServer", musicServer);
		tomcat.setRootContextAttribute("musicCache", new HashMap());

		long t3 = System.currentTimeMillis();
		PhotoServer photoServer = PhotoServer.getInstance();
		photoServer.setPhotoPath(myiHomeConfig.getPhotoPath());
		photoServer.setExportPath(myiHomeConfig.getPhotoExportPath());
		photoServer.setThumbPath(myiHomeConfig.getPhotoThumbPath());
		photoServer.setup();
		tomcat.setRootContextAttribute("photoServer", photoServer);
		tomcat.setRootContextAttribute("photoAlbums", null);
		long t4 = System.currentTimeMillis();
		if (log.isInfoEnabled())
			log.info("[resetServletContextAttribute()] video server setup time = "
					+ (t2 - t1));
		if (log.isInfoEnabled())
			log.info("[resetServletContextAttribute()] music server setup time = "
					+ (t3 - t2));
		if (log.isInfoEnabled())
			log.info("[resetServletContextAttribute()] photo server setup time = "
					+ (t4 - t3));
	}

}
