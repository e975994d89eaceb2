package cyranex.myihome.application.music.action;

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

import cyranex.music.MusicCategory;
import cyranex.music.MusicServer;

//
// sync.jsp - the music application's first action: while the library scan runs, the message
// page "syncing"; else the list "list": "genre", "artist" or "album" shows all genres, artists or
// albums on the page "list" (each leading to browse), any other list (default "main", the music
// folder) the folder's sub-folders and playlists, then its tracks, on the page "browsemusic".
//
public final class sync_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.List _jspx_dependants;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Shows 20 entries of lists from start on the page "list", each leading to browse the entry's
   * type: the artists of a genre, the albums of an artist, the tracks of an album.
   */
  static void showList(HttpServletRequest request, String list, List lists, int start) {
    int size = lists.size();
    request.setAttribute("lists", lists.subList(Math.min(start, size), Math.min(start + 20, size)));
    request.setAttribute("list", list);
    request.setAttribute("type", list.equals("genre") ? "artist" : (list.equals("artist") ? "album" : "music"));
    request.setAttribute("menu", size == 0 ? "empty" : "music");
    request.setAttribute("page", "list");
    request.setAttribute("param", "start=" + start + "&size=" + size);
  }

  /**
   * Shows the entries mlists (folders and playlists) and then the tracks musics on the page
   * "browsemusic", from start on; the session keeps the tracks for playsong.
   */
  static void showMusics(HttpServletRequest request, String list, List mlists, List musics, int start) {
    int mlsize = mlists == null ? 0 : mlists.size();
    int msize = musics.size();
    request.getSession().setAttribute("musiclist", musics);
    request.setAttribute("mlists", mlists);
    request.setAttribute("mlsize", new Integer(mlsize));
    request.setAttribute("musics", musics.subList(Math.min(mlsize > start ? 0 : start - mlsize, msize), Math.min(start + 20, msize)));
    request.setAttribute("list", list);
    request.setAttribute("menu", list.equals("main") ? (msize == 0 ? "mainempty" : "main") : (msize != 0 ? "music" : "empty"));
    request.setAttribute("page", "browsemusic");
    request.setAttribute("param", "start=" + start + "&size=" + (mlsize + msize) + "&order=random");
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

  MusicServer musicServer = MusicServer.getInstance();
  String list = request.getParameter("list");
  list = list == null ? "main" : list;
  String startValue = request.getParameter("start");
  int start = startValue == null ? 0 : Integer.parseInt(startValue);

  if (!musicServer.isSyncDone()) {
    request.setAttribute("page", "message");
    request.setAttribute("message", "syncing");
  } else if (list.equals("genre")) {
    showList(request, list, musicServer.getSortedGenres(), start);
  } else if (list.equals("artist")) {
    showList(request, list, musicServer.getSortedArtists(), start);
  } else if (list.equals("album")) {
    showList(request, list, musicServer.getSortedAlbums(), start);
  } else {
    MusicCategory cat = musicServer.getMusicCategory(list);
    showMusics(request, list, cat.getMusicCategories(), cat.getMusics(), start);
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
