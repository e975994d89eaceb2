/*
 * Renders a photo slideshow as a sequence of player entries for the requesting device. It takes
 * the shared Portal from application scope, sets the PhotoServer's size limits from the resolution
 * reported for the User-Agent, and asks the MusicServer for the slide list of the requested type.
 * Each slide is printed as one showPhoto entry. An empty list falls back to the theme's eight
 * default images; otherwise an optional language cover comes first, followed by the slides in
 * random order at the server's configured interval.
 */
package cyranex.myihome.application.music.action;

import java.util.ArrayList;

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
import cyranex.music.MusicServer;
import cyranex.photo.PhotoServer;
import cyranex.portal.Portal;
import cyranex.portal.Theme;

public final class goslide_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {


    /**
     * Expects a resolution of the form WIDTHxHEIGHT; "800x600" gives ind=3, so width 800 and
     * height 600. With no "x", or an "x" in first place, no limit is set. A null or unparsable
     * value is printed and swallowed, leaving the PhotoServer's earlier limits in place.
     */
    private static void setupPhotoServer(PhotoServer photo, String agent) {
        String res = MediaPlayer.getPlayer(agent).detectResolution();
        try {
            int ind = res.indexOf("x");
            if (ind > 0) {
                photo.setOrigMaxWidth(Integer.parseInt(res.substring(0, ind)));
                photo.setOrigMaxHeight(Integer.parseInt(res.substring(ind+1)));
            }
        }
        catch (Exception x) {
          x.printStackTrace();
        }
    }


    /**
     * Reads the integer that follows "counter=", ending at the next '&' or at the end of the
     * string. For "p.jsp?counter=12&a=1", ind=6 and the digits run from 14 to the '&', giving 12.
     * A match at position 0 is ignored and gives 0. A non-numeric value throws
     * NumberFormatException to the caller.
     */
    private static int getCurrent(String url) {
      if (url == null || url.equals("")) return 0;
      int ind = url.indexOf("counter=");
      if (ind > 0) {
          int ind2 = url.indexOf('&', ind+8);
          return Integer.parseInt(ind2 < 0? url.substring(ind+8) : url.substring(ind+8, ind2));
      }
      return 0;
    }


    private static String detectResolution(String agent) {
        return MediaPlayer.getPlayer(agent).getResolution();
    }

