/*
 * Presents a media server, and each media category below it, as a tree of music categories that
 * callers can browse and search. A root object wraps the MediaServer, and each child wraps one
 * MediaCategory and keeps the object that built it as parent. Nothing is cached. Each call to
 * getMusicFiles or getMusicFolders wraps the current medias or sub categories anew, as MusicUnix
 * tracks or new MusicCategoryRhapsody children, and hands each one to the shared MusicServer
 * through addMusic or addMusicCategory. Lookups ask the MusicServer first and then scan these
 * freshly built lists. The find methods search this level and then recurse into each child, so a
 * search from the root walks the whole tree below it.
 */
package cyranex.music.unix;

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

import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;
import cyranex.myihome.upnpav.MediaServer;

/**
 * An object is a root when built from a MediaServer, where mediaCat and parentCat stay null. It is
 * a child when built from a MediaCategory, where _mediaServer stays null. getMusicFiles and
 * getMusicFolders branch on mediaCat to tell the two apart.
 */
public class MusicCategoryRhapsody extends MusicCategory {

	/**
	 * Used only by the three-argument findMusicsByTitle, to log the exceptions it catches.
	 */
	private static Log log = LogFactory.getLog(MusicCategoryRhapsody.class);
	/**
	 * Holds the string attributes read by get, getName and getTitle. Every constructor fills the
	 * same six keys, and only name and title differ between them.
	 */
	private Map attrs;
	/**
	 * Set only for a root; getMusicFolders reads its categories when mediaCat is null.
	 */
	private MediaServer _mediaServer;
	/**
	 * Orders the results of getSortedMusics and of every find method that sorts.
	 */
	private MusicComparator mComparator = new MusicComparator();
	/**
	 * Shared registry: lookups try it first, and every wrapped track and sub category is handed to
	 * it.
	 */
	private MusicServer server;
	/**
	 * Null for a root; children built in getMusicFolders get the object that built them. At the
	 * root, where this is null, the Album, Artist and Genre folders are filtered out.
	 */
	private MusicCategoryRhapsody parentCat;
	/**
	 * Null for a root; for a child it supplies both the tracks (getMusicFiles) and the sub
	 * categories (getMusicFolders).
	 */
	private MediaCategory mediaCat;
	private File absoluteFile;
	private boolean isMaster = false;	
	
	/**
	 * Builds a root whose name is the server ID and whose title is the server name. With mediaCat
	 * null, the root has no tracks of its own, and its children come from the media server's
	 * categories.
	 */
	public MusicCategoryRhapsody(MediaServer ms, MusicServer ms1) {
		_mediaServer = ms;
		server = ms1;
		
		attrs = new HashMap();
		attrs.put("name", _mediaServer.getID());
		attrs.put("title", _mediaServer.getName());
		attrs.put("absolutepath", "");
        attrs.put("iswatchfolder", "false");
        attrs.put("isshortcut", "false");
        attrs.put("parentcategory", "");
	}

	/**
	 * Builds an object with no server and no category. Here getMusicFolders meets a null media
	 * server; the exception is caught there and an empty list is returned.
	 */
	public MusicCategoryRhapsody() {
		attrs = new HashMap();
		attrs.put("name", "");
		attrs.put("title", "");
		attrs.put("absolutepath", "");
        attrs.put("iswatchfolder", "false");
        attrs.put("isshortcut", "false");
        attrs.put("parentcategory", "");
	}
	
	/**
	 * Builds a child for one media category. Its name is the category ID, which getMusicCategory
	 * and findMusicCategoryByID compare against; its title is what getMusicFolders filters on at
	 * the root.
	 */
	public MusicCategoryRhapsody(MediaCategory mCat, MusicCategoryRhapsody mCatParent, MusicServer musicServer) {
		attrs = new HashMap();
		attrs.put("name", mCat.getID());
		attrs.put("title", mCat.getTitle());
		attrs.put("absolutepath", "");
        attrs.put("iswatchfolder", "false");
        attrs.put("isshortcut", "false");
        attrs.put("parentcategory", "");
		parentCat = mCatParent;
		mediaCat = mCat;
		server = musicServer;
	}
	
	/**
	 * Does nothing: tracks are always read from mediaCat by getMusicFiles and never stored here.
	 */
	public void addMusic(Music booItem) {
	}

	/**
	 * Does nothing: sub categories are always rebuilt from the media category by getMusicFolders.
	 */
	public void addMusicCategory(MusicCategory sWaveCat) {
	}

	/**
	 * The private field is never assigned in this class, so the result is always the empty string.
	 */
	public String getAbsolutePath() {
		return absoluteFile == null ? "" : absoluteFile.getAbsolutePath();
	}

	/**
	 * Builds and registers the child wrappers just to count them. At the root, the Album, Artist
	 * and Genre folders are not counted.
	 */
	public int getCategoryCount() {
    	return getMusicCategories().size();
	}
	
