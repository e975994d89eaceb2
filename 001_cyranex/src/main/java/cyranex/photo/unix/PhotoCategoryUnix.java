/*
 * Turns one directory into a photo category: image files become PhotoUnix objects and
 * subdirectories become child PhotoCategoryUnix objects, with photo IDs taken from or added to the
 * PhotoServer cache. Two private scanners do the file work: getPhotoFiles fills photoHsmp and
 * getPhotoFolders fills photoCatHsmp. Each rescans only when its map is empty or the folder's
 * lastModified differs from its own stored timestamp. The listing, search, count and lookup
 * methods all read through these two maps. When a folder holds both subfolders and files,
 * getPhotoCategories puts a show-photo-only "_tmp_" category first to stand for the loose files,
 * and the recursive walks skip "_tmp_" entries because they point at the same folder again.
 */
package cyranex.photo.unix;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoCategoryComparator;
import cyranex.photo.PhotoComparator;
import cyranex.photo.PhotoFilter;
import cyranex.photo.PhotoServer;

public class PhotoCategoryUnix extends PhotoCategory {
	private static Log log = LogFactory.getLog(PhotoCategoryUnix.class);
	
	/**
	 * Passed to listFiles to choose photo files, and handed unchanged to every child and "_tmp_"
	 * category built here.
	 */
	private PhotoFilter pFilter;
	/**
	 * String attributes of this category; "name" serves as the category ID for server cache
	 * lookups and becomes the "parentcategory" of every child and photo built below.
	 */
	private Map attrs;
	private PhotoServer server;
	private File absoluteFile;
	private PhotoCategoryUnix parentCat;
	/**
	 * Cached result of getFirstPhoto, rebuilt when firstPhotoModified no longer matches the
	 * folder.
	 */
	private PhotoUnix firstPhoto;
	private PhotoComparator pComparator = new PhotoComparator();
    /**
     * URL prefix for this folder; each subfolder's prefix is this value plus "/" and its encoded
     * name, and that same string becomes the child's name.
     */
    private String urlroot = "photo";
    /**
     * When true the category lists no subcategories, only the files of its folder; set on "_tmp_"
     * categories.
     */
    private boolean isshowphotoonly = false;
    private boolean isiphoto = false;
    /**
     * Title for "_tmp_" categories; stays "Pictures" unless the message resource lookup in a
     * constructor succeeds.
     */
    private String picturesName = "Pictures";
	/**
	 * Folder timestamps seen at the last completed scan: lastModified for getPhotoFiles,
	 * lastModified1 for getPhotoFolders; both start at 0 so the first call always scans.
	 */
	private long lastModified = 0;
	private long lastModified1 = 0;
	private long firstPhotoModified = 0;
	/**
	 * Photo ID to PhotoUnix for this folder; the same map object is returned to callers and
	 * refilled in place.
	 */
	private HashMap photoHsmp = new HashMap();
	/**
	 * Child urlroot (such as "photo/Trip") to child category for the direct subfolders.
	 */
	private HashMap photoCatHsmp = new HashMap();
	
	/**
	 * Builds a placeholder whose name is "++"; pFilter, absoluteFile and server stay null.
	 * findPhotoCategoryByID returns it for "not found", and the code elsewhere treats a "++" name
	 * as absent.
	 */
	public PhotoCategoryUnix (){
		attrs = new HashMap();
		attrs.put("name","++");
     	attrs.put("title","++");
     	attrs.put("absolutepath","++");
     	attrs.put("iswatchfolder","false");
     	attrs.put("isshortcut","false");
     	attrs.put("parentcategory","++");
     	try {
     		// Reads the resource text as ISO-8859-1 bytes and rebuilds it in the charset named by
     		// the "Encode.Type" message; any failure, such as a missing key or an unknown charset,
     		// leaves the default title.
     		picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"), 
     			      MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		    } catch (Exception e) {
		}
	}

