/*
 * Represents one photo backed by a string attribute map. The photo is either a local file,
 * described by keys such as name, filepath, absolutepath and lastmodified, or a UPnP AV media item
 * whose URL serves as both its path and its absolute path. Most getters return "" for a missing
 * key, while get returns null. Thumbnails are JPEG files in the configured thumbnail folder, built
 * on demand through the shared Converter and returned as web paths under PhotoServer.getPath().
 */
package cyranex.photo.unix;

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

public class PhotoUnix extends Photo {
	private static Log log = LogFactory.getLog(PhotoUnix.class);

	/**
	 * Stored as given by the Map constructor and returned as-is by getAttributes, so changes made
	 * by the caller and by this object are shared.
	 */
	private Map attrs;
	private boolean _isUPnPAVMedia;

	public PhotoUnix() {

	}

	public PhotoUnix(Media media) {
		String title = media.getTitle();
		attrs = new HashMap();
		attrs.put("isshortcut", "false");
		attrs.put("name", media.getID());
		attrs.put("title", title);
		attrs.put("path", media.getURL());
		attrs.put("absolutepath", media.getURL());
		// The extension is the text after the last dot: "beach.png" gives "png"; a title without a
		// dot gives the whole title, since lastIndexOf returns -1.
		attrs.put("extension", title.substring(title.lastIndexOf(".") + 1, title.length()));
		_isUPnPAVMedia = true;
	}

