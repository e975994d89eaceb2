/*
 * Builds the model for one page of the web directory or bookmark tree and leaves it in request
 * attributes for a later view to render. The page servlet first makes sure one Portal object
 * exists in application scope. It then picks a Category from the "directoryApp" context attribute
 * and the "list" parameter. Finally it slices that category's subcategories and links into a
 * 20-item page, or marks the page as "message" when there is nothing to show.
 */
package cyranex.myihome.application.internet.action;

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

import cyranex.myihome.webchannel.Category;
import cyranex.myihome.webchannel.Internet;
import cyranex.portal.Portal;

public final class startpage_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.List dependants;

  public Object getDependants() {
    return dependants;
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
      // The arguments are no error page URL, a session is required, an 8192-character output
      // buffer, and auto-flush is on.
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

Portal portal = null;
// The lookup and the create run under the context's lock, so requests that arrive together on the
// first hit don't each store their own Portal.
synchronized (application) {
    portal = (Portal) _jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE);
    if (portal == null){
        portal = new Portal();
        _jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
    }
}

      out.write('\n');
      out.write('\n');

Category cat = null;
String list = request.getParameter("list") == null ? "" : request.getParameter("list");
String directoryApp = (String) application.getAttribute("directoryApp");

// An empty or missing "list" opens the root of the chosen tree. When "directoryApp" is
// "directory", the tree is the directory; any other value, or no value, means bookmarks.
if (list.equals("")) {
	cat = directoryApp != null && directoryApp.equals("directory") ? Internet.getDirectory() : Internet.getBookmark();
} else {
	cat = directoryApp != null && directoryApp.equals("directory") ?
		  Internet.getDirectory(list) : Internet.getBookmark(list);
}
List wlists;
List webs;
String parent;

if (cat != null) {
	Category pcat = cat.getParent();
	wlists = cat.getCategories();
	webs = cat.getLinks();
	parent = pcat == null ? null : pcat.getID();
} else {
	wlists = null;
	webs = null;
	parent = null;
}

// A missing category and a category with no subcategories and no links both fall through to the
// "message" page.
if ((wlists == null || wlists.size() == 0) && (webs == null || webs.size() == 0)) {
request.setAttribute("page", "message");
} else {
String startValue = request.getParameter("start");
// A "start" value that is not a number throws here, and the outer catch hands that to the page's
// error handling.
int start =  startValue == null ? 0 : Integer.parseInt(startValue);
int csize = wlists == null ? 0 : wlists.size();
int wsize = webs.size();
// Subcategories come first in the paging order and links follow. Take 5 categories and 30 links.
// With start=0, end is 20 and lend is min(max(15,0),30)=15, so all categories and links 0 to 15
// are sent. With start=20, end is 40 and lend is min(35,30)=30, so links 15 to 30 are sent.
int end = start + 20;
int lend = Math.min(Math.max(end - csize, 0), wsize);

if (csize > start) {
	// While the page still begins inside the category range, the whole category list is passed
	// rather than a slice of it.
	request.setAttribute("wlists", wlists);
	request.setAttribute("webs", webs.subList(0, lend));
} else {
	request.setAttribute("webs", webs.subList(start - csize, lend));
}

request.setAttribute("wlsize", new Integer(csize));
request.setAttribute("wsize", new Integer(wsize));
// A parent whose ID is "Dir" is reported as empty, the same as no parent.
request.setAttribute("parent", parent != null && !parent.equals("Dir") ? parent : "");
request.setAttribute("list", list);
request.setAttribute("page", "web");
// The root view and "Bookmarks" get an empty menu; every other list gets the "web" menu.
request.setAttribute("menu", list.equals("") || list.equals("Bookmarks") ? "" : "web");
request.setAttribute("param", "start=" + start + "&size=" + (csize + wsize));
}

      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException only ends the page quietly. Any other Throwable discards buffered output
      // and is passed to the page context's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The page context is released on every path, including after an error.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
