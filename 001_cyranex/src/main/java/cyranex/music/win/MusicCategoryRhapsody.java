/*
 * Presents the folders and tracks of a UPnP AV media server as a browsable and searchable music
 * category tree. A root node wraps the MediaServer, and each child node wraps one MediaCategory.
 * Nothing is cached: getMusicFiles and getMusicFolders rebuild wrapper objects from the media
 * objects on every call and register each one with the shared MusicServer. Every lookup asks that
 * server first and only then walks the freshly built lists. Most searches recurse into child
 * categories, sort with the shared comparator, and return a new list that the caller may modify
 * freely.
 */
package cyranex.music.win;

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

import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.music.unix.MusicUnix;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;
import cyranex.myihome.upnpav.MediaServer;

public class MusicCategoryRhapsody extends MusicCategory {
	private static Log log = LogFactory.getLog(MusicCategoryRhapsody.class);

	/**
	 * Registry shared by every node of one tree; lookups ask it first, and each wrapped track and
	 * category is added to it as the lists are rebuilt.
	 */
	private MusicServer server;
	private MusicComparator mComparator = new MusicComparator();
	/**
	 * Null on the root node; getMusicFiles and getMusicFolders use this to tell the root from a
	 * child node.
	 */
	private MediaCategory mediaCat;
	/**
	 * Set only by the server-level constructor; getMusicFolders reads top-level categories from it
	 * when mediaCat is null.
	 */
	private MediaServer _mediaServer;

	/**
	 * String attributes read by get(), getName() and getTitle(); each constructor fills the same
	 * six keys.
	 */
	private Map attrs;
	private File absoluteFile;
	/**
	 * Set only by the child constructor and returned by getMusicCategoryParent; null here also
	 * turns on the top-level title filter in getMusicFolders.
	 */
	private MusicCategoryRhapsody parentCat;
	private boolean isMaster = false;

	/**
	 * Leaves server, mediaCat and _mediaServer null. getMusicFolders then fails inside its try
	 * block and returns an empty list, and lookups that call server directly throw.
	 */
	public MusicCategoryRhapsody() {
		attrs = new HashMap();
		attrs.put("name", "");
		attrs.put("title", "");
		attrs.put("absolutepath", "");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
	}
	
	/**
	 * Root node: its name and title come from the media server, and with mediaCat left null it
	 * lists the server's top-level categories and has no tracks of its own.
	 */
	public MusicCategoryRhapsody(MediaServer mediaServer, MusicServer server) {
		_mediaServer = mediaServer;
		this.server = server;
		attrs = new HashMap();
		attrs.put("name", _mediaServer.getID());
		attrs.put("title", _mediaServer.getName());
		attrs.put("absolutepath", "");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
	}

	/**
	 * Child node for one server category; the owning node passes itself as parentCat so that
	 * getMusicCategoryParent can walk upward.
	 */
	public MusicCategoryRhapsody(MediaCategory cat, MusicCategoryRhapsody parentCat, MusicServer server) {
		attrs = new HashMap();
		attrs.put("name", cat.getID());
		attrs.put("title", cat.getTitle());
		attrs.put("absolutepath", "");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
		
		this.parentCat = parentCat;
		mediaCat = cat;
		this.server = server;
	}

	/**
	 * Contents are read from the media server on each request, so adding items here has no effect.
	 */
	public void addMusic(Music music) {
		// nothing to do
	}

	public void addMusicCategory(MusicCategory music) {
		// nothing to do
	}

