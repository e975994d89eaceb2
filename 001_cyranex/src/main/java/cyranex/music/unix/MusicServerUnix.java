/*
 * Serves a music library scanned from a directory on disk, using paths and extension settings read
 * from the shared Config when the object is built. setup() must run before the refresh, sync and
 * category methods, because it creates the extension filter, the root MusicCategoryUnix over the
 * audio directory, and the RetrieveMP3Task. That task and the root category share this object's
 * maps of tracks, categories, albums, artists and genres. refreshWF starts a new task only when
 * the previous one has finished, clearing the maps when the audio path changed or a clear is
 * requested. Queries either go to the root category or scan the album, artist and genre maps with
 * substring, prefix or suffix matching, and results are numbered or sorted with the shared
 * comparators.
 */
package cyranex.music.unix;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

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
import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoServer;

public class MusicServerUnix extends MusicServer
{
	private static Log log = LogFactory.getLog(MusicServerUnix.class);
        /**
         * Static, so every instance shares one filter. setup() builds it only while it is still
         * null, and later changes to the extensions do not rebuild it.
         */
        private static MusicFilter mFilter;
	/**
	 * Returned by getSlidesInterval(); nothing in this class assigns it again.
	 */
	private int slideInterval = 5;

	private String audiopath;
	/**
	 * refreshWF() compares this with audiopath to choose between keeping the caches and clearing
	 * them.
	 */
	private String audiopathhis = "";	// To remember the previous audiopath
	private String audioextxml;
	private String musicxml;
	private String[] supportExtension;
	/**
	 * When the configured background photo equals this value, getSlides returns an empty list
	 * instead of looking up photos.
	 */
	private String defaultAlbumID = "Cyranex Default";

	/**
	 * Holds the audio directory's modification time from the last scan decision. refreshWF()
	 * rescans only when the directory's current time differs from it.
	 */
	private long muiscpathlastmodified = 0;

	/**
	 * Root of the category tree; it stays null until setup() runs.
	 */
	public MusicCategoryUnix mainmusiccat;

	/**
	 * Regular tracks keyed by their "musicid" attribute; shared with the root category and the
	 * scan task.
	 */
	private Map musics = new HashMap( 1000 );
	private Map musicids = new HashMap( 1000 );
	/**
	 * Tracks that carry an "iswfmusic" attribute are kept apart from regular tracks, keyed by
	 * musicid.
	 */
	private HashMap musics_wf = new HashMap( 1000 );
	/**
	 * Categories keyed by name; getMusicCategory checks this before walking the tree.
	 */
	private HashMap musiccats = new HashMap(100);
        /**
         * albums, artists and genres are keyed by id and filled through addAlbum, addArtist and
         * addGenre; the find methods scan their values.
         */
        private HashMap albums = new HashMap( 100 );
	private HashMap artists = new HashMap( 100 );
	private HashMap genres = new HashMap( 100 );
  private Config config;
  
  /**
   * Static, so the running scan is shared across instances. It is replaced with a new task on each
   * restart and is null before the first setup().
   */
  static RetrieveMP3Task routine;


	public MusicServerUnix()
	{
		try
		{
			// A failed load is logged and rethrown with its cause, since nothing below can run
			// without a config.
			config = ConfigLoader.getConfig();
		}
		catch (Exception e)
		{
			if ( log.isErrorEnabled() )
				log.error("[MusicServerUnix()]", e);
			throw new RuntimeException( "Configuration could not be loaded", e );
		}

		// musics and musicids are shared with the scan task, so they are used through synchronized
		// wrappers.
		musics = Collections.synchronizedMap(musics);
		// Wrapping happens before setup() hands these maps to the category and the task, so both
		// see the synchronized views.
		musicids = Collections.synchronizedMap(musicids);

		// The setters below can replace these values, but only before setup() or a refresh reads
		// them.
		audiopath = config.getAudioPath();
		audiopathhis = audiopath;
		audioextxml = config.getAudioExtPath();
		musicxml = config.getMusicXML();

		// Snapshot taken so that the first refreshWF() rescans only if the directory changed after
		// construction.
		muiscpathlastmodified = new File(audiopath).lastModified();

	}

