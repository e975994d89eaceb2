/*
 * Writes one player.playVideo entry per video into the response, forming a playlist. Videos come
 * from the request attribute "videos" when it is set. Otherwise they come from the sorted contents
 * of the video category named by the "list" parameter, and with neither nothing is written.
 * Playback starts at the counter carried in the FURL parameter and wraps to the start, capped at
 * 5000 entries. The shared Portal is taken from application scope, created on first use, and
 * supplies the server prefix for every URL.
 */
package cyranex.myihome.application.video.action;

import java.util.ArrayList;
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
import cyranex.photo.PhotoServer;
import cyranex.portal.Portal;
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoServer;

public final class play_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Splits a WIDTHxHEIGHT resolution such as "1024x768" into the photo server's maximum width and
   * height. Input without an "x" past index 0 leaves the server unchanged. Parse errors are
   * printed rather than thrown, which can leave the width updated without the height.
   */
  private static void setupPhotoServer(PhotoServer server, String user_agent) {
    String res = MediaPlayer.getPlayer(user_agent).detectResolution();
    try {
      int ind = res.indexOf("x");
      if (ind > 0) {
        server.setOrigMaxWidth(Integer.parseInt(res.substring(0, ind)));
        server.setOrigMaxHeight(Integer.parseInt(res.substring(ind + 1)));
      }
    }
    catch (Exception x) {
      x.printStackTrace();
    }
  }

  /**
   * Reads the number after "counter=", ending at the next '&', so both "play?counter=3" and
   * "play?counter=3&x=1" give 3. Null, empty or unmatched input, or "counter=" at index 0, gives
   * 0; a non-numeric value throws.
   */
  private static int getCurrent(String furl) {
    if (furl != null && !furl.equals("")) {
      int ind = furl.indexOf("counter=");
      if (ind > 0) {
        int ind2 = furl.indexOf('&', ind + 8);
        return Integer.parseInt(ind2 < 0 ? furl.substring(ind + 8) : furl.substring(ind + 8, ind2));
      }
    }
    return 0;
  }

  private static String detectResolution(String user_agent) {
    return MediaPlayer.getPlayer(user_agent).getResolution();
  }

  // Character widths in pixels per font size, indexed by character code minus 32.
  private int[] getPixels(int fontsize) {

    int[] pixels1 = {
        7, 4, 7, 10, 11, 15, 14, 4, 6, 6, 7, 12, 4, 8, 4, 7, 11, 7, 11, 11, 11, 11, 11, 11, 11, 11, 4,
        4, 12, 12, 12, 11, 19, 15, 12, 14, 13, 13, 13, 14, 14, 4, 10, 13, 11, 16, 14, 15, 13, 15, 14, 12, 14,
        13, 15, 20, 16, 14, 14, 6, 7, 6, 9, 12, 6, 11, 11, 11, 11, 11, 6, 11, 11, 4, 5, 10, 4, 16, 11, 11, 11,
        11, 7, 9, 6, 11, 11, 16, 12, 11, 11, 7, 4, 7, 11, 6, 11, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
        4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 4, 10, 11, 11, 12, 4, 10, 8, 15, 8, 9, 11, 8, 15, 12, 7,
        10, 7, 7, 6, 10, 10, 4, 7, 6, 8, 9, 14, 14, 14, 11, 15, 15, 15, 15, 15, 15, 20, 14, 13, 13, 13, 13, 6,
        6, 6, 8, 14, 14, 15, 15, 15, 15, 15, 12, 15, 13, 13, 13, 13, 14, 13, 11, 11, 11, 11, 11, 11, 11, 17, 11,
        11, 11, 11, 11, 6, 6, 6, 6, 11, 11, 11, 11, 11, 11, 11, 12, 11, 11, 11, 11, 11, 11, 11, 11
    };
    int[] pixels2 = {
        8, 4, 8, 13, 13, 22, 16, 4, 7, 7, 9, 12, 4, 8, 4, 9, 13, 8, 13, 13, 13, 13, 13, 13, 13, 13, 4,
        4, 14, 14, 14, 12, 24, 17, 15, 18, 16, 15, 15, 18, 15, 4, 12, 16, 13, 18, 16, 19, 16, 19, 17, 16, 18,
        15, 17, 24, 19, 18, 16, 6, 9, 6, 11, 15, 8, 14, 13, 13, 13, 14, 8, 13, 11, 4, 6, 12, 4, 18, 11, 14, 13,
        13, 8, 12, 8, 11, 13, 20, 13, 13, 13, 8, 4, 8, 13, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
        4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 4, 13, 13, 13, 14, 4, 13, 8, 18, 9, 11, 13, 8, 18, 15,
        8, 14, 8, 8, 8, 12, 12, 4, 7, 6, 9, 11, 18, 18, 18, 12, 17, 17, 17, 17, 17, 17, 25, 18, 15, 15, 15, 15,
        7, 7, 8, 8, 18, 16, 19, 19, 19, 19, 19, 12, 19, 15, 15, 15, 15, 18, 15, 14, 14, 14, 14, 14, 14, 14, 21,
        13, 14, 14, 14, 14, 7, 7, 8, 8, 14, 11, 14, 14, 14, 14, 14, 14, 14, 11, 11, 11, 11, 13, 13, 13
    };
    int[] pixels3 = {
        11, 5, 11, 18, 18, 26, 22, 5, 9, 9, 12, 19, 5, 10, 5, 11, 16, 8, 18, 18, 18, 18, 17, 18, 18,
        17, 5, 5, 18, 19, 18, 17, 30, 23, 19, 23, 21, 19, 19, 23, 20, 5, 15, 21, 17, 23, 21, 24, 19, 24, 20, 21,
        21, 20, 23, 32, 22, 23, 21, 8, 11, 8, 15, 20, 9, 19, 17, 17, 17, 17, 11, 17, 16, 5, 7, 16, 5, 25, 16,
        18, 17, 17, 11, 16, 11, 16, 17, 25, 17, 17, 16, 12, 5, 12, 18, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
        7, 7, 7, 7, 5, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 11, 5, 16, 18, 14, 18, 5, 16, 10, 24, 11, 17,
        18, 10, 24, 18, 11, 19, 10, 10, 9, 18, 16, 5, 9, 6, 10, 17, 21, 21, 22, 17, 23, 23, 23, 23, 23, 23, 32,
        23, 19, 19, 19, 19, 9, 8, 9, 9, 23, 21, 24, 24, 24, 24, 24, 19, 26, 20, 20, 20, 20, 23, 19, 18, 19, 19,
        19, 19, 19, 19, 29, 17, 17, 17, 17, 17, 8, 8, 9, 9, 18, 16, 18, 18, 18, 18, 18, 19, 18, 16, 16, 16, 16,
        17, 17, 17
    };

    // Sizes 3 and 2 select their own tables; any other size uses the first.
    int[] pixels = pixels1;
    int selected_fonts = fontsize;
    if (selected_fonts == 3) {
      pixels = pixels3;
    }
    else if (selected_fonts == 2) {
      pixels = pixels2;
    }

    return pixels;
  }

  /**
   * Returns the prefix of s that fits into limit pixels. Characters 32 to 127 are measured with
   * the font size's table, plus a bold allowance of 2 for a space and 1 otherwise, and any other
   * character counts as max_pixel wide.
   */
  private String truncate(String s, int limit, boolean bold, int fontsize) {
    int max_pixel=20;
    if (fontsize==3) max_pixel=30;
    else if (fontsize==2) max_pixel=24;

    int[] pixels = getPixels(fontsize);
    // Null, or a string no longer than limit / max_pixel characters, skips measuring; with limit
    // 240 and font size 2 that is 10 characters.
    if (s != null && s.length() > (limit / max_pixel)) {
      char[] bb = s.toCharArray();
      int len = 0;
      int size = s.length();
      StringBuffer sb = new StringBuffer(size);
      for (int k = 0; k < size; k++) {
        int code = bb[k];
        if (code >= 32 && code <= 127) {
          int pixel = pixels[code - 32];
          if (bold) {
            pixel += (code == 32 ? 2 : 1);
          }
          // A printable character that would overflow ends the scan, so nothing after it is kept.
          if (limit - len < pixel || len >= limit) {
            break;
          }
          len += pixel;
          sb.append(bb[k]);
        }
        else {
      	  // Other characters that do not fit are skipped rather than ending the scan. With font
      	  // size 3 and limit 70, two use 60 pixels and a third is skipped, and a following
      	  // printable character can still be kept if it fits in the 10 pixels left.
      	  if(limit-len>=max_pixel){
  		   	  len+=max_pixel;
  		   	  sb.append(bb[k]);
			}
        }
      }
      return sb.toString();
    }
    return s;
  }

  /**
   * Names library.jsp as a dependency so the container can recompile this page when that file
   * changes.
   */
  private static List _jspx_dependants = new ArrayList(1);
  static {
    _jspx_dependants.add("/library.jsp");
  }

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
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n");
      out.write('\n');
      Portal portal = null;
      // Synchronizing on the servlet context makes concurrent first requests share one Portal
      // instead of each storing its own.
      synchronized (application) {
        portal = (Portal) _jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE);
        if (portal == null) {
          portal = new Portal();
          _jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
        }
      }
      out.write('\n');
      out.write('\n');

      MediaPlayer player = MediaPlayer.getPlayer(request.getHeader("User-Agent"));
      // A list set by the including page takes precedence; the "list" parameter is consulted only
      // when that attribute is absent.
      List videos=(List)request.getAttribute("videos");
      // asked for by a row of video.jsp: the videos of the folder named by "list"
      String list = request.getParameter("list");
      VideoCategory cat = videos == null && list != null ? VideoServer.getInstance().getVideoCategory(list) : null;
      // An unknown category name leaves videos null, so no entries are written.
      if (cat != null)
        videos = cat.getSortedVideos();
      if (videos!= null) {
        int size = videos.size();
        // At most 5000 entries are played, counted from the start of the list.
        int max=size>5000 ? 5000: size;
        // A counter of 0, a negative counter or a missing FURL plays from the first video; a
        // non-numeric counter fails the page.
        int current=getCurrent(request.getParameter("FURL"));
        String server=portal.getServer();
        // Any value of the videostream init parameter, even an empty one, enables direct paths.
        boolean vstream = application.getInitParameter("videostream") != null;
        // Play from the current position to the end, then wrap around to the start.
        if (current > 0) {
          // When current is at or past max, this loop writes nothing and the pass below plays the
          // whole list from the start.
          for (int i = current; i < max; i++) {
            Video video = (Video) videos.get(i);
            // When streaming is on, a non-shortcut video is served as the server plus "/" plus its
            // path. Otherwise it goes through playvideo.jsp; for example, id 12 with extension mp4
            // gives /action/playvideo.jsp?id=12&ext=.mp4.
            out.print(player.playVideo(video.getTitle(),server+(vstream&&!video.isShortcut()?"/"+video.getPath():"/action/playvideo.jsp?id=" + video.getId() + "&ext=." + video.getExtension()), 0, 0));
          }
          // The wrap-around pass stops before current, and never beyond the list, so each video
          // appears once. For example, with 10 videos and current 4, the order is 4 to 9, then 0 to 3.
          max=Math.min(current, max);
        }
        for (int i = 0; i < max; i++) {
          Video video = (Video) videos.get(i);
          out.print(player.playVideo(video.getTitle(),server+(vstream&&!video.isShortcut()?"/"+video.getPath():"/action/playvideo.jsp?id=" + video.getId() + "&ext=." + video.getExtension()), 0, 0));
        }
      }
    } catch (Throwable t) {
      // Except for SkipPageException, buffered output is cleared and the error is passed to the
      // page context's handler.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context after either success or failure.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
