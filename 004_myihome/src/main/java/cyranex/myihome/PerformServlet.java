package cyranex.myihome;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cyranex.portal.Application;
import cyranex.portal.Portal;
import cyranex.portal.Template;
import cyranex.portal.Theme;

/**
 * The front controller of the portal, at /perform?application=<app>&action=<action> and at
 * /application/<app>/, which opens the application with the first action that the portal model
 * gives it.
 *
 * It sets the request attributes "theme" (the Theme), "action" (the address of the
 * application's actions, ending in "action=") and "text" (the texts of the language), then
 * includes the action /application/<app>/action/<action>.jsp, or /action/<action>.jsp for the
 * application "". An action that prints its answer or forwards is done then. An action that sets
 * the request attribute "page" to a page name is shown: the name becomes the Page of the model in
 * "page", the template "<name>Temp" that the action set, or else the application's template,
 * becomes "template", and /action/show.jsp is included with the application, the page name and
 * the request attribute "param" as parameters. A page name that starts with "/" is an address the
 * browser is sent to.
 */
public class PerformServlet extends HttpServlet {

	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		ServletContext application = getServletContext();
		Portal portal;
		synchronized (application) {
			portal = (Portal) application.getAttribute("portal");
			if (portal == null) {
				portal = new Portal();
				application.setAttribute("portal", portal);
			}
		}
		String localAddr = request.getLocalAddr();
		String server = "http://" + (localAddr.indexOf(':') != -1 ? "[" + localAddr + "]" : localAddr) + ":" + request.getLocalPort();
		if (!server.equals(portal.getServer()))
			portal.setup(server, request.getContextPath(), application.getRealPath("/"));

		String app = request.getParameter("application");
		String action = request.getParameter("action");
		if (request.getPathInfo() != null) {
			String[] path = request.getPathInfo().split("/");
			app = path.length > 1 ? path[1] : "";
		}
		if (app == null)
			app = "";
		Application a = portal.getApplication(app);
		if (action == null || action.length() == 0)
			action = a.getAction();
		String path = (app.length() == 0 ? "" : "/application/" + app) + "/action/" + action + ".jsp";
		if (action == null || !isPage(application, path)) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, path);
			return;
		}

		Theme theme = portal.getTheme((String) application.getAttribute("themename"));
		request.setAttribute("theme", theme);
		request.setAttribute("action", "/perform?application=" + app + "&action=");
		request.setAttribute("text", portal.getResource((String) application.getAttribute("language")));
		response.setContentType("text/html");
		application.getRequestDispatcher(path).include(request, response);

		if (!(request.getAttribute("page") instanceof String))
			return;
		String name = (String) request.getAttribute("page");
		if (name.startsWith("/")) {
			response.sendRedirect(request.getContextPath() + name + "/");
			return;
		}
		Object template = request.getAttribute(name + "Temp");
		request.setAttribute("page", a.getPage(name));
		request.setAttribute("template", template instanceof Template ? template : theme.getTemplate(a.getTemplate()));
		String param = (String) request.getAttribute("param");
		application.getRequestDispatcher("/action/show.jsp?application=" + app + "&page=" + name + "&"
				+ (param == null ? "" : param)).include(request, response);
	}

	/**
	 * True when web.xml maps a page class to path: the servlet named after the class of the path,
	 * such as cyranex.myihome.action.gohome_jsp for /action/gohome.jsp.
	 */
	public static boolean isPage(ServletContext application, String path) {
		return application.getNamedDispatcher("cyranex.myihome" + path.substring(0, path.length() - 4).replace('/', '.')
				+ "_jsp") != null;
	}
}
