package cyranex.myihome.theme;

import java.io.File;

import javax.swing.ImageIcon;

/**
 * The theme that ThemeLoader loaded: a folder of images.
 */
public class Theme {
	private File folder;

	Theme(File folder) {
		this.folder = folder;
	}

	public ImageIcon getImageIcon(String file) {
		return new ImageIcon(new File(folder, file).getPath());
	}
}
