/*
 * Writes one filled copy of the frame markup straight to the response for each photo in "photos",
 * numbering the photos from the start parameter. It then edits the page template stored in the
 * request's "template" attribute: the frame block is removed, and the slideshow and music
 * placeholders receive their values. Every input comes from request attributes set before this
 * page runs, plus the start and url parameters. A missing "photos" or "frameTemp" attribute ends
 * in an exception, which goes to the catch block.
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

import cyranex.photo.Photo;
import cyranex.portal.Template;

//
// album.jsp - the photos of an album that showpage chose (the request's "photos"): the template's
// <frame> (the request's "frameTemp") once per photo, with [number], [link] (the photo for the
// TV), [thumb] and [title]; the template's [slideshow] becomes the album's slideshow and [music]
// its background music (the parameter url).
//
public final class album_jsp extends org.apache.jasper.runtime.HttpJspBase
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
      // The arguments follow JspFactory.getPageContext: no error page, a session, an
      // 8192-character output buffer and auto-flush, so output leaves in 8 KB chunks as the buffer
      // fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

  List photos = (List) request.getAttribute("photos");
  String frame = (String) request.getAttribute("frameTemp");
  String str = request.getParameter("start");
  // A missing start counts from 0. A non-numeric one throws NumberFormatException, which reaches
  // handlePageException below. Example: with start=20 the third photo (i = 2) is shown as number
  // 23.
  int start = str == null ? 0 : Integer.parseInt(str);
  for (int i = 0; i < photos.size(); i++) {
    Photo photo = (Photo) photos.get(i);
    // The photo path is URL-encoded as UTF-8, so spaces or ampersands in it cannot split the
    // playphoto query. The thumbnail path and title go in unchanged.
    out.print(new Template(frame)
        .replaceAll("[number]", String.valueOf(start + i + 1))
        .replaceAll("[link]", "/action/playphoto.jsp?file=" + URLEncoder.encode(photo.getPath(), "UTF-8"))
        .replaceAll("[thumb]", photo.getThumbnailPath())
        .replaceAll("[title]", photo.getTitle()));
  }
  // the frame stands in the page once per photo, not where the template holds it
  ((Template) request.getAttribute("template")).remove("<frame>", "</frame>")
      .replace("[slideshow]", "/perform?application=&action=goslide&list="
          + URLEncoder.encode((String) request.getAttribute("list"), "UTF-8"))
      .replace("[music]", request.getParameter("url"));

    } catch (Throwable t) {
      // SkipPageException only ends the page early, so it is left alone. For any other error, the
      // part of the buffer not yet flushed is cleared first, so half-built frames are not sent
      // ahead of the error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on error alike, so the page context taken above is always handed back
      // to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
