package cyranex.myihome.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileUtil {

	/**
	 * Copies the file src to dest, replacing dest.
	 */
	public static boolean copyFile(String src, String dest) throws IOException {
		Files.copy(Paths.get(src), Paths.get(dest), StandardCopyOption.REPLACE_EXISTING);
		return true;
	}
}
