/*
 * Presents the "Music" branch of a UPnP AV media server as a tree of music categories for the
 * MusicServer. The master constructor finds the media category titled "Music" on the server. Child
 * categories wrap its sub media categories and keep a link to the category that built them. Songs
 * and folders are not stored: each call that needs them rebuilds them from the media category,
 * wrapping each item in a new MusicUnix or MusicCategoryUPnPAV and adding it to the MusicServer,
 * so ID lookups ask the server first and then scan. Searches test this level's songs by contains,
 * prefix or suffix, recurse into sub categories and sort the combined result with a
 * MusicComparator, and the top level leaves out sub categories titled Album, Artist or Genre.
 */
package cyranex.music.unix;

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
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;
import cyranex.myihome.upnpav.MediaServer;

public class MusicCategoryUPnPAV extends cyranex.music.MusicCategory {
	private File absoluteFile;
	/**
	 * Every song and folder built here is added to this server, and getMusic, getMusicCategory,
	 * findMusicByID and findMusicCategoryByID ask it first; the empty constructor leaves it unset.
	 */
	private MusicServer server;
	/**
	 * Values read by get, getName and getTitle; every constructor puts the same six String keys,
	 * so get returns null only for keys outside that set.
	 */
	private Map attrs;
	/**
	 * Orders every sorted or searched list this class returns; each instance creates its own.
	 */
	private cyranex.music.MusicComparator mComparator;
	private MediaServer _mediaServer;
	/**
	 * Source of songs and sub categories; null after the empty constructor, and for a master whose
	 * server has no category titled exactly "Music".
	 */
	private MediaCategory mediaCat;
	/**
	 * Null marks a top-level category, which makes getMusicFolders drop the Album, Artist and
	 * Genre views; getMusicFolders passes the building category as parent to each child.
	 */
	private MusicCategoryUPnPAV parentCat;
	private boolean isMaster = false;
	
	private static Log log = LogFactory.getLog(MusicCategoryUPnPAV.class);

