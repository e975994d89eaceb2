package cyranex.portal;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.util.FileUtil;

/**
 * The portal of the web application, one per application context: the server address the pages
 * build their links with, the themes under theme/, the language resources under
 * language/<language>.properties and the portal model of xml/portal.xml (the applications with
 * their first action, template, menus and pages, and the folders that group them into channels).
 */
public class Portal {
	private static Log log = LogFactory.getLog(Portal.class);

	private String server;
	private String serverPath;
	private File root;
	private String theme;
	private Map themes = new HashMap();
	private Map resources = new HashMap();
	private Map applications = new HashMap();
	private Map folders = new HashMap();

	/**
	 * Reads the portal model of the web application in realPath and forgets the themes and
	 * resources read before.
	 */
	public synchronized void setup(String server, String contextPath, String realPath) {
		this.server = server;
		serverPath = server + contextPath;
		root = new File(realPath);
		themes.clear();
		resources.clear();
		applications.clear();
		folders.clear();
		try {
			Element portal = new SAXReader().read(new File(root, "xml" + File.separator + "portal.xml")).getRootElement();
			for (Iterator it = portal.elementIterator("application"); it.hasNext();) {
				Element app = (Element) it.next();
				Map pages = new HashMap();
				for (Iterator pi = app.elementIterator("page"); pi.hasNext();) {
					Element page = (Element) pi.next();
					Map menus = new HashMap();
					for (Iterator mi = page.elementIterator("menu"); mi.hasNext();) {
						Element menu = (Element) mi.next();
						menus.put(menu.attributeValue("name"), new Menu(getItems(menu)));
					}
					pages.put(page.attributeValue("name"), new Page(page.attributeValue("name"), menus));
				}
				Element menu = app.element("menu");
				String template = app.attributeValue("template");
				applications.put(app.attributeValue("name"), new Application(app.attributeValue("action"),
						template == null ? "page.html" : template, menu == null ? null : new Menu(getItems(menu)), pages));
			}
			for (Iterator it = portal.elementIterator("folder"); it.hasNext();) {
				Element folder = (Element) it.next();
				folders.put(folder.attributeValue("name"), new Folder(getItems(folder)));
			}
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("[setup()]", e);
		}
	}

	/**
	 * An item without a link leads to the application of its name.
	 */
	private static List getItems(Element element) {
		List items = new ArrayList();
		for (Iterator it = element.elementIterator("item"); it.hasNext();) {
			Element item = (Element) it.next();
			String name = item.attributeValue("name");
			String link = item.attributeValue("link");
			items.add(new Item(name, link == null ? "/application/" + name : link));
		}
		return items;
	}

	/**
	 * The server as the last setup saw it, such as http://host:8000.
	 */
	public String getServer() {
		return server;
	}

	/**
	 * The address of the web application: the server and the context path.
	 */
	public String getServerPath() {
		return serverPath;
	}

	/**
	 * The name of the operating system in lower case, such as "linux" or "windows xp".
	 */
	public static String getOS() {
		return System.getProperty("os.name").toLowerCase();
	}

	public void setTheme(String themeName) {
		if (themeName != null)
			theme = themeName;
	}

	/**
	 * The theme of that name; without a name the theme last set, and without its folder the
	 * default theme of the configuration.
	 */
	public synchronized Theme getTheme(String name) {
		if (name == null)
			name = theme;
		if (name == null || !new File(root, "theme" + File.separator + name).isDirectory())
			name = getConfig() == null ? null : getConfig().getDefaultTheme();
		Theme t = (Theme) themes.get(name);
		if (t == null) {
			try {
				t = new Theme(name, new File(root, "theme" + File.separator + name));
				themes.put(name, t);
			} catch (Exception e) {
				if (log.isErrorEnabled())
					log.error("[getTheme()] " + name, e);
			}
		}
		return t;
	}

	/**
	 * The texts of a language by key; the default language of the configuration stands in for a
	 * language without its file.
	 */
	public synchronized Map getResource(String language) {
		if (language == null || !new File(root, "language" + File.separator + language + ".properties").isFile())
			language = getConfig() == null ? null : getConfig().getDefaultLanguage().toLowerCase();
		Map resource = (Map) resources.get(language);
		if (resource == null) {
			Properties properties = new Properties();
			try {
				InputStream in = new FileInputStream(new File(root, "language" + File.separator + language + ".properties"));
				try {
					properties.load(new InputStreamReader(in, "UTF-8"));
				} finally {
					in.close();
				}
			} catch (Exception e) {
				if (log.isErrorEnabled())
					log.error("[getResource()] " + language, e);
			}
			resource = properties;
			resources.put(language, resource);
		}
		return resource;
	}

	/**
	 * The character set the players of a language take their titles in.
	 */
	public String getEncoding(String language) {
		return (String) getResource(language).get("encoding");
	}

	/**
	 * The folders of the model by name.
	 */
	public Map getFolders() {
		return folders;
	}

	/**
	 * The application of that name ("" for the home of the portal); one the model does not list
	 * has no first action and no menus, and shows its pages in page.html.
	 */
	public Application getApplication(String appName) {
		Application app = (Application) applications.get(appName);
		return app != null ? app : new Application(null, "page.html", null, new HashMap());
	}

	/**
	 * The text at url, or "" when it can't be read.
	 */
	public String readURL(String url) {
		try {
			return FileUtil.readText(new URL(url).openStream());
		} catch (Exception e) {
			if (log.isInfoEnabled())
				log.info("[readURL()] " + url + ": " + e);
			return "";
		}
	}

	private static Config getConfig() {
		try {
			return ConfigLoader.getConfig();
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("[getConfig()]", e);
			return null;
		}
	}
}
