/*
 * Keeps an in-memory catalogue of audio tracks found under a configured folder, with their
 * categories, albums, artists and genres, and answers lookups and name searches over it. The
 * constructor reads paths from ConfigLoader, and setup must run next: it builds the extension
 * filter, the root category over the folder, and a RetrieveMP3Task that is handed this server and
 * the same maps. refreshWF starts a fresh task when the folder's modification time changes and the
 * previous task has finished, clearing every map first if the folder path changed. getSlides reads
 * a play-list XML file to choose a photo album whose paths form a slide show. The name searches
 * take a mode where 0 means prefix, 1 substring and 2 suffix.
 */
package cyranex.music.win;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

import cyranex.music.Album;
import cyranex.music.AlbumComparator;
import cyranex.music.Artist;
import cyranex.music.ArtistComparator;
import cyranex.music.Genre;
import cyranex.music.GenreComparator;
import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicComparator;
import cyranex.music.MusicFilter;
import cyranex.music.MusicServer;
import cyranex.music.unix.RetrieveMP3Task;
import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoServer;

public class MusicServerWin extends MusicServer {
    private static Log log = LogFactory.getLog(MusicServerWin.class);
    /**
     * Folder that is scanned; setAudioPath trims it, and refreshWF compares it with audiopathhis.
     */
    private String audiopath;
    /**
     * Folder path used by the last scan; refreshWF clears all maps when audiopath no longer equals
     * it.
     */
    private String audiopathhis = "";
    /**
     * Seconds-style interval reported by getSlidesInterval; starts at 5 and is overwritten by each
     * getSlides call that reads a numeric interval attribute.
     */
    private int slideInterval = 5;
    private Config config;
    /**
     * Main track map keyed by musicid; made synchronized in the constructor before being shared
     * with the root category and the scanning task.
     */
    private Map musics = new HashMap(1000);
    private Map musicids = new HashMap(1000);
    /**
     * Tracks whose "iswfmusic" value is set, kept apart from musics; getMusic checks this map
     * second.
     */
    private HashMap musics_wf = new HashMap(1000);
    /**
     * Categories keyed by name, consulted first by getMusicCategory.
     */
    private HashMap musiccats = new HashMap(100);
    private HashMap albums = new HashMap(100);
    private HashMap artists = new HashMap(100);
    private HashMap genres = new HashMap(100);
    /**
     * Static, so it is built once by the first setup call and reused by every later instance,
     * whatever extensions that instance was given.
     */
    private static MusicFilter mFilter;
    private String audioextxml;
    private String musicxml;
    /**
     * Album id used when the XML gives none; getSlides returns an empty list while this value
     * stands.
     */
    private String defaultAlbumID = "Cyranex Default";
    private String[] supportExtension;
    /**
     * Current scanning task, shared statically; setup creates it, and both refreshWF forms
     * dereference it, so setup has to run before them.
     */
    static RetrieveMP3Task routine;
    /**
     * Folder modification time recorded at the last scan start; File.lastModified yields 0 when
     * the folder does not exist.
     */
    private long muiscpathlastmodified = 0;
    /**
     * Root category built by setup over audiopath; category lookups and searches delegate to it.
     */
    public MusicCategoryWin mainmusiccat;

    public void setMusicXML(String xmlpath) {
        this.musicxml = xmlpath.trim();
    }

    public void setAudioPath(String path) {
        audiopath = path.trim();
    }

    public void setSupportExtensionXML(String audioExt) {
        audioextxml = audioExt;
    }

    public void setSupportExtension(String[] audioExt) {
        this.supportExtension = audioExt;
    }

