/*
 * Presents a UPnP AV media server's picture content as a tree of photo categories. The server
 * constructor picks the server category titled "Pictures", or its localised name, as the backing
 * MediaCategory. Each listing call rebuilds its wrappers from that category: getPhotoFiles wraps
 * each Media in a PhotoWin and adds it to the PhotoServer cache, and getPhotoFolders wraps each
 * child MediaCategory in a new PhotoCategoryUPnPAV whose parent is this one and registers it with
 * the server. Counts, lookups and searches all go through these two helpers, checking this
 * category's photos first and then recursing into the freshly built sub-categories.
 */
package cyranex.photo.win;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoCategoryComparator;
import cyranex.photo.PhotoComparator;
import cyranex.photo.PhotoFilter;
import cyranex.photo.PhotoServer;

public class PhotoCategoryUPnPAV extends PhotoCategory {

    private static Log log = LogFactory.getLog(PhotoCategoryUPnPAV.class);    
    private PhotoFilter pFilter;
    private Map attrs;
    private PhotoServer server;
    private MediaServer _mediaServer;
    private File absoluteFile; // Directory path
    private PhotoCategoryUPnPAV parentCat; // null means no parent
    private MediaCategory mediaCat;
    private PhotoWin firstPhoto;
    /**
     * Every photo list this class returns is sorted with this comparator, except getFirstPhoto and
     * getRandomPhotos.
     */
    private PhotoComparator pComparator = new PhotoComparator(); 
    private boolean isshowphotoonly = false;
    private boolean isiphoto = false;
    /**
     * Stays "Pictures" unless the localised message can be read and decoded.
     */
    private String picturesName = "Pictures";
    private long lastModified = 0;
    private long lastModified1 = 0;    
    private HashMap photoHsmp = new HashMap();
    private HashMap photoCatHsmp = new HashMap();
    
