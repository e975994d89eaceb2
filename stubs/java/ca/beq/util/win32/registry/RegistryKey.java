/*
 * Stand-in for jRegistryKey (ca.beq.util.win32.registry), whose JNI library reads and writes the
 * Windows registry. Here the registry is the file registry.reg in user.home, in the text form of
 * a Windows .reg file: a line [ROOT\path] opens a key, lines "name"="text" are its values (\\ and \"
 * escaped). Key and value names ignore case, as in the registry. The file is read again when it
 * changed on disk and written after every change.
 */
package ca.beq.util.win32.registry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RegistryKey {

	/** key name (ROOT\path) -> its values (name -> text) */
	private static Map keys = new TreeMap(String.CASE_INSENSITIVE_ORDER);

	private static File loaded;

	private static long loadedModified;

	private String name;

	public RegistryKey(RootKey root, String path) {
		name = root + "\\" + path;
	}

	public boolean exists() throws IOException {
		return values(false) != null;
	}

	/**
	 * Creates the key, if it is missing, with no values.
	 */
	public void create() throws IOException {
		values(true);
	}

	/**
	 * Deletes the key with its values and its subkeys.
	 */
	public void delete() throws IOException {
		synchronized (keys) {
			load();
			for (Iterator i = keys.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				if (key.equalsIgnoreCase(name) || key.toLowerCase().startsWith(name.toLowerCase() + "\\"))
					i.remove();
			}
			save();
		}
	}

	public boolean hasValue(String valueName) throws IOException {
		Map values = values(false);
		return values != null && values.containsKey(valueName);
	}

	public boolean hasValues() throws IOException {
		Map values = values(false);
		return values != null && !values.isEmpty();
	}

	/**
	 * The values (RegistryValue) as they are now.
	 */
	public Iterator values() throws IOException {
		List list = new ArrayList();
		synchronized (keys) {
			Map values = values(false);
			for (Iterator i = values == null ? list.iterator() : values.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				list.add(new RegistryValue((String) entry.getKey(), ValueType.REG_SZ, (String) entry.getValue()));
			}
		}
		return list.iterator();
	}

	/**
	 * The value, or null when the key has none of that name.
	 */
	public RegistryValue getValue(String valueName) throws IOException {
		synchronized (keys) {
			Map values = values(false);
			if (values == null || !values.containsKey(valueName))
				return null;
			return new RegistryValue(valueName, ValueType.REG_SZ, (String) values.get(valueName));
		}
	}

	/**
	 * Sets the value, creating the key when it is missing.
	 */
	public void setValue(RegistryValue value) throws IOException {
		synchronized (keys) {
			values(true).put(value.getName(), String.valueOf(value.getData()));
			save();
		}
	}

	private Map values(boolean create) throws IOException {
		synchronized (keys) {
			load();
			Map values = (Map) keys.get(name);
			if (values == null && create) {
				values = new TreeMap(String.CASE_INSENSITIVE_ORDER);
				keys.put(name, values);
				save();
			}
			return values;
		}
	}

	private static File file() {
		return new File(System.getProperty("user.home"), "registry.reg");
	}

	private static void load() throws IOException {
		File file = file();
		if (file.equals(loaded) && file.lastModified() == loadedModified)
			return;
		keys.clear();
		loaded = file;
		loadedModified = file.lastModified();
		if (!file.isFile())
			return;
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			Map values = null;
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					values = new TreeMap(String.CASE_INSENSITIVE_ORDER);
					keys.put(line.substring(1, line.length() - 1), values);
				} else if (line.startsWith("\"") && values != null) {
					StringBuffer valueName = new StringBuffer();
					int end = unquote(line, 0, valueName);
					if (end < line.length() && line.charAt(end) == '=' && line.startsWith("\"", end + 1)) {
						StringBuffer data = new StringBuffer();
						unquote(line, end + 1, data);
						values.put(valueName.toString(), data.toString());
					}
				}
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Reads the quoted text starting at from into text; the index after its closing quote.
	 */
	private static int unquote(String line, int from, StringBuffer text) {
		int i = from + 1;
		while (i < line.length() && line.charAt(i) != '"') {
			if (line.charAt(i) == '\\' && i + 1 < line.length())
				i++;
			text.append(line.charAt(i++));
		}
		return i + 1;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void save() throws IOException {
		File file = file();
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			out.write("REGEDIT4\n");
			for (Iterator i = keys.entrySet().iterator(); i.hasNext();) {
				Map.Entry key = (Map.Entry) i.next();
				out.write("\n[" + key.getKey() + "]\n");
				for (Iterator j = ((Map) key.getValue()).entrySet().iterator(); j.hasNext();) {
					Map.Entry value = (Map.Entry) j.next();
					out.write(quote((String) value.getKey()) + "=" + quote((String) value.getValue()) + "\n");
				}
			}
		} finally {
			out.close();
		}
		loaded = file;
		loadedModified = file.lastModified();
	}
}
