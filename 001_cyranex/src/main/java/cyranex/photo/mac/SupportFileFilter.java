package cyranex.photo.mac;

import java.io.File;
import java.io.FileFilter;

import cyranex.photo.PhotoFilter;

/**
 * Accepts the folders and photo files that importPhotosAlbum walks through.
 */
class SupportFileFilter implements FileFilter {

	private PhotoFilter pFilter = new PhotoFilter();

	public boolean accept(File f) {
		return f.isDirectory() || pFilter.accept(f);
	}

}
