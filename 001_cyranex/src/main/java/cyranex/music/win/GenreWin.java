/*
 * Holds the tracks of one genre and groups them by artist on demand. The category constructor
 * turns each Media into a MusicUnix and hands it to the server; the id/name constructor starts
 * empty. Adding or removing a track sets gotNewEntry, and getArtists rebuilds artistHsmp only when
 * that flag is set, so getArtist sees only what the last getArtists call built. getMusics sorts
 * the stored list in place, while getRandomMusics and findMusicsByTitle return new lists; all
 * three renumber the indexes of the same shared Music objects, so the last call decides them.
 */
package cyranex.music.win;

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
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;

public class GenreWin extends Genre {
	private static Log log = LogFactory.getLog(GenreWin.class);

	private String id;
	private String name; 
	private MusicServer server;

	//all the musics of this genre
	private ArrayList musicList;

	/**
	 * Artist ID to ArtistWin; only getArtists fills it, so getArtist returns null for every id
	 * until getArtists has run.
	 */
	private HashMap artistHsmp;

	/**
	 * Starts false, so an empty genre built by id and name does no rebuild until a track arrives.
	 */
	private boolean gotNewEntry = false;

	/**
	 * constructor
	 * @param category: MediaCategory
	 * @param server: music server that receives all musics
	 */
    public GenreWin(MediaCategory category, MusicServer server) {
		id	= category.getID();
		name = category.getTitle();

		this.server = server;

		//init the musics of this genre
		musicList = new ArrayList();
		artistHsmp = new HashMap();
		List medias = category.getMedias();
		for(int i=0,size=medias.size();i<size;i++) {
			// Every media becomes a MusicUnix and is also given to the server.
			Music music = new MusicUnix((Media)medias.get(i), true);
			musicList.add(music);			
			// The server receives the very object stored in musicList, not a separate one.
			this.server.addMusic(music);
			gotNewEntry = true;
		}
    }

    public GenreWin(String id, String name, MusicServer server) {
		//init data
		this.id = id;
		this.name = name;

		this.server = server;

		//init the musics of this genre
		musicList = new ArrayList();
		artistHsmp = new HashMap();
    }

	public String getId() {
		return this.id;
	}

	public String getName() {	
		return this.name;
	}

	/* 
	 * add music to this genre
	 */
	public void addMusic(Music music, boolean fixedItem) {
		musicList.add(music);
		gotNewEntry = true;
	}

	public void addMusic(Music music) {
		boolean exist = false;

		// A track equal to a stored one is skipped; a shortcut is also skipped when its absolute
		// path matches a stored track's, e.g. two shortcut objects to the same file keep only the
		// first.
		if(musicList.contains(music)) {
			exist = true;
		}else if(music.isShortcut()) {
			//check it by path is better
			for(int i=0,size=musicList.size();i<size;i++) {
				Music tmpMusic = (Music)musicList.get(i);
				if(tmpMusic.getAbsolutePath().equals(music.getAbsolutePath())) {
					exist = true;
				}
			}
		}

		if(exist==false) {
			musicList.add(music);
			gotNewEntry = true;
		}
	}

	/*
	 * remove the music by id
	 */
	public void removeMusic(String id) {
		boolean exist = false;
		int i = 0;
		int size = musicList.size();
		// When no id matches, the loop ends with i equal to size and nothing is removed; only the
		// first match is removed.
		for(;i<size;i++) {
			Music tmpMusic = (Music)musicList.get(i);
			if(tmpMusic.getId().equals(id)) {
				break;
			}
		}
		if(i<size) {
			gotNewEntry = true;
			musicList.remove(i);
		}
	}

	public Artist getArtist(String id) {
		return (Artist)artistHsmp.get(id);
	}


