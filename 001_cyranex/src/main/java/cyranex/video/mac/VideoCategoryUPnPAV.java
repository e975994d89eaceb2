/*
 * Presents a UPnP AV media server's "Video" media category, or one of its sub-categories, as a
 * VideoCategory tree. Nothing is cached. Each listing call reads the wrapped MediaCategory again.
 * It wraps each Media in a new VideoMac registered through VideoServer.addVideo, and each
 * sub-category in a new child of this class, parented to this one and registered with the
 * VideoServer instance. Listing methods sort or shuffle, then set each video's index to its
 * position in the list. Searches recurse through child categories, and by-id lookups return blank
 * placeholder objects instead of null when nothing matches.
 */
package cyranex.video.mac;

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
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoCategoryComparator;
import cyranex.video.VideoComparator;
import cyranex.video.VideoServer;

public class VideoCategoryUPnPAV extends VideoCategory
{
	private static Log log = LogFactory.getLog(VideoCategoryUPnPAV.class);
	/**
	 * Holds the category's string attributes (name, title, absolutepath, iswatchfolder,
	 * isshortcut, parentcategory), which get, getName, getTitle, isShortcut and isWatchFolder
	 * read; every constructor fills all six keys.
	 */
	private Map attrs;
	private VideoServer server;
	private MediaServer _mediaServer;
	private File absoluteFile;
	private VideoCategoryUPnPAV parentCat;
	/**
	 * Source of the medias and sub-categories this object lists; it stays null if the root
	 * constructor finds no category titled Video, and after the no-argument constructor.
	 */
	private MediaCategory mediaCat;
	private VideoComparator vComparator;
	private String urlroot = "video";
	private long lastModified = 0;
	private long lastModified1 = 0;
	private HashMap videoHsmp, videoCatHsmp, videoWFCatHsmp;

