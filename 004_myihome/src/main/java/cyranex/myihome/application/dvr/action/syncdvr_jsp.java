/*
 * Drives the DVR list in two phases against the DVRServer singleton. When its sync is done, a new
 * read is started. The state after that call decides the page. While the read is still running,
 * the request names the waiting page. Once it is done, the recordings and a paging parameter built
 * from "start" and the list size are set for the list page.
 */
package cyranex.myihome.application.dvr.action;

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

import cyranex.dvr.DVRServer;

//
// syncdvr.jsp - the DVR application's first action: DVRServer reads the EyeTV archive again when
// no read is under way; while one is, the page "syncdvr" (which comes back here every two
// seconds); then the recordings ("dvrs", in the order of DVRComparator) on the page "list", from
// start on.
//
public final class syncdvr_jsp extends org.apache.jasper.runtime.HttpJspBase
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

  DVRServer dvrServer = DVRServer.getInstance();
  String startValue = request.getParameter("start");
  // A missing start means the first row; a non-numeric one throws NumberFormatException into the
  // catch.
  int start = startValue == null ? 0 : Integer.parseInt(startValue);
  if (dvrServer.isSyncDone()) {
    // The path is set first and the read started second, each time a new read may begin.
    dvrServer.setDVRPath();
    dvrServer.processDVRXml();
  }
  // Tested again rather than in an else, so a read already finished when processDVRXml returns
  // shows the list at once, and one still running shows the waiting page.
  if (!dvrServer.isSyncDone()) {
    request.setAttribute("page", "syncdvr");
  } else {
    List dvrs = dvrServer.getDVRs();
    request.setAttribute("dvrs", dvrs);
    request.setAttribute("page", "list");
    // e.g. start 20 with 57 recordings gives "start=20&size=57".
    request.setAttribute("param", "start=" + start + "&size=" + dvrs.size());
  }

    } catch (Throwable t) {
      // Errors, a bad start included, clear the buffer and go to the page context's error
      // handling.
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
