/*
 * Renders one window of the DVR list as a <listing> of rows built from the "listTemp" template.
 * The list comes from the "dvrs" attribute, the first row from the "start" parameter and the
 * window length from the "pageSize" attribute. "textWidth" sets each link's width. Each row links
 * to its recording under "/dvr" and carries a remote-control number equal to its position in the
 * whole list.
 */
package cyranex.myihome.application.dvr.page;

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

import org.apache.taglibs.standard.functions.Functions;

import cyranex.dvr.DVR;
import cyranex.portal.Template;

//
// list.jsp - one page of the recordings as syncdvr.jsp leaves them ("dvrs"): the rows start to
// start + pageSize, each with its title, date and length in the listing template, playing the
// recording's file from the /dvr context (the EyeTV archive).
//
public final class list_jsp extends org.apache.jasper.runtime.HttpJspBase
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

  // The list is required: a missing "dvrs" attribute throws on size() and goes to the catch.
  List dvrs = (List) request.getAttribute("dvrs");
  int size = dvrs.size();
  int start = Integer.parseInt(request.getParameter("start"));
  // end is clipped to the list size, e.g. start 40, pageSize 20 and 57 recordings give rows 40 to
  // 56.
  int end = Math.min(start + Integer.parseInt((String) request.getAttribute("pageSize")), size);
  out.write("<listing>");
  // A start at or past end writes no rows, only the empty listing.
  for (int i = start; i < end; i++) {
    DVR dvr = (DVR) dvrs.get(i);
    // the path relative to the archive, each part encoded
    String[] parts = dvr.getPath().split("/");
    String url = "/dvr";
    for (int j = 0; j < parts.length; j++)
      url += "/" + URLEncoder.encode(parts[j], "UTF-8").replace("+", "%20");
    // The order sets the precedence: the first row is always start, then the last of the whole
    // list is eof, then the last of this window is end. With start 40, end 57 and size 57, row 56
    // is eof, not end.
    String name = i == start ? " name=start" : i == size - 1 ? " name=eof" : i == end - 1 ? " name=end" : "";
    // The row number is i + 1, so the numbering counts from 1 over the whole list rather than the
    // window. Title, date and length are XML-escaped together as one string.
    out.write(new Template((String) request.getAttribute("listTemp"))
        .remove("<info>", "</info>")
        .replace("[number]", String.valueOf(i + 1))
        .replace("[icon]", "video")
        .replace("<list>", "<a href=\"" + url + "\" tvid=\"" + (i + 1) + "\" style=\"width:"
            + request.getAttribute("textWidth") + "\"" + name + " vod><font class=\"text\">"
            + Functions.escapeXml(dvr.getTitle() + " " + dvr.getDateTime() + " " + dvr.getDuration()) + "</font></a>")
        .replace("<more>", "")
        .toString());
  }
  // Written even when no row was, so an empty window still gives a closed listing.
  out.write("</listing>");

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
