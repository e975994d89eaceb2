/*
 * Starts one server for the class after ffmpeg writes a one-second 440 Hz tone into its music
 * folder as AAC (tone.m4a) and as 16-bit big-endian PCM AIFF (tone.aiff). The cases fetch
 * audioconvert.jsp over HTTP and check the full WAV body, a byte range of it and the error status
 * for a file that does not convert.
 */
package cyranex.myihome.application.music.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.britevan.AAC2WAV;

import cyranex.myihome.server.ServerFixture;

/**
 * audioconvert.jsp of the running server converting a tone in the music folder that ffmpeg makes to
 * AAC and to AIFF.
 */
public class AudioconvertTest {
	static ServerFixture server;

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerFixture();
		// Each entry is codec:extension, split into the -c:a value and the tone's file name; tone
		// reads server.music, so the fixture must exist first, and a nonzero ffmpeg exit stops the
		// setup.
		for (String codec : new String[] { "aac:m4a", "pcm_s16be:aiff" }) {
			Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=1",
					"-c:a", codec.split(":")[0], tone(codec.split(":")[1])).inheritIO().start();
			assertEquals(0, p.waitFor());
		}
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static String tone(String extension) {
		return new File(server.music, "tone." + extension).getPath();
	}

	static byte[] convert(String file, String range) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port
				+ "/application/music/action/audioconvert.jsp?path=" + URLEncoder.encode(file, "UTF-8")).openConnection();
		if (range != null)
			c.setRequestProperty("Range", range);
		// A request with a Range header is expected to answer 200 too, not 206.
		assertEquals(200, c.getResponseCode());
		// Parameters after a semicolon in the content type are cut off before comparing.
		assertEquals("audio/x-wav", c.getContentType().split(";")[0]);
		InputStream in = c.getInputStream();
		byte[] body = in.readAllBytes();
		in.close();
		return body;
	}

	@Test
	public void convertsAacAndAiffToWav() throws Exception {
		for (String extension : new String[] { "m4a", "aiff" }) {
			byte[] wav = convert(tone(extension), null);
			// The body length must equal the stream length AAC2WAV reports for the same file, so
			// the announced length and the bytes sent agree.
			assertEquals(new AAC2WAV(null).getStreamLength(tone(extension)), wav.length);
			assertEquals("RIFF", new String(wav, 0, 4));
			assertEquals("WAVE", new String(wav, 8, 4));
		}
	}

	@Test
	public void answersRangeWithThatPartOfTheWav() throws Exception {
		byte[] wav = convert(tone("m4a"), null);
		// bytes=1000-4999 is inclusive, 4000 bytes, which matches copyOfRange from 1000 to the
		// exclusive end 5000.
		assertArrayEquals(Arrays.copyOfRange(wav, 1000, 5000), convert(tone("m4a"), "bytes=1000-4999"));
	}

	/** A file that does not convert answers an error, not the announced length of sound that never comes. */
	@Test
	public void answersErrorForFileThatDoesNotConvert() throws Exception {
		File broken = new File(server.music, "broken.m4a");
		// The file holds only 5000 zero bytes, so it has no AAC content to convert.
		java.nio.file.Files.write(broken.toPath(), new byte[5000]);
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port
				+ "/application/music/action/audioconvert.jsp?path=" + URLEncoder.encode(broken.getPath(), "UTF-8")).openConnection();
		// The finally block disconnects even when the status assertion fails.
		try {
			assertEquals(500, c.getResponseCode());
		} finally {
			c.disconnect();
		}
	}
}
