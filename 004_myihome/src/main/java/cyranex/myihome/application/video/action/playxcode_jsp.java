/*
 * Looks up the video named by the "id" request parameter, builds a URL for it on the portal
 * server, and writes the HTML that the player chosen from the browser's User-Agent returns for
 * that title and URL. The shared Portal object comes from application scope and is created there
 * on first use. Any error other than SkipPageException discards buffered output and goes to the
 * page context's error handling, and the page context is released in the finally block whatever
 * happens.
 */
package cyranex.myihome.application.video.action;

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

import cyranex.media.MediaPlayer;
import cyranex.portal.Portal;
import cyranex.video.Video;
import cyranex.video.VideoServer;

public final class playxcode_jsp extends HttpJspBase
    implements JspSourceDependent {



  private static List _jspx_dependants;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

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

      out.write("\n\n\n");
       
	Portal portal = null;
	synchronized (application) {
		// The lookup and the creation happen under one lock on the servlet context, so two first
		// requests can't each store their own Portal and overwrite each other.
		portal = (Portal) _jspx_page_context.getAttribute("portal",PageContext.APPLICATION_SCOPE);
		if (portal == null) {
			portal = new Portal();
			_jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
		}
	}


      out.write("\n\n");

MediaPlayer player = MediaPlayer.getPlayer(request.getHeader("User-Agent"));

Video video = VideoServer.getInstance().getVideo(request.getParameter("id"));
// Playback goes through playvideo.jsp when the "videostream" init parameter is absent or the video
// is a shortcut, so id 42 with extension mp4 gives "/action/playvideo.jsp?id=42&ext=.mp4".
// Otherwise the video's own path is appended straight after the portal server.
String url = portal.getServer() + (application.getInitParameter("videostream") == null || video.isShortcut() ? "/action/playvideo.jsp?id=" + video.getId() + "&ext=." + video.getExtension() : "/" + video.getPath());
out.print(player.playVideo(video.getTitle(), url, 0, 0));

    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Partial HTML is dropped before the error page is written, but only when the writer
        // actually buffers.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