    /**
     * Configuration failures are logged and rethrown as IllegalStateException, so no instance
     * exists without config-derived paths.
     */
    public MusicServerWin() {
        try {
            config = ConfigLoader.getConfig();
        } catch (Exception e) {
            log.error("[MusicServerWin()] Could not load configuration", e);
            throw new IllegalStateException("Could not load configuration", e);
        }
        // Only these two maps are wrapped; the wrapped versions are the ones later passed to the
        // root category and each task.
        musics = Collections.synchronizedMap(musics);
        musicids = Collections.synchronizedMap(musicids);

        audiopath = config.getAudioPath();
        audiopathhis = audiopath;
        audioextxml = config.getAudioExtPath();
        musicxml = config.getMusicXML();

        // Recording the time now means the first refreshWF rescans only if the folder changes
        // after construction.
        muiscpathlastmodified = new File(audiopath).lastModified();
    }

    public boolean isiTunes() {
        return false;
    }

    /**
     * Call after any setters; the task created here is not started, the scan begins on a later
     * refresh.
     */
    public void setup() {
        if (mFilter == null) {
            // An explicit extension array takes precedence; the XML path is used only when the
            // array is null or empty.
            if (supportExtension == null || supportExtension.length == 0)
                mFilter = new MusicFilter(audioextxml);
            else
                mFilter = new MusicFilter(supportExtension);
        }
        File start = new File(audiopath);
        mainmusiccat = new MusicCategoryWin(mFilter, start, this, musics, musicids);

        // The task gets the same map instances this server reads, so entries it adds become
        // visible to lookups as they arrive.
        routine = new RetrieveMP3Task(this, musics, musicids, musiccats,
                                      albums, artists, genres, this.mFilter);

    }

    /**
     * Rescans only when the previous task has finished and the folder's timestamp differs from the
     * recorded one.
     */
    public void refreshWF() {
        long i = new File(audiopath).lastModified();
        if (log.isInfoEnabled()) {
            log.info("[refreshWF()] Start");
        }
        // While a scan is running nothing happens, so two tasks never write the maps at once.
        if (routine.isTaskFinish()) {

            // For example, a stored 1000 and a current 2000 trigger a scan and store 2000; equal
            // values do no work.
            if (muiscpathlastmodified != i) {
                muiscpathlastmodified = i;
                if (log.isInfoEnabled()) {
                    log.info("[refreshWF()] " + audiopath);
                    log.info("[refreshWF()] " + audiopathhis);
                }
                // Same folder as last time: existing entries are kept and the new task refills on
                // top of them.
                if (audiopathhis.equals(audiopath)) {
                    routine = new RetrieveMP3Task(this, musics, musicids, musiccats,
                            albums, artists, genres, this.mFilter);

                }
                else {

                    // Folder changed: all seven maps are emptied so tracks from the old folder
                    // cannot linger.
                    musics.clear();
                    musicids.clear();
                    musics_wf.clear();
                    musiccats.clear();
                    albums.clear();
                    artists.clear();
                    genres.clear();

                    routine = new RetrieveMP3Task(this, musics, musicids, musiccats,
                            albums, artists, genres, this.mFilter);

                    // Updated only after clearing, so the next call sees the new folder as already
                    // scanned.
                    audiopathhis = audiopath;
                }
                routine.start();
            }
        }
    }

    /**
     * Forces a scan regardless of the folder timestamp, but still only when the previous task has
     * finished; a running scan makes the call a no-op.
     */
    public void refreshWF(boolean cleanCache) {
        if (log.isInfoEnabled()) {
            log.info("[refreshWF(boolean isClearCache)] Begin");
        }
        if (routine.isTaskFinish()) {
            if (log.isInfoEnabled()) {
                log.info("[refreshWF(boolean isClearCache)] Start thread");
            }
            // Stored before starting so the timestamp-driven refreshWF does not immediately rescan
            // the same state.
            muiscpathlastmodified = new File(audiopath).lastModified();
            // Without cleanCache, entries whose files were removed stay in the maps.
            if (cleanCache) {

                musics.clear();
                musicids.clear();
                musics_wf.clear();
                musiccats.clear();
                albums.clear();
                artists.clear();
                genres.clear();

            }
            routine = new RetrieveMP3Task(this, musics, musicids, musiccats,
                    albums, artists, genres, this.mFilter);

            routine.start();
        }
    }