	/**
	 * The catch only handles a non-String value; a missing key returns null.
	 */
	public String getName() {
		try {
			return (String) attrs.get("name");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns an empty string while absoluteFile is null.
	 */
	public String getAbsolutePath() {
		return (absoluteFile == null) ? "" : absoluteFile.getAbsolutePath();
	}

	public String getTitle() {
		try {
			return (String) attrs.get("title");
		} catch (Exception e) {
			return "";
		}
	}

	public boolean isCustomApp() {
		return false;
	}

	public String getPath() {
		return null;
	}

	/**
	 * Unknown attribute names return null from the map, not an empty string.
	 */
	public String get(String name) {
		try {
			return (String) attrs.get(name);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Searches only this category's own tracks after asking the server, with no descent into
	 * subfolders; findMusicByID is the recursive variant.
	 */
	public Music getMusic(String id) {
		if (id != null) {
			// try the server first
			Music s = server.getMusic(id);
			if (s != null) return s;

			// Rebuilding the list also registers every track with the server, so a later server
			// lookup for these ids can succeed without this fallback.
			List musics = getMusicFiles();
			Iterator i = musics.iterator();
			while (i.hasNext()) {
				Music m = (Music) i.next();
				String mid = m.getId();
				if (mid == null) mid = "";
				if (mid.equals(id)) {
					return m;
				}
			}
		}
		return null;
	}

	public List getMusics() {
		return getMusicFiles();
	}

	public List getMusics(boolean available) {
		return getMusics();
	}

	/**
	 * The list is a fresh copy, so sorting it leaves no stored order behind; each track's index
	 * becomes its sorted position, for example three tracks get 0, 1 and 2.
	 */
	public List getSortedMusics() {
		List musics = getMusics();
		Collections.sort(musics, mComparator);
		int k = musics.size();
		for (int i = 0; i < k; i++) {
			Music m = (Music) musics.get(i);
			m.setIndex(i);
		}
		return musics;
	}

	/**
	 * Indices follow the shuffled order, so consecutive calls give the same tracks different
	 * indices.
	 */
	public List getRandomMusics() {
		List musics = getMusics();
		Collections.shuffle(musics);
		int k = musics.size();
		for (int i = 0; i < k; i++) {
			Music m = (Music) musics.get(i);
			m.setIndex(i);
		}
		return musics;
	}

	public List getRandomMusics(boolean available) {
		return getRandomMusics();
	}

	/**
	 * Asks the server first and then looks only at direct child folders, comparing by name (the
	 * category id), not by title.
	 */
	public MusicCategory getMusicCategory(String name) {
		if (name != null) {
			// try the server first
			MusicCategory s = server.getMusicCategory(name);
			if (s != null) return s;

			// Building the folder list registers each child with the server as a side effect.
			List list = getMusicFolders();
			Iterator i = list.iterator();
			while (i.hasNext()) {
				MusicCategory s2 = (MusicCategory) i.next();
				if (s2 != null) {
					if (s2.getName().equals(name)) {
						return s2;
					}
				}
			}
		}
		return null;
	}

	public List getMusicCategories() {
		return getMusicFolders();
	}

	public List getSortedMusicCategories() {
		return getMusicFolders();
	}

	public MusicCategory getMusicCategoryParent() {
		return parentCat;
	}

	/**
	 * Match mode 1 means contains, 0 starts with and 2 ends with; any other value matches nothing
	 * here but still searches the subcategories. A null keyword gives an empty list, and an empty
	 * keyword matches every album in all three modes.
	 */
	public List findAlbums(boolean ignoreCase, String keyword, int matchMode) {
		List albums = new ArrayList();
		Set set = new HashSet();
		if (keyword != null) {
			if (ignoreCase) keyword = keyword.toLowerCase();
			List musics = getMusics();
			// With ignoreCase, only the album name is lowercased before comparing; the keyword was
			// lowercased above.
			if (matchMode == 1) { // contains
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getAlbumName();
					if (ignoreCase) 
						text = text.toLowerCase();
					int k = text.indexOf(keyword);
					if (k >= 0) {
						String id = music.getAlbumID();
						// The set removes duplicate album ids among this category's own tracks, so
						// an album shared by ten tracks is added once; lists from subcategories
						// are appended without this check.
						if (!set.contains(id)) {
							set.add(id);
							albums.add(server.getAlbum(id));
						}
					}
				}
			} else if (matchMode == 0) { // starts with
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getAlbumName();
					if (ignoreCase) 
						text = text.toLowerCase();
					if (text.startsWith(keyword)) {
						String id = music.getAlbumID();
						if (!set.contains(id)) {
							set.add(id);
							albums.add(server.getAlbum(id));
						}
					}
				}
			} else if (matchMode == 2) { // ends with
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getAlbumName();
					if (ignoreCase) 
						text = text.toLowerCase();
					if (text.endsWith(keyword)) {
						String id = music.getAlbumID();
						if (!set.contains(id)) {
							set.add(id);
							albums.add(server.getAlbum(id));
						}
					}
				}
			}

			// Empties only the throwaway copy built by getMusics; no stored state is affected.
			musics.clear();

			// Each child receives the keyword after it may have been lowercased; with ignoreCase
			// the child lowercases it again, which leaves it unchanged.
			List list = getMusicCategories();
			Iterator j = list.iterator();
			while (j.hasNext()) {
				MusicCategory mCat = (MusicCategory) j.next();
				albums.addAll(mCat.findAlbums(ignoreCase, keyword, matchMode));
			}
			// One sort of the combined own and subcategory results, so the final order does not
			// depend on tree depth.
			Collections.sort(albums, mComparator);
		}
		return albums;
	}

	/**
	 * Works like findAlbums on the artist name and artist id, except that an empty keyword returns
	 * an empty list.
	 */
	public List findArtists(boolean ignoreCase, String keyword, int matchMode) {
		List artists = new ArrayList();
		Set set = new HashSet();
		// Unlike findAlbums and findGenres, an empty keyword is rejected here.
		if (keyword != null && keyword.length() > 0) {
			if (ignoreCase) keyword = keyword.toLowerCase();
			List musics = getMusics();
			if (matchMode == 1) { // contains
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getArtist();
					if (ignoreCase) 
						text = text.toLowerCase();
					int k = text.indexOf(keyword);
					if (k >= 0) {
						String id = music.getArtistID();
						if (!set.contains(id)) {
							set.add(id);
							artists.add(server.getArtist(id));
						}
					}
				}
			} else if (matchMode == 0) { // starts with
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getArtist();
					if (ignoreCase) 
						text = text.toLowerCase();
					if (text.startsWith(keyword)) {
						String id = music.getArtistID();
						if (!set.contains(id)) {
							set.add(id);
							artists.add(server.getArtist(id));
						}
					}
				}
			} else if (matchMode == 2) { // ends with
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getArtist();
					if (ignoreCase) 
						text = text.toLowerCase();
					if (text.endsWith(keyword)) {
						String id = music.getArtistID();
						if (!set.contains(id)) {
							set.add(id);
							artists.add(server.getArtist(id));
						}
					}
				}
			}

