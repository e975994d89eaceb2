/*
 * Presents a UPnP AV media server's category tree as a photo category hierarchy. The server-level
 * constructor picks the pictures media category, and each nested media category is wrapped in a
 * child instance that keeps its parent and shares the filter and PhotoServer. Photos and
 * subfolders are not stored: getPhotoFiles and getPhotoFolders rebuild them from mediaCat on every
 * call and register each new object with the PhotoServer. Counting, lookup and search methods all
 * go through those builders and recurse into the freshly built children.
 */
package cyranex.photo.unix;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoCategoryComparator;
import cyranex.photo.PhotoComparator;
import cyranex.photo.PhotoFilter;
import cyranex.photo.PhotoServer;

public class PhotoCategoryUPnPAV extends PhotoCategory {
	private static Log log = LogFactory.getLog(PhotoCategoryUPnPAV.class);
	private PhotoFilter pFilter;
	private Map attrs;
	private PhotoServer server;
	private MediaServer _mediaServer;
	private File absoluteFile;
	private PhotoCategoryUPnPAV parentCat;
	private MediaCategory mediaCat;
	private PhotoUnix firstPhoto;
	/**
	 * Shared ordering used by getPhotos, getSortedPhotos and findPhotos, so all photo lists at
	 * every level come back in the same order.
	 */
	private PhotoComparator pComparator=new PhotoComparator();
	private  boolean isshowphotoonly=false;
	private boolean isiphoto=false;
		
	/**
	 * Placeholder "++" attributes only; with no media category, getPhotoFiles and getPhotoFolders
	 * return empty lists for this instance.
	 */
	public PhotoCategoryUPnPAV() {
		attrs = new HashMap();
		attrs.put("name", "++");
		attrs.put("title", "++");
		attrs.put("absolutepath", "++");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "++");
		try
		{
		// Takes the localized text's ISO-8859-1 bytes and decodes them with the charset named by
		// "Encode.Type"; any failure, such as a missing key or unknown charset, is swallowed and
		// leaves the field initializer's "Pictures".
		picturesName  		= new String( MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		
		}catch(Exception e)
		{}
	}
	
