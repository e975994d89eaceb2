package cyranex.photo;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts image files by their extension, ignoring case. On Windows it also accepts shortcuts
 * (*.lnk), which the Windows categories resolve to their targets.
 */
public class PhotoFilter implements FilenameFilter {

	private static final String[] EXTENSIONS = { "jpg", "jpeg", "gif", "png", "bmp" };

	private static boolean windows = System.getProperty("os.name").toLowerCase().indexOf("win") == 0;

	public boolean accept(File dir, String name) {
		if (name.indexOf('.') < 0)
			return false;
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (windows && ext.equals("lnk"))
			return true;
		for (int i = 0; i < EXTENSIONS.length; i++) {
			if (EXTENSIONS[i].equals(ext))
				return true;
		}
		return false;
	}

	public boolean accept(File f) {
		return accept(f.getParentFile(), f.getName());
	}

}
