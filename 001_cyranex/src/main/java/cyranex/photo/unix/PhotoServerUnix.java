/*
 * Keeps a Unix photo server's state: configured folders, resize limits, a root category built over
 * the photo folder, and a cache mapping each photo's absolute path to its numeric id.
 * initCachedPhoto loads that cache from the HSQLDB photo table. getCachedPhotoID reloads it
 * whenever the thumbnail folder's modification time changes. addCachedPhoto extends it in memory
 * with ids from getNewPhotoID, and the saveCachedPhoto methods write entries to the database, a
 * serialized file or an XML file. setup must run before any category or photo lookup, since those
 * all go through mainphotocat, which only setup creates.
 */
package cyranex.photo.unix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.hsql.HSQLDB;
import cyranex.photo.Converter;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoFilter;
import cyranex.photo.PhotoServer;

public class PhotoServerUnix extends PhotoServer {
	private static Log log = LogFactory.getLog(PhotoServerUnix.class);

	private PhotoFilter pFilter = null;
	/**
	 * Converter.getInstance() gives one shared converter whose settings other callers also change,
	 * so convertPhoto pushes this server's size limits onto it immediately before each resize.
	 */
	private Converter pserver = Converter.getInstance();
	private String photopath;
	private String photoalbumxml;
	private String photodest;
	private String exportpath;
	private String thumbpath;
	private String defaultMusicPath = "";

	private int origMaxWidth = 720;
	private int origMaxHeight = 480;
	private int origQuality = 80;

	private int thumbMaxWidth = 63;
	private int thumbMaxHeight = 42;
	private int thumbQuality = 80;

	/**
	 * Highest id handed out or loaded so far; getNewPhotoID pre-increments it and initCachedPhoto
	 * only ever raises it.
	 */
	private long _photo_max_id = 0;
	/**
	 * Thumbnail folder modification time taken at the last cache load; getCachedPhotoID compares
	 * against it to decide whether to reload.
	 */
	private long _thumbFolderLastmodified = 0;

	List supportExtension = new ArrayList();
	List langlist = new ArrayList();

	private PhotoCategoryUnix mainphotocat;

	/**
	 * Absolute path to id string, both as strings.
	 */
	private HashMap photoids = new HashMap(500);
	/**
	 * Category name to PhotoCategory, filled by addPhotoCategory and emptied by setup.
	 */
	private HashMap photocats = new HashMap(100);

	/**
	 * Configuration failures are swallowed, so the paths stay null until the setters provide them.
	 */
	public PhotoServerUnix() {
		try {
			photopath = ConfigLoader.getConfig().getPhotoPath();
			photoalbumxml = ConfigLoader.getConfig().getPhotoAlbumXML();
			photodest = ConfigLoader.getConfig().getPhotoDestPath();
			exportpath = ConfigLoader.getConfig().getPhotoExportPath();
			thumbpath = ConfigLoader.getConfig().getPhotoThumbPath();
		} catch (Exception e) {
		}
	}

