package cyranex.music.mp3;

import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * The ID3v2 tag, found at the start of a file behind the "ID3" header.
 */
public class ID3v2 {

	/**
	 * Returns 0 when the file starts with an ID3v2 header, else -1.
	 */
	public static long checkTagPosition(FileChannel ch) throws IOException {
		return "ID3".equals(ID3.read(ch, 0, 3)) ? 0 : -1;
	}

}
