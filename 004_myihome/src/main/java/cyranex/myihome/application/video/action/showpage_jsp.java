/*
 * Chooses the subcategories and videos to show for the list named by "list", taking the request
 * parameter first, then a request attribute, then "main". It passes one page of them on through
 * request attributes for later rendering. Results per list are kept in the application-scoped
 * "videoCache" map and rebuilt for watch folders, network folders or when refresh=true. Paging
 * counts 20 rows per page, with subcategories ahead of videos. When both are empty only a
 * "message" page marker is set. The width-based text truncation helpers work from per-font-size
 * character width tables.
 */
package cyranex.myihome.application.video.action;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import cyranex.video.VideoCategory;
import cyranex.video.VideoServer;

public final class showpage_jsp extends HttpJspBase
    implements JspSourceDependent {

	/**
	 * The resolution is expected as "WxH", so "1024x768" sets a maximum width of 1024 and a height
	 * of 768. Without an 'x', or with one at position 0, the server is left unchanged, and parse
	 * errors are printed and swallowed.
	 */
	private static void setupPhotoServer(PhotoServer server,String agent) {
		String res = MediaPlayer.getPlayer(agent).detectResolution();
		try {
			int ind = res.indexOf("x");
			if (ind > 0) {
				server.setOrigMaxWidth(Integer.parseInt(res.substring(0,ind)));
				server.setOrigMaxHeight(Integer.parseInt(res.substring(ind+1)));
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	private static int getCurrent(String url) {
		
		if (url == null || url.equals(""))
			return 0;
		
		// Returns the number between "counter=" and the next '&' or the end, so
		// "p.jsp?a=1&counter=12&b=2" yields 12. A match at index 0 is not accepted and gives 0,
		// and a non-numeric value throws NumberFormatException.
		int ind = url.indexOf("counter=");
		if (ind > 0) {
			int ind2 = url.indexOf('&',ind+8);
			return Integer.parseInt(ind2 < 0 ? url.substring(ind + 8) : url.substring(ind+8,ind2));
		}
		
		return 0;
	}
	
	private static String detectResolution(String agent) {
		MediaPlayer player = MediaPlayer.getPlayer(agent);
		String res = player.getResolution();
		
		return res;
	}
	
	// character widths in pixels per font size, indexed from character code 32
	private int[] getPixels(int size) {
		int[] pixels1 = {7, 4, 7, 10, 11, 15, 14, 4, 6, 6, 7, 12, 4, 8, 4, 7, 11, 7, 11, 11, 11, 11, 11, 11, 11, 11, 4,
				4, 12, 12, 12, 11, 19, 15, 12, 14, 13, 13, 13, 14, 14, 4, 10, 13, 11, 16, 14, 15, 13, 15, 14, 12, 14,
				13, 15, 20, 16, 14, 14, 6, 7, 6, 9, 12, 6, 11, 11, 11, 11, 11, 6, 11, 11, 4, 5, 10, 4, 16, 11, 11, 11,
				11, 7, 9, 6, 11, 11, 16, 12, 11, 11, 7, 4, 7, 11, 6, 11, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
				4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 4, 10, 11, 11, 12, 4, 10, 8, 15, 8, 9, 11, 8, 15, 12, 7,
				10, 7, 7, 6, 10, 10, 4, 7, 6, 8, 9, 14, 14, 14, 11, 15, 15, 15, 15, 15, 15, 20, 14, 13, 13, 13, 13, 6,
				6, 6, 8, 14, 14, 15, 15, 15, 15, 15, 12, 15, 13, 13, 13, 13, 14, 13, 11, 11, 11, 11, 11, 11, 11, 17, 11,
				11, 11, 11, 11, 6, 6, 6, 6, 11, 11, 11, 11, 11, 11, 11, 12, 11, 11, 11, 11, 11, 11, 11, 11};
		int[] pixels2 = {8, 4, 8, 13, 13, 22, 16, 4, 7, 7, 9, 12, 4, 8, 4, 9, 13, 8, 13, 13, 13, 13, 13, 13, 13, 13, 4,
				4, 14, 14, 14, 12, 24, 17, 15, 18, 16, 15, 15, 18, 15, 4, 12, 16, 13, 18, 16, 19, 16, 19, 17, 16, 18,
				15, 17, 24, 19, 18, 16, 6, 9, 6, 11, 15, 8, 14, 13, 13, 13, 14, 8, 13, 11, 4, 6, 12, 4, 18, 11, 14, 13,
				13, 8, 12, 8, 11, 13, 20, 13, 13, 13, 8, 4, 8, 13, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
				4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 4, 13, 13, 13, 14, 4, 13, 8, 18, 9, 11, 13, 8, 18, 15,
				8, 14, 8, 8, 8, 12, 12, 4, 7, 6, 9, 11, 18, 18, 18, 12, 17, 17, 17, 17, 17, 17, 25, 18, 15, 15, 15, 15,
				7, 7, 8, 8, 18, 16, 19, 19, 19, 19, 19, 12, 19, 15, 15, 15, 15, 18, 15, 14, 14, 14, 14, 14, 14, 14, 21,
				13, 14, 14, 14, 14, 7, 7, 8, 8, 14, 11, 14, 14, 14, 14, 14, 14, 14, 11, 11, 11, 11, 13, 13, 13};
		int[] pixels3 = {11, 5, 11, 18, 18, 26, 22, 5, 9, 9, 12, 19, 5, 10, 5, 11, 16, 8, 18, 18, 18, 18, 17, 18, 18,
				17, 5, 5, 18, 19, 18, 17, 30, 23, 19, 23, 21, 19, 19, 23, 20, 5, 15, 21, 17, 23, 21, 24, 19, 24, 20, 21,
				21, 20, 23, 32, 22, 23, 21, 8, 11, 8, 15, 20, 9, 19, 17, 17, 17, 17, 11, 17, 16, 5, 7, 16, 5, 25, 16,
				18, 17, 17, 11, 16, 11, 16, 17, 25, 17, 17, 16, 12, 5, 12, 18, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
				7, 7, 7, 7, 5, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 11, 5, 16, 18, 14, 18, 5, 16, 10, 24, 11, 17,
				18, 10, 24, 18, 11, 19, 10, 10, 9, 18, 16, 5, 9, 6, 10, 17, 21, 21, 22, 17, 23, 23, 23, 23, 23, 23, 32,
				23, 19, 19, 19, 19, 9, 8, 9, 9, 23, 21, 24, 24, 24, 24, 24, 19, 26, 20, 20, 20, 20, 23, 19, 18, 19, 19,
				19, 19, 19, 19, 29, 17, 17, 17, 17, 17, 8, 8, 9, 9, 18, 16, 18, 18, 18, 18, 18, 19, 18, 16, 16, 16, 16,
				17, 17, 17};
		// Size 3 and size 2 have their own tables; every other size, including 1, falls back to
		// the first. truncate indexes codes 32 to 127 from position 0, so each table needs at
		// least 96 entries.
		int[] pixels;
		if (size == 3)
			pixels = pixels3;
		else if (size == 2)
			pixels = pixels2;
		else
			pixels = pixels1;
		
		return pixels;
	}
	
	// cuts the text so that it fits into the given pixel width
	private String truncate(String text, int width, boolean bold, int fontsize) {
		int maxpixel;
		// maxpixel is the widest character assumed for the font size. It is used both for the
		// quick length check and as the width of every character outside 32 to 127.
		if (fontsize == 3)
			maxpixel = 30;
		else if (fontsize == 2)
			maxpixel = 24;	
		else
			maxpixel = 20;
		int[] pixels = getPixels(fontsize);
		// Text with no more characters than width/maxpixel is returned as is. For example, width
		// 200 at font size 2 gives 8, so text of up to 8 characters is never measured. Null is
		// returned unchanged.
		if (text != null && text.length() > width/maxpixel) {
			char[] bb = text.toCharArray();
			int len = 0;
			int size = text.length();
			StringBuffer sb = new StringBuffer(size);
			for(int k = 0; k < size; k++) {
				int code = bb[k];
				if (code >= 32 && code <= 127) {
					int pixel = pixels[code - 32];
					if (bold)
						pixel += code != 32 ? 1 : 2;
					// The first printable character that no longer fits ends the loop.
					if (width - len < pixel || len >= width)
						break;
					len += pixel;
					sb.append(bb[k]);
				} else {
					// A wider character that doesn't fit is skipped rather than ending the loop,
					// so later narrow characters can still be appended.
					if (width - len >= maxpixel) {
						len += maxpixel;
						sb.append(bb[k]);
					}
				}
			}
			return sb.toString();
		}
		
		return text;
	}



  private static List _jspx_dependants;

  static {
    // The single dependency, "/library.jsp", is what getDependants reports.
    _jspx_dependants = new ArrayList(1);
    _jspx_dependants.add("/library.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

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

      out.write("\n\n\n");
      out.write("\r\n\r\n\r\n\r\n");

      out.write("\n");
       
	Portal portal = null;
	synchronized (application) {
		portal = (Portal) _jspx_page_context.getAttribute("portal",PageContext.APPLICATION_SCOPE);
		if (portal == null) {
			portal = new Portal();
			_jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
		}
	}


      out.write("\n\n");

	// An absent refresh becomes "", so the later equals("true") checks need no null test.
	String refresh = request.getParameter("refresh") == null ? "" : request.getParameter("refresh");

	// The map must already be in application scope, because this page only reads it and locks on
	// it.
	Map videoCache = (HashMap) application.getAttribute("videoCache");
	String list = request.getParameter("list");
	if (list == null) list = (String)request.getAttribute("list");
	if (list == null) list = "main";
	VideoCategory cat = VideoServer.getInstance().getVideoCategory(list);
	List vlists = null;
	List videos = null;
	String parent = null;
	Map cache;
	// The lock covers only the outer map. The per-list map is read afterwards without it, which is
	// why a new per-list map is built instead of changing a cached one.
	synchronized (videoCache) { cache = (HashMap) videoCache.get(list); }
	if (cache != null && cat != null && !cat.isWatchFolder() && !cat.isNetworkFolder() && !refresh.equals("true")) {
		vlists = (List) cache.get("vlists");
		videos = (List) cache.get("videos");
		parent = (String) cache.get("parent");
	}
	else if (cat != null) {
		VideoCategory pcat = cat.getVideoCategoryParent();
		parent = (pcat == null ? null : pcat.getName());
		// A category with no parent shows the categories of "main" on refresh. Otherwise "main"
		// keeps its own order and every other list uses the sorted categories.
		if (parent == null && refresh.equals("true")) {
			vlists = VideoServer.getInstance().getVideoCategory("main").getVideoCategories();
		} else {
			vlists = list.equals("main") ? cat.getVideoCategories() : cat.getSortedVideoCategories();
		}
		videos = cat.getSortedVideos();
		// The rebuilt result replaces the cache entry even on refresh, so later requests without
		// refresh see the fresh lists.
		cache = new HashMap(3);
		cache.put("vlists", vlists);
		cache.put("videos", videos);
		cache.put("parent", parent);
		synchronized (videoCache) { videoCache.put(list, cache); }
	}


	// A page with neither subcategories nor videos only marks itself as a message. The category is
	// attached only when one was found.
	if ((vlists == null || vlists.size() == 0) && (videos == null || videos.size() == 0)) {
		request.setAttribute("page", "message");
		if (cat != null)
			request.setAttribute("cat",cat);
	}
	else {
		String str = request.getParameter("start");
		// A non-numeric start throws and ends in the page's error handling.
		int start = str == null ? 0 : Integer.parseInt(str);
		int REC_PER_PAGE = 20;
		int csize = vlists == null ? 0 : vlists.size();
		int vsize = videos.size();
		int end = start+REC_PER_PAGE;
		// vend is the end index of videos for this page, capped at the number of videos. With 5
		// categories and 30 videos, start 0 gives end 20 and vend 15. Start 20 gives 35, which is
		// capped to 30.
		int vend = end - csize > vsize ? vsize : end - csize;
		// When the page begins inside the categories, the whole category list is passed along with
		// the leading videos. A negative vend is clamped to 0, so 50 categories at start 0 (vend
		// -30) give no videos.
		if (csize > start) {
			request.setAttribute("vlists", vlists);
				request.setAttribute("videos", videos.subList(0, vend < 0 ? 0 : vend));
		} else {
				// Past the categories, the videos are offset by the category count, so start 20
				// with 5 categories gives videos 15 to 30.
				request.setAttribute("videos", videos.subList(start - csize, vend));
		}
		request.setAttribute("vlsize", new Integer(csize));
		request.setAttribute("vsize", new Integer(vsize));
		request.setAttribute("parent", parent);
		request.setAttribute("list", list);
		request.setAttribute("page", "video");
		// Without a parent the menu is "main", otherwise "video".
		request.setAttribute("menu", parent == null || (refresh.equals("true") && parent == null) ? "main" : "video");
		// The total size is categories plus videos, so start 20 with 5 and 30 gives
		// "start=20&size=35&order=random&refresh=true".
		request.setAttribute("param", "start=" + start + "&size=" + (csize + vsize) + "&order=random&refresh=true");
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
