/*
 * Joins one filled copy of the "menuTemp" entry markup per item of "mitems" into a single string
 * and stores it back under "menuTemp". The finished menu thus replaces the raw entry markup, and
 * no output is written. Because the input attribute is overwritten, a second run in the same
 * request would take the finished menu as its entry markup.
 */
package cyranex.myihome.page;

import java.util.List;
import java.util.Map;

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

import cyranex.portal.Item;
import cyranex.portal.Template;

//
// menu.jsp - one copy of the template's menu entry ("menuTemp") for each item of "mitems", with
// [page] the item's link, [name] its name and [text] the text of that name.
//
public final class menu_jsp extends org.apache.jasper.runtime.HttpJspBase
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

  List items = (List) request.getAttribute("mitems");
  String entry = (String) request.getAttribute("menuTemp");
  // [text] is looked up by the item's name, so the map's keys must be the same names the items
  // carry.
  Map text = (Map) request.getAttribute("text");
  // Entries are appended in item order. An empty "mitems" list leaves "menuTemp" as an empty
  // string.
  StringBuffer menus = new StringBuffer();
  for (int i = 0; i < items.size(); i++) {
    Item item = (Item) items.get(i);
    menus.append(new Template(entry)
        .replaceAll("[page]", item.getLink())
        .replaceAll("[name]", item.getName())
        .replaceAll("[text]", text.get(item.getName())));
  }
  // This must come after the loop: every entry is built from the original markup read into entry
  // before the attribute is replaced.
  request.setAttribute("menuTemp", menus.toString());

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
