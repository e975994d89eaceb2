/*
 * Builds an in-memory music library from an iTunes XML property list and answers lookups and
 * searches over it. setup parses the file on a background worker, and refresh parses it again in
 * the caller's thread when the file's modification time changes. Each track dictionary goes
 * through setupMusic, which fills the track map and groups each non-radio track by artist, album
 * and genre. Playlist dictionaries go through setupMusicCategory, which keeps only track ids
 * already in the track map. Every lookup calls refresh first and shares the same maps, which a
 * re-parse clears in place. The getSlides methods read separate XML files to choose background
 * photos.
 */
package cyranex.music.win;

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
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.Node;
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
import cyranex.music.unix.MusicUnix;
import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.myihome.util.WatchDog;
import cyranex.myihome.util.WatchDogListener;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoServer;

public class MusicServeriTunes extends MusicServer implements WatchDogListener {

	/**
	 * Shared by all instances; used for parse, slide and configuration errors.
	 */
	private static Log log = LogFactory.getLog(MusicServeriTunes.class);

	/**
	 * Artist objects keyed by the URL-encoded artist name, or "--" when the track names no artist.
	 */
	private HashMap artistHsmp 			= new HashMap();

	/**
	 * Album objects keyed by the URL-encoded album name, or "--" when the track names no album.
	 */
	private HashMap albumHsmp 			= new HashMap();

	/**
	 * Genre objects keyed by the URL-encoded genre name, or "--" when the track names no genre.
	 */
	private HashMap genreHsmp 			= new HashMap();

	/**
	 * Every parsed track keyed by its Track ID text, radio entries included.
	 */
	private HashMap musicHsmp 			= new HashMap();

	/**
	 * Playlists keyed by their id, which is the URL-encoded playlist name or "master".
	 */
	private HashMap musicCategoryHsmp 	= new HashMap();

	/**
	 * Playlist ids in the order they were parsed, because musicCategoryHsmp has no order of its
	 * own.
	 */
	private ArrayList musicCategoryList = new ArrayList();

	/**
	 * Display name given to a missing artist, album or genre; setup replaces it from the message
	 * resources.
	 */
	private String others 				= "Others";

	private String encodeType 			= "gb2312";

	/**
	 * Absolute path of the iTunes library XML file; parsing, the watchdog and the modification
	 * check all use it.
	 */
	private String audiopath;

	/**
	 * File read by getSlides(String) to find the photo album linked to a playlist.
	 */
	private String musicxml;

	/**
	 * File read by getSlides() to find the slide interval of the background album.
	 */
	private String photoalbumxml;

	private String[] supportExtension;

	/**
	 * Background name that stands for an empty slideshow in both getSlides methods.
	 */
	private String defaultAlbumID 		= "Cyranex Default";

	private MusicCategoryiTunes mainmusiccat;

	private EntityResolver resolver;

	/**
	 * Modification time of the library file when it was last parsed; refresh compares the file
	 * against it.
	 */
	private long ituneslastmodified;

	/**
	 * Set by getSlides() from the chosen album's interval attribute and 0 until then.
	 */
	private int slideInterval			= 0;

	/**
	 * One list reused by both getSlides methods and cleared at the start of each call, so a list
	 * returned earlier changes with the next call.
	 */
	private ArrayList slides 			= new ArrayList();

	/**
	 * False while a parse runs; refresh starts a new parse only when it is true.
	 */
	private boolean isSyncDone 			= false;

	private volatile WatchDog watchdog = null;

	private Config config;

