/*
 * Holds the tracks of one album and hands them out sorted, in server order, shuffled or filtered
 * by title. Tracks come from a MediaCategory at construction, which also registers each with the
 * MusicServer, or from addMusic calls made by a grouping owner. Every list-returning method writes
 * each track's position into it through setIndex, so the index on a shared track object is the one
 * from the latest call. When the server reports iTunes and setMainMusicList has supplied a
 * non-empty list, getMusics and getRandomMusics rebuild musicList in that list's order.
 */
package cyranex.music.unix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.Album;
import cyranex.music.Music;
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;

public class AlbumUnix extends Album {
	private static Log log = LogFactory.getLog(AlbumUnix.class);
	private String id;
	private String name;
	private MusicServer server;
	/**
	 * Tracks of this album; the methods below cast every element to MusicUnix, so only MusicUnix
	 * objects may be stored here.
	 */
	private ArrayList musicList;
	/**
	 * Reference order used for iTunes servers; set only through setMainMusicList and read, never
	 * changed, in this class.
	 */
	private List mainMusicList;

	public AlbumUnix(MediaCategory mediaCategory, MusicServer server) {
		this.id = mediaCategory.getID();
		this.name = mediaCategory.getTitle();
		// server must be assigned before the loop, because the loop registers each newly wrapped
		// track with it.
		this.server = server;

		musicList = new ArrayList();

		List list = mediaCategory.getMedias();
		int size = list.size();
		MusicUnix music;
		for (int I = 0; I < size; I++) {
			music = new MusicUnix((Media) list.get(I), true);
			musicList.add(music);
			this.server.addMusic(music);
		}
	}

