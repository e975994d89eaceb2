package cyranex.myihome.theme;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

import cyranex.myihome.config.ConfigLoader;

/**
 * Loads the server's theme: the folder webapps/ROOT/theme/<name> of the install folder, whose
 * images the server's own windows show.
 */
public class ThemeLoader {
	private static Theme theme;

	public static void load(String themeName, Locale locale) throws Exception {
		File folder = new File(ConfigLoader.getConfig().getInstallPath() + File.separator + "webapps"
				+ File.separator + "ROOT" + File.separator + "theme" + File.separator + themeName);
		if (!folder.isDirectory())
			throw new FileNotFoundException(folder.getPath());
		theme = new Theme(folder);
	}

	public static Theme getTheme() {
		return theme;
	}
}