	/**
	 * Loads the configuration, installs the entity resolver and takes the library and photo album
	 * paths from the configuration.
	 */
	public MusicServeriTunes() {
		try {
			config = ConfigLoader.getConfig();
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("[MusicServerWin_i()]", e);
		}

		// Answers every external entity, such as the plist DTD, with an empty stream, so parsing
		// never reads or downloads the declared document type.
		resolver = new EntityResolver() {

			public InputSource resolveEntity (String publicId, String systemId) {
				ByteArrayInputStream dummy = new ByteArrayInputStream("".getBytes());
				return new InputSource(dummy);
			}
		};
		audiopath 		= config.getiTunesXMLFile().getAbsolutePath();
		photoalbumxml 	= config.getPhotoAlbumXML();
		setEncodeType(MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
	}

	/**
	 * Interrupts and drops any live watchdog before starting a new one, so repeated calls to setup
	 * leave at most one watchdog running on audiopath.
	 */
	public void runWatchdog() {
		if ((watchdog != null) && watchdog.isAlive()) {
			watchdog.interrupt();
			watchdog = null;
		}

		watchdog = new WatchDog(audiopath);
		watchdog.setDelay(5000);
		watchdog.setListener(this);
		watchdog.start();
	}

	public void stopWatchdog() {
		if ((watchdog != null) && watchdog.isAlive()) {
			watchdog.interrupt();
		}
	}

	public void setMusicXML(String musicxml) {
		this.musicxml = musicxml.trim();
	}

	/**
	 * The trimmed argument is stored and then replaced by the configured library path.
	 */
	public void setAudioPath(String audiopath) {
		this.audiopath = audiopath.trim();
		this.audiopath = config.getiTunesXMLFile().getAbsolutePath();
	}

	public void composeXML(ArrayList audiosrc, HashMap hsmpPath) {
	}

	public void setSupportExtensionXML(String supportExtensionxml) {
	}

	public void setSupportExtension(String[] supportExtension) {
		this.supportExtension = supportExtension;
	}

	public void setPhotoAlbumXML(String photoalbumxml) {
	}

	public void setPhotoXML(String photoxml) {
	}

	public void setEncodeType(String encodeType) {
		this.encodeType = encodeType;
	}

	/**
	 * True only when audiopath names an existing directory.
	 */
	protected boolean isDirectory() {
		File dir = new File(audiopath);

		if (dir.isDirectory() == false)
			return false;

		return true;
	}

	public boolean isiTunes() {
		return true;
	}

	public boolean readHistory() {
		return false;
	}

	/**
	 * Resets the library and starts the first parse; the maps stay empty until the worker thread
	 * finishes.
	 */
	public void setup() {
		isSyncDone = false;

		try {
			// On any failure here the earlier encodeType and others values are kept and the
			// exception is ignored.
			encodeType = MessageResourcesFactory.getMessageResources().getMessage("Encode.Type");
			// Reads the resource text as ISO-8859-1 bytes and decodes those bytes in encodeType,
			// so the label is built in the configured charset.
			others = new String(MessageResourcesFactory.getMessageResources().getMessage("Title.Others").getBytes("iso-8859-1"), encodeType);
		} catch (Exception e) {
		}

		try {
			artistHsmp.clear();
			albumHsmp.clear();
			genreHsmp.clear();
			musicHsmp.clear();
			musicCategoryHsmp.clear();
			musicCategoryList.clear();
			// Recorded before parsing starts, so a later refresh does not parse the same unchanged
			// file a second time.
			ituneslastmodified = new File(audiopath).lastModified();

			// Parsing runs on a background worker, so setup returns before the data is loaded.
			// Lookups that call refresh wait until the worker has finished.
			new SwingWorker() {
				public Object construct() {
					// Holds the same monitor as the synchronized refresh, so lookups block until
					// this parse ends.
					synchronized (MusicServeriTunes.this) {
					try {
						SAXReader 		saxReader 	= new SAXReader();
						saxReader.setEntityResolver(resolver);
						// Fires for each track dictionary inside the library's tracks dictionary.
						saxReader.addHandler("/plist/dict/dict/dict", new ElementHandler() {

							public void onStart(ElementPath path) {
								// Registers the playlist handler while track dictionaries are
								// being read.
								path.addHandler("/plist/dict/array/dict", new ElementHandler() {

									public void onStart(ElementPath path) {
									}

									public void onEnd(ElementPath path) {
										Element element = path.getCurrent();
										setupMusicCategory(element);
										// Detaching each finished element keeps the parsed tree
										// from holding the whole library in memory.
										element.detach();
									}
								});
							}

							public void onEnd(ElementPath path) {
								Element element = path.getCurrent();
								setupMusic(element);
								element.detach();
							}
						});

						Document document = saxReader.read(new File(audiopath));
						// Anything the handlers did not detach is dropped once the read ends.
						document.clearContent();
						document = null;
						isSyncDone = true;
					} catch (Exception e) {
						// The flag is set on failure as well; otherwise refresh would never parse
						// the file again.
						isSyncDone = true;
						if (log.isErrorEnabled())
							log.error("[setup()]", e);
					}
					return null;
					}
				}
			}.start();

		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("[setup()]", e);
		}

		// Created outside the lock, so it exists even while the worker is still parsing.
		mainmusiccat = new MusicCategoryiTunes(this);
		// a change of the library file is parsed again without waiting for the next lookup
		runWatchdog();
	}

	/**
	 * Parses the library again in the calling thread only when the file's modification time
	 * differs from the last parse and no parse is running. Example: setup records time T; the file
	 * is saved at T2; the next lookup sees T2 != T, records T2 and parses while holding the lock.
	 */
	public synchronized void refresh() {

		long lastmodified = new File(audiopath).lastModified();
		if ((ituneslastmodified != lastmodified) && (isSyncDone == true)) {

			isSyncDone = false;
			ituneslastmodified = lastmodified;

			try {
				// The maps are cleared in place, so maps handed out earlier by getArtists,
				// getAlbums and getGenres empty out too.
				artistHsmp.clear();
				albumHsmp.clear();
				genreHsmp.clear();
				musicHsmp.clear();
				musicCategoryHsmp.clear();
				musicCategoryList.clear();

				try {

					final String		ituneslocation 	= audiopath;
					SAXReader 		saxReader 		= new SAXReader();
					saxReader.setEntityResolver(resolver);
					saxReader.addHandler("/plist/dict/dict/dict", new ElementHandler() {

						public void onStart(ElementPath path) {
							path.addHandler("/plist/dict/array/dict", new ElementHandler() {

								public void onStart(ElementPath path) {
								}

								public void onEnd(ElementPath path) {
									Element element = path.getCurrent();
									setupMusicCategory(element);
									element.detach();
								}
							});
						}

						public void onEnd(ElementPath path) {
							Element element = path.getCurrent();
							setupMusic(element);
							element.detach();
						}
					});

					Document document = saxReader.read(ituneslocation);

					document.clearContent();
					document = null;
					isSyncDone = true;
				} catch (Exception e) {
					// Setting the flag here lets a later file change trigger another attempt.
					isSyncDone = true;
					if (log.isErrorEnabled())
						log.error("[refresh()]", e);
				}

			} catch (Exception e) {
				if (log.isErrorEnabled())
					log.error("[refresh()]", e);
			}
		}
	}

	/**
	 * Turns a count of seconds into "hh:mm:ss", and zero or negative counts give "00:00:00".
	 * Example: 3725 gives mm 62 and ss 5; since mm is 60 or more, hh becomes 1 and mm becomes 2,
	 * giving "01:02:05".
	 */
	protected String formatDuration(long second) {

		if (second <= 0)
			return "00:00:00";

		String 	result 	= "00:00:00";
		String	h		= "00";
		String	m		= "00";
		String	s		= "00";
		int 	mm 		= (int) second/60;
		int 	ss 		= (int) second%60;
		int		hh 		= -1;

		if (mm > 0) {
			if ((mm > 0) && (mm < 10)) {
				m = "0" + mm;
			} else if ((mm >= 10) && (mm < 60)) {
				m = "" + mm;
			} else if (mm >= 60) {
				// Splits the minutes into hours and leftover minutes only when there is at least
				// one full hour.
				hh = mm/60;
				mm = mm%60;

				if ((hh > 0) && (hh < 10))
					h = "0" + hh;
				else if ((hh >= 10) && (hh < 60))
					h = "" + hh;

				// A leftover minute count of 0 leaves m at "00".
				if ((mm > 0) && (mm < 10))
					m = "0" + mm;
				else if ((mm >= 10) && (mm < 60))
					m = "" + mm;
			}
		}

		if ((ss > 0) && (ss < 10)) {
			s = "0" + ss;
		} else if ((ss >= 10) && (ss < 60)) {
			s = "" + ss;
		}

		result = h + ":" + m + ":" + s;

		return result;
	}

	/**
	 * Returns defaultAlbumID whatever the playlist or configuration.
	 */
	protected String getBackground(){

		return defaultAlbumID;
	}

	public int getSlidesInterval(){

		return slideInterval;
	}

	/**
	 * Returns null when the background is set to no slideshow.
	 */

	public ArrayList getSlides(){

		// Cleared before the file check, so a missing album file returns an empty list instead of
		// the previous slides.
		slides.clear();

		if (new File(photoalbumxml).exists()){

			try{
				SAXReader 		saxReader 	= new SAXReader();
				Document		document 	= saxReader.read(photoalbumxml);

				String backgroundName = getBackground();

				// The default album gives an empty list, and "CyranexNoneSlide" gives null. Both
				// checks come after the album XML is read, so a missing file always gives an empty
				// list.
				if (backgroundName.equals(defaultAlbumID)) return slides;

				if (backgroundName.equals("CyranexNoneSlide")) return null;

				// The background name is placed inside the XPath string; when no album matches,
				// the node is null and the next line throws, which the catch below logs, returning
				// the list empty.
				Node photoAlbumNode = document.selectSingleNode("//albums/album[@name='"+backgroundName+"']");
				// A missing or non-numeric interval attribute throws here, before any photo is
				// added.
				slideInterval = Integer.parseInt(photoAlbumNode.valueOf("@interval"));

				// Photos come from the photo server, not from the album XML, in the order of
				// getSortedPhotos.
				PhotoCategory 	photocat = PhotoServer.getInstance().getPhotoCategory(backgroundName);
				List 			photoary = photocat.getSortedPhotos();

				if (photoary != null){

					int				photoArySize 	= photoary.size();

					for (int h = 0; h < photoArySize; h++){
						Photo photo = (Photo) photoary.get(h);
						String photopath = photo.getPath();          	//Get the photo path
						slides.add(photopath);                  		//Add it to the array list
					}
				}

			} catch (Exception e) {
				if (log.isErrorEnabled())
					log.error("[getSlides()]", e);
			}

		}
		return slides;
	}

	/**
	 * Returns the slides of the photo album linked to the given playlist.
	 */

	public ArrayList getSlides(String playList){

		try{

			slides.clear();

			// Reads the playlist-to-album links, a file separate from the iTunes library.
			File 	myFile = new File(musicxml);

			String backgroundName = defaultAlbumID; //The default album name

			if (playList == null){
				return slides;
			}

			// "main" is swapped for the main category's real name so that it matches the name
			// attribute in the file.
			if (playList.equals("main")){
				playList = mainmusiccat.getName();

			}

			//File exist??
			if (myFile.exists() == false) return slides;

			//Get the Album name
			try{
				SAXReader 		saxReader 	= new SAXReader();
				Document		document 	= saxReader.read(myFile);

				// When no media entry has this name, the null node throws on the next line; the
				// catch then returns the empty list.
				Node playListNode = document.selectSingleNode("//media/media[@name='"+playList+"']");
				backgroundName = playListNode.valueOf("@albumid");

			}catch(Exception e){
				if (log.isErrorEnabled())
					log.error("[getSlides(String playList)]", e);
				return slides;
			}

			// A "CyranexNoneSlide" link means no slideshow, so null is returned, unlike the empty
			// list for the default album.
			if (backgroundName.equals("CyranexNoneSlide")) return null;

			if (backgroundName.equals(defaultAlbumID)) return slides;

			try{

				PhotoCategory photocat = PhotoServer.getInstance().getPhotoCategory(backgroundName);

				List photoary = null;

				// An album name unknown to the photo server gives an empty list instead of an
				// error.
				if (photocat == null){
					photoary = null;
				}else{
					photoary = photocat.getSortedPhotos();
				}
				if (photoary != null){

					int				photoArySize 	= photoary.size();

					for (int h = 0; h < photoArySize; h++){
						Photo photo = (Photo) photoary.get(h);
						String photopath = photo.getPath();          	//Get the photo path
						slides.add(photopath);                  		//Add it to the array list
					}

				}

			}catch(Exception e){
				if (log.isErrorEnabled())
					log.error("[getSlides(String playList)]", e);
				return slides;
			}

		}catch(Exception e){
			if (log.isErrorEnabled())
				log.error("[getSlides(String playList)]", e);
		}

		return slides;
	}

	/**
	 * Falls back to "blue" when the configuration has no theme.
	 */
	public String getTheme() {
		String theme = config.getTheme();
		return theme == null ? "blue" : theme;
	}

	/**
	 * Both "main" and the main category's own name give the main category; any other name is
	 * looked up among the parsed playlists and gives null when not found.
	 */
	public MusicCategory getMusicCategory(String name) {
		refresh();

		if( name.equals("main") || name.equals(mainmusiccat.getName()) ){
			return mainmusiccat;
		}else{
			return (MusicCategory) musicCategoryHsmp.get(name);
		}
	}

	/**
	 * Goes through getMusicCategory("main"), so the main category decides the content and order.
	 */
	public List getAllMusicCategories() {
		return getMusicCategory("main").getSortedMusicCategories();
	}

	/**
	 * Built from musicCategoryList so the playlists keep their parsed order; the result is a new
	 * list each call.
	 */
	public List getMusicCategories() {
		refresh();

		List 		list 		= new ArrayList();
		String  	checkmusic  = null;

		for (int i = 0, size = musicCategoryList.size(); i < size; i++) {
			checkmusic = (String) musicCategoryList.get(i);
			list.add(musicCategoryHsmp.get(checkmusic));
		}

		return list;
	}

	public List getSortedMusicCategories() {
		List musicCategories = getMusicCategories();
		Collections.sort(musicCategories, new MusicCategoryComparator());
		return musicCategories;
	}

	/**
	 * Does nothing here; tracks and their groups enter the maps only through setupMusic while a
	 * file is parsed.
	 */
	public void addMusic(Music music) {
	}

	public void addMusicCategory(MusicCategory musiccat) {
	}

	public void addAlbum(Album album) {
	}

	public void addArtist(Artist artist) {
	}

	public void addGenre(Genre genre) {
	}

	/**
	 * The key is the Track ID text from the library.
	 */
	public Music getMusic(String musicKey) {
		refresh();
		return (Music) musicHsmp.get(musicKey);
	}

	/**
	 * Copies the tracks in HashMap order and numbers them 0, 1, 2 in that order. setIndex changes
	 * the shared Music objects, so the list built last decides each track's index.
	 */
	public List getMusics() {
		refresh();

		List musicList = new ArrayList();
		for (Iterator it = musicHsmp.values().iterator(); it.hasNext();)
			musicList.add(it.next());

		for (int i = 0, size = musicList.size(); i < size; i++)
			((Music) musicList.get(i)).setIndex(i);

		return musicList;
	}

	public List getMasterMusics() {
		return getMusicCategory("main").getMusics();
	}

	/**
	 * Sorts a fresh copy and numbers it again, replacing the indexes getMusics just set.
	 */
	public List getSortedMusics() {
		List list = getMusics();

		Collections.sort(list, new MusicComparator());

		for (int i = 0, size = list.size(); i < size; i++)
			((Music) list.get(i)).setIndex(i);

		return list;
	}


	/**
	 * Shuffles the copy, then numbers the tracks in the new order so each index matches its
	 * position.
	 */
	public List getRandomMusics() {
		List list  = getMusics();

		Collections.shuffle(list);

		for (int i = 0, size = list.size(); i < size; i++)
			((Music) list.get(i)).setIndex(i);

		return list;
	}

	/**
	 * Matches the artist id, which is the URL-encoded name or "--", not the display name.
	 * hsmpvisit keeps one entry per getId value, and the result is sorted with MusicComparator; a
	 * null id gives an empty list.
	 */
	public List getMusicsByArtist(String artistId) {
		refresh();

		List list 		= new ArrayList();
		HashMap hsmpvisit 	= new HashMap();
		Music music;

		if (artistId != null) {
			for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
				music = (Music) it.next();
				if (music.getArtistID().equals(artistId)) {
					if (hsmpvisit.containsKey(music.getId()) == false) {

						hsmpvisit.put(music.getId(), "");
						list.add(music);
					}
				}
			}
		}

		Collections.sort(list, new MusicComparator());

		for (int i = 0, size = list.size(); i < size; i++)
			((Music) list.get(i)).setIndex(i);

		return list;
	}