	/** {@inheritDoc} */
	public void setMusicXML( String xml )
	{
		// Trims surrounding whitespace; a null argument throws NullPointerException.
		musicxml = xml.trim();
	}

	/** {@inheritDoc} */
	public void setAudioPath( String path )
	{
		// A changed path takes effect at the next refreshWF(), but only when the directory's
		// modification time also differs from the stored one.
		audiopath = path.trim();
	}

	/** {@inheritDoc} */
	public void setSupportExtensionXML( String audioextxml )
	{
		this.audioextxml = audioextxml;
	}

	/** {@inheritDoc} */
	public void setSupportExtension( String[] supportExtension )
	{
		this.supportExtension = supportExtension;
	}

	/** {@inheritDoc} */
	public boolean isiTunes()
	{
		return false;
	}

	/** {@inheritDoc} */
	public void setup()
	{

	  // A non-empty extension array wins; otherwise the filter is built from the extension XML
	  // path.
	  if ( mFilter == null )
	  {
	    if ( supportExtension == null || supportExtension.length == 0 )
	    {
	      mFilter = new MusicFilter( audioextxml );
	    }
	    else
	    {
	      mFilter = new MusicFilter(supportExtension);
	    }
	  }

	  
	  File audio_dir = new File( audiopath );

	  // The root category receives the same musics and musicids maps that the scan task fills.
	  mainmusiccat = new MusicCategoryUnix( mFilter, audio_dir, this, musics, musicids ); 

	  // The task is only created here; refreshWF starts the next one.
	  routine = new RetrieveMP3Task( this, musics, musicids, musiccats, albums, artists, genres, mFilter );
	}

	/** {@inheritDoc} */
	public synchronized void refreshWF()
	{
            // Synchronized, so two callers cannot both see a finished task and start two scans.
            long lastModified = new File(audiopath).lastModified();

            if ( log.isInfoEnabled() )
              log.info("[refreshWF()] Start");

            // Example: stored time 1000, directory now 2000, task finished gives a rescan. If the
            // task is still running, nothing changes, so a later call retries with the stored time
            // still 1000.
            if ( routine.isTaskFinish() && muiscpathlastmodified != lastModified )
            {
            	muiscpathlastmodified = lastModified;

            	if ( log.isInfoEnabled() )
            	{
            	  log.info("[refreshWF()] " + audiopath);
            	  log.info("[refreshWF()] " + audiopathhis);
            	}

            	// Same path: the caches are kept and the new task works over the existing maps.
            	// New path: every map is emptied first so entries from the old directory do not
            	// remain.
            	if ( audiopathhis.equals( audiopath ) )
            	{
            		routine = new RetrieveMP3Task( this, musics, musicids, musiccats, albums, artists, genres, mFilter );
            	}
            	else
            	{
            		musics.clear();
            		musicids.clear();
            		musics_wf.clear();
            		musiccats.clear();
                        albums.clear();
            		artists.clear();
            		genres.clear();

            		routine = new RetrieveMP3Task( this, musics, musicids, musiccats, albums, artists, genres, mFilter );

            		// Recording the path after clearing means the next path change is detected
            		// against this one.
            		audiopathhis = audiopath;

            	}

		routine.start();
            }
	}

	/** {@inheritDoc} */
	public synchronized void refreshWF( boolean isClearCache )
	{
	  if ( log.isInfoEnabled() )
      log.info("[refreshWF(boolean isClearCache)] Begin");

	  // Unlike refreshWF(), this ignores the modification time; only a running task blocks the
	  // restart.
	  if ( routine.isTaskFinish() )
      {
    		if ( log.isInfoEnabled() )
          log.info("[refreshWF(boolean isClearCache)] Start thread");

    		// Updating the stored time keeps a following refreshWF() from starting a second scan
    		// of the same state.
    		muiscpathlastmodified = new File(audiopath).lastModified();

      	// audiopathhis is not updated here, so if the path changed, a later refreshWF() that sees
      	// a new modification time still takes the clearing branch.
      	if ( isClearCache )
      	{
      		musics.clear();
      		musicids.clear();
      		musics_wf.clear();
      		musiccats.clear();
                albums.clear();
      		artists.clear();
      		genres.clear();
      	}


  		  routine = new RetrieveMP3Task( this, musics, musicids, musiccats, albums, artists, genres, mFilter );

			routine.start();
      }
	}

