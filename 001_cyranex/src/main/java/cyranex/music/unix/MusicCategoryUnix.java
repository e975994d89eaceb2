/*
 * Models one folder of a Unix music library as a category. A scan fills it with tracks and
 * subfolder categories through addMusic and addMusicCategory, and it answers listing and search
 * requests from those caches. Every listing goes through getMusicFiles or getMusicFolders. Both
 * first wait until the shared MusicServerUnix.routine reports its init task finished. If the
 * folder's modification time has changed, they drop vanished entries, rerun the init and refresh
 * watch folders before returning a copy of the cache. Album, artist and genre searches start from
 * the server-wide maps and keep only entries with tracks under this folder. For the server's main
 * category, the subcategory list is prefixed with watch-folder categories built from the
 * configured paths.
 */
package cyranex.music.unix;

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
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import cyranex.music.Album;
import cyranex.music.Artist;
import cyranex.music.Genre;
import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicCategoryComparator;
import cyranex.music.MusicComparator;
import cyranex.music.MusicFilter;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.server.TomcatServer;
import cyranex.myihome.util.MessageResourcesFactory;

/**
 * Caches are per instance. musicAL and tempMusic must stay in step: addMusic writes both, and
 * clean removes from both.
 */
public class MusicCategoryUnix extends MusicCategory {
	private static Log log = LogFactory.getLog(MusicCategoryUnix.class);
	
	/**
	 * Passed on unchanged to each watch-folder category that getWFCategories builds.
	 */
	private MusicFilter mFilter;
	/**
	 * String-valued attributes keyed name, title, absolutepath, isplaylist, iswatchfolder,
	 * isshortcut and parentcategory. The flag getters compare against the literal "true", so any
	 * other value reads as false. A missing key makes them throw a NullPointerException.
	 */
	private Map attrs;
	/**
	 * Source of the server-wide album, artist and genre maps, of direct track lookup by id, and of
	 * mainmusiccat, which decides whether watch folders are listed.
	 */
	private MusicServerUnix server;
	/**
	 * The folder this category stands for. Its lastModified value triggers rescans. It is null in
	 * the no-argument constructor, and getAbsolutePath then reports "".
	 */
	private File absoluteFile;
	/**
	 * Returned by getMusicCategoryParent only while the parentcategory attribute is non-empty.
	 */
	private MusicCategoryUnix parentCat;
	private MusicComparator mComparator = new MusicComparator();
	private MusicCategoryComparator mCatComparator = new MusicCategoryComparator();
	/**
	 * Returned by getPath. It is "music" unless the map-based constructor supplies another value.
	 */
	private String urlroot = "music";
	/**
	 * Label written into the album, artist and genre fields of the fallback track from
	 * findMusicByID. Constructors replace it with the re-decoded Title.Others resource.
	 */
	private String othersStr = "Others";
	/**
	 * Charset name read from the Encode.Type resource. It is used to re-decode strings whose bytes
	 * were read as ISO-8859-1.
	 */
	private String encodeType;
    /**
     * Folder modification time recorded at construction or at the last rescan. getMusicFiles and
     * getMusicFolders compare it with the folder's current value.
     */
    private long lastModified = 0;
    /**
     * Tracks in the order addMusic accepted them. Callers only ever get copies, so sorting or
     * clearing a returned list leaves this cache intact.
     */
    private ArrayList musicAL = new ArrayList();
    /**
     * Tracks keyed by their "nameid" value. Used to reject a second track with the same nameid;
     * clean removes entries so a reappearing file can be added again.
     */
    private HashMap tempMusic = new HashMap();
    /**
     * Subfolder categories keyed by name. A later category with an equal name replaces the earlier
     * one.
     */
    private HashMap musicCatHsmp = new HashMap();
    private Map mainMusicHsmp;
    private Map mainMusicIDHsmp;
    
	/**
	 * Empty category returned by findMusicCategoryByID when nothing matches. Name, title and path
	 * read as empty strings. Because absoluteFile and server stay null, listing calls fail inside
	 * their catch blocks and return empty lists.
	 */
	public MusicCategoryUnix() {
		attrs = new HashMap();
		attrs.put("name", "");
		attrs.put("title", "");
		attrs.put("absolutepath", "");
		attrs.put("isplaylist", "false");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
		encodeType = MessageResourcesFactory.getMessageResources().getMessage("Encode.Type");
	}

	/**
	 * Builds a category straight from a scanned directory. The title is the folder's own name, and
	 * the name is a URL-encoded form of it used as the category key.
	 */
	public MusicCategoryUnix(MusicFilter mFilter, File dir, MusicServerUnix server, Map mainMusicHsmp, Map mainMusicIDHsmp) {
		this.server = server;
		this.mFilter = mFilter;
		absoluteFile = dir;
		this.mainMusicHsmp = mainMusicHsmp;
		this.mainMusicIDHsmp = mainMusicIDHsmp;
		
		urlroot = "music";
		encodeType = MessageResourcesFactory.getMessageResources().getMessage("Encode.Type");
        // Records the current timestamp, so the first listing call rescans only if the folder
        // changes after construction.
        lastModified = absoluteFile.lastModified();
		String title = dir.getName();
		String name = title;
		// URLEncoder encodes spaces as '+'. The loop rewrites each '+' to "%20", so "My Songs"
		// becomes "My+Songs" and then "My%20Songs". A literal '+' in the folder name was already
		// encoded as "%2B", so the loop leaves it alone.
		try {
			name = URLEncoder.encode(name, "UTF-8");
			String str = "";
			for (int i=0; i< name.length(); i++) {
				if (name.charAt(i) == '+') {
					str += "%20";
				} else {
					str += name.charAt(i);
				}
			}
			name = str;
		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("[MusicCategoryWin(MusicFilter filter, File dir, MusicServerWin server)]", e);
		}
		attrs = new HashMap();
		attrs.put("name", name);
		attrs.put("title", title);
		attrs.put("absolutepath", dir.getAbsolutePath());
		attrs.put("isplaylist", "false");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
		// Turns the resource text back into bytes as ISO-8859-1 and decodes them with encodeType.
		// If this fails, othersStr stays "Others".
		try {
			othersStr = new String((MessageResourcesFactory.getMessageResources().getMessage("Title.Others")).getBytes("iso-8859-1"), encodeType);
		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("[MusicCategoryWin(MusicFilter filter, File dir, MusicServerWin server)]", e);
		}
	}
	
