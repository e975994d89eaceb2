/*
 * Presents a file-system directory as a video category: it scans the directory for video files and
 * subfolders, follows Windows .lnk shortcuts to files or folders, and builds VideoWin objects and
 * child VideoCategoryWin objects that can be listed, sorted, shuffled and searched recursively.
 * Scan results are cached in per-instance maps. They are rebuilt only when the directory's
 * modification time differs from the one recorded at the last scan, so existing objects and their
 * ids are reused across calls. New videos get ids from VideoServer and are registered there, and
 * findVideoByID checks that registry first. The category named "main" also puts watch-folder
 * categories built from configuration, and UPnP AV media server categories, ahead of its own
 * folders.
 */
package cyranex.video.win;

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
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.filechooser.FileSystemView;

import net.jimmc.jshortcut.JShellLink;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.server.TomcatServer;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.upnpav.UPnPAVServer;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoCategoryComparator;
import cyranex.video.VideoComparator;
import cyranex.video.VideoFilter;
import cyranex.video.VideoServer;
import cyranex.video.unix.VideoCategoryUPnPAV;

public class VideoCategoryWin extends VideoCategory {
	private static Log log = LogFactory.getLog(cyranex.video.win.VideoCategoryWin.class);

    /**
     * Filename filter used by every listFiles call, for both videos and folders, and handed down
     * unchanged to each child category.
     */
    private VideoFilter vFilter;
    /**
     * String attributes keyed by name, title, absolutepath, iswatchfolder, isshortcut and
     * parentcategory. The two flags are stored as the text "true" or "false" and tested with
     * equals on the looked-up value, so both keys must be present.
     */
    private Map attrs;
    /**
     * Passed on to child categories and to the UPnP AV categories built for the main category.
     */
    private VideoServer server;
    /**
     * Directory that getVideoFiles and getVideoFolders scan. It is null when the third constructor
     * fails, and in the empty placeholder category.
     */
    private File absoluteFile;
    /**
     * Null for the main category and for watch-folder categories, which isRootWatchFolder depends
     * on. Subfolders get the category that scanned them.
     */
    private VideoCategoryWin parentCat;
    /**
     * One shortcut reader is reused for every .lnk file: setFolder, setName and load fill it, and
     * getPath is read straight afterwards. Two loads must therefore not overlap on the same
     * instance.
     */
    private JShellLink link = new JShellLink();
    private VideoComparator vComparator = new VideoComparator();
    /**
     * Prefix joined with "/" to encoded entry names to form video paths and child category names,
     * e.g. "video" plus "My%20Films" gives "video/My%20Films".
     */
    private String urlroot = "video";

    // directory timestamps of the last scan of files / folders
    private long lastModified = 0;
    /**
     * Folder scans keep their own timestamp, so a file scan that records the directory time does
     * not stop the next folder scan from running, and the reverse.
     */
    private long lastModified1 = 0;
    /**
     * Videos from the latest file scan, keyed by video id. getVideoFiles returns this map itself,
     * and a rescan searches it by nameid so an unchanged file keeps the same VideoWin and id.
     */
    private HashMap videoHsmp = new HashMap();
    /**
     * Child categories from the latest folder scan, keyed by their url name, reused on rescans so
     * each child keeps its own caches.
     */
    private HashMap videoCatHsmp = new HashMap();
    /**
     * Watch-folder categories keyed by absolute path. Entries are only ever added here, so a watch
     * folder keeps the same object, and its caches, across calls.
     */
    private HashMap videoWFCatHsmp = new HashMap();

    // create empty Video Category
    public VideoCategoryWin() {
    	// Blank category, used by findVideoCategoryByID as the no-match result. Its absoluteFile
    	// is null, so the scans throw inside their catch blocks and every listing comes back
    	// empty.
    	attrs = new HashMap();
    	attrs.put("name", "");
    	attrs.put("title", "");
    	attrs.put("absolutepath", "");
    	attrs.put("iswatchfolder", "false");
    	attrs.put("isshortcut", "false");
    	attrs.put("parentcategory", "");

    }

    // create Main Video Category
    public VideoCategoryWin(VideoFilter vFilter, File absoluteFile, VideoServer server) {
        // The name "main" is what makes getVideoCategories and getWFCategories add watch folders
        // and media servers. The title is the directory's own name.
        this.vFilter = vFilter;
        this.absoluteFile = absoluteFile;
    	urlroot = "video";
    	this.server = server;
    	String name = absoluteFile.getName();

    	attrs = new HashMap();
    	attrs.put("name", "main");
    	attrs.put("title", name);
    	attrs.put("absolutepath", absoluteFile.getAbsolutePath());
    	attrs.put("iswatchfolder", "false");
    	attrs.put("isshortcut", "false");
    	attrs.put("parentcategory", "");

    }

    // create Video Category with Title
    public VideoCategoryWin(String urlroot, VideoFilter vFilter, Map attrs, VideoCategoryWin parentCat, VideoServer server) {
       // A missing absolutepath makes new File(null) throw NullPointerException. The catch
       // swallows it, leaving absoluteFile and server null while the fields assigned earlier stay
       // set.
       try {
            this.urlroot = urlroot;
            this.vFilter = vFilter;
            this.attrs = attrs;
            this.parentCat = parentCat;
            this.absoluteFile = new File((String)attrs.get("absolutepath"));
            this.server = server;

      }
      catch(Exception e) {
      }
    }

