/*
 * Checks PlaylistReader on four playlist formats written into a JUnit temporary folder: each case
 * writes the text, reads it through the reader for a type number and compares the path list it
 * returns. Relative entries are expected to resolve against the playlist's folder, and absolute
 * ones to pass through unchanged.
 */
package cyranex.music.playlist;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlaylistReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The cases pair type 0 with ASX, 1 with B4S, 2 with M3U and 3 with WPL; the calls run in the
	 * order setFile, read, getMusicsPath.
	 */
	private Object read(int type, String name, String text) throws Exception {
		File list = new File(tmp.getRoot(), name);
		FileWriter out = new FileWriter(list);
		out.write(text);
		out.close();
		PlaylistReader reader = PlaylistReader.getInstance(type);
		reader.setFile(list);
		reader.read();
		return reader.getMusicsPath();
	}

	@Test
	public void readsEachFormatInOrderWithPathsResolvedAgainstThePlaylist() throws Exception {
		String a = new File(tmp.getRoot(), "Rock/a.mp3").getPath();
		String b = new File(tmp.getRoot(), "b.mp3").getPath();
		// The M3U text mixes an EXTM3U header, an EXTINF line, a blank line and an absolute path,
		// yet only the two paths are expected.
		assertEquals(Arrays.asList(a, b), read(2, "list.m3u", "#EXTM3U\n#EXTINF:1,A\nRock/a.mp3\n\n" + b + "\n"));
		assertEquals(Arrays.asList(a, b), read(0, "list.asx",
				"<ASX version=\"3.0\"><Entry><Ref HREF=\"Rock/a.mp3\"/></Entry><entry><ref href=\"" + b + "\"/></entry></ASX>"));
		assertEquals(Arrays.asList(a, b), read(3, "list.wpl", "<?wpl version=\"1.0\"?><smil><body><seq><media src=\"Rock/a.mp3\"/>"
				+ "<media src=\"b.mp3\"/></seq></body></smil>"));
		assertEquals(Arrays.asList(a, b), read(1, "list.b4s", "<WinampXML><playlist><entry Playstring=\"file:Rock/a.mp3\"/>"
				+ "<entry Playstring=\"file:" + b + "\"/></playlist></WinampXML>"));
	}

	@Test
	public void unreadablePlaylistGivesNoEntries() throws Exception {
		// The media element is never closed, so the WPL text is not well-formed XML; the case
		// expects an empty list rather than an exception.
		assertEquals(Arrays.asList(), read(3, "broken.wpl", "<smil><media src=\"a.mp3\">"));
	}

	@Test
	public void fileUrlEntriesAreDecoded() throws Exception {
		File a = new File(tmp.getRoot(), "My Music/a.mp3");
		// toURI writes the space of My Music as %20, so expecting the plain path means the reader
		// must decode file URLs.
		assertEquals(Arrays.asList(a.getPath()), read(2, "list.m3u", a.toURI() + "\n"));
	}

}