    // character widths in pixels for chars 32..255, one table per font size
    private int[] getPixels(int size) {
        // A character is looked up at index (char - 32), so the space is at index 0 and '~' is at
        // index 94.
        int[] p1 = new int[] {   /* fontsize = 1 -- small */
  /* 20 pixels */
/*SPC*/ 7,/*!*/ 4,/*"*/ 7,/*# */ 10,/*$*/ 11,/*% */ 15,/*&*/ 14,/*'*/ 4,/*(*/ 6,/*)*/ 6,/*Star*/ 7,/*+*/ 12, /*,*/ 4, /*-*/ 8,/*.*/ 4,/*/*/ 7,
/*0*/ 11, /*1*/ 7,/*2*/ 11,/*3*/ 11,/*4*/ 11,/*5*/ 11,/*6*/ 11,/*7*/ 11,/*8*/ 11,/*9*/ 11,/*:*/ 4,/*;*/ 4,/*<*/ 12,/*= */ 12,/*> */ 12,/*?*/ 11,
/*@*/ 19, /*A*/ 15,/*B*/ 12,/*C*/ 14,/*D*/ 13,/*E*/ 13,/*F*/ 13,/*G*/ 14,/*H*/ 14,/*I*/ 4,/*J*/ 10, /*K*/ 13,/*L*/ 11,/*M*/ 16,/*N*/ 14,/*O*/ 15,
/*P*/ 13, /*Q*/ 15,/*R*/ 14,/*S*/ 12,/*T*/ 14, /*U*/ 13,/*V*/  15,/*W*/ 20,/*X*/ 16,/*Y*/ 14, /*Z*/ 14,/*[*/  6, /*\*/ 7,/*]*/ 6,/*^*/ 9,/*_*/ 12,
/*back */ 6, /*a*/ 11,/*b*/ 11,/*c*/ 11,/*d*/ 11,/*e*/ 11,/*f*/  6, /*g*/ 11,/*h*/ 11,/*i*/  4, /*j*/  5, /*k*/ 10, /*l*/  4,/*m*/ 16,
/*n*/ 11,/*o*/ 11,/*p*/ 11,/*q*/ 11,/*r*/  7,/*s*/  9,/*t*/  6,/*u*/ 11,/*v*/ 11,/*w*/ 16,/*x*/  12,/*y*/ 11,/*z*/ 11,/*{*/ 7,/* | */4,/*}*/ 7,/*~*/ 11,
6, 11,
                                          6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,
                                          4,4,6,6,6,6,6,6,6,6,6,6,6,6,6,7,
         4, 10, 11, 11, 12, 4, 10, 8, 15, 8, 9, 11, 8, 15, 12, 7,
         10, 7, 7, 6, 10, 10, 4, 7, 6, 8, 9, 14, 14, 14, 11, 15, 15, 15, 15, 15, 15, 20, 14, 13, 13, 13, 13, 6,
         6, 6, 8, 14, 14, 15, 15, 15, 15, 15, 12, 15, 13, 13, 13, 13, 14, 13, 11, 11, 11, 11, 11, 11, 11, 17, 11,
         11, 11, 11, 11, 6, 6, 6, 6, 11, 11, 11, 11, 11, 11, 11, 12, 11, 11, 11, 11, 11, 11, 11, 11
        };
        int[] p2 = new int[] {   /* fontsize = 2 --medium */
  /* 24 pixels */
/*SPC*/ 8,/*!*/ 4,/*"*/ 8,/*# */ 13,/*$*/ 13,/*% */ 22,/*&*/ 16,/*'*/ 4,/*(*/ 7,/*)*/ 7,/*Star*/ 9,/*+*/ 12, /*,*/ 4, /*-*/ 8,/*.*/ 4,/*/*/ 9,
/*0*/ 13, /*1*/ 8,/*2*/ 13,/*3*/ 13,/*4*/ 13,/*5*/ 13,/*6*/ 13,/*7*/ 13,/*8*/ 13,/*9*/ 13,/*:*/ 4,/*;*/ 4,/*<*/ 14,/*= */ 14,/*> */ 14,/*?*/ 12,
/*@*/ 24, /*A*/ 17,/*B*/ 15,/*C*/ 18,/*D*/ 16,/*E*/ 15,/*F*/ 15,/*G*/ 18,/*H*/ 15,/*I*/ 4,/*J*/ 12, /*K*/ 16,/*L*/ 13,/*M*/ 18,/*N*/ 16,/*O*/ 19,
/*P*/ 16, /*Q*/ 19,/*R*/ 17,/*S*/ 16,/*T*/ 18, /*U*/ 15,/*V*/  17,/*W*/ 24,/*X*/ 19,/*Y*/ 18, /*Z*/ 16,/*[*/  6, /*\*/ 9,/*]*/ 6,/*^*/ 11,/*_*/ 15,
/*back*/ 8, /*a*/ 14,/*b*/ 13,/*c*/ 13,/*d*/ 13,/*e*/ 14,/*f*/  8, /*g*/ 13,/*h*/ 11,/*i*/  4, /*j*/  6, /*k*/ 12, /*l*/  4,/*m*/ 18,
/*n*/ 11,/*o*/ 14,/*p*/ 13,/*q*/ 13,/*r*/  8,/*s*/ 12,/*t*/  8,/*u*/ 11,/*v*/ 13,/*w*/ 20,/*x*/  13,/*y*/ 13,/*z*/ 13,/*{*/ 8,/* | */4,/*}*/ 8,/*~*/ 13,
6, 6,
                                          6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,
                                          4,4,6,6,6,6,6,6,6,6,6,6,6,6,6,8,
         4, 13, 13, 13, 14, 4, 13, 8, 18, 9, 11, 13, 8, 18, 15,
         8, 14, 8, 8, 8, 12, 12, 4, 7, 6, 9, 11, 18, 18, 18, 12, 17, 17, 17, 17, 17, 17, 25, 18, 15, 15, 15, 15,
         7, 7, 8, 8, 18, 16, 19, 19, 19, 19, 19, 12, 19, 15, 15, 15, 15, 18, 15, 14, 14, 14, 14, 14, 14, 14, 21,
         13, 14, 14, 14, 14, 7, 7, 8, 8, 14, 11, 14, 14, 14, 14, 14, 14, 14, 11, 11, 11, 11, 13, 13, 13
        };
        int[] p3 = new int[] {   /* FONTSIZE = 3 -- large */
  /* 30 pixels */
/*SPC*/ 11,/*!*/ 5,/*"*/ 11,/*# */ 18,/*$*/ 18,/*% */ 26,/*&*/ 22,/*'*/ 5,/*(*/ 9,/*)*/ 9,/*Star*/ 12,/*+*/ 19, /*,*/ 5, /*-*/ 10,/*.*/ 5,/*/*/ 11,
/*0*/ 16, /*1*/ 8,/*2*/ 18,/*3*/ 18,/*4*/ 18,/*5*/ 18,/*6*/ 17,/*7*/ 18,/*8*/ 18,/*9*/ 17,/*:*/ 5,/*;*/ 5,/*<*/ 18,/*= */ 19,/*> */ 18,/*?*/ 17,
/*@*/ 30, /*A*/ 23, /*B*/ 19,/*C*/ 23,/*D*/ 21,/*E*/ 19,/*F*/ 19,/*G*/ 23,/*H*/ 20,/*I*/ 5,/*J*/ 15, /*K*/ 21,/*L*/ 17,/*M*/ 23,/*N*/ 21,/*O*/ 24,
/*P*/ 19, /*Q*/ 24, /*R*/ 20,/*S*/ 21, /*T*/ 21, /*U*/ 20,/*V*/ 23,/*W*/ 32, /*X*/ 22,/*Y*/ 23, /*Z*/ 21,/*[*/  8, /*\*/ 11,/*]*/ 8,/*^*/ 15,/*_*/ 20,
/*back*/9,  /*a*/ 19,/*b*/ 17,/*c*/ 17,/*d*/ 17,/*e*/ 17,/*f*/  11,/*g*/ 17,/*h*/ 16, /*i*/  5,/*j*/  7,   /*k*/  16,/*l*/  5,/*m*/  25,
/*n*/ 16,/*o*/ 18,/*p*/ 17, /*q*/ 17,/*r*/  11,/*s*/ 16,/*t*/  11,/*u*/  16,/*v*/  17,/*w*/  25,/*x*/  17, /*y*/  17,/*z*/  16,/*{*/   12, /* | */5,/*}*/ 12,/*~*/ 18,
7, 7,
                                          7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
                                          5,5,7,7,7,7,7,7,7,7,7,7,7,7,7,11,
         5, 16, 18, 14, 18, 5, 16, 10, 24, 11, 17,
         18, 10, 24, 18, 11, 19, 10, 10, 9, 18, 16, 5, 9, 6, 10, 17, 21, 21, 22, 17, 23, 23, 23, 23, 23, 23, 32,
         23, 19, 19, 19, 19, 9, 8, 9, 9, 23, 21, 24, 24, 24, 24, 24, 19, 26, 20, 20, 20, 20, 23, 19, 18, 19, 19,
         19, 19, 19, 19, 29, 17, 17, 17, 17, 17, 8, 8, 9, 9, 18, 16, 18, 18, 18, 18, 18, 19, 18, 16, 16, 16, 16,
         17, 17, 17 };

        int[] pixel = null;
        // Any size other than 2 or 3 uses the small table.
        if (size == 3) pixel = p3;
        else if (size == 2) pixel = p2;
        else pixel = p1;
        return pixel;
    }


