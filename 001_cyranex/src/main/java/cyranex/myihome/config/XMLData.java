package cyranex.myihome.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A key/value store held in one XML file (the java.util.Properties XML form). Values that are set
 * stay in memory even when saving them fails; save creates the folder of the file.
 */
public class XMLData {
	private static Log log = LogFactory.getLog(XMLData.class);

	private File file;

	private Properties data = new Properties();

	public XMLData(String filePath) {
		file = new File(filePath);
		init();
	}

	public long lastModified() {
		return file.lastModified();
	}

	public boolean exist() {
		return file.exists();
	}

	/**
	 * Reloads the values from the file. Without a readable file the values in memory stay.
	 */
	public void init() {
		if (!file.exists())
			return;
		Properties loaded = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				loaded.loadFromXML(in);
			} finally {
				in.close();
			}
			data = loaded;
		} catch (IOException ex) {
			if (log.isErrorEnabled())
				log.error("[init()] " + file, ex);
		}
	}

	public String getData(String key) {
		return data.getProperty(key);
	}

	public void setData(String key, String value) {
		data.setProperty(key, value);
	}

	public boolean save() throws IOException {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			data.storeToXML(out, null);
		} finally {
			out.close();
		}
		return true;
	}
}
