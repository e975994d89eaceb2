/*
 * Presents a folder, a Windows shortcut (.lnk) or a playlist file as a browsable music category
 * whose contents are read lazily from disk. getMusicFiles scans the folder or parses the playlist
 * into MusicUnix tracks registered with the shared MusicServerWin. getMusicFolders turns
 * subfolders, folder shortcuts and playlist files into child MusicCategoryWinWF objects. Each scan
 * is cached and reused until the folder's lastModified timestamp changes. Listing methods sort,
 * shuffle and re-index these results, recursing into children when asked. Searches either match
 * track titles in this folder tree or match global album, artist and genre names, then keep only
 * tracks under this folder.
 */
package cyranex.music.win;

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

import net.jimmc.jshortcut.JShellLink;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.Album;
import cyranex.music.Artist;
import cyranex.music.Genre;
import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicCategoryComparator;
import cyranex.music.MusicComparator;
import cyranex.music.MusicFilter;
import cyranex.music.playlist.PlaylistReader;
import cyranex.music.unix.MusicUnix;
import cyranex.myihome.util.MessageResourcesFactory;

/**
 * Each instance owns one File and builds its children on demand; children point back through
 * parentCat, so categories form a tree that mirrors the folder structure. Content is never pushed
 * in from outside; it comes only from the two scan methods and their caches.
 */
public class MusicCategoryWinWF extends MusicCategory {
    private static Log log = LogFactory.getLog(MusicCategoryWinWF.class);
	/**
	 * File filter handed to listFiles in both scans and passed on to every child; getMusicFiles
	 * also applies it to the target of each file shortcut, so a link to an unaccepted file is
	 * ignored.
	 */
	private MusicFilter mFilter;
    /**
     * String-valued attributes read by the getters: the is* flags hold "true" or "false", and name
     * is the encoded URL key. The full constructor stores the caller's map itself rather than a
     * copy.
     */
    private Map attrs;
    /**
     * Shared registry for the whole server. Tracks are looked up in it by absolute path before a
     * new one is built, and every new track is added to it. It also supplies the global album,
     * artist and genre maps that the find methods filter.
     */
    private MusicServerWin server;

    /**
     * The folder, shortcut target or playlist file this category reads. It is null only for the
     * no-argument constructor, or when the full constructor fails before assigning it;
     * getAbsolutePath turns null into an empty string.
     */
    private File absoluteFile;
    private MusicCategoryWinWF parentCat;
    
    /**
     * A single JShellLink is reused for every .lnk resolution in this instance. setFolder, setName
     * and load must run in that order before getPath, and the object keeps the last loaded link
     * between uses.
     */
    private JShellLink link = new JShellLink();
    
    /**
     * Ordering for tracks in every sorted listing and search result; mCatComparator orders child
     * categories before they are listed or recursed into.
     */
    private MusicComparator mComparator = new MusicComparator();
    private MusicCategoryComparator mCatComparator = new MusicCategoryComparator();

    /**
     * URL prefix for tracks and children. It is "music" for the no-argument constructor; otherwise
     * it is the key getMusicFolders gave this child, so URLs nest one encoded folder name per
     * level.
     */
    private String urlroot = "music";
    
    /**
     * Label used for album, artist and genre on every track this class builds, because no tags are
     * read here. The full constructor replaces it with the localized Title.Others message when
     * that lookup succeeds.
     */
    private String othersStr = "Others";
    private String encodeType;

    /**
     * Folder timestamp recorded by the last completed getMusicFiles scan. Its initial 0 makes the
     * first call scan any existing folder whose timestamp is not itself 0.
     */
    private long lastModified = 0L;
    /**
     * The same timestamp for getMusicFolders. The two caches are independent, so listing tracks
     * never refreshes the child categories, and listing children never refreshes the tracks.
     */
    private long lastModified1 = 0L;
    
    private boolean _isRoot;

   /**
    * Contents of the last scan, reused while the folder is unmodified.
    */
    private ArrayList musicHsmp = new ArrayList();
    /**
     * Child categories from the last getMusicFolders scan, keyed by encoded URL name. Returning
     * this map while the folder is unchanged keeps the same child objects, and with them each
     * child's own caches.
     */
    private HashMap musicCatHsmp = new HashMap();
    
