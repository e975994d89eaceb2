/*
 * Fills the "<content>" tag of the request's "template" attribute with the output of a body JSP,
 * then stores the finished text back under the same attribute. It builds the body page path from
 * the "application" and "page" request parameters and checks that path with PerformServlet.isPage.
 * It then includes the page into a pushed body buffer and puts the buffer's text in place of the
 * first "<content>". The attribute must hold a Template when this runs, and afterwards it holds a
 * String, so the page can run only once per request.
 */
package cyranex.myihome.page;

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
import javax.servlet.jsp.tagext.BodyContent;

import cyranex.myihome.PerformServlet;
import cyranex.portal.Template;

//
// page.jsp - the master page: the body page of the shown page, written into the template's
// <content>, turns the request's "template" into the finished text.
//
public final class page_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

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
      // Opens the page context with a session and an 8192-byte auto-flushing buffer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

  // Without a Template here the cast or the contains call fails, and the catch block below handles
  // the exception.
  Template temp = (Template) request.getAttribute("template");
  // The body page is /application/<application>/page/<page>.jsp, or /page/<page>.jsp for the
  // portal's own pages; a page without one (home) shows its template alone.
  if (temp.contains("<content>")) {
    String aname = request.getParameter("application");
    // For example, application "music" and page "list" give /application/music/page/list.jsp,
    // while an empty application gives /page/list.jsp.
    String path = (aname == null || aname.length() == 0 ? "" : "/application/" + aname)
        + "/page/" + request.getParameter("page") + ".jsp";
    String body = "";
    // When the path is not a page, body stays "", so the tag is still removed from the output.
    if (PerformServlet.isPage(application, path)) {
      // The included page writes into this buffer instead of the response; popBody in the finally
      // block restores the writer even when the include throws.
      BodyContent content = pageContext.pushBody();
      try {
        pageContext.include(path, false);
        body = content.getString();
      } finally {
        pageContext.popBody();
      }
    }
    temp.replace("<content>", body);
  }
  request.setAttribute("template", temp.toString());

    } catch (Throwable t) {
      // A SkipPageException ends the page silently; any other throwable clears the unsent buffer
      // and goes to the page's error handling.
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
