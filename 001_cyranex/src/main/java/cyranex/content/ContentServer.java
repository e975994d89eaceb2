package cyranex.content;

/**
 * The base URL of the content server that the portal's pages link to; the home page sets it on its
 * first request (the "contentServer" parameter of web.xml, else "<server>/content").
 */
public class ContentServer {

	private static String path;

	public static void setPath(String baseUrl) {
		path = baseUrl;
	}
}
