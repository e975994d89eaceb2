/*
 * Starts and manages an embedded Tomcat web server for the media home server: it loads the
 * configuration, prepares media directories, mounts video, music, photo, document and optional DVR
 * folders as web contexts, and publishes the media server singletons as root-context attributes.
 * The constructor drives the order: load config, initialize (locale, encoding, directories,
 * theme), probe the port, then start Tomcat, register contexts, set root attributes and launch the
 * Rendezvous, Server and DAAP services. Static maps record each registered folder context by
 * display name so the remove methods can unregister them and the refresh methods can skip entries
 * already mounted. Every failure during startup ends the process with exit status 0.
 */
package cyranex.myihome.server.mac;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.dvr.DVRServer;
import cyranex.music.MusicServer;
import cyranex.music.daap.DaapServer;
import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.mac.RendezvousServer;
import cyranex.myihome.server.TomcatServer;
import cyranex.myihome.theme.ThemeLoader;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.myihome.util.WebXML;
import cyranex.photo.PhotoServer;
import cyranex.portal.Portal;
import cyranex.video.VideoServer;

/**
 * Subclass of TomcatServer that works through the inherited tomcat field for every register,
 * unregister and attribute call.
 */
public class TomcatServerMac extends TomcatServer {

  private static Log log = LogFactory.getLog(TomcatServerMac.class);

  /**
   * Read once when the class loads.
   */
  public final static String OSNAME = System.getProperty("os.name");


	/**
	 * Initial charset, replaced in initialize by the "Encode.Type" message before any folder path
	 * is re-decoded.
	 */
	public static String ENCODE_TYPE = "gb2312";


	/**
	 * Display key to context path for photo contexts; only the fixed keys "photo" and "myphoto"
	 * are put here.
	 */
	public static HashMap<String,String> photoContextHsmp = new HashMap<String,String>();

	/**
	 * Display name to context path for every music folder registered through this map, so
	 * removeMusicContext can unregister them all.
	 */
	public static HashMap<String,String> musicContextHsmp = new HashMap<String,String>();
	private static Locale _locale;
	/**
	 * Scratch holder for encodeString's result; shared by every caller because it is static.
	 */
	private static String encodeRegistryString = null;

 /**
  * Static, so it is filled by the constructor and then read by static helpers such as
  * runTestConnect; calling those before construction finds it null.
  */
 public static Config myiHomeConfig;

 /**
  * Parsed root web.xml, set by setConfiguration and used there for thumbnail limits and the
  * directory URL.
  */
 public static WebXML rootwebxml = null;

  /**
   * Display name to context path for every registered video folder; read by getVideoContext and
   * emptied by removeVideoContext.
   */
  public static HashMap<String,String> videoContextHsmp = new HashMap<String,String>();
  public void doMacMyiHome(){

     
  }


public TomcatServerMac(String args[]) {
    try {
      
      // A failed load ends the process here, since every later step reads this config.
      myiHomeConfig = ConfigLoader.getConfig();
    } catch (Exception e) {
      log.fatal("[main(String args[])] ConfigLoader error : ", e);
      System.exit(0);
    }
    // Runs before the port probe, so directories are created and stale export and thumbnail files
    // removed even when another instance already answers.
    initialize();

    // only start when no server is already answering on the configured port
    if (runTestConnect() == false) {
      try {
        // Contexts must exist before resetServletContextAttribute stores the media servers on the
        // root context.
        startTomcat();

        resetServletContextAttribute();
        // The theme and language are lowercased before they are stored in the session and
        // application attributes.
        runResetThemeLanguage(myiHomeConfig.getTheme().toLowerCase(),
            myiHomeConfig.getLanguage().toLowerCase());


        // rendezvous
        RendezvousServer rv = new RendezvousServer();
        rv.start();

        // server
        new Server().start();

        // start daap
        DaapServer daapServer = DaapServer.getInstance();
        // Any exception from the steps above, including the singletons' start calls, ends the
        // process with status 0.
        daapServer.start();

      } catch (Exception e) {
        log.fatal("[TomcatServerMac()]", e);
        System.exit(0);
      }
    }
  }




	/**
	 * Stops Tomcat and exits the JVM; a stop failure is only logged and the exit still happens.
	 */
	public  void shutdownServer() {
		try {
			tomcat.stopTomcat();
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("[shutdownServer()]", e);
		}
    System.exit(0);
	}

