package cyranex.photo.win;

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

public class PhotoServerWin extends PhotoServer {
	private static Log log = LogFactory.getLog(PhotoServerWin.class);
	
	private PhotoFilter pFilter = null;

	private Converter pserver = Converter.getInstance();
	// Photo settings
	private String photopath;
	private String photoalbumxml;
	private String photodest;
	private String exportpath;
	private String thumbpath;

	private String  defaultMusicPath = "";
	// Export JPEG image dimension and quality 
	private int origMaxWidth  = 720;
	private int origMaxHeight = 480;
	private int origQuality   = 80;

	// Export thumbnail image dimension and quality 
	private int thumbMaxWidth  = 63;
	private int thumbMaxHeight = 42;
	private int thumbQuality   = 80;

	private long _photo_max_id = 0, _thumbFolderLastmodified = 0;
	
	List supportExtension = new ArrayList();	
	List langlist = new ArrayList();
	private PhotoCategoryWin mainphotocat;
	private HashMap photoids = new HashMap(500);  // path -> id	
	private HashMap photocats = new HashMap(100); // id -> photocat
	/**
	 * Constructor
	 */
	public PhotoServerWin() {
		try {
			photopath = ConfigLoader.getConfig().getPhotoPath();
			photoalbumxml = ConfigLoader.getConfig().getPhotoAlbumXML();
			photodest = ConfigLoader.getConfig().getPhotoDestPath();
			exportpath = ConfigLoader.getConfig().getPhotoExportPath();
			thumbpath = ConfigLoader.getConfig().getPhotoThumbPath();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Initialize Cached Photo id/path hashtable
	 */
	public void initCachedPhoto() {
		Connection conn = null;	
		ResultSet rs;
		HashMap previous = new HashMap(photoids);
		try {
			// Init Photoids hash table
			photoids.clear();
			conn = HSQLDB.getConnection();
			Statement stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT id, path FROM photo");
			while(rs.next()) {
				photoids.put(rs.getString("path"), rs.getString("id"));
			}
			// Entries added since the last load but not yet in the database are kept
			previous.keySet().removeAll(photoids.keySet());
			photoids.putAll(previous);
			// Runs on the same Statement after the first query, so the earlier ResultSet is closed
			// by JDBC and only this one is closed explicitly.
			rs = stmt.executeQuery("SELECT MAX(id) FROM photo");
			if(rs.next()) {
				_photo_max_id = Math.max(_photo_max_id, rs.getLong(1));
			}
			File file = new File(thumbpath);
			_thumbFolderLastmodified = file.lastModified();
			rs.close();
			stmt.close();
		} 
		catch (Exception e) {
			// If the database load fails, the file-based copies of the map are deleted so that a
			// stale thumb.xml or thumb.obj is not taken as current.
			if(log.isErrorEnabled()) {
				log.error("[initCachedPhoto()]", e);
			}
			try {
				File file = new File(photodest + File.separator + "thumb.xml");
				if(file.exists()) {
					file.delete();
				}
				file = new File(photodest + File.separator + "thumb.obj");
				if(file.exists()) {
					file.delete();
				}
			}
			catch (Exception e2) {
			}
		}
		finally {
			try {
				// conn stays null when getConnection throws; the resulting exception is swallowed
				// here.
				conn.close();
			}
			catch (Exception e) {	
			}
		}
	}
	/**
	 * Get new photo id
	 * @return
	 */
	public String getNewPhotoID() {
		// Ids count up from the highest id read by initCachedPhoto, so each call returns one more
		// than the last. With MAX(id) = 41 the next calls give "42", then "43". Nothing here
		// persists the counter; a reload keeps the higher of the counter and MAX(id), so ids
		// already issued are not reissued.
		return String.valueOf(++_photo_max_id);
	}

	/**
	 * Get cached photo id by path
	 * @param path
	 * @return
	 */
	public String getCachedPhotoID(String path) {
		File file = new File(thumbpath);
		// The thumbnail folder's modification time works as a cheap change marker. When it differs
		// from the value taken at the last load, the whole path/id map and max id are reloaded
		// from the database before the lookup.
		if(_thumbFolderLastmodified != file.lastModified()) {
			// folder changes detected
			initCachedPhoto();
		}
		return (String)photoids.get(path);
	}
	/**
	 * Add Cached Photo; id/path Hashtable
	 * @param photo
	 */
	public void addCachedPhoto(Photo photo) {
		photoids.put(photo.getAbsolutePath(), photo.getId());
	}
	/** 
	 * Save cached photos into the database
	 * @param photolist
	 * @return
	 */
	public synchronized boolean saveCachedPhoto(List photolist) {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = HSQLDB.getConnection();			
			// Auto-commit is on, so each row is committed as soon as it is inserted. A failure
			// partway through leaves the earlier rows in place and returns false.
			conn.setAutoCommit(true);
			stmt = conn.prepareStatement("INSERT INTO photo (id, path, lastmodified) VALUES (?, ?, ?)");
			// Save photo list into database
			int size = photolist.size();
			for(int i=0; i < size; i++) {
				Photo photo = (Photo)photolist.get(i);
				// Ids and lastmodified must parse as longs. An empty lastmodified, which PhotoWin
				// returns when the attribute is absent, throws and ends the batch.
				stmt.setLong(1, Long.parseLong(photo.getId()));
				// The path column takes the "filepath" attribute, whereas addCachedPhoto keys the
				// in-memory map by the absolute path.
				stmt.setString(2, photo.get("filepath"));
				stmt.setLong(3, Long.parseLong(photo.getLastModified()));
				stmt.executeUpdate();
			}
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			if(log.isErrorEnabled()) {
				log.error("[saveCachedPhoto()]", e);
			}
			return false;
		}
		finally {
			try {
				if(stmt != null) {
					stmt.close();
				}
				conn.close();
			}
			catch (Exception e) {	
			}
		}
	}
	/**
	 * Save Cached photo id/path HashTable; file based
	 * @return
	 */
	public synchronized boolean saveCachedPhoto() {
		XMLWriter writer = null;
		try {
			Document doc = DocumentHelper.createDocument(); 
			Element root = doc.addElement("media");
			Element photo;
			Iterator it = photoids.keySet().iterator();
			while(it.hasNext()) {
				String key = (String)it.next();
				photo = root.addElement("photo");
				photo.addAttribute("path", key);
				photo.addAttribute("id", (String)photoids.get(key));
			}
			// The whole map is rewritten on every call. An empty map produces a file holding only
			// an empty media element.
			OutputFormat format = OutputFormat.createPrettyPrint();
			writer = new XMLWriter(new FileWriter(photodest + File.separator + "thumb.xml"), format);
			writer.write(doc);
			writer.close();
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			if(log.isErrorEnabled()) {
				log.error("[saveCachedPhoto()]", e);
			}
			return false;
		}
		finally {
			try {
				if(writer != null) {
					writer.close();
				}
			}
			catch (Exception e) {
			}
		}
	}
	/**
	 * Save Cached photo id/path Hashtable, Object file
	 * @return
	 */
	public synchronized boolean saveCachedPhoto1() {
		FileOutputStream fileOut = null;
		ObjectOutputStream objectOut = null;
		try {
			fileOut = new FileOutputStream(photodest + File.separator + "thumb.obj");
			objectOut = new ObjectOutputStream(fileOut);
			// Writes the HashMap in Java serialization form; reading it back requires the same
			// key/value types (String path to String id).
			objectOut.writeObject(photoids);
			objectOut.close();
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			if(log.isErrorEnabled()) {
				log.error("[saveCachedPhoto()]", e);
			}
			return false;
		}
		finally {
			try {
				if(objectOut != null) {
					objectOut.close();
				}
				else if(fileOut != null) {
					fileOut.close();
				}
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * Set default music to be used on background
	 * @param musicPath
	 */
	public void setDefaultMusicPath(String musicPath) {
		defaultMusicPath = musicPath;
	}
	/**
	 * Get default music to be used on background
	 * @return
	 */
	public String getDefaultMusicPath() {
		return defaultMusicPath;
	}
	/**
	 * Set Photo path
	 * @param path
	 */
	public void setPhotoPath(String path) {
		photopath = path.trim();
	}
	/**
	 * Set photo album XML path
	 * @param path
	 */
	public void setPhotoAlbumXML(String path) {
		photoalbumxml = path.trim();
	}
	/**
	 * Set iPhoto album data XML; not used here
	 * @param path
	 */
	public void setIphotoAlbumDataXML(String path) {
	}
	
	/**
	 * Set PhotoDest folder
	 * @param path
	 */
	public void setPhotoDest(String path) {
		photodest = path.trim();
	}
	/**
	 * Get Export path
	 * @return
	 */
	public String getExportPath() {
		return exportpath;
	}
	/**
	 * Set Export photo path
	 * @param path
	 */
	public void setExportPath(String path) {
		exportpath = path.trim();
	}
	/**
	 * Get thumb photo path 
	 * @return
	 */
	public String getThumbPath() {
		return thumbpath;
	}
	/**
	 * Set thumb photo path
	 * @param path
	 */
	public void setThumbPath(String path) {
		thumbpath = path.trim();
	}
	/**
	 * Set Supported extensions
	 * @param list
	 */
	public void setSupportExtension(List list) {
		supportExtension = list;
	}
	public void setLanguage(List list) {
		langlist = list;
	}
	/**
	 * Get original photo maximum width
	 * @return
	 */
	public int getOrigMaxWidth() {
		return this.origMaxWidth;
	}
	/**
	 * Set original photo maximum width
	 * @param i
	 */
	public void setOrigMaxWidth(int i) {
		// A change in the export size invalidates every exported image, so plain files in the
		// export folder are removed. Subfolders are kept. Setting the same value deletes nothing.
		if(i != origMaxWidth) {
			File[] files = new File(exportpath).listFiles();
			if(files != null) {
				int size = files.length;
				for(int j=0; j < size; j++) {
					if(files[j].isFile()) {
						files[j].delete();
					}
				}
			}
		}	
		origMaxWidth = i;
	}
	/**
	 * Get original photo maximum height
	 * @return
	 */
	public int getOrigMaxHeight() {
		return origMaxHeight;
	}
	/**
	 * set original photo maximum height
	 * @param i
	 */
	public void setOrigMaxHeight(int i) {
		// Same invalidation as for the width, because exported images depend on both bounds.
		if(i != origMaxHeight) {
			File[] files = new File(exportpath).listFiles();
			if(files != null) {
				int size = files.length;
				for(int j=0; j < size; j++) {
					if(files[j].isFile()) {
						files[j].delete();
					}
				}
			}
		}
		origMaxHeight = i;
	}
	/**
	 * Set original photo quality 
	 * @param i
	 */
	public void setOrigQuality(int i) {
		origQuality = i;
	}
	/**
	 * Set thumb photo maximum width
	 * @param i
	 */
	public void setThumbMaxWidth(int i) {
		thumbMaxWidth = i;
	}
	/**
	 * Set thumb photo maximum height 
	 * @param i
	 */
	public void setThumbMaxHeight(int i) {
		thumbMaxHeight = i;
	}
	/**
	 * Set thumb photo quality
	 * @param i
	 */
	public void setThumbQuality(int i) {
		thumbQuality = i;
	}
	/**
	 * Add Photo category
	 * @param photocategory
	 */
	public void addPhotoCategory(PhotoCategory photocategory) {
		// Keyed by category name, whereas the lookup methods below query this map by category id.
		photocats.put(photocategory.getName(), photocategory);
	}
	
	/*
	 * Initialize and setup PhotoServerWin
	 */
	public void setup() {
		if(pFilter == null) {
			pFilter = new PhotoFilter();
		}
		// clear and recreate
		photocats.clear();		
		// Categories are cleared and the id cache is reloaded before the main category is built,
		// so scanning can reuse cached ids and allocate new ones above the current max.
		initCachedPhoto();
		// Setup Photo
		File file = new File(photopath);
		mainphotocat = new PhotoCategoryWin(pFilter, file, this);
	}
	
	/**
	 * Get Photo category by Category ID
	 * @param categoryID
	 * @return
	 */
	public PhotoCategory getPhotoCategory(String categoryID) {
		// "main" is an alias for the root category. Otherwise the direct map is checked first,
		// then a tree search from the root.
		if(categoryID.equals("main") || categoryID.equals(mainphotocat.getName())) {
			return mainphotocat;
		}
		else {
			PhotoCategory pc = (PhotoCategory)photocats.get(categoryID);
			if(pc == null) {
				pc = mainphotocat.findPhotoCategoryByID(categoryID);
			}
			return pc;
		}
	}
	/**
	 * Get cached photo category
	 * @param categoryID
	 * @return
	 */
	public PhotoCategory getCachedPhotoCategory(String categoryID) {
		if(categoryID.equals("main") || categoryID.equals(mainphotocat.getName())) {
			return mainphotocat;
		}
		else {
			// Unlike getPhotoCategory, this method never searches the tree; an uncached id yields
			// null.
			if(photocats.containsKey(categoryID)) {
				return (PhotoCategory)photocats.get(categoryID);
			}
		}
		return null;
	}
	/**
	 * Get all available Photo categories
	 * @return
	 */
	public List getPhotoCategories() {
		return mainphotocat.getPhotoCategories(true);
	}
	/**
	 * Get all available Photo categories sorted by name
	 * @return
	 */
	public List getSortedPhotoCategories() {
		return mainphotocat.getSortedPhotoCategories();
	}
	/**
	 * Get Photo by ID
	 * @param ID
	 * @return
	 */
	public Photo getPhoto(String ID) {
		return mainphotocat.findPhotoByID(ID);
	}
	/**
	 * Get all available MainPhoto list
	 * @return
	 */
	public List getPhotos() {
		return mainphotocat.getPhotos(true);
	}
	/**
	 * Get sorted MainPhoto list followed by the sorted photos of all sub categories
	 * @return
	 */
	public List getSortedPhotos() {
		List pl = new ArrayList();
		List categories;
		// pl is replaced by the root's own list, and sub-category photos are appended to it in
		// category order.
		pl = mainphotocat.getSortedPhotos();
		categories = mainphotocat.getPhotoCategories(true);
		int size = categories.size();
		for(int i=0; i < size; i++) {
			pl.addAll(((PhotoCategory)categories.get(i)).getSortedPhotos());
		}
		return pl;
	}

	/**
	 * Get random Photo list
	 * @return
	 */
	public List getRandomPhotos() {
		return mainphotocat.getRandomPhotos(true);
	}

	/**
	 * Find Photo by keyword(s)
	 * @param keyword
	 * @return
	 */
	public List findPhotos(String keyword) {
		return mainphotocat.findPhotos(keyword);
	}
	/**
	 * Find Photo by Photo title
	 * @param title
	 * @return
	 */
	public List findPhotosByTitle(String title) {
		return mainphotocat.findPhotos(title);
	}

	/**
	 * Get all available photos
	 * @return
	 */
	public List getAllPhotos() {
		return mainphotocat.getPhotos(true);
	}
	/**
	 * Get PhotoCategory background music; none here
	 * @param categoryID
	 * @return
	 */
	public String getBackgroundMusic(String categoryID) {
		return null;
	}
	/**
	 * Get User select photoalbum interval
	 * @param albumName
	 * @return
	 */
	public int getAlbumInterval(String albumName) {
		// The default is 5 when the XML is missing, the album is not found, or the interval is
		// absent or not numeric (parseInt fails and the fallback is used).
		String result = "5";
		File file_for_check = new File(photoalbumxml);
		if (file_for_check.exists()) {
			try {
				if(albumName.equals("main"))
				{	
					albumName = mainphotocat.getName();
				}
				else if(albumName.startsWith("_tmp_")) {
					// The "_tmp_" prefix is stripped so that a temporary album shares the settings
					// of the album it names. For example, "_tmp_Trip" looks up "Trip".
					albumName = albumName.substring(5);	
				}
				SAXReader reader = new SAXReader();
				Element root = new SAXReader().read(file_for_check).getRootElement();  
				Element pgnodes;
				String name;
				int node_count = root.nodeCount();
				for (int i = 0; i<node_count; i++) {
					Node inner_node = root.node(i);
					if(inner_node instanceof Element ) {
						pgnodes = (Element)inner_node;
						name = pgnodes.attributeValue("name");
						// A child element without a name attribute throws here; the catch keeps
						// the default interval.
						if(name.equals(albumName)) {
							result = pgnodes.attributeValue("interval");
							break;
						}
					}
				}
			}
			catch(Exception e) {
				System.out.println("PhotoServerWin:getAlbumInterval(String) e = " + e);
			}
		}
		try {
			return Integer.parseInt(result);
		}
		catch (Exception e) {
			return 5;
		}
	}
	/**
	 * Get default photo-album playlist
	 * @param albumName
	 * @return
	 */
	public String getPlayList(String albumName) {
		if(albumName.equals("main")) {
			albumName = mainphotocat.getName();
		}
		else if(albumName.startsWith("_tmp_")) {
			albumName = albumName.substring(5);	
		}
		File file_for_check = new File(photoalbumxml);
		if (file_for_check.exists()) {
			try {
				Element e1;
				String music;
				Document document = new SAXReader().read(file_for_check);
				Element root = document.getRootElement();			           
				int node_count = root.nodeCount();
				String name;
				for (int i = 0; i<node_count; i++) {
					Node inner_node = root.node(i);
					if(inner_node instanceof Element ) {
						e1 = (Element)inner_node;
						music = e1.attributeValue("music");
						name = e1.attributeValue("name");
						if(music != null)
						{
							music = music.trim();
						}
						if(albumName.equals(name)) {
							// "None" means no music and maps to an empty string. An album entry
							// without a music attribute throws inside the try and also ends with
							// "".
							return music.equals("None") ? "" : music;
						}
					}
				}
			}	
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	/**
	 * Tidy up photo folders
	 */
	public boolean tidyPhotoFolders() {
		try {
			File file1 = new File(photodest);
			File file2 = new File(exportpath);
			File file3 = new File(thumbpath);
			// Created after their parents; mkdir makes only one level, so this order matters.
			File file4 = new File(photodest + "/photo");
			File file5 = new File(thumbpath + "/photo");
			if(!file1.exists()) {
				file1.mkdir();
			}
			if(!file2.exists()) {
				file2.mkdir();
			}
			if(!file3.exists()) {
				file3.mkdir();
			}
			if(!file4.exists()) {
				file4.mkdir();
			}
			if(!file5.exists()) {
				file5.mkdir();
			}
			return true;
		}
		catch (Exception e) {
		}
		return false;
	}
	/**
	 * Convert photo
	 * @param input
	 * @param output
	 */
	public void convertPhoto(String input, String output) {
		try {
			// The converter is a shared singleton, so the bounds are set just before each resize;
			// otherwise a resize uses whatever another caller left set.
			pserver.setOrigMaxWidth(origMaxWidth);
			pserver.setOrigMaxHeight(origMaxHeight);
			pserver.resize(input, output);
		}
		catch (Exception e) {
		}
	}
	/**
	 * Query if to enable Photo scaling
	 * @return
	 */
	public boolean enableScaling() {
		try {
			return ConfigLoader.getConfig().isScalePhoto();
		}
		catch (Exception e) {
			// When the configuration cannot be read, scaling defaults to on.
			return true;
		}
	}
	/**
	 * Get Slide Transition Effect
	 * @return
	 */
	public int getTransitionEffect() {
		try {
			return ConfigLoader.getConfig().getSlideTransEffect();
		}
		catch (Exception e) {
		}
		return 0;
	}
	/**
	 * Update Photo Album XML
	 */
	public void UpdateAlbumXML() {
	}
}
