package cyranex.myihome.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * The messages of the ihome bundle for one locale: ihome.properties, overlaid by
 * ihome_<language>.properties and ihome_<language>_<country>.properties where they exist. The files
 * are read as ISO-8859-1; callers re-decode a message with the bundle's Encode.Type.
 */
public class MessageResources {
	private Properties messages = new Properties();

	public MessageResources(Locale locale) throws IOException {
		String[] names = { "ihome", "ihome_" + locale.getLanguage(), "ihome_" + locale };
		for (int i = 0; i < names.length; i++) {
			InputStream in = MessageResources.class.getResourceAsStream("/" + names[i] + ".properties");
			if (in != null) {
				try {
					messages.load(in);
				} finally {
					in.close();
				}
			}
		}
	}

	public String getMessage(String key) {
		return messages.getProperty(key);
	}
}
