/*
 * Tests id3d by starting it in a child JVM through run and then reading the printed output and the
 * file it leaves behind. run builds the command, waits at most 60 seconds for the child and
 * requires exit code 0, then returns its combined output. One test lets Id3dEditor change the
 * title in the open editor. The other runs id3d alone on a file without tags.
 */
package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import cyranex.music.TestMp3;

/**
 * java examples.id3d file.mp3, in a JVM of its own as id3d ends with System.exit. Without a
 * DISPLAY the editor runs under xvfb-run.
 */
public class Id3dTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String run(String... args) throws Exception {
		List cmd = new ArrayList();
		if (System.getenv("DISPLAY") == null)
			cmd.addAll(Arrays.asList("xvfb-run", "-a"));
		// The child gets this JVM's java.home and class path, so it can load Id3dEditor and the
		// other test classes.
		cmd.addAll(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		// Stderr is merged into the output, so a failed exit code reports the child's stack trace
		// as the assertion message.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		assertTrue("id3d did not end", p.waitFor(60, TimeUnit.SECONDS));
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.exitValue());
		return out;
	}

	@Test
	public void printsTheTagAndStoresTheEditedText() throws Exception {
		ID3v1Tag v1 = new ID3v1Tag();
		v1.setTitle("Old Song");
		v1.setArtist("Band");
		v1.setAlbum("First");
		ID3v24Tag v2 = new ID3v24Tag();
		v2.setTitle("Old Song");
		v2.setArtist("Band");
		File mp3 = TestMp3.write(tmp.newFile("a.mp3"), v1, v2);

		// The title printed at start-up is the old one, while only the ID3v2 title is stored with
		// the new text.
		String out = run(Id3dEditor.class.getName(), mp3.getPath(), "Old Song", "A New Song With A Longer Title");
		assertTrue(out, out.contains("Title: Old Song\nArtist: Band\nAlbum: First\n"));
		assertTrue(out, out.contains("Bitrate: 32 kbit/s\nRuntime: 1 s"));

		Mp3File file = new Mp3File(mp3.getPath());
		assertEquals("A New Song With A Longer Title", file.getId3v2Tag().getTitle());
		assertEquals("Band", file.getId3v2Tag().getArtist());
		assertEquals("Old Song", file.getId3v1Tag().getTitle());
		assertEquals(28, file.getFrameCount());
	}

	@Test
	public void fileWithoutTagPrintsOnlyItsFrames() throws Exception {
		File mp3 = TestMp3.write(tmp.newFile("plain.mp3"), null, null);
		byte[] before = Files.readAllBytes(mp3.toPath());

		String out = run("examples.id3d", mp3.getPath());
		assertTrue(out, out.contains("Title: \nArtist: \nAlbum: \n"));
		assertTrue(out, out.contains("Bitrate: 32 kbit/s\nRuntime: 1 s"));
		assertFalse(out, out.contains("Changing v2tag"));
		// Equal bytes before and after show that id3d did not rewrite a file that has no tags.
		assertTrue(Arrays.equals(before, Files.readAllBytes(mp3.toPath())));
	}

}
