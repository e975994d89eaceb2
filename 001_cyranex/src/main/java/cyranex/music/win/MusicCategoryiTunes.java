/*
 * Represents one category of music tracks whose properties live in a string-keyed attribute map,
 * resolving each listed track key to a track object through the shared MusicServer. The instance
 * built from the server alone is the master: it names itself "main", lists no tracks of its own
 * and hands category lookups to the server, so its searches gather results only from the server's
 * categories. Any other instance lists the tracks named in its "musics" key list and has no
 * subcategories. The find methods share one pattern: fetch a fresh track list, filter on one field
 * by contains, prefix or suffix match, drop duplicates by ID, search subcategories, then sort
 * everything with a single comparator. Methods that hand out tracks write an index onto each
 * returned track object, so the numbering reflects whichever method produced the list.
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

public class MusicCategoryiTunes extends MusicCategory
{
  private static Log log = LogFactory.getLog(MusicCategoryiTunes.class);
  /**
   * Set only by the path-taking constructor and null otherwise; getAbsolutePath reports that null
   * as an empty string.
   */
  private File       absoluteFile;
  /**
   * Holds the category's properties; the keys read here are "name", "title", "absolutepath" and
   * "musics", the last being a list of track keys that may contain null entries.
   */
  private Map        attrs;
  private MusicServer server;
  /**
   * True only through the server-only constructor; it makes getMusics return an empty list even
   * though the "musics" attribute is filled.
   */
  private boolean    isMaster            = false;
  /**
   * One comparator instance serves every sort in this class, whether the list holds tracks,
   * albums, artists or genres.
   */
  private MusicComparator mComparator = new MusicComparator();

  /**
   * Builds the master category with fixed name "main" and title "Master", storing the server's
   * track collection under "musics"; getMusics never reads it because isMaster is set.
   */
  public MusicCategoryiTunes(MusicServer server)
  {
    this.server = server;
    isMaster = true;
    attrs = new HashMap();
    attrs.put("name", "main");
    attrs.put("title", "Master");
    attrs.put("musics", server.getMusics());
  }

  /**
   * Keeps the caller's map by reference, so later changes to it show through; absoluteFile stays
   * null and isMaster stays false.
   */
  public MusicCategoryiTunes(Map attrs, MusicServer server)
  {
    this.attrs = attrs;
    this.server = server;
  }

  /**
   * Reads "absolutepath" from the map into absoluteFile; parentUrl and parent are not stored.
   * Because server is assigned after the File is built, an exception there is logged and leaves
   * server unassigned.
   */
  public MusicCategoryiTunes(String parentUrl, Map attrs, MusicCategoryiTunes parent, MusicServer server)
  {
    try
    {
      this.attrs = attrs;
      String absolutepath = (String) attrs.get("absolutepath");
      absoluteFile = new File(absolutepath);
      this.server = server;
    } catch (Exception e)
    {
      if (log.isErrorEnabled())
        log.error("[MusicCategoryWin_i(String parenturl,MusicFilter filter,Map attrs,MusicCategoryWin_i parent,MusicServer server)]", e);
    }
  }

  public void addMusic(Music music)
  {
  }

  public void addMusicCategory(MusicCategory category)
  {
  }

  /**
   * Returns null when the key is absent; only a value that fails the String cast yields the empty
   * string.
   */
  public String getName()
  {
    try
    {
      return (String) attrs.get("name");
    } catch (Exception e)
    {
      return "";
    }
  }

  public String getAbsolutePath()
  {
    if (absoluteFile == null)
    {
      return "";
    }
    return absoluteFile.getAbsolutePath();
  }

  public String getTitle()
  {
    try
    {
      return (String) attrs.get("title");
    } catch (Exception e)
    {
      return "";
    }
  }

  public boolean isCustomApp()
  {
    return false;
  }

  public String getPath()
  {
    return null;
  }

  /**
   * Same lookup rule as getName and getTitle, for any key: absent gives null, a non-String value
   * gives the empty string.
   */
  public String get(String key)
  {
    try
    {
      return (String) attrs.get(key);
    } catch (Exception e)
    {
      return "";
    }
  }

  /**
   * Resolves any track the server knows, not only the tracks listed in this category.
   */
  public Music getMusic(String id)
  {
    return server.getMusic(id);
  }

  /**
   * Builds a new list on each call, so callers may clear or reorder it without touching the
   * attribute map. Each non-null key is resolved through the server, and the track's index is set
   * to the key's position in the stored list, so null entries leave gaps: keys [a, null, b] give
   * two tracks with indices 0 and 2.
   */
  @SuppressWarnings("unchecked")
  public List getMusics()
  {
    List res = new ArrayList();
    if (isMaster)
    {
      return res;
    }
    // The cast requires the stored value to be an ArrayList, not just any List.
    ArrayList musics = (ArrayList) attrs.get("musics");
    int size = musics.size();
    for (int i = 0; i < size; ++i)
    {
      String key = (String) musics.get(i);
      if (key != null)
      {
        Music music = server.getMusic(key);
        music.setIndex(i);
        res.add(music);
      }
    }
    return res;
  }

  /**
   * The flag is ignored; the result equals getMusics().
   */
  public List getMusics(boolean excludingDisabledMusic)
  {
    return getMusics();
  }

  /**
   * Sorts the fresh copy and renumbers indices 0 to n-1 in sorted order, replacing the positional
   * indices getMusics wrote.
   */
  public List getSortedMusics()
  {
    List res = getMusics();
    Collections.sort(res, mComparator);
    int size = res.size();
    for (int i = 0; i < size; ++i)
    {
      Music music = (Music) res.get(i);
      music.setIndex(i);
    }
    return res;
  }

  /**
   * Works like getSortedMusics, but the indices follow the random order produced by this call.
   */
  public List getRandomMusics()
  {
    List res = getMusics();
    Collections.shuffle(res);
    int size = res.size();
    for (int i = 0; i < size; ++i)
    {
      Music music = (Music) res.get(i);
      music.setIndex(i);
    }
    return res;
  }

  public List getRandomMusics(boolean excludingDisabledMusic)
  {
    return getRandomMusics();
  }

  /**
   * Only a category named "main" answers, using the server's lookup; every other category returns
   * null.
   */
  public MusicCategory getMusicCategory(String name)
  {
    if (getName().equals("main"))
    {
      return server.getMusicCategory(name);
    }
    return null;
  }

  /**
   * For a category named "main" the subcategories are the server's categories; all others get an
   * empty list, which stops the recursion in each find method.
   */
  public List getMusicCategories()
  {
    if (getName().equals("main"))
    {
      return server.getMusicCategories();
    }
    return new ArrayList();
  }

  /**
   * Returns an empty list even for the master, unlike getMusicCategories.
   */
  public List getSortedMusicCategories()
  {
    return new ArrayList();
  }

  public MusicCategory getMusicCategoryParent()
  {
    return null;
  }

  /**
   * matchType 1 means contains, 0 prefix and 2 suffix; any other value matches nothing locally but
   * still searches subcategories. A null value returns an empty list, while an empty value matches
   * every album because the empty string is contained in, starts and ends every string. Albums are
   * deduplicated by album ID only among this category's tracks, and subcategory results are
   * appended without that check.
   */
  public List findAlbums(boolean ignoreCase, String value, int matchType)
  {
    List result = new ArrayList();
    Set valueSet = new HashSet();
    if (value != null)
    {
      if (ignoreCase)
      {
        // Lowering the search value here and each album name below makes the match
        // case-insensitive; for example "Rock" becomes "rock", and an album "Hard Rock" lowered to
        // "hard rock" matches types 1 and 2 but not 0.
        value = value.toLowerCase();
      }

      List musics = getMusics();
      if (matchType == 1)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String albumName = music.getAlbumName();
          if (ignoreCase)
          {
            albumName = albumName.toLowerCase();
          }
          if (albumName.indexOf(value) >= 0)
          {
            // The first track of an album adds that album; later tracks carrying the same album ID
            // are skipped by the set check.
            String albumID = music.getAlbumID();
            if (!valueSet.contains(albumID))
            {
              valueSet.add(albumID);
              result.add(server.getAlbum(albumID));
            }
          }
        }
      } else if (matchType == 0)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String albumName = music.getAlbumName();
          if (ignoreCase)
          {
            albumName = albumName.toLowerCase();
          }
          if (albumName.startsWith(value))
          {
            String albumID = music.getAlbumID();
            if (!valueSet.contains(albumID))
            {
              valueSet.add(albumID);
              result.add(server.getAlbum(albumID));
            }
          }
        }
      } else if (matchType == 2)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String albumName = music.getAlbumName();
          if (ignoreCase)
          {
            albumName = albumName.toLowerCase();
          }
          if (albumName.endsWith(value))
          {
            String albumID = music.getAlbumID();
            if (!valueSet.contains(albumID))
            {
              valueSet.add(albumID);
              result.add(server.getAlbum(albumID));
            }
          }
        }
      }

      // Empties only the fresh list built by getMusics; the category's stored keys are untouched.
      musics.clear();

      // For the master this is the server's category list, and each member runs the same search;
      // for other categories the loop body never runs.
      List musicCategories = getMusicCategories();
      for (Iterator it = musicCategories.iterator(); it.hasNext();)
      {
        MusicCategory musicCategory = (MusicCategory) it.next();
        List moreResult = musicCategory.findAlbums(ignoreCase, value, matchType);
        result.addAll(moreResult);
      }

      // Sorting after the merge interleaves local and subcategory hits by the comparator instead
      // of keeping them grouped.
      Collections.sort(result, mComparator);
    }
    return result;
  }

  /**
   * Unlike findAlbums and findGenres, an empty value returns an empty list at once instead of
   * matching every artist.
   */
  public List findArtists(boolean ignoreCase, String value, int matchType)
  {
    List result = new ArrayList();
    Set valueSet = new HashSet();
    if (value != null && value.length() > 0)
    {
      if (ignoreCase)
      {
        value = value.toLowerCase();
      }
      List musics = getMusics();
      if (matchType == 1)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String artistName = music.getArtist();
          if (ignoreCase)
          {
            artistName = artistName.toLowerCase();
          }
          if (artistName.indexOf(value) >= 0)
          {
            String artistID = music.getArtistID();
            if (!valueSet.contains(artistID))
            {
              valueSet.add(artistID);
              result.add(server.getArtist(artistID));
            }
          }
        }
      } else if (matchType == 0)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String artistName = music.getArtist();
          if (ignoreCase)
          {
            artistName = artistName.toLowerCase();
          }
          if (artistName.startsWith(value))
          {
            String artistID = music.getArtistID();
            if (!valueSet.contains(artistID))
            {
              valueSet.add(artistID);
              result.add(server.getArtist(artistID));
            }
          }
        }
      } else if (matchType == 2)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String artistName = music.getArtist();
          if (ignoreCase)
          {
            artistName = artistName.toLowerCase();
          }
          if (artistName.endsWith(value))
          {
            String artistID = music.getArtistID();
            if (!valueSet.contains(artistID))
            {
              valueSet.add(artistID);
              result.add(server.getArtist(artistID));
            }
          }
        }
      }

      musics.clear();

      List musicCategories = getMusicCategories();
      for (Iterator it = musicCategories.iterator(); it.hasNext();)
      {
        MusicCategory musicCategory = (MusicCategory) it.next();
        List moreResult = musicCategory.findArtists(ignoreCase, value, matchType);
        result.addAll(moreResult);
      }

      Collections.sort(result, mComparator);
    }
    return result;
  }

  /**
   * Follows findAlbums step for step using the genre name and genre ID; a null value gives an
   * empty list, and an empty value matches every genre for match types 0, 1 and 2.
   */
  public List findGenres(boolean ignoreCase, String value, int matchType)
  {
    List result = new ArrayList();
    Set valueSet = new HashSet();
    if (value != null)
    {
      if (ignoreCase)
      {
        value = value.toLowerCase();
      }
      List musics = getMusics();
      if (matchType == 1)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String genreName = music.getGenre();
          if (ignoreCase)
          {
            genreName = genreName.toLowerCase();
          }
          if (genreName.indexOf(value) >= 0)
          {
            String genreID = music.getGenreID();
            if (!valueSet.contains(genreID))
            {
              valueSet.add(genreID);
              result.add(server.getGenre(genreID));
            }
          }
        }
      } else if (matchType == 0)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String genreName = music.getGenre();
          if (ignoreCase)
          {
            genreName = genreName.toLowerCase();
          }
          if (genreName.startsWith(value))
          {
            String genreID = music.getGenreID();
            if (!valueSet.contains(genreID))
            {
              valueSet.add(genreID);
              result.add(server.getGenre(genreID));
            }
          }
        }
      } else if (matchType == 2)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String genreName = music.getGenre();
          if (ignoreCase)
          {
            genreName = genreName.toLowerCase();
          }
          if (genreName.endsWith(value))
          {
            String genreID = music.getGenreID();
            if (!valueSet.contains(genreID))
            {
              valueSet.add(genreID);
              result.add(server.getGenre(genreID));
            }
          }
        }
      }

      musics.clear();

      List musicCategories = getMusicCategories();
      for (Iterator it = musicCategories.iterator(); it.hasNext();)
      {
        MusicCategory musicCategory = (MusicCategory) it.next();
        List moreResult = musicCategory.findGenres(ignoreCase, value, matchType);
        result.addAll(moreResult);
      }

      Collections.sort(result, mComparator);
    }
    return result;
  }

  /**
   * Value is compared with ids and titles ignoring case; a null value throws. Child categories are
   * not searched.
   */
  public List findMusics(String value)
  {
    // A track matches when the value appears anywhere in its ID or its title; duplicates by ID are
    // dropped through the map's keys, whose values are unused.
    List result = new ArrayList();
    List musics = getMusics();
    HashMap domain = new HashMap();
    int size = musics.size();
    for (int i = 0; i < size; ++i)
    {
      Music music = (Music) musics.get(i);
      if (music.getId().toLowerCase().indexOf(value.toLowerCase()) >= 0 || music.getTitle().toLowerCase().indexOf(value.toLowerCase()) >= 0)
      {
        if (!domain.containsKey(music.getId()))
        {
          domain.put(music.getId(), "");
          result.add(music);
        }
      }
    }

    // The result keeps the getMusics order without sorting and is renumbered 0 to n-1, so a track
    // at key position 5 may come back with index 0.
    int resultsize = result.size();
    for (int i = 0; i < resultsize; ++i)
    {
      Music music = (Music) result.get(i);
      music.setIndex(i);
    }
    return result;
  }

  /**
   * Always a case-insensitive substring match; a null title is treated as empty, so it matches
   * only an empty value. The lowered value is passed to subcategories, which lower it again with
   * no change.
   */
  public List findMusicsByTitle(String value)
  {
    List result = new ArrayList();
    Set valueSet = new HashSet();
    if (value != null)
    {
      value = value.toLowerCase();
      List musics = getMusics();
      for (Iterator it = musics.iterator(); it.hasNext();)
      {
        Music music = (Music) it.next();
        String musicTitle = music.getTitle();
        if (musicTitle == null)
        {
          musicTitle = "";
        }
        if (musicTitle.toLowerCase().indexOf(value) >= 0)
        {
          String musicID = music.getId();
          if (!valueSet.contains(musicID))
          {
            valueSet.add(musicID);
            result.add(music);
          }
        }
      }

      musics.clear();

      List musicCategories = getMusicCategories();
      for (Iterator it = musicCategories.iterator(); it.hasNext();)
      {
        MusicCategory musicCategory = (MusicCategory) it.next();
        List moreResult = musicCategory.findMusicsByTitle(value);
        result.addAll(moreResult);
      }

      Collections.sort(result, mComparator);
    }
    return result;
  }

  /**
   * Unlike the other find methods it keeps no ID set, so a track listed twice comes back twice,
   * and it renumbers indices after sorting. A null or empty value returns an empty list at once.
   */
  public List findMusicsByTitle(boolean ignoreCase, String value, int matchType)
  {
    List result = new ArrayList();
    if (value == null || value.length() == 0)
    {
      return result;
    }
    if (ignoreCase)
    {
      value = value.toLowerCase();
    }
    try
    {
      List musics = getMusics();

      if (matchType == 1)
      {
        // Walks the list backwards, so local hits enter the result in reverse order;
        // Collections.sort is stable, so that order survives among tracks the comparator ranks
        // equal.
        for (int i = musics.size() - 1; i >= 0; --i)
        {
          Music music = (Music) musics.get(i);
          String musicTitle = music.getTitle();
          if (ignoreCase && musicTitle != null)
          {
            musicTitle = musicTitle.toLowerCase();
          }
          // A null title is left as null and never matches.
          if (musicTitle != null && musicTitle.indexOf(value) >= 0)
          {
            result.add(music);
          }
        }
      } else if (matchType == 0)
      {
        for (int i = musics.size() - 1; i >= 0; --i)
        {
          Music music = (Music) musics.get(i);
          String musicTitle = music.getTitle();
          if (ignoreCase && musicTitle != null)
          {
            musicTitle = musicTitle.toLowerCase();
          }
          if (musicTitle != null && musicTitle.startsWith(value))
          {
            result.add(music);
          }
        }
      } else if (matchType == 2)
      {
        for (int i = musics.size() - 1; i >= 0; --i)
        {
          Music music = (Music) musics.get(i);
          String musicTitle = music.getTitle();
          if (ignoreCase && musicTitle != null)
          {
            musicTitle = musicTitle.toLowerCase();
          }
          if (musicTitle != null && musicTitle.endsWith(value))
          {
            result.add(music);
          }
        }
      }

      musics.clear();

      List musicCategories = getMusicCategories();
      // Watch folders and categories named "genre", "artist" or "album" are skipped. An exception
      // from any subcategory is logged and ends the loop, but the hits gathered so far are still
      // sorted and returned.
      try
      {
        for (Iterator it = musicCategories.iterator(); it.hasNext();)
        {
          MusicCategory musicCategory = (MusicCategory) it.next();
          if (!musicCategory.isWatchFolder()
              && !(musicCategory.getName().equals("genre") || musicCategory.getName().equals("artist") || musicCategory.getName().equals("album")))
          {
            List moreResult = musicCategory.findMusicsByTitle(ignoreCase, value, matchType);
            result.addAll(moreResult);
          }
        }
      } catch (Exception e)
      {
        if (log.isErrorEnabled())
          log.error("[findMusicsByTitle()]", e);
      }
      // Indices are written after the sort so that each one matches the track's position in the
      // returned list.
      Collections.sort(result, mComparator);
      int resultSize = result.size();
      for (int i = 0; i < resultSize; ++i)
      {
        Music music = (Music) result.get(i);
        music.setIndex(i);
      }
    } catch (Exception e)
    {
      // Any other exception, for example from getMusics, is logged and the partly filled list is
      // returned instead of being thrown.
      if (log.isErrorEnabled())
        log.error("[findMusicsByTitle()]", e);
    }
    return result;
  }

  /**
   * Counterpart of findMusicsByTitle(String) on the artist field: case-insensitive contains, a
   * null artist treated as empty, and deduplication by track ID within this category.
   */
  public List findMusicsByArtist(String value)
  {
    List result = new ArrayList();
    Set valueSet = new HashSet();
    if (value != null)
    {
      value = value.toLowerCase();
      List musics = getMusics();
      for (Iterator it = musics.iterator(); it.hasNext();)
      {
        Music music = (Music) it.next();
        String musicArtist = music.getArtist();
        if (musicArtist == null)
        {
          musicArtist = "";
        }
        if (musicArtist.toLowerCase().indexOf(value) >= 0)
        {
          String musicID = music.getId();
          if (!valueSet.contains(musicID))
          {
            valueSet.add(musicID);
            result.add(music);
          }
        }
      }

      musics.clear();

      List musicCategories = getMusicCategories();
      for (Iterator it = musicCategories.iterator(); it.hasNext();)
      {
        MusicCategory musicCategory = (MusicCategory) it.next();
        List moreResult = musicCategory.findMusicsByArtist(value);
        result.addAll(moreResult);
      }

      Collections.sort(result, mComparator);
    }
    return result;
  }

  /**
   * Match types 1, 0 and 2 mean contains, prefix and suffix as in findAlbums, and an empty value
   * is rejected as in findArtists. Indices are not rewritten, so the tracks keep the positional
   * index getMusics gave them.
   */
  public List findMusicsByArtist(boolean ignoreCase, String value, int matchType)
  {
    List result = new ArrayList();
    Set valueSet = new HashSet();
    if (value != null && value.length() > 0)
    {
      if (ignoreCase)
      {
        value = value.toLowerCase();
      }
      List musics = getMusics();
      if (matchType == 1)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String musicArtist = music.getArtist();
          if (ignoreCase)
          {
            musicArtist = musicArtist.toLowerCase();
          }
          if (musicArtist.indexOf(value) >= 0)
          {
            String musicID = music.getId();
            if (!valueSet.contains(musicID))
            {
              valueSet.add(musicID);
              result.add(music);
            }
          }
        }
      } else if (matchType == 0)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String musicArtist = music.getArtist();
          if (ignoreCase)
          {
            musicArtist = musicArtist.toLowerCase();
          }
          if (musicArtist.startsWith(value))
          {
            String musicID = music.getId();
            if (!valueSet.contains(musicID))
            {
              valueSet.add(musicID);
              result.add(music);
            }
          }
        }
      } else if (matchType == 2)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String musicArtist = music.getArtist();
          if (ignoreCase)
          {
            musicArtist = musicArtist.toLowerCase();
          }
          if (musicArtist.endsWith(value))
          {
            String musicID = music.getId();
            if (!valueSet.contains(musicID))
            {
              valueSet.add(musicID);
              result.add(music);
            }
          }
        }
      }

      musics.clear();

      List musicCategories = getMusicCategories();
      for (Iterator it = musicCategories.iterator(); it.hasNext();)
      {
        MusicCategory musicCategory = (MusicCategory) it.next();
        List moreResult = musicCategory.findMusicsByArtist(ignoreCase, value, matchType);
        result.addAll(moreResult);
      }

      Collections.sort(result, mComparator);
    }
    return result;
  }

  /**
   * Album-name counterpart of findMusicsByTitle(String), with the same null-as-empty rule and the
   * same per-category deduplication by ID.
   */
  public List findMusicsByAlbum(String value)
  {
    List result = new ArrayList();
    Set valueSet = new HashSet();
    if (value != null)
    {
      value = value.toLowerCase();
      List musics = getMusics();
      for (Iterator it = musics.iterator(); it.hasNext();)
      {
        Music music = (Music) it.next();
        String musicAlbumName = music.getAlbumName();
        if (musicAlbumName == null)
        {
          musicAlbumName = "";
        }
        if (musicAlbumName.toLowerCase().indexOf(value) >= 0)
        {
          String musicID = music.getId();
          if (!valueSet.contains(musicID))
          {
            valueSet.add(musicID);
            result.add(music);
          }
        }
      }

      musics.clear();

      List musicCategories = getMusicCategories();
      for (Iterator it = musicCategories.iterator(); it.hasNext();)
      {
        MusicCategory musicCategory = (MusicCategory) it.next();
        List moreResult = musicCategory.findMusicsByAlbum(value);
        result.addAll(moreResult);
      }

      Collections.sort(result, mComparator);
    }
    return result;
  }

  /**
   * Unlike findMusicsByArtist with flags, this accepts a non-null empty value, which returns every
   * local track under any of the three match types.
   */
  public List findMusicsByAlbum(boolean ignoreCase, String value, int matchType)
  {
    List result = new ArrayList();
    Set valueSet = new HashSet();
    if (value != null)
    {
      if (ignoreCase)
      {
        value = value.toLowerCase();
      }
      List musics = getMusics();
      if (matchType == 1)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String musicAlbumName = music.getAlbumName();
          if (ignoreCase)
          {
            musicAlbumName = musicAlbumName.toLowerCase();
          }
          if (musicAlbumName.indexOf(value) >= 0)
          {
            String musicID = music.getId();
            if (!valueSet.contains(musicID))
            {
              valueSet.add(musicID);
              result.add(music);
            }
          }
        }
      } else if (matchType == 0)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String musicAlbumName = music.getAlbumName();
          if (ignoreCase)
          {
            musicAlbumName = musicAlbumName.toLowerCase();
          }
          if (musicAlbumName.startsWith(value))
          {
            String musicID = music.getId();
            if (!valueSet.contains(musicID))
            {
              valueSet.add(musicID);
              result.add(music);
            }
          }
        }
      } else if (matchType == 2)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String musicAlbumName = music.getAlbumName();
          if (ignoreCase)
          {
            musicAlbumName = musicAlbumName.toLowerCase();
          }
          if (musicAlbumName.endsWith(value))
          {
            String musicID = music.getId();
            if (!valueSet.contains(musicID))
            {
              valueSet.add(musicID);
              result.add(music);
            }
          }
        }
      }

      musics.clear();

      List musicCategories = getMusicCategories();
      for (Iterator it = musicCategories.iterator(); it.hasNext();)
      {
        MusicCategory musicCategory = (MusicCategory) it.next();
        List moreResult = musicCategory.findMusicsByAlbum(ignoreCase, value, matchType);
        result.addAll(moreResult);
      }

      Collections.sort(result, mComparator);
    }
    return result;
  }

  /**
   * Genre counterpart of findMusicsByAlbum(String): case-insensitive contains, with a null genre
   * treated as empty.
   */
  public List findMusicsByGenre(String value)
  {
    List result = new ArrayList();
    Set valueSet = new HashSet();
    if (value != null)
    {
      value = value.toLowerCase();
      List musics = getMusics();
      for (Iterator it = musics.iterator(); it.hasNext();)
      {
        Music music = (Music) it.next();
        String musicGenre = music.getGenre();
        if (musicGenre == null)
        {
          musicGenre = "";
        }
        if (musicGenre.toLowerCase().indexOf(value) >= 0)
        {
          String musicID = music.getId();
          if (!valueSet.contains(musicID))
          {
            valueSet.add(musicID);
            result.add(music);
          }
        }
      }

      musics.clear();
      List musicCategories = getMusicCategories();
      for (Iterator it = musicCategories.iterator(); it.hasNext();)
      {
        MusicCategory musicCategory = (MusicCategory) it.next();
        List moreResult = musicCategory.findMusicsByGenre(value);
        result.addAll(moreResult);
      }
      Collections.sort(result, mComparator);
    }
    return result;
  }

  /**
   * Genre counterpart of findMusicsByAlbum with flags; for example, value "jazz" with type 0 and
   * ignoreCase false matches "jazz fusion" but not "Jazz".
   */
  public List findMusicsByGenre(boolean ignoreCase, String value, int matchType)
  {
    List result = new ArrayList();
    Set valueSet = new HashSet();
    if (value != null)
    {
      if (ignoreCase)
      {
        value = value.toLowerCase();
      }
      List musics = getMusics();
      if (matchType == 1)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String musicGenre = music.getGenre();
          if (ignoreCase)
          {
            musicGenre = musicGenre.toLowerCase();
          }
          if (musicGenre.indexOf(value) >= 0)
          {
            String musicID = music.getId();
            if (!valueSet.contains(musicID))
            {
              valueSet.add(musicID);
              result.add(music);
            }
          }
        }
      } else if (matchType == 0)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String musicGenre = music.getGenre();
          if (ignoreCase)
          {
            musicGenre = musicGenre.toLowerCase();
          }
          if (musicGenre.startsWith(value))
          {
            String musicID = music.getId();
            if (!valueSet.contains(musicID))
            {
              valueSet.add(musicID);
              result.add(music);
            }
          }
        }
      } else if (matchType == 2)
      {
        for (Iterator it = musics.iterator(); it.hasNext();)
        {
          Music music = (Music) it.next();
          String musicGenre = music.getGenre();
          if (ignoreCase)
          {
            musicGenre = musicGenre.toLowerCase();
          }
          if (musicGenre.endsWith(value))
          {
            String musicID = music.getId();
            if (!valueSet.contains(musicID))
            {
              valueSet.add(musicID);
              result.add(music);
            }
          }
        }
      }

      musics.clear();

      List musicCategories = getMusicCategories();
      for (Iterator it = musicCategories.iterator(); it.hasNext();)
      {
        MusicCategory musicCategory = (MusicCategory) it.next();
        List moreResult = musicCategory.findMusicsByGenre(ignoreCase, value, matchType);
        result.addAll(moreResult);
      }

      Collections.sort(result, mComparator);
    }
    return result;
  }

  /**
   * Linear scan for the first track whose ID equals the value exactly, case included, returning
   * null when none does. The master always returns null here because its getMusics is empty, even
   * though getMusic finds the same ID through the server.
   */
  public Music findMusicByID(String value)
  {
    List musics = getMusics();
    int size = musics.size();
    for (int i = 0; i < size; ++i)
    {
      Music music = (Music) musics.get(i);
      if (music.getId().equals(value))
      {
        return music;
      }
    }
    return null;
  }

  public MusicCategory findMusicCategoryByID(String value)
  {
    return null;
  }

  /**
   * Returns null rather than an empty list, so callers must check before iterating.
   */
  public List getAllMusicCategories()
  {
    return null;
  }

  /**
   * This and the type flags below all report false, so findMusicsByTitle never skips an instance
   * of this class as a watch folder.
   */
  public boolean isWatchFolder()
  {
    return false;
  }

  public boolean isRootWatchFolder()
  {
    return false;
  }

  public boolean isShortcut()
  {
    return false;
  }

  public boolean isPlaylist()
  {
    return false;
  }

  public boolean isUPnPAVFolder()
  {
    return false;
  }

  public boolean isNetworkFolder()
  {
    return false;
  }

  public boolean isWMC()
  {
    return false;
  }

  public boolean isiTunesSharing()
  {
    return false;
  }

  /**
   * Zero unless the name is "main", in which case it is the size of the server's category list.
   */
  public int getCategoryCount()
  {
    return getMusicCategories().size();
  }
}
