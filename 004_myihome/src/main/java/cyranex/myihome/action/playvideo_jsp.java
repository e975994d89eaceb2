/*
 * Resolves a video id through the VideoServer singleton into either a local file or a remote URL,
 * and forwards to the streaming page with the matching request attributes. A non-empty absolute
 * path is preferred over the URL. With neither, the answer is 404. No content type is set before
 * the lookup, so the only type the response gets is the one derived from the chosen name.
 */
package cyranex.myihome.action;

import java.io.File;
import java.io.FileInputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import cyranex.video.Video;
import cyranex.video.VideoServer;

//
// playvideo.jsp?id=&ext= - the video of that id, with the content type of its name, through
// streamurl.jsp: a file of the library as "inputstream" and "size", a video of a UPnP AV server
// by its "url". The extension is for the player only.
//
public final class playvideo_jsp extends org.apache.jasper.runtime.HttpJspBase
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
      // No session is requested, and unlike the other pages no default text/html type is set here.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, false, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      out = pageContext.getOut();
      _jspx_out = out;

  // an unknown id gives no video, or one with empty paths
  Video video = VideoServer.getInstance().getVideo(request.getParameter("id"));
  // Both names are read first so the same choice can be made again below for the content type.
  String file = video == null ? null : video.get("absolutepath");
  String url = video == null ? null : video.getPath();
  // An empty string counts as missing, so a video whose absolutepath is "" falls through to its
  // URL.
  if (file != null && file.length() > 0) {
    // File.length() gives 0 for a missing file, but the stream opened next then throws
    // FileNotFoundException, which ends in the catch below.
    request.setAttribute("size", String.valueOf(new File(file).length()));
    request.setAttribute("inputstream", new FileInputStream(file));
  } else if (url != null && url.length() > 0)
    request.setAttribute("url", url);
  else {
    response.sendError(HttpServletResponse.SC_NOT_FOUND);
    return;
  }
  // Repeats the test above to pick the name for the MIME lookup, e.g. "/v/Clip.AVI" is looked up
  // as "/v/clip.avi". When neither is set the method has already returned, so the argument is
  // never null.
  response.setContentType(application.getMimeType((file != null && file.length() > 0 ? file : url).toLowerCase()));
  // The streaming page finds either "inputstream" with "size" or "url" on the request, never both
  // from this page.
  _jspx_page_context.forward("/action/streamurl.jsp");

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
