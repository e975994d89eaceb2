/*
 * Decides how to show the address given in the urlPath parameter. Addresses ending in an HTML or
 * image extension, and fetched pages containing "<html", get an immediate refresh to that address.
 * Other fetched content is sorted into RSS, RDF or Atom and stored in request attributes, along
 * with its kind and the internetpage.html template, for whatever renders the response after this
 * page. Empty content is flagged as invalid.
 */
package cyranex.myihome.application.internet.action;

import java.io.IOException;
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

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

import cyranex.portal.Portal;
import cyranex.portal.Template;
import cyranex.portal.Theme;

public final class showlist_jsp extends HttpJspBase
    implements JspSourceDependent {



    public Object getDependants() {
        return _jspx_dependants;
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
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

      out.write('\n');
      out.write('\n');

	Portal portal = null;
	synchronized (application) {
		portal = (Portal) _jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE);
		if (portal == null){
			portal = new Portal();
			_jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
		}
	}

      out.write('\n');
      out.write('\n');

String url = request.getParameter("urlPath");
// urlPath must be present. The lowercased copy is used only for the case-insensitive extension
// test.
String lurl = url.toLowerCase();
// the url is written into an HTML attribute, so markup characters are escaped
String htmlUrl = url.replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
Theme theme = (Theme)request.getAttribute("theme");
Template intTemp = theme.getTemplate("internetpage.html");
request.setAttribute("intTemp", intTemp);
// images or html files are not to be processed.
if (!(lurl.endsWith(".htm") || lurl.endsWith(".html") || lurl.endsWith(".jpg") || lurl.endsWith(".gif") || lurl.endsWith(".png")))
{
    // get the web page
	String wpage = portal.readURL(url);
	// an empty page is invalid
	if (wpage.length() == 0)
		request.setAttribute("page", "invalidmsg");
	else
	{
		// The markers are tested in this order, so content that holds both "<rss " and "<html" is
		// treated as RSS.
		if (wpage.indexOf("<rss ") >= 0)
		{
			// remove the leading text in rss file
			wpage = wpage.substring(wpage.indexOf("<rss "));
			// The page attribute names the feed kind, and noscroll is set for each of the three
			// feed kinds.
			request.setAttribute("page", "rss");
			request.setAttribute("noscroll", "yes");
		}
		else if (wpage.indexOf("<rdf:") >= 0)
		{
			request.setAttribute("page", "rdf");
			request.setAttribute("noscroll", "yes");
		}
		else if (wpage.indexOf("<feed ") >= 0)
		{
			request.setAttribute("page", "atom");
			request.setAttribute("noscroll", "yes");
		}
		else if (wpage.indexOf("<html") >= 0)
		{
			// Clearing wpage sends HTML pages to the refresh branch below instead of storing them.
			wpage = null;
		}
		else
			request.setAttribute("page", "invalidmsg");
			
		// Content that matched no marker is still stored here, alongside page=invalidmsg.
		if (wpage != null)
		{
			// replaceAll takes a regex, but "&quote" has no special characters, so each literal
			// "&quote;" becomes "&quot;".
			request.setAttribute("wpage", wpage.replaceAll("&quote", "&quot"));
			// For example, list=news gives parent=news, and a missing list gives "parent=".
			request.setAttribute("param", "parent=" + (request.getParameter("list") == null ? "" : request.getParameter("list")));
		}
		else
			out.print("<meta http-equiv='refresh' content='0; url=" + htmlUrl + "'>");
		
	}
}    
// switch to the url for images and html pages
else
    out.print("<meta http-equiv='refresh' content='0; url=" + htmlUrl + "'>");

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

  private static List _jspx_dependants;
}
