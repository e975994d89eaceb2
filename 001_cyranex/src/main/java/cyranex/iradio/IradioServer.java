package cyranex.iradio;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.config.ConfigLoader;

/**
 * The internet radio of the portal, one per web application (the "radioServer" attribute): the
 * photo album shown as background slides while a station plays.
 */
public class IradioServer {
	private static Log log = LogFactory.getLog(IradioServer.class);

	/**
	 * The id of the photo album of the radio background setting; null or "" for the theme's
	 * slides.
	 */
	public String getBackgroundAlbumID() {
		try {
			return ConfigLoader.getConfig().getIradioAlbum();
		} catch (Exception ex) {
			log.error("[getBackgroundAlbumID()]", ex);
			return null;
		}
	}
}