  /**
   * Looks the key up in the resources built by initialize for the configured locale, so it works
   * only after initialize has run.
   */
  public static String getMessage(String key) {
    return MessageResourcesFactory.getMessageResources().getMessage(key);
  }

	/**
	 * Logs the configured paths, exits if the install path, audio extension path or language XML
	 * is missing, creates any missing media directories, empties the export and thumbnail folders,
	 * and copies thumbnail limits and the directory URL from the root web.xml into the config.
	 * Returns true on success; any exception, such as a null path passed to File or a non-numeric
	 * thumb size, is logged and yields false, skipping all later steps.
	 */
	public boolean setConfiguration() {
    try {
      String installPath = myiHomeConfig.getInstallPath();
      String audioExtPath = myiHomeConfig.getAudioExtPath();
      String languageXml = myiHomeConfig.getLanguageXml();

      String videoPath = myiHomeConfig.getVideoPath();
      String audioPath = myiHomeConfig.getAudioPath();
      String defaultAudioPath = myiHomeConfig.getDefaultAudioPath();
      String photoPath = myiHomeConfig.getPhotoPath();
      String photoExportPath = myiHomeConfig.getPhotoExportPath();
      String photoThumbPath = myiHomeConfig.getPhotoThumbPath();
      String dvrPath = myiHomeConfig.getDvrPath();
      String siteshome = myiHomeConfig.getSitesHomePath();

      if (log.isInfoEnabled()) {
        log.info("[setConfiguration()] IHOME_HOME = " + installPath);
        log.info("[setConfiguration()] audioextpath = " + audioExtPath);
        log.info("[setConfiguration()] langxml = " + languageXml);
        log.info("[setConfiguration()] videopath = " + videoPath);
        log.info("[setConfiguration()] audiopath = " + audioPath);
        log.info("[setConfiguration()] defaultaudiopath = " + defaultAudioPath);
        log.info("[setConfiguration()] photopath = " + photoPath);
        log.info("[setConfiguration()] exportpath = " + photoExportPath);
        log.info("[setConfiguration()] thumbpath = " + photoThumbPath);
        log.info("[setConfiguration()] dvrpath = " + dvrPath);
      }

      // Exit status is 0 even though the configuration is unusable.
      if (installPath == null || audioExtPath == null || languageXml == null) {
        if (log.isErrorEnabled())
          log.error("[setConfiguration()] Configurations not found.");

        System.exit(0);
      }

      File f = null;

      // dvr
      if(myiHomeConfig.isDVRSupported()){
        f = new File(dvrPath);
        if (!f.exists()) {
          // A failed mkdirs is only logged at debug level; later steps still use the path.
          if (f.mkdirs() == false) {
            if (log.isDebugEnabled())
              log.debug("[setConfiguration()] Create Directory videopath : " + dvrPath + " failed");
          }
        }
      }

      // MediaService
      f = new File(siteshome);
      if (!f.exists()) {
        if (f.mkdirs() == false) {
          if (log.isDebugEnabled())
            log.debug("[setConfiguration()] Create Directory mediasvcpath : " + siteshome + " failed");
        }
      }

      // video
      f = new File(videoPath);
      if (!f.exists()) {
        if (f.mkdirs() == false) {
          if (log.isDebugEnabled())
            log.debug("[setConfiguration()] Create Directory videopath : " + videoPath + " failed");
        }
      }

      // audio
      f = new File(audioPath);
      if (!f.exists()) {
        if (f.mkdirs() == false) {
          if (log.isDebugEnabled())
            log.debug("[setConfiguration()] Create Directory audiopath : " + audioPath + " failed");
        }
      }

      // photo
      f = new File(photoPath);
      if (!f.exists()) {
        if (f.mkdirs() == false) {
          if (log.isDebugEnabled())
            log.debug("[setConfiguration()] Create Directory photopath : " + photoPath + " failed");
        }
      }

      // export
      f = new File(photoExportPath);
      if (!f.exists()) {
        if (f.mkdirs() == false) {
          if (log.isDebugEnabled())
            log.debug("[setConfiguration()] Create Directory exportpath : " + photoExportPath + " failed");
        }
      } else {
        // Only plain files are deleted; subfolders and their contents stay, and a null listing
        // (unreadable directory) is skipped.
        File[] subFiles = f.listFiles();

        if (subFiles != null) {
          for (int n = 0; n < subFiles.length; n++) {
            if (subFiles[n].isFile())
              subFiles[n].delete();
          }
        }
      }

      // thumb
      f = new File(photoThumbPath);
      if (!f.exists()) {
        if (f.mkdirs() == false) {
          if (log.isDebugEnabled())
            log.debug("[setConfiguration()] Create Directory thumbpath : " + photoThumbPath + " failed");
        }
      } else {
        File[] subFiles = f.listFiles();

        if (subFiles != null) {
          for (int n = 0; n < subFiles.length; n++) {
            if (subFiles[n].isFile())
              subFiles[n].delete();
          }
        }
      }


			// The path is installPath/webapps/ROOT/WEB-INF/web.xml, built with the platform
			// separator.
			rootwebxml = new WebXML(installPath + File.separator + "webapps" + File.separator + "ROOT" + File.separator + "WEB-INF" + File.separator + "web.xml", myiHomeConfig.getTheme() ,myiHomeConfig.getLanguage());
			// Both thumb limits must be integer context params; a missing or non-numeric value
			// throws NumberFormatException and the method returns false.
			int thumbwidth = Integer.parseInt(rootwebxml.getContextParam("maxthumbwidth"));
			int thumbheight = Integer.parseInt(rootwebxml.getContextParam("maxthumbheight"));

			myiHomeConfig.setMaxThumbWidth(thumbwidth);
			myiHomeConfig.setMaxThumbHeight(thumbheight);
			myiHomeConfig.updateInternetDirectoryURL(rootwebxml.getContextParam("directory"));

      return true;
    } catch (Exception e) {
      if (log.isErrorEnabled())
        log.error("[setConfiguration()]", e);
    }

    return false;
  }