	/**
	 * Directory-backed categories report false for this and the following type checks.
	 */
	public boolean isEyeTVFolder() {
		return false;
	}

	public boolean isiTunes() {
		return false;
	}

	public boolean isShortcut() {
		boolean value = false;
		if (((String)attrs.get("isshortcut")).equals("true")) {
			value = true;
		}
		return value;
	}

	public boolean isWatchFolder() {
		boolean value = false;
		if (((String)attrs.get("iswatchfolder")).equals("true")) {
			value = true;
		}
		return value;
	}

	/**
	 * True only for a watch folder with no parent. getWFCategories builds watch folders with a
	 * null parent, while their subfolders get a parent and iswatchfolder "false".
	 */
	public boolean isRootWatchFolder() {
		boolean value = false;
		if (parentCat == null) {
			if (isWatchFolder()) {
				value = true;
			}
		}
		return value;
	}

	public boolean isUPnPAVFolder() {
		return false;
	}

	public boolean isNetworkFolder() {
		return false;
	}

    public boolean isWMC() {
        return false;
    }

	/**
	 * Counting runs a full getVideoCategories, so for the main category it also queries watch
	 * folders and media servers.
	 */
	public int getCategoryCount() {
		return getVideoCategories().size();
	}

	public String getName() {
		return (String)attrs.get("name");
	}

	public String getTitle() {
		return (String)attrs.get("title");
	}

	/**
	 * A directory holding an index.html counts as a custom page. If listFiles returns null on an
	 * I/O error, the length check throws and the catch yields false.
	 */
	public boolean isCustomApp() {
		try {
            if (absoluteFile.exists()) {
            	File[] files = absoluteFile.listFiles(new CustomPageFilter());
            	if (files.length < 1)
            		return false;
            	else
            		return true;
            }
            else {
            	return false;
            }
        }
        catch(Exception e) {
        }
        return false;
	}

	public String getPath() {
		return this.urlroot;
	}

	/**
	 * The default "" is overwritten by the map lookup, so a missing key returns null, not "".
	 */
	public String get(String key) {
		String value = "";
		try {
			value = (String)attrs.get(key);
		}
		catch(Exception e) {
		}
    	return value;
	}

	/**
	 * findVideoByID already returns a blank VideoWin when nothing matches; the catch builds the
	 * same blank only if the search throws.
	 */
	public Video getVideo(String id) {
		Video aVideoCategory = null;
		try {
	    	aVideoCategory = findVideoByID(id);
		}
		catch(Exception e) {
	    	HashMap aAttr = new HashMap();
	    	aAttr.put("name", "");
	    	aAttr.put("title", "");
	    	aAttr.put("extension", "");
	    	aAttr.put("path", "");
	    	aAttr.put("absolutepath", "");
	    	aAttr.put("isshortcut", "");
	    	aAttr.put("parentcategory", "");
	    	aVideoCategory = new VideoWin(aAttr);
		}
		return aVideoCategory;
	}

	/**
	 * Copies the cached videos into a new list, so sorting does not touch the cache. setIndex
	 * writes the position into shared VideoWin objects, so a video's index reflects the most
	 * recent listing that contained it.
	 */
	public List getVideos() {
		List aVideoList = new ArrayList();

		try {
			Map videos = getVideoFiles(absoluteFile, urlroot);
			Collection c = videos.values();
			Iterator iter = c.iterator();
			while (iter.hasNext()) {
				Object aVideo = iter.next();
				aVideoList.add(aVideo);
			}
	        Collections.sort(aVideoList, vComparator);
	        int size = aVideoList.size();

	        for (int i=0; i<size; i++) {
	        	VideoWin videoWin = (VideoWin)aVideoList.get(i);
	        	videoWin.setIndex(i);
	        }
		}
		catch(Exception e) {
		}
		return aVideoList;
	}

	/**
	 * This category's own videos come first, sorted. Then each subfolder's videos are appended
	 * recursively, in sorted folder order. Indices are then renumbered over the whole list, e.g. 2
	 * own videos and a subfolder with 3 give indices 0 to 4, overwriting those the child set.
	 */
	public List getVideos(boolean includeFolder) {
		List aVideoList = new ArrayList();

		try {
			Map videos = getVideoFiles(absoluteFile, urlroot);
			Collection c = videos.values();
			Iterator iter = c.iterator();
			while (iter.hasNext()) {
				Object aVideo = iter.next();
				aVideoList.add(aVideo);
			}
	        Collections.sort(aVideoList, vComparator);

	        if (includeFolder) {
	        	Map videoFolders = getVideoFolders(absoluteFile, urlroot);

				List aVideoCatList2 = new ArrayList();
	            Collection c2 = videoFolders.values();
	            Iterator iter2 = c2.iterator();
	            while (iter2.hasNext()) {
	            	Object obj = iter2.next();
	            	aVideoCatList2.add(obj);
	            }

		        Collections.sort(aVideoCatList2, new VideoCategoryComparator());

		        int size2 = aVideoCatList2.size();
		        for (int i=0; i<size2; i++) {
		        	// Recursion goes as deep as the folder tree, and each child appends its own
		        	// subfolders in turn.
		        	aVideoList.addAll(((VideoCategory)aVideoCatList2.get(i)).getVideos(includeFolder));
		        }
	        }

	        int size = aVideoList.size();
	        for (int i=0; i<size; i++) {
	        	VideoWin videoWin = (VideoWin)aVideoList.get(i);
	        	videoWin.setIndex(i);
	        }
		}
		catch(Exception e) {
		}
		return aVideoList;
	}

