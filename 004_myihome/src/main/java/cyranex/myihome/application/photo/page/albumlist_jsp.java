/*
 * Writes a <listing> element holding one row per album in the current page window, each row built
 * from the markup in "listTemp". In each row, <list> becomes a link to this application's showpage
 * action for that album. The window runs from the start parameter to start plus the "pageSize"
 * attribute, clipped to the album count; without pageSize, every album from start on is listed.
 * The [info], [icon] and <more> placeholders are set to empty text so nothing of them shows.
 */
package cyranex.myihome.application.photo.page;

import java.net.URLEncoder;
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

import cyranex.photo.PhotoCategory;
import cyranex.portal.Template;

//
// albumlist.jsp - the albums of a photo category as a listing, for a theme without the
// photoalbums template: one page of them from the parameter start, each a row of the request's
// "listTemp" with its [number] and a link to the album's page in place of <list>.
//
public final class albumlist_jsp extends org.apache.jasper.runtime.HttpJspBase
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

  List plists = (List) request.getAttribute("plists");
  String row = (String) request.getAttribute("listTemp");
  String psize = (String) request.getAttribute("pageSize");
  String str = request.getParameter("start");
  // A missing start means 0. A start past the last album makes end smaller than start, so the loop
  // writes an empty listing.
  int start = str == null ? 0 : Integer.parseInt(str);
  // Example: 25 albums, start=20, pageSize "10": end = min(25, 30) = 25, so rows 20 to 24 are
  // written, numbered 21 to 25.
  int end = psize == null ? plists.size() : Math.min(plists.size(), start + Integer.parseInt(psize));
  out.write("<listing>");
  for (int i = start; i < end; i++) {
    PhotoCategory cat = (PhotoCategory) plists.get(i);
    out.print(new Template(row)
        .replace("[number]", String.valueOf(i + 1))
        .replace("<list>", "<a href=\"" + request.getAttribute("action") + "showpage&list="
            + URLEncoder.encode(cat.getName(), "UTF-8") + "\">" + cat.getTitle() + "</a>")
        .replace("[info]", "").replace("[icon]", "").replace("<more>", ""));
  }
  out.write("</listing>");

    } catch (Throwable t) {
      // Errors other than SkipPageException clear the unflushed rows and go to
      // handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Hands the page context back in every case.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
