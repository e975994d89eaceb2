/*
 * Lists the directories directly under the web application's /service folder and sorts their
 * names. The names are stored in the request together with the page name "list" and a parameter
 * string carrying start and the service count. No output is written; its whole result is those
 * three request attributes.
 */
package cyranex.myihome.application.service.action;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

//
// showpage.jsp - the service application's first action: the names of the folders under
// service/ ("services", sorted), each a service, on the page "list" from start on.
//
public final class showpage_jsp extends org.apache.jasper.runtime.HttpJspBase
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
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

  // getRealPath maps /service to a disk path. listFiles gives null when that path is not a
  // readable directory, and the loop condition turns that case into an empty list.
  File[] folders = new File(application.getRealPath("/service")).listFiles();
  List services = new ArrayList();
  // Plain files are skipped; only folders count as services.
  for (int i = 0; folders != null && i < folders.length; i++)
    if (folders[i].isDirectory())
      services.add(folders[i].getName());
  // String order is case-sensitive ("Zeta" comes before "alpha"). The same folders therefore
  // always sort the same way, so a given start offset points at the same services on every
  // request.
  Collections.sort(services);
  String startValue = request.getParameter("start");
  request.setAttribute("services", services);
  request.setAttribute("page", "list");
  // Example: no start parameter and 12 folders give "start=0&size=12". A start value that is
  // present is copied in unchecked.
  request.setAttribute("param", "start=" + (startValue == null ? "0" : startValue) + "&size=" + services.size());

    } catch (Throwable t) {
      // Errors other than SkipPageException clear the buffer and go to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context in every case.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
