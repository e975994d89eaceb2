/*
 * Holds text-fitting and request-parsing helpers for a library page whose service method writes
 * only blank lines. setupPhotoServer and detectResolution take a resolution from the MediaPlayer
 * chosen by the user agent. getCurrent reads a counter value from a URL, and truncate cuts text to
 * a pixel width using the per-size character width tables that getPixels returns. The service
 * method sets up and releases the page context and hands any failure to the page context's
 * exception handling.
 */
package cyranex.myihome;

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
import cyranex.photo.PhotoServer;

public final class library_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

    private static java.util.List _jspx_dependants;

    /**
     * Parses a resolution of the form WIDTHxHEIGHT, e.g. "1280x720" sets a max width of 1280 and a
     * max height of 720. If there is no x, or it is the first character, nothing changes. A
     * non-numeric part throws inside the try, so the stack trace is printed and the server can
     * keep a new width with its old height.
     */
    private static void setupPhotoServer(PhotoServer server, String agent) {
        String res = MediaPlayer.getPlayer(agent).detectResolution();
        try {
            int ind = res.indexOf("x");
            if (ind > 0) {
                server.setOrigMaxWidth(Integer.parseInt(res.substring(0, ind)));
                server.setOrigMaxHeight(Integer.parseInt(res.substring(ind + 1)));
            }
        }
        catch(Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Returns the number after "counter=" up to the next & or the end. For "a.jsp?counter=12&x=1"
     * the key starts at 6, the value at 14 and the & at 16, giving 12. Null, empty, absent or a
     * key at position 0 give 0; a non-numeric value throws NumberFormatException to the caller.
     */
    private static int getCurrent(String url) {
        int ind = -1, ind2;
        if (url == null || url.equals("")) return 0;
        if ((ind = url.indexOf("counter=")) > 0){
            return Integer.parseInt((ind2 = url.indexOf('&', ind + 8)) < 0 ? url.substring(ind + 8) : url.substring(ind + 8, ind2));
        }
        else return 0;
    }

    /**
     * Uses the player's getResolution, whereas setupPhotoServer uses its detectResolution.
     */
    private static String detectResolution(String agent) {
        MediaPlayer player = MediaPlayer.getPlayer(agent);
        return player.getResolution();
    }

    // Character widths in pixels per font size, indexed by character code minus 32.
    private int[] getPixels(int size) {
        int[] pixels1 = {
            7, 4, 7, 10, 11, 15, 14, 4, 6, 6, 7, 12, 4, 8, 4, 7, 11, 7, 11, 11, 11, 11, 11, 11, 11, 11, 4,
                4, 12, 12, 12, 11, 19, 15, 12, 14, 13, 13, 13, 14, 14, 4, 10, 13, 11, 16, 14, 15, 13, 15, 14, 12, 14,
                13, 15, 20, 16, 14, 14, 6, 7, 6, 9, 12, 6, 11, 11, 11, 11, 11, 6, 11, 11, 4, 5, 10, 4, 16, 11, 11, 11,
                11, 7, 9, 6, 11, 11, 16, 12, 11, 11, 7, 4, 7, 11, 6, 11, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
                4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 4, 10, 11, 11, 12, 4, 10, 8, 15, 8, 9, 11, 8, 15, 12, 7,
                10, 7, 7, 6, 10, 10, 4, 7, 6, 8, 9, 14, 14, 14, 11, 15, 15, 15, 15, 15, 15, 20, 14, 13, 13, 13, 13, 6,
                6, 6, 8, 14, 14, 15, 15, 15, 15, 15, 12, 15, 13, 13, 13, 13, 14, 13, 11, 11, 11, 11, 11, 11, 11, 17, 11,
                11, 11, 11, 11, 6, 6, 6, 6, 11, 11, 11, 11, 11, 11, 11, 12, 11, 11, 11, 11, 11, 11, 11, 11};

        int[] pixels2 = {
        8, 4, 8, 13, 13, 22, 16, 4, 7, 7, 9, 12, 4, 8, 4, 9, 13, 8, 13, 13, 13, 13, 13, 13, 13, 13, 4,
            4, 14, 14, 14, 12, 24, 17, 15, 18, 16, 15, 15, 18, 15, 4, 12, 16, 13, 18, 16, 19, 16, 19, 17, 16, 18,
            15, 17, 24, 19, 18, 16, 6, 9, 6, 11, 15, 8, 14, 13, 13, 13, 14, 8, 13, 11, 4, 6, 12, 4, 18, 11, 14, 13,
            13, 8, 12, 8, 11, 13, 20, 13, 13, 13, 8, 4, 8, 13, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
            4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 4, 13, 13, 13, 14, 4, 13, 8, 18, 9, 11, 13, 8, 18, 15,
            8, 14, 8, 8, 8, 12, 12, 4, 7, 6, 9, 11, 18, 18, 18, 12, 17, 17, 17, 17, 17, 17, 25, 18, 15, 15, 15, 15,
            7, 7, 8, 8, 18, 16, 19, 19, 19, 19, 19, 12, 19, 15, 15, 15, 15, 18, 15, 14, 14, 14, 14, 14, 14, 14, 21,
            13, 14, 14, 14, 14, 7, 7, 8, 8, 14, 11, 14, 14, 14, 14, 14, 14, 14, 11, 11, 11, 11, 13, 13, 13};

        int[] pixels3 = {
            11, 5, 11, 18, 18, 26, 22, 5, 9, 9, 12, 19, 5, 10, 5, 11, 16, 8, 18, 18, 18, 18, 17, 18, 18,
                17, 5, 5, 18, 19, 18, 17, 30, 23, 19, 23, 21, 19, 19, 23, 20, 5, 15, 21, 17, 23, 21, 24, 19, 24, 20, 21,
                21, 20, 23, 32, 22, 23, 21, 8, 11, 8, 15, 20, 9, 19, 17, 17, 17, 17, 11, 17, 16, 5, 7, 16, 5, 25, 16,
                18, 17, 17, 11, 16, 11, 16, 17, 25, 17, 17, 16, 12, 5, 12, 18, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
                7, 7, 7, 7, 5, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 11, 5, 16, 18, 14, 18, 5, 16, 10, 24, 11, 17,
                18, 10, 24, 18, 11, 19, 10, 10, 9, 18, 16, 5, 9, 6, 10, 17, 21, 21, 22, 17, 23, 23, 23, 23, 23, 23, 32,
                23, 19, 19, 19, 19, 9, 8, 9, 9, 23, 21, 24, 24, 24, 24, 24, 19, 26, 20, 20, 20, 20, 23, 19, 18, 19, 19,
                19, 19, 19, 19, 29, 17, 17, 17, 17, 17, 8, 8, 9, 9, 18, 16, 18, 18, 18, 18, 18, 19, 18, 16, 16, 16, 16,
                17, 17, 17};

        int[] pixels;
        // Font sizes 3 and 2 pick their own tables; every other size, including 0 or negatives,
        // uses the first table.
        if (size == 3) pixels = pixels3;
        else if (size == 2) pixels = pixels2;
        else pixels = pixels1;
        return pixels;
    }

    /**
     * Returns a prefix of text whose summed character widths stay within width pixels, with no
     * ellipsis added. maxpixel is the width charged per character when the table has no entry for
     * it: 30 for size 3, 24 for size 2 and 20 otherwise.
     */
    private String truncate(String text, int width, boolean bold, int fontsize){
        int maxpixel = 30;
        if (fontsize == 3) maxpixel = 30;
        else if (fontsize == 2) maxpixel = 24;
        else maxpixel = 20;
        int[] pixels = getPixels(fontsize);
        // Text no longer than width / maxpixel characters is returned unchanged, e.g. width 200 at
        // size 3 allows 6 characters; null is returned as null.
        if (text == null || text.length() <= width / maxpixel) return text;
        char[] bb = text.toCharArray();
        int len = 0, code, pixel, size = text.length();
        StringBuffer sb = new StringBuffer(size);
        for(int k=0; k<size; k++) {
            // Control characters and characters past the end of the table cost the full maxpixel
            // each. If one does not fit, it is skipped rather than ending the loop, so narrower
            // characters after it can still be added. Codes from 0x7f up use the table while it
            // has an entry for them.
            if ((code = (int)bb[k]) < 0x20 || code - 0x20 >= pixels.length) {
                if (width - len >= maxpixel) {
                    len += maxpixel;
                    sb.append(bb[k]);
                }
                continue;
            }
            pixel = pixels[code - 0x20];
            // Bold adds one pixel per character and two for a space.
            if (bold) pixel += code != 0x20 ? 1 : 2;
            // The first table character that would overflow ends the loop, so with width 30 and
            // characters 11 pixels wide, two fit (22) and the third (33) stops it.
            if (width - len < pixel) break;
            if (len >= width) break;

            len += pixel;
            sb.append(bb[k]);
        }
        return sb.toString();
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
        javax.servlet.jsp.PageContext _jspx_page_context = null;


        try {
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html");
            // No error page URL is passed, so failures are left to handlePageException without a
            // page to forward to.
            pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
            _jspx_page_context = pageContext;
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("\r\n\r\n\r\n\r\n");
        } catch (Throwable t) {
            // SkipPageException is ignored; for other failures the buffered output is discarded
            // before the exception is handed on.
            if (!(t instanceof SkipPageException)){
                out = _jspx_out;
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
            }
        } finally {
            // The page context is released whenever the factory was obtained, including after a
            // failure.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
        }
    }
}