	/**
	 * Matches the URL-encoded album id, with the same duplicate check as the artist lookup; the
	 * result keeps musicHsmp iteration order without sorting.
	 */
	public List getMusicsByAlbum(String albumId) {
		refresh();

		List 		list 		= new ArrayList();
		HashMap 	hsmpvisit 	= new HashMap();
		Music 		music;

		if (albumId != null) {
			for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
				music = (Music) it.next();

				if (music.getAlbumID().equals(albumId)) {
					if (hsmpvisit.containsKey(music.getId()) == false) {

						hsmpvisit.put(music.getId(), "");
						list.add(music);
					}
				}
			}
		}

		for (int i = 0, size = list.size(); i < size; i++)
			((Music) list.get(i)).setIndex(i);

		return list;
	}

	/**
	 * Matches the URL-encoded genre id, removes repeated getId values and sorts with
	 * MusicComparator.
	 */
	public List getMusicsByGenre(String genreId) {
		refresh();

		List list 		= new ArrayList();
		HashMap hsmpvisit 	= new HashMap();
		Music music;

		if (genreId != null) {

			for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
				music = (Music) it.next();

				if (music.getGenreID().equals(genreId)) {
					if (hsmpvisit.containsKey(music.getId()) == false) {

						hsmpvisit.put(music.getId(), "");
						list.add(music);
					}
				}
			}
		}

		Collections.sort(list, new MusicComparator());

		for (int i = 0, size = list.size(); i < size; i++)
			((Music) list.get(i)).setIndex(i);


		return list;
	}


	/**
	 * Matches the keyword against the track id or title, ignoring case in both. An empty keyword
	 * matches every track, because indexOf("") is 0.
	 */
	public List findMusics(String keyword) {
		refresh();

		List list 		= new ArrayList();
		HashMap hsmpvisit 	= new HashMap();
		Music music;

		if (keyword != null) {
			for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
				music = (Music) it.next();

				// Both the track values and the keyword are lowercased.
				if ((music.getId().toLowerCase().indexOf(keyword.toLowerCase()) >= 0) || (music.getTitle().toLowerCase().indexOf(keyword.toLowerCase()) >= 0)) {

					if (hsmpvisit.containsKey(music.getId()) == false) {

						hsmpvisit.put(music.getId(), "");
						list.add(music);
					}
				}
			}
		}

		for (int i = 0, size = list.size(); i < size; i++)
			((Music) list.get(i)).setIndex(i);

		return list;
	}

	/**
	 * Matches the title only, ignoring case, and keeps musicHsmp order.
	 */
	public List findMusicsByTitle(String keyword) {
		refresh();

		List list 		= new ArrayList();
		HashMap hsmpvisit 	= new HashMap();
		Music music;

		if (keyword != null) {
			for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
				music = (Music) it.next();

				if (music.getTitle().toLowerCase().indexOf(keyword.toLowerCase()) >= 0) {
					if (hsmpvisit.containsKey(music.getId()) == false) {

						hsmpvisit.put(music.getId(), "");
						list.add(music);
					}
				}
			}
		}

		for (int i = 0, size = list.size(); i < size; i++)
			((Music) list.get(i)).setIndex(i);


		return list;
	}

	// matchMode: 1 = contains, 0 = begins with, 2 = ends with
	public List findMusicsByTitle(boolean isignorecaseflag, String keyword, int matchMode) {
		refresh();

		List list 		= new ArrayList();
		HashMap hsmpvisit 	= new HashMap();
		Music music;
		String comparestring;

		if (keyword != null) {
			if (isignorecaseflag == true) {
				keyword = keyword.toLowerCase();

			}

			if (matchMode == 1) {
				for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
					music = (Music) it.next();
					comparestring = music.getTitle();
					if (isignorecaseflag == true) {
						comparestring = comparestring.toLowerCase();
					}
					if (comparestring.indexOf(keyword) >= 0) {

						if (hsmpvisit.containsKey(music.getId()) == false) {

							hsmpvisit.put(music.getId(), "");
							list.add(music);
						}
					}
				}
			} else if (matchMode == 0) {
				for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
					music = (Music) it.next();
					comparestring = music.getTitle();
					if (isignorecaseflag == true) {
						comparestring = comparestring.toLowerCase();
					}
					if (comparestring.startsWith(keyword)) {

						if (hsmpvisit.containsKey(music.getId()) == false) {

							hsmpvisit.put(music.getId(), "");
							list.add(music);
						}
					}
				}

			} else if (matchMode == 2) {
				for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
					music = (Music) it.next();
					comparestring = music.getTitle();
					if (isignorecaseflag == true) {
						comparestring = comparestring.toLowerCase();
					}
					if (comparestring.endsWith(keyword)) {

						if (hsmpvisit.containsKey(music.getId()) == false) {

							hsmpvisit.put(music.getId(), "");
							list.add(music);
						}
					}
				}

			}
		}

		for (int i = 0, size = list.size(); i < size; i++)
			((Music) list.get(i)).setIndex(i);


		return list;
	}

	/**
	 * Matches the artist display name, ignoring case, and keeps musicHsmp order.
	 */
	public List findMusicsByArtist(String keyword) {
		refresh();

		List list 	= new ArrayList();
		Music music;

		if (keyword != null) {
			HashMap hsmpvisit 	= new HashMap();
			String  	findkey 		= keyword.toLowerCase();

			for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
				music = (Music) it.next();

				if (music.getArtist().toLowerCase().indexOf(findkey) >= 0) {
					if (hsmpvisit.containsKey(music.getId()) == false) {

						hsmpvisit.put(music.getId(), "");
						list.add(music);
					}
				}
			}
		}

		for (int i = 0, size = list.size(); i < size; i++)
			((Music) list.get(i)).setIndex(i);


		return list;
	}

	/**
	 * Same matching modes as findMusicsByTitle, but with no check for repeated ids, so every
	 * matching map entry is added.
	 */
	public List findMusicsByArtist(boolean isignorecaseflag, String keyword, int matchMode) {
		refresh();

		List list 	= new ArrayList();
		Music music;
		String  comparestring;

		if (keyword != null) {
			if (isignorecaseflag == true) {
				keyword = keyword.toLowerCase();

			}

			if (matchMode == 1) {
				for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
					music = (Music) it.next();
					comparestring = music.getArtist();
					if (isignorecaseflag == true) {
						comparestring = comparestring.toLowerCase();
					}
					if (comparestring.indexOf(keyword) >= 0) {

						list.add(music);
					}
				}
			} else if (matchMode == 0) {
				for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
					music = (Music) it.next();
					comparestring = music.getArtist();
					if (isignorecaseflag == true) {
						comparestring = comparestring.toLowerCase();
					}
					if (comparestring.startsWith(keyword)) {

						list.add(music);
					}
				}

			} else if (matchMode == 2) {
				for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
					music = (Music) it.next();
					comparestring = music.getArtist();
					if (isignorecaseflag == true) {
						comparestring = comparestring.toLowerCase();
					}
					if (comparestring.endsWith(keyword)) {

						list.add(music);
					}
				}

			}
		}

		for (int i = 0, size = list.size(); i < size; i++)
			((Music) list.get(i)).setIndex(i);


		return list;
	}

	/**
	 * Matches the album display name, ignoring case, with the same duplicate check as the other
	 * one-argument searches.
	 */
	public List findMusicsByAlbum(String keyword) {
		refresh();

		List list 	= new ArrayList();
		Music music;

		if (keyword != null) {
			HashMap hsmpvisit 	= new HashMap();
			String  	findkey 		= keyword.toLowerCase();

			for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
				music = (Music) it.next();

				if (music.getAlbumName().toLowerCase().indexOf(findkey) >= 0) {

					if (hsmpvisit.containsKey(music.getId()) == false) {

						hsmpvisit.put(music.getId(), "");
						list.add(music);
					}
				}
			}
		}

		for (int i = 0, size = list.size(); i < size; i++)
			((Music) list.get(i)).setIndex(i);


		return list;
	}

	/**
	 * Same matching modes on the album display name, with no check for repeated ids.
	 */
	public List findMusicsByAlbum(boolean isignorecaseflag, String keyword, int matchMode) {
		refresh();

		List list 	= new ArrayList();
		Music music;
		String  comparestring;

		if (keyword != null) {
			if (isignorecaseflag == true) {
				keyword = keyword.toLowerCase();

			}

			if (matchMode == 1) {
				for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
					music = (Music) it.next();
					comparestring = music.getAlbumName();
					if (isignorecaseflag == true) {
						comparestring = comparestring.toLowerCase();
					}
					if (comparestring.indexOf(keyword) >= 0) {

						list.add(music);
					}
				}
			} else if (matchMode == 0) {
				for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
					music = (Music) it.next();
					comparestring = music.getAlbumName();
					if (isignorecaseflag == true) {
						comparestring = comparestring.toLowerCase();
					}
					if (comparestring.startsWith(keyword)) {

						list.add(music);
					}
				}

			} else if (matchMode == 2) {
				for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
					music = (Music) it.next();
					comparestring = music.getAlbumName();
					if (isignorecaseflag == true) {
						comparestring = comparestring.toLowerCase();
					}
					if (comparestring.endsWith(keyword)) {

						list.add(music);
					}
				}

			}
		}

		for (int i = 0, size = list.size(); i < size; i++)
			((Music) list.get(i)).setIndex(i);


		return list;
	}

	/**
	 * Matches the genre display name, ignoring case, and keeps musicHsmp order.
	 */
	public List findMusicsByGenre(String keyword) {
		refresh();

		List list 	= new ArrayList();
		Music music;

		if (keyword != null) {
			HashMap hsmpvisit 	= new HashMap();
			String  	findkey 		= keyword.toLowerCase();

			for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
				music = (Music) it.next();

				if (music.getGenre().toLowerCase().indexOf(findkey) >= 0) {

					if (hsmpvisit.containsKey(music.getId()) == false) {

						hsmpvisit.put(music.getId(), "");
						list.add(music);
					}
				}
			}
		}

		for (int i = 0, size = list.size(); i < size; i++)
			((Music) list.get(i)).setIndex(i);

		return list;
	}

	/**
	 * Same matching modes on the genre display name, with no check for repeated ids.
	 */
	public List findMusicsByGenre(boolean isignorecaseflag, String keyword, int matchMode) {
		refresh();

		List list 	= new ArrayList();
		Music music;
		String  comparestring;

		if (keyword != null) {
			if (isignorecaseflag == true) {
				keyword = keyword.toLowerCase();

			}

			if (matchMode == 1) {
				for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
					music = (Music) it.next();
					comparestring = music.getGenre();
					if (isignorecaseflag == true) {
						comparestring = comparestring.toLowerCase();
					}
					if (comparestring.indexOf(keyword) >= 0) {

						list.add(music);
					}
				}
			} else if (matchMode == 0) {
				for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
					music = (Music) it.next();
					comparestring = music.getGenre();
					if (isignorecaseflag == true) {
						comparestring = comparestring.toLowerCase();
					}
					if (comparestring.startsWith(keyword)) {

						list.add(music);
					}
				}

			} else if (matchMode == 2) {
				for (Iterator it = musicHsmp.values().iterator(); it.hasNext();) {
					music = (Music) it.next();
					comparestring = music.getGenre();
					if (isignorecaseflag == true) {
						comparestring = comparestring.toLowerCase();
					}
					if (comparestring.endsWith(keyword)) {

						list.add(music);
					}
				}

			}
		}

		for (int i = 0, size = list.size(); i < size; i++)
			((Music) list.get(i)).setIndex(i);


		return list;
	}


	/**
	 * The name is the URL-encoded key, such as "--" for tracks without an artist, not the display
	 * name.
	 */
	public Artist getArtist(String name) {
		refresh();
		if (artistHsmp.containsKey(name))
			return (Artist) artistHsmp.get(name);
		else
			return null;
	}

	/**
	 * Returns the live map, which a later refresh clears and fills again in place.
	 */
	public Map getArtists() {
		refresh();
		return artistHsmp;
	}

	public Album getAlbum(String name) {
		refresh();
		if (albumHsmp.containsKey(name))
			return (Album) albumHsmp.get(name);
		else
			return null;
	}

	public Map getAlbums() {
		refresh();
		return albumHsmp;
	}

	/**
	 * Copies the albums into a new list so that sorting leaves albumHsmp untouched.
	 */
	public List getSortedAlbums() {
		refresh();

		Album album;
		List albumlist = new ArrayList();

		Iterator itr = albumHsmp.keySet().iterator();

		while (itr.hasNext()) {
			album = (Album) albumHsmp.get(itr.next());
			albumlist.add(album);
		}

		Collections.sort(albumlist, new AlbumComparator());
		return albumlist;
	}

	public Genre getGenre(String name) {
		refresh();
		return (Genre) genreHsmp.get(name);
	}

	public Map getGenres() {
		refresh();
		return genreHsmp;
	}

	public List getSortedGenres() {
		refresh();

		List genrelist = new ArrayList();
		Genre genre;
		Iterator itr = genreHsmp.keySet().iterator();

		while (itr.hasNext()) {
			genre = (Genre)genreHsmp.get(itr.next());
			genrelist.add(genre);
		}

		Collections.sort(genrelist, new GenreComparator());
		return genrelist;
	}

	public List getSortedArtists() {
		refresh();

		Artist artist;
		List artistlist = new ArrayList();
		Iterator itr = artistHsmp.keySet().iterator();

		while (itr.hasNext()) {
			artist = (Artist) artistHsmp.get(itr.next());
			artistlist.add(artist);
		}

		Collections.sort(artistlist, new ArtistComparator());
		return artistlist;
	}

	public void setAudioPathList(ArrayList audiosrcList) {
	}

	public void refreshWF() {
	}

	public void refreshWF(boolean onlynewart) {
	}

	public boolean isSyncDone() {
		return isSyncDone;
	}

	/**
	 * Reports the same flag as isSyncDone.
	 */
	public boolean isiTunesSyncDone() {
		return isSyncDone;
	}

	/**
	 * A case-sensitive match on album names; an empty keyword matches every album.
	 */
	public List findAlbums(String keyword) {
		refresh();

		List list = new ArrayList();
		Album album;

		if (keyword != null) {
			for (Iterator it = albumHsmp.values().iterator(); it.hasNext();) {
				album = (Album) it.next();

				if (album.getName().indexOf(keyword) >= 0) {
					list.add(album);
				}
			}
		}

		Collections.sort(list, new AlbumComparator());
		return list;
	}

	/**
	 * Runs no refresh and reads albumHsmp as it stands. A null or empty keyword, or a matchMode
	 * other than 0, 1 or 2, gives an empty list.
	 */
	public List findAlbums(boolean isignorecaseflag, String keyword, int matchMode) {
		List list = new ArrayList();
		Album album;
		String comparestring;

		if (keyword != null) {
			if (keyword.length() > 0) {

				if (isignorecaseflag == true) {
					keyword = keyword.toLowerCase();
				}

				if (matchMode == 1) {
					for (Iterator it = albumHsmp.values().iterator(); it.hasNext();) {
						album = (Album) it.next();
						comparestring = album.getName();
						if (isignorecaseflag == true) {
							comparestring = comparestring.toLowerCase();
						}
						if (comparestring.indexOf(keyword) >= 0) {

							list.add(album);
						}
					}
				} else if (matchMode == 0) {
					for (Iterator it = albumHsmp.values().iterator(); it.hasNext();) {
						album = (Album) it.next();
						comparestring = album.getName();
						if (isignorecaseflag == true) {
							comparestring = comparestring.toLowerCase();
						}
						if (comparestring.startsWith(keyword)) {

							list.add(album);
						}
					}

				} else if (matchMode == 2) {
					for (Iterator it = albumHsmp.values().iterator(); it.hasNext();) {
						album = (Album) it.next();
						comparestring = album.getName();
						if (isignorecaseflag == true) {
							comparestring = comparestring.toLowerCase();
						}
						if (comparestring.endsWith(keyword)) {

							list.add(album);
						}
					}

				}

				Collections.sort(list, new AlbumComparator());
			}
		}
		return list;
	}

	/**
	 * A case-sensitive match on genre names, sorted with GenreComparator.
	 */
	public List findGenres(String keyword) {
		refresh();

		List list = new ArrayList();
		Genre genre;

		if (keyword != null) {

			for (Iterator it = genreHsmp.values().iterator(); it.hasNext();) {
				genre = (Genre) it.next();

				if (genre.getName().indexOf(keyword) >= 0) {

					list.add(genre);
				}
			}
		}

		Collections.sort(list, new GenreComparator());

		return list;
	}

	/**
	 * Runs no refresh; a null or empty keyword gives an empty list, and the modes match those of
	 * findAlbums.
	 */
	public List findGenres(boolean isignorecaseflag, String keyword, int matchMode) {
		List list = new ArrayList();
		Genre genre;
		String comparestring;

		if (keyword != null) {
			if (keyword.length() > 0) {

				if (isignorecaseflag == true) {
					keyword = keyword.toLowerCase();
				}

				if (matchMode == 1) {
					for (Iterator it = genreHsmp.values().iterator(); it.hasNext();) {
						genre = (Genre) it.next();
						comparestring = genre.getName();
						if (isignorecaseflag == true) {
							comparestring = comparestring.toLowerCase();
						}
						if (comparestring.indexOf(keyword) >= 0) {

							list.add(genre);
						}
					}
				} else if (matchMode == 0) {
					for (Iterator it = genreHsmp.values().iterator(); it.hasNext();) {
						genre = (Genre) it.next();
						comparestring = genre.getName();
						if (isignorecaseflag == true) {
							comparestring = comparestring.toLowerCase();
						}
						if (comparestring.startsWith(keyword)) {

							list.add(genre);
						}
					}

				} else if (matchMode == 2) {
					for (Iterator it = genreHsmp.values().iterator(); it.hasNext();) {
						genre = (Genre) it.next();
						comparestring = genre.getName();
						if (isignorecaseflag == true) {
							comparestring = comparestring.toLowerCase();
						}
						if (comparestring.endsWith(keyword)) {

							list.add(genre);
						}
					}

				}

				Collections.sort(list, new GenreComparator());
			}
		}
		return list;
	}

	/**
	 * A case-sensitive match on artist names, sorted with ArtistComparator.
	 */
	public List findArtists(String keyword) {
		refresh();

		List list = new ArrayList();
		Artist artist;

		if (keyword != null) {

			for (Iterator it = artistHsmp.values().iterator(); it.hasNext();) {
				artist = (Artist) it.next();

				if (artist.getName().indexOf(keyword) >= 0) {

					list.add(artist);
				}
			}
		}

		Collections.sort(list, new ArtistComparator());
		return list;
	}

	/**
	 * Runs no refresh; a null or empty keyword gives an empty list, and the modes match those of
	 * findAlbums.
	 */
	public List findArtists(boolean isignorecaseflag, String keyword, int matchMode) {
		List list = new ArrayList();
		Artist artist;
		String comparestring;

		if (keyword != null) {
			if (keyword.length() > 0) {

				if (isignorecaseflag == true) {
					keyword = keyword.toLowerCase();
				}

				if (matchMode == 1) {
					for (Iterator it = artistHsmp.values().iterator(); it.hasNext();) {
						artist = (Artist) it.next();
						comparestring = artist.getName();
						if (isignorecaseflag == true) {
							comparestring = comparestring.toLowerCase();
						}
						if (comparestring.indexOf(keyword) >= 0) {

							list.add(artist);
						}
					}
				} else if (matchMode == 0) {
					for (Iterator it = artistHsmp.values().iterator(); it.hasNext();) {
						artist = (Artist) it.next();
						comparestring = artist.getName();
						if (isignorecaseflag == true) {
							comparestring = comparestring.toLowerCase();
						}
						if (comparestring.startsWith(keyword)) {

							list.add(artist);
						}
					}

				} else if (matchMode == 2) {
					for (Iterator it = artistHsmp.values().iterator(); it.hasNext();) {
						artist = (Artist) it.next();
						comparestring = artist.getName();
						if (isignorecaseflag == true) {
							comparestring = comparestring.toLowerCase();
						}
						if (comparestring.endsWith(keyword)) {

							list.add(artist);
						}
					}

				}

				Collections.sort(list, new ArtistComparator());
			}
		}
		return list;
	}

	/**
	 * The children of a track dictionary come in key and value pairs. Each recognized key reads
	 * the element after it and skips it with ++i. If a recognized key is the last child, the get
	 * throws, and the catch drops the whole track.
	 */
	private void setupMusic(Element musicElement) {

		try {
			List 		musicInfoList 	= musicElement.elements();
			boolean 	isRadio 		= false;
			HashMap 	musicmap 		= new HashMap();
			String 		trackimgv 		= null;
			String 		genreID 		= "--";
			String 		genreName 		= others;
			String 		albumID 		= "--";
			String 		albumName 		= others;
			String 		artistID 		= "--";
			String 		artistName 		= others;
			String 		info 			= null;

			Element 	item;
			int 		total 			= musicInfoList.size();
			for (int i = 0; i < total; i++){
				item = (Element) musicInfoList.get(i);
				info = item.getTextTrim();

				if (info.equals("Track ID")){
					item = (Element) musicInfoList.get(i+1);
					trackimgv = item.getTextTrim();
					musicmap.put("name", trackimgv);
					++i;
				} else if (info.equals("Artist")){
					item = (Element) musicInfoList.get(i+1);
					artistName = item.getTextTrim();
					try {
						// Example: an artist "AC/DC" gets the id "AC%2FDC". An empty name encodes
						// to "" and falls back to "--" and the others label.
						artistID = URLEncoder.encode(artistName, "UTF-8");
						if (artistID.equals("") || (artistID == null)) {
							artistID = "--";
							artistName = others;
						}
					} catch (Exception e) {
						artistID = "--";
						artistName = others;
					}
					++i;
				} else if (info.equals("Album")){
					item = (Element) musicInfoList.get(i+1);
					albumName = item.getTextTrim();
					try {
						albumID = URLEncoder.encode(albumName, "UTF-8");
						if (albumID.equals("") || (albumID == null)) {
							albumID = "--";
							albumName = others;
						}
					} catch (Exception e) {
						albumID = "--";
						albumName = others;
					}
					++i;
				} else if (info.equals("Genre")){
					item = (Element) musicInfoList.get(i+1);
					genreName = item.getTextTrim();
					try {
						genreID = URLEncoder.encode(genreName, "UTF-8");
						if (genreID.equals("") || (genreID == null)) {
							genreID = "--";
							genreName = others;
						}
					} catch (Exception e) {
						genreID = "--";
						genreName = others;
					}
					++i;
				} else if (info.equals("Total Time")){
					item = (Element) musicInfoList.get(i+1);
					info = item.getTextTrim();
					// The Total Time value is in milliseconds, so it is turned into seconds before
					// formatDuration, which treats its argument as a count of seconds.
					musicmap.put("duration", formatDuration(Long.parseLong(info) / 1000));
					++i;
				} else if (info.equals("Location")){
					item = (Element) musicInfoList.get(i+1);
					info = item.getTextTrim();
					// An empty location marks the track as radio and stops reading its keys, so
					// any later keys such as Name are never read.
					if (info.length() <= 0) {
						isRadio = true;
						break;
					}
					// Taken before the http check, so a location of fewer than 16 characters
					// throws, and the catch drops the track.
					String fullname = info.substring(16);

					if (info.startsWith("http://")) {
						isRadio = true;
						musicmap.put("isshortcut", "false");
						musicmap.put("isradio", "true");
						musicmap.put("path", info);
						musicmap.put("absolutepath", info);
						musicmap.put("extension", "pls");
					} else {
						musicmap.put("isshortcut", "true");
						StringBuffer musicdmpath = new StringBuffer();

						// Splits on slashes, backslashes and colons, so the path is rebuilt from
						// folder names alone.
						StringTokenizer strToken = new StringTokenizer(info, "/\\:");
						List list1 = new ArrayList();
						while (strToken.hasMoreTokens()) {
							list1.add(strToken.nextToken());
						}
						// keep only the part of the path below the "iTunes" folder
						int recno = list1.indexOf("iTunes");
						if (recno >= 0) {
							for (int a = ++recno; a < list1.size(); a++) {
								musicdmpath.append("/").append(list1.get(a));
							}
							info = musicdmpath.toString();
						}

						musicmap.put("isradio", "false");
						musicmap.put("path", "music" + info);

						String decodestr = fullname;
						try {
							// When decoding fails, the still-encoded text is stored as the
							// absolute path.
							decodestr = decode(fullname, "UTF-8");
						} catch (Exception e) {
						}

						musicmap.put("absolutepath", decodestr);
						// The extension is the text after the last dot; a trailing slash is
						// removed, so "b.mp3/" gives "mp3".
						info = fullname.substring(fullname.lastIndexOf(".") + 1);

						if ((info.endsWith("/"))) {
							info = info.substring(0, info.length() - 1);
							musicmap.put("extension", info);
						} else {
							musicmap.put("extension", info);
						}
					}
					++i;
				} else if (info.equals("Name")) {
					item = (Element) musicInfoList.get(i + 1);
					musicmap.put("title", item.getTextTrim());
					++i;
				} else if (info.equals("Track Number")) {
					item = (Element) musicInfoList.get(i + 1);
					musicmap.put("track", item.getTextTrim());
					++i;
				} else if (info.equals("Bit Rate")) {
					item = (Element) musicInfoList.get(i + 1);
					musicmap.put("bitrate", item.getTextTrim());
					++i;
				} else if (info.equals("Comments")) {
					item = (Element) musicInfoList.get(i + 1);
					musicmap.put("description", item.getTextTrim());
					++i;
				} else if (info.equals("Year")) {
					item = (Element) musicInfoList.get(i + 1);
					musicmap.put("year", item.getTextTrim());
					++i;
				}
			}

			musicmap.put("artistName", artistName);
			musicmap.put("artist", artistID);
			musicmap.put("albumname", albumName);
			musicmap.put("albumid", albumID);
			musicmap.put("genre", genreName);
			musicmap.put("genreid", genreID);

			// Stored under trackimgv, which stays null when the dictionary has no Track ID key.
			Music music = new MusicUnix(musicmap, this);
			musicHsmp.put(trackimgv, music);

			// Radio entries stay in musicHsmp but are left out of the artist, album and genre
			// groups.
			if (isRadio == false) {

				// The first track of each artist creates the group; later tracks join the existing
				// one.
				if (artistHsmp.get(artistID) == null) {
					Artist artist 		= new ArtistWin(artistID, artistName, this);
					artist.addMusic(music, true);
					artistHsmp.put(artistID, artist);
				} else {
					Artist hsmpartist = (Artist) artistHsmp.get(artistID);
					hsmpartist.addMusic(music, true);
				}

				if (albumHsmp.get(albumID) == null) {
					Album album 		= new AlbumWin(albumID, albumName, this);
					album.addMusic(music, true);
					albumHsmp.put(albumID, album);
				} else {
					Album hsmpalbum = (Album) albumHsmp.get(albumID);
					hsmpalbum.addMusic(music, true);
				}

				if (genreHsmp.get(genreID) == null) {
					Genre genre = new GenreWin(genreID, genreName, this);
					genre.addMusic(music, true);
					genreHsmp.put(genreID, genre);
				} else {
					Genre hsmpgenre = (Genre) genreHsmp.get(genreID);
					hsmpgenre.addMusic(music, true);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one playlist dictionary. Only a playlist with a "Playlist Items" key is stored, and
	 * its track list keeps only ids already in musicHsmp, so tracks parsed after it are not
	 * listed.
	 */
	private void setupMusicCategory(Element catelement) {
		try {
			List   cateInfoList = catelement.elements();
			boolean isgoodscan  = false;
			String listname     = null;
			String listid       = null;
			Element item;
			String info;

			for (int i = 0, size = cateInfoList.size(); i < size; i++) {
				item = (Element) cateInfoList.get(i);
				// Keys other than Name are not skipped with ++i, so the loop also visits their
				// value elements and compares their text against the key names.
				info = item.getTextTrim();

				if (info.equals("Name")) {
					item = (Element) cateInfoList.get(i + 1);
					listname = item.getTextTrim();
					try {
						// If encoding fails, listid keeps its earlier value, which may be null or
						// "master".
						listid = URLEncoder.encode(listname, "UTF-8");
					} catch (Exception e) {
					}
					++i;
				} else if (info.equals("Playlist Items")) {
					isgoodscan = true;
				} else if (info.equals("Master")) {
					// Whichever of "Name" and "Master" comes later sets the id, so the master
					// playlist is stored as "master" only when its Master key follows its Name.
					listid = "master";
				}
			}
			if (isgoodscan == true) {
				HashMap catemap = new HashMap();
				catemap.put("title", listname);
				catemap.put("name", listid);
				Music music;
				List   musicList = new ArrayList();
				String musicItem = null;

				// Reads each track id from the integer elements under the playlist's array of item
				// dictionaries.
				List dicts = catelement.selectNodes("array/dict/integer");
				for (int i = 0, size = dicts.size(); i < size; i++) {
					item = (Element) dicts.get(i);
					musicItem = item.getTextTrim();
					music = (Music) musicHsmp.get(musicItem);
					if (music != null) {
						musicList.add(musicItem);
					}
				}

				catemap.put("musics", musicList);

				MusicCategory musicCategory = new MusicCategoryiTunes(catemap, this);
				// A repeated id adds a second entry to the list but replaces the map entry, so
				// getMusicCategories returns that playlist twice.
				musicCategoryList.add(listid);
				musicCategoryHsmp.put(listid, musicCategory);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("[setupMusicCategory(Element catelement)]", e);
		}
	}

	/**
	 * Decodes "%xx" escapes in the same way as java.net.URLDecoder, but leaves "+" unchanged
	 * because only '%' gets special handling. Example: "a%20b" has one escape run; bytes gets room
	 * for (5-1)/3 = 1 byte, "20" parses to a space and the result is "a b".
	 */
	private static String decode(String s, String enc) throws java.io.UnsupportedEncodingException
	{
		boolean needToChange = false;
		StringBuffer sb = new StringBuffer();
		int numChars = s.length();
		int i = 0;

		if (enc.length() == 0) {
			throw new UnsupportedEncodingException (
					"URLDecoder: empty string enc parameter");
		}

		while (i < numChars) {
			char c = s.charAt(i);
			switch (c) {
			case '%':
				try {
					// Each escape uses 3 characters, so (remaining chars)/3 bytes can hold every
					// byte of this run.
					byte[] bytes = new byte[(numChars-i)/3];
					int pos = 0;

					// Reads one whole run of consecutive escapes into bytes, so a multi-byte UTF-8
					// character is decoded as a unit.
					while (((i+2) < numChars) &&
							(c=='%')) {
						bytes[pos++] =
							(byte)Integer.parseInt(s.substring(i+1,i+3),16);
						i+= 3;
						if (i < numChars)
							c = s.charAt(i);
					}

					// A '%' still at the current position here has fewer than two characters after
					// it.
					if ((i < numChars) && (c=='%'))
						throw new IllegalArgumentException(
							"URLDecoder: Incomplete trailing escape (%) pattern");

					sb.append(new String(bytes, 0, pos, enc));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(
					"URLDecoder: Illegal hex characters in escape (%) pattern - "
					+ e.getMessage());
				}
				needToChange = true;
				break;

			default:
				sb.append(c);
				i++;
				break;
			}
		}

		// Returns the input itself when it had no escapes.
		return (needToChange? sb.toString() : s);
	}
}
