package cyranex.music.mp3;

import java.io.IOException;

import com.mpatric.mp3agic.ID3v1Genres;
import com.mpatric.mp3agic.ID3v1Tag;

/**
 * The fields of an ID3v1 tag that the scan files tracks by.
 */
public class ID3Tag {

	/** The ID3v1 genre names by number, 0 to 147; 12 is "Other". */
	public static final String[] GENRES = ID3v1Genres.GENRES;

	private String album;
	private String artist;
	private int genreNo;

	public ID3Tag(byte[] tag) throws IOException {
		try {
			ID3v1Tag v1 = new ID3v1Tag(tag);
			album = v1.getAlbum();
			artist = v1.getArtist();
			genreNo = v1.getGenre();
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		// 255 means no genre; it and any other unknown number count as "Other"
		if (genreNo < 0 || genreNo >= GENRES.length)
			genreNo = 12;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public int getGenreNo() {
		return genreNo;
	}

	public String getGenre() {
		return GENRES[genreNo];
	}

}