	public AlbumUnix(String id, String name, MusicServer server) {
		this.id = id;
		this.name = name;
		this.server = server;

		musicList = new ArrayList();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setMainMusicList(List list){
		this.mainMusicList = list;		
	}

	/**
	 * Appends without the duplicate check that addMusic(Music) performs.
	 */
	public void addMusic(Music music, boolean bSkipListServer) {
		musicList.add(music);
	}

	/**
	 * A track counts as present if the list already contains it by equals, or, when it is a
	 * shortcut, if any held track has the same absolute path. For example, a shortcut object
	 * pointing at the same file as a held track is not added even though it is a different object.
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
					if (((MusicUnix) musicList.get(I)).getAbsolutePath().equals(
							filename)) {
						bExists = true;
					}
				}
			}
		}
		if (!bExists) {
			musicList.add(music);
		}
	}

	/**
	 * Removes only the first track whose id equals musicId; the break also stops the loop before
	 * it indexes past the end of the shrunken list.
	 */
	public void removeMusic(String musicId) {
		boolean bExists = false;
		int iCount = musicList.size();
		for (int I = 0; I < iCount; I++) {
			if (((MusicUnix) musicList.get(I)).getId().equals(musicId)) {
				musicList.remove(I);
				break;
			}
		}
	}

	public List getMusics() {
		try {
			// Non-iTunes servers get MusicComparator order; an iTunes server with no main list
			// leaves the current order unchanged.
			if (!server.isiTunes()) {
				Collections.sort(musicList, new MusicComparator());
			}			
			else if(mainMusicList!=null && mainMusicList.size()>0){
				//for iTunes, follow the order of the main music list
				ArrayList newList = new ArrayList();
				int iTotal = mainMusicList.size();
				// Walks the main list in order and keeps each track of this album with a matching
				// id. For example, main ids [a, b, c] and album ids [c, a, x] give [a, c], so a
				// track missing from the main list is dropped from musicList.
				for (int J = 0; J < iTotal; J++) {
					MusicUnix mainMusic = (MusicUnix) mainMusicList.get(J);
					
					MusicUnix musicUnix;
					int size = musicList.size();
					for (int I = 0; I < size; I++) {
						musicUnix = (MusicUnix) musicList.get(I);
						if (mainMusic.getId().equals(musicUnix.getId())) {
							newList.add(musicUnix);
							break;
						}
					}
				}
				
				// clear and addAll refill the same list object, so a caller holding the previously
				// returned list sees the new order.
				musicList.clear();
				musicList.addAll(newList);				
			}
	
			int size = musicList.size();
			for (int I = 0; I < size; I++) {
				((MusicUnix) musicList.get(I)).setIndex(I);
			}
		} catch (Exception e) {
			// On any failure the list is returned in whatever state it had reached.
			if (log.isErrorEnabled()) {
				log.error("[getMusics()]", e);
			}
		}
		return musicList;
	}

	/**
	 * Always sorts with MusicComparator, whatever the server type, unlike getMusics.
	 */
	public List getSortedMusics() {
		try {			
			Collections.sort(musicList, new MusicComparator());						
	
			int size = musicList.size();
			for (int I = 0; I < size; I++) {
				((MusicUnix) musicList.get(I)).setIndex(I);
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
			// musicList itself is reordered here, exactly as in getMusics, before the copy is
			// made.
			if (server.isiTunes() && mainMusicList!=null && mainMusicList.size()>0) {
				//for iTunes, follow the order of the main music list
				ArrayList newList = new ArrayList();
				int iTotal = mainMusicList.size();
				for (int J = 0; J < iTotal; J++) {
					MusicUnix mainMusic = (MusicUnix) mainMusicList.get(J);
					
					MusicUnix musicUnix;
					int size = musicList.size();
					for (int I = 0; I < size; I++) {
						musicUnix = (MusicUnix) musicList.get(I);
						if (mainMusic.getId().equals(musicUnix.getId())) {
							newList.add(musicUnix);
							break;
						}
					}
				}				
				musicList.clear();
				musicList.addAll(newList);				
			}
			
			// Only the copy is shuffled, so musicList keeps its order, but setIndex below writes
			// shuffled positions into the shared track objects.
			randomList.addAll(musicList);
			Collections.shuffle(randomList);			
	
			int size = randomList.size();
			for (int I = 0; I < size; I++) {
				((MusicUnix) randomList.get(I)).setIndex(I);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getMusics()]", e);
			}
		}
		return randomList;
	}

	// iKeyMode, 0 - like abc%, 1 - like %cde%, 2 - like %xyz
	public List findMusicsByTitle(boolean ignoreCase, String key, int iKeyMode) {
		List retList = new ArrayList();
		if (key == null || key.length() == 0) {
			return retList;
		}
		if (ignoreCase) {
			// The key is lowered once here and each title per track below, so both sides are
			// compared in lower case; for example, key "Lo" in mode 0 matches the title "Love
			// Song".
			key = key.toLowerCase();
		}
		try {
			// Any iKeyMode other than 0, 1 or 2 matches nothing and returns an empty list.
			if (iKeyMode == 1) {
				// Contains
				for (int I = musicList.size() - 1; I >= 0; I--) {
					MusicUnix music = (MusicUnix) musicList.get(I);
					String lcTitle = music.getTitle();

					if (ignoreCase && lcTitle != null) {
						lcTitle = lcTitle.toLowerCase();
					}
					// Tracks with a null title never match.
					if (lcTitle != null && lcTitle.indexOf(key) >= 0) {
						retList.add(music);
					}
				}
			} else if (iKeyMode == 0) {
				// Leading
				for (int I = musicList.size() - 1; I >= 0; I--) {
					MusicUnix music = (MusicUnix) musicList.get(I);

					String lcTitle = music.getTitle();
					if (ignoreCase && lcTitle != null) {
						lcTitle = lcTitle.toLowerCase();
					}
					if (lcTitle != null && lcTitle.startsWith(key)) {
						retList.add(music);
					}
				}
			} else if (iKeyMode == 2) {
				// Trailing
				for (int I = musicList.size() - 1; I >= 0; I--) {
					MusicUnix music = (MusicUnix) musicList.get(I);

					String lcTitle = music.getTitle();
					if (ignoreCase && lcTitle != null) {
						lcTitle = lcTitle.toLowerCase();
					}
					if (lcTitle != null && lcTitle.endsWith(key)) {
						retList.add(music);
					}
				}
			}
			// The scan runs backwards, but this sort sets the final order, so scan direction has
			// no effect on the result.
			Collections.sort(retList, new MusicComparator());

			int size = retList.size();
			for (int I = 0; I < size; I++) {
				((MusicUnix) retList.get(I)).setIndex(I);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[findMusics]", e);
			}
		}
		return retList;
	}

}
