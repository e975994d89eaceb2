package cyranex.photo.win;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.upnpav.Media;
import cyranex.photo.Converter;
import cyranex.photo.Photo;
import cyranex.photo.PhotoServer;

/**
 * Photo backed by an attribute map or a UPnPAV media item
 *
 */
public class PhotoWin extends Photo {
	
	private static Log log = LogFactory.getLog(PhotoWin.class);
	
	private boolean _isUPnPAVMedia;

	private Map attrs;

	/**
	 * Constructor
	 */
	public PhotoWin() {
	}
	/**
	 * Constructor (UPnPAV media)
	 * @param media
	 */
	public PhotoWin(Media media) {
		String title = media.getTitle();
		attrs = new HashMap();
		attrs.put("isshortcut", "false");	
		attrs.put("name", media.getID());
		attrs.put("title", title);
		attrs.put("path", media.getURL());
		attrs.put("absolutepath", media.getURL());
		// The extension is the text after the last dot in the title. A title without a dot gives
		// the whole title.
		attrs.put("extension", title.substring(title.lastIndexOf(".") + 1, title.length()));				
		// Set this Photo is UPnPAV media
		_isUPnPAVMedia = true;
	}
	/**
	 * Constructor (attribute map)
	 * @param attrs
	 */
	public PhotoWin(Map attrs) {
		this.attrs = attrs;
		try {
			if(this.attrs.containsKey("oldname")) {
				// Delete earlier thumb
				String thumbname = this.attrs.get("oldname") + getLastModified() + ".jpg";
				File file = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator +thumbname);
				if(file.exists()) {
					file.delete();
				}
			}
		}
		catch (Exception e) {
		}
	}
	/**
	 * Query if this photo is UPnPAV compliant
	 */
	public boolean isUPnPAV() {
		return _isUPnPAVMedia;
	}
	/**
	 * Query if Media is a photo type
	 */
	public boolean isPhoto() {
		return true;
	}
	
	/**
	 * Get Last modified field
	 */
	public String getLastModified() {
		if(this.attrs.containsKey("lastmodified")) {
			return (String)this.attrs.get("lastmodified");
		}
		return "";
	}

	/**
	 * Get File path
	 */
	public String getFilePath() {
		if(this.attrs.containsKey("filepath")) {
			return (String)this.attrs.get("filepath");
		}
		return "";
	}

	/**
	 * Get Absolute path
	 */
	public String getAbsolutePath() {
		if(this.attrs.containsKey("absolutepath")) {
			return (String)this.attrs.get("absolutepath");
		}
		return "";
	}
	
	/**
	 * Generate Thumbnail file if it does not exist yet
	 */
	public void generateThumbFile() {
		try {
			Converter myconv = Converter.getInstance();
			myconv.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
			myconv.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());
			// Thumb file name from id and last modified
			String thumbname = getId() + getLastModified() + ".jpg";
			File file = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator +thumbname);
			if(file.exists() == false) {
				try {
					myconv.resizeThumbNail(getAbsolutePath(), file.getAbsolutePath());
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		catch (Exception e) {
			if(log.isErrorEnabled()) {
				log.error("[generateThumbFile()]", e);
			}
		}
	}
	/**
	 * Get Thumbnail path
	 * @param isConvertPhoto
	 */
	public String getThumbnailPath(boolean isConvertPhoto) {
		try {
			if(isUPnPAV()) {					
				String abpath = (String)this.attrs.get("path");
				// UPnP thumbnails are named after a hash of the whole URL plus its last segment
				// instead of id plus lastmodified, so URLs ending in the same name get separate files.
				File file = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbFileName(abpath));
				if(file.exists() == false) {
					try {
						Converter myconv = Converter.getInstance();
						myconv.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
						myconv.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());						 
						// The image is read from the media URL rather than a local path.
						myconv.resizeThumbNail(new URL(abpath), file.getAbsolutePath());
					}
					catch (Exception e) {
						if(log.isErrorEnabled()) {
							log.error("[getThumbnailPath()]", e);
						}
					}
				}
				return PhotoServer.getPath() + "/photo/thumb/" + file.getName();	
			}
			else {
				Converter myconv = Converter.getInstance();
				myconv.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
				myconv.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());

				// Thumb file name from id and last modified
				String thumbname = getId() + getLastModified() + ".jpg";
				File file = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator +thumbname);
				// When isConvertPhoto is false, the thumbnail URL is returned even when the file
				// does not exist yet.
				if(file.exists() == false && isConvertPhoto) {
					try {
						myconv.resizeThumbNail(getAbsolutePath(), file.getAbsolutePath());
					} 
					catch (Exception e) {
						if(log.isErrorEnabled()) {
							log.error("[getThumbnailPath(boolean isConvertPhoto)]", e);
						}
					}
				}
				return PhotoServer.getPath() + "/photo/thumb/" + thumbname;
			}
		}
		catch (Exception e) {
		}
		// Reached only when something above throws, for example a config read failure. It falls
		// back to the photo's own path.
		return getPath();
	}
	/**
	 * Get Thumbnail path
	 */
	public String getThumbnailPath() {
		try {
			if(isUPnPAV()) {
				String abpath = (String)this.attrs.get("path");
				File file = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbFileName(abpath));
				if(file.exists() == false) {
					try {
						Converter myconv = Converter.getInstance();
						myconv.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
						myconv.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());						 
						myconv.resizeThumbNail(new URL(abpath), file.getAbsolutePath());
					}
					catch (Exception e) {
						if(log.isErrorEnabled()) {
							log.error("[getThumbnailPath()]", e);
						}
					}
				}
				return PhotoServer.getPath() + "/photo/thumb/" + file.getName();	
			}
			else {
				// Thumb file name from id and last modified
				String thumbname = getId() + getLastModified() + ".jpg";
				File file = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbname);			
				if(file.exists() == false) {
					try {
						Converter myconv = Converter.getInstance();
						myconv.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
						myconv.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());
						myconv.resizeThumbNail(getAbsolutePath(), file.getAbsolutePath());
					} 
					catch (Exception e) {
						if(log.isErrorEnabled()) {
							log.error("[getThumbnailPath()]", e);
						}
					}
				}
				if(log.isInfoEnabled()) {
					log.info("thumbpath = " + PhotoServer.getPath() + "/photo/thumb/" + thumbname);
				}
				return PhotoServer.getPath() + "/photo/thumb/" + thumbname;
			}
		}
		catch (Exception e) {
			if(log.isErrorEnabled()) {
				log.error("[getThumbnailPath()]", e);
			}
		}
		return getPath();
	}

	/**
	 * Thumb file name from a hash of the URL and its last segment, kept inside the thumb folder
	 * @param abpath
	 */
	private static String thumbFileName(String abpath) {
		String name = abpath.substring(abpath.lastIndexOf("/") + 1).replace('\\', '_').replace(File.separatorChar, '_');
		return Integer.toHexString(abpath.hashCode()) + "_" + name;
	}

	/**
	 * Get Photo ID
	 */
	public String getId() {
		// The id is stored under the "name" attribute; setId overwrites it.
		if(attrs.containsKey("name")) {
			return attrs.get("name").toString();
		}
		return "";
	}
	/**
	 * Set Photo ID
	 * @param id
	 */
	public void setId(String id) {
		attrs.put("name", id);
	}
	/**
	 * Get Photo title
	 */
	public String getTitle() {
		if(attrs.containsKey("title")) {
			return (String)attrs.get("title");
		}
		return "";
	}
	/**
	 * Get all artist(s)
	 */
	public List getArtists() {
		return null;
	}
	
	/**
	 * Get Photo path
	 */
	public String getPath() {
		try {
			if(isUPnPAV()) {
				return (String)attrs.get("path");
			}
			else {
				// Local photos are addressed by id and not by file path, for example id "42" gives
				// "42.jpg".
				return getId() + ".jpg";
			}
		}
		catch (Exception e) {
		}
		return "";
	}

	/**
	 * Get filename of the Photo
	 */
	public String getImage() {
		if(attrs.containsKey("image")) {
			return (String)attrs.get("image");
		}
		return "";
	}
	/**
	 * Get description
	 */
	public String getDescription() {
		if(this.attrs.containsKey("description")) {
			return (String)this.attrs.get("description");
		}
		return "";
	}
	
	/**
	 * Get specific custom attribute by its key
	 */
	public String get(String key) {
		if(this.attrs.containsKey(key)) {
			return (String)this.attrs.get(key);
		}
		return null;
	}
	
	/**
	 * Get all attributes
	 */
	public Map getAttributes() {
		// Returns the internal map itself, so a caller's changes alter this photo.
		return this.attrs;
	}
	
	/**
	 * Query equality of the two Photo(s)
	 */
	public boolean equals(Photo photo) {
		// filepath
		if(getFilePath().equals(photo.getFilePath())) {
			// absolutepath
			if(getAbsolutePath().equals(photo.getAbsolutePath())) {
				// lastmodified
				if(getLastModified().equals(photo.getLastModified())) {
					return true;
				}
			}
		}
		return false;
	}
}