	/**
	 * Builds a category from a prepared attribute map. The map is kept by reference, so later
	 * changes the caller makes to it show through getName, getTitle and the flag getters.
	 */
	public MusicCategoryUnix(String urlroot, MusicFilter filter, Map category, MusicCategoryUnix parentCat, MusicServerUnix server, Map mainMusicHsmp, Map mainMusicIDHsmp) {
		// Fields are assigned in order. If building the File throws, for example because
		// absolutepath is missing, the exception is swallowed and server, encodeType and
		// lastModified stay unset.
		try {
			this.urlroot = urlroot;
			mFilter = filter;
			attrs = category;
			this.parentCat = parentCat;
			this.mainMusicHsmp = mainMusicHsmp;
			this.mainMusicIDHsmp = mainMusicIDHsmp;
			absoluteFile = new File((String) category.get("absolutepath"));
			this.server = server;
			encodeType = MessageResourcesFactory.getMessageResources().getMessage("Encode.Type");
	        lastModified = absoluteFile.lastModified();
		} catch (Exception e) {
		}
		// With encodeType left null, decoding throws here; the error is logged and othersStr keeps
		// "Others".
		try {
			othersStr = new String((MessageResourcesFactory.getMessageResources().getMessage("Title.Others")).getBytes("iso-8859-1"), encodeType);
		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("[MusicCategoryWin()]", e);
		}
	}
	
	/**
	 * Keeps the first track seen for each nameid and ignores later duplicates, so insertion order
	 * is preserved.
	 */
	public void addMusic(Music m) {
		if (!tempMusic.containsKey(m.get("nameid"))) {
			tempMusic.put(m.get("nameid"), m);
			musicAL.add(m);
		}
	}
	
	/**
	 * Keyed by getName; adding a category whose name is already present replaces the earlier
	 * entry.
	 */
	public void addMusicCategory(MusicCategory mCat) {
		musicCatHsmp.put(mCat.getName(), mCat);
	}

	public boolean isPlaylist() {
		if (((String) attrs.get("isplaylist")).equals("true")) {
			return true;
		}
		return false;
	}
	
	public boolean isShortcut() {
		if (((String) attrs.get("isshortcut")).equals("true")) {
			return true;
		}
		return false;
	}
	
	public boolean isWatchFolder() {
		if (((String) attrs.get("iswatchfolder")).equals("true")) {
			return true;
		}
		return false;
	}
	
	/**
	 * This category and the five fixed-answer getters below report false for every special folder
	 * kind.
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
	 * Counts the full list from getMusicCategories, including prepended watch folders on the main
	 * category. The call can therefore trigger a rescan.
	 */
	public int getCategoryCount() {
		return getMusicCategories().size();
	}
	
	public String getName() {
		return (String) attrs.get("name");
	}
	
	public String getAbsolutePath() {
		return (absoluteFile == null) ? "" : absoluteFile.getAbsolutePath();
	}

