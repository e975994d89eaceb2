package cyranex.photo;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the folders that become photo categories, hidden ones left out. On Windows it also
 * accepts shortcuts (*.lnk), which may point at folders.
 */
public class PhotoCategoryFilter implements FileFilter {

	private static boolean windows = System.getProperty("os.name").toLowerCase().indexOf("win") == 0;

	public boolean accept(File f) {
		if (f.isHidden())
			return false;
		return f.isDirectory() || (windows && f.getName().toLowerCase().endsWith(".lnk"));
	}

}
