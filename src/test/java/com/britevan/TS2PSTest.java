/*
 * Builds a two-second MPEG-2 transport stream with ffmpeg from a test picture and a sine tone. It
 * then checks that TS2PS converts the whole file into a program stream. The result must be larger
 * than 10000 bytes and must start with the pack header start code.
 */
package com.britevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.channels.Channels;
import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TS2PSTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void remuxesTransportStreamToProgramStream() throws Exception {
		File ts = new File(tmp.getRoot(), "clip.ts");
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=25",
				"-f", "lavfi", "-i", "sine=duration=2", "-c:v", "mpeg2video", "-c:a", "mp2", "-f", "mpegts", ts.getPath())
				.inheritIO().start();
		assertEquals(0, p.waitFor());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The byte range from 0 to the file length covers the entire clip.
		new TS2PS(Channels.newChannel(out)).conv_TS2PS(ts.getPath(), 0, ts.length(), 0);
		byte[] ps = out.toByteArray();
		// The size bound rejects an empty or header-only result.
		assertTrue(ps.length > 10000);
		// MPEG-PS pack header
		assertArrayEquals(new byte[] {0, 0, 1, (byte) 0xBA}, Arrays.copyOf(ps, 4));
	}
}
