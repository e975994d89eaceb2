package cyranex.myihome.server;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.Session;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.session.StandardManager;
import org.apache.catalina.startup.Embedded;

import cyranex.myihome.config.ConfigLoader;

/**
 * The embedded Tomcat 5.5 of the server: the root web application of <install>/webapps/ROOT and
 * one context for each media folder. The DefaultServlet that serves the folders and the MIME types
 * come from conf/web.xml of the install folder. Each start builds a fresh Tomcat, so it can start
 * again after a stop.
 */
public class EmbeddedTomcat {
	private String path;

	private Embedded embedded;

	private Host host;

	private Context root;

	public void setPath(String installPath) {
		path = installPath;
	}

	public void startTomcat() throws Exception {
		startTomcat(ConfigLoader.getConfig().getPort());
	}

	public synchronized void startTomcat(int port) throws Exception {
		embedded = new Embedded();
		embedded.setCatalinaHome(path);
		embedded.setCatalinaBase(path);
		embedded.setUseNaming(false);
		Engine engine = embedded.createEngine();
		engine.setDefaultHost("localhost");
		host = embedded.createHost("localhost", path + File.separator + "webapps");
		engine.addChild(host);
		addRoot();
		embedded.addEngine(engine);
		embedded.addConnector(embedded.createConnector((String) null, port, false));
		embedded.start();
	}

	public synchronized void stopTomcat() throws Exception {
		embedded.stop();
		embedded.destroy();
	}

	/**
	 * Serves the folder docBase at contextPath.
	 */
	public synchronized void registerWAR(String contextPath, String docBase) throws Exception {
		host.addChild(embedded.createContext(contextPath, docBase));
	}

	public synchronized void unregisterWAR(String contextPath) throws Exception {
		Context context = (Context) host.findChild(contextPath);
		embedded.removeContext(context);
		// without destroy the path stays mapped
		((StandardContext) context).destroy();
	}

	public synchronized void addRoot() {
		root = embedded.createContext("", path + File.separator + "webapps" + File.separator + "ROOT");
		// the sessions hold the pages' lists, which can't be serialized: they aren't kept over a stop
		StandardManager manager = new StandardManager();
		manager.setPathname(null);
		root.setManager(manager);
		host.addChild(root);
	}

	public synchronized void removeRoot() throws Exception {
		unregisterWAR("");
	}

	public void setRootContextAttribute(String name, Object value) {
		root.getServletContext().setAttribute(name, value);
	}

	public Object getRootContextAttribute(String name) {
		return root.getServletContext().getAttribute(name);
	}

	public void removeRootContextAttribute(String name) {
		root.getServletContext().removeAttribute(name);
	}

	/**
	 * Sets the attribute on every live session of the root web application.
	 */
	public void setRootContextSessionAttribute(String name, Object value) {
		Session[] sessions = root.getManager().findSessions();
		for (int i = 0; i < sessions.length; i++)
			sessions[i].getSession().setAttribute(name, value);
	}
}
