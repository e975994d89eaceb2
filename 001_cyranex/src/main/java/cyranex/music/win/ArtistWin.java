package cyranex.music.win;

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
import cyranex.music.unix.MusicUnix;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;

/**
 * Artist whose albums are built lazily from its tracks; gotNewEntry marks when that grouping is
 * out of date.
 */
public class ArtistWin extends Artist {
	private static Log log = LogFactory.getLog(ArtistWin.class);

	private String id;
	private String name; 
	private MusicServer server;

	//all the musics of this artist
	private ArrayList musicList;

	private HashMap albumHsmp;

	private boolean gotNewEntry = false;

	/**
	 * constructor
	 * @param category: MediaCategory
	 * @param server: music server that receives all musics
	 */
    public ArtistWin(MediaCategory category, MusicServer server) {
		id	= category.getID();
		name = category.getTitle();

		this.server = server;

		//init the musics of this artist
		musicList = new ArrayList();
		albumHsmp = new HashMap();
		List medias = category.getMedias();
		for(int i=0,size=medias.size();i<size;i++) {
			// Every media becomes a MusicUnix and is also given to the server.
			Music music = new MusicUnix((Media)medias.get(i), true);
			musicList.add(music);			
			this.server.addMusic(music);
			gotNewEntry = true;
		}
    }

    public ArtistWin(String id, String name, MusicServer server) {
		//init data
		this.id = id;
		this.name = name;

		this.server = server;

		//init the musics of this artist
		musicList = new ArrayList();
		albumHsmp = new HashMap();
    }

	public String getId() {
		return this.id;
	}

	public String getName() {	
		return this.name;
	}

	/* 
	 * add music to this artist
	 */
	public void addMusic(Music music, boolean fixedItem) {
		musicList.add(music);
		gotNewEntry = true;
	}

	public void addMusic(Music music) {
		boolean exist = false;

		// A shortcut with the same absolute path as a stored track counts as already present.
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
			// gotNewEntry is set only when a track is really added, so duplicates cost no rebuild.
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
		for(;i<size;i++) {
			Music tmpMusic = (Music)musicList.get(i);
			if(tmpMusic.getId().equals(id)) {
				break;
			}
		}
		// i reaches size only when no id matched; then nothing is removed and no rebuild is
		// flagged.
		if(i<size) {
			gotNewEntry = true;
			musicList.remove(i);
		}
	}

	/**
	 * Only reflects the last grouping; call getAlbums first after adding or removing tracks.
	 */
	public Album getAlbum(String id) {
		return (Album)albumHsmp.get(id);
	}


	/**
	 * return local the albums which were in this artist
	 */
	public List getAlbums() {
		ArrayList tmpList = new ArrayList();
		try {
			// Albums are regrouped only after a change, and the flag is cleared first; a failure
			// partway leaves a partial map that is not rebuilt until the next change.
			if(gotNewEntry) {
				gotNewEntry = false;

				albumHsmp.clear();

				//classify all music
				for(int i=0,size=musicList.size();i<size;i++) {
					Music music = (Music)musicList.get(i);
					String id = music.getAlbumID();
					Album album = (Album)albumHsmp.get(id);
					//exclude the musics that without album info
					if("--".equals(id)) {
						continue;
					}
					if(album==null) {
						album = new AlbumWin(id, music.getAlbumName(), server);
						//use the server's album track order
						album.setMainMusicList(server.getAlbum(id).getMusics());
						//add the music
						album.addMusic(music);

						albumHsmp.put(id, album);
					}else {
						album.addMusic(music);
					}
				}

			}

			//add all album as list
			Iterator albums = albumHsmp.values().iterator();
			while(albums.hasNext()) {
				tmpList.add(albums.next());
			}

			//sort it
			Collections.sort(tmpList, new AlbumComparator());
		}catch(Exception e) {
			if(log.isErrorEnabled()) {
				log.error("[getArtists()]", e);
			}
		}

		return tmpList;
	}

	/* 
	 * to get all musics of this artist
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
		return this.musicList;
	}

	/**
	 * return the artist's tracks in random order
	 */
	public List getRandomMusics() {
		// Shuffles a copy so musicList keeps its sorted order.
		ArrayList tmpList = new ArrayList();
		try {
			tmpList.addAll(musicList);
			Collections.shuffle(tmpList);
	
			//init index
			for(int i=0,size=tmpList.size();i<size;i++) {
				Music music = (Music)tmpList.get(i);
				music.setIndex(i);
			}
		}catch(Exception e) {
			if(log.isErrorEnabled()) {
				log.error("[getMusics()]", e);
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
		// A null or empty keyword returns an empty list.
		if(keyWord==null || keyWord.length()==0){
			return resultList;
		}

		if(caseInsensitive) {
			keyWord = keyWord.toLowerCase();
		}

		try {
			// Only types 0, 1 and 2 match; any other value returns an empty list.
			if(type==1) {
				// Titles that are null never match.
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
			if(log.isInfoEnabled()) {
				log.info("[findMusics, music size] " + resultList.size());
			}
		}catch(Exception e) {
			if(log.isErrorEnabled()) {
				log.error("[findMusics(String keyword)]", e);
			}
		}
		
		return resultList;
	}


}