	public String getName() {
        try {
            // Every stored value is a String, so the cast holds; the catch returns "" if it ever
            // does not.
            return (String)attrs.get("name");
        } catch (Exception e) {
            return "";
        }
	}

	public String getTitle() {
        try {
            return (String)attrs.get("title");
        } catch (Exception e) {
            return "";
        }
	}
	
	public boolean isCustomApp() {
        return false;
    }

	/**
	 * Returns null, unlike getAbsolutePath, which gives the empty string.
	 */
	public String getPath() {
		return null;
	}

	/**
	 * A key that no constructor puts yields null, because HashMap.get returns null without
	 * throwing.
	 */
	public String get(String key) {
        try {
            return (String)attrs.get(key);
        } catch (Exception e) {
            return "";
        }
	}

	/**
	 * Asks the server first. On a miss it wraps this category's own medias and compares IDs,
	 * treating a null ID as "" so equals never runs on null. Sub categories are not searched here
	 * (findMusicByID does that), and a null id returns null.
	 */
	public Music getMusic(String id) {
        if (id != null) {
        	Music mItem;        	
        	mItem = server.getMusic(id);
        	if (mItem != null)
        		return mItem;
				
            // Wrapping also hands each track to server.addMusic, so this scan registers all of
            // this category's tracks again.
            List mList = getMusicFiles();
        	
            for (int i = 0; i < mList.size(); i++) {
                Music tmpMItem = (Music)mList.get(i);
                String mID = tmpMItem.getId();
                mID = (mID == null) ? "" : mID;
                if (mID.equals(id))
                    return tmpMItem;
            }
        }

		return null;
	}

    public List getMusics()
    {
        return getMusicFiles();
    }

    /**
     * The flag is ignored; all tracks are returned.
     */
    public List getMusics(boolean mustSupportPlaylist)
    {
        return getMusics();
    }

	/**
	 * getMusics builds a new list of new MusicUnix objects on each call, so sorting and indexing
	 * it changes no other caller's list. After sorting, each track gets its position as index;
	 * three tracks get 0, 1 and 2 in sorted order.
	 */
	public List getSortedMusics() {
        List mList = getMusics();
        Collections.sort(mList, mComparator);

        int size = mList.size();
        for (int i = 0; i < size; i ++) {
            ((Music)mList.get(i)).setIndex(i);
        }

		return mList;
	}

	/**
	 * Works like getSortedMusics but shuffles instead of sorting, so the indexes follow the random
	 * order.
	 */
	public List getRandomMusics() {
        List mList = getMusics();
        Collections.shuffle(mList);
        
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            ((Music)mList.get(i)).setIndex(i);
        }

