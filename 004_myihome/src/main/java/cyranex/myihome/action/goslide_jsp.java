/*
 * Writes slide-show markup by printing one player.showPhoto result per image, using a MediaPlayer
 * chosen from the User-Agent header. It keeps one Portal and one IradioServer in application
 * scope. With a non-empty "list" parameter, it sizes the PhotoServer to the resolution the player
 * detects, may print a language-specific cover, and then prints up to 5000 photos of that category
 * through playphoto.jsp. Without one, it prints the theme's eight numbered slides. The truncate
 * method measures text against a pixel width, using per-character widths from getPixels for the
 * chosen font size.
 */
package cyranex.myihome.action;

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

import cyranex.iradio.IradioServer;
import cyranex.media.MediaPlayer;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoServer;
import cyranex.portal.Portal;

public final class goslide_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

	/**
	 * Parses a "WxH" string: "800x600" gives ind=3, width 800 and height 600. With no "x", or an
	 * "x" in first place, the server is left unchanged. A null string or non-numeric part throws
	 * inside the try, is printed and swallowed, and may leave the width already set.
	 */
	private static void setupPhotoServer (PhotoServer server, String agent) {		
		String res=MediaPlayer.getPlayer(agent).detectResolution();
		try {
			int ind=res.indexOf("x");
			if (ind>0) {
				server.setOrigMaxWidth(Integer.parseInt(res.substring(0,ind)));
				server.setOrigMaxHeight(Integer.parseInt(res.substring(ind+1)));
			}			
		}catch(Exception x) {
			x.printStackTrace();
		}
	}
	
	/**
	 * Reads the counter value from a query string: for "a?counter=12&x=1", ind=2, the digits run
	 * from index 10 to the '&' at 12, giving 12. Without a following '&' the value runs to the
	 * end. If the key is missing, or sits at index 0, the result is 0. A non-numeric value throws
	 * NumberFormatException.
	 */
	private static int getCurrent (String url) {
		if (url!=null && !url.equals("")) {
			int ind=url.indexOf("counter=");
			if (ind>0) {
				int ind2=url.indexOf('&', ind+8);
				return Integer.parseInt(ind2<0 ? url.substring(ind+8) : url.substring(ind+8, ind2));
			}
		}
		return 0;
	}
	
	private static String detectResolution(String agent) {
		return MediaPlayer.getPlayer(agent).getResolution();		
	}
	
	// Glyph widths in pixels per font size, indexed by character code minus 32.
	private int[] getPixels(int size) {
		int[] pixels1 = { 7,4,7,10,11,15,14,4,6,6,7,12,4,8,4,7,
			11,7,11,11,11,11,11,11,11,11,4,4,12,12,12,11,
			19,15,12,14,13,13,13,14,14,4,10,13,11,16,14,15,
			13,15,14,12,14,13,15,20,16,14,14,6,7,6,9,12,
			6,11,11,11,11,11,6,11,11,4,5,10,4,16,11,11,
			11,11,7,9,6,11,11,16,12,11,11,7,4,7,11,6,
			
			11,6,6,6,6,6,6,6,6,6,6,
			6,6,6,6,6,6,4,4,6,6,
			6,6,6,6,6,6,6,6,6,6,6,7,
			
			4,10,11,11,12,4,10,8,15,8,9,11,8,15,12,7,
	        10,7,7,6,10,10,4,7,6,8,9,14,14,14,11,15,
	        15,15,15,15,15,20,14,13,13,13,13,6,6,6,8,14,
	        14,15,15,15,15,15,12,15,13,13,13,13,14,13,
	        
			11,11,11,11,11,11,11,17,11,11,11,
			11,11,6,6,6,6,11,11,11,11,11,11,
			11,12,11,11,11,11,11,11,11,11,
		};

		int[] pixels2 = { 8,4,8,13,13,22,16,4,7,7,9,12,4,8,4,9,
			13,8,13,13,13,13,13,13,13,13,4,4,14,14,14,12,
			24,17,15,18,16,15,15,18,15,4,12,16,13,18,16,19,
			16,19,17,16,18,15,17,24,19,18,16,6,9,6,11,15,
			8,14,13,13,13,14,8,13,11,4,6,12,4,18,11,14,
			13,13,8,12,8,11,13,20,13,13,13,8,4,8,13,6,
			
			6,6,6,6,6,6,6,6,6,6,6,
			6,6,6,6,6,6,4,4,6,6,
			6,6,6,6,6,6,6,6,6,6,6,8,
			
			4,13,13,13,14,4,13,8,18,9,11,13,8,18,15,8,
			14,8,8,8,12,12,4,7,6,9,11,18,18,18,12,17,
			17,17,17,17,17,25,18,15,15,15,15,7,7,8,8,18,
			16,19,19,19,19,19,12,19,15,15,15,15,18,15,
			
			14,14,14,14,14,14,14,21,13,14,14,
			14,14,7,7,8,8,14,11,14,14,14,14,
			14,14,14,11,11,11,11,13,13,13,
		};
		
		int[] pixels3 = { 11,5,11,18,18,26,22,5,9,9,12,19,5,10,5,11,
			16,8,18,18,18,18,17,18,18,17,5,5,18,19,18,17,
			30,23,19,23,21,19,19,23,20,5,15,21,17,23,21,24,
			19,24,20,21,21,20,23,32,22,23,21,8,11,8,15,20,
			9,19,17,17,17,17,11,17,16,5,7,16,5,25,16,18,
			17,17,11,16,11,16,17,25,17,17,16,12,5,12,18,7,
			
			7,7,7,7,7,7,7,7,7,7,7,
			7,7,7,7,7,7,5,5,7,7,
			7,7,7,7,7,7,7,7,7,7,7,11,
			
			5,16,18,14,18,5,16,10,24,11,17,18,10,24,18,11,
			19,10,10,9,18,16,5,9,6,10,17,21,21,22,17,23,
			23,23,23,23,23,32,23,19,19,19,19,9,8,9,9,23,
			21,24,24,24,24,24,19,26,20,20,20,20,23,19,
			
			18,19,19,19,19,19,19,29,17,17,17,
			17,17,8,8,9,9,18,16,18,18,18,18,
			18,19,18,16,16,16,16,17,17,17,
		};
		
		// Only sizes 3 and 2 select their own table; every other size falls back to pixels1.
		int[] pixels = size == 3 ? pixels3 : (size == 2 ? pixels2 : pixels1);
		return pixels;
		
	}
	
	// Cuts the text down to what fits into the given pixel width.
	private String truncate(String text, int width, boolean bold, int fontsize) {
		    // Each character outside codes 32 to 127 is charged this fixed width: 30, 24 or 20 for
		    // font size 3, 2 or any other.
		    int maxpixel=fontsize == 3 ? 30 : (fontsize == 2 ? 24 : 20);
			int[] pixels=getPixels(fontsize);
			// Any text is measured, since a glyph may be wider than maxpixel.
			if (text != null) {
				char[] bb = text.toCharArray();
				int len = 0;
				int   size = text.length();
				StringBuffer  sb = new StringBuffer(size);
				for (int k = 0; k < size; k++) {
					int code = bb[k];
					if (code >= 32 && code <= 127) {
						int pixel=pixels[code-32];
						// Bold adds one pixel to each glyph, or two for a space.
						if (bold) pixel += (code != 32) ? 1 : 2;
						// The text ends at the first glyph that no longer fits. With width 20 and
						// 16 already used, a glyph of 5 stops the loop, while one of 4 fits
						// exactly. A width of zero or less yields an empty string.
						if (((width - len) < pixel) || (len >= width)) break;
						len += pixel;
						sb.append(bb[k]);
					} else {
						// A character outside the range that does not fit ends the text too.
						if ((width - len) >= maxpixel) {
							len += maxpixel;
							sb.append(bb[k]);
						} else {
							break;
						}
					}
				}
				// Returns the longest prefix that fits. A null text skips the loop and is returned
				// as null.
				return sb.toString();
			}
			return text;
	 }
	
	
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(1);
    // The dependants list names the included /library.jsp.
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
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n") ;
      out.write("\r\n");
      out.write('\n');

  Portal portal=null;	
  // This is the same locked check-and-create as for the Portal, so concurrent first requests share
  // one instance.
  synchronized (application) {
		portal=(Portal)_jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE);
		if (portal==null) {
			portal=new Portal();
			_jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
		}
	}

      out.write('\n');
 
   IradioServer radioServer=null; 
   // The radio server is created at most once per application under the same lock on the servlet
   // context.
   synchronized (application) {
	   radioServer=(IradioServer)_jspx_page_context.getAttribute("radioServer", PageContext.APPLICATION_SCOPE);
	   if (radioServer==null) {
		  radioServer = new IradioServer();
		  _jspx_page_context.setAttribute("radioServer", radioServer, PageContext.APPLICATION_SCOPE);
	   }
   }

      out.write('\n');
      out.write('\n');
  PhotoServer photoServer = PhotoServer.getInstance();

  String agent = request.getHeader("User-Agent");
  MediaPlayer player = MediaPlayer.getPlayer(agent);
  
  String theme=(String)application.getAttribute("themename");
  // A null resolution adds nothing. Otherwise it adds "-" plus the resolution, so theme "blue"
  // with resolution "X" gives a URL ending in /theme/blue-X/slide/slide.
  String resolution=player.getResolution()==null ? "" : "-"+player.getResolution(); 
  String photolist=request.getParameter("list");
  String url = portal.getServerPath()+"/theme/" + theme + resolution + "/slide/slide";
  // The photos of the album named by list; without one, the numbered theme slides.
  if (photolist!=null && !photolist.equals("")) {
	  
  // The server's maximum size is set from the client's detected resolution before the category's
  // photos are fetched.
  setupPhotoServer(photoServer,agent);
  
  PhotoCategory cat=photoServer.getPhotoCategory(photolist);	 
  List  slides;
  
	// An unknown category name yields null slides. In that case size is 0 and only the cover can
	// be printed.
	slides = cat!=null ? cat.getSortedPhotos() : null;
	  
  String photoCover = (String)portal.getTheme(theme).getAttribute("photo", "cover");
  // The cover is shown only when the theme's photo/cover attribute is exactly "true". Its file is
  // the slide base plus "-", the language and ".jpg".
  if (photoCover!=null && photoCover.equals("true")) {
	  out.print(player.showPhoto(url+"-"+application.getAttribute("language")+".jpg", 5, 8));
  }
 	  
  // url now holds the playphoto prefix. Each path is URL-encoded as UTF-8 so that characters such
  // as spaces survive in the query.
  url = portal.getServer()+"/action/playphoto.jsp?file=";
  
  int size=slides==null ? 0 : slides.size();
  // At most 5000 photos are written, however large the category is.
  int n=size>5000 ? 5000 : size;
  for(int i=0;i<n;i++) {
	  out.print(player.showPhoto(url+java.net.URLEncoder.encode(((Photo)slides.get(i)).getPath(), "UTF-8"), 5, 8));
  }
  
  } else {
    // The numbered slides run from 1 to 8, giving slide1.jpg through slide8.jpg under the theme's
    // slide directory.
    for(int i=1;i<9;i++) {
       out.print(player.showPhoto(url + i + ".jpg", 5, 8));
    }  
  }

    } catch (Throwable t) {
      // Apart from a deliberate skip, the error clears any buffered output and goes to
      // handlePageException. The page context is released in the finally block.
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