    /**
     * Fills in placeholder attributes. mediaCat and server stay null, so an instance built this
     * way lists no photos and no folders.
     */
    public PhotoCategoryUPnPAV() {
       attrs = new HashMap();
       attrs.put("name", "++");
       attrs.put("title", "++");
       attrs.put("absolutepath", "++");
       attrs.put("iswatchfolder", "false");
       attrs.put("isshortcut", "false");
       attrs.put("parentcategory", "++");
       try{
           // The message's bytes are taken as ISO-8859-1 and rebuilt in the charset named by the
           // "Encode.Type" message. Any failure, including a missing resource or an unknown
           // charset, is dropped and keeps the default.
           picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),
                                     MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
       }catch(Exception e){}
    }

    /**
     * Builds the root category: parentCat stays null and the name and title come from the media
     * server itself.
     */
    public PhotoCategoryUPnPAV(MediaServer mediaServer,PhotoServer photoServer, PhotoFilter pFilter) {
        this.pFilter = pFilter;
        this.server = photoServer;
        // Categories
        this._mediaServer = mediaServer;
        try{
            picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),
                                      MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
        }catch(Exception e){}
        // The category titled "Pictures" or the localised picturesName becomes the backing category. If none matches,
        // mediaCat stays null and the category has no photos and no folders.
        List cats = _mediaServer.getMediaCategories();
        // The break makes the first matching category in the server's list order win.
        for(int i=0,count=cats.size();i<count;i++){
            MediaCategory cat = (MediaCategory)cats.get(i);
            // The server category is matched on the literal "Pictures" or on the localised
            // picturesName.
            if("Pictures".equals(cat.getTitle()) || picturesName.equals(cat.getTitle())){
                mediaCat = cat;
                break;
            }
        }        
        // No "absolutepath" key is stored, unlike the no-argument constructor.
        attrs = new HashMap();
        attrs.put("name", _mediaServer.getID());
        attrs.put("title", _mediaServer.getName());
        attrs.put("iswatchfolder", "false");
        attrs.put("isshortcut", "false");
        attrs.put("parentcategory", "");
    }

    /**
     * Builds a child category for one server folder. If mediaCat is null, getID throws after attrs
     * has been created, the exception is dropped, and attrs stays empty, so getName and getTitle
     * return null.
     */
    public PhotoCategoryUPnPAV(PhotoFilter pFilter, MediaCategory mediaCat, PhotoCategoryUPnPAV parentCat, PhotoServer server) {
        try{
            this.pFilter = pFilter;
            this.parentCat = parentCat;
            this.server = server;
            this.mediaCat = mediaCat;
            attrs = new HashMap();
            attrs.put("name", mediaCat.getID());
            attrs.put("title", mediaCat.getTitle());
            attrs.put("iswatchfolder", "false");
            attrs.put("isshortcut", "false");
            attrs.put("parentcategory", "");        
        }catch(Exception e){}
        try{
           picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),
                                     MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
        }catch(Exception e){}
    }
    
    
    public void setShowPhotoOnly(boolean isshowphotoonly)
    {
        this.isshowphotoonly = isshowphotoonly;
    }    
    
    @Override
    public boolean isShowPhotoOnly()
    {
        return isshowphotoonly;
    }

    @Override
    public void setiPhoto(boolean isiphoto)
    {
        this.isiphoto = isiphoto;
    }    
    
    @Override
    public boolean isiPhoto()
    {
        return isiphoto;
    }    
    
    public boolean isShortcut() {
        return false;
    }

    public boolean isUPnPAVFolder() {
        return true;
    }

    public boolean isNetworkFolder() {
        return true;
    }

    public boolean isWatchFolder() {
        return false;
    }

    /**
     * Counts by building the whole folder list, which also registers every folder with the server.
     */
    public int getCategoryCount() {
        return getPhotoCategories().size();
    }

    public void setName(String value) {
        try{
            attrs.put("name", value);
        }catch(Exception e){}
    }

    /**
     * Returns null when there is no "name" key. The catch only covers a value that is not a
     * String.
     */
    public String getName() {
        try{
            return (String)attrs.get("name");
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public String getTitle() {
        try{
            return (String)attrs.get("title");
        }catch(Exception e){
            return "";
        }
    }

    public boolean isCustomApp() {
        return false;
    }

    public String getPath() {
        return null;
    }

    public String getAbsolutePath() {
        // absoluteFile is never assigned in this class, so this call returns null.
        return this.absoluteFile == null ? null : this.absoluteFile.getAbsolutePath();
    }

    public String getURLRoot() {
        return null;
    }

    /**
     * None of the constructors puts an "interval" key, so this returns null unless something else
     * fills it.
     */
    public String getInterval() {
        try{
            return (String)attrs.get("interval");
        }catch(Exception e){
            return "";
        }
    }

    public String getPlayList() {
        String name = getName();
        // Drops the five-character "_tmp_" prefix before asking the server, so "_tmp_abc" looks up
        // the play list of "abc".
        if (name.startsWith("_tmp_")) {
            return server.getPlayList(name.substring(5));
        } else {
            return server.getPlayList(name);
        }
    }

    // Background Music
    public List getBackgroundMusics() {
        return null;
    }

    public Photo getPhoto(String id) {
        return findPhotoByID(id);
    }

    public Photo getFirstPhoto() {
        // Takes the first media in server order, unsorted. An empty list makes get(0) throw, which
        // turns into a null result.
        try {
            return(PhotoWin) getPhotoFiles().get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public List getPhotos() {
        // If getPhotoFiles throws, the empty list is returned. If only the sort fails, the
        // unsorted list is returned.
        List photos = new ArrayList();
        try{
            photos=getPhotoFiles();
            Collections.sort(photos, pComparator);
        }catch(Exception e){
            if (log.isErrorEnabled()) {
                log.error("[getPhotos()]",e);
            }
        }        
        return photos;
    }

    public List getPhotos(boolean recursive){
        List lstPhoto = new ArrayList();
        try {
            lstPhoto.addAll(getPhotos());
            // Sub-categories whose name starts with "_tmp_" are left out of the recursion. An
            // error part way through keeps the photos gathered so far.
            if (recursive) {
                List lstCat = getPhotoCategories();
                for (int i = 0,cnt=lstCat.size(); i < cnt; i++) {
                    PhotoCategory tmp = (PhotoCategory)lstCat.get(i);
                    if(!tmp.getName().startsWith("_tmp_"))
                        lstPhoto.addAll(tmp.getPhotos(recursive));
                }
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("[getAllPhotos()]",e);
            }
        }
        return lstPhoto;        
    }

    public List getSortedPhotos() {
        List photos = this.getPhotos();
        // getPhotos already sorts with the same comparator, so this second sort leaves the order
        // unchanged.
        Collections.sort(photos, pComparator);
        return photos;
    } 
    
    public List getRandomPhotos(){
        List photos = this.getPhotos();
        // The list is freshly built on each call, so shuffling it does not affect other callers.
        Collections.shuffle(photos);     
        return photos;
    }   
    
    public List getRandomPhotos(boolean recursive){
        return null;
    }

    public PhotoCategory getPhotoCategory(String id) {
        List lst = getPhotoFolders();
        PhotoCategory ag;
        // Compares each folder name to id and returns the first match. Every folder is rebuilt and
        // re-registered on each lookup.
        for(int i=0,count=lst.size();i<count;i++){
            ag = (PhotoCategory)lst.get(i);
            if(ag.getName().equals(id)){
                return ag;
            }
        }
        return null;
    }

    public List getPhotoCategories() {
        return getPhotoFolders();
    }
    
    public List getSortedPhotoCategories(){
        List lst = getPhotoCategories();
        // Sorts a newly built list, so later calls again see server order.
        Collections.sort(lst, new PhotoCategoryComparator());
        return lst;
    }

    public List getPhotoCategories(boolean recursive) {
        return null;
    }

    public PhotoCategory getPhotoCategoryParent() {
        return parentCat;
    }

    // Search
    public List findPhotos(String keywords) {
        List photos = new ArrayList();
        Set photoIDSet = new HashSet();
        String keyword;
        // A null keywords value returns an empty list.
        if(keywords != null){
        //Search Photos
        List ppPhotos = getPhotos();
        for(int i=0,cnt=ppPhotos.size();i<cnt;i++){
            PhotoWin p = (PhotoWin)ppPhotos.get(i);
            keyword = p.getTitle();
            if(keyword == null) keyword = "";
            // Matching is a case-sensitive substring test on the title, and a null title counts as
            // "". For example, "Beach" matches "Beach 2010" but not "beach".
            if(keyword.indexOf(keywords)>=0){
                keyword = p.getId();
                // Duplicate IDs are removed only among this category's own photos. Results from
                // sub-categories are appended without that check.
                if(!photoIDSet.contains(keyword)){
                    photoIDSet.add(keyword);
                    photos.add(p); //Photo
                }
            }
        }
        ppPhotos.clear();
        ppPhotos = null;
        
        //Search Categories
        List subCats = getPhotoCategories();
        PhotoCategory pc;
        for(int i=0,cnt=subCats.size();i<cnt;i++){
            pc = (PhotoCategory)subCats.get(i);
            photos.addAll(pc.findPhotos(keywords)); //Categories
        }
        
        // Sorts the combined list, so matches from different depths are interleaved by the
        // comparator.
        Collections.sort(photos, pComparator);
        }
        return photos;
    }

    public Photo findPhotoByID(String id) {
        // Checks direct photos first, then searches sub-categories depth-first and returns the
        // first photo whose ID equals id. A null id gives null.
        if(id != null){
        //Search Photos
        List photos = getPhotos();
        String _id;
        for(int i=0,cnt=photos.size();i<cnt;i++){
            PhotoWin p = (PhotoWin)photos.get(i);
            _id = p.getId();
            if(_id == null) _id = "";
            if(_id.equals(id)){
                return p; //Photo
            }
        }
        
        //Search Categories
        List subCats = getPhotoCategories();
        PhotoCategory pc;
        Photo p;
        for(int i=0,cnt=subCats.size();i<cnt;i++){
            pc = (PhotoCategory)subCats.get(i);
            p = pc.findPhotoByID(id);
            if(p!=null){
                // The ID is checked again here, so a sub-category result is returned only if its
                // own getId equals id.
                if(p.getId().equals(id)){
                    return p;
                }
            }
        }        
        }
        return null;
    }
    
    public PhotoCategory findPhotoCategoryByID(String id) {
        if(id != null){
        //Search Categories
        List subCats = getPhotoCategories();
        PhotoCategory pc;
        String _id;
        for(int i=0,cnt=subCats.size();i<cnt;i++){
            pc = (PhotoCategory)subCats.get(i);
            _id = pc.getName();
            if(_id == null) _id = "";
            // Checks direct children by exact name before descending any deeper.
            if(_id.equals(id)){
                return pc; //Category
            }
        }
        
        //Search Sub-Categories
        PhotoCategory category;
        for(int i=0,cnt=subCats.size();i<cnt;i++){
            pc = (PhotoCategory)subCats.get(i);
            // Only descends into children whose name is a prefix of id. For example, id "12_3"
            // goes into a child named "12" but not into one named "4". A child named "" is
            // searched for every id.
            if(id.startsWith(pc.getName())){
                category = pc.findPhotoCategoryByID(id);
                if(category!=null){
                    if(category.getName().equals(id)){
                        return category;
                    }
                }
            }
        }        
        }
        return null;
    }    

    // Count
    public int getPhotoCount() {
        return getPhotos().size();
    }

    public int getPhotoCategoryCount() {
        return getPhotoCategories().size();
    }

    // Operation
    public void addPhotoCategory(PhotoCategory photoCategory) {
    }

    // Utility
    private List getPhotoFiles() {
        // Without a backing category there are no photos.
        if (mediaCat == null) return new ArrayList();
        List list = mediaCat.getMedias();
        List photos = new ArrayList();
        Media m;
        Photo tmp;
        for(int i=0,count=list.size();i<count;i++){
            m = (Media)list.get(i);
                // A new PhotoWin is created and added to the server cache on every call, so
                // repeated listings register the same media again.
                tmp = new PhotoWin(m);
                photos.add(tmp);
                server.addCachedPhoto((PhotoWin)tmp);
        }
        return photos;
    }

    private List getPhotoFolders() {
        if (mediaCat == null) return new ArrayList();
        List categories = mediaCat.getMediaCategories();
        List list = new ArrayList();
        MediaCategory mc;
        PhotoCategoryUPnPAV pc;
        for(int i=0,count=categories.size();i<count;i++){
            mc = (MediaCategory)categories.get(i);
                // Each child wrapper is newly created on every call with this instance as its
                // parent, so identity is not kept between calls.
                pc = new PhotoCategoryUPnPAV(pFilter, mc, this, server);
                list.add(pc);
                server.addPhotoCategory(pc);
        }
        return list;
    }
}
