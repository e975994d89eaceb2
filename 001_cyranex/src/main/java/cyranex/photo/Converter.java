package cyranex.photo;

import java.net.URL;

import cyranex.photo.mac.ConverterMac;
import cyranex.photo.win.ConverterWin;

/**
 * Resizes photos for the TV and makes their thumbnails. One converter serves the whole program:
 * ConverterMac on Mac, ConverterWin (plain Java imaging) everywhere else.
 */
public abstract class Converter {

	private static Converter converter = null;

	/**
	 * Picks the implementation by the prefix of the "os.name" property, ignoring case, and keeps
	 * it, since ConverterMac opens a QuickTime session when it is created.
	 */
	public static synchronized Converter getInstance() {
		if (converter == null) {
			if (System.getProperty("os.name").toLowerCase().indexOf("mac") == 0)
				converter = new ConverterMac();
			else
				converter = new ConverterWin();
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
