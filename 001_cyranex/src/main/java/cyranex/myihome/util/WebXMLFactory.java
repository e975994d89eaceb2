package cyranex.myihome.util;

/**
 * Holds the descriptor of the root web application, read at start.
 */
public class WebXMLFactory {
	static WebXML webxml;

	public static void createWebXML(String webXmlPath, String theme, String language) throws Exception {
		new WebXML(webXmlPath, theme, language);
	}

	public static WebXML getWebXML() {
		return webxml;
	}
}
