/*
 * Copies a file through NIO channels and reads a whole stream as UTF-8 text. Both methods close
 * what they open or receive, even when an I/O step throws.
 */
package cyranex.myihome.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.channels.FileChannel;

public class FileUtil {

	/**
	 * Copies the file src to dest, replacing dest.
	 */
	public static boolean copyFile(String src, String dest) throws IOException {
		FileChannel in = new FileInputStream(src).getChannel();
		try {
			FileChannel out = new FileOutputStream(dest).getChannel();
			try {
				// transferTo may move fewer bytes than asked, so position grows by each returned
				// count until the whole size is copied.
				for (long position = 0; position < in.size();)
					position += in.transferTo(position, in.size() - position, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return true;
	}

	/**
	 * The UTF-8 text of the stream, which is closed.
	 */
	public static String readText(InputStream in) throws IOException {
		try {
			// The stream is decoded as UTF-8 whatever the platform default is.
			Reader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer text = new StringBuffer();
			char[] buffer = new char[4096];
			for (int n; (n = reader.read(buffer)) > 0;)
				text.append(buffer, 0, n);
			return text.toString();
		} finally {
			in.close();
		}
	}
}