        return mList;
    }

    /**
     * The flag is ignored; the result is the same as getRandomMusics().
     */
    public List getRandomMusics(boolean mustSupportPlaylist)
    {
        return getRandomMusics();
    }

	/**
	 * Tries the server first, then only the direct children by name. Unlike findMusicCategoryByID,
	 * it does not descend further. A null name gives null.
	 */
	public MusicCategory getMusicCategory(String catName)	{
		MusicCategory mCat;

        if (catName == null)	return null;

		mCat = server.getMusicCategory(catName);
        if (mCat != null) return mCat;
        
		List mList = getMusicFolders();
		
        MusicCategory mTmpCat;
		
		for (int i = 0; i < mList.size(); i++) {
			mTmpCat = (MusicCategory)mList.get(i);
            if (mTmpCat != null && mTmpCat.getName().equals(catName))
                return mTmpCat;
		}
		
		return null;
	}

	public List getMusicCategories() {
        return getMusicFolders();
    }

    /**
     * Returns the children in the order getMusicFolders builds them; nothing here sorts them.
     */
    public List getSortedMusicCategories() {
        return getMusicFolders();
    }

	public MusicCategory getMusicCategoryParent() {
		return parentCat;
	}

	// matchType: 0 = starts with, 1 = contains, 2 = ends with
	public List findAlbums(boolean ignoreCase, String constraint, int matchType) {
		List foundAlbums = new ArrayList();
		Set renderdAlbumList = new HashSet();
		Music mItem;
		List mList;
		String strAlbum;
		String tmpSearch;
		String checkID;

        if (constraint == null) return foundAlbums;

        // With ignoreCase the constraint is lowered once here, and every album name is lowered
        // before comparing. A track without an album name has the name "" (MusicUnix).
        tmpSearch = ignoreCase ? constraint.toLowerCase() : constraint;
        mList = getMusics();

		if (matchType == 1) {
			for (int i = 0; i < mList.size(); i++) {
				mItem = (Music)mList.get(i);
				strAlbum = mItem.getAlbumName();
				
                if (ignoreCase)
                    strAlbum = strAlbum.toLowerCase();
				
                // Example: the constraint "ROCK" with ignoreCase becomes "rock", and album
                // "Classic Rock" lowered to "classic rock" contains it. Its album ID is added
                // once, and later tracks of the same album are skipped.
                if (strAlbum.indexOf(tmpSearch) >= 0) {
					checkID = mItem.getAlbumID();
					if (!renderdAlbumList.contains(checkID)) {
						renderdAlbumList.add(checkID);
						// The set dedupes only within this level, so the same album found again in
						// a child is appended again.
						foundAlbums.add(server.getAlbum(checkID));
					}
				}
			}					
		} else if (matchType == 0)	{
			for (int i = 0; i < mList.size(); i++) {
				mItem = (Music)mList.get(i);
				strAlbum = mItem.getAlbumName(); 
				
                if (ignoreCase)
                    strAlbum = strAlbum.toLowerCase();
				
                if (strAlbum.startsWith(tmpSearch)) {
					checkID = mItem.getAlbumID();
					if (!renderdAlbumList.contains(checkID))	{
						renderdAlbumList.add(checkID);
						foundAlbums.add(server.getAlbum(checkID));
					}
				}
			}											
		} else if (matchType == 2) {
			for (int i = 0; i < mList.size(); i++)	{
				mItem = (Music)mList.get(i);
				strAlbum = mItem.getAlbumName();
				
                if (ignoreCase)
                    strAlbum = strAlbum.toLowerCase();
				
                if (strAlbum.endsWith(tmpSearch)) {
					checkID = mItem.getAlbumID();
					if (!renderdAlbumList.contains(checkID)) {
						renderdAlbumList.add(checkID);
						foundAlbums.add(server.getAlbum(checkID));
					}
				}
			}											
		}
	
		// mList came fresh from getMusicFiles, so clearing it touches nothing else; the variable
		// is then reused for the children.
		mList.clear();		
		// Each child is a new wrapper whose own search wraps its tracks and sub categories anew,
		// so the whole subtree is walked.
		mList = getMusicCategories();

        MusicCategory mCat;
		for (int i = 0; i < mList.size(); i++) {
			mCat = (MusicCategory)mList.get(i);
			// The already lowered constraint is passed down, so children match the same way this
			// level did.
			foundAlbums.addAll(mCat.findAlbums(ignoreCase, tmpSearch, matchType));
		}

		// Albums from all levels are sorted together, using the same comparator as for tracks.
		Collections.sort(foundAlbums, mComparator);
		
        return foundAlbums;
	}

	/**
	 * Same scheme as findAlbums, for artists: it matches getArtist, dedupes by artist ID at this
	 * level, looks each one up with server.getArtist and recurses. Unlike findAlbums, an empty
	 * constraint returns an empty list at once.
	 */
	public List findArtists(boolean ignoreCase, String constraint, int matchType) {
        List foundArtist = new ArrayList();
        Set renderedArtistList = new HashSet();
        Music mItem;
        String key;
        List mList;

        if (constraint == null) return foundArtist;
        if (constraint.length() <= 0) return foundArtist;

        // Overwriting the parameter means children receive the lowered form.
        constraint = ignoreCase ? constraint.toLowerCase() : constraint; 
        mList = getMusics();

        if (matchType == 1) {
            for (int i = 0; i < mList.size(); i++) {
            	mItem = (Music)mList.get(i);
                key = mItem.getArtist();
                
                if (ignoreCase)
                    key = key.toLowerCase();
                
                // Example with matchType 1 and ignoreCase: "Beat" becomes "beat", the artist "The
                // Beatles" lowered contains it, and that artist ID is added once.
                if (key.indexOf(constraint) >= 0) {
                    key = mItem.getArtistID();
                    if (!renderedArtistList.contains(key)) {
                        renderedArtistList.add(key);
                        foundArtist.add(server.getArtist(key));
                    }
                }
            }
        } else if (matchType == 0) {
            for (int i = 0; i < mList.size(); i++) {
            	mItem = (Music)mList.get(i);
                key = mItem.getArtist();
                
                if (ignoreCase)
                    key = key.toLowerCase();
                
                if (key.startsWith(constraint)) {
                    key = mItem.getArtistID();
                    if (!renderedArtistList.contains(key)) {
                        renderedArtistList.add(key);
                        foundArtist.add(server.getArtist(key));
                    }
                }
            }
        } else if (matchType == 2) {
            for (int i = 0; i < mList.size(); i++) {
            	mItem = (Music)mList.get(i);
                key = mItem.getArtist();
                
                if (ignoreCase)
                    key = key.toLowerCase();
                
                if (key.endsWith(constraint)) {
                    key = mItem.getArtistID();
                    if (!renderedArtistList.contains(key)) {
                        renderedArtistList.add(key);
                        foundArtist.add(server.getArtist(key));
                    }
                }
            }
        }

        mList.clear();
        mList = getMusicCategories();

        MusicCategory mCat;
        for (int i = 0; i < mList.size(); i++)	{
            mCat = (MusicCategory)mList.get(i);
            foundArtist.addAll(mCat.findArtists(ignoreCase, constraint, matchType));
        }			

        Collections.sort(foundArtist, mComparator);
        
        return foundArtist;
    }

	/**
	 * Same scheme for genres, using getGenre, getGenreID and server.getGenre. Like findAlbums, it
	 * accepts an empty constraint, which matches every genre.
	 */
	public List findGenres(boolean ignoreCase, String constraint, int matchType) {
        List foundGenre = new ArrayList();
        Set renderedGenreList = new HashSet();
        Music mItem;
        String key;
        List mList;
        
        if (constraint == null) return foundGenre;
        
        constraint = ignoreCase ? constraint.toLowerCase() : constraint;
        mList = getMusics();

        if (matchType == 1) {
            for (int i = 0; i < mList.size(); i++)	{
                mItem = (Music)mList.get(i);
                key = mItem.getGenre();
                
                if (ignoreCase)
                    key = key.toLowerCase();

                if (key.indexOf(constraint) >= 0) {
                    key = mItem.getGenreID();
                    if (!renderedGenreList.contains(key))	{
                        renderedGenreList.add(key);
                        foundGenre.add(server.getGenre(key));
                    }
                }
            }
        } else if (matchType == 0)	{
            for (int i = 0; i < mList.size(); i++)	{
                mItem = (Music)mList.get(i);
                key = mItem.getGenre();
                
                if (ignoreCase)
                    key = key.toLowerCase();
                
                if (key.startsWith(constraint))	{
                    key = mItem.getGenreID();
                    if (!renderedGenreList.contains(key))	{
                        renderedGenreList.add(key);
                        foundGenre.add(server.getGenre(key));
                    }
                }
            }			

        } else if (matchType == 2) {
            for (int i = 0; i < mList.size(); i++)	{
                mItem = (Music)mList.get(i);
                key = mItem.getGenre();
                
                if (ignoreCase)
                    key = key.toLowerCase();
                
                if (key.endsWith(constraint)) {
                    key = mItem.getGenreID();
                    if (!renderedGenreList.contains(key)) {
                        renderedGenreList.add(key);
                        foundGenre.add(server.getGenre(key));
                    }
                }
            }									
        }

        mList.clear();		
        mList = getMusicCategories();			

        MusicCategory mCat;
        for (int i = 0; i < mList.size(); i++) {
            mCat = (MusicCategory)mList.get(i);
            foundGenre.addAll(mCat.findGenres(ignoreCase, constraint, matchType));
        }

        Collections.sort(foundGenre, mComparator);
       
        return foundGenre;
	}

	/**
	 * The constraint, ids and titles are all lowered, so matching ignores case. A null constraint
	 * throws. Only this category's own tracks are
	 * searched, and the results are numbered in the order they were found.
	 */
	public List findMusics(String constraint) {
        List mList = getMusics();
        List foundMusicList = new ArrayList();
        Music tmpMItem;
        HashMap tempMap = new HashMap();

        for (int i = 0; i < mList.size(); i++) {
            tmpMItem = (Music)mList.get(i);
            // Either field can match: the constraint "love" keeps a track titled "Lovely Day" even
            // if its ID does not contain it.
            if ((tmpMItem.getId().toLowerCase().indexOf(constraint.toLowerCase()) >= 0 ||
                 (tmpMItem.getTitle().toLowerCase().indexOf(constraint.toLowerCase()) >= 0))) {
                // tempMap serves as a set of IDs already taken, so a track listed twice is
                // returned once.
                if (!tempMap.containsKey(tmpMItem.getId())) {
                    tempMap.put(tmpMItem.getId(), "");
                    foundMusicList.add(tmpMItem);
                }
            }
        }
        
        // Each result gets its position in found order as index, 0 for the first.
        int size = foundMusicList.size();
        for (int i = 0; i < size; i++) {
            ((Music)foundMusicList.get(i)).setIndex(i);
        }
        
        return foundMusicList;
	}

	/**
	 * Case-insensitive contains search on titles, with a null title counting as "", so an empty
	 * constraint matches every track here. Tracks are deduped by ID at each level and children are
	 * searched recursively. The merged list is sorted but, unlike the three-argument version, not
	 * re-indexed.
	 */
	public List findMusicsByTitle(String constraint) {
        List foundMusicList = new ArrayList();
        Set renderedSList = new HashSet();
        Music mItem;
        String title;        
        List mList;
        
        if (constraint == null) return foundMusicList;
        
        constraint = constraint.toLowerCase();
        mList = getMusics();

        for (int i = 0; i < mList.size(); i++) {
            mItem = (Music)mList.get(i);
            title = mItem.getTitle();
            title = (title == null) ? "" : title;
            
            if (title.toLowerCase().indexOf(constraint) >= 0)	{
                title = mItem.getId();
                if (!renderedSList.contains(title)) {
                    renderedSList.add(title);
                    foundMusicList.add(mItem);
                }
            }
        }

        mList.clear();		
        mList = getMusicCategories();				

        MusicCategory mCat;
        for (int i = 0; i < mList.size(); i++)	{
            mCat = (MusicCategory)mList.get(i);
            // The constraint passed down is already lowered.
            foundMusicList.addAll(mCat.findMusicsByTitle(constraint));	
        }	

        Collections.sort(foundMusicList, mComparator);		

        return foundMusicList;
	}

    /**
     * Returns tracks whose title matches by matchType (0 starts with, 1 contains, 2 ends with),
     * with no deduplication by ID. A null or empty constraint returns an empty list. Own tracks
     * are scanned from last to first, so before sorting they stand in reverse order.
     */
    public List findMusicsByTitle(boolean ignoreCase, String constraint, int matchType) {
        List foundSList = new ArrayList();
        Music mItem;
        String title;
        List mList;
        MusicCategory mCat;

        if (constraint == null) return foundSList;
        if (constraint.length() == 0) return foundSList;
        
        constraint = ignoreCase ? constraint.toLowerCase() : constraint;
        
        try {
            mList = getMusics();
            if (matchType == 1) {
                for (int i = mList.size() - 1; i >= 0; i--) {
                    mItem = (Music)mList.get(i);
                    title = mItem.getTitle();
                    if (title == null) continue;
                    
                    // Tracks without a title are skipped above, before the title is lowered.
                    if (ignoreCase)
                        title = title.toLowerCase();
                    
                    if (title != null) {                    	
                        if (title.indexOf(constraint) >= 0)                     
                            foundSList.add(mItem);
                    }
                }
            } else if (matchType == 0) {
                for (int i = mList.size() - 1; i >= 0; i--) {
                    mItem = (Music)mList.get(i);
                    title = mItem.getTitle();
                    if (title == null) continue;
                    
                    if (ignoreCase)
                        title = title.toLowerCase();

                    if (title != null) {
                        if (title.startsWith(constraint))
                            foundSList.add(mItem);
                    }
                }
            } else if (matchType == 2) {
                for (int i = mList.size() - 1; i >= 0; i--) {
                    mItem = (Music)mList.get(i);
                    title = mItem.getTitle();
                    if (title == null) continue;
                    
                    if (ignoreCase)
                        title = title.toLowerCase();
                    
                    if (title != null) {
                        if (title.endsWith(constraint))
                            foundSList.add(mItem);
                    }
                }
            }
            
            mList.clear();	
            mList = getMusicCategories();	
            try {
                for (int i = 0; i < mList.size(); i++) {
                    mCat = (MusicCategory)mList.get(i);
                    // Children named genre, artist or album are not searched. Every child here is
                    // a MusicCategoryRhapsody, whose isWatchFolder returns false, so only the name
                    // test can skip one.
                    if (mCat.isWatchFolder() || mCat.getName().equals("genre") || mCat.getName().equals("artist") || mCat.getName().equals("album"))
                        continue;
                    foundSList.addAll(mCat.findMusicsByTitle(ignoreCase, constraint, matchType));
                }
            } catch (Exception ex) {
                if (log.isErrorEnabled())
                    log.error("[findMusicsByTitle()]", ex);
            }		
            
            Collections.sort(foundSList, mComparator);

            // Indexes follow the sorted order, so the first result after sorting gets 0.
            int size = foundSList.size();
            for (int i = 0; i < size; i++) {
                ((Music)foundSList.get(i)).setIndex(i);
            }

        } catch (Exception ex) {
            if (log.isErrorEnabled())
                log.error("[findMusicsByTitle()]", ex);
        }

        return foundSList;
    }

	/**
	 * Case-insensitive contains search on artist names, with a null name counting as "". Tracks
	 * are deduped by track ID at each level, children are searched recursively, and the merged
	 * result is sorted.
	 */
	public List findMusicsByArtist(String constraint) {
        List foundMusicList = new ArrayList();
        Set renderedSList = new HashSet();
        Music mItem;
        String artist;
        List mList;
        
        if (constraint == null)	return foundMusicList;
        
        constraint = constraint.toLowerCase();
        mList = getMusics();

        for (int i = 0; i < mList.size(); i++) {
            mItem = (Music)mList.get(i);
            artist = mItem.getArtist();
            artist = (artist == null) ? "" : artist;
            
            if (artist.toLowerCase().indexOf(constraint) >= 0) {
                artist = mItem.getId();
                if (!renderedSList.contains(artist)) {
                    renderedSList.add(artist);
                    foundMusicList.add(mItem);
                }
            }
        }

        mList.clear();	
        mList = getMusicCategories();	

        MusicCategory mCat;
        for (int i = 0; i < mList.size(); i++) {
            mCat = (MusicCategory)mList.get(i);
            foundMusicList.addAll(mCat.findMusicsByArtist(constraint));	
        }	

        Collections.sort(foundMusicList, mComparator);

        return foundMusicList;
	}

	/**
	 * Matches artist names by matchType and returns the tracks, deduped by track ID at each level.
	 * A null or empty constraint returns an empty list.
	 */
	public List findMusicsByArtist(boolean ignoreCase, String constraint, int matchType) {
        List foundSList = new ArrayList();
        Set renderedSList = new HashSet();
        List mList;
        Music mItem;
        String artist;
        
        if (constraint == null) return foundSList;
        
        if (constraint.length() <= 0) return foundSList;
        
        constraint = ignoreCase ? constraint.toLowerCase() : constraint;
        mList = getMusics();
        
        if (matchType == 1) {
            for (int i = 0; i < mList.size(); i++) {
                mItem = (Music)mList.get(i);
                artist = mItem.getArtist();
                if (ignoreCase)
                    artist = artist.toLowerCase();
                // Example with matchType 1, ignoreCase false and constraint "Bob": artist "Bob
                // Marley" matches, but "bob dylan" does not.
                if (artist.indexOf(constraint) >= 0) {
                    artist = mItem.getId();
                    if (!renderedSList.contains(artist)) {
                        renderedSList.add(artist);
                        foundSList.add(mItem);
                    }
                }
            }
        } else if (matchType == 0) {
            for (int i = 0; i < mList.size(); i++) {
                mItem = (Music)mList.get(i);
                artist = mItem.getArtist();
                
                if (ignoreCase)
                    artist = artist.toLowerCase();
                
                if (artist.startsWith(constraint)) {
                    artist = mItem.getId();
                    if (!renderedSList.contains(artist)) {
                        renderedSList.add(artist);
                        foundSList.add(mItem);
                    }
                }
            }
        } else if (matchType == 2) {
            for (int i = 0; i < mList.size(); i++)	{
                mItem = (Music)mList.get(i);
                artist = mItem.getArtist();
                if (ignoreCase)
                    artist = artist.toLowerCase();
                
                if (artist.endsWith(constraint))	{
                    artist = mItem.getId();
                    if (!renderedSList.contains(artist)) {
                        renderedSList.add(artist);
                        foundSList.add(mItem);
                    }
                }
            }
        }

        mList.clear();	
        mList = getMusicCategories();

        MusicCategory mCat;
        
        for (int i = 0; i < mList.size(); i++) {
            mCat = (MusicCategory)mList.get(i);
            // Children receive the constraint in the form used here, lowered when ignoreCase is
            // set.
            foundSList.addAll(mCat.findMusicsByArtist(ignoreCase, constraint, matchType));	
        }		

        Collections.sort(foundSList, mComparator);

        return foundSList;
    }

	/**
	 * Same as the one-argument findMusicsByArtist, but on album names: case-insensitive contains,
	 * with a null name as "".
	 */
	public List findMusicsByAlbum(String constraint) {
        
        List foundMusicList = new ArrayList();
        Set renderedSList = new HashSet();
        Music mItem;
        String albumName;
        List mList;

        if (constraint == null) return foundMusicList;

        constraint = constraint.toLowerCase();		
        mList = getMusics();

        for (int i = 0; i < mList.size(); i++) {
            mItem = (Music)mList.get(i);
            albumName = mItem.getAlbumName();
            albumName = (albumName == null) ? "" : albumName;
            if (albumName.toLowerCase().indexOf(constraint) >= 0) {
                albumName = mItem.getId();
                if (!renderedSList.contains(albumName)) {
                    renderedSList.add(albumName);
                    foundMusicList.add(mItem);
                }
            }
        }

        mList.clear();			
        mList = getMusicCategories();		
        MusicCategory mCat;
        for (int i = 0; i < mList.size(); i++) {
            mCat = (MusicCategory)mList.get(i);
            foundMusicList.addAll(mCat.findMusicsByAlbum(constraint));	
        }
        Collections.sort(foundMusicList, mComparator);

        return foundMusicList;
	}

	/**
	 * Album counterpart of findMusicsByArtist with matchType. Here an empty constraint is accepted
	 * and matches every track, since startsWith, indexOf and endsWith all accept "".
	 */
	public List findMusicsByAlbum(boolean ignoreCase, String constraint, int matchType) {
        List foundSList = new ArrayList();
        Set renderedSList = new HashSet();
        Music mItem;
        String albumName;
        List mList;

        if (constraint == null) return foundSList;

        constraint = ignoreCase ? constraint.toLowerCase() : constraint;
        mList = getMusics();

        if (matchType == 1) {
            for (int i = 0; i < mList.size(); i++) {
                mItem = (Music)mList.get(i);
                albumName = mItem.getAlbumName();
                if (ignoreCase)
                    albumName = albumName.toLowerCase();
                if (albumName.indexOf(constraint) >= 0) {
                    albumName = mItem.getId();
                    if (!renderedSList.contains(albumName)) {
                        renderedSList.add(albumName);
                        foundSList.add(mItem);
                    }
                }
            }
        } else if (matchType == 0) {
            for (int i = 0; i < mList.size(); i++) {
                mItem = (Music)mList.get(i);
                albumName = mItem.getAlbumName();
                if (ignoreCase)
                    albumName = albumName.toLowerCase();
                // Example with matchType 0 and ignoreCase: "Abbey" becomes "abbey", and "Abbey
                // Road" lowered starts with it, so that track is kept once.
                if (albumName.startsWith(constraint)) {
                    albumName = mItem.getId();
                    if (!renderedSList.contains(albumName)) {
                        renderedSList.add(albumName);
                        foundSList.add(mItem);
                    }
                }
            }
        } else if (matchType == 2) {
            for (int i = 0; i < mList.size(); i++) {
                mItem = (Music)mList.get(i);
                albumName = mItem.getAlbumName();
                if (ignoreCase)
                    albumName = albumName.toLowerCase();
                if (albumName.endsWith(constraint))
                {
                    albumName = mItem.getId();
                    if (!renderedSList.contains(albumName)) {
                        renderedSList.add(albumName);
                        foundSList.add(mItem);
                    }
                }
            }
        }

        mList.clear();	
        mList = getMusicCategories();	

        MusicCategory mCat;
        for (int i = 0; i < mList.size(); i++) {
            mCat = (MusicCategory)mList.get(i);
            foundSList.addAll(mCat.findMusicsByAlbum(ignoreCase, constraint, matchType));	
        }

        Collections.sort(foundSList, mComparator);
        
        return foundSList;
	}

	/**
	 * Same as the one-argument album search, but on genre names: case-insensitive contains, with a
	 * null genre as "".
	 */
	public List findMusicsByGenre(String constraint) {
        List foundMusicList = new ArrayList();
        Set renderedSList = new HashSet();
        Music mItem;
        String genre;
        List mList;

        if (constraint == null) return foundMusicList;

        constraint = constraint.toLowerCase();
        mList = getMusics();

        for (int i = 0; i < mList.size(); i++) {
            mItem = (Music)mList.get(i);
            genre = mItem.getGenre();
            genre = (genre == null) ? "" : genre;

            if (genre.toLowerCase().indexOf(constraint) >= 0) {
                genre = mItem.getId();
                if (!renderedSList.contains(genre)) {
                    renderedSList.add(genre);
                    foundMusicList.add(mItem);
                }
            }
        }

        mList.clear();
        mList = getMusicCategories();

        MusicCategory mCat;
        for (int i = 0; i < mList.size(); i++) {
            mCat = (MusicCategory)mList.get(i);
            foundMusicList.addAll(mCat.findMusicsByGenre(constraint));	
        }

        Collections.sort(foundMusicList, mComparator);

        return foundMusicList;
	}

	/**
	 * Genre counterpart of findMusicsByAlbum with matchType; an empty constraint likewise matches
	 * every track.
	 */
	public List findMusicsByGenre(boolean ignoreCase, String constraint, int matchType) {
        List foundSList = new ArrayList();
        Set renderedSList = new HashSet();
        Music mItem;
        String genre;
        List mList;
        
        if (constraint == null) return foundSList;
        constraint = ignoreCase ? constraint.toLowerCase() : constraint;
        mList = getMusics();

        if (matchType == 1) {
            for (int i = 0; i < mList.size(); i++) {
                mItem = (Music)mList.get(i);
                genre = mItem.getGenre();						
                if (ignoreCase)
                    genre = genre.toLowerCase();					
                if (genre.indexOf(constraint) >= 0) {
                    genre = mItem.getId();
                    if (!renderedSList.contains(genre)) {
                        renderedSList.add(genre);
                        foundSList.add(mItem);
                    }
                }
            }
        } else if (matchType == 0) {
            for (int i = 0; i < mList.size(); i++)	{
                mItem = (Music)mList.get(i);
                genre = mItem.getGenre();						
                if (ignoreCase)
                    genre = genre.toLowerCase();					
                if (genre.startsWith(constraint)) {
                    genre = mItem.getId();
                    if (!renderedSList.contains(genre)) {
                        renderedSList.add(genre);
                        foundSList.add(mItem);
                    }
                }
            }
        } else if (matchType == 2) {
            for (int i = 0; i < mList.size(); i++)	{
                mItem = (Music)mList.get(i);
                genre = mItem.getGenre();						
                if (ignoreCase)
                    genre = genre.toLowerCase();					
                if (genre.endsWith(constraint)) {
                    genre = mItem.getId();
                    if (!renderedSList.contains(genre)) {
                        renderedSList.add(genre);
                        foundSList.add(mItem);
                    }
                }
            }
        }
        
        mList.clear();
        mList = getMusicCategories();
        MusicCategory mCat;
        
        for (int i = 0; i < mList.size(); i++) {
            mCat = (MusicCategory)mList.get(i);
            foundSList.addAll(mCat.findMusicsByGenre(ignoreCase, constraint, matchType));	
        }

        Collections.sort(foundSList, mComparator);
        
        return foundSList;
	}

	/**
	 * Searches the server, then this category's own tracks, then each child depth first. It
	 * returns the first track whose ID equals id, and a null id gives null.
	 */
	public Music findMusicByID(String id) {
        if (id == null) return null;

        MusicCategory mCat;

        Music music;
        music = server.getMusic(id);
        if (music != null)
            return music;

        List mList = getMusicFiles();

        for (int i = 0; i < mList.size(); i++) {
            music = (Music)mList.get(i);
            String mid = music.getId();
            mid = (mid == null) ? "" : mid;
            if (mid.equals(id))
                return music;
        }

        mList = getMusicFolders();

        for (int i = 0; i < mList.size(); i++) {
            mCat = (MusicCategory)mList.get(i);
            music = mCat.findMusicByID(id);
            // The child's result is checked for the same ID once more before it is returned.
            if (music != null && music.getId().equals(id))
                return music;
        }

        return null;
    }

	/**
	 * Asks the server first; otherwise child names are compared with id.
	 */
	public MusicCategory findMusicCategoryByID(String id) {
        MusicCategory mediaCategory;
        MusicCategory mCat;
        if (id == null) return null;

        mediaCategory = server.getMusicCategory(id);
        if (mediaCategory != null) return mediaCategory;

        List mList = getMusicFolders();

        // every sub folder is searched, depth first
        for (int i = 0; i < mList.size(); i++) {
            mCat = (MusicCategory)mList.get(i);
            if (mCat != null && mCat.getName().equals(id))
                return mCat;
            // Reached when this child's name does not match; the search recurses into that
            // child.
            mediaCategory = mCat.findMusicCategoryByID(id);
            if (mediaCategory != null) return mediaCategory;
        }
        return null;	
    }

	/**
	 * Returns only the direct children, as getMusicCategories does, not the whole subtree.
	 */
	public List getAllMusicCategories() {
        return getMusicFolders();
    }

	/**
	 * These kind flags are constant: every object reports itself as a UPnP AV folder and a network
	 * folder, and as none of the other kinds.
	 */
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

	public boolean isUPnPAVFolder() {
        return true;
    }

    public boolean isNetworkFolder() {
        return true;
    }

  	public boolean isWMC() {
		return false;
	}
  	
  	public boolean isiTunesSharing() {
  		return false;
  	}

  	// private methods	
  	private List getMusicFiles() {
        // Wraps each media of mediaCat into a new MusicUnix and registers it with the server. A
        // root has no mediaCat and so returns an empty list. The list is new on every call.
        List mList = new ArrayList();
		List tmpList;
		MusicUnix musicitem;

		if (mediaCat != null) {
			tmpList = mediaCat.getMedias();				
			int size = tmpList.size();		
			for (int i = 0; i < size; i++)	{				
				musicitem = new MusicUnix((Media)tmpList.get(i), false);
        		
        		mList.add(musicitem);
        		// Registration runs on every call, so each lookup or search repeats it for the
        		// same medias.
        		server.addMusic(musicitem);
			}
		}
		return mList;
    }

    private List getMusicFolders()
    {
        // Wraps each sub category as a new child whose parent is this object, and registers it
        // with the server. A root reads the media server's categories, and a child reads those of
        // its own media category.
        List mList = new ArrayList();
        List tmpList;
        MediaCategory medCat;
        MusicCategoryRhapsody mCat;
        int size;

    	try {
			if (mediaCat == null) {
				tmpList = _mediaServer.getMediaCategories();					
				size = tmpList.size();
				for (int i = 0; i < size; i++) {
					medCat= (MediaCategory)tmpList.get(i);
					mCat = new MusicCategoryRhapsody(medCat, this, server);
					// Prints each child's ID to standard output on every call.
					System.out.println("MCat ID = " + mCat.getName());
					// At the root, which has no parent, the folders titled Album, Artist and Genre
					// are left out and not registered. Every other level keeps all its folders.
					if (parentCat == null) {															
						if (!(("Album".equals(mCat.getTitle())) || ("Artist".equals(mCat.getTitle())) || ("Genre".equals(mCat.getTitle())))){
		    				mList.add(mCat);					
		    				server.addMusicCategory(mCat);
						}
		    		} else {
	    				mList.add(mCat);
                        server.addMusicCategory(mCat);
		    		}
				}
			} else {
				tmpList = mediaCat.getMediaCategories();
				size = tmpList.size();
				for (int i = 0; i < size; i++)	{
					medCat= (MediaCategory)tmpList.get(i);
					mCat = new MusicCategoryRhapsody(medCat, this, server);
					System.out.println("MCat ID = " + mCat.getName());
    				mList.add(mCat);
    		        server.addMusicCategory(mCat);
				}
			}				    		
        } catch (Exception ex) {
        	// Any exception, such as the one raised when no media server was given, is printed,
        	// and the children built so far are returned.
        	System.out.println("######################");
        	ex.printStackTrace();
        	System.out.println("######################");
        }
		return mList;
    }
}
