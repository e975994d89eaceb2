/*
 * Serves a Windows folder as a photo category: it lists the image files and subfolders of a
 * directory on disk and follows .lnk shortcuts through JShellLink to their targets. Photos become
 * PhotoWin objects and subfolders become child PhotoCategoryWin objects, with ids and instances
 * reused from the PhotoServer cache. getPhotoFiles and getPhotoFolders rescan only when the
 * folder's last-modified time changes or their cached map is empty, and nearly every listing,
 * count and search method reads through them. Category listings can put UPnP AV media servers,
 * custom-app folders and a "_tmp_" Pictures pseudo-category showing this folder's own photos ahead
 * of the sorted subfolders. Recursive searches skip "_tmp_" categories because they cover the same
 * folder as their parent.
 */
package cyranex.photo.win;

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

import net.jimmc.jshortcut.JShellLink;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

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

public class PhotoCategoryWin extends PhotoCategory {

	private static Log log = LogFactory.getLog(PhotoCategoryWin.class);

	/**
	 * Filter passed to listFiles when scanning this folder for photo files; it is handed on
	 * unchanged to every child category.
	 */
	private PhotoFilter pFilter;
	/**
	 * String attributes keyed by "name", "title", "absolutepath", "iswatchfolder", "isshortcut"
	 * and "parentcategory"; "name" is the id that lookups and cache keys compare against.
	 */
	private Map attrs;
	private PhotoServer server;
	/**
	 * Folder that is scanned; for shortcut categories this is the shortcut's target directory, not
	 * the .lnk file.
	 */
	private File absoluteFile;
	/**
	 * Returned by getPhotoCategoryParent; only the attribute-map constructor sets it, so the other
	 * two leave it null.
	 */
	private PhotoCategoryWin parentCat;
	/**
	 * Result of getFirstPhoto, kept until the folder's timestamp differs from firstPhotoModified.
	 */
	private PhotoWin firstPhoto;
	/**
	 * One shortcut reader shared by every method here; each use must call setFolder, setName and
	 * load before getPath, since a later use overwrites the earlier state.
	 */
	private JShellLink link = new JShellLink();
	private PhotoComparator pComparator = new PhotoComparator();
	/**
	 * URL prefix of this category; children extend it with "/" plus their encoded folder name, and
	 * getPath returns "my" plus it, e.g. "photo" gives "myphoto".
	 */
	private String urlroot = "photo";
	/**
	 * Set on "_tmp_" Pictures categories so that they list photos but no subcategories.
	 */
	private boolean isshowphotoonly = false;
	private boolean isiphoto = false;
	/**
	 * Title given to "_tmp_" categories; the constructors localize it and it stays "Pictures" if
	 * that lookup fails.
	 */
	private String picturesName = "Pictures";
	private long lastModified = 0;	//-- for photos
	private long lastModified1 = 0;	//-- for sub categories
	private long firstPhotoModified = 0;	//-- for the first photo

	/**
	 * Id to PhotoWin map from the last photo scan; getPhotoFiles returns this same object, not a
	 * copy.
	 */
	private HashMap photoHsmp = new HashMap();
	/**
	 * Child-category map from the last folder scan, keyed by each child's urlroot path.
	 */
	private HashMap photoCatHsmp = new HashMap();


