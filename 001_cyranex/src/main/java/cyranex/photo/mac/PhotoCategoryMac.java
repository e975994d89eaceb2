/*
 * Presents local photo folders as a tree of categories, in three kinds chosen by constructor: a
 * master "main" category, folder categories bound to a directory, and plain categories whose
 * photos are ids listed under "photos" in attrs. The master merges the server's own categories
 * with subfolders of the user's Pictures folder, a Pictures folder on a fixed volume, and mounted
 * volumes. Folder categories list their directory's image files as PhotoUnix objects and their
 * subdirectories as child categories. getPhotoFiles and getPhotoFolders cache each scan per
 * instance and rescan only when the directory's modification time changes, and every photo and
 * child they return is also put into the server's shared photoHsmp and photoCategoryHsmp maps. For
 * the master, catpath is set only by the category-listing methods, so its photo listing depends on
 * one of them having run first.
 */
package cyranex.photo.mac;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import cyranex.music.MusicServer;
import cyranex.music.unix.MusicUnix;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.upnpav.UPnPAVServer;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoCategoryComparator;
import cyranex.photo.PhotoComparator;
import cyranex.photo.PhotoFilter;
import cyranex.photo.PhotoServer;
import cyranex.photo.unix.PhotoUnix;

/**
 * Holds its values in attrs and picks its behaviour from isMaster and isFolder: master and folder
 * categories read the filesystem, and any other category reads photo ids and childCategory.
 */
public class PhotoCategoryMac extends PhotoCategory {
	
	/**
	 * String-keyed values such as name, title, absolutepath, interval and the shortcut and
	 * watch-folder flags; plain categories also keep their photo id list under "photos".
	 */
	private Map attrs;
	private PhotoServerMac server;
	
	private PhotoCategoryMac parentCat;
	
	private PhotoComparator pComparator = new PhotoComparator();
	/**
	 * Set only by the server-only constructor; together with isFolder it sends getPhotos and the
	 * random-photo methods to the filesystem scan instead of the "photos" id list.
	 */
	private boolean isMaster = false;
	/**
	 * Set on the synthetic "_tmp_" categories that stand for a folder's loose photos.
	 */
	private boolean isshowphotoonly = false;	
	/**
	 * Set only by the constructor that takes a local path; marks a category whose photos and
	 * children come from catpath.
	 */
	private boolean isFolder = false;
	private boolean isiphoto = false;
	
	/**
	 * Decides which files count as photos in getPhotoFiles; only the master and folder
	 * constructors create one.
	 */
	private PhotoFilter pFilter;
	/**
	 * Directory scanned for this category; for the master it is reset to the user's Pictures
	 * folder by each category-listing call.
	 */
	private File catpath;
	
	/**
	 * Modification time of catpath at the last file scan, 0 until a scan has run. It is kept apart
	 * from lastModified1 because the files and the subfolders of one directory are scanned by
	 * separate calls, and a shared value would let whichever scan ran first make the other skip
	 * its rescan.
	 */
	private long lastModified = 0;
	/**
	 * Same role as lastModified, for the subfolder scan in getPhotoFolders.
	 */
	private long lastModified1 = 0;

	/**
	 * Photo cache from the last file scan, keyed by photo id; getPhotoFiles replaces its contents
	 * wholesale and returns this map itself.
	 */
	private HashMap photoHsmp = new HashMap();
	/**
	 * Child-category cache from the last folder scan, keyed by the encoded name path; reusing its
	 * entries keeps each child's own scan caches across rescans.
	 */
	private HashMap photoCatHsmp = new HashMap();
	/**
	 * Title for the synthetic loose-photos category; this default stays when the message lookup
	 * fails.
	 */
	private String picturesName = "Pictures";
	
	/**
	 * Builds the master category named "main" with an empty photo id list; its catpath stays null
	 * until a category-listing method sets it.
	 */
	public PhotoCategoryMac(PhotoServerMac server) {
		
		this.server = server;
		isMaster = true;
		
		attrs = new HashMap();
		attrs.put("name", "main");
		attrs.put("title", "Main");
		attrs.put("photos", new ArrayList());		
		
		if (pFilter == null)
			pFilter = new PhotoFilter();
		
		try{
			// Re-reads the message text as ISO-8859-1 bytes and decodes them with the charset
			// named by the Encode.Type message, so a value stored in that charset but loaded as
			// Latin-1 comes out right; any failure, such as a missing key or unknown charset,
			// keeps the default.
			picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		}catch(Exception e){
		}
	}

	/**
	 * Builds a plain category from the given attrs: neither flag is set, so its photos come from
	 * the "photos" id list and its children from childCategory.
	 */
	public PhotoCategoryMac(Map attrs, PhotoServerMac server) {
		this.attrs = attrs;
		this.server = server;
		
		try{
			picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		}catch(Exception e){
		}
	}
	
	/**
	 * Same as the previous constructor, but also records the parent returned by
	 * getPhotoCategoryParent.
	 */
	public PhotoCategoryMac(Map attrs, PhotoServerMac server, PhotoCategoryMac parentCat) {
		this.attrs = attrs;
		this.server = server;
		this.parentCat = parentCat;
		
		try{
			picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		}catch(Exception e){
		}
	}
	
	/**
	 * Builds a folder category bound to localPath; its photos and subfolders are scanned lazily on
	 * the first listing call.
	 */
	public PhotoCategoryMac(PhotoServerMac server, PhotoCategoryMac parentCat, File localPath, Map attrs) {
		
		this.server = server;
		this.parentCat = parentCat;
		this.catpath = localPath;
		this.attrs = attrs;
		
		isFolder = true;
		if (pFilter == null)
			pFilter = new PhotoFilter();
		
		try{
			picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		}catch(Exception e){
		}
	}	

