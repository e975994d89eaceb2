/*
 * Builds a servlet that writes only blank lines to the response and does its real work by leaving
 * request attributes for later handling. It picks a photo category from the request and chooses
 * one of three results: a "message" page when the category is empty, an album listing of its
 * sub-categories, or a slice of up to 30 of its photos. A single Portal is kept in application
 * scope, and the shared PhotoServer is capped to the client's screen resolution before the
 * category is looked up. The music playlist and the paging string are worked out for either
 * listing. Album titles are cut to a pixel width by truncate, which adds up per-character widths
 * from tables chosen by font size.
 */
package cyranex.myihome.application.photo.action;

import java.io.IOException;
import java.net.URLEncoder;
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
import cyranex.music.MusicCategory;
import cyranex.music.MusicServer;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoServer;
import cyranex.portal.Portal;
import cyranex.portal.Template;
import cyranex.portal.Theme;

/**
 *  Usage
 *
 *  /showpage.jsp
 *  /showpage.jsp?list=photos
 *  /showpage.jsp?list=photos&start=0
 */
public final class showpage_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Caps the server's original-size limits to the client's resolution. A result such as "1024x768"
   * is split at the first 'x' into width 1024 and height 768. With no 'x', or an 'x' in first
   * place, nothing is set, and a parse failure is printed and ignored.
   */
  private static void setupPhotoServer(PhotoServer server, String agent) {
    String res = MediaPlayer.getPlayer(agent).detectResolution();
     try {
      int ind = res.indexOf("x");
      if (ind > 0) {
        server.setOrigMaxWidth(Integer.parseInt(res.substring(0, ind)));
        server.setOrigMaxHeight(Integer.parseInt(res.substring(ind + 1)));
      }
    } catch (Exception x) { x.printStackTrace(); }
  }

  /**
   * Returns the number after "counter=" in a query-like string, or 0 when it is absent. For
   * example, "a=1&counter=5&b=2" yields 5, with the value ending at the next '&' or at the end of
   * the string.
   */
  private static int getCurrent(String url) {
    if (url == null || url.equals(""))
      return 0;
    int ind = url.indexOf("counter=");
	// The test is ind > 0, so "counter=" at the very start of the string is not matched and 0 is
	// returned.
	if (ind > 0) {
	  // The offset 8 is the length of "counter=", which skips past the key to the start of the
	  // value.
	  int ind2 = url.indexOf('&', ind + 8);
	  return Integer.parseInt((ind2 < 0) ? url.substring(ind + 8) : url.substring(ind + 8, ind2));
	}
    return 0;
  }

  /**
   * Asks the player matched to the User-Agent string for its resolution, without touching any
   * server.
   */
  private static String detectResolution(String agent) {
    return (MediaPlayer.getPlayer(agent).getResolution());
  }

  // character widths in pixels, indexed by (char code - 32)
  private int[] getPixels(int size) {
    int[] pixels1 = {
       7,  4,    7,  10,  11,  15,  14,   4,    6,   6,    7, 12,    4,  8,    4,   7,
       11, 7,    11, 11,  11,  11,  11,  11,   11,  11,    4,  4,   12, 12,   12,  11,
       19, 15,   12, 14,  13,  13,  13,  14,   14,   4,   10, 13,   11, 16,   14,  15,
       13, 15,   14, 12,  14,  13,  15,  20,   16,  14,   14,  6,    7,  6,    9,  12,
       6,  11,   11, 11,  11,  11,   6,  11,   11,   4,    5, 10,    4, 16,   11,  11,
       11, 11,    7,  9,   6,  11,   11, 16,   12,  11,   11, 7,    4,  7,   11,   6,
       11,  6,    6,  6,   6,   6,    6,  6,    6,   6,    6,  6,    6,  6,    6,   6,
       6,   4,    4,  6,   6,   6,    6,  6,    6,   6,    6,  6,    6,  6,    6,   6,
       7,   4,   10, 11,  11,  12,    4, 10,    8,  15,    8,  9,   11,  8,   15,  12,
       7,  10,    7,  7,   6,  10,   10,  4,    7,   6,    8,  9,   14, 14,   14,  11,
       15, 15,   15, 15,  15,  15,   20, 14,   13,  13,   13, 13,    6,  6,    6,   8,
       14, 14,   15, 15,  15,  15,   15, 12,   15,  13,   13, 13,   13, 14,   13,  11,
       11, 11,   11, 11,  11,  11,   17, 11,   11,  11,   11, 11,    6,  6,    6,   6,
       11, 11,   11, 11,  11,  11,   11, 12,   11,  11,   11, 11,   11, 11,   11,  11,
      };

    int[] pixels2 = {
       8,    4,    8, 13,   13, 22,  16,   4,   7,    7,   9, 12,   4,  8,    4,   9,
       13,  8,    13, 13,   13, 13,  13,  13,  13,   13,   4,  4,  14, 14,   14,  12,
       24, 17,    15, 18,   16, 15,  15,  18,  15,    4,  12, 16,  13, 18,   16,  19,
       16, 19,    17, 16,   18, 15,  17,  24,  19,   18,  16,  6,   9,  6,   11,  15,
       8,  14,    13, 13,   13, 14,   8,  13,  11,    4,   6, 12,   4, 18,   11,  14,
       13, 13,     8, 12,    8, 11,  13,  20,  13,   13,  13,  8,   4,  8,   13,   6,
       6,    6,    6,  6,    6,  6,    6,   6,   6,    6,    6,  6,   6,  6,    6,   6,
       6,    4,    4,  6,    6,  6,    6,   6,   6,    6,    6,  6,   6,  6,    6,   6,
       8,    4,   13, 13,   13, 14,    4,  13,   8,  18,    9, 11,  13,  8,   18,  15,
       8,   14,    8,  8,    8, 12,   12,   4,   7,   6,    9, 11,  18,  18,   18,  12,
       17,  17,  17,  17,   17, 17,   25, 18,  15,  15,   15, 15,    7,  7,    8,   8,
       18,  16,  19,  19,  19, 19,   19, 12,  19,  15,   15, 15,   15,  18,  15,   14,
       14,  14,  14,  14,  14,  14,  21, 13,  14,  14,   14, 14,    7,  7,    8,   8,
       14,  11,  14,  14,  14, 14,   14,  14,  14,  11,   11,  11,  11, 13,   13,  13,
      };

    int[] pixels3 = {
      11,   5,   11,  18,   18,  26,   22,   5,   9,    9,  12,  19,   5,  10,   5,  11,
      16,   8,   18,  18,   18,  18,   17,  18,   18,   17,   5,   5,  18,  19,  18,  17,
      30,  23,   19,  23,   21,  19,   19,  23,   20,    5,  15,  21,  17,  23,  21,  24,
      19,  24,   20,  21,   21,  20,   23,  32,   22,   23,  21,   8,  11,   8,  15,  20,
      9,   19,   17,  17,   17,  17,   11,  17,   16,    5,   7,  16,   5,  25,  16,  18,
      17,  17,   11,  16,   11,  16,   17,  25,   17,   17,  16,  12,   5,  12,  18,   7,
      7,    7,    7,   7,    7,   7,    7,   7,    7,    7,   7,   7,   7,   7,    7,   7,
      7,    5,    5,   7,    7,   7,    7,   7,    7,    7,   7,   7,   7,   7,    7,   7,
      11,   5,   16,  18,   14,  18,    5,  16,   10,   24,  11,  17,  18,  10,   24,  18,
      11,  19,   10,  10,    9,  18,   16,   5,    9,    6,  10,  17,  21,  21,   22,  17,
      23,  23,   23,  23,   23,  23,   32,  23,   19,   19,  19,  19,   9,   8,    9,   9,
      23,  21,   24,  24,   24,  24,   24,  19,   26,   20,  20,  20,  20,  23,   19,  18,
      19,  19,   19,  19,   19,  19,   29,  17,   17,   17,  17,  17,   8,   8,    9,   9,
      18,  16,   18,  18,   18,  18,   18,  19,   18,   16,  16,  16,  16,  17,   17,  17,
      };

    int[] pixels;

    // Any size other than 2 or 3 falls back to the smallest table, including 0 and negative
    // values. All three tables are rebuilt on every call.
    if (size == 3)
      pixels = pixels3;
    else if (size == 2)
      pixels = pixels2;
    else
      pixels = pixels1;

    return (pixels);
  }

  /**
   * Keeps the longest prefix of text whose summed pixel width stays within width. Bold adds 2 px
   * to a space and 1 px to every other tabled character.
   */
  private String truncate(String text, int width, boolean bold, int fontsize) {
    int maxpixel;
    // Widest expected char per font size, charged for chars outside the tables.
    if (fontsize == 3)
      maxpixel = 30;
    else if (fontsize == 2)
      maxpixel = 24;
    else
      maxpixel = 20;

    int[] pixels = getPixels(fontsize);

    // Every text is measured, since a glyph may be wider than maxpixel ("W" is 32 at size 3). A
    // null text is returned as null.
    if (text == null)
      return (text);

    char[] bb = text.toCharArray();
    int code, len = 0;
    int size = text.length();
    StringBuffer sb = new StringBuffer(size);
    for (int k = 0; k < size; k++) {
      code = bb[k];
      if (code >= 32 && code - 32 < pixels.length) {
        // Index is code-32, so code 255 maps to entry 223; every table covers codes 32 through 255
        // (224 entries).
        int pixel = pixels[code-32];
        if (bold)
          pixel += ((code == 32) ? 2 : 1);
        // Stops before the first character that would overflow, so the result never exceeds width.
        // For example, with width 20 and len 15, a 6 px glyph ends the loop, while a 5 px glyph
        // fits exactly.
        if (width - len < pixel || len >= width)
          break;
        len += pixel;
        sb.append(bb[k]);
      } else { // use maxpixel instead, stop at the char if it does not fit
        // Chars outside 32..255 are charged maxpixel each; the first that does not fit ends the
        // loop, as a printable char does.
        if (width - len >= maxpixel) {
          len += maxpixel;
          sb.append(bb[k]);
        } else
          break;
      }
    }
    return (sb.toString());
  }

  /**
   * Holds the page's include dependencies, which getDependants hands to the JSP runtime.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(1);
    _jspx_dependants.add("/library.jsp");
  }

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
      // Creates the page context with a session, an 8192-byte buffer and autoflush enabled. The
      // buffer is what the catch block clears on error.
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
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write('\n');

  Portal portal = null;
  // Locks on the servlet context so concurrent first requests create and store only one Portal.
  synchronized (application) {
    portal = (Portal) _jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE);
    if (portal == null){
      portal = new Portal();
      _jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
    }
  }

      out.write('\n');
      out.write('\n');

  MusicServer musicServer = MusicServer.getInstance();
  PhotoServer photoServer = PhotoServer.getInstance();
  // Limits the photo server's max width and height to the client's screen resolution.
  setupPhotoServer(photoServer, request.getHeader("User-Agent"));

  // The theme must already be set as a request attribute. Both listing branches call it directly.
  Theme theme = (Theme) request.getAttribute("theme");

  // get parameters
  String list = request.getParameter("list");
  // A request parameter takes precedence over an attribute of the same name left by a forwarding
  // page. "main" is used when both are absent.
  if (list == null)
    list = (String) request.getAttribute("list");
  if (list == null)
    list = "main";

  PhotoCategory pcat, cat = photoServer.getPhotoCategory(list);
  String plist, parent;

  // An unknown category ends the request with no attributes set.
  if (cat == null)
    return;

  pcat = cat.getPhotoCategoryParent();

  // if the list contains photoAlbums, then show the albums
  java.util.List plists = list.equals("main") ? cat.getPhotoCategories() : cat.getSortedPhotoCategories();
  java.util.List cphotos = cat.getSortedPhotos();

  // no sub-categories and no photos
  if ((plists == null || plists.size() == 0) && (cphotos == null || cphotos.size() == 0)) {
    // display empty page
    request.setAttribute("page", "message");
    if (cat != null)
      request.setAttribute("cat", cat);
    return;
  }

  // get the associated playlist
  if (Portal.getOS().indexOf("mac") != -1) {
    String bgmusic = photoServer.getBackgroundMusic(list);
    if (bgmusic == null || bgmusic.length() == 0) {
      String playlist = photoServer.getPlayList(list);
      if (playlist == null || playlist.equals(""))
        plist = "mute";
      else {
        MusicCategory mcat = musicServer.getMusicCategory(playlist);
        if (mcat == null || mcat.getMusics().size() == 0)
          plist = "mute";
        else
          plist = "/perform?application=photo&action=playlist&list=" + URLEncoder.encode(list);
      }
    } else {
      plist = musicServer.getPath() + "/" + bgmusic;
    }
  } else {
    String playlist = photoServer.getPlayList(list);
    if (playlist == null || playlist.equals(""))
      plist = "mute";
    else {
      MusicCategory mcat = musicServer.getMusicCategory(playlist);
      if (mcat == null || mcat.getMusics().size() == 0)
        plist = "mute";
      else
        plist = "/perform?application=photo&action=playlist&list=" + URLEncoder.encode(list);
    }
  }

  // A top-level category has no parent, and it selects the "main" menu instead of the "photo"
  // menu.
  parent = pcat == null ? null : pcat.getName();
  request.setAttribute("parent", parent);
  request.setAttribute("menu", parent == null ? "main" : "photo");

  String str = request.getParameter("start");
  // With no start parameter, paging begins at 0. A non-numeric value throws, and the exception is
  // handled by the catch block below.
  int start = str == null ? 0 : Integer.parseInt(str);

  // Sub-albums are shown unless the category is flagged to show photos only, in which case its own
  // photos are listed instead.
  if (plists != null && plists.size() != 0 && !cat.isShowPhotoOnly()) {
    // show the albums
    Template temp = theme.getTemplate("photoalbums.html");
    // With a "photoalbums.html" template, the page uses it and its <frame> section. Without one,
    // the plain "albumlist" page is chosen.
    if (temp != null) {
      request.setAttribute("page", "albums");
      request.setAttribute("albumsTemp", (Object) temp);
      request.setAttribute("frameTemp", (Object) temp.getString("<frame>", "</frame>"));
    } else
      request.setAttribute("page", "albumlist");

    request.setAttribute("list", list == null ? "main" : list);
    request.setAttribute("plist", plist);
    request.setAttribute("plists", plists);
    // Gives the paging string. For example, start 0, five albums and plist "mute" give
    // "start=0&size=5&url=mute".
    request.setAttribute("param",
                "start=" + start + "&size=" + (plists == null ? 0 : plists.size()) + "&url=" + URLEncoder.encode(plist));

  } else {
    // show the photos
    // get 30 pictures from the start
    int pssize = cphotos == null ? 0 : cphotos.size();
    // Sets up a window of 30 photos that is cut off at the list size. For example, with start 30
    // and 45 photos, end becomes 60 and the slice is photos 30 to 44, which is 15 photos.
    int end  = start+30;
    Template temp = theme.getTemplate("photoalbum.html"); // album template

  // The album width comes from the theme's photo settings, and the general textWidth is used when
  // that is missing.
  String awidth = (String) theme.getAttribute("photo", "albumWidth");
    
    // We are show photos now.
    request.setAttribute("list", list == null ? "photos" : list);
    request.setAttribute("photos", cphotos == null ? null : 
      cphotos.subList(start, end > pssize ? pssize : end));
    request.setAttribute("page", "album");
    request.setAttribute("param",
                "start=" + start + "&size=" + (cphotos == null ? 0 : cphotos.size()) + "&url=" + URLEncoder.encode(plist));
    // Replaces [title] in the album template with the category title, which is cut to the album
    // width in bold at the theme's font size.
    request.setAttribute("albumTemp", 
       temp.replace("[title]", truncate(cat.getTitle(), 
       Integer.parseInt(awidth == null ? (String) theme.getAttribute("textWidth") : awidth),  // at least use text Width
       true,
       Integer.parseInt((String) theme.getAttribute("fontSize")))));
    request.setAttribute("frameTemp", (Object) temp.getString("<frame>", "</frame>"));
  }

    } catch (Throwable t) {
      // SkipPageException ends the page quietly. Any other error discards the buffered output and
      // is handed to the page context's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context on every exit, including the early returns above.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
