/*
 * Groups one genre's tracks and derives the genre's artists from them on demand. Tracks come from
 * a MediaCategory at construction, which also registers each with the MusicServer, or through
 * addMusic, and every change sets gotNewEntry. getArtists rebuilds the artist map, one ArtistUnix
 * per artist id, only while that flag is set, and each ArtistUnix then derives its own albums when
 * asked. getArtist reads that map, so it sees only what the last getArtists built.
 */
package cyranex.music.unix;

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
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;

public class GenreUnix extends Genre {
	private static Log log = LogFactory.getLog(GenreUnix.class);
	private String id;
	private String name;
	private MusicServer server;
	private ArrayList musicList;
	
	/**
	 * Artist id to ArtistUnix, filled only by getArtists and cleared at each rebuild.
	 */
	private HashMap artistHsmp;
	/**
	 * Marks that musicList changed since the last artist rebuild; set by each real add or remove.
	 */
	private boolean gotNewEntry = false;

	public GenreUnix(MediaCategory mediaCategory, MusicServer server) {
		this.id = mediaCategory.getID();
		this.name = mediaCategory.getTitle();
		this.server = server;

		musicList = new ArrayList();
		artistHsmp = new HashMap();

		List list = mediaCategory.getMedias();
		int size = list.size();
		MusicUnix music;
		for (int I = 0; I < size; I++) {
			music = new MusicUnix((Media) list.get(I), true);
			musicList.add(music);
			// Each wrapped track is also registered with the server, so the server field is
			// assigned above before this loop runs.
			this.server.addMusic(music);
			gotNewEntry = true;
		}
	}
	
	public GenreUnix(String id, String name, MusicServer server) {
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
	
	public void addMusic(Music music, boolean bSkipListServer) {
		musicList.add(music);
		gotNewEntry = true;
	}

	/**
	 * A track already held by equals, or a shortcut with the same absolute path as a held track,
	 * is not added, and the flag stays unchanged.
	 */
	public void addMusic(Music music) {
		boolean bExists = false;
		if (musicList.contains(music)) {
			bExists = true;
		}
		else {
			if (music.isShortcut()) {
				String filename = music.getAbsolutePath();
				int size = musicList.size();
				for (int I = 0; I < size; I++) {
					if (((Music) musicList.get(I)).getAbsolutePath().equals(
							filename)) {
						bExists = true;
					}
				}
			}
		}
		if (!bExists) {
			musicList.add(music);
			gotNewEntry = true;
		}
	}

	public void removeMusic(String musicId) {
		boolean bExists = false;
		int iCount = musicList.size();
		int I = 0;
		for (; I < iCount; I++) {
			if (((Music) musicList.get(I)).getId().equals(musicId)) {
				break;
			}
		}
		if (I<iCount) {
			gotNewEntry = true;
			musicList.remove(I);					
		}		
		
	}
	public Artist getArtist(String artistId) {
		return (Artist)artistHsmp.get(artistId);		
	}
	
	public List getArtists() {
		List retList = new ArrayList();
		try {
			if (gotNewEntry) {
				// Cleared before the rebuild, so a failure part-way leaves a partial map until the
				// next track change sets the flag again.
				gotNewEntry = false;
				
				artistHsmp.clear();
				
				int size = musicList.size();
				Music music;
				Artist artist;
				for (int I = 0; I < size; I++) {
					music = (Music) musicList.get(I);
					String artistId = music.getArtistID();
					artist = (Artist)artistHsmp.get(artistId);
					// Unlike the album grouping in ArtistUnix, no id is filtered out, so tracks
					// sharing a null artist id would all go under the null key.
					if (artist == null) {
						artist = new ArtistUnix(artistId, music.getArtist(), server);
						// This first addMusic sets the new artist's own change flag, so its album
						// map is built on its first getAlbums call.
						artist.addMusic(music);
						artistHsmp.put(artistId, artist);	
					} else {
						artist.addMusic(music);
					}							
				}
			}
			
			// A new list is returned on each call, sorted with ArtistComparator rather than in map
			// order.
			Iterator iterator = artistHsmp.values().iterator();
			while (iterator.hasNext()) {
				retList.add(iterator.next());					
			}
			
			Collections.sort(retList, new ArtistComparator());
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getArtists()]", e);
			}
		}
		return retList;
	}	

	public List getMusics() {
		try {
			// Sorting is in place, and the returned list is this genre's own musicList.
			Collections.sort(musicList, new MusicComparator());

			int size = musicList.size();
			for (int I = 0; I < size; I++) {
				((Music) musicList.get(I)).setIndex(I);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getMusics()]", e);
			}
		}
		return musicList;
	}

	public List getRandomMusics() {
		ArrayList randomList = new ArrayList();
		try {
			// The shuffle works on a copy, leaving musicList in order, though the indexes set
			// below land on the shared tracks.
			randomList.addAll(musicList);			
			Collections.shuffle(randomList);			
			
			int size = randomList.size();
			for (int I = 0; I < size; I++) {
				((Music) randomList.get(I)).setIndex(I);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getRandomMusics()]", e);
			}
		}
		return randomList;
	}

	//iKeyMode, 0 - like abc%, 1 - like %cde%, 2 - like %xyz
	public List findMusicsByTitle(boolean ignoreCase, String key, int iKeyMode) {
		List retList = new ArrayList();
		if (key == null || key.length() == 0) {
			return retList;
		}
		if (ignoreCase) {
			key = key.toLowerCase();
		}
		try {
			// For example, with ignoreCase and mode 2, key "Song" becomes "song" and matches the
			// title "My Song" after it is lowered.
			if (iKeyMode == 1) {
				//Contains
				for (int I = musicList.size() - 1; I >= 0; I--) {
					Music music = (Music) musicList.get(I);					
					String lcTitle = music.getTitle();
					if (ignoreCase && lcTitle != null) {
						lcTitle = lcTitle.toLowerCase();
					}
					if (lcTitle != null && lcTitle.indexOf(key) >= 0) {
						retList.add(music);
					}					
				}
			}else if (iKeyMode == 0) {
				//Leading
				for (int I = musicList.size() - 1; I >= 0; I--) {
					Music music = (Music) musicList.get(I);
					
					String lcTitle = music.getTitle();
					if (ignoreCase && lcTitle != null) {
						lcTitle = lcTitle.toLowerCase();
					}
					if (lcTitle != null && lcTitle.startsWith(key)) {
						retList.add(music);
					}
				}
			} else if (iKeyMode == 2) {
				//Trailing				
				for (int I = musicList.size() - 1; I >= 0; I--) {
					Music music = (Music) musicList.get(I);
					
					String lcTitle = music.getTitle();
					if (ignoreCase && lcTitle != null) {
						lcTitle = lcTitle.toLowerCase();
					}
					if (lcTitle != null && lcTitle.endsWith(key)) {
						retList.add(music);
					}
				}
			}

			// The sort replaces the reverse scan order before positions are assigned from 0.
			Collections.sort(retList, new MusicComparator());

			int size = retList.size();
			for (int I = 0; I < size; I++) {
				((Music) retList.get(I)).setIndex(I);
			}						
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[findMusics(String keyword)]", e);
			}
		}
		return retList;
	}
}
