/*
 * Loads an iTunes-style XML plist library into in-memory maps of tracks, artists, albums, genres
 * and playlists, and answers lookups and searches from them. setup clears the maps and streams the
 * file with dom4j on a worker thread. Track dicts go to setupMusic and playlist dicts to
 * setupMusicCategory, and each dict is detached after use. refresh repeats the parse on the
 * caller's thread whenever the file's modification time changes, and almost every query calls it
 * before reading the shared maps. setup must run first, because it creates mainmusiccat and
 * records the baseline time; isSyncDone tells callers when a parse has ended.
 */
package cyranex.music.mac;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import cyranex.music.Album;
import cyranex.music.AlbumComparator;
import cyranex.music.Artist;
import cyranex.music.ArtistComparator;
import cyranex.music.Genre;
import cyranex.music.GenreComparator;
import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicCategoryComparator;
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.music.daap.DaapServer;
import cyranex.music.unix.MusicUnix;
import cyranex.music.unix.ArtistUnix;
import cyranex.music.unix.AlbumUnix;
import cyranex.music.win.SwingWorker;
import cyranex.myihome.config.ConfigLoader;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoServer;

/**
 * Tracks and categories parsed from the library live in maps that every reload clears. Entries
 * registered through addMusic and addMusicCategory live in separate maps that reloads leave
 * untouched, and getMusic and getMusicCategory consult those first.
 */
public class MusicServerMac extends MusicServer {
	/**
	 * Loaded lazily by getResourceBundle from the "ihome" base name and shared by all instances.
	 */
	private static ResourceBundle bundle = null;
	/**
	 * Artist objects keyed by the URL-encoded artist name, or "--" for tracks without one; the
	 * album and genre maps below use the same scheme for their names.
	 */
	private HashMap artistHsmp = new HashMap(50);
	private HashMap albumHsmp = new HashMap(50);
	private HashMap genreHsmp = new HashMap(50);
	/**
	 * Tracks keyed by their Track ID text; setupMusicCategory looks playlist entries up here, so a
	 * playlist entry with no match is dropped.
	 */
	public HashMap musicHsmp = new HashMap(1000);
	/**
	 * Tracks registered through addMusic, keyed by their ID; getMusic checks this map before the
	 * parsed tracks.
	 */
	public HashMap otherMusicHsmp = new HashMap(1000);
	/**
	 * The same tracks as musicHsmp, in file order; list queries clone it so callers can reorder
	 * their copy.
	 */
	private ArrayList musicList = new ArrayList(1000);
	/**
	 * Playlist categories keyed by persistent ID, or by encoded name when there is no ID,
	 * including placeholder parents created before their own dict is read.
	 */
	public HashMap musicCategoryHsmp = new HashMap(50);
	/**
	 * Names of playlists without a parent, in file order; getMusicCategories maps them through
	 * musicCategoryHsmp.
	 */
	public ArrayList musicCategoryList = new ArrayList(50);
	public HashMap otherMusicCategoryHsmp = new HashMap(50);
	/**
	 * URL-encoded playlist name, or "master" for the master playlist, mapped to its persistent ID
	 * so getMusicCategory can resolve a name; reloads do not clear it.
	 */
	public HashMap nameIdHsmp = new HashMap(50);
	/**
	 * Label for a missing artist, album or genre; setup replaces it with the localized bundle
	 * value.
	 */
	private String others = "Others";
	private String encodeType = "gb2312";
	/**
	 * Library XML read by both the parse and the modification-time check; setAudioPath replaces
	 * it.
	 */
	private String audiopath = System.getProperty("user.home")+"/Music/iTunes/iTunes Music Library.xml";
	private List supportExtension = new ArrayList();
	private ArrayList slides=null;
    private String musicxml;
    private MusicCategoryMac mainmusiccat;
    private EntityResolver resolver;
    /**
     * Modification time of the library file at the last parse; refresh reparses only when the
     * current time differs.
     */
    private long ituneslastmodified;
	/**
	 * Written by the parsing thread and polled by others, hence volatile; it becomes true when a
	 * parse ends, whether or not it succeeded.
	 */
	private volatile boolean isSyncDone = false;
	
