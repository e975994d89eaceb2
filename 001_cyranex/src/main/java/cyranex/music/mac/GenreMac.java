/*
 * Groups the tracks of one genre and builds a per-artist view of them on demand. Tracks come from
 * a media category at construction, where each is also registered with the server, or through
 * addMusic. Any add or remove sets a dirty flag, and getArtists rebuilds its artist map from the
 * track list only when that flag is set. getMusics, getRandomMusics and findMusicsByTitle each
 * order the same track objects and renumber their index, so a track's index reflects whichever of
 * these ran last.
 */
package cyranex.music.mac;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.Artist;
import cyranex.music.ArtistComparator;
import cyranex.music.Genre;
import cyranex.music.Music;
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.music.unix.MusicUnix;
import cyranex.music.unix.ArtistUnix;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;

public class GenreMac extends Genre {
	private static Log log = LogFactory.getLog(GenreMac.class);

	private String id;
	private String name;

	private MusicServer server;
	private ArrayList musicList;// <MusicUnix>
	private HashMap artistHsmp;// <String, ArtistUnix>
	/**
	 * Dirty flag: true when the track list has changed since the artist map was last rebuilt.
	 */
	private boolean gotNewEntry = false;
	
	public GenreMac(MediaCategory category, MusicServer server) {
		this.id = category.getID();
		this.name = category.getTitle();
		this.server = server;

		musicList = new ArrayList();
		artistHsmp = new HashMap();

		// Each media becomes one MusicUnix that is added both to this genre and to the server, so
		// the first getArtists call rebuilds the map.
		List medias = category.getMedias();
		int limit = medias.size();

		MusicUnix musicMac;
		for (int i = 0; i < limit; i++) {
			musicMac = new MusicUnix((Media) medias.get(i), true);
			musicList.add(musicMac);
			this.server.addMusic(musicMac);
			gotNewEntry = true;
		}
	}

	public GenreMac(String id, String name, MusicServer server) {
		this.id = id;
		this.name = name;
		this.server = server;

		musicList = new ArrayList();
		artistHsmp = new HashMap();
	}

	
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void addMusic(Music music) {
		musicList.add(music);
		gotNewEntry = true;
	}
	
	/**
	 * The notifyServer argument is not read here; this behaves like addMusic(Music).
	 */
	public void addMusic(Music music, boolean notifyServer) {
		musicList.add(music);
		gotNewEntry = true;
	}

	/**
	 * Removes at most the first track whose id matches. The flag is set even when nothing matched,
	 * which forces one extra rebuild.
	 */
	public void removeMusic(String id) {
		for (int i = 0; i < musicList.size(); i++) {
			if (((Music) musicList.get(i)).getId().equals(id)) {
				musicList.remove(i);
				break;
			}
		}
		gotNewEntry = true;
	}

	public Artist getArtist(String id) {
		return (Artist) artistHsmp.get(id);
	}

	public List getArtists() {
		List artistList = new ArrayList();

		try {
			// The rebuild happens only after a change. For example, tracks A, B and C where A and
			// C share artist id "x" give two map entries, "x" holding A and C.
			if (gotNewEntry) {
				// CLEAR
				gotNewEntry = false;
				artistHsmp.clear();

				// REBUILD
				MusicUnix musicMac;
				int size = musicList.size();
				for (int i = 0; i < size; i++) {
					// Every track must be a MusicUnix. Otherwise the cast fails, the exception is
					// logged, and the map is left as far as it was built, with the flag already
					// cleared.
					musicMac = (MusicUnix) musicList.get(i);
					String artistId = musicMac.getArtistID();
					// Tracks with the same artist ID are grouped under one ArtistUnix, so the map
					// holds one entry per distinct artist ID.
					ArtistUnix artist = (ArtistUnix) artistHsmp.get(artistId);
					if (artist == null) {
						artist = new ArtistUnix(artistId, musicMac.getArtist(), server);
						artist.addMusic(musicMac);
						artistHsmp.put(artistId, artist);
					} else
						artist.addMusic(musicMac);
				}
			}
			// The map values are copied into a new list and sorted, so callers cannot change the
			// map through the returned list.
			Iterator it = artistHsmp.values().iterator();
			while (it.hasNext())
				artistList.add(it.next());
			Collections.sort(artistList, new ArtistComparator());
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error("[getArtists()]", ex);
			}
		}

		return artistList;
	}

	public List getMusics() {
		try {
			// Sorts the field in place and returns that same list, not a copy.
			Collections.sort(musicList, new MusicComparator());

			int size = musicList.size();
			// Indexes follow list position after sorting; the same MusicUnix objects are reused by
			// getRandomMusics and the title search, which overwrite these indexes.
			for (int i = 0; i < size; i++)
				((MusicUnix) musicList.get(i)).setIndex(i);

		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error("[getMusics()]", ex);
			}
		}

		return musicList;
	}

	public List getRandomMusics() {
		List list = new ArrayList();
		
		try {
			// The shuffle works on a copy, so the order of the genre's own list is unchanged, but
			// setIndex still writes to the shared track objects.
			list.addAll(musicList);

			Collections.shuffle(list);

			int size = list.size();
			for (int i = 0; i < size; i++)
				((MusicUnix) list.get(i)).setIndex(i);

		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error("[getMusics()]", ex);
			}
		}

		return list;
	}// getRandomMusics()

	// matchType: 1 = contains, 0 = begins with, 2 = ends with
	public List findMusicsByTitle(boolean ignoreCase, String keyword, int matchType) {
		// This local list shadows the field; the field is reached as this.musicList.
		List musicList = new ArrayList();

		// A null or empty keyword returns an empty list without scanning.
		if (keyword == null || keyword.length() == 0)
			return musicList;
		
		if (ignoreCase)
			keyword = keyword.toLowerCase();
		
		try {
			String text;
			// Any matchType other than 0, 1 or 2 matches nothing and returns an empty list. For
			// example, with ignoreCase set, matchType 0 and keyword "Love", the titles "love song"
			// and "Lovely" both match.
			if (matchType==1) {
				for (int i = this.musicList.size() - 1; i >= 0; i--) {
					MusicUnix musicMac = (MusicUnix) this.musicList.get(i);
					text = musicMac.getTitle();
					if (ignoreCase && text != null)
						text = text.toLowerCase();
					
					if ((text!=null) && (text.indexOf(keyword)>=0))
						musicList.add(musicMac);
				}
			} else if (matchType==0) {
				for (int i = this.musicList.size() - 1; i >= 0; i--) {
					MusicUnix musicMac = (MusicUnix) this.musicList.get(i);
					text = musicMac.getTitle();
					if (ignoreCase && text != null)
						text = text.toLowerCase();
					
					if ((text!=null) && (text.startsWith(keyword)))
						musicList.add(musicMac);
				}
			} else if (matchType==2) {
				for (int i = this.musicList.size() - 1; i >= 0; i--) {
					MusicUnix musicMac = (MusicUnix) this.musicList.get(i);
					text = musicMac.getTitle();
					if (ignoreCase && text != null)
						text = text.toLowerCase();
					
					if ((text!=null) && (text.endsWith(keyword)))
						musicList.add(musicMac);
				}
			}

			// Matches were collected in reverse list order. The sort fixes the final order, and
			// the indexes then follow the result's positions.
			Collections.sort(musicList, new MusicComparator());
			
			int limit = musicList.size();
			for (int i=0; i<limit; i++)
				((MusicUnix)musicList.get(i)).setIndex(i);
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error("[findMusics(String keyword)]", ex);
			}
		}

		return musicList;
	}
}
