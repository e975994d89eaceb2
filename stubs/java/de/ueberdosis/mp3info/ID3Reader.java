/*
 * Stand-in for de.ueberdosis.mp3info.ID3Reader (mp3info 1.6, not served by any registry): reads
 * the ID3v1 and ID3v2 tags and the MPEG frames of an mp3 file through com.mpatric:mp3agic.
 */
package de.ueberdosis.mp3info;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v1Tag;

import de.ueberdosis.mp3info.id3v2.ID3V2Tag;

public class ID3Reader {

	/** The v2 tag of the last read, per thread, as scans run on several threads. */
	private static ThreadLocal lastV2Tag = new ThreadLocal();

	private ExtendedID3Tag tag;

	public ID3Reader(String path) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			tag = readExtendedTag(file);
		} finally {
			file.close();
		}
	}

	public ExtendedID3Tag getExtendedID3Tag() {
		return tag;
	}

	/**
	 * The v2 tag of the last read on this thread, null when that file had none.
	 */
	public static ID3V2Tag getV2Tag() {
		return (ID3V2Tag) lastV2Tag.get();
	}

	/**
	 * Reads the whole file: the v2 tag at its start, the v1 tag in its last 128 bytes and the
	 * MPEG frames between them. The fields come from the v1 tag, else from the v2 tag.
	 */
	public static ExtendedID3Tag readExtendedTag(RandomAccessFile file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		file.seek(0);
		file.readFully(data);
		ID3V2Tag v2 = ID3V2Tag.read(data);
		lastV2Tag.set(v2);
		int start = ID3V2Tag.length(data);
		int end = data.length;
		ID3v1 fields = v2 == null ? null : v2.getTag();
		if (end - start >= 128 && new String(data, end - 128, 3, "ISO-8859-1").equals("TAG")) {
			try {
				fields = new ID3v1Tag(Arrays.copyOfRange(data, end - 128, end));
			} catch (Exception e) {
				throw new IOException(e.toString());
			}
			end -= 128;
		}
		return new ExtendedID3Tag(fields, data, start, end);
	}

}
