/*
 * Renders one page of a numbered listing as HTML. Each row is either an entry from wlists or a web
 * link from webs, and the row is written by filling the listTemp template with the row's number,
 * icon, info, anchor and "more" markers. _jspService drives the whole request and calls one small
 * helper per tag, in document order. Each helper borrows a handler from a pool, runs its start,
 * body and end cycle, and returns true only when the page must stop. Helpers hand values to each
 * other through page-scope attributes such as start, end, vpos, i, text, style, icon, media and
 * temp, so their call order decides what each later expression sees.
 */
package cyranex.myihome.application.internet.page;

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
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.taglibs.standard.functions.Functions;
import org.apache.taglibs.standard.tag.common.core.CatchTag;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.rt.core.ForEachTag;
import org.apache.taglibs.standard.tag.rt.core.IfTag;
import org.apache.taglibs.standard.tag.rt.core.OutTag;
import org.apache.taglibs.standard.tag.rt.core.ParamTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;
import org.apache.taglibs.standard.tag.rt.core.UrlTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;

import cyranex.media.MediaPlayer;
import cyranex.photo.PhotoServer;
import cyranex.portal.Portal;

/**
 * A single instance serves concurrent requests, so per-request state lives only in the PageContext
 * and in locals, never in fields. HttpJspBase calls _jspInit once before any request, _jspService
 * per request, and _jspDestroy at shutdown; the fields hold only the shared function mappers and
 * tag pools.
 */
public final class web_jsp extends HttpJspBase implements JspSourceDependent {

    // Sets the photo server's maximum original size from the player's "WxH" resolution.
    private static void setupPhotoServer(PhotoServer server, String agent) {
        // Only the player lookup is outside the try, so a failure there reaches the caller, while
        // a null or malformed resolution string is caught below.
        String res = MediaPlayer.getPlayer(agent).detectResolution();
        try {
            // Example: "1280x720" gives ind 4, so the width is parsed from "1280" and the height
            // from "720".
            int ind = res.indexOf("x");
            // If there is no 'x', or the 'x' is the first character, the server is left untouched.
            if (ind > 0) {
                // Width is set before height is parsed, so "1280xabc" sets the width and then
                // fails on the height, leaving the old height in place.
                server.setOrigMaxWidth(Integer.parseInt(res.substring(0, ind)));
                server.setOrigMaxHeight(Integer.parseInt(res.substring(ind + 1)));
            }
        } catch (Exception x) {
            // Parse errors and a null string are only printed, and setup goes on with whatever the
            // server already had.
            x.printStackTrace();
        }
    }

    // Reads the value of the "counter" parameter from a query string.
    private static int getCurrent(String url) {
        // A null or empty query string, or one without the key, yields 0.
        if (url != null && !url.equals("")) {
            // ind >= 0 accepts the key at any position, as in "a=1&counter=5&b=2", where the key
            // starts at index 4.
            int ind = url.indexOf("counter=");
            if (ind >= 0) {
                // The value begins 8 characters after the key, which is the length of "counter=".
                // In the example the search for '&' starts at index 12 and finds it at 13.
                int ind2 = url.indexOf('&', ind + 8);
                // Without a following '&', the value runs to the end of the string. In the example
                // substring(12, 13) is "5", giving 5; a non-numeric value throws
                // NumberFormatException to the caller.
                return Integer.parseInt(ind2 < 0 ? url.substring(ind + 8) : url.substring(ind + 8, ind2));
            }
        }
        return 0;
    }

    private static String detectResolution(String agent) {
        // Returns the chosen player's resolution string unparsed; setupPhotoServer shows the "WxH"
        // split used elsewhere.
        return MediaPlayer.getPlayer(agent).getResolution();
    }

