package cyranex.msp.service.aol;

import java.util.ResourceBundle;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * One account's session with the online photo and radio service. The service address is the
 * system property "cyranex.aol.url", else the key "AOL.URL" of the ihome bundle; without either
 * nothing is sent and login fails.
 */
public abstract class AOLSession {

	private static Log log = LogFactory.getLog(AOLSession.class);

	private String user;
	private String password;
	private String token = null;
	private HttpClient client = new HttpClient();

	protected AOLSession(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public static String getServiceURL() {
		String url = System.getProperty("cyranex.aol.url");
		if (url == null) {
			try {
				url = ResourceBundle.getBundle("ihome").getString("AOL.URL");
			} catch (Exception e) {
				log.error("No address of the photo and radio service: " + e.getMessage());
			}
		}
		return url;
	}

	/**
	 * Logs in unless this session already has a token.
	 */
	public boolean login() {
		return token != null || forceLogin();
	}

	public boolean forceLogin() {
		token = null;
		Element session = call(true, "/login", new NameValuePair[] {
				new NameValuePair("user", user), new NameValuePair("password", password) });
		if (session != null)
			token = session.attributeValue("token");
		return token != null;
	}

	/**
	 * Sends one request with the session token and the given parameters; returns the root of the
	 * XML answer, or null when the service refuses or can't be reached.
	 */
	public Element call(boolean post, String path, NameValuePair[] params) {
		String url = getServiceURL();
		if (url == null)
			return null;
		HttpMethodBase method = post ? (HttpMethodBase) new PostMethod(url + path) : new GetMethod(url + path);
		NameValuePair[] query = new NameValuePair[params.length + 1];
		System.arraycopy(params, 0, query, 1, params.length);
		query[0] = new NameValuePair("token", token == null ? "" : token);
		method.setQueryString(query);
		try {
			if (client.executeMethod(method) != 200)
				return null;
			return new SAXReader().read(method.getResponseBodyAsStream()).getRootElement();
		} catch (Exception e) {
			log.error("Photo and radio service " + url + path + ": " + e);
			return null;
		} finally {
			method.releaseConnection();
		}
	}
}