	public PhotoUnix(Map ha) {
		attrs = ha;

		try {
			if (this.attrs.containsKey("oldname")) {
				// Deletes the thumbnail that the old name produced under the id-plus-lastmodified
				// naming used by generateThumbFile, so a renamed photo does not keep a stale file;
				// all errors are ignored.
				String thumbname = this.attrs.get("oldname") + getLastModified() + ".jpg";
				File thumbfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbname);
				if (thumbfile.exists()) {
					thumbfile.delete();
				}
			}
		} catch (Exception e) {
		}
	}

	public boolean isUPnPAV() {
		return this._isUPnPAVMedia;
	}

	public boolean isPhoto() {
		return true;
	}

	public String getLastModified() {
		if (attrs.containsKey("lastmodified")) {
			return (String) attrs.get("lastmodified");
		} else {
			return "";
		}
	}

	public String getFilePath() {
		if (attrs.containsKey("filepath")) {
			return (String) attrs.get("filepath");
		} else {
			return "";
		}
	}

	public String getAbsolutePath() {
		if (attrs.containsKey("absolutepath")) {
			return (String) attrs.get("absolutepath");
		} else {
			return "";
		}
	}

	/**
	 * Builds the thumbnail only if it is missing: id "43" with lastmodified "1700" gives
	 * 431700.jpg, so a changed lastmodified yields a new file.
	 */
	public void generateThumbFile() {
		try {
			Converter pserver = Converter.getInstance();
			pserver.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
			pserver.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());
			String thumbname = this.getId() + getLastModified() + ".jpg";
			File thumbfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbname);

			if (!thumbfile.exists()) {
				try {
					pserver.resizeThumbNail(this.getAbsolutePath(), thumbfile.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[generateThumbFile()]", e);
			}
		}
	}

	/**
	 * Media items always get a thumbnail built if missing, while local files only do so when
	 * isConvertPhoto is true. The web path is returned whether or not the file exists. Any outer
	 * failure, such as unreadable configuration, returns getPath() instead.
	 */
	public String getThumbnailPath(boolean isConvertPhoto) {
		try {
			if (isUPnPAV()) {
				// Media thumbnails are named after a hash of the whole URL plus its last segment
				// instead of the id, so URLs ending in the same file name get separate thumbnails.
				String urlpath = (String) attrs.get("path");
				File thumbFile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator
						+ Integer.toHexString(urlpath.hashCode()) + "_" + urlpath.substring(urlpath.lastIndexOf("/") + 1));
				if (!thumbFile.exists()) {
					try {
						Converter pserver = Converter.getInstance();
						pserver.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
						pserver.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());
						pserver.resizeThumbNail(new URL(urlpath), thumbFile.getAbsolutePath());
					} catch (Exception e) {
						if (log.isErrorEnabled()) {
							log.error("[getThumbnailPath()]", e);
						}
					}
				}
				// The web path reuses the local file name, so the folder must be served under
				// /photo/thumb/.
				return PhotoServer.getPath() + "/photo/thumb/" + thumbFile.getName();
			}

			Converter pserver = Converter.getInstance();
			pserver.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
			pserver.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());
			String thumbname = this.getId() + getLastModified() + ".jpg";
			File thumbfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbname);

			if (!thumbfile.exists() && isConvertPhoto) {
				try {
					pserver.resizeThumbNail(this.getAbsolutePath(), thumbfile.getAbsolutePath());
				} catch (Exception e) {
					if (log.isErrorEnabled()) {
						log.error("[getThumbnailPath(boolean isConvertPhoto)]", e);
					}
				}
			}
			return PhotoServer.getPath() + "/photo/thumb/" + thumbname;
		} catch (Exception e) {
			return getPath();
		}
	}

	/**
	 * Behaves like getThumbnailPath(true), but also logs the resulting path at info level and logs
	 * outer failures before falling back to getPath().
	 */
	public String getThumbnailPath() {
		try {
			if (isUPnPAV()) {
				String urlpath = (String) attrs.get("path");
				File thumbFile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator
						+ Integer.toHexString(urlpath.hashCode()) + "_" + urlpath.substring(urlpath.lastIndexOf("/") + 1));
				if (!thumbFile.exists()) {
					try {
						Converter pserver = Converter.getInstance();
						pserver.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
						pserver.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());
						pserver.resizeThumbNail(new URL(urlpath), thumbFile.getAbsolutePath());
					} catch (Exception e) {
						if (log.isErrorEnabled()) {
							log.error("[getThumbnailPath()]", e);
						}
					}
				}
				return PhotoServer.getPath() + "/photo/thumb/" + thumbFile.getName();
			}

			String thumbname = this.getId() + getLastModified() + ".jpg";
			File thumbfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbname);

			if (!thumbfile.exists()) {
				try {
					Converter pserver = Converter.getInstance();
					pserver.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
					pserver.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());
					pserver.resizeThumbNail(this.getAbsolutePath(), thumbfile.getAbsolutePath());
				} catch (Exception e) {
					if (log.isErrorEnabled()) {
						log.error("[getThumbnailPath()]", e);
					}
				}
			}
			if (log.isInfoEnabled()) {
				log.info("thumbpath = " + PhotoServer.getPath() + "/photo/thumb/" + thumbname);
			}
			return PhotoServer.getPath() + "/photo/thumb/" + thumbname;
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getThumbnailPath()]", e);
			}
			return getPath();
		}
	}

	/**
	 * The id lives under the name key; toString accepts non-string values placed there through the
	 * shared map.
	 */
	public String getId() {
		if (attrs.containsKey("name")) {
			return attrs.get("name").toString();
		} else {
			return "";
		}
	}

	public void setId(String id) {
		attrs.put("name", id);
	}

	public String getTitle() {
		if (attrs.containsKey("title")) {
			return (String) attrs.get("title");
		} else {
			return "";
		}
	}

	public List getArtists() {
		return null;
	}

	/**
	 * Media items answer with their URL; local photos with id plus .jpg, for example "43.jpg".
	 */
	public String getPath() {
		try {
			if (isUPnPAV()) {
				return (String) attrs.get("path");
			}
			return getId() + ".jpg";
		} catch (Exception e) {
			return "";
		}
	}

	public String getImage() {
		if (attrs.containsKey("image")) {
			return (String) attrs.get("image");
		} else {
			return "";
		}
	}

	public String getDescription() {
		if (attrs.containsKey("description")) {
			return (String) attrs.get("description");
		} else {
			return "";
		}
	}

	/**
	 * Returns null rather than "" for a missing key, unlike the named getters.
	 */
	public String get(String key) {
		if (attrs.containsKey(key)) {
			return (String) attrs.get(key);
		} else {
			return null;
		}
	}

	public Map getAttributes() {
		return attrs;
	}

	/**
	 * Taking a Photo parameter makes this an overload, not an override of Object.equals, so it
	 * applies only to calls with a Photo-typed argument. The id and title are not compared.
	 */
	public boolean equals(Photo p) {
		if (this.getFilePath().equals(p.getFilePath()) && this.getAbsolutePath().equals(p.getAbsolutePath())
				&& this.getLastModified().equals(p.getLastModified())) {
			return true;
		} else {
			return false;
		}
	}
}
