package cyranex.myihome.application.music.action;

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
// search.jsp - finds, ignoring case, in the folder "list" (default "main") the key "txtkey":
// "searchid" names what is searched, "title" (the default) for the tracks, shown as sync shows a
// folder, or "artist", "album" or "genre" for these, shown as sync shows all of them;
// "textsearch" is how the key matches: 0 the start, 1 (the default) anywhere, 2 the end. The
// links of the result carry the search ("flag" search, the searched "folder" and the three keys)
// so that browse leads back to it. Without a key, the message page "searchkey".
//
public final class search_jsp extends org.apache.jasper.runtime.HttpJspBase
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
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

  String folder = request.getParameter("list");
  folder = folder == null ? "main" : folder;
  String key = request.getParameter("txtkey");
  String searchid = request.getParameter("searchid");
  searchid = searchid == null ? "title" : searchid;
  String textsearch = request.getParameter("textsearch");
  int option = textsearch == null ? 1 : Integer.parseInt(textsearch);
  String startValue = request.getParameter("start");
  int start = startValue == null ? 0 : Integer.parseInt(startValue);

  if (key == null || key.trim().length() == 0) {
    request.setAttribute("page", "message");
    request.setAttribute("message", "searchkey");
  } else {
    MusicCategory cat = MusicServer.getInstance().getMusicCategory(folder);
    if (searchid.equals("artist"))
      sync_jsp.showList(request, "artist", cat.findArtists(true, key, option), start);
    else if (searchid.equals("album"))
      sync_jsp.showList(request, "album", cat.findAlbums(true, key, option), start);
    else if (searchid.equals("genre"))
      sync_jsp.showList(request, "genre", cat.findGenres(true, key, option), start);
    else
      sync_jsp.showMusics(request, folder, null, cat.findMusicsByTitle(true, key, option), start);
    request.setAttribute("flag", "search");
    request.setAttribute("folder", folder);
    request.setAttribute("txtkey", key);
    request.setAttribute("searchid", searchid);
    request.setAttribute("textsearch", String.valueOf(option));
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
