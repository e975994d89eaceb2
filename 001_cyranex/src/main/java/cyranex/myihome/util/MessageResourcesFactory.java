package cyranex.myihome.util;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the messages of the server's locale, created once at start and again when the locale
 * changes.
 */
public class MessageResourcesFactory {
	private static Log log = LogFactory.getLog(MessageResourcesFactory.class);

	private static MessageResources resources;

	public static void createResources(Locale locale) {
		try {
			resources = new MessageResources(locale);
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[createResources(Locale locale)]", ex);
		}
	}

	/**
	 * The messages; those of the default locale when no start created them (a main of its own).
	 */
	public static MessageResources getMessageResources() {
		if (resources == null)
			createResources(Locale.getDefault());
		return resources;
	}
}
