/*
 * Works out the page count and current page number of a list, then builds "prev" and "next" links
 * by re-sending the current query with a new start. It stores these as request attributes and
 * joins the "prevsect" and "nextsect" markup into "navigbar" only for pages that exist. No output
 * is written; every result is a request attribute.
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

//
// navigbar.jsp - the pages of a list: "totalPage" and "currPage" from the parameters start and
// size and the request's "pageSize", and "navigbar" with the template's <prevsect> and
// <nextsect> parts where an earlier or a later page exists, "prev" and "next" then being the
// address of the same request at that page's start.
//
public final class navigbar_jsp extends org.apache.jasper.runtime.HttpJspBase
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
      // Page context with no error page, a session, an 8192-character buffer and auto-flush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

  String size = request.getParameter("size");
  String start = request.getParameter("start");
  String psize = (String) request.getAttribute("pageSize");
  // A missing size, start or pageSize counts as 0. A non-numeric one throws NumberFormatException,
  // handled by the catch block.
  int total = size == null ? 0 : Integer.parseInt(size);
  int first = start == null ? 0 : Integer.parseInt(start);
  int pageSize = psize == null ? 0 : Integer.parseInt(psize);
  // Ceiling division: size 23 with pageSize 10 gives (23 + 9) / 10 = 3 pages. Size 0 still gives
  // one page through max, and a pageSize of 0 or less means a single page, which also avoids
  // dividing by zero.
  int pages = pageSize <= 0 ? 1 : Math.max(1, (total + pageSize - 1) / pageSize);
  // Example: start 20 with pageSize 10 gives page 20 / 10 + 1 = 3.
  int current = pageSize <= 0 ? 1 : first / pageSize + 1;
  request.setAttribute("totalPage", String.valueOf(pages));
  request.setAttribute("currPage", String.valueOf(current));

  // The regex drops every start parameter, whether first in the query or after an &, so the start
  // added below is the only one. Example: "list=a&start=10&size=23" becomes "list=a&size=23".
  String query = request.getQueryString() == null ? "" : request.getQueryString().replaceAll("(^|&)start=[^&]*", "");
  // The link ends with "start=", so appending a number gives a complete address, e.g.
  // "/perform?list=a&size=23&start=".
  String link = request.getRequestURI() + "?" + query + (query.length() == 0 ? "" : "&") + "start=";
  StringBuffer navigbar = new StringBuffer();
  // Example: start 20, pageSize 10 and 3 pages give prev = link + 10 here and no next link below,
  // since page 3 is the last.
  if (current > 1) {
    request.setAttribute("prev", link + (first - pageSize));
    navigbar.append(request.getAttribute("prevsect"));
  }
  // The next link is set only before the last page. Example: on page 1 of 3 with pageSize 10, next
  // = link + 10.
  if (current < pages) {
    request.setAttribute("next", link + (first + pageSize));
    navigbar.append(request.getAttribute("nextsect"));
  }
  // Holds an empty string when the list has a single page.
  request.setAttribute("navigbar", navigbar.toString());

    } catch (Throwable t) {
      // SkipPageException is left alone; other errors clear the buffer and go to
      // handlePageException.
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