	public void initCachedPhoto() {
		Statement stmt = null;
		Connection conn = null;
		// A copy is taken before clearing so in-memory entries not yet in the database can be
		// merged back afterwards.
		HashMap previous = new HashMap(photoids);
		try {
			photoids.clear();
			conn = HSQLDB.getConnection();
			stmt = conn.createStatement();
			ResultSet profileSet = stmt.executeQuery("SELECT id, path FROM photo");
			while (profileSet.next()) {
				photoids.put(profileSet.getString("path"), profileSet.getString("id"));
			}
			// Entries added since the last load but not yet saved are kept
			previous.keySet().removeAll(photoids.keySet());
			// Database rows win for paths present in both: previous {a:7, b:9} with table {a:3}
			// gives {a:3, b:9}.
			photoids.putAll(previous);
			ResultSet resultSet = stmt.executeQuery("SELECT MAX(id) FROM photo");
			if (resultSet.next()) {
				// Taking the maximum keeps ids already issued but not yet saved from being reused:
				// table max 40 with in-memory 42 stays 42.
				_photo_max_id = Math.max(_photo_max_id, resultSet.getLong(1));
			}

			// Stamped after loading, so only a later change to the folder triggers another reload.
			_thumbFolderLastmodified = (new File(thumbpath)).lastModified();

			resultSet.close();
			stmt.close();
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[initCachedPhoto()]", e);
			}

			// remove the old cache files
			try {
				// Any load failure also deletes thumb.xml and thumb.obj from photodest, so those
				// written caches are not used alongside a failed load.
				File photo = new File(photodest + File.separator + "thumb.xml");
				if (photo.exists()) {
					photo.delete();
					photo = null;
				}

				photo = new File(photodest + File.separator + "thumb.obj");
				if (photo.exists()) {
					photo.delete();
					photo = null;
				}
			} catch (Exception e1) {

			}
		} finally {
			try {
				// conn is null if getConnection failed; the resulting exception is caught here.
				conn.close();
			} catch (Exception ex2) {

			}
		}
	}

	/**
	 * Example: with the max at 42 this returns "43" and leaves the max at 43.
	 */
	public String getNewPhotoID() {
		return String.valueOf(++_photo_max_id);
	}

	public String getCachedPhotoID(String absolutePath) {
		// File.lastModified returns 0 for a missing folder, so a folder that stays missing causes
		// no reload.
		if (_thumbFolderLastmodified != (new File(thumbpath)).lastModified()) {
			initCachedPhoto();
		}

		return (String) photoids.get(absolutePath);
	}

	public void addCachedPhoto(Photo p) {
		photoids.put(p.getAbsolutePath(), p.getId());
	}

	/**
	 * Inserts one row per photo with auto-commit on, so rows inserted before a failure stay
	 * committed while the method returns false. Each element must be a PhotoUnix with a numeric id
	 * and lastmodified, or the cast or parse throws and the method stops there.
	 */
	public synchronized boolean saveCachedPhoto(List ps) {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = HSQLDB.getConnection();
			conn.setAutoCommit(true);
			stmt = conn.prepareStatement("INSERT INTO photo (id, path, lastmodified) VALUES (?, ?, ?)");
			int totalphoto = ps.size();
			for (int i = 0; i < totalphoto; i++) {
				PhotoUnix unix_p = (PhotoUnix) ps.get(i);

				stmt.setLong(1, Long.parseLong(unix_p.getId()));
				stmt.setString(2, unix_p.get("filepath"));
				// getLastModified returns "" when the key is absent, which makes parseLong throw.
				stmt.setLong(3, Long.parseLong(unix_p.getLastModified()));
				stmt.executeUpdate();
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (log.isErrorEnabled()) {
				log.error("[saveCachedPhoto()]", e);
			}
		} finally {
			try {
				// stmt and conn may be null if setup failed; those close errors are ignored.
				stmt.close();
			} catch (Exception ex1) {

			}
			try {
				conn.close();
			} catch (Exception ex2) {

			}
		}
		return false;

	}

	/**
	 * use obj to save
	 */
	public synchronized boolean saveCachedPhoto1() {
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(photodest + File.separator + "thumb.obj");
			ObjectOutputStream oout = new ObjectOutputStream(fout);
			oout.writeObject(photoids);
			oout.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (log.isErrorEnabled()) {
				log.error("[saveCachedPhoto()]", e);
			}
		} finally {
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Exception ex2) {

			}
		}
		return false;
	}

	/**
	 * use xml to save
	 */
	public synchronized boolean saveCachedPhoto() {
		FileWriter fw = null;

		try {

			Document document = DocumentHelper.createDocument();
			Element thumb_rate = document.addElement("media");

			Iterator entry = photoids.keySet().iterator();
			String absolutePath = "";
			while (entry.hasNext()) {
				absolutePath = (String) entry.next();

				Element thumb = thumb_rate.addElement("photo");
				thumb.addAttribute("path", absolutePath);
				thumb.addAttribute("id", (String) photoids.get(absolutePath));

			}

			OutputFormat format = OutputFormat.createPrettyPrint();
			fw = new FileWriter(photodest + File.separator + "thumb.xml");
			XMLWriter writer = new XMLWriter(fw, format);
			writer.write(document);
			writer.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (log.isErrorEnabled()) {
				log.error("[saveCachedPhoto()]", e);
			}
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (Exception ex2) {

			}
		}

		return false;
	}

	public void setDefaultMusicPath(String defaultMusicPath) {
		this.defaultMusicPath = defaultMusicPath;
	}

	public String getDefaultMusicPath() {
		return this.defaultMusicPath;
	}

	public void setPhotoPath(String path) {
		// The argument must be non-null; surrounding whitespace is dropped.
		this.photopath = path.trim();
	}

	public void setPhotoAlbumXML(String path) {
		this.photoalbumxml = path.trim();
	}
	
	public void UpdateAlbumXML()
	{
		
	}

	public void setIphotoAlbumDataXML(String path) {

	}

	public void setPhotoDest(String path) {
		this.photodest = path.trim();
	}

	public String getExportPath() {
		return this.exportpath;
	}

	public void setExportPath(String path) {
		this.exportpath = path.trim();
	}

	public String getThumbPath() {
		return this.thumbpath;
	}

	public void setThumbPath(String path) {
		this.thumbpath = path.trim();
	}

	public void setSupportExtension(List extlist) {
		this.supportExtension = extlist;
	}

	public void setLanguage(List langlist) {
		this.langlist = langlist;
	}

	public int getOrigMaxWidth() {
		return this.origMaxWidth;
	}

	/**
	 * A changed width deletes every regular file directly inside exportpath; subfolders and their
	 * contents are kept, and listFiles returning null (not a directory) skips deletion. Setting
	 * the same value deletes nothing.
	 */
	public void setOrigMaxWidth(int origMaxWidth) {
		if (origMaxWidth != this.origMaxWidth) {
			File exportfile = new File(this.exportpath);
			File[] files = exportfile.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						files[i].delete();
					}
				}
			}
		}
		this.origMaxWidth = origMaxWidth;
	}

	public int getOrigMaxHeight() {
		return this.origMaxHeight;
	}

	/**
	 * Same deletion rule as setOrigMaxWidth, applied when the height changes.
	 */
	public void setOrigMaxHeight(int origMaxHeight) {
		if (origMaxHeight != this.origMaxHeight) {
			File exportfile = new File(this.exportpath);
			File[] files = exportfile.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						files[i].delete();
					}
				}
			}
		}
		this.origMaxHeight = origMaxHeight;
	}

	public void setOrigQuality(int quality) {
		this.origQuality = quality;
	}

	public void setThumbMaxWidth(int thumbMaxWidth) {
		this.thumbMaxWidth = thumbMaxWidth;
	}

	public void setThumbMaxHeight(int thumbMaxHeight) {
		this.thumbMaxHeight = thumbMaxHeight;
	}

	public void setThumbQuality(int quality) {
		this.thumbQuality = quality;
	}

	public void addPhotoCategory(PhotoCategory pc) {
		photocats.put(pc.getName(), pc);
	}

	/**
	 * The filter is created once and reused across calls. The id cache is loaded before the root
	 * category is built from photopath, so it is already filled when PhotoCategoryUnix receives
	 * this server.
	 */
	public void setup() {
		if (pFilter == null) {
			pFilter = new PhotoFilter();
		}
		photocats.clear();
		initCachedPhoto();
		File f = new File(photopath);
		mainphotocat = new PhotoCategoryUnix(pFilter, f, this);
	}

	public PhotoCategory getPhotoCategory(String id) {
		// "main" is an alias for the root category alongside its real name.
		if (id.equals("main") || id.equals(mainphotocat.getName())) {
			return mainphotocat;
		}
		// Registered categories are checked first, then the root's tree is searched; the result
		// may still be null.
		PhotoCategory childPhotoCategory = (PhotoCategory) photocats.get(id);
		if (childPhotoCategory == null) {
			childPhotoCategory = mainphotocat.findPhotoCategoryByID(id);
		}
		return childPhotoCategory;
	}

	/**
	 * Unlike getPhotoCategory, only the root and registered categories are checked; no tree
	 * search.
	 */
	public PhotoCategory getCachedPhotoCategory(String id) {
		if (id.equals("main") || id.equals(mainphotocat.getName())) {
			return mainphotocat;
		}
		if (photocats.containsKey(id)) {
			return (PhotoCategory) photocats.get(id);
		}
		return null;
	}

	public List getPhotoCategories() {
		return mainphotocat.getPhotoCategories(true);
	}

	public List getSortedPhotoCategories() {
		return mainphotocat.getSortedPhotoCategories();
	}

	public Photo getPhoto(String id) {
		return mainphotocat.findPhotoByID(id);
	}

	public List getPhotos() {
		return mainphotocat.getPhotos(true);
	}

	/**
	 * Result order: the root's own sorted photos, then each category's sorted photos in the order
	 * getPhotoCategories(true) lists the categories.
	 */
	public List getSortedPhotos() {
		List allp = new ArrayList();
		allp = mainphotocat.getSortedPhotos();
		List pcats = mainphotocat.getPhotoCategories(true);
		Iterator i = pcats.iterator();
		PhotoCategory pc = null;
		while (i.hasNext()) {
			pc = (PhotoCategory) i.next();
			allp.addAll(pc.getSortedPhotos());
		}
		return allp;
	}

	public List getRandomPhotos() {
		return mainphotocat.getRandomPhotos(true);
	}

	public List findPhotos(String value) {
		return mainphotocat.findPhotos(value);
	}

	public List findPhotosByTitle(String value) {
		return mainphotocat.findPhotos(value);
	}

	public List getAllPhotos() {
		return mainphotocat.getPhotos(true);
	}

	public String getBackgroundMusic(String c) {
		return null;
	}

	/**
	 * @param c
	 *            container
	 */
	public int getAlbumInterval(String c) {
		// Returns the interval attribute of the first child of the album XML root whose name
		// equals c, defaulting to 5. "main" maps to the root category's name. A missing file, a
		// parse error, a missing interval or a non-numeric interval all give 5.
		java.io.File f = new java.io.File(this.photoalbumxml);
		String interval = "5";
		if (f.exists()) {
			try {
				if (c.equals("main")) {
					c = mainphotocat.getName();
				} else if (c.startsWith("_tmp_")) {
					// Strips the five-character "_tmp_" prefix: "_tmp_Trips" becomes "Trips".
					c = c.substring(5);
				}

				SAXReader saxReader = new SAXReader();
				// do not resolve external entities or DTDs
				saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document document = null;

				document = saxReader.read(f);
				Element root = document.getRootElement();
				for (int i = 0, size = root.nodeCount(); i < size; i++) {
					Node node = root.node(i);

					if (node instanceof Element) {
						Element e = (Element) node;
						String name = e.attributeValue("name");
						// A child element without a name attribute throws here, ending the search
						// with the default still in place.
						if (name.equals(c)) {
							interval = e.attributeValue("interval");
							break;
						}
					}
				}
			} catch (Exception e) {
				System.out.println("PhotoServerWin:getAlbumInterval(String) e = " + e);
			}
		}

		try {
			return Integer.parseInt(interval);
		} catch (Exception ex) {
		}
		return 5;
	}

	/**
	 * The container argument is ignored; every album gets the configured background music, or ""
	 * if the configuration cannot be read.
	 */
	public String getPlayList(String c) {
		try {
			return ConfigLoader.getConfig().getBackgroundMusic();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * mkdir creates one level only, so each parent is created first: photodest before
	 * photodest/photo and thumbpath before thumbpath/photo. mkdir's own result is not checked;
	 * false comes only from an exception.
	 */
	public boolean tidyPhotoFolders() {
		try {
			File exportfolder = new File(this.photodest);
			File exportfile = new File(this.exportpath);
			File thumbfile = new File(this.thumbpath);
			File exportfilecopy = new File(this.photodest + "/photo");
			File thumbfilecopy = new File(this.thumbpath + "/photo");

			if (!exportfolder.exists()) {
				exportfolder.mkdir();
			}

			if (!exportfile.exists()) {
				exportfile.mkdir();
			}

			if (!thumbfile.exists()) {
				thumbfile.mkdir();
			}

			if (!exportfilecopy.exists()) {
				exportfilecopy.mkdir();
			}

			if (!thumbfilecopy.exists()) {
				thumbfilecopy.mkdir();
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Any resize failure is swallowed, leaving destpath absent or as it was.
	 */
	public void convertPhoto(String srcpath, String destpath) {
		try {
			pserver.setOrigMaxWidth(this.origMaxWidth);
			pserver.setOrigMaxHeight(this.origMaxHeight);
			pserver.resize(srcpath, destpath);
		} catch (Exception e) {
		}
	}

	/**
	 * Falls back to true when the configuration cannot be read.
	 */
	public boolean enableScaling() {
		try {
			return ConfigLoader.getConfig().isScalePhoto();
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Falls back to effect 0 when the configuration cannot be read.
	 */
	public int getTransitionEffect() {
		try {
			return ConfigLoader.getConfig().getSlideTransEffect();
		} catch (Exception e) {
		}
		return 0;
	}
}
