package com.britevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
	public void writesWavOfTheAnnouncedLength() {
		byte[] wav = convert(0, 0);
		assertEquals(new AAC2WAV(null).getStreamLength(tone), wav.length);
		ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav, 0, 4));
		assertEquals(wav.length - 8, h.getInt(4));
		assertEquals("WAVEfmt ", new String(wav, 8, 8));
		assertEquals(1, h.getShort(20));
		assertEquals(16, h.getShort(34));
		assertEquals("data", new String(wav, 36, 4));
		assertEquals(wav.length - 44, h.getInt(40));
		// one second of a mono tone at the source rate
		assertEquals(h.getInt(24) * 2, wav.length - 44, 4096);
	}

	@Test
	public void sendsOnlyTheRangeAsked() {
		byte[] wav = convert(0, 0);
		byte[] part = convert(1000, 5000);
		assertArrayEquals(java.util.Arrays.copyOfRange(wav, 1000, 5000), part);
	}

	@Test
	public void asyncConversionGivesTheSameBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new AAC2WAV(Channels.newChannel(out)).conv_AAC2WAV_async(tone, 0, 0);
		assertArrayEquals(convert(0, 0), out.toByteArray());
	}

	@Test
	public void unreadableFileHasNoLength() {
		assertEquals(0, new AAC2WAV(null).getStreamLength(new File(tmp.getRoot(), "none.m4a").getPath()));
	}
}
