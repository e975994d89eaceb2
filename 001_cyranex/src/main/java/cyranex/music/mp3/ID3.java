package cyranex.music.mp3;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * The ID3v1 tag: the last 128 bytes of a file, starting with "TAG". Reads are positional, so the
 * channel's own position is left alone.
 */
public class ID3 {

	public static final int TAG_SIZE = 128;

	/**
	 * Returns the tag's position (size - 128), or -1 when the file has no ID3v1 tag.
	 */
	public static long checkTagPosition(FileChannel ch) throws IOException {
		long pos = ch.size() - TAG_SIZE;
		if (pos < 0 || !"TAG".equals(read(ch, pos, 3)))
			return -1;
		return pos;
	}

	public static ID3Tag readTag(FileChannel ch, long pos) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(TAG_SIZE);
		ch.read(buf, pos);
		return new ID3Tag(buf.array());
	}

	/**
	 * The first len bytes at pos as ISO-8859-1 text.
	 */
	static String read(FileChannel ch, long pos, int len) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(len);
		ch.read(buf, pos);
		return new String(buf.array(), 0, buf.position(), "ISO-8859-1");
	}

}
