/*
 * Models one folder of a Windows music library as a browsable category: it holds its own tracks
 * and child folders, serves them in sorted, shuffled or recursive order, and searches them by
 * title, album, artist or genre. Track and child lists are filled from outside through addMusic
 * and addMusicCategory. Each listing call first waits for the server's initial scan to finish.
 * After that, a changed folder timestamp prunes vanished entries, reruns the scan and refreshes
 * watch folders. Album, artist and genre searches match names in the server-wide indexes and then
 * keep only results whose tracks lie under this folder. The root folder additionally shows watch
 * folders from configuration and discovered media servers ahead of its real subfolders.
 */
package cyranex.music.win;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.Album;
import cyranex.music.Artist;
import cyranex.music.Genre;
import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicCategoryComparator;
import cyranex.music.MusicComparator;
import cyranex.music.MusicFilter;
import cyranex.music.unix.MusicUnix;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.server.TomcatServer;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.upnpav.UPnPAVServer;
import cyranex.myihome.util.MessageResourcesFactory;

/**
 * Folder-backed category whose content lives in musicAL and musicCatHsmp; every public listing
 * reads those through getMusicFiles or getMusicFolders, which may block or rescan before
 * returning.
 */
public class MusicCategoryWin extends MusicCategory {

	private static Log log = LogFactory.getLog(MusicCategoryWin.class);

	/**
	 * String-valued attributes keyed by name, title, absolutepath, parentcategory and three
	 * "true"/"false" flags; the is* methods compare the flag strings exactly, so any other
	 * spelling reads as false.
	 */
	private Map attrs;

	/**
	 * Folder this category reflects; null only for the empty no-argument instance, which
	 * getAbsolutePath turns into "".
	 */
	private File absoluteFile;

	private MusicFilter mFilter;

	/**
	 * Track order used by every sorted listing and search result; playlists skip it in getMusics
	 * to keep their stored order.
	 */
	private MusicComparator mComparator = new MusicComparator();

	private MusicCategoryComparator mCatComparator = new MusicCategoryComparator();

	private MusicServerWin server;

	/**
	 * Parent is exposed by getMusicCategoryParent only when the parentcategory attribute is
	 * non-empty.
	 */
	private MusicCategoryWin parentCat;

	/**
	 * Path prefix handed to the file and folder lookups; the directory constructor fixes it to
	 * "music", the map constructor takes it from the caller.
	 */
	private String urlroot = "music";

	/**
	 * Label for the album, artist and genre of the placeholder track from findMusicByID; the
	 * constructors replace this default with the resource text when recoding succeeds.
	 */
	private String othersStr = "Others";

	/**
	 * Charset name read from message resources, used to reinterpret ISO-8859-1 bytes of resource
	 * and configuration strings.
	 */
	private String encodeType;

	/**
	 * Folder timestamp at the last completed scan; comparing it with the live value is how
	 * getMusicFiles and getMusicFolders decide to rescan.
	 */
	private long lastModified = 0;

	/**
	 * Tracks of this folder in insertion order; listing methods copy it, so sorting or shuffling a
	 * result never reorders this list.
	 */
	private ArrayList musicAL = new ArrayList();

	/**
	 * Index from each track's nameid to the track, used to reject duplicates in addMusic and
	 * cleared for vanished tracks by clean.
	 */
	private HashMap tempMusic = new HashMap();

	/**
	 * Child folders keyed by category name; a later category with the same name replaces the
	 * earlier one.
	 */
	private HashMap musicCatHsmp = new HashMap();
	
	private Map mainMusicHsmp; 

	private Map mainMusicIDHsmp; 

	/**
	 * Name filter for File.listFiles: without a name it accepts only "index.html", with a name
	 * only that exact file name.
	 */
	class CustomPageFilter implements FilenameFilter {

		String _file;

		public CustomPageFilter() {
		}

		public CustomPageFilter(String name) {
			_file = name;
		}

		/**
		 * Comparison is exact and case-sensitive, so "Index.html" is not accepted by the default
		 * filter.
		 */
		public boolean accept(File dir, String name) {

			if (_file == null) {
				if (name.equals("index.html")) {
					return true;
				}
				return false;
			} else {
				if (name.equals(_file)) {
					return true;
				}
				return false;
			}
		}
	}

	/**
	 * Empty category with blank attributes and no folder, server or filter; findMusicCategoryByID
	 * returns one of these instead of null when no category matches.
	 */
	public MusicCategoryWin() {

		attrs = new HashMap();
		attrs.put("name", "");
		attrs.put("title", "");
		attrs.put("absolutepath", "");
		attrs.put("isplaylist", "false");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");

		encodeType = MessageResourcesFactory.getMessageResources().getMessage(
				"Encode.Type");
	}

	/**
	 * Builds a category for a directory found on disk, deriving its URL-safe name from the folder
	 * name and keeping the display title unencoded.
	 */
	public MusicCategoryWin(MusicFilter filter, File dir, MusicServerWin server, Map mainmusichsmp, Map mainmusicidhsmp) {

		String name = "";

		this.server = server;
		mFilter = filter;
		absoluteFile = dir;
		mainMusicHsmp  = mainmusichsmp;
		mainMusicIDHsmp = mainmusicidhsmp;
		
		urlroot = "music";

		encodeType = MessageResourcesFactory.getMessageResources().getMessage(
				"Encode.Type");

		// Recording the timestamp now means the first listing call rescans only if the folder
		// changes after construction.
		lastModified = absoluteFile.lastModified();
		
		name = dir.getName();
		String rName = name;
		try {

			// URL-encodes the name and then turns each '+' into "%20": "My Music" becomes
			// "My+Music" and then "My%20Music", while a literal '+' in the name is already "%2B"
			// and stays intact; on failure the raw name is kept.
			rName = URLEncoder.encode(rName, "UTF-8");
			String enS = "";
			for (int x = 0; x < rName.length(); x++) {
				if (rName.charAt(x) == '+')
					enS += "%20";
				else
					enS += rName.charAt(x);
			}
			rName = enS;
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log
						.error(
								"[MusicCategoryWin(MusicFilter filter, File dir, MusicServerWin server)]",
								e);
			}
		}

		attrs = new HashMap();
		attrs.put("name", rName);
		attrs.put("title", name);
		attrs.put("absolutepath", dir.getAbsolutePath());
		attrs.put("isplaylist", "false");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");