	/**
	 * Builds a top-level category for a folder: the name is the URL-encoded folder name, the title
	 * is the raw name, urlroot is "photo" and parentCat stays null.
	 */
	public PhotoCategoryUnix(PhotoFilter pFilter, File absoluteFile, PhotoServer server){
		this.pFilter = pFilter;
		this.absoluteFile = absoluteFile;
		this.urlroot = "photo";
		this.server = server;
		String name = absoluteFile.getName();
		String str = name;
		try {
			// Example: "My Trip" encodes to "My+Trip" and the loop turns it into "My%20Trip"; a
			// literal '+' in a name is encoded as "%2B", so the loop never touches it.
			str = URLEncoder.encode(str,"UTF-8");
			String newStr = "";
			for (int i=0; i<str.length(); i++){
				if (str.charAt(i) == '+')
					newStr += "%20";
				else
					newStr += str.charAt(i);
			}
			str = newStr;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		attrs = new HashMap();
		attrs.put("name",str);
     	attrs.put("title",name);
     	attrs.put("absolutepath",absoluteFile.getAbsolutePath());
     	attrs.put("iswatchfolder","false");
     	attrs.put("isshortcut","false");
     	// An empty parentcategory marks a category with no parent.
     	attrs.put("parentcategory","");
     	try {
     		picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"), 
     			      MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		    } catch (Exception e) {
		}
	}

	/**
	 * Used for children, "_tmp_" and watch-folder categories. The caller's attrs map is kept by
	 * reference, so setName also changes the caller's map.
	 */
	public PhotoCategoryUnix(String urlroot, PhotoFilter pFilter, Map attrs,PhotoCategoryUnix parentCat, PhotoServer server){
		try {
			this.urlroot = urlroot;
			this.pFilter = pFilter;
			this.attrs = attrs;
			this.parentCat = parentCat;
			// If attrs has no "absolutepath", new File(null) throws NullPointerException before
			// server is assigned, and the empty catch leaves both absoluteFile and server null.
			this.absoluteFile = new File((String)attrs.get("absolutepath"));
			this.server = server; 
		} catch(Exception e) {
		}
		try {
			picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"), 
				      MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
			} catch (Exception e) {
		}
	}
	
	public void setShowPhotoOnly(boolean isshowphotoonly){
	   	 	this.isshowphotoonly = isshowphotoonly;
	}
	public boolean isShowPhotoOnly(){
		return this.isshowphotoonly;
	}
    public void setiPhoto(boolean isiphoto){
	 	this.isiphoto = isiphoto;
    }
    public boolean isiPhoto(){
		return this.isiphoto;
  }
	/**
	 * True only when the attribute is exactly "true"; a missing key throws NullPointerException,
	 * which is turned into false. The value is copied into the attrs of each child category and
	 * photo built here.
	 */
	public boolean isShortcut(){
		try {
			if (((String)attrs.get("isshortcut")).equals("true"))
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * This class reports no media-server, network or watch-folder nature; all three answers are
	 * constants.
	 */
	public boolean isUPnPAVFolder() {
		return false;
	}
	public boolean isNetworkFolder() {
		return false;
	}
	public boolean isWatchFolder() {
		return false;
	}
	
	/**
	 * Counts what getPhotoCategories returns, including the "_tmp_" entry, and may trigger a
	 * folder rescan.
	 */
	public int getCategoryCount() {
		return(getPhotoCategories().size());
	}
	
	public void setName(String name) {
		try {
			attrs.put("name", name);
		}catch (Exception e) {
		}
	}
	
	/**
	 * Returns null when attrs has no "name"; the empty string comes back only when attrs itself is
	 * null.
	 */
	public String getName() {
		try {
			return ((String)attrs.get("name"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
    /**
     * For a custom app this reads <absolutepath>/xml/<language>.xml, for example ".../xml/en.xml"
     * for language "EN". It falls back to the default-language file and takes the "title"
     * attribute of the first "custom" element. Because isCustomApp returns false here, the stored
     * title is what comes back.
     */
    public String getTitle() {
    	String title = (String)attrs.get("title");;
		if (isCustomApp()) {
	    	try{
	    		File xmlfile = new File((String)attrs.get("absolutepath") + File.separator + "xml" + File.separator + ConfigLoader.getConfig().getLanguage().toLowerCase() + ".xml");
	            if (!xmlfile.exists())
	            	xmlfile = new File((String)attrs.get("absolutepath") + File.separator + "xml" + File.separator + ConfigLoader.getConfig().getDefaultLanguage().toLowerCase() + ".xml");
	    		if (xmlfile.exists()) {
	    			try {
	    				SAXReader reader = new SAXReader();
	    		        Document document = reader.read(xmlfile);  
	    		        Element root = document.getRootElement();  
	    		        for (Iterator i1 = root.elementIterator(); i1.hasNext();) {  
	    		        	Element el1 = (Element) i1.next();  
	    		        	if("custom".equals(el1.getName())) {
	    		        		// attributeValue gives null when the element has no title
	    		        		// attribute, and that null is then returned.
	    		        		title = el1.attributeValue("title");	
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
    	return title;
    }
    
    public boolean isCustomApp() {
		return(false);
	}

	/**
	 * For example "myphoto" for a root category and "myphoto/Trip" for its child.
	 */
	public String getPath() {
		return("my" + urlroot);
	}
	
	public String getAbsolutePath() {
		return(absoluteFile.getAbsolutePath());
	}
	
	public String getURLRoot(){
		return(urlroot);
	}

	/**
	 * No constructor here sets "interval", so this is null unless a caller's attrs map carries it.
	 */
	public String getInterval() {
		try {
			return((String)attrs.get("interval"));
		} catch (Exception e) {
			return("");
		}
	}
	
    /**
     * Strips the "_tmp_" prefix so a photo-only category uses its parent folder's playlist:
     * "_tmp_photo/Trip" asks for "photo/Trip".
     */
    public String getPlayList() {
    	String id = getName();
    	if (id.startsWith("_tmp_")) {
    		id = id.substring(5);
    		return(server.getPlayList(id));
    	} else
    		return(server.getPlayList(id));
    }
    
    /**
     * Returns null rather than an empty list.
     */
    public List getBackgroundMusics() {
    	return(null);
    }
    
	/**
	 * Looks the ID up in the map from getPhotoFiles, which may rescan first; gives null when the
	 * ID is absent or the scan throws.
	 */
	public Photo getPhoto(String photoID) {
		try {
			Map map = getPhotoFiles(absoluteFile,urlroot);	
			PhotoUnix photo = null;
			if (map.containsKey(photoID))
				photo = (PhotoUnix)map.get(photoID);
			return(photo);
		} catch (Exception e) {
			return(null);
		}
	}
	
	/**
	 * get first photo in folder
	 * @return Photo
	 */
	public Photo getFirstPhoto() {
		File file = absoluteFile;
		// The first photo is cached and recomputed only when it is missing or the folder's
		// timestamp differs from firstPhotoModified, which is kept separate from the timestamp
		// the full photo scan maintains.
		if (firstPhoto == null || file.exists() && file.lastModified() != firstPhotoModified) {
			firstPhotoModified = file.lastModified();
			firstPhoto = null;
			// This lists with a fresh PhotoFilter, not pFilter, and list() returns null when the
			// folder cannot be read, which is treated as an empty folder.
			String[] photofiles = file.list(new PhotoFilter() );
			int length = photofiles == null ? 0 : photofiles.length;
			// Stops at the first regular file in File.list order, which is not sorted, so this
			// need not be the first photo in getPhotos order.
			for (int i = 0; i < length; i++) {
				File photofile = new File(file.getAbsolutePath() + File.separator + photofiles[i]);
				if (!photofile.isFile())
					continue;
				String extension = "";
				String title     = "";
				String filename  = photofile.getName(); 
			    String encodemod = String.valueOf(photofile.lastModified());
			    String path = "";
	    	    try {
	    			String fname   = photofile.getName();
	    			// path gets %20 for spaces and filename keeps the '+': "a b.jpg" gives path
	    			// "a%20b.jpg" and filename "a+b.jpg".
	    			path = URLEncoder.encode(photofile.getName(),"UTF-8");
	    			String newpath = "";
	    			for (int j=0; j<path.length(); j++){
	    				if (path.charAt(j) == '+')
	    					newpath += "%20";
	    				else
	    					newpath += path.charAt(j);
	    			}
	   				path = newpath;
	    			filename = URLEncoder.encode(fname,"UTF-8");
	    		} catch (Exception ex) {
	    			ex.printStackTrace();
	    		}

	    		// With urlroot "photo/Trip" the path becomes "photo/Trip/a%20b.jpg".
	    		if (!urlroot.equals("")) {
		    			path = urlroot + "/" + path;
		    	}

	    		// The photo name is the urlroot with slashes turned into dashes:
	    		// "photo-Trip-a+b.jpg".
	    		String s = urlroot.replaceAll("/","-");
	    		filename = s + "-" + filename;

	    		// Splits at the last dot: "a.b.jpg" gives title "a.b" and extension "jpg". A name
	    		// without a dot makes idx -1, and substring then throws
	    		// StringIndexOutOfBoundsException, which is not caught in this method.
	    		int idx = photofile.getName().lastIndexOf('.');
			    title = photofile.getName().substring(0,idx);
			    extension = photofile.getName().substring(idx + 1);
			    
			    Map attrs = new HashMap();
			    attrs.put("oldname",filename);
			    attrs.put("name",filename);
			    attrs.put("title",title);
			    attrs.put("extension",extension);
			    attrs.put("path",path);
			    attrs.put("filepath",photofile.getAbsolutePath());
			    attrs.put("absolutepath",photofile.getAbsolutePath());
			    attrs.put("isshortcut",String.valueOf(isShortcut()));
			    attrs.put("parentcategory",getName());
			    attrs.put("lastmodified",encodemod);
			    firstPhoto = new PhotoUnix(attrs);
			    // Reuses the ID cached for this absolute path; otherwise it takes a new ID, adds
			    // the photo to the server cache and saves it at once as a one-element list.
			    String id = server.getCachedPhotoID(photofile.getAbsolutePath());
			    if (id != null) {
			    	firstPhoto.setId(id);
			    } else {
			    	id = server.getNewPhotoID();
			    	firstPhoto.setId(id);
			    	server.addCachedPhoto(firstPhoto);
			    	List tmpCachedList = new ArrayList();
			    	tmpCachedList.add(firstPhoto);
			    	server.saveCachedPhoto(tmpCachedList);
			    }			    
			    break;
			}
		}
		return(firstPhoto);
	}

	/**
	 * Copies the cached map's values into a new list and sorts it with pComparator, so sorting
	 * never changes photoHsmp; on an exception the error is logged and the list built so far is
	 * returned.
	 */
	public List getPhotos() {
		List photoList = new ArrayList();
		try {
			Map p = getPhotoFiles(absoluteFile,urlroot);
			Iterator it = p.values().iterator();
			while (it.hasNext())
				photoList.add(it.next());
			Collections.sort(photoList,pComparator);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getPhotos()]", e);
			}
		}
		return(photoList);
	}
  
	/**
	 * Puts this folder's sorted photos first, then each subcategory's photos recursively. "_tmp_"
	 * categories are skipped because they cover this same folder. The combined list is sorted per
	 * folder only, not as a whole.
	 */
	public List getPhotos(boolean incl_subfolder) {
		List photoList = new ArrayList();
		try {
			photoList.addAll(getPhotos());
			
			if (incl_subfolder) {
				List photocats = getPhotoCategories();
				int size = photocats.size();
				for (int i=0; i<size; i++) {
					PhotoCategory cat = (PhotoCategory)photocats.get(i);
					if (!cat.getName().startsWith("_tmp_"))
						photoList.addAll(cat.getPhotos(incl_subfolder));
				}
			}
			
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getAllPhotos()]", e);
			}
		}
		return(photoList);
	}

	/**
	 * Works the same way as getPhotos().
	 */
	public List getSortedPhotos(){
		List photoList = new ArrayList();
		try {
			Map p = getPhotoFiles(absoluteFile,urlroot);
			Iterator it = p.values().iterator();
			while (it.hasNext()) {
				photoList.add(it.next());
			}
			Collections.sort(photoList,pComparator);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getPhotos()]", e);
			}
		}
		return(photoList);
	}

	/**
	 * Shuffles the fresh list from getPhotos, so the cached map is untouched.
	 */
	public List getRandomPhotos(){
		List p = getPhotos();
		Collections.shuffle(p);
		return(p);
	}
	
	/**
	 * Like getPhotos(true), but this folder's photos are left unsorted and the whole combined list
	 * is shuffled at the end.
	 */
	public List getRandomPhotos(boolean incl_subfolder){
		List photoList = new ArrayList();
		try {
			Map p = getPhotoFiles(absoluteFile,urlroot);
			Iterator it = p.values().iterator();
			while (it.hasNext())
				photoList.add(it.next());

			if (incl_subfolder) {
				List photocats = getPhotoCategories();
				int size = photocats.size();
				for (int i=0; i<size; i++) {
					PhotoCategory cat = (PhotoCategory)photocats.get(i);
					if (!cat.getName().startsWith("_tmp_"))
						photoList.addAll(cat.getPhotos(incl_subfolder));
				}
			}
			Collections.shuffle(photoList);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getAllPhotos()]", e);
			}
		}
		return(photoList);
	}

	/**
	 * Finds only direct subfolders, keyed like "photo/Trip"; "_tmp_" categories are not in that
	 * map, so they give null here.
	 */
	public PhotoCategory getPhotoCategory(String id){
		Map p = getPhotoFolders(absoluteFile,urlroot);
	 	return((PhotoCategory)p.get(id));
	 	
	}
    
	/**
	 * Result order is media-server entries, then the "_tmp_" category, then the subfolders sorted
	 * by PhotoCategoryComparator. The "_tmp_" entry is added only when at least one subfolder
	 * exists, so a folder holding only files returns an empty list and its photos are reached
	 * through getPhotos.
	 */
	public List getPhotoCategories() {
		List photocats = new LinkedList();
		if (isshowphotoonly)
			return(photocats);
		try {
			Map map = getPhotoFolders(absoluteFile,urlroot);
			if (map.size() > 0) {
				photocats.addAll(map.values());
				Collections.sort(photocats, new PhotoCategoryComparator());
			
				boolean flag = false;
		    	// listFiles returns null for an unreadable folder; the resulting
		    	// NullPointerException is logged by the catch below, and the sorted subfolders are
		    	// still returned.
		    	File[] files = absoluteFile.listFiles(pFilter);    		      	  		
		    	for (int i=0; i<files.length; i++) {
		    		if (!files[i].isHidden() && files[i].isFile()) {
		    			flag = true;
		    			break;
		    		}
		    	}
		    	if (flag) {
		    		// photos directly in this folder are shown through a "_tmp_" photo-only category
		    		PhotoCategoryUnix cat = (PhotoCategoryUnix)server.getCachedPhotoCategory("_tmp_" + getName());
		    		// A cached category named "++" is treated as absent. The new one gets this
		    		// category as its parent and, like the cached one, the same folder path.
		    		if (cat == null || cat.getName().equals("++")) {
		    			Map attrs = new HashMap();
		    			attrs.put("name","_tmp_" + getName());
		    			attrs.put("title",picturesName);
		    			attrs.put("absolutepath",absoluteFile.getAbsolutePath());
		    			attrs.put("iswatchfolder","false");
		    			attrs.put("isshortcut",String.valueOf(isShortcut()));
		    			attrs.put("parentcategory",getName());
		    			
		    			cat = new PhotoCategoryUnix(urlroot,pFilter,attrs,this,server);
		    			cat.setShowPhotoOnly(true);
		    		} 
		    		// Index 0 places the photo-only entry ahead of the subfolders; it is
		    		// registered with the server on every call, including when the cached one is
		    		// reused.
		    		photocats.add(0,cat);
		    		server.addPhotoCategory(cat);
		    	}
			}
						
			// Only the category whose name matches the server's "main" category gets media-server
			// entries put first; getUPnPAVMediaServers returns an empty map, so nothing is added.
			if (getName().equals(server.getPhotoCategory("main").getName())) {

				Map uPnPMap = getUPnPAVMediaServers();  
				List uPnPphotocats = new ArrayList();
				uPnPphotocats.addAll(uPnPMap.values());
				Collections.sort(uPnPphotocats, new PhotoCategoryComparator());
				photocats.addAll(0,uPnPphotocats);				
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getPhotoCategories()]", e);
			}
		}
		return(photocats);
	}
	
	/**
	 * Builds the same list as getPhotoCategories() in an ArrayList and logs under its own tag.
	 */
	public List getSortedPhotoCategories() {
		List photocats = new ArrayList();
		if (isshowphotoonly)
			return(photocats);
		try {
			Map map = getPhotoFolders(absoluteFile,urlroot);
			if (map.size() > 0) {
				photocats.addAll(map.values());
				Collections.sort(photocats, new PhotoCategoryComparator());
			
				boolean flag = false;
		    	File[] files = absoluteFile.listFiles(pFilter);    		      	  		
		    	for (int i=0; i<files.length; i++) {
		    		if (!files[i].isHidden() && files[i].isFile()) {
		    			flag = true;
		    			break;
		    		}
		    	}
		    	if (flag) {
		    		PhotoCategoryUnix cat = (PhotoCategoryUnix)server.getCachedPhotoCategory("_tmp_" + getName());
		    		if (cat == null || cat.getName().equals("++")) {
		    			Map attrs = new HashMap();
		    			attrs.put("name","_tmp_" + getName());
		    			attrs.put("title",picturesName);
		    			attrs.put("absolutepath",absoluteFile.getAbsolutePath());
		    			attrs.put("iswatchfolder","false");
		    			attrs.put("isshortcut",String.valueOf(isShortcut()));
		    			attrs.put("parentcategory",getName());
		    			
		    			cat = new PhotoCategoryUnix(urlroot,pFilter,attrs,this,server);
		    			cat.setShowPhotoOnly(true); 
		    		} 
		    		photocats.add(0,cat);
		    		server.addPhotoCategory(cat);
		    	}
			}
						
			if (getName().equals(server.getPhotoCategory("main").getName())) {

				Map uPnPMap = getUPnPAVMediaServers();  
				List uPnPphotocats = new ArrayList();
				uPnPphotocats.addAll(uPnPMap.values());
				Collections.sort(uPnPphotocats, new PhotoCategoryComparator());
				photocats.addAll(0,uPnPphotocats);				
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getSortedPhotoCategories()]", e);
			}
		}
		return(photocats);
	}
	
	/**
	 * Unlike the no-argument form, this adds no "_tmp_" or media-server entries and does not sort.
	 * The order follows the HashMap, and with incl_subfolder each child is followed by all of its
	 * descendants, depth first.
	 */
	public List getPhotoCategories(boolean incl_subfolder) {
		List<PhotoCategory> photocats = new ArrayList<PhotoCategory>();
		Map map = getPhotoFolders(absoluteFile,urlroot);
		if (map.size() > 0) {
			for (PhotoCategory cat : (Collection<PhotoCategory>)map.values()) {
				photocats.add(cat);
				if (incl_subfolder)
					photocats.addAll(cat.getPhotoCategories(incl_subfolder));
			}
		}
		
		return(photocats);
	}
	
	public PhotoCategory getPhotoCategoryParent() {
       return(parentCat);
	}

	/**
	 * Matches s as a case-sensitive substring of photo titles, first in this folder and then
	 * recursively in the subcategories other than "_tmp_". Duplicate IDs are dropped within one
	 * folder's pass, and the combined result is sorted once at the end; a null s gives an empty
	 * list.
	 */
	public List findPhotos(String s) {
		List photocats = new ArrayList();
		Set set = new HashSet();  
		if(s != null) {    
			List photolst = getPhotos();
			for (PhotoUnix photo : (List<PhotoUnix>)photolst) {
				String title = photo.getTitle();
				if (title == null)
					title = "";
				if(title.indexOf(s) >= 0) { 
					String pid = photo.getId();
					if(!set.contains(pid)) {
						set.add(pid);
						photocats.add(photo);
					} 
				} 
			}
			
			// Clears the fresh list from getPhotos, not the cached map.
			photolst.clear();
		     
			List catlst = getPhotoCategories();
			for(Iterator iterator = catlst.iterator(); iterator.hasNext();) {    
				PhotoCategory pcat = (PhotoCategory)iterator.next();
				if (pcat.getName().startsWith("_tmp_"))
					continue;
				List tmplst = pcat.findPhotos(s);    
				photocats.addAll(tmplst);
			} 
			Collections.sort(photocats,pComparator);
		}   
		return(photocats);
	}
	
	/**
	 * The argument is compared with photo IDs: first this folder's photos, then each subfolder
	 * recursively in HashMap order, and the first hit is returned.
	 */
	public Photo findPhotoByID(String categoryID) {
    	if (categoryID != null) {
        	List photocats = new ArrayList();
        	Map map = getPhotoFiles(absoluteFile,urlroot);
    		photocats.addAll(map.values());
    		for (PhotoUnix cat : (List<PhotoUnix>)photocats) {
    			String name = cat.getId();
    			// A null photo ID becomes "" so it cannot match a non-empty argument.
    			if (name == null)
    				name = "";
    			if(name.equals(categoryID)) {
    				return(cat);
    			}   
    		} 
    		
        	List photocats1 = new ArrayList();
    		Map map1 = getPhotoFolders(absoluteFile,urlroot);
    		if (map1.size() > 0)
    			photocats1.addAll(map1.values());
    		
    		for (Iterator iterator = photocats1.iterator();iterator.hasNext();) {
    			PhotoCategory cat = (PhotoCategory)iterator.next();
				Photo tmpCat = cat.findPhotoByID(categoryID);
				if (tmpCat != null)
					return(tmpCat);
			}  
    	}
		return(null);
	}
	      
	/**
	 * The first pass checks direct children: an exact name match returns the child, and "_tmp_"
	 * plus a child's name returns a new photo-only category for that child. That category is
	 * neither the cached one nor registered with the server. The second pass recurses into real
	 * children. This method never returns null: a miss, a null argument or an exception yields a
	 * "++" placeholder.
	 */
	public PhotoCategory findPhotoCategoryByID(String s) {
		if (absoluteFile != null && s != null) {
			try {
				String pid = s.trim();
		    	List photocats = new ArrayList();
		    	Map map = getPhotoFolders(absoluteFile,urlroot);
		    	if (map.size() > 0)
		    		photocats.addAll(map.values());
		    	int size = photocats.size();
		    	
		    	for(int i=0; i< size; i++) {
		    		PhotoCategoryUnix cat = (PhotoCategoryUnix)photocats.get(i);
		    		String name = cat.getName();
		    		if (name == null)
		    			name = "";
		    		if(name.equals(pid))
		    			return cat;
		    		// Example: pid "_tmp_photo/Trip" matches child "photo/Trip", and the result
		    		// has Trip's path, Trip as its parent and picturesName as its title.
		    		if (("_tmp_" + name).equals(pid)) {
		    			Map tmpAttrs = new HashMap();
		    			tmpAttrs.put("name","_tmp_" + cat.getName());
		    			tmpAttrs.put("title", picturesName);
		    			tmpAttrs.put("absolutepath",cat.getAbsolutePath());
		    			tmpAttrs.put("iswatchfolder","false");
		    			tmpAttrs.put("isshortcut",String.valueOf(isShortcut()));
		    			// isshortcut comes from this category, not from the child.
		    			tmpAttrs.put("parentcategory",cat.getName());
		    			
		    			PhotoCategoryUnix tmpCat = new PhotoCategoryUnix(cat.getURLRoot(),pFilter,tmpAttrs,cat,server);
		    			tmpCat.setShowPhotoOnly(true);
		    			return(tmpCat);
		    		}
		    	}  
		    	
		    	for(int i=0; i < size; i++){
		    		PhotoCategory cat = (PhotoCategory)photocats.get(i);
		    		String name = cat.getName();
		    		if (name.equals("++"))
		    			continue;
		    		if (name.startsWith("_tmp_"))
		    			continue;
		    		
		    		PhotoCategory tmpcat = cat.findPhotoCategoryByID(pid);
		    		if(tmpcat != null) {    
		    			// A recursive miss comes back as the "++" placeholder rather than null, so
		    			// only a name equal to pid is accepted.
		    			if (tmpcat.getName().equals(pid)) {
		    				return tmpcat;
		    			}
		    		}  
		    	}
			} catch (Exception e){}
		}			
		return new PhotoCategoryUnix();
	}
	
	/**
	 * Runs a full scan-and-sort through getPhotos just to count.
	 */
	public int getPhotoCount() {
		return(getPhotos().size());
	}

	public int getPhotoCategoryCount() {
		return(getPhotoCategories().size());
	}

	public void addPhotoCategory(PhotoCategory pcat) {
	}
	
    /**
     * Rescans when the cached map is empty or the folder timestamp moved. The scan builds a
     * temporary map and swaps it in only at the end, so an exception partway keeps the old photos
     * and the old timestamp, and the next call retries. A missing folder returns whatever was
     * cached before.
     */
    private Map getPhotoFiles(File parentfolder, String urlroot){
		try {
			String path = "";
			if (parentfolder.exists()){
				if (photoHsmp.size() == 0 || parentfolder.lastModified() != lastModified) {
					List updlst = new ArrayList();
					// The timestamp is read before listing, so a change made during the scan
					// leaves a newer folder time and forces another scan on the next call.
					long scanModified = parentfolder.lastModified();
					HashMap tmpHsmp = new HashMap();
					File[] photofiles = parentfolder.listFiles(pFilter);
					for(int i=0;i<photofiles.length;i++){
						File photofile = photofiles[i];
						// Hidden entries and directories are not photos of this folder.
						if (!photofile.isHidden() && photofile.isFile()) {
							String extension = "";
							String title     = "";
							String filename  = photofile.getName(); 
						    String encodemod = String.valueOf(photofile.lastModified());
						    
			    	    	try {
			    				String fname   = photofile.getName();	    				
			    				path = URLEncoder.encode(photofile.getName(),"UTF-8");	    				
			    				String newpath = "";
			    				for (int j=0; j<path.length(); j++){
			    					// URLEncoder encodes spaces as '+', use %20 instead
			    					if (path.charAt(j) == '+')
			    						newpath += "%20";
			    					else
			    						newpath += path.charAt(j);
			    				}
			    				path = newpath;
			    				filename = URLEncoder.encode(fname,"UTF-8");
			    			} catch (Exception ex) {
			    				ex.printStackTrace();
							}
	
			    	    	if (!urlroot.equals("")) {
				    			path = urlroot + "/" + path;
			    			}
		    		
			    			String s = urlroot.replaceAll("/","-");
			    			filename = s + "-" + filename;
	
				    		int idx = photofile.getName().lastIndexOf('.');
						    title = photofile.getName().substring(0,idx);
						    extension = photofile.getName().substring(idx + 1);
						    
						    Map attrs = new HashMap();
						    attrs.put("oldname",filename);
						    attrs.put("name",filename);
						    attrs.put("title",title);
						    attrs.put("extension",extension);
						    attrs.put("path",path);
						    attrs.put("filepath",photofile.getAbsolutePath());
						    attrs.put("absolutepath",photofile.getAbsolutePath());
						    attrs.put("isshortcut",String.valueOf(isShortcut()));
						    attrs.put("parentcategory",getName());
						    attrs.put("lastmodified",encodemod);
						    PhotoUnix photo = new PhotoUnix(attrs);
						    String id = server.getCachedPhotoID(photofile.getAbsolutePath());
						    // If a cached ID was already used in this scan, the photo gets a new
						    // ID so it does not overwrite the earlier map entry.
						    if (id != null && !tmpHsmp.containsKey(id)) {
						    	photo.setId(id);
						    	tmpHsmp.put(id,photo);
						    } else {
						    	id = server.getNewPhotoID();
						    	photo.setId(id);
						    	tmpHsmp.put(id,photo);
						    	
						    	server.addCachedPhoto(photo);
							    updlst.add(photo);
						    }
						}
						
		    		} //end for
					// All photos that received new IDs in this scan are saved to the server in one
					// batch.
					if (updlst.size() > 0)
						server.saveCachedPhoto(updlst);
		    		// Refills the existing map rather than replacing it, so the object returned to
		    		// earlier callers stays the same.
		    		photoHsmp.clear();
					photoHsmp.putAll(tmpHsmp);
					lastModified = scanModified;
				}
			}
	    } catch (Exception e) {
    	}
	   	return(photoHsmp);
	}
    
    /**
     * Same rescan rule as getPhotoFiles, with its own timestamp, but for directories accepted by
     * PhotoServer.pCatFilter. A child found in the server cache under its urlroot is reused, so
     * its own cached maps survive rescans of this folder; a new child is registered with the
     * server.
     */
    private Map getPhotoFolders(File parentfolder, String urlroot){
		try {
			if (parentfolder.exists()){
				if (photoCatHsmp.size() == 0 || parentfolder.lastModified() != lastModified1) {
					long scanModified = parentfolder.lastModified();
					HashMap tmpHsmp = new HashMap();
					File[] catfiles = parentfolder.listFiles(PhotoServer.pCatFilter);
					for(int i=0;i<catfiles.length;i++){
						File catfile = catfiles[i];
						if(catfile.isDirectory()){
							String catname = catfile.getName();
							String catname1 = catname;
							try {
								catname1 = URLEncoder.encode(catname1,"UTF-8");
								String newpath = "";
			    				for (int j=0; j<catname1.length(); j++){
			    					if (catname1.charAt(j) == '+')
			    						newpath += "%20";
			    					else
			    						newpath += catname1.charAt(j);
			    				}
			    				catname1 = newpath;
							} catch (Exception ex) {
			    				ex.printStackTrace();
							}
		    	    		
							// Example: urlroot "photo" and directory "My Trip" give
							// "photo/My%20Trip", used as the map key, the child's name and its
							// urlroot.
							String newurlroot = urlroot + "/" + catname1;
			    			PhotoCategory cat = (PhotoCategoryUnix)server.getCachedPhotoCategory(newurlroot);
			    			if (cat == null) {
			    				Map attrs = new HashMap();
			    				attrs.put("name",newurlroot);		    			    	    			
			    				attrs.put("title",catname);
			    				attrs.put("absolutepath",catfile.getAbsolutePath());		    			    	    			
			    				attrs.put("iswatchfolder","false");
			    				attrs.put("isshortcut",String.valueOf(isShortcut()));
			    				attrs.put("parentcategory",getName());
			    				
			    				cat = new PhotoCategoryUnix(newurlroot,pFilter,attrs,this,server);		    			    			
			    				server.addPhotoCategory(cat);
			    			}
			    			tmpHsmp.put(newurlroot,cat);
				    	}
			    	} //end for
	    			photoCatHsmp.clear();
					photoCatHsmp.putAll(tmpHsmp);
					lastModified1 = scanModified;
				}
			}
	    } catch (Exception e) {}
	   	return(photoCatHsmp);
	}
    
		/**
		 * Builds watch-folder categories from the configured paths, but only for the category
		 * named like the server's "main" one. The catch sits outside the loop, so one bad entry
		 * ends the loop and the categories built so far are returned.
		 */
		private HashMap getWFCategories(){
			HashMap tmpHsmp = new HashMap();
			if (getName().equals(server.getPhotoCategory("main").getName())) {
				try {
			    	ArrayList wfPhotoPathLst = getPhotoPath(); 
			    	String name = "";
			    	String pathStr = "";
	    			String catname1 = "";
			    	if (wfPhotoPathLst != null) {
			    		int wfPhotoPathCount = wfPhotoPathLst.size();
			    		if (wfPhotoPathCount>0){
			    			for(int i=0;i<wfPhotoPathCount;i++){			    		    	
			    		
			    				HashMap tmpHsmp2 = (HashMap)wfPhotoPathLst.get(i);
			    				
			    				pathStr = (String)tmpHsmp2.get("name");
			    				String pathStr1 = (String)tmpHsmp2.get("path");
			    				String extraTitle = null;
			    				// Keeps the text after the last "_" and parses it as a number, so
			    				// a key ending in "_03" becomes "/photo3"; text that is not a
			    				// number throws NumberFormatException.
			    				pathStr = pathStr.substring(pathStr.lastIndexOf("_")+1);
			    				pathStr = "/photo"+(Integer.parseInt(pathStr));
			    	    		if (tmpHsmp2.containsKey("extrawftitle"))
			    	    			extraTitle = (String)tmpHsmp2.get("extrawftitle");
			    				File photodirectory = new File(pathStr1);
			    				name = photodirectory.getName();
			    				// A filesystem root has an empty name, so its absolute path is
			    				// used instead.
			    				if (photodirectory.getParentFile() == null)
			    					name = photodirectory.getAbsolutePath();
			    				catname1 = name;			    				
			    				try {
			    					catname1 = URLEncoder.encode(catname1,"UTF-8");
			    					String newpath = "";
			        				for (int j=0; j<catname1.length(); j++){
			        					if (catname1.charAt(j) == '+')
			        						newpath += "%20";
			        					else
			        						newpath += catname1.charAt(j);
			        				}
			        				catname1 = newpath;
			    				} catch (Exception ex) {
			    					ex.printStackTrace();
			    				}
			    				
				    			// Paths that are not directories get no category.
				    			if (photodirectory.isDirectory()){
			    	    			String cattitle = "";
			    					// An "extrawftitle" entry takes priority; otherwise a root
			    					// uses the system display name, or its absolute path if that
			    					// lookup throws, and any other folder uses its own name.
			    					if (extraTitle == null){
					    				if (photodirectory.getParentFile() == null) {
					    					FileSystemView fsv = FileSystemView.getFileSystemView();
					    					try {
					    						cattitle = fsv.getSystemDisplayName(photodirectory);	
					    					} catch (Exception ex) {
					    						cattitle = photodirectory.getAbsolutePath();
					    					}				    				
					    				}
					    				else
			    	    					cattitle = photodirectory.getName();
			    					} else
			    						cattitle = extraTitle;
			    					
			    					HashMap attrs = new HashMap();
			    					// Dropping the leading slash gives "photo3", used as the name,
			    					// the urlroot and the map key.
			    					attrs.put("name", pathStr.substring(1));
			    					attrs.put("title", cattitle);
			    					attrs.put("absolutepath",photodirectory.getAbsolutePath());
			    					attrs.put("iswatchfolder","true");
			    					attrs.put("isshortcut","false");
			    					attrs.put("parentcategory",getName());
			    					
			    					PhotoCategoryUnix cat = new PhotoCategoryUnix(pathStr.substring(1),pFilter,attrs,this,server);
			    					tmpHsmp.put(pathStr.substring(1), cat);
			    					server.addPhotoCategory(cat);
			    					
				    			}
			    			}
			    		}
			    	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return tmpHsmp;
		}
	
	   /**
	    * Reads the configured watch-folder map and, only while watch folders are enabled, records
	    * each name with its path URL-decoded as UTF-16. An exception keeps the entries gathered so
	    * far; the list is then sorted.
	    */
	   private ArrayList getPhotoPath(){
		   ArrayList pathlst = new ArrayList();;
			try {
		   		  HashMap PhotoWFPathMap = ConfigLoader.getConfig().getPhotoWFPath();
		   		  if (PhotoWFPathMap != null){
		   			  Set PhotoWFPathSet = PhotoWFPathMap.keySet();
		   			  if (PhotoWFPathSet != null && PhotoWFPathSet.size() > 0) {
		   				  Iterator pathIt = PhotoWFPathSet.iterator();
		   				  while (pathIt.hasNext()){
		   					  String name = (String)pathIt.next();			   		  			
		   					  String path = (String)PhotoWFPathMap.get(name);
					   		  HashMap pathmap = new HashMap();
					   		  if (getWFEnabled()) {
						   		  String newpath = URLDecoder.decode(path, "UTF-16");
						   		  pathmap.put("name", name);
						   		  pathmap.put("path",newpath);
					   		      pathlst.add(pathmap);
					   		  }
		   				  }
		   			  }
		   		  }
		   	  } catch (Exception e){
		   		  
		   	  }
			  // Sorts by the last path component only, so "/b/apple" comes before "/a/zoo".
			  if (pathlst.size()>0)
			   	   Collections.sort(pathlst,new Comparator(){
			   		   public int compare(Object obj1, Object obj2) {
			   			 String str1 = "";
			   			 String str2 = "";
			   			 File tmpFile1 = new File((String)((HashMap)obj1).get("path"));
			   			 File tmpFile2 = new File((String)((HashMap)obj2).get("path"));
			   			 str1 = tmpFile1.getName();
			   			 str2 = tmpFile2.getName();
		  			     if ((str1) == null) str1 = "";
		  			     if ((str2) == null) str2 = "";
		   			     return(str1.compareTo(str2));
		   		   }
		   	   });
			   return pathlst; 
		  }
		  
	   /**
	    * Returns an empty map, so the media-server step in getPhotoCategories adds nothing.
	    */
	   private HashMap getUPnPAVMediaServers(){
		   return(new HashMap());
	   }

	   /**
	    * Any failure reading the configuration counts as disabled.
	    */
	   private boolean getWFEnabled(){
		   try {
				return (ConfigLoader.getConfig().getPhotoWFEnabled());
			} catch(Exception e){
				return false;
			}
	   }

	 /**
	  * Accepts only "index.html" when built without a name, otherwise only the exact given name;
	  * the match is case-sensitive and the directory argument is ignored.
	  */
	 class CustomPageFilter implements FilenameFilter {
  		String _file;	  		
  		public CustomPageFilter() {}
  		public CustomPageFilter(String file) { _file = file; }
  		public boolean accept(File file,String filename) {
  			if (_file == null) {
  				if(filename.equals("index.html")) {
  					return(true);
  				} else
  					return(false);
  			} else {
  				if (filename.equals(_file))
  					return(true);
  				else
  					return(false);
  			} 
  		}
  	}
}
