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
			// the config of the running OS, picked by the os.name prefix as PhotoServer.getInstance() does
			String os = System.getProperty("os.name").toLowerCase();
			if (os.startsWith("win"))
				config = new RegistryConfig(properties);
			else if (os.startsWith("mac"))
				config = new MacConfig(properties);
			else
				config = new UnixConfig(properties);
		}
		return config;
	}
}