	/**
	 * In this class isCustomApp returns false, so the stored title attribute is returned directly.
	 * The XML lookup runs only when a subclass returns true.
	 */
	public String getTitle() {
		String title = (String) attrs.get("title");
		if (isCustomApp()) {
			try {
				// Looks for xml/<language>.xml under the folder, with the language lower-cased. If
				// it is missing, it falls back to the default language's file. For example,
				// language "EN" resolves to xml/en.xml.
				File file = new File(getAbsolutePath() + File.separator + "xml" + File.separator + ConfigLoader.getConfig().getLanguage().toLowerCase() + ".xml");
				if (!file.exists())
					file = new File(getAbsolutePath() + File.separator + "xml" + File.separator + ConfigLoader.getConfig().getDefaultLanguage().toLowerCase() + ".xml");
				if (file.exists()) {
					try {
						SAXReader reader = new SAXReader();
						org.dom4j.Document doc = reader.read(file);
						Element hostEle = doc.getRootElement();
						// The first child element named "custom" supplies the title through its
						// title attribute. If that attribute is absent, dom4j yields null. If no
						// such element exists, the stored title is kept.
						for (Iterator it = hostEle.elementIterator(); it.hasNext();) {
							Element obj = (Element)it.next();
							if ("custom".equals(obj.getName())) {
								title = obj.attributeValue("title");
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {}
		}
		return title;
	}
	
	public boolean isCustomApp() {
		return false;
	}
	
	public String getPath() {
		return urlroot;
	}
	
	public Music getMusic(String id) {
		return findMusicByID(id);
	}

	/**
	 * Copies the cached tracks, sorts them unless this is a playlist (which keeps insertion
	 * order), and stamps each track with its list position. setIndex changes the shared Music
	 * objects, so a track's index reflects the last listing that renumbered it.
	 */
	public List getMusics() {
		List list = new ArrayList();
	    try {
			list = getMusicFiles(absoluteFile, urlroot);
			if (!isPlaylist()) {
			    Collections.sort(list, mComparator);
			}
			int size = list.size();
			for (int i=0; i<size; i++) {
				Music m = (Music) list.get(i);
				m.setIndex(i);
			}
	    } catch (Exception e) {
	    }
	    return list;
	}
	
	/**
	 * With isRecurse true, each subfolder's tracks, gathered recursively, are appended after this
	 * folder's own tracks, with subfolders in comparator order. The final loop renumbers the whole
	 * combined list, overwriting the indexes the child calls assigned.
	 */
	public List getMusics(boolean isRecurse) {
		List list = new ArrayList();
	    try {
			list = getMusicFiles(absoluteFile, urlroot);
			if (!isPlaylist()) {
			    Collections.sort(list, mComparator);
			}
			if (isRecurse) {
				List catList = new ArrayList();
				Map catMap = getMusicFolders(absoluteFile, urlroot);
				for (Iterator it = catMap.values().iterator(); it.hasNext();) {
					catList.add(it.next());
				}
				Collections.sort(catList, mCatComparator);
				int catSize = catList.size();
				for (int tempCount=0; tempCount<catSize; tempCount++) {
					MusicCategory temp = (MusicCategory) catList.get(tempCount);
					List tempMusicList = temp.getMusics(isRecurse);
					list.addAll(tempMusicList);
				}
			}
			int size = list.size();
			for (int i=0; i<size; i++) {
				Music m = (Music) list.get(i);
				m.setIndex(i);
			}
	    } catch (Exception e) {
	    }
	    return list;
	}
	

	/**
	 * Unlike getMusics, this also sorts playlists, then renumbers the tracks.
	 */
	public List getSortedMusics() {
		List list = getMusics();
		Collections.sort(list, mComparator);
		int size = list.size();
		for (int i=0; i<size; i++) {
			Music m = (Music) list.get(i);
			m.setIndex(i);
		}
		return list;
	}
	
	/**
	 * The indexes are left as getMusics assigned them, which are the pre-shuffle positions.
	 */
	public List getRandomMusics() {
		List list = getMusics();
		Collections.shuffle(list);
		return list;
	}

	/**
	 * Each subfolder returns its own shuffled list, and the combined list is shuffled once more.
	 * Indexes are assigned only after that final shuffle.
	 */
	public List getRandomMusics(boolean isRecurse) {
		List list = new ArrayList();
	    try {
			list = getMusicFiles(absoluteFile, urlroot);
			if (isRecurse) {
				List catList = new ArrayList();
				Map catMap = getMusicFolders(absoluteFile, urlroot);
				for (Iterator it = catMap.values().iterator(); it.hasNext();) {
					catList.add(it.next());
				}
				int catSize = catList.size();
				for (int tempCount=0; tempCount<catSize; tempCount++) {
					MusicCategory temp = (MusicCategory) catList.get(tempCount);
					List tempMusicList = temp.getRandomMusics(isRecurse);
					list.addAll(tempMusicList);
				}
			}
			Collections.shuffle(list);
			int size = list.size();
			for (int i=0; i<size; i++) {
				Music m = (Music) list.get(i);
				m.setIndex(i);
			}
	    } catch (Exception e) {
	    }
	    return list;
	}

	/**
	 * Looks only at direct folder subcategories, never watch folders. It returns null for an
	 * unknown name, and the lookup may trigger a rescan or clean.
	 */
	public MusicCategory getMusicCategory(String name) {
		return (MusicCategory) getMusicFolders(absoluteFile, urlroot).get(name);
	}
	
	/**
	 * Direct subfolders are sorted first. On the main category, the sorted watch folders and then
	 * the UPnP/AV servers are each inserted at position 0, so the final order is servers, then
	 * watch folders, then subfolders. For example, subfolders [B, C] and watch folder [W] give [W,
	 * B, C].
	 */
	public List getMusicCategories() {
		List catList = new ArrayList();
		try {
			Map catMap = getMusicFolders(absoluteFile, urlroot);
			for (Iterator it = catMap.values().iterator(); it.hasNext();) {
				catList.add(it.next());
			}
			Collections.sort(catList, mCatComparator);
			// The main category is recognised by name equality with server.mainmusiccat.
			if (server.mainmusiccat.getName().equals(getName())) {
				HashMap wfCategories = getWFCategories();
				List wfList = new ArrayList();
				for (Iterator it = wfCategories.values().iterator(); it.hasNext();) {
					wfList.add(it.next());
				}
				Collections.sort(wfList, mCatComparator);
				catList.addAll(0, wfList);
				HashMap upnpav = getUPnPAVMediaServers();
				List upnpavList = new ArrayList();
				for (Iterator it = upnpav.values().iterator(); it.hasNext();) {
					upnpavList.add(it.next());
				}
				Collections.sort(upnpavList, mCatComparator);
				catList.addAll(0, upnpavList);
			}
		} catch (Exception e) {}
        return catList;
    }
	
	/**
	 * Builds exactly the same list as getMusicCategories, in the same order.
	 */
	public List getSortedMusicCategories() {
		List catList = new ArrayList();
		try {
			Map catMap = getMusicFolders(absoluteFile, urlroot);
			for (Iterator it = catMap.values().iterator(); it.hasNext();) {
				catList.add(it.next());
			}
			Collections.sort(catList, mCatComparator);
			if (server.mainmusiccat.getName().equals(getName())) {
				HashMap wfCategories = getWFCategories();
				List wfList = new ArrayList();
				for (Iterator it = wfCategories.values().iterator(); it.hasNext();) {
					wfList.add(it.next());
				}
				Collections.sort(wfList, mCatComparator);
				catList.addAll(0, wfList);
				HashMap upnpav = getUPnPAVMediaServers();
				List upnpavList = new ArrayList();
				for (Iterator it = upnpav.values().iterator(); it.hasNext();) {
					upnpavList.add(it.next());
				}
				Collections.sort(upnpavList, mCatComparator);
				catList.addAll(0, upnpavList);
			}
		} catch (Exception e) {}
        return catList;
	}

	/**
	 * Returns null whenever the parentcategory attribute is empty, even if a parent object was
	 * passed to the constructor.
	 */
	public MusicCategory getMusicCategoryParent() {
		if (((String) attrs.get("parentcategory")).equals("")) {
			return null;
		}
		return parentCat;
	}

	/**
	 * A null or empty keyword returns an empty list, and so does a findOption other than 0, 1 or
	 * 2. When ignoreCase is true, both the keyword and each album name are lower-cased before
	 * matching.
	 */
	public List findAlbums(boolean ignoreCase, String keyword, int findOption) {
		List albums = new ArrayList();
		if (keyword == null || keyword.length() <= 0) {
			return albums;
		}
		if (ignoreCase) {
			keyword = keyword.toLowerCase();
		}
		
		Map matched = server.getAlbums();
		List list = new ArrayList();
		Iterator it;
		Album a;
		
		// findOption: 1 = contains, 0 = starts with, 2 = ends with
		if (findOption == 1) {
			for (it=matched.values().iterator(); it.hasNext();) {
				a = (Album) it.next();
				String albumName = a.getName();
				if (ignoreCase) {
					albumName = albumName.toLowerCase();
				}
				if (albumName.indexOf(keyword) >= 0) {
					list.add(a);
				}
			}
		} else if (findOption == 0) {
			for (it=matched.values().iterator(); it.hasNext();) {
				a = (Album) it.next();
				String albumName = a.getName();
				if (ignoreCase) {
					albumName = albumName.toLowerCase();
				}
				if (albumName.startsWith(keyword)) {
					list.add(a);
				}
			}
		} else if (findOption == 2) {
			for (it=matched.values().iterator(); it.hasNext();) {
				a = (Album) it.next();
				String albumName = a.getName();
				if (ignoreCase) {
					albumName = albumName.toLowerCase();
				}
				if (albumName.endsWith(keyword)) {
					list.add(a);
				}
			}
		}
		
		// A match is kept only if at least one of its tracks lives under this folder, either by
		// real path or by shortcut target. A sibling such as "/a/bc" does not match the folder
		// "/a/b".
		if (list.size() > 0) {
			String myPath = absoluteFile.getAbsolutePath();
			int size = list.size();
			for (int i=0; i<size; i++) {
				// Each album is added at most once, because the break stops scanning its tracks
				// after the first one found under this folder.
				a = (Album) list.get(i);
				List musics = a.getMusics();
				int size2 = musics.size();
				for (int j=0; j < size2; j++) {
					Music m = (Music) musics.get(j);
					if (isUnderFolder(m.getAbsolutePath(), myPath)) {
						albums.add(a);
						break;
					}
					if (m.isShortcut()) {
						if (isUnderFolder(m.getShortcutPath(), myPath)) {
							albums.add(a);
							break;
						}
					}
				}
			}
		}
		
		return albums;
	}

	/**
	 * Uses the same three match modes and the same folder filter as findAlbums, applied to the
	 * server-wide artist map.
	 */
	public List findArtists(boolean ignoreCase, String keyword, int findOption) {
		List artists = new ArrayList();
		if (keyword == null || keyword.length() <= 0) {
			return artists;
		}
		if (ignoreCase) {
			keyword = keyword.toLowerCase();
		}
		
		Map matched = server.getArtists();
		List list = new ArrayList();
		Iterator it;
		Artist a;
		
		// findOption: 1 = contains, 0 = starts with, 2 = ends with
		if (findOption == 1) {
			for (it=matched.values().iterator(); it.hasNext();) {
				a = (Artist) it.next();
				String artistName = a.getName();
				if (ignoreCase) {
					artistName = artistName.toLowerCase();
				}
				if (artistName.indexOf(keyword) >= 0) {
					list.add(a);
				}
			}
		} else if (findOption == 0) {
			for (it=matched.values().iterator(); it.hasNext();) {
				a = (Artist) it.next();
				String artistName = a.getName();
				if (ignoreCase) {
					artistName = artistName.toLowerCase();
				}
				if (artistName.startsWith(keyword)) {
					list.add(a);
				}
			}
		} else if (findOption == 2) {
			for (it=matched.values().iterator(); it.hasNext();) {
				a = (Artist) it.next();
				String artistName = a.getName();
				if (ignoreCase) {
					artistName = artistName.toLowerCase();
				}
				if (artistName.endsWith(keyword)) {
					list.add(a);
				}
			}
		}

		if (list.size() > 0) {
			String myPath = absoluteFile.getAbsolutePath();
			int size = list.size();
			for (int i=0; i<size; i++) {
				a = (Artist) list.get(i);
				List musics = a.getMusics();
				int size2 = musics.size();
				for (int j=0; j < size2; j++) {
					Music m = (Music) musics.get(j);
					if (isUnderFolder(m.getAbsolutePath(), myPath)) {
						artists.add(a);
						break;
					}
					if (m.isShortcut()) {
						if (isUnderFolder(m.getShortcutPath(), myPath)) {
							artists.add(a);
							break;
						}
					}
				}
			}
		}
		
		return artists;
	}

	/**
	 * Uses the same three match modes and the same folder filter as findAlbums, applied to the
	 * server-wide genre map.
	 */
	public List findGenres(boolean ignoreCase, String keyword, int findOption) {
		List genres = new ArrayList();
		if (keyword == null || keyword.length() <= 0) {
			return genres;
		}
		if (ignoreCase) {
			keyword = keyword.toLowerCase();
		}
		
		Map matched = server.getGenres();
		List list = new ArrayList();
		Iterator it;
		Genre g;
		
		// findOption: 1 = contains, 0 = starts with, 2 = ends with
		if (findOption == 1) {
			for (it=matched.values().iterator(); it.hasNext();) {
				g = (Genre) it.next();
				String genreName = g.getName();
				if (ignoreCase) {
					genreName = genreName.toLowerCase();
				}
				if (genreName.indexOf(keyword) >= 0) {
					list.add(g);
				}
			}
		} else if (findOption == 0) {
			for (it=matched.values().iterator(); it.hasNext();) {
				g = (Genre) it.next();
				String genreName = g.getName();
				if (ignoreCase) {
					genreName = genreName.toLowerCase();
				}
				if (genreName.startsWith(keyword)) {
					list.add(g);
				}
			}
		} else if (findOption == 2) {
			for (it=matched.values().iterator(); it.hasNext();) {
				g = (Genre) it.next();
				String genreName = g.getName();
				if (ignoreCase) {
					genreName = genreName.toLowerCase();
				}
				if (genreName.endsWith(keyword)) {
					list.add(g);
				}
			}
		}
		
		if (list.size() > 0) {
			String myPath = absoluteFile.getAbsolutePath();
			int size = list.size();
			for (int i=0; i<size; i++) {
				g = (Genre) list.get(i);
				List musics = g.getMusics();
				int size2 = musics.size();
				for (int j=0; j < size2; j++) {
					Music m = (Music) musics.get(j);
					if (isUnderFolder(m.getAbsolutePath(), myPath)) {
						genres.add(g);
						break;
					}
					if (m.isShortcut()) {
						if (isUnderFolder(m.getShortcutPath(), myPath)) {
							genres.add(g);
							break;
						}
					}
				}
			}
		}
		
		return genres;
	}

	/**
	 * Always case-insensitive. An empty keyword matches every title, because indexOf("") is 0.
	 * Titles that are null count as "". The id set removes duplicates only among this folder's own
	 * tracks; results from subcategories are appended without that check, and the combined list is
	 * then sorted.
	 */
	public List findMusics(String keyword) {
		List list = new ArrayList();
		Set keyIds = new HashSet();
		if (keyword == null) {
			return list;
		}
		String key = keyword.toLowerCase();		// ignore case
		List matched = getMusics();
		for (Iterator it=matched.iterator(); it.hasNext();) {
			Music m = (Music) it.next();
			String title = m.getTitle();
			if (title == null) {
				title = "";
			}
			if (title.toLowerCase().indexOf(key) >= 0) {
				String id = m.getId();
				if (!keyIds.contains(id)) {
					keyIds.add(id);
					list.add(m);
				}
			}
		}
		// Clears only the copy that getMusics returned, not the cached track list.
		matched.clear();
		// On the main category this includes watch folders, which are searched as well.
		matched = getMusicCategories();
		for (Iterator it=matched.iterator(); it.hasNext();) {
			MusicCategory c = (MusicCategory) it.next();
			list.addAll(c.findMusics(key));
		}
		Collections.sort(list, mComparator);
		return list;
	}
	
	/**
	 * Works like findMusics, except that watch folders and subcategories named genre, artist or
	 * album are skipped when descending. Exceptions are printed, and whatever has been gathered so
	 * far is returned.
	 */
	public List findMusicsByTitle(String keyword) {
		List list = new ArrayList();
		Set keyIds = new HashSet();
		if (keyword == null) {
			return list;
		}
		String key = keyword.toLowerCase();		// ignore case
		List matched = getMusics();
		try {
			for (Iterator it=matched.iterator(); it.hasNext();) {
				Music m = (Music) it.next();
                String title = m.getTitle();
                if (title == null) {
                    title = "";
                }
				if (title.toLowerCase().indexOf(key) >= 0) {
					String id = m.getId();
					if (!keyIds.contains(id)) {
						keyIds.add(id);
						list.add(m);
					}
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
		matched.clear();
		matched = getMusicCategories();
		try {
			for (Iterator it=matched.iterator(); it.hasNext();) {
				MusicCategory c = (MusicCategory) it.next();
				if (!c.isWatchFolder()) {
					if (!c.getName().equals("genre")) { 
						if (!c.getName().equals("artist")) {
							if (!c.getName().equals("album")) {
								list.addAll(c.findMusicsByTitle(key));
							}
						}
					}
				}
			}
			Collections.sort(list, mComparator);
		} catch (Exception e) {
            e.printStackTrace();
        }
		return list;
	}
	
	/**
	 * A null or empty keyword returns an empty list, and a findOption outside 0 to 2 matches none
	 * of this folder's tracks. Subcategories are still searched with the same arguments, apart
	 * from the same skipped kinds. The merged result is sorted and renumbered from 0.
	 */
	public List findMusicsByTitle(boolean ignoreCase, String keyword, int findOption) {
		List list = new ArrayList();
		if (keyword == null || keyword.length() == 0) {
			return list;
		}
		if (ignoreCase) {
			keyword = keyword.toLowerCase();
		}
		
		try {
			// This local list shadows the musicAL field. It is a fresh copy, so the clear()
			// further down leaves the cache untouched.
			List musicAL = getMusicFiles(absoluteFile, urlroot);
			
			// findOption: 1 = contains, 0 = starts with, 2 = ends with
			if (findOption == 1) {
				for (int i=musicAL.size()-1; i>=0; i--) {
					Music m1 = (Music) musicAL.get(i);
					String title = m1.getTitle();
					if (ignoreCase) {
						title = title.toLowerCase();
					}
					if (title != null) {
						if (title.indexOf(keyword) >= 0) {
							list.add(m1);
						}
					}
				}
			} else if (findOption == 0) {
				for (int i=musicAL.size()-1; i>=0; i--) {
					Music m1 = (Music) musicAL.get(i);
					String title = m1.getTitle();
					if (ignoreCase) {
						title = title.toLowerCase();
					}
					if (title != null) {
						if (title.startsWith(keyword)) {
							list.add(m1);
						}
					}
				}
			} else if (findOption == 2) {
				for (int i=musicAL.size()-1; i>=0; i--) {
					Music m1 = (Music) musicAL.get(i);
					String title = m1.getTitle();
					if (ignoreCase) {
						title = title.toLowerCase();
					}
					if (title != null) {
						if (title.endsWith(keyword)) {
							list.add(m1);
						}
					}
				}
			}
			musicAL.clear();
			
			// Child calls renumber their own results, but the renumbering below replaces those
			// indexes with positions in this merged list.
			java.util.List matched = getMusicCategories();
			try {
				for (Iterator it=matched.iterator(); it.hasNext();) {
					MusicCategory c = (MusicCategory) it.next();
					if (!c.isWatchFolder()) {
						if (!c.getName().equals("genre")) { 
							if (!c.getName().equals("artist")) {
								if (!c.getName().equals("album")) {
									list.addAll(c.findMusicsByTitle(ignoreCase, keyword, findOption));
								}
							}
						}
					}
				}
			} catch (Exception e) {
				if (log.isErrorEnabled()) log.error("[findMusicsByTitle()]", e);
			}
			Collections.sort(list, mComparator);
			
			int size = list.size();
			for (int i=0; i<size; i++) {
				Music m = (Music) list.get(i);
				m.setIndex(i);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("[findMusics()]", e);
		}
	    return list;
	}
	
	/**
	 * Matches artist names by case-insensitive containment. Because the inner loop uses continue
	 * rather than break, every track of a matching artist under this folder is added, not just the
	 * first. The result is neither sorted nor renumbered.
	 */
	public List findMusicsByArtist(String keyword) {
		List list = new ArrayList();
		if (keyword == null || keyword.length() <= 0) {
			return list;
		}
		String key = keyword.toLowerCase();		// ignore case
		Map matchedArtist = server.getArtists();
		List artistList = new ArrayList();
		
		for (Iterator it=matchedArtist.values().iterator(); it.hasNext();) {
			Artist a = (Artist) it.next();
			String artistName = a.getName();
			artistName = artistName.toLowerCase();
			if (artistName.indexOf(key) >= 0) {
				artistList.add(a);
			}
		}
		
		if (artistList.size() > 0) {
			String myPath = absoluteFile.getAbsolutePath();
			int size = artistList.size();
			for (int i=0; i<size; i++) {
				Artist a = (Artist) artistList.get(i);
				List musics = a.getMusics();
				int size2 = musics.size();
				for (int j=0; j < size2; j++) {
					Music m = (Music) musics.get(j);
					if (isUnderFolder(m.getAbsolutePath(), myPath)) {
						list.add(m);
						continue;
					}
					if (m.isShortcut()) {
						if (isUnderFolder(m.getShortcutPath(), myPath)) {
							list.add(m);
							continue;
						}
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * Works like the single-argument form, but adds the three findOption modes and optional case
	 * folding. Here the keyword is lower-cased only when ignoreCase is true.
	 */
	public List findMusicsByArtist(boolean ignoreCase, String keyword, int findOption) {
		List list = new ArrayList();
		if (keyword == null || keyword.length() <= 0) {
			return list;
		}
		if (ignoreCase) {
			keyword = keyword.toLowerCase();
		}
		Map matchedArtist = server.getArtists();
		List artistList = new ArrayList();
		Iterator it;
		Artist a;
		
		// findOption: 1 = contains, 0 = starts with, 2 = ends with
		if (findOption == 1) {
			for (it=matchedArtist.values().iterator(); it.hasNext();) {
				a = (Artist) it.next();
				String artistName = a.getName();
				if (ignoreCase) {
					artistName = artistName.toLowerCase();
				}
				if (artistName.indexOf(keyword) >= 0) {
					artistList.add(a);
				}
			}
		} else if (findOption == 0) {
			for (it=matchedArtist.values().iterator(); it.hasNext();) {
				a = (Artist) it.next();
				String artistName = a.getName();
				if (ignoreCase) {
					artistName = artistName.toLowerCase();
				}
				if (artistName.startsWith(keyword)) {
					artistList.add(a);
				}
			}
		} else if (findOption == 2) {
			for (it=matchedArtist.values().iterator(); it.hasNext();) {
				a = (Artist) it.next();
				String artistName = a.getName();
				if (ignoreCase) {
					artistName = artistName.toLowerCase();
				}
				if (artistName.endsWith(keyword)) {
					artistList.add(a);
				}
			}
		}

		if (artistList.size() > 0) {
			String myPath = absoluteFile.getAbsolutePath();
			int size = artistList.size();
			for (int i=0; i<size; i++) {
				a = (Artist) artistList.get(i);
				List musics = a.getMusics();
				int size2 = musics.size();
				for (int j=0; j < size2; j++) {
					Music m = (Music) musics.get(j);
					if (isUnderFolder(m.getAbsolutePath(), myPath)) {
						list.add(m);
						continue;
					}
					if (m.isShortcut()) {
						if (isUnderFolder(m.getShortcutPath(), myPath)) {
							list.add(m);
							continue;
						}
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Album counterpart of findMusicsByArtist(String). It returns every track of each album whose
	 * name contains the keyword, ignoring case, that lies under this folder.
	 */
	public List findMusicsByAlbum(String keyword) {
		List list = new ArrayList();
		if (keyword == null || keyword.length() <= 0) {
			return list;
		}
		String key = keyword.toLowerCase();		// ignore case
		Map matchedAlbum = server.getAlbums();
		List albumList = new ArrayList();
		for (Iterator it=matchedAlbum.values().iterator(); it.hasNext();) {
			Album a = (Album) it.next();
			String TempAlbumName = a.getName();
			TempAlbumName = TempAlbumName.toLowerCase();
			if (TempAlbumName.indexOf(key) >= 0) {
				albumList.add(a);
			}
		}
		
		if (albumList.size() > 0) {
			String myPath = absoluteFile.getAbsolutePath();
			int size = albumList.size();
			for (int i=0; i<size; i++) {
				Album a = (Album) albumList.get(i);
				List musics = a.getMusics();
				int size2 = musics.size();
				for (int j=0; j < size2; j++) {
					Music m = (Music) musics.get(j);
					if (isUnderFolder(m.getAbsolutePath(), myPath)) {
						list.add(m);
						continue;
					}
					if (m.isShortcut()) {
						if (isUnderFolder(m.getShortcutPath(), myPath)) {
							list.add(m);
							continue;
						}
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * Album counterpart of the three-mode artist search. A findOption outside 0 to 2 selects no
	 * albums and returns an empty list.
	 */
	public List findMusicsByAlbum(boolean ignoreCase, String keyword, int findOption) {
		List list = new ArrayList();
		if (keyword == null || keyword.length() <= 0) {
			return list;
		}
		if (ignoreCase) {
			keyword = keyword.toLowerCase();
		}
		Map matchedAlbum = server.getAlbums();
		List albumList = new ArrayList();
		Iterator it;
		Album a;
		
		// findOption: 1 = contains, 0 = starts with, 2 = ends with
		if (findOption == 1) {
			for (it=matchedAlbum.values().iterator(); it.hasNext();) {
				a = (Album) it.next();
				String albumName = a.getName();
				if (ignoreCase) {
					albumName = albumName.toLowerCase();
				}
				if (albumName.indexOf(keyword) >= 0) {
					albumList.add(a);
				}
			}
		} else if (findOption == 0) {
			for (it=matchedAlbum.values().iterator(); it.hasNext();) {
				a = (Album) it.next();
				String albumName = a.getName();
				if (ignoreCase) {
					albumName = albumName.toLowerCase();
				}
				if (albumName.startsWith(keyword)) {
					albumList.add(a);
				}
			}
		} else if (findOption == 2) {
			for (it=matchedAlbum.values().iterator(); it.hasNext();) {
				a = (Album) it.next();
				String albumName = a.getName();
				if (ignoreCase) {
					albumName = albumName.toLowerCase();
				}
				if (albumName.endsWith(keyword)) {
					albumList.add(a);
				}
			}
		}
		
		if (albumList.size() > 0) {
			String myPath = absoluteFile.getAbsolutePath();
			int size = albumList.size();
			for (int i=0; i<size; i++) {
				a = (Album) albumList.get(i);
				List musics = a.getMusics();
				int size2 = musics.size();
				for (int j=0; j < size2; j++) {
					Music m = (Music) musics.get(j);
					if (isUnderFolder(m.getAbsolutePath(), myPath)) {
						list.add(m);
						continue;
					}
					if (m.isShortcut()) {
						if (isUnderFolder(m.getShortcutPath(), myPath)) {
							list.add(m);
							continue;
						}
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Genre counterpart of findMusicsByArtist(String). It uses case-insensitive containment and
	 * collects every qualifying track.
	 */
	public List findMusicsByGenre(String keyword) {
		List list = new ArrayList();
		if (keyword == null || keyword.length() <= 0) {
			return list;
		}
	
		String key = keyword.toLowerCase();		// ignore case
		Map matchedGenre = server.getGenres();
		List genreList = new ArrayList();
		for (Iterator it=matchedGenre.values().iterator(); it.hasNext();) {
			Genre g = (Genre) it.next();
			String TempGenreName = g.getName();
			TempGenreName = TempGenreName.toLowerCase();
			if (TempGenreName.indexOf(key) >= 0) {
				genreList.add(g);
			}
		}
		
		if (genreList.size() > 0) {
			String myPath = absoluteFile.getAbsolutePath();
			int size = genreList.size();
			for (int i=0; i<size; i++) {
				Genre a = (Genre) genreList.get(i);
				List musics = a.getMusics();
				int size2 = musics.size();
				for (int j=0; j < size2; j++) {
					Music m = (Music) musics.get(j);
					if (isUnderFolder(m.getAbsolutePath(), myPath)) {
						list.add(m);
						continue;
					}
					if (m.isShortcut()) {
						if (isUnderFolder(m.getShortcutPath(), myPath)) {
							list.add(m);
							continue;
						}
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * Genre counterpart of the three-mode artist search, with the same keyword and findOption
	 * rules.
	 */
	public List findMusicsByGenre(boolean ignoreCase, String keyword, int findOption) {
		List list = new ArrayList();
		if (keyword == null || keyword.length() <= 0) {
			return list;
		}
		if (ignoreCase) {
			keyword = keyword.toLowerCase();
		}
	
		Map matchedGenre = server.getGenres();
		List genreList = new ArrayList();
		Iterator it;
		Genre g;
		
		// findOption: 1 = contains, 0 = starts with, 2 = ends with
		if (findOption == 1) {
			for (it=matchedGenre.values().iterator(); it.hasNext();) {
				g = (Genre) it.next();
				String genreName = g.getName();
				if (ignoreCase) {
					genreName = genreName.toLowerCase();
				}
				if (genreName.indexOf(keyword) >= 0) {
					genreList.add(g);
				}
			}
		} else if (findOption == 0) {
			for (it=matchedGenre.values().iterator(); it.hasNext();) {
				g = (Genre) it.next();
				String genreName = g.getName();
				if (ignoreCase) {
					genreName = genreName.toLowerCase();
				}
				if (genreName.startsWith(keyword)) {
					genreList.add(g);
				}
			}
		} else if (findOption == 2) {
			for (it=matchedGenre.values().iterator(); it.hasNext();) {
				g = (Genre) it.next();
				String genreName = g.getName();
				if (ignoreCase) {
					genreName = genreName.toLowerCase();
				}
				if (genreName.endsWith(keyword)) {
					genreList.add(g);
				}
			}
		}
		
		if (genreList.size() > 0) {
			String myPath = absoluteFile.getAbsolutePath();
			int size = genreList.size();
			for (int i=0; i<size; i++) {
				g = (Genre) genreList.get(i);
				List musics = g.getMusics();
				int size2 = musics.size();
				for (int j=0; j < size2; j++) {
					Music m = (Music) musics.get(j);
					if (isUnderFolder(m.getAbsolutePath(), myPath)) {
						list.add(m);
						continue;
					}
					if (m.isShortcut()) {
						if (isUnderFolder(m.getShortcutPath(), myPath)) {
							list.add(m);
							continue;
						}
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * Tries the server's id lookup first, then this folder's own tracks, then each subcategory
	 * except those named genre, artist or album. A child's result is accepted only when its getId
	 * equals id. A null id, or a miss everywhere, yields the fallback track below instead of null.
	 */
	public Music findMusicByID(String id) {
	    try {
			if (id != null) {
				Music m = server.getMusic(id);
				if (m != null) {
					return m;
				}
				List musics = getMusics();
				for (Iterator it = musics.iterator(); it.hasNext();) {
					m = (Music) it.next();
					String title = m.getId();
					if (title == null) {
						title = "";
					}
					if (title.equals(id)) {
						return m;
					}
					// Moves on to the next entry when an id's first two characters are not a
					// prefix of the requested id. substring(0, 2) throws on an id
					// shorter than two characters; the outer catch then falls through to the
					// placeholder track below.
					if (!id.startsWith(title.substring(0, 2))) {
						continue;
					}
				}
				musics.clear();
				musics = getMusicCategories();
				for (Iterator it = musics.iterator(); it.hasNext();) {
					MusicCategory c = (MusicCategory) it.next();
					if (!c.getName().equals("genre")) {
						if (!c.getName().equals("artist")) {
							if (!c.getName().equals("album")) {
								m = c.findMusicByID(id);
								if (m != null) {
									if (m.getId().equals(id)) {
						    			return m;
					    			}
					    		}
				    		}
			    		}
		    		}
	    		}
    		}
	    } catch (Exception e) {}
	    
		// Fallback track: every field is empty except album, artist and genre. Those carry
		// othersStr as their names, "--" as album and artist ids, and "126" as genre id.
		Map musicbasic = new HashMap();
		musicbasic.put("name", "");
		musicbasic.put("nameid", "");
		musicbasic.put("musicid", "");
		musicbasic.put("title", "");
		musicbasic.put("extension", "");
		musicbasic.put("path", "");
		musicbasic.put("absolutepath", "");
		musicbasic.put("isshortcut", "");
		musicbasic.put("parentcategory", "");
        musicbasic.put("albumname", othersStr);
        musicbasic.put("albumid", "--");
        musicbasic.put("artist", "--");
        musicbasic.put("artistName", othersStr);
        musicbasic.put("year", "");
        musicbasic.put("genre", othersStr);
        musicbasic.put("genreid",  "126");
		
	    return new MusicUnix(musicbasic, server);
	}
	
	/**
	 * Depth-first pre-order walk: each child is followed by all of its descendants. For example,
	 * children [A, B] where A has child A1 give [A, A1, B].
	 */
	public List getAllMusicCategories() {
		ArrayList all = new ArrayList();
		for (Iterator it = getMusicCategories().iterator(); it.hasNext();) {
			MusicCategory mc = (MusicCategory) it.next();
			all.add(mc);
			all.addAll(mc.getAllMusicCategories());
		}
		return all;
	}
	
	/**
	 * First looks for a direct child whose name equals id. Failing that, it descends only into
	 * children whose name is a prefix of id; for example, id "rock%20live" is searched under a
	 * child named "rock". A miss returns a new empty MusicCategoryUnix, never null.
	 */
	public MusicCategory findMusicCategoryByID(String id) {
		if (id != null) {
			List musics = getMusicCategories();
			for (Iterator it = musics.iterator(); it.hasNext();) {
				MusicCategory m = (MusicCategory) it.next();
				String title = m.getName();
				if (title == null) {
					title = "";
				}
				if (title.equals(id)) {
					return m;
				}
			}
			for (int i = 0,size = musics.size(); i < size; i++) {
				MusicCategory mc = (MusicCategory) musics.get(i);
				if (id.startsWith(mc.getName())) {
					MusicCategory temp = mc.findMusicCategoryByID(id);
					if (temp != null && temp.getName().equals(id))
						return mc.findMusicCategoryByID(id);
				}
			}
		}
		return new MusicCategoryUnix();
	}

	/**
	 * Reads the configured watch-folder paths. Entries named with the "<extra-wf>" prefix are
	 * always taken, while the rest are taken only when watch folders are enabled. Each path is
	 * re-decoded through encodeString and then URL-decoded as UTF-16. An exception returns
	 * whatever was collected before it, still sorted.
	 */
	private ArrayList getMusicPath() {
		ArrayList musicPath = new ArrayList();
		try {
			HashMap musicPathHsmp = ConfigLoader.getConfig().getMusicWFPath();
			if (musicPathHsmp != null && musicPathHsmp.size() > 0) {
				for (Iterator it = musicPathHsmp.keySet().iterator(); it.hasNext();) {
					String name = (String) it.next();
					String dir = (String) musicPathHsmp.get(name);
					HashMap<String, String> hsmp = new HashMap<String, String>();
					if (name.startsWith("<extra-wf>")) {
						String dir2 = URLDecoder.decode(encodeString(dir), "UTF-16");
						hsmp.put("name", name);
						hsmp.put("path", dir2);
						// Extra watch folders whose path lacks the marker text get a fixed display
						// title, which later overrides the folder name.
						if (dir2.indexOf("AVeL Link") < 0)
							hsmp.put("extrawftitle", "Music@MediaSink");
						musicPath.add(hsmp);
					} else {
						if (getWFEnabled()) {
							String dir2 = URLDecoder.decode(encodeString(dir), "UTF-16");
							hsmp.put("name", name);
							hsmp.put("path", dir2);
							musicPath.add(hsmp);
						}
					}
				}
			}
		} catch (Exception e) {}
		if (musicPath.size() > 0) {
			// Orders entries by the last path component using String.compareTo, which compares
			// char codes. So "Zed" sorts before "apple".
			Collections.sort(musicPath, new Comparator() {
				public int compare(Object file1, Object file2) {
					File f1 = new File((String)((HashMap)file1).get("path"));
					File f2 = new File((String)((HashMap)file2).get("path"));
					String s1 = f1.getName();
					String s2 = f2.getName();
					if (s1 == null) {
						s1 = "";
					}
					if (s2 == null) {
						s2 = "";
					}
					return s1.compareTo(s2);
				}
			});
		}
		return musicPath;
	}
	
	/**
	 * Any failure reading the configuration counts as disabled.
	 */
	private boolean getWFEnabled() {
		try {
			return ConfigLoader.getConfig().getMusicWFEnabled();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * While the init task is unfinished, it polls every 2 seconds and then returns the cache
	 * without a timestamp check. Otherwise, a changed folder timestamp triggers clean, a full
	 * re-init and a watch-folder refresh. The timestamp is captured before that work, so a change
	 * made during the rescan still differs on the next call.
	 */
	private ArrayList getMusicFiles(File dir, String urlroot) {
		ArrayList list = new ArrayList();
	    try {
	    	if (!MusicServerUnix.routine.isInitTaskFinish()) {
	            while (true) {
	                if (MusicServerUnix.routine.isInitTaskFinish()) {
	                    break;
	                }
	                try {
	                    Thread.sleep(2000);
	                } catch (Exception e) {
	                }
	            }
	        } else if (lastModified != dir.lastModified()) {
                long scanModified = dir.lastModified();
                clean();
                MusicServerUnix.routine.runInit();
                server.refreshWF(false);
                lastModified = scanModified;
            }
	    } catch (Exception e) {}
	    // Returns a copy, so callers may sort, shuffle or clear it freely.
	    list.addAll(musicAL);
	    return list;
	}

	/**
	 * Follows the same wait-and-rescan rule as getMusicFiles. When the timestamp is unchanged it
	 * still runs clean, so every subfolder listing drops tracks and subfolders that no longer
	 * exist on disk. The local map shadows the field and receives a copy of it.
	 */
	private Map getMusicFolders(File absoluteFile, String urlroot) {
	    HashMap musicCatHsmp = new HashMap();
	    try {
	    	if (!MusicServerUnix.routine.isInitTaskFinish()) {
	            while (true) {
	                if (MusicServerUnix.routine.isInitTaskFinish()) {
	                    break;
	                }
	                try {
	                    Thread.sleep(2000);
	                } catch (Exception e) {
	                }
	            }
	        } else if (lastModified != absoluteFile.lastModified()) {
                long scanModified = absoluteFile.lastModified();
                clean();
                MusicServerUnix.routine.runInit();
                server.refreshWF(false);
                lastModified = scanModified;
            } else {
                clean();
            }
	    } catch (Exception e) {}
	    musicCatHsmp.putAll(this.musicCatHsmp);
	    return musicCatHsmp;
	}
    
    /**
     * Keeps the surviving tracks in their original order. Each track whose file is gone is removed
     * by id from its album, genre and artist, and its nameid is freed in tempMusic. Subcategories
     * whose path no longer exists are dropped as well.
     */
    private void clean() {
        try {
            ArrayList arraylist = new ArrayList();
            int i = musicAL.size();
            for (int j = 0; j < i; j++) {
                Music m = (Music) musicAL.get(j);
                if (m.getMusicFile().exists()) {
                    arraylist.add(m);
                } else {
                	Album album = server.getAlbum(m.getAlbumID());
					if (album != null) {
						album.removeMusic(m.getId());
					}
					Genre genre = server.getGenre(m.getGenreID());
					if (genre != null) {
						genre.removeMusic(m.getId());
					}
					Artist artist = server.getArtist(m.getArtistID());
					if (artist != null) {
						artist.removeMusic(m.getId());
					}
					tempMusic.remove(m.get("nameid"));
                }
            }
            // Rebuilding the list in place keeps the same musicAL object.
            musicAL.clear();
            musicAL.addAll(arraylist);
            
            HashMap hsmp = new HashMap();
    		for (Iterator it=musicCatHsmp.values().iterator(); it.hasNext();) {
    			MusicCategory mc = (MusicCategory) it.next();
    			if (new File(mc.getAbsolutePath()).exists()) {
    				hsmp.put(mc.getName(), mc);
    			}
    		}
    		musicCatHsmp.clear();
    		musicCatHsmp.putAll(hsmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds watch-folder categories, but only on the main category; any other category gets an
     * empty map. The server's music watch folders are refreshed before its context map is read. A
     * folder becomes a category only when it has a non-empty link and is still a directory.
     */
    private HashMap getWFCategories() {
		HashMap cHsmp = new HashMap();
		if (server.mainmusiccat.getName().equals(getName())) {
			try {
				ArrayList musicPath = getMusicPath();
				int size = musicPath.size();
				if (size > 0) {
					TomcatServer.getInstance().refreshMusicWF();
					for (int i = 0; i < size; i++) {
						HashMap hsmp = (HashMap) musicPath.get(i);
						String name = (String) hsmp.get("name");
						String pathStr = (String) hsmp.get("path");
						File path = new File(pathStr);
						String extratitle = null;
						if (hsmp.containsKey("extrawftitle"))
							extratitle = (String) hsmp.get("extrawftitle");
						// The default title is the last path segment. A root path has an empty
						// name, so its full path is used instead.
						String title = path.getName();
						if (path.getParentFile() == null) {
							title = path.getAbsolutePath();
						}
						// Applies the same '+' to "%20" rewrite as the directory constructor. The
						// resulting nameStr is not used further down this method.
						String nameStr = title;
						try {
							nameStr = URLEncoder.encode(nameStr, "UTF-8");
							String str = "";
							for (int j = 0; j < nameStr.length(); j++) {
								if (nameStr.charAt(j) == '+') {
									str += "%20";
								} else {
									str += nameStr.charAt(j);
								}
							}
							nameStr = str;
						} catch (Exception e) {
                            e.printStackTrace();
                        }

						String link = "";
						HashMap hs = TomcatServer.getInstance().getMusicContext();
						// Finds the link whose key equals the configured entry name; it stays ""
						// when there is none.
						for (Iterator it = hs.keySet().iterator(); it.hasNext();) {
							String key = (String) it.next();
							if (name.equals(key)) {
								link = (String) hs.get(key);
								break;
							}
						}
						
						if (!link.equals("") && path.isDirectory()) {
							String order = "";
							if (extratitle == null) {
								// Without a fixed extra title, a root path takes the system
								// display name, or the absolute path if that lookup throws. Any
								// other path takes its folder name.
								if (path.getParentFile() == null) {
									FileSystemView fsv = FileSystemView.getFileSystemView();
							        try {
							            title = fsv.getSystemDisplayName(path);
							        } catch (Exception e) {
							            title = path.getAbsolutePath();
							        }
								} else {
									title = path.getName();
								}
							}
							if (extratitle != null)
								title = extratitle;
							
							HashMap category = new HashMap();
							// The key and category name drop the link's first character, so a link
							// "/abc" gives the name "abc".
							category.put("name", link.substring(1));
							category.put("title", title);
							category.put("absolutepath", path.getAbsolutePath());
							category.put("isplaylist", "false");
							category.put("iswatchfolder", "true");
							category.put("isshortcut", "false");
							category.put("parentcategory", "");
							
							MusicCategoryUnixWF mCat = new MusicCategoryUnixWF(link.substring(1), mFilter, category, null, server);
							cHsmp.put(link.substring(1), mCat);
						}
					}
				}
            } catch (Exception e) {
            	if (log.isErrorEnabled()) log.error("[getWFCategories()]", e);
            }
		}
	    return cHsmp;
	}
	
	/**
	 * Always empty here, so the server-prepending step in getMusicCategories adds nothing.
	 */
	private HashMap getUPnPAVMediaServers() {
	    HashMap cHsmp = new HashMap();
	    return cHsmp;
	}
    
    /**
     * Re-encodes a string read as ISO-8859-1 into encodeType. If the conversion fails, the input
     * is returned unchanged and the error is logged.
     */
    private String encodeString(String stringChk) {
        String str = stringChk;
        try {
            str = new String(stringChk.getBytes("iso-8859-1"), encodeType);
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("[encodeString]", e);
        }
        return str;
    }
    
    /**
     * File-name filter that accepts exactly one name: the one given to the constructor, or
     * "index.html" when none is given.
     */
    class CustomPageFilter implements FilenameFilter {

	    String _file;

	    public CustomPageFilter() {
	    }

	    public CustomPageFilter(String s) {
			_file = s;
	    }
	    
	    /**
	     * The match is exact and case-sensitive, and the directory argument is ignored.
	     */
	    public boolean accept(File dir, String name) {
			if (_file == null) {
			    if (name.equals("index.html")) {
			    	return true;
			    } else {
			    	return false;
			    }
			} else {
			    if (name.equals(_file)) {
			    	return true;
			    } else {
			    	return false;
			    }
			}
	    }
	}

}
