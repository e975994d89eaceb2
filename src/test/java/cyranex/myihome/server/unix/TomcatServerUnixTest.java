/*
 * Writes a small file into each of the music, photo and video folders, starts the server as main
 * does, then checks that /music, /myphoto and /video return each file byte for byte.
 */
package cyranex.myihome.server.unix;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import cyranex.myihome.server.ServerFixture;

public class TomcatServerUnixTest {

	/** The server started as main does serves the files of the music, photo and video folders. */
	@Test
	public void servesTheMediaFolders() throws Exception {
		ServerFixture server = new ServerFixture();
		byte[] song = write(new File(server.music, "song.mp3"), "ID3 song");
		byte[] picture = write(new File(server.photo, "picture.jpg"), "JFIF picture");
		byte[] clip = write(new File(server.video, "clip.avi"), "RIFF clip");
		server.start();
		try {
			assertArrayEquals(song, server.fetch("/music/song.mp3"));
			assertArrayEquals(picture, server.fetch("/myphoto/picture.jpg"));
			assertArrayEquals(clip, server.fetch("/video/clip.avi"));
		} finally {
			// Runs even when a comparison fails, so a failing assertion does not leave the server
			// running.
			server.stop();
		}
	}

	/**
	 * Returns the written UTF-8 bytes as the expected content; mkdirs comes first because
	 * Files.write does not create missing parent folders.
	 */
	private static byte[] write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return text.getBytes("UTF-8");
	}
}