	/**
	 * <p>isSyncDone.</p>
	 *
	 * @return a boolean.
	 */
	public boolean isSyncDone()
	{
		// Polling this can itself start a rescan when the directory changed, and then the method
		// reports false until that task finishes.
		refreshWF();

		if ( routine == null || routine.isTaskFinish() )
		{
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	public boolean isiTunesSyncDone()
	{
		return true;
	}


	/** {@inheritDoc} */
	public int getSlidesInterval() {

		return this.slideInterval;

	}

	/** {@inheritDoc} */
	public ArrayList getSlides( String playList ) {

		// Result contract: null means slides are turned off ("CyranexNoneSlide"). An empty list
		// means the default album is used, or no photos were found, or the lookup failed.
		ArrayList al = new ArrayList();

                try

	    	{
                  // If this returned null, the equals call would throw, and the outer catch would
                  // log it and return the empty list.
                  String strslide = config.getBackgroundPhoto();

                  if ( strslide.equals( "CyranexNoneSlide" ) )
                  {
                        return null;
                  }
                  else if ( strslide.equals( defaultAlbumID ) )
                  {
                        return al;
                  }

		//Retrieve photo list from photo database by photo category
	    	  	try
            {
                  // The configured value is used as a photo category id; a missing category leaves
                  // the list empty.
                  PhotoCategory playListObj = PhotoServer.getInstance().getPhotoCategory(strslide) ;
                  List photolist = playListObj == null ? null : playListObj.getSortedPhotos();

                  if (photolist != null) 
                  {
        			int photo_count = photolist.size();
        			// Paths are added in the category's sorted order, so slides play in that
        			// order.
        			for (int i = 0; i < photo_count; i++) 
        			{
        			    Photo curPhoto = (Photo) photolist.get(i);
        				al.add( curPhoto.getPath());
        			} // for
        		} // if
            }
            catch (Exception e)
            {
                // Errors in the photo lookup are logged here and keep whatever paths were already
                // added.
                if ( log.isErrorEnabled() )
                    log.error("[getSlides(String playList)]", e);
            } // catch

            }
            catch (Exception e)
            {
              if ( log.isErrorEnabled() )
                log.error("[getSlides(String playList)]", e);
            } // catch


                return al;
	}

	/** {@inheritDoc} */
	public MusicCategory getMusicCategory( String id )
	{
		// A null or blank id returns null without touching any map.
		if ( id != null && !id.trim().equals( "" ) )
		{
                    // Registered categories are matched by name first. Then "main" or the root's
                    // own name gives the root, and any other id is searched inside the tree.
                    if ( musiccats.containsKey( id ) )
                    {
                        return (MusicCategory) musiccats.get( id );
                    }
                    if ( id.equals( "main" ) || id.equals( mainmusiccat.getName() ) )
                    {
                        return mainmusiccat;
                    }
                    else
                    {
                        return mainmusiccat.findMusicCategoryByID( id );
                    }
		}
		return null;
	}

	/** {@inheritDoc} */
	public List getMusicCategories() {
		return mainmusiccat.getMusicCategories();
	}

	/** {@inheritDoc} */
	public List getAllMusicCategories()
	{
		return mainmusiccat.getAllMusicCategories();
	}

	/** {@inheritDoc} */
	public List getSortedMusicCategories()
	{
		return mainmusiccat.getSortedMusicCategories();
	}

	/** {@inheritDoc} */
	public void addMusic( Music music )
	{
		// Any non-null "iswfmusic" attribute routes the track to musics_wf. A second track with
		// the same musicid replaces the first in its map.
		if ( music.get( "iswfmusic" ) == null )
		{
			musics.put( music.get( "musicid" ), music );
		}
		else
		{
			musics_wf.put( music.get( "musicid" ), music );
		}
	}

	/** {@inheritDoc} */
	public void addMusicCategory( MusicCategory musiccat )
	{
           // Keyed by name, so a category with a name already present replaces the earlier one.
           musiccats.put( musiccat.getName(), musiccat );

	}

	/** {@inheritDoc} */
	public void addAlbum( Album album )
	{
		albums.put( album.getId(), album );
	}

	/** {@inheritDoc} */
	public void addArtist( Artist artist )
	{
		artists.put( artist.getId(), artist );
	}


	/** {@inheritDoc} */
	public void addGenre( Genre genre )
	{
		genres.put( genre.getId(), genre );
	}

	/** {@inheritDoc} */
	public Music getMusic(String musicid)
	{
		// Regular tracks are checked first, so an id present in both maps resolves to the regular
		// track.
		if ( this.musics.containsKey( musicid ) )
		{
			return (Music) this.musics.get( musicid );
		}
		if ( this.musics_wf.containsKey( musicid ) )
		{
			return (Music) this.musics_wf.get( musicid );
		}

		return null;
	}

	/** {@inheritDoc} */
	public List getMusics()
	{
		List musiclist = new ArrayList();

                // Starts from the root's own tracks, then appends each category returned by
                // getAllMusicCategories in that list's order.
                musiclist = mainmusiccat.getMusics();

		List _musiccatlist = mainmusiccat.getAllMusicCategories();

		for ( int i=0; i<_musiccatlist.size(); i++ )
		{
                   MusicCategory musiccategory = (MusicCategory) _musiccatlist.get( i );
                   musiclist.addAll( musiccategory.getMusics() );
		}

		return musiclist;
	}

	/** {@inheritDoc} */
	public List getSortedMusics()
	{
		try
		{

			List musics = getMusics();

			// Any exception during the listing or the sort makes the method return null rather
			// than an empty list.
			Collections.sort( musics, new MusicComparator() );
			return musics;
		}
		catch ( Exception e )
		{
		}
		return null;
	}

	/** {@inheritDoc} */
	public List getRandomMusics()
	{
		List musics = getMusics();
		// Shuffles the full listing on each call, so successive calls give different orders.
		Collections.shuffle( musics );
		return musics;
	}

	/** {@inheritDoc} */
	public List getMusicsByArtist(String artistid)
	{
		// A null id or an unknown artist both give a new empty list; otherwise the artist's own
		// list is returned.
		if ( artistid == null )
		{
			return new ArrayList();
		}

		Artist artist = this.getArtist( artistid );
		return artist == null ? new ArrayList() : artist.getMusics();
	}

	/** {@inheritDoc} */
	public List getMusicsByAlbum(String albumid)
	{
		if ( albumid == null )
		{
			return new ArrayList();
		}
		Album album = this.getAlbum( albumid );
		return album == null ? new ArrayList() : album.getMusics();
	}


	/** {@inheritDoc} */
	public List getMusicsByGenre(String genreid)
	{
		if ( genreid == null )
		{
			return new ArrayList();
		}
		Genre genre = this.getGenre( genreid );
		return genre == null ? new ArrayList() : genre.getMusics();
	}

	/** {@inheritDoc} */
	public Artist getArtist(String artistid)
	{
		return (Artist)this.artists.get( artistid );
	}

	/** {@inheritDoc} */
	public Map getArtists()
	{
		return this.artists;
	}

	/** {@inheritDoc} */
	public List findMusics( String keyword )
	{
	  return mainmusiccat.findMusics( keyword );
	}
	
	/** {@inheritDoc} */
	public List findMusicsByTitle( String title )
	{
	  return mainmusiccat.findMusicsByTitle( title );	  
	}

	/** {@inheritDoc} */
	public List findMusicsByTitle( boolean ignorecase, String val, int searchtype )
	{
	  return mainmusiccat.findMusicsByTitle( ignorecase, val, searchtype );
	}

	/** {@inheritDoc} */
	public List findMusicsByArtist(String artist)
	{
		List musics = new ArrayList();
		if ( artist == null )
		{
			return musics;
		}

		// Case-insensitive substring match: "bea" matches "The Beatles" because both sides are
		// lowercased.
		artist = artist.toLowerCase();
		Iterator iterator = this.artists.values().iterator();
		while ( iterator.hasNext() )
		{
			Artist _artist = (Artist)iterator.next();
			// Artists are visited in HashMap order, so the order of the result groups is not fixed
			// between runs.
			if ( _artist.getName().toLowerCase().indexOf( artist ) >= 0 )
			{
				musics.addAll( _artist.getMusics() );
			}
		}

		int len = musics.size();
		// Each returned track gets its position in this result, 0 to n-1, through setIndex, which
		// overwrites any index set by an earlier search.
		for ( int i=0; i<len; i++ )
		{
			Music music = (Music) musics.get( i );
			music.setIndex( i );
		}

		return musics;
	}

	/** {@inheritDoc} */
	public List findMusicsByArtist( boolean ignorecase, String val, int searchtype )
	{
          List musics = new ArrayList();
          if ( val == null )
          {
            return musics;
          }

          // With ignorecase false the match is case-sensitive, so "the" does not match "The
          // Beatles".
          if ( ignorecase )
          {
            val = val.toLowerCase();
          }

          // searchtype: 1 = substring, 0 = starts with, 2 = ends with
          if ( searchtype == 1 )
          {
            // Example: val "the", ignorecase true, searchtype 0 matches "The Beatles" by prefix;
            // searchtype 2 with "les" matches by suffix. A searchtype outside 0 to 2 matches
            // nothing and gives an empty list.
            Iterator iterator = this.artists.values().iterator();
    				while ( iterator.hasNext() )
    				{
    					Artist artist = (Artist)iterator.next();
    					String name = artist.getName();
    	          if ( ignorecase )
    	          {
    	            name = name.toLowerCase();
    	          }
    					if ( name.indexOf( val ) >= 0 )
    					{
    						musics.addAll( artist.getMusics() );
    					}
    				}
          }
          else if ( searchtype == 0 )
          {
            Iterator iterator = this.artists.values().iterator();
            while ( iterator.hasNext() )
            {
              Artist artist = (Artist)iterator.next();
              String name = artist.getName();
              if ( ignorecase )
              {
                name = name.toLowerCase();
              }
              if ( name.startsWith( val ) )
              {
                musics.addAll( artist.getMusics() );
              }
            }
          }
          else if ( searchtype == 2 )
          {
            Iterator iterator = this.artists.values().iterator();
            while ( iterator.hasNext() )
            {
              Artist artist = (Artist)iterator.next();
              String name = artist.getName();
              if ( ignorecase )
              {
                name = name.toLowerCase();
              }
              if ( name.endsWith( val ) )
              {
                musics.addAll( artist.getMusics() );
              }
            }
          }

          // Numbers the matched tracks by position, as the one-argument search does.
          int len = musics.size();
          for ( int i=0; i<len; i++ )
          {
    				Music music = (Music) musics.get( i );
    				music.setIndex( i );
          }
          return musics;
	}

	/** {@inheritDoc} */
	public List findMusicsByAlbum(String album)
	{
		List musics = new ArrayList();
		if ( album == null )
		{
			return musics;
		}

		// Same lowercase substring rule as findMusicsByArtist(String), applied to album names.
		album = album.toLowerCase();
		Iterator iterator = this.albums.values().iterator();
		while ( iterator.hasNext() )
		{
			Album _album = (Album)iterator.next();
			if ( _album.getName().toLowerCase().indexOf(album) >= 0 )
			{
				musics.addAll( _album.getMusics() );
			}
		}

		int len = musics.size();
		for ( int i=0; i<len; i++ )
		{
			Music music = (Music) musics.get( i );
			music.setIndex( i );
		}

		return musics;
	}

  /** {@inheritDoc} */
  public List findMusicsByAlbum( boolean ignorecase, String val, int searchtype )
  {
    List musics = new ArrayList();
    if ( val == null )
    {
      return musics;
    }

    if ( ignorecase )
    {
      val = val.toLowerCase();
    }

    // Same search types as the artist variant: 1 substring, 0 prefix, 2 suffix; other values give
    // an empty list.
    if ( searchtype == 1 )
    {
      Iterator iterator = this.albums.values().iterator();
      while ( iterator.hasNext() )
      {
        Album album = (Album)iterator.next();
        String name = album.getName();
        if ( ignorecase )
        {
          name = name.toLowerCase();
        }
        if ( name.indexOf( val ) >= 0 )
        {
          musics.addAll( album.getMusics() );
        }
      }
    }
    else if ( searchtype == 0 )
    {
      Iterator iterator = this.albums.values().iterator();
      while ( iterator.hasNext() )
      {
        Album album = (Album)iterator.next();
        String name = album.getName();
        if ( ignorecase )
        {
          name = name.toLowerCase();
        }
        if ( name.startsWith( val ) )
        {
          musics.addAll( album.getMusics() );
        }
      }
    }
    else if ( searchtype == 2 )
    {
      Iterator iterator = this.albums.values().iterator();
      while ( iterator.hasNext() )
      {
        Album album = (Album)iterator.next();
        String name = album.getName();
        if ( ignorecase )
        {
          name = name.toLowerCase();
        }
        if ( name.endsWith( val ) )
        {
          musics.addAll( album.getMusics() );
        }
      }
    }

    // Result positions are written into each track with setIndex.
    int len = musics.size();
    for ( int i=0; i<len; i++ )
    {
      Music music = (Music) musics.get( i );
      music.setIndex( i );
    }
    return musics;
  }

	/** {@inheritDoc} */
	public List findMusicsByGenre(String genre)
	{
		List musics = new ArrayList();
		if ( genre == null )
		{
			return musics;
		}

		// Lowercase substring match against genre names; tracks of every matching genre are
		// appended.
		genre = genre.toLowerCase();
		Iterator iterator = this.genres.values().iterator();
		while ( iterator.hasNext() )
		{
			Genre _genre = (Genre)iterator.next();
			if ( _genre.getName().toLowerCase().indexOf(genre) >= 0 )
			{
				musics.addAll( _genre.getMusics() );
			}
		}

		int len = musics.size();
		for ( int i=0; i<len; i++ )
		{
			Music music = (Music) musics.get( i );
			music.setIndex( i );
		}

		return musics;
	}

  /** {@inheritDoc} */
  public List findMusicsByGenre( boolean ignorecase, String val, int searchtype )
  {
    List musics = new ArrayList();
    if ( val == null )
    {
      return musics;
    }

    if ( ignorecase )
    {
      val = val.toLowerCase();
    }

    // Same three search types as the artist and album variants; an unknown type returns an empty
    // list.
    if ( searchtype == 1 )
    {
      Iterator iterator = this.genres.values().iterator();
      while ( iterator.hasNext() )
      {
        Genre genre = (Genre)iterator.next();
        String name = genre.getName();
        if ( ignorecase )
        {
          name = name.toLowerCase();
        }
        if ( name.indexOf( val ) >= 0 )
        {
          musics.addAll( genre.getMusics() );
        }
      }
    }
    else if ( searchtype == 0 )
    {
      Iterator iterator = this.genres.values().iterator();
      while ( iterator.hasNext() )
      {
        Genre genre = (Genre)iterator.next();
        String name = genre.getName();
        if ( ignorecase )
        {
          name = name.toLowerCase();
        }
        if ( name.startsWith( val ) )
        {
          musics.addAll( genre.getMusics() );
        }
      }
    }
    else if ( searchtype == 2 )
    {
      Iterator iterator = this.genres.values().iterator();
      while ( iterator.hasNext() )
      {
        Genre genre = (Genre)iterator.next();
        String name = genre.getName();
        if ( ignorecase )
        {
          name = name.toLowerCase();
        }
        if ( name.endsWith( val ) )
        {
          musics.addAll( genre.getMusics() );
        }
      }
    }

    // Result positions are written into each track with setIndex.
    int len = musics.size();
    for ( int i=0; i<len; i++ )
    {
      Music music = (Music) musics.get( i );
      music.setIndex( i );
    }
    return musics;
  }

	/** {@inheritDoc} */
	public List findAlbums( String album )
	{
		List albums = new ArrayList();
		if ( album == null )
		{
			return albums;
		}

		Iterator iterator = this.albums.values().iterator();
		while ( iterator.hasNext() )
		{
			Album _album = (Album)iterator.next();
			// Case-sensitive, and an empty string matches every album because indexOf("") is 0.
			if ( _album.getName().indexOf( album ) >= 0 )
			{
				albums.add( _album );
			}
		}
		// Album objects are returned sorted by AlbumComparator, not in map order.
		Collections.sort( albums, new AlbumComparator() );
		return albums;
	}

	/** {@inheritDoc} */
	public List findAlbums( boolean ignorecase, String val, int searchtype )
	{
          List albums = new ArrayList();
          // Unlike findAlbums(String), an empty value returns an empty list instead of every
          // album.
          if ( val != null && val.length() > 0 )
          {
        	if ( ignorecase )
        	{
        	  val = val.toLowerCase();
        	}
            
            if ( searchtype == 1 )
            {
              Iterator iterator = this.albums.values().iterator();
      				while ( iterator.hasNext() )
      				{
      					Album album = (Album)iterator.next();
                String name = album.getName();
                if ( ignorecase )
                {
                  name = name.toLowerCase();
                }
      					if ( name.indexOf( val ) >= 0 )
      					{
      						albums.add( album );
      					}
      				}
            }
            else if ( searchtype == 0 )
            {
              Iterator iterator = this.albums.values().iterator();
              while ( iterator.hasNext() )
              {
                Album album = (Album)iterator.next();
                String name = album.getName();
                if ( ignorecase )
                {
                  name = name.toLowerCase();
                }
                if ( name.startsWith( val ) )
                {
                  albums.add( album );
                }
              }
            }
            else if ( searchtype == 2 )
            {
              Iterator iterator = this.albums.values().iterator();
              while ( iterator.hasNext() )
              {
                Album album = (Album)iterator.next();
                String name = album.getName();
                if ( ignorecase )
                {
                  name = name.toLowerCase();
                }
                if ( name.endsWith( val ) )
                {
                  albums.add( album );
                }
              }
            }
            
            // The sort runs only when a non-empty value was given, so the empty result skips it.
            Collections.sort( albums, new AlbumComparator() );
          }
          return albums;
	}

	/** {@inheritDoc} */
	public List findGenres( String genre )
	{
		List genres = new ArrayList();
		if ( genre == null )
		{
			return genres;
		}

		Iterator iterator = this.genres.values().iterator();
		while ( iterator.hasNext() )
		{
			Genre _genre = (Genre)iterator.next();
			// Case-sensitive substring; an empty string matches every genre.
			if ( _genre.getName().indexOf( genre ) >= 0 )
			{
				genres.add( _genre );
			}
		}

		Collections.sort( genres, new GenreComparator() );
		return genres;
	}

	/** {@inheritDoc} */
	public List findGenres( boolean ignorecase, String val, int searchtype )
	{
		List genres = new ArrayList();
		// A null or empty value returns no genres, unlike findGenres(String), which returns every
		// genre for an empty string.
		if ( val == null || val.length() <= 0 )
		{
			return genres;
		}

		if ( ignorecase )
		{
			val = val.toLowerCase();
		}

		if ( searchtype == 1 )
		{
    		Iterator iterator = this.genres.values().iterator();
    		while ( iterator.hasNext() )
    		{
    			Genre genre = (Genre)iterator.next();
          String name = genre.getName();
          if ( ignorecase )
          {
            name = name.toLowerCase();
          }
    			if ( name.indexOf( val ) >= 0 )
    			{
    				genres.add( genre );
    			}
    		}
		}
        else if ( searchtype == 0 )
        {
          Iterator iterator = this.genres.values().iterator();
          while ( iterator.hasNext() )
          {
            Genre genre = (Genre)iterator.next();
            String name = genre.getName();
            if ( ignorecase )
            {
              name = name.toLowerCase();
            }
            if ( name.startsWith( val ) )
            {
              genres.add( genre );
            }
          }
        }
        else if ( searchtype == 2 )
        {
          Iterator iterator = this.genres.values().iterator();
          while ( iterator.hasNext() )
          {
            Genre genre = (Genre)iterator.next();
            String name = genre.getName();
            if ( ignorecase )
            {
              name = name.toLowerCase();
            }
            if ( name.endsWith( val ) )
            {
              genres.add( genre );
            }
          }
        }
		
        // Matches are sorted by GenreComparator; an unknown search type leaves the list empty.
        Collections.sort( genres, new GenreComparator() );
      return genres;
	}

	/** {@inheritDoc} */
	public List findArtists( String artist )
	{
		List artists = new ArrayList();
		if ( artist == null )
		{
			return artists;
		}

		Iterator iterator = this.artists.values().iterator();
		while ( iterator.hasNext() )
		{
			Artist _artist = (Artist)iterator.next();
			// Case-sensitive substring; an empty string matches every artist.
			if ( _artist.getName().indexOf(artist) >= 0 )
			{
				artists.add( _artist );
			}
		}
		Collections.sort( artists, new ArtistComparator() );
		return artists;
	}

	/** {@inheritDoc} */
	public List findArtists( boolean ignorecase, String val, int searchtype )
	{
          List artists = new ArrayList();
          // A null or empty value returns an empty list before any scan.
          if ( val == null || val.length() <= 0 )
          {
              return artists;
          }
          
          if ( ignorecase )
          {
              val = val.toLowerCase();
          }
          if ( searchtype == 1 )
          {
            Iterator iterator = this.artists.values().iterator();
            while ( iterator.hasNext() )
            {
              Artist artist = (Artist)iterator.next();
              String name = artist.getName();
              if ( ignorecase )
              {
                  name = name.toLowerCase();
              }
              if ( name.indexOf( val ) >= 0 )
              {
                      artists.add( artist );
              }
            }
          }
          else if ( searchtype == 0 )
          {
            Iterator iterator = this.artists.values().iterator();
            while ( iterator.hasNext() )
            {
              Artist artist = (Artist)iterator.next();
              String name = artist.getName();
              if ( ignorecase )
              {
                  name = name.toLowerCase();
              }
              if ( name.startsWith( val ) )
              {
                      artists.add( artist );
              }
            }
          }
          else if ( searchtype == 2 )
          {
            Iterator iterator = this.artists.values().iterator();
            while ( iterator.hasNext() )
            {
              Artist artist = (Artist)iterator.next();
              String name = artist.getName();
              if ( ignorecase )
              {
                  name = name.toLowerCase();
              }
              if ( name.endsWith( val ) )
              {
                      artists.add( artist );
              }
            }
          }
          
          // Matches are sorted by ArtistComparator, whichever search type produced them.
          Collections.sort( artists, new ArtistComparator() );
          return artists;
	}

	/** {@inheritDoc} */
	public Album getAlbum( String albumid )
	{
		// A null or unknown id returns null.
		return (Album)this.albums.get(albumid);
	}

	/** {@inheritDoc} */
	public Map getAlbums()
	{
		// Returns the live map that the scan task fills, not a copy.
		return this.albums;
	}

	/** {@inheritDoc} */
	public List getSortedAlbums()
	{
		List albums = new ArrayList();
		// Values are copied into a new list so that sorting does not touch the map.
		Iterator iterator = this.albums.values().iterator();
		while ( iterator.hasNext() )
		{
			albums.add( iterator.next() );
		}
		Collections.sort( albums, new AlbumComparator() );
		return albums;
	}

	/** {@inheritDoc} */
	public Genre getGenre(String genreid)
	{
		return (Genre)this.genres.get( genreid );
	}

	/** {@inheritDoc} */
	public Map getGenres()
	{
		// Returns the live genre map.
		return this.genres;
	}

	/** {@inheritDoc} */
	public List getSortedGenres()
	{
		List genres = new ArrayList();
		// Values are copied into a new list and then sorted by GenreComparator.
		Iterator iterator = this.genres.values().iterator();
		while ( iterator.hasNext() )
		{
			genres.add( iterator.next() );
		}
		Collections.sort( genres, new GenreComparator() );
		return genres;
	}

	/** {@inheritDoc} */
	public List getSortedArtists()
	{
		List artists = new ArrayList();
		// Values are copied into a new list and then sorted by ArtistComparator.
		Iterator iterator = this.artists.values().iterator();
		while ( iterator.hasNext() )
		{
			artists.add( iterator.next() );
		}
		Collections.sort( artists, new ArtistComparator() );
		return artists;
	}
}
