package cyranex.myihome;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;

/**
 * The control password of the configuration, which guards the parts of the portal a guest may not
 * use. It is read from the configuration at each call, so a changed password counts at once.
 */
public class Password {
	private static Log log = LogFactory.getLog(Password.class);

	private static Password instance = new Password();

	public static Password getInstance() {
		return instance;
	}

	/**
	 * True when a password is set.
	 */
	public boolean isActivate() {
		try {
			String password = ConfigLoader.getConfig().getPassword();
			return password != null && password.length() > 0;
		} catch (Exception e) {
			log.error("[isActivate()]", e);
			return false;
		}
	}

	/**
	 * True when text is the password, compared with or without case as the configuration says.
	 */
	public boolean check(String text) {
		try {
			Config config = ConfigLoader.getConfig();
			String password = config.getPassword();
			return password != null && text != null
					&& (config.isPasswordCaseSensitive() ? password.equals(text) : password.equalsIgnoreCase(text));
		} catch (Exception e) {
			log.error("[check()]", e);
			return false;
		}
	}
}