    // Pixel widths of the characters from code 32 upwards, per font size.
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
        int[] pixels;
        // Any size other than 2 or 3, including 0 or a negative value, falls back to the first
        // table, matching truncate's default maxpixel branch.
        if (size == 3) {
            pixels = pixels3;
        } else if (size == 2) {
            pixels = pixels2;
        } else {
            pixels = pixels1;
        }
        return pixels;
    }

    // Cuts the text so that it fits into the given width in pixels.
    private String truncate(String text, int width, boolean bold, int fontsize) {
        // maxpixel is the fixed cost charged to characters outside codes 32 to 255. It is chosen
        // with the same fontsize rule as getPixels, so table and cost stay paired.
        int maxpixel;
        if (fontsize == 3) {
            maxpixel = 30;
        } else if (fontsize == 2) {
            maxpixel = 24;
        } else {
            maxpixel = 20;
        }
        int[] pixels = getPixels(fontsize);
        // Every text is measured, since a glyph may be wider than maxpixel ("W" is 32 at size 3).
        if (text != null) {
            char[] bb = text.toCharArray();
            int len = 0;
            int size = text.length();
            // The capacity is the input length because the result never holds more characters than
            // the input.
            StringBuffer sb = new StringBuffer(size);
            for (int k = 0; k < size; k++) {
                int code = bb[k];
                // Code 32 maps to index 0 and code 255 to index 223, the last of the table's 224
                // entries.
                if (code >= 32 && code - 32 < pixels.length) {
                    int pixel = pixels[code - 32];
                    if (bold) {
                        // Bold text costs one extra pixel per character and two for a space; the
                        // scriptlet passes bold only when style equals "bold".
                        pixel += code != 32 ? 1 : 2;
                    }
                    // The first printable character that does not fit ends the scan, so no later
                    // character is appended even if it would fit.
                    if (width - len < pixel || len >= width) {
                        break;
                    }
                    len += pixel;
                    sb.append(bb[k]);
                } else if (width - len >= maxpixel) {
                    len += maxpixel;
                    sb.append(bb[k]);
                } else {
                    break;
                }
            }
            // Every appended character kept len within width, so the result fits the measured
            // width under these tables.
            return sb.toString();
        }
        return text;
    }

    /**
     * An EL expression that calls an fn: function must be evaluated with a mapper that names that
     * function. This mapper serves fn:length for len, mapper 1 serves fn:substring for ext, and
     * mapper 2 serves fn:contains in the icon and info checks; adding a function to an expression
     * means adding it to the mapper passed there.
     */
    private static ProtectedFunctionMapper _jspx_fnmap_0 = ProtectedFunctionMapper.getMapForFunction("fn:length",
            Functions.class, "length", new Class[]{Object.class});
    private static ProtectedFunctionMapper _jspx_fnmap_1 = ProtectedFunctionMapper.getMapForFunction("fn:substring",
            Functions.class, "substring", new Class[]{String.class, int.class, int.class});
    private static ProtectedFunctionMapper _jspx_fnmap_2 = ProtectedFunctionMapper.getMapForFunction("fn:contains",
            Functions.class, "contains", new Class[]{String.class, String.class});
    /**
     * This mapper starts empty and gets substringBefore and substringAfter in the static block.
     * Static initializers run in textual order, so it already exists when the block runs; set_21
     * and set_22 use it because each of their expressions calls both functions.
     */
    private static ProtectedFunctionMapper _jspx_fnmap_3 = ProtectedFunctionMapper.getInstance();
    /**
     * Assigned only in the static block; it maps fn:replace for the final template fill in the row
     * loop.
     */
    private static ProtectedFunctionMapper _jspx_fnmap_4;
    /**
     * Paths of the pages this page depends on, filled once in the static block and returned by
     * getDependants.
     */
    private static List _jspx_dependants;
    /**
     * Tag handler pools, one per tag and attribute combination. The plain c_set_var pool serves
     * c:set tags whose value is their trimmed body output (list, webURL, link, lattr), while the
     * _nobody pools serve tags that take an attribute value and have no body. All are created in
     * _jspInit and must not be used after _jspDestroy.
     */
    private TagHandlerPool _jspx_tagPool_c_set_var;
    private TagHandlerPool _jspx_tagPool_c_set_var_value_nobody;
    private TagHandlerPool _jspx_tagPool_c_if_test;
    private TagHandlerPool _jspx_tagPool_c_forEach_var_end_begin;
    private TagHandlerPool _jspx_tagPool_c_choose;
    private TagHandlerPool _jspx_tagPool_c_when_test;
    private TagHandlerPool _jspx_tagPool_c_url_var_value;
    private TagHandlerPool _jspx_tagPool_c_param_value_name_nobody;
    private TagHandlerPool _jspx_tagPool_c_otherwise;
    private TagHandlerPool _jspx_tagPool_c_out_value_nobody;
    /**
     * c:url handlers with only a value and no nested params, used for audio links; c:url tags
     * carrying params use the _jspx_tagPool_c_url_var_value pool instead.
     */
    private TagHandlerPool _jspx_tagPool_c_url_var_value_nobody;
    /**
     * Handlers for the c:catch that guards the key parameter parse inside the link anchor.
     */
    private TagHandlerPool _jspx_tagPool_c_catch;

    static {
        // Both functions go into one mapper because set_21 and set_22 each call substringBefore
        // and substringAfter in a single expression.
        _jspx_fnmap_3.mapFunction("fn:substringBefore", Functions.class, "substringBefore",
                new Class[]{String.class, String.class});
        _jspx_fnmap_3.mapFunction("fn:substringAfter", Functions.class, "substringAfter",
                new Class[]{String.class, String.class});
        _jspx_fnmap_4 = ProtectedFunctionMapper.getMapForFunction("fn:replace", Functions.class, "replace",
                new Class[]{String.class, String.class, String.class});
        // Three entries, one per dependency path, so the list is created at that exact size.
        _jspx_dependants = new ArrayList(3);
        _jspx_dependants.add("/page/list.jsp");
        _jspx_dependants.add("/action/parsetext.jsp");
        _jspx_dependants.add("/library.jsp");
    }

    /**
     * Returns the static dependency list itself, not a copy, so callers share the one instance.
     */
    public Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Builds every pool from this servlet's config; HttpJspBase runs this during init, before the
     * first _jspService, so the pools are never null while requests are served.
     */
    public void _jspInit() {
        _jspx_tagPool_c_set_var = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_set_var_value_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_if_test = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_forEach_var_end_begin = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_choose = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_when_test = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_url_var_value = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_param_value_name_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_otherwise = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_out_value_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_url_var_value_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_catch = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    /**
     * Releases every pool, which also releases the handlers parked in it; nothing may borrow from
     * these pools afterwards.
     */
    public void _jspDestroy() {
        _jspx_tagPool_c_set_var.release();
        _jspx_tagPool_c_set_var_value_nobody.release();
        _jspx_tagPool_c_if_test.release();
        _jspx_tagPool_c_forEach_var_end_begin.release();
        _jspx_tagPool_c_choose.release();
        _jspx_tagPool_c_when_test.release();
        _jspx_tagPool_c_url_var_value.release();
        _jspx_tagPool_c_param_value_name_nobody.release();
        _jspx_tagPool_c_otherwise.release();
        _jspx_tagPool_c_out_value_nobody.release();
        _jspx_tagPool_c_url_var_value_nobody.release();
        _jspx_tagPool_c_catch.release();
    }

    /**
     * Sets up the page context, makes sure a shared Portal exists, stores the encoded list
     * parameter, computes start, end and vpos, and then, when end > 0, writes a listing element
     * with one filled template per row from start to end - 1. Any throwable except
     * SkipPageException clears buffered output and goes to the container's page exception
     * handling; the page context is always released.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServletException {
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
            // The arguments are: no error page URL, session required, an 8192-character output
            // buffer, and autoflush on.
            pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
            _jspx_page_context = pageContext;
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;
            out.write('\n');
            out.write('\n');
            out.write('\n');
            Portal portal = null;
            // Locking on the application context makes concurrent first requests agree on a single
            // Portal stored in application scope.
            synchronized (application) {
                portal = (Portal) _jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE);
                if (portal == null) {
                    portal = new Portal();
                    _jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
                }
            }
            out.write("\n\n\n\n\n");
            // c:set with a body: the body's printed text, not an attribute, becomes the value of
            // page variable list.
            SetTag _jspx_th_c_set_0 = (SetTag) _jspx_tagPool_c_set_var.get(SetTag.class);
            _jspx_th_c_set_0.setPageContext(_jspx_page_context);
            _jspx_th_c_set_0.setParent(null);
            _jspx_th_c_set_0.setVar("list");
            int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
            if (_jspx_eval_c_set_0 != Tag.SKIP_BODY) {
                if (_jspx_eval_c_set_0 != Tag.EVAL_BODY_INCLUDE) {
                    // pushBody swaps out for a BodyContent buffer, so the encoded parameter is
                    // captured for the tag rather than sent to the client; popBody below restores
                    // the page writer.
                    out = _jspx_page_context.pushBody();
                    _jspx_th_c_set_0.setBodyContent((BodyContent) out);
                    _jspx_th_c_set_0.doInitBody();
                }
                int evalDoAfterBody;
                do {
                    // A missing list parameter becomes "". URLEncoder.encode with one argument
                    // uses the platform default charset; for example "a b/c" becomes "a+b%2Fc".
                    out.print(URLEncoder.encode(request.getParameter("list") == null ? "" : request.getParameter("list")));
                    evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
                } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
                if (_jspx_eval_c_set_0 != Tag.EVAL_BODY_INCLUDE) {
                    out = _jspx_page_context.popBody();
                }
            }
            // On SKIP_PAGE the handler goes back to its pool before returning, and the finally
            // block still releases the page context.
            if (_jspx_th_c_set_0.doEndTag() == Tag.SKIP_PAGE) {
                _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
                return;
            }
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
            out.write('\n');
            // start, end and vpos must be set in this order, because end and vpos both read start.
            if (_jspx_meth_c_set_1(_jspx_page_context)) {
                return;
            }
            out.write('\n');
            if (_jspx_meth_c_set_2(_jspx_page_context)) {
                return;
            }
            out.write('\n');
            if (_jspx_meth_c_set_3(_jspx_page_context)) {
                return;
            }
            out.write('\n');
            out.write('\n');
            IfTag _jspx_th_c_if_0 = (IfTag) _jspx_tagPool_c_if_test.get(IfTag.class);
            _jspx_th_c_if_0.setPageContext(_jspx_page_context);
            _jspx_th_c_if_0.setParent(null);
            // When end is 0, for example size 0 or a missing size, the listing element is not
            // written at all.
            _jspx_th_c_if_0.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${end > 0}", Boolean.class,
                    _jspx_page_context, null, false));
            int _jspx_eval_c_if_0 = _jspx_th_c_if_0.doStartTag();
            if (_jspx_eval_c_if_0 != Tag.SKIP_BODY) {
                int evalDoAfterBody;
                do {
                    out.write("\n  <listing>\n\t");
                    // begin and end are inclusive, hence end - 1. With start 10 and end 15, i runs
                    // 10 to 14: five rows numbered 11 to 15.
                    ForEachTag _jspx_th_c_forEach_0 = (ForEachTag) _jspx_tagPool_c_forEach_var_end_begin.get(ForEachTag.class);
                    _jspx_th_c_forEach_0.setPageContext(_jspx_page_context);
                    _jspx_th_c_forEach_0.setParent(_jspx_th_c_if_0);
                    _jspx_th_c_forEach_0.setVar("i");
                    _jspx_th_c_forEach_0.setBegin((Integer) PageContextImpl.proprietaryEvaluate("${start}",
                            Integer.class, _jspx_page_context, null, false));
                    _jspx_th_c_forEach_0.setEnd((Integer) PageContextImpl.proprietaryEvaluate("${end - 1}",
                            Integer.class, _jspx_page_context, null, false));
                    // A one-element array lets nested helpers raise and lower a shared count of
                    // pushed bodies, so the catch below can pop exactly those left open by an
                    // exception and point out back at the page writer.
                    int[] _jspx_push_body_count_c_forEach_0 = new int[] { 0 };
                    try {
                        int _jspx_eval_c_forEach_0 = _jspx_th_c_forEach_0.doStartTag();
                        if (_jspx_eval_c_forEach_0 != Tag.SKIP_BODY) {
                            int evalDoAfterBody1;
                            do {
                                out.write("\n\t  ");
                                if (_jspx_meth_c_set_4(_jspx_th_c_forEach_0, _jspx_page_context,
                                        _jspx_push_body_count_c_forEach_0)) {
                                    return;
                                }
                                out.write("\n\n\t  ");
                                // Sets text, style, icon and url for this row, plus media and
                                // slide for audio links, from either wlists or webs.
                                if (_jspx_meth_c_choose_0(_jspx_th_c_forEach_0, _jspx_page_context,
                                        _jspx_push_body_count_c_forEach_0)) {
                                    return;
                                }
                                out.write("\n      \n\t  ");
                                out.write("\r\n\r\n\r\n");
                                out.write("\r\n\r\n\r\n\r\n");
                                out.write("\r\n\r\n\r\n\r\n");
                                out.write("\r\n\r\n");
                                // fontSize must be set before the code below reads it; the page
                                // attribute is absent when the theme has no fontSize.
                                if (_jspx_meth_c_set_19(_jspx_th_c_forEach_0, _jspx_page_context,
                                        _jspx_push_body_count_c_forEach_0)) {
                                    return;
                                }
                                out.write("\r\n\r\n");
                                // text and style come from the branch just chosen; only the wlists
                                // branch sets style to "bold".
                                String text = (String) pageContext.getAttribute("text");
                                String style = (String) pageContext.getAttribute("style");
                                boolean isBold = style == null ? false : style.equals("bold");
                                // textWidth must be a request attribute holding a String of
                                // digits. A missing or non-numeric value throws, which ends the
                                // page through the outer catch.
                                int width = Integer.parseInt((String) request.getAttribute("textWidth"));
                                // Without a fontSize attribute, size "1" is used, which selects
                                // the first width table and maxpixel 20 in truncate.
                                int fSize = Integer.parseInt(pageContext.getAttribute("fontSize") != null
                                        ? (String) pageContext.getAttribute("fontSize") : "1");
                                // Any value of the textReverse init parameter, even an empty one,
                                // makes the text reversed by MediaPlayer before it is cut.
                                if (application.getInitParameter("textReverse") == null) {
                                    pageContext.setAttribute("text", truncate(text, width, isBold, fSize));
                                } else {
                                    pageContext.setAttribute("text",
                                            truncate(MediaPlayer.reverse(text), width, isBold, fSize));
                                }
                                out.write("\r\n\r\n");
                                // temp is reset from listTemp on every row, because the icon and
                                // info steps may have cut sections out of it in the previous row.
                                if (_jspx_meth_c_set_20(_jspx_th_c_forEach_0, _jspx_page_context,
                                        _jspx_push_body_count_c_forEach_0)) {
                                    return;
                                }
                                out.write("\r\n\r\n");
                                // The icon step runs before the info step; both edit temp in
                                // place.
                                if (_jspx_meth_c_if_1(_jspx_th_c_forEach_0, _jspx_page_context,
                                        _jspx_push_body_count_c_forEach_0)) {
                                    return;
                                }
                                out.write("\r\n\r\n");
                                if (_jspx_meth_c_if_2(_jspx_th_c_forEach_0, _jspx_page_context,
                                        _jspx_push_body_count_c_forEach_0)) {
                                    return;
                                }
                                out.write("\r\n\r\n");
                                // link must be built after the text is truncated and the url is
                                // chosen, because its body prints ${text} and ${url}.
                                if (_jspx_meth_c_set_23(_jspx_th_c_forEach_0, _jspx_page_context,
                                        _jspx_push_body_count_c_forEach_0)) {
                                    return;
                                }
                                out.write("\r\n\r\n");
                                // more is set only when moreicon is non-empty; otherwise it keeps
                                // any earlier value in page scope.
                                if (_jspx_meth_c_if_3(_jspx_th_c_forEach_0, _jspx_page_context,
                                        _jspx_push_body_count_c_forEach_0)) {
                                    return;
                                }
                                out.write("\r\n\r\n");
                                // The replacements run innermost first: [info], [number], [icon],
                                // <list>, then <more>. A value inserted early is searched by the
                                // later steps, so "[number]" inside info would also be replaced.
                                // Example: temp "<list> [number]" with number 3 gives the link
                                // markup, a space and 3.
                                out.write((String) PageContextImpl.proprietaryEvaluate("${fn:replace(fn:replace(fn:replace(fn:replace(fn:replace(temp, \"[info]\", info), \"[number]\", number), \"[icon]\", icon), \"<list>\", link),\"<more>\",more)}",
                                        String.class, _jspx_page_context, _jspx_fnmap_4, false));
                                out.write('\n');
                                out.write('\t');
                                evalDoAfterBody1 = _jspx_th_c_forEach_0.doAfterBody();
                            } while (evalDoAfterBody1 == BodyTag.EVAL_BODY_AGAIN);
                        }
                        // Returning here still runs the finally block, so the loop handler is
                        // finished and pooled.
                        if (_jspx_th_c_forEach_0.doEndTag() == Tag.SKIP_PAGE) {
                            return;
                        }
                    } catch (Throwable _jspx_exception) {
                        // Pops every body that a helper pushed but did not pop before the
                        // throwable, so later output goes to the page writer again.
                        while (_jspx_push_body_count_c_forEach_0[0]-- > 0) {
                            out = _jspx_page_context.popBody();
                        }
                        _jspx_th_c_forEach_0.doCatch(_jspx_exception);
                    } finally {
                        _jspx_th_c_forEach_0.doFinally();
                        _jspx_tagPool_c_forEach_var_end_begin.reuse(_jspx_th_c_forEach_0);
                    }
                    // Closes the listing element after the last row, inside the if body so it
                    // pairs with the opening tag.
                    out.write("\n  </listing>\n");
                    evalDoAfterBody = _jspx_th_c_if_0.doAfterBody();
                } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
            }
            if (_jspx_th_c_if_0.doEndTag() == Tag.SKIP_PAGE) {
                _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
                return;
            }
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
            out.write('\n');
            out.write('\n');
            out.write('\n');
        } catch (Throwable t) {
            // SkipPageException is ignored so a tag's request to stop is not reported as an error.
            if (!(t instanceof SkipPageException)) {
                out = _jspx_out;
                // Buffered but unsent output is discarded so the error response does not follow a
                // half-written page.
                if (out != null && out.getBufferSize() != 0) {
                    out.clearBuffer();
                }
                if (_jspx_page_context != null) {
                    _jspx_page_context.handlePageException(t);
                }
            }
        } finally {
            // Releases the page context on every path, including the early returns.
            if (_jspxFactory != null) {
                _jspxFactory.releasePageContext(_jspx_page_context);
            }
        }
    }

    /**
     * Sets start to the start parameter as a number; EL arithmetic turns "20" into 20 and a
     * missing parameter into 0. Like every helper here, it returns true only when the tag's end
     * says SKIP_PAGE, and the caller then returns at once.
     */
    private boolean _jspx_meth_c_set_1(PageContext _jspx_page_context) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_1 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_1.setPageContext(_jspx_page_context);
        _jspx_th_c_set_1.setParent(null);
        _jspx_th_c_set_1.setVar("start");
        _jspx_th_c_set_1.setValue(PageContextImpl.proprietaryEvaluate("${param.start + 0}", Object.class,
                _jspx_page_context, null, false));
        _jspx_th_c_set_1.doStartTag();
        if (_jspx_th_c_set_1.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_1);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_1);
        return false;
    }

    /**
     * Sets end to start + pageSize capped at the size parameter. With start 10, pageSize 8 and
     * size 15, 18 > 15 gives 15; with start 0 it gives 8. Missing values count as 0 in EL
     * arithmetic.
     */
    private boolean _jspx_meth_c_set_2(PageContext _jspx_page_context) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_2 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_2.setPageContext(_jspx_page_context);
        _jspx_th_c_set_2.setParent(null);
        _jspx_th_c_set_2.setVar("end");
        _jspx_th_c_set_2.setValue(PageContextImpl.proprietaryEvaluate("${start + pageSize > param.size ? param.size : start + pageSize}",
                Object.class, _jspx_page_context, null, false));
        _jspx_th_c_set_2.doStartTag();
        if (_jspx_th_c_set_2.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_2);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_2);
        return false;
    }

    /**
     * Sets vpos to the larger of wlsize and start; it is the row index that maps to webs[0] in
     * set_9. With wlsize 3 and start 0 it is 3; with start 10 it is 10.
     */
    private boolean _jspx_meth_c_set_3(PageContext _jspx_page_context) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_3 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_3.setPageContext(_jspx_page_context);
        _jspx_th_c_set_3.setParent(null);
        _jspx_th_c_set_3.setVar("vpos");
        _jspx_th_c_set_3.setValue(PageContextImpl.proprietaryEvaluate("${wlsize > start ? wlsize : start}",
                Object.class, _jspx_page_context, null, false));
        _jspx_th_c_set_3.doStartTag();
        if (_jspx_th_c_set_3.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_3);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_3);
        return false;
    }

    /**
     * number is the one-based row number, i + 1. It becomes tvid, feeds the start, end and eof
     * markers in lattr, and fills [number].
     */
    private boolean _jspx_meth_c_set_4(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_4 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_4.setPageContext(_jspx_page_context);
        _jspx_th_c_set_4.setParent((Tag) _jspx_th_c_forEach_0);
        _jspx_th_c_set_4.setVar("number");
        _jspx_th_c_set_4.setValue(PageContextImpl.proprietaryEvaluate("${i + 1}", Object.class, _jspx_page_context,
                null, false));
        _jspx_th_c_set_4.doStartTag();
        if (_jspx_th_c_set_4.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_4);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_4);
        return false;
    }

    /**
     * Runs when_0 for rows inside wlists, else otherwise_0 for web rows; the choose handler lets
     * only the first matching branch run.
     */
    private boolean _jspx_meth_c_choose_0(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ChooseTag _jspx_th_c_choose_0 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
        _jspx_th_c_choose_0.setPageContext(_jspx_page_context);
        _jspx_th_c_choose_0.setParent((Tag) _jspx_th_c_forEach_0);
        int _jspx_eval_c_choose_0 = _jspx_th_c_choose_0.doStartTag();
        if (_jspx_eval_c_choose_0 != Tag.SKIP_BODY) {
            int evalDoAfterBody;
            do {
                out.write('\n');
                out.write('\t');
                out.write('\t');
                if (_jspx_meth_c_when_0(_jspx_th_c_choose_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write('\n');
                out.write('\t');
                out.write('\t');
                if (_jspx_meth_c_otherwise_0(_jspx_th_c_choose_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n\t  ");
                evalDoAfterBody = _jspx_th_c_choose_0.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        }
        if (_jspx_th_c_choose_0.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
            return true;
        }
        _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
        return false;
    }

    /**
     * Rows with i below wlsize come from wlists; with wlsize 3, rows 0, 1 and 2 do.
     */
    private boolean _jspx_meth_c_when_0(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        WhenTag _jspx_th_c_when_0 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
        _jspx_th_c_when_0.setPageContext(_jspx_page_context);
        _jspx_th_c_when_0.setParent((Tag) _jspx_th_c_choose_0);
        _jspx_th_c_when_0.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${i < wlsize}", Boolean.class,
                _jspx_page_context, null, false));
        int _jspx_eval_c_when_0 = _jspx_th_c_when_0.doStartTag();
        if (_jspx_eval_c_when_0 != Tag.SKIP_BODY) {
            int evalDoAfterBody;
            do {
                // The marker comment is written to the current writer, which here is the page
                // output.
                out.write("\n\t\t<!-- Internet list -->\n\n\t\t  ");
                if (_jspx_meth_c_set_5(_jspx_th_c_when_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n\t\t  ");
                if (_jspx_meth_c_set_6(_jspx_th_c_when_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n\t\t  ");
                if (_jspx_meth_c_set_7(_jspx_th_c_when_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n\t\t  ");
                if (_jspx_meth_c_set_8(_jspx_th_c_when_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n\t\t  ");
                if (_jspx_meth_c_url_0(_jspx_th_c_when_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n          \n\t\t");
                evalDoAfterBody = _jspx_th_c_when_0.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        }
        if (_jspx_th_c_when_0.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);
            return true;
        }
        _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);
        return false;
    }

    /**
     * Reads the i-th wlists entry into wlist; an out-of-range index gives null in EL rather than
     * an error.
     */
    private boolean _jspx_meth_c_set_5(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_5 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_5.setPageContext(_jspx_page_context);
        _jspx_th_c_set_5.setParent((Tag) _jspx_th_c_when_0);
        _jspx_th_c_set_5.setVar("wlist");
        _jspx_th_c_set_5.setValue(PageContextImpl.proprietaryEvaluate("${wlists[i]}", Object.class, _jspx_page_context,
                null, false));
        _jspx_th_c_set_5.doStartTag();
        if (_jspx_th_c_set_5.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_5);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_5);
        return false;
    }

    /**
     * "bold" makes truncate add the bold extra widths and becomes the anchor's font class.
     */
    private boolean _jspx_meth_c_set_6(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_6 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_6.setPageContext(_jspx_page_context);
        _jspx_th_c_set_6.setParent((Tag) _jspx_th_c_when_0);
        _jspx_th_c_set_6.setVar("style");
        _jspx_th_c_set_6.setValue(new String("bold"));
        _jspx_th_c_set_6.doStartTag();
        if (_jspx_th_c_set_6.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_6);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_6);
        return false;
    }

    /**
     * The row text is the entry's title, before truncation.
     */
    private boolean _jspx_meth_c_set_7(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_7 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_7.setPageContext(_jspx_page_context);
        _jspx_th_c_set_7.setParent((Tag) _jspx_th_c_when_0);
        _jspx_th_c_set_7.setVar("text");
        _jspx_th_c_set_7.setValue(PageContextImpl.proprietaryEvaluate("${wlist.title}", Object.class,
                _jspx_page_context, null, false));
        _jspx_th_c_set_7.doStartTag();
        if (_jspx_th_c_set_7.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_7);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_7);
        return false;
    }

    /**
     * icon is always non-empty for wlists rows, so the icon section of the template is kept for
     * them.
     */
    private boolean _jspx_meth_c_set_8(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_8 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_8.setPageContext(_jspx_page_context);
        _jspx_th_c_set_8.setParent((Tag) _jspx_th_c_when_0);
        _jspx_th_c_set_8.setVar("icon");
        _jspx_th_c_set_8.setValue(new String("folder"));
        _jspx_th_c_set_8.doStartTag();
        if (_jspx_th_c_set_8.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_8);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_8);
        return false;
    }

    /**
     * Builds the link to startpage with list set to the entry's ID and stores it in page variable
     * url instead of printing it. For example, action "act/" and ID 7 give "act/startpage?list=7",
     * before any URL rewriting by the response.
     */
    private boolean _jspx_meth_c_url_0(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        UrlTag _jspx_th_c_url_0 = (UrlTag) _jspx_tagPool_c_url_var_value.get(UrlTag.class);
        _jspx_th_c_url_0.setPageContext(_jspx_page_context);
        _jspx_th_c_url_0.setParent((Tag) _jspx_th_c_when_0);
        _jspx_th_c_url_0.setVar("url");
        _jspx_th_c_url_0.setValue((String) PageContextImpl.proprietaryEvaluate("${action}startpage", String.class,
                _jspx_page_context, null, false));
        int _jspx_eval_c_url_0 = _jspx_th_c_url_0.doStartTag();
        if (_jspx_eval_c_url_0 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_url_0 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                // The count lets the loop's catch pop this body if a nested param throws before
                // popBody runs.
                _jspx_push_body_count_c_forEach_0[0]++;
                _jspx_th_c_url_0.setBodyContent((BodyContent) out);
                _jspx_th_c_url_0.doInitBody();
            }
            int evalDoAfterBody;
            do {
                if (_jspx_meth_c_param_0(_jspx_th_c_url_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                evalDoAfterBody = _jspx_th_c_url_0.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
            if (_jspx_eval_c_url_0 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.popBody();
            }
            _jspx_push_body_count_c_forEach_0[0]--;
        }
        if (_jspx_th_c_url_0.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_url_var_value.reuse(_jspx_th_c_url_0);
            return true;
        }
        _jspx_tagPool_c_url_var_value.reuse(_jspx_th_c_url_0);
        return false;
    }

    /**
     * Adds list=ID to the enclosing url; the param tag URL-encodes the name and the value.
     */
    private boolean _jspx_meth_c_param_0(JspTag _jspx_th_c_url_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_0 = (ParamTag) _jspx_tagPool_c_param_value_name_nobody.get(ParamTag.class);
        _jspx_th_c_param_0.setPageContext(_jspx_page_context);
        _jspx_th_c_param_0.setParent((Tag) _jspx_th_c_url_0);
        _jspx_th_c_param_0.setName("list");
        _jspx_th_c_param_0.setValue((String) PageContextImpl.proprietaryEvaluate("${wlist.ID}", String.class,
                _jspx_page_context, null, false));
        _jspx_th_c_param_0.doStartTag();
        if (_jspx_th_c_param_0.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_0);
            return true;
        }
        _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_0);
        return false;
    }

    /**
     * Web-link row: web, style, text, webURL, len and ext must be set in this order, since each
     * reads the one before, and choose_1 then picks the icon and url from ext.
     */
    private boolean _jspx_meth_c_otherwise_0(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        OtherwiseTag _jspx_th_c_otherwise_0 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
        _jspx_th_c_otherwise_0.setPageContext(_jspx_page_context);
        _jspx_th_c_otherwise_0.setParent((Tag) _jspx_th_c_choose_0);
        int _jspx_eval_c_otherwise_0 = _jspx_th_c_otherwise_0.doStartTag();
        if (_jspx_eval_c_otherwise_0 != Tag.SKIP_BODY) {
            int evalDoAfterBody;
            do {
                out.write("\n        \n          <!-- web -->\n          ");
                if (_jspx_meth_c_set_9(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n          ");
                if (_jspx_meth_c_set_10(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n          ");
                if (_jspx_meth_c_set_11(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n          ");
                if (_jspx_meth_c_set_12(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n          ");
                if (_jspx_meth_c_set_13(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n          ");
                if (_jspx_meth_c_set_14(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n\n          ");
                if (_jspx_meth_c_choose_1(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n\n\t\t");
                evalDoAfterBody = _jspx_th_c_otherwise_0.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        }
        if (_jspx_th_c_otherwise_0.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
            return true;
        }
        _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
        return false;
    }

    /**
     * Indexes webs relative to vpos. With wlsize 3 and start 0, i = 3 reads webs[0] and i = 7
     * reads webs[4]; with start 10, i = 10 reads webs[0].
     */
    private boolean _jspx_meth_c_set_9(JspTag _jspx_th_c_otherwise_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_9 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_9.setPageContext(_jspx_page_context);
        _jspx_th_c_set_9.setParent((Tag) _jspx_th_c_otherwise_0);
        _jspx_th_c_set_9.setVar("web");
        _jspx_th_c_set_9.setValue(PageContextImpl.proprietaryEvaluate("${webs[i - vpos]}", Object.class,
                _jspx_page_context, null, false));
        _jspx_th_c_set_9.doStartTag();
        if (_jspx_th_c_set_9.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_9);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_9);
        return false;
    }

    /**
     * "text" means no bold extras in truncate and plain text as the font class.
     */
    private boolean _jspx_meth_c_set_10(JspTag _jspx_th_c_otherwise_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_10 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_10.setPageContext(_jspx_page_context);
        _jspx_th_c_set_10.setParent((Tag) _jspx_th_c_otherwise_0);
        _jspx_th_c_set_10.setVar("style");
        _jspx_th_c_set_10.setValue(new String("text"));
        _jspx_th_c_set_10.doStartTag();
        if (_jspx_th_c_set_10.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_10);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_10);
        return false;
    }

    /**
     * The row text is the link's title, before truncation.
     */
    private boolean _jspx_meth_c_set_11(JspTag _jspx_th_c_otherwise_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_11 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_11.setPageContext(_jspx_page_context);
        _jspx_th_c_set_11.setParent((Tag) _jspx_th_c_otherwise_0);
        _jspx_th_c_set_11.setVar("text");
        _jspx_th_c_set_11.setValue(PageContextImpl.proprietaryEvaluate("${web.title}", Object.class, _jspx_page_context,
                null, false));
        _jspx_th_c_set_11.doStartTag();
        if (_jspx_th_c_set_11.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_11);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_11);
        return false;
    }

    /**
     * webURL is the trimmed output of c:out, so it holds the XML-escaped URL, with & written as
     * &amp;. len and ext are measured on that escaped string.
     */
    private boolean _jspx_meth_c_set_12(JspTag _jspx_th_c_otherwise_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_12 = (SetTag) _jspx_tagPool_c_set_var.get(SetTag.class);
        _jspx_th_c_set_12.setPageContext(_jspx_page_context);
        _jspx_th_c_set_12.setParent((Tag) _jspx_th_c_otherwise_0);
        _jspx_th_c_set_12.setVar("webURL");
        int _jspx_eval_c_set_12 = _jspx_th_c_set_12.doStartTag();
        if (_jspx_eval_c_set_12 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_12 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                // Counted so that an exception inside c:out is unwound by the loop's catch.
                _jspx_push_body_count_c_forEach_0[0]++;
                _jspx_th_c_set_12.setBodyContent((BodyContent) out);
                _jspx_th_c_set_12.doInitBody();
            }
            int evalDoAfterBody;
            do {
                if (_jspx_meth_c_out_0(_jspx_th_c_set_12, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                evalDoAfterBody = _jspx_th_c_set_12.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
            if (_jspx_eval_c_set_12 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.popBody();
            }
            _jspx_push_body_count_c_forEach_0[0]--;
        }
        if (_jspx_th_c_set_12.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_12);
            return true;
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_12);
        return false;
    }

    /**
     * c:out escapes XML characters by default and writes to the current writer, which is set_12's
     * pushed body, not the page.
     */
    private boolean _jspx_meth_c_out_0(JspTag _jspx_th_c_set_12, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        OutTag _jspx_th_c_out_0 = (OutTag) _jspx_tagPool_c_out_value_nobody.get(OutTag.class);
        _jspx_th_c_out_0.setPageContext(_jspx_page_context);
        _jspx_th_c_out_0.setParent((Tag) _jspx_th_c_set_12);
        _jspx_th_c_out_0.setValue(PageContextImpl.proprietaryEvaluate("${web.URL}", Object.class, _jspx_page_context,
                null, false));
        _jspx_th_c_out_0.doStartTag();
        if (_jspx_th_c_out_0.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_out_value_nobody.reuse(_jspx_th_c_out_0);
            return true;
        }
        _jspx_tagPool_c_out_value_nobody.reuse(_jspx_th_c_out_0);
        return false;
    }

    private boolean _jspx_meth_c_set_13(JspTag _jspx_th_c_otherwise_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_13 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_13.setPageContext(_jspx_page_context);
        _jspx_th_c_set_13.setParent((Tag) _jspx_th_c_otherwise_0);
        _jspx_th_c_set_13.setVar("len");
        _jspx_th_c_set_13.setValue(PageContextImpl.proprietaryEvaluate("${fn:length(webURL)}", Object.class,
                _jspx_page_context, _jspx_fnmap_0, false));
        _jspx_th_c_set_13.doStartTag();
        if (_jspx_th_c_set_13.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_13);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_13);
        return false;
    }

    private boolean _jspx_meth_c_set_14(JspTag _jspx_th_c_otherwise_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_14 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_14.setPageContext(_jspx_page_context);
        _jspx_th_c_set_14.setParent((Tag) _jspx_th_c_otherwise_0);
        _jspx_th_c_set_14.setVar("ext");
        _jspx_th_c_set_14.setValue(PageContextImpl.proprietaryEvaluate("${fn:substring(webURL,len-4,len)}",
                Object.class, _jspx_page_context, _jspx_fnmap_1, false));
        _jspx_th_c_set_14.doStartTag();
        if (_jspx_th_c_set_14.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_14);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_14);
        return false;
    }

    /**
     * Audio links go to when_1 and all others to otherwise_1; only the first match runs.
     */
    private boolean _jspx_meth_c_choose_1(JspTag _jspx_th_c_otherwise_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ChooseTag _jspx_th_c_choose_1 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
        _jspx_th_c_choose_1.setPageContext(_jspx_page_context);
        _jspx_th_c_choose_1.setParent((Tag) _jspx_th_c_otherwise_0);
        int _jspx_eval_c_choose_1 = _jspx_th_c_choose_1.doStartTag();
        if (_jspx_eval_c_choose_1 != Tag.SKIP_BODY) {
            int evalDoAfterBody;
            do {
                out.write("\n            ");
                if (_jspx_meth_c_when_1(_jspx_th_c_choose_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n            ");
                if (_jspx_meth_c_otherwise_1(_jspx_th_c_choose_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n          ");
                evalDoAfterBody = _jspx_th_c_choose_1.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        }
        if (_jspx_th_c_choose_1.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_1);
            return true;
        }
        _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_1);
        return false;
    }

    /**
     * The comparison is exact and case-sensitive, so ".MP3" or ".m3u" fall through to the web-link
     * branch.
     */
    private boolean _jspx_meth_c_when_1(JspTag _jspx_th_c_choose_1, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        WhenTag _jspx_th_c_when_1 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
        _jspx_th_c_when_1.setPageContext(_jspx_page_context);
        _jspx_th_c_when_1.setParent((Tag) _jspx_th_c_choose_1);
        _jspx_th_c_when_1.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${ext == '.pls' or ext == '.mp3'}",
                Boolean.class, _jspx_page_context, null, false));
        int _jspx_eval_c_when_1 = _jspx_th_c_when_1.doStartTag();
        if (_jspx_eval_c_when_1 != Tag.SKIP_BODY) {
            int evalDoAfterBody;
            do {
                out.write("\n              ");
                if (_jspx_meth_c_set_15(_jspx_th_c_when_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n              ");
                if (_jspx_meth_c_set_16(_jspx_th_c_when_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n\t\t\t  ");
                if (_jspx_meth_c_set_17(_jspx_th_c_when_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n\t\t\t  ");
                if (_jspx_meth_c_url_1(_jspx_th_c_when_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n            ");
                evalDoAfterBody = _jspx_th_c_when_1.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        }
        if (_jspx_th_c_when_1.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_1);
            return true;
        }
        _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_1);
        return false;
    }

    /**
     * The radio icon keeps the template's icon section.
     */
    private boolean _jspx_meth_c_set_15(JspTag _jspx_th_c_when_1, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_15 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_15.setPageContext(_jspx_page_context);
        _jspx_th_c_set_15.setParent((Tag) _jspx_th_c_when_1);
        _jspx_th_c_set_15.setVar("icon");
        _jspx_th_c_set_15.setValue(new String("radio"));
        _jspx_th_c_set_15.doStartTag();
        if (_jspx_th_c_set_15.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_15);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_15);
        return false;
    }

    /**
     * audioList later makes lattr add pod="2,1," plus slide. Like every c:set here, it writes page
     * scope, so the value stays for later rows until media is set again.
     */
    private boolean _jspx_meth_c_set_16(JspTag _jspx_th_c_when_1, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_16 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_16.setPageContext(_jspx_page_context);
        _jspx_th_c_set_16.setParent((Tag) _jspx_th_c_when_1);
        _jspx_th_c_set_16.setVar("media");
        _jspx_th_c_set_16.setValue(new String("audioList"));
        _jspx_th_c_set_16.doStartTag();
        if (_jspx_th_c_set_16.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_16);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_16);
        return false;
    }

    /**
     * slide is the action prefix plus "goslide"; lattr appends it to the pod attribute for photo
     * and audio lists.
     */
    private boolean _jspx_meth_c_set_17(JspTag _jspx_th_c_when_1, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_17 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_17.setPageContext(_jspx_page_context);
        _jspx_th_c_set_17.setParent((Tag) _jspx_th_c_when_1);
        _jspx_th_c_set_17.setVar("slide");
        _jspx_th_c_set_17.setValue(PageContextImpl.proprietaryEvaluate("${action}goslide", Object.class,
                _jspx_page_context, null, false));
        _jspx_th_c_set_17.doStartTag();
        if (_jspx_th_c_set_17.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_17);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_17);
        return false;
    }

    /**
     * The audio link points straight at the stored URL, without the params of the other branches.
     */
    private boolean _jspx_meth_c_url_1(JspTag _jspx_th_c_when_1, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        UrlTag _jspx_th_c_url_1 = (UrlTag) _jspx_tagPool_c_url_var_value_nobody.get(UrlTag.class);
        _jspx_th_c_url_1.setPageContext(_jspx_page_context);
        _jspx_th_c_url_1.setParent((Tag) _jspx_th_c_when_1);
        _jspx_th_c_url_1.setVar("url");
        _jspx_th_c_url_1.setValue((String) PageContextImpl.proprietaryEvaluate("${web.URL}", String.class,
                _jspx_page_context, null, false));
        _jspx_th_c_url_1.doStartTag();
        if (_jspx_th_c_url_1.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_url_var_value_nobody.reuse(_jspx_th_c_url_1);
            return true;
        }
        _jspx_tagPool_c_url_var_value_nobody.reuse(_jspx_th_c_url_1);
        return false;
    }

    /**
     * Any other extension becomes a web link that goes through showlist with the URL and the list
     * passed on.
     */
    private boolean _jspx_meth_c_otherwise_1(JspTag _jspx_th_c_choose_1, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        OtherwiseTag _jspx_th_c_otherwise_1 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
        _jspx_th_c_otherwise_1.setPageContext(_jspx_page_context);
        _jspx_th_c_otherwise_1.setParent((Tag) _jspx_th_c_choose_1);
        int _jspx_eval_c_otherwise_1 = _jspx_th_c_otherwise_1.doStartTag();
        if (_jspx_eval_c_otherwise_1 != Tag.SKIP_BODY) {
            int evalDoAfterBody;
            do {
                out.write("\n              \n\n                   ");
                if (_jspx_meth_c_set_18(_jspx_th_c_otherwise_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n                  ");
                if (_jspx_meth_c_url_2(_jspx_th_c_otherwise_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n\n                  \n            ");
                evalDoAfterBody = _jspx_th_c_otherwise_1.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        }
        if (_jspx_th_c_otherwise_1.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_1);
            return true;
        }
        _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_1);
        return false;
    }

    /**
     * The web icon keeps the template's icon section.
     */
    private boolean _jspx_meth_c_set_18(JspTag _jspx_th_c_otherwise_1, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_18 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_18.setPageContext(_jspx_page_context);
        _jspx_th_c_set_18.setParent((Tag) _jspx_th_c_otherwise_1);
        _jspx_th_c_set_18.setVar("icon");
        _jspx_th_c_set_18.setValue(new String("web"));
        _jspx_th_c_set_18.doStartTag();
        if (_jspx_th_c_set_18.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_18);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_18);
        return false;
    }

    /**
     * Builds action + "showlist" with urlPath and list params and stores it in page variable url.
     */
    private boolean _jspx_meth_c_url_2(JspTag _jspx_th_c_otherwise_1, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        UrlTag _jspx_th_c_url_2 = (UrlTag) _jspx_tagPool_c_url_var_value.get(UrlTag.class);
        _jspx_th_c_url_2.setPageContext(_jspx_page_context);
        _jspx_th_c_url_2.setParent((Tag) _jspx_th_c_otherwise_1);
        _jspx_th_c_url_2.setVar("url");
        _jspx_th_c_url_2.setValue((String) PageContextImpl.proprietaryEvaluate("${action}showlist", String.class,
                _jspx_page_context, null, false));
        int _jspx_eval_c_url_2 = _jspx_th_c_url_2.doStartTag();
        if (_jspx_eval_c_url_2 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_url_2 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                // Counted so that an exception in either param is unwound by the loop's catch.
                _jspx_push_body_count_c_forEach_0[0]++;
                _jspx_th_c_url_2.setBodyContent((BodyContent) out);
                _jspx_th_c_url_2.doInitBody();
            }
            int evalDoAfterBody;
            do {
                out.write("\n                    ");
                if (_jspx_meth_c_param_1(_jspx_th_c_url_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n                    ");
                if (_jspx_meth_c_param_2(_jspx_th_c_url_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\n                  ");
                evalDoAfterBody = _jspx_th_c_url_2.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
            if (_jspx_eval_c_url_2 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.popBody();
            }
            _jspx_push_body_count_c_forEach_0[0]--;
        }
        if (_jspx_th_c_url_2.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_url_var_value.reuse(_jspx_th_c_url_2);
            return true;
        }
        _jspx_tagPool_c_url_var_value.reuse(_jspx_th_c_url_2);
        return false;
    }

    /**
     * Passes web.URL itself, not the escaped webURL, so the param tag's URL-encoding applies to
     * the raw address.
     */
    private boolean _jspx_meth_c_param_1(JspTag _jspx_th_c_url_2, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_1 = (ParamTag) _jspx_tagPool_c_param_value_name_nobody.get(ParamTag.class);
        _jspx_th_c_param_1.setPageContext(_jspx_page_context);
        _jspx_th_c_param_1.setParent((Tag) _jspx_th_c_url_2);
        _jspx_th_c_param_1.setName("urlPath");
        _jspx_th_c_param_1.setValue((String) PageContextImpl.proprietaryEvaluate("${web.URL}", String.class,
                _jspx_page_context, null, false));
        _jspx_th_c_param_1.doStartTag();
        if (_jspx_th_c_param_1.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_1);
            return true;
        }
        _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_1);
        return false;
    }

    /**
     * list was already URL-encoded at the top of the page, and this param encodes it again, so "a
     * b" becomes "a+b" and then "a%2Bb" in the link.
     */
    private boolean _jspx_meth_c_param_2(JspTag _jspx_th_c_url_2, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_2 = (ParamTag) _jspx_tagPool_c_param_value_name_nobody.get(ParamTag.class);
        _jspx_th_c_param_2.setPageContext(_jspx_page_context);
        _jspx_th_c_param_2.setParent((Tag) _jspx_th_c_url_2);
        _jspx_th_c_param_2.setName("list");
        _jspx_th_c_param_2.setValue((String) PageContextImpl.proprietaryEvaluate("${list}", String.class,
                _jspx_page_context, null, false));
        _jspx_th_c_param_2.doStartTag();
        if (_jspx_th_c_param_2.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_2);
            return true;
        }
        _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_2);
        return false;
    }

    /**
     * When the theme has no fontSize, the value is null and c:set removes the variable, so the
     * code after this call falls back to "1". A non-String value would fail the String cast there.
     */
    private boolean _jspx_meth_c_set_19(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_19 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_19.setPageContext(_jspx_page_context);
        _jspx_th_c_set_19.setParent((Tag) _jspx_th_c_forEach_0);
        _jspx_th_c_set_19.setVar("fontSize");
        _jspx_th_c_set_19.setValue(PageContextImpl.proprietaryEvaluate("${theme.attributes.fontSize}", Object.class,
                _jspx_page_context, null, false));
        _jspx_th_c_set_19.doStartTag();
        if (_jspx_th_c_set_19.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_19);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_19);
        return false;
    }

    /**
     * Starts each row from a fresh copy of listTemp.
     */
    private boolean _jspx_meth_c_set_20(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_20 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_20.setPageContext(_jspx_page_context);
        _jspx_th_c_set_20.setParent((Tag) _jspx_th_c_forEach_0);
        _jspx_th_c_set_20.setVar("temp");
        _jspx_th_c_set_20.setValue(PageContextImpl.proprietaryEvaluate("${listTemp}", Object.class, _jspx_page_context,
                null, false));
        _jspx_th_c_set_20.doStartTag();
        if (_jspx_th_c_set_20.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_20);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_20);
        return false;
    }

    /**
     * The icon section is removed only when icon is empty and the template actually contains
     * <icon>.
     */
    private boolean _jspx_meth_c_if_1(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        IfTag _jspx_th_c_if_1 = (IfTag) _jspx_tagPool_c_if_test.get(IfTag.class);
        _jspx_th_c_if_1.setPageContext(_jspx_page_context);
        _jspx_th_c_if_1.setParent((Tag) _jspx_th_c_forEach_0);
        _jspx_th_c_if_1.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${empty icon and fn:contains(temp, '<icon>')}",
                Boolean.class, _jspx_page_context, _jspx_fnmap_2, false));
        int _jspx_eval_c_if_1 = _jspx_th_c_if_1.doStartTag();
        if (_jspx_eval_c_if_1 != Tag.SKIP_BODY) {
            int evalDoAfterBody;
            do {
                out.write("\r\n  ");
                if (_jspx_meth_c_set_21(_jspx_th_c_if_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write('\r');
                out.write('\n');
                evalDoAfterBody = _jspx_th_c_if_1.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        }
        if (_jspx_th_c_if_1.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_1);
            return true;
        }
        _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_1);
        return false;
    }

    /**
     * Keeps the text before <icon> and after </icon>, so "A<icon>[icon]</icon>B" becomes "AB".
     * Without a closing tag, substringAfter gives "" and everything from <icon> on is lost.
     */
    private boolean _jspx_meth_c_set_21(JspTag _jspx_th_c_if_1, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_21 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_21.setPageContext(_jspx_page_context);
        _jspx_th_c_set_21.setParent((Tag) _jspx_th_c_if_1);
        _jspx_th_c_set_21.setVar("temp");
        _jspx_th_c_set_21.setValue(PageContextImpl.proprietaryEvaluate("${fn:substringBefore(temp, '<icon>')}${fn:substringAfter(temp, '</icon>')}",
                Object.class, _jspx_page_context, _jspx_fnmap_3, false));
        _jspx_th_c_set_21.doStartTag();
        if (_jspx_th_c_set_21.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_21);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_21);
        return false;
    }

    /**
     * Same rule as the icon check, for the <info> section and the info variable.
     */
    private boolean _jspx_meth_c_if_2(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        IfTag _jspx_th_c_if_2 = (IfTag) _jspx_tagPool_c_if_test.get(IfTag.class);
        _jspx_th_c_if_2.setPageContext(_jspx_page_context);
        _jspx_th_c_if_2.setParent((Tag) _jspx_th_c_forEach_0);
        _jspx_th_c_if_2.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${empty info and fn:contains(temp, '<info>')}",
                Boolean.class, _jspx_page_context, _jspx_fnmap_2, false));
        int _jspx_eval_c_if_2 = _jspx_th_c_if_2.doStartTag();
        if (_jspx_eval_c_if_2 != Tag.SKIP_BODY) {
            int evalDoAfterBody;
            do {
                out.write("\r\n  ");
                if (_jspx_meth_c_set_22(_jspx_th_c_if_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write('\r');
                out.write('\n');
                evalDoAfterBody = _jspx_th_c_if_2.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        }
        if (_jspx_th_c_if_2.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_2);
            return true;
        }
        _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_2);
        return false;
    }

    /**
     * "A<info>[info]</info>B" becomes "AB", with the same loss of the tail when </info> is
     * missing.
     */
    private boolean _jspx_meth_c_set_22(JspTag _jspx_th_c_if_2, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_22 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_22.setPageContext(_jspx_page_context);
        _jspx_th_c_set_22.setParent((Tag) _jspx_th_c_if_2);
        _jspx_th_c_set_22.setVar("temp");
        _jspx_th_c_set_22.setValue(PageContextImpl.proprietaryEvaluate("${fn:substringBefore(temp, '<info>')}${fn:substringAfter(temp, '</info>')}",
                Object.class, _jspx_page_context, _jspx_fnmap_3, false));
        _jspx_th_c_set_22.doStartTag();
        if (_jspx_th_c_set_22.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_22);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_22);
        return false;
    }

    /**
     * link holds the trimmed anchor markup that this body prints into a pushed buffer. key must be
     * parsed and lattr built first, because the anchor prints ${lattr}. ${textWidth} finds the
     * request attribute, and the font class defaults to 'text' when style is empty.
     */
    private boolean _jspx_meth_c_set_23(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_23 = (SetTag) _jspx_tagPool_c_set_var.get(SetTag.class);
        _jspx_th_c_set_23.setPageContext(_jspx_page_context);
        _jspx_th_c_set_23.setParent((Tag) _jspx_th_c_forEach_0);
        _jspx_th_c_set_23.setVar("link");
        int _jspx_eval_c_set_23 = _jspx_th_c_set_23.doStartTag();
        if (_jspx_eval_c_set_23 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_23 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_push_body_count_c_forEach_0[0]++;
                _jspx_th_c_set_23.setBodyContent((BodyContent) out);
                _jspx_th_c_set_23.doInitBody();
            }
            int evalDoAfterBody;
            do {
                out.write("\r\n  ");
                // Runs first so key is set before lattr compares it with number.
                if (_jspx_meth_c_catch_0(_jspx_th_c_set_23, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\r\n  ");
                if (_jspx_meth_c_set_25(_jspx_th_c_set_23, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\r\n\r\n  <a href=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${url}", String.class, _jspx_page_context, null,
                        false));
                out.write("\" tvid=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${number}", String.class, _jspx_page_context,
                        null, false));
                out.write("\" style=\"width:");
                out.write((String) PageContextImpl.proprietaryEvaluate("${textWidth}", String.class, _jspx_page_context,
                        null, false));
                out.write('"');
                out.write(' ');
                out.write((String) PageContextImpl.proprietaryEvaluate("${lattr}", String.class, _jspx_page_context,
                        null, false));
                out.write("><font class=\"");
                out.write((String) PageContextImpl.proprietaryEvaluate("${!empty style ? style : 'text'}", String.class,
                        _jspx_page_context, null, false));
                out.write('"');
                out.write('>');
                out.write((String) PageContextImpl.proprietaryEvaluate("${text}", String.class, _jspx_page_context,
                        null, false));
                out.write("</font></a>\r\n");
                evalDoAfterBody = _jspx_th_c_set_23.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
            if (_jspx_eval_c_set_23 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.popBody();
            }
            _jspx_push_body_count_c_forEach_0[0]--;
        }
        if (_jspx_th_c_set_23.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_23);
            return true;
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_23);
        return false;
    }

    /**
     * Any throwable from parsing key is handed to the catch tag and the helper returns false, so a
     * bad key does not stop the page; key is then left as it was.
     */
    private boolean _jspx_meth_c_catch_0(JspTag _jspx_th_c_set_23, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        CatchTag _jspx_th_c_catch_0 = (CatchTag) _jspx_tagPool_c_catch.get(CatchTag.class);
        _jspx_th_c_catch_0.setPageContext(_jspx_page_context);
        _jspx_th_c_catch_0.setParent((Tag) _jspx_th_c_set_23);
        // A separate counter, because bodies pushed inside this tag must be popped here, not by
        // the loop's catch.
        int[] _jspx_push_body_count_c_catch_0 = new int[] { 0 };
        try {
            int _jspx_eval_c_catch_0 = _jspx_th_c_catch_0.doStartTag();
            if (_jspx_eval_c_catch_0 != Tag.SKIP_BODY) {
                int evalDoAfterBody;
                do {
                    if (_jspx_meth_c_set_24(_jspx_th_c_catch_0, _jspx_page_context, _jspx_push_body_count_c_catch_0)) {
                        return true;
                    }
                    evalDoAfterBody = _jspx_th_c_catch_0.doAfterBody();
                } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
            }
            if (_jspx_th_c_catch_0.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
            return false;
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_c_catch_0[0]-- > 0) {
                out = _jspx_page_context.popBody();
            }
            _jspx_th_c_catch_0.doCatch(_jspx_exception);
            return false;
        } finally {
            _jspx_th_c_catch_0.doFinally();
            _jspx_tagPool_c_catch.reuse(_jspx_th_c_catch_0);
        }
    }

    /**
     * key is the key parameter as a number: "?key=12" gives 12, and a missing key gives 0.
     */
    private boolean _jspx_meth_c_set_24(JspTag _jspx_th_c_catch_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_catch_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_24 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_24.setPageContext(_jspx_page_context);
        _jspx_th_c_set_24.setParent((Tag) _jspx_th_c_catch_0);
        _jspx_th_c_set_24.setVar("key");
        _jspx_th_c_set_24.setValue(PageContextImpl.proprietaryEvaluate("${param.key + 0}", Object.class,
                _jspx_page_context, null, false));
        _jspx_th_c_set_24.doStartTag();
        if (_jspx_th_c_set_24.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_24);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_24);
        return false;
    }

    /**
     * lattr collects the anchor's optional name and media attributes as plain text; the empty
     * branches add only whitespace.
     */
    private boolean _jspx_meth_c_set_25(JspTag _jspx_th_c_set_23, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_25 = (SetTag) _jspx_tagPool_c_set_var.get(SetTag.class);
        _jspx_th_c_set_25.setPageContext(_jspx_page_context);
        _jspx_th_c_set_25.setParent((Tag) _jspx_th_c_set_23);
        _jspx_th_c_set_25.setVar("lattr");
        int _jspx_eval_c_set_25 = _jspx_th_c_set_25.doStartTag();
        if (_jspx_eval_c_set_25 != Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_25 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_push_body_count_c_forEach_0[0]++;
                _jspx_th_c_set_25.setBodyContent((BodyContent) out);
                _jspx_th_c_set_25.doInitBody();
            }
            int evalDoAfterBody;
            do {
                out.write('\r');
                out.write('\n');
                out.write('\t');
                // The focus row is the one numbered key, or the first row of the page when key is
                // 0. With start 10 and key 0, row 11 is named start; with key 13, row 13 is.
                out.write((String) PageContextImpl.proprietaryEvaluate("${number == key or (number == start + 1 and key == 0) ? \"name=start\" : \"\"}",
                        String.class, _jspx_page_context, null, false));
                out.write(" \r\n\t");
                // The last row of a page that is not the end of the list is named end. With end 15
                // and size 20, row 15 is.
                out.write((String) PageContextImpl.proprietaryEvaluate("${number == end and param.size != number ? \"name=end\" : \"\"}",
                        String.class, _jspx_page_context, null, false));
                out.write(' ');
                // The very last item is named eof unless it is also the page's first row. With
                // size 15 and start 10, row 15 is; with start 14, row 15 is not.
                out.write((String) PageContextImpl.proprietaryEvaluate("${param.size == number and (number != start + 1) ? \"name=eof\" : \"\"}",
                        String.class, _jspx_page_context, null, false));
                out.write('\r');
                out.write('\n');
                out.write('\t');
                if (_jspx_meth_c_choose_2(_jspx_th_c_set_25, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\r\n  ");
                evalDoAfterBody = _jspx_th_c_set_25.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
            if (_jspx_eval_c_set_25 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.popBody();
            }
            _jspx_push_body_count_c_forEach_0[0]--;
        }
        if (_jspx_th_c_set_25.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_25);
            return true;
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_25);
        return false;
    }

    /**
     * Adds at most one media attribute, chosen by media; only the first matching branch runs.
     */
    private boolean _jspx_meth_c_choose_2(JspTag _jspx_th_c_set_25, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ChooseTag _jspx_th_c_choose_2 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
        _jspx_th_c_choose_2.setPageContext(_jspx_page_context);
        _jspx_th_c_choose_2.setParent((Tag) _jspx_th_c_set_25);
        int _jspx_eval_c_choose_2 = _jspx_th_c_choose_2.doStartTag();
        if (_jspx_eval_c_choose_2 != Tag.SKIP_BODY) {
            int evalDoAfterBody;
            do {
                out.write("\r\n\t  ");
                if (_jspx_meth_c_when_2(_jspx_th_c_choose_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\r\n\t  ");
                if (_jspx_meth_c_when_3(_jspx_th_c_choose_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\r\n\t  ");
                if (_jspx_meth_c_when_4(_jspx_th_c_choose_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\r\n    ");
                if (_jspx_meth_c_when_5(_jspx_th_c_choose_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write("\r\n    ");
                if (_jspx_meth_c_when_6(_jspx_th_c_choose_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write('\r');
                out.write('\n');
                out.write('\t');
                evalDoAfterBody = _jspx_th_c_choose_2.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        }
        if (_jspx_th_c_choose_2.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_2);
            return true;
        }
        _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_2);
        return false;
    }

    /**
     * For videoList, the attribute is vod="playlist".
     */
    private boolean _jspx_meth_c_when_2(JspTag _jspx_th_c_choose_2, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        WhenTag _jspx_th_c_when_2 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
        _jspx_th_c_when_2.setPageContext(_jspx_page_context);
        _jspx_th_c_when_2.setParent((Tag) _jspx_th_c_choose_2);
        _jspx_th_c_when_2.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${media=='videoList'}", Boolean.class,
                _jspx_page_context, null, false));
        int _jspx_eval_c_when_2 = _jspx_th_c_when_2.doStartTag();
        if (_jspx_eval_c_when_2 != Tag.SKIP_BODY) {
            int evalDoAfterBody;
            do {
                out.write("vod=\"playlist\"");
                evalDoAfterBody = _jspx_th_c_when_2.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        }
        if (_jspx_th_c_when_2.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_2);
            return true;
        }
        _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_2);
        return false;
    }

    /**
     * For photoList, the attribute is pod="1,1," plus slide.
     */
    private boolean _jspx_meth_c_when_3(JspTag _jspx_th_c_choose_2, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        WhenTag _jspx_th_c_when_3 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
        _jspx_th_c_when_3.setPageContext(_jspx_page_context);
        _jspx_th_c_when_3.setParent((Tag) _jspx_th_c_choose_2);
        _jspx_th_c_when_3.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${media=='photoList'}", Boolean.class,
                _jspx_page_context, null, false));
        int _jspx_eval_c_when_3 = _jspx_th_c_when_3.doStartTag();
        if (_jspx_eval_c_when_3 != Tag.SKIP_BODY) {
            int evalDoAfterBody;
            do {
                out.write("pod=\"1,1,");
                out.write((String) PageContextImpl.proprietaryEvaluate("${slide}", String.class, _jspx_page_context,
                        null, false));
                out.write('"');
                evalDoAfterBody = _jspx_th_c_when_3.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        }
        if (_jspx_th_c_when_3.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_3);
            return true;
        }
        _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_3);
        return false;
    }

    /**
     * For audioList, set by the audio branch of choose_1, the attribute is pod="2,1," plus slide.
     */
    private boolean _jspx_meth_c_when_4(JspTag _jspx_th_c_choose_2, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        WhenTag _jspx_th_c_when_4 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
        _jspx_th_c_when_4.setPageContext(_jspx_page_context);
        _jspx_th_c_when_4.setParent((Tag) _jspx_th_c_choose_2);
        _jspx_th_c_when_4.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${media=='audioList'}", Boolean.class,
                _jspx_page_context, null, false));
        int _jspx_eval_c_when_4 = _jspx_th_c_when_4.doStartTag();
        if (_jspx_eval_c_when_4 != Tag.SKIP_BODY) {
            int evalDoAfterBody;
            do {
                out.write("pod=\"2,1,");
                out.write((String) PageContextImpl.proprietaryEvaluate("${slide}", String.class, _jspx_page_context,
                        null, false));
                out.write('"');
                evalDoAfterBody = _jspx_th_c_when_4.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        }
        if (_jspx_th_c_when_4.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_4);
            return true;
        }
        _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_4);
        return false;
    }

    /**
     * For media 'video', the attribute is vod="0".
     */
    private boolean _jspx_meth_c_when_5(JspTag _jspx_th_c_choose_2, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        WhenTag _jspx_th_c_when_5 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
        _jspx_th_c_when_5.setPageContext(_jspx_page_context);
        _jspx_th_c_when_5.setParent((Tag) _jspx_th_c_choose_2);
        _jspx_th_c_when_5.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${media == 'video'}", Boolean.class,
                _jspx_page_context, null, false));
        int _jspx_eval_c_when_5 = _jspx_th_c_when_5.doStartTag();
        if (_jspx_eval_c_when_5 != Tag.SKIP_BODY) {
            int evalDoAfterBody;
            do {
                out.write("vod=\"0\"");
                evalDoAfterBody = _jspx_th_c_when_5.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        }
        if (_jspx_th_c_when_5.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_5);
            return true;
        }
        _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_5);
        return false;
    }

    /**
     * For media 'rmvb', the text is vod="PCTV" followed by a bare PCTV attribute.
     */
    private boolean _jspx_meth_c_when_6(JspTag _jspx_th_c_choose_2, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        WhenTag _jspx_th_c_when_6 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
        _jspx_th_c_when_6.setPageContext(_jspx_page_context);
        _jspx_th_c_when_6.setParent((Tag) _jspx_th_c_choose_2);
        _jspx_th_c_when_6.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${media == 'rmvb'}", Boolean.class,
                _jspx_page_context, null, false));
        int _jspx_eval_c_when_6 = _jspx_th_c_when_6.doStartTag();
        if (_jspx_eval_c_when_6 != Tag.SKIP_BODY) {
            int evalDoAfterBody;
            do {
                out.write("vod=\"PCTV\" PCTV");
                evalDoAfterBody = _jspx_th_c_when_6.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        }
        if (_jspx_th_c_when_6.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_6);
            return true;
        }
        _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_6);
        return false;
    }

    /**
     * more is filled only when moreicon is non-empty; otherwise <more> is replaced with whatever
     * more already holds.
     */
    private boolean _jspx_meth_c_if_3(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        IfTag _jspx_th_c_if_3 = (IfTag) _jspx_tagPool_c_if_test.get(IfTag.class);
        _jspx_th_c_if_3.setPageContext(_jspx_page_context);
        _jspx_th_c_if_3.setParent((Tag) _jspx_th_c_forEach_0);
        _jspx_th_c_if_3.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${!empty moreicon}", Boolean.class,
                _jspx_page_context, null, false));
        int _jspx_eval_c_if_3 = _jspx_th_c_if_3.doStartTag();
        if (_jspx_eval_c_if_3 != Tag.SKIP_BODY) {
            int evalDoAfterBody;
            do {
                out.write("\r\n  ");
                if (_jspx_meth_c_set_26(_jspx_th_c_if_3, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                    return true;
                }
                out.write('\r');
                out.write('\n');
                evalDoAfterBody = _jspx_th_c_if_3.doAfterBody();
            } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        }
        if (_jspx_th_c_if_3.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_3);
            return true;
        }
        _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_3);
        return false;
    }

    /**
     * Copies moreicon into more for the final <more> replacement.
     */
    private boolean _jspx_meth_c_set_26(JspTag _jspx_th_c_if_3, PageContext _jspx_page_context,
            int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_26 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
        _jspx_th_c_set_26.setPageContext(_jspx_page_context);
        _jspx_th_c_set_26.setParent((Tag) _jspx_th_c_if_3);
        _jspx_th_c_set_26.setVar("more");
        _jspx_th_c_set_26.setValue(PageContextImpl.proprietaryEvaluate("${moreicon}", Object.class, _jspx_page_context,
                null, false));
        _jspx_th_c_set_26.doStartTag();
        if (_jspx_th_c_set_26.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_26);
            return true;
        }
        _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_26);
        return false;
    }
}
