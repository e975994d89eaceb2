/*
 * Models one node of a music category tree drawn from the local disk, in one of three modes chosen
 * by the constructor: the master root, a list-backed category whose tracks are named in its
 * attribute map and resolved through MusicServerMac, or a folder category that scans a directory.
 * Folder scans build MusicUnix tracks and child folder categories, cache them per instance, and
 * rescan only when the directory's timestamp moves. Each scan also publishes its results into the
 * server's shared maps. The root rebuilds its child list on every call from server categories,
 * disk folders, DAAP hosts and mounted volumes. Searches match local tracks, recurse into child
 * categories, then sort with MusicComparator.
 */
package cyranex.music.mac;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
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
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicCategoryComparator;
import cyranex.music.MusicComparator;
import cyranex.music.MusicFilter;
import cyranex.music.MusicServer;
import cyranex.music.daap.DaapServer;
import cyranex.music.unix.MusicUnix;
import cyranex.music.unix.ArtistUnix;
import cyranex.music.unix.AlbumUnix;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.upnpav.UPnPAVServer;
import cyranex.myihome.util.MessageResourcesFactory;

public class MusicCategoryMac extends MusicCategory {
    private static Log log = LogFactory.getLog(MusicCategoryMac.class);
    /**
     * String-keyed properties such as name, title, musics, absolutepath and the flag strings.
     * getName and get turn any exception from the lookup or cast into an empty string, while a
     * missing key gives null.
     */
    private Map attrs;
    private MusicServerMac server;
    /**
     * Parent given at construction. getMusicCategoryParent returns it unless the attributes carry
     * a "parentId" that makes the server lookup throw or succeed.
     */
    private MusicCategoryMac _parentCat;
    /**
     * True only for instances built by the server-only constructor. It makes getMusicCategories
     * assemble the root list instead of returning children.
     */
    private boolean isMaster = false;
    /**
     * Placeholder text written into the album name, artist name and genre of every track a disk
     * scan finds. The folder constructor sets it, and each child folder inherits the parent's
     * value.
     */
    private String othersStr = "Others";
    /**
     * Set only by the folder constructor. It selects disk scanning over the "musics" name list,
     * and isPlaylist returns its negation.
     */
    private boolean isFolder = false;
    /**
     * Extension filter loaded from the configured audio extension path. If loading throws, it
     * stays null; the accept call in getMusicFiles then throws, so the scan is abandoned and the
     * previous track cache is returned.
     */
    private MusicFilter mFilter;

    /**
     * Directory this category scans. The root uses the home Music folder, and the map-only
     * constructor leaves it null.
     */
    private File catpath;
    private MusicComparator mComparator = new MusicComparator();
    private MusicCategoryComparator mCatComparator = new MusicCategoryComparator();
    /**
     * Timestamps of catpath at the last completed file scan and the last completed folder scan.
     * Two are kept so each cache refreshes on its own, and starting at zero makes the first call
     * scan any existing directory.
     */
    private long lastModified = 0;
    private long lastModified1 = 0;
    /**
     * Tracks from the last completed file scan, keyed by track id. getMusicFiles returns this same
     * map, so its values are live cache entries.
     */
    private HashMap musicHsmp = new HashMap();
    /**
     * Child folder categories from the last completed folder scan, keyed by their path-style name
     * such as "mainmusicfolder/Jazz".
     */
    private HashMap musicCatHsmp = new HashMap();

    /**
     * Children added through addMusicCategory. This list is what non-master, non-folder categories
     * report as their subcategories.
     */
    private List musicCatList = new ArrayList();