  /**
   * Points Tomcat at the install path, starts it, then registers contexts in the order mydoc,
   * music, video, photo and, when DVR is supported, dvr. A start failure ends the process; context
   * registration failures are logged inside each add method and do not stop the rest. Always
   * returns true when it returns.
   */
  public boolean startTomcat() {
    tomcat.setPath(myiHomeConfig.getInstallPath());

    try {
      tomcat.startTomcat();
    } catch (Exception e) {
      if (log.isErrorEnabled())
        log.error("[startTomcat()]", e);
      System.exit(0);
    }

    addMyDocContext();
    addMusicContext();
    addVideoContext();
    addPhotoContext();

    // dvr
    if(myiHomeConfig.isDVRSupported()){
      addDVRContext();
      // The DVR singleton is given its path and then processes its XML, in that order, only after
      // the /dvr context exists.
      DVRServer dvrserver = DVRServer.getInstance();
      dvrserver.setDVRPath();
      dvrserver.processDVRXml();
    }

    return true;
  }
  
  /**
   * Registers the main video folder at /video, then each watched folder from getVideoWFPath at
   * /video<n>, recording each in videoContextHsmp by display name.
   */
  public void addVideoContext() {
    String videoPath = myiHomeConfig.getVideoPath();
    File f = new File(videoPath);
    FileSystemView fsv =  FileSystemView.getFileSystemView();
    try {
      tomcat.registerWAR("/video", videoPath);
      String displayName = videoPath;
      // Paths longer than three characters use the tail from the last separator, which keeps the
      // separator: "/Users/a/Movies" gives "/Movies". Short paths such as a drive root use the
      // system display name when they are directories.
      if(videoPath.length()>3){
          displayName = videoPath.substring(videoPath.lastIndexOf(File.separator));
      }          
      else
      {
          if(f.isDirectory()){
              displayName = fsv.getSystemDisplayName(f);
          }    
      }
      videoContextHsmp.put(displayName, "/video");
    } catch (Exception e) {
      if (log.isErrorEnabled())
        log.error("[addVideoContext()]", e);
    }

    // Each entry is handled in its own try, so one bad key or folder is logged and the loop moves
    // on.
    HashMap videopathHsmp = myiHomeConfig.getVideoWFPath();
    String prefix = "";
    String displayName = "";
    Set videoSet = videopathHsmp.keySet();
    Iterator videoiter = videoSet.iterator();
    int count = 0;
    while (videoiter.hasNext()) {
      try {
        String mapkey = (String) videoiter.next();
        String dirname = (String) videopathHsmp.get(mapkey);
        prefix = "";
        // keys end in "_<n>"; the number picks the context path
        int i = Integer.parseInt(mapkey.substring(mapkey.lastIndexOf("_") + 1));
        String wfcontext = "/video" + i;

        // Keys with the "<extra-wf>" prefix are mounted whether or not watched folders are
        // enabled; "<extra-wf>Trips_2" becomes display name "Trips" at "/video2".
        if (mapkey.startsWith("<extra-wf>")) {
          displayName = mapkey.substring("<extra-wf>".length(), mapkey.lastIndexOf("_"));
          // The path's characters are taken as iso-8859-1 bytes and decoded again with the
          // configured charset before the directory check.
          String encodePath = new String (dirname.getBytes("iso-8859-1"),ENCODE_TYPE);
          File video_dir = new File(encodePath);
          if (video_dir.isDirectory()) {
            tomcat.registerWAR(wfcontext, encodePath);

            videoContextHsmp.put(displayName, wfcontext);
          }
        } else {
          // Plain keys are mounted only when video watched folders are enabled, and only if the
          // re-decoded path is an existing directory.
          if (myiHomeConfig.getVideoWFEnabled()) {
            displayName = mapkey.substring(0, mapkey.lastIndexOf("_"));
            String encodeName = encodeString(displayName);
            String encodePath = encodeString(dirname);
            URLDecoder.decode(encodeName, "UTF-16");
            encodePath = URLDecoder.decode(encodePath, "UTF-16");
            File video_dir = new File(encodePath);
            if (video_dir.isDirectory()) {
              tomcat.registerWAR(wfcontext, encodePath);
              videoContextHsmp.put(displayName, wfcontext);
            }
          }
        }
      } catch (Exception e) {
        if (log.isErrorEnabled())
          log.error("[addVideoContext()]", e);
      }
      count++;
    }
  }
  /**
   * Returns the shared static map itself, so callers see later additions and removals.
   */
  public HashMap getVideoContext() {
    return videoContextHsmp;
  }

