/*
 * Presents one directory on disk, or one playlist file in it, as a browsable music category whose
 * children are its subdirectories and playlist files, each wrapped in a new instance of the same
 * class. Files are scanned lazily: getMusicFiles and getMusicFolders rescan only when the file's
 * modification time differs from the one stored at the last scan, and otherwise serve cached
 * results. Each Music object is looked up on the shared server by absolute path, or built with
 * placeholder album, artist and genre values and registered there, so all categories share one
 * object per path. The album, artist and genre searches query the server's indexes and keep only
 * entries that lie under this folder or come from a playlist under it. The title and id searches
 * instead walk the category tree recursively through getMusics and getMusicCategories.
 */
package cyranex.music.unix;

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

import cyranex.music.Album;
import cyranex.music.Artist;
import cyranex.music.Genre;
import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicCategoryComparator;
import cyranex.music.MusicComparator;
import cyranex.music.MusicFilter;
import cyranex.music.playlist.PlaylistReader;
import cyranex.myihome.util.MessageResourcesFactory;

/**
 * Each instance holds its identity in the attrs map. Its content comes only from disk scans, and
 * children are rebuilt whenever the folder scan runs again.
 */
public class MusicCategoryUnixWF extends MusicCategory {

	private static Log log = LogFactory.getLog(MusicCategoryUnixWF.class);

	/**
	 * Passed to listFiles in both scans and handed unchanged to every child category, so one
	 * filter applies to the whole tree.
	 */
	private MusicFilter mFilter;
	/**
	 * String-valued entries read by the getters; the is* methods cast and call equals on them, so
	 * the keys "isplaylist", "isshortcut", "iswatchfolder" and "parentcategory" must be present,
	 * as both constructors and getMusicFolders ensure.
	 */
	private Map attrs;
	/**
	 * Shared index of Music objects and of albums, artists and genres; also supplies mainmusiccat,
	 * whose name decides whether children record a parent.
	 */
	private MusicServerUnix server;
	/**
	 * The directory or playlist file this category shows. getAbsolutePath guards against null
	 * here, but the scans and searches dereference it.
	 */
	private File absoluteFile;
	
	/**
	 * Returned by getMusicCategoryParent only when the "parentcategory" attribute is non-empty.
	 */
	private MusicCategoryUnixWF parentCat;

	private MusicComparator mComparator = new MusicComparator();
	private MusicCategoryComparator mCatComparator = new MusicCategoryComparator();
	/**
	 * Prefix for the "path" of new music and the "name" of child categories. A child's name
	 * becomes its own urlroot, so names grow one segment per level, for example "music" to
	 * "music/Jazz" to "music/Jazz/Live%20Set".
	 */
	private String urlroot = "music";
	/**
	 * Label used as album, artist and genre name for music that this class creates, and for the
	 * placeholder from findMusicByID.
	 */
	private String othersStr = "Others";
	private String encodeType;
	/**
	 * Modification time of absoluteFile at the last completed file scan; 0 means no scan yet, or
	 * the last one failed, so the next call rescans.
	 */
	private long lastModified = 0l;
	/**
	 * The same stamp for the folder scan, kept apart so the file cache and the folder cache
	 * refresh independently.
	 */
	private long lastModified1 = 0l;
	private boolean _isRoot; //watch folder root is true, otherwise is false;
	/**
	 * Cache of the last file scan; it is filled in place and copies are handed out to callers.
	 */
	private ArrayList musicHsmp = new ArrayList();
	/**
	 * Child categories from the last folder scan, keyed by child name (for example "music/Jazz").
	 */
	private HashMap musicCatHsmp = new HashMap();

