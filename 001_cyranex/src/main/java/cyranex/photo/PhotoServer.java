/*
 * Gives the program one photo server per operating system and declares what that server must do,
 * from photo and ID caching to paths, image sizes, category lookup and conversion. getInstance
 * picks the Windows, Mac or Unix subclass from the os.name property and keeps it in a static
 * field, so later calls return the same object. The static helpers beside it hand out in-memory
 * photo IDs. They also read or write playback, zoom and background-music settings through
 * ConfigLoader, turning any configuration failure into a default or a silent no-op.
 */
package cyranex.photo;

import java.io.File;
import java.util.List;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.photo.mac.PhotoServerMac;
import cyranex.photo.unix.PhotoServerUnix;
import cyranex.photo.win.PhotoServerWin;

public abstract class PhotoServer {

	public static PhotoCategoryFilter pCatFilter = new PhotoCategoryFilter();
	
	/**
	 * Null until setPath is called; getPath returns whatever was last stored.
	 */
	private static String rootpath;
	/**
	 * Read once when the class loads, so the branch getInstance takes stays the same for the life
	 * of the process.
	 */
	private static String os = System.getProperty("os.name");

	private static PhotoServerWin photoserverwin =    null;
	private static PhotoServerUnix photoserverunix =  null;
	private static PhotoServerMac photoservermac = 	  null;
	

	public static PhotoServer getInstance(){
		
		// A prefix test, not a contains test: a value beginning "Windows" lowercases to one
		// starting with "win", "Mac OS X" to one starting with "mac", and anything else, such as
		// "Linux", falls to the Unix server.
		if( os.toLowerCase().indexOf("win")==0 ){
			// Created on the first call only; since os is fixed, at most one of the three fields
			// is ever filled.
			if( photoserverwin==null )
				photoserverwin = new PhotoServerWin();
			return photoserverwin;
		}
		else if( os.toLowerCase().indexOf("mac")==0 ){
			if( photoservermac==null )
				photoservermac = new PhotoServerMac();
			return photoservermac;
		}
		else{
			if( photoserverunix==null )
				photoserverunix = new PhotoServerUnix();
			return photoserverunix;
		}		
	}

	public abstract void initCachedPhoto();

	public abstract String getNewPhotoID();

	public abstract String getCachedPhotoID(String mtime);

	public abstract void addCachedPhoto(Photo photo);

	public abstract boolean saveCachedPhoto(List photoList);

	public abstract List getAllPhotos();

	public abstract void setDefaultMusicPath(String path);

	public abstract String getDefaultMusicPath();

	public abstract void setPhotoPath(String srcPath);

	public abstract void setPhotoAlbumXML(String photoAlbumPath);

	public abstract void setIphotoAlbumDataXML(String path);

	public abstract void setPhotoDest(String destPath);

	public abstract void setExportPath(String exportPath);

	public abstract String getExportPath();

	public abstract void setThumbPath(String thumbPath);

	public abstract String getThumbPath();

	public abstract void setSupportExtension(List supportExtension);

	public abstract void setLanguage(List lang);

	public abstract void setOrigMaxWidth(int maxWidth);

	public abstract void setOrigMaxHeight(int maxHeight);

	public abstract int getOrigMaxWidth();

	public abstract int getOrigMaxHeight();

 	public abstract void setOrigQuality(int quality);

	public abstract void setThumbMaxWidth(int maxWidth);

	public abstract void setThumbMaxHeight(int maxHeight);

	public abstract void setThumbQuality(int quality);

	public abstract boolean tidyPhotoFolders();

	public abstract void setup();

	public abstract void addPhotoCategory(PhotoCategory pc);

	public abstract PhotoCategory getPhotoCategory(String id);

	public abstract PhotoCategory getCachedPhotoCategory(String id);

	public abstract List getPhotoCategories();

	public abstract List getSortedPhotoCategories();

	public abstract Photo getPhoto(String id);

	public abstract List getPhotos();

	public abstract List getSortedPhotos();

	public abstract List getRandomPhotos();

	public abstract List findPhotos(String keyword);

	public abstract List findPhotosByTitle(String keyword);

	public abstract String getBackgroundMusic(String path);

	public abstract int getAlbumInterval(String path);

	public abstract String getPlayList(String path);

	public abstract void convertPhoto(String origFilename, String destFilename);

	public abstract boolean enableScaling();

	public abstract int getTransitionEffect();

	public abstract void UpdateAlbumXML();

	public static String getMediaServiceAlbum() {
		return "";
	}
	
	private static MediaServer _mediaServer;

	/**
	 * Counts from zero in memory only, so IDs restart at "0" each time the class is loaded.
	 */
	private static int photoid = 0;

	/**
	 * Synchronized so two callers never get the same number; the post-increment returns the old
	 * value, giving "0", "1", "2" and so on.
	 */
	public static synchronized String getPhotoID() {
		return String.valueOf(photoid++);
	}

	public static void setPath(String path) {
		rootpath = path;
	}

	public static String getPath() {
		return rootpath;
	}

	public static void setPlayRandom (boolean flag) {
		// A failure reading or updating the configuration is swallowed, leaving the stored flag as
		// it was.
		try {
			ConfigLoader.getConfig().updatePhotoPlayRandom(flag);
		}
		catch (Exception ex) {
		}
	}

	public static boolean isPlayRandom () {
		try{
			return ConfigLoader.getConfig().isPhotoPlayRandom();
		}
		catch(Exception ex) { }
		return false;
	}

	public static void setZoomMethod(String method) {
		try{
			ConfigLoader.getConfig().updatePhotoZoomMethod(method);
			// exported photos depend on the zoom method, so drop them
			File file = new File(ConfigLoader.getConfig().getPhotoExportPath());
			// Only plain files directly in the export folder are removed and subfolders stay; if
			// the update above throws, nothing is deleted, and a path that is not a directory
			// makes listFiles return null, whose exception is swallowed too.
			if (file.exists()){
				File f[] = file.listFiles();
				for (int i=0,size=f.length; i<size; i++){
					if (f[i].isFile()){
						// The result of delete is ignored, so a file that cannot be removed is
						// kept.
						f[i].delete();
					}
				}
			}
		}
		catch(Exception ex) {
		}
	}

	public static String getZoomMethod() {
		try{
			return ConfigLoader.getConfig().getPhotoZoomMethod();
		}
		catch(Exception ex) { }
		return "fittoscreen";
	}

	public static void setBackgroundMusic(String file) {
		try{
			ConfigLoader.getConfig().updateBackgroundMusic(file);
		}
		catch (Exception ex) {
		}
	}

	public static String getBackgroundMusic() {
		String rv=null;
		try{
			rv = ConfigLoader.getConfig().getBackgroundMusic();
		}
		catch (Exception ex) {
		}
		// Stays null when the configuration call throws.
		return rv;
	}

}