  /**
   * Unregisters every context in videoContextHsmp; a failure for one entry is printed and the loop
   * continues, and the map is cleared at the end regardless.
   */
  public void removeVideoContext() {
    try {
      Set videoSet = videoContextHsmp.keySet();
      Iterator videoiter = videoSet.iterator();
      while (videoiter.hasNext()) {
        try {
          String mapkey = (String) videoiter.next();
          String wfCtxPath = videoContextHsmp.get(mapkey);
          tomcat.unregisterWAR(wfCtxPath);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      videoContextHsmp.clear();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Same key parsing and decoding as addVideoContext, but only when watched folders are enabled,
   * and a display name already in videoContextHsmp is skipped, so repeated calls do not register a
   * folder twice.
   */
  public void refreshVideoWF() {
    if (myiHomeConfig.getVideoWFEnabled()) {
      HashMap videopathHsmp = myiHomeConfig.getVideoWFPath();
      String prefix = "";
      String displayName = "";
      Set videoSet = videopathHsmp.keySet();
      Iterator videoiter = videoSet.iterator();
      int count = 0;
      while (videoiter.hasNext()) {
        try {
          String mapkey = (String) videoiter.next();
          String dirname = (String) videopathHsmp.get(mapkey);
          prefix = "";
          int i = Integer.parseInt(mapkey.substring(mapkey.lastIndexOf("_") + 1));
          String wfcontext = "/video" + i;

          if (mapkey.startsWith("<extra-wf>")) {
            displayName = mapkey.substring("<extra-wf>".length(), mapkey.lastIndexOf("_"));
            String encodePath = new String( dirname.getBytes("iso-8859-1"),ENCODE_TYPE);
            File video_dir = new File(encodePath);
            // Unlike addVideoContext, extra folders here are also gated by the outer enabled
            // check.
            if (videoContextHsmp.get(displayName) == null) {
              if (video_dir.isDirectory()) {
                tomcat.registerWAR(wfcontext, encodePath);
                videoContextHsmp.put(displayName, wfcontext);
              }
            }
          } else {
            displayName = mapkey.substring(0, mapkey.lastIndexOf("_"));
            String encodeName = encodeString(displayName);
            String encodePath = encodeString(dirname);
            URLDecoder.decode(encodeName, "UTF-16");
            encodePath = URLDecoder.decode(encodePath, "UTF-16");
            File video_dir = new File(encodePath);
            if (video_dir.isDirectory()) {
              if (videoContextHsmp.get(displayName) == null) {
                tomcat.registerWAR(wfcontext, encodePath);
                videoContextHsmp.put(displayName, wfcontext);
              }
            }
          }
        } catch (Exception e) {
          if (log.isErrorEnabled())
            log.error("[refreshVideoWF()()]", e);
        }
        count++;
      }
    }
  }
  /**
   * Registers the main audio folder at /music, the default audio folder at /music/default when it
   * exists, the user's own audio folder at /mymainmusicfolder, then watched folders at /music<n>.
   * Only /music and the watched folders are put into musicContextHsmp, so removeMusicContext
   * leaves /music/default and /mymainmusicfolder registered.
   */
  public void addMusicContext() {
    String audioPath = myiHomeConfig.getAudioPath();
    String defaultAudioPath = myiHomeConfig.getDefaultAudioPath();
    String myAudioPath =  myiHomeConfig.getMyAudioPath();
    File f = new File(audioPath);
    FileSystemView fsv =  FileSystemView.getFileSystemView();
    try {
      tomcat.registerWAR("/music", audioPath);
      String displayName = audioPath;
      // Display name follows the same rule as the video folder: tail with its separator for long
      // paths, system display name for short directory paths.
      if(audioPath.length()>3){
          displayName = audioPath.substring(audioPath.lastIndexOf(File.separator));
      }
      else
      {
          if(f.isDirectory()){
              displayName = fsv.getSystemDisplayName(f);
          }
      }
      musicContextHsmp.put(displayName, "/music");
    } catch (Exception e) {
      if (log.isErrorEnabled())
        log.error("[addMusicContext()]", e);
    }

    try {
      File file_default = new File(defaultAudioPath);
      if (file_default.exists()) {
        tomcat.registerWAR("/music/default", defaultAudioPath);
      }
    } catch (Exception e) {
      if (log.isErrorEnabled())
        log.error("[addDefaultMusicContext()]", e);
    }

    try {
      tomcat.registerWAR("/mymainmusicfolder", myAudioPath);
    } catch (Exception e) {
      if (log.isErrorEnabled())
        log.error("[addMyMusicContext()]", e);
    }

    HashMap musicpathHsmp = myiHomeConfig.getMusicWFPath();
    String prefix = "";
    String displayName = "";
    Set musicSet = musicpathHsmp.keySet();
    Iterator musiciter = musicSet.iterator();
    int count = 0;
    while (musiciter.hasNext()) {
      try {
        String mapkey = (String) musiciter.next();
        String dirname = (String) musicpathHsmp.get(mapkey);
        prefix = "";
        int i = Integer.parseInt(mapkey.substring(mapkey.lastIndexOf("_") + 1));
        String wfcontext = "/music" + i;

        // Extra folders mount regardless of the music watched-folder setting; plain keys need
        // getMusicWFEnabled.
        if (mapkey.startsWith("<extra-wf>")) {
          displayName = mapkey.substring("<extra-wf>".length(), mapkey.lastIndexOf("_"));
          String encodePath = new String(dirname.getBytes("iso-8859-1"),ENCODE_TYPE);
          File music_dir = new File(encodePath);
          if (music_dir.isDirectory()) {
            tomcat.registerWAR(wfcontext, encodePath);
            musicContextHsmp.put(displayName, wfcontext);
          }
        } else {
          if (myiHomeConfig.getMusicWFEnabled()) {
            displayName = mapkey.substring(0, mapkey.lastIndexOf("_"));
            String encodeName = encodeString(displayName);
            String encodePath = encodeString(dirname);
            URLDecoder.decode(encodeName, "UTF-16");
            encodePath = URLDecoder.decode(encodePath, "UTF-16");
            File music_dir = new File(encodePath);
            if (music_dir.isDirectory()) {
              tomcat.registerWAR(wfcontext, encodePath);
              musicContextHsmp.put(displayName, wfcontext);
            }
          }
        }
      } catch (Exception e) {
        if (log.isErrorEnabled())
          log.error("[addMusicContext()]", e);
      }
      count++;
    }
  }
  /**
   * Returns the live static map, not a copy.
   */
  public HashMap getMusicContext() {
    return musicContextHsmp;
  }
  /**
   * Unregisters each recorded music context, printing per-entry failures, then clears the map.
   */
  public void removeMusicContext() {
    try {
      Set musicSet = musicContextHsmp.keySet();
      Iterator musiciter = musicSet.iterator();
      while (musiciter.hasNext()) {
        try {
          String mapkey = (String) musiciter.next();
          String wfCtxPath = musicContextHsmp.get(mapkey);
          tomcat.unregisterWAR(wfCtxPath);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      musicContextHsmp.clear();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  /**
   * Mounts the sites home folder at /mydoc after re-decoding its path; it is recorded in no map,
   * and a missing directory is silently skipped.
   */
  public void addMyDocContext() {
    String basePath =   myiHomeConfig.getSitesHomePath();

    try {
      String encodePath = encodeString(basePath);
      encodePath = URLDecoder.decode(encodePath, "UTF-16");
      File music_dir = new File(encodePath);
      if (music_dir.isDirectory()) {
        tomcat.registerWAR("/mydoc", encodePath);
      }
    } catch (Exception e) {
      if (log.isErrorEnabled())
        log.error("[addMyDocContext()]", e);
    }
  }
  /**
   * Registers music watched folders not yet present in musicContextHsmp, only when music watched
   * folders are enabled; keys parse as in addMusicContext, so "Jazz_3" becomes "/music3".
   */
  public void refreshMusicWF() {
    if (myiHomeConfig.getMusicWFEnabled()) {
      HashMap musicpathHsmp = myiHomeConfig.getMusicWFPath();
      String prefix = "";
      String displayName = "";
      Set musicSet = musicpathHsmp.keySet();
      Iterator musiciter = musicSet.iterator();
      int count = 0;
      while (musiciter.hasNext()) {
        try {
          String mapkey = (String) musiciter.next();
          String dirname = (String) musicpathHsmp.get(mapkey);
          prefix = "";
          int i = Integer.parseInt(mapkey.substring(mapkey.lastIndexOf("_") + 1));
          String wfcontext = "/music" + i;

          if (mapkey.startsWith("<extra-wf>")) {
            displayName = mapkey.substring("<extra-wf>".length(), mapkey.lastIndexOf("_"));
            String encodePath = new String(dirname.getBytes("iso-8859-1"),ENCODE_TYPE);
            File music_dir = new File(encodePath);

            if (musicContextHsmp.get(displayName) == null) {
              if (music_dir.isDirectory()) {
                tomcat.registerWAR(wfcontext, encodePath);
                musicContextHsmp.put(displayName, wfcontext);
              }
            }
          } else {
            displayName = mapkey.substring(0, mapkey.lastIndexOf("_"));
            String encodeName = encodeString(displayName);
            String encodePath = encodeString(dirname);
            URLDecoder.decode(encodeName, "UTF-16");
            encodePath = URLDecoder.decode(encodePath, "UTF-16");
            File music_dir = new File(encodePath);
            if (music_dir.isDirectory()) {
              if (musicContextHsmp.get(displayName) == null) {
                tomcat.registerWAR(wfcontext, encodePath);
                musicContextHsmp.put(displayName, wfcontext);
              }
            }
          }
        } catch (Exception e) {
          if (log.isErrorEnabled())
            log.error("[refreshMusicWF()]", e);
        }
        count++;
      }
    }
  }

  /**
   * Registers the library at /photo and the user photo folder at /myphoto independently, so one
   * failing does not prevent the other.
   */
  public void addPhotoContext() {
    try {
      tomcat.registerWAR("/photo", myiHomeConfig.getMyiHomeLibrary());
      photoContextHsmp.put("photo", "/photo");
    } catch (Exception e) {
      if (log.isErrorEnabled())
        log.error("[addPhotoContext()]", e);
    }

    try {
      tomcat.registerWAR("/myphoto", myiHomeConfig.getMyPhotoPath());
      photoContextHsmp.put("myphoto", "/myphoto");
    } catch (Exception e) {
      if (log.isErrorEnabled())
        log.error("[addPhotoContext()]", e);
    }
  }
	public HashMap getPhotoContext() {
		return photoContextHsmp;
	}
	/**
	 * Unregisters every photo context, printing per-entry failures, then clears the map.
	 */
	public void removePhotoContext() {
    try {
      Set photoSet = photoContextHsmp.keySet();
      Iterator photoiter = photoSet.iterator();
      while (photoiter.hasNext()) {
        try {
          String mapkey = (String) photoiter.next();
          String wfCtxPath = photoContextHsmp.get(mapkey);
          tomcat.unregisterWAR(wfCtxPath);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      photoContextHsmp.clear();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  /**
   * /dvr is recorded in no map, so no remove method here unregisters it.
   */
  public void addDVRContext() {
    try {
      tomcat.registerWAR("/dvr", myiHomeConfig.getDvrPath());
    } catch ( Exception e ) {
      if (log.isErrorEnabled())
        log.error("[addDVRContext()]", e);
    }
  }

  // re-reads the iso-8859-1 bytes in the configured encoding
  public static String encodeString(String sx) {
    // Set to the input first, so an unsupported charset returns the string unchanged; a null input
    // throws inside the try and null is returned.
    encodeRegistryString = sx;
    try {
      encodeRegistryString = new String(sx.getBytes("iso-8859-1"), ENCODE_TYPE);
    } catch (Exception e) {
      if (log.isErrorEnabled())
        log.error("[encodeString]", e);
    }
    return encodeRegistryString;
  }

  /**
   * Unlike shutdownServer, a stop failure is logged and reported as false without exiting.
   */
  public boolean stopTomcat() {
    try {
      tomcat.stopTomcat();
      return true;
    } catch (Exception e) {
      if (log.isErrorEnabled())
        log.error("[stopTomcat()]", e);
    }

    return false;
  }

	/**
	 * Swaps the root context out and back in, then stores the media servers and empty caches on it
	 * again; returns true even when the swap failed.
	 */
	public boolean restartTomcat() {
		try {
			tomcat.removeRoot();

			tomcat.addRoot();

		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("[restartTomcat()]", e);
		}
    resetServletContextAttribute();
		return true;
	}

	/**
	 * Sends a GET to localhost on the configured port with a 3000 ms timeout and redirects off.
	 * Any HTTP reply, whatever its status, counts as running; a connection or timeout exception
	 * yields false.
	 */
	public static boolean runTestConnect() {
		boolean isRun = false;

		HttpClient client = new HttpClient();
		client.setTimeout(3000);

		try {
			HttpMethod method = new GetMethod("http://localhost:"
					+ myiHomeConfig.getPort());
			method.setFollowRedirects(false);
			client.executeMethod(method);

			method.getResponseBody();

			method.releaseConnection();

			isRun = true;

		} catch (Exception e) {
			isRun = false;
		}

		return isRun;
	}

	/**
	 * Builds message resources for the configured locale first, because the encode type is read
	 * from them and stored on the config before setConfiguration and any path re-decoding use it.
	 */
	public void initialize() {
		_locale = myiHomeConfig.getLocale();

    MessageResourcesFactory.createResources(_locale);
    ENCODE_TYPE = getMessage("Encode.Type");
    myiHomeConfig.setEncodeType(ENCODE_TYPE);

		// The boolean result is not checked, so theme loading runs even if configuration failed.
		setConfiguration();

    try {
      // If the configured theme fails to load, the default theme is loaded and saved to the
      // config; if that also fails it is logged and startup continues.
      ThemeLoader.load(myiHomeConfig.getTheme(), _locale);
    } catch (Exception e) {
      log.info("theme = "+ myiHomeConfig.getTheme());
      try {
        ThemeLoader.load(myiHomeConfig.getDefaultTheme(), _locale);
        myiHomeConfig.updateTheme(myiHomeConfig.getDefaultTheme());
      } catch (Exception ee) {
        log.fatal("[initialize()]", ee);
        log.info("default theme = "+ myiHomeConfig.getDefaultTheme());
      }
    }
  }

	public void runDivAutoConvert() {

	}
	public void stopDivAutoConvert() {

	}

	/**
	 * Stores the theme name and language on the root context (language also as a session
	 * attribute) and replaces homeCache and templateCache with new empty maps, so cached home and
	 * template entries are dropped.
	 */
	public void runResetThemeLanguage(String theme, String language) {
		tomcat.setRootContextAttribute("themename", theme);

		tomcat.setRootContextSessionAttribute("language", language);

		tomcat.setRootContextAttribute("language", language);

		tomcat.setRootContextAttribute("homeCache", new HashMap());

		tomcat.setRootContextAttribute("templateCache", new HashMap());

	}

	/**
	 * Same as runResetThemeLanguage without touching the theme name.
	 */
	public void runResetLanguage(String language) {
		tomcat.setRootContextSessionAttribute("language", language);

		tomcat.setRootContextAttribute("language", language);

		tomcat.setRootContextAttribute("homeCache", new HashMap());

		tomcat.setRootContextAttribute("templateCache", new HashMap());

	}

	/**
	 * Always stores the theme name; when a "portal" attribute exists, its theme object for that
	 * name is also stored under "theme".
	 */
	public void runResetTheme(String theme) {
		tomcat.setRootContextAttribute("themename", theme);

		if (tomcat.getRootContextAttribute("portal") == null) {

			tomcat.setRootContextAttribute("themename", theme);

		} else {

			Portal portal = (Portal) tomcat.getRootContextAttribute("portal");

			tomcat.setRootContextAttribute("theme", portal.getTheme(theme));

			tomcat.setRootContextAttribute("themename", theme);
		}
	}


  /**
   * Configures the video, music and photo singletons, in that order, and publishes each on the
   * root context with a fresh empty cache. Each server gets its paths before setup, and the video
   * and music servers run setup before refreshWF; photoAlbums is reset to null so it is rebuilt
   * later.
   */
  public void resetServletContextAttribute() {
    long t1 = System.currentTimeMillis();

    VideoServer videoServer = VideoServer.getInstance();

    // The extension list is read from webapps/ROOT/xml/video.xml under the install path, the file
    // index.jsp names.
    videoServer.setSupportExtensionXML(
        myiHomeConfig.getInstallPath() + File.separator + "webapps"
        + File.separator + "ROOT" + File.separator + "xml" + File.separator + "video.xml");

    videoServer.setVideoPath(myiHomeConfig.getVideoPath());
    // The video server's iTunes XML path is the iTunes library file, the same one the music server reads.
    videoServer.setiTunesXMLPath(System.getProperty("user.home") + "/Music/iTunes/iTunes Music Library.xml");

    videoServer.setup();
    videoServer.refreshWF();

    tomcat.setRootContextAttribute("videoServer", videoServer);

    tomcat.setRootContextAttribute("videoCache", new HashMap());

    long t2 = System.currentTimeMillis();

    MusicServer musicServer = MusicServer.getInstance();
    musicServer.setSupportExtensionXML(
        myiHomeConfig.getInstallPath() + File.separator + "webapps"
        + File.separator + "ROOT" + File.separator + "application" + File.separator + "music"
        + File.separator + "xml" + File.separator + "audioext.xml");

    // the iTunes library file, as index.jsp sets it (getAudioPath() is the folder of its music)
    musicServer.setAudioPath(System.getProperty("user.home") + "/Music/iTunes/iTunes Music Library.xml");

    musicServer.setup();
    musicServer.refreshWF();

    tomcat.setRootContextAttribute("musicServer", musicServer);

    tomcat.setRootContextAttribute("musicCache", new HashMap());

    long t3 = System.currentTimeMillis();

    PhotoServer photoServer = PhotoServer.getInstance();
    photoServer.setPhotoPath(myiHomeConfig.getPhotoPath());
    photoServer.setExportPath(myiHomeConfig.getPhotoExportPath());
    photoServer.setThumbPath(myiHomeConfig.getPhotoThumbPath());
    // Export and thumb folders come from the same config paths that setConfiguration emptied at
    // startup.
    photoServer.setup();

    tomcat.setRootContextAttribute("photoServer", photoServer);

    tomcat.setRootContextAttribute("photoAlbums", null);

    long t4 = System.currentTimeMillis();

  }

}
