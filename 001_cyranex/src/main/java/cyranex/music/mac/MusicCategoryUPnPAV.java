/*
 * Presents a UPnP AV media server's category tree as a MusicCategory, so the rest of the program
 * can browse and search it like a local music folder. A master instance binds to the server's
 * "Music" category, and each listing of child folders builds new instances that wrap the
 * sub-categories, hiding "Album", "Artist" and "Genre" at the master level only. Songs and folders
 * are rebuilt as fresh wrappers on every request and registered with the shared MusicServer, which
 * the lookup methods consult before scanning locally. Each search scans this folder's songs,
 * recurses into the child folders with the same arguments, then sorts the combined list with one
 * comparator.
 */
package cyranex.music.mac;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
   * Orders the lists returned by getSortedMusics and by every search method, whether they hold
   * songs or the albums, artists and genres fetched from the server.
   */
  private MusicComparator mComparator = null;
  /**
   * String attributes filled by each constructor under the keys name, title, absolutepath,
   * iswatchfolder, isshortcut and parentcategory; getName, getTitle and get read from it.
   */
  private Map attrs = null;
  /**
   * Returned by getMusicCategoryParent; for child folders it is the instance whose getMusicFolders
   * created them.
   */
  private MusicCategory parentCat = null;
  /**
   * Shared registry: lookups ask it first, and every song and folder wrapper built here is added
   * to it.
   */
  private MusicServer server = null;
  private MediaServer mediaServer = null;
  /**
   * Source of both the songs and the sub-folders; when null, getMusicFiles returns an empty list
   * and getMusicFolders returns one too.
   */
  private MediaCategory mediaCat = null;
  private File absoluteFile = null;
  /**
   * Set only by the master constructor, and it makes getMusicFolders hide the "Album", "Artist"
   * and "Genre" children.
   */
  private boolean isMaster = false;
  private boolean isFolder = false;
  
  /**
   * Leaves the server and media category unset, so only the placeholder attributes and the type
   * flags are usable on such an instance.
   */
  public MusicCategoryUPnPAV()
  {
    mComparator = new MusicComparator();
    attrs = new HashMap();
    attrs.put("name", "");
    attrs.put("title", "");
    attrs.put("absolutepath", "");
    attrs.put("iswatchfolder", "false");
    attrs.put("isshortcut", "false");
    attrs.put("parentcategory", "");
  }
  
  /**
   * Master constructor: binds to the first media category of the server titled exactly "Music". If
   * none matches, mediaCat stays null, so getMusicFiles and getMusicFolders return an empty list.
   */
  public MusicCategoryUPnPAV(MediaServer mediaServer, MusicServer server, MusicCategory parent)
  {
    this.mComparator = new MusicComparator();
    this.mediaServer = mediaServer;
    this.parentCat = parent;
    this.server = server;
    this.isMaster = true;
    // Scans the categories in server order and keeps the first exact, case-sensitive title match.
    List cats = this.mediaServer.getMediaCategories();
    int max = cats.size();
    for (int i = 0; i < max; i++) {
      MediaCategory cat = (MediaCategory)cats.get(i);
      if ("Music".equals(cat.getTitle()))
      {
        this.mediaCat = cat;
        break;
      }
    }
    this.attrs = new HashMap();
    // The master is named by the server's ID and titled by its display name, not by the matched
    // category.
    this.attrs.put("name", mediaServer.getID());
    this.attrs.put("title", mediaServer.getName());
    this.attrs.put("absolutepath", "");
    this.attrs.put("iswatchfolder", "false");
    this.attrs.put("isshortcut", "false");
    this.attrs.put("parentcategory", "");
  }
  
  /**
   * Wraps one sub-category as a folder. isMaster stays false, so every child of this folder is
   * listed, whatever its title.
   */
  public MusicCategoryUPnPAV(MediaCategory mediaCat, MusicCategoryUPnPAV folder, MusicServer server)
  {
    this.attrs = new HashMap();
    // A child is named by its category ID, which is the name that getMusicCategory and
    // findMusicCategoryByID compare against.
    this.attrs.put("name", mediaCat.getID());
    this.attrs.put("title", mediaCat.getTitle());
    this.attrs.put("absolutepath", "");
    this.attrs.put("iswatchfolder", "false");
    this.attrs.put("isshortcut", "false");
    this.attrs.put("parentcategory", "");
    this.mComparator = new MusicComparator();
    this.parentCat = folder;
    this.mediaCat = mediaCat;
    this.server = server;
  }
  
  public void addMusic(Music file) {}
  
  public void addMusicCategory(MusicCategory category) {}
  
  public boolean isFolder()
  {
    return this.isFolder;
  }
  
  public boolean isUPnPAVFolder()
  {
    return true;
  }
  
  public boolean isNetworkFolder()
  {
    return true;
  }
  
  public boolean isWMC()
  {
    return false;
  }
  
  public boolean isiTunesSharing()
  {
    return false;
  }
  
  public int getCategoryCount()
  {
    // Rebuilds the folder list to count it, so every call also registers fresh folder wrappers
    // with the server.
    return getMusicCategories().size();
  }
  
  public String getName()
  {
    try
    {
      // A key set by the constructors always holds a String, so this returns the stored value.
      return (String)this.attrs.get("name");
    }
    catch (Exception e) {}
    return "";
  }
  
  public String getAbsolutePath()
  {
    return this.absoluteFile == null ? "" : this.absoluteFile.getAbsolutePath();
  }
  
  public String getTitle()
  {
    try
    {
      return (String)this.attrs.get("title");
    }
    catch (Exception e) {}
    return "";
  }
  
  public boolean isCustomApp()
  {
    return false;
  }
  
  public String getPath()
  {
    return null;
  }
  
  public String get(String name)
  {
    try
    {
      // HashMap.get gives null for a key not set by the constructors, so an unknown name yields
      // null rather than the empty string.
      return (String)this.attrs.get(name);
    }
    catch (Exception e) {}
    return "";
  }
  
  /**
   * Asks the server registry first; only on a miss does it rebuild this folder's songs and compare
   * each id with the name, without descending into sub-folders.
   */
  public Music getMusic(String name)
  {
    if (name != null)
    {
      Music song = this.server.getMusic(name);
      if (song != null) {
        return song;
      }
      List songs = getMusicFiles();
      Iterator iter = songs.iterator();
      while (iter.hasNext())
      {
        MusicUnix obj = (MusicUnix)iter.next();
        String id = obj.getId();
        // A song with a null id is compared as an empty id, so the equals call cannot throw.
        id = id == null ? "" : id;
        if (id.equals(name)) {
          return obj;
        }
      }
    }
    return null;
  }
  
  public List getMusics()
  {
    return getMusicFiles();
  }
  
  public List getMusics(boolean sort)
  {
    return getMusics();
  }
  
  /**
   * The list is a fresh copy, so sorting it changes no shared state; the loop then writes each
   * song's position into it, for example 0, 1 and 2 for three songs.
   */
  public List getSortedMusics()
  {
    List files = getMusics();
    // The list from getMusicFiles is built new on each call, so it is never shared between
    // callers.
    Collections.sort(files, this.mComparator);
    int max = files.size();
    for (int i = 0; i < max; i++)
    {
      MusicUnix song = (MusicUnix)files.get(i);
      song.setIndex(i);
    }
    return files;
  }
  
  /**
   * Shuffles a freshly built list and renumbers it, so the indexes match the random order, not the
   * server order.
   */
  public List getRandomMusics()
  {
    List files = getMusics();
    Collections.shuffle(files);
    int max = files.size();
    for (int i = 0; i < max; i++)
    {
      MusicUnix song = (MusicUnix)files.get(i);
      song.setIndex(i);
    }
    return files;
  }
  
  public List getRandomMusics(boolean rand)
  {
    return getRandomMusics();
  }
  
  public MusicCategory getMusicCategory(String name)
  {
    if (name != null)
    {
      // The registry answer wins; the direct children are checked by name only when the server
      // does not know the name.
      MusicCategory category = this.server.getMusicCategory(name);
      if (category != null) {
        return category;
      }
      List categories = getMusicFolders();
      Iterator iter = categories.iterator();
      while (iter.hasNext())
      {
        MusicCategory obj = (MusicCategory)iter.next();
        // Only direct children are compared here; findMusicCategoryByID is the variant that
        // descends further.
        if ((obj != null) && (obj.getName().equals(name))) {
          return obj;
        }
      }
    }
    return null;
  }
  
  public List getMusicCategories()
  {
    return getMusicFolders();
  }
  
  public List getSortedMusicCategories()
  {
    return getMusicFolders();
  }
  
  public MusicCategory getMusicCategoryParent()
  {
    return this.parentCat;
  }
  
  /**
   * type selects the match: 0 means the album name starts with the text, 1 means it contains it, 2
   * means it ends with it; any other value adds nothing from this folder but still collects from
   * sub-folders.
   */
  public List findAlbums(boolean ignoreCase, String text, int type)
  {
    List result = new ArrayList();
    // Album IDs already added from this folder; one album shared by several songs is fetched from
    // the server only once.
    Set ids = new HashSet();
    // Empty text is accepted here, and since every string contains and starts with the empty
    // string, "" with type 1 returns every album found.
    if (text != null)
    {
      if (ignoreCase) {
        // Lowering the text once here and each album name below gives a case-insensitive
        // comparison; with ignoreCase false both keep their case.
        text = text.toLowerCase();
      }
      List musics = getMusics();
      String word;
      if (type == 1)
      {
        Iterator iter = musics.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getAlbumName();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.indexOf(text) >= 0)
          {
            String id = song.getAlbumID();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(this.server.getAlbum(id));
            }
          }
        }
      }
      else if (type == 0)
      {
        Iterator iter = musics.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getAlbumName();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.startsWith(text))
          {
            String id = song.getAlbumID();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(this.server.getAlbum(id));
            }
          }
        }
      }
      else if (type == 2)
      {
        Iterator iter = musics.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getAlbumName();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.endsWith(text))
          {
            String id = song.getAlbumID();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(this.server.getAlbum(id));
            }
          }
        }
      }
      // Clears only this call's private list; the wrappers it held stay registered with the
      // server.
      musics.clear();
      
      Iterator iter = getMusicCategories().iterator();
      while (iter.hasNext())
      {
        MusicCategory cat = (MusicCategory)iter.next();
        // Sub-folder results are appended without checking them against ids, so an album seen both
        // here and in a child can appear twice.
        result.addAll(cat.findAlbums(ignoreCase, text, type));
      }
      // Sorting happens at every level of the recursion, so each child returns its own sorted list
      // before this merge sort.
      Collections.sort(result, this.mComparator);
    }
    return result;
  }
  
  /**
   * Same scheme as findAlbums for artists, but a null or empty text returns an empty list at once
   * instead of matching everything.
   */
  public List findArtists(boolean ignoreCase, String text, int type)
  {
    List result = new ArrayList();
    Set ids = new HashSet();
    if ((text != null) && (text.length() > 0))
    {
      if (ignoreCase) {
        text = text.toLowerCase();
      }
      List musics = getMusics();
      String word;
      if (type == 1)
      {
        Iterator iter = musics.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getArtist();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.indexOf(text) >= 0)
          {
            // Deduplicates by artist ID, so ten songs by one artist add a single artist entry.
            String id = song.getArtistID();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(this.server.getArtist(id));
            }
          }
        }
      }
      else if (type == 0)
      {
        Iterator iter = musics.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getArtist();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.startsWith(text))
          {
            String id = song.getArtistID();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(this.server.getArtist(id));
            }
          }
        }
      }
      else if (type == 2)
      {
        Iterator iter = musics.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getArtist();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.endsWith(text))
          {
            String id = song.getArtistID();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(this.server.getArtist(id));
            }
          }
        }
      }
      musics.clear();
      
      Iterator iter = getMusicCategories().iterator();
      while (iter.hasNext())
      {
        MusicCategory cat = (MusicCategory)iter.next();
        result.addAll(cat.findArtists(ignoreCase, text, type));
      }
      Collections.sort(result, this.mComparator);
    }
    return result;
  }
  
  /**
   * Same scheme as findAlbums for genres; as there, empty text matches every genre.
   */
  public List findGenres(boolean ignoreCase, String text, int type)
  {
    List result = new ArrayList();
    Set ids = new HashSet();
    if (text != null)
    {
      if (ignoreCase) {
        text = text.toLowerCase();
      }
      List musics = getMusics();
      String word;
      if (type == 1)
      {
        Iterator iter = musics.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getGenre();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.indexOf(text) >= 0)
          {
            // A genre is fetched from the server once per ID found in this folder.
            String id = song.getGenreID();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(this.server.getGenre(id));
            }
          }
        }
      }
      else if (type == 0)
      {
        Iterator iter = musics.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getGenre();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.startsWith(text))
          {
            String id = song.getGenreID();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(this.server.getGenre(id));
            }
          }
        }
      }
      else if (type == 2)
      {
        Iterator iter = musics.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getGenre();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.endsWith(text))
          {
            String id = song.getGenreID();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(this.server.getGenre(id));
            }
          }
        }
      }
      musics.clear();
      
      Iterator iter = getMusicCategories().iterator();
      while (iter.hasNext())
      {
        MusicCategory cat = (MusicCategory)iter.next();
        result.addAll(cat.findGenres(ignoreCase, text, type));
      }
      Collections.sort(result, this.mComparator);
    }
    return result;
  }
  
  /**
   * Matches the query against each song's id and title, ignoring case; a null query or a song with
   * a null id or title throws. Sub-folders are not searched, and the indexes set afterwards follow
   * the order in which songs were found.
   */
  public List findMusics(String text)
  {
    List result = new ArrayList();
    List musics = getMusics();
    Map hash = new HashMap();
    
    int max = musics.size();
    for (int i = 0; i < max; i++)
    {
      // The text is lowered once for each test, on every song, and a song matches when either its
      // id or its title contains it.
      MusicUnix m = (MusicUnix)musics.get(i);
      if (((m.getId().toLowerCase().indexOf(text.toLowerCase()) >= 0) || (m.getTitle().toLowerCase().indexOf(text.toLowerCase()) >= 0)) && (!hash.containsKey(m.getId())))
      {
        // The map is used only as a set of ids already taken, so a song listed twice under one id
        // appears once.
        hash.put(m.getId(), "");
        result.add(m);
      }
    }
    max = result.size();
    for (int i = 0; i < max; i++) {
      ((MusicUnix)result.get(i)).setIndex(i);
    }
    return result;
  }
  
  /**
   * Case-insensitive substring match on titles. A null title counts as empty, so it matches only
   * an empty query.
   */
  public List findMusicsByTitle(String text)
  {
    List result = new ArrayList();
    Set ids = new HashSet();
    if (text != null)
    {
      String word = text.toLowerCase();
      
      List musics = getMusics();
      String t;
      for (Iterator iter = musics.iterator(); iter.hasNext();)
      {
        MusicUnix file = (MusicUnix)iter.next();
        t = file.getTitle();
        t = t == null ? "" : t;
        if (t.toLowerCase().indexOf(word) >= 0)
        {
          String id = file.getId();
          if (!ids.contains(id))
          {
            ids.add(id);
            result.add(file);
          }
        }
      }
      musics.clear();
      
      Iterator iter = getMusicCategories().iterator();
      while (iter.hasNext())
      {
        MusicCategory cat = (MusicCategory)iter.next();
        
        // Passes the already lowered text down; the child lowers it again, which changes nothing.
        result.addAll(cat.findMusicsByTitle(word));
      }
      Collections.sort(result, this.mComparator);
    }
    return result;
  }
  
  /**
   * type 0, 1 and 2 mean prefix, substring and suffix, as in the other finders; null or empty text
   * returns an empty list before any songs are built.
   */
  public List findMusicsByTitle(boolean ignoreCase, String text, int type)
  {
    List result = new ArrayList();
    if ((text == null) || (text.length() == 0)) {
      return result;
    }
    // Any exception while scanning is printed, and whatever was collected before it is still
    // returned.
    try
    {
      if (ignoreCase) {
        text = text.toLowerCase();
      }
      List musics = getMusics();
      String word;
      if (type == 1) {
        // Walks the list backwards, so matches are gathered last song first; the sort below sets
        // the final order anyway.
        for (int i = musics.size() - 1; i >= 0; i--)
        {
          MusicUnix song = (MusicUnix)musics.get(i);
          word = song.getTitle();
          if (ignoreCase && (word != null)) {
            word = word.toLowerCase();
          }
          // Songs with a null title are skipped, whether or not ignoreCase is set.
          if ((word != null) && (word.indexOf(text) >= 0)) {
            result.add(song);
          }
        }
      } else if (type == 0) {
        for (int i = musics.size() - 1; i >= 0; i--)
        {
          MusicUnix song = (MusicUnix)musics.get(i);
          word = song.getTitle();
          if (ignoreCase && (word != null)) {
            word = word.toLowerCase();
          }
          if ((word != null) && (word.startsWith(text))) {
            result.add(song);
          }
        }
      } else if (type == 2) {
        for (int i = musics.size() - 1; i >= 0; i--)
        {
          MusicUnix song = (MusicUnix)musics.get(i);
          word = song.getTitle();
          if (ignoreCase && (word != null)) {
            word = word.toLowerCase();
          }
          if ((word != null) && (word.endsWith(text))) {
            result.add(song);
          }
        }
      }
      musics.clear();
      
      List categories = getMusicCategories();
      // A failure in one sub-folder is printed and ends the descent, but the matches gathered so
      // far are still sorted and indexed.
      try
      {
        Iterator iter = categories.iterator();
        while (iter.hasNext())
        {
          MusicCategory cat = (MusicCategory)iter.next();
          // Skips watch folders and any child whose name is exactly "genre", "artist" or "album"
          // in lower case; children are named by category ID, so only IDs equal to those words are
          // left out.
          if ((!cat.isWatchFolder()) && (!cat.getName().equals("genre")) && (!cat.getName().equals("artist")) && (!cat.getName().equals("album")))
          {
            List list = cat.findMusicsByTitle(ignoreCase, text, type);
            result.addAll(list);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      Collections.sort(result, this.mComparator);
      // Indexes follow the sorted order, for example 0 to 4 for five matches.
      int size = result.size();
      for (int i = 0; i < size; i++) {
        ((MusicUnix)result.get(i)).setIndex(i);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Substring search on artist names, ignoring case; a null artist counts as empty, and songs are
   * deduplicated by song id within this folder.
   */
  public List findMusicsByArtist(String text)
  {
    List result = new ArrayList();
    Set ids = new HashSet();
    if (text != null)
    {
      String word = text.toLowerCase();
      List musics = getMusics();
      String t;
      for (Iterator iter = musics.iterator(); iter.hasNext();)
      {
        MusicUnix file = (MusicUnix)iter.next();
        t = file.getArtist();
        t = t == null ? "" : t;
        if (t.toLowerCase().indexOf(word) >= 0)
        {
          String id = file.getId();
          if (!ids.contains(id))
          {
            ids.add(id);
            result.add(file);
          }
        }
      }
      musics.clear();
      
      Iterator iter = getMusicCategories().iterator();
      while (iter.hasNext())
      {
        MusicCategory cat = (MusicCategory)iter.next();
        
        result.addAll(cat.findMusicsByArtist(word));
      }
      Collections.sort(result, this.mComparator);
    }
    return result;
  }
  
  /**
   * Unlike findMusicsByTitle with the same arguments, it returns songs deduplicated by song id and
   * sets no indexes; null or empty text returns an empty list.
   */
  public List findMusicsByArtist(boolean ignoreCase, String text, int type)
  {
    List result = new ArrayList();
    Set ids = new HashSet();
    if ((text != null) && (text.length() > 0))
    {
      if (ignoreCase) {
        text = text.toLowerCase();
      }
      // The list holds fresh wrappers, so clearing it below affects no other caller.
      List list = getMusics();
      String word;
      if (type == 1)
      {
        for (Iterator iter = list.iterator(); iter.hasNext();)
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getArtist();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.indexOf(text) >= 0)
          {
            String id = song.getId();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(song);
            }
          }
        }
      }
      else if (type == 0)
      {
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getArtist();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.startsWith(text))
          {
            String id = song.getId();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(song);
            }
          }
        }
      }
      else if (type == 2)
      {
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getArtist();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.endsWith(text))
          {
            String id = song.getId();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(song);
            }
          }
        }
      }
      list.clear();
      
      Iterator iter = getMusicCategories().iterator();
      while (iter.hasNext())
      {
        MusicCategory cat = (MusicCategory)iter.next();
        // Each child applies the same ignoreCase and type, and its sorted result is appended and
        // then sorted again here.
        result.addAll(cat.findMusicsByArtist(ignoreCase, text, type));
      }
      Collections.sort(result, this.mComparator);
    }
    return result;
  }
  
  /**
   * Substring search on album names, ignoring case, with null names treated as empty and matches
   * deduplicated by song id within this folder.
   */
  public List findMusicsByAlbum(String text)
  {
    List result = new ArrayList();
    Set ids = new HashSet();
    if (text != null)
    {
      String word = text.toLowerCase();
      
      List musics = getMusics();
      String t;
      for (Iterator iter = musics.iterator(); iter.hasNext();)
      {
        MusicUnix file = (MusicUnix)iter.next();
        t = file.getAlbumName();
        t = t == null ? "" : t;
        if (t.toLowerCase().indexOf(word) >= 0)
        {
          String id = file.getId();
          if (!ids.contains(id))
          {
            ids.add(id);
            result.add(file);
          }
        }
      }
      musics.clear();
      
      Iterator iter = getMusicCategories().iterator();
      while (iter.hasNext())
      {
        MusicCategory cat = (MusicCategory)iter.next();
        

        result.addAll(cat.findMusicsByAlbum(word));
      }
      Collections.sort(result, this.mComparator);
    }
    return result;
  }
  
  /**
   * Unlike the artist variant, an empty text is accepted, so type 1 with "" returns every song of
   * this folder and its sub-folders.
   */
  public List findMusicsByAlbum(boolean ignoreCase, String text, int type)
  {
    List result = new ArrayList();
    Set ids = new HashSet();
    if (text != null)
    {
      if (ignoreCase) {
        text = text.toLowerCase();
      }
      List musics = getMusics();
      String word;
      if (type == 1)
      {
        for (Iterator iter = musics.iterator(); iter.hasNext();)
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getAlbumName();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.indexOf(text) >= 0)
          {
            String id = song.getId();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(song);
            }
          }
        }
      }
      else if (type == 0)
      {
        Iterator iter = musics.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getAlbumName();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.startsWith(text))
          {
            String id = song.getId();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(song);
            }
          }
        }
      }
      else if (type == 2)
      {
        Iterator iter = musics.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getAlbumName();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.endsWith(text))
          {
            String id = song.getId();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(song);
            }
          }
        }
      }
      musics.clear();
      
      Iterator iter = getMusicCategories().iterator();
      while (iter.hasNext())
      {
        MusicCategory cat = (MusicCategory)iter.next();
        result.addAll(cat.findMusicsByAlbum(ignoreCase, text, type));
      }
      Collections.sort(result, this.mComparator);
    }
    return result;
  }
  
  /**
   * Substring search on genre names, ignoring case, with null genres counted as empty.
   */
  public List findMusicsByGenre(String text)
  {
    List result = new ArrayList();
    Set ids = new HashSet();
    if (text != null)
    {
      String word = text.toLowerCase();
      
      List musics = getMusics();
      String t;
      for (Iterator iter = musics.iterator(); iter.hasNext();)
      {
        MusicUnix file = (MusicUnix)iter.next();
        t = file.getGenre();
        t = t == null ? "" : t;
        if (t.toLowerCase().indexOf(word) >= 0)
        {
          String id = file.getId();
          if (!ids.contains(id))
          {
            ids.add(id);
            result.add(file);
          }
        }
      }
      musics.clear();
      
      Iterator iter = getMusicCategories().iterator();
      while (iter.hasNext())
      {
        MusicCategory cat = (MusicCategory)iter.next();
        

        result.addAll(cat.findMusicsByGenre(word));
      }
      Collections.sort(result, this.mComparator);
    }
    return result;
  }
  
  /**
   * Song-level genre search: the match rule follows type as elsewhere, and duplicates are removed
   * by song id, not by genre ID.
   */
  public List findMusicsByGenre(boolean ignoreCase, String text, int type)
  {
    List result = new ArrayList();
    Set ids = new HashSet();
    if (text != null)
    {
      if (ignoreCase) {
        text = text.toLowerCase();
      }
      List musics = getMusics();
      String word;
      if (type == 1)
      {
        Iterator iter = musics.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getGenre();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.indexOf(text) >= 0)
          {
            String id = song.getId();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(song);
            }
          }
        }
      }
      else if (type == 0)
      {
        Iterator iter = musics.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getGenre();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.startsWith(text))
          {
            String id = song.getId();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(song);
            }
          }
        }
      }
      else if (type == 2)
      {
        Iterator iter = musics.iterator();
        while (iter.hasNext())
        {
          MusicUnix song = (MusicUnix)iter.next();
          word = song.getGenre();
          if (ignoreCase) {
            word = word.toLowerCase();
          }
          if (word.endsWith(text))
          {
            String id = song.getId();
            if (!ids.contains(id))
            {
              ids.add(id);
              result.add(song);
            }
          }
        }
      }
      musics.clear();
      
      Iterator iter = getMusicCategories().iterator();
      while (iter.hasNext())
      {
        MusicCategory cat = (MusicCategory)iter.next();
        
        result.addAll(cat.findMusicsByGenre(ignoreCase, text, type));
      }
      Collections.sort(result, this.mComparator);
    }
    return result;
  }
  
  /**
   * Search order is the server registry, then this folder's own songs, then each sub-folder in
   * turn, which repeats the same three steps.
   */
  public Music findMusicByID(String name)
  {
    if (name != null)
    {
      Music song = this.server.getMusic(name);
      if (song != null) {
        return song;
      }
      List songs = getMusicFiles();
      Iterator iter = songs.iterator();
      while (iter.hasNext())
      {
        MusicUnix obj = (MusicUnix)iter.next();
        String id = obj.getId();
        id = id == null ? "" : id;
        if (id.equals(name)) {
          return obj;
        }
      }
      iter = getMusicFolders().iterator();
      while (iter.hasNext())
      {
        // The child's answer is kept only if its id equals the name exactly; otherwise the next
        // sibling is tried.
        Music mObj = ((MusicCategory)iter.next()).findMusicByID(name);
        if ((mObj != null) && (mObj.getId().equals(name))) {
          return mObj;
        }
      }
    }
    return null;
  }
  
  /**
   * Each child folder is examined in turn: either it matches by name, or the search descends into
   * it, moving on to the next sibling when that yields nothing.
   */
  public MusicCategory findMusicCategoryByID(String name)
  {
    if (name != null)
    {
      // The registry is tried first, so a folder already built and registered is returned before
      // the tree is walked.
      MusicCategory category = this.server.getMusicCategory(name);
      if (category != null) {
        return category;
      }
      Iterator iter = getMusicFolders().iterator();
      MusicCategory obj;
      while (iter.hasNext())
      {
        obj = (MusicCategory)iter.next();
        if ((obj != null) && (obj.getName().equals(name))) {
          return obj;
        }
        // A miss in this child moves the search on to the next sibling.
        MusicCategory found = obj.findMusicCategoryByID(name);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
  
  public List getAllMusicCategories()
  {
    // Only the direct children are returned, not the whole subtree.
    return getMusicFolders();
  }
  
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
  

  /**
   * Builds a fresh list of MusicUnix wrappers on every call, one per Media in the bound category,
   * and registers each with the server. Callers may sort, shuffle or clear the returned list
   * freely because nothing else holds it, but each call also re-registers every song with the
   * server.
   */
  private List getMusicFiles()
  {
    // Without a bound category there are no songs, and nothing is registered with the server.
    if (this.mediaCat == null) return new ArrayList();
    List files = this.mediaCat.getMedias();
    List musics = new ArrayList();
    int max = files.size();
    MusicUnix m; for (int i = 0; i < max; i++)
    {
      // Each Media gets a new wrapper on every call, so indexes set on one list do not carry over
      // to the next call.
      m = new MusicUnix((Media)files.get(i), true);
      musics.add(m);
      // Registering here is what lets getMusic and findMusicByID find songs through the server on
      // later calls.
      this.server.addMusic(m);
    }
    return musics;
  }
  
  /**
   * Builds a new folder wrapper per sub-category on every call, with this instance as parent, and
   * registers each shown folder with the server.
   */
  private List getMusicFolders()
  {
    List folders = new ArrayList();
    try
    {
      // With a null mediaCat this throws; the catch below turns it into an empty list.
      List cats = this.mediaCat.getMediaCategories();
      int max = cats.size();
      for (int i = 0; i < max; i++)
      {
        MediaCategory mc = (MediaCategory)cats.get(i);
        MusicCategoryUPnPAV msf = new MusicCategoryUPnPAV(mc, this, this.server);
        // At the master level, children titled exactly "Album", "Artist" or "Genre" are neither
        // listed nor registered; deeper levels keep every child.
        if (this.isMaster)
        {
          if (!"Album".equals(msf.getTitle())) {
            if (!"Artist".equals(msf.getTitle())) {
              if (!"Genre".equals(msf.getTitle()))
              {
                folders.add(msf);
                this.server.addMusicCategory(msf);
              }
            }
          }
        }
        else
        {
          folders.add(msf);
          this.server.addMusicCategory(msf);
        }
      }
    }
    catch (Exception e)
    {
      // Any failure ends the listing, and the folders already added are returned.
      System.out.println("######################");
      e.printStackTrace();
      System.out.println("######################");
    }
    return folders;
  }
}