	/**
	 * getVideos already returns a sorted and indexed list; this sorts and numbers it again.
	 */
	public List getSortedVideos() {
		List aVideoList = getVideos();
		try {
            Collections.sort(aVideoList, vComparator);
	        int size = aVideoList.size();
	        for (int i=0; i<size; i++) {
	        	VideoWin videoWin = (VideoWin)aVideoList.get(i);
	        	videoWin.setIndex(i);
	        }
		}
		catch(Exception e) {
		}
		return aVideoList;
	}

	/**
	 * Shuffling happens outside any try block; getVideos returns a fresh list, so the cached map
	 * keeps its contents.
	 */
	public List getRandomVideos() {
		List aVideoList = getVideos();
        Collections.shuffle(aVideoList);
        int size = aVideoList.size();

        for (int i=0; i<size; i++) {
        	VideoWin videoWin = (VideoWin)aVideoList.get(i);
        	videoWin.setIndex(i);
        }
		return aVideoList;
	}

	/**
	 * Unlike getVideos(true), every video from the whole subtree is pooled before one shuffle, so
	 * folder grouping is lost and folder order needs no sorting.
	 */
	public List getRandomVideos(boolean includeFolder) {
		List aVideoList = new ArrayList();

		try {
			Map videos = getVideoFiles(absoluteFile, urlroot);

			Collection c = videos.values();
			Iterator iter = c.iterator();
			while (iter.hasNext()) {
				Object aVideo = iter.next();
				aVideoList.add(aVideo);
			}

	        if (includeFolder) {
	        	Map videoFolders = getVideoFolders(absoluteFile, urlroot);

	            Collection c2 = videoFolders.values();
	            Iterator iter2 = c2.iterator();
	            while (iter2.hasNext()) {
	            	VideoCategory aVideoCategory = (VideoCategory)iter2.next();
	    			aVideoList.addAll(aVideoCategory.getVideos(includeFolder));
	            }
	        }

	        Collections.shuffle(aVideoList);
	        int size = aVideoList.size();
	        for (int i=0; i<size; i++) {
	        	VideoWin videoWin = (VideoWin)aVideoList.get(i);
	        	videoWin.setIndex(i);
	        }
		}
		catch(Exception e) {
		}
		return aVideoList;
	}

	/**
	 * The key is the child's url name such as "video/Movies", not its title. Null is returned when
	 * no child has that name.
	 */
	public VideoCategory getVideoCategory(String categoryName){
		VideoCategory aVideoCategory = null;
  		Map videoCategories = getVideoFolders(absoluteFile, urlroot);

		aVideoCategory = (VideoCategory)videoCategories.get(categoryName);
		return aVideoCategory;
	}

	/**
	 * The result is built by inserting each group at the front, so for the main category the final
	 * order is UPnP servers, then watch folders, then custom-page folders, then ordinary folders,
	 * each group sorted by VideoCategoryComparator.
	 */
	public List getVideoCategories() {
		List aVideoCatList = new ArrayList();
		try {
			VideoCategoryComparator videoCategoryComparator = new VideoCategoryComparator();
			Map videoFolders = getVideoFolders(absoluteFile, urlroot);
			List aCustomAppList = new ArrayList();

            Collection c2 = videoFolders.values();
            Iterator iter2 = c2.iterator();
            while (iter2.hasNext()) {
            	VideoCategory aVideoCategory = (VideoCategory)iter2.next();
            	if (aVideoCategory.isCustomApp()) {
            		aCustomAppList.add(aVideoCategory);
            	}
            	else {
	            	aVideoCatList.add(aVideoCategory);
            	}
            }

            Collections.sort(aVideoCatList, videoCategoryComparator);

	        Collections.sort(aCustomAppList, videoCategoryComparator);
	        aVideoCatList.addAll(0, aCustomAppList);

	        if (getName().equals("main")) {
				HashMap videoWFCats = getWFCategories();
				List aVideoWFCatList = new ArrayList();

	            Collection c3 = videoWFCats.values();
	            Iterator iter3 = c3.iterator();
	            while (iter3.hasNext()) {
	            	aVideoWFCatList.add(iter3.next());
	            }

	            Collections.sort(aVideoWFCatList, videoCategoryComparator);

		        aVideoCatList.addAll(0, aVideoWFCatList);


				HashMap uPnPAVCats = getUPnPAVMediaServers();
				List uPnPAVCatList = new ArrayList();

	            Collection c4 = uPnPAVCats.values();
	            Iterator iter4 = c4.iterator();
	            while (iter4.hasNext()) {
	            	uPnPAVCatList.add(iter4.next());
	            }

	            Collections.sort(uPnPAVCatList, videoCategoryComparator);

		        aVideoCatList.addAll(0, uPnPAVCatList);
	        }
		}
		catch(Exception e) {
		}
		return aVideoCatList;
	}

	public List getSortedVideoCategories() {
		return getVideoCategories();
	}

