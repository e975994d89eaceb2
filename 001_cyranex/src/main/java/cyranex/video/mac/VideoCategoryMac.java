/*
 * Presents a folder on disk as a tree of video categories. Each instance lists the playable files
 * in its folder as Video objects and its subfolders as child instances of this class, and keeps
 * both in maps so repeated listings reuse the same objects and ids. The root instance, which has
 * no parent, also adds extra categories when listing its children: an iDisk Movies folder, the
 * categories from the server's itunescat, an EyeTV category, and watch folders for mounted volumes
 * under /Volumes. The listing and search methods all go through getVideoFiles and getVideoFolders,
 * register what they find with VideoServer or the server, and then renumber each video's index to
 * match its position in the returned list.
 */
package cyranex.video.mac;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.upnpav.UPnPAVServer;
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoCategoryComparator;
import cyranex.video.VideoComparator;
import cyranex.video.VideoFilter;
import cyranex.video.VideoServer;

public class VideoCategoryMac extends VideoCategory {
	private VideoFilter vFilter;
	/**
	 * String map holding name, title, absolutepath and flag values; the flags are the strings
	 * "true" or "false", and the getters below read from this map.
	 */
	private Map attrs;
	private VideoServer server;
	private File absoluteFile;
	private VideoCategoryMac parentCat;
	/**
	 * iDisk category, created the first time the root lists categories while the iDisk folder
	 * exists, and kept so later listings return the same object.
	 */
	private VideoCategoryMac iCat;
	private VideoCategoryEyeTV eyeCat;
	private VideoComparator vComparator = new VideoComparator();
	private String urlroot = "video";
	private long lastModified = 0L;
	/**
	 * Directory timestamp taken at the last completed folder scan; while the directory still
	 * reports this value, getVideoFolders returns its cache without listing the disk.
	 */
	private long lastModified1 = 0L;
	/**
	 * Video id to Video from the last file scan; it is also searched by "nameid" so that a file
	 * already seen keeps its Video object and id.
	 */
	private HashMap videoHsmp = new HashMap();
	/**
	 * Child folder nameID to category; the constructor, getVideoCategories and
	 * getSortedVideoCategories also put entries here, but each folder rescan clears the map and
	 * keeps only the folders it found.
	 */
	private HashMap videoCatHsmp = new HashMap();

	/**
	 * Root constructor: the name is fixed as "main", the title is the directory name, and
	 * parentCat stays null, which is what turns on the root-only additions in getVideoCategories.
	 */
	public VideoCategoryMac(VideoFilter vFilter, File absoluteFile, VideoServer server) {
		this.vFilter = vFilter;
		this.server = server;
		this.absoluteFile = absoluteFile;
		urlroot = "video";
		String path = absoluteFile.getName();
		attrs = new HashMap();
		attrs.put("name","main");
		attrs.put("title",path);
		attrs.put("absolutepath",absoluteFile.getAbsolutePath());
		attrs.put("iswatchfolder","false");
		attrs.put("isshortcut","false");
		attrs.put("parentcategory","");
		try {
			// eyeCat is always null at this point, so the EyeTV category depends only on the DVR
			// setting; any exception while loading the config is swallowed and leaves eyeCat null.
			if (!ConfigLoader.getConfig().isDVRSupported() && eyeCat==null) {
				Map atrs1 = new HashMap();
				atrs1.put("name","EyeTV");
				atrs1.put("title","EyeTV");
				atrs1.put("istv","true");
				atrs1.put("isplaylist","false");
				atrs1.put("iswatchfolder","false");
				atrs1.put("isshortcut","false");
				atrs1.put("isidisk","false");
				atrs1.put("parentcategory",this.getName());
				
				eyeCat = new VideoCategoryEyeTV(this.urlroot,this.vFilter,atrs1,this,server);
				videoCatHsmp.put(eyeCat.getName(),eyeCat);
			}
		} catch (Exception e) {}
		
	}

