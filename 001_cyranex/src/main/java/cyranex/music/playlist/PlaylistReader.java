package cyranex.music.playlist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads the file paths listed in a playlist. Relative entries are resolved against the playlist's
 * folder, so getMusicsPath() holds absolute paths in playlist order.
 */
public class PlaylistReader {
	private static Log log = LogFactory.getLog(PlaylistReader.class);

	/** Element and attribute holding an entry, by type: 0 = .asx, 1 = .b4s, 2 = .m3u (lines), 3 = .wpl. */
	private static final String[][] ENTRIES = { { "ref", "href" }, { "entry", "playstring" }, null, { "media", "src" } };

	private int type;
	private File file;
	private ArrayList musics = new ArrayList();

	public static PlaylistReader getInstance(int type) {
		return new PlaylistReader(type);
	}

	private PlaylistReader(int type) {
		this.type = type;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * A playlist that can't be read is logged and gives the entries read until then.
	 */
	public void read() {
		musics.clear();
		try {
			if (ENTRIES[type] == null) {
				BufferedReader in = new BufferedReader(new FileReader(file));
				try {
					for (String line; (line = in.readLine()) != null;) {
						line = line.trim();
						if (line.length() > 0 && !line.startsWith("#"))
							add(line);
					}
				} finally {
					in.close();
				}
			} else {
				collect(new SAXReader().read(file).getRootElement());
			}
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("[read()] " + file, e);
		}
	}

	public List getMusicsPath() {
		return musics;
	}

	/**
	 * Element and attribute names are matched ignoring case, as the formats are written both ways.
	 */
	private void collect(Element e) {
		if (e.getName().equalsIgnoreCase(ENTRIES[type][0])) {
			for (Iterator i = e.attributeIterator(); i.hasNext();) {
				Attribute a = (Attribute) i.next();
				if (a.getName().equalsIgnoreCase(ENTRIES[type][1]))
					add(a.getValue());
			}
		}
		for (Iterator i = e.elementIterator(); i.hasNext();) {
			collect((Element) i.next());
		}
	}

	private void add(String path) {
		if (path.startsWith("file:")) {
			try {
				path = new File(new URI(path)).getPath();
			} catch (Exception e) {
				path = path.substring(5);
				if (path.startsWith("//"))
					path = path.substring(2);
			}
		}
		File f = new File(path);
		if (!f.isAbsolute())
			f = new File(file.getParentFile(), path);
		musics.add(f.getAbsolutePath());
	}

}
