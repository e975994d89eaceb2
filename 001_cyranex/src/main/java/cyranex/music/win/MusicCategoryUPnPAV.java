/*
 * Presents one container of a UPnP AV media server as a MusicCategory, so that a remote server's
 * music can be browsed and searched like a local folder. The MediaServer constructor builds the
 * root, which is bound to the server's category titled "Music". Child levels come from
 * mediaCat.getMediaCategories() through getMusicFolders, and tracks come from mediaCat.getMedias()
 * through getMusicFiles; both build fresh wrapper objects on every call and register them with the
 * shared MusicServer. Lookups ask that MusicServer first and then scan the live tree. The find
 * methods match this level's tracks, recurse into each child, and sort the combined results with a
 * MusicComparator.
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

public class MusicCategoryUPnPAV extends MusicCategory
{
    /**
     * Used only by findMusicsByTitle(boolean, String, int), to report the exceptions it catches.
     */
    private static Log log = LogFactory.getLog(MusicCategoryUPnPAV.class);

    /**
     * String attributes read by getName, getTitle and get; every constructor fills the same six
     * keys.
     */
    private Map attrs;
    private File absoluteFile;
    /**
     * One comparator shared by getSortedMusics and every find method that sorts its results.
     */
    private MusicComparator mComparator = new MusicComparator();
    /**
     * Registry consulted first by getMusic, getMusicCategory, findMusicByID and
     * findMusicCategoryByID; getMusicFiles and getMusicFolders add every wrapper they keep to it,
     * and each child receives this same instance.
     */
    private MusicServer server;
    /**
     * Set only by the root constructor, which reads the server's name, ID and category list from
     * it.
     */
    private MediaServer _mediaServer;
    private boolean isMaster=false;
    /**
     * True only for a root whose server name ends with the suffix tested in the constructor;
     * levels built by the three-argument constructor keep false.
     */
    private boolean _isWMC=false;

    /**
     * Source of both the tracks and the child containers; it stays null for the no-argument
     * constructor and for a root whose server has no category titled "Music".
     */
    private MediaCategory mediaCat;
    /**
     * Null for the root, which makes getMusicFolders hide the Album, Artist and Genre containers
     * at the top level only.
     */
    private MusicCategoryUPnPAV parentCat;
    /**
     * Builds a placeholder with an empty name and title and with no media category or server; it
     * lists no tracks and no child categories.
     */
    public MusicCategoryUPnPAV() {
        attrs = new HashMap();
        attrs.put("name", "");
        attrs.put("title", "");
        attrs.put("absolutepath", "");
        attrs.put("iswatchfolder", "false");
        attrs.put("isshortcut", "false");
        attrs.put("parentcategory", "");
    }

    /**
     * Root constructor: it keeps the first server category whose title is exactly "Music",
     * compared case-sensitively, and leaves parentCat null. For example, with categories titled
     * "Video", "Music" and "Pictures", the second one is chosen and the loop stops there.
     */
    public MusicCategoryUPnPAV(MediaServer mediaServer, MusicServer server)
    {
        _mediaServer=mediaServer;
        this.server=server;
        if (_mediaServer.getName().endsWith("Windows Media Connect"))
            _isWMC=true;

        List categories = _mediaServer.getMediaCategories();

        for (int i=0,n=categories.size();i<n;i++)
        {
            MediaCategory cat=(MediaCategory)categories.get(i);
            if ("Music".equals(cat.getTitle()))
            {
                this.mediaCat=cat;
                break;
            }
        }


        attrs = new HashMap();
        // The server ID becomes the name that the name and ID lookups compare, and the server's
        // display name becomes the title.
        attrs.put("name", _mediaServer.getID());
        attrs.put("title", _mediaServer.getName());
        attrs.put("absolutepath", "");
        attrs.put("iswatchfolder", "false");
        attrs.put("isshortcut", "false");
        attrs.put("parentcategory", "");
    }

    /**
     * Builds a child level for one server container; the parent is kept in parentCat while the
     * parentcategory attribute stays empty, and the same MusicServer is passed down the tree.
     */
    public MusicCategoryUPnPAV(MediaCategory mediaCat,MusicCategoryUPnPAV parentCat,MusicServer server) {
        attrs = new HashMap();
        // The container ID serves as the name, which is what getMusicCategory and
        // findMusicCategoryByID compare against.
        attrs.put("name", mediaCat.getID());
        attrs.put("title", mediaCat.getTitle());
        attrs.put("absolutepath", "");
        attrs.put("iswatchfolder", "false");
        attrs.put("isshortcut", "false");
        attrs.put("parentcategory", "");

        this.parentCat=parentCat;
        this.mediaCat=mediaCat;
        this.server=server;
    }

    /**
     * Ignores the argument; the contents come only from mediaCat and are read again on each call.
     */
    public void addMusic(Music music) {}

    /**
     * Also ignores the argument; child categories are always derived from mediaCat by
     * getMusicFolders.
     */
    public void addMusicCategory(MusicCategory category) {}

    /**
     * Returns null rather than the empty fallback if the stored name is null; the catch only
     * covers a stored value that is not a String.
     */
    public String getName() {
        try {
            return (String) attrs.get("name");
        } catch (Exception e) {}
        return "";
    }
    /**
     * Returns an empty string, not null, whenever absoluteFile is null.
     */
    public String getAbsolutePath() {
        return (absoluteFile == null) ? "" : absoluteFile.getAbsolutePath();
    }
    public String getTitle() {
        try {
            return (String) attrs.get("title");
        } catch (Exception e) {}
        return "";
    }

    public boolean isCustomApp() {
        return false;
    }
    public String getPath() {
        return null;
    }
    /**
     * A key that no constructor sets yields null, because HashMap.get returns null without
     * throwing; the empty string comes back only if the stored value is not a String.
     */
    public String get(String key) {
        try {
            return (String) attrs.get(key);
        } catch (Exception e) {}
        return "";
    }
    /**
     * Asks the registry first and then scans only this level's tracks, not the child levels; the
     * scan also registers every track of this level with the server as a side effect.
     */
    public cyranex.music.Music getMusic(String id) {
        if (id != null) {
            Music media=server.getMusic(id);
            if (media!=null)
                return media;

            List musics = getMusicFiles();
            Music music;
            String mid;
            for (int i = 0,n = musics.size(); i < n; i++) {
                music = (Music) musics.get(i);
                mid=music.getId();
                // A track without an ID is compared as an empty string, so it matches only when
                // the requested id is itself empty.
                if (mid==null)mid="";
                if (mid.equals(id))
                    return music;
            }
        }
        return null;
    }

    public List getMusics() {
        return getMusicFiles();
    }
    /**
     * The flag is ignored; the result is the same as getMusics().
     */
    public List getMusics(boolean excludeMetaInfo) {
        return getMusics();
    }
    /**
     * Sorts a freshly built list in place and then numbers the tracks 0 to n-1 in sorted order;
     * with three tracks, the first after sorting gets index 0 and the last gets index 2. Each call
     * builds new wrappers, so indexes set by an earlier call are not carried over.
     */
    public List getSortedMusics() {
        List list = getMusics();
        Collections.sort(list,mComparator);
        for (int i=0,n=list.size();i<n;i++) {
            ((Music)list.get(i)).setIndex(i);
        }
        return list;
    }
    /**
     * Numbers the tracks the same way as getSortedMusics but in shuffled order, so the indexes
     * differ from call to call.
     */
    public List getRandomMusics() {
        List list = getMusics();
        Collections.shuffle(list);
        for (int i=0,n=list.size();i<n;i++) {
            ((Music)list.get(i)).setIndex(i);
        }
        return list;
    }
    public List getRandomMusics(boolean excludeMetaInfo) {
        return getRandomMusics();
    }
    /**
     * Checks the registry first, then only the direct children of this level, compared by name
     * (the container ID); deeper levels are reached through findMusicCategoryByID instead.
     */
    public MusicCategory getMusicCategory(String name) {
        if (name != null) {
            MusicCategory category =server.getMusicCategory(name);
            if (category != null)
                return category;

            List categories = getMusicFolders();
            for (int i = 0,n = categories.size(); i < n; i++) {
                MusicCategory mcategory = (MusicCategory) categories.get(i);
                if (mcategory!= null && mcategory.getName().equals(name))
                    return mcategory;
            }
        }
        return null;
    }
    public java.util.List getMusicCategories() {
        return getMusicFolders();
    }
    /**
     * Returns the children in the order mediaCat lists them; no sorting is applied.
     */
    public java.util.List getSortedMusicCategories() {
        return getMusicFolders();
    }

    /**
     * Null for the root and for categories made by the no-argument constructor.
     */
    public MusicCategory getMusicCategoryParent() {
        return parentCat;
    }

    /**
     * Collects albums whose name matches, keeping each album ID once among this level's tracks and
     * fetching the album from the server. Results returned by child levels are appended without
     * checking that set, so an album found at several levels can appear more than once. An empty
     * albumName matches every album in modes 0, 1 and 2; any other mode adds nothing from this
     * level but still searches the children.
     */
    public List findAlbums(boolean ignoreCase, String albumName, int searchMode) {
        List results = new java.util.ArrayList();
        Set handles = new HashSet();
        if (albumName != null) {
            // With ignoreCase both sides are lowercased; otherwise matching is case-sensitive. For
            // example, "Blue" with ignoreCase true matches "Blue Train" in mode 0 but not "True
            // Blue", which mode 2 matches instead.
            String ucAlbum = (ignoreCase) ? albumName.toLowerCase() : albumName,
                    album;
            List musics = getMusics();
            Music music;
            // searchMode: 1 = contains, 0 = starts with, 2 = ends with
            if (searchMode == 1) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    album = music.getAlbumName();
                    if (ignoreCase)
                        album = album.toLowerCase();
                    if (album.indexOf(ucAlbum) >= 0) {
                        // Two tracks from the same album share one album ID, so the album is
                        // fetched and added only once.
                        String handle = music.getAlbumID();
                        if (!handles.contains(handle)) {
                            handles.add(handle);
                            results.add(server.getAlbum(handle));
                        }
                    }
                }
            } else if (searchMode == 0) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    album = music.getAlbumName();
                    if (ignoreCase)
                        album = album.toLowerCase();
                    if (album.startsWith(ucAlbum)) {
                        String handle = music.getAlbumID();
                        if (!handles.contains(handle)) {
                            handles.add(handle);
                            results.add(server.getAlbum(handle));
                        }
                    }
                }
            } else if (searchMode == 2) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    album = music.getAlbumName();
                    if (ignoreCase)
                        album = album.toLowerCase();
                    if (album.endsWith(ucAlbum)) {
                        String handle = music.getAlbumID();
                        if (!handles.contains(handle)) {
                            handles.add(handle);
                            results.add(server.getAlbum(handle));
                        }
                    }
                }
            }
            // Clearing only drops this call's own list, which getMusicFiles built fresh, so
            // mediaCat is left unchanged.
            musics.clear();
            List categories=getMusicCategories();
            // Each child is a MusicCategoryUPnPAV built by getMusicFolders, so the search reaches
            // the whole subtree. Each child sorts its own part before this level sorts the
            // combined list again.
            for (int i=0,n=categories.size();i<n;i++) {
                MusicCategory cat=(MusicCategory)categories.get(i);
                results.addAll(cat.findAlbums(ignoreCase,albumName,searchMode));
            }
            Collections.sort(results,mComparator);
        }
        return results;
    }
    /**
     * Unlike findAlbums, this requires a non-empty name: an empty artistName returns an empty list
     * rather than every artist. Artists are fetched from the server by artist ID and deduplicated
     * only among this level's own tracks.
     */
    public List findArtists(boolean ignoreCase, String artistName, int searchMode) {
        List results = new java.util.ArrayList();
        Set handles = new HashSet();
        if (artistName != null && artistName.length() > 0) {
            String ucArtist = (ignoreCase) ? artistName.toLowerCase() : artistName,
                    artist;
            List musics = getMusics();
            Music music;
            // searchMode: 1 = contains, 0 = starts with, 2 = ends with
            if (searchMode == 1) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    artist = music.getArtist();
                    if (ignoreCase)
                        artist = artist.toLowerCase();
                    if (artist.indexOf(ucArtist) >= 0) {
                        String handle = music.getArtistID();
                        if (!handles.contains(handle)) {
                            handles.add(handle);
                            results.add(server.getArtist(handle));
                        }
                    }
                }
            } else if (searchMode == 0) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    artist = music.getArtist();
                    if (ignoreCase)
                        artist = artist.toLowerCase();
                    if (artist.startsWith(ucArtist)) {
                        String handle = music.getArtistID();
                        if (!handles.contains(handle)) {
                            handles.add(handle);
                            results.add(server.getArtist(handle));
                        }
                    }
                }
            } else if (searchMode == 2) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    artist = music.getArtist();
                    if (ignoreCase)
                        artist = artist.toLowerCase();
                    if (artist.endsWith(ucArtist)) {
                        String handle = music.getArtistID();
                        if (!handles.contains(handle)) {
                            handles.add(handle);
                            results.add(server.getArtist(handle));
                        }
                    }
                }
            }
            musics.clear();
            // At the root, children titled Album, Artist or Genre are left out by getMusicFolders,
            // so those containers are not searched.
            List categories=getMusicCategories();
            for (int i=0,n=categories.size();i<n;i++) {
                MusicCategory cat=(MusicCategory)categories.get(i);
                results.addAll(cat.findArtists(ignoreCase,artistName,searchMode));
            }
            Collections.sort(results,mComparator);
        }
        return results;
    }
    /**
     * Follows the same pattern as findAlbums: an empty genreName is accepted and matches every
     * genre, and duplicates are removed by genre ID only within this level.
     */
    public List findGenres(boolean ignoreCase, String genreName, int searchMode) {
        List results = new java.util.ArrayList();
        Set handles = new HashSet();
        if (genreName != null) {
            String ucGenre = (ignoreCase) ? genreName.toLowerCase() : genreName,
                    genre;
            List musics = getMusics();
            Music music;
            // searchMode: 1 = contains, 0 = starts with, 2 = ends with
            if (searchMode == 1) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    genre = music.getGenre();
                    if (ignoreCase)
                        genre = genre.toLowerCase();
                    if (genre.indexOf(ucGenre) >= 0) {
                        String id = music.getGenreID();
                        if (!handles.contains(id)) {
                            handles.add(id);
                            results.add(server.getGenre(id));
                        }
                    }
                }
            } else if (searchMode == 0) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    genre = music.getGenre();
                    if (ignoreCase)
                        genre = genre.toLowerCase();
                    if (genre.startsWith(ucGenre)) {
                        String id = music.getGenreID();
                        if (!handles.contains(id)) {
                            handles.add(id);
                            results.add(server.getGenre(id));
                        }
                    }
                }
            } else if (searchMode == 2) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    genre = music.getGenre();
                    if (ignoreCase)
                        genre = genre.toLowerCase();
                    if (genre.endsWith(ucGenre)) {
                        String id = music.getGenreID();
                        if (!handles.contains(id)) {
                            handles.add(id);
                            results.add(server.getGenre(id));
                        }
                    }
                }
            }
            musics.clear();
            List categories=getMusicCategories();
            for (int i=0,n=categories.size();i<n;i++) {
                MusicCategory cat=(MusicCategory)categories.get(i);
                results.addAll(cat.findGenres(ignoreCase,genreName,searchMode));
            }
            Collections.sort(results,mComparator);
        }
        return results;
    }

    /**
     * The pattern is compared, ignoring case, against the ID and title. Only this category's own
     * files are searched, with no recursion. Duplicate IDs are kept once, and indexes follow the
     * order found.
     */
    public List findMusics(String pattern) {
        // The result is not passed through the comparator, so its order is the order of mediaCat's
        // media.
        List musics = new ArrayList();
        List files = getMusics();

        // Only the keys are checked; the empty-string values are placeholders.
        java.util.Map added = new java.util.HashMap();
        for (int i = 0, n = files.size(); i < n; i++) {
            Music music = (Music) files.get(i);
            // A match in either field is enough; for example, the pattern "12" selects a track
            // whose ID contains "12" even when its title does not.
            if (music.getId().toLowerCase().indexOf(pattern.toLowerCase())>=0 || music.getTitle().toLowerCase().indexOf(pattern.toLowerCase())>=0) {
                if (!added.containsKey(music.getId())) {
                    added.put(music.getId(), "");
                    musics.add(music);
                }
            }
        }
        for (int i=0,n=musics.size();i<n;i++) {
            ((Music)musics.get(i)).setIndex(i);
        }
        return musics;
    }
    /**
     * A contains-only, case-insensitive title search that treats a null title as empty. Children
     * receive the already lowercased title, which lowercasing again leaves unchanged. Duplicates
     * by track ID are dropped only within this level, and unlike the three-argument overload no
     * indexes are assigned.
     */
    public List findMusicsByTitle(String title) {
        List results = new java.util.ArrayList();
        Set handles = new HashSet();
        if (title != null) {
            String ucTitle = title.toLowerCase(), title2;
            List files = getMusics();
            Music music;
            for (int i = 0, n = files.size(); i < n; i++) {
                music = (Music) files.get(i);
                title2 = music.getTitle();
                if (title2 == null)
                    title2 = "";
                if (title2.toLowerCase().indexOf(ucTitle) >= 0) {
                    String handle = music.getId();
                    if (!handles.contains(handle)) {
                        handles.add(handle);
                        results.add(music);
                    }
                }
            }
            files.clear();
            List categories=getMusicCategories();
            for (int i=0,n=categories.size();i<n;i++) {
                MusicCategory cat=(MusicCategory)categories.get(i);
                results.addAll(cat.findMusicsByTitle(ucTitle));
            }
            Collections.sort(results,mComparator);
        }
        return results;
    }
    /**
     * Returns an empty list for a null or empty title before any scanning. This finder keeps no
     * set of IDs, so duplicate tracks are all kept, and it renumbers the sorted result.
     */
    public List findMusicsByTitle(boolean ignoreCase, String title, int searchMode) {
        java.util.List m_vct = new java.util.ArrayList();
        if (title == null || title.length() == 0)
            return m_vct;
        // Lowercasing once here means children receive the already lowered text; with ignoreCase
        // false the title is passed on unchanged.
        title = (ignoreCase) ? title.toLowerCase() : title;
        try {
            java.util.List files = getMusics();
            Music music;
            // searchMode: 1 = contains, 0 = starts with, 2 = ends with
            if (searchMode == 1) {
                // Lowercasing is skipped for a null title, so the null check covers both paths.
                for (int i = files.size()-1; i >= 0; i--) {
                    // Scans from the last track to the first, so matches are collected in reverse
                    // media order; the final sort is stable, so tracks that compare equal stay in
                    // that reversed order.
                    music = (Music) files.get(i);
                    String t = music.getTitle();
                    t = (ignoreCase && t != null) ? t.toLowerCase() : t;
                    if (t != null && t.indexOf(title) >= 0)
                        m_vct.add(music);
                }
            } else if (searchMode == 0) {
                for (int i = files.size()-1; i >= 0; i--) {
                    music = (Music) files.get(i);
                    String t = music.getTitle();
                    t = (ignoreCase && t != null) ? t.toLowerCase() : t;
                    // With ignoreCase true and title "Love", mode 0 accepts "Lovely Day" but not
                    // "Glove", while mode 1 accepts both.
                    if (t != null && t.startsWith(title))
                        m_vct.add(music);
                }
            } else if (searchMode == 2) {
                for (int i = files.size()-1; i >= 0; i--) {
                    music = (Music) files.get(i);
                    String t = music.getTitle();
                    t = (ignoreCase && t != null) ? t.toLowerCase() : t;
                    if (t != null && t.endsWith(title))
                        m_vct.add(music);
                }
            }

            files.clear();

            List categories;
            categories=getMusicCategories();
            MusicCategory category;
            try {
                for (int i = 0, n = categories.size(); i < n; i++) {
                    category = (MusicCategory) categories.get(i);
                    // Children are skipped when they report being a watch folder or when their
                    // name is exactly "genre", "artist" or "album"; children built here never
                    // report a watch folder and are named by container ID.
                    if (!category.isWatchFolder() &&
                            !category.getName().equals("genre") &&
                            !category.getName().equals("artist") &&
                            !category.getName().equals("album")) {
                        m_vct.addAll(category.findMusicsByTitle(ignoreCase, title, searchMode));
                    }
                }
            } catch (Exception xx) {
            // A failure while searching the children is logged, and the tracks gathered so far are
            // still sorted and numbered.
            if (log.isErrorEnabled()) log.error("[findMusicsByTitle()]",xx);
            }
            Collections.sort(m_vct,mComparator);

            // Indexes 0 to n-1 are assigned after sorting, so they follow the returned order.
            for (int i=0,n=m_vct.size();i<n;i++) {
                ((Music)m_vct.get(i)).setIndex(i);
            }
        } catch (Exception x) {
            // Any other failure is logged and the partial list is returned, which may then be
            // unsorted and unnumbered.
            if (log.isErrorEnabled()) {
                log.error("[findMusicsByTitle()]",x);
            }
        }
        return m_vct;
    }
    /**
     * A contains-only, case-insensitive search that treats a null artist as empty, so an empty
     * artistName matches every track in the subtree. Children receive the lowercased name.
     */
    public List findMusicsByArtist(String artistName) {
        List results = new java.util.ArrayList();
        Set handles = new HashSet();
        if (artistName != null) {
            String ucArtist = artistName.toLowerCase(), artist;
            List files = getMusics();
            Music music;
            for (int i = 0, n = files.size(); i < n; i++) {
                music = (Music) files.get(i);
                artist = music.getArtist();
                if (artist == null)
                    artist = "";
                if (artist.toLowerCase().indexOf(ucArtist) >= 0) {
                    String handle = music.getId();
                    if (!handles.contains(handle)) {
                        handles.add(handle);
                        results.add(music);
                    }
                }
            }
            files.clear();
            List categories=getMusicCategories();
            for (int i=0,n=categories.size();i<n;i++) {
                MusicCategory cat=(MusicCategory)categories.get(i);
                results.addAll(cat.findMusicsByArtist(ucArtist));
            }
            Collections.sort(results,mComparator);
        }
        return results;
    }
    /**
     * Keeps the tracks themselves rather than artist entries and drops duplicates by track ID
     * within this level; like findArtists, it returns an empty list for an empty name.
     */
    public List findMusicsByArtist(boolean ignoreCase, String artistName, int searchMode) {
        List results = new java.util.ArrayList();
        Set handles = new HashSet();
        if (artistName != null && artistName.length() > 0) {
            String ucArtist = (ignoreCase) ? artistName.toLowerCase() : artistName,
                    artist;
            List musics = getMusics();
            Music music;
            // searchMode: 1 = contains, 0 = starts with, 2 = ends with
            if (searchMode == 1) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    artist = music.getArtist();
                    if (ignoreCase)
                        artist = artist.toLowerCase();
                    if (artist.indexOf(ucArtist) >= 0) {
                        String handle = music.getId();
                        if (!handles.contains(handle)) {
                            handles.add(handle);
                            results.add(music);
                        }
                    }
                }
            } else if (searchMode == 0) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    artist = music.getArtist();
                    if (ignoreCase)
                        artist = artist.toLowerCase();
                    if (artist.startsWith(ucArtist)) {
                        String handle = music.getId();
                        if (!handles.contains(handle)) {
                            handles.add(handle);
                            results.add(music);
                        }
                    }
                }
            } else if (searchMode == 2) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    artist = music.getArtist();
                    if (ignoreCase)
                        artist = artist.toLowerCase();
                    if (artist.endsWith(ucArtist)) {
                        String handle = music.getId();
                        if (!handles.contains(handle)) {
                            handles.add(handle);
                            results.add(music);
                        }
                    }
                }
            }
            musics.clear();
            List categories=getMusicCategories();
            for (int i=0,n=categories.size();i<n;i++) {
                MusicCategory cat=(MusicCategory)categories.get(i);
                results.addAll(cat.findMusicsByArtist(ignoreCase,artistName,searchMode));
            }
            Collections.sort(results,mComparator);
        }
        return results;
    }
    /**
     * A contains-only, case-insensitive album search that treats a null album as empty, so an
     * empty albumName matches every track; children receive the lowercased name.
     */
    public List findMusicsByAlbum(String albumName) {
        List results = new java.util.ArrayList();
        Set handles = new HashSet();
        if (albumName != null) {
            String ucAlbum = albumName.toLowerCase(), album;
            List files = getMusics();
            Music music;
            for (int i = 0, n = files.size(); i < n; i++) {
                music = (Music) files.get(i);
                album = music.getAlbumName();
                if (album == null)
                    album = "";
                if (album.toLowerCase().indexOf(ucAlbum) >= 0) {
                    String handle = music.getId();
                    if (!handles.contains(handle)) {
                        handles.add(handle);
                        results.add(music);
                    }
                }
            }
            files.clear();
            List categories=getMusicCategories();
            for (int i=0,n=categories.size();i<n;i++) {
                MusicCategory cat=(MusicCategory)categories.get(i);
                results.addAll(cat.findMusicsByAlbum(ucAlbum));
            }
            Collections.sort(results,mComparator);
        }
        return results;
    }
    /**
     * Like the three-argument artist search, but an empty albumName is accepted and matches every
     * track in modes 0, 1 and 2.
     */
    public List findMusicsByAlbum(boolean ignoreCase, String albumName, int searchMode) {
        List results = new java.util.ArrayList();
        Set handles = new HashSet();
        if (albumName != null) {
            String ucAlbum = (ignoreCase) ? albumName.toLowerCase() : albumName,
                    album;
            List musics = getMusics();
            Music music;
            // searchMode: 1 = contains, 0 = starts with, 2 = ends with
            if (searchMode == 1) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    album = music.getAlbumName();
                    if (ignoreCase)
                        album = album.toLowerCase();
                    if (album.indexOf(ucAlbum) >= 0) {
                        String handle = music.getId();
                        if (!handles.contains(handle)) {
                            handles.add(handle);
                            results.add(music);
                        }
                    }
                }
            } else if (searchMode == 0) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    album = music.getAlbumName();
                    if (ignoreCase)
                        album = album.toLowerCase();
                    if (album.startsWith(ucAlbum)) {
                        String handle = music.getId();
                        if (!handles.contains(handle)) {
                            handles.add(handle);
                            results.add(music);
                        }
                    }
                }
            } else if (searchMode == 2) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    album = music.getAlbumName();
                    if (ignoreCase)
                        album = album.toLowerCase();
                    if (album.endsWith(ucAlbum)) {
                        String handle = music.getId();
                        if (!handles.contains(handle)) {
                            handles.add(handle);
                            results.add(music);
                        }
                    }
                }
            }
            musics.clear();
            List categories=getMusicCategories();
            for (int i=0,n=categories.size();i<n;i++) {
                MusicCategory cat=(MusicCategory)categories.get(i);
                results.addAll(cat.findMusicsByAlbum(ignoreCase,albumName,searchMode));
            }
            Collections.sort(results,mComparator);
        }
        return results;
    }
    /**
     * A contains-only, case-insensitive genre search that treats a null genre as empty; duplicates
     * are dropped by track ID within this level only.
     */
    public List findMusicsByGenre(String genreName) {
        List results = new java.util.ArrayList();
        Set handles = new HashSet();
        if (genreName != null) {
            String ucGenre = genreName.toLowerCase(), genre;
            List files = getMusics();
            Music music;
            for (int i = 0, n = files.size(); i < n; i++) {
                music = (Music) files.get(i);
                genre = music.getGenre();
                if (genre == null)
                    genre = "";
                if (genre.toLowerCase().indexOf(ucGenre) >= 0) {
                    String handle = music.getId();
                    if (!handles.contains(handle)) {
                        handles.add(handle);
                        results.add(music);
                    }
                }
            }
            files.clear();
            List categories=getMusicCategories();
            for (int i=0,n=categories.size();i<n;i++) {
                MusicCategory cat=(MusicCategory)categories.get(i);
                results.addAll(cat.findMusicsByGenre(ucGenre));
            }
            Collections.sort(results,mComparator);
        }
        return results;
    }
    /**
     * Keeps matching tracks, deduplicated by track ID within this level; an empty genreName
     * matches every track in modes 0, 1 and 2.
     */
    public List findMusicsByGenre(boolean ignoreCase, String genreName, int searchMode) {
        List results = new java.util.ArrayList();
        Set handles = new HashSet();
        if (genreName != null) {
            String ucGenre = (ignoreCase) ? genreName.toLowerCase() : genreName,
                    genre;
            List musics = getMusics();
            Music music;
            // searchMode: 1 = contains, 0 = starts with, 2 = ends with
            if (searchMode == 1) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    genre = music.getGenre();
                    if (ignoreCase)
                        genre = genre.toLowerCase();
                    if (genre.indexOf(ucGenre) >= 0) {
                        String handle = music.getId();
                        if (!handles.contains(handle)) {
                            handles.add(handle);
                            results.add(music);
                        }
                    }
                }
            } else if (searchMode == 0) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    genre = music.getGenre();
                    if (ignoreCase)
                        genre = genre.toLowerCase();
                    if (genre.startsWith(ucGenre)) {
                        String handle = music.getId();
                        if (!handles.contains(handle)) {
                            handles.add(handle);
                            results.add(music);
                        }
                    }
                }
            } else if (searchMode == 2) {
                for (int i = 0, n = musics.size(); i < n; i++) {
                    music = (Music) musics.get(i);
                    genre = music.getGenre();
                    if (ignoreCase)
                        genre = genre.toLowerCase();
                    if (genre.endsWith(ucGenre)) {
                        String handle = music.getId();
                        if (!handles.contains(handle)) {
                            handles.add(handle);
                            results.add(music);
                        }
                    }
                }
            }
            musics.clear();
            List categories=getMusicCategories();
            for (int i=0,n=categories.size();i<n;i++) {
                MusicCategory cat=(MusicCategory)categories.get(i);
                results.addAll(cat.findMusicsByGenre(ignoreCase,genreName,searchMode));
            }
            Collections.sort(results,mComparator);
        }
        return results;
    }

    /**
     * Unlike getMusic, this recurses: it checks the registry, then this level's tracks, then each
     * child's findMusicByID in list order, and returns the first hit. Every level it scans
     * registers its tracks with the server along the way.
     */
    public cyranex.music.Music findMusicByID(String musicID) {
        if (musicID != null) {
            Music music=server.getMusic(musicID);
            if (music!=null) {
                return music;
            }
            List musics = getMusicFiles();
            String id;
            for (int i=0,n=musics.size();i<n;i++) {
                Music mw=(Music)musics.get(i);
                id=mw.getId();
                if (id==null)
                    id="";

                if (id.equals(musicID)) {
                    return mw;
                }
            }
            List folders = getMusicFolders();
            for (int i=0,n=folders.size();i<n;i++) {
                MusicCategory folder = (MusicCategory)folders.get(i);
                Music temp=folder.findMusicByID(musicID);
                // The ID comparison rejects a child result whose ID differs from the one
                // requested.
                if (temp!=null && temp.getId().equals(musicID)) {
                    return temp;
                }
            }
        }
        return null;
    }
    /**
     * Checks the registry, then searches the children depth-first: each child's name is compared,
     * then that child's whole subtree is searched before the next sibling. For example, with
     * children A (holding A1) and B, a lookup of B's ID checks A, searches A1's subtree, and only
     * then checks B.
     */
    public cyranex.music.MusicCategory findMusicCategoryByID(String id) {
        if (id != null) {
            MusicCategory category=server.getMusicCategory(id);
            if (category !=null) {
                return category;
            }

            List musicFolders = getMusicFolders();
            for (Iterator i = musicFolders.iterator(); i.hasNext();) {
                MusicCategory folder = (MusicCategory) i.next();
                if (folder!= null) {
                    if (folder.getName().equals(id))
                        return folder;
                    MusicCategory found = folder.findMusicCategoryByID(id);
                    if (found != null)
                        return found;
                }
            }
        }
        return null;
    }
    /**
     * Returns only the direct children, the same list as getMusicCategories; deeper levels are not
     * flattened in.
     */
    public java.util.List getAllMusicCategories() {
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
     * Both flags are fixed at true for every instance, including the placeholder.
     */
    public boolean isUPnPAVFolder() {
        return true;
    }
    public boolean isNetworkFolder() {
        return true;
    }
    /**
     * Reports the root's flag; child levels always return false.
     */
    public boolean isWMC() {
        return _isWMC;
    }
    public boolean isiTunesSharing() {
        return false;
    }
    /**
     * Counts by rebuilding the child list, which creates and registers new wrappers on each call;
     * at the root, the excluded Album, Artist and Genre containers are not counted.
     */
    public int getCategoryCount() {
        return getMusicCategories().size();
    }
    /**
     * Every call builds fresh MusicUnix wrappers from the current media list of mediaCat and
     * registers each one with the server, so callers get a new list they may sort, shuffle or
     * clear without touching any shared state.
     */
    private List getMusicFiles() {
        List list=new ArrayList();
        // mediaCat is null for the placeholder or for a root without a "Music" category; both
        // cases give an empty list and register nothing.
        if (mediaCat==null)
            return list;
        List medias=mediaCat.getMedias();
        for (int i=0,n=medias.size();i<n;i++) {
            // Wrappers from two calls are different instances, so tracks should be compared by ID
            // rather than by reference.
            MusicUnix musicWin=new MusicUnix((Media)medias.get(i),true);
            list.add(musicWin);
            // register with the server so it can be found by id later
            server.addMusic(musicWin);
        }
        return list;
    }
    /**
     * Builds a new wrapper for each server container under mediaCat, with this object as its
     * parent and the shared server, and registers each kept wrapper with the server. Any exception
     * ends the loop and is printed; the children built before it are still returned, and a null
     * mediaCat gives an empty list.
     */
    private List getMusicFolders() {
        List list=new ArrayList();
        try {
        List categories = mediaCat.getMediaCategories();
            MediaCategory mediaCat2;
            MusicCategoryUPnPAV mcat;

            for (int i=0,n=categories.size();i<n;i++) {
                mediaCat2=(MediaCategory)categories.get(i);
                mcat=new MusicCategoryUPnPAV(mediaCat2,this,server);
            // Prints every child's name to standard output, including children that the filter
            // below leaves out.
            System.out.println("MCat ID = "+mcat.getName());
                // At the root only, children titled exactly "Album", "Artist" or "Genre" are
                // dropped and not registered; below the root every child is kept. For example,
                // root containers "All Music", "Album" and "Playlists" yield two children.
                if (parentCat==null) {
                    if (!"Album".equals(mcat.getTitle()) &&
                        !"Artist".equals(mcat.getTitle()) &&
                        !"Genre".equals(mcat.getTitle())) {
                        list.add(mcat);
                        server.addMusicCategory(mcat);
                    }
                } else {
                    list.add(mcat);
                    server.addMusicCategory(mcat);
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
