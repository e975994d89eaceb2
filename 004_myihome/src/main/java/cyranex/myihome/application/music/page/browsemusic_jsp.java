/*
 * Writes the rows of one listing page as markup built from the row template in the request's
 * "listTemp" attribute. This page links folder and playlist rows to the sync action, and
 * artist_jsp reuses the same static writer with its own link prefix. The writer takes its range
 * from the start, size and key parameters and the pageSize attribute. It takes its rows from the
 * mlists and musics attributes, which must hold the window that range describes.
 */
package cyranex.myihome.application.music.page;

import java.io.IOException;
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

import cyranex.media.MediaPlayer;
import cyranex.music.Artist;
import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.portal.Template;

//
// browsemusic.jsp - one page of a music folder or of an album as the theme's <listing> rows: the
// folders and playlists "mlists" (leading to sync), then the tracks "musics" (leading to
// playsong, with the music slideshow goslide beside them).
//
public final class browsemusic_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.List _jspx_dependants;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Reads a numeric parameter or attribute. A missing or non-numeric value gives 0, so a page
   * without pageSize writes no rows.
   */
  private static int number(String value) {
    try {
      return Integer.parseInt(value);
    } catch (Exception x) {
      return 0;
    }
  }

  /**
   * Writes the rows i from the parameter start up to the request's pageSize and the parameter
   * size, as album.jsp does: below mlsize the folder, playlist or artist mlists[i], linked to link
   * followed by its id, then the track musics[i - max(mlsize, start)]. The row numbered as the
   * parameter key (else the first) is named start, the last end, the last of the list eof.
   */
  static void listing(PageContext pageContext, String link, String icon) throws IOException {
    HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
    HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
    JspWriter out = pageContext.getOut();
    String action = (String) request.getAttribute("action");
    int start = number(request.getParameter("start"));
    int size = number(request.getParameter("size"));
    int key = number(request.getParameter("key"));
    // Example: start 20, pageSize 10 and size 25 give end 25, so rows 20 to 24 are written. The
    // loop never passes size, even when the lists are longer.
    int end = Math.min(start + number((String) request.getAttribute("pageSize")), size);
    Integer mlsize = (Integer) request.getAttribute("mlsize");
    int ml = mlsize == null ? 0 : mlsize.intValue();
    // mlists is indexed by the row number itself, while musics is already cut to the page as
    // sync_jsp.showMusics cuts it, so its first element is row max(ml, start). Example: ml 3 and
    // start 20 give mpos 20, so row 20 reads musics[0], which is track 17 of the folder.
    int mpos = Math.max(ml, start);
    List mlists = (List) request.getAttribute("mlists");
    List musics = (List) request.getAttribute("musics");

    for (int i = start; i < end; i++) {
      String url, text, rowIcon = icon, info = "", style = "bold", media = "";
      if (i < ml) {
        Object item = mlists.get(i);
        if (item instanceof MusicCategory) {
          MusicCategory cat = (MusicCategory) item;
          url = link + URLEncoder.encode(cat.getName(), "UTF-8");
          text = cat.getTitle();
          // A playlist category gets the "playlist" icon; a folder keeps the caller's icon.
          rowIcon = cat.isPlaylist() ? "playlist" : icon;
        } else {
          url = link + URLEncoder.encode(((Artist) item).getId(), "UTF-8");
          text = ((Artist) item).getName();
        }
      } else {
        Music music = (Music) musics.get(i - mpos);
        text = music.getTitle();
        info = music.getArtist();
        style = "text";
        // A pls track becomes a radio row linked straight to playmusic.jsp with its extension. Any
        // other track goes through the playsong action, with its index as counter.
        if (music.getExtension().equalsIgnoreCase("pls")) {
          rowIcon = "radio";
          url = "/action/playmusic.jsp?id=" + URLEncoder.encode(music.getId(), "UTF-8") + "&ext=." + music.getExtension();
        } else {
          rowIcon = "song";
          url = action + "playsong&id=" + URLEncoder.encode(music.getId(), "UTF-8") + "&counter=" + music.getIndex();
        }
        // Only track rows carry the pod attribute, which points at the goslide slideshow of the
        // main list.
        media = " pod=\"2,1," + response.encodeURL(action + "goslide&list=main") + "\"";
      }
      // Any value of the textReverse init parameter, even an empty one, turns reversal on.
      if (pageContext.getServletContext().getInitParameter("textReverse") != null)
        text = MediaPlayer.reverse(text);

      int number = i + 1;
      // Example with start 20, pageSize 10, size 25 and no key: row 21 is named start, and row 25
      // is named eof but not end because it is the last of the list. A one-row list whose only row
      // is the start gets neither end nor eof.
      String lattr = (number == key || (number == start + 1 && key == 0) ? "name=start" : "")
          + " " + (number == end && size != number ? "name=end" : "")
          + " " + (size == number && number != start + 1 ? "name=eof" : "") + media;
      Template row = new Template((String) request.getAttribute("listTemp"));
      // Folder, playlist and artist rows have empty info, so the template's info block is removed
      // for them.
      if (info.length() == 0)
        row.remove("<info>", "</info>");
      // Title and artist pass through escapeXml and the URL through encodeURL, and the row number
      // also serves as the link's tvid.
      out.print(row.replaceAll("[info]", Functions.escapeXml(info))
          .replaceAll("[number]", String.valueOf(number))
          .replaceAll("[icon]", rowIcon)
          .replaceAll("<list>", "<a href=\"" + response.encodeURL(url) + "\" tvid=\"" + number + "\" style=\"width:"
              + request.getAttribute("textWidth") + "\" " + lattr + "><font class=\"" + style + "\">"
              + Functions.escapeXml(text) + "</font></a>")
          .replaceAll("<more>", ""));
    }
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

  // Each folder or playlist row's encoded name is appended after "list=", giving the sync link
  // that opens that category.
  listing(pageContext, request.getAttribute("action") + "sync&list=", "folder");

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
