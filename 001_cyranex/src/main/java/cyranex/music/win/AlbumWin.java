package cyranex.music.win;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.Album;
import cyranex.music.Music;
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.music.unix.MusicUnix;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;

/**
 * Album built either from a MediaCategory or empty by id and name; holds its tracks in musicList
 * and, for an iTunes server, orders them by the list given to setMainMusicList.
 */
public class AlbumWin extends Album {
	private static Log log = LogFactory.getLog(AlbumWin.class);

	private String id;
	private String name; 
	private MusicServer server;

	//all the musics of this album
	private ArrayList musicList;
	private List mainMusicList;

	/**
	 * constructor
	 * @param category: MediaCategory
	 * @param server: music server that receives all musics
	 */
    public AlbumWin(MediaCategory category, MusicServer server) {
		id	= category.getID();
		name = category.getTitle();

		this.server = server;

		//init the musics of this album
		musicList = new ArrayList();
		List medias = category.getMedias();
		for(int i=0,size=medias.size();i<size;i++) {
			// Each media becomes a MusicUnix, and every one is also handed to the server, so the
			// server sees the same objects this album holds.
			Music music = new MusicUnix((Media)medias.get(i), true);
			musicList.add(music);			
			this.server.addMusic(music);
		}
    }

    /**
     * Starts with no tracks; callers fill it through addMusic.
     */
    public AlbumWin(String id, String name, MusicServer server) {
		//init data
		this.id = id;
		this.name = name;

		this.server = server;

		//init the musics of this album
		musicList = new ArrayList();
    }

	public String getId() {
		return this.id;
	}

	public String getName() {	
		return this.name;
	}

	/**
	 * Only read when the server is iTunes; it fixes the track order and also acts as a filter in
	 * getMusics and getRandomMusics.
	 */
	public void setMainMusicList(List list) {
		this.mainMusicList = list;
	}

	/* 
	 * add music to this album
	 */
	public void addMusic(Music music, boolean fixedItem) {
		musicList.add(music);
	}

	public void addMusic(Music music) {
		boolean exist = false;

		// A shortcut that is not the same object is still treated as a duplicate when its absolute
		// path matches a stored track.
		if(musicList.contains(music)) {
			exist = true;
		}else if(music.isShortcut()) {
			//check it by path is better
			for(int i=0,size=musicList.size();i<size;i++) {
				// Every stored track is cast to MusicUnix, so only MusicUnix instances may be added.
				MusicUnix tmpMusic = (MusicUnix)musicList.get(i);
				if(tmpMusic.getAbsolutePath().equals(music.getAbsolutePath())) {
					exist = true;
				}
			}
		}

		if(exist==false) {
			musicList.add(music);
		}
	}

	/*
	 * remove the music by id
	 */
	public void removeMusic(String id) {
		boolean exist = false;
		// Only the first track with a matching id is removed; the loop stops at once, so the
		// shifted list is never read again.
		for(int i=0,size=musicList.size();i<size;i++) {
			MusicUnix tmpMusic = (MusicUnix)musicList.get(i);
			if(tmpMusic.getId().equals(id)) {
				musicList.remove(i);
				break;
			}
		}
	}

	/* 
	 * to get all musics of this album
	 */
	public List getMusics() {
		try {
			// Without iTunes the tracks are sorted with MusicComparator; with iTunes the order
			// comes from mainMusicList.
			if(!server.isiTunes()) {
				//sort musics
				Collections.sort(musicList, new MusicComparator());
			}else {
				// Keeps only tracks whose id appears in mainMusicList, in that list's order.
				// Example: main ids [7,3,9] and local ids [3,5,7] give [7,3]; track 5 is dropped
				// from musicList for good.
				if(mainMusicList!=null && mainMusicList.size()>0) {
					ArrayList oldList = new ArrayList();
					for(int i=0,size=mainMusicList.size();i<size;i++) {
						MusicUnix mainMusic = (MusicUnix)mainMusicList.get(i);
						for(int j=0, size2=musicList.size();j<size2;j++) {
							MusicUnix artistMusic = (MusicUnix)musicList.get(j);
							if(mainMusic.getId().equals(artistMusic.getId())) {
								oldList.add(artistMusic);
								break;
							}
						}
					}
					musicList.clear();
					musicList.addAll(oldList);
				}
			}

			//init index
			for(int i=0,size=musicList.size();i<size;i++) {
				MusicUnix music = (MusicUnix)musicList.get(i);
				music.setIndex(i);
			}
		}catch(Exception e) {
			if(log.isErrorEnabled()) {
				log.error("[getMusics()]", e);
			}
		}
		// Returns the live internal list, so callers' changes reach this album.
		return this.musicList;
	}

	/**
	 * return sorted music according to default sort method.
	 */
	public List getSortedMusics() {
		try {
			Collections.sort(musicList, new MusicComparator());

			//init index
			for(int i=0,size=musicList.size();i<size;i++) {
				MusicUnix music = (MusicUnix)musicList.get(i);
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
	 * return the tracks in random order
	 */
	public List getRandomMusics() {
		ArrayList tmpList = new ArrayList();
		try {
			if(server.isiTunes()) {
				if(mainMusicList!=null && mainMusicList.size()>0) {
					ArrayList oldList = new ArrayList();
					for(int i=0,size=mainMusicList.size();i<size;i++) {
						MusicUnix mainMusic = (MusicUnix)mainMusicList.get(i);
						for(int j=0, size2=musicList.size();j<size2;j++) {
							MusicUnix artistMusic = (MusicUnix)musicList.get(j);
							if(mainMusic.getId().equals(artistMusic.getId())) {
								oldList.add(artistMusic);
								break;
							}
						}
					}
					musicList.clear();
					musicList.addAll(oldList);
				}
			}

			tmpList.addAll(musicList);
			Collections.shuffle(tmpList);
	
			//init index
			for(int i=0,size=tmpList.size();i<size;i++) {
				MusicUnix music = (MusicUnix)tmpList.get(i);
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
		// A null or empty keyword gives an empty list, not every track.
		if(keyWord==null || keyWord.length()==0){
			return resultList;
		}

		// The keyword is lowered once here; each title is lowered in the loop only when
		// caseInsensitive.
		if(caseInsensitive) {
			keyWord = keyWord.toLowerCase();
		}

		try {
			// Any other type value matches nothing and gives an empty list.
			if(type==1) {
				// Titles that are null never match.
				for(int i=musicList.size()-1;i>=0;i--) {
					MusicUnix music  = (MusicUnix)musicList.get(i);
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
					MusicUnix music  = (MusicUnix)musicList.get(i);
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
					MusicUnix music  = (MusicUnix)musicList.get(i);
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
				MusicUnix music = (MusicUnix)resultList.get(i);
				music.setIndex(i);
			}
		}catch(Exception e) {
			if(log.isErrorEnabled()) {
				log.error("[findMusics]", e);
			}
		}
		
		return resultList;
	}
}