	/**
	 * Builds a blank category with empty name and title and no server or media category;
	 * findVideoCategoryByID returns one of these when nothing matches.
	 */
	public VideoCategoryUPnPAV()
	{
		vComparator = new VideoComparator();
		videoHsmp = new HashMap();
		videoCatHsmp = new HashMap();
		videoWFCatHsmp = new HashMap();
		
		this.attrs = new HashMap();
		this.attrs.put("name", "");
		this.attrs.put("title", "");
		this.attrs.put("absolutepath", "");
		this.attrs.put("iswatchfolder", "false");
		this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "");
	}
		
	/**
	 * Builds the root category for a media server: the name and title come from the server's ID
	 * and name, and the first top-level media category titled exactly "Video" becomes the listing
	 * source.
	 */
	public VideoCategoryUPnPAV(MediaServer mediaServer, VideoServer vServer)
	{
		vComparator = new VideoComparator();
		videoHsmp = new HashMap();
		videoCatHsmp = new HashMap();
		videoWFCatHsmp = new HashMap();

		_mediaServer = mediaServer;
		server = vServer;
		List l = _mediaServer.getMediaCategories();
		int s = l.size();
		for (int a = 0; a < s; a++)
		{
			MediaCategory mCategory = (MediaCategory)l.get(a);
			String cName = mCategory.getTitle();
			if ("Video".equals(cName)) { mediaCat = mCategory; break; }
		}
		
		this.attrs = new HashMap();
		this.attrs.put("name", _mediaServer.getID());
		this.attrs.put("title", _mediaServer.getName());
		this.attrs.put("absolutepath", "");
		this.attrs.put("iswatchfolder", "false");
		this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "");
	}
	
	/**
	 * Builds a child for one sub-category; getVideoFolders passes itself as parent and its own
	 * VideoServer, so every node in the tree shares one server.
	 */
	public VideoCategoryUPnPAV(MediaCategory mediaCategory, VideoCategoryUPnPAV parentVCategory, VideoServer vServer)
	{
		vComparator = new VideoComparator();
		videoHsmp = new HashMap();
		videoCatHsmp = new HashMap();
		videoWFCatHsmp = new HashMap();

		this.attrs = new HashMap();
		this.attrs.put("name", mediaCategory.getID());
		this.attrs.put("title", mediaCategory.getTitle());
		this.attrs.put("absolutepath", "");
		this.attrs.put("iswatchfolder", "false");
		this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "");
				
		this.parentCat = parentVCategory;
		mediaCat = mediaCategory;
		this.server = vServer;
	}

	public boolean isEyeTVFolder() {	return false;}

	public boolean isiTunes() {	return false;}

	public boolean isShortcut()
	{
		if (((String)this.attrs.get("isshortcut")).equals("true"))
			return true;
		else
			return false;
	}

	public boolean isWatchFolder()
	{
		if (((String)this.attrs.get("iswatchfolder")).equals("true"))
			return true;
		else
			return false;
	}
	
	public boolean isRootWatchFolder()
	{
		return false;
	}

	public boolean isUPnPAVFolder() {	return true;}

	public boolean isNetworkFolder() {	return true;}
	
	public boolean isWMC() {	return false;}

	/**
	 * A missing key yields null; only a failed cast of a non-String value is turned into an empty
	 * string.
	 */
	public String get(String paramName)
	{
		try { return (String)this.attrs.get(paramName); }
		catch (Exception e) { return ""; }
	}

	public int getCategoryCount() { return this.getVideoCategories().size();	}

	public String getName() { return (String)this.attrs.get("name");	}

	public String getTitle() { return (String)this.attrs.get("title");	}

	public boolean isCustomApp() {
		return false;
	}

	public String getPath() {
		return null;
	}

	/**
	 * Delegates to findVideoByID, which already returns a blank VideoMac on a miss; the catch
	 * supplies the same kind of blank video if the lookup throws.
	 */
	public Video getVideo(String videoName) {
		Video vld = null;
		try {
			vld = this.findVideoByID(videoName);
		} catch (Exception e) {
			HashMap hmp = new HashMap();
			hmp.put("name", "");
			hmp.put("title", "");
			hmp.put("extension", "");
			hmp.put("path", "");
			hmp.put("absolutepath", "");
			hmp.put("isshortcut", "");
			hmp.put("parentcategory", "");
			vld = new VideoMac(hmp);
		}
		return  vld;
	}

	/**
	 * Lists only this category's own videos, sorted with VideoComparator and numbered 0 to n-1; on
	 * failure it logs the error and returns an empty list.
	 */
	public List getVideos()
	{
		List videoLst = new ArrayList();
		try
		{
			videoLst = getVideoFiles();
			Collections.sort(videoLst, vComparator);
			int size = videoLst.size();
			for (int a = 0; a < size; a++)
			{
				VideoMac vmVideo = (VideoMac)videoLst.get(a);
				vmVideo.setIndex(a);
			}
		}
		catch (Exception e)
		{
			log.error("Unable to list videos of category " + getName(), e);
		}
		return videoLst;
	}

	public List getVideos(boolean showSubfolderVideo)
	{
		List videoLst = new ArrayList();
		try
		{
			videoLst = getVideoFiles();
			Collections.sort(videoLst, vComparator);
			// Own videos come first, then each sorted subfolder's videos, fetched recursively so
			// that deeper folders are included too.
			if (showSubfolderVideo)
			{
				List videoFolderList = getVideoFolders();
				Collections.sort(videoFolderList, new VideoCategoryComparator());
				int cSize = videoFolderList.size();
				for (int a = 0; a < cSize; a++)	{ videoLst.addAll(((VideoCategory)videoFolderList.get(a)).getVideos(showSubfolderVideo)); }
			}
			// Renumbers across the combined list, overwriting the indexes the children set: with 2
			// own videos and a subfolder holding 3, the indexes run 0 to 4.
			int size = videoLst.size();
			for (int a = 0; a < size; a++)
			{
				VideoMac vmVideo = (VideoMac)videoLst.get(a);
				vmVideo.setIndex(a);
			}
		}
		catch (Exception e)
		{
		}
		return videoLst;
	}

	public List getSortedVideos()
	{
		List videoLst = getVideos();
		try {
			Collections.sort(videoLst, vComparator);
			int size = videoLst.size();
			for (int a = 0; a < size; a++) {
				VideoMac vmVideo = (VideoMac)videoLst.get(a);
				vmVideo.setIndex(a);
			}
		} catch (Exception e) { }
		return videoLst;
	}

	/**
	 * Has no catch of its own and relies on getVideos, which returns an empty list on failure.
	 */
	public List getRandomVideos()
	{
		List videoLst = getVideos();
		Collections.shuffle(videoLst);
		int size = videoLst.size();
		for (int a = 0; a < size; a++)
		{
			VideoMac vmVideo = (VideoMac)videoLst.get(a);
			vmVideo.setIndex(a);
		}
		return videoLst;
	}

	public List getRandomVideos(boolean subfolderVideo)
	{
		List videoLst = new ArrayList();
		try
		{
			videoLst = getVideoFiles();
			// Subfolders are not sorted here because the shuffle that follows discards any order.
			if (subfolderVideo)
			{
				List videoFolderList = getVideoFolders();
				int cSize = videoFolderList.size();
				for (int a = 0; a < cSize; a++) { 
					VideoCategory vcCategory = (VideoCategory)videoFolderList.get(a);
					videoLst.addAll(vcCategory.getVideos(subfolderVideo));
				}
			}
			Collections.shuffle(videoLst);
			int size = videoLst.size();
			for (int a = 0; a < size; a++)
			{
				VideoMac vmVideo = (VideoMac)videoLst.get(a);
				vmVideo.setIndex(a);
			}
		}
		catch (Exception e)
		{
		}
		return videoLst;
	}

	public VideoCategory getVideoCategory(String videocategoryName)
	{
		// With no media category there is nothing to list, so the lookup ends at once.
		if (mediaCat == null) return null;
		List videoFolderList = this.getVideoFolders();
		Iterator ip = videoFolderList.iterator();
		while (ip.hasNext())
		{
			VideoCategory vCategory = (VideoCategory)ip.next();
			String cName = vCategory.getName();
			if (cName.equals(videocategoryName))
				return vCategory;
		}
		return null;
	}

	public List getVideoCategories() {
		List videoFldLst = new ArrayList();
		try {
			videoFldLst = getVideoFolders();
			Collections.sort(videoFldLst, new VideoCategoryComparator());
		} catch (Exception e) {
		}
		return videoFldLst;
	}

	public List getSortedVideoCategories() {
		List videoFldLst = new ArrayList();
		try {
			videoFldLst = getVideoFolders();
			Collections.sort(videoFldLst, new VideoCategoryComparator());
		} catch (Exception e) {
		}
		return videoFldLst;
	}

	/**
	 * Builds a depth-first, pre-order list: each direct child, taken in VideoCategoryComparator
	 * order, is added before all of its descendants.
	 */
	public List getAllVideoCategories() {
		List alVdoCats = new ArrayList();
		try {
			List videoFoldersList = this.getVideoCategories();
			int vdoFldaz = videoFoldersList.size();
			for (int a=0; a < vdoFldaz; a++) {
				VideoCategory vdoCategory1 = (VideoCategory)videoFoldersList.get(a);
				alVdoCats.add(vdoCategory1);
				alVdoCats.addAll(vdoCategory1.getAllVideoCategories());
			}
		} catch (Exception e) {
		}
		return alVdoCats;
	}

	public VideoCategory getVideoCategoryParent()
	{
		return this.parentCat;
	}

	/**
	 * Matches a case-insensitive substring of the title and returns an empty list for a null
	 * keyword; for example, keyword "Cat" matches "Concatenate.avi".
	 */
	public List findVideos(String videoKeyword)
	{
		List searchLst = new ArrayList();
		Set vIdString = new HashSet();
		if (videoKeyword != null)
		{
			String searchWrd = videoKeyword.toLowerCase();
			List videoLst = this.getVideos();
			Iterator it = videoLst.iterator();
			while (it.hasNext())
			{
				VideoMac vmVideo = (VideoMac)it.next();
				String vTitle = vmVideo.getTitle();
				if (vTitle == null) vTitle = "";
				vTitle = vTitle.toLowerCase();
				int find1 = vTitle.indexOf(searchWrd);
				if (find1 >= 0)
				{
					String vId = vmVideo.getId();
					// Skips videos whose id was already matched among this category's own videos.
					if (! vIdString.contains(vId)) {
						vIdString.add(vId);
						searchLst.add(vmVideo);
					}
				}
			}
			videoLst.clear();
			
			List videoFoldersLst = this.getVideoCategories();
			it = videoFoldersLst.iterator();
			while (it.hasNext())
			{
				VideoCategory vcategory = (VideoCategory)it.next();
				if (vcategory.isWatchFolder()) continue;	//ignore watchfolder
				// Children receive the already lowercased keyword; their results are merged here,
				// then the whole list is sorted and renumbered below.
				List rList = vcategory.findVideos(searchWrd);
				searchLst.addAll(rList);
			}
			Collections.sort(searchLst, vComparator);
		}
		int size = searchLst.size();
		for (int a = 0; a < size; a++)
		{
			VideoMac vmVideo = (VideoMac)searchLst.get(a);
			vmVideo.setIndex(a);
		}
		return searchLst;
	}

	/**
	 * Searches in three steps: the VideoServer registry by id, then this category's own videos,
	 * then each child recursively. Because getVideoFiles registers every video it wraps, a lookup
	 * of an id that was already listed usually ends at the first step.
	 */
	public Video findVideoByID(String videoName) {
		if (videoName != null) {
			Video vld = VideoServer.getVideoById(videoName);
			if (vld != null) return vld;

			List videoLst = this.getVideos();
			Iterator it = videoLst.iterator();
			while (it.hasNext()) {
				VideoMac vmVideo = (VideoMac)it.next();
				String vId = vmVideo.getId();
				if (vId == null) vId = "";
				if (vId.equals(videoName)) {
					return vmVideo;
				}
			}
			videoLst.clear();

			List videoFoldersLst = this.getVideoCategories();
			it = videoFoldersLst.iterator();
			while (it.hasNext()) {
				VideoCategory vcategory = (VideoCategory)it.next();
				Video rList = vcategory.findVideoByID(videoName);
				// Children never return null but a blank video with an empty id, so the id
				// comparison is what skips a child with no match: seeking "abc" in such a child
				// returns id "", which differs, and the loop continues.
				if (rList != null) {
					if (rList.getId().equals(videoName)) {
						return rList;
					}
				}
			}
		}
		// Fallback for a null id or no match: a VideoMac with every field blank, so callers never
		// receive null from this method.
		HashMap hmp = new HashMap();
		hmp.put("name", "");
		hmp.put("title", "");
		hmp.put("extension", "");
		hmp.put("path", "");
		hmp.put("absolutepath", "");
		hmp.put("isshortcut", "");
		hmp.put("parentcategory", "");
		return new VideoMac(hmp);
	}

	/**
	 * Checks direct children by name first, then descends only into children whose name is a
	 * prefix of the sought name; a child named "12" is searched for "12/5" but not for "13/5".
	 * Returns a blank category when nothing matches.
	 */
	public VideoCategory findVideoCategoryByID(String videoCategoryName) {
		if (videoCategoryName != null) {
			Iterator ip = null;
			List videoFoldersLst = this.getVideoCategories();
			ip = videoFoldersLst.iterator();
			while (ip.hasNext()) {
				VideoCategory vCategory = (VideoCategory)ip.next();
				String vcName = vCategory.getName();
				if (vcName == null) vcName = "";
				if (vcName.equals(videoCategoryName)) {
					return vCategory;
				}
			}
			ip = videoFoldersLst.iterator();
			while (ip.hasNext()) {
				VideoCategory vCategory = (VideoCategory)ip.next();
				if (!videoCategoryName.startsWith(vCategory.getName())) continue;
				VideoCategory vCat = vCategory.findVideoCategoryByID(videoCategoryName);
				if (vCat != null) {
					// A child returns a blank category with name "" on a miss, so the name check
					// tells a real hit from that fallback.
					if (vCat.getName().equals(videoCategoryName)) return vCategory.findVideoCategoryByID(videoCategoryName);
				}
			}
		}
		return new VideoCategoryUPnPAV();
	}

	/**
	 * Wraps each media in a new VideoMac on every call and registers it with VideoServer, which is
	 * what lets findVideoByID resolve ids from the registry.
	 */
	private List getVideoFiles()
	{
		List dirVidLstTks = mediaCat.getMedias();
		List videoLst = new ArrayList();
		int s = dirVidLstTks.size();
		for (int a = 0; a < s; a++)
		{
			Media media = (Media)dirVidLstTks.get(a);
			VideoMac vmVideo = new VideoMac(media);
			videoLst.add(vmVideo);
			VideoServer.addVideo(vmVideo);
		}
		return videoLst;
	}

	/**
	 * Creates fresh child objects on every call, each parented to this category and registered
	 * with the VideoServer instance, so the list reflects the media category's current
	 * sub-categories.
	 */
	private List getVideoFolders()
	{
		List pubLst = mediaCat.getMediaCategories();
		List videoLst = new ArrayList();
		int s = pubLst.size();
		for (int a = 0; a < s; a++)
		{
			MediaCategory mediaCategory = (MediaCategory)pubLst.get(a);
			VideoCategoryUPnPAV vCategory = new VideoCategoryUPnPAV(mediaCategory, this, server);
			videoLst.add(vCategory);
			server.addVideoCategory(vCategory);
		}
		return videoLst;
	}
}