	//creates an empty music category
	public MusicCategoryUPnPAV() {
		// Only the comparator and attrs are set; with mediaCat null, getMusicFiles returns an
		// empty list.
		this.mComparator = new MusicComparator();
		this.attrs = new HashMap();
		this.attrs.put("name", "");
		this.attrs.put("title", "");
		this.attrs.put("absolutepath", "");
		this.attrs.put("iswatchfolder", "false");
		this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "");
	}

	//creates the master category from the MediaServer
	public MusicCategoryUPnPAV(MediaServer mediaServer, MusicServer server) {
		this.mComparator = new MusicComparator();
		// The media server is used only in this constructor; every later call goes through
		// mediaCat.
		_mediaServer = mediaServer;
		this.server = server;
		// Picks the first media category titled exactly "Music". If none matches, mediaCat stays
		// null and the category lists no songs and no folders.
		List mediaCats = _mediaServer.getMediaCategories();
		int mediaCatLen = mediaCats.size();
		for (int i = 0; i < mediaCatLen; i++){
			MediaCategory mediaCat = (MediaCategory) mediaCats.get(i);
			if ("Music".equals(mediaCat.getTitle())){
				this.mediaCat = mediaCat;
				break;
			}
		}
		
		this.attrs = new HashMap();
		// The master is named by the server's ID and titled by the server's name; getMusicCategory
		// and findMusicCategoryByID compare ids against getName.
		this.attrs.put("name", _mediaServer.getID());
		this.attrs.put("title", _mediaServer.getName());
		this.attrs.put("absolutepath", "");
		this.attrs.put("iswatchfolder", "false");
		this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "");
	}

	//creates a music folder from a MediaCategory
	public MusicCategoryUPnPAV(MediaCategory mediaCat, MusicCategoryUPnPAV parentCat, MusicServer server) {
		this.mComparator = new MusicComparator();
		this.attrs = new HashMap();
		
		// A child's name is its media category ID, so lookups find it by that ID, and
		// findMusicsByTitle's folder filter tests it against "genre", "artist" and "album".
		this.attrs.put("name", mediaCat.getID());
		this.attrs.put("title", mediaCat.getTitle());
		this.attrs.put("absolutepath", "");
		this.attrs.put("iswatchfolder", "false");
		this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "");
		
		// A non-null parent makes this a lower level, where getMusicFolders keeps every sub
		// category.
		this.parentCat = parentCat;
		this.mediaCat = mediaCat;
		this.server = server;
	}
	

	public void addMusic(Music musicFile) {
        
	}

	public void addMusicCategory(cyranex.music.MusicCategory child) {
	
	}

	public String getName() {
		try{
			return (String) this.attrs.get("name");
		}catch(Exception e) {
			return "";
		}
	}

	public String getAbsolutePath() {
		return this.absoluteFile == null ? "" : this.absoluteFile.getAbsolutePath();
	}

	public String getTitle() {
		try{
			return (String) this.attrs.get("title");
		}catch(Exception e) {
			return "";
		}
	}

	public boolean isCustomApp(){
		return false;
	}

	public String getPath() {
		return null;
	}

	/**
	 * A key that no constructor put returns null from the map rather than ""; the catch gives ""
	 * only when the stored value is not a String.
	 */
	public String get(String att) {
		try {
			return (String) this.attrs.get(att);
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Asks the server's registry first; on a miss it rebuilds this level's songs, which
	 * getMusicFiles also adds to the server, and compares IDs with a null ID read as "". Only
	 * direct songs are scanned, while findMusicByID also descends into sub categories. A null id
	 * returns null.
	 */
	public Music getMusic(String id) {
		if (id != null) {
			Music musicFile = this.server.getMusic(id);
			if (musicFile != null) return musicFile;
			List musicFiles = getMusicFiles();
			Iterator musicIter = musicFiles.iterator();
			while (musicIter.hasNext()) {
				Music mu = (Music) musicIter.next();
				String mID = mu.getId();
				mID = mID == null ? "" : mID;
				if (mID.equals(id)) {
					return mu;
				}
			}
		}
		return null;
	}

	public List getMusics() {
		return getMusicFiles();
	}

	public List getMusics(boolean is_default) {
		return getMusics();
	}

	/**
	 * getMusics builds a new list on every call, so sorting changes no shared order; each song's
	 * index is then set to its position, e.g. the third song after the sort gets index 2.
	 */
	public List getSortedMusics() {
		List musicFiles = getMusics();
		Collections.sort(musicFiles, this.mComparator);
		int sz = musicFiles.size();
		for (int i = 0; i < sz; i++) {
			Music musicFile = (Music) musicFiles.get(i);
			musicFile.setIndex(i);
		}
		return musicFiles;
	}

	public List getRandomMusics() {
		List musicFiles = getMusics();
		// The shuffle uses Collections' default random source, so the order differs between calls;
		// indexes are then renumbered from 0 in the new order.
		Collections.shuffle(musicFiles);
		int sz = musicFiles.size();
		for (int i = 0; i < sz; i++) {
			Music musicFile = (Music) musicFiles.get(i);
			musicFile.setIndex(i);
		}
		return musicFiles;
	}

	public List getRandomMusics(boolean is_default) {
		return getRandomMusics();
	}

	/**
	 * Same registry-then-scan order as getMusic, but the scan checks only direct sub categories by
	 * name; findMusicCategoryByID walks the whole subtree.
	 */
	public cyranex.music.MusicCategory getMusicCategory(String id) {
		if (id != null) {
			cyranex.music.MusicCategory mc = this.server.getMusicCategory(id);
			if (mc != null) return mc;
			List musicCategories = getMusicFolders();
			Iterator mcIter = musicCategories.iterator();
			while (mcIter.hasNext()) {
				cyranex.music.MusicCategory musicCategory = (cyranex.music.MusicCategory) mcIter.next();
				if ((musicCategory != null) && (musicCategory.getName().equals(id)))
					return musicCategory;
			}
		}
		return null;
	}

	/**
	 * Builds and registers a fresh list of direct sub categories on each call.
	 */
	public List getMusicCategories() {
		return getMusicFolders();
	}

	/**
	 * Not sorted: the list keeps the media server's order and equals getMusicCategories.
	 */
	public List getSortedMusicCategories() {
		return getMusicFolders();
	}

	/**
	 * Null for the master and for a category made by the empty constructor.
	 */
	public cyranex.music.MusicCategory getMusicCategoryParent() {
		return this.parentCat;
	}

	/**
	 * Match codes are 1 contains, 0 starts with and 2 ends with; any other value skips this
	 * level's songs but still searches sub categories. A null query gives an empty list, while an
	 * empty one matches every album, since every string contains, starts and ends with "". Album
	 * names of songs must be non-null.
	 */
	public List findAlbums(boolean ignorecase, String subStr, int match) {
		List matchAlbums = new ArrayList();
		Set include = new HashSet();
		if (subStr != null) {
			if (ignorecase == true) {
				subStr = subStr.toLowerCase();
			}
			List musicFiles = getMusics();
			if (match == 1) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String album = musicFile.getAlbumName();
					if (ignorecase == true) album = album.toLowerCase();
					int index = album.indexOf (subStr);
					if (index >= 0) {
						String json_album_id = musicFile.getAlbumID();
						// include holds album IDs already added at this level, so ten songs of one
						// album give one entry; albums returned by sub categories are appended
						// without this check and can repeat.
						if (!include.contains(json_album_id)) {
							include.add(json_album_id);
							matchAlbums.add(this.server.getAlbum(json_album_id));
						}
					}
				}
			} else if (match == 0) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String album = musicFile.getAlbumName();
					if (ignorecase == true) album = album.toLowerCase();
					boolean startWith = album.startsWith(subStr);
					if (startWith) {
						String json_album_id = musicFile.getAlbumID();
						if (!include.contains(json_album_id)) {
							include.add(json_album_id);
							matchAlbums.add(this.server.getAlbum(json_album_id));
						}
					}
				}
			} else if (match == 2) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String album = musicFile.getAlbumName();
					if (ignorecase == true) album = album.toLowerCase();
					boolean endWith = album.endsWith(subStr);
					if (endWith) {
						String json_album_id = musicFile.getAlbumID();
						if (!include.contains(json_album_id)) {
							include.add(json_album_id);
							matchAlbums.add(this.server.getAlbum(json_album_id));
						}
					}
				}
			}
			// Empties only the local list made by getMusics; no other object holds it.
			musicFiles.clear();
			List musicCats = getMusicCategories();
			Iterator musicCatIter = musicCats.iterator();
			while (musicCatIter.hasNext()) {
				cyranex.music.MusicCategory musicCat = (cyranex.music.MusicCategory) musicCatIter.next();
				// When ignorecase is set the query is already lowercase, so the child's own
				// toLowerCase leaves it unchanged; the child has this category as parent, so it
				// searches all of its folders, including any Album, Artist or Genre views.
				List matchCatAlbums = musicCat.findAlbums(ignorecase, subStr, match);
				matchAlbums.addAll(matchCatAlbums);
			}
			// The whole combined list is ordered, and each recursive call has already sorted its
			// own part the same way.
			Collections.sort(matchAlbums, this.mComparator);
		}
		return matchAlbums;
	}

	
	/**
	 * Works like findAlbums on artist names and artist IDs, except that a null or empty query
	 * gives an empty list.
	 */
	public List findArtists(boolean ignorecase, String subStr, int match) {
		List matchArtists = new ArrayList();
		Set include = new HashSet();
		if ((subStr != null) && (subStr.length() > 0)) {
			if (ignorecase == true) {
				subStr = subStr.toLowerCase();
			}
			List musicFiles = getMusics();
			if (match == 1) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String artist = musicFile.getArtist();
					if (ignorecase == true) artist = artist.toLowerCase();
					int index = artist.indexOf (subStr);
					if (index >= 0) {
						String json_artist_id = musicFile.getArtistID();
						if (!include.contains(json_artist_id)) {
							include.add(json_artist_id);
							matchArtists.add(this.server.getArtist(json_artist_id));
						}
					}
				}
			} else if (match == 0) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String artist = musicFile.getArtist();
					if (ignorecase == true) artist = artist.toLowerCase();
					boolean startWith = artist.startsWith(subStr);
					if (startWith) {
						String json_artist_id = musicFile.getArtistID();
						if (!include.contains(json_artist_id)) {
							include.add(json_artist_id);
							matchArtists.add(this.server.getArtist(json_artist_id));
						}
					}
				}
			} else if (match == 2) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String artist = musicFile.getArtist();
					if (ignorecase == true) artist = artist.toLowerCase();
					boolean endWith = artist.endsWith(subStr);
					if (endWith) {
						String json_artist_id = musicFile.getArtistID();
						if (!include.contains(json_artist_id)) {
							include.add(json_artist_id);
							matchArtists.add(this.server.getArtist(json_artist_id));
						}
					}
				}
			}
			musicFiles.clear();
			List musicCats = getMusicCategories();
			Iterator musicCatIter = musicCats.iterator();
			while (musicCatIter.hasNext()) {
				cyranex.music.MusicCategory musicCat = (cyranex.music.MusicCategory) musicCatIter.next();
				List matchCatArtists = musicCat.findArtists(ignorecase, subStr, match);
				matchArtists.addAll(matchCatArtists);
			}
			Collections.sort(matchArtists, this.mComparator);
		}
		return matchArtists;
	}

	/**
	 * Works like findAlbums on genre names and genre IDs; an empty query matches every genre.
	 */
	public List findGenres(boolean ignorecase, String subStr, int match) {
		List matchGenres = new ArrayList();
		Set include = new HashSet();
		if (subStr != null) {
			if (ignorecase == true) {
				subStr = subStr.toLowerCase();
			}
			List musicFiles = getMusics();
			if (match == 1) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String genre = musicFile.getGenre();
					if (ignorecase == true) genre = genre.toLowerCase();
					int index = genre.indexOf (subStr);
					if (index >= 0) {
						String json_genre_id = musicFile.getGenreID();
						if (!include.contains(json_genre_id)) {
							include.add(json_genre_id);
							matchGenres.add(this.server.getGenre(json_genre_id));
						}
					}
				}
			} else if (match == 0) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String genre = musicFile.getGenre();
					if (ignorecase == true) genre = genre.toLowerCase();
					boolean startWith = genre.startsWith(subStr);
					if (startWith) {
						String json_genre_id = musicFile.getGenreID();
						if (!include.contains(json_genre_id)) {
							include.add(json_genre_id);
							matchGenres.add(this.server.getGenre(json_genre_id));
						}
					}
				}
			} else if (match == 2) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String genre = musicFile.getGenre();
					if (ignorecase == true) genre = genre.toLowerCase();
					boolean endWith = genre.endsWith(subStr);
					if (endWith) {
						String json_genre_id = musicFile.getGenreID();
						if (!include.contains(json_genre_id)) {
							include.add(json_genre_id);
							matchGenres.add(this.server.getGenre(json_genre_id));
						}
					}
				}
			}
			musicFiles.clear();
			List musicCats = getMusicCategories();
			Iterator musicCatIter = musicCats.iterator();
			while (musicCatIter.hasNext()) {
				cyranex.music.MusicCategory musicCat = (cyranex.music.MusicCategory) musicCatIter.next();
				List matchCatGenre = musicCat.findGenres(ignorecase, subStr, match);
				matchGenres.addAll(matchCatGenre);
			}
			Collections.sort(matchGenres, this.mComparator);
		}
		return matchGenres;
	}

	/**
	 * Searches only this category's own songs, with no sub folders and no sort. Matching ignores
	 * case, and a null query throws. A song is matched
	 * by ID or title and kept once per ID; the index is its position in the result.
	 */
	public List findMusics(String subStr) {
		List matchMusicFiles = new ArrayList();
		List musicFiles = getMusics();

		// Used as a set of song IDs already added; the stored values are never read.
		HashMap filenames = new HashMap();

		int sz = musicFiles.size();
		for (int i = 0; i < sz; i++) {
			Music musicFile = (Music) musicFiles.get(i);
			boolean match = false;
			// The ID is tested before the title, and the query is lowercased again for each song
			// and field.
			if (musicFile.getId().toLowerCase().indexOf(subStr.toLowerCase()) >= 0) {
				match = true;
			} else if (musicFile.getTitle().toLowerCase().indexOf(subStr.toLowerCase()) >= 0) {
				match = true;
			} else {
				match = false;
			}
			if (match) {
				if (!filenames.containsKey(musicFile.getId())) {
					filenames.put(musicFile.getId(), "");
					matchMusicFiles.add(musicFile);
				}
			}
		}

		sz = matchMusicFiles.size();
		for (int i = 0; i < sz; i++) {
			Music musicFile = (Music) matchMusicFiles.get(i);
			musicFile.setIndex(i);
		}
		return matchMusicFiles;
	}

	/**
	 * Always a case-insensitive contains test; a null title counts as "" and so matches only an
	 * empty query. Songs are kept once per ID within each level only, and no index is set.
	 */
	public List findMusicsByTitle(String subStr) {
		List matchMusicFiles = new ArrayList();
		Set include = new HashSet();
		if (subStr != null) {
			subStr = subStr.toLowerCase();
			List musicFiles = getMusics();
			int len = musicFiles.size();
			for (int i = 0; i < len; i++) {
				Music musicFile = (Music) musicFiles.get(i);
				String title = musicFile.getTitle();
				title = title == null ? "" : title;
				int index = title.toLowerCase().indexOf (subStr);
				if (index >= 0) {
					String id = musicFile.getId();
					if (!include.contains(id)) {
						include.add(id);
						matchMusicFiles.add(musicFile);
					}
				}
			}
			musicFiles.clear();
			List musicCats = getMusicCategories();
			Iterator musicCatIter = musicCats.iterator();
			while (musicCatIter.hasNext()) {
				cyranex.music.MusicCategory musicCat = (cyranex.music.MusicCategory) musicCatIter.next();
				// The query passed down is already lowercase.
				List matchCat = musicCat.findMusicsByTitle(subStr);
				matchMusicFiles.addAll(matchCat);
			}
			Collections.sort(matchMusicFiles, this.mComparator);
		}
		return matchMusicFiles;
	}

	/**
	 * Unlike the one-argument form, songs are not deduplicated by ID and a null or empty query
	 * gives an empty list; match codes are as in findAlbums.
	 */
	public List findMusicsByTitle(boolean ignorecase, String subStr, int match) {
		List matchMusicFiles = new ArrayList();
		if ((subStr != null) && (subStr.length() != 0)) {
			if (ignorecase == true) {
				subStr = subStr.toLowerCase();
			}
			try {
				List musicFiles = getMusics();
				if (match == 1) {
					int len = musicFiles.size();
					// Songs are walked last to first, so matches are gathered in reverse;
					// Collections.sort is stable, so songs the comparator ranks equal keep that
					// reverse order.
					for (int i = len - 1; i >= 0; i--){
						Music musicFile = (Music) musicFiles.get(i);
						String title = musicFile.getTitle();
						// A null title is left as is here and skipped by the null check below.
						if ((ignorecase == true) && (title != null)) title = title.toLowerCase();
						if (title != null) {
							int index = title.indexOf (subStr);
							if (index >= 0) matchMusicFiles.add(musicFile);
						}
					}
				} else if (match == 0) {
					int len = musicFiles.size();
					for (int i = len - 1; i >= 0; i--) {
						Music musicFile = (Music) musicFiles.get(i);
						String title = musicFile.getTitle();
						if ((ignorecase == true) && (title != null)) title = title.toLowerCase();
						if (title != null) {
							boolean startWith = title.startsWith(subStr);
							if (startWith) matchMusicFiles.add(musicFile);
						}
					}
				} else if (match == 2) {
					int len = musicFiles.size();
					for (int i = len - 1; i >= 0; i--) {
						Music musicFile = (Music) musicFiles.get(i);
						String title = musicFile.getTitle();
						if ((ignorecase == true) && (title != null)) title = title.toLowerCase();
						if (title != null) {
							boolean endWith = title.endsWith(subStr);
							if (endWith) matchMusicFiles.add(musicFile);
						}
					}
				}
				musicFiles.clear();
				List musicCats = getMusicCategories();
				try {
					Iterator musicCatIter = musicCats.iterator();
					while (musicCatIter.hasNext()) {
						cyranex.music.MusicCategory musicCat = (cyranex.music.MusicCategory) musicCatIter.next();
						// Skips watch folders and folders whose name is exactly "genre", "artist"
						// or "album"; for the MusicCategoryUPnPAV children built here
						// isWatchFolder is always false, so only the name test applies.
						if ((!musicCat.isWatchFolder()) && (!musicCat.getName().equals("genre")) && (!musicCat.getName().equals("artist")) &&
								(!musicCat.getName().equals("album"))) {
							List matchCat = musicCat.findMusicsByTitle(ignorecase, subStr, match);
							matchMusicFiles.addAll(matchCat);
						}
					}
				} catch (Exception e2) {
					if(log.isErrorEnabled()){
						log.error("[findMusicsByTitle()]", e2);
					}
				}
				Collections.sort(matchMusicFiles, this.mComparator);
				// Indexes are assigned after the sort so that they match the returned order.
				int sz = matchMusicFiles.size();
				for (int i = 0; i < sz; i++) {
					Music musicFile = (Music) matchMusicFiles.get(i);
					musicFile.setIndex(i);
				}
			} catch (Exception e) {
				if(log.isErrorEnabled()){
					log.error("[findMusicsByTitle()]", e);
				}
			}
			return matchMusicFiles;
		}
		return matchMusicFiles;
	}
	
	/**
	 * Same as findMusicsByTitle(String) applied to the artist field, with a null artist read as
	 * "".
	 */
	public List findMusicsByArtist(String subStr) {
		List matchMusicFiles = new ArrayList();
		Set include = new HashSet();
		if (subStr != null) {
			subStr = subStr.toLowerCase();
			List musicFiles = getMusics();
			int len = musicFiles.size();
			for (int i = 0; i < len; i++) {
				Music musicFile = (Music) musicFiles.get(i);
				String artist = musicFile.getArtist();
				artist = artist == null ? "" : artist;
				int index = artist.toLowerCase().indexOf (subStr);
				if (index >= 0) {
					String id = musicFile.getId();
					if (!include.contains(id)) {
						include.add(id);
						matchMusicFiles.add(musicFile);
					}
				}
			}
			musicFiles.clear();
			List musicCats = getMusicCategories();
			Iterator musicCatIter = musicCats.iterator();
			while (musicCatIter.hasNext()) {
				cyranex.music.MusicCategory musicCat = (cyranex.music.MusicCategory) musicCatIter.next();
				List matchCat = musicCat.findMusicsByArtist(subStr);
				matchMusicFiles.addAll(matchCat);
			}
			Collections.sort(matchMusicFiles, this.mComparator);
		}
		return matchMusicFiles;
	}

	/**
	 * Like findArtists it needs a non-empty query, but it returns songs, kept once per song ID at
	 * each level; match codes are as in findAlbums.
	 */
	public List findMusicsByArtist(boolean ignorecase, String subStr, int match) {
		List matchMusicFiles = new ArrayList();
		Set include = new HashSet();
		if ((subStr != null) && (subStr.length() > 0)) {
			if (ignorecase == true) {
				subStr = subStr.toLowerCase();
			}
			List musicFiles = getMusics();
			if (match == 1) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String artist = musicFile.getArtist();
					if (ignorecase == true) artist = artist.toLowerCase();
					int index = artist.indexOf (subStr);
					if (index >= 0) {
						String id = musicFile.getId();
						if (!include.contains(id)) {
							include.add(id);
							matchMusicFiles.add(musicFile);
						}
					}
				}
			} else if (match == 0) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String artist = musicFile.getArtist();
					if (ignorecase == true) artist = artist.toLowerCase();
					boolean startWith = artist.startsWith(subStr);
					if (startWith) {
						String id = musicFile.getId();
						if (!include.contains(id)) {
							include.add(id);
							matchMusicFiles.add(musicFile);
						}
					}
				}
			} else if (match == 2) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String artist = musicFile.getArtist();
					if (ignorecase == true) artist = artist.toLowerCase();
					boolean endWith = artist.endsWith(subStr);
					if (endWith) {
						String id = musicFile.getId();
						if (!include.contains(id)) {
							include.add(id);
							matchMusicFiles.add(musicFile);
						}
					}
				}
			}
			musicFiles.clear();
			List musicCats = getMusicCategories();
			Iterator musicCatIter = musicCats.iterator();
			while (musicCatIter.hasNext()) {
				cyranex.music.MusicCategory musicCat = (cyranex.music.MusicCategory) musicCatIter.next();
				List matchCat = musicCat.findMusicsByArtist(ignorecase, subStr, match);
				matchMusicFiles.addAll(matchCat);
			}
			Collections.sort(matchMusicFiles, this.mComparator);
		}
		return matchMusicFiles;
	}
	
	/**
	 * Same as findMusicsByTitle(String) applied to the album name, with a null name read as "".
	 */
	public List findMusicsByAlbum(String subStr) {
		List matchMusicFiles = new ArrayList();
		Set include = new HashSet();
		if (subStr != null) {
			subStr = subStr.toLowerCase();
			List musicFiles = getMusics();
			int len = musicFiles.size();
			for (int i = 0; i < len; i++) {
				Music musicFile = (Music) musicFiles.get(i);
				String album = musicFile.getAlbumName();
				album = album == null ? "" : album;
				int index = album.toLowerCase().indexOf (subStr);
				if (index >= 0) {
					String id = musicFile.getId();
					if (!include.contains(id)) {
						include.add(id);
						matchMusicFiles.add(musicFile);
					}
				}
			}
			musicFiles.clear();
			List musicCats = getMusicCategories();
			Iterator musicCatIter = musicCats.iterator();
			while (musicCatIter.hasNext()) {
				cyranex.music.MusicCategory musicCat = (cyranex.music.MusicCategory) musicCatIter.next();
				List matchCat = musicCat.findMusicsByAlbum(subStr);
				matchMusicFiles.addAll(matchCat);
			}
			Collections.sort(matchMusicFiles, this.mComparator);
		}
		return matchMusicFiles;
	}

	/**
	 * Accepts an empty query, which matches every song at this level and in its folders; match
	 * codes are as in findAlbums.
	 */
	public List findMusicsByAlbum(boolean ignorecase, String subStr, int match) {
		List matchMusicFiles = new ArrayList();
		Set include = new HashSet();
		if (subStr != null) {
			if (ignorecase == true) {
				subStr = subStr.toLowerCase();
			}
			List musicFiles = getMusics();
			if (match == 1) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String album = musicFile.getAlbumName();
					if (ignorecase == true) album = album.toLowerCase();
					int index = album.indexOf (subStr);
					if (index >= 0) {
						String id = musicFile.getId();
						if (!include.contains(id)) {
							include.add(id);
							matchMusicFiles.add(musicFile);
						}
					}
				}
			} else if (match == 0) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String album = musicFile.getAlbumName();
					if (ignorecase == true) album = album.toLowerCase();
					boolean startWith = album.startsWith(subStr);
					if (startWith) {
						String id = musicFile.getId();
						if (!include.contains(id)) {
							include.add(id);
							matchMusicFiles.add(musicFile);
						}
					}
				}
			} else if (match == 2) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String album = musicFile.getAlbumName();
					if (ignorecase == true) album = album.toLowerCase();
					boolean endWith = album.endsWith(subStr);
					if (endWith) {
						String id = musicFile.getId();
						if (!include.contains(id)) {
							include.add(id);
							matchMusicFiles.add(musicFile);
						}
					}
				}
			}
			musicFiles.clear();
			List musicCats = getMusicCategories();
			Iterator musicCatIter = musicCats.iterator();
			while (musicCatIter.hasNext()) {
				cyranex.music.MusicCategory musicCat = (cyranex.music.MusicCategory) musicCatIter.next();
				List matchCat = musicCat.findMusicsByAlbum(ignorecase, subStr, match);
				matchMusicFiles.addAll(matchCat);
			}
			Collections.sort(matchMusicFiles, this.mComparator);
		}
		return matchMusicFiles;
	}

	/**
	 * Same as findMusicsByTitle(String) applied to the genre, with a null genre read as "".
	 */
	public List findMusicsByGenre(String subStr) {
		List matchMusicFiles = new ArrayList();
		Set include = new HashSet();
		if (subStr != null) {
			subStr = subStr.toLowerCase();
			List musicFiles = getMusics();
			int len = musicFiles.size();
			for (int i = 0; i < len; i++) {
				Music musicFile = (Music) musicFiles.get(i);
				String genre = musicFile.getGenre();
				genre = genre == null ? "" : genre;
				int index = genre.toLowerCase().indexOf (subStr);
				if (index >= 0) {
					String id = musicFile.getId();
					if (!include.contains(id)) {
						include.add(id);
						matchMusicFiles.add(musicFile);
					}
				}
			}
			musicFiles.clear();
			List musicCats = getMusicCategories();
			Iterator musicCatIter = musicCats.iterator();
			while (musicCatIter.hasNext()) {
				cyranex.music.MusicCategory musicCat = (cyranex.music.MusicCategory) musicCatIter.next();
				List matchCat = musicCat.findMusicsByGenre(subStr);
				matchMusicFiles.addAll(matchCat);
			}
			Collections.sort(matchMusicFiles, this.mComparator);
		}
		return matchMusicFiles;
	}

	/**
	 * Accepts an empty query like findMusicsByAlbum; songs are kept once per ID at each level, and
	 * match codes are as in findAlbums.
	 */
	public List findMusicsByGenre(boolean ignorecase, String subStr, int match) {
		List matchMusicFiles = new ArrayList();
		Set include = new HashSet();
		if (subStr != null) {
			if (ignorecase == true) {
				subStr = subStr.toLowerCase();
			}
			List musicFiles = getMusics();
			if (match == 1) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String genre = musicFile.getGenre();
					if (ignorecase == true) genre = genre.toLowerCase();
					int index = genre.indexOf (subStr);
					if (index >= 0) {
						String id = musicFile.getId();
						if (!include.contains(id)) {
							include.add(id);
							matchMusicFiles.add(musicFile);
						}
					}
				}
			} else if (match == 0) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String genre = musicFile.getGenre();
					if (ignorecase == true) genre = genre.toLowerCase();
					boolean startWith = genre.startsWith(subStr);
					if (startWith) {
						String id = musicFile.getId();
						if (!include.contains(id)) {
							include.add(id);
							matchMusicFiles.add(musicFile);
						}
					}
				}
			} else if (match == 2) {
				int len = musicFiles.size();
				for (int i = 0; i < len; i++) {
					Music musicFile = (Music) musicFiles.get(i);
					String genre = musicFile.getGenre();
					if (ignorecase == true) genre = genre.toLowerCase();
					boolean endWith = genre.endsWith(subStr);
					if (endWith) {
						String id = musicFile.getId();
						if (!include.contains(id)) {
							include.add(id);
							matchMusicFiles.add(musicFile);
						}
					}
				}
			}
			musicFiles.clear();
			List musicCats = getMusicCategories();
			Iterator musicCatIter = musicCats.iterator();
			while (musicCatIter.hasNext()) {
				cyranex.music.MusicCategory musicCat = (cyranex.music.MusicCategory) musicCatIter.next();
				List matchCat = musicCat.findMusicsByGenre(ignorecase, subStr, match);
				matchMusicFiles.addAll(matchCat);
			}
			Collections.sort(matchMusicFiles, this.mComparator);
		}
		return matchMusicFiles;
	}

	/**
	 * Depth-first: the registry, then this level's songs, then each sub category in order through
	 * its own findMusicByID, which again starts with the registry. A null ID returns null.
	 */
	public Music findMusicByID(String musicID) {
		if (musicID != null) {
			Music musicFile = this.server.getMusic(musicID);
			if (musicFile != null) return musicFile;
			List musicFiles = getMusicFiles();
			Iterator musicIter = musicFiles.iterator();
			while (musicIter.hasNext()) {
				Music mu = (Music) musicIter.next();
				String mID = mu.getId();
				mID = mID == null ? "" : mID;
				if (mID.equals(musicID)) return mu;
			}
			List musicCats = getMusicFolders();
			Iterator musicCatIter = musicCats.iterator();
			while (musicCatIter.hasNext()) {
				cyranex.music.MusicCategory musicCat = (cyranex.music.MusicCategory) musicCatIter.next();
				Music mc2 = musicCat.findMusicByID(musicID);
				if ((mc2 != null) && (mc2.getId().equals(musicID))) return mc2;
			}
		}
		return null;
	}

	/**
	 * Each direct child is checked by name and then through its whole subtree before the next
	 * sibling, so with children A and B a match below A is returned before B is checked.
	 */
	public cyranex.music.MusicCategory findMusicCategoryByID(String id) {
		if (id != null) {
			cyranex.music.MusicCategory mc = this.server.getMusicCategory(id);
			if (mc != null) return mc;
			List musicCats = getMusicFolders();
			Iterator musicCatIter = musicCats.iterator();
			while (musicCatIter.hasNext()) {
				cyranex.music.MusicCategory musicCat = (cyranex.music.MusicCategory) musicCatIter.next();
				if (musicCat != null) {
					if (musicCat.getName().equals(id)) return musicCat;
					cyranex.music.MusicCategory mc2 = musicCat.findMusicCategoryByID(id);
					if (mc2 != null) return mc2;
				}
			}
		}
		return null;
	}

	/**
	 * Only direct sub categories, the same list as getMusicCategories.
	 */
	public List getAllMusicCategories() {
		return getMusicFolders();
	}
	
	public boolean isWatchFolder(){
		return false;
	}
	
	public boolean isRootWatchFolder(){
		return false;
	}
	
	public boolean isShortcut(){
		return false;
	}
	
	public boolean isPlaylist(){
		return false;
	}
	
	public boolean isUPnPAVFolder(){
		return true;
	}
	
	public boolean isNetworkFolder(){
		return true;
	}
	
	public boolean isWMC(){
		return false;
	}
	
	public boolean isiTunesSharing(){
		return false;
	}	
	
	/**
	 * Builds and registers every direct sub category just to count them; at the top level the
	 * Album, Artist and Genre folders are not counted.
	 */
	public int getCategoryCount(){
		return getMusicCategories().size();
	}

	//wraps each media item of this category and registers it with the server
	private List getMusicFiles(){
		// The master constructor leaves mediaCat null if the server has no category titled
		// exactly "Music"; then there are no songs.
		if (mediaCat == null) return new ArrayList();
		// Each call wraps every item in a new MusicUnix and adds it to the server again, so
		// wrappers from separate calls are distinct objects and an index set on one does not show
		// on another.
		List musicList = mediaCat.getMedias();
		int listSize = musicList.size();
		List retList = new ArrayList();
		for (int i=0; i < listSize; i++){
			Media m = (Media) musicList.get(i);
			MusicUnix mu = new MusicUnix(m, true);
			retList.add(mu);
			server.addMusic(mu);
		}
		return retList;
	}
	
	//wraps each sub category and registers it with the server; the top level skips Album, Artist and Genre
	private List getMusicFolders(){
		// Built anew on each call; every child gets this category as its parent.
		List retList = new ArrayList();
		try{
			// With mediaCat null this throws, the catch below runs and the empty list is returned.
			List musicCatList = mediaCat.getMediaCategories();
			int catSize = musicCatList.size();
			for (int i=0; i < catSize; i++){
				MediaCategory mc = (MediaCategory) musicCatList.get(i);
				MusicCategoryUPnPAV musicCat = new MusicCategoryUPnPAV(mc, this, server);
				System.out.println("MCat ID = " + musicCat.getName());
				// Only the top level filters, by exact and case-sensitive title.
				if (this.parentCat == null){
					if ("Album".equals(musicCat.getTitle()) || "Artist".equals(musicCat.getTitle()) || "Genre".equals(musicCat.getTitle())){
						continue;
					}
					retList.add(musicCat);
					server.addMusicCategory(musicCat);
				}else{
					retList.add(musicCat);
					server.addMusicCategory(musicCat);
				}
			}
		}catch (Exception e){
			System.out.println("######################");
			e.printStackTrace();
			System.out.println("######################");
		}
		return retList;
	}
}
