package cyranex.photo;

import java.net.URL;

/**
 * Resizes photos for the TV and makes their thumbnails. One converter serves the whole program:
 * ConverterMac on Mac, ConverterWin (plain Java imaging) everywhere else.
 */
public abstract class Converter {

	private static Converter converter = null;

	/**
	 * Picks the implementation by the prefix of the "os.name" property, ignoring case, and keeps
	 * it, since ConverterMac opens a QuickTime session when it is created. The class is named, so
	 * this base does not depend on the platform packages.
	 */
	public static synchronized Converter getInstance() {
		if (converter == null) {
			String name = "cyranex.photo.win.ConverterWin";
			if (System.getProperty("os.name").toLowerCase().indexOf("mac") == 0)
				name = "cyranex.photo.mac.ConverterMac";
			try {
				converter = (Converter) Class.forName(name).getDeclaredConstructor().newInstance();
			}
			catch (Exception ex) {
				throw new IllegalStateException(name, ex);
			}
		}
		return converter;
	}

	public abstract void setOrigMaxWidth(int origMaxWidth);

	public abstract void setOrigMaxHeight(int origMaxHeight);

	public abstract void setThumbMaxWidth(int thumbMaxWidth);

	public abstract void setThumbMaxHeight(int thumbMaxHeight);

	public abstract void resize(String source, String target) throws Exception;

	public abstract void resizeThumbNail(String source, String target) throws Exception;

	public abstract void resizeThumbNail(URL url, String target) throws Exception;

}
