/*
 * Applies a settings form to the media servers and the theme, then shows the home page. It fetches
 * or creates the shared Portal and turns the three checkbox parameters into "true" or "false" by
 * presence alone. It echoes the values and passes them to static setters on the video, music and
 * photo servers. When the portal's OS string lacks "win", it also passes on the slide and music
 * assignments. Theme and zoom are passed on exactly as sent, so an absent one arrives as null, and
 * control ends in a forward to /index.jsp.
 */
package cyranex.myihome.action;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import cyranex.music.MusicServer;
import cyranex.myihome.server.TomcatServer;
import cyranex.photo.PhotoServer;
import cyranex.portal.Portal;
import cyranex.video.VideoServer;

public final class setting_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.List _jspx_dependants;

  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request,final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Page context with no error page, a session, an 8192-byte output buffer and autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\r\n");

Portal portal = null;
// Locking the servlet context makes the lookup and the store one step, so two first requests can't
// each create and publish a Portal; the other pages here use the same lock and attribute name.
synchronized (application){
  portal = (Portal)_jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE);
  if(portal == null){
    portal = new Portal();
    _jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
  }
}

      out.write("\r\n\r\n");

            String theme = request.getParameter("theme");
            // A checkbox is sent only when ticked, so presence alone decides: "playvideo=on" gives
            // "true", no parameter gives "false".
            String playvideo = request.getParameter("playvideo")==null ? "false" : "true";
            String playsong = request.getParameter("playsong")==null ? "false" : "true";
            String playslide = request.getParameter("playslide")==null ? "false" : "true";
            String photozoom = request.getParameter("photozoom");

            // These lines go to the buffered writer, and the forward below clears that buffer, so
            // they reach the client only if it has already been flushed.
            out.println("playvideo= " + playvideo);
            out.println("playsong= " + playsong);
            out.println("playslide= " + playslide);
            out.println("theme= " + theme);
            out.println("photozoom= " + photozoom);

            VideoServer.setPlayRandom(Boolean.valueOf(playvideo));
            MusicServer.setPlayRandom(Boolean.valueOf(playsong));
            PhotoServer.setPlayRandom(Boolean.valueOf(playslide));

            // indexOf is case-sensitive, so only a lower-case "win" in the OS string skips this
            // block.
            if(portal.getOS().indexOf("win")==-1){ // Not Windows
                String slideassign = request.getParameter("slideassign");
                String musicassign = request.getParameter("musicassign");
                MusicServer.setBackgroundPhoto(slideassign);
                PhotoServer.setBackgroundMusic(musicassign);
            }
            PhotoServer.setZoomMethod(photozoom);
            TomcatServer.setTheme(theme);

            // The forward needs an uncommitted response, which holds while the echoed lines are
            // still in the buffer.
            pageContext.forward("/index.jsp");
    } catch (Throwable t) {
      // SkipPageException only ends page output, so it is not reported; any other error drops
      // pending output and goes to the page context's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path so the page context always goes back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