    /**
     * Cuts org to the longest prefix whose estimated pixel width fits in screenWidth. minPixel is
     * the per-character width for the font size and is also the cost charged for characters
     * outside 32..127.
     */
    private String truncate(String org, int screenWidth, boolean doubleDigit, int fontsize) {
        int minPixel = 20;
        if (fontsize == 3) minPixel = 30;
        else if (fontsize == 2) minPixel = 24;
        int[] pixels = getPixels(fontsize);
        // Fast path: a string no longer than screenWidth/minPixel is returned unchanged. At width
        // 240 with font 1, that is 240/20 = 12 characters. A null string is returned as null.
        if (org == null || org.length() <= (screenWidth/minPixel)) return org;
        char[] bb = org.toCharArray();
        int pix, totalPix = 0;
        int len = org.length();
        StringBuffer sb = new StringBuffer(len);
        int c = 0;
        for (int k=0; k<len; k++) {
          c = bb[k];
          if (c >= 32 && c <= 127) {
            pix = pixels[c-32];
            // With doubleDigit, each character costs one extra pixel and a space costs two.
            if (doubleDigit) pix += c!=32? 1 : 2;
            // Stops at the first printable character that no longer fits. Example: width 40, font
            // 1, "ABCD": A=15 and B=12 make 27; C=14 would reach 41, so the result is "AB".
            if ((screenWidth-totalPix) < pix) break;
            if (totalPix < screenWidth) {
              totalPix += pix;
              sb.append(bb[k]);
            }
            else {
              break;
            }
          }
          else {// use minimum space
            // A character outside 32..127 that does not fit is dropped without ending the loop, so
            // narrower characters after it can still be appended.
            if ((screenWidth-totalPix) >= minPixel) {
              totalPix += minPixel;
              sb.append(bb[k]);
            }
          }
        }
        return sb.toString();
    }




