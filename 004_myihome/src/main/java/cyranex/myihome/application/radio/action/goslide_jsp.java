/*
 * Writes the markup for a background slideshow into the response, one player.showPhoto call per
 * image. The shared Portal and IradioServer are taken from application scope and created on first
 * use. The theme comes from a request attribute that must be set before this page runs. When the
 * radio server has no background album ID, the theme images slide1.jpg to slide8.jpg are shown.
 * Otherwise the photo server is sized to the client's detected resolution, and the album's sorted
 * photos are sent through playphoto.jsp, optionally after a theme cover image.
 */
package cyranex.myihome.application.radio.action;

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

import cyranex.iradio.IradioServer;
import cyranex.media.MediaPlayer;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoServer;
import cyranex.portal.Portal;
import cyranex.portal.Theme;

public final class goslide_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Parses a resolution of the form WIDTHxHEIGHT, so "800x600" sets a maximum width of 800 and a
   * maximum height of 600 on the shared photo server. With no "x", or one at index 0, nothing
   * changes. A non-numeric part is printed and ignored, but a width parsed before a failing height
   * stays set.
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
   * Returns the integer after "counter=" up to the next '&' or the end, so "/x?a=1&counter=7&b=2"
   * gives 7. Null, empty or unmatched input, or a match at index 0, gives 0; non-digits throw
   * NumberFormatException to the caller.
   */
  private static int getCurrent(String furl) {
    if (furl != null && !furl.equals("")) {
      int ind = furl.indexOf("counter=");
      if (ind > 0) {
        // Adding 8 skips the eight characters of "counter=".
        int ind2 = furl.indexOf('&', ind + 8);
        return Integer.parseInt(ind2 < 0 ? furl.substring(ind + 8) : furl.substring(ind + 8, ind2));
      }
    }
    return 0;
  }

  /**
   * Asks the player for its configured resolution, whereas setupPhotoServer uses the player's
   * detected one.
   */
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

    // Font sizes 3 and 2 pick their own table; any other value, including 0 or a negative one,
    // falls back to the first.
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
   * Cuts s to the prefix whose estimated pixel width fits within limit. Characters 32 to 127 are
   * measured with getPixels, and every other character counts as a flat max_pixel of 20, 24 or 30
   * by font size.
   */
  private String truncate(String s, int limit, boolean bold, int fontsize) {
    int max_pixel=20;
    if (fontsize==3) max_pixel=30;
    else if (fontsize==2) max_pixel=24;

    int[] pixels = getPixels(fontsize);
    // Null, or a string of at most limit / max_pixel characters, is returned unchanged; with limit
    // 200 and font size 1 that means up to 10 characters.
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
            // Bold text is estimated one pixel wider per glyph and two pixels wider per space.
            pixel += (code == 32 ? 2 : 1);
          }
          // The first printable character that does not fit ends the result, so nothing after it
          // is kept.
          if (limit - len < pixel || len >= limit) {
            break;
          }
          len += pixel;
          sb.append(bb[k]);
        }
        else {
      	  // Other characters do not stop the loop: one that does not fit is dropped, and later
      	  // narrower ones may still be added. With font size 2 and limit 50, two such characters
      	  // use 48 pixels, and a third is dropped because only 2 pixels remain.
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
   * Lists the included library.jsp so the container can recompile this page when that file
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
      // Locking the servlet context keeps two concurrent first requests from each storing a
      // Portal, and later requests reuse the stored one; the radio server below follows the same
      // pattern.
      synchronized (application) {
        portal = (Portal) _jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE);
        if (portal == null) {
          portal = new Portal();
          _jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
        }
      }
      out.write('\n');
      IradioServer radioServer = null;
      synchronized (application) {
        radioServer = (IradioServer) _jspx_page_context.getAttribute("radioServer", PageContext.APPLICATION_SCOPE);
        if (radioServer == null) {
          radioServer = new IradioServer();
          _jspx_page_context.setAttribute("radioServer", radioServer, PageContext.APPLICATION_SCOPE);
        }
      }
      out.write('\n');
      out.write('\n');
      PhotoServer photoServer = PhotoServer.getInstance();
      String user_agent = request.getHeader("User-Agent");
      MediaPlayer player = MediaPlayer.getPlayer(user_agent);
      // A missing theme attribute makes the url line throw, which ends in the error handling
      // below.
      Theme theme = (Theme)request.getAttribute("theme");
      String photolist=radioServer.getBackgroundAlbumID();
      String url = portal.getServerPath()+"/theme/"+theme.getName()+"/slide/slide";
      if (photolist == null || photolist.equals("")) {
        for(int i=1;i<9;i++) {
  	      out.print(player.showPhoto(url+i+".jpg",5,1));
        }
      }
      else {
        // Applies this client's size limits to the shared photo server before the album is
        // fetched.
        setupPhotoServer(photoServer, user_agent);
        PhotoCategory cat = photoServer.getPhotoCategory(photolist);
        // An unknown album ID gives a null category, so size below is 0 and no photos are written.
        List slides = cat==null ? null: cat.getSortedPhotos();
        String photoCover=(String)theme.getAttribute("photo","cover");
        if(photoCover!=null && photoCover.equals("true")) {
      	  // The cover uses the theme path still held in url, for example .../slide/slide-en.jpg
      	  // for language "en". A missing language attribute yields "-null.jpg".
      	  out.print(player.showPhoto(url+"-"+application.getAttribute("language")+".jpg",5,1));
        }
        // This is reassigned only after the cover, because the cover still needs the theme path.
        url=portal.getServer()+"/action/playphoto.jsp?file=";
        int size = slides == null ? 0 : slides.size();
        // At most 5000 photos are written, whatever the album size.
        int max=size>5000 ? 5000: size;
        for (int i = 0; i < max; i++) {
  	      // The path is URL-encoded as UTF-8 so that spaces, '&' and non-ASCII characters survive
  	      // as a single file parameter; a space becomes '+'.
  	      out.print(player.showPhoto(url+java.net.URLEncoder.encode(((Photo)slides.get(i)).getPath(), "UTF-8"),5,1));
        }
      }
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. Any other error discards the buffered, unflushed
      // output and goes to the container's page error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Returns the page context to the factory whether or not rendering failed.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