			musics.clear();

			List list = getMusicCategories();
			Iterator j = list.iterator();
			while (j.hasNext()) {
				MusicCategory mCat = (MusicCategory) j.next();
				artists.addAll(mCat.findArtists(ignoreCase, keyword, matchMode));
			}
			Collections.sort(artists, mComparator);
		}
		return artists;
	}

	/**
	 * Works like findAlbums on the genre name and genre id; an empty keyword matches every genre.
	 */
	public List findGenres(boolean ignoreCase, String keyword, int matchMode) {
		List genres = new ArrayList();
		Set set = new HashSet();
		if (keyword != null) {
			if (ignoreCase) keyword = keyword.toLowerCase();
			List musics = getMusics();
			if (matchMode == 1) { // contains
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getGenre();
					if (ignoreCase) 
						text = text.toLowerCase();
					int k = text.indexOf(keyword);
					if (k >= 0) {
						String id = music.getGenreID();
						if (!set.contains(id)) {
							set.add(id);
							genres.add(server.getGenre(id));
						}
					}
				}
			} else if (matchMode == 0) { // starts with
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getGenre();
					if (ignoreCase) 
						text = text.toLowerCase();
					if (text.startsWith(keyword)) {
						String id = music.getGenreID();
						if (!set.contains(id)) {
							set.add(id);
							genres.add(server.getGenre(id));
						}
					}
				}
			} else if (matchMode == 2) { // ends with
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getGenre();
					if (ignoreCase) 
						text = text.toLowerCase();
					if (text.endsWith(keyword)) {
						String id = music.getGenreID();
						if (!set.contains(id)) {
							set.add(id);
							genres.add(server.getGenre(id));
						}
					}
				}
			}

			musics.clear();

			List list = getMusicCategories();
			Iterator j = list.iterator();
			while (j.hasNext()) {
				MusicCategory mCat = (MusicCategory) j.next();
				genres.addAll(mCat.findGenres(ignoreCase, keyword, matchMode));
			}
			Collections.sort(genres, mComparator);
		}
		return genres;
	}

	/**
	 * The keyword is compared, ignoring case, against the id and title. Only this category's own
	 * tracks are searched, with no recursion.
	 * Duplicate ids are dropped, and indices are set to positions in match order, for example
	 * three hits get 0, 1 and 2.
	 */
	public List findMusics(String keyword) {
		List musics2 = new ArrayList();
		List musics = getMusics();
		HashMap cache = new HashMap();
		int k = musics.size();
		for (int i = 0; i < k; i++) {
			Music music = (Music) musics.get(i);
			boolean found = false;
			if (music.getId().toLowerCase().indexOf(keyword.toLowerCase()) >= 0) {
				found = true;
			} else if (music.getTitle().toLowerCase().indexOf(keyword.toLowerCase()) >= 0) {
				found = true;
			}
			if (found) {
				String id = music.getId();
				if (!cache.containsKey(id)) {
					cache.put(id, "");
					musics2.add(music);
				}
			}
		}
		k = musics2.size();
		for (int i=0; i<k; i++) {
			Music m = (Music) musics2.get(i);
			m.setIndex(i);
		}
		return musics2;
	}

	/**
	 * Always case-insensitive contains on the title, with a null title treated as empty; recurses
	 * into every subcategory and sorts the combined list but leaves track indices untouched.
	 */
	public List findMusicsByTitle(String keyword) {
		List list = new ArrayList();
		Set set = new HashSet();
		if (keyword != null) {
			keyword = keyword.toLowerCase();
			List musics = getMusics();
			Iterator i = musics.iterator();
			while (i.hasNext()) {
				Music music = (Music) i.next();
				String title = music.getTitle();
				// A null title becomes empty, so it matches only an empty keyword.
				if (title == null) title = "";
				if (title.toLowerCase().indexOf(keyword) >= 0) {
					String id = music.getId();
					if (!set.contains(id)) {
						set.add(id);
						list.add(music);
					}
				}
			}	

			musics.clear();

			List list2 = getMusicCategories();
			Iterator j = list2.iterator();
			while (j.hasNext()) {
				MusicCategory mCat = (MusicCategory) j.next();
				list.addAll(mCat.findMusicsByTitle(keyword));
			}
			Collections.sort(list, mComparator);
		}
		return list;
	}

	/**
	 * For example, keyword "Love" with ignoreCase becomes "love": title "Lovesong" matches modes 0
	 * and 1 but not 2. Results are not deduplicated, and the final indices give each track's
	 * position after sorting.
	 */
	public List findMusicsByTitle(boolean ignoreCase, String keyword, int matchMode) {
		List musics = new ArrayList();
		// Null or empty keywords return at once, so no folder is built and no track is registered.
		if (keyword == null || keyword.length() == 0) {
			return musics;
		}
		try {
			if (ignoreCase) keyword = keyword.toLowerCase();
			List list = getMusics();
			if (matchMode == 1) { // contains
				// Walks the list from the end; the order collected here does not matter because
				// the list is sorted afterwards.
				for (int i = list.size()-1; i >= 0; i--) {
					Music m = (Music) list.get(i);
					String title = m.getTitle();
					if (ignoreCase && title != null) title = title.toLowerCase();
					if (title != null) {
						if (title.indexOf(keyword) >= 0) {
							musics.add(m);
						}
					}
				}
			} else if (matchMode == 0) { // starts with
				for (int i = list.size()-1; i >= 0; i--) {
					Music m = (Music) list.get(i);
					String title = m.getTitle();
					if (ignoreCase && title != null) title = title.toLowerCase();
					if (title != null) {
						if (title.startsWith(keyword)) {
							musics.add(m);
						}
					}
				}
			} else if (matchMode == 2) { // ends with
				for (int i = list.size()-1; i >= 0; i--) {
					Music m = (Music) list.get(i);
					String title = m.getTitle();
					if (ignoreCase && title != null) title = title.toLowerCase();
					if (title != null) {
						if (title.endsWith(keyword)) {
							musics.add(m);
						}
					}
				}
			}

			list.clear();

			// A failure in a subcategory search is logged here and the tracks gathered so far
			// still get sorted and indexed below.
			List mCats = getMusicCategories();
			try {
				for (Iterator i = mCats.iterator(); i.hasNext();) {
					MusicCategory cat = (MusicCategory) i.next();
					if (!cat.isWatchFolder()) {
						// Subcategories that are watch folders, or whose name (id) is "genre",
						// "artist" or "album", are skipped.
						if (!cat.getName().equals("genre") && !cat.getName().equals("artist") && !cat.getName().equals("album")) {
							musics.addAll(cat.findMusicsByTitle(ignoreCase, keyword, matchMode));
						}
					}
				}
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("[findMusicsByTitle()]", e);
				}
			}

			Collections.sort(musics, mComparator);
			int k = musics.size();
			for (int i=0; i<k; i++) {
				Music m = (Music) musics.get(i);
				m.setIndex(i);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[findMusicsByTitle()]", e);
			}
		}
		return musics;
	}

	/**
	 * Same pattern as findMusicsByTitle(String) on the artist name: lowercase contains,
	 * deduplicated by track id within this category, recursive, then sorted.
	 */
	public List findMusicsByArtist(String keyword) {
		List list = new ArrayList();
		Set set = new HashSet();
		if (keyword != null) {
			keyword = keyword.toLowerCase();
			List musics = getMusics();
			Iterator i = musics.iterator();
			while (i.hasNext()) {
				Music music = (Music) i.next();
				String artist = music.getArtist();
				if (artist == null) artist = "";
				if (artist.toLowerCase().indexOf(keyword) >= 0) {
					String id = music.getId();
					if (!set.contains(id)) {
						set.add(id);
						list.add(music);
					}
				}
			}	

			musics.clear();

			List list2 = getMusicCategories();
			Iterator j = list2.iterator();
			while (j.hasNext()) {
				MusicCategory mCat = (MusicCategory) j.next();
				list.addAll(mCat.findMusicsByArtist(keyword));
			}
			Collections.sort(list, mComparator);
		}
		return list;
	}

	/**
	 * Same three match modes as findAlbums, but it returns tracks deduplicated by track id; an
	 * empty keyword returns an empty list.
	 */
	public List findMusicsByArtist(boolean ignoreCase, String keyword, int matchMode) {
		List list = new ArrayList();
		Set set = new HashSet();
		if (keyword != null && keyword.length() > 0) {
			if (ignoreCase) keyword = keyword.toLowerCase();
			List musics = getMusics();
			if (matchMode == 1) { // contains
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getArtist();
					if (ignoreCase) 
						text = text.toLowerCase();
					int k = text.indexOf(keyword);
					if (k >= 0) {
						String id = music.getId();
						if (!set.contains(id)) {
							set.add(id);
							list.add(music);
						}
					}
				}
			} else if (matchMode == 0) { // starts with
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getArtist();
					if (ignoreCase) 
						text = text.toLowerCase();
					if (text.startsWith(keyword)) {
						String id = music.getId();
						if (!set.contains(id)) {
							set.add(id);
							list.add(music);
						}
					}
				}
			} else if (matchMode == 2) { // ends with
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getArtist();
					if (ignoreCase) 
						text = text.toLowerCase();
					if (text.endsWith(keyword)) {
						String id = music.getId();
						if (!set.contains(id)) {
							set.add(id);
							list.add(music);
						}
					}
				}
			}

			musics.clear();

			List list2 = getMusicCategories();
			Iterator j = list2.iterator();
			while (j.hasNext()) {
				MusicCategory mCat = (MusicCategory) j.next();
				list.addAll(mCat.findMusicsByArtist(ignoreCase, keyword, matchMode));
			}
			Collections.sort(list, mComparator);
		}
		return list;
	}

	/**
	 * Lowercase contains on the album name with null treated as empty; recursive and sorted,
	 * without index updates.
	 */
	public List findMusicsByAlbum(String keyword) {
		List list = new ArrayList();
		Set set = new HashSet();
		if (keyword != null) {
			keyword = keyword.toLowerCase();
			List musics = getMusics();
			Iterator i = musics.iterator();
			while (i.hasNext()) {
				Music music = (Music) i.next();
				String album = music.getAlbumName();
				if (album == null) album = "";
				if (album.toLowerCase().indexOf(keyword) >= 0) {
					String id = music.getId();
					if (!set.contains(id)) {
						set.add(id);
						list.add(music);
					}
				}
			}	

			musics.clear();

			List list2 = getMusicCategories();
			Iterator j = list2.iterator();
			while (j.hasNext()) {
				MusicCategory mCat = (MusicCategory) j.next();
				list.addAll(mCat.findMusicsByAlbum(keyword));
			}
			Collections.sort(list, mComparator);
		}
		return list;
	}

	/**
	 * Match-mode variant on the album name that returns tracks; an empty keyword matches every
	 * track.
	 */
	public List findMusicsByAlbum(boolean ignoreCase, String keyword, int matchMode) {
		List list = new ArrayList();
		Set set = new HashSet();
		if (keyword != null) {
			if (ignoreCase) keyword = keyword.toLowerCase();
			List musics = getMusics();
			if (matchMode == 1) { // contains
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getAlbumName();
					if (ignoreCase) 
						text = text.toLowerCase();
					int k = text.indexOf(keyword);
					if (k >= 0) {
						String id = music.getId();
						if (!set.contains(id)) {
							set.add(id);
							list.add(music);
						}
					}
				}
			} else if (matchMode == 0) { // starts with
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getAlbumName();
					if (ignoreCase) 
						text = text.toLowerCase();
					if (text.startsWith(keyword)) {
						String id = music.getId();
						if (!set.contains(id)) {
							set.add(id);
							list.add(music);
						}
					}
				}
			} else if (matchMode == 2) { // ends with
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getAlbumName();
					if (ignoreCase) 
						text = text.toLowerCase();
					if (text.endsWith(keyword)) {
						String id = music.getId();
						if (!set.contains(id)) {
							set.add(id);
							list.add(music);
						}
					}
				}
			}

			musics.clear();

			List list2 = getMusicCategories();
			Iterator j = list2.iterator();
			while (j.hasNext()) {
				MusicCategory mCat = (MusicCategory) j.next();
				list.addAll(mCat.findMusicsByAlbum(ignoreCase, keyword, matchMode));
			}
			Collections.sort(list, mComparator);
		}
		return list;
	}

	/**
	 * Lowercase contains on the genre name with null treated as empty; recursive and sorted,
	 * without index updates.
	 */
	public List findMusicsByGenre(String keyword) {
		List list = new ArrayList();
		Set set = new HashSet();
		if (keyword != null) {
			keyword = keyword.toLowerCase();
			List musics = getMusics();
			Iterator i = musics.iterator();
			while (i.hasNext()) {
				Music music = (Music) i.next();
				String genre = music.getGenre();
				if (genre == null) genre = "";
				if (genre.toLowerCase().indexOf(keyword) >= 0) {
					String id = music.getId();
					if (!set.contains(id)) {
						set.add(id);
						list.add(music);
					}
				}
			}	

			musics.clear();

			List list2 = getMusicCategories();
			Iterator j = list2.iterator();
			while (j.hasNext()) {
				MusicCategory mCat = (MusicCategory) j.next();
				list.addAll(mCat.findMusicsByGenre(keyword));
			}
			Collections.sort(list, mComparator);
		}
		return list;
	}

	/**
	 * Match-mode variant on the genre name that returns tracks; an empty keyword matches every
	 * track.
	 */
	public List findMusicsByGenre(boolean ignoreCase, String keyword, int matchMode) {
		List list = new ArrayList();
		Set set = new HashSet();
		if (keyword != null) {
			if (ignoreCase) keyword = keyword.toLowerCase();
			List musics = getMusics();
			if (matchMode == 1) { // contains
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getGenre();
					if (ignoreCase) 
						text = text.toLowerCase();
					int k = text.indexOf(keyword);
					if (k >= 0) {
						String id = music.getId();
						if (!set.contains(id)) {
							set.add(id);
							list.add(music);
						}
					}
				}
			} else if (matchMode == 0) { // starts with
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getGenre();
					if (ignoreCase) 
						text = text.toLowerCase();
					if (text.startsWith(keyword)) {
						String id = music.getId();
						if (!set.contains(id)) {
							set.add(id);
							list.add(music);
						}
					}
				}
			} else if (matchMode == 2) { // ends with
				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					String text = music.getGenre();
					if (ignoreCase) 
						text = text.toLowerCase();
					if (text.endsWith(keyword)) {
						String id = music.getId();
						if (!set.contains(id)) {
							set.add(id);
							list.add(music);
						}
					}
				}
			}

			musics.clear();

			List list2 = getMusicCategories();
			Iterator j = list2.iterator();
			while (j.hasNext()) {
				MusicCategory mCat = (MusicCategory) j.next();
				list.addAll(mCat.findMusicsByGenre(ignoreCase, keyword, matchMode));
			}
			Collections.sort(list, mComparator);
		}
		return list;
	}

	/**
	 * Order of search is the server, then this category's tracks, then each subfolder depth-first;
	 * the first match wins.
	 */
	public Music findMusicByID(String id) {
		if (id != null) {
			// try the server first
			Music m = server.getMusic(id);
			if (m != null) return m;

			List list = getMusicFiles();
			Iterator items = list.iterator();
			while (items.hasNext()) {
				Music m2 = (Music) items.next();
				String mid = m2.getId();
				if (mid == null) mid = "";
				if (mid.equals(id)) {
					return m2;
				}
			}

			// Rebuilding the tracks above has already registered them, so only subfolders remain
			// to search at this point.
			List folders = getMusicFolders();
			for (Iterator iterator = folders.iterator(); iterator.hasNext();) {
				MusicCategory folder = (MusicCategory) iterator.next();
				Music m2 = folder.findMusicByID(id);
				// A result from a subfolder is accepted only if its id equals the requested id
				// exactly.
				if (m2 != null && m2.getId().equals(id)) {
					return m2;
				}
			}
		}
		return null;
	}

	/**
	 * Asks the server, then walks depth-first: each child is tested by name, and then its whole
	 * subtree is searched before the next sibling.
	 */
	public MusicCategory findMusicCategoryByID(String id) {
		if (id != null) {
			// try the server first
			MusicCategory cat = server.getMusicCategory(id);
			if (cat != null) return cat;

			List list = getMusicFolders();
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				MusicCategory m3, m2 = (MusicCategory) iterator.next();
				if (m2 != null) {
					if (m2.getName().equals(id)) {
						return m2;
					}
					// Each recursive call first asks the server again, which now also knows the
					// folders registered while building this level.
					m3 = m2.findMusicCategoryByID(id);
					if (m3 != null) return m3;
				}
			}
		}
		return null;
	}
	
	public List getAllMusicCategories() {
		return getMusicFolders();
	}

	public boolean isWatchFolder() {
		return false;
	}

	public boolean isRootWatchFolder() {
		return false;
	}

	public boolean isShortcut() {
		return false;
	}

	public boolean isPlaylist() {
		return false;
	}

	/**
	 * Both flags report true for every node of this tree, root and children alike.
	 */
	public boolean isUPnPAVFolder() {
		return true;
	}

	public boolean isNetworkFolder() {
		return true;
	}

	public boolean isWMC() {
		return false;
	}
	
	public boolean isiTunesSharing() {
		return false;
	}

	/**
	 * Counting rebuilds the folder list, which creates new wrappers and registers them with the
	 * server again.
	 */
	public int getCategoryCount() {
		return getMusicCategories().size();
	}


	/**
	 * Returns an empty list on the root node. Otherwise it wraps each media item in a new
	 * MusicUnix and registers it with the server, so track objects differ from call to call even
	 * when their ids match.
	 */
	private List getMusicFiles() {
		List list = new ArrayList();
		if (mediaCat != null) {
			List medias = mediaCat.getMedias();
			int size = medias.size();
			for (int i=0; i<size; i++) {
				Music m = new MusicUnix((Media) medias.get(i), true);
				list.add(m);
				server.addMusic(m);
			}
		}
		return list;
	}

	/**
	 * The root lists the media server's top-level categories, and a child lists its own
	 * subcategories. Each is wrapped with this node as parent and registered with the server.
	 */
	private List getMusicFolders() {
		List list = new ArrayList();
		try {
			if (mediaCat == null) {
				List folders = _mediaServer.getMediaCategories();
				int size = folders.size();
				for (int i=0; i<size; i++) {
					MusicCategoryRhapsody cat = new MusicCategoryRhapsody((MediaCategory) folders.get(i), this, server);
					System.out.println("MCat ID = " + cat.getName());
					// The server-level constructor leaves parentCat null, so at the root the
					// categories titled "Album", "Artist" and "Genre" are left out by exact title
					// match.
					if (parentCat == null) {
						if (!"Album".equals(cat.getTitle()) && 
								!"Artist".equals(cat.getTitle()) && 
								!"Genre".equals(cat.getTitle())
								) {
							list.add(cat);
							server.addMusicCategory(cat);
						}
					} else {
						list.add(cat);
						server.addMusicCategory(cat);
					}
				}
			} else {
				List folders = mediaCat.getMediaCategories();
				int size = folders.size();
				for (int i=0; i<size; i++) {
					MusicCategoryRhapsody cat = new MusicCategoryRhapsody((MediaCategory) folders.get(i), this, server);
					System.out.println("MCat ID = " + cat.getName());
					list.add(cat);
					server.addMusicCategory(cat);
				}
			}
		} catch (Exception x) {
			System.out.println("######################");
			x.printStackTrace();
			System.out.println("######################");
		}
		return list;
	}
}
