/*
 * Groups one artist's tracks and derives that artist's albums from them on demand. Tracks come
 * from a MediaCategory at construction, which also registers each with the MusicServer, or through
 * addMusic, and every change to the track list sets gotNewEntry. getAlbums rebuilds the album map
 * only while that flag is set, creating one AlbumUnix per album id and giving it the server's
 * track list for that album as its reference order. getAlbum reads the same map, so it returns
 * null for every id until getAlbums has run.
 */
package cyranex.music.unix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.Album;
import cyranex.music.AlbumComparator;
import cyranex.music.Artist;
import cyranex.music.Music;
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;

public class ArtistUnix extends Artist {

	private static Log log = LogFactory.getLog(ArtistUnix.class);

	private String id;
	private String name;
	private MusicServer server;
	/**
	 * Tracks of this artist, kept in MusicComparator order once getMusics has run.
	 */
	private ArrayList musicList;
	
	/**
	 * Album id to AlbumUnix, filled only by getAlbums; it can be stale between a track change and
	 * the next getAlbums call.
	 */
	private HashMap albumHsmp;
	/**
	 * Set by each add or remove that actually changes musicList, and cleared when getAlbums
	 * rebuilds the map.
	 */
	private boolean gotNewEntry = false;

	public ArtistUnix(MediaCategory mediaCategory, MusicServer server) {
		this.id = mediaCategory.getID();
		this.name = mediaCategory.getTitle();
		this.server = server;

		musicList = new ArrayList();
		albumHsmp = new HashMap();

		List list = mediaCategory.getMedias();
		int size = list.size();
		MusicUnix music;
		for (int I = 0; I < size; I++) {
			music = new MusicUnix((Media) list.get(I), true);
			musicList.add(music);
			this.server.addMusic(music);
			gotNewEntry = true;
		}
	}

	public ArtistUnix(String id, String name, MusicServer server) {
		this.id = id;
		this.name = name;
		this.server = server;

		musicList = new ArrayList();
		albumHsmp = new HashMap();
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
	 * Skips a track already held by equals, or a shortcut whose absolute path matches a held
	 * track; only a real addition sets gotNewEntry.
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

	public Album getAlbum(String albumId) {
		return (Album)albumHsmp.get(albumId);
	}
	
	public List getAlbums() {
		List retList = new ArrayList();
		try {
			if (gotNewEntry) {
				// The flag is cleared before rebuilding; if the rebuild throws, the map keeps
				// whatever was built so far and is not rebuilt until the next track change.
				gotNewEntry = false;
				
				albumHsmp.clear();
				
				int size = musicList.size();
				Music music;
				Album album;
				for (int I = 0; I < size; I++) {
					music = (Music) musicList.get(I);
					String albumId = music.getAlbumID();
					album = (Album)albumHsmp.get(albumId);
					// Tracks whose album id is "--" are left out of every album.
					if(!"--".equals(albumId)){
					if (album == null) {
						album = new AlbumUnix(albumId, music.getAlbumName(), server);
						// A null album from the server throws here; the exception is caught and
						// logged below, ending the rebuild.
						album.setMainMusicList(server.getAlbum(albumId).getMusics());
						// addMusic(Music) is used so the album drops duplicates and shortcuts to
						// an already-held file.
						album.addMusic(music);
						albumHsmp.put(albumId, album);	
					} else {
						album.addMusic(music);
					}
					}					
				}
				
			}
			// A fresh list is built on each call and sorted with AlbumComparator, so the map's own
			// iteration order never reaches the caller.
			Iterator iterator = albumHsmp.values().iterator();
			while (iterator.hasNext()) {
				retList.add(iterator.next());					
			}
			
			Collections.sort(retList, new AlbumComparator());
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getArtists()]", e);
			}
		}
		return retList;
	}

	public List getMusics() {
		try {
			// Sorts musicList in place and returns that same list, so the caller sees later
			// changes to this artist's tracks.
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
			
			// The copy is shuffled so musicList keeps its order, while setIndex below records
			// shuffled positions on the shared tracks.
			randomList.addAll(musicList);			
			Collections.shuffle(randomList);			
			
			int size = randomList.size();
			for (int I = 0; I < size; I++) {
				((Music) randomList.get(I)).setIndex(I);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getMusics()]", e);
			}
		}
		return randomList;
	}
	
	//iKeyMode, 0 - like abc%, 1 - like %cde%, 2 - like %xyz
	public List findMusicsByTitle(boolean ignoreCase,
			String key, int iKeyMode) {
		List retList = new ArrayList();
		if (key == null || key.length() == 0) {
			return retList;
		}
		if (ignoreCase) {
			key = key.toLowerCase();
		}
		try {
			// Mode 1 matches anywhere in the title, 0 at the start and 2 at the end; any other
			// mode matches nothing, and null titles never match.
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

			// Results are reordered by MusicComparator after the backward scan, then indexed from
			// 0.
			Collections.sort(retList, new MusicComparator());

			int size = retList.size();
			for (int I = 0; I < size; I++) {
				((Music) retList.get(I)).setIndex(I);
			}
			// The count is logged only after sorting and indexing have succeeded.
			if (log.isInfoEnabled()) {
				log.info("[findMusics, music size] " +
						retList.size());
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[findMusics(String keyword)]", e);
			}
		}
		return retList;
	}	
}
