/*
 * Stand-in for de.ueberdosis.mp3info.ExtendedID3Tag (mp3info 1.6): the tag's fields together with
 * the average bitrate and the run time, counted over the file's MPEG frames with
 * com.mpatric:mp3agic's frame header parser.
 */
package de.ueberdosis.mp3info;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.MpegFrame;

public class ExtendedID3Tag {

	private String title = "";
	private String artist = "";
	private String album = "";
	private String year = "";
	private String comment = "";
	private String genre = "";
	private long bitrate;
	private long runtime;

	/**
	 * fields may be null; the frames are looked for in data[start, end).
	 */
	ExtendedID3Tag(ID3v1 fields, byte[] data, int start, int end) {
		if (fields != null) {
			title = text(fields.getTitle());
			artist = text(fields.getArtist());
			album = text(fields.getAlbum());
			year = text(fields.getYear());
			comment = text(fields.getComment());
			genre = text(fields.getGenreDescription());
		}
		long frames = 0;
		double seconds = 0;
		for (int pos = start; pos + 4 <= end;) {
			MpegFrame frame = frameAt(data, pos);
			if (frame == null) {
				pos++;
				continue;
			}
			frames++;
			bitrate += frame.getBitrate();
			seconds += samples(frame) / (double) frame.getSampleRate();
			pos += frame.getLengthInBytes();
		}
		if (frames > 0)
			bitrate /= frames;
		runtime = Math.round(seconds);
	}

	private static MpegFrame frameAt(byte[] data, int pos) {
		if (data[pos] != (byte) 0xFF)
			return null;
		try {
			MpegFrame frame = new MpegFrame(data[pos], data[pos + 1], data[pos + 2], data[pos + 3]);
			return frame.getLengthInBytes() > 0 ? frame : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static int samples(MpegFrame frame) {
		if (frame.getLayer().equals(MpegFrame.MPEG_LAYER_1))
			return 384;
		if (frame.getLayer().equals(MpegFrame.MPEG_LAYER_3) && !frame.getVersion().equals(MpegFrame.MPEG_VERSION_1_0))
			return 576;
		return 1152;
	}

	private static String text(String s) {
		return s == null ? "" : s.trim();
	}

	/** The average bitrate in kbit/s, as text. */
	public String getBitrateS() {
		return String.valueOf(bitrate);
	}

	/** The run time in seconds. */
	public long getRuntime() {
		return runtime;
	}

	public String toString() {
		return "Title: " + title + "\nArtist: " + artist + "\nAlbum: " + album + "\nYear: " + year
				+ "\nComment: " + comment + "\nGenre: " + genre + "\nBitrate: " + bitrate + " kbit/s"
				+ "\nRuntime: " + runtime + " s";
	}

}