	/**
	 * True only when attrs holds the exact string "true"; a missing key makes the compare throw,
	 * and that is caught as false, as is a value that is not a String.
	 */
	public boolean isShortcut() {
		try {
			return (((String)attrs.get("isshortcut")).equals("true")) ? true : false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Local categories report themselves as neither UPnP AV folders nor network folders.
	 */
	public boolean isUPnPAVFolder(){
        return false;
    }
	
	public boolean isNetworkFolder(){
        return false;
    }	
	
	/**
	 * Same parsing rule as isShortcut, for the "iswatchfolder" value set on mounted-volume
	 * categories.
	 */
	public boolean isWatchFolder() {
		try {
			return (((String)attrs.get("iswatchfolder")).equals("true")) ? true : false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Counts by building the full child list, so it rescans and registers categories just as
	 * getPhotoCategories does.
	 */
	public int getCategoryCount(){
		return getPhotoCategories().size();
	}

	/**
	 * Returns "" only when the lookup or cast throws, for example if attrs is null; a missing key
	 * yields null.
	 */
	public String getName() {
		try {
			return (String)attrs.get("name");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Starts from the title attribute; isCustomApp is false in this class, so the XML lookup runs
	 * only in a subclass that returns true.
	 */
	public String getTitle() {
		String name = (String)attrs.get("title");
		
		if (isCustomApp()){
			try {
				// Looks for absolutepath/xml/<language>.xml with the language lower-cased, for
				// example .../xml/en.xml, and falls back to the default language's file.
				File xmlFile = new File( (String)attrs.get("absolutepath") + File.separator + "xml" + File.separator + ConfigLoader.getConfig().getLanguage().toLowerCase() + ".xml");
				if (!xmlFile.exists())
					xmlFile = new File( (String)attrs.get("absolutepath") + File.separator + "xml" + File.separator + ConfigLoader.getConfig().getDefaultLanguage().toLowerCase() + ".xml");
				
				if (xmlFile.exists()){
					try {
						SAXReader reader = new SAXReader();
						Document doc = reader.read(xmlFile);
						Element root = doc.getRootElement();
						Element customEle;
						// Takes the title of the first root child named custom; if there is none,
						// the attribute title is kept.
						for (Iterator ite = root.elementIterator(); ite.hasNext();) {
							customEle = (Element)ite.next();
							if ("custom".equals(customEle.getName())){
								name = customEle.attributeValue("title");
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
		}
		
		return name;
	}
	
	public boolean isCustomApp(){
		return false;
	}

	/**
	 * Returns null in this class; folder categories keep their path in attrs and catpath instead.
	 */
	public String getAbsolutePath(){
		return null;
	}
	
	/**
	 * Prefixes the name with "my"; for the master this gives "mymain".
	 */
	public String getPath() {
		return "my" + getName();
	}
	
	/**
	 * Interval as stored text, or "5" when the value is absent or not a String.
	 */
	public String getInterval(){
		try {
			String interval = (String)attrs.get("interval");
			return (interval != null) ? interval : "5";
		} catch (Exception e) {
			return "5";
		}
	}
	
	/**
	 * Strips the five-character "_tmp_" prefix so that a loose-photos category shares its parent's
	 * playlist; for example "_tmp_main" asks the server for "main".
	 */
	public String getPlayList(){
		String name = getName();
		if (name.startsWith("_tmp_"))
			return server.getPlayList(name.substring(5));
		return server.getPlayList(getName());
	}
	
	/**
	 * Wraps this category's playlist in a single MusicUnix entry so callers get a one-item list;
	 * the second isshortcut put replaces the first, leaving the entry marked as a shortcut.
	 */
	public List getBackgroundMusics() {
		HashMap music = new HashMap();
		music.put("name", "-");
		music.put("artistName", "");
		music.put("artist", "");
		music.put("albumname", "");
		music.put("albumid", "");
		music.put("genre", "");
		music.put("genreid", "");
		music.put("duration", "");
		music.put("isshortcut", "false");
		music.put("isshortcut", "true");
		music.put("path", server.getPlayList(getName()));
		music.put("absolutepath", server.getPlayList(getName()));
		music.put("title", "");
		music.put("track", "");
		music.put("bitrate", "");
		music.put("description", "");
		music.put("year", "");
		MusicUnix bgm = new MusicUnix(music, MusicServer.getInstance());
		ArrayList list = new ArrayList();
		list.add(bgm);
		
		return list;
	}
	
	public Photo getPhoto(String photoId) {
		return server.getPhoto(photoId);
	}
	
	/**
	 * Takes the head of getPhotos, so for folders it triggers a scan and gives the first photo in
	 * PhotoComparator order; returns null on an empty list.
	 */
	public Photo getFirstPhoto() {
		List list = getPhotos();
		if (list.size() > 0) { 
			PhotoUnix photo = (PhotoUnix)list.get(0);
			return (PhotoUnix)list.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * Master and folder categories copy the scan cache's values into a new list and sort it, so
	 * callers may reorder the result freely; other categories resolve each non-null id in the
	 * "photos" list through the server, in stored order.
	 */
	public List getPhotos() {
		List allPhotos = new ArrayList();
		if (isFolder || isMaster){
			
			// "photo" is the prefix written into each new photo's path value, e.g.
			// "photo/My%20b.jpg".
			Map photoHsm = getPhotoFiles(catpath, "photo");
			Iterator iterator = photoHsm.values().iterator();
			while (iterator.hasNext()) {
				allPhotos.add((PhotoUnix)iterator.next());
			}			
			Collections.sort(allPhotos, pComparator);
			
		}else{

			// This branch expects attrs to hold an ArrayList under "photos"; a missing list throws
			// here and is not caught.
			ArrayList photos = (ArrayList)attrs.get("photos");
			int size = photos.size();
			for (int i=0; i < size; i++) {
				String photoId = (String)photos.get(i);
				if (photoId != null) {
					allPhotos.add(server.getPhoto(photoId));
				}
			}
		}
		return allPhotos;
	}
	
	/**
	 * Gives the same list as getPhotos(): sorted for folders and the master, in stored order
	 * otherwise.
	 */
	public List getPhotos(boolean getSubCategoryPhotos) {
		// sub-category photos are never collected, whatever the argument
		boolean includeSubCategories = false;
		List allPhotos = new ArrayList();
		if (isFolder || isMaster){
			
			Map photoHsm = getPhotoFiles(catpath, "photo");
			Iterator iterator = photoHsm.values().iterator();
			while (iterator.hasNext()) {
				allPhotos.add((PhotoUnix)iterator.next());
			}			
			Collections.sort(allPhotos, pComparator);
			
			if (includeSubCategories){
			
				List children = getPhotoCategories(includeSubCategories);
				PhotoCategory cat;
				int size2 = children.size();
			
				for (int j=0; j < size2; j++) {
					cat = (PhotoCategory)children.get(j);
					if (!cat.getName().startsWith("_tmp_") && !cat.isCustomApp())
						allPhotos.addAll(cat.getPhotos(includeSubCategories));
				}
			}
		}else{

			ArrayList photos = (ArrayList)attrs.get("photos");
			int size = photos.size();
			for (int i=0; i < size; i++) {
				String photoId = (String)photos.get(i);
				if (photoId != null) {
					allPhotos.add(server.getPhoto(photoId));
				}
			}
		}
		return allPhotos;
	}
	
	/**
	 * Sorted only for master and folder categories; plain categories keep the order of their id
	 * list.
	 */
	public List getSortedPhotos() {
		return getPhotos(true);
	}
	
	/**
	 * The shuffle works on the fresh list from getPhotos, so the cached scan map is not disturbed.
	 */
	public List getRandomPhotos() {
		List allPhotos = getPhotos();
		Collections.shuffle(allPhotos);
		return allPhotos;
	}
	
	/**
	 * Unlike getPhotos, folder results are not sorted before the shuffle. When the flag is set,
	 * each child's getPhotos(true) list is appended; for children of this class that call does not
	 * descend further, so this reaches one level down.
	 */
	public List getRandomPhotos(boolean getSubCategoryPhotos) {
		List allPhotos = new ArrayList();
		if (isFolder || isMaster){
			
			Map photoHsm = getPhotoFiles(catpath, "photo");
			Iterator iterator = photoHsm.values().iterator();
			while (iterator.hasNext()) {
				allPhotos.add((PhotoUnix)iterator.next());
			}
			
			if (getSubCategoryPhotos){				
				List children = getPhotoCategories();				
				PhotoCategory cat;
				int size2 = children.size();				
				for (int j=0; j < size2; j++) {
					cat = (PhotoCategory)children.get(j);
					allPhotos.addAll(cat.getPhotos(getSubCategoryPhotos));
				}
			}
		}else{

			ArrayList photos = (ArrayList)attrs.get("photos");
			int size = photos.size();
			for (int i=0; i < size; i++) {
				String photoId = (String)photos.get(i);
				if (photoId != null) {
					allPhotos.add(server.getPhoto(photoId));
				}
			}
		}
		Collections.shuffle(allPhotos);
		return allPhotos;
	}
	
	/**
	 * Only the master resolves names, by asking the server; any other category returns null
	 * without looking at its children.
	 */
	public PhotoCategory getPhotoCategory(String categoryName) {
		if (getName().equals("main")) {
			return server.getPhotoCategory(categoryName);
		} else {
			return null;
		}
	}
	
	/**
	 * Builds a fresh list on every call, in one of three ways: the master assembles server,
	 * Pictures and volume entries, a folder lists its subdirectories and its loose photos, and a
	 * plain category returns what addPhotoCategory gathered.
	 */
	public List getPhotoCategories() {
		PhotoCategoryMac category;
		List categoriesList = new ArrayList();
		List categories = null;
		
		PhotoCategoryComparator fComparator = new PhotoCategoryComparator();
		
		
		if (getName().equals("main")) {
			// Server categories are added first, but the volume entries added below are each
			// inserted at index 0 and so end up ahead of them.
			categoriesList.addAll(server.getPhotoCategories());
			try {                           

				// Repoints the master at the user's Pictures folder on each call; getPhotos on the
				// master reads this value.
				catpath = new File(System.getProperty("user.home") + "/Pictures");

				// "photo" becomes the first segment of each child name, so a subfolder "Trips" is
				// named "photo/Trips".
				Map photoHsm = getPhotoFolders(catpath, "photo");
				categories = new ArrayList();
                if (photoHsm.size() > 0){
                	
            		Iterator iterator = photoHsm.values().iterator();
            		while (iterator.hasNext()) {
            			categories.add((PhotoCategoryMac)iterator.next());
            		}
            		Collections.sort(categories, fComparator);
                    
                }
                // Loose image files directly in Pictures get a synthetic "_tmp_main" category
                // bound to the same folder. It is placed before the sorted subfolders and
                // registered with the server by name.
                Map photoHsm1 = getPhotoFiles(catpath, "photo");
                if (photoHsm1.size() > 0){
                	
                	HashMap values = new HashMap();
                    values.put("name", "_tmp_" + getName());
                    values.put("title", picturesName);
                    values.put("absolutepath", System.getProperty("user.home") + "/Pictures");
                    values.put("parentcategory", getName());
                    values.put("isplaylist", "false");
                    values.put("iswatchfolder", "false");
                    values.put("isshortcut", "false");
                    values.put("interval", "5");
                    category = new PhotoCategoryMac(server, this, catpath, values);
                	category.setShowPhotoOnly(true);
               		categories.add(0, category);
            		server.photoCategoryHsmp.put(category.getName(),category);
                }
                
               	categoriesList.addAll(categories);
                
				// A Pictures folder on this fixed volume, when present, becomes a category with a
				// fixed name and is inserted at the front.
				File iDisk = new File("/Volumes/iDisk/Pictures");
				if(iDisk.exists()){
					HashMap values = new HashMap();
	                values.put("name", "iDisk");
	                values.put("title", "iDisk");
	                values.put("absolutepath", iDisk.getAbsolutePath());
	                values.put("isplaylist", "false");
	                values.put("iswatchfolder", "false");
	                values.put("isshortcut", "false");
	                values.put("isidisk","true");		                
	                values.put("idiskid",iDisk.getName());
	                values.put("parentcategory", getName());
	                values.put("interval", "5");
                    category = new PhotoCategoryMac(server, this, iDisk, values);
                    server.photoCategoryHsmp.put(category.getName(),category);
	                categoriesList.add(0, category);
				}
				
				// Mounted volumes are listed only when the configuration allows it; the inner
				// catch keeps a failure here from discarding the entries already collected.
				if (ConfigLoader.getConfig().isExternalVolumeSupported()){
					try{
						File externalPath = new File("/Volumes");
						if (externalPath.exists()){				
							File[] children = externalPath.listFiles();
							for (int i=0; i<children.length; i++) {
								String watchFolder = children[i].getAbsolutePath();
								// Skips hidden entries, any path containing the fixed volume's
								// name, and any volume that holds the current home path, such as
								// the startup disk: with home /Users/ann, /Volumes/Data is skipped
								// when /Volumes/Data/Users/ann exists.
								if ((!children[i].isHidden()) && watchFolder.indexOf("iDisk") < 0 && !(new File(watchFolder+System.getProperty("user.home")).exists())) {
									HashMap values = new HashMap();
					                // The name is "wf" plus the path's hash code, which may be
					                // negative. Each accepted volume goes to index 0, so volumes
					                // appear in the reverse of listFiles order.
					                values.put("name", "wf"+watchFolder.hashCode());
					                values.put("title", children[i].getName());
					                values.put("absolutepath", watchFolder);
					                values.put("isplaylist", "false");
					                values.put("iswatchfolder", "true");
					                values.put("isshortcut", "false");
					                values.put("isidisk","false");
					                values.put("parentcategory", getName());
					                values.put("interval", "5");
				                    category = new PhotoCategoryMac(server, this, children[i], values);
				                    categoriesList.add(0, category);
				                    server.photoCategoryHsmp.put(category.getName(),category);
								}
							}
						}
					}catch(Exception e){}
				}
	            
			} catch (Exception e) {
				// Errors outside the volume scan are printed, and the list built so far is
				// returned.
				e.printStackTrace();
			}
		
		} else if (isFolder){
			// Child names extend this category's name, so a subfolder "Rome 1" under "photo/Trips"
			// becomes "photo/Trips/Rome%201".
			Map photoHsm = getPhotoFolders(catpath, getName());
            // When the folder has no subdirectories, nothing is added, not even a loose-photos
            // entry.
            if (photoHsm.size() > 0){
            	List folder = new ArrayList();
            	List customFolder = new ArrayList();
            	Iterator iterator = photoHsm.values().iterator();
        		while (iterator.hasNext()) {
        			category = (PhotoCategoryMac)iterator.next();
        			// Custom-app children are kept apart so they can be placed ahead of everything
        			// else.
        			if (category.isCustomApp()){
        				customFolder.add(category);        				
        			}else {
        				folder.add(category);
        			}        			
        		}
        		Collections.sort(folder, fComparator);
        		categoriesList.addAll(folder);
            	                             	                    
                // Uses getPhotos only to test whether the folder has loose photos; a non-empty
                // result adds a "_tmp_" entry that keeps this folder's shortcut flag.
                List photoHsm1 = getPhotos();
                if (photoHsm1.size() > 0){
                	
                	HashMap values = new HashMap();
                    values.put("name", "_tmp_" + getName());
                    values.put("title", picturesName);
                    values.put("absolutepath", catpath.getAbsolutePath());
                    values.put("parentcategory", getName());
                    values.put("isplaylist", "false");
                    values.put("iswatchfolder", "false");
                    values.put("isshortcut", String.valueOf(isShortcut()));
                    values.put("interval", "5");
                    category = new PhotoCategoryMac(server, this, catpath, values);
                	category.setShowPhotoOnly(true);
                	// Inserted at index 0, ahead of the plain subfolders.
                	categoriesList.add(0, category);
            		server.photoCategoryHsmp.put(category.getName(),category);
                }

                Collections.sort(customFolder, fComparator);
                // Custom apps are put in front last, so the final order is custom apps, then the
                // "_tmp_" entry, then the sorted plain folders.
                categoriesList.addAll(0,customFolder);
            }			              
		} else {
			// Plain categories return the children added through addPhotoCategory, in insertion
			// order.
			if (childCategory.size() > 0){
				categoriesList.addAll(childCategory);
			}
		}
	
		return categoriesList;
	}

	/**
	 * Gives the same lists, in the same order, as getPhotoCategories(), except that the master
	 * scans mounted volumes whatever the configuration says; the argument is not read.
	 */
	public List getPhotoCategories(boolean getSubCategoryPhotos) {
		PhotoCategoryMac category;
		List categoriesList = new ArrayList();
		List categories = null;
		
		
		PhotoCategoryComparator fComparator = new PhotoCategoryComparator();
		
		
		if (getName().equals("main")) {
			categoriesList.addAll(server.getPhotoCategories());
			try {                           

				catpath = new File(System.getProperty("user.home") + "/Pictures");

				Map photoHsm = getPhotoFolders(catpath, "photo");
				categories = new ArrayList();
                if (photoHsm.size() > 0){
                	
            		Iterator iterator = photoHsm.values().iterator();
            		while (iterator.hasNext()) {
            			categories.add((PhotoCategoryMac)iterator.next());
            		}
            		
            		Collections.sort(categories, new PhotoCategoryComparator());
                    
                }
                Map photoHsm1 = getPhotoFiles(catpath, "photo");
                if (photoHsm1.size() > 0){
                	
                	HashMap values = new HashMap();
                    values.put("name", "_tmp_" + getName());
                    values.put("title", picturesName);
                    values.put("absolutepath", System.getProperty("user.home") + "/Pictures");
                    values.put("parentcategory", getName());
                    values.put("isplaylist", "false");
                    values.put("iswatchfolder", "false");
                    values.put("isshortcut", "false");
                    values.put("interval", "5");
                    category = new PhotoCategoryMac(server, this, catpath, values);
                	category.setShowPhotoOnly(true);
               		categories.add(0, category);
            		server.photoCategoryHsmp.put(category.getName(),category);
                }
                
               	categoriesList.addAll(categories);
                
				File iDisk = new File("/Volumes/iDisk/Pictures");
				if(iDisk.exists()){
					HashMap values = new HashMap();
	                values.put("name", "iDisk");
	                values.put("title", "iDisk");
	                values.put("absolutepath", iDisk.getAbsolutePath());
	                values.put("isplaylist", "false");
	                values.put("iswatchfolder", "false");
	                values.put("isshortcut", "false");
	                values.put("isidisk","true");		                
	                values.put("idiskid",iDisk.getName());
	                values.put("parentcategory", getName());
	                values.put("interval", "5");
                    category = new PhotoCategoryMac(server, this, iDisk, values);
                    server.photoCategoryHsmp.put(category.getName(),category);
	                categoriesList.add(0, category);
				}
				
				// No configuration check here, unlike getPhotoCategories().
				try{
					File externalPath = new File("/Volumes");
					if (externalPath.exists()){				
						File[] children = externalPath.listFiles();
						for (int i=0; i<children.length; i++) {
							String watchFolder = children[i].getAbsolutePath();
							if ((!children[i].isHidden()) && watchFolder.indexOf("iDisk") < 0 && !(new File(watchFolder+System.getProperty("user.home")).exists())) {
								HashMap values = new HashMap();
				                values.put("name", "wf"+watchFolder.hashCode());
				                values.put("title", children[i].getName());
				                values.put("absolutepath", watchFolder);
				                values.put("isplaylist", "false");
				                values.put("iswatchfolder", "true");
				                values.put("isshortcut", "false");
				                values.put("isidisk","false");
				                values.put("parentcategory", getName());
				                values.put("interval", "5");
			                    category = new PhotoCategoryMac(server, this, children[i], values);
			                    categoriesList.add(0, category);
			                    server.photoCategoryHsmp.put(category.getName(),category);
							}
						}
					}
				}catch(Exception e){}
	            
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		} else if (isFolder){
			Map photoHsm = getPhotoFolders(catpath, getName());
            if (photoHsm.size() > 0){
            	List folder = new ArrayList();
            	List customFolder = new ArrayList();
            	Iterator iterator = photoHsm.values().iterator();
        		while (iterator.hasNext()) {
        			category = (PhotoCategoryMac)iterator.next();
        			if (category.isCustomApp()){
        				customFolder.add(category);        				
        			}else {
        				folder.add(category);
        			}        			
        		}
        		
        		Collections.sort(folder, fComparator);
        		categoriesList.addAll(folder);
            	                             	                    
                List photoHsm1 = getPhotos();
                if (photoHsm1.size() > 0){
                	
                	HashMap values = new HashMap();
                    values.put("name", "_tmp_" + getName());
                    values.put("title", picturesName);
                    values.put("absolutepath", catpath.getAbsolutePath());
                    values.put("parentcategory", getName());
                    values.put("isplaylist", "false");
                    values.put("iswatchfolder", "false");
                    values.put("isshortcut", String.valueOf(isShortcut()));
                    values.put("interval", "5");
                    category = new PhotoCategoryMac(server, this, catpath, values);
                	category.setShowPhotoOnly(true);
                	categoriesList.add(0, category);
            		server.photoCategoryHsmp.put(category.getName(),category);
                }

                Collections.sort(customFolder, fComparator);
                categoriesList.addAll(0,customFolder);
            }			          	
			
		} else {
			if (childCategory.size() > 0){
				categoriesList.addAll(childCategory);
			}
		}
	
		return categoriesList;
	}
	
	
	/**
	 * Like getPhotoCategories(), but a folder's subdirectories are sorted together with no
	 * custom-app split, and the master always scans mounted volumes.
	 */
	public List getSortedPhotoCategories() {
		List categories = new ArrayList();
		
		if (getName().equals("main")) {
			categories.addAll(server.getPhotoCategories());
			try {                           

				catpath = new File(System.getProperty("user.home") + "/Pictures");

				Map photoHsm = getPhotoFolders(catpath, "photo");
				List cats = new ArrayList();
                if (photoHsm.size() > 0){
                	
            		Iterator iterator = photoHsm.values().iterator();
            		while (iterator.hasNext()) {
            			cats.add((PhotoCategoryMac)iterator.next());
            		}
            		
            		Collections.sort(cats, new PhotoCategoryComparator());
                    
                }
                Map photoHsm1 = getPhotoFiles(catpath, "photo");
                if (photoHsm1.size() > 0){
                	
                	HashMap values = new HashMap();
                    values.put("name", "_tmp_" + getName());
                    values.put("title", picturesName);
                    values.put("absolutepath", catpath.getAbsolutePath());
                    values.put("parentcategory", getName());
                    values.put("isplaylist", "false");
                    values.put("iswatchfolder", "false");
                    values.put("isshortcut", "false");
                    values.put("interval", "5");
                    PhotoCategoryMac category = new PhotoCategoryMac(server, this, catpath, values);
                	category.setShowPhotoOnly(true);
                	cats.add(0, category);
            		server.photoCategoryHsmp.put(category.getName(),category);
                }
                categories.addAll(cats);
				File iDisk = new File("/Volumes/iDisk/Pictures");
				if(iDisk.exists()){
					HashMap values = new HashMap();
	                values.put("name", "iDisk");
	                values.put("title", "iDisk");
	                values.put("absolutepath", iDisk.getAbsolutePath());
	                values.put("isplaylist", "false");
	                values.put("iswatchfolder", "false");
	                values.put("isshortcut", "false");
	                values.put("isidisk","true");		                
	                values.put("idiskid",iDisk.getName());
	                values.put("parentcategory", getName());
	                values.put("interval", "5");
                    PhotoCategoryMac category = new PhotoCategoryMac(server, this, iDisk, values);
                    server.photoCategoryHsmp.put(category.getName(),category);
	                categories.add(0, category);
				}
				
				try{
					File externalPath = new File("/Volumes");
					if (externalPath.exists()){				
						File[] children = externalPath.listFiles();
						for (int i=0; i<children.length; i++) {
							String watchFolder = children[i].getAbsolutePath();
							if ((!children[i].isHidden()) && watchFolder.indexOf("iDisk") < 0 && !(new File(watchFolder+System.getProperty("user.home")).exists())) {
								HashMap values = new HashMap();
				                values.put("name", "wf"+watchFolder.hashCode());
				                values.put("title", children[i].getName());
				                values.put("absolutepath", watchFolder);
				                values.put("isplaylist", "false");
				                values.put("iswatchfolder", "true");
				                values.put("isshortcut", "false");
				                values.put("isidisk","false");
				                values.put("parentcategory", getName());
				                values.put("interval", "5");
			                    PhotoCategoryMac category = new PhotoCategoryMac(server, this, children[i], values);
			                    categories.add(0, category);
			                    server.photoCategoryHsmp.put(category.getName(),category);
							}
						}
					}
				}catch(Exception e){}
	            
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		} else if (isFolder){
			Map photoHsm = getPhotoFolders(catpath, getName());
            if (photoHsm.size() > 0){
            	        
                Iterator iterator = photoHsm.values().iterator();
                while (iterator.hasNext()) {
                	categories.add((PhotoCategoryMac)iterator.next());
                }
                
        		// Sorting happens before the "_tmp_" entry is inserted, so that entry stays first.
        		Collections.sort(categories, new PhotoCategoryComparator());
            	                             	                    
                List photoHsm1 = getPhotos();
                if (photoHsm1.size() > 0){
                	
                	HashMap values = new HashMap();
                    values.put("name", "_tmp_" + getName());
                    values.put("title", picturesName);
                    values.put("absolutepath", catpath.getAbsolutePath());
                    values.put("parentcategory", getName());
                    values.put("isplaylist", "false");
                    values.put("iswatchfolder", "false");
                    values.put("isshortcut", String.valueOf(isShortcut()));
                    values.put("interval", "5");
                    PhotoCategoryMac category = new PhotoCategoryMac(server, this, catpath, values);
                	category.setShowPhotoOnly(true);
                	categories.add(0, category);
            		server.photoCategoryHsmp.put(category.getName(),category);
                }
			
            }			
		} else {
			// Plain categories return their added children.
			if (childCategory.size() > 0){
				categories.addAll(childCategory);
			}
		}
		return categories;
	}
	
	
	/**
	 * The parent given at construction; null for the master and for categories built without one.
	 */
	public PhotoCategory getPhotoCategoryParent() {
		return parentCat;
	}
	
	/**
	 * Searches only this category's own photos from getPhotos. Id and title are lower-cased but
	 * the keyword is used as given, so only a lower-case keyword can match letters.
	 */
	public List findPhotos(String keyword) {
		List foundPhotos = new ArrayList();
		
		List photos = getPhotos();
		PhotoUnix photo;
		
		int size = photos.size();
		for (int i=0; i < size; i++) {
			photo = (PhotoUnix)photos.get(i);
			if (photo.getId().toLowerCase().indexOf(keyword) >= 0 || photo.getTitle().toLowerCase().indexOf(keyword) >= 0) {
				foundPhotos.add(photo);
			}
		}
		return foundPhotos;
	}
	
	/**
	 * Linear search by exact id over a fresh getPhotos list, which may rescan; returns null when
	 * the id is absent.
	 */
	public Photo findPhotoByID(String id) {
		List photos = getPhotos();
		PhotoUnix photo;
		
		int size = photos.size();
		for (int i=0; i < size; i++) {
			photo = (PhotoUnix)photos.get(i);
			if (photo.getId().equals(id)) {
				return photo;
			}
		}
		return null;
	}
	
	/**
	 * Depth-first search over the child lists, which rebuilds and re-registers each level's
	 * children on the way down; returns the first category whose name equals id, or null.
	 */
	public PhotoCategory findPhotoCategoryByID(String id) {
		
		List categories = getPhotoCategories(true);
        PhotoCategoryMac n;
        PhotoCategory tmp;
        int size = categories.size();
        for (int i=0; i < size; i++) {
        	n = (PhotoCategoryMac)categories.get(i);
        	// "_tmp_" entries are skipped: each is bound to its parent's own folder, so descending
        	// into one would list that folder again and create yet another "_tmp_" child.
        	if (!n.getName().startsWith("_tmp_")) {
	        	if (n.getName().equals(id)) {
	    			return n;
	    		}else {
	    			tmp = n.findPhotoCategoryByID(id);
	    			if (tmp != null)
	    				return tmp;
	    		}
        	}
        }
		return null;
	}

	/**
	 * Marks a category that exists only to show loose photos.
	 */
	public void setShowPhotoOnly(boolean showPhotoOnly) {
		isshowphotoonly = showPhotoOnly;
	}
	
	public boolean isShowPhotoOnly(){
		return isshowphotoonly;
	}

	public void setiPhoto(boolean iphoto) {
		isiphoto = iphoto;
	}
	
	public boolean isiPhoto(){
		return isiphoto;
	}
	
	/**
	 * Counts through a full getPhotos, so it may rescan the folder.
	 */
	public int getPhotoCount(){
		return getPhotos().size();
	}
	
	/**
	 * Gives the same count as getCategoryCount, through the same full listing.
	 */
	public int getPhotoCategoryCount(){
		return getPhotoCategories().size();		
	}
	
	/**
	 * Children for plain categories only; the master and folder branches of the listing methods
	 * never read it.
	 */
	private List childCategory = new ArrayList();
	
	/**
	 * Appends without checking for duplicates; the category shows up in listings only if this one
	 * is neither master nor folder.
	 */
	public void addPhotoCategory(PhotoCategory category){
		childCategory.add(category);
	}
		
	/**
	 * Lists regular image files directly in photopath, reusing cached PhotoUnix objects by key,
	 * and returns the photoHsmp cache itself; photopathName is the prefix for each photo's path
	 * value. A missing directory or an unchanged modification time skips the listing.
	 */
	private Map getPhotoFiles(File photopath, String photopathName) {
		try {
			// A directory's time changes when entries are added, removed or renamed, and that is
			// what triggers a rescan; a null path throws and is caught, returning the cache
			// unchanged.
			if (photopath.exists() && photopath.lastModified() != lastModified) {
				// Read before listing, so a change made during the scan leaves a different time on
				// disk and forces another scan on the next call.
				long scanModified = photopath.lastModified();
				String photopath1 = photopathName;				
				Map photoHsm = new HashMap();
		
				String[] photopaths = photopath.list();					
				int size = photopaths.length;
				for (int i=0; i < size; i++) {
					
					String path = photopath + "/" + photopaths[i];					
					File photoFile = new File(path);
					// Hidden files and files the filter rejects are skipped; subdirectories are
					// left to getPhotoFolders.
					if (!photoFile.isHidden() && pFilter.accept(photoFile)) {
						if (photoFile.isFile()) {
							// The identity key is the absolute path plus the file's modification
							// time, so a file rewritten with a new time gets a new key and a new
							// PhotoUnix. Example: "/a/b.jpg" at 1200 becomes "/a/b.jpg1200" before
							// encoding.
							String photoid = photoFile.getAbsolutePath()+photoFile.lastModified();
							try {
								// URL encoding turns spaces into '+', which the loop below
								// rewrites as "%20"; a literal '+' is already encoded as "%2B", so
								// it is not affected. Example: "/a/My b.jpg1200" becomes
								// "%2Fa%2FMy%20b.jpg1200".
								photoid = URLEncoder.encode(photoid , "UTF-8");
								String photoid1 = "";
								for(int j=0;j<photoid.length();j++){
									if(photoid.charAt(j) == '+')
										photoid1 += "%20";
									else
										photoid1 += photoid.charAt(j);
								}								
								photoid = photoid1;
								// Shortcut categories add a suffix, so the same file gets a
								// different key there than in a plain folder.
								if (isShortcut())
									photoid = photoid1 + "isshortcut";							
							} catch (Exception e) {
								e.printStackTrace();
							}
					
							String photopath2 = "";
							try {
								// The file name gets the same encoding, e.g. "My b.jpg" becomes
								// "My%20b.jpg", and then the prefix, giving "photo/My%20b.jpg".
								photopath2 = URLEncoder.encode(photoFile.getName(), "UTF-8");
								String _photopath2 = "";
								for(int j=0;j<photopath2.length();j++){
									if(photopath2.charAt(j) == '+')
										_photopath2 += "%20";
									else
										_photopath2 += photopath2.charAt(j);
								}								
								photopath2 = _photopath2;
							} catch (Exception e) {
								e.printStackTrace();
							}
					
							if (!photopath1.equals(""))
								photopath2 = photopath1 + "/" + photopath2;
						
							// The title is the name before its last dot and the extension is the
							// text after it: "My b.jpg" gives "My b" and "jpg". A name with no dot
							// makes the title substring throw, and the outer catch then keeps the
							// previous cache and lastModified.
							int index1 = photoFile.getName().lastIndexOf('.');
							int index2 = photopaths[i].lastIndexOf('.');
							
							String nameid = photopaths[i];
							String title = photopaths[i].substring(0, index2);
							String extension = photoFile.getName().substring(index1+1);
							
							PhotoUnix photo = null;
							// Reuses the PhotoUnix already made for this key so its generated
							// "name" id stays stable across rescans. The search is linear over the
							// cache for each file.
							Iterator iterator = photoHsmp.values().iterator();
							while (iterator.hasNext()) {
								photo = (PhotoUnix)iterator.next();
								if (photoid.equals(photo.get("nameid")))
									break;
								else
									photo = null;
							}
					
							if (photo == null){
								HashMap values = new HashMap();
								// New photos get a server-issued id joined to the file time with
								// an underscore, e.g. "<id>_1200" for time 1200.
								values.put("name", PhotoServer.getPhotoID()+"_"+photoFile.lastModified());
								values.put("nameid", photoid);
								values.put("title", title);
								values.put("extension", extension);
								values.put("path", photopath2);
								values.put("absolutepath", photoFile.getAbsolutePath());
								values.put("isshortcut", String.valueOf(isShortcut()));
								values.put("parentcategory", getName());
								values.put("lastmodified",String.valueOf(photoFile.lastModified()));
								photo = new PhotoUnix(values);
							}
							// Keyed by getId, both in the new scan map and in the server's shared
							// map.
							photoHsm.put(photo.getId(),photo);
							
							server.photoHsmp.put(photo.getId(),photo);								
						}
					}
				}
				// Replacing the whole cache drops photos for files that were deleted or whose time
				// changed; the server's map is only ever added to here.
				photoHsmp.clear();
				photoHsmp.putAll(photoHsm);				
				lastModified = scanModified;
			}else{
				// When the directory is unchanged or missing, the cached photos are put back into
				// the server map, as a rescan would do.
				PhotoUnix photo = null;
				Iterator iterator = photoHsmp.values().iterator();
				while (iterator.hasNext()) {
					photo = (PhotoUnix)iterator.next();
					server.photoHsmp.put(photo.getId(),photo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The live cache is returned, not a copy; callers in this class only read from it.
		return photoHsmp;
	}
	
	/**
	 * Lists visible subdirectories of photopath as child categories named photopathName plus "/"
	 * plus the encoded folder name, reusing cached children by that name. It uses the same
	 * change-time gating and server registration as getPhotoFiles, but tracks time in its own
	 * lastModified1.
	 */
	private Map getPhotoFolders(File photopath, String photopathName) {
		try {
			if (photopath.exists() && photopath.lastModified() != lastModified1) {			
				HashMap photoCat = new HashMap();
				
				long scanModified = photopath.lastModified();
				// listFiles returns null for an unreadable directory; the loop then throws, and
				// the outer catch keeps the old cache.
				for (File photoCatFile : photopath.listFiles()){
					String childName = "";
        			PhotoCategoryMac photoCategory = null;
        			
        			if (!photoCatFile.isHidden()){
        			if (photoCatFile.isDirectory()){
        				
        				childName = photoCatFile.getName();
        				// iPhoto libraries and application bundles are not listed
        				if (!childName.startsWith("iPhoto Library") && !childName.endsWith(".app")){
	        				String childName1 = childName;
	            			try {						
								// Same '+' to "%20" rewrite as for photo ids, so "Rome 1" becomes
								// "Rome%201".
								childName1 = URLEncoder.encode(childName1 , "UTF-8");
								
								String childName2 = "";
								for(int j=0;j<childName1.length();j++){
									if(childName1.charAt(j) == '+')
										childName2 += "%20";
									else
										childName2 += childName1.charAt(j);
								}								
								childName1 = childName2;
								
							} catch (Exception e) {
								e.printStackTrace();
							}
								
							String nameid = photopathName + "/" + childName1;		    					
							// Reusing the existing child keeps its own file and folder caches, so
							// an unchanged subfolder is not rescanned.
							if (photoCatHsmp.containsKey(nameid)){
								photoCategory = (PhotoCategoryMac)photoCatHsmp.get(nameid);
							}else{
							
								HashMap values = new HashMap();
								values.put("name", nameid);
								values.put("title", childName);
								values.put("absolutepath", photoCatFile.getAbsolutePath());
								values.put("isplaylist", "false");
								values.put("iswatchfolder", "false");
								values.put("isshortcut", String.valueOf(isShortcut()));
								values.put("parentcategory", getName());
								photoCategory = new PhotoCategoryMac(server, this, photoCatFile, values);
							}
	        				
	        				photoCat.put(photoCategory.getName(), photoCategory);
	        				server.photoCategoryHsmp.put(photoCategory.getName(), photoCategory);
        				}
        				
        			} else {        				
        				
        				childName = photoCatFile.getName();
        				String path = photoCatFile.getAbsolutePath();					
						File f = new File(path);
						if (f.isDirectory()){
							String childName1 = childName;
							try {
								childName1 = URLEncoder.encode(childName1 , "UTF-8");
								String childName2 = "";
								for(int j=0;j<childName1.length();j++){
									if(childName1.charAt(j) == '+')
										childName2 += "%20";
									else
										childName2 += childName1.charAt(j);
								}								
								childName1 = childName2;
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							String nameid = photopathName + "/" + childName1;
							if (photoCatHsmp.containsKey(nameid)){
								photoCategory = (PhotoCategoryMac)photoCatHsmp.get(nameid);
							}else{
								HashMap values = new HashMap();
								values.put("name", nameid);
								values.put("title", childName);
								values.put("absolutepath", path);
								values.put("isplaylist", "false");
								values.put("iswatchfolder", "false");
								values.put("isshortcut", String.valueOf(isShortcut()));
								values.put("parentcategory", getName());
								photoCategory = new PhotoCategoryMac(server, this, f, values);
							}
							photoCat.put(photoCategory.getName(),photoCategory);
							server.photoCategoryHsmp.put(photoCategory.getName(),photoCategory);
						}
        			}	        				
        				
        			}
				}
				
				// Children of removed folders drop out of this cache here, while the server map
				// keeps its earlier entries.
				photoCatHsmp.clear();
				photoCatHsmp.putAll(photoCat);
				lastModified1 = scanModified;
			}else{
				// As in getPhotoFiles, cached children are re-registered on the server when no
				// rescan is needed.
				PhotoCategoryMac cat = null;
				Iterator iterator = photoCatHsmp.values().iterator();
				while (iterator.hasNext()) {
					cat = (PhotoCategoryMac)iterator.next();
					server.photoCategoryHsmp.put(cat.getName(),cat);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return photoCatHsmp;
	}
	
	/**
	 * Wraps each media server reported by the UPnP AV server in a PhotoCategoryUPnPAV, keyed by
	 * its ID; the local variable server shadows the field, hence this.server. Any failure returns
	 * the map as built so far.
	 */
	private HashMap getUPnPAVMediaServers(){
    	
    	MediaServer server;
    	List servers;
    	UPnPAVServer upnpavServer;
    	PhotoCategoryUPnPAV category;
    	HashMap categories = new HashMap();
    	
    		
    	try {
    		upnpavServer = UPnPAVServer.getInstance();
    		servers = upnpavServer.getMediaServers();
    			
    		int size = servers.size();
    		for (int i=0; i < size; i++) {
    			server = (MediaServer)servers.get(i);
	    			
    			category = new PhotoCategoryUPnPAV(server, this.server, pFilter, this);	    			
    			categories.put(server.getID(), category);
    		}
	    		
    	} catch (Exception e) {
    	}

    	return categories;
    }
	
	/**
	 * Accepts "index.html" when built without a name, and otherwise only the exact name given;
	 * matching is case-sensitive and ignores dir.
	 */
	class CustomPageFilter implements FilenameFilter
    {
        String _file;

        public CustomPageFilter()
        {
        }
        public CustomPageFilter(String file)
        {
            _file = file;
        }

        public boolean accept(File dir, String name)
        {
            if(_file == null){
                if(name.equals("index.html"))
                    return true;
                else
                    return false;
            }
            if(name.equals(_file))
                return true;
            else
                return false;
        }
    }
}