	/**
	 * Depth-first, pre-order: each category is followed immediately by all its descendants, before
	 * the next sibling.
	 */
	public List getAllVideoCategories() {
		List cList = new ArrayList();
		try {
			List list = getVideoCategories();
			int size = list.size();
			for (int i=0; i<size; i++) {
				VideoCategory videoCategory = (VideoCategory)list.get(i);
				cList.add(videoCategory);
				cList.addAll(videoCategory.getAllVideoCategories());
			}
		}
		catch(Exception e) {
		}
		return cList;
	}

	public VideoCategory getVideoCategoryParent() {
		return this.parentCat;
	}

	/**
	 * Case-insensitive substring match on titles. Duplicate ids are dropped only among this
	 * category's own videos, while child results are appended as they come. Watch-folder children
	 * are not searched, and a null title gives an empty list.
	 */
	public List findVideos(String title) {
		List videos = new ArrayList();
		Set hset = new HashSet();

		if (title != null) {
			title = title.toLowerCase();
			List allVideos = getVideos();
            Iterator iter = allVideos.iterator();
            while (iter.hasNext()) {
            	Video aVideo = (Video)iter.next();
    			String aTitle = aVideo.getTitle();
    			if (aTitle == null) {
        			aTitle = "";
    			}
    			aTitle = aTitle.toLowerCase();

    			if (aTitle.indexOf(title) >= 0) {
        			String id = aVideo.getId();
        			if (!hset.contains(id)) {
    	        		hset.add(id);
        				videos.add(aVideo);
    	        	}
    			}
            }
            // getVideos returned a new list, so clearing it leaves the cached map untouched.
            allVideos.clear();

            List categories = getVideoCategories();
            iter = categories.iterator();
            while (iter.hasNext()) {
            	VideoCategory videoCategory= (VideoCategory)iter.next();
              	if (!videoCategory.isWatchFolder()) {
            		// The title passed down is already lower-cased, and lower-casing it again
            		// gives the same text.
            		videos.addAll(videoCategory.findVideos(title));
            	}
            }


            // Sorting and renumbering are repeated at every level, so the caller's list ends up in
            // one combined order with indices 0 to n-1.
            if (videos.size() > 1) {
            	Collections.sort(videos, vComparator);
            }
		}

        int size = videos.size();
        for (int i=0; i<size; i++) {
        	VideoWin videoWin = (VideoWin)videos.get(i);
        	videoWin.setIndex(i);
        }
		return videos;
	}

	/**
	 * Lookup order: the VideoServer registry, then this category's own videos, then each child
	 * recursively. Nothing found yields a blank VideoWin rather than null.
	 */
	public Video findVideoByID(String id) {
		Video aVideo = null;

		if (id != null) {
			// Each video created by a scan is added to this registry, so a video seen in any
			// earlier scan is found without walking the tree.
			aVideo = VideoServer.getVideoById(id);
			if (aVideo != null) {
				return aVideo;
			}

			List allVideos = getVideos();
            Iterator iter = allVideos.iterator();
            while (iter.hasNext()) {
            	Video videoTemp = (Video)iter.next();
    			String aID = videoTemp.getId();
    			if (aID == null) {
        			aID = "";
    			}

    			if (aID.equals(id)) {
          			return videoTemp;
    			}
            }
            allVideos.clear();

            List cList = getVideoCategories();
            iter = cList.iterator();
            while (iter.hasNext()) {
            	VideoCategory videoCategory= (VideoCategory)iter.next();
              	Video videoTemp = videoCategory.findVideoByID(id);
              	// Children return a blank VideoWin rather than null, so a child's answer counts
              	// only when its id equals the requested one.
              	if ((videoTemp != null) && (videoTemp.getId().equals(id))){
              		return videoTemp;
            	}
            }
		}
		if (aVideo == null) {
			HashMap aAttr = new HashMap();
	    	aAttr.put("name", "");
	    	aAttr.put("title", "");
	    	aAttr.put("extension", "");
	    	aAttr.put("path", "");
	    	aAttr.put("absolutepath", "");
	    	aAttr.put("isshortcut", "");
	    	aAttr.put("parentcategory", "");
	    	aVideo = new VideoWin(aAttr);
		}
		return aVideo;
	}

	/**
	 * Category ids are their url names, which grow by one segment per level, e.g. "video/A/B". The
	 * first loop checks direct children by exact name. The second descends only into children
	 * whose name is a prefix of the id. No match returns a blank category.
	 */
	public VideoCategory findVideoCategoryByID(String id) {
		VideoCategory aVideoCategory = new VideoCategoryWin();

		if (id != null) {
			List cList = getVideoCategories();
            Iterator iter = cList.iterator();
            while (iter.hasNext()) {
            	VideoCategory mCategory = (VideoCategory)iter.next();
            	String aID = mCategory.getName();
    			if (aID == null) {
        			aID = "";
    			}

    			if (aID.equals(id)) {
    				aVideoCategory = mCategory;
          			return aVideoCategory;
    			}
            }

            iter = cList.iterator();
            while (iter.hasNext()) {
            	VideoCategory mCategory = (VideoCategory)iter.next();
            	// A plain prefix test also matches siblings with longer names, e.g. "video/A" is a
            	// prefix of "video/AB/C". The equality check on the result rejects a wrong branch,
            	// and the loop goes on.
            	if (id.startsWith(mCategory.getName())) {
            		VideoCategory videoCategory= mCategory.findVideoCategoryByID(id);
            		if ((videoCategory!= null) && videoCategory.getName().equals(id)) {
	            		aVideoCategory = mCategory.findVideoCategoryByID(id);
	            		break;
            		}

            	}
            }
		}
		return aVideoCategory;
	}

