package cyranex.myihome.webchannel;

import java.io.File;
import java.net.URL;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import cyranex.myihome.config.ConfigLoader;

/**
 * The lists of the internet channel: the internet directory, read from the URL of the
 * configuration (Config.getInternetDirectoryURL), and the bookmarks of the install folder
 * (webapps/ROOT/xml/bookmark.xml). Both files hold nested categories and links:
 * <directory title="..."><category id="..." title="..."><link title="..." url="..."/></category></directory>.
 * The top category is "Dir" for the directory and "Bookmarks" for the bookmarks. Each call reads
 * the file again; a file that can't be read gives null.
 */
public class Internet {
	private static Log log = LogFactory.getLog(Internet.class);

	public static Category getDirectory() {
		try {
			return read(new URL(ConfigLoader.getConfig().getInternetDirectoryURL()), "Dir");
		} catch (Exception ex) {
			log.error("[getDirectory()]", ex);
			return null;
		}
	}

	public static Category getDirectory(String id) {
		Category dir = getDirectory();
		return dir == null ? null : dir.find(id);
	}

	public static Category getBookmark() {
		try {
			return read(new File(ConfigLoader.getConfig().getInstallPath() + File.separator + "webapps" + File.separator
					+ "ROOT" + File.separator + "xml" + File.separator + "bookmark.xml").toURI().toURL(), "Bookmarks");
		} catch (Exception ex) {
			log.error("[getBookmark()]", ex);
			return null;
		}
	}

	public static Category getBookmark(String id) {
		Category bookmark = getBookmark();
		return bookmark == null ? null : bookmark.find(id);
	}

	private static Category read(URL url, String id) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element root = reader.read(url).getRootElement();
		Category top = new Category(id, root.attributeValue("title"), null);
		add(top, root);
		return top;
	}

	private static void add(Category category, Element element) {
		for (Iterator it = element.elementIterator(); it.hasNext();) {
			Element child = (Element) it.next();
			if (child.getName().equals("category"))
				add(new Category(child.attributeValue("id"), child.attributeValue("title"), category), child);
			else if (child.getName().equals("link"))
				category.getLinks().add(new Link(child.attributeValue("title"), child.attributeValue("url")));
		}
	}
}
