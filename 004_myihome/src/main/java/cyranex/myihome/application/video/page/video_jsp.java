/*
 * Writes one <listing> of template rows for a page window of a video folder. Row indexes below
 * vlsize stand for sub-folders and the rest for videos. Folder rows link to showpage for that
 * folder. Video rows link to the play action with the folder's encoded list and the video's
 * counter, and carry vod="playlist". The start and size parameters are required, as are the
 * vlsize, pageSize, listTemp and textWidth attributes; a missing number throws and reaches the
 * catch block.
 */
package cyranex.myihome.application.video.page;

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

import cyranex.media.MediaPlayer;
import cyranex.portal.Template;
import cyranex.video.Video;
import cyranex.video.VideoCategory;

//
// video.jsp - one page of a video folder as showpage.jsp leaves it: the rows start to
// start + pageSize of the sub-folders ("vlists", "vlsize" of them) followed by the videos
// ("videos", which begin at row max(vlsize, start)), each filled into the listing template. A
// folder opens with showpage, a video plays the folder's videos from that one on.
//
public final class video_jsp extends org.apache.jasper.runtime.HttpJspBase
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
      // No error page, a session, an 8192-character buffer and auto-flush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

  String action = (String) request.getAttribute("action");
  // The folder name is encoded once here and reused in every video link on the page.
  String list = URLEncoder.encode((String) request.getAttribute("list"), "UTF-8");
  List vlists = (List) request.getAttribute("vlists");
  List videos = (List) request.getAttribute("videos");
  int vlsize = ((Integer) request.getAttribute("vlsize")).intValue();
  int size = Integer.parseInt(request.getParameter("size"));
  int start = Integer.parseInt(request.getParameter("start"));
  // end is clipped to the size parameter rather than to the list lengths, so size has to equal
  // vlsize plus the folder's video count.
  int end = Math.min(start + Integer.parseInt((String) request.getAttribute("pageSize")), size);
  // vpos is the row index that reads videos.get(0). Example: vlsize 3 and start 10 give vpos 10,
  // so row 10 reads the first element of "videos". With start 0, vpos 3, so row 3 reads it.
  int vpos = vlsize > start ? vlsize : start;
  out.write("<listing>");
  for (int i = start; i < end; i++) {
    String text, icon, url, vod = "";
    if (i < vlsize) {
      VideoCategory cat = (VideoCategory) vlists.get(i);
      text = "<font class=\"bold\">" + cat.getTitle();
      icon = "folder";
      url = action + "showpage&list=" + URLEncoder.encode(cat.getName(), "UTF-8");
    } else {
      Video video = (Video) videos.get(i - vpos);
      // The presence of the textReverse init parameter, whatever its value, sends every title
      // through MediaPlayer.reverse before it is shown.
      text = "<font class=\"text\">" + (application.getInitParameter("textReverse") == null ? video.getTitle()
          : MediaPlayer.reverse(video.getTitle()));
      icon = "video";
      // The counter is the video's position among all of the folder's videos (i - vlsize), not its
      // position in "videos". The whole "?counter=" string is encoded so its ? and = survive
      // inside FURL. Example: i = 10 and vlsize 3 give "%3Fcounter%3D7".
      url = action + "play&list=" + list + "&FURL=" + URLEncoder.encode("?counter=" + (i - vlsize), "UTF-8");
      vod = " vod=\"playlist\"";
    }
    // The page's first row always gets name=start; otherwise the folder's last row gets eof, and
    // the page's last row gets end.
    String name = i == start ? " name=start" : i == size - 1 ? " name=eof" : i == end - 1 ? " name=end" : "";
    out.write(new Template((String) request.getAttribute("listTemp"))
        .remove("<info>", "</info>")
        .replace("[number]", String.valueOf(i + 1))
        .replace("[icon]", icon)
        .replace("<list>", "<a href=\"" + url + "\" tvid=\"" + (i + 1) + "\" style=\"width:"
            + request.getAttribute("textWidth") + "\"" + name + vod + ">" + text + "</font></a>")
        .replace("<more>", "")
        .toString());
  }
  out.write("</listing>");

    } catch (Throwable t) {
      // Except for SkipPageException, the unflushed rows are cleared before the error is handled.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context whether the rows were written or not.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