  /**
   * Holds the path of the included page, returned by getDependants so the container can track it.
   */
  private static java.util.List _jspx_dependants = new ArrayList(1);

  static {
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
      // Arguments are the page, request, response, no error page, session enabled, an 8192-byte
      // buffer and auto-flush.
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
    // Locking on the context makes concurrent first requests create and store only one Portal.
    synchronized (application) {
      portal = (Portal) _jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE);
      if (portal == null){
        portal = new Portal();
        _jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
      }
    }

      out.write('\n');
      out.write('\n');
      out.write('\n');

MusicServer machine = MusicServer.getInstance();
MediaPlayer player = MediaPlayer.getPlayer(request.getHeader("User-Agent"));
String listType = request.getParameter("list");
String agent = request.getHeader("User-Agent");
PhotoServer photo = PhotoServer.getInstance();
// The limits must be set before the slides are requested, so the PhotoServer works with this
// device's resolution.
setupPhotoServer(photo, agent);
// A missing type, and the album, artist and genre types, all share the "main" slide list.
if (listType == null || listType.equals("album") || listType.equals("artist") || listType.equals("genre")) listType = "main";
java.util.List dirList = machine.getSlides(listType);

// A null list prints no entries at all.
if (dirList != null) {
  // The theme must already be set as a request attribute by the code that forwards here. If it is
  // null, the dereference below throws, and the catch block handles it.
  Theme theme = (Theme) request.getAttribute("theme");
  if (dirList.size() == 0) { // it is default
      String webUrl = portal.getServerPath()+"/theme/"+theme.getName()+"/slide/slide";
      // i runs from 1 to 8, giving slide1.jpg through slide8.jpg, each shown for 5 with a final
      // argument of 1.
      for (int i=1; i<9; i++) {
         out.print(player.showPhoto(webUrl+i+".jpg", 5, 1));
      }
  } else {
      String photoCover = (String) theme.getAttribute("photo", "cover");
      // Shows the cover only when the theme attribute is exactly "true". Its file name carries the
      // application's language attribute, for example "slide-en.jpg" when that attribute is "en".
      if (photoCover != null && photoCover.equals("true") ) {
          String webUrl = portal.getServerPath()+"/theme/"+theme.getName()+"/slide/slide";
          out.print(player.showPhoto(webUrl+"-"+application.getAttribute("language")+".jpg", 5, 1));
      }
      // Shuffles the list returned by getSlides in place, so the order changes on every request.
      java.util.Collections.shuffle(dirList); //need to shuffle
      int seconds = machine.getSlidesInterval();
      String serverUrl = portal.getServer()+"/action/playphoto.jsp?file=";
      for (int i=0, max=dirList.size(); i<max; i++) {
        // Each path is URL-encoded as UTF-8 so that spaces and '&' survive inside the file
        // parameter.
        out.print(player.showPhoto(serverUrl+java.net.URLEncoder.encode((String)dirList.get(i), "UTF-8"), seconds, 1));
      }
  }
}


    } catch (Throwable t) {
      // SkipPageException ends the page without error handling. Any other failure discards
      // buffered output and is passed to the page context's exception handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit path once the factory was obtained, returning the page context to the
      // factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
