/*
 * Models one directory as a video category. It lists the files the VideoFilter lets through as
 * VideoWin objects, and the subdirectories as child VideoCategoryUnix instances; each child has
 * this one as parent and its encoded path as both name and URL root. Scans are cached per instance
 * so that repeated listings hand back the same VideoWin and child objects: file lists are rebuilt
 * on every call, while folder lists are rebuilt only when the directory's modification time
 * changes. The root category, named "main", also puts watch-folder categories in front, built from
 * configured paths and the server's video contexts. Listing, search and lookup all sit on these
 * scans, recurse through child categories, and renumber the shared VideoWin objects they return.
 */
package cyranex.video.unix;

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
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.server.TomcatServer;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoCategoryComparator;
import cyranex.video.VideoComparator;
import cyranex.video.VideoFilter;
import cyranex.video.VideoServer;
import cyranex.video.win.VideoWin;

/**
 * Each instance owns its own scan caches. Because getVideoFolders reuses the same child instances
 * between scans, video ids and nested caches stay stable from one request to the next.
 */
public class VideoCategoryUnix
        extends VideoCategory {

    private static Log log = LogFactory.getLog(VideoCategoryUnix.class);

    /**
     * Used by listFiles for both the file scan and the folder scan, and handed unchanged to every
     * child and watch-folder category.
     */
    private VideoFilter vFilter;
    /**
     * Read through get(). isShortcut and isWatchFolder expect "isshortcut" and "iswatchfolder" to
     * hold the strings "true" or "false". The three-argument constructor keeps the caller's map
     * itself rather than building a new one.
     */
    private Map attrs;
    private VideoServer server;
    /**
     * Directory read by both getVideoFiles and getVideoFolders; it is null for the no-argument
     * constructor.
     */
    private File absoluteFile;
    /**
     * Set only by the three-argument constructor. It stays null for the root and for watch-folder
     * categories, which getWFCategories creates with a null parent.
     */
    private VideoCategoryUnix parentCat;
    private VideoComparator vComparator = new VideoComparator();
    /**
     * Prefix for the URL paths of videos and child categories. For a child it is also its name,
     * e.g. "video/Movies".
     */
    private String urlroot = "video";
    private long lastModified = 0;
    /**
     * Modification time of the directory at the last completed folder scan. Starting at 0 makes
     * the first getVideoFolders call scan.
     */
    private long lastModified1 = 0;

    /**
     * Builds an empty category with blank attributes. findVideoCategoryByID returns one of these
     * when nothing matches, so callers get a name of "" rather than null. With no directory, its
     * scans throw inside their catch blocks, get logged and yield empty results.
     */
    public VideoCategoryUnix() {
        attrs = new HashMap();
        attrs.put("name", "");
        attrs.put("title", "");
        attrs.put("absolutepath", "");
        attrs.put("iswatchfolder", "false");
        attrs.put("isshortcut", "false");
        attrs.put("parentcategory", "");
    }

    /**
     * Builds the root category for directory f. Its name is fixed to "main", which is what turns
     * on watch-folder merging in getVideoCategories and getWFCategories; its title is the
     * directory's own name.
     */
    public VideoCategoryUnix(VideoFilter vFilter, File f, VideoServer server) {
        this.vFilter = vFilter;
        absoluteFile = f;
        urlroot = "video";
        this.server = server;

        String name = f.getName();
        attrs = new HashMap();
        attrs.put("name", "main");
        attrs.put("title", name);
        attrs.put("absolutepath", f.getAbsolutePath());
        attrs.put("iswatchfolder", "false");
        attrs.put("isshortcut", "false");
        attrs.put("parentcategory", "");
    }

    /**
     * Builds a child or watch-folder category from a prepared attribute map whose "absolutepath"
     * names the directory. If that key is missing, new File throws; the empty catch then leaves
     * absoluteFile and server unset, although the earlier fields are already assigned.
     */
    public VideoCategoryUnix(String urlroot, VideoFilter vFilter, Map attrs,
            VideoCategoryUnix parentCat, VideoServer server) {
        try {
            this.urlroot = urlroot;
            this.vFilter = vFilter;
            this.attrs = attrs;
            this.parentCat = parentCat;
            this.absoluteFile = new File((String) attrs.get("absolutepath"));

            this.server = server;
        } catch (Exception ex) {
        }
    }

    /**
     * This class always answers false for the special folder kinds below; only shortcut and
     * watch-folder status come from the attributes.
     */
    public boolean isEyeTVFolder() {
        return false;
    }

    public boolean isiTunes() {
        return false;
    }

    /**
     * A missing "isshortcut" key makes the equals call throw, since HashMap.get returns null for
     * it. Every constructor in this class stores the key.
     */
    public boolean isShortcut() {
        boolean bShortcut = false;

        if (((String) attrs.get("isshortcut")).equals("true")) {
            bShortcut = true;
        }

        return bShortcut;
    }

    public boolean isWatchFolder() {
        boolean bWatchFolder = false;

        if (((String) attrs.get("iswatchfolder")).equals("true")) {
            bWatchFolder = true;
        }
        return bWatchFolder;
    }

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

    /**
     * Counts through a full getVideoCategories call. On the root this includes watch folders, and
     * it triggers the same rescans that method does.
     */
    public int getCategoryCount() {
        int count = 0;

        List videoCatList = getVideoCategories();
        count = videoCatList.size();

        return count;
    }

    public String getName() {
        return (String) attrs.get("name");
    }

    /**
     * Starts from the stored title. The custom branch below runs only when isCustomApp returns
     * true, which it never does in this class.
     */
    public String getTitle() {
        String title = (String) attrs.get("title");

        if (isCustomApp()) {
            File customFile;

            // Looks for xml/<language>.xml under the category directory, with the configured
            // language lowercased. If that file is absent it falls back to the default language's
            // file, and if neither exists the stored title stands.
            try {
                customFile = new File((String) attrs.get("absolutepath") +
                                      File.separator + "xml" +
                                      File.separator +
                                      ConfigLoader.getConfig().getLanguage()
                                      .toLowerCase() + ".xml");
                if (!customFile.exists()) {
                    customFile = new File((String) attrs.get("absolutepath") +
                                          File.separator + "xml" +
                                          File.separator +
                                          ConfigLoader.getConfig()
                                          .getDefaultLanguage().toLowerCase() +
                                          ".xml");
                }
                // Takes the title attribute of the first direct child element named custom. A
                // custom element without that attribute yields null. A parse error is printed and
                // leaves the stored title in place.
                if (customFile.exists()) {
                    try {
                        SAXReader customReader = new SAXReader();
                        Document customDoc = customReader.read(customFile);
                        Element eCustom = customDoc.getRootElement();
                        Iterator customIterator = eCustom.elementIterator();
                        while (customIterator.hasNext()) {
                            Element customElement = (Element) customIterator.
                                                    next();

                            if ("custom".equals(customElement.getName())) {
                                title = customElement.attributeValue("title");
                                break;
                            }
                        }
                    } catch (Exception exCustom) {
                        exCustom.printStackTrace();
                    }
                }
            } catch (Exception exf) {

            }
        }

        return title;
    }

    public boolean isCustomApp() {
        boolean bCustom = false;

        return bCustom;
    }

    /**
     * Returns the URL root; for child categories this equals their name.
     */
    public String getPath() {
        return urlroot;
    }

    /**
     * Returns null for an absent key, because HashMap.get does. The catch only absorbs a
     * ClassCastException from a non-String value.
     */
    public String get(String key) {
        String value = "";

        try {
            value = (String) attrs.get(key);
        } catch (Exception ex) {
        }

        return value;
    }


    /**
     * Never returns a placeholder for a missing id through this path alone. findVideoByID already
     * returns an empty VideoWin. The catch only covers exceptions thrown during the search.
     */
    public Video getVideo(String id) {
        Video v = null;

        try {
            v = findVideoByID(id);
        } catch (Exception ex) {
            HashMap attrs = new HashMap();
            attrs.put("name", "");
            attrs.put("title", "");
            attrs.put("extension", "");
            attrs.put("path", "");
            attrs.put("absolutepath", "");
            attrs.put("isshortcut", "");
            attrs.put("parentcategory", "");
            v = new VideoWin(attrs);
        }

        return v;
    }
    
    /**
     * Lists only this directory's files, sorted with VideoComparator, and numbers them 0 to n-1.
     * The elements are the cached VideoWin instances, so an index reflects whichever listing
     * touched the object last. An exception returns whatever had been collected so far.
     */
    public List getVideos() {
        List videos = new ArrayList();

        try {
            Map videoMap = null;
            int i, len;
            VideoWin v;


            videoMap = getVideoFiles(absoluteFile, urlroot);
            for (Iterator iter = videoMap.values().iterator(); iter.hasNext(); ) {
                videos.add((VideoWin) iter.next());
            }
            Collections.sort(videos, vComparator);

            len = videos.size();
            for (i=0; i<len; i++) {
                v = (VideoWin) videos.get(i);
                v.setIndex(i);
            }
        } catch (Exception ex) {
        }

        return videos;
    }

    /**
     * With flag false this gives the same result as getVideos(). With flag true, each subfolder,
     * sorted with VideoCategoryComparator, appends its own recursive list after this folder's
     * sorted files. The result is depth first: a folder's files come before those of its
     * subfolders.
     */
    public List getVideos(boolean flag) {
        List videos = new ArrayList();

        try {
            Map videoMap = null, videoFolders = null;
            int i, len;
            VideoCategoryUnix vCat;
            VideoWin v;
            List vCats;


            videoMap = getVideoFiles(absoluteFile, urlroot);
            for (Iterator iter = videoMap.values().iterator(); iter.hasNext(); ) {
                videos.add((VideoWin) iter.next());
            }
            Collections.sort(videos, vComparator);

            if (flag) {
                videoFolders = getVideoFolders(absoluteFile, urlroot);
                vCats = new ArrayList();

                for (Iterator iter = videoFolders.values().iterator(); iter.hasNext(); ) {
                    vCats.add((VideoCategoryUnix) iter.next());
                }

                Collections.sort(vCats, new VideoCategoryComparator());

                len = vCats.size();
                for (i=0; i<len; i++) {
                    vCat = (VideoCategoryUnix) vCats.get(i);
                    videos.addAll(vCat.getVideos(flag));
                }
            }

            // Renumbers the whole combined list, overwriting the indexes the children set during
            // recursion. For example, with 3 files here and 2 in one child, the child's videos end
            // up with indexes 3 and 4.
            len = videos.size();
            for (i=0; i<len; i++) {
                v = (VideoWin) videos.get(i);
                v.setIndex(i);
            }
        } catch (Exception ex) {
        }

        return videos;
    }
    /**
     * getVideos already returns this order, and the sort is stable with the same comparator, so
     * the extra sort leaves the order unchanged and the renumbering repeats the same indexes.
     */
    public List getSortedVideos() {
        List videos = new ArrayList();

        videos = getVideos();
        try {
            Collections.sort(videos, vComparator);

            int len = videos.size();
            for (int i=0; i<len; i++) {
                VideoWin v = (VideoWin) videos.get(i);
                v.setIndex(i);
            }
        } catch (Exception ex) {
        }

        return videos;
    }

    /**
     * Shuffles this folder's files with the default random source, then renumbers them so the
     * indexes follow the shuffled order.
     */
    public List getRandomVideos() {
        List videos = new ArrayList();

        videos = getVideos();
        Collections.shuffle(videos);

        int len = videos.size();
        for (int i=0; i<len; i++) {
            VideoWin v = (VideoWin) videos.get(i);
            v.setIndex(i);
        }

        return videos;
    }

    /**
     * Unlike getVideos(flag), subfolders are taken unsorted in map order. That has no effect,
     * because the whole collection, nested videos included, is shuffled once at the end and then
     * renumbered.
     */
    public List getRandomVideos(boolean flag) {
        List videos = new ArrayList();

        try {
            Map videoMap = null, videoFolders = null;
            Iterator iter;

            videoMap = getVideoFiles(absoluteFile, urlroot);
            for (Iterator iter1 = videoMap.values().iterator(); iter1.hasNext(); ) {
                videos.add((VideoWin) iter1.next());
            }

            if (flag) {
                videoFolders = getVideoFolders(absoluteFile, urlroot);
                iter = videoFolders.values().iterator();
                while (iter.hasNext()) {
                    VideoCategoryUnix vCat = (VideoCategoryUnix) iter.next();
                    videos.addAll(vCat.getVideos(flag));
                }
            }

            Collections.shuffle(videos);
            int len = videos.size();
            for (int i=0; i<len; i++) {
                VideoWin v = (VideoWin) videos.get(i);
                v.setIndex(i);
            }
        } catch (Exception ex) {
        }


        return videos;
    }

    /**
     * Looks the category up by its key in the folder map, the encoded path such as "video/Movies".
     * Watch folders are not in that map, and an unknown key returns null.
     */
    public VideoCategory getVideoCategory(String category) {

        VideoCategory vCat = null;
        Map catMap = getVideoFolders(absoluteFile, urlroot);
        vCat = (VideoCategory) catMap.get(category);

        return vCat;
    }

    /**
     * Returns subfolder categories sorted with VideoCategoryComparator. For the root, the sorted
     * watch folders are inserted at the front, then the media-server entries in front of those.
     * The final order is media servers, watch folders, then subfolders.
     */
    public List getVideoCategories() {
        List videoCategories = new ArrayList();

        try  {
            Map vfolders = getVideoFolders(absoluteFile, urlroot);
            for (Iterator iter = vfolders.values().iterator(); iter.hasNext(); ) {
                    videoCategories.add((VideoCategoryUnix) iter.next());
            }

            Collections.sort(videoCategories, new VideoCategoryComparator());

            if (getName().equals("main")) {
                HashMap videoWFCategories = getWFCategories();
                List videoWFCatList = new ArrayList();

                for (Iterator iter = videoWFCategories.values().iterator(); iter.hasNext(); ) {
                    videoWFCatList.add((VideoCategoryUnix) iter.next());
                }

                Collections.sort(videoWFCatList, new VideoCategoryComparator());
                videoCategories.addAll(0, videoWFCatList);
                videoWFCatList.clear();
                videoWFCategories.clear();


                // getUPnPAVMediaServers returns an empty map in this class, so this block adds
                // nothing to the list.
                HashMap upnpavMediaServers = getUPnPAVMediaServers();
                List UPnPAVMediaServerList = new ArrayList();

                for (Iterator iter = upnpavMediaServers.values().iterator(); iter.hasNext(); ) {
                    UPnPAVMediaServerList.add(iter.next());
                }

                Collections.sort(UPnPAVMediaServerList, new VideoCategoryComparator());
                videoCategories.addAll(0, UPnPAVMediaServerList);
                UPnPAVMediaServerList.clear();
                upnpavMediaServers.clear();
            }
        } catch (Exception ex) {

        }

        return videoCategories;
    }

    /**
     * Builds the same list as getVideoCategories, in the same order, by the same steps.
     */
    public List getSortedVideoCategories() {
        List videoCategories = new ArrayList();

        try  {
            Map vfolders = getVideoFolders(absoluteFile, urlroot);
            for (Iterator iter = vfolders.values().iterator(); iter.hasNext(); ) {
                    videoCategories.add((VideoCategoryUnix) iter.next());
            }
            Collections.sort(videoCategories, new VideoCategoryComparator());

            if (getName().equals("main")) {
                HashMap videoWFCategories = getWFCategories();
                List videoWFCatList = new ArrayList();

                for (Iterator iter = videoWFCategories.values().iterator(); iter.hasNext(); ) {
                    videoWFCatList.add((VideoCategoryUnix) iter.next());
                }
                Collections.sort(videoWFCatList, new VideoCategoryComparator());
                videoCategories.addAll(0, videoWFCatList);

                videoWFCatList.clear();
                videoWFCategories.clear();
                HashMap upnpavMediaServers = getUPnPAVMediaServers();
                List UPnPAVMediaServerList = new ArrayList();

                for (Iterator iter = upnpavMediaServers.values().iterator(); iter.hasNext(); ) {
                    UPnPAVMediaServerList.add(iter.next());
                }

                Collections.sort(UPnPAVMediaServerList, new VideoCategoryComparator());
                videoCategories.addAll(0, UPnPAVMediaServerList);
                UPnPAVMediaServerList.clear();
                upnpavMediaServers.clear();

            }
        } catch (Exception ex) {

        }

        return videoCategories;
    }

    /**
     * Flattens the tree depth first: each category is followed directly by all of its descendants,
     * e.g. A, A/x, A/y, B. On the root this also walks into every watch folder.
     */
    public List getAllVideoCategories() {
        VideoCategory vcat;

        List videoCategories = new ArrayList();

        try  {
            List cList = getVideoCategories();
            for (Iterator iter = cList.iterator(); iter.hasNext(); ) {
                vcat = (VideoCategory) iter.next();
                videoCategories.add(vcat);
                videoCategories.addAll(vcat.getAllVideoCategories());
            }

        } catch (Exception ex) {
        }

        return videoCategories;
    }

    public VideoCategory getVideoCategoryParent() {
        return parentCat;
    }

    /**
     * Matches the lowercased search string anywhere in each title, so the search is
     * case-insensitive. A null search string returns an empty list.
     */
    public List findVideos(String searchStr) {
        List vmatches = new ArrayList();
        Set addSet = new HashSet();

        if (searchStr != null) {
            String strToSearch = searchStr.toLowerCase();

            List videos = getVideos();
            int len = videos.size();
            for (int i=0; i<len; i++) {
                VideoWin v = (VideoWin) videos.get(i);
                String name = v.getTitle();

                // A video without a title is treated as an empty title, which matches only an
                // empty search string.
                if (name == null) {
                    name = "";
                }
                int pos = name.toLowerCase().indexOf(strToSearch);
                if (pos >= 0) {
                    // addSet only guards against duplicate ids among this folder's own files.
                    // Matches from child categories are appended without that check.
                    String addID = v.getId();
                    if (!addSet.contains(addID)) {
                        addSet.add(addID);
                        vmatches.add(v);
                    }
                }
            }
            videos.clear();

            // Watch folders are skipped. In this class only the root lists them, so a search from
            // the root covers its subfolders but not the watch folders.
            List AllvideoCategories = getVideoCategories();
            for (Iterator iter = AllvideoCategories.iterator(); iter.hasNext(); ) {
                VideoCategory vc = (VideoCategory) iter.next();
                if (vc.isWatchFolder()) {
                    continue;
                }
                // strToSearch is already lowercase, so the child's own toLowerCase leaves it
                // unchanged.
                List moreVideos = vc.findVideos(strToSearch);
                vmatches.addAll(moreVideos);
            }
            // Sorting the merged list and renumbering it places child matches among this folder's
            // matches by comparator order. This overrides the order and indexes the children
            // produced.
            Collections.sort(vmatches, vComparator);
        }

        int len = vmatches.size();
        for (int i=0; i<len; i++) {
            VideoWin v = (VideoWin) vmatches.get(i);
            v.setIndex(i);
        }

        return vmatches;
    }

    /**
     * The global VideoServer registry is checked first. After that, this folder's files are
     * searched, then the child categories recursively. On a null or unknown id, an empty VideoWin
     * is returned instead of null, so callers can always call methods on the result.
     */
    public Video findVideoByID(String vid) {

        if (vid != null) {
            VideoWin v = null;

            // A hit in the server registry returns without reading the disk, and it may be a video
            // registered by any category.
            Video vFind = VideoServer.getVideoById(vid);
            if (vFind != null) {
                return vFind;
            }

            // getVideos rescans this folder; as a side effect, any new files are registered with
            // VideoServer.
            List videos = getVideos();
            int len = videos.size();
            for (int i=0; i<len; i++) {
                v = (VideoWin) videos.get(i);
                String id = v.getId();

                if (id == null) {
                    id = "";
                }

                if (id.equals(vid)) {
                    return v;
                }
            }
            videos.clear();

            List AllvideoCategories = getVideoCategories();
            for (Iterator iter = AllvideoCategories.iterator(); iter.hasNext(); ) {
                VideoCategory vc = (VideoCategory) iter.next();
                Video mv = vc.findVideoByID(vid);
                // Children return an empty VideoWin rather than null on a miss, so the id
                // comparison is what separates a real hit from that placeholder.
                if ((mv != null) && mv.getId().equals(vid)) {
                    return mv;
                }
            }
        }

        HashMap attrs = new HashMap();
        attrs.put("name", "");
        attrs.put("title", "");
        attrs.put("extension", "");
        attrs.put("path", "");
        attrs.put("absolutepath", "");
        attrs.put("isshortcut", "");
        attrs.put("parentcategory", "");

        return new VideoWin(attrs);
    }

    /**
     * Checks direct children by exact name first, then descends into children whose name is a
     * prefix of catID. Because a child's name is its path, "video/Movies/Action" is found through
     * the child "video/Movies". Only a result whose name equals catID counts; otherwise an empty
     * VideoCategoryUnix with name "" comes back.
     */
    public VideoCategory findVideoCategoryByID(String catID) {
        if (catID != null) {
            VideoCategory vCatFind;
            List AllvideoCategories = getVideoCategories();

            for (Iterator iter = AllvideoCategories.iterator(); iter.hasNext(); ) {
                vCatFind = (VideoCategory) iter.next();
                String vcid = vCatFind.getName();

                if (vcid == null) {
                    vcid = "";
                }

                if (vcid.equals(catID)) {
                    return vCatFind;
                }
            }

            for (Iterator iter = AllvideoCategories.iterator(); iter.hasNext(); ) {
                VideoCategory vc = (VideoCategory) iter.next();
                // A prefix test can also pass for a sibling, e.g. "video/Movies" for
                // "video/Movies2/x". The exact-name check below rejects such wrong descents.
                if (catID.startsWith(vc.getName())) {
                    vCatFind = vc.findVideoCategoryByID(catID);
                    if ((vCatFind!=null) && vCatFind.getName().equals(catID)) {
                        vCatFind = vc.findVideoCategoryByID(catID);
                        return vCatFind;
                    }
                }
            }
        }

        return new VideoCategoryUnix();
    }

    /**
     * Collects configured watch folders as maps holding "name" (the config key) and "path", plus
     * "extrawftitle" for keys starting with <extra-wf>. Those extra entries are always kept; the
     * others only when watch folders are enabled in the config.
     */
    private ArrayList getVideoPath() {
        ArrayList videoPathList = new ArrayList();

        try {
            HashMap videoWFPath = ConfigLoader.getConfig().getVideoWFPath();

            if (videoWFPath != null && videoWFPath.size() > 0) {
                Set videoWFKeySet = videoWFPath.keySet();
                for (Iterator videoKeyIter = videoWFKeySet.iterator();
                     videoKeyIter.hasNext(); ) {
                    String videoWFKey = (String) videoKeyIter.next();
                    String pathValue = (String) videoWFPath.get(videoWFKey);
                    HashMap hsmpAdd = new HashMap();

                    // Each path passes through encodeString and then URL decoding as UTF-16. A
                    // decoding error jumps to the outer catch, which ends the loop but keeps and
                    // sorts the entries gathered so far.
                    if (videoWFKey.startsWith("<extra-wf>")) {
                        pathValue = URLDecoder.decode(encodeString(pathValue),
                                "UTF-16");
                        hsmpAdd.put("name", videoWFKey);
                        hsmpAdd.put("path", pathValue);

                        // The mAgicTV title is chosen when the uppercased path contains MAGICTV
                        // after its first character. Every other extra path gets the MediaSink
                        // title.
                        if (pathValue.toUpperCase().indexOf("MAGICTV") > 0) {
                            hsmpAdd.put("extrawftitle", "Video@mAgicTV");
                        } else {
                            hsmpAdd.put("extrawftitle", "Video@MediaSink");
                        }
                        videoPathList.add(hsmpAdd);
                    } else if (getWFEnabled()) {
                        pathValue = URLDecoder.decode(encodeString(pathValue),
                                "UTF-16");
                        hsmpAdd.put("name", videoWFKey);
                        hsmpAdd.put("path", pathValue);
                        videoPathList.add(hsmpAdd);
                    }
                }

            }
        } catch (Exception ex) {

        }
        if (videoPathList.size() > 0) {
            // Sorts by last path component with String.compareTo, so the order is case-sensitive.
            // Entries with equal folder names keep the order of the config map's key iteration,
            // because Collections.sort is stable.
            Collections.sort(videoPathList, new Comparator() {
                public int compare(Object a, Object b) {
                    File fa = new File((String) ( (HashMap) a).get("path"));
                    File fb = new File((String) ( (HashMap) b).get("path"));
                    String fna = fa.getName();
                    String fnb = fb.getName();

                    if (fna == null) {
                        fna = "";
                    }
                    if (fnb == null) {
                        fnb = "";
                    }

                    return fna.compareTo(fnb);
                }
            });
        }

        return videoPathList;
    }

    /**
     * Any error while reading the config counts as disabled.
     */
    private boolean getWFEnabled() {
        boolean wfEnabled = false;

        try {
            wfEnabled = ConfigLoader.getConfig().getVideoWFEnabled();
        } catch (Exception ex) {

        }

        return wfEnabled;
    }

    /**
     * Cache of this folder's files keyed by video id. getVideoFiles returns this map itself rather
     * than a copy, so its contents change on the next scan.
     */
    private HashMap videoHsmp = new HashMap();

    /**
     * Rescans this directory on every call; lastModified is recorded but not consulted here.
     * Existing VideoWin objects are reused when their encoded path ("nameid") matches. This keeps
     * a file's generated id stable across calls. Only new files get a fresh id from VideoServer
     * and are registered there. The cache is replaced wholesale, so files that were removed drop
     * out.
     */
    private Map getVideoFiles(File f, String pathroot) {
        try {
            // If the directory does not exist, the previous cache is returned unchanged.
            if (f.exists()) {
                File[] listFiles = f.listFiles(vFilter);
                File fChild;

                lastModified = f.lastModified();
                HashMap videoHsmpTemp = new HashMap();

                for (int i = 0; i < listFiles.length; i++) {
                    fChild = listFiles[i];

                    // Hidden entries are skipped, and directories fall through both branches;
                    // subdirectories are handled by getVideoFolders.
                    if (fChild.isHidden()) {
                        continue;
                    } else if (fChild.isFile()) {
                        String path = "";

                        try {
                            // URLEncoder writes spaces as '+', and the loop rewrites each one as
                            // %20 for use in a URL path. For example, "My Clip.avi" becomes
                            // "My%20Clip.avi". A literal '+' in the name was already encoded as
                            // %2B, so it is unaffected.
                            path = URLEncoder.encode(fChild.getName(), "UTF-8");
                            String temp = "";
                            for (int k = 0; k < path.length(); k++) {
                                if (path.charAt(k) == '+') {
                                    temp += "%20";
                                } else {
                                    temp += path.charAt(k);
                                }
                            }
                            path = temp;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // With an empty root the path is the bare encoded file name; otherwise
                        // "video" plus the example above gives "video/My%20Clip.avi".
                        if (!pathroot.equals("")) {
                            path = pathroot + "/" + path;
                        }

                        String filename = fChild.getName();
                        // Splits at the last dot: "a.b.mkv" gives title "a.b" and extension "mkv".
                        int pos = filename.lastIndexOf(".");
                        String title = filename.substring(0, pos);
                        String extension = filename.substring(pos + 1);

                        VideoWin v = null;

                        // Linear search of the previous cache by encoded path. A found object
                        // keeps its id and attributes, including the title taken when the file was
                        // first seen.
                        for (Iterator iter = videoHsmp.values().iterator(); iter.hasNext(); ) {
                            v = (VideoWin) iter.next();
                            if (path.equals(v.get("nameid"))) {
                                break;
                            } else {
                                v = null;
                            }
                        }

                        if (v == null) {
                            HashMap attrs = new HashMap();
                            attrs.put("name", VideoServer.getVideoID());
                            attrs.put("nameid", path);
                            attrs.put("title", title);
                            attrs.put("extension", extension);
                            attrs.put("path", path);
                            attrs.put("absolutepath",
                                    fChild.getAbsolutePath());

                            // Each new video copies this category's shortcut flag and records this
                            // category's name as its parent category.
                            attrs.put("isshortcut",
                                    String.valueOf(isShortcut()));
                            attrs.put("parentcategory", getName());


                            v = new VideoWin(attrs);
                            VideoServer.addVideo(v);
                        }
                        // The new cache is keyed by id, so the path comparison above is the only
                        // link between one scan and the next.
                        videoHsmpTemp.put(v.getId(), v);
                    }
                }
                // The cache contents are replaced only after the loop completes. A failure
                // mid-scan therefore leaves the previous cache intact.
                videoHsmp.clear();
                videoHsmp.putAll(videoHsmpTemp);
            }
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("[getVideoFiles]", ex);
            }
        }

        return videoHsmp;
    }

    /**
     * Cache of child categories keyed by encoded path. Reusing these instances keeps each child's
     * own file and folder caches alive across scans.
     */
    private HashMap videoCatHsmp = new HashMap();

    private Map getVideoFolders(File f, String pathroot) {
        try {
            // Rescans only when the directory's modification time differs from the last completed
            // scan; otherwise the cached map is returned as is. Changes inside a subfolder are
            // picked up by that child's own check when it is listed.
            if ((f.exists()) && (f.lastModified() != lastModified1)) {
                File[] listFiles = f.listFiles(vFilter);
                File fChild;

                // The time is captured before listing but stored only after the map is swapped, so
                // a scan that fails is retried on the next call.
                long scanModified = f.lastModified();
                HashMap videoCatHsmpTemp = new HashMap();

                for (int i = 0; i < listFiles.length; i++) {
                    fChild = listFiles[i];
                    String folderName = "";
                    String id = "";

                    if (fChild.isHidden()) {
                        continue;
                    } else if (fChild.isDirectory()) {
                        folderName = fChild.getName();

                        String path = folderName;
                        try {
                            path = URLEncoder.encode(path, "UTF-8");
                            String temp = "";
                            for (int k = 0; k < path.length(); k++) {
                                if (path.charAt(k) == '+') {
                                    temp += "%20";
                                } else {
                                    temp += path.charAt(k);
                                }
                            }
                            path = temp;
                        } catch (Exception ex) {
                            if (log.isErrorEnabled()) {
                                log.error("[getVideoFolders]", ex);
                            }
                        }

                        // Unlike file paths, the root is always prefixed here. Folder "Home
                        // Movies" under "video" becomes "video/Home%20Movies", which serves as map
                        // key, child name and child URL root.
                        path = pathroot + "/" + path;

                        VideoCategoryUnix vCat = null;

                        // Existing child instances are kept. A new one gets this category as
                        // parent and inherits the filter, server and shortcut flag.
                        if (videoCatHsmp.containsKey(path)) {
                            vCat = (VideoCategoryUnix) videoCatHsmp.get(path);
                        } else {
                            Map attrs = new HashMap();
                            // id stays the empty string for every folder category built here.
                            attrs.put("id", id);
                            attrs.put("name", path);
                            attrs.put("title", folderName);
                            attrs.put("absolutepath", fChild.getAbsolutePath());
                            attrs.put("iswatchfolder", "false");
                            attrs.put("isshortcut", String.valueOf(isShortcut()));
                            attrs.put("parentcategory", getName());
                            vCat = new VideoCategoryUnix(path, vFilter, attrs, this, server);
                        }
                        videoCatHsmpTemp.put(path, vCat);
                    }
                }
                videoCatHsmp.clear();
                videoCatHsmp.putAll(videoCatHsmpTemp);
                lastModified1 = scanModified;
            }
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("[getVideoFolders]", ex);
            }
        }
        return videoCatHsmp;
    }

    /**
     * Watch-folder categories keyed by absolute path and kept across calls, so each watch folder
     * keeps its caches. Entries are added here but never removed.
     */
    private HashMap videoWFCatHsmp = new HashMap();

    /**
     * Builds the root's watch-folder categories, keyed by category name. For any other category it
     * returns an empty map.
     */
    private HashMap getWFCategories() {
        HashMap wfCategories = new HashMap();

        try {
            if (getName().equals("main")) {
                ArrayList videoPath = getVideoPath();
                int psize = videoPath.size();
                String folderName = "";
                VideoCategoryUnix vCat = null;

                if (psize > 0) {
                    // The server's watch-folder setup is refreshed before its video contexts are
                    // read below, and only when at least one path is configured.
                    TomcatServer.getInstance().refreshVideoWF();
                }

                for (int i = 0; i < psize; i++) {
                    HashMap vHsmp = (HashMap) videoPath.get(i);
                    String name = (String) vHsmp.get("name");
                    String p = (String) vHsmp.get("path");

                    String extrawftitle = null;
                    if (vHsmp.containsKey("extrawftitle")) {
                        extrawftitle = (String) vHsmp.get("extrawftitle");
                    }

                    File f = new File(p);

                    folderName = f.getName();

                    // A path with no parent, such as the file-system root, uses its absolute path
                    // as the folder name.
                    if (f.getParentFile() == null) {
                        folderName = f.getAbsolutePath();

                    }
                    String path = folderName;
                    try {
                        path = URLEncoder.encode(path, "UTF-8");
                        String temp = "";
                        for (int k = 0; k < path.length(); k++) {
                            if (path.charAt(k) == '+') {
                                temp += "%20";
                            } else {
                                temp += path.charAt(k);
                            }
                        }
                        path = temp;
                    } catch (Exception ex) {
                        if (log.isErrorEnabled()) {
                            log.error("[getWFCategories()]", ex);
                        }
                    }

                    String wfContext = "";
                    // The context is found by the config key. A path with no context, or one that
                    // is not a directory, is left out of the result.
                    HashMap hsmVideoContext = TomcatServer.getInstance().
                                              getVideoContext();
                    Set videoContextSet = hsmVideoContext.keySet();
                    for (Iterator iter = videoContextSet.iterator(); iter.hasNext(); ) {
                        String key = (String) iter.next();
                        if (name.equals(key)) {
                            wfContext = (String) hsmVideoContext.get(key);
                            break;
                        }
                    }

                    if (!wfContext.equals("") && f.isDirectory()) {
                        folderName = "";

                        // Title precedence: the extra-folder title if present, then the system
                        // display name for a root path (its absolute path if that lookup throws),
                        // then the folder's own name.
                        if (extrawftitle==null) {
                            if (f.getParentFile() == null) {
                                FileSystemView fsv = FileSystemView.
                                                     getFileSystemView();

                                try {
                                    folderName = fsv.getSystemDisplayName(f);
                                } catch (Exception ex) {
                                    folderName = f.getAbsolutePath();
                                }
                            } else {
                                folderName = f.getName();
                            }
                        } else {
                            folderName = extrawftitle;
                        }

                        String absolutePath = f.getAbsolutePath();
                        Map attrs = new HashMap();
                        // The category name and URL root are the context string without its first
                        // character; e.g. a context "/wf1" gives "wf1".
                        attrs.put("name", wfContext.substring(1));
                        attrs.put("title", folderName);
                        attrs.put("absolutepath", absolutePath);
                        attrs.put("iswatchfolder", "true");
                        attrs.put("isshortcut", "false");
                        attrs.put("parentcategory", "main");

                        // A cached category keeps the attributes it was created with. The map
                        // built above is used only for new entries, so later title or name changes
                        // do not reach an existing category.
                        if (videoWFCatHsmp.containsKey(absolutePath)) {
                            vCat = (VideoCategoryUnix) videoWFCatHsmp.get(
                                    absolutePath);
                        } else {
                            vCat = new VideoCategoryUnix(wfContext.substring(1),
                                    vFilter, attrs, null, server);
                            videoWFCatHsmp.put(absolutePath, vCat);
                        }
                        wfCategories.put(wfContext.substring(1), vCat);
                    }
                }
            }
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("[getWFCategories()]", ex);
            }
        }
        return wfCategories;
    }

    private HashMap getUPnPAVMediaServers() {
        HashMap upnpMSHsmp = new HashMap();


        return upnpMSHsmp;
    }

    /**
     * Re-reads the string's ISO-8859-1 bytes in the charset named by the Encode.Type message
     * resource. On any failure, including a null input, the error is logged and the input is
     * returned unchanged.
     */
    private String encodeString(String strValue) {
        String newValue = strValue;

        try {
            newValue = new String(strValue.getBytes("iso-8859-1"),
                                  MessageResourcesFactory.getMessageResources().
                                  getMessage("Encode.Type"));
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("[encodeString(String string)]", ex);
            }
        }
        return newValue;
    }

    /**
     * Accepts only the file with the given name, or index.html when built without one. Matching is
     * exact and case-sensitive, and the directory argument is ignored.
     */
    class CustomPageFilter implements FilenameFilter {

        String _file;

        public CustomPageFilter() {
        }

        public CustomPageFilter(String f) {
            _file = f;
        }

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