	/**
	 * Builds the placeholder category whose attributes are all "++"; findPhotoCategoryByID returns
	 * it for "not found", and callers recognise it by that name. absoluteFile and server stay
	 * null.
	 */
	public PhotoCategoryWin() {
		attrs = new HashMap();
		attrs.put("name", "++");
		attrs.put("title", "++");
		attrs.put("absolutepath", "++");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "++");
		try {
			// Re-decodes the message's ISO-8859-1 bytes in the charset named by "Encode.Type"; any
			// failure is ignored and keeps the default title.
			picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"), 
								MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		}
		catch(Exception e) {
		}
	}

	/**
	 * Builds a top-level category for a folder: the title keeps the raw folder name, while the
	 * name is its URL-encoded form.
	 */
	public PhotoCategoryWin(PhotoFilter pFilter, File folder, PhotoServer server) {
		this.pFilter = pFilter;
		this.absoluteFile = folder;
		urlroot = "photo";
		this.server = server;

		String name = folder.getName();
		String encodename = name;
		try {
			encodename = URLEncoder.encode(encodename, "UTF-8");
			String enname = "";
			// URLEncoder turns a space into '+' and a literal '+' into "%2B", so this loop changes
			// only spaces, e.g. "My Photos" becomes "My%20Photos".
			for(int i=0; i<encodename.length(); i++){
				if(encodename.charAt(i)=='+'){
					enname += "%20";
				}else
					enname += encodename.charAt(i);
			}
			encodename = enname;
		}catch(Exception ee){  ee.printStackTrace();  }

		attrs = new HashMap();
		attrs.put("name", encodename);
		attrs.put("title", name);
		attrs.put("absolutepath", folder.getAbsolutePath());
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
		try {
			picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"), 
								MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		}
		catch(Exception e) {
		}
	}

   /**
    * Builds a child category from an attribute map that must hold "absolutepath". A missing path
    * makes new File(null) throw; the exception is swallowed, which leaves server unset because it
    * is assigned last.
    */
   public PhotoCategoryWin(String urlroot, PhotoFilter pFilter, Map attrs, PhotoCategoryWin parent, PhotoServer server) {
		try {
		this.urlroot = urlroot;
		this.pFilter = pFilter;
		this.attrs = attrs;
		this.parentCat = parent;
		this.absoluteFile = new File((String)attrs.get("absolutepath"));
		this.server = server;
		}
		catch(Exception e) {
		}
		try {
			picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"), 
								MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		}
		catch(Exception e) {
		}
	}

	public void setShowPhotoOnly(boolean isshowphotoonly){
		this.isshowphotoonly = isshowphotoonly;
	}
	@Override
	public boolean isShowPhotoOnly(){
		return isshowphotoonly;
	}

	@Override
	public void setiPhoto(boolean iphoto){
		this.isiphoto = iphoto;
	}
	@Override
	public boolean isiPhoto(){
		return isiphoto;
	}

	/**
	 * True only when the "isshortcut" attribute is exactly "true"; a missing attribute throws
	 * inside the try and yields false.
	 */
	public boolean isShortcut(){
		try {
			if(!((String)attrs.get("isshortcut")).equals("true")) return false;
			return true;
		}catch(Exception ee){ }
		return false;
	}


	/**
	 * This plain-folder category reports itself as neither UPnP, network nor watch folder,
	 * whatever its attribute map says.
	 */
	@Override
	public boolean isUPnPAVFolder(){
		return false;
	}

	@Override
	public boolean isNetworkFolder(){
		return false;
	}

	@Override
	public boolean isWatchFolder(){
		return false;
	}

	/**
	 * Counts the full listing, including UPnP, custom-app and "_tmp_" entries, unlike
	 * getPhotoCategoryCount, which counts only scanned subfolders.
	 */
	@Override
	public int getCategoryCount(){
		return this.getPhotoCategories().size();
	}

	public void setName(String name){
		try {
			attrs.put("name", name);
		}catch(Exception ee){  }
	}
 
	@Override
	public String getName() {
		try {
			return (String)attrs.get("name");
		}catch(Exception ee){  ee.printStackTrace();  }
		return "";
	}

	@Override
	public String getTitle(){
		try {
			return (String)attrs.get("title");
		}catch(Exception ex){  }
		return "";
	}

	/**
	 * A folder counts as a custom application when it directly contains a file named exactly
	 * "index.html"; a missing folder or a failed listing gives false.
	 */
	@Override
	public boolean isCustomApp(){
		try {
			if(!absoluteFile.exists()) return false;
			File[] files = absoluteFile.listFiles(new CustomPageFilter());
			if(files.length < 1) return false;
			return true;
		}catch(Exception ee){  }
		return false;
	}

	@Override
	public String getPath(){
		return "my" + urlroot;
	}

	@Override
	public String getAbsolutePath(){
		return absoluteFile.getAbsolutePath();
	}

	public String getURLRoot(){
		return urlroot;
	}
	/**
	 * None of this file's constructors set "interval", so the value comes only from a map passed
	 * to the attribute-map constructor, and is otherwise null.
	 */
	@Override
	public String getInterval(){
		try{
			return (String)attrs.get("interval");
		}catch(Exception e){  }
		return "";
	}

	/**
	 * Strips the "_tmp_" prefix so a Pictures pseudo-category shares its parent's playlist, e.g.
	 * "_tmp_photo/Trips" asks for "photo/Trips".
	 */
	@Override
	public String getPlayList(){
		String photoname = this.getName();
		if(photoname.startsWith("_tmp_")) photoname = photoname.substring(5);
		return server.getPlayList(photoname);
	}

	@Override
	public List getBackgroundMusics(){
		return null;
	}

	/**
	 * Looks the id up among this folder's own photos only, rescanning first if the folder changed;
	 * subfolders are not searched and a miss returns null.
	 */
	@Override
	public Photo getPhoto(String imgID) {
		Photo p = null;
		try{
			Map photohsmp = getPhotoFiles(absoluteFile, urlroot);
			if(photohsmp.containsKey(imgID)){
				p = (PhotoWin)photohsmp.get(imgID);
			}
		}catch(Exception e){  }
		return p;
	}
	/**
	 * Scans file names with a fresh PhotoFilter rather than pFilter and stops at the first usable
	 * file or shortcut target. It gives that photo its cached id or a new one, saving a new id
	 * right away, and the result is kept until the folder's timestamp changes. A missing folder
	 * makes list return null, so the loop never runs and null is returned.
	 */
	@Override
	public Photo getFirstPhoto(){
		File folder = absoluteFile;

		if(firstPhoto==null || (folder.exists() && folder.lastModified()!=firstPhotoModified)){
			firstPhotoModified = folder.lastModified();
			firstPhoto = null;
			//-- hidden/access denied directory will return null
			String[] files = folder.list(new PhotoFilter());
			int len = (files==null) ? 0 : files.length;
			for(int i=0; i<len; i++){
			//-- for shortcut
			File f = new File(folder.getAbsolutePath() + File.separator + files[i]);
			// JShellLink takes the folder and the link name separately, so the ".lnk" suffix is
			// cut off before loading.
			if(f.getAbsolutePath().toLowerCase().endsWith(".lnk")){
				try{
					String slink = f.getName();
					int indx = slink.toLowerCase().lastIndexOf(".lnk");
					slink = slink.substring(0, indx);
					link.setFolder(f.getParent());
					link.setName(slink);
					link.load();
					File targetfile = new File(link.getPath());
					if(targetfile.isFile() && !targetfile.isHidden()){
						String name = targetfile.getName();
						String llts = "" + targetfile.lastModified();
						String encodename = "";
						try {
							encodename = URLEncoder.encode(targetfile.getName(), "UTF-8");
							String enname = "";
							for(int a=0; a<encodename.length(); a++){
								if(encodename.charAt(a)=='+'){
									enname += "%20";
								}else
									enname += encodename.charAt(a);
							}
							encodename = enname;
							name = URLEncoder.encode(name, "UTF-8");
						}catch(Exception ee){  ee.printStackTrace();  }
						// Example with urlroot "photo/Trips" and target "a b.jpg": name becomes
						// "photo-Trips-a+b.jpg" because URLEncoder leaves a space as '+', while
						// path becomes "photo/Trips/a%20b.jpg".
						name = urlroot.replaceAll("/","-") + "-" + name;
						String path = urlroot + "/" + encodename;

						// The title comes from the shortcut's name without ".lnk", and a trailing
						// extension equal to the target's is also dropped, so "beach.jpg.lnk"
						// pointing at "x.jpg" gets title "beach" and extension "jpg".
						int indx1 = targetfile.getName().lastIndexOf('.');
						int indx2 = f.getName().lastIndexOf('.');
						String ttle = f.getName().substring(0, indx2);
						String extp = targetfile.getName().substring(indx1+1);
						indx2 = ttle.lastIndexOf('.');
						if(indx2>0 && extp.equals(ttle.substring(indx2+1)))
							ttle = ttle.substring(0, indx2);

						HashMap hsmp = new HashMap();
						hsmp.put("oldname", name);
						hsmp.put("name", name);
						hsmp.put("title", ttle);
						hsmp.put("extension", extp);
						hsmp.put("path", path);
						hsmp.put("filepath", f.getAbsolutePath());
						hsmp.put("absolutepath", targetfile.getAbsolutePath());
						hsmp.put("isshortcut", "true");
						hsmp.put("parentcategory", getName());
						hsmp.put("lastmodified", llts);

						firstPhoto = new PhotoWin(hsmp);
						// The id cache is keyed by the shortcut's own path (filepath), not the
						// target path.
						String id = server.getCachedPhotoID(f.getAbsolutePath());
						if(id!=null){
							firstPhoto.setId(id);
						}else{
							id = server.getNewPhotoID();
							firstPhoto.setId(id);
							server.addCachedPhoto(firstPhoto);
		
							List list = new ArrayList();
							list.add(firstPhoto);
							server.saveCachedPhoto(list);
						}
						break;
					}
				}catch(Exception ee){  ee.printStackTrace();  }
			}else{
					// Directories and other non-files are skipped, so only a real file can become
					// the first photo.
					if(!f.isFile()) continue;
					String name = f.getName();
					String llts = "" + f.lastModified();
					String encodename = "";
					try{
						encodename = URLEncoder.encode(f.getName(), "UTF-8");
						String enname = "";
						for(int a=0; a<encodename.length(); a++){
							if(encodename.charAt(a)=='+'){
								enname += "%20";
							}else
								enname += encodename.charAt(a);
						}
						encodename = enname;
						name = URLEncoder.encode(name, "UTF-8");
					}catch(Exception ee){  ee.printStackTrace();  }
					// With an empty urlroot, the path is the bare encoded file name, without a
					// leading "/".
					if(!urlroot.equals("")) encodename = urlroot + "/" + encodename;
					name = urlroot.replaceAll("/","-") + "-" + name;
					int indx = f.getName().lastIndexOf('.');
					String ttle = f.getName().substring(0, indx);
					String extp = f.getName().substring(indx+1);

					HashMap hsmp = new HashMap();
					hsmp.put("oldname", name);
					hsmp.put("name", name);
					hsmp.put("title", ttle);
					hsmp.put("extension", extp);
					hsmp.put("path", encodename);
					hsmp.put("filepath", f.getAbsolutePath());
					hsmp.put("absolutepath", f.getAbsolutePath());
					// A plain file inherits the category's shortcut flag, so photos inside a
					// shortcut folder are also marked as shortcuts.
					hsmp.put("isshortcut", String.valueOf(this.isShortcut()));
					hsmp.put("parentcategory", getName());
					hsmp.put("lastmodified", llts);

					firstPhoto = new PhotoWin(hsmp);
					String id = server.getCachedPhotoID(f.getAbsolutePath());
					if(id!=null){
						firstPhoto.setId(id);
					}else{
						id = server.getNewPhotoID();
						firstPhoto.setId(id);
						server.addCachedPhoto(firstPhoto);
		
						List list = new ArrayList();
						list.add(firstPhoto);
						server.saveCachedPhoto(list);
					}
					break;
				}
			}
		}

		return firstPhoto;
	}

	/**
	 * Copies the scanned photos into a new list sorted by PhotoComparator, so callers may reorder
	 * it without touching the cache; on error, whatever was collected is logged and returned.
	 */
	@Override
	public List getPhotos(){
		List list = new ArrayList();
		try {
			Collection phtcol = getPhotoFiles(absoluteFile, urlroot).values();
			Iterator iter = phtcol.iterator();
			while(iter.hasNext()){
				PhotoWin phtw = (PhotoWin)iter.next();
				list.add(phtw);
			}
			Collections.sort(list, pComparator);
		}catch(Exception e){
			if(log.isErrorEnabled()){
				log.error("[getPhotos()]", e);
			}
		}
		return list;
	}
	
	/**
	 * Appends each child's photos after this folder's sorted photos, so the combined list is
	 * sorted only in blocks. "_tmp_" children are skipped because they point at this same folder
	 * and would add its photos twice.
	 */
	@Override
	public List getPhotos(boolean recursive)
	{
		List list = new ArrayList();
		try {
			list.addAll(getPhotos());
			if (recursive)
			{
				List catlist = getPhotoCategories();
				int size = catlist.size();
				for (int i=0; i < size; i++)
				{
					PhotoCategory cat = (PhotoCategory)catlist.get(i);
					if (!cat.getName().startsWith("_tmp_"))
						list.addAll(cat.getPhotos(recursive));
				}
			}
		}catch(Exception e){
			if(log.isErrorEnabled()){
				log.error("[getAllPhotos()]", e);
			}
		}
		return list;
	}
	

	/**
	 * Produces the same sorted fresh list as getPhotos.
	 */
	@Override
	public List getSortedPhotos() {
		List list = new ArrayList();
		try {
			Collection phtcol = getPhotoFiles(absoluteFile, urlroot).values();
			Iterator iter = phtcol.iterator();
			while(iter.hasNext()){
				PhotoWin phtw = (PhotoWin)iter.next();
				list.add(phtw);
			}
			Collections.sort(list, pComparator);
		}catch(Exception e){
			if(log.isErrorEnabled()){
				log.error("[getPhotos()]", e);
			}
		}
		return list;
	}
	
	/**
	 * getPhotos already returns a new list, so shuffling it leaves the cached map unchanged.
	 */
	@Override
	public List getRandomPhotos() {
		List phtlist = this.getPhotos();
		Collections.shuffle(phtlist);
     	return phtlist;
	}

	/**
	 * Unlike getPhotos(boolean), this shuffles the whole combined list, so photos from different
	 * subfolders end up mixed.
	 */
	@Override
	public List getRandomPhotos(boolean recursive) {
		List list = new ArrayList();
		try {
			Collection phtcol = getPhotoFiles(absoluteFile, urlroot).values();
			Iterator iter = phtcol.iterator();
			while(iter.hasNext()){
				PhotoWin phtw = (PhotoWin)iter.next();
				list.add(phtw);
			}
			if(recursive){
				List catlist = this.getPhotoCategories();
				for(int i=0, len=catlist.size(); i<len; i++){
					PhotoCategory pc = (PhotoCategory)catlist.get(i);
					if(pc.getName().startsWith("_tmp_")) continue;
					list.addAll(pc.getPhotos(recursive));
				}
			}
			Collections.shuffle(list);
		}catch(Exception e){
			if(log.isErrorEnabled()){
				log.error("[getAllPhotos()]", e);
			}
		}
     	return list;
	}

	/**
	 * Takes a direct child's urlroot key such as "photo/Trips" and returns null for anything else,
	 * including "_tmp_" and UPnP entries, which are not in the scan map.
	 */
	@Override
	public PhotoCategory getPhotoCategory(String id) {
		return (PhotoCategory)getPhotoFolders(absoluteFile, urlroot).get(id);
	}

	/**
	 * Builds the final order by prepending in reverse: UPnP servers (main category only), then
	 * custom-app folders, then the Pictures pseudo-category, then the remaining subfolders. Each
	 * group is sorted by PhotoCategoryComparator.
	 */
	@Override
	public List getPhotoCategories() {
		List list = new LinkedList();
		if(isshowphotoonly) return list;	//-- only show album(Pictures)
		try {
			PhotoCategoryComparator pComp = new PhotoCategoryComparator();
			Map catHsmp = getPhotoFolders(absoluteFile, urlroot);
			int len = catHsmp.size();
			// Custom apps and the Pictures entry are only considered when at least one subfolder
			// exists, so a folder with photos but no subfolders gets no entries from this block.
			if(len>0){
				List customlist = new ArrayList();
				Collection catcol = catHsmp.values();
				Iterator iter = catcol.iterator();
				while(iter.hasNext()){
					PhotoCategory phtcat = (PhotoCategory)iter.next();
					if(phtcat.isCustomApp()){
						customlist.add(phtcat);
						continue;		//-- custom page
					}
					list.add(phtcat);
				}
				Collections.sort(list, pComp);

				//-- Pictures folder
				boolean found = false;
				// Probes for at least one visible photo file, or a shortcut to a visible file; a
				// shortcut that fails to load is skipped.
				File[] ophtfiles = absoluteFile.listFiles(pFilter);
				for(int i = 0, l = ophtfiles.length; i < l; i++){
					File file = ophtfiles[i];
					if(file.isHidden()) continue;
					if(file.getAbsolutePath().toLowerCase().endsWith(".lnk")){
						try{
						String slink = file.getName();
						int indx = slink.toLowerCase().lastIndexOf(".lnk");
						slink = slink.substring(0, indx);
						link.setFolder(file.getParent());
						link.setName(slink);
						link.load();
						File f = new File(link.getPath());
						if(f.isFile() && !f.isHidden()){
							found = true;
							break;
						}
						}catch(Exception ee){  }
					}else if(file.isFile()){
						found = true;
						break;
					}
				}
				if(found){
					// Reuses the cached "_tmp_" category when there is one; a cached placeholder
					// named "++" is treated as missing and replaced.
					PhotoCategoryWin phtcat =  (PhotoCategoryWin)server.getCachedPhotoCategory("_tmp_"+getName());
					if(phtcat==null || phtcat.getName().equals("++")){
						HashMap hsmp = new HashMap();
						hsmp.put("name", "_tmp_"+getName());
						hsmp.put("title", picturesName);
						hsmp.put("absolutepath", absoluteFile.getAbsolutePath());
						hsmp.put("iswatchfolder", "false");
						hsmp.put("isshortcut", String.valueOf(this.isShortcut()) );
						hsmp.put("parentcategory", getName());
						phtcat =  new PhotoCategoryWin(urlroot, pFilter, hsmp, this, server);
						phtcat.setShowPhotoOnly(true);
					}
					
					// Prepending puts the Pictures entry ahead of the sorted subfolders; it is
					// registered with the server on every call so later id lookups can find it.
					list.add(0, phtcat);
					server.addPhotoCategory(phtcat);
				}
//-- custom applications
				Collections.sort(customlist, pComp);
				// Inserted at index 0, so custom-app folders come before the Pictures entry.
				list.addAll(0, customlist);
			}
// UPnP AV MediaServer
			if(this.getName().equals(server.getPhotoCategory("main").getName())){
				Map upnpavHsmp = this.getUPnPAVMediaServers();
				List upnpavlist = new ArrayList();
				Collection avcol = upnpavHsmp.values();
				Iterator iaux = avcol.iterator();
				while(iaux.hasNext()){
					PhotoCategoryUPnPAV phtavcat = (PhotoCategoryUPnPAV)iaux.next();
					upnpavlist.add(phtavcat);
				}
				Collections.sort(upnpavlist, pComp);
				list.addAll(0, upnpavlist);
			}
		}catch(Exception e){
			if(log.isErrorEnabled()){
				log.error("[getPhotoCategories()]", e);
			}
		}
		return list;
	}

	/**
	 * Builds the same order as getPhotoCategories, but into an ArrayList and with its own log
	 * label.
	 */
	@Override
	public List getSortedPhotoCategories() {
		List list = new ArrayList();
		if(isshowphotoonly) return list;	//-- only show album(Pictures)
		try {
			PhotoCategoryComparator pComp = new PhotoCategoryComparator();
			Map catHsmp = getPhotoFolders(absoluteFile, urlroot);
			int len = catHsmp.size();
			if(len>0){
				List customlist = new ArrayList();
				Collection catcol = catHsmp.values();
				Iterator iter = catcol.iterator();
				while(iter.hasNext()){
					PhotoCategory phtcat = (PhotoCategory)iter.next();
					if(phtcat.isCustomApp()){
						customlist.add(phtcat);
						continue;		//-- custom page
					}
					list.add(phtcat);
				}
				Collections.sort(list, pComp);

				//-- Pictures folder
				boolean found = false;
				File[] ophtfiles = absoluteFile.listFiles(pFilter);
				for(int i = 0, l = ophtfiles.length; i < l; i++){
					File file = ophtfiles[i];
					if(file.isHidden()) continue;
					if(file.getAbsolutePath().toLowerCase().endsWith(".lnk")){
						try{
						String slink = file.getName();
						int indx = slink.toLowerCase().lastIndexOf(".lnk");
						slink = slink.substring(0, indx);
						link.setFolder(file.getParent());
						link.setName(slink);
						link.load();
						File f = new File(link.getPath());
						if(f.isFile() && !f.isHidden()){
							found = true;
							break;
						}
						}catch(Exception ee){  }
					}else if(file.isFile()){
						found = true;
						break;
					}
				}
				if(found){
					PhotoCategoryWin phtcat =  (PhotoCategoryWin)server.getCachedPhotoCategory("_tmp_"+getName());
					if(phtcat==null || phtcat.getName().equals("++")){
						HashMap hsmp = new HashMap();
						hsmp.put("name", "_tmp_"+getName());
						hsmp.put("title", picturesName);
						hsmp.put("absolutepath", absoluteFile.getAbsolutePath());
						hsmp.put("iswatchfolder", "false");
						hsmp.put("isshortcut", String.valueOf(this.isShortcut()) );
						hsmp.put("parentcategory", getName());
						phtcat =  new PhotoCategoryWin(urlroot, pFilter, hsmp, this, server);
						phtcat.setShowPhotoOnly(true);
					}
					
					list.add(0, phtcat);
					server.addPhotoCategory(phtcat);
				}
//-- custom applications
				Collections.sort(customlist, pComp);
				list.addAll(0, customlist);
			}
// UPnP AV MediaServer
			if(this.getName().equals(server.getPhotoCategory("main").getName())){
				Map upnpavHsmp = this.getUPnPAVMediaServers();
				List upnpavlist = new ArrayList();
				Collection avcol = upnpavHsmp.values();
				Iterator iaux = avcol.iterator();
				while(iaux.hasNext()){
					PhotoCategoryUPnPAV phtavcat = (PhotoCategoryUPnPAV)iaux.next();
					upnpavlist.add(phtavcat);
				}
				Collections.sort(upnpavlist, pComp);
				list.addAll(0, upnpavlist);
			}
		}catch(Exception e){
			if(log.isErrorEnabled()){
				log.error("[getSortedPhotoCategories()]", e);
			}
		}
		return list;
	}
	
	/**
	 * Walks subfolders depth-first, placing each child before its descendants, straight from the
	 * scan maps in map iteration order. No sorting is done, and no Pictures, custom-app or UPnP
	 * entries are added.
	 */
	@Override
	public List getPhotoCategories(boolean recursive){
		ArrayList treelist = new ArrayList();
		Map catHsmp = getPhotoFolders(absoluteFile, urlroot);
		int catlen = catHsmp.size();
		if(catlen>0){
			Collection catcol = catHsmp.values();
			Iterator iter = catcol.iterator();
			while(iter.hasNext()){
				PhotoCategory pcat = (PhotoCategory)iter.next();
				treelist.add(pcat);
				if(recursive){
					treelist.addAll(pcat.getPhotoCategories(recursive));
				}
			}
		}
		return treelist;
	}

	@Override
	public PhotoCategory getPhotoCategoryParent(){
		return parentCat;
	}

	/**
	 * Matches keyword as a case-sensitive substring of each title and returns an empty list for
	 * null. Duplicate ids are filtered only among this folder's own photos. Child results, except
	 * those of "_tmp_" children, are appended and then everything is sorted together.
	 */
	@Override
	public List findPhotos(String keyword) {
		List idlist = new ArrayList();
		Set idstr = new HashSet();		//-- avoid duplicate ids
		if(keyword==null){
		}else{
			List photolist = this.getPhotos();
			for(Iterator iter = photolist.iterator(); iter.hasNext();){
				PhotoWin pw = (PhotoWin)iter.next();
				String name = pw.getTitle();
				if(name==null) name = "";
				int indx = name.indexOf(keyword);
				if(indx>=0){
					String tempid = pw.getId();
					if(!idstr.contains(tempid)){
						idstr.add(tempid);
						idlist.add(pw);
					}
				}
			}
			// Clears only the fresh list returned by getPhotos, not the cached map.
			photolist.clear();
			//-- sub categories
			List catlist = this.getPhotoCategories();
			for(Iterator iter = catlist.iterator(); iter.hasNext();){
				PhotoCategory pc = (PhotoCategory)iter.next();
				if(pc.getName().startsWith("_tmp_")) continue;
				idlist.addAll(pc.findPhotos(keyword));
			}

			Collections.sort(idlist, pComparator);
		}
		return idlist;
	}

	/**
	 * Searches this folder's photos first, then each subfolder depth-first, and returns the first
	 * photo whose id equals imgID, or null.
	 */
	@Override
	public Photo findPhotoByID(String imgID) {
		Photo photo = null;
		if(imgID==null){
		}else{
			List phtlist = new ArrayList();
			// A copy is taken, so the clear below empties only this local map and leaves photoHsmp
			// intact.
			Map photohsmp = new HashMap(getPhotoFiles(absoluteFile, urlroot));
			Collection phtcol = photohsmp.values();
			Iterator iter = phtcol.iterator();
			while(iter.hasNext()){
				PhotoWin phtw = (PhotoWin)iter.next();
				phtlist.add(phtw);
			}
			//-- main
			for(int a=0, leng = phtlist.size(); a<leng; a++){
				PhotoWin phtw = (PhotoWin)phtlist.get(a);
				String name = phtw.getId();
				if(name==null) name = "";
				if(name.equals(imgID)){
				    return phtw;
				}
			}
			//-- sub category
			List catlist = new ArrayList();
			photohsmp.clear();
			Map cathsmp = getPhotoFolders(absoluteFile, urlroot);
			int catlen = cathsmp.size();
			if(catlen>0){
				Collection catcol = cathsmp.values();
				Iterator iaux = catcol.iterator();
				while(iaux.hasNext()){
					PhotoCategory pc = (PhotoCategory)iaux.next();
					catlist.add(pc);
				}
			}
			for(Iterator iter2 = catlist.iterator(); iter2.hasNext();){
				PhotoCategory pc = (PhotoCategory)iter2.next();
				photo = pc.findPhotoByID(imgID);
				if(photo != null){
					return photo;
				}
			}
		}
		return photo;
	}

	/**
	 * Never returns null; a miss or any exception yields the "++" placeholder. Direct children are
	 * matched by name first, and an id of "_tmp_" plus a child's name builds a fresh Pictures
	 * category for that child. After that the search recurses, skipping placeholder and "_tmp_"
	 * children.
	 */
	@Override
	public PhotoCategory findPhotoCategoryByID(String id){
	try{
		PhotoCategory cat = null;
		if(absoluteFile==null || id==null) return new PhotoCategoryWin();

		id = id.trim();
		List allcategory = new ArrayList();
		Map catHsmp = getPhotoFolders(absoluteFile, urlroot);
		int catlen = catHsmp.size();
		if(catlen>0){
			Collection catcol = catHsmp.values();
			Iterator iaux = catcol.iterator();
			while(iaux.hasNext()){
				PhotoCategory pcat = (PhotoCategory)iaux.next();
				allcategory.add(pcat);
			}
		}
		int len = allcategory.size();
		for(int i=0; i<len; i++){
			PhotoCategoryWin phtcat = (PhotoCategoryWin)allcategory.get(i);
			String name = phtcat.getName();
			if(name==null) name="";
			if(name.equals(id)){
				return phtcat;
			}
			else if(("_tmp_"+name).equals(id)){
				HashMap hsmp = new HashMap();
				hsmp.put("name", "_tmp_"+phtcat.getName());
				hsmp.put("title", picturesName); 
				hsmp.put("absolutepath", phtcat.getAbsolutePath());
				hsmp.put("iswatchfolder", "false");
				hsmp.put("isshortcut", String.valueOf(this.isShortcut()));
				hsmp.put("parentcategory", phtcat.getName());
				cat = new PhotoCategoryWin(phtcat.getURLRoot(), pFilter, hsmp, phtcat, server);
				((PhotoCategoryWin)cat).setShowPhotoOnly(true);
				return cat;
			}
		}
		for(int i2=0; i2<len; i2++){
			PhotoCategory phtcat = (PhotoCategory)allcategory.get(i2);
			if(phtcat.getName().equals("++") || phtcat.getName().startsWith("_tmp_")) continue;
			PhotoCategory phtcat2 = phtcat.findPhotoCategoryByID(id);
			// A child's answer counts only if its name equals id, so a "++" placeholder returned
			// from a subtree makes the loop go on to the next child.
			if (phtcat2!=null && phtcat2.getName().equals(id)) {
				return phtcat2;
			}
		}
	}catch(Exception ee){  }
		return new PhotoCategoryWin();
	}

	/**
	 * Counts only the files found in this folder, not those of subfolders.
	 */
	@Override
	public int getPhotoCount() {
		Map photohsmp = getPhotoFiles(absoluteFile, urlroot);
		return photohsmp.size();
	}

	@Override
	public int getPhotoCategoryCount() {
		Map cathsmp = getPhotoFolders(absoluteFile, urlroot);
		return cathsmp.size();
	}

	/**
	 * Children come only from scanning the disk, so this accepts nothing.
	 */
	@Override
	public void addPhotoCategory(PhotoCategory category) {
	}

	/**
	 * Rescans when the folder exists and either the cached map is empty or the folder's timestamp
	 * changed. Each photo is keyed by its id, and new ids are collected and saved in one batch.
	 * The cache is swapped only after a full scan, so a missing folder or an exception returns the
	 * previous contents and the next call tries again.
	 */
	private Map getPhotoFiles(File folder, String urlroot){
		//-- folder : absolute path; hidden files are skipped
		Map hsmp = null;
		try{
		if(folder.exists() && (photoHsmp.size()==0 || folder.lastModified()!=lastModified)){
			hsmp = new HashMap();
			List newPhotoID = new ArrayList();
			// The timestamp is captured before listing, so a change made during the scan leaves an
			// older value recorded and triggers another rescan.
			long scanModified = folder.lastModified();
			//-- for shortcut
			File[] ophtfiles = folder.listFiles(pFilter);
			for(int i = 0, len = ophtfiles.length; i < len; i++){
				File f = ophtfiles[i];
				if(f.isHidden()) continue;	//-- hidden
				if(f.getAbsolutePath().toLowerCase().endsWith(".lnk")){
					try{
						String slink = f.getName();
						int indx = slink.toLowerCase().lastIndexOf(".lnk");
						slink = slink.substring(0, indx);
						link.setFolder(f.getParent());
						link.setName(slink);
						link.load();
						File targetfile = new File(link.getPath());

						if(targetfile.isFile() && !targetfile.isHidden()){
							String name = targetfile.getName();
							String llts = "" + targetfile.lastModified();

							String encodename = "";
							try {
								encodename = URLEncoder.encode(targetfile.getName(), "UTF-8");
								String enname = "";
								for(int a=0; a<encodename.length(); a++){
									if(encodename.charAt(a)=='+'){
										enname += "%20";
									}else
										enname += encodename.charAt(a);
								}
								encodename = enname;
								name = URLEncoder.encode(name, "UTF-8");
							}catch(Exception ee){  ee.printStackTrace();  }
							name = urlroot.replaceAll("/","-") + "-" + name;
							String path = urlroot + "/" + encodename;

							int indx1 = targetfile.getName().lastIndexOf('.');
							int indx2 = f.getName().lastIndexOf('.');
							String ttle = f.getName().substring(0, indx2);
							String extp = targetfile.getName().substring(indx1+1);
							indx2 = ttle.lastIndexOf('.');
							if(indx2>0 && extp.equals(ttle.substring(indx2+1)))
								ttle = ttle.substring(0, indx2);
							HashMap auxHsmp = new HashMap();
							auxHsmp.put("oldname", name);
							auxHsmp.put("name", name);
							auxHsmp.put("title", ttle);
							auxHsmp.put("extension", extp);
							auxHsmp.put("path", path);
							auxHsmp.put("filepath", f.getAbsolutePath());
							auxHsmp.put("absolutepath", targetfile.getAbsolutePath());
							auxHsmp.put("isshortcut", "true");
							auxHsmp.put("parentcategory", getName());
							auxHsmp.put("lastmodified", llts);

							PhotoWin phtw = new PhotoWin(auxHsmp);
							String id = server.getCachedPhotoID(f.getAbsolutePath());
							
							// A cached id already used earlier in this scan is not reused; the
							// photo gets a new id instead, so no map entry is overwritten.
							if(id!=null && !hsmp.containsKey(id)){
							    phtw.setId(id);
							    hsmp.put(id, phtw);
							}else{
							    id = server.getNewPhotoID();
							    phtw.setId(id);
							    hsmp.put(id, phtw);
							    server.addCachedPhoto(phtw);
								
							    newPhotoID.add(phtw);
							}
						}
					}catch(Exception e){  e.printStackTrace(); }
				}else if(f.isFile()){
					//-- it's file
					String name = f.getName();
					String llts = "" + f.lastModified();
					String encodename = "";
					try {
						encodename = URLEncoder.encode(f.getName(), "UTF-8");
						String enname = "";
						for(int a=0; a<encodename.length(); a++){
							if(encodename.charAt(a)=='+'){
								enname += "%20";
							}else
								enname += encodename.charAt(a);
						}
						encodename = enname;
						name = URLEncoder.encode(name, "UTF-8");
					}catch(Exception ee){  ee.printStackTrace();  }
					if(!urlroot.equals("")) encodename = urlroot + "/" + encodename;
					name = urlroot.replaceAll("/","-") + "-" + name;
					int indx = f.getName().lastIndexOf('.');
					String ttle = f.getName().substring(0, indx);
					String extp = f.getName().substring(indx+1);
					HashMap auxHsmp = new HashMap();
					auxHsmp.put("oldname", name);
					auxHsmp.put("name", name);
					auxHsmp.put("title", ttle);
					auxHsmp.put("extension", extp);
					auxHsmp.put("path", encodename);
					auxHsmp.put("filepath", f.getAbsolutePath());
					auxHsmp.put("absolutepath", f.getAbsolutePath());
					auxHsmp.put("isshortcut", String.valueOf(this.isShortcut()) );
					auxHsmp.put("parentcategory", getName());
					auxHsmp.put("lastmodified", llts);
					
					PhotoWin phtw = new PhotoWin(auxHsmp);
					String id = server.getCachedPhotoID(f.getAbsolutePath());

					if(id!=null && !hsmp.containsKey(id)){
					    phtw.setId(id);
					    hsmp.put(id, phtw);
					}else{
					    id = server.getNewPhotoID();
					    phtw.setId(id);
					    hsmp.put(id, phtw);
					    server.addCachedPhoto(phtw);
     
					    newPhotoID.add(phtw);
					}
				}
			}
			// All newly assigned ids are saved to the server in one call per scan.
			if(newPhotoID.size()>0){
			    server.saveCachedPhoto(newPhotoID);
			}

			// Contents are replaced in place, so the map returned by this method is always the
			// same object.
			photoHsmp.clear();
			photoHsmp.putAll(hsmp);
			lastModified = scanModified;
		}
		}catch(Exception e){  }
		return photoHsmp;
	}

	/**
	 * Same rescan rule as getPhotoFiles, with its own timestamp, for entries accepted by
	 * PhotoServer.pCatFilter. A directory is keyed by urlroot plus "/" plus its encoded name, e.g.
	 * "photo" and "My Trips" give "photo/My%20Trips". Anything else is treated as a shortcut.
	 * Child categories come from the server cache by key, or are created and registered.
	 */
	private Map getPhotoFolders(File folder, String urlroot){

		Map catHsmp = null;
		try{
		if(folder.exists() && (photoCatHsmp.size()==0 || folder.lastModified()!=lastModified1)){
			catHsmp = new HashMap();
			long scanModified = folder.lastModified();
			//-- for shortcut-folders
			File[] ofolders = folder.listFiles(PhotoServer.pCatFilter);
			for(int i = 0; i < ofolders.length; i++){
				File f = ofolders[i];
				String urlroot1 = "";
				if(f.isDirectory()){
					//-- it's folder
					String name = f.getName();
					String urlfoldername = name;
					
					try {
						urlfoldername = URLEncoder.encode(urlfoldername, "UTF-8");
						String enname = "";
						for(int a=0; a<urlfoldername.length(); a++){
							if(urlfoldername.charAt(a)=='+'){
								enname += "%20";
							}else
								enname += urlfoldername.charAt(a);
						}
						urlfoldername = enname;
					}catch(Exception ee){  ee.printStackTrace();  }
					urlroot1 = urlroot + "/" + urlfoldername;
					PhotoCategoryWin pcw = (PhotoCategoryWin)server.getCachedPhotoCategory(urlroot1);
					if(pcw==null){
						HashMap hsmp = new HashMap();
						hsmp.put("name", urlroot1);
						hsmp.put("title", name);
						hsmp.put("absolutepath", f.getAbsolutePath());
						hsmp.put("iswatchfolder", "false");
						hsmp.put("isshortcut", String.valueOf( this.isShortcut() ));
						hsmp.put("parentcategory", getName());
						pcw = new PhotoCategoryWin(urlroot1, pFilter, hsmp, this, server);
						server.addPhotoCategory(pcw);
					}
					catHsmp.put(urlroot1, pcw);
				}else{
					//-- link(shortcut) folder
					try{
					// Unlike the directory branch, the key keeps the ".lnk" suffix: "Trips.lnk"
					// gives "photo/Trips.lnk", while the title is "Trips" and the absolute path is
					// the target directory.
					String slink = f.getName();
					int indx = slink.toLowerCase().lastIndexOf(".lnk");
					slink = slink.substring(0, indx);
					link.setFolder(f.getParent());
					link.setName(slink);
					link.load();
					File targetfile = new File(link.getPath());

					// Only shortcuts to visible directories become categories; others are ignored
					// here.
					if(targetfile.isDirectory() && !targetfile.isHidden()){
						//-- it's folder
						String name = f.getName();
						try {
							name = URLEncoder.encode(name, "UTF-8");
							String enname = "";
							for(int a=0; a<name.length(); a++){
								if(name.charAt(a)=='+'){
									enname += "%20";
								}else
									enname += name.charAt(a);
							}
							name = enname;
						}catch(Exception ee){  ee.printStackTrace();  }
						urlroot1 = urlroot + "/" + name;
						PhotoCategoryWin pcw = (PhotoCategoryWin)server.getCachedPhotoCategory(urlroot1);
						if(pcw==null){
							HashMap hsmp = new HashMap();
							hsmp.put("name", urlroot1);
							hsmp.put("title", slink);
							hsmp.put("absolutepath", targetfile.getAbsolutePath());
							hsmp.put("iswatchfolder", "false");
							hsmp.put("isshortcut", "true");
							hsmp.put("parentcategory", getName());
							pcw = new PhotoCategoryWin(urlroot1, pFilter, hsmp, this, server);
							server.addPhotoCategory(pcw);
						}
						catHsmp.put(urlroot1, pcw);
					}
					}catch(Exception ee){  ee.printStackTrace();  }
				}
			}
			photoCatHsmp.clear();
			photoCatHsmp.putAll(catHsmp);
			lastModified1 = scanModified;
		}
		}catch(Exception e){  }
		return photoCatHsmp;
	}

	/**
	 * Only for the main category, builds one watch-folder category per configured directory that
	 * exists, keyed and named "photo" plus the number after the last "_" of the config key, e.g.
	 * "path_3" gives "photo3".
	 */
	private HashMap getWFCategories() {
		HashMap hsmpWF = new HashMap();

		String id = server.getPhotoCategory("main").getName();
		if(this.getName().equals(id)){
			try{
				ArrayList list = this.getPhotoPath();
				int len = list.size();
				if(len>0){
					for(int i=0; i<len; i++){
						HashMap auxHsmp = (HashMap)list.get(i);
						String name = (String)auxHsmp.get("name");
						String path = (String)auxHsmp.get("path"); //-- watchfolder
						String extrawftitle = null;
						// A key whose suffix is not a number throws here, and the outer catch then
						// ends the whole loop.
						int indx = Integer.parseInt( name.substring(name.lastIndexOf("_")+1) );
						String urlfoldername = "/photo" + indx;
						if(auxHsmp.containsKey("extrawftitle")){
							extrawftitle = (String)auxHsmp.get("extrawftitle");
						}
						File file = new File(path);
						name = file.getName();
						if(file.getParentFile()==null){
							name = file.getAbsolutePath();
						}
						String encodename = "";
						try {
							encodename = URLEncoder.encode(name, "UTF-8");
							String enname = "";
							for(int a=0; a<encodename.length(); a++){
								if(encodename.charAt(a)=='+'){
									enname += "%20";
								}else
									enname += encodename.charAt(a);
							}
							encodename = enname;
						}catch(Exception ee){  ee.printStackTrace();  }
						
						// The title is extrawftitle when it is present; otherwise a drive root
						// uses the system display name, falling back to its absolute path, and any
						// other folder uses its own name.
						if(file.isDirectory()){
							//-- root folders use the system display name as title
							name = "";
							if(extrawftitle==null){
								if(file.getParentFile()==null){
									FileSystemView view = FileSystemView.getFileSystemView();
									try{
									name = view.getSystemDisplayName(file);
									}catch(Exception eee){
										name = file.getAbsolutePath();
									}
								}else
									name = file.getName();
							}else{
								name = extrawftitle;
							}
							HashMap hsmp = new HashMap();
							hsmp.put("name", urlfoldername.substring(1));
							hsmp.put("title", name);
							hsmp.put("absolutepath", file.getAbsolutePath());
							hsmp.put("iswatchfolder", "true");
							hsmp.put("isshortcut", "false");
							hsmp.put("parentcategory", getName());
							PhotoCategoryWin pc = new PhotoCategoryWin(urlfoldername.substring(1), pFilter, hsmp, this, server);
							hsmpWF.put(urlfoldername.substring(1), pc);
							server.addPhotoCategory(pc);
						}
					}
				}
			}catch(Exception e){  e.printStackTrace();  }
		}
		return hsmpWF;
	}

	/**
	 * Accepts an exact, case-sensitive file name match: "index.html" by default, or the name given
	 * to the constructor.
	 */
	class CustomPageFilter implements FilenameFilter{
		String _file;
		public CustomPageFilter(){
		}
		public CustomPageFilter(String file){
			_file = file;
		}
		public boolean accept(File dir, String name){ 
			if(_file==null){
				//-- let default "index.html" as index page-name 
				if(name.equals("index.html") == true) return true;
				return false;
			}
			//-- indicating custom "index" pagename
			if(name.equals(_file) == true) return true;
			return false;
		}
	}

	/**
	 * Reads configured watch-folder entries, key to path, and keeps them only when watch folders
	 * are enabled, decoding each path with URLDecoder using UTF-16. The result is sorted by each
	 * path's last name component, e.g. "D:\a\Zoo" after "C:\Beach".
	 */
	private ArrayList getPhotoPath(){
		ArrayList list = new ArrayList();
		try{
			HashMap hmap = ConfigLoader.getConfig().getPhotoWFPath();
			if(hmap!=null && hmap.size()>0){
				Set keys = hmap.keySet();
				HashMap auxHsmp;
				String key;
				for(Iterator iter = keys.iterator(); iter.hasNext();){
					key = (String)iter.next();
					String path = (String)hmap.get(key);
					auxHsmp = new HashMap();
					if(this.getWFEnabled()){
						path = URLDecoder.decode(path, "UTF-16");
						auxHsmp.put("name", key);
						auxHsmp.put("path", path);
						list.add(auxHsmp);
					}
				}
			}
		}catch(Exception ee){  }

		//-- sorted with name
		if(list.size()>0){
			Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) {
					HashMap h1 = (HashMap)o1;
					HashMap h2 = (HashMap)o2;
					File file1 = new File( (String)h1.get("path") );
					File file2 = new File( (String)h2.get("path") );
					String name1 = file1.getName();
					String name2 = file2.getName();
					if(name1==null) name1 = "";
					if(name2==null) name2 = "";
					return name1.compareTo(name2);
				}
			});
		}
		return list;
	}

	/**
	 * Creates new UPnP categories on every call, one per media server the UPnP AV server currently
	 * knows. Each is registered with the photo server and keyed by the media server's id.
	 */
	private HashMap getUPnPAVMediaServers() {
		HashMap hsmp = new HashMap();

		UPnPAVServer upnpavserver = UPnPAVServer.getInstance();
		List mslist = upnpavserver.getMediaServers();
		int len = mslist.size();
		for(int i=0; i<len; i++){
			MediaServer server_info = (MediaServer)mslist.get(i);
			PhotoCategoryUPnPAV upnppc = new PhotoCategoryUPnPAV(server_info, server, pFilter);
			server.addPhotoCategory(upnppc);
			hsmp.put(server_info.getID(), upnppc);
		}

		return hsmp;
	}
	/**
	 * Returns false when the config cannot be read.
	 */
	private boolean getWFEnabled(){
		boolean wf_enabled = false;
		try {
			wf_enabled = ConfigLoader.getConfig().getPhotoWFEnabled();
		}catch(Exception e){  }
		return wf_enabled;
	}

}