		// Resource text is read as ISO-8859-1 bytes and decoded with the configured charset; if
		// that fails the default "Others" remains.
		try {
			othersStr = new String(MessageResourcesFactory.getMessageResources()
					.getMessage("Title.Others").getBytes("iso-8859-1"),
					encodeType);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log
						.error(
								"[MusicCategoryWin(MusicFilter filter, File dir, MusicServerWin server)]",
								e);
			}
		}
	}

	/**
	 * Builds a category from a prepared attribute map; the map object itself is kept, so later
	 * changes by the caller show through getName, getTitle and the flags.
	 */
	public MusicCategoryWin(String path, MusicFilter filter, Map map,
			MusicCategoryWin parent, MusicServerWin server, Map mainmusichsmp, Map mainmusicidhsmp) {
		// Any failure in this block, such as a missing absolutepath, is swallowed silently and
		// leaves the remaining fields unset.
		try {
			urlroot = path;
			mFilter = filter;
			attrs = map;
			parentCat = parent;
			mainMusicHsmp  = mainmusichsmp;
			mainMusicIDHsmp = mainmusicidhsmp;

			absoluteFile = new File((String) attrs.get("absolutepath"));
			this.server = server;

			encodeType = MessageResourcesFactory.getMessageResources()
					.getMessage("Encode.Type");

			lastModified = absoluteFile.lastModified();

		} catch (Exception e) {
		}

		try {
			othersStr = new String(MessageResourcesFactory.getMessageResources()
					.getMessage("Title.Others").getBytes("iso-8859-1"), encodeType);

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[MusicCategoryWin()]", e);
			}
		}

	}

	/**
	 * First track with a given nameid wins; later ones with the same nameid are dropped, and
	 * accepted tracks keep the order in which they were added.
	 */
	public void addMusic(Music mTag) {
		if (!tempMusic.containsKey(mTag.get("nameid"))) {
			tempMusic.put(mTag.get("nameid"), mTag);
			musicAL.add(mTag);
		}
	}

	/**
	 * Keyed by getName, so adding a second category with an equal name overwrites the first.
	 */
	public void addMusicCategory(MusicCategory musicCat) {
		musicCatHsmp.put(musicCat.getName(), musicCat);
	}

	/**
	 * Reads the attribute flag; only the exact string "true" counts.
	 */
	public boolean isPlaylist() {
		if (((String) attrs.get("isplaylist")).equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isShortcut() {
		if (((String) attrs.get("isshortcut")).equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isWatchFolder() {
		if (((String) attrs.get("iswatchfolder")).equals("true")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Plain folders report false for every special folder kind below; only isCustomApp looks at
	 * the disk.
	 */
	public boolean isRootWatchFolder() {
		return false;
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

	public boolean isiTunesSharing() {
		return false;
	}
	
	/**
	 * True when the folder exists and contains an index.html; listFiles returns null for a
	 * non-directory, and that failure or any other is caught and reported as false.
	 */
	public boolean isCustomApp() {
		try {
			if (absoluteFile.exists()) {
				if (absoluteFile.listFiles(new CustomPageFilter()).length < 1) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Counts the full list from getMusicCategories, so the root also counts watch folders and
	 * media servers, and the call may trigger a rescan.
	 */
	public int getCategoryCount() {
		List subCategories = getMusicCategories();
		return subCategories.size();
	}

	public String getName() {
		return (String) attrs.get("name");
	}

	/**
	 * Null-guarded because the no-argument constructor leaves the folder unset.
	 */
	public String getAbsolutePath() {
		return (absoluteFile == null ? "" : absoluteFile.getAbsolutePath());
	}

	public String getTitle() {
		return (String) attrs.get("title");
	}

	public String getPath() {
		return urlroot;
	}

	public Music getMusic(String id) {
		return findMusicByID(id);
	}

	/**
	 * Returns only this folder's own tracks; a playlist keeps stored order, anything else is
	 * sorted, and any failure returns the list gathered so far.
	 */
	public List getMusics() {
		List list = new ArrayList();
		try {
			list = getMusicFiles(absoluteFile, urlroot);

			if (!isPlaylist()) {
				Collections.sort(list, mComparator);
			}

			// Indices are written onto the shared Music objects, so the last listing call decides
			// every track's index, e.g. three tracks get 0, 1, 2 in the returned order.
			for (int i = 0, size = list.size(); i < size; i++) {
				((Music) list.get(i)).setIndex(i);
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Same tracks as getMusics, but sorted even for playlists before the indices are rewritten.
	 */
	public List getSortedMusics() {
		List list = getMusics();
		Collections.sort(list, mComparator);
		for (int i = 0, size = list.size(); i < size; i++) {
			((Music) list.get(i)).setIndex(i);
		}
		return list;
	}

	/**
	 * With children true, appends each subfolder's own recursive listing depth-first: this
	 * folder's tracks come first, then the first child's subtree, then the next child's.
	 */
	public List getMusics(boolean children) {
		List list = new ArrayList(), folderList;
		try {
			list = getMusicFiles(absoluteFile, urlroot);
			if (!isPlaylist()) {
				Collections.sort(list, mComparator);
			}

			if (children) {
				folderList = new ArrayList();
				Iterator itr = getMusicFolders(absoluteFile, urlroot).values()
						.iterator();
				while (itr.hasNext()) {
					folderList.add(itr.next());
				}
				// Children are visited in category-comparator order, which fixes the order of
				// their blocks in the result.
				Collections.sort(folderList, mCatComparator);

				// get child musics
				MusicCategory mCat;
				for (int i = 0, size = folderList.size(); i < size; i++) {
					mCat = (MusicCategory) folderList.get(i);
					// Each child numbers its own list, but those indices are overwritten by the
					// loop below.
					list.addAll(mCat.getMusics(children));
				}
			}
			// Final numbering runs across the combined list: with 2 own tracks and a child holding
			// 3, indices run 0 to 4.
			for (int i = 0, size = list.size(); i < size; i++) {
				((Music) list.get(i)).setIndex(i);
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Shuffles this folder's own tracks only and renumbers them in the new order.
	 */
	public List getRandomMusics() {
		List list = getMusics();
		Collections.shuffle(list);

		for (int i = 0, size = list.size(); i < size; i++) {
			((Music) list.get(i)).setIndex(i);
		}

		return list;
	}

	/**
	 * Collects own tracks and every child's already-shuffled list, then shuffles the whole
	 * collection once more so subfolders are mixed together.
	 */
	public List getRandomMusics(boolean children) {
		List list = new ArrayList(), folderList;
		try {
			list = getMusicFiles(absoluteFile, urlroot);

			if (children) {
				folderList = new ArrayList();
				Iterator itr = getMusicFolders(absoluteFile, urlroot).values()
						.iterator();
				while (itr.hasNext()) {
					folderList.add(itr.next());
				}

				// get child musics
				MusicCategory mCat;
				for (int i = 0, size = folderList.size(); i < size; i++) {
					mCat = (MusicCategory) folderList.get(i);
					list.addAll(mCat.getRandomMusics(children));
				}
			}

			Collections.shuffle(list);

			for (int i = 0, size = list.size(); i < size; i++) {
				((Music) list.get(i)).setIndex(i);
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Looks only among real child folders; watch folders and media servers added by
	 * getMusicCategories cannot be found by name here.
	 */
	public MusicCategory getMusicCategory(String name) {
		return (MusicCategory) getMusicFolders(absoluteFile, urlroot).get(name);
	}

	/**
	 * Builds the displayed child list, which may first wait for or rerun the scan through
	 * getMusicFolders; errors yield whatever was collected.
	 */
	public List getMusicCategories() {
		List cats = new ArrayList();
		try {
			Map map = getMusicFolders(absoluteFile, urlroot);
			Iterator itr = map.values().iterator();
			MusicCategory mCat;
			List customCat = new ArrayList();
			while (itr.hasNext()) {
				mCat = (MusicCategory) itr.next();
				// Folders with an index.html are split off so they can be placed ahead of ordinary
				// folders.
				if (mCat.isCustomApp()) {
					customCat.add(mCat);
				} else {
					cats.add(mCat);
				}
			}

			Collections.sort(cats, mCatComparator);
			Collections.sort(customCat, mCatComparator);

			// Each addAll at index 0 prepends, so the final order is media servers, then watch
			// folders, then custom-app folders, then ordinary folders, each group sorted within
			// itself.
			cats.addAll(0, customCat);
			
			// Only the library's root category, identified by having the same name as the server's
			// main category, gets watch folders and media servers.
			if (server.mainmusiccat.getName().equals(getName())) {
				//added watch folder
				HashMap wfMap = getWFCategories();
				List folderList = new ArrayList();
				
				itr = wfMap.values().iterator();
				while (itr.hasNext()) {
					folderList.add(itr.next());
				}
				Collections.sort(folderList, mCatComparator);
				cats.addAll(0, folderList);

			    //added UPnPAV
				HashMap upnpavMap = getUPnPAVMediaServers();
				List upnpavFolderList = new ArrayList();
				
				itr = upnpavMap.values().iterator();
				while (itr.hasNext()) {
					upnpavFolderList.add(itr.next());
				}
				Collections.sort(upnpavFolderList, mCatComparator);
				cats.addAll(0, upnpavFolderList);
								
			}
		} catch (Exception e) {
		}
		return cats;
	}

	/**
	 * Produces exactly the same list and ordering as getMusicCategories.
	 */
	public List getSortedMusicCategories() {
		List cats = new ArrayList();
		try {
			Map map = getMusicFolders(absoluteFile, urlroot);
			Iterator itr = map.values().iterator();
			MusicCategory mCat;
			List customCat = new ArrayList();
			while (itr.hasNext()) {
				mCat = (MusicCategory) itr.next();
				if (mCat.isCustomApp()) {
					customCat.add(mCat);
				} else {
					cats.add(mCat);
				}
			}

			Collections.sort(cats, mCatComparator);
			Collections.sort(customCat, mCatComparator);

			cats.addAll(0, customCat);
			
			if (server.mainmusiccat.getName().equals(getName())) {
				//added watch folder
				HashMap wfMap = getWFCategories();
				List folderList = new ArrayList();
				
				itr = wfMap.values().iterator();
				while (itr.hasNext()) {
					folderList.add(itr.next());
				}
				Collections.sort(folderList, mCatComparator);
				cats.addAll(0, folderList);
				
			    //added UPnPAV
				HashMap upnpavMap = getUPnPAVMediaServers();
				List upnpavFolderList = new ArrayList();
				
				itr = upnpavMap.values().iterator();
				while (itr.hasNext()) {
					upnpavFolderList.add(itr.next());
				}
				Collections.sort(upnpavFolderList, mCatComparator);
				cats.addAll(0, upnpavFolderList);
			}
		} catch (Exception e) {
		}
		return cats;
	}

	/**
	 * Returns null whenever the parentcategory attribute is empty, even if a parent object was
	 * passed in; both filled constructors store "" there.
	 */
	public MusicCategory getMusicCategoryParent() {
		if (((String) attrs.get("parentcategory")).equals("")) {
			return null;
		} else {
			return parentCat;
		}
	}

	// matchtype: 0 = starts with, 1 = contains, 2 = ends with
	public List findAlbums(boolean ignoreCase, String keyword, int matchtype) {
		// Returns albums rather than tracks; a null or empty keyword, or a matchtype other than 0,
		// 1 or 2, gives an empty list.
		List mringAL = new ArrayList();
		if (keyword != null && keyword.length() > 0) {
			// Case folding is applied to both the keyword and each album name, so "rock" with
			// ignoreCase matches "Rock Ballads".
			if (ignoreCase) {
				keyword = keyword.toLowerCase();
			}
			// Searches the server-wide album index, then narrows it to this folder below.
			Map libAlbum = server.getAlbums();
			List mRAlbum = new ArrayList();
			if (matchtype == 1) {
				Iterator itr = libAlbum.values().iterator();
				Album mR;
				while (itr.hasNext()) {
					mR = (Album) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.indexOf(keyword) >= 0) {
						mRAlbum.add(mR);
					}
				}
			} else if (matchtype == 0) {
				Iterator itr = libAlbum.values().iterator();
				Album mR;
				while (itr.hasNext()) {
					mR = (Album) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.startsWith(keyword)) {
						mRAlbum.add(mR);
					}
				}
			} else if (matchtype == 2) {
				Iterator itr = libAlbum.values().iterator();
				Album mR;
				while (itr.hasNext()) {
					mR = (Album) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.endsWith(keyword)) {
						mRAlbum.add(mR);
					}
				}
			}

			// An album with tracks in several folders is found from each of those folders.
			if (mRAlbum.size() > 0) {
				String absolutepath = absoluteFile.getAbsolutePath();
				int sizeA = mRAlbum.size();
				for (int i = 0; i < sizeA; i++) {
					Album mR = (Album) mRAlbum.get(i);
					List ringList = mR.getMusics();
					int sizeR = ringList.size();
					for (int j = 0; j < sizeR; j++) {
						Music mTag = (Music) ringList.get(j);
						// An entry is kept when any of its tracks lies under this folder, by real
						// path or shortcut target, and is added at most once. Sibling folders whose name
						// begins with this folder's name are not admitted.
						if (isUnderFolder(mTag.getAbsolutePath(), absolutepath)) {
							mringAL.add(mR);
							break;
						} else {
							if (mTag.isShortcut()) {
								if (isUnderFolder(mTag.getShortcutPath(), absolutepath)) {
									mringAL.add(mR);
									break;
								}
							}
						}

					}

				}
			}
		}
		return mringAL;
	}

	/**
	 * Same matching and folder test as findAlbums, applied to the server's artist index and
	 * returning artists.
	 */
	public List findArtists(boolean ignoreCase, String keyword, int matchtype) {
		List mringAL = new ArrayList();
		if (keyword != null && keyword.length() > 0) {
			if (ignoreCase) {
				keyword = keyword.toLowerCase();
			}
			Map libArtist = server.getArtists();
			List mRArtist = new ArrayList();
			if (matchtype == 1) {
				Iterator itr = libArtist.values().iterator();
				Artist mR;
				while (itr.hasNext()) {
					mR = (Artist) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.indexOf(keyword) >= 0) {
						mRArtist.add(mR);
					}
				}
			} else if (matchtype == 0) {
				Iterator itr = libArtist.values().iterator();
				Artist mR;
				while (itr.hasNext()) {
					mR = (Artist) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.startsWith(keyword)) {
						mRArtist.add(mR);
					}
				}
			} else if (matchtype == 2) {
				Iterator itr = libArtist.values().iterator();
				Artist mR;
				while (itr.hasNext()) {
					mR = (Artist) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.endsWith(keyword)) {
						mRArtist.add(mR);
					}
				}
			}

			if (mRArtist.size() > 0) {
				String absolutepath = absoluteFile.getAbsolutePath();
				int sizeA = mRArtist.size();
				for (int i = 0; i < sizeA; i++) {
					Artist mR = (Artist) mRArtist.get(i);
					List ringList = mR.getMusics();
					int sizeR = ringList.size();
					for (int j = 0; j < sizeR; j++) {
						Music mTag = (Music) ringList.get(j);
						if (isUnderFolder(mTag.getAbsolutePath(), absolutepath)) {
							mringAL.add(mR);
							break;
						} else {
							if (mTag.isShortcut()) {
								if (isUnderFolder(mTag.getShortcutPath(), absolutepath)) {
									mringAL.add(mR);
									break;
								}
							}
						}

					}

				}
			}
		}
		return mringAL;
	}

	/**
	 * Same matching and folder test as findAlbums, applied to the server's genre index and
	 * returning genres.
	 */
	public List findGenres(boolean ignoreCase, String keyword, int matchtype) {
		List mringAL = new ArrayList();
		if (keyword != null && keyword.length() > 0) {
			if (ignoreCase) {
				keyword = keyword.toLowerCase();
			}
			Map libGenre = server.getGenres();
			List mRGenre = new ArrayList();
			if (matchtype == 1) {
				Iterator itr = libGenre.values().iterator();
				Genre mR;
				while (itr.hasNext()) {
					mR = (Genre) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.indexOf(keyword) >= 0) {
						mRGenre.add(mR);
					}
				}
			} else if (matchtype == 0) {
				Iterator itr = libGenre.values().iterator();
				Genre mR;
				while (itr.hasNext()) {
					mR = (Genre) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.startsWith(keyword)) {
						mRGenre.add(mR);
					}
				}
			} else if (matchtype == 2) {
				Iterator itr = libGenre.values().iterator();
				Genre mR;
				while (itr.hasNext()) {
					mR = (Genre) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.endsWith(keyword)) {
						mRGenre.add(mR);
					}
				}
			}

			if (mRGenre.size() > 0) {
				String absolutepath = absoluteFile.getAbsolutePath();
				int sizeA = mRGenre.size();
				for (int i = 0; i < sizeA; i++) {
					Genre mR = (Genre) mRGenre.get(i);
					List ringList = mR.getMusics();
					int sizeR = ringList.size();
					for (int j = 0; j < sizeR; j++) {
						Music mTag = (Music) ringList.get(j);
						if (isUnderFolder(mTag.getAbsolutePath(), absolutepath)) {
							mringAL.add(mR);
							break;
						} else {
							if (mTag.isShortcut()) {
								if (isUnderFolder(mTag.getShortcutPath(), absolutepath)) {
									mringAL.add(mR);
									break;
								}
							}
						}

					}

				}
			}
		}
		return mringAL;
	}

	/**
	 * Recursive case-insensitive substring search on track titles over this folder and every child
	 * category, including watch folders and media servers on the root.
	 */
	public List findMusics(String keyword) {

		List mringAL = new ArrayList();
		Set titleHsst = new HashSet();

		if (keyword == null)
			return mringAL;

		// Lowercased once here, and the lowered keyword is what children receive; an empty keyword
		// matches every title because indexOf("") is 0.
		keyword = keyword.toLowerCase();

		List mrList = this.getMusics();
		Iterator itr = mrList.iterator();

		Music mTag;
		while (itr.hasNext()) {
			mTag = (Music) itr.next();

			// check title
			String title = mTag.getTitle();
			// A missing title is treated as empty, so it matches only an empty keyword.
			if (title == null)
				title = "";
			title = title.toLowerCase();
			if (title.indexOf(keyword) >= 0) {
				String mrID = mTag.getId();
				// Duplicates by id are removed only within this folder's own tracks; results
				// returned by children are appended without that check.
				if (!titleHsst.contains(mrID)) {
					titleHsst.add(mrID);
					mringAL.add(mTag);
				}
			}
		}

		// Clears the copy returned by getMusics; the folder's own track list is untouched.
		mrList.clear();

		List mcList = this.getMusicCategories();
		itr = mcList.iterator();
		MusicCategory mCat;

		while (itr.hasNext()) {
			mCat = (MusicCategory) itr.next();
			mringAL.addAll(mCat.findMusics(keyword));
		}

		// One sort at each level of the recursion puts the merged own and child results into track
		// order.
		Collections.sort(mringAL, mComparator);

		return mringAL;
	}
	
	
	/**
	 * Like findMusics but skips watch folders and children named genre, artist or album, and
	 * prints rather than propagates errors.
	 */
	public List findMusicsByTitle(String keyword) {

		List mringAL = new ArrayList();
		Set titleHsst = new HashSet();

		if (keyword == null)
			return mringAL;

		keyword = keyword.toLowerCase();

		List mrList = this.getMusics();
		Iterator itr = mrList.iterator();

		try {
			Music mTag;
			while (itr.hasNext()) {
				mTag = (Music) itr.next();

				// check title
				String title = mTag.getTitle();
				if (title == null)
					title = "";
				title = title.toLowerCase();
				if (title.indexOf(keyword) >= 0) {
					String mrID = mTag.getId();
					if (!titleHsst.contains(mrID)) {
						titleHsst.add(mrID);
						mringAL.add(mTag);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mrList.clear();

		List mcList = this.getMusicCategories();
		itr = mcList.iterator();
		MusicCategory mCat;

		try {
			while (itr.hasNext()) {
				mCat = (MusicCategory) itr.next();
				// These exclusions keep the search inside the real folder tree instead of
				// descending into watch folders or the named index categories.
				if (!mCat.isWatchFolder() && !mCat.getName().equals("genre") && !mCat.getName().equals("artist") && !mCat.getName().equals("album")) {
					mringAL.addAll(mCat.findMusicsByTitle(keyword));
				}
			}


			Collections.sort(mringAL, mComparator);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mringAL;
	}
	
	/**
	 * Title search with a selectable match mode, recursing like findMusicsByTitle(String); empty
	 * or null title, or an unknown matchtype, yields only what children return, and an empty title
	 * returns at once.
	 */
	public List findMusicsByTitle(boolean ignoreCase, String title, int matchtype) {

		List mringAL = new ArrayList();

		if (title == null || title.length() == 0)
			return mringAL;

		if (ignoreCase)
			title = title.toLowerCase();

		try {
			// Uses the raw unsorted track copy because the result is sorted once at the end
			// anyway.
			List mrList = this.getMusicFiles(absoluteFile, urlroot);
			if (matchtype == 1) {
				// The backward scan adds matches in reverse order, which the final sort makes
				// irrelevant.
				for (int i = mrList.size() - 1; i >= 0; i--) {
					Music mTag = (Music) mrList.get(i);
					String mTitle = mTag.getTitle();
					// Null titles are never lowercased and never match.
					if (ignoreCase && mTitle != null)
						mTitle = mTitle.toLowerCase();
					if (mTitle != null && mTitle.indexOf(title) >= 0) {
						mringAL.add(mTag);
					}
				}
			} else if (matchtype == 0) {
				for (int i = mrList.size() - 1; i >= 0; i--) {
					Music mTag = (Music) mrList.get(i);
					String mTitle = mTag.getTitle();
					if (ignoreCase && mTitle != null)
						mTitle = mTitle.toLowerCase();
					if (mTitle != null && mTitle.startsWith(title)) {
						mringAL.add(mTag);
					}
				}
			} else if (matchtype == 2) {
				for (int i = mrList.size() - 1; i >= 0; i--) {
					Music mTag = (Music) mrList.get(i);
					String mTitle = mTag.getTitle();
					if (ignoreCase && mTitle != null)
						mTitle = mTitle.toLowerCase();
					if (mTitle != null && mTitle.endsWith(title)) {
						mringAL.add(mTag);
					}
				}
			}

			mrList.clear();

			List mcList = this.getMusicCategories();
			try {
				Iterator itr = mcList.iterator();
				MusicCategory mCat;
				while (itr.hasNext()) {
					mCat = (MusicCategory) itr.next();
					if (!mCat.isWatchFolder() && !mCat.getName().equals("genre") && !mCat.getName().equals("artist") && !mCat.getName().equals("album")) {
						mringAL.addAll(mCat.findMusicsByTitle(ignoreCase, title, matchtype));
					}
				}
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("[findMusicsByTitle()]", e);
				}
			}

			Collections.sort(mringAL, mComparator);

			for (int i = 0, size = mringAL.size(); i < size; i++) {
				((Music) mringAL.get(i)).setIndex(i);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[findMusics()]", e);
			}
		}

		return mringAL;
	}

	/**
	 * Returns every track, not artists, of any artist whose name contains the text
	 * case-insensitively, limited to tracks lying under this folder by real path or shortcut
	 * target.
	 */
	public List findMusicsByArtist(String artist) {
		if (artist == null || artist.length() == 0) {
			return new ArrayList();
		}
		List returnList = new ArrayList();
		artist = artist.toLowerCase();

		Map artistList = server.getArtists();

		List mrAL = new ArrayList();
		Iterator itr = artistList.values().iterator();
		Artist mR;
		while (itr.hasNext()) {
			mR = (Artist) itr.next();
			// Always case-insensitive substring, with no match-mode choice.
			if (mR.getName().toLowerCase().indexOf(artist) >= 0) {
				mrAL.add(mR);
			}
		}

		if (mrAL.size() > 0) {
			String absolutepath = absoluteFile.getAbsolutePath();
			int sizeA = mrAL.size();
			for (int i = 0; i < sizeA; i++) {
				mR = (Artist) mrAL.get(i);
				List ringList = mR.getMusics();
				int sizeR = ringList.size();
				for (int j = 0; j < sizeR; j++) {
					Music mTag = (Music) ringList.get(j);
					// No break here, unlike findArtists: each qualifying track of a matched artist
					// is added.
					if (isUnderFolder(mTag.getAbsolutePath(), absolutepath)) {
						returnList.add(mTag);
					} else {
						if (mTag.isShortcut()) {
							if (isUnderFolder(mTag.getShortcutPath(), absolutepath)) {
								returnList.add(mTag);
							}
						}
					}
				}
			}
		}
		return returnList;
	}

	/**
	 * Track-returning counterpart of findArtists with the same match modes; every qualifying track
	 * of each matched artist is added.
	 */
	public List findMusicsByArtist(boolean ignoreCase, String keyword, int matchtype) {
		List mringAL = new ArrayList();
		if (keyword != null && keyword.length() > 0) {
			if (ignoreCase) {
				keyword = keyword.toLowerCase();
			}
			Map libArtist = server.getArtists();
			List mRArtist = new ArrayList();
			if (matchtype == 1) {
				Iterator itr = libArtist.values().iterator();
				Artist mR;
				while (itr.hasNext()) {
					mR = (Artist) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.indexOf(keyword) >= 0) {
						mRArtist.add(mR);
					}
				}
			} else if (matchtype == 0) {
				Iterator itr = libArtist.values().iterator();
				Artist mR;
				while (itr.hasNext()) {
					mR = (Artist) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.startsWith(keyword)) {
						mRArtist.add(mR);
					}
				}
			} else if (matchtype == 2) {
				Iterator itr = libArtist.values().iterator();
				Artist mR;
				while (itr.hasNext()) {
					mR = (Artist) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.endsWith(keyword)) {
						mRArtist.add(mR);
					}
				}
			}

			if (mRArtist.size() > 0) {
				String absolutepath = absoluteFile.getAbsolutePath();
				int sizeA = mRArtist.size();
				for (int i = 0; i < sizeA; i++) {
					Artist mR = (Artist) mRArtist.get(i);
					List ringList = mR.getMusics();
					int sizeR = ringList.size();
					for (int j = 0; j < sizeR; j++) {
						Music mTag = (Music) ringList.get(j);
						if (isUnderFolder(mTag.getAbsolutePath(), absolutepath)) {
							mringAL.add(mTag);
						} else {
							if (mTag.isShortcut()) {
								if (isUnderFolder(mTag.getShortcutPath(), absolutepath)) {
									mringAL.add(mTag);
								}
							}
						}
					}
				}
			}
		}
		return mringAL;
	}

	/**
	 * Case-insensitive substring album search returning all tracks of matched albums that lie
	 * under this folder; null or empty text gives an empty list.
	 */
	public List findMusicsByAlbum(String album) {

		if (album == null || album.length() == 0)
			return new ArrayList();

		List returnList = new ArrayList();

		album = album.toLowerCase();

		Map albumList = server.getAlbums();

		List mrAL = new ArrayList();
		Iterator itr = albumList.values().iterator();
		Album mR;
		while (itr.hasNext()) {
			mR = (Album) itr.next();
			if (mR.getName().toLowerCase().indexOf(album) >= 0) {
				mrAL.add(mR);
			}
		}

		if (mrAL.size() > 0) {
			String absolutepath = absoluteFile.getAbsolutePath();
			int sizeA = mrAL.size();
			for (int i = 0; i < sizeA; i++) {
				mR = (Album) mrAL.get(i);
				List ringList = mR.getMusics();
				int sizeR = ringList.size();
				for (int j = 0; j < sizeR; j++) {
					Music mTag = (Music) ringList.get(j);
					if (isUnderFolder(mTag.getAbsolutePath(), absolutepath)) {
						returnList.add(mTag);
					} else {
						if (mTag.isShortcut()) {
							if (isUnderFolder(mTag.getShortcutPath(), absolutepath)) {
								returnList.add(mTag);
							}
						}
					}
				}
			}
		}

		return returnList;
	}

	/**
	 * Track-returning counterpart of findAlbums with the same match modes and folder test.
	 */
	public List findMusicsByAlbum(boolean ignoreCase, String keyword, int matchtype) {
		List mringAL = new ArrayList();
		if (keyword != null && keyword.length() > 0) {
			if (ignoreCase) {
				keyword = keyword.toLowerCase();
			}
			Map libAlbum = server.getAlbums();
			List mRAlbum = new ArrayList();
			if (matchtype == 1) {
				Iterator itr = libAlbum.values().iterator();
				Album mR;
				while (itr.hasNext()) {
					mR = (Album) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.indexOf(keyword) >= 0) {
						mRAlbum.add(mR);
					}
				}
			} else if (matchtype == 0) {
				Iterator itr = libAlbum.values().iterator();
				Album mR;
				while (itr.hasNext()) {
					mR = (Album) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.startsWith(keyword)) {
						mRAlbum.add(mR);
					}
				}
			} else if (matchtype == 2) {
				Iterator itr = libAlbum.values().iterator();
				Album mR;
				while (itr.hasNext()) {
					mR = (Album) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.endsWith(keyword)) {
						mRAlbum.add(mR);
					}
				}
			}

			if (mRAlbum.size() > 0) {
				String absolutepath = absoluteFile.getAbsolutePath();
				int sizeA = mRAlbum.size();
				for (int i = 0; i < sizeA; i++) {
					Album mR = (Album) mRAlbum.get(i);
					List ringList = mR.getMusics();
					int sizeR = ringList.size();
					for (int j = 0; j < sizeR; j++) {
						Music mTag = (Music) ringList.get(j);
						if (isUnderFolder(mTag.getAbsolutePath(), absolutepath)) {
							mringAL.add(mTag);
						} else {
							if (mTag.isShortcut()) {
								if (isUnderFolder(mTag.getShortcutPath(), absolutepath)) {
									mringAL.add(mTag);
								}
							}
						}

					}

				}
			}
		}
		return mringAL;
	}

	/**
	 * Case-insensitive substring genre search returning all tracks of matched genres that lie
	 * under this folder.
	 */
	public List findMusicsByGenre(String genre) {

		if (genre == null || genre.length() == 0)
			return new ArrayList();

		List returnList = new ArrayList();

		genre = genre.toLowerCase();

		Map genreList = server.getGenres();

		List mrAL = new ArrayList();
		Iterator itr = genreList.values().iterator();
		Genre mR;
		while (itr.hasNext()) {
			mR = (Genre) itr.next();
			if (mR.getName().toLowerCase().indexOf(genre) >= 0) {
				mrAL.add(mR);
			}
		}

		if (mrAL.size() > 0) {
			String absolutepath = absoluteFile.getAbsolutePath();
			int sizeA = mrAL.size();
			for (int i = 0; i < sizeA; i++) {
				mR = (Genre) mrAL.get(i);
				List ringList = mR.getMusics();
				int sizeR = ringList.size();
				for (int j = 0; j < sizeR; j++) {
					Music mTag = (Music) ringList.get(j);
					if (isUnderFolder(mTag.getAbsolutePath(), absolutepath)) {
						returnList.add(mTag);
					} else {
						if (mTag.isShortcut()) {
							if (isUnderFolder(mTag.getShortcutPath(), absolutepath)) {
								returnList.add(mTag);
							}
						}
					}
				}
			}
		}

		return returnList;
	}

	/**
	 * Track-returning counterpart of findGenres with the same match modes and folder test.
	 */
	public List findMusicsByGenre(boolean ignoreCase, String keyword, int matchtype) {
		List mringAL = new ArrayList();
		if (keyword != null && keyword.length() > 0) {
			if (ignoreCase) {
				keyword = keyword.toLowerCase();
			}
			Map libGenre = server.getGenres();
			List mRGenre = new ArrayList();
			if (matchtype == 1) {
				Iterator itr = libGenre.values().iterator();
				Genre mR;
				while (itr.hasNext()) {
					mR = (Genre) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.indexOf(keyword) >= 0) {
						mRGenre.add(mR);
					}
				}
			} else if (matchtype == 0) {
				Iterator itr = libGenre.values().iterator();
				Genre mR;
				while (itr.hasNext()) {
					mR = (Genre) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.startsWith(keyword)) {
						mRGenre.add(mR);
					}
				}
			} else if (matchtype == 2) {
				Iterator itr = libGenre.values().iterator();
				Genre mR;
				while (itr.hasNext()) {
					mR = (Genre) itr.next();
					String nameR = mR.getName();
					if (ignoreCase) {
						nameR = nameR.toLowerCase();
					}
					if (nameR.endsWith(keyword)) {
						mRGenre.add(mR);
					}
				}
			}

			if (mRGenre.size() > 0) {
				String absolutepath = absoluteFile.getAbsolutePath();
				int sizeA = mRGenre.size();
				for (int i = 0; i < sizeA; i++) {
					Genre mR = (Genre) mRGenre.get(i);
					List ringList = mR.getMusics();
					int sizeR = ringList.size();
					for (int j = 0; j < sizeR; j++) {
						Music mTag = (Music) ringList.get(j);
						if (isUnderFolder(mTag.getAbsolutePath(), absolutepath)) {
							mringAL.add(mTag);
						} else {
							if (mTag.isShortcut()) {
								if (isUnderFolder(mTag.getShortcutPath(), absolutepath)) {
									mringAL.add(mTag);
								}
							}
						}

					}

				}
			}
		}
		return mringAL;
	}

	/**
	 * Never returns null: it tries the server index, then this folder's tracks, then child
	 * folders, and falls back to a placeholder track.
	 */
	public Music findMusicByID(String id) {

		try {
			if (id != null) {
				
				
				// The server-wide lookup comes first, so a known id resolves without scanning
				// folders.
				Music mTag = server.getMusic(id);
				if (mTag != null) {
					return mTag;
				}

				Music musicTag;
				List mcList = this.getMusics();
				Iterator itr = mcList.iterator();

				while (itr.hasNext()) {
					musicTag = (Music) itr.next();
					String musicID = musicTag.getId();
					if (musicID == null) musicID = "";
					if (musicID.equals(id)) {
						return musicTag;
					}
				}
				// Clears the local copy only; the folder's own list is unaffected.
				mcList.clear();

				MusicCategory catTag;
				Music oTag;
				List mrList = this.getMusicCategories();
				itr = mrList.iterator();
				while (itr.hasNext()) {
					catTag = (MusicCategory) itr.next();
					// Index categories named genre, artist and album are not searched, which keeps
					// the recursion to the folder tree.
					if (!catTag.getName().equals("genre") && !catTag.getName().equals("artist") && !catTag.getName().equals("album")) {
						oTag = catTag.findMusicByID(id);
						if (oTag != null) {
							// A child can return a non-null placeholder, so a result counts only
							// when its id equals the requested one.
							if (oTag.getId().equals(id)) {
								return oTag;
							}
						}
					}
				}

			}
		} catch (Exception e) {
		}
        
		// placeholder music returned when nothing matches
		HashMap noBoomMap = new HashMap();
		// Blank fields with the "Others" label for album, artist and genre, built whenever no
		// lookup succeeded or an exception was swallowed.
		noBoomMap.put("name", "");
		noBoomMap.put("nameid", "");
		noBoomMap.put("musicid", "");
		noBoomMap.put("title", "");
		noBoomMap.put("extension", "");
		noBoomMap.put("path", "");
		noBoomMap.put("absolutepath", "");
		noBoomMap.put("isshortcut", "");
		noBoomMap.put("parentcategory", "");
		noBoomMap.put("albumname", othersStr);
		noBoomMap.put("albumid", "--");
		noBoomMap.put("artist", "--");
		noBoomMap.put("artistName", othersStr);
		noBoomMap.put("year", "");
		noBoomMap.put("genre", othersStr);
		noBoomMap.put("genreid", "126");

		// The placeholder is wrapped in a MusicUnix track tied to this server.
		return new MusicUnix(noBoomMap, server);
	}

	/**
	 * Flattens the tree in pre-order: each child is followed immediately by all of its
	 * descendants.
	 */
	public List getAllMusicCategories() {
		ArrayList list = new ArrayList();

		List musicCats = this.getMusicCategories();
		MusicCategory mCat;
		Iterator itr = musicCats.iterator();
		while (itr.hasNext()) {
			mCat = (MusicCategory) itr.next();
			list.add(mCat);
			list.addAll(mCat.getAllMusicCategories());
		}

		return list;
	}

	/**
	 * Finds a category by name among direct children, then recurses into children whose name is a
	 * prefix of the id; returns an empty category, not null, when nothing matches.
	 */
	public MusicCategory findMusicCategoryByID(String id) {

		if (id != null) {
			MusicCategory catTag, oTag;
			List catList = this.getMusicCategories();
			Iterator itr = catList.iterator();
			while (itr.hasNext()) {
				catTag = (MusicCategory) itr.next();
				String catID = catTag.getName();
				if (catID == null)
					catID = "";
				if (catID.equals(id)) {
					return catTag;
				}
			}

			// Prefix pruning: id "JazzLive" is also looked for under a child named "Jazz", while a
			// child named "Rock" is skipped entirely.
			int total = catList.size();
			for (int i = 0; i < total; i++) {
				catTag = (MusicCategory) catList.get(i);
				// Recursive results are accepted only when their name equals the id, since
				// children also return empty categories on a miss.
				if (id.startsWith(catTag.getName())) {
					oTag = catTag.findMusicCategoryByID(id);
					if (oTag != null) {
						if (oTag.getName().equals(id)) {
							return catTag.findMusicCategoryByID(id);
						}
					}
				}
			}

		}

		// The empty category has blank name and title and no folder, which callers can test
		// instead of null.
		return new MusicCategoryWin();
	}

	// for watch folder
	private ArrayList getMusicPath() {

		// Collects watch-folder entries as name/path maps from configuration; any configuration or
		// decoding error leaves the list as collected so far.
		ArrayList mPathList = new ArrayList();

		try {
			
			HashMap musicWFMap = ConfigLoader.getConfig().getMusicWFPath();

			// An absent or empty configuration map results in an empty list.
			if (musicWFMap != null && musicWFMap.size() > 0) {

				Iterator iter = musicWFMap.keySet().iterator();
				while (iter.hasNext()) {

					String key = (String) iter.next();
					String value = (String) musicWFMap.get(key);
	
					HashMap mapWF = new HashMap();
					// Keys with this prefix are always included, even when watch folders are
					// disabled, and get a fixed title unless the path contains the given marker
					// text.
					if (key.startsWith("<extra-wf>")) {
						// Stored paths are first recoded from ISO-8859-1 bytes to the configured
						// charset, then URL-decoded as UTF-16.
						value = URLDecoder.decode(encodeString(value), "UTF-16");
	
						mapWF.put("name", key);
						mapWF.put("path", value);
						if (value.indexOf("AVeL Link") < 0) {
							mapWF.put("extrawftitle", "Music@MediaSink");
						}
						mPathList.add(mapWF);
						
					} else if (getWFEnabled()) {
						// Ordinary entries appear only when watch folders are enabled in
						// configuration.
						value = URLDecoder.decode(encodeString(value), "UTF-16");
	
						mapWF.put("name", key);
						mapWF.put("path", value);					
						mPathList.add(mapWF);					
					}
				}
			}
		} catch (Exception e) {
		}

		if (mPathList.size() > 0) {
			// Sorts by the last path component, so "D:\Alpha" comes before "C:\music\Zeta"; a
			// drive root has an empty name and sorts first.
			Collections.sort(mPathList, new Comparator() {
				public int compare(Object o1, Object o2) {
					String name1, name2;
					HashMap oMap1 = (HashMap) o1;
					HashMap oMap2 = (HashMap) o2;
					File f1 = new File((String) oMap1.get("path"));
					File f2 = new File((String) oMap2.get("path"));
					name1 = f1.getName();
					name2 = f2.getName();
					if (name1 == null) name1 = "";
					if (name2 == null) name2 = "";

					return name1.compareTo(name2);
					
                 }
			});
		}

		return mPathList;
	}

	/**
	 * Treats any configuration failure as disabled.
	 */
	private boolean getWFEnabled() {
		try {
			return ConfigLoader.getConfig().getMusicWFEnabled();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns a fresh copy of this folder's tracks; the directory and path arguments are not used
	 * to read the disk here.
	 */
	private ArrayList getMusicFiles(File dir, String mPath) {
		ArrayList fileList = new ArrayList();

		try {
			// While the server's initial scan runs, the caller blocks, polling every two seconds,
			// and no timestamp check happens on this pass.
			if (!server.routine.isInitTaskFinish()) {
				while (!server.routine.isInitTaskFinish()) {
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
					}
				}
			} else {

				// A changed directory timestamp means files were added or removed: stale entries
				// are pruned, the scan is rerun and watch folders are refreshed. The stored
				// timestamp is updated only after that, so a scan that fails is retried.
				if (lastModified != dir.lastModified()) {
					long scanModified = dir.lastModified();
					
					clean();

					server.routine.runInit();
					
					server.refreshWF(false);
					lastModified = scanModified;
				}
			}

		} catch (Exception e) {
		}

		// Copying the track list lets callers sort, shuffle or clear the result without touching
		// musicAL.
		fileList.addAll(musicAL);

		return fileList;
	}

	/**
	 * Returns a copy of the child-folder map after the same wait and rescan logic as
	 * getMusicFiles.
	 */
	private Map getMusicFolders(File dir, String mPath) {

		HashMap Category = new HashMap();

		try {
			//wait for main thread finished
			if (!server.routine.isInitTaskFinish()) {
				while (!server.routine.isInitTaskFinish()) {
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
					}
				}
			} else {
				// Same timestamp rule as getMusicFiles: rescan and refresh watch folders on a
				// change, then record the new timestamp.
				if (lastModified != dir.lastModified()) {

					long scanModified = dir.lastModified();

					clean();							
					server.routine.runInit();
								
					server.refreshWF(false);
					lastModified = scanModified;
					
				} else {

					// Even with no change, children whose folders disappeared are pruned before
					// the map is returned.
					clean();

				}
			}

		} catch (Exception e) {
		}

		// Copied so callers can read or iterate the map while a later call rebuilds musicCatHsmp.
		Category.putAll(musicCatHsmp);

		return Category;
	}

	/**
	 * Drops tracks whose files no longer exist and child categories whose folders no longer exist,
	 * rebuilding both collections instead of removing during iteration.
	 */
	private void clean() {

		try {

			ArrayList list = new ArrayList();

			// check musicAL
			
			Music mTag;
			for (int iMAS=0, size = musicAL.size(); iMAS<size; iMAS++) {
				mTag = (Music) musicAL.get(iMAS);
				
				// A vanished track is detached from its album, genre and artist by id, so index
				// searches stop returning it.
				if (mTag.getMusicFile().exists()) {
					list.add(mTag);
				} else {
					Album mR = server.getAlbum(mTag.getAlbumID());
					if (mR != null) {
						mR.removeMusic(mTag.getId());
					}

					Genre mG = server.getGenre(mTag.getGenreID());
					if (mG != null) {
						mG.removeMusic(mTag.getId());
					}

					Artist mA = server.getArtist(mTag.getArtistID());
					if (mA != null) {
						mA.removeMusic(mTag.getId());
					}

					// Removing the nameid lets addMusic accept the same track again if a later
					// scan finds it.
					tempMusic.remove(mTag.get("nameid"));
				}
			}
			
			// Replaced with the surviving tracks in their previous order.
			musicAL.clear();
			musicAL.addAll(list);

			// Check Music Folder
			
			HashMap map = new HashMap();
			MusicCategory mCat;
			// A child is kept only while the file at its absolute path exists.
			for (Iterator iCat = musicCatHsmp.values().iterator(); iCat.hasNext();) {
				mCat = (MusicCategory) iCat.next();
				if (new File(mCat.getAbsolutePath()).exists()) {
					map.put(mCat.getName(), mCat);
				}
			}
			musicCatHsmp.clear();
			musicCatHsmp.putAll(map);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds watch-folder categories for the root only; any other folder gets an empty map.
	 */
	private HashMap getWFCategories() {
		HashMap map = new HashMap();

		if (server.mainmusiccat.getName().equals(getName())) {

			try {

				ArrayList mPathList = getMusicPath();
				int total = mPathList.size();

				if (total > 0) {

					// The server's watch-folder contexts are refreshed once, before the context
					// map is read for each path.
					TomcatServer.getInstance().refreshMusicWF();

					HashMap mPathHsmp;
					String name, value;
					for (int i = 0; i < total; i++) {
						mPathHsmp = (HashMap) mPathList.get(i);
						name = (String) mPathHsmp.get("name");
						value = (String) mPathHsmp.get("path");

						File musicdir = new File(value);

						String extrawfTitle = null;
						if (mPathHsmp.containsKey("extrawftitle")) {
							extrawfTitle = (String) mPathHsmp.get("extrawftitle");
						}

						// A drive root has no parent, so its whole absolute path stands in for the
						// folder name.
						String dirName = musicdir.getName();
						if (musicdir.getParentFile() == null) {
							dirName = musicdir.getAbsolutePath();
						}
						String rName = dirName;
						try {

							rName = URLEncoder.encode(rName, "UTF-8");
							String enS = "";
							for (int x = 0; x < rName.length(); x++) {
								if (rName.charAt(x) == '+')
									enS += "%20";
								else
									enS += rName.charAt(x);
							}
							rName = enS;

						} catch (Exception e) {
							e.printStackTrace();
						}

						// The category name comes from the server's music context map entry whose
						// key equals the configured name; with no such entry wfName stays empty
						// and the folder is skipped.
						String wfName = "";
						HashMap wfMap = TomcatServer.getInstance().getMusicContext();
						Iterator iter = wfMap.keySet().iterator();
						while (iter.hasNext()) {
							String context = (String) iter.next();

							if (name.equals(context)) {
								wfName = (String) wfMap.get(context);
								break;
							}
						}

						// Entries are created only when a context was found and the path is an
						// existing directory.
						if (!wfName.equals("") && musicdir.isDirectory()) {

							String wfID = "";

							String imageName;
							// The title is the fixed extra title when present, otherwise the
							// system display name for a drive root, falling back to its path,
							// otherwise the folder name.
							if (extrawfTitle == null) {
								if (musicdir.getParentFile() == null) {
									FileSystemView fsv = FileSystemView
											.getFileSystemView();
									try {
										imageName = fsv.getSystemDisplayName(musicdir);
									} catch (Exception e) {
										imageName = musicdir.getAbsolutePath();
									}

								} else {
									imageName = musicdir.getName();
								}
							} else {
								imageName = extrawfTitle;
							}

							HashMap map2 = new HashMap();
							// The first character of the context value is dropped for the name and
							// map key: a value of "/abc" gives "abc".
							map2.put("name", wfName.substring(1));
							map2.put("title", imageName);
							map2.put("absolutepath", musicdir.getAbsolutePath());
							map2.put("isplaylist", "false");
							map2.put("iswatchfolder", "true");
							map2.put("isshortcut", "false");
							map2.put("parentcategory", "");

							// Watch folders get no parent and share this folder's filter and
							// server.
							MusicCategoryWinWF mWF = new MusicCategoryWinWF(wfName.substring(1), mFilter, map2, null, server);
							map.put(wfName.substring(1), mWF);


						}
					}
				}

			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("[getWFCategories()]", e);
				}
			}

		}

		return map;
	}
	
	/**
	 * Wraps each discovered media server as a child category keyed by its ID; names with the given
	 * prefix get a dedicated category type, all others the general one.
	 */
	private HashMap getUPnPAVMediaServers() {
		HashMap upnpavMap = new HashMap();
		
		List mediaServers = UPnPAVServer.getInstance().getMediaServers();
		
		MediaServer mediaServer = null;
		for (int i=0, size=mediaServers.size(); i<size; i++) {
			mediaServer = (MediaServer) mediaServers.get(i);
			if (mediaServer.getName().startsWith("Rhapsody")) {
				upnpavMap.put(mediaServer.getID(), new MusicCategoryRhapsody(mediaServer, server));
			} else {
				upnpavMap.put(mediaServer.getID(), new MusicCategoryUPnPAV(mediaServer, server));
			}
		}
		
		return upnpavMap;		
	}

	/**
	 * Reinterprets a string's ISO-8859-1 bytes in the configured charset; on any failure the input
	 * is returned unchanged.
	 */
	private String encodeString(String string) {
		String returnStr = string;

		try {
			returnStr = new String(string.getBytes("iso-8859-1"), encodeType);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error(
						"[encodeString(String string)]",
						e);
			}
		}

		return returnStr;
	}

}