    /**
     * Builds one map per configured watch folder with its config key as name and its converted
     * path. Keys starting with "<extra-wf>" are always included and also get an extrawftitle,
     * while the rest are included only when watch folders are enabled. Any config error leaves the
     * list empty or partial.
     */
    private ArrayList getVideoPath() {
    	ArrayList array = new ArrayList();

    	try {
    		HashMap hsmp = ConfigLoader.getConfig().getVideoWFPath();

    		if ((hsmp != null) && (hsmp.size() > 0)){
        		Set videoWF = hsmp.keySet();
    			Iterator vwf = videoWF.iterator();
    			while (vwf.hasNext()) {
            		String key = (String)vwf.next();
            		String path = (String)hsmp.get(key);

            		HashMap map = new HashMap();
            		if (key.startsWith("<extra-wf>")) {
	            		// The stored path is first re-decoded by encodeString and then URL-decoded
	            		// as UTF-16.
	            		path = URLDecoder.decode(encodeString(path), "UTF-16");
	            		map.put("name", key);
	            		map.put("path", path);

	            		// indexOf greater than 0 means the marker text must appear after the first
	            		// character; a path that starts with it takes the other title.
	            		if (path.toUpperCase().indexOf("MAGICTV") > 0) {
	            			map.put("extrawftitle", "Video@mAgicTV");
	            		}
	            		else {
	            			map.put("extrawftitle", "Video@MediaSink");
	            		}
	            		array.add(map);
            		}
            		else if (getWFEnabled()) {
	            		path = URLDecoder.decode(encodeString(path), "UTF-16");
	            		map.put("name", key);
	            		map.put("path", path);
	            		array.add(map);
            		}
    			}
    		}
    	} catch (Exception e) {
    	}

    	int size = array.size();
    	if (size > 0) {
	        // Orders entries by the last path component only, case-sensitively, so "D:\TV\Alpha"
	        // sorts before "C:\Zulu", and upper-case names sort before lower-case ones.
	        Collections.sort(array, new Comparator() {
	            public int compare(Object obj1, Object obj2) {
	            	HashMap map1 = (HashMap)obj1;
	            	HashMap map2 = (HashMap)obj2;

	            	File f1 = new File((String)map1.get("path"));
	            	File f2 = new File((String)map2.get("path"));

	            	String name1 = f1.getName();
	            	String name2 = f2.getName();

	            	if (name1 == null) {
	            		name1 = "";
	            	}

	            	if (name2 == null) {
	            		name2 = "";
	            	}

                    return name1.compareTo(name2);
                }
            });
    	}

        return array;
    }

    /**
     * Any failure reading the configuration counts as disabled.
     */
    private boolean getWFEnabled() {
    	try {
    		return ConfigLoader.getConfig().getVideoWFEnabled();
    	} catch (Exception e) {
    	}

    	return false;
    }