    /**
     * Builds a blank category: every flag is "false" and name, title and path are empty.
     * findMusicCategoryByID returns one of these when nothing matches. absoluteFile and server
     * stay null, and othersStr keeps "Others".
     */
    public MusicCategoryWinWF()    {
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
     * The map argument must hold name, title, absolutepath and the is* flags, as getMusicFolders
     * supplies them. The is* getters call equals on these values directly, so a missing key throws
     * a NullPointerException.
     */
    public MusicCategoryWinWF(String urlroot, MusicFilter mFilter, Map attrs, MusicCategoryWinWF parentcategory, MusicServerWin own)    {   
        // Any exception here is swallowed and leaves later fields unset. For example, a missing
        // absolutepath makes new File(null) throw a NullPointerException before server and
        // encodeType are assigned.
        try {
            this.urlroot = urlroot; 
            this.mFilter = mFilter; 
            this.attrs = attrs;
            this.parentCat = parentcategory;

            this.absoluteFile = new File((String)attrs.get("absolutepath"));
            this.server = own;
            encodeType = MessageResourcesFactory.getMessageResources().getMessage("Encode.Type");                  
        } catch (Exception e) {
        }   
        
		try {
			// Re-decodes the message: its characters are turned back into ISO-8859-1 bytes, and
			// those bytes are decoded with the Encode.Type charset. If that fails, including when
			// the charset is null or unsupported, the error is logged and othersStr stays
			// "Others".
			othersStr = new String(MessageResourcesFactory.getMessageResources().getMessage("Title.Others").getBytes("iso-8859-1"), encodeType);
		} catch (Exception e)	{
		    if (log.isErrorEnabled()) {
		        log.error("[MusicCategoryWin()]", e);
	        }
		}                    
    }

    /**
     * Tracks come only from scanning the disk, so objects handed in here are ignored;
     * addMusicCategory likewise ignores its argument.
     */
    public void addMusic(Music obj) {
        // Do nothing
    }
    public void addMusicCategory(MusicCategory obj)    {
        // Do nothing
    }
    
    /**
     * "true" only for categories that getMusicFolders made from .asx, .wpl, .m3u or .b4s files. It
     * sends getMusicFiles to parsePlayList, and it makes getMusics keep the playlist's own order
     * instead of sorting.
     */
    public boolean isPlaylist()   {
        if (((String)attrs.get("isplaylist")).equals("true"))   {
            return true;
        } else {
            return false;
        }            
    }

    /**
     * "true" for categories reached through a folder .lnk and for playlist categories. Ordinary
     * subfolders copy their parent's value, so everything beneath a shortcut folder also reports
     * true, as do the files scanned inside it.
     */
    public boolean isShortcut()   {
        if (((String)attrs.get("isshortcut")).equals("true"))   {
            return true;
        } else {
            return false;
        }            
    }    

    /**
     * getMusicFolders sets this to "false" for every child it creates. The title searches skip any
     * child whose flag reads "true".
     */
    public boolean isWatchFolder()   {
        if (((String)attrs.get("iswatchfolder")).equals("true"))   {
            return true;
        } else {
            return false;
        }           
    }
  
	public boolean isRootWatchFolder()	{
		return _isRoot;
	}
	
	/**
	 * This category type reports false for every special source kind: UPnP AV, network, WMC and
	 * iTunes sharing.
	 */
	public boolean isUPnPAVFolder() {
	    return false;
	}
	
	public boolean isNetworkFolder(){
	    return false;
	}

	public boolean isWMC()	{
	    return false;
	}

	public boolean isiTunesSharing() {
	    return false;
	}
    
    /**
     * Counts through getMusicCategories, so the call may trigger a folder scan and builds a sorted
     * list only to take its size.
     */
    public int getCategoryCount()    {
       return getMusicCategories().size();
    }

    /**
     * The encoded URL key, for example "music/Live%20Sets". It serves as the map key, the child's
     * urlroot and the id matched by findMusicCategoryByID; getTitle gives the readable folder
     * name.
     */
    public String getName()    {
        return (String) attrs.get("name");
    }

    public String getAbsolutePath() {
        return (absoluteFile == null) ? "" : absoluteFile.getAbsolutePath();
    }

    public String getTitle()    {
        return (String)attrs.get("title");
    }

    public boolean isCustomApp() {
    	return false;
    }

	/**
	 * Always null for this class; track URLs are built from urlroot instead.
	 */
	@Override
	public String getPath() {
		return null;
	}
    
    /**
     * Delegates to findMusicByID, so a miss still returns a placeholder track rather than null.
     */
    public Music getMusic(String id)    {
       return findMusicByID(id);
    }
    
    /**
     * Lists only this folder's own tracks or the playlist's entries. Folder contents are sorted
     * with MusicComparator, while playlist entries keep their file order. Indexes 0..n-1 are then
     * written into the Music objects themselves, which the server may also hand to other listings.
     * An exception returns whatever list was reached, possibly unsorted or unindexed.
     */
    public List getMusics() {
       List musics = new ArrayList();
       
       try {
           musics = getMusicFiles(absoluteFile, urlroot);
           
           if (!isPlaylist()) {
               Collections.sort(musics, mComparator);
           }
           
           for (int i = 0, s = musics.size(); i < s; i++)   {
               ((Music) musics.get(i)).setIndex(i);
           }
       }catch (Exception e) {
           
       }
       
       return musics;
    }
    
    /**
     * With includeSubfolder, this folder's sorted tracks come first, followed by each child's
     * recursive listing with children in comparator order. The result is depth-first: root tracks,
     * then child X with its descendants, then child Y. The final loop reindexes the whole combined
     * list, overwriting the indexes the children set.
     */
    public List getMusics(boolean includeSubfolder) {
       List musics = new ArrayList();
       
       try {
           musics = getMusicFiles(absoluteFile, urlroot);
           
           if (!isPlaylist()) {
               Collections.sort(musics, mComparator);
           }
           
           if (includeSubfolder)    {
               List categories = new ArrayList();
               
               Map catMap = getMusicFolders(absoluteFile, urlroot);               
               Iterator it = catMap.values().iterator();
               while (it.hasNext()) {
                   categories.add(it.next());
               }     
               
               Collections.sort(categories, mCatComparator);     
               
               for (int i = 0, s = categories.size(); i < s; i++)   {
                   musics.addAll(((MusicCategory) categories.get(i)).getMusics(includeSubfolder));
               }
           }
           
           for (int i = 0, s = musics.size(); i < s; i++)   {
               ((Music) musics.get(i)).setIndex(i);
           }
       }catch (Exception e) {
           
       }
       
       return musics;   
    }
    
    /**
     * Sorts again with the same comparator. For a folder the order therefore matches getMusics;
     * for a playlist, comparator order replaces file order. Indexes are rewritten to match the new
     * positions.
     */
    public List getSortedMusics() {
       List list = getMusics();
       
       Collections.sort(list, mComparator);
       
       for (int i = 0, size = list.size(); i < size; i++) {
           ((Music)list.get(i)).setIndex(i);
       }
              
       return list;
    }
    
    /**
     * Shuffles only this folder's tracks. The indexes are left as getMusics set them, which are
     * the positions before the shuffle.
     */
    public List getRandomMusics() {
       List list = getMusics();
       
       Collections.shuffle(list);
       
       return list;
    }

    /**
     * Children's lists arrive already shuffled, and the combined list is shuffled once more, so
     * tracks from every level are mixed rather than grouped by folder. Children are taken in map
     * order without sorting, because the shuffle removes any order. Indexes are then reset to the
     * shuffled positions.
     */
    public List getRandomMusics(boolean includeSubfolder) {
        List musics = new ArrayList();
       
       try {
           musics = getMusicFiles(absoluteFile, urlroot);
           
           if (includeSubfolder)    {
               List categories = new ArrayList();
               
               Map catMap = getMusicFolders(absoluteFile, urlroot);               
               Iterator it = catMap.values().iterator();
               while (it.hasNext()) {
                   categories.add(it.next());
               }   
                          
               for (int i = 0, s = categories.size(); i < s; i++)   {
                   musics.addAll(((MusicCategory) categories.get(i)).getRandomMusics(includeSubfolder));
               }
           }
           
           Collections.shuffle(musics);
           
           for (int i = 0, s = musics.size(); i < s; i++)   {
               ((Music) musics.get(i)).setIndex(i);
           }
       }catch (Exception e) {
           
       }
       
       return musics;   
    }

    /**
     * Looks up a direct child by its encoded key, such as "music/Live%20Sets", not by its title,
     * and returns null if there is none. The map may be the live cache.
     */
    public MusicCategory getMusicCategory(String name) {
       return (MusicCategory) getMusicFolders(absoluteFile, urlroot).get(name);
    }
 
    /**
     * Copies the direct children into a new list sorted with MusicCategoryComparator, so callers
     * can change the list without touching the cache. An exception returns the children gathered
     * so far.
     */
    public List getMusicCategories()    {
        List categories = new ArrayList();
        
        try {
            Map catMap = getMusicFolders(absoluteFile, urlroot);              
            Iterator it = catMap.values().iterator();
            while (it.hasNext()) {
                categories.add(it.next());
            }    
            
            Collections.sort(categories, mCatComparator);
            
        } catch (Exception e)   {     
            
        }
        
        return categories;
    }
    
    /**
     * Produces the same result as getMusicCategories.
     */
    public List getSortedMusicCategories()  {
        List categories = new ArrayList();
        
        try {
            Map catMap = getMusicFolders(absoluteFile, urlroot);              
            Iterator it = catMap.values().iterator();
            while (it.hasNext()) {
                categories.add(it.next());
            }    
            
            Collections.sort(categories, mCatComparator);
            
        } catch (Exception e)   {     
            
        }
        
        return categories;
    }

    /**
     * Children of the main category are created with an empty parentcategory, so they report no
     * parent even though parentCat is set. Deeper categories return the object that created them.
     */
    public MusicCategory getMusicCategoryParent() { 
        
        if (((String)attrs.get("parentcategory")).equals("")) {
            return null;
        } else {
        	return parentCat;
        }
    }
    
    // mode: 1 = contains, 0 = starts with, 2 = ends with
    public List findAlbums(boolean ignorecase, String param, int mode) {
        // Two passes. First, every album in the server's global map whose name matches param is
        // collected; mode 1 is contains, 0 is starts with, 2 is ends with, and any other value
        // matches nothing. Second, an album is kept only if at least one of its tracks lies under
        // this folder. That test uses isUnderFolder on the track's path or, for a shortcut track,
        // on the .lnk file's path. The break stops at the first such track, so each album is added
        // once.
        List albums = new ArrayList();
        
        // A null or empty param returns an empty list instead of every album.
        if (param != null && param.length() > 0)    {
            if (ignorecase) {
                // param is lowercased once here and each album name inside the loop, so both sides
                // compare case-insensitively. Album names must be non-null, because nothing in
                // this method catches the exception.
                param = param.toLowerCase();
            }
            
            Map map = server.getAlbums();
            List matches = new ArrayList();
            
            if (mode == 1)   {
                Album anAlbum;
                String temp;
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    anAlbum = (Album)it.next();
                    temp = anAlbum.getName();                
                    if (ignorecase)	temp = temp.toLowerCase();
                    
                    if (temp.indexOf(param) >= 0) {
                        matches.add(anAlbum);
                    }
                }
            } else if (mode == 0) {                
                Album anAlbum;
                String temp;
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    anAlbum = (Album)it.next();
                    temp = anAlbum.getName();        
                    if (ignorecase)	temp = temp.toLowerCase();
                    
                    if (temp.startsWith(param)) {
                        matches.add(anAlbum);
                    }
                }
            } else if (mode == 2)   {                
                Album anAlbum;
                String temp;                
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    anAlbum = (Album)it.next();
                    temp = anAlbum.getName();        
                    if (ignorecase)	temp = temp.toLowerCase();
                    
                    if (temp.endsWith(param)) {
                        matches.add(anAlbum);
                    }
                }                
            }
            