	/**
	 * Builds a placeholder category with empty name, title and parent, and no file, filter or
	 * server; findMusicCategoryByID returns one when nothing matches, and its getAbsolutePath
	 * yields "".
	 */
	public MusicCategoryUnixWF(){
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
	 * getMusicFolders calls this for every child, with rootName equal to the "name" attribute, so
	 * urlroot and name agree for children. Any failure while storing the arguments is ignored and
	 * leaves the rest of the fields unset.
	 */
	public MusicCategoryUnixWF(String rootName, MusicFilter f, Map attrs, MusicCategoryUnixWF parentCat, MusicServerUnix server){		
		try {
			this.urlroot = rootName;
			mFilter = f;
			this.attrs = attrs;
			this.parentCat = parentCat;
			// Reads "absolutepath" from the given map, so callers must supply it.
			absoluteFile = new File((String)attrs.get("absolutepath"));
			this.server = server;
			encodeType = MessageResourcesFactory.getMessageResources().getMessage("Encode.Type");
		} catch(Exception e){}
		
		try {
			// Reinterprets the message's characters as ISO-8859-1 bytes and decodes them in the
			// configured charset. Any failure, including a missing charset name, is logged and
			// leaves "Others".
			othersStr = new String(MessageResourcesFactory.getMessageResources().getMessage("Title.Others").getBytes("iso-8859-1"), encodeType);
	    } catch(Exception e){
			if(log.isErrorEnabled()) log.error("[MusicCategoryWin()]", e);
	    }
	}

	/**
	 * Does nothing; content is only ever taken from the disk scan.
	 */
	public void addMusic(Music music) {
		//not supported 
	}

	/**
	 * UNIX WF does not support create music category here
	 */
	public void addMusicCategory(MusicCategory cat) {
		//not supported
	}

	/**
	 * "true" only for categories that getMusicFolders builds from .asx, .wpl, .m3u and .b4s files;
	 * getMusicFiles uses it to decide whether to parse a non-directory.
	 */
	public boolean isPlaylist() {
		if (((String)attrs.get("isplaylist")).equals("true"))
			return true;
		return false;
	}
	
	/**
	 * Playlist categories set this to "true", and folder children copy the value of the category
	 * that created them.
	 */
	public boolean isShortcut(){
		if (((String)attrs.get("isshortcut")).equals("true"))
			return true;
		return false;
	}
	
	public boolean isWatchFolder() {
		if (((String)attrs.get("iswatchfolder")).equals("true"))
			return true;
		else {
			return false;
		}
	}

	public boolean isRootWatchFolder() {
		return _isRoot;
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
	 * Runs, or serves from cache, a folder scan on each call; the count includes playlist
	 * categories as well as subdirectories.
	 */
	public int getCategoryCount() {
		return getMusicCategories().size();
	}

	public String getName() {
		return (String)attrs.get("name");
	}
	
	/**
	 * Absolute form of the stored path; "" only when no file was set.
	 */
	public String getAbsolutePath() {
		return (absoluteFile == null) ? "" : absoluteFile.getAbsolutePath();
	}
	
	public String getTitle(){
		return (String)attrs.get("title");
	}
	
	public boolean isCustomApp() {
		return false;
	}

	public String getPath(){
		return null;
	}

	/**
	 * Delegates to findMusicByID, which never returns null; an unknown id yields a placeholder
	 * with an empty id.
	 */
	public Music getMusic(String musicId) {
		return findMusicByID(musicId);
	}

	/**
	 * Returns a list the caller may change, since getMusicFiles hands out copies or new lists.
	 * Folder content is sorted by MusicComparator, while playlists keep their file order.
	 * Exceptions are swallowed, so a failed scan gives an empty or partial list.
	 */
	public List getMusics() {
		List musics = new ArrayList();
		try {
		  	musics = getMusicFiles(absoluteFile, urlroot);
	        if (!isPlaylist()) 
			  Collections.sort(musics, mComparator);			
            // setIndex changes the shared Music objects, so an object that appears in several
            // lists carries the index from whichever list was numbered last.
            for (int i = 0, ii = musics.size(); i < ii; i++) {
                Music m =  (Music)musics.get(i);
                m.setIndex(i);
            }
		} catch(Exception e){}
		return musics;
	}

	/**
	 * Builds a depth-first list: this folder's own files, sorted unless this is a playlist, then
	 * each child category in MusicCategoryComparator order, each expanded the same way. Afterwards
	 * every entry is renumbered across the whole list. For example, three files here and two in
	 * child A get indexes 0 to 2 and 3 to 4. Playlist children are children too, so their entries
	 * are included.
	 */
	public List getMusics(boolean isScanSubFolder) {
		List list = new ArrayList();
		try {
		  	list = getMusicFiles(absoluteFile, urlroot);
            if (!isPlaylist())                    
			   Collections.sort(list, mComparator);			
		    
		    if (isScanSubFolder) {

                List folders = new ArrayList();
                // Values are copied into a new list before sorting because getMusicFolders can
                // return its cache map itself.
                for (Iterator iter = getMusicFolders(absoluteFile, urlroot).values().iterator(); iter.hasNext();) {
                    folders.add(iter.next());
                }
                Collections.sort(folders, mCatComparator);
                for (int i = 0, ii = folders.size(); i < ii; i++) {
                    MusicCategory folder = (MusicCategory) folders.get(i);
                    // The child numbers its own sublist first; the loop below overwrites those
                    // indexes with positions in the combined list.
                    List subFolderList = folder.getMusics(isScanSubFolder);
                    list.addAll(subFolderList);
                }
		    }
            for (int i = 0, ii = list.size(); i < ii; i++) {
                Music m =  (Music)list.get(i);
                m.setIndex(i);
            }
		} catch(Exception e){}
				
		return list;
	}

	/**
	 * Sorts even for playlists, unlike getMusics, so the result is always in comparator order.
	 */
	public List getSortedMusics() {
		List musics = getMusics();
		// Sorts the returned list, which is not the cache, so the cached playlist order is kept.
		Collections.sort(musics, mComparator);
        for (int i = 0, ii = musics.size(); i < ii; i++) {
            Music m =  (Music)musics.get(i);
            m.setIndex(i);
        }
		return musics;
	}

	/**
	 * Indexes are left as getMusics set them, so they show the order before shuffling.
	 */
	public List getRandomMusics() {
		List musics = getMusics();
		// Shuffles the returned list, which is not the cache, so later calls to getMusics on a
		// playlist keep the file order.
		Collections.shuffle(musics);
		return musics;
	}

	/**
	 * Collects this folder's files and every descendant's, in folder-map order, without sorting,
	 * then shuffles once at the end and numbers the result. That final shuffle replaces whatever
	 * order the children produced.
	 */
	public List getRandomMusics(boolean isScanSubFolder) {
		List list = new ArrayList();
		try {
		  	list = getMusicFiles(absoluteFile, urlroot);		    
		    if (isScanSubFolder) {

                List folders = new ArrayList();
                for (Iterator iter = getMusicFolders(absoluteFile, urlroot).values().iterator(); iter.hasNext();) {
                    folders.add(iter.next());
                }
                for (int i = 0, ii = folders.size(); i < ii; i++) {
                    MusicCategory folder = (MusicCategory) folders.get(i);
                    List subFolderList = folder.getRandomMusics(isScanSubFolder);
                    list.addAll(subFolderList);
                }
		    }
            Collections.shuffle(list);
            for (int i = 0, ii = list.size(); i < ii; i++) {
                Music m =  (Music)list.get(i);
                m.setIndex(i);
            }
		} catch(Exception e){}
		
		return list;
	}

	/**
	 * The key is the full child name such as "music/Jazz", not the title; returns null when no
	 * child has that name.
	 */
	public MusicCategory getMusicCategory(String name) {
		return (MusicCategory)getMusicFolders(absoluteFile, urlroot).get(name);
	}

	/**
	 * Copies the folder-scan values into a new list sorted by MusicCategoryComparator; a failure
	 * yields the entries copied so far.
	 */
	public List getMusicCategories() {
	    List list = new ArrayList();
		try {
		    for (Iterator iter = getMusicFolders(absoluteFile, urlroot).values().iterator(); iter.hasNext();) {
        			list.add(iter.next());
            }
		  	Collections.sort(list, mCatComparator);						
		} catch(Exception e){}				
	    return list;	
	}
	
	/**
	 * Builds the same sorted list as getMusicCategories.
	 */
	public List getSortedMusicCategories() {
	    List list = new ArrayList();
		try {
		    for (Iterator iter = getMusicFolders(absoluteFile, urlroot).values().iterator(); iter.hasNext();) {
        			list.add(iter.next());
            }
		  	Collections.sort(list, mCatComparator);						
		} catch(Exception e){}				
	    return list;	
	}
	
    /**
     * getMusicFolders gives children of server.mainmusiccat an empty "parentcategory", so those
     * report no parent even though parentCat is set.
     */
    public MusicCategory getMusicCategoryParent() {
        //the path: Root Folder->Sub Folder->Sub Folder
        if (((String) attrs.get("parentcategory")).equals(""))
            return null;
        return parentCat;
    }

    // type: 1 = contains, 0 = begins with, 2 = ends with
    public List findAlbums(boolean ignoreCase, String keyword, int type) {
        List albums = new ArrayList();
		 
        if (keyword != null && keyword.length() > 0) {
			
			// With ignoreCase false, neither side is lowered, so the match is case-sensitive.
			if (ignoreCase)	keyword = keyword.toLowerCase();
			
			Map map = server.getAlbums();
			List list = new ArrayList();

			if (type == 1) {			
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Album alb = (Album)iter.next();
					String value = alb.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.indexOf(keyword) >=0)	{
						list.add(alb);
					}
				}
			} else if (type == 0) {				
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Album alb = (Album)iter.next();
					String value = alb.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.startsWith(keyword))
						list.add(alb);
				}
			} else if (type == 2) {
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Album alb = (Album)iter.next();
					String value = alb.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.endsWith(keyword))
						list.add(alb);
				}				
			} 
			
			// Keeps an album if any of its music lies under this folder, or is a playlist entry
			// whose playlist lies under it.
			if (list.size() > 0) {
		  	   String parent = absoluteFile.getAbsolutePath();
		  	   for (int i = 0, ii = list.size(); i < ii; i++) {
		  	   	   Album alb = (Album)list.get(i);
				   // An album counts when its first qualifying track is found; later tracks are
				   // not checked.
				   List alblist = alb.getMusics();
				   for (int j = 0, jj = alblist.size(); j < jj; j++) {
					  Music m = (Music)alblist.get(j);
					  // Accepts only paths inside the folder, so for example a parent of /a/b
					  // does not accept /a/bc/x.mp3.
					  if (isUnderFolder(m.getAbsolutePath(), parent)) {
					  	  albums.add(alb);
					  	  break;
					  } else if (m.isShortcut()) {
						  // Shortcut.
						  if (isUnderFolder(m.getShortcutPath(), parent)) {
						  	  albums.add(alb);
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
     * Same matching rules and folder check as findAlbums, applied to the server's artists; each
     * artist is returned at most once.
     */
    public List findArtists(boolean ignoreCase, String keyword, int type) {
        List artists = new ArrayList();		
		 
        if (keyword != null && keyword.length() > 0) {
			
			if (ignoreCase)	keyword = keyword.toLowerCase();
			
			Map map = server.getArtists();
			List list = new ArrayList();

			if (type == 1) {			
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Artist a = (Artist)iter.next();
					String value = a.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.indexOf(keyword) >=0)	{
						list.add(a);
					}
				}
			} else if (type == 0) {				
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Artist a = (Artist)iter.next();
					String value = a.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.startsWith(keyword))
						list.add(a);
				}
			} else if (type == 2) {
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Artist a = (Artist)iter.next();
					String value = a.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.endsWith(keyword))
						list.add(a);
				}				
			} 
			
			if (list.size() > 0) {
		  	   String parent = absoluteFile.getAbsolutePath();
		  	   for (int i = 0, ii = list.size(); i < ii; i++) {
		  	   	   Artist artist = (Artist)list.get(i);
				   List alblist = artist.getMusics();
				   for (int j = 0, jj = alblist.size(); j < jj; j++) {
					  Music m = (Music)alblist.get(j);
					  if (isUnderFolder(m.getAbsolutePath(), parent)) {
					  	  artists.add(artist);
					  	  break;
					  } else if (m.isShortcut()) {
						  // Shortcut.
						  if (isUnderFolder(m.getShortcutPath(), parent)) {
						  	  artists.add(artist);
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
     * Same matching rules and folder check as findAlbums, applied to the server's genres; each
     * genre is returned at most once.
     */
    public List findGenres(boolean ignoreCase, String keyword, int type) {
        List genres = new ArrayList();		
		 
        if (keyword != null && keyword.length() > 0) {
			
			if (ignoreCase)	keyword = keyword.toLowerCase();
			
			Map map = server.getGenres();
			List list = new ArrayList();

			if (type == 1) {			
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Genre g = (Genre)iter.next();
					String value = g.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.indexOf(keyword) >=0)	{
						list.add(g);
					}
				}
			} else if (type == 0) {				
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Genre g = (Genre)iter.next();
					String value = g.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.startsWith(keyword))
						list.add(g);
				}
			} else if (type == 2) {
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Genre g = (Genre)iter.next();
					String value = g.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.endsWith(keyword))
						list.add(g);
				}				
			} 
			
			if (list.size() > 0) {
		  	   String parent = absoluteFile.getAbsolutePath();
		  	   for (int i = 0, ii = list.size(); i < ii; i++) {
		  	   	   Genre genre = (Genre)list.get(i);
				   List alblist = genre.getMusics();
				   for (int j = 0, jj = alblist.size(); j < jj; j++) {
					  Music m = (Music)alblist.get(j);
					  if (isUnderFolder(m.getAbsolutePath(), parent)) {
					  	  genres.add(genre);
					  	  break;
					  } else if (m.isShortcut()) {
						  // Shortcut.
						  if (isUnderFolder(m.getShortcutPath(), parent)) {
						  	  genres.add(genre);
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
	 * @param keyword the keyword in folder name or file name
	 */
	public List findMusics(String keyword) {

		List musics = new ArrayList();
		Set idSet = new HashSet();	// avoid duplicated musics.
		
		if (keyword != null) {
			
			// A null keyword returns an empty list; an empty keyword matches every title, because
			// indexOf("") is 0.
			keyword = keyword.toLowerCase();

			// For the given musicCategory (the folder given in parameter).
			List list = getMusics();
			for (int i = 0, ii = list.size(); i < ii; i++) {
				Music musify = (Music)list.get(i);
				
				String value = musify.getTitle();
				// A null title counts as "", so it matches only an empty keyword.
				if (value == null) {
					value = "";
				} 
					
				value = value.toLowerCase();
				if (value.indexOf(keyword) >=0) {							
				    String id = musify.getId();
					if (!idSet.contains(id)) {
						idSet.add(id);
						musics.add(musify);
					}
				}
			}
			// Clearing is harmless because getMusics returns a copy, not the musicHsmp cache.
			list.clear();

			// For all sub music categories (folders).
			List cats = getMusicCategories();
			
			for (int i = 0, ii = cats.size(); i < ii; i++) {
				MusicCategory musicCategory = (MusicCategory)cats.get(i);
				// The keyword is already lowercased, so lowering it again in the child changes
				// nothing.
				List musicList = musicCategory.findMusics(keyword);
				
				musics.addAll(musicList);
			}

			Collections.sort(musics, mComparator);
		}
		return musics;
	}
	
	/**
	 * @param keyword the keyword in folder name or file name
	 */
	public List findMusicsByTitle(String keyword) {

		List musics = new ArrayList();
		Set idSet = new HashSet();	// avoid duplicated musics.		

		if (keyword != null) {
			
			keyword = keyword.toLowerCase();

			// For the given musicCategory (the folder given in parameter).
			List list = getMusics();
			try {
				for (int i = 0, ii = list.size(); i < ii; i++) {
					Music musify = (Music)list.get(i);
					
					String value = musify.getTitle();
					if (value == null) {
						value = "";
					} 
						
					value = value.toLowerCase();
					if (value.indexOf(keyword) >=0) {							
					    String id = musify.getId();
						if (!idSet.contains(id)) {
							idSet.add(id);
							musics.add(musify);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}				
			list.clear();

			// For all sub music categories (folders).
			List cats = getMusicCategories();
			try {				
				for (int i = 0, ii = cats.size(); i < ii; i++) {
				   MusicCategory musicCategory = (MusicCategory)cats.get(i);					   
				   if (musicCategory.isWatchFolder() || musicCategory.getName().equals("genre")
				   		|| musicCategory.getName().equals("artist") || musicCategory.getName().equals("album")) {
					   // Not for watch folders.
					   continue;
				   }
				   // The child applies the same skip rule at its own level.
				   List musicList = musicCategory.findMusicsByTitle(keyword);
				   musics.addAll(musicList);
				}

				Collections.sort(musics, mComparator);
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
		return musics;
	}	

	/**
	 * @param keyword the keyword in folder name or file name
	 */
	public List findMusicsByTitle(boolean ignoreCase, String keyword, int type) {

		List musics = new ArrayList();
		
		if (keyword != null && keyword.length()!=0) {
			
		    if (ignoreCase)	keyword = keyword.toLowerCase();
			
            try { 
				// For the given musicCategory (the folder given in parameter).
				List list = getMusics();

				if (type == 1) {			
					// Walks from the last entry to the first; the order does not matter, since the
					// result is sorted below.
					for (int i = list.size() - 1; i >= 0; i--) {
						Music musify = (Music)list.get(i);
						
						String value = musify.getTitle();
						if (ignoreCase)
							value = value.toLowerCase();
						if (value != null && value.indexOf(keyword) >=0)	{
							musics.add(musify);
						}
					}
				} else if (type == 0) {				
					for (int i = list.size() - 1; i >= 0; i--) {
						Music musify = (Music)list.get(i);
						
						String value = musify.getTitle();
						if (ignoreCase)
							value = value.toLowerCase();
						// With ignoreCase false, a null title is skipped by this check instead of
						// being matched.
						if (value != null && value.startsWith(keyword)) {
							musics.add(musify);
						}
					}
				} else if (type == 2) {
					for (int i = list.size() - 1; i >= 0; i--) {
						Music musify = (Music)list.get(i);
						
						String value = musify.getTitle();
						if (ignoreCase)
							value = value.toLowerCase();
						if (value != null && value.endsWith(keyword)) {
							musics.add(musify);
						}
					}				
				} 								
				
				list.clear();

				// For all sub music categories (folders).
				List cats = getMusicCategories();
								
				try { 
					for (int i = 0, ii = cats.size(); i < ii; i++) {
						MusicCategory musicCategory = (MusicCategory)cats.get(i);					   
						if (musicCategory.isWatchFolder() || musicCategory.getName().equals("genre")
								|| musicCategory.getName().equals("artist") || musicCategory.getName().equals("album")) {
							// Not for watch folders.
							continue;
						}
						// The child sorts and numbers its own subset; the sort and loop below
						// renumber the combined list.
						List musicList = musicCategory.findMusicsByTitle(ignoreCase, keyword, type);
						musics.addAll(musicList);
					}
				} catch (Exception ex1) {
					// A failure among the children is logged, and the matches gathered so far
					// still get sorted and numbered.
					if (log.isErrorEnabled())
						log.error("[findMusicsByTitle()]", ex1);
				}				
 
				Collections.sort(musics, mComparator);
				
	            for (int i = 0, ii = musics.size(); i < ii; i++) {
	                Music m =  (Music)musics.get(i);
	                m.setIndex(i);
	            }
            }catch (Exception ex) {
				if(log.isErrorEnabled()) log.error("[findMusics()]", ex);
            }
		}
		return musics;
	}	
	
	/**
	 * Always case-insensitive, contains-only search on artist names. It returns the matching
	 * artists' individual tracks that lie under this folder, or whose playlist does. Unlike
	 * findArtists there is no break, so every qualifying track of a matched artist is included.
	 */
	public List findMusicsByArtist(String keyword) {

		List musics = new ArrayList();

		if (keyword != null && keyword.length() > 0) {
			
			keyword = keyword.toLowerCase();
			
			Map map = server.getArtists();
			List list = new ArrayList();
			for (Iterator iter = map.values().iterator(); iter.hasNext();) {
				Artist a = (Artist)iter.next();
				String value = a.getName().toLowerCase();
				if (value.indexOf(keyword) >=0) 
					list.add(a);

			}
			
			if (list.size() > 0) {

			   String parent = absoluteFile.getAbsolutePath();
			   for (int i = 0, ii = list.size(); i < ii; i++) {
			   	   Artist artist = (Artist)list.get(i);
				   List alblist = artist.getMusics();
				   for (int j = 0, jj = alblist.size(); j < jj; j++) {
					  Music m = (Music)alblist.get(j);
					  if (isUnderFolder(m.getAbsolutePath(), parent))
					  	  musics.add(m);
					  else if (m.isShortcut()) {
						  // Shortcut.
						  if (isUnderFolder(m.getShortcutPath(), parent))
						  	  musics.add(m);
					  }
				}
			}
        }
		}
		return musics;
	}

    /**
     * Track-level version of findArtists, with the same match types and folder check; every
     * qualifying track is added, not just the first.
     */
    public List findMusicsByArtist(boolean ignoreCase, String keyword, int type) {

        List musics = new ArrayList();		
		 
        if (keyword != null && keyword.length() > 0) {
			
			if (ignoreCase)	keyword = keyword.toLowerCase();
			
			Map map = server.getArtists();
			List list = new ArrayList();

			if (type == 1) {			
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Artist a = (Artist)iter.next();
					String value = a.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.indexOf(keyword) >=0)	{
						list.add(a);
					}
				}
			} else if (type == 0) {				
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Artist a = (Artist)iter.next();
					String value = a.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.startsWith(keyword))
						list.add(a);
				}
			} else if (type == 2) {
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Artist a = (Artist)iter.next();
					String value = a.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.endsWith(keyword))
						list.add(a);
				}				
			} 
			
			if (list.size() > 0) {
		  	   String parent = absoluteFile.getAbsolutePath();
		  	   for (int i = 0, ii = list.size(); i < ii; i++) {
		  	   	   Artist artist = (Artist)list.get(i);
				   List alblist = artist.getMusics();
				   for (int j = 0, jj = alblist.size(); j < jj; j++) {
					  Music m = (Music)alblist.get(j);
					  if (isUnderFolder(m.getAbsolutePath(), parent)) {
					  	  musics.add(m);
					  } else if (m.isShortcut()) {
						  // Shortcut.
						  if (isUnderFolder(m.getShortcutPath(), parent)) {
						  	  musics.add(m);
						  }
					  }
				   }
				}
			}			
        }
        
        return musics;
    }	

	/**
	 * Case-insensitive, contains-only search on album names, returning every qualifying track of
	 * each matching album that lies under this folder or whose playlist does.
	 */
	public List findMusicsByAlbum(String keyword) {

		List musics = new ArrayList();

		if (keyword != null && keyword.length() > 0) {
			
			keyword = keyword.toLowerCase();

			Map map = server.getAlbums();
			List list = new ArrayList();
			for (Iterator iter = map.values().iterator(); iter.hasNext();) {
				Album g = (Album)iter.next();
				String value = g.getName().toLowerCase();
				if (value.indexOf(keyword) >=0) 
					list.add(g);

			}

			if (list.size() > 0) {
			   String parent = absoluteFile.getAbsolutePath();
			   for (int i = 0, ii = list.size(); i < ii; i++) {
			   	   Album album = (Album)list.get(i);
				   List alblist = album.getMusics();
				   
				   for (int j = 0, jj = alblist.size(); j < jj; j++) {
					  Music m = (Music)alblist.get(j);
				      if (isUnderFolder(m.getAbsolutePath(), parent))
					  	  musics.add(m);
					  else if (m.isShortcut()) {
						  // Shortcut.
						  if (isUnderFolder(m.getShortcutPath(), parent))
						  	  musics.add(m);
					  }
				   }
				}
			}
		}
		return musics;
	}	
	
    /**
     * Track-level version of findAlbums, with the same match types and folder check.
     */
    public List findMusicsByAlbum(boolean ignoreCase, String keyword, int type) {

        List musics = new ArrayList();		
		 
        if (keyword != null && keyword.length() > 0) {
			
			if (ignoreCase)	keyword = keyword.toLowerCase();
			
			Map map = server.getAlbums();
			List list = new ArrayList();

			if (type == 1) {			
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Album a = (Album)iter.next();
					String value = a.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.indexOf(keyword) >=0)	{
						list.add(a);
					}
				}
			} else if (type == 0) {				
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Album a = (Album)iter.next();
					String value = a.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.startsWith(keyword))
						list.add(a);
				}
			} else if (type == 2) {
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Album a = (Album)iter.next();
					String value = a.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.endsWith(keyword))
						list.add(a);
				}				
			} 
			
			if (list.size() > 0) {
		  	   String parent = absoluteFile.getAbsolutePath();
		  	   for (int i = 0, ii = list.size(); i < ii; i++) {
		  	   	   Album album = (Album)list.get(i);
				   List alblist = album.getMusics();
				   for (int j = 0, jj = alblist.size(); j < jj; j++) {
					  Music m = (Music)alblist.get(j);
					  if (isUnderFolder(m.getAbsolutePath(), parent)) {
					  	  musics.add(m);
					  } else if (m.isShortcut()) {
						  // Shortcut.
						  if (isUnderFolder(m.getShortcutPath(), parent)) {
						  	  musics.add(m);
						  }
					  }
				   }
				}
			}			
        }
        
        return musics;
    }

	/**
	 * Case-insensitive, contains-only search on genre names, returning every qualifying track of
	 * each matching genre within this folder's reach.
	 */
	public List findMusicsByGenre(String keyword) {

		List musics = new ArrayList();

		if (keyword != null && keyword.length() > 0) {
			
			keyword = keyword.toLowerCase();
			
			Map map = server.getGenres();
			List list = new ArrayList();
			for (Iterator iter = map.values().iterator(); iter.hasNext();) {
				Genre g = (Genre)iter.next();
				String value = g.getName().toLowerCase();
				if (value.indexOf(keyword) >=0) 
					list.add(g);

			}

			if (list.size() > 0) {

			   String parent = absoluteFile.getAbsolutePath();			
			   for (int i = 0, ii = list.size(); i < ii; i++) {
			   	   Genre genre = (Genre)list.get(i);
				   List gelist = genre.getMusics();
				   for (int j = 0, jj = gelist.size(); j < jj; j++) {
					  Music m = (Music)gelist.get(j);
					  if (isUnderFolder(m.getAbsolutePath(), parent))
					  	  musics.add(m);
					  else if (m.isShortcut()) {
						  // Shortcut.
						  if (isUnderFolder(m.getShortcutPath(), parent))
						  	  musics.add(m);
					  }
				}
			}
        }
		}
		return musics;
	}

    /**
     * Track-level version of findGenres, with the same match types and folder check.
     */
    public List findMusicsByGenre(boolean ignoreCase, String keyword, int type) {

        List musics = new ArrayList();		
		 
        if (keyword != null && keyword.length() > 0) {
			
			if (ignoreCase)	keyword = keyword.toLowerCase();
			
			Map map = server.getGenres();
			List list = new ArrayList();

			if (type == 1) {			
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Genre g = (Genre)iter.next();
					String value = g.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.indexOf(keyword) >=0)	{
						list.add(g);
					}
				}
			} else if (type == 0) {				
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Genre g = (Genre)iter.next();
					String value = g.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.startsWith(keyword))
						list.add(g);
				}
			} else if (type == 2) {
				for (Iterator iter = map.values().iterator(); iter.hasNext();) {
					Genre g = (Genre)iter.next();
					String value = g.getName();
					if (ignoreCase)
						value = value.toLowerCase();
					if (value.endsWith(keyword))
						list.add(g);
				}				
			} 
			
			if (list.size() > 0) {
		  	   String parent = absoluteFile.getAbsolutePath();
		  	   for (int i = 0, ii = list.size(); i < ii; i++) {
		  	   	   Genre genre = (Genre)list.get(i);
				   List alblist = genre.getMusics();
				   for (int j = 0, jj = alblist.size(); j < jj; j++) {
					  Music m = (Music)alblist.get(j);
					  if (isUnderFolder(m.getAbsolutePath(), parent)) {
					  	  musics.add(m);
					  } else if (m.isShortcut()) {
						  // Shortcut.
						  if (isUnderFolder(m.getShortcutPath(), parent)) {
						  	  musics.add(m);
						  }
					  }
				   }
				}
			}			
        }
        
        return musics;
    }	
	
    /**
     * If can find the music music in local, return it, or else return new MusicUnix 
     */
	public Music findMusicByID(String musicId) {
		// find music id.
		try { 
		  if (musicId != null ) {
		  	Music m = server.getMusic(musicId);
		  	if (m != null)
		  	   return m;				
		  	
		    // This call may run a file scan, which registers new music with the server as a side
		    // effect.
		    List list = getMusics();
		    for (int i = 0, ii = list.size(); i < ii; i++) {
    		   Music musify = (Music)list.get(i);				
			   String value = musify.getId();
			   if (value == null)
				   value = "";


  		       if (value.equals(musicId))
  		          return musify;
  		       
  		       // Moves on to the next entry when an id does not share the first two characters
  		       // of musicId. An id shorter than two characters throws, which the outer catch
  		       // swallows, so the fallback below is returned.
  		       if (!musicId.startsWith(value.substring(0, 2)))
  		       	continue;
  		     }
  		     list.clear();

  		 	 List cats = getMusicCategories();

  		     for (int i = 0, ii = cats.size(); i < ii; i++) {
  		 	    MusicCategory musicCategory = (MusicCategory)cats.get(i);
  		 	   if (!musicCategory.getName().equals("genre")	&& !musicCategory.getName().equals("artist") 
  		    			&& !musicCategory.getName().equals("album")) {
	  		 		Music music = musicCategory.findMusicByID(musicId);
	  		 		// Children never return null, so a real hit is told apart from a child's
	  		 		// placeholder, whose "musicid" is "", by comparing ids.
	  		 		if (music != null && music.getId().equals(musicId))
	  		 		  return music;
	  		 	}	
  		    }
  		}
		}catch(Exception e){}
		
		// Unknow music type.
		Map map = new HashMap();
        map.put("name", "");
        map.put("nameid", "");
        map.put("musicid", "");
        map.put("title", "");
        map.put("extension", "");
        map.put("path", "");
        map.put("absolutepath", "");
        map.put("isshortcut", "");
        map.put("parentcategory", "");
        map.put("albumname", othersStr);
        map.put("albumid", "--");
        map.put("artist", "--");
        map.put("artistName", othersStr);
        map.put("year", "");
        map.put("genre", othersStr);
        map.put("genreid","126"); // 0x7e, others
		return new MusicUnix(map, server);
	}

    /**
     * Get All Music Categories
     */ 
    public List getAllMusicCategories() {

        ArrayList result = new ArrayList();

        List list = getMusicCategories();

        for (Iterator iter = list.iterator(); iter.hasNext();) {
             MusicCategory musicCategory = (MusicCategory) iter.next();

             result.add(musicCategory);

             result.addAll(musicCategory.getAllMusicCategories());
        }

        return result;
    }
      
    /**
     * Find Music Category By Category ID
     * @param categoryID
     */
	public MusicCategory findMusicCategoryByID(String categoryID) {
		if (categoryID != null) {
		  	List cats = getMusicCategories();
		  	for (int i = 0, ii = cats.size(); i < ii; i++) {
		  		MusicCategory musicCategory = (MusicCategory)cats.get(i);
		  		String value = musicCategory.getName(); 
		  		if (value == null) 
		  			value = "";
		  		if (value.equals(categoryID))
		  			return musicCategory;
		  	}

			for (int i = 0, ii = cats.size(); i < ii; i++) {
				MusicCategory musicCategory = (MusicCategory)cats.get(i);
				if (categoryID.startsWith(musicCategory.getName())) {
					MusicCategory cat = musicCategory.findMusicCategoryByID(categoryID);
					if (cat != null) {
						if (cat.getName().equals(categoryID))
							return musicCategory.findMusicCategoryByID(categoryID);
					}    		       
				}
	 		}
		}
			
		// Placeholder rather than null when no category has this name.
		return new MusicCategoryUnixWF();
    }
	
    /**
     * Returns this category's music. For a directory, it lists the filtered, non-hidden regular
     * files that are not playlists. For a playlist file, it parses the entries by extension.
     * Anything else yields an empty list, which is still cached. A missing file returns an empty
     * list without touching the cache or the stored stamp.
     */
    private ArrayList getMusicFiles(File f, String parent) {
    	String value, encoded;
		ArrayList list = new ArrayList();
    	try {    	
    	if (f.exists()) {
    		// Unchanged since the last scan: return the cached list.
    		if (f.lastModified() == lastModified) {
    			// Returns a copy of the cached list, so callers that sort, shuffle or clear the
    			// result leave the cache intact; reindexing still changes the shared music objects.
    			return new ArrayList(musicHsmp);
    		} else
    			lastModified = f.lastModified();
    		
    		File [] files;
    		if(f.isDirectory()) {
				// listFiles returns null on an I/O error; the length access then throws, and the
				// catch below resets the stamp so the next call retries.
				files = f.listFiles(mFilter);   
				for (int i = 0; i < files.length; i++) {
					if (files[i].isHidden()) {
						continue;
					}
					value = files[i].getAbsolutePath().toLowerCase();
					// Playlist files are left out here because getMusicFolders turns them into
					// child categories.
					if (files[i].isFile() && !value.endsWith(".wpl") && !value.endsWith(".asx") 
							&& !value.endsWith(".b4s") && !value.endsWith(".m3u")) {

						// Reuses the server's object for this path, so repeated scans and
						// different categories share one Music object per file.
						Music music = server.getMusic(files[i].getAbsolutePath());
                        if (music == null) {
                        	encoded = "";
                    		try {
                    			// URLEncoder writes spaces as '+', which the loop turns into
                    			// "%20": "My Song.mp3" becomes "My+Song.mp3" and then
                    			// "My%20Song.mp3".
                    			encoded = URLEncoder.encode(files[i].getName(), "UTF-8");
                    			
                    			// Convert '+' to "%20".
                				String str = "";
                				for (int j = 0; j < encoded.length(); j++) {
                					if (encoded.charAt(j) == '+')
                						str += "%20";
                					else 
                						str += encoded.charAt(j);
                				}
                				encoded = str;
                    		}catch(Exception e){
                    			if(log.isErrorEnabled()) log.error("[getMusicFile]", e);
                    		}
        				
        					// With urlroot "music/Jazz", the path becomes
        					// "music/Jazz/My%20Song.mp3"; an empty urlroot leaves just the encoded
        					// name.
        					if (!parent.equals("")) {
        						encoded = parent + "/" + encoded;
        					}
        					
        					String musictitle, musicextension;
        					// Splits at the last dot, so "a.b.mp3" gives the title "a.b" and the
        					// extension "mp3".
        					int pos = files[i].getName().lastIndexOf('.');
        					musictitle = files[i].getName().substring(0, pos);
        					musicextension = files[i].getName().substring(pos+1);
        					
                            // The id is the decimal hashCode of the absolute path, possibly
                            // negative, so the same path gets the same id on every scan and in
                            // every category.
                            String musicid = String.valueOf(files[i].getAbsolutePath().hashCode());
                            String name = musicid;
        		
                            Map music_attrs = new HashMap();
                            music_attrs.put("name", name);
                            music_attrs.put("nameid", files[i].getAbsolutePath());
                            music_attrs.put("musicid", musicid);
                            music_attrs.put("title", musictitle);
                            music_attrs.put("extension", musicextension);
                            music_attrs.put("path", encoded);
                            music_attrs.put("absolutepath", files[i].getAbsolutePath());
                            // Takes the category's own shortcut flag, so files inside a folder
                            // reached through a shortcut are marked the same way.
                            music_attrs.put("isshortcut", String.valueOf(isShortcut()));
                            music_attrs.put("parentcategory", getName());
                            music_attrs.put("albumname", othersStr);
                    		music_attrs.put("albumid", "--");
                    		music_attrs.put("artist", "--");
                    		music_attrs.put("artistName", othersStr);
                              	
                    		music_attrs.put("year", "");
                    		music_attrs.put("genre", othersStr);                		
                    		music_attrs.put("genreid","126"); // 0x7e, others                		

                    		music_attrs.put("iswfmusic", "true"); // IS WF music.
                    		
                            music = new MusicUnix(music_attrs, server);
                            // Registering here makes the next scan and findMusicByID find this
                            // object on the server.
                            server.addMusic(music);
                        }
						list.add(music);
					}
				}
    		} else {
                if (isPlaylist()) {
				  value = f.getAbsolutePath().toLowerCase();			  					
				  if (value.endsWith(".wpl")) {
					// Format codes passed to PlaylistReader.getInstance: 3 for .wpl, 2 for .m3u, 1
					// for .b4s, 0 for .asx; any other extension leaves the list empty.
					list = parsePlayList(3, urlroot);
				  } else if (value.endsWith(".m3u")){
					list = parsePlayList(2, urlroot);
				  } else if (value.endsWith(".b4s")) {
					list = parsePlayList(1, urlroot);
				  } else if (value.endsWith(".asx")) {
					list = parsePlayList(0, urlroot);
				  }
               }
    		}
    		
            // Refills the cache in place; lists handed out earlier are copies and do not change.
            musicHsmp.clear();
            // Only reached after a complete scan, so the cache never holds a partial list.
            musicHsmp.addAll(list);
    	} else {
    		return list;
    	}
    	}catch(Exception e){
    		e.printStackTrace();    		
    		// On failure, the stamp reset forces a rescan next time; the partial list is returned,
    		// and the cache keeps the previous scan.
    		lastModified = 0l;
    	}
		return list;
	}
	
    /**
     * Builds child categories: one per non-hidden subdirectory and one per .asx, .wpl, .m3u or
     * .b4s file, keyed by name. Each rescan creates new child objects, whose empty caches and zero
     * stamps make their first access scan from disk. A missing file returns an empty map without
     * touching the cache.
     */
    private Map getMusicFolders(File f, String parent) {
    	String value, name, encoded;
		Map map = new HashMap();
    	try {    	
    	if (f.exists()) {
    		// Unchanged since the last scan: return the cached folders.
    		if (f.lastModified() == lastModified1) {
    			// Returns the cache map itself, not a copy; the callers shown here only read its
    			// values or look up a key.
    			return musicCatHsmp;
    		} else
    			lastModified1 = f.lastModified();
    		
    		File [] files;
    		if(f.isDirectory()) {
				files = f.listFiles(mFilter);   
				for (int i = 0; i < files.length; i++) {					
					if (files[i].isHidden()) continue;

					value = "";
					if (files[i].isDirectory()) {
						name = files[i].getName();
						encoded = name;
						try {
							encoded = URLEncoder.encode(encoded, "UTF-8");
							
							// Convert '+' to "%20".
							String str = "";
							for (int j = 0; j < encoded.length(); j++) {
								if (encoded.charAt(j) == '+')
									str += "%20";
								else 
									str += encoded.charAt(j);
							}
							encoded = str;							
						} catch (Exception e) {
				            e.printStackTrace();
						}
						// The child's name and urlroot: "music/Jazz" plus "Live Set" gives
						// "music/Jazz/Live%20Set".
						value = parent + "/" + encoded;
						Map folder_attrs = new HashMap();
						folder_attrs.put("name", value);
						folder_attrs.put("title", name);
 						folder_attrs.put("absolutepath", files[i].getAbsolutePath());
						folder_attrs.put("isplaylist", "false");
						folder_attrs.put("iswatchfolder", "false");
						folder_attrs.put("isshortcut", String.valueOf(isShortcut()));
						// Children of the main category get an empty parentcategory, so
						// getMusicCategoryParent returns null for them.
						String cat = server.mainmusiccat.getName();
						if (cat.equals(getName()))
							folder_attrs.put("parentcategory", "");
						else 
							folder_attrs.put("parentcategory", getName());
						
						map.put(value, new MusicCategoryUnixWF(value, mFilter, folder_attrs, this, server));
					} else {
						value = files[i].getAbsolutePath().toLowerCase();
						if ((value.endsWith(".asx") || value.endsWith(".wpl") || value.endsWith(".m3u") || value.endsWith(".b4s"))) {
							// The lowered path ends in a four-character extension, so the name has
							// a dot and the substring is in range; "Road Trip.m3u" gives the title
							// "Road Trip".
							int pos1 = files[i].getName().lastIndexOf(".");
							String title = files[i].getName().substring(0, pos1);
							
							encoded = files[i].getName();
							try {
								encoded = URLEncoder.encode(encoded, "UTF-8");
								
								// Convert '+' to "%20".
								String str = "";
								for (int j = 0; j < encoded.length(); j++) {
									if (encoded.charAt(j) == '+')
										str += "%20";
									else 
										str += encoded.charAt(j);
								}
								encoded = str;								
							} catch (Exception e) {
					            e.printStackTrace();
							}
							String s = parent + "/" + encoded;
							Map playlist_attrs = new HashMap();
							playlist_attrs.put("name", s);
							playlist_attrs.put("title", title);
	 						playlist_attrs.put("absolutepath", files[i].getAbsolutePath());
							playlist_attrs.put("isplaylist", "true");
							playlist_attrs.put("iswatchfolder", "false");
							// Marked as a shortcut, so music it creates in getMusicFiles also
							// carries that flag, and parsePlayList sets it for each entry
							// regardless.
							playlist_attrs.put("isshortcut", "true");
							String cat = server.mainmusiccat.getName();
							if (cat.equals(getName()))
								playlist_attrs.put("parentcategory", "");
							else 
								playlist_attrs.put("parentcategory", getName());								
							
							// The playlist category's absoluteFile is the playlist file itself;
							// getMusicFiles sees a non-directory and parses it through
							// parsePlayList.
							MusicCategoryUnixWF playlistcat = new MusicCategoryUnixWF(s, mFilter, playlist_attrs, this, server);
							map.put(s, playlistcat);	
						}								
					}				
				}
    		}
    		// Refills the cache in place; on an exception during the scan this step is skipped
    		// and lastModified1 is reset, so the next call scans again.
    		musicCatHsmp.clear();
    		musicCatHsmp.putAll(map);    		
    	} else {
    		return map;
    	}
    	} catch (Exception e) {
			if(log.isErrorEnabled())
				log.error("[getMusicFolders(File dir, String parent)]", e);				
			lastModified1 = 0l;
		}
		return map;
	}
    
    /**
     * Reads absoluteFile with the reader for the given format and resolves each listed path. Known
     * paths are reused from the server. New ones become MusicUnix entries with shortcutpath set to
     * the playlist file, which lets the album, artist and genre searches place them under the
     * folder holding the playlist. List order follows the playlist.
     */
    private ArrayList parsePlayList(int playlistFormat, String parent) {
    	PlaylistReader playlist = PlaylistReader.getInstance(playlistFormat);
    	playlist.setFile(absoluteFile);
	    playlist.read();
		Music music;
		
		ArrayList list = new ArrayList();	    
		List musics = playlist.getMusicsPath();    	
		for (int i = 0, ii = musics.size(); i < ii; i++) {
		    // File.getAbsolutePath resolves a relative entry against the process's working
		    // directory, not against the playlist's folder.
		    File f = new File((String)musics.get(i));
		    music = server.getMusic(f.getAbsolutePath());
            if (music == null) {
                String encoded = "";
                try {
                    encoded = URLEncoder.encode(f.getName(), "UTF-8");

                    // Convert '+' to "%20".
                    String str = "";
                    for (int j = 0; j < encoded.length(); j++) {
                        if (encoded.charAt(j) == '+')
                            str += "%20";
                        else
                            str += encoded.charAt(j);
                    }
                    encoded = str;
                } catch(Exception e){
                    if(log.isErrorEnabled())
                        log.error("[parsePlayList]", e);
                }
                // Parent is urlroot here too, the playlist category's own name, so the path looks
                // like "music/Mix.m3u/Track.mp3".
                if ( !parent.equals("")) {
                    encoded = parent + "/" + encoded;
                }

                String musictitle, musicextension;
                // A name with no dot (a stream's address) is the title, with no extension.
                int pos = f.getName().lastIndexOf('.');
                musictitle = pos < 0 ? f.getName() : f.getName().substring(0, pos);
                musicextension = pos < 0 ? "" : f.getName().substring(pos + 1);

                String musicid = String.valueOf(f.getAbsolutePath().hashCode());
                String name = musicid;

                Map music_attrs = new HashMap();
                music_attrs.put("name", name);
                music_attrs.put("nameid", f.getAbsolutePath());
                music_attrs.put("musicid", musicid);
                music_attrs.put("title", musictitle);
                music_attrs.put("extension", musicextension);
                music_attrs.put("path", encoded);
                music_attrs.put("absolutepath", f.getAbsolutePath());
                // Records the playlist file, which the find* methods check through getShortcutPath
                // when the track itself lies outside the folder.
                music_attrs.put("shortcutpath", absoluteFile.getAbsolutePath());
                music_attrs.put("isshortcut", "true");
                music_attrs.put("isplaylistmusic", "true");
                music_attrs.put("parentcategory", getName());
                music_attrs.put("albumname", othersStr);
                music_attrs.put("albumid", "--");
                music_attrs.put("artist", "--");
                music_attrs.put("artistName", othersStr);

                music_attrs.put("year", "");
                music_attrs.put("genre", othersStr);
                music_attrs.put("genreid", "126"); // 0x7e, others

                music_attrs.put("iswfmusic", "true");

                music = new MusicUnix(music_attrs, server);
                // Registered like scanned files, so another playlist that lists the same path
                // reuses this object and keeps this playlist as its shortcutpath.
                server.addMusic(music);
            }
			list.add(music);
        }
		return list;		
    }
    
    /**
     * Filename filter that accepts either a single given name or, when built without one, the two
     * fixed index page names.
     */
    class CustomPageFilter implements FilenameFilter {
    
	    String _file;
		
	    public CustomPageFilter() {

	    }

	    public CustomPageFilter(String file) {
	        _file = file;		
	    }

	    /**
	     * Matching is exact and case-sensitive; the dir argument is ignored.
	     */
	    public boolean accept(File dir, String name) {
	        if (_file == null) {
			    // For "index.htm" and "index-1280x720.htm" in the folder.
             	if (name.equals("index.htm") || name.equals("index-1280x720.htm")) {
             		return true;
             	}
             	return false;
			}
		    if (name.equals(_file))
		  	   return true;  	
		    return false;
       }
  }    
	
}