	public MusicServerMac() {
		// If the Encode.Type key is missing, getString returns its placeholder text rather than
		// null.
		setEncodeType(getString("Encode.Type"));
		// Every external entity, such as the DTD named in a plist DOCTYPE, resolves to an empty
		// stream, so parsing reads nothing beyond the library file.
		resolver = new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				ByteArrayInputStream bin = new ByteArrayInputStream("".getBytes());
				return new InputSource(bin);
			}
		};
	}
	
	/**
	 * The configured background photo setting picks the result. The value "CyranexNoneSlide" gives
	 * null, "Cyranex Default" gives an empty list, and any other value is taken as a photo
	 * category name whose sorted photo paths are returned.
	 */
	public ArrayList getSlides(String excludefolder) {
		try {
			slides=new ArrayList();
			String w = ConfigLoader.getConfig().getBackgroundPhoto();
			if (w.equals("CyranexNoneSlide")){
				return null;
			}
			else if (w.equals("Cyranex Default")) {
				return slides;
			} else {
				try {
					// An unknown category name yields a null category and therefore an empty list;
					// exceptions are printed, and any paths gathered before them are still
					// returned.
					PhotoCategory cat = PhotoServer.getInstance().getPhotoCategory(w);
					List photos = cat == null ? null : cat.getSortedPhotos();
					if (photos != null) {
						for (int i = 0, size = photos.size(); i < size; i++) {
							String photopath = ((Photo)photos.get(i)).getPath();
							slides.add(photopath);
						}					
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		return slides;
	}
	
	public void setMusicXML(String xml) {
		musicxml = xml.trim();
	}
	
	public void setAudioPath(String path) {
		audiopath = path.trim();		
	}
	
	public void setSupportExtensionXML(String xml) {}	

	public void setSupportExtension(String[] exts) {}

	public void setSupportExtension(List exts) {
		supportExtension = exts;		
	}
	
	public void setPhotoAlbumXML(String xml) {}
	
	public void setPhotoXML(String xml) {}
	
	public void setEncodeType(String encodeType) {
		this.encodeType = encodeType;
	}	
	
	public void composeXML(ArrayList music, HashMap musiccategory) {}
	
	/**
	 * True only when audiopath names an existing directory; a missing path or a plain file gives
	 * false.
	 */
	protected boolean isDirectory() {
		if (!(new File(audiopath).isDirectory())) {			
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see cyranex.music.MusicServer#isiTunes()
	 */
	public boolean isiTunes() {
		return true;
	}

	public boolean readHistory() {
		return false;
	}
	
	/**
	 * Runs under the instance lock, and the worker synchronizes on the same object. The parse
	 * therefore cannot start until setup returns, and refresh and other synchronized calls block
	 * while it runs. nameIdHsmp and the two "other" maps are not cleared here.
	 */
	public synchronized void setup() {
		artistHsmp.clear();
		musicList.clear();
		albumHsmp.clear();
		genreHsmp.clear();
		musicHsmp.clear();
		musicCategoryHsmp.clear();
		musicCategoryList.clear();
		isSyncDone = false;
		try {
			// The bundle value is read as ISO-8859-1; re-decoding those bytes with the Encode.Type
			// charset yields the localized label. On any failure the previous label stays.
			others = new String(getString("Title.Others").getBytes("iso-8859-1"), getString("Encode.Type"));
		}
		catch (Exception ex) {}
		// mainmusiccat must exist before parsing, because every playlist category is built with it
		// as its root.
		mainmusiccat = new MusicCategoryMac(this);
		try {
			// Recording the time before parsing lets refresh skip reparsing until the file changes
			// again.
			ituneslastmodified = (new File(audiopath)).lastModified();
			SwingWorker worker = new SwingWorker() {
				public Object construct() { 
					synchronized (MusicServerMac.this) {
					try {
						SAXReader reader = new SAXReader();
						reader.setEntityResolver(resolver);
						// Track dicts sit three dicts deep: plist, the top dict, then the tracks
						// dict. The playlist handler is registered only once a track dict opens,
						// so the tracks read earlier are already in musicHsmp when a playlist's
						// IDs are looked up.
						reader.addHandler( "/plist/dict/dict/dict", new ElementHandler() {
			                public void onStart(ElementPath path) {
			                	path.addHandler( "/plist/dict/array/dict", new ElementHandler() {
					                public void onStart(ElementPath path) {
					                	
					                }

					                public void onEnd(ElementPath path) {
					                	Element row = path.getCurrent();
					                	setupMusicCategory(row);	
					                	// Detaching each processed dict keeps the dom4j tree from
					                	// holding the whole library in memory.
					                	row.detach();
						            }
					            });
			            	}

			                public void onEnd(ElementPath path) {
			                	Element row = path.getCurrent();
			                	setupMusic(row);				                	
			                	row.detach();
	                        }
	                    });				    
						Document document = reader.read(new File(audiopath));
						// After the detaches the document holds little, and clearing it drops the
						// rest.
						document.clearContent();	
						document = null;
		    			isSyncDone = true;
					}
					catch (Exception e) {
		    			// Set even on failure, so threads polling isSyncDone, such as main, stop
		    			// waiting.
		    			isSyncDone = true;
					}
					}
					return null;
				}			
			};
			worker.start();			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reparses synchronously on the calling thread, with the same handlers as setup, when the
	 * file's modification time differs from the recorded one; otherwise it returns at once. For a
	 * missing file lastModified gives 0, which triggers a parse that fails and only sets
	 * isSyncDone.
	 */
	public synchronized void refresh() {
		long ituneslastmodified2 = (new File(audiopath)).lastModified();
		if (ituneslastmodified != ituneslastmodified2) {
			artistHsmp.clear();
			musicList.clear();
			albumHsmp.clear();
			genreHsmp.clear();
			musicHsmp.clear();
			musicCategoryHsmp.clear();
			musicCategoryList.clear();
			isSyncDone = false;
			// The new time is stored before parsing, so a failed parse is not retried until the
			// file changes again.
			ituneslastmodified = ituneslastmodified2;
			try {
				SAXReader reader = new SAXReader();
				reader.setEntityResolver(resolver);
				reader.addHandler( "/plist/dict/dict/dict", new ElementHandler() {
	                public void onStart(ElementPath path) {
	                	path.addHandler( "/plist/dict/array/dict", new ElementHandler() {
	                		public void onStart(ElementPath path) {
			                	
			                }

			                public void onEnd(ElementPath path) {
			                	Element row = path.getCurrent();
			                	setupMusicCategory(row);	
			                	row.detach();
			                }
		            	});
	            	}
	                
	                public void onEnd(ElementPath path) {
	                	Element row = path.getCurrent();
	                	setupMusic(row);				                	
	                	row.detach();
	                }
	            });				    
				Document document = reader.read(new File(audiopath));
				document.clearContent();	
				document = null;
				isSyncDone = true;
			}
			catch (Exception e) {
				isSyncDone = true;				
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * The argument is treated as seconds; setupMusic passes the track's milliseconds divided by
	 * 1000. For example, 3725 gives minute 62 and second 5, then hour 1 and minute 2, so the
	 * result is "01:02:05". An input of 215 gives "00:03:35", and zero or a negative value gives
	 * "00:00:00".
	 */
	protected String formatDuration(long millisecond) {
		if (millisecond <= 0) {
			return "00:00:00";
		}
		String length = "00:00:00";
		String hourStr = "00";
		String minuteStr = "00";
		String secondStr = "00";

		int minute = (int) millisecond / 60;
		int second = (int) millisecond % 60;
		if (minute > 0 && minute < 10) {
			minuteStr = "0" + minute;
		}
		else if (minute >= 10 && minute < 60) {
			minuteStr = "" + minute;				
		}
		else if (minute >= 60) {
			int hour = minute/60;
			minute = minute % 60;
			if (hour > 0 && hour < 10) {
				hourStr = "0" + hour;
			}
			else if (hour >= 10 && hour < 60) {
				hourStr = "" + hour;				
			}
			if (minute > 0 && minute < 10) {
				minuteStr = "0" + minute;
			}
			else if (minute >= 10 && minute < 60) {
				minuteStr = "" + minute;				
			}
		}
		
		if (second > 0 && second < 10) {
			secondStr = "0" + second;
		}
		else if (second >= 10 && second < 60) {
			secondStr = "" + second;				
		}
		
		length = hourStr + ":" + minuteStr + ":" + secondStr;
		
		return length;
	}
	
	protected String getBackground() {
		return "Cyranex Default";
	}
	
	protected void hashmapProcess(HashMap hsmp, Element ele) {
	}

	/* (non-Javadoc)
	 * @see cyranex.music.MusicServer#getSlidesInterval()
	 */
	public int getSlidesInterval() {
		return 5;
	}
	
	public ArrayList getSlides() {
		return null;
	}
	
	public String getTheme() {
		try {
			return ConfigLoader.getConfig().getTheme();
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * A missing key is logged and answered with "Could not find resource: " plus the tag, so
	 * callers never get null.
	 */
	private static String getString(String aTag){
		String retval = null;

		try {
	   	    retval = getResourceBundle().getString(aTag);
		}
	    catch (MissingResourceException ex) {
	   	    System.out.println("java.util.MissingResourceException: Couldn't find value for: " + aTag);
	    }

	    if (retval == null) {
	   	    retval = "Could not find resource: " + aTag + "  ";
	    }

   	    return retval;
   	}
	
	/**
	 * The bundle is loaded once, on first use, for the default locale.
	 */
	private static ResourceBundle getResourceBundle() {
	    if (bundle == null) {
	        bundle = ResourceBundle.getBundle("ihome");
	    }
	    return bundle;
	}

	/**
	 * A "daap_" id must start with the name of a known DAAP host, or null is returned. Added
	 * categories are checked next. After refresh, the aliases main, mainmusicfolder, album, genre
	 * and artist, and the root's own name, all return the root. Other ids are tried as a
	 * persistent ID, then as an encoded playlist name through nameIdHsmp, and finally by a search
	 * under the root.
	 */
	public MusicCategory getMusicCategory(String id) {
		if (id.startsWith("daap_")) {
    		List daaphosts = DaapServer.getInstance().getDaapHosts();
    		boolean isfound = false;
    		for (Iterator it = daaphosts.iterator(); it.hasNext();) {
    			MusicCategory mc = (MusicCategory)it.next();
    			if (id.startsWith(mc.getName())) {
    				isfound = true;
    				break;
    			}
    		}
    		if (!isfound) {
    			return null;
    		}
		}
		
		
		if (otherMusicCategoryHsmp.containsKey(id)) {
			return (MusicCategory)otherMusicCategoryHsmp.get(id);
		}
		
		refresh();
		if (id.equals("main") || id.equals(mainmusiccat.getName()) || id.equals("mainmusicfolder") || id.equals("album") || id.equals("genre") || id.equals("artist")) {
			return mainmusiccat;
		}
		else {
			if (musicCategoryHsmp.get(id) == null) {
				// For example, a playlist named "My List" has realname "My+List", so "My+List"
				// resolves through nameIdHsmp to its persistent ID.
				if (nameIdHsmp.get(id) != null)
					return (MusicCategory)musicCategoryHsmp.get(nameIdHsmp.get(id));
				else
				    return mainmusiccat.findMusicCategoryByID(id);
			}
			else {
		        return (MusicCategory)musicCategoryHsmp.get(id);
			}
		}		
	}

	/* (non-Javadoc)
	 * @see cyranex.music.MusicServer#getAllMusicCategories()
	 */
	public List getAllMusicCategories() {
		// The "main" alias returns the root, so this gives the root's own sorted child categories.
		return getMusicCategory("main").getSortedMusicCategories(); 
	}

	/**
	 * Only playlists without a parent ID are listed; nested ones are reached through their
	 * parents.
	 */
	public List getMusicCategories() {
		refresh();
		List mc = new ArrayList();
		for (int i = 0, size = musicCategoryList.size(); i < size; i++) {
			mc.add(musicCategoryHsmp.get(musicCategoryList.get(i)));
		}		
		return mc;
	}

	public List getSortedMusicCategories() {
		List cats = getMusicCategories();
		Collections.sort(cats, new MusicCategoryComparator());				
		return cats;
	}

	public void addMusic(Music music) {
		otherMusicHsmp.put(music.getId(), music);
	}

	public void addMusicCategory(MusicCategory cat) {
		otherMusicCategoryHsmp.put(cat.getName(), cat);
	}

	public void addAlbum(Album album) {}
	
	public void addArtist(Artist artist) {}
	
	public void addGenre(Genre genre) {}

	public Music getMusic(String id) {
		if (otherMusicHsmp.containsKey(id)) {
			return (Music)otherMusicHsmp.get(id);
		}
		refresh();
		return (Music)musicHsmp.get(id);
	}

	/**
	 * Returns a copy of the track list, but setIndex changes the shared MusicUnix objects. The
	 * index stored on a track reflects the position in whichever list was built most recently.
	 */
	public List getMusics() {
		refresh();
		List mas = (List)musicList.clone();
		List tmpMusics = mas;
		for (int i = 0, size = tmpMusics.size(); i < size; i++) {
			((MusicUnix)tmpMusics.get(i)).setIndex(i);
		}	
		return tmpMusics;
	}
	
	public List getMasterMusics() {
		return getMusicCategory("main").getMusics();
	}

	/**
	 * Sorting a fresh copy leaves musicList in file order, and the indices are renumbered
	 * afterwards so they match the sorted positions.
	 */
	public List getSortedMusics() {
		List tmpMusics = getMusics();
		Collections.sort(tmpMusics, new MusicComparator());
		for (int i = 0, size=tmpMusics.size(); i < size; i++) {
			((MusicUnix)tmpMusics.get(i)).setIndex(i);
		}		
		return tmpMusics;
	}

	/**
	 * Shuffles a copy, then renumbers the indices so they match the shuffled positions.
	 */
	public List getRandomMusics() {
		List tmpMusics = getMusics();
		Collections.shuffle(tmpMusics);	
		for (int i = 0, size=tmpMusics.size(); i < size; i++) {
			((MusicUnix)tmpMusics.get(i)).setIndex(i);
		}		
		return tmpMusics;
	}

	/**
	 * Locates all of the tracks with the specified artist.
	 * @param the artist ID
	 * @return a List of tracks
	 */
	public List getMusicsByArtist(String artistid) {
		refresh();
		List tmpMusics = new ArrayList();
		List musicarray = (List)musicList.clone();
		// A null ID returns an empty list.
		if (artistid != null) {
			HashMap hsmp = new HashMap();
			for (int i = 0, size=musicarray.size(); i < size; i++) {
				MusicUnix m = (MusicUnix)musicarray.get(i);
				// Artist IDs are URL-encoded names, such as "Foo+Bar" for "Foo Bar". The id set
				// skips a Track ID that appears twice in the list, keeping only its first
				// occurrence.
				if (m.getArtistID().equals(artistid)) {
					if (!hsmp.containsKey(m.getId())) {
						hsmp.put(m.getId(), "");
						tmpMusics.add(m);
					}
				}
			}
		}

		Collections.sort(tmpMusics, new MusicComparator());
		for (int i = 0, size=tmpMusics.size(); i < size; i++) {
			((MusicUnix)tmpMusics.get(i)).setIndex(i);
		}		
		return tmpMusics;
	}

	/**
	 * Returns all the tracks with the specified album.
	 * @param the album ID
	 * @return a List of tracks
	 */
	public List getMusicsByAlbum(String albumid) {
		// Unlike the artist and genre queries, the result is not sorted, so tracks keep their file
		// order.
		refresh();
		List tmpMusics = new ArrayList();
		List musicarray = (List)musicList.clone();

		if (albumid != null) {
			HashMap hsmp = new HashMap();
			for (int i = 0, size=musicarray.size(); i < size; i++) {
				MusicUnix m = (MusicUnix)musicarray.get(i);
				if (m.getAlbumID().equals(albumid)) {
					if (!hsmp.containsKey(m.getId())) {
						hsmp.put(m.getId(), "");
						tmpMusics.add(m);
					}
				}
			}
		}

		for (int i = 0, size=tmpMusics.size(); i < size; i++) {
			((MusicUnix)tmpMusics.get(i)).setIndex(i);
		}		
		return tmpMusics;
	}

	/* (non-Javadoc)
	 * @see cyranex.music.MusicServer#getMusicsByGenre(java.lang.String)
	 */
	public List getMusicsByGenre(String genreid) {
		refresh();
		List tmpMusics = new ArrayList();
		List musicarray = (List)musicList.clone();
		if (genreid != null) {
			HashMap hsmp = new HashMap();
			for (int i = 0, size=musicarray.size(); i < size; i++) {
				MusicUnix m = (MusicUnix)musicarray.get(i);
				if (m.getGenreID().equals(genreid)) {
					if (!hsmp.containsKey(m.getId())) {
						hsmp.put(m.getId(), "");
						tmpMusics.add(m);
					}
				}
			}
		}
		Collections.sort(tmpMusics, new MusicComparator());
		for (int i = 0, size=tmpMusics.size(); i < size; i++) {
			((MusicUnix)tmpMusics.get(i)).setIndex(i);
		}		
		return tmpMusics;
	}

	/**
	 * Returns all the tracks matching the given filter string.
	 * @param a filter string (without the wildcard characters)
	 * @return a List of tracks
	 */
	public List findMusics(String filter) {
		refresh();
		List tmpMusics = new ArrayList();
		List musicarray = (List)musicList.clone();
		if (filter != null) {
			filter = filter.toLowerCase();
			HashMap hsmp = new HashMap();
			for (int i = 0, size=musicarray.size(); i < size; i++) {
				MusicUnix m = (MusicUnix)musicarray.get(i);
				if (m.getId().toLowerCase().indexOf(filter) >= 0 || m.getTitle().toLowerCase().indexOf(filter) >= 0) {
					if (!hsmp.containsKey(m.getId())) {
						hsmp.put(m.getId(), "");
						tmpMusics.add(m);
					}
				}
			}
		}
		for (int i = 0, size=tmpMusics.size(); i < size; i++) {
			((MusicUnix)tmpMusics.get(i)).setIndex(i);
		}		
		return tmpMusics;
	}

	/**
	 * Returns all the tracks with a title matching the given filter string.
	 * @param a filter string (without the wildcard characters)
	 * @return a List of tracks
	 */
	public List findMusicsByTitle(String filter) {
		refresh();
		List tmpMusics = new ArrayList();
		List musicarray = (List)musicList.clone();
		if (filter != null) {
			filter = filter.toLowerCase();
			HashMap hsmp = new HashMap();
			for (int i = 0, size=musicarray.size(); i < size; i++) {
				MusicUnix m = (MusicUnix)musicarray.get(i);
				// Tracks without a title are skipped instead of compared.
				if (m.getTitle() != null && m.getTitle().toLowerCase().indexOf(filter) >= 0) {
					if (!hsmp.containsKey(m.getId())) {
						hsmp.put(m.getId(), "");
						tmpMusics.add(m);
					}
				}
			}
		}
		for (int i = 0, size=tmpMusics.size(); i < size; i++) {
			((MusicUnix)tmpMusics.get(i)).setIndex(i);
		}		
		return tmpMusics;
	}

	/* (non-Javadoc)
	 * @see cyranex.music.MusicServer#findMusicsByTitle(boolean, java.lang.String, int)
	 */
	public List findMusicsByTitle(boolean caseflag, String filter, int type) {
		refresh();
		List tmpMusics = new ArrayList();
		if (filter != null) {
			if (caseflag) {				
				filter = filter.toLowerCase();
			}
			if (type == 1) {
				HashMap hsmp = new HashMap();
				for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
					MusicUnix m = (MusicUnix)it.next();
					String title = m.getTitle();
					if (title == null) continue;
					if (caseflag) {
						title = title.toLowerCase();
					}
					if (title.indexOf(filter) >= 0) {
						if (!hsmp.containsKey(m.getId())) {
							hsmp.put(m.getId(), "");
							tmpMusics.add(m);
						}
					}
				}
			}
			else if (type == 0) {
				HashMap hsmp = new HashMap();
				for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
					MusicUnix m = (MusicUnix)it.next();
					String title = m.getTitle();
					if (title == null) continue;
					if (caseflag) {
						title = title.toLowerCase();
					}
					if (title.startsWith(filter)) {
						if (!hsmp.containsKey(m.getId())) {
							hsmp.put(m.getId(), "");
							tmpMusics.add(m);
						}
					}
				}
			}
			else if (type == 2) {
				HashMap hsmp = new HashMap();
				for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
					MusicUnix m = (MusicUnix)it.next();
					String title = m.getTitle();
					if (title == null) continue;
					if (caseflag) {
						title = title.toLowerCase();
					}
					if (title.endsWith(filter)) {
						if (!hsmp.containsKey(m.getId())) {
							hsmp.put(m.getId(), "");
							tmpMusics.add(m);
						}
					}
				}
			}
		}
		for (int i = 0, size=tmpMusics.size(); i < size; i++) {
			((MusicUnix)tmpMusics.get(i)).setIndex(i);
		}		
		return tmpMusics;
	}

	/**
	 * Collects the tracks of every artist whose name contains the filter, ignoring case. Radio
	 * tracks belong to no artist, so they never appear here. A null filter gives an empty list.
	 */
	public List findMusicsByArtist(String filter) {
		refresh();
		ArrayList tmpmusics = new ArrayList();
		HashMap mas = (HashMap)artistHsmp.clone();
		if (filter != null) {
			filter = filter.toLowerCase();
			for (Iterator it=mas.values().iterator(); it.hasNext();) {
				ArtistUnix a = (ArtistUnix)it.next();
				if (a.getName().toLowerCase().indexOf(filter) >= 0) {
					List tms = a.getMusics();
					tmpmusics.addAll(tms);
				}
			}	
			for (int i = 0, size=tmpmusics.size(); i < size; i++) {
				((MusicUnix)tmpmusics.get(i)).setIndex(i);
			}		
		}
		return tmpmusics;
	}

	/* (non-Javadoc)
	 * @see cyranex.music.MusicServer#findMusicsByArtist(boolean, java.lang.String, int)
	 */
	public List findMusicsByArtist(boolean caseflag, String filter, int type) {
		refresh();
		List tmpmusics = new ArrayList();
		if (filter != null) {
			if (caseflag) {
				filter = filter.toLowerCase();
			}
			if (type == 1) {
				for (Iterator itm = musicHsmp.values().iterator(); itm.hasNext();) {
					MusicUnix m = (MusicUnix)itm.next();
					String artist = m.getArtist();
					if (caseflag) artist = artist.toLowerCase();
					if (artist.indexOf(filter) >= 0) {
						tmpmusics.add(m);
					}
				}	
			}
			else if (type == 0) {
				for (Iterator itm = musicHsmp.values().iterator(); itm.hasNext();) {
					MusicUnix m = (MusicUnix)itm.next();
					String artist = m.getArtist();
					if (caseflag) artist = artist.toLowerCase();
					if (artist.startsWith(filter)) {
						tmpmusics.add(m);
					}
				}	
			}
			else if (type == 2) {
				for (Iterator itm = musicHsmp.values().iterator(); itm.hasNext();) {
					MusicUnix m = (MusicUnix)itm.next();
					String artist = m.getArtist();
					if (caseflag) artist = artist.toLowerCase();
					if (artist.endsWith(filter)) {
						tmpmusics.add(m);
					}
				}	
			}
				
			for (int i = 0, size=tmpmusics.size(); i < size; i++) {
				((MusicUnix)tmpmusics.get(i)).setIndex(i);
			}		
		}
		return tmpmusics;
	}
	

	/**
	 * Returns all the tracks located on albums that have an album title
	 * matching the given filter string.
	 * @param a filter string (without the wildcard characters)
	 * @return a List of tracks
	 */
	public List findMusicsByAlbum(String filter) {
		refresh();
		ArrayList tmpMusics = new ArrayList();
		HashMap mas = (HashMap)albumHsmp.clone();
		if (filter != null) {
			filter = filter.toLowerCase();
			for (Iterator it=mas.values().iterator(); it.hasNext();) {
				AlbumUnix a = (AlbumUnix)it.next();
				if (a.getName().toLowerCase().indexOf(filter) >= 0) {
					List tms = a.getMusics();
					tmpMusics.addAll(tms);
				}
			}	
			for (int i = 0, size=tmpMusics.size(); i < size; i++) {
				((MusicUnix)tmpMusics.get(i)).setIndex(i);
			}		
		}
		return tmpMusics;
	}

	/**
	 * Applies the same type and caseflag rules to each track's album name, over every track in
	 * musicHsmp.
	 */
	public List findMusicsByAlbum(boolean caseflag, String filter, int type) {
		refresh();
		List tmpmusics = new ArrayList();
		if (filter != null) {
			if (caseflag) {
				filter = filter.toLowerCase();
			}
			if (type == 1) {
				for (Iterator itm = musicHsmp.values().iterator(); itm.hasNext();) {
					MusicUnix m = (MusicUnix)itm.next();
					String album = m.getAlbumName();
					if (caseflag) album = album.toLowerCase();
					if (album.indexOf(filter) >= 0) {
						tmpmusics.add(m);
					}
				}	
			}
			else if (type == 0) {
				for (Iterator itm = musicHsmp.values().iterator(); itm.hasNext();) {
					MusicUnix m = (MusicUnix)itm.next();
					String album = m.getAlbumName();
					if (caseflag) album = album.toLowerCase();
					if (album.startsWith(filter)) {
						tmpmusics.add(m);
					}
				}	
			}
			else if (type == 2) {
				for (Iterator itm = musicHsmp.values().iterator(); itm.hasNext();) {
					MusicUnix m = (MusicUnix)itm.next();
					String album = m.getAlbumName();
					if (caseflag) album = album.toLowerCase();
					if (album.endsWith(filter)) {
						tmpmusics.add(m);
					}
				}	
			}
			for (int i = 0, size=tmpmusics.size(); i < size; i++) {
				((MusicUnix)tmpmusics.get(i)).setIndex(i);
			}		
		}
		return tmpmusics;
	}
	
	/**
	 * Concatenates the track lists of every genre whose name contains the filter, ignoring case;
	 * the groups come out in hash order.
	 */
	public List findMusicsByGenre(String filter) {
		refresh();
		ArrayList tmpMusics = new ArrayList();
		HashMap mas = (HashMap)genreHsmp.clone();
		if (filter != null) {
			filter = filter.toLowerCase();
			for (Iterator it=mas.values().iterator(); it.hasNext();) {
				GenreMac g = (GenreMac)it.next();
				if (g.getName().toLowerCase().indexOf(filter) >= 0) {
					List tms = g.getMusics();
					tmpMusics.addAll(tms);
				}
			}	
			for (int i = 0, size=tmpMusics.size(); i < size; i++) {
				((MusicUnix)tmpMusics.get(i)).setIndex(i);
			}		
		}
		return tmpMusics;
	}
	
	/**
	 * Applies the same type and caseflag rules to each track's genre name, over every track in
	 * musicHsmp.
	 */
	public List findMusicsByGenre(boolean caseflag, String filter, int type) {
		refresh();
		List tmpmusics = new ArrayList();
		
		if (filter != null) {
			if (caseflag) {
				filter = filter.toLowerCase();
			}
			if (type == 1) {
				
				for (Iterator itm = musicHsmp.values().iterator(); itm.hasNext();) {
					MusicUnix m = (MusicUnix)itm.next();
					String genre = m.getGenre();
					if (caseflag) genre = genre.toLowerCase();
					if (genre.indexOf(filter) >= 0) {
						tmpmusics.add(m);
					}
				}	
			}
			else if (type == 0) {
				
				for (Iterator itm = musicHsmp.values().iterator(); itm.hasNext();) {
					MusicUnix m = (MusicUnix)itm.next();
					String genre = m.getGenre();
					if (caseflag) genre = genre.toLowerCase();
					if (genre.startsWith(filter)) {
						tmpmusics.add(m);
					}
				}	
			}
			else if (type == 2) {		
				for (Iterator itm = musicHsmp.values().iterator(); itm.hasNext();) {
					MusicUnix m = (MusicUnix)itm.next();
					String genre = m.getGenre();
					if (caseflag) genre = genre.toLowerCase();
					if (genre.endsWith(filter)) {
						tmpmusics.add(m);
					}
				}	
			}
			
			for (int i = 0, size=tmpmusics.size(); i < size; i++) {
				((MusicUnix)tmpmusics.get(i)).setIndex(i);
			}		
		}
		return tmpmusics;
	}

	/**
	 * Returns null for an unknown ID; album IDs are URL-encoded album names, or "--".
	 */
	public Album getAlbum(String id) {
		refresh();
		if (albumHsmp.containsKey(id)) {
			return (AlbumUnix)albumHsmp.get(id);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Returns the live map rather than a copy; a later reload clears and refills this same object.
	 */
	public Map getAlbums() {
		refresh();
		return albumHsmp;
	}
	
	/**
	 * Copies the values into a new list before sorting, so the map is left unchanged.
	 */
	public List getSortedAlbums() {
		refresh();
		ArrayList list = new ArrayList();
		Iterator it = albumHsmp.keySet().iterator();
		while (it.hasNext()) {
			list.add((AlbumUnix)albumHsmp.get(it.next()));
		}
		Collections.sort(list, new AlbumComparator());
		return list;
	}
	
	public Genre getGenre(String id) {
		refresh();
		return (GenreMac)genreHsmp.get(id);
	}
	
	public Map getGenres() {
		refresh();
		return genreHsmp;
	}	
	
	public List getSortedGenres() {
		refresh();
		ArrayList list = new ArrayList();
		Iterator it = genreHsmp.keySet().iterator();
		while (it.hasNext()) {
			list.add((GenreMac)genreHsmp.get(it.next()));
		}
		Collections.sort(list, new GenreComparator());
		return list;		
	}

	public List getSortedArtists() {
		refresh();
		ArrayList list = new ArrayList();
		Iterator it = artistHsmp.keySet().iterator();
		while (it.hasNext()) {
			list.add((ArtistUnix)artistHsmp.get(it.next()));
		}
		Collections.sort(list, new ArtistComparator());
		return list;
	}
	
	public Map getArtists() {
		refresh();
		return artistHsmp;
	}
	
	public Artist getArtist(String id) {
		refresh();
		if (artistHsmp.containsKey(id)) {
			return (ArtistUnix)artistHsmp.get(id);
		}
		else {
			return null;
		}
	}
	
	public void setAudioPathList(ArrayList list) {}
	
	public void refreshWF(){}
	
	public void refreshWF(boolean b){}
	
	/* (non-Javadoc)
	 * @see cyranex.music.MusicServer#findAlbums(java.lang.String)
	 */
	public List findAlbums(String arg0) {		
		return null;
	}
	
	/**
	 * Matches whatever albumHsmp holds now, without calling refresh. A null or empty filter gives
	 * an empty list. The type and caseflag rules match the track searches, and the matches are
	 * sorted with AlbumComparator.
	 */
	public List findAlbums(boolean caseflag, String filter, int type) {
		List tmpalbumsList = new ArrayList();
		if (filter != null && filter.length() > 0) {
			if (caseflag) {
				filter = filter.toLowerCase();
			}
			if (type == 1) {
				for (Iterator it = albumHsmp.values().iterator(); it.hasNext();) {
					AlbumUnix a = (AlbumUnix)it.next();
					String aname = a.getName();
					if (caseflag) {
						aname = aname.toLowerCase();
					}
					if (aname.indexOf(filter) >= 0) {
						tmpalbumsList.add(a);
					}
				}
			}
			else if (type == 0) {
				for (Iterator it = albumHsmp.values().iterator(); it.hasNext();) {
					AlbumUnix a = (AlbumUnix)it.next();
					String aname = a.getName();
					if (caseflag) {
						aname = aname.toLowerCase();
					}
					if (aname.startsWith(filter)) {
						tmpalbumsList.add(a);
					}
				}
			}
			else if (type == 2) {
				for (Iterator it = albumHsmp.values().iterator(); it.hasNext();) {
					AlbumUnix a = (AlbumUnix)it.next();
					String aname = a.getName();
					if (caseflag) {
						aname = aname.toLowerCase();
					}
					if (aname.endsWith(filter)) {
						tmpalbumsList.add(a);
					}
				}
			}
			Collections.sort(tmpalbumsList, new AlbumComparator());
		}		
		return tmpalbumsList;
	}

	/* (non-Javadoc)
	 * @see cyranex.music.MusicServer#findGenres(java.lang.String)
	 */
	public List findGenres(String arg0) {
		return null;
	}
	
	/**
	 * Same rules as findAlbums, applied to genre names and sorted with GenreComparator.
	 */
	public List findGenres(boolean caseflag, String filter, int type) {
		List tmpgenres = new ArrayList();
		if (filter != null && filter.length() > 0) {
			if (caseflag) {
				filter = filter.toLowerCase();
			}
			if (type == 1) {
				for (Iterator it = genreHsmp.values().iterator(); it.hasNext();) {
					GenreMac g = (GenreMac)it.next();
					String gname = g.getName();
					if (caseflag) {
						gname = gname.toLowerCase();
					}
					if (gname.indexOf(filter) >= 0) {
						tmpgenres.add(g);
					}
				}
			}
			else if (type == 0) {
				for (Iterator it = genreHsmp.values().iterator(); it.hasNext();) {
					GenreMac g = (GenreMac)it.next();
					String gname = g.getName();
					if (caseflag) {
						gname = gname.toLowerCase();
					}
					if (gname.startsWith(filter)) {
						tmpgenres.add(g);
					}
				}
			}
			else if (type == 2) {
				for (Iterator it = genreHsmp.values().iterator(); it.hasNext();) {
					GenreMac g = (GenreMac)it.next();
					String gname = g.getName();
					if (caseflag) {
						gname = gname.toLowerCase();
					}
					if (gname.endsWith(filter)) {
						tmpgenres.add(g);
					}
				}
			}
			Collections.sort(tmpgenres, new GenreComparator());
		}
		return tmpgenres;
	}	

	/* (non-Javadoc)
	 * @see cyranex.music.MusicServer#findArtists(java.lang.String)
	 */
	public List findArtists(String arg0) {
		return null;
	}
	
	/**
	 * Same rules as findAlbums, applied to artist names and sorted with ArtistComparator.
	 */
	public List findArtists(boolean caseflag, String filter, int type) {
		List tmpartists = new ArrayList();
		if (filter != null && filter.length() > 0) {
			if (caseflag) {
				filter = filter.toLowerCase();
			}
			if (type == 1) {
				for (Iterator it = artistHsmp.values().iterator(); it.hasNext();) {
					ArtistUnix a = (ArtistUnix)it.next();
					String aname = a.getName();
					if (caseflag) {
						aname = aname.toLowerCase();
					}
					if (aname.indexOf(filter) >= 0) {
						tmpartists.add(a);
					}
				}
			}
			else if (type == 0) {
				for (Iterator it = artistHsmp.values().iterator(); it.hasNext();) {
					ArtistUnix a = (ArtistUnix)it.next();
					String aname = a.getName();
					if (caseflag) {
						aname = aname.toLowerCase();
					}
					if (aname.startsWith(filter)) {
						tmpartists.add(a);
					}
				}
			}
			else if (type == 2) {
				for (Iterator it = artistHsmp.values().iterator(); it.hasNext();) {
					ArtistUnix a = (ArtistUnix)it.next();
					String aname = a.getName();
					if (caseflag) {
						aname = aname.toLowerCase();
					}
					if (aname.endsWith(filter)) {
						tmpartists.add(a);
					}
				}
			}
			Collections.sort(tmpartists, new ArtistComparator());
		}
		return tmpartists;
	}

	/**
	 * Both methods read the same flag, which setup and refresh reset to false and their parse sets
	 * to true when it ends.
	 */
	public boolean isSyncDone() {
		return isSyncDone;
	}

	public boolean isiTunesSyncDone() {
		return isSyncDone;
	}

	/**
	 * Builds one MusicUnix from a track dict. Plist dicts alternate key and value elements, so each
	 * recognized key advances cellIndex to read the value that follows it. Any exception drops
	 * only this track.
	 */
	private void setupMusic(Element row) {
		try {
			List cells = row.elements();
			boolean hasvideo = false;
			boolean isradio = false;
			HashMap itemdatahsmp = new HashMap();
			String musicName = null;
			// These defaults apply to tracks that lack the key: such a track is grouped under "--"
			// with the Others label.
			String genreId = "--";
			String genreName = others;
			String artistId = "--";
			String artistName = others;
			String albumId = "--";
			String albumName = others;
			String extension = "";
			int cellSize = cells.size();
			for (int cellIndex=0; cellIndex<cellSize; cellIndex++) {
				String cellName = ((Element)cells.get(cellIndex)).getTextTrim();
				// The Track ID text becomes the musicHsmp key and the item's "name" entry.
				if (cellName.equals("Track ID")) {
					cellIndex++;
					musicName = ((Element)cells.get(cellIndex)).getTextTrim();
					itemdatahsmp.put("name", musicName);	
					continue;
				}
				if (cellName.equals("Artist")) {
					cellIndex++;
					artistName = ((Element)cells.get(cellIndex)).getTextTrim();
					try {
						// The encoded name becomes the ID, so "Foo Bar" becomes "Foo+Bar". An
						// empty name encodes to an empty string and falls back to "--" and Others.
						artistId = URLEncoder.encode(artistName, "UTF-8");
						if (artistId.equals("") || artistId==null) {
							artistId = "--";
							artistName = others;
						}
					}
					catch (Exception e) {
						artistId = "--";
						artistName = others;
					}
					continue;
				}
				if (cellName.equals("Album")) {
					cellIndex++;
					albumName = ((Element)cells.get(cellIndex)).getTextTrim();
					try {
						albumId = URLEncoder.encode(albumName, "UTF-8");
						if (albumId.equals("") || albumId==null) {
							albumId = "--";
							albumName = others;
						}
					}
					catch (Exception e) {
						albumId = "--";
						albumName = others;
					}
					continue;
				}
				if (cellName.equals("Genre")) {
					cellIndex++;
					genreName = ((Element)cells.get(cellIndex)).getTextTrim();
					try {
						genreId = URLEncoder.encode(genreName, "UTF-8");
						if (genreId.equals("") || genreId==null) {
							genreId = "--";
							genreName = others;
						}
					}
					catch (Exception e) {
						genreId = "--";
						genreName = others;
					}
					continue;
				}
				if (cellName.equals("Total Time")) {
					cellIndex++;
					long time = Long.parseLong(((Element)cells.get(cellIndex)).getTextTrim());
					// Total Time is in milliseconds, so 215000 becomes 215 seconds and then
					// "00:03:35".
					itemdatahsmp.put("duration", formatDuration(time / 1000));		
					continue;
				}
				if (cellName.equals("Location")) {				
					cellIndex++;
					String path = ((Element)cells.get(cellIndex)).getTextTrim();
					String absolutefilepath = path;
					// A non-empty Location loses its first 16 characters to form the absolute
					// path. An empty Location marks the track as radio and ends the scan, so later
					// keys in this dict are not read.
					if (absolutefilepath.length() > 0) {
						absolutefilepath = absolutefilepath.substring(16);
					} else {
						isradio = true;
						break;
					}
					// An http Location is stored as a radio stream with extension "pls", keeping
					// the full URL as both paths.
					if (path.startsWith("http://")) {
						itemdatahsmp.put("isshortcut", "false");
						itemdatahsmp.put("isradio", "true");
						isradio = true;
						itemdatahsmp.put("path", path);
						itemdatahsmp.put("absolutepath", path);
						itemdatahsmp.put("extension", "pls");	
					}
					else {
						itemdatahsmp.put("isshortcut", "true");
						StringBuffer sb = new StringBuffer();
						// The path is rebuilt from the tokens after the first "iTunes" token. For
						// example, ".../Music/iTunes/iTunes Music/A/b.mp3" becomes "/iTunes
						// Music/A/b.mp3" and is stored as "music/iTunes Music/A/b.mp3". Without
						// such a token, the whole Location gets the "music" prefix.
						StringTokenizer token = new StringTokenizer(path, "/\\:");
						List li = new ArrayList();
						while (token.hasMoreTokens()) {
							li.add(token.nextToken());
						}
						int itunespos = li.indexOf("iTunes") + 1;
						if (itunespos > 0) {
							for (; itunespos < li.size(); itunespos++) {
					        	sb.append("/").append(li.get(itunespos));
							}
							path = sb.toString();	
						}
						
						itemdatahsmp.put("isradio", "false");						
				        itemdatahsmp.put("path", "music"+path);
				        String tmpPath = absolutefilepath;
				        try {
				        	// The static decode turns %XX escapes back into UTF-8 text; if it
				        	// throws, the still-encoded path is kept.
				        	tmpPath = decode(absolutefilepath, "UTF-8");
				        }
				        catch (Exception e) {}
				        itemdatahsmp.put("absolutepath", tmpPath);
				        // The extension is the text after the last dot, so "song.mp3" gives "mp3";
				        // a trailing slash is removed from it.
				        extension = absolutefilepath.substring(absolutefilepath.lastIndexOf(".")+1);
				        if (extension.endsWith("/")) {				        	
				        	itemdatahsmp.put("extension", extension.substring(0, extension.length()-1));
				        }
				        else {
				        	itemdatahsmp.put("extension", extension);
				        }
					}
					continue;
				}
				if (cellName.equals("Name")) {
					cellIndex++;
					String name = ((Element)cells.get(cellIndex)).getTextTrim();
					itemdatahsmp.put("title", name);
					continue;
				}
				if (cellName.equals("Track Number")) {
					cellIndex++;
					itemdatahsmp.put("track", ((Element)cells.get(cellIndex)).getTextTrim());
					continue;
				}
				if (cellName.equals("Bit Rate")) {
					cellIndex++;
					itemdatahsmp.put("bitrate", ((Element)cells.get(cellIndex)).getTextTrim());
					continue;
				}
				if (cellName.equals("Comments")) {
					cellIndex++;
					itemdatahsmp.put("description", ((Element)cells.get(cellIndex)).getTextTrim());
					continue;
				}
				if (cellName.equals("Year")) {
					cellIndex++;
					itemdatahsmp.put("year", ((Element)cells.get(cellIndex)).getTextTrim());
					continue;
				}				
				if (cellName.equals("Has Video")) {
					cellIndex++;
					Element node = (Element)cells.get(cellIndex);
					// Plist booleans are empty elements named true or false, so the element's name
					// is tested rather than its text.
					if ("true".equals(node.getName())) {
						hasvideo = true;
					}
					continue;
				}
			}			
			// Protected m4p files and video tracks are left out entirely. Every other track is
			// stored, but radio streams go only into the track map and list.
			if (!extension.toLowerCase().equals("m4p")&&!hasvideo) {
				itemdatahsmp.put("artistName", artistName);
				itemdatahsmp.put("artist", artistId);	
				itemdatahsmp.put("albumname", albumName);
				itemdatahsmp.put("albumid", albumId);
				itemdatahsmp.put("genre", genreName);
				itemdatahsmp.put("genreid", genreId);
				MusicUnix tm = new MusicUnix(itemdatahsmp, this);
				// A repeated Track ID replaces the map entry but adds a second entry to the list.
				musicHsmp.put(musicName, tm);	
				musicList.add(tm);
				if (!isradio) {
					// The first track with a given ID creates the group, and later tracks append
					// to it.
					if (artistHsmp.get(artistId) == null) {
						ArtistUnix a = new ArtistUnix(artistId, artistName, this);
						a.addMusic(tm);
						artistHsmp.put(artistId, a);
					}
					else {
						((ArtistUnix)artistHsmp.get(artistId)).addMusic(tm);
					}
					if (albumHsmp.get(albumId) == null) {
						AlbumUnix a = new AlbumUnix(albumId, albumName, this);
						a.addMusic(tm);
						albumHsmp.put(albumId, a);
					}
					else {
						((AlbumUnix)albumHsmp.get(albumId)).addMusic(tm);
					}
					if (genreHsmp.get(genreId) == null) {
						GenreMac g = new GenreMac(genreId, genreName, this);
						g.addMusic(tm);
						genreHsmp.put(genreId, g);
					}
					else {
						((GenreMac)genreHsmp.get(genreId)).addMusic(tm);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns one playlist dict into a MusicCategoryMac. A playlist is kept only if it has a
	 * Playlist Items key and at least one item found in musicHsmp. Its category name is the
	 * persistent ID, or the encoded playlist name when there is no ID.
	 */
	private void setupMusicCategory(Element row) {
		try {
			List cells = row.elements();
			boolean hasitems = false;
			String categoryid = null;
			String categoryname = null;
			String parentid = null;
			String realname = null;
			for (int cellIndex=0, cellSize=cells.size(); cellIndex<cellSize; cellIndex++) {
				String cellName = ((Element)cells.get(cellIndex)).getTextTrim();
				if (cellName.equals("Name")) {
					cellIndex++;
					categoryname = ((Element)cells.get(cellIndex)).getTextTrim();
					try {
						realname = URLEncoder.encode(categoryname, "UTF-8");
					}
					catch (Exception ex) {}
					continue;
				}
				else if ("Playlist Persistent ID".equals(cellName)) {
					cellIndex++;
					categoryid = ((Element)cells.get(cellIndex)).getTextTrim();
					continue;
				}
				else if ("Parent Persistent ID".equals(cellName)) {
					cellIndex++;
					parentid = ((Element)cells.get(cellIndex)).getTextTrim();
					continue;
				}
				else if (cellName.equals("Playlist Items")) {
					hasitems = true;
					continue;
				}
				else if (cellName.equals("Master")) {
					// The Master key does not skip its value, and realname is set by whichever of
					// Name or Master appears last.
					realname = "master";
				}
			}	
			if (hasitems) {
				HashMap musiccathsmp = new HashMap();
				musiccathsmp.put("title", categoryname);
				musiccathsmp.put("name", categoryid == null ? realname : categoryid);
				musiccathsmp.put("parentId", parentid == null ? "main" : parentid);
				// Recorded even when the playlist later turns out to have no known tracks.
				nameIdHsmp.put(realname, categoryid);
				ArrayList temp = new ArrayList();
				// Each item is a dict holding an integer Track ID. IDs missing from musicHsmp,
				// such as skipped m4p or video tracks, are dropped.
				List keys = row.selectNodes("array/dict/integer");
				for (int i = 0; i < keys.size(); i++) {
					String id = ((Element)keys.get(i)).getTextTrim();
					MusicUnix m = (MusicUnix)musicHsmp.get(id);
					if (m != null) {
						temp.add(id);
					}
				}
				if (temp.size() > 0) {
					musiccathsmp.put("musics",temp);
					MusicCategoryMac catemap = new MusicCategoryMac(musiccathsmp, this, mainmusiccat);
					
					// A placeholder created earlier for this name, because a child playlist came
					// first, passes its children to the new category before being replaced.
					if (musicCategoryHsmp.containsKey(catemap.getName())) {
						MusicCategoryMac tmpc = (MusicCategoryMac)musicCategoryHsmp.get(catemap.getName()); 
						List tmpcMusicCats = tmpc.getMusicCategories();
						for (int i = 0; i < tmpcMusicCats.size(); i++) {
							catemap.addMusicCategory((MusicCategoryMac)tmpcMusicCats.get(i));
						}
					}	
					musicCategoryHsmp.put(catemap.getName(), catemap);	
					
					// A top-level playlist is listed in musicCategoryList. A child attaches to its
					// parent, or to a new placeholder that holds only the parent ID, which the
					// parent's own dict absorbs later.
					if (parentid == null) {
						musicCategoryList.add(catemap.getName());
					}
					else {
						if (musicCategoryHsmp.containsKey(parentid)) {
							((MusicCategoryMac)musicCategoryHsmp.get(parentid)).addMusicCategory(catemap);
						}
						else {
							HashMap hsmp = new HashMap();
							hsmp.put("name", parentid);
							MusicCategoryMac tmpmc = new MusicCategoryMac(hsmp, this, mainmusiccat);
							tmpmc.addMusicCategory(catemap);
							musicCategoryHsmp.put(tmpmc.getName(), tmpmc);
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Percent-decodes s. Each run of consecutive %XX escapes becomes one byte array decoded with
	 * enc, so multi-byte sequences decode together; every other character, including '+', is
	 * copied unchanged. For example, "a%C3%A9b" gives "aéb". When no escape is found, s itself is
	 * returned.
	 */
	public static String decode(String s, String enc) throws UnsupportedEncodingException{

		boolean needToChange = false;
		StringBuffer sb = new StringBuffer();
		int numChars = s.length();
		int i = 0;

		if (enc.length() == 0) {
			throw new UnsupportedEncodingException ("URLDecoder: empty string enc parameter");
		}

		char c;
		while (i < numChars) {
		    c = s.charAt(i);
		    switch (c) {
		    case '%':
			try {
			    // Each decoded byte takes three characters, so (numChars-i)/3 bytes is enough
			    // room.
			    byte[] tmp = new byte[(numChars-i) / 3];
			    /*
			     * (numChars-i)/3 is an upper bound for the number of remaining bytes
			     */				
	            int pos = 0;

			    // The run ends at the first non-% character, or when fewer than three characters
			    // remain. For "ab%4", i=2 and i+2=4 is not below 4, so the loop never runs and the
			    // check below throws.
			    while (((i+2) < numChars) && (c=='%')) {
			    	tmp[pos++] = (byte)Integer.parseInt(s.substring(i+1,i+3),16);
				    i += 3;
				    if (i < numChars) {
				    	c = s.charAt(i);				
				    }
				}

			    // A trailing, incomplete byte encoding such as "%x" will
			    // cause an exception to be thrown

			    if ((i < numChars) && (c=='%')) {
			    	throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape  pattern");
				}

			    sb.append(new String(tmp, 0, pos, enc));
			    needToChange = true;
			} catch (NumberFormatException e) {
				// Non-hex digits after a % surface as IllegalArgumentException.
				throw new IllegalArgumentException("URLDecoder: Illegal hex characters in escape  pattern - "+ e.getMessage());
			}
			break;
		    default:
			sb.append(c);
			i++;
			break;
		    }
		}		
		return(needToChange? sb.toString() : s);
	}

    /**
     * Loads a library and waits for the worker parse. It then prints how many tracks belong to
     * artists whose names contain the given text, and how many categories sit under the root.
     */
    public static void main(String[] args) throws InterruptedException {
    	MusicServerMac msm = new MusicServerMac();
    	msm.setAudioPath("C:\\ihome-tc41\\iTunes Music Library.xml");
    	msm.setup();
    	// setup parses on a worker thread: the counts wait for the whole library
    	while (!msm.isSyncDone())
    		Thread.sleep(100);
    	System.out.println(msm.findMusicsByArtist("Jay+Chou").size());
    	System.out.println("size=" + msm.getMusicCategory("main").getMusicCategories().size());
	}
}
