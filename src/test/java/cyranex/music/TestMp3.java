package cyranex.music;

import java.io.File;
import java.io.FileOutputStream;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;

/**
 * Writes a tiny mp3: an optional ID3v2 tag, one second of silent MPEG-1 Layer III frames
 * (32 kbit/s, 32 kHz, 28 frames of 144 bytes) and an optional ID3v1 tag.
 */
public class TestMp3 {

	public static File write(File file, ID3v1 v1, ID3v2 v2) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		if (v2 != null)
			out.write(v2.toBytes());
		byte[] frame = new byte[144];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = 0x18;
		for (int i = 0; i < 28; i++)
			out.write(frame);
		if (v1 != null)
			out.write(v1.toBytes());
		out.close();
		return file;
	}

}
