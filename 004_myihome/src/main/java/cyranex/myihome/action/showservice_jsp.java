/*
 * Opens a service by id. It looks up the Service and derives its URL paths from the portal's
 * server address and an optional resolution. It stores these as request attributes and forwards to
 * /page/service.jsp with the requested file, or the service's index file.
 */
package cyranex.myihome.action;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import cyranex.myihome.Service;
import cyranex.myihome.server.TomcatServer;
import cyranex.portal.Portal;

public final class showservice_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.List _jspx_dependants;

  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request,final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 16384, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	Portal portal = null;
	synchronized (application){
		portal = (Portal)_jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE);
		if(portal == null){
			portal = new Portal();
			_jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
		}
	}

      out.write("\r\n");
      out.write("\r\n");

    String sid    = request.getParameter("serviceid");
    Service service = TomcatServer.getService(sid);
    String sname  = service.getName();
    String file   = request.getParameter("file");

    String res    = request.getParameter("res")==null ? "" : request.getParameter("res");
    // A resolution becomes a hyphenated suffix on the page and image folders: res "720" gives
    // "-720", and no res gives "".
    String suffix = res.length()==0 ? "" : '-'+res;
       
    // go to the service index page
    String server = portal.getServer();
    // Spaces in the service name become %20, and other characters are left as they are; server "S"
    // and name "My Game" give "S/service/My%20Game".
    String path = server + "/service/" + sname.replaceAll("[ ]", "%20");

    request.setAttribute("id", sid);
    request.setAttribute("language", service.getLanguage());
    request.setAttribute("resolution", res);
    request.setAttribute("category", request.getParameter("category"));
    request.setAttribute("path", path);
    // With suffix "-720" the page folder is path + "/page-720/"; without one it is path +
    // "/page/", and imagePath follows the same pattern.
    request.setAttribute("pagePath", path + "/page" + suffix + '/');
    request.setAttribute("imagePath", path + "/image" + suffix + '/');
    request.setAttribute("homePath", server + "/application/service/");
    request.setAttribute("agent", request.getHeader("User-Agent"));
    request.setAttribute("suffix", suffix);

    // The name in the query string is the raw service name, spaces included, and file defaults to
    // the service's index file.
    pageContext.forward("/page/service.jsp?file=" + (file==null ? service.getIndexFile() : file) + "&name=" + sname);
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