	/**
	 * Server-level entry point: name and title come from the media server, and photos come from
	 * its pictures category found below.
	 */
	public PhotoCategoryUPnPAV(MediaServer server, PhotoServer photoServer, PhotoFilter pFilter) {
		this.pFilter = pFilter;
		this.server = photoServer;
		_mediaServer=server;
		try
		{
		picturesName  		= new String( MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		
		}catch(Exception e)
		{}
		// Only the first media category titled "Pictures" or picturesName is used; if none exists
		// mediaCat stays null and the category has no photos and no folders.
		List mediaCats=_mediaServer.getMediaCategories();
		int size=mediaCats.size();
		for(int i=0;i<size;i++){
			MediaCategory mediaCat=(MediaCategory)mediaCats.get(i);
			// Matches either the literal English title or the localized one, so a server that
			// labels the category in the configured language is still found.
			if("Pictures".equals(mediaCat.getTitle()) || picturesName.equals(mediaCat.getTitle())){
				this.mediaCat=mediaCat;
				break;
			}
		}
		attrs = new HashMap();
		attrs.put("name", _mediaServer.getID());
		attrs.put("title", _mediaServer.getName());
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
	}

	/**
	 * Builds one subfolder level; if mediaCat is null, getID throws after the map is created, the
	 * catch swallows it, and getName then returns null.
	 */
	public PhotoCategoryUPnPAV(PhotoFilter pFilter, MediaCategory mediaCat,PhotoCategoryUPnPAV parentCat,
			PhotoServer server) {

		try {

			this.pFilter = pFilter;
			this.parentCat = parentCat;
			this.server = server;
			this.mediaCat=mediaCat;
			
			attrs = new HashMap();
			attrs.put("name", mediaCat.getID());
			attrs.put("title", mediaCat.getTitle());
			attrs.put("iswatchfolder", "false");
			attrs.put("isshortcut", "false");
			attrs.put("parentcategory", "");
			
		} catch (Exception e) {
		}
		try
		{
		picturesName  		= new String( MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		
		}catch(Exception e)
		{}
	}

	public void setShowPhotoOnly(boolean show) {
		isshowphotoonly=show;
	}	
	public boolean isShowPhotoOnly() {
		return isshowphotoonly;
	}		
	public void setiPhoto(boolean show) {
		isiphoto=show;
	}	
	public boolean isiPhoto() {
		return isiphoto;
	}	
	public boolean isShortcut() {
		return  false;
	}

	public boolean isUPnPAVFolder() {
		return true;
	}
	public boolean isNetworkFolder() {
		return true;
	}
	
	 public boolean isWatchFolder() {
			return false;
		}

	private long lastModified = 0;
	private long lastModified1 = 0;
	private HashMap photoHsmp = new HashMap();
	private HashMap photoCatHsmp = new HashMap();

	/**
	 * Rebuilds and registers every subfolder just to count them, so the cost grows with the number
	 * of child media categories.
	 */
	public int getCategoryCount() {
		return getPhotoCategories().size();
	}

	public void setName(String name) {
		try {
			attrs.put("name", name);
		} catch (Exception e) {
		}
	}

	public String getName() {
		try {
			return (String) attrs.get("name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the lookup throws, for example if a non-String value was stored under
		// "name".
		return "";
	}

	private String picturesName = "Pictures";

	public String getTitle() {
		try {
			return (String) attrs.get("title");
		} catch (Exception e) {
		}
		return "";
	}

	public boolean isCustomApp() {
		return false;
	}

	public String getPath() {
		return null;
	}

	public String getAbsolutePath() {
		// absoluteFile is never assigned in this class, so this returns null unless a value is set
		// elsewhere.
		return absoluteFile == null ? null : absoluteFile.getAbsolutePath();
	}

	public String getURLRoot() {
		return null;
	}

	/**
	 * No constructor stores "interval" and only setName writes to attrs afterwards, so this lookup
	 * yields null.
	 */
	public String getInterval() {
		try {
			return (String) attrs.get("interval");
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Strips the five-character "_tmp_" prefix before asking the server, so "_tmp_abc" and "abc"
	 * share one playlist.
	 */
	public String getPlayList() {
		String name = getName();
		if (name.startsWith("_tmp_")) {
			return this.server.getPlayList(name.substring(5));
		}
		return this.server.getPlayList(name);
	}

	public List getBackgroundMusics() {
		return null;
	}

	public Photo getPhoto(String photoId) {
		return this.findPhotoByID(photoId);
	}

	/**
	 * Takes the first photo in media order, not comparator order; an empty category throws
	 * IndexOutOfBoundsException, which is caught, so null is returned.
	 */
	public Photo getFirstPhoto() {
		try {
			return (PhotoUnix) getPhotoFiles().get(0);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * If getPhotoFiles throws, the empty list is returned; if only the sort throws, the unsorted
	 * list is returned.
	 */
	public List getPhotos() {
		List list = new ArrayList();
		try {
			list = getPhotoFiles();
			Collections.sort(list,pComparator);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getPhotos()]", e);
			}
		}
		return list;
	}

	/**
	 * Concatenates this level's sorted photos with each child's recursive results in child order,
	 * skipping children named with "_tmp_"; the combined list is not re-sorted.
	 */
	public List getPhotos(boolean recursive) {
		List list = new ArrayList();
		try {
			list.addAll(this.getPhotos());
			if (recursive) {
				List categories=getPhotoCategories();
				int size = categories.size();
				for (int i = 0; i < size; i++) {
					PhotoCategory cat = (PhotoCategory) categories.get(i);
					if (!cat.getName().startsWith("_tmp_")) {
						list.addAll(cat.getPhotos(recursive));
					}
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getAllPhotos()]", e);
			}
		}
		return list;
	}

	public List getSortedPhotos() {
		List list = getPhotos();
		// getPhotos already sorted this fresh list with the same comparator, so this sort leaves
		// the order unchanged.
		Collections.sort(list, this.pComparator);
		return list;
	}

	public List getRandomPhotos() {
		List list = getPhotos();
		Collections.shuffle(list);
		return list;
	}

	public List getRandomPhotos(boolean recursive) {
		return null;
	}

	/**
	 * Matches on getName, and the instance returned is a new wrapper each call, not the one an
	 * earlier call returned.
	 */
	public PhotoCategory getPhotoCategory(String id) {
		List categories=getPhotoFolders();
		for(Iterator it=categories.iterator();it.hasNext();){
			PhotoCategory cat=(PhotoCategory) it.next();
			if(cat.getName().equals(id)){
				return cat;
			}
		}
		return null;
	}

	public List getPhotoCategories() {
		return getPhotoFolders();
	}

	public List getSortedPhotoCategories() {
		List list=getPhotoCategories();
		Collections.sort(list,new PhotoCategoryComparator());
		return list;
	}

	public List getPhotoCategories(boolean recursive) {
		return null;
	}

	public PhotoCategory getPhotoCategoryParent() {
		return parentCat;
	}

	/**
	 * Case-sensitive substring match on titles, with a null title treated as empty; a null filter
	 * returns an empty list.
	 */
	public List findPhotos(String filter) {
		List photosFound = new ArrayList();
		Set ids = new HashSet();
		if (filter != null) {
			List photos=getPhotos();
			for (Iterator iterator = photos.iterator(); iterator.hasNext();) {
				PhotoUnix pu = (PhotoUnix) iterator.next();
				String title = pu.getTitle();
				if (title == null) {
					title = "";
				}
				if (title.indexOf(filter) >= 0) {
					String id = pu.getId();
					// Duplicate ids are dropped only among this level's photos; results appended
					// from subcategories are not checked against this set.
					if (!ids.contains(id)) {
						ids.add(id);
						photosFound.add(pu);
					}
				}
			}
			// Clears only the list built by getPhotos for this call; no cached data is affected.
			photos.clear();
			
			//find all photos in SubCategories:
			List cats=getPhotoCategories();
			for (Iterator iterator = cats.iterator(); iterator.hasNext();) {
				PhotoCategory category = (PhotoCategory) iterator.next();
				List picsFromCat=category.findPhotos(filter);
				photosFound.addAll(picsFromCat);
			}
			
			//sort again:
			Collections.sort(photosFound,this.pComparator);
		}
		return photosFound;
	}
	
	/**
	 * Depth-first: this level's photos first, then each child in order, returning the first id
	 * match.
	 */
	public Photo findPhotoByID(String photoId) {
		if (photoId != null) {
			for (Iterator iterator = getPhotos().iterator(); iterator.hasNext();) {
				PhotoUnix pu = (PhotoUnix) iterator.next();
				String id = pu.getId();
				// A null id becomes "", so it can match only when photoId is itself "".
				if (id == null) {
					id = "";
				}
				if (id.equals(photoId)) {
					return pu;
				}
			}

			for (Iterator iterator = getPhotoCategories().iterator(); iterator
					.hasNext();) {
				PhotoCategory pc = (PhotoCategory) iterator.next();
				Photo pu = pc.findPhotoByID(photoId);
				if (pu != null && pu.getId().equals(photoId)) {
					return pu;
				}
			}
		}
		return null;
	}
	
	/**
	 * Two passes over the same built list: first a direct name match among immediate children,
	 * then a descent.
	 */
	public PhotoCategory findPhotoCategoryByID(String catId) {
		if (catId != null) {
			List photoCategories = getPhotoCategories();
			for (Iterator it = photoCategories.iterator(); it.hasNext();) {
				PhotoCategory pc = (PhotoCategory) it.next();
				String name = pc.getName();
				if (name == null) {
					name = "";
				}
				if (name.equals(catId)) {
					return pc;
				}
			}

			for (Iterator it = photoCategories.iterator(); it.hasNext();) {
				PhotoCategory pc = (PhotoCategory) it.next();
				// Descends only into children whose name is a prefix of catId; for example, "a1"
				// is searched under a child named "a" but never under one named "b".
				if (catId.startsWith(pc.getName()))  {
					PhotoCategory test = pc.findPhotoCategoryByID(catId);
					if (test != null && test.getName().equals(catId)) {
						return test;
					}
				}
			}
		}
		return null;
	}

	public int getPhotoCount() {
		return getPhotos().size();
	}

	public int getPhotoCategoryCount() {
		return getPhotoCategories().size();
	}

	public void addPhotoCategory(PhotoCategory photoCat) {
		// not supported for UPnP AV folders
	}

	// list of PhotoUnix objects
	private List getPhotoFiles() {
		// Every call wraps each Media in a new PhotoUnix and re-registers it with the server
		// cache, so repeated calls register again.
		if (mediaCat == null) return new ArrayList();
		List medias=mediaCat.getMedias();
		List photos = new ArrayList();
		int size = medias.size();
		for (int i = 0; i < size; i++) {
			Media media = (Media) medias.get(i);
			PhotoUnix pu = new PhotoUnix(media);
			photos.add(pu);
			this.server.addCachedPhoto(pu);
		}
		return photos;
	}

	// list of PhotoCategoryUPnPAV objects
	private List getPhotoFolders() {
		if (mediaCat == null) return new ArrayList();
		List mediaCats=mediaCat.getMediaCategories();
		List photoCat = new ArrayList();
		int size = mediaCats.size();
		for (int i = 0; i < size; i++) {
			MediaCategory mCat = (MediaCategory) mediaCats.get(i);
			// The child receives this instance as parent and the same filter and server, so
			// getPhotoCategoryParent can walk back up the tree.
			PhotoCategoryUPnPAV pc = new PhotoCategoryUPnPAV(pFilter, mCat, this, this.server);
			photoCat.add(pc);
			this.server.addPhotoCategory(pc);
		}
		return photoCat;
	}
}
