/*
 * Looks up a track by the request's "id" in the MusicServer singleton and hands the request on by
 * a forward, so the bytes are sent by another page and never by this one. The file's lowercased
 * extension picks the target. The converter branch receives only a path. The streaming branch
 * receives an open stream, its size and a content type set on the response. The only answer this
 * page gives itself is a 404.
 */
package cyranex.myihome.action;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import cyranex.music.Music;
import cyranex.music.MusicServer;

//
// playmusic.jsp - the sound of the track "id" (ext: its extension, for the player): the formats
// that audioconvert.jsp converts (aac, m4a, aif, aiff) through it (request "path"), the others
// through streamurl.jsp (request "size" and "inputstream") with the file's content type. Both
// answer a Range request with the part asked for. An unknown id is not found.
//
public final class playmusic_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.List _jspx_dependants;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // No session is requested (false), so this page neither creates nor joins one.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, false, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      out = pageContext.getOut();
      _jspx_out = out;

  // The lookup gives null for an id the music server does not know, which is the only not-found
  // case here.
  Music music = MusicServer.getInstance().getMusic(request.getParameter("id"));
  if (music == null) {
    response.sendError(HttpServletResponse.SC_NOT_FOUND);
    // Returning inside the try still runs the finally block, so the page context is released on
    // this path too.
    return;
  }
  // Lowercased so that, for example, "M4A" takes the same branch as "m4a".
  String ext = music.getExtension().toLowerCase();
  if (ext.equals("aac") || ext.equals("m4a") || ext.equals("aif") || ext.equals("aiff")) {
    // The converter page gets a path rather than a stream, so no stream is opened on this branch.
    request.setAttribute("path", music.getAbsolutePath());
    _jspx_page_context.forward("/application/music/action/audioconvert.jsp");
  } else {
    // Request attributes survive the forward, so the streaming page reads the size, as a String,
    // and the open stream from the same request.
    request.setAttribute("size", String.valueOf(music.getSize()));
    request.setAttribute("inputstream", music.getInputStream());
    // The type comes from the servlet context's MIME mapping of the lowercased path, e.g.
    // "Song.MP3" is looked up as "song.mp3". It replaces the text/html set earlier.
    response.setContentType(application.getMimeType(music.getAbsolutePath().toLowerCase()));
    // Nothing has been written to out, so the response is still uncommitted and can be forwarded.
    _jspx_page_context.forward("/action/streamurl.jsp");
  }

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