            if (matches.size() > 0) {
            	// The folder's absolute path, for example C:\Music\Jazz, is computed once and
            	// compared against every candidate track.
            	String parentPath = this.absoluteFile.getAbsolutePath();
            	Album anAlbum;
            	
            	for (int i = 0, s = matches.size(); i < s; i++) {
            		anAlbum = (Album) matches.get(i);
            		List musics = anAlbum.getMusics();
            		
            		for (int j = 0, ss = musics.size(); j < ss; j++) {
            			Music amusic = (Music) musics.get(j);
            			
            			if (isUnderFolder(amusic.getAbsolutePath(), parentPath)) {
            				albums.add(anAlbum);
            				
            				break;
            			} else if (amusic.isShortcut())	{
            				if (isUnderFolder(amusic.getShortcutPath(), parentPath))	{
                				albums.add(anAlbum);
                				
                				break;        				
            				}
            			}
            		}
            	}
            }
        }

        return albums;
    }

    /**
     * Same two-pass matching as findAlbums, applied to the server's artist map; each artist is
     * added at most once.
     */
    public List findArtists(boolean ignorecase, String param, int mode) {
        List artists = new ArrayList();
        
        if (param != null && param.length() > 0)    {
            if (ignorecase) {
                param = param.toLowerCase();
            }
            
            Map map = server.getArtists();
            List matches = new ArrayList();
            
            if (mode == 1)   {
                Artist anArtist;
                String temp;
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    anArtist = (Artist)it.next();
                    temp = anArtist.getName();                
                    if (ignorecase)	temp = temp.toLowerCase();
                    
                    if (temp.indexOf(param) >= 0) {
                        matches.add(anArtist);
                    }
                }
            } else if (mode == 0) {                
                Artist anArtist;
                String temp;
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    anArtist = (Artist)it.next();
                    temp = anArtist.getName();        
                    if (ignorecase)	temp = temp.toLowerCase();
                    
                    if (temp.startsWith(param)) {
                        matches.add(anArtist);
                    }
                }
            } else if (mode == 2)   {                
                Artist anArtist;
                String temp;                
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    anArtist = (Artist)it.next();
                    temp = anArtist.getName();        
                    if (ignorecase)	temp = temp.toLowerCase();
                    
                    if (temp.endsWith(param)) {
                        matches.add(anArtist);
                    }
                }                
            }
            
            if (matches.size() > 0) {
            	String parentPath = this.absoluteFile.getAbsolutePath();
            	Artist anArtist;
            	
            	for (int i = 0, s = matches.size(); i < s; i++) {
            		anArtist = (Artist) matches.get(i);
            		List musics = anArtist.getMusics();
            		
            		for (int j = 0, ss = musics.size(); j < ss; j++) {
            			Music amusic = (Music) musics.get(j);
            			
            			if (isUnderFolder(amusic.getAbsolutePath(), parentPath)) {
            				artists.add(anArtist);
            				
            				break;
            			} else if (amusic.isShortcut())	{
            				if (isUnderFolder(amusic.getShortcutPath(), parentPath))	{
            					artists.add(anArtist);
                				
                				break;        				
            				}
            			}
            		}
            	}
            }
        }
        
        return artists;
    }

    /**
     * Same two-pass matching as findAlbums, applied to the server's genre map.
     */
    public List findGenres(boolean ignorecase, String param, int mode) {
        List genres = new ArrayList();
        
        if (param != null && param.length() > 0)    {
            if (ignorecase) {
                param = param.toLowerCase();
            }
            
            Map map = server.getGenres();
            List matches = new ArrayList();
            
            if (mode == 1)   {
                Genre aGenre;
                String temp;
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    aGenre = (Genre)it.next();
                    
                    temp = aGenre.getName();                
                    if (ignorecase)	temp = temp.toLowerCase();

                    if (temp.indexOf(param) >= 0) {
                        matches.add(aGenre);
                    }
                }
            } else if (mode == 0) {                
                Genre aGenre;
                String temp;
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    aGenre = (Genre)it.next();
                    
                    temp = aGenre.getName();        
                    if (ignorecase)	temp = temp.toLowerCase();

                    if (temp.startsWith(param)) {
                        matches.add(aGenre);
                    }
                }
            } else if (mode == 2)   {                
                Genre aGenre;
                String temp;                
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    aGenre = (Genre)it.next();
                    
                    temp = aGenre.getName();        
                    if (ignorecase)	temp = temp.toLowerCase();

                    if (temp.endsWith(param)) {
                        matches.add(aGenre);
                    }
                }                
            }
            
            if (matches.size() > 0) {
            	String parentPath = this.absoluteFile.getAbsolutePath();
            	Genre aGenre;
            	
            	for (int i = 0, s = matches.size(); i < s; i++) {
            		aGenre = (Genre) matches.get(i);
            		List musics = aGenre.getMusics();
            		
            		for (int j = 0, ss = musics.size(); j < ss; j++) {
            			Music amusic = (Music) musics.get(j);
            			            			
            			if (isUnderFolder(amusic.getAbsolutePath(), parentPath)) {
            				genres.add(aGenre);
            				
            				break;
            			} else if (amusic.isShortcut())	{
            				if (isUnderFolder(amusic.getShortcutPath(), parentPath))	{
            					genres.add(aGenre);
                				
                				break;        				
            				}
            			}
            		}
            	}
            }
        }
        
        return genres;
    }

    /**
     * Matches param as a case-insensitive substring of each track title in this folder, recurses
     * into every child, and sorts the combined result. A null param returns an empty list. An
     * empty param matches every track, since indexOf("") is 0.
     */
    public List findMusics(String param) {
 
       List matches = new ArrayList();
       // Holds only the ids seen in this folder's own loop, so a track returned again by a child
       // is not filtered out.
       Set temp = new HashSet();
       
       if (param != null)   {
       	param = param.toLowerCase();
       	
           List musics = getMusics();
           String name;
           
           Music amusic;
           for (int i = 0, s = musics.size(); i < s; i++) {
               amusic = (Music) musics.get(i);
               name = amusic.getTitle();         
               
               // A missing title is treated as "", so that track matches only an empty param.
               if (name == null)   {
               	   name = "";		
               }

               name = name.toLowerCase();
               if (name.indexOf(param) >= 0)  {
                   // when a file in both FileWatch and Playlist does not duplicate
                   String nameid = amusic.getId();
                   
                   if (!temp.contains(nameid))   {
                       temp.add(nameid);
                       matches.add(amusic);
                   }
               }            
           }
           // The list from getMusics is always a fresh copy, either the new scan list or a copy of
           // the cache, so clearing it leaves the cache intact.
           musics.clear();
           
           // Consider when folder contain any folder          
           List categories = getMusicCategories();
           for (int k = 0, s = categories.size(); k < s; k++) {
               matches.addAll(((MusicCategory)categories.get(k)).findMusics(param));
           }
           
	      Collections.sort(matches, mComparator);
       }                     
       
       return matches;    
    }
    
    /**
     * Works like findMusics, except that recursion skips watch-folder children and children named
     * genre, artist or album. Errors are printed rather than thrown. The first try guards the
     * title loop; the second guards recursion and sorting, so a failing child keeps the matches
     * gathered before it.
     */
    public List findMusicsByTitle(String param)   {
        List matches = new ArrayList();
        Set temp = new HashSet();
        
        if (param != null)   {
        	param = param.toLowerCase();
        	
            List musics = getMusics();
            String name;
            
            try {
                Music amusic;
                for (int i = 0, s = musics.size(); i < s; i++) {
                    amusic = (Music) musics.get(i);
                    name = amusic.getTitle();         
                    
                    if (name == null)   {
                    	name = "";		
                    }
      
                    name = name.toLowerCase();
                    if (name.indexOf(param) >= 0)  {
                        // when a file in both FileWatch and Playlist does not duplicate
                        String nameid = amusic.getId();
                        
                        if (!temp.contains(nameid))   {
                            temp.add(nameid);
                            matches.add(amusic);
                        }
                    }    
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            musics.clear();
            
            // Consider when folder contain any folder             
            List categories = getMusicCategories();
            MusicCategory anCat;
            try {
                for (int k = 0, s = categories.size(); k < s; k++) {
                    anCat = (MusicCategory) categories.get(k);
                    
                    // Skip watch folders and the genre/artist/album categories
                    if (anCat.isWatchFolder() || anCat.getName().equals("genre") || anCat.getName().equals("artist")
                    || anCat.getName().equals("album"))		continue;
                    
                    matches.addAll(((MusicCategory)categories.get(k)).findMusicsByTitle(param));
                }
                
                 Collections.sort(matches, mComparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }                     
        
        return matches;    
    }
    
    /**
     * Title search by mode: 1 is contains, 0 is starts with, 2 is ends with, and case is folded
     * only when ignorecase is set. Tracks are walked from last to first and null titles never
     * match. Recursion passes the same arguments to children, skipping watch folders and children
     * named genre, artist or album. A failing child ends the recursion loop, but the matches so
     * far are still sorted and reindexed.
     */
    public List findMusicsByTitle(boolean ignorecase, String param, int mode)   {
       List matches = new ArrayList();
       
       // A null or empty param returns an empty list, unlike findMusics where an empty param
       // matches every track.
       if (param != null && param.length() != 0)   {
       	if (ignorecase) {
           	param = param.toLowerCase();
       	}
       	        
           String name;
           
           try {
               List musics = getMusics();
               Music amusic;     
               
               if (mode == 1)   {
                   for (int i = musics.size() - 1; i >= 0; i--) {
                       amusic = (Music) musics.get(i);
                       
                       name = amusic.getTitle(); 
                       if (ignorecase && name != null) {
                           name = name.toLowerCase();
                       }
                       
                       if (name != null && name.indexOf(param) >= 0)  {
                           matches.add(amusic);
                       }
                   }
               } else if (mode == 0) {                
                   for (int i = musics.size() - 1; i >= 0; i--) {
                       amusic = (Music) musics.get(i);
                       
                       name = amusic.getTitle();         
                       
                       if (ignorecase && name != null) {
                           name = name.toLowerCase();
                       }  
                       
                       if (name != null && name.startsWith(param))  {                           
                           matches.add(amusic);
                       }
                   }
               } else if (mode == 2)   {                
                   for (int i = musics.size() - 1; i >= 0; i--) {
                       amusic = (Music) musics.get(i);
                                              
                       name = amusic.getTitle();         
                       if (ignorecase && name != null) {
                           name = name.toLowerCase();
                       }  
                       
                       if (name != null && name.endsWith(param))  {
                           matches.add(amusic);
                       }
                   }                
               }
  
               musics.clear();
               
               // Consider when folder contain any folder
               List categories = getMusicCategories();
               MusicCategory anCat;
               
               try {
                   for (int k = 0, s = categories.size(); k < s; k++) {
                       anCat = (MusicCategory) categories.get(k);
                       
                       // Skip watch folders and the genre/artist/album categories
                       if (anCat.isWatchFolder() || anCat.getName().equals("genre") || anCat.getName().equals("artist")
                       || anCat.getName().equals("album"))		continue;
                                              
                       matches.addAll(((MusicCategory)categories.get(k)).findMusicsByTitle(ignorecase, param, mode));
                   }
               } catch (Exception e) {
    			    if (log.isErrorEnabled()) {
    			        log.error("[findMusicsByTitle()]", e);
    		        }
               }
               
              Collections.sort(matches, mComparator);
               
               // Re-index the music result
               for (int index = 0, size = matches.size(); index < size; index++) {
                   ((Music)matches.get(index)).setIndex(index);
               }
               
           } catch (Exception e)   {
    		    if (log.isErrorEnabled()) {
    		        log.error("[findMusics()]", e);
    	        }               
           }
       }    
       
       return matches;
    }
    
    /**
     * Matches artist names as case-insensitive substrings, then returns every track of each
     * matching artist that lies under this folder, directly or through its .lnk path. No sort is
     * applied, so the order follows the server's map iteration and each artist's track list.
     */
    public List findMusicsByArtist(String param) {

        List matches = new ArrayList();
       
        if (param != null && param.length() > 0)    {
        	param = param.toLowerCase();
        	
            Map map = server.getArtists();
            List musics = new ArrayList();
            
            Artist anArtist;
            Iterator it = map.values().iterator();
            while (it.hasNext()) {
                anArtist = (Artist)it.next();
                
                if (anArtist.getName().toLowerCase().indexOf(param) >= 0) {
                    musics.add(anArtist);
                }
            }
            
            if (musics.size() > 0) {
            	String parentPath = this.absoluteFile.getAbsolutePath();            	
            	for (int i = 0, s = musics.size(); i < s; i++) {
            		anArtist = (Artist) musics.get(i);
            		List artistMusics = anArtist.getMusics();
            		
            		for (int j = 0, ss = artistMusics.size(); j < ss; j++) {
            			Music amusic = (Music) artistMusics.get(j);
            			            			
            			if (isUnderFolder(amusic.getAbsolutePath(), parentPath)) {
            				matches.add(amusic);
            			} else if (amusic.isShortcut())	{
            				if (isUnderFolder(amusic.getShortcutPath(), parentPath))	{
            					matches.add(amusic);
            				}
            			}
            		}
            	}
            }
        }
        
        return matches;
    }

    /**
     * Mode-based form of findMusicsByArtist: 1 is contains, 0 is starts with, 2 is ends with, and
     * case is folded only when ignorecase is set. Any other mode matches nothing. Qualifying
     * tracks are then gathered exactly as in the one-argument form.
     */
    public List findMusicsByArtist(boolean ignorecase, String param, int mode) {

        List matches = new ArrayList();
       
        if (param != null && param.length() > 0)    {
            if (ignorecase) {
                param = param.toLowerCase();
            }
            
            Map map = server.getArtists();
            List musics = new ArrayList();
            
            if (mode == 1)   {
                Artist anArtist;
                String temp;
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    anArtist = (Artist)it.next();
                    
                    temp = anArtist.getName();                
                    if (ignorecase)	temp = temp.toLowerCase();

                    if (temp.indexOf(param) >= 0) {
                        musics.add(anArtist);
                    }
                }
            } else if (mode == 0) {                
                Artist anArtist;
                String temp;
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    anArtist = (Artist)it.next();
                    
                    temp = anArtist.getName();        
                    if (ignorecase)	temp = temp.toLowerCase();

                    if (temp.startsWith(param)) {
                        musics.add(anArtist);
                    }
                }
            } else if (mode == 2)   {                
                Artist anArtist;
                String temp;                
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    anArtist = (Artist)it.next();
                    
                    temp = anArtist.getName();        
                    if (ignorecase)	temp = temp.toLowerCase();

                    if (temp.endsWith(param)) {
                        musics.add(anArtist);
                    }
                }                
            }
                        
            if (musics.size() > 0) {
            	String parentPath = this.absoluteFile.getAbsolutePath();            	
            	for (int i = 0, s = musics.size(); i < s; i++) {
            		Artist anArtist = (Artist) musics.get(i);
            		List artistMusics = anArtist.getMusics();
            		
            		for (int j = 0, ss = artistMusics.size(); j < ss; j++) {
            			Music amusic = (Music) artistMusics.get(j);
            			            			
            			if (isUnderFolder(amusic.getAbsolutePath(), parentPath)) {
            				matches.add(amusic);
            			} else if (amusic.isShortcut())	{
            				if (isUnderFolder(amusic.getShortcutPath(), parentPath))	{
            					matches.add(amusic);
            				}
            			}
            		}
            	}
            }
        }
        
        return matches;
    }
     
    /**
     * Same as findMusicsByArtist(String), applied to album names: a case-insensitive substring
     * match, then every qualifying track under this folder, unsorted.
     */
    public List findMusicsByAlbum(String param)  {

       List matches = new ArrayList();
      
        if (param != null && param.length() > 0)    {
        	param = param.toLowerCase();
        	
            Map map = server.getAlbums();
            List musics = new ArrayList();
            
            Album anAlbum;
            Iterator it = map.values().iterator();
            
            while (it.hasNext()) {
                anAlbum = (Album)it.next();
                
                if (anAlbum.getName().toLowerCase().indexOf(param) >= 0) {
                    musics.add(anAlbum);
                }
            }
            
            if (musics.size() > 0) {
            	String parentPath = this.absoluteFile.getAbsolutePath();            	
            	for (int i = 0, s = musics.size(); i < s; i++) {
            		anAlbum = (Album) musics.get(i);
            		List albumMusics = anAlbum.getMusics();
            		
            		for (int j = 0, ss = albumMusics.size(); j < ss; j++) {
            			Music amusic = (Music) albumMusics.get(j);
            			            			
            			if (isUnderFolder(amusic.getAbsolutePath(), parentPath)) {
            				matches.add(amusic);
            			} else if (amusic.isShortcut())	{
            				if (isUnderFolder(amusic.getShortcutPath(), parentPath))	{
            					matches.add(amusic);
            				}
            			}
            		}
            	}
            }
        }
        
        return matches;     
    }
    
    /**
     * Mode-based album track search with the same mode values and ignorecase rule as
     * findMusicsByArtist with a mode.
     */
    public List findMusicsByAlbum(boolean ignorecase, String param, int mode) {

        List matches = new ArrayList();
       
        if (param != null && param.length() > 0)    {
            if (ignorecase) {
                param = param.toLowerCase();
            }
            
            Map map = server.getAlbums();
            List musics = new ArrayList();
            
            if (mode == 1)   {
                Album anAlbum;
                String temp;
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    anAlbum = (Album)it.next();
                    
                    temp = anAlbum.getName();                
                    if (ignorecase)	temp = temp.toLowerCase();

                    if (temp.indexOf(param) >= 0) {
                        musics.add(anAlbum);
                    }
                }
            } else if (mode == 0) {                
                Album anAlbum;
                String temp;
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    anAlbum = (Album)it.next();
                    
                    temp = anAlbum.getName();        
                    if (ignorecase)	temp = temp.toLowerCase();

                    if (temp.startsWith(param)) {
                        musics.add(anAlbum);
                    }
                }
            } else if (mode == 2)   {                
                Album anAlbum;
                String temp;                
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    anAlbum = (Album)it.next();
                    
                    temp = anAlbum.getName();        
                    if (ignorecase)	temp = temp.toLowerCase();

                    if (temp.endsWith(param)) {
                        musics.add(anAlbum);
                    }
                }                
            }
            
            if (musics.size() > 0) {
            	String parentPath = this.absoluteFile.getAbsolutePath();            	
            	for (int i = 0, s = musics.size(); i < s; i++) {
            		Album anAlbum = (Album) musics.get(i);
            		List albumMusics = anAlbum.getMusics();
            		
            		for (int j = 0, ss = albumMusics.size(); j < ss; j++) {
            			Music amusic = (Music) albumMusics.get(j);
            			            			
            			if (isUnderFolder(amusic.getAbsolutePath(), parentPath)) {
            				matches.add(amusic);
            			} else if (amusic.isShortcut())	{
            				if (isUnderFolder(amusic.getShortcutPath(), parentPath))	{
            					matches.add(amusic);
            				}
            			}
            		}
            	}
            }
        }
        
        return matches;     
    }
    
    /**
     * Same as findMusicsByArtist(String), applied to genre names.
     */
    public List findMusicsByGenre(String param)   {

       List matches = new ArrayList();
      
        if (param != null && param.length() > 0)    {
        	param = param.toLowerCase();
        	
            Map map = server.getGenres();
            List musics = new ArrayList();
            
            Genre aGenre;
            Iterator it = map.values().iterator();
            while (it.hasNext()) {
                aGenre = (Genre)it.next();
                
                if (aGenre.getName().toLowerCase().indexOf(param) >= 0) {
                    musics.add(aGenre);
                }
            }
            
            if (musics.size() > 0) {
            	String parentPath = this.absoluteFile.getAbsolutePath();            	
            	for (int i = 0, s = musics.size(); i < s; i++) {
            		aGenre = (Genre) musics.get(i);
            		List genreMusics = aGenre.getMusics();
            		
            		for (int j = 0, ss = genreMusics.size(); j < ss; j++) {
            			Music amusic = (Music) genreMusics.get(j);
            			            			
            			if (isUnderFolder(amusic.getAbsolutePath(), parentPath)) {
            				matches.add(amusic);
            			} else if (amusic.isShortcut())	{
            				if (isUnderFolder(amusic.getShortcutPath(), parentPath))	{
            					matches.add(amusic);
            				}
            			}
            		}
            	}
            }
        }
        
        return matches;
    }

    /**
     * Mode-based genre track search with the same mode values and ignorecase rule as
     * findMusicsByArtist with a mode.
     */
    public List findMusicsByGenre(boolean ignorecase, String param, int mode) {

        List matches = new ArrayList();
       
        if (param != null && param.length() > 0)    {
            if (ignorecase) {
                param = param.toLowerCase();
            }
            
            Map map = server.getGenres();
            List musics = new ArrayList();
            
            if (mode == 1)   {
                Genre aGenre;
                String temp;
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    aGenre = (Genre)it.next();
                    
                    temp = aGenre.getName();                
                    if (ignorecase)	temp = temp.toLowerCase();

                    if (temp.indexOf(param) >= 0) {
                        musics.add(aGenre);
                    }
                }
            } else if (mode == 0) {                
                Genre aGenre;
                String temp;
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    aGenre = (Genre)it.next();
                    
                    temp = aGenre.getName();        
                    if (ignorecase)	temp = temp.toLowerCase();

                    if (temp.startsWith(param)) {
                        musics.add(aGenre);
                    }
                }
            } else if (mode == 2)   {                
                Genre aGenre;
                String temp;                
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    aGenre = (Genre)it.next();
                    
                    temp = aGenre.getName();        
                    if (ignorecase)	temp = temp.toLowerCase();

                    if (temp.endsWith(param)) {
                        musics.add(aGenre);
                    }
                }                
            }
            
            if (musics.size() > 0) {
            	String parentPath = this.absoluteFile.getAbsolutePath();            	
            	for (int i = 0, s = musics.size(); i < s; i++) {
            		Genre aGenre = (Genre) musics.get(i);
            		List genreMusics = aGenre.getMusics();
            		
            		for (int j = 0, ss = genreMusics.size(); j < ss; j++) {
            			Music amusic = (Music) genreMusics.get(j);
            			            			
            			if (isUnderFolder(amusic.getAbsolutePath(), parentPath)) {
            				matches.add(amusic);
            			} else if (amusic.isShortcut())	{
            				if (isUnderFolder(amusic.getShortcutPath(), parentPath))	{
            					matches.add(amusic);
            				}
            			}
            		}
            	}
            }
        }
        
        return matches;
    }
   
   /**
    * Resolves an id in this order: the server's registry, then this folder's own tracks by exact
    * id, then each child except those named genre, artist or album. When nothing matches,
    * including a null id or any exception, a placeholder MusicUnix is returned, so the result is
    * never null.
    */
   public Music findMusicByID(String id) {
       try {
           if (id == null) {
            
           } else  {
               // Checking the server first means a registered track is found without scanning any
               // folder.
               Music music = server.getMusic(id);
               if (music != null) {
                   return music;
               }
               
               List musics = getMusics();
               String temp;
               Music amusic;
               
               for (int i = 0, s = musics.size(); i < s; i++)   {
                   amusic = (Music) musics.get(i);
                   temp = amusic.getId();         
                   
                   if (temp == null)   {
                       temp = "";
                   }
                   
                   // The prefix branch compares the first two characters of the track id with id,
                   // and either way the loop moves on. A track id shorter than two characters
                   // makes substring throw, which ends the search and yields the placeholder.
                   if (temp.equals(id)) {                    
                       return amusic;   
                   } else if (id.startsWith(temp.substring(0, 2))) {
                        
                   } else {
                       continue;               
                   }
               }
               musics.clear();  
               
               // Consider when folder contain any folder             
               List categories = getMusicCategories();
               
               MusicCategory anCat;
               for (int k = 0, s = categories.size(); k < s; k++) {
                   anCat = (MusicCategory) categories.get(k);
                   if (anCat.getName().equals("genre") || anCat.getName().equals("artist")
                   || anCat.getName().equals("album"))    continue;   
                   
                   amusic = anCat.findMusicByID(id);
                   
                   // Children also return a placeholder on a miss rather than null, so a result is
                   // accepted only when its id equals the requested one.
                   if ((amusic != null) && amusic.getId().equals(id)) {
                       return amusic;
                   }                        
               }               
           }
       } catch (Exception e) {
        
       }
   
       // The placeholder has a blank identity and path, with the same fixed album, artist and
       // genre values that scanned files receive.
       HashMap att = new HashMap();
       att.put("name", "");
       att.put("nameid", "");
       att.put("musicid", "");
       att.put("title", "");
       att.put("extension", "");
       att.put("path", "");
       att.put("absolutepath", "");
       att.put("isshortcut", "");   
       att.put("parentcategory", "");   
       att.put("albumname", othersStr);     
       att.put("albumid", "--");
       att.put("artist", "--");
       att.put("artistName", othersStr); 
       att.put("year", "");   
       att.put("genre", othersStr);
       att.put("genreid", "126");       
       
       return new MusicUnix(att, server);
   }   
   
   /**
    * Flattens the tree in pre-order: each child is followed by all of its descendants before the
    * next child, giving [A, A/1, A/2, B]. Every level triggers or reuses its own folder scan.
    */
   public List getAllMusicCategories()   {
       ArrayList all = new ArrayList();

       List categories = getMusicCategories();
       MusicCategory anCat;
       
       for (int k = 0, s = categories.size(); k < s; k++) {
           anCat = (MusicCategory) categories.get(k);
           
           all.add(anCat);       
           all.addAll(anCat.getAllMusicCategories());          
       }       
         
       return all;          
   }
      
   /**
    * Looks for a category whose encoded name equals id: first among the direct children, then by
    * descending into the right branch. If nothing matches, or id is null, a blank category is
    * returned instead of null; its name is "" and its absoluteFile is null.
    */
   public MusicCategory findMusicCategoryByID(String id)  {
       if (id != null) {
           List categories = getMusicCategories();
           String temp;
           MusicCategory amusic;

           // First pass: exact match against the direct children's keys, such as "music/Jazz". A
           // null name is compared as "".
           for (MusicCategory aCategory : (List<MusicCategory>) categories) {
               temp = aCategory.getName();         
               
               if (temp == null)   {
               	temp = "";
               }
               
               if (temp.equals(id)) {
                   return aCategory;   
               }
           }    
           
           MusicCategory anCat;
           for (int i = 0, size = categories.size(); i < size; i++)   {
               anCat = (MusicCategory) categories.get(i);
               
               // A child's key is a prefix of all its descendants' keys, so only a child whose
               // name starts the id can contain it. For example, id "music/A/B" descends into
               // "music/A".
               if (id.startsWith(anCat.getName())) {
                   amusic = anCat.findMusicCategoryByID(id);
                   
                   if (amusic != null) {
                       // The result is accepted only when its name equals id. This rejects the
                       // blank fallback category and prefix hits such as child "music/A" for id
                       // "music/AB". The search is then run a second time to produce the returned
                       // object.
                       if (amusic.getName().equals(id))	return anCat.findMusicCategoryByID(id);
                   }                        
               }            
           } 
       }
       
      // Never null: callers get a blank category that has no children once scanned.
      return new MusicCategoryWinWF();
    }  

    /**
     * Scans dir only when it exists and its timestamp differs from the last completed scan. For a
     * directory, each visible entry accepted by mFilter becomes a track if it is a .lnk that
     * resolves to an accepted visible file, or an ordinary non-playlist file. A playlist file is
     * handed to parsePlayList according to its extension. Tracks the server already knows by path
     * are reused instead of rebuilt.
     */
    private ArrayList getMusicFiles(File dir, String parent)   {
        ArrayList  list = new ArrayList();
        
        try {
            if (dir.exists() && dir.lastModified() != lastModified) {
                // The timestamp is recorded only after the scan, so a scan that throws is
                // retried on the next call.
                long scanModified = dir.lastModified();
                
            	if (dir.isDirectory()) {    
            	    String name, nameurl, hash, temp;    

            		File[] pathnames = dir.listFiles(mFilter);    		
            		for (int i = 0, s = pathnames.length; i < s; i++)	{    		
            		    File file = pathnames[i];
            		    
            		    String fullPath = "";
            		    // ignore hidden dir / files
            		    if(file.isHidden()) continue;
            		    
            		    // Lowercased only for the extension tests; the original-case path is used
            		    // for lookups and attributes.
            		    fullPath = file.getAbsolutePath().toLowerCase();
            		    if (file.isFile() && fullPath.endsWith(".lnk")) {
            		        try {
                		        name = file.getName();
                		        // Removes the extension case-insensitively, so "Song.LNK" becomes
                		        // "Song"; JShellLink takes the folder and the base name
                		        // separately.
                		        name = name.substring(0, name.toLowerCase().lastIndexOf(".lnk"));
                		        link.setFolder(file.getParent());
                		        link.setName(name);
                		        // load reads the link and getPath then gives its target. A link
                		        // that cannot be read throws, is printed, and skips only this
                		        // entry.
                		        link.load();
                		        File test1 = new File(link.getPath());
                		        
                		        // Only links to visible files that pass mFilter become tracks.
                		        // Links to folders are turned into categories by getMusicFolders
                		        // instead.
                		        if (test1.isFile() && !(test1.isHidden()) && mFilter.accept(test1)) {
                		        	// The lookup uses the .lnk file's own path, and the target's
                		        	// path goes into absolutepath.
                		        	Music music = server.getMusic(file.getAbsolutePath());
                		        	
                		        	if (music == null) {
                		                nameurl = "";
                		                
                		                try {
                		                    // URLEncoder writes spaces as '+', and the loop
                		                    // rewrites each one as %20 for URL paths: "My
                		                    // Song.mp3" becomes "My+Song.mp3", then
                		                    // "My%20Song.mp3". A literal plus in a name is already
                		                    // encoded as "%2B" and is left alone.
                		                    nameurl = URLEncoder.encode(test1.getName(), "UTF-8");    
                                            
                		                    String temp2 = "";
                		                    for (int x = 0, z = nameurl.length(); x < z; x++)    {    
                		                        if (nameurl.charAt(x) == '+') {
                		                           temp2 = temp2 + "%20";
            		                            }
            		                            else
            		                            {
            		                               	temp2 = temp2 + nameurl.charAt(x);        
            		                            }
        		                            }
                			                nameurl = temp2;    
                		                } catch (Exception e) {
                		                    e.printStackTrace();
                		                }
                		                
            		                	// parent is always prefixed here, even when empty, and the
            		                	// URL uses the target's file name rather than the link's.
            		                	String path = parent + "/" + nameurl;
                		                int lastDot = test1.getName().lastIndexOf('.');
                		                int lastDot2 = file.getName().lastIndexOf('.');
                		                // The title comes from the link's own name. "Song.mp3.lnk"
                		                // gives name "Song.mp3" and extension "mp3" from the
                		                // target, and the check below trims the name to "Song".
                		                // "Best Take.lnk" pointing to "take3.flac" keeps the title
                		                // "Best Take" with extension "flac".
                		                name = file.getName().substring(0, lastDot2);
                		                String extendName = test1.getName().substring(lastDot + 1);
                		                
                		                // drop a target extension left in the shortcut name
                		                int lastDot3 = name.lastIndexOf('.');
                		                // Requiring lastDot3 > 0 keeps a name such as ".mp3" from
                		                // being cut down to an empty title.
                		                if (lastDot3 > 0) {
                		                    if (extendName.equals(name.substring(lastDot3 + 1))) {
                		                        name = name.substring(0, lastDot3);
                		                    }
                		                }
                		                
                		                // String.hashCode of the .lnk path gives the same value
                		                // for the same path across scans and runs. Different paths
                		                // can share a value.
                		                hash = String.valueOf(file.getAbsolutePath().hashCode());
                		                
                		                // No tags are read: album, artist and genre use othersStr
                		                // with fixed ids, year is blank, and shortcutpath records
                		                // the .lnk file.
                		                HashMap att = new HashMap();
                                        att.put("name", hash);
                                        att.put("nameid", file.getAbsolutePath());  
                                        att.put("musicid", hash); 
                                        att.put("title", name); 
                                        att.put("extension", extendName);                                       
                                        att.put("path", path); 
                                        att.put("absolutepath", test1.getAbsolutePath());
                                        att.put("shortcutpath", file.getAbsolutePath());
                                        att.put("isshortcut", "true");  
                                        att.put("parentcategory", getName());         
                                        att.put("albumname", othersStr);     
                                        att.put("albumid", "--");
                                        att.put("artist", "--");
                                        att.put("artistName", othersStr);
                                        att.put("year", "");
                                        att.put("genre", othersStr); 
                                        att.put("genreid", "126");     
                                        att.put("iswfmusic", "true");   
                                        
                                        music = new MusicUnix(att, server);   
                                        // The track is registered with the server; the lookup
                                        // above is how later scans reuse it instead of building
                                        // another.
                                        server.addMusic(music);
            		                }
            		                
                	                list.add(music);  
                		        } 
            		        }
                		    catch (Exception e) {
                		       e.printStackTrace();
                		    }
                		} else if (file.isFile() &&  !(fullPath.endsWith(".wpl")) && !(fullPath.endsWith(".asx"))
                    		&& !(fullPath.endsWith(".b4s")) && !(fullPath.endsWith(".m3u")))	{
                        
                		    Music music = server.getMusic(file.getAbsolutePath());
                            
            		        if (music == null) {
                                nameurl = "";
                           
                            	try	{
                            	    nameurl = URLEncoder.encode(file.getName(), "UTF-8");    
                        
                            	    temp = "";
                            	    for (int x = 0, z = nameurl.length(); x < z; x++)    {    
                            	        if (nameurl.charAt(x) == '+') {
                            	            temp = temp + "%20";
                         	            }
                         	            else
                         	            {
                        	               	temp = temp + nameurl.charAt(x);        
                        	            }
                    	            }
                		            nameurl = temp;    
                                } catch (Exception e) {
            				        if (log.isErrorEnabled()) {
            				            log.error("[getMusicFile]", e);
            			            }
                                }
                                
                                // With an empty parent the URL is just the encoded file name.
                                // Otherwise parent "music/Jazz" gives "music/Jazz/My%20Song.mp3".
                                if (!parent.equals(""))	{
                		            nameurl = parent + "/" + nameurl; 
                		        }      
                		        
                		        // Splits at the last dot: "Live.Set.mp3" gives title "Live.Set"
                		        // and extension "mp3".
                		        int lastDot = file.getName().lastIndexOf('.');
                		        name = file.getName().substring(0, lastDot);
                		        String extendName = file.getName().substring(lastDot + 1);
                		        
                		        hash = String.valueOf(file.getAbsolutePath().hashCode());
                		
                		        HashMap att = new HashMap();
                                att.put("name", hash);
                                att.put("nameid", file.getAbsolutePath());  
                                att.put("musicid", hash); 
                                att.put("title", name); 
                                att.put("extension", extendName);
                                att.put("path", nameurl);    
                                att.put("absolutepath", file.getAbsolutePath());
                                // Copies this category's own shortcut flag, so files inside a
                                // folder reached through a .lnk are marked as shortcuts too.
                                att.put("isshortcut", String.valueOf(isShortcut()));  
                                att.put("parentcategory", getName());      
                                
                                att.put("albumname", othersStr);     
                                att.put("albumid", "--");
                                att.put("artist", "--");
                                att.put("artistName", othersStr);
                                att.put("year", "");
                                att.put("genre", othersStr); 
                                att.put("genreid", "126");                                  
                                att.put("iswfmusic", "true");   
                                     
                                music = new MusicUnix(att, server);   
                                server.addMusic(music);
                            }
                            
                            list.add(music);       
                        }                
                    }
                } else if (isPlaylist()) {
            		String fullPath = dir.getAbsolutePath().toLowerCase();
            		
            		// playlist reader type by file extension
            		if (fullPath.endsWith(".wpl")) {    		
            			list = parsePlayList(3, urlroot);
            		} else if (fullPath.endsWith(".m3u"))	{
            			list = parsePlayList(2, urlroot);
            		} else if (fullPath.endsWith(".b4s"))	{
            			list = parsePlayList(1, urlroot);
            		} else if (fullPath.endsWith(".asx"))	{
            			list = parsePlayList(0, urlroot);
            		}
            	}

                // The cache is replaced, not merged. It keeps its own copy of the references, so
                // callers that sort or clear the returned list do not change it.
                musicHsmp.clear();
                musicHsmp.addAll(list);
                lastModified = scanModified;
            	
            	return list;
    	    } else {
    	        // For an unchanged folder, callers get a fresh copy of the cached list that they
    	        // may sort, shuffle or clear. A missing folder returns an empty list but keeps the
    	        // cache and the timestamp.
    	        if (dir.exists()) {
                    return new ArrayList(musicHsmp);
                } else {
                    return list;
                }
    	    }
        	
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return list;
    }

    /**
     * Builds this category's children keyed by encoded URL name: visible subfolders, .lnk
     * shortcuts to visible folders, and .asx, .wpl, .m3u and .b4s files. Each child gets this
     * object as parent, the same filter and server, and its key as both name and urlroot. It is
     * cached like getMusicFiles, but the cached map itself is returned, including when dir does
     * not exist.
     */
    private Map getMusicFolders(File dir, String parent)    {
        String temp;

        Map map = new HashMap();       

        try {
            if (dir.exists() && dir.lastModified() != lastModified1) {
                long scanModified = dir.lastModified();
               
	            // A playlist category's file is not a directory, so it stores an empty map of
	            // children.
	            if (dir.isDirectory()) {    
	                String nameurl;
	                
	                File[] pathnames = dir.listFiles(mFilter);   
    
	                for (int i = 0, s = pathnames.length; i < s; i++)	{ 
	                    File file = pathnames[i];
	                    String fullPath = "";
	                    
	                    // ignore hidden files
	                    if(file.isHidden()) continue;
	                    
	                    // A folder "Live Sets" under urlroot "music" yields key and name
	                    // "music/Live%20Sets" and title "Live Sets". Its own children build on
	                    // that key, for example "music/Live%20Sets/Disc%201".
	                    if (file.isDirectory()) {
	                        temp = file.getName();
	                        
	                        nameurl = temp;
	                        
	                        try {
	                            nameurl = URLEncoder.encode(nameurl, "UTF-8");    
	                            
	                            String temp2 = "";
	                            for (int x = 0, z = nameurl.length(); x < z; x++)    {    
	                                if (nameurl.charAt(x) == '+') {
	                                   temp2 = temp2 + "%20";
                                    }
                                    else
                                    {
                                       	temp2 = temp2 + nameurl.charAt(x);        
                                    }
                                }
	                            nameurl = temp2;    
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                        
	                        nameurl = parent + "/" + nameurl; 
	                        
	                        HashMap att = new HashMap();
	                        att.put("name", nameurl);
	                        att.put("title", temp);  
	                        att.put("absolutepath", file.getAbsolutePath());  
	                        att.put("isplaylist", "false");    
	                        att.put("iswatchfolder", "false");    
	                        att.put("isshortcut", String.valueOf(isShortcut()));  
	                        
	                        // Children of the category whose name matches server.mainmusiccat get
	                        // an empty parentcategory, which makes getMusicCategoryParent report
	                        // no parent for them.
	                        if (server.mainmusiccat.getName().equals(this.getName()))  {
	                            att.put("parentcategory", "");       
                           
	                        } else {
	                            att.put("parentcategory", this.getName());   
	                        }                          
	                        // A new child object is made on every scan, so after this folder
	                        // changes each child is rebuilt and starts with empty caches.
	                        map.put(nameurl, new MusicCategoryWinWF(nameurl, mFilter, att, this, server));                                                    
	                    } else {
		                    String lowerCase = file.getAbsolutePath().toLowerCase();
		                    // Among non-folder entries, .lnk files are resolved to see whether
		                    // they point to folders, playlist files become playlist categories,
		                    // and all other files are left to getMusicFiles.
		                    if (lowerCase.endsWith(".lnk"))  {
		                        // Any failure while resolving the link skips this entry without
		                        // logging.
		                        try {
            		                temp = file.getName();
            		                temp = temp.substring(0, temp.toLowerCase().lastIndexOf(".lnk"));
            		                link.setFolder(file.getParent());
            		                link.setName(temp);
            		                link.load();
            		                File test1 = new File(link.getPath());
            		                
            		                // Only shortcuts to visible folders become categories;
            		                // shortcuts to files become tracks in getMusicFiles.
            		                if (test1.isDirectory() && !(test1.isHidden())) {
             	                        nameurl = file.getName();
             	                    
                    	                try {
                                            nameurl = URLEncoder.encode(nameurl, "UTF-8");    
                                            
                    					    String temp2 = "";
                    					    for (int x = 0, z = nameurl.length(); x < z; x++)    {    
                    					        if (nameurl.charAt(x) == '+') 
                    					        {
                    					           temp2 = temp2 + "%20";
                    				            }
                    				            else
                    				            {
                    				               	temp2 = temp2 + nameurl.charAt(x);        
                    				            }
                                        }
                    					nameurl = temp2;    
                    			    } catch (Exception e) {
                    			        e.printStackTrace();
                    			    }
        	                    
                    	            // The key keeps the .lnk suffix, as in "music/Jazz.lnk", while
                    	            // the title drops it ("Jazz") and absolutepath holds the
                    	            // link's target folder.
                    	            nameurl = parent + "/" + nameurl; 
                    	            HashMap att = new HashMap();
                    	            att.put("name", nameurl);
                    	            att.put("title", temp);  
                    	            att.put("absolutepath", test1.getAbsolutePath());  
                    	            att.put("isplaylist", "false");    
                    	            att.put("iswatchfolder", "false");    
                    	            att.put("isshortcut", "true");    
                    	            
                    	            if (server.mainmusiccat.getName().equals(this.getName()))  {
                    	                att.put("parentcategory", "");       
                           
                    	            } else {
                    	    	        att.put("parentcategory", this.getName());   
                    	            }
                    	            	
                    	            map.put(nameurl, new MusicCategoryWinWF(nameurl, mFilter, att, this, server));      
		                        }        
            	            }
            	            catch (Exception e) {
            	            }
            	        } else if (lowerCase.endsWith(".asx") || lowerCase.endsWith(".wpl")
		                    || lowerCase.endsWith(".m3u") || lowerCase.endsWith(".b4s")) {
                            
                    	    // A playlist's title drops the extension, so "Road Trip.m3u" shows as
                    	    // "Road Trip", while its key keeps it: "music/Road%20Trip.m3u".
                    	    temp = file.getName();
                    	    // For show in categories list
                    	    temp = temp.substring(0, temp.lastIndexOf("."));
                    	    
         	                nameurl = file.getName();
                                
            			    try {
                                nameurl = URLEncoder.encode(nameurl, "UTF-8");    
                                
            					String temp2 = "";
            					for (int x = 0, z = nameurl.length(); x < z; x++)    {    
            					    if (nameurl.charAt(x) == '+') {
            					       temp2 = temp2 + "%20";
                                    }
                                    else
                                    {
                                       	temp2 = temp2 + nameurl.charAt(x);        
                                    }
                                }
            					nameurl = temp2;    
            			    } catch (Exception e) {
            			        e.printStackTrace();
            			    }
                                    
            	            nameurl = parent + "/" + nameurl; 
            	            HashMap att = new HashMap();
            	            att.put("name", nameurl);
            	            att.put("title", temp);  
            	            att.put("absolutepath", file.getAbsolutePath());
            	            // Marked as a playlist so that the child's getMusicFiles parses the
            	            // file; it is also flagged as a shortcut.
            	            att.put("isplaylist", "true");    
            	            att.put("iswatchfolder", "false");    
            	            att.put("isshortcut", "true");    	 
            	            
            	            if (server.mainmusiccat.getName().equals(this.getName()))  {
            	                att.put("parentcategory", "");       
                       
            	            } else {
            	                att.put("parentcategory", this.getName());   
            	            }
            	            
            	            map.put(nameurl, new MusicCategoryWinWF(nameurl, mFilter, att, this, server));
    		            }
    	            }
	            }                
	        }

    	    // Reached only after a complete scan. An exception skips this step and leaves the old
    	    // map and timestamp, so the next call tries again.
    	    musicCatHsmp.clear();
    	    musicCatHsmp.putAll(map);
    	    lastModified1 = scanModified;
    	    
            return map;
        } else {
            // Returns the cache itself, not a copy. getMusicCategory reads it directly, while the
            // list builders copy its values.
            return musicCatHsmp;
        }        
	    
	} catch (Exception e) {
	    if (log.isErrorEnabled()) {
	        log.error("[getMusicFolders(File dir, String parent)]", e);
        }	    
	}

    // Reached only after an exception: it returns the entries gathered before the failure, and
    // they are not cached.
    return map;   
	}
    
    /**
     * Reads the playlist with the PlaylistReader for type (getMusicFiles passes 0 for asx, 1 for
     * b4s, 2 for m3u, 3 for wpl) and returns one track per listed path, in listed order. Entries
     * the server already knows by absolute path are reused. New ones record the playlist file as
     * shortcutpath and set isplaylistmusic. Duplicates are not removed.
     */
    private ArrayList parsePlayList(int type, String parent) {
      PlaylistReader pr = PlaylistReader.getInstance(type);
      // setFile and then read must both run before getMusicsPath returns the listed paths.
      pr.setFile(absoluteFile);
      pr.read();
      
      ArrayList musics = new ArrayList();
      File absfile1;
      List uriList = pr.getMusicsPath();      
      Music amusic;

      for (int i = 0, s = uriList.size(); i < s;) {
        // A relative entry is resolved by File.getAbsolutePath against the process's working
        // directory, not against the playlist's folder.
        absfile1 = new File((String) uriList.get(i));
        amusic = server.getMusic(absfile1.getAbsolutePath());
        
        if (amusic == null) {
            String nameurl = "";
          
            try {
                nameurl = URLEncoder.encode(absfile1.getName(), "UTF-8");    
                
            	String temp2 = "";
            	for (int x = 0, z = nameurl.length(); x < z; x++)    {    
            	    if (nameurl.charAt(x) == '+') {
            	       temp2 = temp2 + "%20";
                    }
                    else
                    {
                       	temp2 = temp2 + nameurl.charAt(x);        
                    }
                }
            	nameurl = temp2;    
            } catch (Exception e) {
    		    if (log.isErrorEnabled()) {
    		        log.error("[parsePlayList]", e);
                }
            }
            
            // Uses the same URL rule as ordinary files: parent is prefixed only when it is
            // non-empty.
            if (!parent.equals(""))	{
	            nameurl = parent + "/" + nameurl; 
	        }  

            int lastDot = absfile1.getName().lastIndexOf('.');
            // A listed name without a dot (a stream's address) is the title, with no extension.
            String name = lastDot < 0 ? absfile1.getName() : absfile1.getName().substring(0, lastDot);
            String extendName = lastDot < 0 ? "" : absfile1.getName().substring(lastDot + 1);
        
            // The id is the hash of the resolved absolute path, as for folder files. A playlist
            // entry and a scanned file at the same path therefore get the same name and musicid.
            String hash = String.valueOf(absfile1.getAbsolutePath().hashCode());
        
            HashMap att = new HashMap();
            att.put("name", hash);
            att.put("nameid", absfile1.getAbsolutePath());
            att.put("musicid", hash); 
            att.put("title", name); 
            att.put("extension", extendName);           
        
            att.put("path", nameurl); 
            att.put("absolutepath", absfile1.getAbsolutePath());
            att.put("shortcutpath", absoluteFile.getAbsolutePath());
            
            att.put("isshortcut", "true");
            att.put("isplaylistmusic", "true");
        
            att.put("parentcategory", getName());
            
            att.put("albumname", othersStr);     
            att.put("albumid", "--");
            att.put("artist", "--");
            att.put("artistName", othersStr);     
            att.put("year", "");
            att.put("genre", othersStr); 
            att.put("genreid", "126"); 
            
            att.put("iswfmusic", "true");   
            
            amusic = new MusicUnix(att, server);
            
            server.addMusic(amusic);
        }
        
        // Added whether it was reused from the server or newly built.
        musics.add(amusic);
        
        i++;
      }
      
      return musics;
    }
   
    /**
     * Filename filter for page files. With no name given, it accepts exactly "index.htm" and
     * "index-1280x720.htm"; with a name, it accepts only that exact, case-sensitive name. As a
     * non-static inner class, each instance needs an enclosing MusicCategoryWinWF.
     */
    class CustomPageFilter implements FilenameFilter {
        String _file;
        
        public CustomPageFilter() {
        	
        }
        
        public CustomPageFilter(String filename) {
            this._file = filename;
        }
        
        public boolean accept(File dir, String name) {
        	if (this._file == null) {
        	    if (name.equals("index.htm") || name.equals("index-1280x720.htm"))   {
                    return true;
        	    } else {
        	        return false;
        	    }
        	} else {
        	    if (name.equals(this._file)) {
        	        return true;
        	    } else {
        	        return false;
        	    }
        	}        	
        }        
    }
}