	/**
	 * return local the Artist names as list
	 */
	public List getArtists() {
		ArrayList tmpList = new ArrayList();
		try {
			// Without changes the cached map is reused and only the list and its sort are redone.
			if(gotNewEntry) {
				gotNewEntry = false;

				artistHsmp.clear();

				//classify all music
				for(int i=0,size=musicList.size();i<size;i++) {
					Music music = (Music)musicList.get(i);
					// Example: tracks with artist IDs a, b, a give two ArtistWin entries, the one
					// for a holding two tracks.
					String id = music.getArtistID();
					Artist artist = (Artist)artistHsmp.get(id);
					if(artist==null) {
						artist = new ArtistWin(id, music.getArtist(), server);
						// This goes through ArtistWin's deduplicating addMusic, which also marks
						// that artist's albums for rebuilding.
						artist.addMusic(music);

						artistHsmp.put(id, artist);
					}else {
						artist.addMusic(music);
					}
				}

			}

			//add all artist as list
			Iterator artists = artistHsmp.values().iterator();
			while(artists.hasNext()) {
				tmpList.add(artists.next());
			}

			//sort it
			Collections.sort(tmpList, new ArtistComparator());
		}catch(Exception e) {
			// The flag was cleared before grouping, so after a failure the partly built map is
			// reused on the next call.
			if(log.isErrorEnabled()) {
				log.error("[getArtists()]", e);
			}
		}

		return tmpList;
	}

	/* 
	 * to get all musics of this genre
	 */
	public List getMusics() {
		try {
			//sort musics
			Collections.sort(musicList, new MusicComparator());

			//init index
			for(int i=0,size=musicList.size();i<size;i++) {
				Music music = (Music)musicList.get(i);
				music.setIndex(i);
			}
		}catch(Exception e) {
			if(log.isErrorEnabled()) {
				log.error("[getMusics()]", e);
			}
		}
		// The internal list itself is returned, so a caller changing it changes this genre.
		return this.musicList;
	}

	/**
	 * return the genre's tracks in random order
	 */
	public List getRandomMusics() {
		ArrayList tmpList = new ArrayList();
		try {
			// Shuffling a copy leaves musicList's order untouched, though the indexes are still
			// reset to shuffled positions.
			tmpList.addAll(musicList);
			Collections.shuffle(tmpList);
	
			//init index
			for(int i=0,size=tmpList.size();i<size;i++) {
				Music music = (Music)tmpList.get(i);
				music.setIndex(i);
			}
		}catch(Exception e) {
			if(log.isErrorEnabled()) {
				log.error("[getRandomMusics()]", e);
			}
		}

		return tmpList;
	}

	/**
	 * find the musics whose title matches the keyword;
	 * type 0 = starts with, 1 = contains, 2 = ends with
	 */
	public List findMusicsByTitle(boolean caseInsensitive, String keyWord, int type) {
		ArrayList resultList = new ArrayList();
		// A null or empty keyword returns an empty list before any scan.
		if(keyWord==null || keyWord.length()==0){
			return resultList;
		}

		// Both keyword and titles are lowercased, so "Love" with type 0 matches "love song".
		if(caseInsensitive) {
			keyWord = keyWord.toLowerCase();
		}

		try {
			// A type other than 0, 1 or 2 matches nothing and yields an empty list.
			if(type==1) {
				// Scan direction does not matter because the results are sorted afterwards; tracks
				// with a null title never match.
				for(int i=musicList.size()-1;i>=0;i--) {
					Music music  = (Music)musicList.get(i);
					String musicTitle = music.getTitle();
					if(caseInsensitive && musicTitle!=null) {
						musicTitle = musicTitle.toLowerCase();
					}
					if(musicTitle!=null && musicTitle.indexOf(keyWord)>=0) {
						resultList.add(music);
					}
				}
			}else if(type==0) {
				for(int i=musicList.size()-1;i>=0;i--) {
					Music music  = (Music)musicList.get(i);
					String musicTitle = music.getTitle();
					if(caseInsensitive && musicTitle!=null) {
						musicTitle = musicTitle.toLowerCase();
					}
					if(musicTitle!=null && musicTitle.startsWith(keyWord)) {
						resultList.add(music);
					}
				}
			}else if(type==2) {
				for(int i=musicList.size()-1;i>=0;i--) {
					Music music  = (Music)musicList.get(i);
					String musicTitle = music.getTitle();
					if(caseInsensitive && musicTitle!=null) {
						musicTitle = musicTitle.toLowerCase();
					}
					if(musicTitle!=null && musicTitle.endsWith(keyWord)) {
						resultList.add(music);
					}
				}
			}

			//sort musics
			Collections.sort(resultList, new MusicComparator());

			//init index
			for(int i=0,size=resultList.size();i<size;i++) {
				Music music = (Music)resultList.get(i);
				music.setIndex(i);
			}
		}catch(Exception e) {
			if(log.isErrorEnabled()) {
				log.error("[findMusics(String keyword)]", e);
			}
		}
		
		return resultList;
	}
}