    /**
     * Polling this also performs the timestamp check, so it can start a scan; it returns true when
     * no task exists or the current one reports finished.
     */
    public boolean isSyncDone() {
        refreshWF();
        if (routine != null)
            if (!routine.isTaskFinish())
                return false;
        return true;
    }

    public boolean isiTunesSyncDone() {
        return true;
    }

    public int getSlidesInterval() {
        return this.slideInterval;
    }

    // Quotes a value as an XPath string literal, whatever quote characters it contains.
    private static String xpathLiteral(String value) {
        // Example: O'Neil has no double quote, so it becomes "O'Neil" in double quotes.
        if (value.indexOf('\'') < 0)
            return "'" + value + "'";
        if (value.indexOf('"') < 0)
            return "\"" + value + "\"";
        // Example: a'b"c becomes concat('a', "'", 'b"c'), splitting at each single quote.
        return "concat('" + value.replace("'", "', \"'\", '") + "')";
    }

    /**
     * Returns null when the play list's album id is "CyranexNoneSlide", an empty list for a null
     * name, missing XML file or default album, and otherwise the sorted photo paths. As a side
     * effect it updates slideInterval, so call it before getSlidesInterval.
     */
    public ArrayList getSlides(String name) {
        ArrayList forruturn = new ArrayList();
        try {
            File musicxmlfile = new File(this.musicxml);
            Document doc;
            String albumid = defaultAlbumID;
            if (name == null) {
                return forruturn;
            }
            else if (name.equals("main"))
                name = mainmusiccat.getName();
            if (!musicxmlfile.exists()) {
                return forruturn;
            }
            else {
                try {
                    SAXReader reader = new SAXReader();
                    // External entities are switched off before parsing the play-list file.
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    doc = reader.read(musicxmlfile);
                    // With no matching element n is null, the exception is caught below and
                    // albumid stays default, giving an empty list.
                    Node n = doc.selectSingleNode("//media/media[@name=" +
                                                  xpathLiteral(name) + "]");
                    albumid = n.valueOf("@albumid");
                    // If the interval attribute is missing or not numeric, parseInt throws after
                    // albumid was already taken, so the album is used but the interval keeps its
                    // previous value.
                    this.slideInterval = Integer.parseInt(n.valueOf("@interval"));

                }
                catch (Exception e) {
                    if (log.isErrorEnabled()) {
                        log.error("[getSlides(String playList)]", e);
                    }
                }
            }
            // null here signals no slide show at all, distinct from the empty list meaning no
            // photos.
            if (albumid.equals("CyranexNoneSlide")) {
                return null;
            }
            else if (!albumid.equals("Cyranex Default")) {
                List slides = null;
                try {
                    PhotoCategory photo = PhotoServer.getInstance().getPhotoCategory(albumid);
                    // An unknown album id gives no photos, and the list stays empty.
                    slides = (photo == null) ? null : photo.getSortedPhotos();
                    if (slides != null) {
                        for (int i = 0, size = slides.size(); i < size; i++) {
                            forruturn.add( ( (Photo) slides.get(i)).getPath());
                        }
                    }
                }
                catch (Exception e) {
                    if (log.isErrorEnabled()) {
                        log.error("[getSlides(String playList)]", e);
                    }

                }
            }
        }
        catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("[getSlides(String playList)]", ex);
            }

        }
        return forruturn;
    }

    /**
     * Lookup order: name map, then the root by "main" or its own name, then a search below the
     * root; a null or blank id returns null.
     */
    public MusicCategory getMusicCategory(String catId) {
        if (catId == null || catId.trim().equals(""))
            return null;

        if (musiccats.containsKey(catId)) {
            return (MusicCategory) musiccats.get(catId);
        }
        else if (catId.equals("main") || catId.equals(mainmusiccat.getName()))
            return mainmusiccat;
        else
            return mainmusiccat.findMusicCategoryByID(catId);
    }

    public List getMusicCategories() {
        return mainmusiccat.getMusicCategories();
    }

    public List getAllMusicCategories() {
        return mainmusiccat.getAllMusicCategories();
    }

    public List getSortedMusicCategories() {
        return mainmusiccat.getSortedMusicCategories();
    }

    /**
     * Routes by whether "iswfmusic" is set; a second track with the same musicid replaces the
     * first in its map.
     */
    public void addMusic(Music iM) {
        if (iM.get("iswfmusic") == null)
            musics.put(iM.get("musicid"), iM);
        else musics_wf.put(iM.get("musicid"), iM);
    }

    public void addMusicCategory(MusicCategory iMC) {
        // Keyed by name, so two categories with the same name keep only the later one.
        musiccats.put(iMC.getName(), iMC);
    }

    public void addAlbum(Album iA) {
        albums.put(iA.getId(), iA);
    }

    public void addArtist(Artist iAn) {
        artists.put(iAn.getId(), iAn);
    }

    public void addGenre(Genre iAn) {
        genres.put(iAn.getId(), iAn);
    }

    /**
     * The main map wins when an id is present in both maps.
     */
    public Music getMusic(String id) {
        if (musics.containsKey(id))
            return (Music) musics.get(id);
        else if (musics_wf.containsKey(id))
            return (Music) musics_wf.get(id);
        else
            return null;
    }

    /**
     * Result is the root category's tracks followed by the tracks of each category from
     * getAllMusicCategories, in that order.
     */
    public List getMusics() {
        List forreturn;
        forreturn = new ArrayList();
        forreturn = mainmusiccat.getMusics();
        Iterator iter;
        for (iter = mainmusiccat.getAllMusicCategories().iterator(); iter.hasNext(); ) {
            MusicCategory next = (MusicCategory) iter.next();
            List tempres = next.getMusics();
            forreturn.addAll(tempres);
        }
        return forreturn;
    }

    /**
     * Any failure while sorting yields null rather than a partly sorted list.
     */
    public List getSortedMusics() {
        try {
            List mus = getMusics();
            Collections.sort(mus, new MusicComparator());
            return mus;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Each call shuffles a fresh result of getMusics, so order differs per call.
     */
    public List getRandomMusics() {
        List mus = getMusics();
        Collections.shuffle(mus);
        return mus;
    }

    /**
     * A null key or unknown artist id yields a new empty list, never null.
     */
    public List getMusicsByArtist(String key) {
        if (key == null)
            return new ArrayList();
        Artist a = getArtist(key);
        return (a == null) ? new ArrayList() : a.getMusics();
    }

    public List getMusicsByAlbum(String key) {
        if (key == null)
            return new ArrayList();

        Album ab = getAlbum(key);
        return (ab == null) ? new ArrayList() : ab.getMusics();
    }

    public List getMusicsByGenre(String key) {
        if (key == null)
            return new ArrayList();
        Genre a = getGenre(key);
        return (a == null) ? new ArrayList() : a.getMusics();
    }

    public Artist getArtist(String key) {
        return (Artist) artists.get(key);
    }

    /**
     * Returns the live map, so callers see later scan additions and any change they make affects
     * this server.
     */
    public Map getArtists() {
        return artists;
    }

    /**
     * Searching across categories is delegated entirely to the root category.
     */
    public List findMusics(String str) {
        return mainmusiccat.findMusics(str);
    }

    public List findMusicsByTitle(String name) {
        return mainmusiccat.findMusicsByTitle(name);
    }

    public List findMusicsByTitle(boolean igncase, String name, int mod) {
        return mainmusiccat.findMusicsByTitle(igncase, name, mod);
    }

    /**
     * Case-insensitive substring match on artist names; the tracks of every matching artist are
     * concatenated. An empty query matches every name because indexOf of an empty string is 0.
     */
    public List findMusicsByArtist(String aname) {
        ArrayList forreturn = new ArrayList();
        if (aname != null) {
            String aname_in = aname.toLowerCase();
            for (Iterator iter = artists.values().iterator(); iter.hasNext(); ) {
                Artist element = (Artist) iter.next();
                if (element.getName().toLowerCase().indexOf(aname_in) >= 0) {
                    forreturn.addAll(element.getMusics());
                }
            }
            // Renumbers tracks 0 to n-1 in result order, e.g. artists with 2 and 1 matching tracks
            // give indices 0, 1, 2; since HashMap order is unspecified, and the Music objects are
            // shared, a later search overwrites these indices.
            for (int i = 0, size = forreturn.size(); i < size; i++) {
                ( (Music) forreturn.get(i)).setIndex(i);
            }
        }

        return forreturn;
    }

    /**
     * Mode 0 keeps names starting with the query, 1 names containing it, 2 names ending with it;
     * any other mode returns an empty list. With ignorecase both sides are lowercased, so "the" in
     * mode 2 matches "Band, The".
     */
    public List findMusicsByArtist(boolean ignorecase, String aname, int mod) {
        ArrayList forreturn = new ArrayList();

        if (aname != null) {
            if (ignorecase) {
                aname = aname.toLowerCase();
            }
            String iname = aname;
            if (mod == 1) {
                for (Iterator iter = artists.values().iterator(); iter.hasNext(); ) {
                    Artist element = (Artist) iter.next();
                    String temp = element.getName();
                    if (ignorecase) {
                        temp = temp.toLowerCase();
                    }
                    if (temp.indexOf(iname) >= 0) {
                        forreturn.addAll(element.getMusics());
                    }
                }
            }
            else if (mod == 0) {
                for (Iterator iter = artists.values().iterator(); iter.hasNext(); ) {
                    Artist element = (Artist) iter.next();
                    String temp = element.getName();
                    if (ignorecase) {
                        temp = temp.toLowerCase();
                    }
                    if (temp.startsWith(iname)) {
                        forreturn.addAll(element.getMusics());
                    }
                }

            }
            else if (mod == 2) {
                for (Iterator iter = artists.values().iterator(); iter.hasNext(); ) {
                    Artist element = (Artist) iter.next();
                    String temp = element.getName();
                    if (ignorecase) {
                        temp = temp.toLowerCase();
                    }
                    if (temp.endsWith(iname)) {
                        forreturn.addAll(element.getMusics());
                    }
                }
            }
            // Same renumbering as the one-argument form, applied to whichever tracks matched.
            for (int i = 0, size = forreturn.size(); i < size; i++) {
                ( (Music) forreturn.get(i)).setIndex(i);
            }
        }
        return forreturn;
    }

	/**
	 * Album counterpart of the artist substring search: lowercase comparison, matching albums'
	 * tracks concatenated, then renumbered.
	 */
	public List findMusicsByAlbum(String name) {
		List forreturn = new ArrayList();
        if (name != null) {
            String lowername = name.toLowerCase();
            for (Iterator iter = albums.values().iterator(); iter.hasNext(); ) {
                Album element = (Album) iter.next();
                if (element.getName().toLowerCase().indexOf(lowername) >= 0) {
                    forreturn.addAll(element.getMusics());
                }
            }
            for (int i = 0, size = forreturn.size(); i < size; i++) {
                ( (Music) forreturn.get(i)).setIndex(i);
            }
        }
        return forreturn;
	}

	/**
	 * Album form of the mode search; for example "live" with ignorecase and mode 0 matches "Live
	 * at Home" but not "Home, Live".
	 */
	public List findMusicsByAlbum(boolean ignorecase, String name, int mod) {
		List forreturn = new ArrayList();

        if ( !(name == null)) {
            if (ignorecase) {
                name = name.toLowerCase();
            }
            String iname = name;
            if (mod == 1) {
                for (Iterator iter = albums.values().iterator(); iter.hasNext(); ) {
                    Album element = (Album) iter.next();
                    String temp = element.getName();
                    if (ignorecase) {
                        temp = temp.toLowerCase();
                    }
                    if (temp.indexOf(iname) >= 0) {
                        forreturn.addAll(element.getMusics());
                    }
                }
            }
            else if (mod == 0) {
                for (Iterator iter = albums.values().iterator(); iter.hasNext(); ) {
                    Album element = (Album) iter.next();
                    String temp = element.getName();
                    if (ignorecase) {
                        temp = temp.toLowerCase();
                    }
                    if (temp.startsWith(iname)) {
                        forreturn.addAll(element.getMusics());
                    }
                }

            }
            else if (mod == 2) {
                for (Iterator iter = albums.values().iterator(); iter.hasNext(); ) {
                    Album element = (Album) iter.next();
                    String temp = element.getName();
                    if (ignorecase) {
                        temp = temp.toLowerCase();
                    }
                    if (temp.endsWith(iname)) {
                        forreturn.addAll(element.getMusics());
                    }
                }
            }
            for (int i = 0, size = forreturn.size(); i < size; i++) {
                ( (Music) forreturn.get(i)).setIndex(i);
            }

        }
        return forreturn;
	}

	/**
	 * Genre counterpart of the substring search, case-insensitive, with tracks renumbered from 0.
	 */
	public List findMusicsByGenre(String name) {
		List forreturn = new ArrayList();
        if (name != null) {
            String lowername = name.toLowerCase();
            for (Iterator iter = genres.values().iterator(); iter.hasNext(); ) {
                Genre element = (Genre) iter.next();
                if (element.getName().toLowerCase().indexOf(lowername) >= 0) {
                    forreturn.addAll(element.getMusics());
                }
            }
            for (int i = 0, size = forreturn.size(); i < size; i++) {
                ( (Music) forreturn.get(i)).setIndex(i);
            }
        }
        return forreturn;
	}

	/**
	 * Genre form of the mode search, using the same 0, 1 and 2 meanings and returning an empty
	 * list for other modes.
	 */
	public List findMusicsByGenre(boolean ignorecase, String name, int mod) {
		List forreturn = new ArrayList();

        if ( !(name == null)) {
            if (ignorecase) {
                name = name.toLowerCase();
            }
            String iname = name;
            if (mod == 1) {
                for (Iterator iter = genres.values().iterator(); iter.hasNext(); ) {
                    Genre element = (Genre) iter.next();
                    String temp = element.getName();
                    if (ignorecase) {
                        temp = temp.toLowerCase();
                    }
                    if (temp.indexOf(iname) >= 0) {
                        forreturn.addAll(element.getMusics());
                    }
                }
            }
            else if (mod == 0) {
                for (Iterator iter = genres.values().iterator(); iter.hasNext(); ) {
                    Genre element = (Genre) iter.next();
                    String temp = element.getName();
                    if (ignorecase) {
                        temp = temp.toLowerCase();
                    }
                    if (temp.startsWith(iname)) {
                        forreturn.addAll(element.getMusics());
                    }
                }

            }
            else if (mod == 2) {
                for (Iterator iter = genres.values().iterator(); iter.hasNext(); ) {
                    Genre element = (Genre) iter.next();
                    String temp = element.getName();
                    if (ignorecase) {
                        temp = temp.toLowerCase();
                    }
                    if (temp.endsWith(iname)) {
                        forreturn.addAll(element.getMusics());
                    }
                }
            }
            for (int i = 0, size = forreturn.size(); i < size; i++) {
                ( (Music) forreturn.get(i)).setIndex(i);
            }

        }
        return forreturn;
	}

    /**
     * Case-sensitive substring match returning Album objects sorted with AlbumComparator; a null
     * name yields an empty list.
     */
    public List findAlbums(String name) {
        List forreturn = new ArrayList();
        if (name != null) {
            for (Iterator iter = albums.values().iterator(); iter.hasNext(); ) {
                Album element = (Album) iter.next();
                if (element.getName().indexOf(name) >= 0) {
                    forreturn.add(element);
                }
            }
            Collections.sort(forreturn, new AlbumComparator());
        }
        return forreturn;
    }

    /**
     * Unlike the one-argument form, an empty name returns an empty list instead of every album; an
     * unknown pos also leaves the list empty.
     */
    public List findAlbums(boolean ignocase, String name, int pos) {
        List forreturn = new ArrayList();
        if ( (name == null) || (name.length() <= 0))
            return forreturn;
        if (ignocase) {
            name = name.toLowerCase();
        }
        String iname = name;
        if (pos == 1) {
            for (Iterator iter = albums.values().iterator(); iter.hasNext(); ) {
                Album element = (Album) iter.next();

                String temp = element.getName();
                if (ignocase) {
                    temp = temp.toLowerCase();
                }
                if (temp.indexOf(iname) >= 0) {
                    forreturn.add(element);
                }
            }
        }
        else if (pos == 0) {
            for (Iterator iter = albums.values().iterator(); iter.hasNext(); ) {
                Album element = (Album) iter.next();

                String temp = element.getName();
                if (ignocase) {
                    temp = temp.toLowerCase();
                }
                if (temp.startsWith(iname)) {
                    forreturn.add(element);
                }
            }

        }
        else if (pos == 2) {
            for (Iterator iter = albums.values().iterator(); iter.hasNext(); ) {
                Album element = (Album) iter.next();

                String temp = element.getName();
                if (ignocase) {
                    temp = temp.toLowerCase();
                }
                if (temp.endsWith(iname)) {
                    forreturn.add(element);
                }
            }
        }
        Collections.sort(forreturn, new AlbumComparator());
        return forreturn;

    }

    /**
     * Case-sensitive substring match over genre names, sorted with GenreComparator.
     */
    public List findGenres(String name) {
        List forreturn = new ArrayList();
        if (name != null) {
            for (Iterator iter = genres.values().iterator(); iter.hasNext(); ) {
                Genre element = (Genre) iter.next();
                if (element.getName().indexOf(name) >= 0) {
                    forreturn.add(element);
                }
            }
            Collections.sort(forreturn, new GenreComparator());
        }
        return forreturn;
    }

    /**
     * Empty or null name gives an empty list; otherwise pos selects prefix, substring or suffix
     * matching as in the album form.
     */
    public List findGenres(boolean ignocase, String name, int pos) {
        List forreturn = new ArrayList();
        if ( (name == null) || (name.length() <= 0))
            return forreturn;
        if (ignocase) {
            name = name.toLowerCase();
        }
        String iname = name;
        if (pos == 1) {
            for (Iterator iter = genres.values().iterator(); iter.hasNext(); ) {
                Genre element = (Genre) iter.next();

                String temp = element.getName();
                if (ignocase) {
                    temp = temp.toLowerCase();
                }
                if (temp.indexOf(iname) >= 0) {
                    forreturn.add(element);
                }
            }
        }
        else if (pos == 0) {
            for (Iterator iter = genres.values().iterator(); iter.hasNext(); ) {
                Genre element = (Genre) iter.next();

                String temp = element.getName();
                if (ignocase) {
                    temp = temp.toLowerCase();
                }
                if (temp.startsWith(iname)) {
                    forreturn.add(element);
                }
            }

        }
        else if (pos == 2) {
            for (Iterator iter = genres.values().iterator(); iter.hasNext(); ) {
                Genre element = (Genre) iter.next();

                String temp = element.getName();
                if (ignocase) {
                    temp = temp.toLowerCase();
                }
                if (temp.endsWith(iname)) {
                    forreturn.add(element);
                }
            }
        }
        Collections.sort(forreturn, new GenreComparator());
        return forreturn;
    }

    /**
     * Case-sensitive substring match over artist names, sorted with ArtistComparator.
     */
    public List findArtists(String name) {
        ArrayList forreturn = new ArrayList();
        if (name != null) {
            for (Iterator iter = artists.values().iterator(); iter.hasNext(); ) {
                Artist element = (Artist) iter.next();
                if (element.getName().indexOf(name) >= 0) {
                    forreturn.add(element);
                }
            }
            Collections.sort(forreturn, new ArtistComparator());
        }
        return forreturn;
    }

    /**
     * Artist form of the positional search; with ignocase false, "abba" does not match "ABBA".
     */
    public List findArtists(boolean ignocase, String name, int pos) {
        ArrayList forreturn = new ArrayList();
        if ( (name == null) || (name.length() <= 0))
            return forreturn;
        if (ignocase) {
            name = name.toLowerCase();
        }
        String iname = name;
        if (pos == 1) {
            for (Iterator iter = artists.values().iterator(); iter.hasNext(); ) {
                Artist element = (Artist) iter.next();

                String temp = element.getName();
                if (ignocase) {
                    temp = temp.toLowerCase();
                }
                if (temp.indexOf(iname) >= 0) {
                    forreturn.add(element);
                }
            }
        }
        else if (pos == 0) {
            for (Iterator iter = artists.values().iterator(); iter.hasNext(); ) {
                Artist element = (Artist) iter.next();

                String temp = element.getName();
                if (ignocase) {
                    temp = temp.toLowerCase();
                }
                if (temp.startsWith(iname)) {
                    forreturn.add(element);
                }
            }

        }
        else if (pos == 2) {
            for (Iterator iter = artists.values().iterator(); iter.hasNext(); ) {
                Artist element = (Artist) iter.next();

                String temp = element.getName();
                if (ignocase) {
                    temp = temp.toLowerCase();
                }
                if (temp.endsWith(iname)) {
                    forreturn.add(element);
                }
            }
        }
        Collections.sort(forreturn, new ArtistComparator());
        return forreturn;
    }

    /**
     * Keyed by album id, not name; unknown ids return null.
     */
    public Album getAlbum(String key) {
        return (Album) albums.get(key);
    }

    /**
     * Live map, shared with the scanning task.
     */
    public Map getAlbums() {
        return this.albums;
    }

    /**
     * Copies the values into a new list before sorting, so callers may reorder the result without
     * touching the map.
     */
    public List getSortedAlbums() {
        List forreturn = new ArrayList();
        for (Iterator iter = albums.values().iterator(); iter.hasNext(); ) {
            forreturn.add(iter.next());
        }
        Collections.sort(forreturn, new AlbumComparator());
        return forreturn;
    }

    /**
     * Keyed by genre id; unknown ids return null.
     */
    public Genre getGenre(String key) {
        return (Genre) genres.get(key);
    }

    public Map getGenres() {
        return this.genres;
    }

    /**
     * Fresh sorted copy of the genres, built on each call.
     */
    public List getSortedGenres() {
        List forreturn = new ArrayList();
        for (Iterator iter = genres.values().iterator(); iter.hasNext(); ) {
            forreturn.add(iter.next());
        }
        Collections.sort(forreturn, new GenreComparator());
        return forreturn;
    }

    /**
     * Fresh sorted copy of the artists, built on each call.
     */
    public List getSortedArtists() {
        List forreturn = new ArrayList();
        for (Iterator iter = artists.values().iterator(); iter.hasNext(); ) {
            forreturn.add(iter.next());
        }
        Collections.sort(forreturn, new ArtistComparator());
        return forreturn;

    }

}
