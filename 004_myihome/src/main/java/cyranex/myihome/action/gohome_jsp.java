/*
 * Prepares the home page for a later rendering step rather than writing it, apart from a few blank
 * lines. It first fetches or creates one Portal shared across the application. When the context
 * init parameter "home" is absent, it takes the "home.html" template from the request's theme,
 * edits it and stores it as request attribute "homeTemp", with "page" set to "home". Otherwise
 * "page" points to the configured application path. Errors go to the page context's handler, and
 * the finally block releases the context.
 */
package cyranex.myihome.action;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import cyranex.portal.Portal;
import cyranex.portal.Template;
import cyranex.portal.Theme;

//
// gohome.jsp - goHOME!
//
public final class gohome_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  static boolean fwupdate = false;
  
  private static java.util.List _jspx_dependants;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Passing true for the session flag means the page takes part in a session, so the session
      // read below is available. The 8192-byte buffer autoflushes.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

  Portal portal=null;	
  // Locking on the servlet context makes the check and the store one step, so concurrent first
  // requests end up sharing a single Portal instead of each storing its own.
  synchronized (application) {
		portal=(Portal)_jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE);
		if (portal==null) {
			portal=new Portal();
			_jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
		}
	}

      out.write('\n');
      out.write('\n');
  
  // If "home" is set to news, for example, the template work is skipped and "page" becomes
  // "/application/news".
  String home = application.getInitParameter("home");
  if (home==null) {
     // Relies on an earlier step having stored a Theme under "theme". If there is none,
     // getTemplate throws, and the catch block hands the error on.
     Theme theme =(Theme)request.getAttribute("theme");
     Template temp=theme.getTemplate("home.html");
	 // The logoutmenu tags are edited only for sessions with no "login" attribute.
	 if (session.getAttribute("login")==null) {
		 temp.remove("<logoutmenu>", "</logoutmenu>");
	 }
	// Each opening tag becomes an anchor whose href starts with the portal server, and the closing
	// tag becomes </a>. Absent tags skip the replacement.
	if (temp.contains("<service>")) {
		temp.replace("<service>", "<a href=\""+portal.getServer()+"/application/service\">");
		temp.replace("</service>", "</a>");
	}
	if (temp.contains("<onlineservice>")) {
	 	String lang=(String)application.getAttribute("language");
		String msplink="<a href=\"http://www.onlinehub.example\">";
		temp.replace("<onlineservice>", msplink);
		temp.replace("</onlineservice>", "</a>");
	}
	if (temp.contains("<internet>")) {
		temp.replace("<internet>", "<a href=\""+portal.getServer()+"/application/internet\">");
		temp.replace("</internet>", "</a>");
	}
     request.setAttribute("homeTemp", temp);
     request.setAttribute("page", "home");
  } else {
     request.setAttribute("page", "/application/"+home);
  
}

    } catch (Throwable t) {
      // SkipPageException marks a deliberate stop, so it is not treated as a page error.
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
