/*
 * Lists the EyeTV recordings as a flat video category with no child categories. Each listing call
 * reads the archive again through DVRServer and wraps each DVR in a VideoMac. That VideoMac is
 * cached by DVR id, so a recording keeps its video id. Every video is registered again with
 * VideoServer and numbered by its position. The shuffled and sorted views renumber after
 * reordering, and the lookups search a fresh listing.
 */
package cyranex.video.mac;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyranex.dvr.DVR;
import cyranex.dvr.DVRServer;
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoComparator;
import cyranex.video.VideoFilter;
import cyranex.video.VideoServer;

/**
 * The EyeTV recordings as a video category, shown when the DVR channel is off: the recordings that
 * DVRServer reads from the EyeTV archive, each a TV video played from its file.
 */
public class VideoCategoryEyeTV extends VideoCategory {
	private Map attrs;
	private VideoCategoryMac parentCat;
	/** DVR id -> its video, so a recording keeps its video id across reads */
	private HashMap videoHsmp = new HashMap();

	public VideoCategoryEyeTV(String urlroot, VideoFilter vFilter, Map attrs, VideoCategoryMac parentCat, VideoServer server) {
		this.attrs = attrs;
		this.parentCat = parentCat;
	}

	public String getName() {
		return (String) attrs.get("name");
	}

	public String getTitle() {
		return (String) attrs.get("title");
	}

	public String get(String key) {
		return (String) attrs.get(key);
	}

	/**
	 * Reads the archive again and lists its recordings, in the order of DVRComparator.
	 */
	public synchronized List getVideos() {
		// The path is set and the XML processed before getDVRs is read, on every call.
		DVRServer dvrServer = DVRServer.getInstance();
		dvrServer.setGenericDVRPath();
		dvrServer.processDVRXml();
		List dvrs = dvrServer.getDVRs();
		List v = new ArrayList();
		for (int i = 0; i < dvrs.size(); i++) {
			DVR dvr = (DVR) dvrs.get(i);
			Video vid = (Video) videoHsmp.get(dvr.getId());
			if (vid == null) {
				Map vprop = new HashMap();
				// An id is drawn only the first time a DVR id is seen; later reads reuse the
				// cached video, so its id stays the same.
				vprop.put("name", VideoServer.getVideoID());
				vprop.put("nameid", dvr.getAbsolutePath());
				vprop.put("title", dvr.getTitle());
				// Strips one leading dot: ".mpg" becomes "mpg".
				vprop.put("extension", dvr.get("extension").replaceFirst("^\\.", ""));
				vprop.put("path", dvr.getPath());
				vprop.put("absolutepath", dvr.getAbsolutePath());
				vprop.put("isshortcut", "true");
				vprop.put("istv", "true");
				vprop.put("parentcategory", getName());
				vid = new VideoMac(vprop);
				videoHsmp.put(dvr.getId(), vid);
			}
			// The same object is put again under the same id on each read.
			VideoServer.addVideo(vid);
			// The index is the position in archive order; the shuffled and sorted views overwrite
			// it.
			vid.setIndex(i);
			v.add(vid);
		}
		return v;
	}

	public List getVideos(boolean recursive) {
		return getVideos();
	}

	public List getRandomVideos(boolean recursive) {
		List v = getVideos();
		// getVideos builds a new list, so shuffling leaves the cache untouched.
		Collections.shuffle(v);
		for (int i = 0; i < v.size(); i++)
			((Video) v.get(i)).setIndex(i);
		return v;
	}

	public List getSortedVideos() {
		List v = getVideos();
		Collections.sort(v, new VideoComparator());
		for (int i = 0; i < v.size(); i++)
			((Video) v.get(i)).setIndex(i);
		return v;
	}

	public List getVideoCategories() {
		return new ArrayList();
	}

	public List getSortedVideoCategories() {
		return new ArrayList();
	}

	public List getAllVideoCategories() {
		return new ArrayList();
	}

	public VideoCategory getVideoCategoryParent() {
		return parentCat;
	}

	public List findVideos(String keyword) {
		List v = new ArrayList();
		List all = getSortedVideos();
		// A null keyword gives an empty list; otherwise a video matches when its title contains
		// the keyword, ignoring case, and matches come in title order.
		for (int i = 0; keyword != null && i < all.size(); i++) {
			Video vid = (Video) all.get(i);
			if (vid.getTitle() != null && vid.getTitle().toLowerCase().indexOf(keyword.toLowerCase()) >= 0)
				v.add(vid);
		}
		return v;
	}

	public Video findVideoByID(String id) {
		// A linear search over a fresh listing, so each call reads the archive again.
		List v = getVideos();
		for (int i = 0; i < v.size(); i++) {
			if (((Video) v.get(i)).getId().equals(id))
				return (Video) v.get(i);
		}
		return null;
	}

	public VideoCategory findVideoCategoryByID(String id) {
		return null;
	}

	public boolean isWatchFolder() {
		return false;
	}

	public boolean isNetworkFolder() {
		return false;
	}

	public boolean isCustomApp() {
		return false;
	}

	public boolean isShortcut() {
		return false;
	}

	public boolean isUPnPAVFolder() {
		return false;
	}

	public boolean isWMC() {
		return false;
	}
}