	/**
	 * Child constructor: attrs must contain "absolutepath", or new File throws
	 * NullPointerException. urlroot becomes the URL prefix for this folder's files and the nameID
	 * prefix for its subfolders.
	 */
	public VideoCategoryMac(String urlroot, VideoFilter vFilter, Map attrs, VideoCategoryMac parentCat, VideoServer server) {
		this.urlroot = urlroot;
		this.vFilter = vFilter;
		this.attrs = attrs;
		this.parentCat = parentCat;
		this.absoluteFile = new File((String) attrs.get("absolutepath"));
		this.server = server;
	}
	public boolean isEyeTVFolder() {
		return false;
	}
	
	public boolean isiTunes() {
		return false;
	}

	/**
	 * Only the exact string "true" counts; a missing key gives null, and the resulting
	 * NullPointerException is printed and turned into false.
	 */
	public boolean isShortcut() {
		try {
			String isShortcut = (String)this.attrs.get("isshortcut");
			if (isShortcut.equals("true")) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			System.err.println(ex);
			return false;
		}	
	}

	public boolean isWatchFolder() {
		try {
			String isShortcut = (String)this.attrs.get("iswatchfolder");
			if (isShortcut.equals("true")) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}	
	}

	
	/**
	 * Only the watch folders built for volumes under /Volumes set "isrootwatchfolder"; other
	 * categories return false through the caught exception.
	 */
	public boolean isRootWatchFolder() {
		try {
			String isShortcut = (String)this.attrs.get("isrootwatchfolder");
			if (isShortcut.equals("true")) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}	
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
	 * Runs a full getVideoCategories, including the root-only additions and their registrations,
	 * just to count the result.
	 */
	public int getCategoryCount() {
		return this.getVideoCategories().size();
	}
	
	public String getName() {
		return (String)this.attrs.get("name");
	}

	public String getTitle() {
		return (String)this.attrs.get("title");
	}

	public boolean isCustomApp() {
		return false;
	}

	public String getPath() {
		return this.urlroot;
	}
	
	/**
	 * A missing key returns null; the catch only covers a value that is not a String, which
	 * returns "".
	 */
	public String get(String key) {
		try {
			return (String)this.attrs.get(key);
		} catch (Exception ex) {
			return "";
		}
	}
	
	/**
	 * Rescans the folder on each call; the key is the id produced in getVideoFiles, not the file
	 * name.
	 */
	public Video getVideo(String videoId) {
		return (Video)this.getVideoFiles(this.absoluteFile,this.urlroot).get(videoId);
	}

	/**
	 * The order follows HashMap iteration and is not sorted. setIndex changes the cached Video
	 * objects themselves, so whichever listing runs last decides their index.
	 */
	public List getVideos() {
		List v = new ArrayList();
		Iterator itr = this.getVideoFiles(this.absoluteFile,this.urlroot).values().iterator();
		while (itr.hasNext()) v.add(itr.next());
		int sz = v.size();
		for (int j=0;j<sz;j++) ((Video)v.get(j)).setIndex(j);
		return v;
	}
	
	/**
	 * This folder's files come first, sorted, followed by each subcategory's recursive list in
	 * category order. The indexes are reassigned over the combined list, which overwrites the ones
	 * set by the child calls.
	 */
	public List getVideos(boolean includeSub) {
		List v = new ArrayList();
		Iterator itr = this.getVideoFiles(this.absoluteFile,this.urlroot).values().iterator();
		while (itr.hasNext()) v.add(itr.next());
		Collections.sort(v,vComparator);
		if (includeSub) {
			List vCat = this.getVideoCategories();
			Collections.sort(vCat,new VideoCategoryComparator());
			int sz1 = vCat.size();
			for (int i=0;i<sz1;i++) {
				v.addAll(((VideoCategory)vCat.get(i)).getVideos(includeSub));
			}
		}
		int sz = v.size();
		for (int j=0;j<sz;j++) ((Video)v.get(j)).setIndex(j);
		return v;
	}
	
	public List getSortedVideos() {
		List v = new ArrayList();
		Iterator itr = this.getVideoFiles(this.absoluteFile,this.urlroot).values().iterator();
		while (itr.hasNext()) v.add(itr.next());
		Collections.sort(v,new VideoComparator());
		int sz = v.size();
		for (int j=0;j<sz;j++) ((Video)v.get(j)).setIndex(j);
		return v;
	}

	public List getRandomVideos() {
		List v = this.getVideos();
		Collections.shuffle(v);
		int sz = v.size();
		for (int j=0;j<sz;j++) ((Video)v.get(j)).setIndex(j);
		return v;
	}

	/**
	 * Videos from subcategories come through getVideos(includeSub), so they arrive already sorted
	 * and are then shuffled together with this folder's own files.
	 */
	public List getRandomVideos(boolean includeSub) {
		List v = new ArrayList();
		Iterator itr = this.getVideoFiles(this.absoluteFile,this.urlroot).values().iterator();
		while (itr.hasNext()) v.add(itr.next());
		if (includeSub) {
			List vCat = this.getVideoCategories();
			int sz1 = vCat.size();
			for (int i=0;i<sz1;i++) {
				v.addAll(((VideoCategory)vCat.get(i)).getVideos(includeSub));
			}
		}
		// Indexes are assigned after shuffling, so they match list positions.
		Collections.shuffle(v);
		int sz = v.size();
		for (int j=0;j<sz;j++) ((Video)v.get(j)).setIndex(j);
		return v;
	}

	/**
	 * The key is a child's nameID as built in getVideoFolders, for example "video/Home%20Movies".
	 */
	public VideoCategory getVideoCategory(String key) {
		Map hsmp = this.getVideoFolders(this.absoluteFile,this.urlroot);
		return (VideoCategory)hsmp.get(key);
	}
	
	/**
	 * For the root, each extra category is inserted at index 0 in turn, so the final order is:
	 * volume watch folders (last listed first), iDisk, EyeTV, the iTunes categories, and then the
	 * sorted subfolders.
	 */
	public List getVideoCategories() {
		List v = new ArrayList();
		VideoCategoryComparator comparator = new VideoCategoryComparator();
		Iterator itr = this.getVideoFolders(this.absoluteFile,this.urlroot).values().iterator();
		while (itr.hasNext()) v.add(itr.next());
		Collections.sort(v,comparator);
		if (this.parentCat==null) {
			File idiskDir = new File("/Volumes/iDisk/Movies");
			try {
				if (idiskDir.exists()) {
					if (this.iCat==null) {
						HashMap atrs = new HashMap();
						atrs.put("name","iDisk1");
						atrs.put("title","iDisk");
						atrs.put("absolutepath",idiskDir.getAbsolutePath());
						atrs.put("isplaylist","false");
						atrs.put("iswatchfolder","false");
						atrs.put("isshortcut","false");
						atrs.put("isidisk","true");
						atrs.put("idiskid",idiskDir.getName());
						atrs.put("parentcategory",this.getName());
						this.iCat = new VideoCategoryMac(this.urlroot, this.vFilter, atrs, this, this.server);
					}
					// iCat is stored in videoCatHsmp below, so a later call that receives the
					// unchanged cached folder map already contains it; this removes that copy
					// before iCat is added again at the front.
					int sz = v.size();
					for (int i=0;i<sz;i++) {
						VideoCategory vc = (VideoCategory)v.get(i);
						if (vc!=null && vc.getName().equals(this.iCat.getName())) {
							v.remove(i); //remove duplicate
							break;
						}
					}
				}
			} catch (Exception ex) {}
			// The server must be a VideoServerMac; this cast sits outside any try block, so any
			// other server type throws a ClassCastException out of this method.
			if (((VideoServerMac)this.server).itunescat!=null) {
				v.addAll(0,((VideoServerMac)this.server).itunescat.getVideoCategories());
			}
			// EyeTV is listed only when it holds at least one video, which means it runs a file
			// scan on every listing.
			if (this.eyeCat!=null && this.eyeCat.getVideos().size()>0) {
				v.add(0,this.eyeCat);
			}
			if (this.iCat!=null) {
				v.add(0,this.iCat);
				this.videoCatHsmp.put(this.iCat.getName(),this.iCat);
				this.server.addVideoCategory(this.iCat);	
			}
			try {
				// The volume scan runs only when the config allows external volumes; any failure
				// here, including while loading the config, is swallowed.
				if (ConfigLoader.getConfig().isExternalVolumeSupported()) {
					try {
						File volumeDir = new File("/Volumes");
						if (volumeDir.exists()) {
							File[] vAV = volumeDir.listFiles();
							for (int i=0;i<vAV.length;i++) {
								String vcat = vAV[i].getAbsolutePath();
								if (vcat.indexOf("iDisk")<0 && !vAV[i].isHidden()) {
									// The home directory path is appended to the volume path, for
									// example "/Volumes/Data" + "/Users/u"; if that folder exists,
									// the volume is taken to hold the user's home and is skipped.
									File file = new File(vcat + (System.getProperty("user.home")));
									if (!file.exists()) {
										// If the volume has an MPEGAV subfolder, the category
										// points at that subfolder instead of the volume root.
										if ((new File(vcat+ "/MPEGAV")).exists()) {
											vcat = vcat + "/MPEGAV";
										}
										Map atrs = new HashMap();
										// The name is "wf" plus the hash of the path, so the same
										// volume gets the same name on each call; the loop below
										// uses that name to drop an earlier copy before the new
										// one is put at the front.
										atrs.put("name","wf"+vcat.hashCode());
										atrs.put("title",vAV[i].getName());
										atrs.put("absolutepath",vcat);
										atrs.put("isplaylist","false");
										atrs.put("iswatchfolder","true");
										atrs.put("isrootwatchfolder","true");
										atrs.put("isshortcut","false");
										atrs.put("isidisk","false");
										atrs.put("parentcategory",this.getName());
										VideoCategoryMac vCat = new VideoCategoryMac(this.urlroot, this.vFilter, atrs, this, this.server);
										int sz = v.size();
										for (int j=0;j<sz;j++) {
											VideoCategory vc = (VideoCategory)v.get(j);
											if (vc!=null && vc.getName().equals(vCat.getName())) {
												v.remove(j); //remove duplicate
												break;
											}
										}
										v.add(0,vCat);
										this.videoCatHsmp.put(vCat.getName(),vCat);
										this.server.addVideoCategory(vCat);	
									}
								}
							}
						}
						// After the additions, the first watch folder whose path no longer exists
						// is removed and the list is returned right away, so at most one stale
						// entry is dropped per call.
						int sz = v.size();
						for (int j=0;j<sz;j++) {
							VideoCategory vc = (VideoCategory)v.get(j);
							if (vc!=null && vc.getName().startsWith("wf") && vc.isWatchFolder()) {
								String jPath = vc.get("absolutepath");
								File f = new File(jPath);
								if (!f.exists()) {
									v.remove(j);
									return v;
								}
							}
						}
					} catch (Exception ex) {}
				}
			} catch (Exception ex) {
			}
		}
		
		return v;
	}
	
	/**
	 * Same steps as getVideoCategories, except that the /Volumes scan here does not check the
	 * external-volume setting.
	 */
	public List getSortedVideoCategories() {
		List v = new ArrayList();
		VideoCategoryComparator comparator = new VideoCategoryComparator();
		Iterator itr = this.getVideoFolders(this.absoluteFile,this.urlroot).values().iterator();
		while (itr.hasNext()) v.add(itr.next());
		Collections.sort(v,comparator);
		if (this.parentCat==null) {
			try {
				File idiskDir = new File("/Volumes/iDisk/Movies");
				if (idiskDir.exists()) {
					if (this.iCat==null) {
						HashMap atrs = new HashMap();
						atrs.put("name","iDisk1");
						atrs.put("title","iDisk");
						atrs.put("absolutepath",idiskDir.getAbsolutePath());
						atrs.put("isplaylist","false");
						atrs.put("iswatchfolder","false");
						atrs.put("isshortcut","false");
						atrs.put("isidisk","true");
						atrs.put("idiskid",idiskDir.getName());
						atrs.put("parentcategory",this.getName());
						this.iCat = new VideoCategoryMac(this.urlroot, this.vFilter, atrs, this, this.server);
					}
					int sz = v.size();
					for (int i=0;i<sz;i++) {
						VideoCategory vc = (VideoCategory)v.get(i);
						if (vc!=null && vc.getName().equals(this.iCat.getName())) {
							v.remove(i); //remove duplicate
							break;
						}
					}
				}
			} catch (Exception ex) {}
			if (((VideoServerMac)this.server).itunescat!=null) {
				v.addAll(0,((VideoServerMac)this.server).itunescat.getVideoCategories());
			}
			if (this.eyeCat!=null && this.eyeCat.getVideos().size()>0) {
				v.add(0,this.eyeCat);
			}
			if (this.iCat!=null) {
				v.add(0,this.iCat);
				this.videoCatHsmp.put(this.iCat.getName(),this.iCat);
				this.server.addVideoCategory(this.iCat);	
			}
			try {
				File volumeDir = new File("/Volumes");
				if (volumeDir.exists()) {
					File[] vAV = volumeDir.listFiles();
					for (int i=0;i<vAV.length;i++) {
						String vcat = vAV[i].getAbsolutePath();
						if (vcat.indexOf("iDisk")<0 && !vAV[i].isHidden()) {
							File file = new File(vcat + (System.getProperty("user.home")));
							if (!file.exists()) {
								if ((new File(vcat+ "/MPEGAV")).exists()) {
									vcat = vcat + "/MPEGAV";
								}
								Map atrs = new HashMap();
								atrs.put("name","wf"+vcat.hashCode());
								atrs.put("title",vAV[i].getName());
								atrs.put("absolutepath",vcat);
								atrs.put("isplaylist","false");
								atrs.put("iswatchfolder","true");
								atrs.put("isrootwatchfolder","true");
								atrs.put("isshortcut","false");
								atrs.put("isidisk","false");
								atrs.put("parentcategory",this.getName());
								VideoCategoryMac vCat = new VideoCategoryMac(this.urlroot, this.vFilter, atrs, this, this.server);
								int sz = v.size();
								for (int j=0;j<sz;j++) {
									VideoCategory vc = (VideoCategory)v.get(j);
									if (vc!=null && vc.getName().equals(vCat.getName())) {
										v.remove(j); //remove duplicate
										break;
									}
								}
								v.add(0,vCat);
								this.videoCatHsmp.put(vCat.getName(),vCat);
								this.server.addVideoCategory(vCat);	
							}
						}
					}
				}
				
				int sz = v.size();
				for (int j=0;j<sz;j++) {
					VideoCategory vc = (VideoCategory)v.get(j);
					if (vc!=null && vc.getName().startsWith("wf") && vc.isWatchFolder()) {
						String vPath = vc.get("absolutepath");
						File f = new File(vPath);
						if (!f.exists()) {
							v.remove(j);
							return v;
						}
					}
				}
			} catch (Exception ex) {
			}
		}
		return v;
	}

	/**
	 * Depth-first order: each category is followed by all of its descendants. An exception stops
	 * the walk and returns what has been collected so far.
	 */
	public List getAllVideoCategories() {
		ArrayList v = new ArrayList();
		try {
			List vc = this.getVideoCategories();
			int sz = vc.size();
			for (int i=0;i<sz;i++) {
				VideoCategory categ = (VideoCategory)vc.get(i);
				v.add(categ);
				v.addAll(categ.getAllVideoCategories());
			}
		} catch (Exception ex) {}
		return v;
	}
	
	public VideoCategory getVideoCategoryParent() {
		return this.parentCat;
	}

	/**
	 * A null keyword gives an empty list. Otherwise titles are matched case-insensitively as
	 * substrings: this folder's matches are de-duplicated by id, and the subcategory results,
	 * passed the lowercased keyword, are appended without that check.
	 */
	public List findVideos(String keyword) {
		List v = new ArrayList();
		Set seenIds = new HashSet();
		if (keyword!=null) {
			String sz = keyword.toLowerCase();
			List vAllV = this.getVideos();
			int sizeAll = vAllV.size();
			for (int i=0;i<sizeAll;i++) {
				Video vAll = (Video)vAllV.get(i);
				String title = vAll.getTitle();
				if (title==null) title = "";
				if (title.toLowerCase().indexOf(sz)>=0) {
					String vID = vAll.getId();
					if (!seenIds.contains(vID)) {
						seenIds.add(vID);
						v.add(vAll);
					}
					continue;
				}
			}
			vAllV.clear();
			List vCat = this.getVideoCategories();
			int sizeVC = vCat.size();
			for (int i1=0;i1<sizeVC;i1++) {
				VideoCategory vCat1 = (VideoCategory)vCat.get(i1);
				// Watch folders, shortcuts, custom apps, network folders, UPnP AV folders and WMC
				// categories are left out of the recursive search.
				if (!vCat1.isWatchFolder() && !vCat1.isShortcut() && !vCat1.isCustomApp() && !vCat1.isNetworkFolder() && !vCat1.isUPnPAVFolder() && !vCat1.isWMC()) v.addAll(vCat1.findVideos(sz));
			}
			Collections.sort(v,new VideoComparator());
		}
		int sizeAll1 = v.size();
		for (int i2=0;i2<sizeAll1;i2++) ((Video)v.get(i2)).setIndex(i2);		
		return v;
	}

	/**
	 * Looks first in the global VideoServer registry, then in this folder's files, then
	 * depth-first through the subcategories; a subcategory that finds the video is searched a
	 * second time to return it.
	 */
	public Video findVideoByID(String videoID) {
		if (videoID!=null) {
			Video vAll2 = VideoServer.getVideoById(videoID);
			if (vAll2!=null) return vAll2;
			List vAllV2 = this.getVideos();
			int sizeAll2 = vAllV2.size();
			for (int i=0;i<sizeAll2;i++) {
				Video vAll = (Video)vAllV2.get(i);
				String vID = vAll.getId();
				if (vID==null) vID = "";
				if (vID.equals(videoID)) {
					return vAll;
				}
			}
			vAllV2.clear();
			List vCat = this.getVideoCategories();
			int sizeVC = vCat.size();
			for (int i1=0;i1<sizeVC;i1++) {
				VideoCategory vCat1 = (VideoCategory)vCat.get(i1);
				if (vCat1.findVideoByID(videoID)!=null) return vCat1.findVideoByID(videoID);
			} 
		}
		return null;
	}
	
	public VideoCategory findVideoCategoryByID(String videoCategoryID) {
		if (videoCategoryID!=null) {
			List vCat = this.getVideoCategories();
			int sizeVC = vCat.size();
			for (int i1=0;i1<sizeVC;i1++) {
				VideoCategory vCat1 = (VideoCategory)vCat.get(i1);
				String vCatName1 = vCat1.getName();
				if (vCatName1==null) vCatName1="";
				if (vCatName1.equals(videoCategoryID)) return vCat1;
			}
			// If there is no exact match, the search descends into each child whose name is a
			// prefix of the id until one finds it. That relies on child names being built as the
			// parent path plus "/" plus the folder name.
			for (int i2=0;i2<sizeVC;i2++) {
				VideoCategory vCat2 = (VideoCategory)vCat.get(i2);
				if (videoCategoryID.startsWith(vCat2.getName())) {
					VideoCategory found = vCat2.findVideoCategoryByID(videoCategoryID);
					if (found!=null) return found;
				}
			}
		}
		return null;
	}
	
	private boolean getWFEnabled() {
		return false;
	}
	
	/**
	 * Rescans on every call while the directory exists, with no timestamp check; if the directory
	 * is missing, the previous cache is returned unchanged.
	 */
	private Map getVideoFiles(File dir, String path) {
		if (dir.exists()) {
			this.lastModified = dir.lastModified();
			HashMap hsmp = new HashMap();
			String[] saVideo = dir.list();
			for (int i=0;i<saVideo.length;i++) {
				// nameID is the full file path, which stays unique for each file and is used to
				// find the cached Video again.
				String nameID = dir + "/" + saVideo[i];
				String path1 = dir + "/" + saVideo[i];
				File oVideo = new File(path1);
				if (this.vFilter.accept(oVideo) && !oVideo.isHidden() && oVideo.isFile()) {
					String abstract1 = "";
					try {
						// The file name is URL-encoded and each '+' is replaced with "%20", so "My
						// Movie.mp4" becomes "My+Movie.mp4" and then "My%20Movie.mp4".
						abstract1 = URLEncoder.encode(oVideo.getName(), "UTF-8");
						String abstract2 = "";
						for (int j=0;j<abstract1.length();j++) {
							if (abstract1.charAt(j)=='+') {
								abstract2 = abstract2 + "%20";
							} else {
								abstract2 = abstract2 + abstract1.charAt(j);
							}
						}
						abstract1 = abstract2;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// With urlroot "video" this gives the path "video/My%20Movie.mp4".
					if (!path.equals("")) abstract1 = path+"/"+abstract1;
					int extIdx = oVideo.getName().lastIndexOf('.');
					int extIdx1 = saVideo[i].lastIndexOf('.');
					String inName = saVideo[i];
					// The title and extension split at the last dot: "clip.v1.mov" gives title
					// "clip.v1" and extension "mov".
					String pName = saVideo[i].substring(0,extIdx1);
					String ext = oVideo.getName().substring(extIdx+1);
					// reuse the cached video for this file if there is one
					Video vid = null;
					// A linear search by nameid over the cached videos, so a file seen before
					// keeps its id across rescans.
					Iterator itr = videoHsmp.values().iterator();
					while (itr.hasNext()) {
						Object obj = itr.next();
						if (nameID.equals(((Video)obj).get("nameid"))) {
							vid = (Video)obj;
							break;
						}
					}
					if (vid==null) {
						Map vprop = new HashMap();
						// A file not seen before gets a fresh id from VideoServer.getVideoID.
						vprop.put("name",VideoServer.getVideoID());
						vprop.put("nameid",nameID);
						vprop.put("title",pName);
						vprop.put("extension",ext);
						vprop.put("path",abstract1);
						vprop.put("absolutepath",oVideo.getAbsolutePath());
						vprop.put("isshortcut",String.valueOf(isShortcut()));
						vprop.put("parentcategory",this.getName());
						vid = new VideoMac(vprop);
					}
					hsmp.put(vid.getId(),vid);
					VideoServer.addVideo(vid);
				}
			} 
			// The cache is replaced with this scan's result, so deleted files drop out of it.
			this.videoHsmp.clear();
			this.videoHsmp.putAll(hsmp);
		}
		return this.videoHsmp;
	}

	/**
	 * Lists the disk only when the directory timestamp differs from lastModified1. A missing
	 * directory returns the existing cache, and any exception returns a new empty map and leaves
	 * the cache as it was.
	 */
	private Map getVideoFolders(File dir, String path) {
			try {
			if (dir.exists() && dir.lastModified()!=this.lastModified1) {
				long scanModified = dir.lastModified();
				HashMap hsmp = new HashMap();
				File[] fActual = dir.listFiles();
				for (int i=0;i<fActual.length;i++) {
					String abstract1 = "";
					if (!fActual[i].isHidden()) {
						if (fActual[i].isDirectory()) {
							String name = fActual[i].getName();
							// Folders whose names end in ".app" are skipped.
							if (!name.endsWith(".app")) {
								abstract1 = name;
								try {
									abstract1 = URLEncoder.encode(abstract1, "UTF-8");
									String abstract2 = "";
									for (int j=0;j<abstract1.length();j++) {
										if (abstract1.charAt(j)=='+') {
											abstract2 = abstract2 + "%20";
										} else {
											abstract2 = abstract2 + abstract1.charAt(j);
										}
									}
									abstract1 = abstract2;
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								// The folder name is encoded the same way as file names, so path
								// "video" and folder "Home Movies" give "video/Home%20Movies". The
								// child uses this nameID as its urlroot, so its own subfolders
								// extend it further, as in "video/Home%20Movies/Trips".
								String nameID = path + "/" + abstract1;
								VideoCategoryMac vCat = null;
								// An existing child is reused so that its own video and folder
								// caches carry over to the new map.
								if (this.videoCatHsmp.containsKey(nameID)) {
									vCat = (VideoCategoryMac)this.videoCatHsmp.get(nameID);
								} else {
									HashMap atrs = new HashMap();
									atrs.put("id","");
									atrs.put("name",nameID);
									atrs.put("title",name);
									atrs.put("absolutepath",fActual[i].getAbsolutePath());
									atrs.put("iswatchfolder","false");

									atrs.put("isshortcut",String.valueOf(false));
									
									atrs.put("parentcategory",this.getName());
									vCat = new VideoCategoryMac(nameID, this.vFilter, atrs, this, this.server);
								}
								hsmp.put(nameID,vCat);
								this.server.addVideoCategory(vCat);		
							}
						} else {
							// An entry that was not a directory on the first check is tested again
							// through a new File on the same path; it is then named and encoded
							// the same way, taking its title from the listed name.
							String name = fActual[i].getName();
							String path1 = fActual[i].getAbsolutePath();
							File f = new File(path1);
							if (f.isDirectory()) {
								String miscFName = f.getName();
								if (!miscFName.endsWith(".app")) {
									abstract1 = miscFName;
									try {
										abstract1 = URLEncoder.encode(abstract1, "UTF-8");
										String abstract2 = "";
										for (int j=0;j<abstract1.length();j++) {
											if (abstract1.charAt(j)=='+') {
												abstract2 = abstract2 + "%20";
											} else {
												abstract2 = abstract2 + abstract1.charAt(j);
											}
										}
										abstract1 = abstract2;
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									String nameID = path + "/" + abstract1;
									VideoCategoryMac vCat = null;
									if (this.videoCatHsmp.containsKey(nameID)) {
										vCat = (VideoCategoryMac)this.videoCatHsmp.get(nameID);
									} else {
										HashMap atrs = new HashMap();
										atrs.put("name",nameID);
										atrs.put("title",name);
										atrs.put("absolutepath",path1);
										atrs.put("iswatchfolder","false");
	
										atrs.put("isshortcut",String.valueOf(false));
										
										atrs.put("parentcategory",this.getName());
										vCat = new VideoCategoryMac(nameID, this.vFilter, atrs, this, this.server);
									}
									hsmp.put(nameID,vCat);
									this.server.addVideoCategory(vCat);		
								}
							}
						}
					 } 
				}
				// The cache is replaced wholesale, which also drops entries that other methods had
				// put into it.
				this.videoCatHsmp.clear();
				this.videoCatHsmp.putAll(hsmp);
				// The timestamp is recorded only after a scan finishes, so an exception partway
				// through causes a full rescan on the next call.
				this.lastModified1 = scanModified;
			}
			return this.videoCatHsmp;
		} catch (Exception ex) {}
		return new HashMap();
	}

	private HashMap getWFCategories() {
		return new HashMap();
	}
	
	/**
	 * Maps each UPnP AV media server's id to a category for that server; a failure yields an empty
	 * or partial map.
	 */
	private HashMap getUPnPAVMediaServers() {
		HashMap hsmp = new HashMap();
		try {
			List mediaServers = UPnPAVServer.getInstance().getMediaServers();
			int sz = mediaServers.size();
			for (int i=0;i<sz;i++) {
				MediaServer mediaServer = (MediaServer)mediaServers.get(i);
				hsmp.put(mediaServer.getID(),new VideoCategoryUPnPAV(mediaServer, this.server));
			}
		} catch (Exception ex) {}
		return hsmp;
	}

}
