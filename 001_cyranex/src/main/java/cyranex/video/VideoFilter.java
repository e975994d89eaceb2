package cyranex.video;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Accepts folders and the files whose extension, ignoring case, is in the supported list; on
 * Windows also shortcuts (*.lnk). The list comes from an XML file of the form
 * &lt;extensions&gt;&lt;extension&gt;avi&lt;/extension&gt;...&lt;/extensions&gt; or is given directly.
 */
public class VideoFilter implements FileFilter {
	private static Log log = LogFactory.getLog(VideoFilter.class);

	private static boolean windows = System.getProperty("os.name").toLowerCase().indexOf("win") == 0;

	private List extensions = new ArrayList();

	/**
	 * An unreadable file is logged and leaves the list empty, so only folders are accepted.
	 */
	public VideoFilter(String xmlPath) {
		try {
			Element root = new SAXReader().read(new File(xmlPath)).getRootElement();
			for (Iterator i = root.elementIterator("extension"); i.hasNext();) {
				extensions.add(((Element) i.next()).getTextTrim().toLowerCase());
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[VideoFilter(String)] " + xmlPath, e);
			}
		}
	}

	public VideoFilter(String[] ext) {
		for (int i = 0; i < ext.length; i++) {
			extensions.add(ext[i].toLowerCase());
		}
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		if (name.indexOf('.') < 0)
			return false;
		String ext = name.substring(name.lastIndexOf('.') + 1);
		return extensions.contains(ext) || (windows && ext.equals("lnk"));
	}

}
