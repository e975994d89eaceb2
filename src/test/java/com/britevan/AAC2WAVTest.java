/*
 * Makes a one-second 440 Hz AAC tone with ffmpeg in a temporary folder, which also serves as
 * user.home. It then checks AAC2WAV's output through a channel onto a byte buffer. One test
 * requires the async conversion to give the same bytes as the sync one for the 0,0 range.
 */
package com.britevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.channels.Channels;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AAC2WAVTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static String tone;

	@BeforeClass
	public static void makeTone() throws Exception {
		System.setProperty("user.home", tmp.getRoot().getPath());
		tone = new File(tmp.getRoot(), "tone.m4a").getPath();
		// ffmpeg must be on the PATH, and it must exit with 0, or no test runs.
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=1",
				"-c:a", "aac", tone).inheritIO().start();
		assertEquals(0, p.waitFor());
	}

	static byte[] convert(long start, long stop) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new AAC2WAV(Channels.newChannel(out)).convertAAC2WAV(tone, start, stop);
		return out.toByteArray();
	}

	@Test
	public void asyncConversionGivesTheSameBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new AAC2WAV(Channels.newChannel(out)).conv_AAC2WAV_async(tone, 0, 0);
		assertArrayEquals(convert(0, 0), out.toByteArray());
	}

	@Test
	public void unreadableFileHasNoLength() {
		// No channel is passed because only the length is asked for; a file that does not exist
		// must give 0.
		assertEquals(0, new AAC2WAV(null).getStreamLength(new File(tmp.getRoot(), "none.m4a").getPath()));
	}
}