    /**
     * Rescans only when the directory exists and its modification time differs from the last scan.
     * Otherwise the previous cache is returned unchanged, including when the directory has
     * vanished. Hidden entries are skipped. Shortcuts to files and plain files become VideoWin
     * objects keyed by id, and known ones are reused through their nameid.
     */
    private Map getVideoFiles(File directory, String category) {
		try {
            if (directory.exists() && (directory.lastModified() != lastModified)) {
            	    long scanModified = directory.lastModified();

            		HashMap hsmp = new HashMap();

                    // A null result from listFiles makes the loop throw; the outer catch logs it
                    // and leaves the old cache and timestamp in place.
                    File[] files = directory.listFiles(vFilter);
                    for (File f : files) {
                		if (f.isHidden()) {
                			// ignore
                			continue;
                		}
                        String name = f.getAbsolutePath();
                        // The test has no dot, so any name ending in lnk enters this branch. If it
                        // lacks ".lnk", lastIndexOf gives -1, substring throws, and the inner
                        // catch logs it and skips only that entry.
                        if (name.toLowerCase().endsWith("lnk")) {
                    		try {
                	            String linkName = f.getName();
                	            // Strips the extension case-insensitively, e.g. "Clip.avi.LNK"
                	            // gives "Clip.avi", the name JShellLink loads from the folder.
                	            linkName = linkName.substring(0, linkName.toLowerCase().lastIndexOf(".lnk"));
                            	link.setFolder(f.getParent());
                	            link.setName(linkName);
                	            link.load();
                	            File file = new File(link.getPath());
                	            // Only shortcuts to visible files count here; shortcuts to
                	            // directories are turned into categories by getVideoFolders.
                	            if (file.isFile() && !file.isHidden()) {
                	            		String url = f.getName();
                		                String path = "";
                		                try {
                		                	// The path uses the target's name with '+' turned into
                		                	// "%20", e.g. "My Clip.avi" becomes "My%20Clip.avi".
                		                	// The url uses the shortcut's own name and keeps '+',
                		                	// e.g. "My+Clip.avi.lnk".
                		                	path = URLEncoder.encode(file.getName(), "UTF-8");

	                				        String strTemp = "";
							                for(int j = 0; j < path.length(); j++){
							                    if(path.charAt(j) == '+')
							                        strTemp = strTemp + "%20";
							                    else
							                        strTemp = strTemp + path.charAt(j);
							                }
							                path = strTemp;
                		                	url = URLEncoder.encode(url, "UTF-8");
                		                } catch (Exception e) {
											e.printStackTrace();
                		                }
                		                url = category + "/" + url;
                		                path = category + "/" + path;

                		                // The title is the shortcut name without its last
                		                // extension, and a trailing extension matching the
                		                // target's is removed as well: "Clip.avi.lnk" pointing to
                		                // "Clip.avi" gives "Clip.avi", then extension "avi", then
                		                // title "Clip".
                		                int index = file.getName().lastIndexOf('.');
                		                int index2 = f.getName().lastIndexOf('.');
                		                String title = f.getName().substring(0, index2);
                		                String extension = file.getName().substring(index+1);
                		                index2 = title.lastIndexOf('.');
                		                if ((index2 > 0) && extension.equals(title.substring(index2+1))) {
                		                	title = title.substring(0, index2);
                		                }
                		                // A linear search by nameid, so a shortcut seen in an
                		                // earlier scan keeps its VideoWin and id.
                		                VideoWin aVideo = null;
                		                Collection cv = videoHsmp.values();
                		                Iterator iter = cv.iterator();
                		                while (iter.hasNext()) {
                		                	VideoWin videoTemp = (VideoWin)iter.next();
                		                	if (url.equals(videoTemp.get("nameid"))) {
                		                		aVideo = videoTemp;
                		                		break;
                		                	}
                		                }

                		                if (aVideo == null) {
             		                		HashMap attr = new HashMap();
             		                		// A new id is drawn only for unseen entries, and the
             		                		// video is registered at once so findVideoByID's
             		                		// registry lookup finds it.
             		                		attr.put("name", VideoServer.getVideoID());
             		                		attr.put("nameid", url);
             		                		attr.put("title", title);
             		                		attr.put("extension", extension);
             		                		attr.put("path", path);
                   		                	attr.put("absolutepath", file.getAbsolutePath());
                   		                	attr.put("isshortcut", "true");
                   		                	attr.put("parentcategory", getName());
                   		                	aVideo = new VideoWin(attr);
                   		                	VideoServer.addVideo(aVideo);
                		                }
                		           		hsmp.put(aVideo.getId(), aVideo);
                	            }
                    		} catch (Exception e) {
                    			if (log.isErrorEnabled()) {
                    				log.error("[getVideoFiles]", e);
                    			}
                    		}
                        }
                        else if (f.isFile()) {
        	                String url = "";
        	                try {
            	                url = URLEncoder.encode(f.getName(), "UTF-8");
            	                String strTemp = "";
            	                for(int j = 0; j < url.length(); j++){
            	                    if(url.charAt(j) == '+')
            	                        strTemp = strTemp + "%20";
            	                    else
            	                        strTemp = strTemp + url.charAt(j);
            	                }
                	            url = strTemp;
        	                } catch (Exception e) {
								e.printStackTrace();
        	                }

        		            // With an empty category the url is just the encoded file name, with
        		            // no leading slash.
        		            if (!category.equals("")) {
        		                url = category + "/" + url;
        		            }

        	                // A name with no dot makes substring(0, -1) throw; that exception
        	                // reaches the outer catch, which logs it and keeps the previous cache
        	                // and timestamp.
        	                int index = f.getName().lastIndexOf('.');
        	                String title = f.getName().substring(0, index);
        	                String extension = f.getName().substring(index+1);

      		                VideoWin aVideo = null;
		                	String nameid = url;
            		    	Collection cv = videoHsmp.values();
            		    	Iterator iter = cv.iterator();
            		    	while (iter.hasNext()) {
            		    		VideoWin videoTemp = (VideoWin)iter.next();
            		    		if (nameid.equals(videoTemp.get("nameid"))) {
            		    			aVideo = videoTemp;
            		        		break;
            		    		}
            		    	}

      		                if (aVideo == null) {
			              		HashMap attr = new HashMap();
			              		attr.put("name", VideoServer.getVideoID());
			              		attr.put("nameid", nameid);
			              		attr.put("title", title);
			              		attr.put("extension", extension);
			              		attr.put("path", url);
			              		attr.put("absolutepath", f.getAbsolutePath());
			              		// The flag is inherited from this category, so files inside a
			              		// folder reached through a shortcut are marked as shortcuts too.
			              		attr.put("isshortcut", String.valueOf(isShortcut()));
			              		attr.put("parentcategory", getName());
			              		aVideo = new VideoWin(attr);
			              		VideoServer.addVideo(aVideo);
      		                }
          		           	hsmp.put(aVideo.getId(), aVideo);
                        }
                    }
                    // The cache is replaced only after the whole listing succeeds. The timestamp
                    // was read before listing, so a change made during the scan shows up as a
                    // different time on the next call.
                    videoHsmp.clear();
                    videoHsmp.putAll(hsmp);
                    lastModified = scanModified;
            }
		}
		catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getVideoFiles]", e);
			}
		}
		// Returns the live cache map, not a copy; callers only read its values.
		return videoHsmp;
    }

    /**
     * Same scan-and-cache pattern as getVideoFiles, tracked by lastModified1: visible directories
     * and shortcuts to visible directories become child categories keyed by url name, and existing
     * children are reused.
     */
    private Map getVideoFolders(File directory, String category) {
		try {
            if (directory.exists() && (directory.lastModified() != lastModified1)) {
            	long scanModified = directory.lastModified();

            	HashMap hsmp = new HashMap();

                File[] files = directory.listFiles(vFilter);
                for (File f : files) {
                	String title = "";
            		if (f.isHidden()) {
            			// ignore
            			continue;
            		}
                    if (f.isDirectory()) {
                		title = f.getName();
                        String url = title;
                        try {
                        	url = URLEncoder.encode(url, "UTF-8");
        		            String strTemp = "";
			                for(int j = 0; j < url.length(); j++){
			                    if(url.charAt(j) == '+')
			                        strTemp = strTemp + "%20";
			                    else
			                        strTemp = strTemp + url.charAt(j);
			                }
			                url = strTemp;
                        } catch (Exception e) {
                			if (log.isErrorEnabled()) {
                				log.error("[getVideoFolders]", e);
                			}
                        }
		                // For example, urlroot "video" and folder "My Films" give the key and name
		                // "video/My%20Films".
		                url = category + "/" + url;
                		VideoCategoryWin aVideoCategory = null;
                		// Reusing the existing child keeps its own file and folder caches, so
                		// unchanged subtrees are not rescanned.
                		if (videoCatHsmp.containsKey(url)) {
                			aVideoCategory = (VideoCategoryWin)videoCatHsmp.get(url);
                		}
                		else {
         		    		Map attr = new HashMap();
         		    		attr.put("id", "");
         		    		attr.put("name", url);
         		    		attr.put("title", title);
         		    		attr.put("absolutepath", f.getAbsolutePath());
         		    		attr.put("iswatchfolder", "false");
         		    		// The shortcut flag passes down, so every level below a shortcut
         		    		// folder reports isShortcut true.
         		    		attr.put("isshortcut", String.valueOf(isShortcut()));
         		    		attr.put("parentcategory", getName());
         		    		aVideoCategory = new VideoCategoryWin(url, vFilter, attr, this, server);
        		    	}
            			hsmp.put(url, aVideoCategory);
                    }
                    else {
                        String name = f.getAbsolutePath();
                        if (name.toLowerCase().endsWith("lnk")) {
                    		try {
                	            String linkName = f.getName();
                	            linkName = linkName.substring(0, linkName.toLowerCase().lastIndexOf(".lnk"));
                                link.setFolder(f.getParent());
                	            link.setName(linkName);
                	            link.load();

                	            File file = new File(link.getPath());
                	            if (file.isDirectory() && !file.isHidden()) {

                	            	// The title is the shortcut name without ".lnk", while the url
                	            	// keeps the full encoded shortcut file name, e.g.
                	            	// "video/Films.lnk". The category scans the target directory.
                	            	title = linkName;
                                    String url = f.getName();
                    		        try {
	                                	url = URLEncoder.encode(url, "UTF-8");
	                			        String strTemp = "";
							            for(int i = 0; i < url.length(); i++){
							                if(url.charAt(i) == '+')
							                    strTemp = strTemp + "%20";
							                else
							                    strTemp = strTemp + url.charAt(i);
							            }
							            url = strTemp;
                    		        } catch (Exception e) {
										e.printStackTrace();
                    		        }

                    		        url = category + "/" + url;
                            		VideoCategoryWin aVideoCategory = null;
                            		if (videoCatHsmp.containsKey(url)) {
                            			aVideoCategory = (VideoCategoryWin)videoCatHsmp.get(url);
                            		}
                            		else {
		                            	Map attr = new HashMap();
				                    	attr.put("name", url);
				                    	attr.put("title", title);
				                    	attr.put("absolutepath", file.getAbsolutePath());
				                    	attr.put("iswatchfolder", "false");
				                    	attr.put("isshortcut", "true");
				                    	attr.put("parentcategory", getName());
                            			aVideoCategory = new VideoCategoryWin(url, vFilter, attr, this, server);
                            		}
		                            hsmp.put(url, aVideoCategory);
                	            }
                    		} catch (Exception e) {
                    			if (log.isErrorEnabled()) {
                    				log.error("[getVideoFolders]", e);
                    			}
                    		}
                        }
                    }
                }

                videoCatHsmp.clear();
                videoCatHsmp.putAll(hsmp);
                lastModified1 = scanModified;
            }
		}
		catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getVideoFolders]", e);
			}
		}
    	return videoCatHsmp;
    }

    /**
     * Only the main category builds these. For each configured path, the config key is looked up
     * in the web server's video contexts. An entry becomes a category only when a non-empty
     * context exists and the path is a directory. Its name is the context minus its first
     * character, and its parent is null, which makes it a root watch folder.
     */
    private HashMap getWFCategories() {
    	HashMap hsmp = new HashMap();

        if (getName().equals("main")) {
        	try {
            	ArrayList array = getVideoPath();
            	int size = array.size();
            	if (size > 0) {
            		// The refresh is done once, before the per-entry getVideoContext lookups, and
            		// only when at least one path is configured.
            		TomcatServer.getInstance().refreshVideoWF();

            		for (int i=0; i<size; i++) {
	            		HashMap map = (HashMap)array.get(i);
	            		String wf = (String)map.get("name");
	            		String path = (String)map.get("path");
	            		String wftitle = null;

	            		if (map.containsKey("extrawftitle")) {
	            			wftitle = (String)map.get("extrawftitle");
	            		}

	            		String url = "";
	            		File file = new File(path);
	            		String title = file.getName();

	            		// A path with no parent, such as a drive root, has an empty name, so the
	            		// absolute path is used instead.
	            		if (file.getParentFile() == null) {
	            			title = file.getAbsolutePath();
	            		}

	        			try {
	        				url = URLEncoder.encode(title, "UTF-8");
					        String strTemp = "";
			                for(int j = 0; j < url.length(); j++){
			                    if(url.charAt(j) == '+')
			                        strTemp = strTemp + "%20";
			                    else
			                        strTemp = strTemp + url.charAt(j);
			                }
			                url = strTemp;

	        			} catch (Exception e) {
        					if (log.isErrorEnabled())
        						log.error("[getWFCategories()]", e);
	            		}

	            		String context = "";

	            		// A linear scan for the key equal to this entry's config name. With no
	            		// match, context stays "" and the entry is skipped.
	            		HashMap contextMap = TomcatServer.getInstance().getVideoContext();
	            		Set videoContext = contextMap.keySet();
            			Iterator vwf = videoContext.iterator();
            			while (vwf.hasNext()) {
            				String key = (String)vwf.next();
            				if (wf.equals(key)) {
            					context = (String)contextMap.get(key);
            					break;
            				}
            			}

            			if (!context.equals("") && file.isDirectory()) {
            				url = "";
            				// Extra entries use their fixed title. Other roots use the system
            				// display name from FileSystemView, falling back to the absolute path,
            				// e.g. "C:\", if that call throws. Other folders use their own name.
            				if (wftitle == null) {
	        					
	        					if (file.getParentFile() == null) {
		        	        		FileSystemView fileSystemView = FileSystemView.getFileSystemView(); 
		        	        		try {
		        	        			title = fileSystemView.getSystemDisplayName(file);
		        	        		}
		        	        		catch(Exception e) {
		        	        			title = file.getAbsolutePath();
		        	        		}
	        					}
	        					else {
	        						title = file.getName();
	        					}
            				}
            				else {
            					title = wftitle;
            				}

            				path = file.getAbsolutePath();

		            	    Map attr = new HashMap();
		            	    attr.put("name", context.substring(1));
		            	    attr.put("title", title);
		            	    attr.put("absolutepath", path);
		            	    attr.put("iswatchfolder", "true");
		            	    attr.put("isshortcut", "false");
		            	    attr.put("parentcategory", "main");
		
		            	    VideoCategoryWin aVideoCategory = null;
            				// Reused by absolute path so the same watch folder keeps its caches
            				// between calls. The attr map built above is used only when a new
            				// category is created.
            				if (videoWFCatHsmp.containsKey(path)) {
            					aVideoCategory = (VideoCategoryWin)videoWFCatHsmp.get(path);
            				}
            				else {
			    				aVideoCategory = new VideoCategoryWin(context.substring(1), vFilter, attr, null, server);
			    				videoWFCatHsmp.put(path, aVideoCategory);
            				}
		            	    // The result is keyed by category name, so two entries whose contexts
		            	    // give the same name leave only the last one.
		            	    hsmp.put(context.substring(1), aVideoCategory);
            			}
	            	}
            	}
        	} catch (Exception e) {
    				if (log.isErrorEnabled())
    					log.error("[getWFCategories()]", e);
        	}
        }
    	return hsmp;
    }

    /**
     * A new VideoCategoryUPnPAV is built for every media server on each call, keyed by the
     * server's id. Unlike the other categories, these are not cached.
     */
    private HashMap getUPnPAVMediaServers() {
    	HashMap hsmp = new HashMap();
		List list = UPnPAVServer.getInstance().getMediaServers();
        int size = list.size();
        for (int i=0; i<size; i++) {
        	MediaServer mediaServer = (MediaServer)list.get(i);
            		VideoCategoryUPnPAV aVideoCategory = new VideoCategoryUPnPAV(mediaServer, this.server);
            		hsmp.put(mediaServer.getID(), aVideoCategory);
        }
    	return hsmp;
    }

	/**
	 * Takes the string's ISO-8859-1 bytes and decodes them with the charset named by the
	 * "Encode.Type" message resource. On any error the input is logged and returned unchanged.
	 */
	private String encodeString(String s) {
		String ss = s;
    	try {
    		ss = new String(s.getBytes("iso-8859-1"), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
    	}
    	catch (Exception e) {
    		if (log.isErrorEnabled())
    			log.error("[encodeString(String string)]", e);
    	}
    	return ss;
	}

   /**
    * Built without a name, it accepts only "index.html"; built with a name, only that exact name.
    * Both matches are case-sensitive, and isCustomApp uses the no-argument form.
    */
   class CustomPageFilter implements FilenameFilter {
       String _file;

       public CustomPageFilter() {
       }

       public CustomPageFilter(String file) {
           _file = file;
       }

       public boolean accept(File dir, String name) {
    	   if (_file == null) {
    		   if (name.equals("index.html")) {
               return true;
    		   }
    		   else {
               return false;
    		   }
           }
           if (name.equals(_file)) {
               return true;
           }
           return false;
       }
   }

}
