/*
 * Builds the model for one page of music browsing, by genre, artist or album, and leaves it in
 * request and session attributes for a view. The "type" parameter picks the level. For "artist",
 * the page shows a genre's artists and tracks. For "album", it shows an artist's albums and
 * tracks, with the artist found directly or through a genre. Any other type shows an album's
 * tracks, with the album reached by ID, through an artist, or through a genre and artist. Each
 * branch sets musics, msize and mlsize. The shared tail stores the full track list in the session
 * and a 20-item slice in the request.
 */
package cyranex.myihome.application.music.action;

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

import cyranex.music.Album;
import cyranex.music.Artist;
import cyranex.music.Genre;
import cyranex.music.MusicServer;

public final class browse_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.List dependants;

  public Object getDependants() {
    return dependants;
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

      out.write("\r\n\r\n\r\n\r\n");

MusicServer musicServer = MusicServer.getInstance();
String list = request.getParameter("list");
// A missing "list" means "main" and a missing "type" means "artist", so a bare request browses a
// genre's artists.
list = list == null ? "main" : list;

String type  = request.getParameter("type");
type = type == null ? "artist" : type;

String startValue = request.getParameter("start");
// A non-numeric "start" throws and goes to the page's error handling.
int start =  startValue == null ? 0 : Integer.parseInt(startValue);
int end = start + 20;

List musics;
int msize, mlsize;
if (type.equals("artist")) {
	String parent = (String) request.getAttribute("parent");
	String genreid = request.getParameter("id");
	// The genre is looked up by the "id" parameter here. In the other branches, IDs come from
	// "genreid", "artistid" and "albumid".
	Genre genre = musicServer.getGenre(genreid);
	musics = genre.getMusics();
	List mlists = genre.getArtists();
	msize = musics.size();
	mlsize = mlists == null ? 0 : mlists.size();
	request.setAttribute("genreid", genreid);
	request.setAttribute("mlists", mlists);
	request.setAttribute("mlsize", new Integer(mlsize));
	request.setAttribute("list", list);
	// On the main list, the menu shows "main" or "mainempty" depending on whether the genre has
	// tracks. Elsewhere it shows "music" or "empty".
	request.setAttribute("menu", list.equals("main") ? (msize == 0 ? "mainempty" : "main") : (msize != 0 ? "music" : "empty"));
	request.setAttribute("page", "artist");
	request.setAttribute("param", "start=" + start + "&size=" + (msize+mlsize)
								  + "&list=genre" + "&parent=" + (parent == null ? "main" : parent) + "&order=random");
} else if (type.equals("album")) {
	String artistid = "";
	String genreid  = "";
	Artist artist;
	// With list "artist", the artist is fetched straight from the server by "id". Otherwise it is
	// reached through the genre named by "genreid".
	if (list.equals("artist")) {
		artistid = request.getParameter("id");
		artist = musicServer.getArtist(artistid);
	} else {
		genreid = request.getParameter("genreid");
		Genre genre = musicServer.getGenre(genreid);
		artistid = request.getParameter("artistid");
		artist = genre.getArtist(artistid);
		request.setAttribute("genreid", genreid);
	}
	musics = artist.getMusics();
	List mlists = artist.getAlbums();
	msize = musics.size();
	mlsize = mlists == null ? 0 : mlists.size();

	String flag = request.getParameter("flag");
	// The built "perform" URL carries enough state to rebuild this view later. It points back to
	// the artist by ID, or to the genre, and it carries the search parameters when the request
	// came from a search.
	String url = "perform?application=" + "music" + "&type=" + "artist" + "&id=" + (list.equals("artist") ? artistid : genreid) + "&action=";

	if (flag != null && flag.equals("search")){
		url += (list.equals("artist") ? "search&list=" + request.getParameter("folder") : "browse&list=genre")
			 + "&flag=" + flag
			 + "&folder="  + request.getParameter("folder")
			 + "&txtkey="  + request.getParameter("txtkey")
			 + "&searchid=" + request.getParameter("searchid")
			 + "&textsearch=" + request.getParameter("textsearch");
		request.setAttribute("flag", request.getParameter("flag"));
		request.setAttribute("folder", request.getParameter("folder"));
		request.setAttribute("txtkey", request.getParameter("txtkey"));
		request.setAttribute("searchid", request.getParameter("searchid"));
		request.setAttribute("textsearch", request.getParameter("textsearch"));
	} else {
		url += (list.equals("artist") ? "sync&list=artist" : "browse&list=genre");
	}

	request.setAttribute("artistid", artistid);
	request.setAttribute("mlists", mlists);
	request.setAttribute("mlsize", new Integer(mlsize));
	request.setAttribute("list", list);
	request.setAttribute("menu", list.equals("main") ? (msize == 0 ? "mainempty" : "main") : (msize != 0 ? "music" : "empty"));
	request.setAttribute("page", "album");
	request.setAttribute("param", "start="  + start
								  + "&size=" + (msize+mlsize)
								  + "&parent=main"
								  + "&url=" + URLEncoder.encode(url.replaceAll("[%]","%25").replaceAll("[+]","%2b"))
								  + "&order=random");
} else {
	String albumid  = "";
	String artistid = "";
	String genreid  = "";
	Album album;
	// An album is found by "id" when list is "album", through the artist when list is "artist",
	// and through genre then artist otherwise. Only the IDs actually used are echoed back as
	// attributes.
	if (list.equals("album")) {
		albumid = request.getParameter("id");
		album = musicServer.getAlbum(albumid);
	} else if (list.equals("artist")) {
		artistid = request.getParameter("artistid");
		Artist artist = musicServer.getArtist(artistid);
		albumid = request.getParameter("albumid");
		album = artist.getAlbum(albumid);
		request.setAttribute("artistid", artistid);
	} else {
		genreid = request.getParameter("genreid");
		Genre genre = musicServer.getGenre(genreid);
		artistid = request.getParameter("artistid");
		Artist artist = genre.getArtist(artistid);
		albumid = request.getParameter("albumid");
		album = artist.getAlbum(albumid);
		request.setAttribute("genreid", genreid);
		request.setAttribute("artistid", artistid);
	}
	musics = album.getMusics();
	List mlists = null;
	// Album pages have no sublists, so mlsize is 0 and paging runs over the tracks alone.
	mlsize = 0;
	msize = musics.size();

	String id = list.equals("album") ? albumid : (list.equals("artist") ? artistid : genreid);

	String flag = request.getParameter("flag");
	String url = "perform?application=" + "music" + "&type=" + "album" + "&id=" + id + "&genreid=" + genreid + "&artistid=" + artistid + "&action=";

	if (flag != null && flag.equals("search")) {
		url += (list.equals("album") ? "search&list=" + request.getParameter("folder") : "browse&list=" + list)
			 + "&flag=" + flag
			 + "&folder="  + request.getParameter("folder")
			 + "&txtkey="  + request.getParameter("txtkey")
			 + "&searchid=" + request.getParameter("searchid")
			 + "&textsearch=" + request.getParameter("textsearch");
	} else {
		url += (list.equals("album") ? "sync" : "browse") + "&list=" + list;
	}

	request.setAttribute("albumid", albumid);
	request.setAttribute("list", list);
	request.setAttribute("page", "browsemusic");
	request.setAttribute("param", "start="  + start
								  + "&size=" + msize
								  + "&type=" + "music"
								  + "&parent=main"
								  + "&url=" + URLEncoder.encode(url.replaceAll("[%]","%25").replaceAll("[+]","%2b"))
								  + "&order=random");
}

// The session keeps the whole track list, while the request gets only the current page of it.
session.setAttribute("musiclist", musics);
// Sublists come first in the paging order, so track indices are shifted by mlsize. Take mlsize=5
// and msize=30. With start=0, end=20, the slice is tracks 0 to 15. With start=20, end=40, the
// slice runs from 15 to min(35,30)=30. When mlsize is 0, the slice is simply start to min(end,
// msize).
request.setAttribute("musics", musics.subList(mlsize > start ? 0: start - mlsize, end - mlsize > msize ? msize : (end > mlsize ? end - mlsize : 0)));

    } catch (Throwable t) {
      // Apart from SkipPageException, any failure, such as a genre, artist or album that is not
      // found, clears buffered output and goes to the page context's error handling.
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
