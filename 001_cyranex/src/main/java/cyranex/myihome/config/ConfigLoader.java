package cyranex.myihome.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * Creates the Config of the running OS once: RegistryConfig on Windows, MacConfig on Mac OS and
 * UnixConfig elsewhere, picked by the os.name prefix as PhotoServer.getInstance() does. Each gets
 * the install settings of ihome.properties on the class path.
 */
public class ConfigLoader {
	private static Config config;

	public static synchronized Config getConfig() throws Exception {
		if (config == null) {
			Properties properties = new Properties();
			InputStream in = ConfigLoader.class.getResourceAsStream("/ihome.properties");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			// The class is looked up by name, so only the running OS's config and the outside code
			// it uses (the Windows registry, Cocoa) are loaded.
			String os = System.getProperty("os.name").toLowerCase();
			String name = os.startsWith("win") ? "RegistryConfig" : os.startsWith("mac") ? "MacConfig" : "UnixConfig";
			config = (Config) Class.forName("cyranex.myihome.config." + name).getConstructor(
					new Class[] { Properties.class }).newInstance(new Object[] { properties });
		}
		return config;
	}
}
