/*
 * Stand-in for de.ueberdosis.mp3info.id3v2.ID3V2Writer (mp3info 1.6): stores an ID3v2 tag in an
 * mp3 file in place of the one it has.
 */
package de.ueberdosis.mp3info.id3v2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class ID3V2Writer {

	public static void writeTag(File file, ID3V2Tag tag) throws IOException {
		byte[] data = Files.readAllBytes(file.toPath());
		byte[] bytes = tag.toBytes();
		int old = Math.min(ID3V2Tag.length(data), data.length);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
			out.write(data, old, data.length - old);
		} finally {
			out.close();
		}
	}

}
