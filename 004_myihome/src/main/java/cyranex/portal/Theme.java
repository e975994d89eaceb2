package cyranex.portal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import cyranex.myihome.util.FileUtil;

/**
 * A theme of the portal: the folder theme/<name> of the web application with its templates under
 * template/ and its attributes in theme.properties. A key such as "music.pageSize" is the
 * attribute pageSize of the section music; a key "image.<section>.<name>" is an image, given as
 * "file,width,height,marginWidth,marginHeight" with the file relative to the theme folder.
 */
public class Theme {
	private String name;
	private String path;
	private File folder;
	private Map attributes = new HashMap();
	private Map images = new HashMap();
	private Map templates = new HashMap();

	public Theme(String name, File folder) throws IOException {
		this.name = name;
		this.folder = folder;
		path = "/theme/" + name;
		Properties properties = new Properties();
		InputStream in = new FileInputStream(new File(folder, "theme.properties"));
		try {
			properties.load(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
		for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			String value = properties.getProperty(key);
			if (key.startsWith("image.")) {
				String[] v = value.split(",");
				section(images, key.substring(6)).put(key.substring(key.lastIndexOf('.') + 1),
						new Image(path + "/" + v[0], Integer.parseInt(v[1]), Integer.parseInt(v[2]),
								Integer.parseInt(v[3]), Integer.parseInt(v[4])));
			} else if (key.indexOf('.') != -1) {
				section(attributes, key).put(key.substring(key.indexOf('.') + 1), value);
			} else {
				attributes.put(key, value);
			}
		}
	}

	private static Map section(Map map, String key) {
		String name = key.substring(0, key.indexOf('.'));
		Map section = (Map) map.get(name);
		if (section == null) {
			section = new HashMap();
			map.put(name, section);
		}
		return section;
	}

	public String getName() {
		return name;
	}

	/**
	 * The address of the theme folder within the web application, such as /theme/default.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * A new copy of the template file each time, since callers change it; null when the theme has
	 * no such file.
	 */
	public Template getTemplate(String fileName) {
		String text;
		synchronized (templates) {
			text = (String) templates.get(fileName);
			if (text == null) {
				File file = new File(folder, "template" + File.separator + fileName);
				if (!file.isFile())
					return null;
				try {
					text = FileUtil.readText(new FileInputStream(file));
				} catch (IOException e) {
					return null;
				}
				templates.put(fileName, text);
			}
		}
		return new Template(text);
	}

	public Map getAttributes() {
		return attributes;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public Object getAttribute(String section, String key) {
		Map map = (Map) attributes.get(section);
		return map == null ? null : map.get(key);
	}

	/**
	 * The images by section, then by name.
	 */
	public Map getImages() {
		return images;
	}
}