    /**
     * Creates the root with name "main", title "Main", an empty "musics" list and the home Music
     * folder as catpath. isFolder stays false, so getMusics scans the disk only because the name
     * is "main".
     */
    public MusicCategoryMac(MusicServerMac server) {
        this.server = server;
        isMaster = true;
        attrs = new HashMap();
        attrs.put("name","main");
        attrs.put("title","Main");
        attrs.put("musics",new ArrayList());

        // The folder path is built from the user.home property with a '/' separator, for example
        // "/Users/x" plus "/Music".
        String userDir = System.getProperty("user.home");
        catpath = new File(userDir + "/Music");

        // A configuration error is ignored here and leaves the filter null.
        if (mFilter == null) {
            try {
                mFilter = new MusicFilter(ConfigLoader.getConfig().getAudioExtPath());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds a list-backed category from a prepared map whose "musics" entry is read as an
     * ArrayList of track names. catpath stays null and isFolder false, so getMusics reads tracks
     * from that name list.
     */
    public MusicCategoryMac(Map attrs, MusicServerMac server, MusicCategoryMac _parentCat) {
        this.attrs = attrs;
        this.server = server;
        this._parentCat = _parentCat;

        if (mFilter == null) {
            try {
                mFilter = new MusicFilter(ConfigLoader.getConfig().getAudioExtPath());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds a folder category over catpath. It is used for the home Music folder, the fixed
     * volume folder, each external volume and every subdirectory found by getMusicFolders.
     */
    public MusicCategoryMac(MusicServerMac server,
                            MusicCategoryMac _parentCat, File catpath,
                            Map attrs, String othersStr) {
        this.server = server;
        this._parentCat = _parentCat;
        this.catpath = catpath;
        this.attrs = attrs;

        // Child folders and scanned tracks reuse this string, so a localized placeholder passed in
        // at the top flows down the whole folder tree.
        this.othersStr = othersStr;
        isFolder = true;

        if (mFilter == null) {
            try {
                mFilter = new MusicFilter(ConfigLoader.getConfig().getAudioExtPath());
            } catch (Exception e) {

            }
        }
    }

    public boolean isFolder() {
        return isFolder;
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
     * Counts by building the complete child list, so on the root this rebuilds the list and
     * rescans the home Music folder.
     */
    public int getCategoryCount() {
        return getMusicCategories().size();
    }

    /**
     * A missing "name" key returns null, not an empty string; only an exception yields "".
     */
    public String getName() {
        try {
            return (String) attrs.get("name");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Starts from the "title" attribute. The XML override runs only when isCustomApp returns true,
     * which this class's own isCustomApp does not, so here the attribute is returned as it is.
     */
    public String getTitle() {
        try {
            String title = (String)attrs.get("title");
            if (isCustomApp()) {
                try {
                    // Language "EN" looks for <absolutePath>/xml/en.xml, and when that file is
                    // missing, for the default language's file in the same folder.
                    File xmlFile = new File(getAbsolutePath() + File.separator + "xml" + File.separator + ConfigLoader.getConfig().getLanguage().toLowerCase() + ".xml");
                    if (!xmlFile.exists()) {
                        xmlFile = new File(getAbsolutePath() + File.separator + "xml" + File.separator + ConfigLoader.getConfig().getDefaultLanguage().toLowerCase() + ".xml");
                    }
                    if (xmlFile.exists()) {
                        try {
                            SAXReader sax = new SAXReader();
                            Document document = sax.read(xmlFile);
                            Element root = document.getRootElement();
                            // Only direct children of the root element are checked. The first one
                            // named "custom" wins, and if it has no title attribute the title
                            // becomes null.
                            for (Iterator iter = root.elementIterator(); iter.hasNext();) {
                                Element element = (Element) iter.next();
                                if ("custom".equals(element.getName())) {
                                    title = element.attributeValue("title");
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            // A parse error keeps the attribute title.
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex1) {
                    
                }
            }
            return title;
        } catch (Exception ex) {
            return "";
        }
    }

    public boolean isCustomApp() {
        return false;
    }

    /**
     * Prefixes "my" to the name, so the root gives "mymain".
     */
    public String getPath() {
        return "my" + getName();
    }

    public String getAbsolutePath() {
        return null;
    }

    /**
     * Returns the raw attribute string. A non-String value makes the cast throw, and the catch
     * turns that into an empty string.
     */
    public String get(String key) {
        try {
            return (String) attrs.get(key);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Only musicCatList changes. Root and folder categories build their children elsewhere, so an
     * added category shows up only for list-backed ones.
     */
    public void addMusicCategory(MusicCategory mc) {
        musicCatList.add(mc);
    }

    /**
     * Does nothing; tracks come from the name list or from disk scans.
     */
    public void addMusic(Music m) {

    }

    /**
     * Delegates to the server, so any track known library-wide is found, not only tracks in this
     * category.
     */
    public Music getMusic(String name) {
    	return server.getMusic(name);
    }

    /**
     * List-backed categories resolve each name in "musics" through the server and set the track
     * index to its position in that list, null slots included. For ["a", null, "b"], the two
     * tracks get indices 0 and 2. Folder and root categories return the scan cache values in hash
     * order with their indices untouched.
     */
    public List getMusics() {
        List musics = new ArrayList();
        if (!isFolder && !getName().equals("main")) {
            ArrayList arrstr = (ArrayList)attrs.get("musics");
            int amusics = arrstr.size();
            Music m = null;
            String str;
            for (int i = 0; i < amusics; ++i) {
                str = (String) arrstr.get(i);
                if (str != null) {
                    m = server.getMusic(str);
                    // The index lives on the shared Music object, so it reflects whichever list
                    // last renumbered that track.
                    m.setIndex(i);
                    musics.add(m);
                }
            }
        } else {
            // A new list is returned, so callers may clear or reorder it without touching the
            // cache map.
            Iterator itr = this.getMusicFiles(this.catpath,"music").values().iterator();
            while (itr.hasNext()) {
                musics.add(itr.next());
            }
        }
        return musics;
    }

    /**
     * Works like getMusics for list-backed categories. For folder and root categories, a true flag
     * also appends the tracks of child categories, recursively.
     */
    public List getMusics(boolean isRecursive) {
        List musics = new ArrayList();
        if (!isFolder && !getName().equals("main")) {
            ArrayList arrstr = (ArrayList) attrs.get("musics");
            int amusics = arrstr.size();
            Music m = null;
            String str;
            for (int i = 0; i < amusics; ++i) {
                str = (String) arrstr.get(i);
                if (str != null) {
                    m = server.getMusic(str);
                    m.setIndex(i);
                    musics.add(m);
                }
            }
        } else {
            Iterator itr = this.getMusicFiles(this.catpath,"music").values().iterator();
            while (itr.hasNext()) {
                musics.add(itr.next());
            }
            if (isRecursive) {
                List mcList = this.getMusicCategories();
                MusicCategory mc;
                int amc = mcList.size();
                for (int i = 0; i < amc; ++i) {
                    mc = (MusicCategory)mcList.get(i);
                    // Children named artist, album or genre, and children reporting sharing,
                    // network, UPnP AV or WMC status, are skipped. This keeps index views and
                    // those flagged sources out of the recursive collection.
                    if (!(mc.getName().equals("artist") || mc.getName().equals("album") || mc.getName().equals("genre") || mc.isiTunesSharing() || mc.isNetworkFolder() || mc.isUPnPAVFolder() || mc.isWMC())) {
                        musics.addAll(mc.getMusics(isRecursive));
                    }
                }
            }
        }
        return musics;
    }


    /**
     * Sorts with MusicComparator, then renumbers the tracks from 0 in that order. The cast
     * requires every element to be a MusicUnix.
     */
    public List getSortedMusics() {
        // Each call fetches a fresh list through getMusics. After sorting, indices are rewritten
        // as 0..n-1 in sorted order, replacing the name-list positions set there.
        List m = getMusics();
        Collections.sort(m, new MusicComparator());
        int musics = m.size();
        for (int i = 0; i < musics; ++i) {
            ((MusicUnix) m.get(i)).setIndex(i);
        }
        return m;
    }

    /**
     * Shuffles a fresh list and renumbers it, so each call yields a new order and new indices on
     * the shared tracks.
     */
    public List getRandomMusics() {
        List m = getMusics();
        Collections.shuffle(m);
        int musics = m.size();
        for (int i = 0; i < musics; ++i) {
            ((MusicUnix) m.get(i)).setIndex(i);
        }
        return m;
    }

    /**
     * Gathers like getMusics(boolean) but excludes only children named artist, album or genre, so
     * flagged remote categories are included. After the final shuffle, indices are not renumbered
     * and keep the values set while gathering.
     */
    public List getRandomMusics(boolean isRecursive) {
        List musics = new ArrayList();
        if (!isFolder && !getName().equals("main")) {
            ArrayList arrstr = (ArrayList) attrs.get("musics");
            int amusics = arrstr.size();
            Music m = null;
            String str;
            for (int i = 0; i < amusics; ++i) {
                str = (String) arrstr.get(i);
                if (str != null) {
                    m = server.getMusic(str);
                    m.setIndex(i);
                    musics.add(m);
                }
            }
        } else {
            Iterator itr = this.getMusicFiles(this.catpath,"music").values().iterator();
            while (itr.hasNext()) {
                musics.add(itr.next());
            }
            if (isRecursive) {
                List mcList = this.getMusicCategories();
                MusicCategory mc;
                int amc = mcList.size();
                for (int i = 0; i < amc; ++i) {
                    mc = (MusicCategory) mcList.get(i);
                    if (!(mc.getName().equals("artist") || mc.getName().equals("album") || mc.getName().equals("genre"))) {
                        musics.addAll(mc.getMusics(isRecursive));
                    }
                }
            }
        }
        Collections.shuffle(musics);
        return musics;
    }


    public MusicCategory getMusicCategory(String name) {
        if (this.getName().equals("main")) {
            return server.getMusicCategory(name);
        }
        // For a folder category named "mainmusicfolder", a subfolder "Rock Pop" is found under
        // "mainmusicfolder/Rock%20Pop". With a null catpath the scan throws internally, the empty
        // cache is returned, and the lookup yields null.
        Map musicCatHsmp = this.getMusicFolders(this.catpath,this.getName());
        return (MusicCategory) musicCatHsmp.get(name);
    }

    public List getMusicCategories() {
        // Final root order after the inserts at index 0: external volumes in reverse listing
        // order, then DAAP hosts sorted by MusicCategoryComparator, then the fixed volume folder,
        // then the server's own categories, then the home Music subfolders.
        if (this.isMaster) {
            List musicCatLst = new ArrayList();
            musicCatLst.addAll(server.getMusicCategories());
            // My Music Folder
            try {
                Map mainProp = new HashMap();
                mainProp.put("name","mainmusicfolder");
                mainProp.put("title","Music");
                mainProp.put("absolutepath",System.getProperty("user.home")  + "/Music");
                mainProp.put("isplaylist","false");
                mainProp.put("iswatchfolder","false");
                mainProp.put("isshortcut","false");
                mainProp.put("parentcategory","main");
                // The home Music folder itself is not listed; only its sorted subfolders are
                // added, so they appear at the top level with names like "mainmusicfolder/Jazz". A
                // new object is made on each call, so its caches start empty and the folder is
                // rescanned every time. The placeholder is the "Title.Others" message decoded
                // again from its ISO-8859-1 bytes, using the charset named by the "Encode.Type"
                // message.
                MusicCategoryMac mainmc = new MusicCategoryMac(server,this,new File(System.getProperty("user.home")  + "/Music"),mainProp, new String(MessageResourcesFactory.getMessageResources().getMessage("Title.Others").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type")));
                musicCatLst.addAll(mainmc.getSortedMusicCategories());
                // end of my music folder

                // iDisk
                File iDiskFile = new File("/Volumes/iDisk/Music");
                // The fixed volume folder is added only while it exists. It is registered with the
                // server on every call and placed at the front of the list.
                if (iDiskFile.exists()) {
                    Map iDiskProp = new HashMap();
                    iDiskProp.put("name","iDisk");
                    iDiskProp.put("title","iDisk");
                    iDiskProp.put("absolutepath",iDiskFile.getAbsolutePath());
                    iDiskProp.put("isplaylist","false");
                    iDiskProp.put("iswatchfolder","false");
                    iDiskProp.put("isshortcut","false");
                    iDiskProp.put("isidisk","true");
                    iDiskProp.put("idiskid",iDiskFile.getName());
                    iDiskProp.put("parentcategory","main");
                    MusicCategoryMac iDiskmc = new MusicCategoryMac(server,this,iDiskFile,iDiskProp, new String(MessageResourcesFactory.getMessageResources().getMessage("Title.Others").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type")));
                    server.addMusicCategory(iDiskmc);
                    musicCatLst.add(0,iDiskmc);
                }
                // end of iDisk

                // Add DAAP
                List daapList = DaapServer.getInstance().getDaapHosts();
                // DAAP host categories are registered with the server. The host list itself is
                // then sorted and inserted ahead of everything added so far.
                MusicCategory mc;
                Iterator itr = daapList.iterator();
                while (itr.hasNext()) {
                    mc = (MusicCategory)itr.next();
                    server.addMusicCategory(mc);
                }
                Collections.sort(daapList, this.mCatComparator);
                musicCatLst.addAll(0,daapList);

                // external volumes
                if (ConfigLoader.getConfig().isExternalVolumeSupported()) {
                    // Runs only when configuration enables external volumes. Any failure here is
                    // ignored and keeps the volumes added before it.
                    try {
                        File f = new File("/Volumes");
                        if (f.exists()) {
                            // listFiles returns null when the directory cannot be read, which
                            // makes the loop throw into the inner catch.
                            File childs[] = f.listFiles();
                            for (int i = 0; i < childs.length; i++) {
                                String absFileName = childs[i].getAbsolutePath();
                                // Skips hidden entries, paths containing the fixed volume's name,
                                // and any volume that contains the user's home path. For
                                // "/Volumes/Disk" with home "/Users/x", the volume is skipped if
                                // "/Volumes/Disk/Users/x" exists.
                                if ((absFileName.indexOf("iDisk") >= 0) ||
                                    childs[i].isHidden() || new File(absFileName + System.getProperty("user.home")).exists()) {
                                    continue;
                                }
                                Map volumeProp = new HashMap();
                                // The name is "wf" plus the path's String hashCode, which may be
                                // negative and give names such as "wf-42". Different paths can
                                // share a hash.
                                volumeProp.put("name","wf" + absFileName.hashCode());
                                volumeProp.put("title",childs[i].getName());
                                volumeProp.put("absolutepath",absFileName);
                                volumeProp.put("isplaylist","false");
                                // The volume is marked as a watch folder, which makes
                                // findMusicsByTitle with a match type skip it.
                                volumeProp.put("iswatchfolder","true");
                                volumeProp.put("isrootwatchfolder","true");
                                volumeProp.put("isshortcut","false");
                                volumeProp.put("isidisk","false");
                                volumeProp.put("parentcategory","main");
                                MusicCategoryMac volumemc = new MusicCategoryMac(server,this,childs[i],volumeProp, new String(MessageResourcesFactory.getMessageResources().getMessage("Title.Others").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type")));
                                musicCatLst.add(0,volumemc);
                                server.addMusicCategory(volumemc);
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
                // end of external volumes
            } catch (Exception musicfilenotfound) {
                // A failure in any earlier step ends the build there, and the partial list is
                // still returned. If the message lookup throws, only the server's categories come
                // back.
                musicfilenotfound.printStackTrace();
            }

            return musicCatLst;
        }

        // Folder categories report their sorted subfolders; list-backed ones report categories
        // added by hand.
        if (this.isFolder) {
            return this.getSortedMusicCategories();
        }
        return musicCatList;
    }

    /**
     * Custom-app categories go first, and each group is sorted by MusicCategoryComparator. The
     * scan only creates MusicCategoryMac objects, whose isCustomApp is false, so all of them land
     * in the second group.
     */
    public List getSortedMusicCategories() {
        if (this.isFolder) {
            List list = new ArrayList();
            Map musicFolders = getMusicFolders(this.catpath,this.getName());
            List lcustomapp = new ArrayList();
            Iterator itr = musicFolders.values().iterator();
            MusicCategory ameria;
            while (itr.hasNext()) {
                ameria = (MusicCategory)itr.next();
                if (ameria.isCustomApp()) {
                    lcustomapp.add(ameria);
                } else {
                    list.add(ameria);
                }
            }

            Collections.sort(list, this.mCatComparator);
            Collections.sort(lcustomapp, this.mCatComparator);
            list.addAll(0,lcustomapp);
            return list;
        }

        // Non-folder categories get the live musicCatList itself, unsorted, so changes made by the
        // caller alter this category.
        return musicCatList;
    }

    /**
     * Uses the "parentId" attribute when it is present. The maps built in this class set
     * "parentcategory" instead, so their categories fall back to the constructor's parent.
     */
    public MusicCategory getMusicCategoryParent() {
        if (attrs.containsKey("parentId")) {
            try {
                String pId = (String)attrs.get("parentId");
                // A null from the server is returned as it is; only an exception falls through to
                // the stored parent.
                return server.getMusicCategory(pId);
            } catch (Exception ex) {
                
            }
        }
        return this._parentCat;
    }


    public List findAlbums(boolean ignoreCase, String title, int type) {
        // Returns a new empty list, so callers can add to it freely; the artist and genre variants
        // below do the same.
        return new ArrayList();
    }

    public List findArtists(boolean ignoreCase, String title, int type) {
        return new ArrayList();
    }

    //-------------------------------------------------------------------------

    public List findGenres(boolean ignoreCase, String title, int type) {
        return new ArrayList();
    }

    //-------------------------------------------------------------------------

    public List findMusics(String id) {
        // Case-insensitive substring match on either the id or the title of local tracks only,
        // with no recursion. For the search text "abc", a title "xAbCy" matches. Duplicates by id
        // are dropped and indices are renumbered in match order.
        List artistMusic = new ArrayList();
        List musics = this.getMusics();
        Map mh = new HashMap();
        int musicCount = musics.size();
        for (int i = 0; i < musicCount; ++i) {
            MusicUnix m = (MusicUnix) musics.get(i);
            if (m.getId().toLowerCase().indexOf(id.toLowerCase()) >= 0 || m.getTitle().toLowerCase().indexOf(id.toLowerCase()) >= 0) {
                if (!mh.containsKey(m.getId())) {
                    mh.put(m.getId(), "");
                    artistMusic.add(m);
                }
            }
        }

        int artistMusicCount = artistMusic.size();
        for (int i = 0; i < artistMusicCount; ++i) {
            ((MusicUnix) artistMusic.get(i)).setIndex(i);
        }
        return artistMusic;
    }

    /**
     * Lowercases the text once and keeps local tracks whose title contains it, dropping repeated
     * ids. Every child category is then searched with the lowercased text, and child results are
     * appended without deduplication before the sort.
     */
    public List findMusicsByTitle(String title) {
        List musics = new ArrayList();
        Set mh = new HashSet();

        if (title != null) {
            String check = title.toLowerCase();
            List list = this.getMusics();
            MusicUnix musickey;
            String imutitle;
            String id;
            for (Iterator item = list.iterator(); item.hasNext();) {
                musickey = (MusicUnix) item.next();
                imutitle = musickey.getTitle();
                // Null titles become empty strings, so they match only an empty search text.
                if (imutitle == null) {
                    imutitle = "";
                }
                if (imutitle.toLowerCase().indexOf(check) >= 0) {
                    id = musickey.getId();
                    if (!mh.contains(id)) {
                        mh.add(id);
                        musics.add(musickey);
                    }
                }
            }
            // Clearing the list from getMusics touches only that fresh copy, not the scan cache.
            list.clear();

            // On the root this includes DAAP hosts and mounted volumes, so the search reaches them
            // too.
            List cmusic = this.getMusicCategories();
            MusicCategory c;
            for (Iterator item = cmusic.iterator(); item.hasNext();) {
                c = (MusicCategory)item.next();
                musics.addAll(c.findMusicsByTitle(check));
            }
            Collections.sort(musics,this.mComparator);
        }

        return musics;
    }

    /**
     * The type selects the match: 0 is starts-with, 1 is contains, 2 is ends-with. Any other value
     * matches nothing locally. When ignoreCase is true, both sides are lowercased, so matching
     * ignores case.
     */
    public List findMusicsByTitle(boolean ignoreCase, String title,
                                  int type) {
        List musics = new ArrayList();
        List musics2 = new ArrayList();

        // Null or empty text returns an empty list before any scan.
        if (title == null || title.length() == 0) {
            return musics;
        }

        // Only the search text is lowercased here; titles are lowercased track by track below.
        if (ignoreCase) {
            title = title.toLowerCase();
        }

        try {
            List m = this.getMusics();
            int mcount = m.size();
            MusicUnix mm;
            String imusictitle;

            // 'contain'
            if (type == 1) {
                // The loops run from the last track to the first, so local matches enter in
                // reverse order; the later sort sets the final order.
                for (int i = mcount - 1; i >= 0; --i) {
                    mm = (MusicUnix) m.get(i);
                    imusictitle = mm.getTitle();
                    // A track with a null title is not lowercased and is skipped by the null check.
                    if (ignoreCase && imusictitle != null) {
                        imusictitle = imusictitle.toLowerCase();
                    }
                    if (imusictitle != null && imusictitle.indexOf(title) >= 0) {
                        musics.add(mm);
                    }
                }
            } // 'start with'
            else if (type == 0) {
                for (int i = mcount - 1; i >= 0; --i) {
                    mm = (MusicUnix) m.get(i);
                    imusictitle = mm.getTitle();
                    if (ignoreCase && imusictitle != null) {
                        imusictitle = imusictitle.toLowerCase();
                    }
                    if (imusictitle != null && imusictitle.startsWith(title)) {
                        musics.add(mm);
                    }
                }
            } // 'end with'
            else if (type == 2) {
                for (int i = mcount - 1; i >= 0; --i) {
                    mm = (MusicUnix) m.get(i);
                    imusictitle = mm.getTitle();
                    if (ignoreCase && imusictitle != null) {
                        imusictitle = imusictitle.toLowerCase();
                    }
                    if (imusictitle != null && imusictitle.endsWith(title)) {
                        musics.add(mm);
                    }
                }
            }
            // Clears only the fresh copy from getMusics.
            m.clear();

            List cmusic = this.getMusicCategories();
            MusicCategory c;
            try {
                for (Iterator item = cmusic.iterator(); item.hasNext();) {
                    c = (MusicCategory)item.next();
                    // Watch folders, which include the external volumes, are not searched, and
                    // neither are the artist, genre and album index categories. The text, already
                    // lowercased, and the same type are passed down.
                    if (c.isWatchFolder()) continue;

                    if (c.getName().equals("genre") || c.getName().equals("artist") || c.getName().equals("album")) continue;
                    if (c == null) continue;
                    List lst = c.findMusicsByTitle(ignoreCase,title,type);
                    if (lst == null) continue;
                    musics.addAll(lst);
                }
            } catch (Exception ex) {
                // An error in one child stops the remaining children but keeps the matches
                // gathered so far.
                if(log.isErrorEnabled())
                    log.error("[findMusicsByTitle()]", ex);
            }
            // Sorting comes before deduplication, so of two equal tracks the one earlier in sorted
            // order is kept.
            Collections.sort(musics,this.mComparator);

            // drop duplicates
            int count = musics.size();
            // Duplicates are detected with List.contains, which uses equals and scans the kept
            // list for each track, so the cost grows with the square of the match count.
            for (int i = 0; i < count; i++) {
                if (!musics2.contains((MusicUnix) musics.get(i))) {
                    musics2.add((MusicUnix) musics.get(i));
                }
            }

            int count2 = musics2.size();
            // Indices become positions in the deduplicated result, 0..n-1.
            for (int i = 0; i < count2; ++i) {
                ((MusicUnix) musics2.get(i)).setIndex(i);
            }
        } catch (Exception ex) {
            if(log.isErrorEnabled())
                log.error("[findMusicsByTitle()]", ex);
        }
        // If an exception escapes, musics2 holds whatever was built before it, which may be empty.
        return musics2;
    }

    //-------------------------------------------------------------------------

    public List findMusicsByArtist(String artist) {
        // Follows the pattern of findMusicsByTitle(String) over the artist field: case-insensitive
        // contains, local deduplication by id, then every child searched with the lowercased text.
        List musics = new ArrayList();
        Set mh = new HashSet();

        if (artist != null) {
            String check = artist.toLowerCase();
            List list = this.getMusics();
            MusicUnix musickey;
            String imutitle;
            String id;
            for (Iterator item = list.iterator(); item.hasNext();) {
                musickey = (MusicUnix) item.next();
                imutitle = musickey.getArtist();
                if (imutitle == null) {
                    imutitle = "";
                }
                if (imutitle.toLowerCase().indexOf(check) >= 0) {
                    id = musickey.getId();
                    if (!mh.contains(id)) {
                        mh.add(id);
                        musics.add(musickey);
                    }
                }
            }
            list.clear();

            List cmusic = this.getMusicCategories();
            MusicCategory c;
            for (Iterator item = cmusic.iterator(); item.hasNext();) {
                c = (MusicCategory)item.next();
                musics.addAll(c.findMusicsByArtist(check));
            }
            Collections.sort(musics,this.mComparator);
        }

        return musics;
    }
    /**
     * Matches against the server's artist map rather than this category's tracks, so the result is
     * library-wide. The type codes and the ignoreCase flag are the same as in
     * findMusicsByTitle.
     */
    public List findMusicsByArtist(boolean ignoreCase, String artist,
                                   int type) {
        List artistMusic = new ArrayList();

        // Unlike the album variant, an empty artist string returns no tracks.
        if (artist == null || artist.length() <= 0) {
            return artistMusic;
        }

        if (ignoreCase) {
            artist = artist.toLowerCase();
        }
        Map hsmp = server.getArtists();

        List artistList = new ArrayList();
        if (type == 1) {
            Iterator itr = hsmp.values().iterator();
            while (itr.hasNext()) {
                ArtistUnix amm = (ArtistUnix) itr.next();
                String artistName = amm.getName();
                if (ignoreCase) {
                    artistName = artistName.toLowerCase();
                }
                if (artistName.indexOf(artist) >= 0) {
                    artistList.add(amm);
                }
            }
        } // 'start with'
        else if (type == 0) {
            Iterator itr = hsmp.values().iterator();
            while (itr.hasNext()) {
                ArtistUnix amm = (ArtistUnix) itr.next();
                String artistName = amm.getName();
                if (ignoreCase) {
                    artistName = artistName.toLowerCase();
                }
                if (artistName.startsWith(artist)) {
                    artistList.add(amm);
                }
            }
        } // 'end with'
        else if (type == 2) {
            Iterator itr = hsmp.values().iterator();
            while (itr.hasNext()) {
                ArtistUnix amm = (ArtistUnix) itr.next();
                String artistName = amm.getName();
                if (ignoreCase) {
                    artistName = artistName.toLowerCase();
                }
                if (artistName.endsWith(artist)) {
                    artistList.add(amm);
                }
            }
        }

        // Tracks of each matched artist are appended in map iteration order, skipping any already
        // present by equals. For "ann" with contains, artists "Ann" and "Anna" both match, and a
        // track listed under both appears once. The result is neither sorted nor renumbered.
        if (artistList.size() > 0) {
            int artistListSize = artistList.size();
            for (int i = 0; i < artistListSize; ++i) {
                List artistMusics = ((ArtistUnix) artistList.get(i)).getMusics();
                int artistMusicsCount = artistMusics.size();
                for (int j = 0; j < artistMusicsCount; ++j) {
                    if (!artistMusic.contains((MusicUnix) artistMusics.get(j))) {
                        artistMusic.add((MusicUnix) artistMusics.get(j));
                    }
                }
            }
        }
        return artistMusic;
    }

    //-------------------------------------------------------------------------

    public List findMusicsByAlbum(String album) {
        // Album counterpart of findMusicsByArtist(String): local contains over album names,
        // deduplication by id, recursion with the lowercased text, then a sort.
        List musics = new ArrayList();
        Set mh = new HashSet();

        if (album != null) {
            String check = album.toLowerCase();
            List list = this.getMusics();
            MusicUnix musickey;
            String imustitle;
            String id;
            for (Iterator item = list.iterator(); item.hasNext();) {
                musickey = (MusicUnix) item.next();
                imustitle = musickey.getAlbumName();
                if (imustitle == null) {
                    imustitle = "";
                }
                if (imustitle.toLowerCase().indexOf(check) >= 0) {
                    id = musickey.getId();
                    if (!mh.contains(id)) {
                        mh.add(id);
                        musics.add(musickey);
                    }
                }
            }
            list.clear();

            List cmusic = this.getMusicCategories();
            MusicCategory c;
            for (Iterator item = cmusic.iterator(); item.hasNext();) {
                c = (MusicCategory)item.next();
                musics.addAll(c.findMusicsByAlbum(check));
            }
            Collections.sort(musics,this.mComparator);
        }

        return musics;
    }
    /**
     * Matches against the server's album map, with the same type codes and ignoreCase meaning as
     * the artist variant. An empty album string is not rejected, and every name contains, starts
     * with and ends with "", so types 0 to 2 then return every album's tracks.
     */
    public List findMusicsByAlbum(boolean ignoreCase, String album,
                                  int type) {
        List albumMusic = new ArrayList();

        if (album == null) {
            return albumMusic;
        }

        if (ignoreCase) {
            album = album.toLowerCase();
        }
        Map hsmp = server.getAlbums();

        List albumList = new ArrayList();
        if (type == 1) {
            Iterator itr = hsmp.values().iterator();
            while (itr.hasNext()) {
                AlbumUnix amm = (AlbumUnix) itr.next();
                String albumName = amm.getName();
                if (ignoreCase) {
                    albumName = albumName.toLowerCase();
                }
                if (albumName.indexOf(album) >= 0) {
                    albumList.add(amm);
                }
            }
        } // 'start with'
        else if (type == 0) {
            Iterator itr = hsmp.values().iterator();
            while (itr.hasNext()) {
                AlbumUnix amm = (AlbumUnix) itr.next();
                String albumName = amm.getName();
                if (ignoreCase) {
                    albumName = albumName.toLowerCase();
                }
                if (albumName.startsWith(album)) {
                    albumList.add(amm);
                }
            }
        } // 'end with'
        else if (type == 2) {
            Iterator itr = hsmp.values().iterator();
            while (itr.hasNext()) {
                AlbumUnix amm = (AlbumUnix) itr.next();
                String albumName = amm.getName();
                if (ignoreCase) {
                    albumName = albumName.toLowerCase();
                }
                if (albumName.endsWith(album)) {
                    albumList.add(amm);
                }
            }
        }

        // Tracks are gathered per matched album, skipping ones already present by equals. The
        // order follows map iteration, and no sort or renumbering happens.
        if (albumList.size() > 0) {
            int albumListSize = albumList.size();
            for (int i = 0; i < albumListSize; ++i) {
                List albumMusics = ((AlbumUnix) albumList.get(i)).getMusics();
                int albumMusicsCount = albumMusics.size();
                for (int j = 0; j < albumMusicsCount; ++j) {
                    if (!albumMusic.contains((MusicUnix) albumMusics.get(j))) {
                        albumMusic.add((MusicUnix) albumMusics.get(j));
                    }
                }
            }
        }

        return albumMusic;
    }

    //-------------------------------------------------------------------------

    public List findMusicsByGenre(String genre) {
        // Genre counterpart of the title and album searches, with the same contains matching,
        // deduplication by id and recursive lowercased search in every child.
        List musics = new ArrayList();
        Set mh = new HashSet();

        String check;
        if (genre != null) {
            check = genre.toLowerCase();
            List list = this.getMusics();
            MusicUnix musickey;
            String imusicgenre;
            String id;
            for (Iterator item = list.iterator(); item.hasNext();) {
                musickey = (MusicUnix) item.next();
                imusicgenre = musickey.getGenre();
                if (imusicgenre == null) {
                    imusicgenre = "";
                }
                if (imusicgenre.toLowerCase().indexOf(check) >= 0) {
                    id = musickey.getId();
                    if (!mh.contains(id)) {
                        mh.add(id);
                        musics.add(musickey);
                    }
                }
            }
            list.clear();

            List cmusic = this.getMusicCategories();
            MusicCategory c;
            for (Iterator item = cmusic.iterator(); item.hasNext();) {
                c = (MusicCategory)item.next();
                musics.addAll(c.findMusicsByGenre(check));
            }
            Collections.sort(musics,this.mComparator);
        }

        return musics;
    }
    /**
     * Genre matching over local tracks with deduplication by id, then each subcategory is searched
     * with the same arguments. A null genre on a track is treated as an empty genre. An empty
     * genre matches every track.
     */
    public List findMusicsByGenre(boolean ignoreCase, String genre,
                                  int type) {
        List musics = new ArrayList();
        Set mh = new HashSet();

        // Only a null genre returns early; an empty string goes on to the matching below.
        if (genre == null) {
            return musics;
        }
        if (ignoreCase) {
            genre = genre.toLowerCase();
        }
        List m = this.getMusics();

        String id, mGenre;
        // Local deduplication by id uses one set across the loop, but child results added below
        // are not checked against it.
        if (type == 1) {
            Iterator itr = m.iterator();
            while (itr.hasNext()) {
                MusicUnix mm = (MusicUnix)itr.next();
                mGenre = mm.getGenre();
                if (ignoreCase) {
                    mGenre = mGenre.toLowerCase();
                }
                if (mGenre.indexOf(genre) >= 0) {
                    // skip duplicated music
                    id = mm.getId();
                    if (!mh.contains(id)) {
                        mh.add(id);
                        musics.add(mm);
                    }
                }
            }
        } // 'start with'
        else if (type == 0) {
            Iterator itr = m.iterator();
            while (itr.hasNext()) {
                MusicUnix mm = (MusicUnix)itr.next();
                mGenre = mm.getGenre();
                if (ignoreCase) {
                    mGenre = mGenre.toLowerCase();
                }
                if (mGenre.startsWith(genre)) {
                    // skip duplicated music
                    id = mm.getId();
                    if (!mh.contains(id)) {
                        mh.add(id);
                        musics.add(mm);
                    }
                }
            }
        } // 'end with'
        else if (type == 2) {
            Iterator itr = m.iterator();
            while (itr.hasNext()) {
                MusicUnix mm = (MusicUnix)itr.next();
                mGenre = mm.getGenre();
                if (ignoreCase) {
                    mGenre = mGenre.toLowerCase();
                }
                if (mGenre.endsWith(genre)) {
                    // skip duplicated music
                    id = mm.getId();
                    if (!mh.contains(id)) {
                        mh.add(id);
                        musics.add(mm);
                    }
                }
            }
        }
        // Clears only the fresh copy from getMusics.
        m.clear();

        List cmusic = this.getMusicCategories();
        MusicCategory c;
        for (Iterator item = cmusic.iterator(); item.hasNext();) {
            c = (MusicCategory)item.next();
            // Unlike the title search, every child is searched, including index categories and
            // watch folders. The genre passed on is already lowercased when ignoreCase is true.
            musics.addAll(c.findMusicsByGenre(ignoreCase, genre, type));
        }
        // The combined list is sorted, but indices are not renumbered.
        Collections.sort(musics,this.mComparator);

        return musics;
    }

    //-------------------------------------------------------------------------

    public Music findMusicByID(String id) {
        // Exact, case-sensitive id comparison over this category's own tracks. Child categories
        // are not searched, and null is returned when nothing matches.
        List m = this.getMusics();
        int mcount = m.size();
        for (int i = 0; i < mcount; ++i) {
            Music music = (Music) m.get(i);
            if (music.getId().equals(id)) {
                return music;
            }
        }
        return null;
    }

    //-------------------------------------------------------------------------

    public MusicCategory findMusicCategoryByID(String id) {
        // First checks direct children by exact name, treating a null name as empty. It then
        // descends into children whose name is a prefix of the id.
        if (id == null) {
            return null;
        }
        MusicCategory c, mf;
        String name;
        List cmusic = this.getMusicCategories();
        Iterator it = cmusic.iterator();
        while (it.hasNext()) {
            c = (MusicCategory)it.next();
            name = c.getName();
            if (name == null) {
                name = "";
            }
            if (name.equals(id)) {
                return c;
            }
        }

        int count = cmusic.size();
        for (int i = 0; i < count; ++i) {
            mf = (MusicCategory)cmusic.get(i);
            // On the root, the id "mainmusicfolder/Rock/Live" starts with the top-level child
            // "mainmusicfolder/Rock", whose own children include the exact name. A child with an
            // empty name is a prefix of every id.
            if (id.startsWith(mf.getName())) {
                MusicCategory cat = mf.findMusicCategoryByID(id);
                if (cat != null) {
                    if (cat.getName().equals(id)) {
                        // On a match the child is searched a second time to produce the return
                        // value, so that subtree is walked twice.
                        return mf.findMusicCategoryByID(id);
                    }
                }
            }
        }
        return null;
    }

    public List getAllMusicCategories() {
        // Returns null rather than a list, so callers must check for null.
        return null;
    }

    public boolean isWatchFolder() {
        try {
            // Only the exact string "true" counts. A missing attribute makes the call on null
            // throw, and the catch turns that into false.
            if (!((String)attrs.get("iswatchfolder")).equals("true")) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Same rule for "isrootwatchfolder", which this class sets only on external volume categories.
     */
    public boolean isRootWatchFolder() {
        try {
            if (!((String)attrs.get("isrootwatchfolder")).equals("true")) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean isShortcut() {
        // Always false here, so scanned tracks and folders get "false" for isshortcut and no id
        // suffix.
        return false;
    }

    public boolean isPlaylist() {
        // Non-folder categories, the root included, report themselves as playlists.
        return !this.isFolder;
    }

    /**
     * Rescans catpath only when it exists and its timestamp differs from the last completed scan;
     * otherwise the cached map is returned as it is. A directory change that leaves the timestamp
     * unchanged is not seen.
     */
    private Map getMusicFiles(File catPath, String catParentId) {
        try {
            if ((catPath.exists()) && (catPath.lastModified() !=
                                       this.lastModified)) {
                // The timestamp is read before listing, so a change made during the scan leaves
                // the stored value older and triggers another scan on the next call.
                long scanModified = catPath.lastModified();

                HashMap hsmp = new HashMap();
                String path, parentCatId, name;
                File absFile;
                // list returns null when the directory cannot be read. The loop then throws, the
                // catch logs it, and the old cache and timestamp are kept, so the next call
                // retries.
                String[] list = catPath.list();
                for (int i = 0; i < list.length; i++) {
                    path = catPath + "/" + list[i];
                    absFile = new File(path);
                    // Hidden entries, names the filter rejects and anything that is not a regular
                    // file are skipped, with the filter checked before the file type.
                    if (absFile.isHidden()) continue;
                    if (!this.mFilter.accept(absFile)) {
                        continue;
                    }

                    if (!absFile.isFile()) {
                        continue;
                    }


                    // id of the file: encoded absolute path plus modification time
                    path = (absFile.getAbsolutePath()) + absFile.lastModified();
                    // The id string is the absolute path followed by the file's timestamp in
                    // milliseconds, URL-encoded with each '+' replaced by "%20": "/a/My Song.mp3"
                    // at time 1000 becomes "%2Fa%2FMy%20Song.mp31000". A literal '+' is already
                    // encoded as %2B, so only spaces are affected. Editing the file changes its
                    // timestamp and so its id.
                    try {
                        path = URLEncoder.encode(path, "UTF-8");

                        StringBuffer sb = new StringBuffer();
                        for (int i1 = 0; i1 < path.length(); i1++) {
                            if (path.charAt(i1) == '+') {
                                sb.append("%20");
                            } else {
                                sb.append(path.charAt(i1));
                            }
                        }
                        path = sb.toString();
                        if (this.isShortcut()) {
                            path += "isshortcut";
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // encode the file name
                    name = "";
                    // The bare file name gets the same encoding, so "My Song.mp3" becomes
                    // "My%20Song.mp3".
                    try {
                        name = URLEncoder.encode(absFile.getName(), "UTF-8");

                        StringBuffer sb = new StringBuffer();
                        for (int i1 = 0; i1 < name.length(); i1++) {
                            if (name.charAt(i1) == '+') {
                                sb.append("%20");
                            } else {
                                sb.append(name.charAt(i1));
                            }
                        }
                        name = sb.toString();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The track path is the parent id, a slash and the encoded name. Callers here
                    // pass "music", giving "music/My%20Song.mp3", and an empty parent id leaves
                    // just the name.
                    parentCatId = name;
                    if (!catParentId.equals("")) {
                        parentCatId = catParentId + "/" + name;
                    }
                    // The title is the name before the last dot and the extension is the part
                    // after it: "Live.set.mp3" gives "Live.set" and "mp3". A name without a dot
                    // makes substring(0, -1) throw, which aborts the whole scan through the outer
                    // catch.
                    int i1 = absFile.getName().lastIndexOf('.');
                    int i2 = list[i].lastIndexOf('.');
                    String title = list[i].substring(0, i2);
                    String extension = absFile.getName().substring(i1 + 1);
                    MusicUnix music = null;
                    // Looks up an existing MusicUnix by nameid. A reused entry keeps its generated
                    // name and index across rescans. The lookup is a linear search of the cache
                    // for every file.
                    Iterator it = musicHsmp.values().iterator();
                    while (it.hasNext()) {
                        music = (MusicUnix) it.next();
                        if (path.equals(music.get("nameid"))) {
                            break;
                        }
                        music = null;
                    }
                    // A new track takes its name from MusicServer.getMusicID() plus "_" and the
                    // file timestamp.
                    if (music == null) {
                        Map m = new HashMap();
                        m.put("name", MusicServer.getMusicID() + "_" + absFile.lastModified());
                        m.put("nameid", path);
                        m.put("title", title);
                        m.put("extension", extension);
                        m.put("path", parentCatId);
                        m.put("absolutepath", absFile.getAbsolutePath());
                        m.put("isshortcut",String.valueOf(isShortcut()));

                        m.put("parentcategory",this.getName());
                        // No tags are read from the file. Album, artist name and genre get the
                        // placeholder text, their ids get "--", and the year gets an empty string.
                        m.put("albumname",othersStr);
                        m.put("albumid","--");
                        m.put("artist","--");
                        m.put("artistName",othersStr);
                        m.put("year","");
                        m.put("genre",othersStr );
                        m.put("genreid","--");
                        // Copied from this category's attributes, so tracks under folders whose
                        // maps lack these keys get null values.
                        m.put("isidisk",this.attrs.get("isidisk"));
                        m.put("idiskid",this.attrs.get("idiskid"));
                        music = new MusicUnix(m, server);
                    }

                    // The new map holds only files seen in this pass, so deleted files drop out of
                    // the category once the cache is swapped.
                    hsmp.put(music.getId(), music);

                    // The track is also published to the server's track map. Nothing in this
                    // method removes entries there, so tracks of deleted files stay in that map.
                    server.musicHsmp.put(music.getId(),music);
                }

                // The cache is replaced and the timestamp recorded only after every entry is
                // processed. A failure partway keeps the old cache, though tracks already
                // published to the server remain.
                musicHsmp.clear();
                musicHsmp.putAll(hsmp);
                this.lastModified = scanModified;
            }
        } catch (Exception ex) {
            if(log.isErrorEnabled()) log.error("[getMusicFiles]", ex);
        }
        return musicHsmp;
    }

    /**
     * Folder counterpart of getMusicFiles with its own timestamp. It lists child directories as
     * MusicCategoryMac objects and keeps the previous map when nothing changed or the scan fails.
     */
    private Map getMusicFolders(File catPath, String catParentId) {
        try {
            if ((catPath.exists()) && (catPath.lastModified() !=
                                       this.lastModified1)) {
                HashMap hsmp = new HashMap();
                String uri,parentCatId,name,path,fpath;
                Map m;
                MusicCategoryMac category = null;

                // The timestamp is read before listing, so a change made during the scan triggers
                // another scan on the next call.
                long scanModified = catPath.lastModified();
                // listFiles returns null for an unreadable directory, which throws into the outer
                // catch and keeps the old cache.
                for (File file : catPath.listFiles()) {
                    if (file.isHidden()) continue;
                    if (file.isDirectory()) {
                        name = file.getName();
                        // Directories with the exact name tested here are skipped, as are names
                        // ending in ".app", such as application bundles.
                        if (name.equals("iTunes") || name.endsWith(".app")) {
                            continue;
                        }

                        // The raw name is kept for the title; only the key uses the encoded form.
                        path = name;

                        try {
                            name = URLEncoder.encode(path, "UTF-8");

                            StringBuffer sb = new StringBuffer();
                            for (int i1 = 0; i1 < name.length(); i1++) {
                                if (name.charAt(i1) == '+') {
                                    sb.append("%20");
                                } else {
                                    sb.append(name.charAt(i1));
                                }
                            }
                            name = sb.toString();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        uri = name;
                        // The key is the parent id, a slash and the encoded name: under
                        // "mainmusicfolder", "Jazz & Blues" becomes
                        // "mainmusicfolder/Jazz%20%26%20Blues".
                        parentCatId = catParentId + "/" + uri;
                        category = null;
                        // An existing child object is reused so its own caches and timestamps
                        // survive the rescan; only new folders get a fresh category.
                        if (musicCatHsmp.containsKey(parentCatId)) {
                            category = (MusicCategoryMac) musicCatHsmp.get(
                                    parentCatId);
                        } else {
                            m = new HashMap();
                            m.put("name", parentCatId);
                            m.put("title", path);
                            m.put("absolutepath", file.getAbsolutePath());
                            m.put("isplaylist", "false");
                            m.put("iswatchfolder", "false");
                            m.put("isshortcut", String.valueOf(isShortcut()));
                            m.put("parentcategory", this.getName());
                            // The child inherits this category as its parent, along with the
                            // placeholder text and the shortcut flag. Its name also serves as the
                            // prefix for its own children's keys.
                            category = new MusicCategoryMac(server, this, new File(file.getAbsolutePath()),
                                    m, this.othersStr);
                        }
                    } else {
                        // Reached when isDirectory was false. The path is tested again and handled
                        // like a directory if that now succeeds; otherwise the entry is skipped.
                        // This branch does not apply the name exclusions above.
                        name = file.getName();
                        fpath = file.getAbsolutePath();
                        if (new File(fpath).isDirectory()) {
                            uri = name;
                            try {
                                uri = URLEncoder.encode(uri, "UTF-8");

                                StringBuffer sb = new StringBuffer();
                                for (int i1 = 0; i1 < uri.length(); i1++) {
                                    if (uri.charAt(i1) == '+') {
                                        sb.append("%20");
                                    } else {
                                        sb.append(uri.charAt(i1));
                                    }
                                }
                                uri = sb.toString();
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }

                            parentCatId = catParentId + "/" + uri;
                            category = null;
                            if (musicCatHsmp.containsKey(parentCatId)) {
                                category =
                                        (MusicCategoryMac) musicCatHsmp.get(
                                                parentCatId);
                            } else {
                                m = new HashMap();
                                m.put("name", parentCatId);
                                m.put("title", name);
                                m.put("absolutepath", file.getAbsolutePath());
                                m.put("isplaylist", "false");
                                m.put("iswatchfolder", "false");
                                m.put("isshortcut",
                                      String.valueOf(isShortcut()));
                                m.put("parentcategory", this.getName());
                                category = new MusicCategoryMac(server, this,
                                        new File(file.getAbsolutePath()), m,
                                        this.othersStr);

                            }
                        } else {
                            continue;
                        }
                    }
                    // Each folder is stored locally and in the server's category map under the
                    // same key. Nothing here removes server entries for deleted folders.
                    hsmp.put(parentCatId, category);
                    this.server.musicCategoryHsmp.put(parentCatId, category);
                }
                // The cache and timestamp are swapped only after all entries succeed.
                musicCatHsmp.clear();
                musicCatHsmp.putAll(hsmp);
                this.lastModified1 = scanModified;
            }
        } catch (Exception ex) {
            if(log.isErrorEnabled()) log.error("[getMusicFolders]", ex);
        }
        return musicCatHsmp;
    }

    /**
     * A FilenameFilter that accepts exactly one file name: the one given at construction, or
     * "index.html" by default. The directory argument is not consulted.
     */
    class CustomPageFilter implements FilenameFilter {
        String _file;

        public CustomPageFilter() {
        }

        public CustomPageFilter(String file) {
            this._file = file;
        }

        public boolean accept(File _file, String name) {
            // Inside accept, the parameter _file hides the field, so this._file is needed to reach
            // the configured name.
            if (this._file == null) {
                if (name.equals("index.html")) {
                    return true;
                }
                return false;
            } else {
                if (name.equals(this._file)) {
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Wraps each UPnP AV media server in a MusicCategoryUPnPAV with this category as parent, keyed
     * by the server's ID. A later entry with the same ID replaces an earlier one, and any failure
     * returns what was collected so far, possibly an empty map.
     */
    private HashMap getUPnPAVMediaServers() {
        HashMap hsmp = new HashMap();
        MediaServer ms;
        try {
            List mss = UPnPAVServer.getInstance().getMediaServers();
            int amss = mss.size();
            for (int i=0; i<amss; i++) {
                ms = (MediaServer)mss.get(i);
                hsmp.put(ms.getID(),new MusicCategoryUPnPAV(ms,this.server,this));
            }
        } catch (Exception ex) {
                
        }
        return hsmp;
    }
}
