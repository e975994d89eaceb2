/*
 * Renders one page of a music listing as a <listing> block of HTML rows. Rows whose index is below
 * mlsize are album entries taken from mlists, and the rest are songs taken from musics.
 * _jspService works out the page window (start, end, mpos) from request parameters and scoped
 * values, then loops over it, calling a chain of private helpers that each drive one JSTL tag and
 * fill page-scope variables such as text, icon, url, style and link. Each row's text is cut to a
 * pixel width by truncate and getPixels, escaped, and merged into the listTemp template by string
 * replacement. Tag handlers come from pools created in _jspInit and released in _jspDestroy, and
 * helpers return true to make every caller stop when a tag asks to skip the page.
 */
package cyranex.myihome.application.music.page;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.taglibs.standard.tag.common.core.CatchTag;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.rt.core.ForEachTag;
import org.apache.taglibs.standard.tag.rt.core.IfTag;
import org.apache.taglibs.standard.tag.rt.core.ParamTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;
import org.apache.taglibs.standard.tag.rt.core.UrlTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;

import cyranex.media.MediaPlayer;
import cyranex.photo.PhotoServer;

/**
 * Servlet for the album listing page. The container calls _jspInit once, then _jspService for each
 * request, then _jspDestroy once. One instance serves many requests, so per-request state is kept
 * in locals and the page context; the instance fields hold only the tag handler pools, and the
 * static fields hold the function maps and the list of included pages.
 */
public final class album_jsp extends HttpJspBase
    implements JspSourceDependent
{

    /**
     * Reads the resolution reported by the MediaPlayer chosen for the user agent and, when it has
     * the form WIDTHxHEIGHT, sets those numbers as the photo server's original maximum width and
     * height. For example "1280x720" sets width 1280 and height 720.
     */
    private static void setupPhotoServer(PhotoServer server, String agent)
    {
        // The player lookup and the detection call run outside the try, so a failure in them
        // reaches the caller; only the parsing below is guarded.
        String res = MediaPlayer.getPlayer(agent).detectResolution();
        // Any failure inside the try, including a null resolution or a part that is not a number
        // such as "1280xabc", is caught and only printed. In the second case the width has already
        // been set when the height fails, so the server is left half updated.
        try
        {
            // Only the first "x" counts, so everything after it, whatever it contains, is parsed
            // as the height.
            int ind = res.indexOf("x");
            // The separator must follow at least one character: a string that starts with x or has
            // no x leaves the server unchanged without an error.
            if(ind > 0)
            {
                // The part before the separator is the width; parseInt rejects surrounding spaces,
                // so "1280 x 720" fails and is caught below.
                server.setOrigMaxWidth(Integer.parseInt(res.substring(0, ind)));
                server.setOrigMaxHeight(Integer.parseInt(res.substring(ind + 1)));
            }
        }
        catch(Exception x)
        {
            x.printStackTrace();
        }
    }

    /**
     * Returns the integer value of the counter query parameter in a URL, or 0 when there is none.
     * For "playsong?id=7&counter=12&x=1" the value starts 8 characters after the match, which is
     * the length of "counter=", and ends before the next '&', giving 12. This is the same key that
     * the song row URLs below carry as a parameter.
     */
    private static int getCurrent(String url)
    {
        // A null or empty URL is answered with 0 before any searching, so no NullPointerException
        // can come from indexOf.
        if(url == null || url.equals(""))
            return 0;
        int ind = url.indexOf("counter=");
        // The match must lie after index 0, so a string that starts with "counter=" also yields 0.
        // A value that is not a number, such as "counter=&", makes parseInt throw a
        // NumberFormatException to the caller.
        if(ind > 0)
        {
            // The search for the ending '&' starts at the first character of the value; when there
            // is none the value runs to the end of the string, so "a?counter=5" gives 5.
            int ind2 = url.indexOf('&', ind + 8);
            return Integer.parseInt(ind2 < 0 ? url.substring(ind + 8) : url.substring(ind + 8, ind2));
        } else
        {
            return 0;
        }
    }

    /**
     * Returns the resolution string that the MediaPlayer chosen for the given user agent reports
     * through getResolution; unlike setupPhotoServer it does not parse or split the value.
     */
    private static String detectResolution(String s)
    {
        return MediaPlayer.getPlayer(s).getResolution();
    }

    // Character widths in pixels, indexed by character code minus 32, for font sizes 1, 2 and 3.
    private int[] getPixels(int fontsize)
    {
        // Width table for font size 1, also used for every size other than 2 and 3. Its 224
        // entries belong to character codes 32 to 255.
        int[] pixels1 = {
                7, 4, 7, 10, 11, 15, 14, 4, 6, 6, 7, 12, 4, 8, 4, 7, 11, 7, 11, 11, 11, 11, 11, 11, 11, 11, 4,
                4, 12, 12, 12, 11, 19, 15, 12, 14, 13, 13, 13, 14, 14, 4, 10, 13, 11, 16, 14, 15, 13, 15, 14, 12, 14,
                13, 15, 20, 16, 14, 14, 6, 7, 6, 9, 12, 6, 11, 11, 11, 11, 11, 6, 11, 11, 4, 5, 10, 4, 16, 11, 11, 11,
                11, 7, 9, 6, 11, 11, 16, 12, 11, 11, 7, 4, 7, 11, 6, 11, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
                4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 4, 10, 11, 11, 12, 4, 10, 8, 15, 8, 9, 11, 8, 15, 12, 7,
                10, 7, 7, 6, 10, 10, 4, 7, 6, 8, 9, 14, 14, 14, 11, 15, 15, 15, 15, 15, 15, 20, 14, 13, 13, 13, 13, 6,
                6, 6, 8, 14, 14, 15, 15, 15, 15, 15, 12, 15, 13, 13, 13, 13, 14, 13, 11, 11, 11, 11, 11, 11, 11, 17, 11,
                11, 11, 11, 11, 6, 6, 6, 6, 11, 11, 11, 11, 11, 11, 11, 12, 11, 11, 11, 11, 11, 11, 11, 11
            };
        // Width table for font size 2, indexed in the same way as the size 1 table.
        int[] pixels2 = {
                8, 4, 8, 13, 13, 22, 16, 4, 7, 7, 9, 12, 4, 8, 4, 9, 13, 8, 13, 13, 13, 13, 13, 13, 13, 13, 4,
                4, 14, 14, 14, 12, 24, 17, 15, 18, 16, 15, 15, 18, 15, 4, 12, 16, 13, 18, 16, 19, 16, 19, 17, 16, 18,
                15, 17, 24, 19, 18, 16, 6, 9, 6, 11, 15, 8, 14, 13, 13, 13, 14, 8, 13, 11, 4, 6, 12, 4, 18, 11, 14, 13,
                13, 8, 12, 8, 11, 13, 20, 13, 13, 13, 8, 4, 8, 13, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
                4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 4, 13, 13, 13, 14, 4, 13, 8, 18, 9, 11, 13, 8, 18, 15,
                8, 14, 8, 8, 8, 12, 12, 4, 7, 6, 9, 11, 18, 18, 18, 12, 17, 17, 17, 17, 17, 17, 25, 18, 15, 15, 15, 15,
                7, 7, 8, 8, 18, 16, 19, 19, 19, 19, 19, 12, 19, 15, 15, 15, 15, 18, 15, 14, 14, 14, 14, 14, 14, 14, 21,
                13, 14, 14, 14, 14, 7, 7, 8, 8, 14, 11, 14, 14, 14, 14, 14, 14, 14, 11, 11, 11, 11, 13, 13, 13
            };
        // Width table for font size 3, indexed in the same way as the size 1 table.
        int[] pixels3 = {
                11, 5, 11, 18, 18, 26, 22, 5, 9, 9, 12, 19, 5, 10, 5, 11, 16, 8, 18, 18, 18, 18, 17, 18, 18,
                17, 5, 5, 18, 19, 18, 17, 30, 23, 19, 23, 21, 19, 19, 23, 20, 5, 15, 21, 17, 23, 21, 24, 19, 24, 20, 21,
                21, 20, 23, 32, 22, 23, 21, 8, 11, 8, 15, 20, 9, 19, 17, 17, 17, 17, 11, 17, 16, 5, 7, 16, 5, 25, 16,
                18, 17, 17, 11, 16, 11, 16, 17, 25, 17, 17, 16, 12, 5, 12, 18, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
                7, 7, 7, 7, 5, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 11, 5, 16, 18, 14, 18, 5, 16, 10, 24, 11, 17,
                18, 10, 24, 18, 11, 19, 10, 10, 9, 18, 16, 5, 9, 6, 10, 17, 21, 21, 22, 17, 23, 23, 23, 23, 23, 23, 32,
                23, 19, 19, 19, 19, 9, 8, 9, 9, 23, 21, 24, 24, 24, 24, 24, 19, 26, 20, 20, 20, 20, 23, 19, 18, 19, 19,
                19, 19, 19, 19, 29, 17, 17, 17, 17, 17, 8, 8, 9, 9, 18, 16, 18, 18, 18, 18, 18, 19, 18, 16, 16, 16, 16,
                17, 17, 17
            };
        // The three arrays are built anew on each call, so every caller gets its own array and
        // changes to it affect nobody else.
        int pixels[];
        // Sizes other than 3 and 2, including 0 or negative numbers, fall back to the size 1
        // table.
        if(fontsize == 3)
            pixels = pixels3;
        else
        if(fontsize == 2)
            pixels = pixels2;
        else
            pixels = pixels1;
        return pixels;
    }

    // Cuts the text to the characters that fit into the given pixel width.
    private String truncate(String text, int width, boolean bold, int fontsize)
    {
        // maxpixel is the cost charged for a character outside codes 32 to 255: 30 for size 3, 24
        // for size 2 and 20 for any other size.
        int maxpixel = fontsize != 3 ? (fontsize != 2 ? 20 : 24) : 30;
        // The table must match fontsize, since each size uses different pixel widths for the same
        // character.
        int pixels[] = getPixels(fontsize);
        // Every text is measured, since a glyph may be wider than maxpixel ("W" is 32 at size 3).
        // A null text is returned as null.
        if(text != null)
        {
            // The text is copied to a char array once, so the loop reads characters by index
            // without calling charAt each time.
            char bb[] = text.toCharArray();
            int len = 0;
            int size = text.length();
            // The buffer is sized to the whole input, the longest result the loop can build.
            StringBuffer sb = new StringBuffer(size);
            for(int k = 0; k < size; k++)
            {
                int code = bb[k];
                // Characters with codes 32 to 255 are measured from the table; any other
                // character, for example a CJK letter, or a control character, is charged
                // maxpixel instead.
                if(code >= 32 && code - 32 < pixels.length)
                {
                    // The index is the character code minus 32, so a space reads entry 0 and code
                    // 255 reads entry 223.
                    int pixel = pixels[code - 32];
                    // Bold text adds 2 pixels to a space and 1 pixel to every other measured
                    // character, so bold rows fit fewer characters.
                    if(bold)
                        pixel += code == 32 ? 2 : 1;
                    // The loop stops at the first measured character that no longer fits. With
                    // width 30 and characters costing 11 each, after two characters len is 22; the
                    // third needs 11 but only 8 remain, so two characters are kept.
                    if(width - len < pixel || len >= width)
                        break;
                    // len is the running pixel total of the kept characters and never goes above
                    // width.
                    len += pixel;
                    sb.append(bb[k]);
                } else
                if(width - len >= maxpixel)
                {
                    len += maxpixel;
                    sb.append(bb[k]);
                } else
                {
                    break;
                }
            }

            // The result has no ellipsis or other marker appended, and it is not escaped; callers
            // pass it to escapeXml afterwards.
            return sb.toString();
        } else
        {
            return text;
        }
    }

    /**
     * Returns the list of included page paths built in the static block, through which the
     * container learns which other page files this servlet depends on.
     */
    public Object getDependants()
    {
        return _jspx_dependants;
    }

    /**
     * Creates one tag handler pool for each tag kind and attribute set used on the page. It must
     * run before any request, because _jspService and every helper take their handlers from these
     * fields. A c:set with a value attribute and a c:set with a body use different pools, since
     * their handlers are set up differently.
     */
    public void _jspInit()
    {
        // Every pool is built from the same servlet config, which can hold pool settings such as
        // its size.
        _jspx_tagPool_c_set_value_var_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_url_var_value = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_param_value_name_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_if_test = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_forEach_var_end_begin = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_choose = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_when_test = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_otherwise = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_set_var = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_catch = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    /**
     * Releases every pool created in _jspInit so the pooled handlers can be let go. No request may
     * be served afterwards, because the fields still refer to the released pools.
     */
    public void _jspDestroy()
    {
        _jspx_tagPool_c_set_value_var_nobody.release();
        _jspx_tagPool_c_url_var_value.release();
        _jspx_tagPool_c_param_value_name_nobody.release();
        _jspx_tagPool_c_if_test.release();
        _jspx_tagPool_c_forEach_var_end_begin.release();
        _jspx_tagPool_c_choose.release();
        _jspx_tagPool_c_when_test.release();
        _jspx_tagPool_c_otherwise.release();
        _jspx_tagPool_c_set_var.release();
        _jspx_tagPool_c_catch.release();
    }

    /**
     * Handles one request. It sets up the page context, computes the paging values start, end,
     * mpos and id, builds the slide URL and the artist pane widths, then, when end is above 0,
     * writes a <listing> element with one row for each index from start to end - 1. Each tag
     * handler is taken from its pool, given the page context and its parent, run, and returned
     * with reuse on every way out, including the early return made when a tag reports SKIP_PAGE.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        javax.servlet.jsp.JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        javax.servlet.jsp.JspWriter out = null;
        // page is the implicit object for this servlet instance; nothing below reads it.
        Object page = this;
        JspWriter _jspx_out = null;
        javax.servlet.jsp.PageContext _jspx_page_context = null;
        try
        {
            // The factory is kept in a local so the finally block can release the page context
            // only when one was obtained.
            _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
            // The content type is set before the page context is created and before anything is
            // written.
            response.setContentType("text/html");
            // The page context is created with no error page URL, a session, an 8192-character
            // buffer and auto-flush on. The writer, session and application below are all taken
            // from it, so the whole page writes through one buffered JspWriter.
            pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
            _jspx_page_context = pageContext;
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            // _jspx_out keeps the page writer, because out is swapped for body buffers while
            // nested tags run and the error handler needs the original.
            _jspx_out = out;
            // Whitespace from the page source is copied to the output as it stands.
            out.write("\n\n\n\n\n");
            // start is set first because end, mpos and the loop bounds all depend on it.
            SetTag _jspx_th_c_set_0 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
            _jspx_th_c_set_0.setPageContext(_jspx_page_context);
            _jspx_th_c_set_0.setParent(null);
            _jspx_th_c_set_0.setVar("start");
            // EL arithmetic treats a missing or empty start parameter as 0, so the first page
            // starts at row 0. A value that is not a number makes the evaluation fail, and the
            // error goes to the outer catch.
            _jspx_th_c_set_0.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${param.start + 0}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
            _jspx_th_c_set_0.doStartTag();
            // A doEndTag result of 5 is Tag.SKIP_PAGE: the handler goes back to its pool and the
            // rest of the page is skipped. The same check follows every tag below.
            if(_jspx_th_c_set_0.doEndTag() == 5)
            {
                _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_0);
                return;
            }
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_0);
            out.write('\n');
            SetTag _jspx_th_c_set_1 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
            _jspx_th_c_set_1.setPageContext(_jspx_page_context);
            _jspx_th_c_set_1.setParent(null);
            _jspx_th_c_set_1.setVar("end");
            // end is the exclusive upper bound of the window, capped at param.size. With start 20,
            // pageSize 10 and size 25 it is 25, so the page shows rows 20 to 24; with size 40 it
            // is 30. pageSize is read from whichever scope holds it.
            _jspx_th_c_set_1.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${start + pageSize > param.size ? param.size : start + pageSize}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
            _jspx_th_c_set_1.doStartTag();
            if(_jspx_th_c_set_1.doEndTag() == 5)
            {
                _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_1);
                return;
            }
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_1);
            out.write('\n');
            SetTag _jspx_th_c_set_2 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
            _jspx_th_c_set_2.setPageContext(_jspx_page_context);
            _jspx_th_c_set_2.setParent(null);
            _jspx_th_c_set_2.setVar("mpos");
            // mpos is the larger of mlsize and start and is the row index that maps to musics[0].
            // With mlsize 3 and start 0, row 5 reads musics[2]; with start 10, row 12 also reads
            // musics[2], so musics is expected to begin at this page's first song row.
            _jspx_th_c_set_2.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${mlsize > start ? mlsize : start}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
            _jspx_th_c_set_2.doStartTag();
            if(_jspx_th_c_set_2.doEndTag() == 5)
            {
                _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_2);
                return;
            }
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_2);
            out.write('\n');
            SetTag _jspx_th_c_set_3 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
            _jspx_th_c_set_3.setPageContext(_jspx_page_context);
            _jspx_th_c_set_3.setParent(null);
            _jspx_th_c_set_3.setVar("id");
            // id takes artistid when list is 'artist' and genreid for any other list value,
            // including a missing one.
            _jspx_th_c_set_3.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${list == 'artist' ? artistid : genreid}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
            _jspx_th_c_set_3.doStartTag();
            if(_jspx_th_c_set_3.doEndTag() == 5)
            {
                _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_3);
                return;
            }
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_3);
            out.write('\n');
            SetTag _jspx_th_c_set_4 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
            _jspx_th_c_set_4.setPageContext(_jspx_page_context);
            _jspx_th_c_set_4.setParent(null);
            _jspx_th_c_set_4.setVar("type");
            // type is the fixed string album for every request to this page.
            _jspx_th_c_set_4.setValue(new String("album"));
            _jspx_th_c_set_4.doStartTag();
            if(_jspx_th_c_set_4.doEndTag() == 5)
            {
                _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_4);
                return;
            }
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_4);
            out.write('\n');
            // The slide URL is built once per request and reused by the lattr helper of every row.
            UrlTag _jspx_th_c_url_0 = (UrlTag)_jspx_tagPool_c_url_var_value.get(org.apache.taglibs.standard.tag.rt.core.UrlTag.class);
            _jspx_th_c_url_0.setPageContext(_jspx_page_context);
            _jspx_th_c_url_0.setParent(null);
            _jspx_th_c_url_0.setVar("slide");
            // slide is action followed by goslide, with list=main added by the nested param. It is
            // stored in page scope and later written into the pod attribute of photo and audio
            // list rows.
            _jspx_th_c_url_0.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${action}goslide", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
            int _jspx_eval_c_url_0 = _jspx_th_c_url_0.doStartTag();
            // doStartTag returns 0 (SKIP_BODY), 1 (EVAL_BODY_INCLUDE) or 2 (EVAL_BODY_BUFFERED).
            // Only a buffered body needs a pushed BodyContent, and that must be popped after the
            // loop so out again points at the writer of the enclosing level.
            if(_jspx_eval_c_url_0 != 0)
            {
                if(_jspx_eval_c_url_0 != 1)
                {
                    out = _jspx_page_context.pushBody();
                    _jspx_th_c_url_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent)out);
                    _jspx_th_c_url_0.doInitBody();
                }
                do
                {
                    // The param child hands its name and value to the enclosing url tag, which
                    // appends it when it ends; true means the page was skipped, so nothing more
                    // may be written.
                    if(_jspx_meth_c_param_0(_jspx_th_c_url_0, _jspx_page_context))
                        return;
                } while(_jspx_th_c_url_0.doAfterBody() == 2);
                // Popping returns out to the page writer before any more text is written; without
                // it later output would go into the url tag's buffer.
                if(_jspx_eval_c_url_0 != 1)
                    out = _jspx_page_context.popBody();
            }
            // The url tag writes nothing here; because var is set, its doEndTag stores the
            // finished URL in page scope as slide.
            if(_jspx_th_c_url_0.doEndTag() == 5)
            {
                _jspx_tagPool_c_url_var_value.reuse(_jspx_th_c_url_0);
                return;
            }
            _jspx_tagPool_c_url_var_value.reuse(_jspx_th_c_url_0);
            out.write('\n');
            SetTag _jspx_th_c_set_5 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
            _jspx_th_c_set_5.setPageContext(_jspx_page_context);
            _jspx_th_c_set_5.setParent(null);
            _jspx_th_c_set_5.setVar("artpane");
            // artpane is the theme's artist image description; its width and marginWidth are read
            // next through EL property access, and a missing artpane leaves both unset.
            _jspx_th_c_set_5.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${theme.images.music.artist}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
            _jspx_th_c_set_5.doStartTag();
            if(_jspx_th_c_set_5.doEndTag() == 5)
            {
                _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_5);
                return;
            }
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_5);
            out.write('\n');
            SetTag _jspx_th_c_set_6 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
            _jspx_th_c_set_6.setPageContext(_jspx_page_context);
            _jspx_th_c_set_6.setParent(null);
            _jspx_th_c_set_6.setVar("artistWidth");
            _jspx_th_c_set_6.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${artpane.width}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
            _jspx_th_c_set_6.doStartTag();
            if(_jspx_th_c_set_6.doEndTag() == 5)
            {
                _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_6);
                return;
            }
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_6);
            out.write('\n');
            SetTag _jspx_th_c_set_7 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
            _jspx_th_c_set_7.setPageContext(_jspx_page_context);
            _jspx_th_c_set_7.setParent(null);
            _jspx_th_c_set_7.setVar("artistMarginWidth");
            _jspx_th_c_set_7.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${artpane.marginWidth}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
            _jspx_th_c_set_7.doStartTag();
            if(_jspx_th_c_set_7.doEndTag() == 5)
            {
                _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_7);
                return;
            }
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_7);
            out.write('\n');
            out.write('\n');
            // Both widths are expected as Integer objects in page scope, and a missing one counts
            // as 0.
            Integer artistWidth = (Integer)pageContext.getAttribute("artistWidth");
            int awidth = artistWidth != null ? artistWidth.intValue() : 0;
            Integer artistMarginWidth = (Integer)pageContext.getAttribute("artistMarginWidth");
            int amwidth = artistMarginWidth != null ? artistMarginWidth.intValue() : 0;
            // twidth is the text width left for a row when the artist pane is shown: with
            // textWidth "600", width 150 and margin 10 it is "440". textWidth must be a request
            // attribute holding a numeric String; a missing one makes parseInt throw, and the
            // error goes to the outer catch.
            String twidth = Integer.toString((Integer.parseInt((String)request.getAttribute("textWidth")) - awidth) - amwidth);
            out.write('\n');
            out.write('\n');
            IfTag _jspx_th_c_if_0 = (IfTag)_jspx_tagPool_c_if_test.get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
            _jspx_th_c_if_0.setPageContext(_jspx_page_context);
            _jspx_th_c_if_0.setParent(null);
            // The listing is written only when end is above 0; with param.size 0 and start 0, end
            // is 0 and nothing but the leading whitespace is sent.
            _jspx_th_c_if_0.setTest((java.lang.Boolean)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${end > 0}", java.lang.Boolean.class, (PageContext)_jspx_page_context, null, false));
            int _jspx_eval_c_if_0 = _jspx_th_c_if_0.doStartTag();
            // IfTag reports SKIP_BODY for a false test, which skips the whole listing block.
            if(_jspx_eval_c_if_0 != 0)
            {
                do
                {
                    // The opening listing tag is written inside the if body, so the open and close
                    // tags are written together or not at all.
                    out.write("\n  <listing>\n\t");
                    ForEachTag _jspx_th_c_forEach_0 = (ForEachTag)_jspx_tagPool_c_forEach_var_end_begin.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
                    _jspx_th_c_forEach_0.setPageContext(_jspx_page_context);
                    // The forEach gets the if tag as its parent, so nested tags can find their
                    // enclosing handlers.
                    _jspx_th_c_forEach_0.setParent(_jspx_th_c_if_0);
                    _jspx_th_c_forEach_0.setVar("i");
                    // The loop includes both bounds, which is why end - 1 is passed: start 20 and
                    // end 25 give i = 20 to 24. Both values are coerced to Integer, and i is
                    // exposed in page scope for the EL used by every helper.
                    _jspx_th_c_forEach_0.setBegin((java.lang.Integer)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${start}", java.lang.Integer.class, (PageContext)_jspx_page_context, null, false));
                    _jspx_th_c_forEach_0.setEnd((java.lang.Integer)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${end - 1}", java.lang.Integer.class, (PageContext)_jspx_page_context, null, false));
                    // Count of BodyContent buffers pushed by nested helpers and not yet popped. It
                    // is passed by reference to every helper so that, if a row throws, the catch
                    // below can pop exactly that many.
                    int[] _jspx_push_body_count_c_forEach_0 = {
                        0
                    };
                    try
                    {
                        // A begin above the end, as with start greater than or equal to end, makes
                        // the loop run no rows.
                        int _jspx_eval_c_forEach_0 = _jspx_th_c_forEach_0.doStartTag();
                        if(_jspx_eval_c_forEach_0 != 0)
                        {
                            do
                            {
                                out.write("\n\t  ");
                                // number is the one-based row number i + 1, used in the template,
                                // the anchor's tvid and the start, end and eof markers.
                                if(_jspx_meth_c_set_8(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                    return;
                                out.write("\n\n\t  ");
                                // A row is an album entry when i < mlsize, handled by the when
                                // helper, and a song otherwise; the otherwise branch is written
                                // out here in full.
                                ChooseTag _jspx_th_c_choose_0 = (ChooseTag)_jspx_tagPool_c_choose.get(org.apache.taglibs.standard.tag.common.core.ChooseTag.class);
                                _jspx_th_c_choose_0.setPageContext(_jspx_page_context);
                                _jspx_th_c_choose_0.setParent(_jspx_th_c_forEach_0);
                                int _jspx_eval_c_choose_0 = _jspx_th_c_choose_0.doStartTag();
                                if(_jspx_eval_c_choose_0 != 0)
                                {
                                    do
                                    {
                                        out.write('\n');
                                        out.write('\t');
                                        out.write('\t');
                                        // When the album test passes, the choose tag records it,
                                        // so the otherwise branch below finds that an earlier
                                        // branch ran and skips its body.
                                        if(_jspx_meth_c_when_0(_jspx_th_c_choose_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                            return;
                                        out.write('\n');
                                        out.write('\t');
                                        out.write('\t');
                                        // The otherwise handler asks its parent choose tag whether
                                        // a when branch already ran, so it must have the choose
                                        // tag as its parent.
                                        OtherwiseTag _jspx_th_c_otherwise_0 = (OtherwiseTag)_jspx_tagPool_c_otherwise.get(org.apache.taglibs.standard.tag.common.core.OtherwiseTag.class);
                                        _jspx_th_c_otherwise_0.setPageContext(_jspx_page_context);
                                        _jspx_th_c_otherwise_0.setParent(_jspx_th_c_choose_0);
                                        int _jspx_eval_c_otherwise_0 = _jspx_th_c_otherwise_0.doStartTag();
                                        if(_jspx_eval_c_otherwise_0 != 0)
                                        {
                                            do
                                            {
                                                // Song branch: sets fontSize, music from musics[i -
                                                // mpos], text from the title and artist from the
                                                // song, then ext, style text and media audioList,
                                                // and finally picks the icon and the play URL.
                                                out.write("\n\n\t\t<!-- Music -->\n\n      ");
                                                if(_jspx_meth_c_set_14(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                                    return;
                                                out.write("\n\t\t  ");
                                                if(_jspx_meth_c_set_15(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                                    return;
                                                out.write("\n\t\t  ");
                                                if(_jspx_meth_c_set_16(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                                    return;
                                                out.write("\n\t\t  ");
                                                if(_jspx_meth_c_set_17(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                                    return;
                                                out.write("\n\t\t  ");
                                                IfTag _jspx_th_c_if_1 = (IfTag)_jspx_tagPool_c_if_test.get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
                                                _jspx_th_c_if_1.setPageContext(_jspx_page_context);
                                                _jspx_th_c_if_1.setParent(_jspx_th_c_otherwise_0);
                                                // Only when the theme defines an artist pane is the
                                                // artist shown in its own column: the row's text
                                                // width shrinks to twidth and info gets the artist
                                                // cut to the pane width.
                                                _jspx_th_c_if_1.setTest((java.lang.Boolean)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${!empty artpane}", java.lang.Boolean.class, (PageContext)_jspx_page_context, null, false));
                                                int _jspx_eval_c_if_1 = _jspx_th_c_if_1.doStartTag();
                                                if(_jspx_eval_c_if_1 != 0)
                                                {
                                                    do
                                                    {
                                                        out.write("\n\t\t\t");
                                                        // fontSize is read from page scope as a String and
                                                        // defaults to 1 when it is absent; it selects the
                                                        // pixel table used by truncate.
                                                        int fSize = Integer.parseInt(pageContext.getAttribute("fontSize") == null ? "1" : (String)pageContext.getAttribute("fontSize"));
                                                        // This overwrites the request's textWidth, so the
                                                        // width read for the title below, and for every
                                                        // later row, is already the reduced one. twidth was
                                                        // worked out once from the original value, so every
                                                        // row sets the same number.
                                                        request.setAttribute("textWidth",twidth);
                                                        // The artist is cut to the pane width awidth in
                                                        // plain style and escaped after truncation, so
                                                        // truncation counts raw characters and an entity
                                                        // such as &amp; is never cut in half.
                                                        pageContext.setAttribute("info",org.apache.taglibs.standard.functions.Functions.escapeXml(truncate((String)pageContext.getAttribute("artist"),awidth,false,fSize)));
                                                        out.write("\n\t\t  ");
                                                    } while(_jspx_th_c_if_1.doAfterBody() == 2);
                                                }
                                                // The if handler is returned to its pool whether or
                                                // not the artist pane existed.
                                                if(_jspx_th_c_if_1.doEndTag() == 5)
                                                {
                                                    _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_1);
                                                    return;
                                                }
                                                _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_1);
                                                out.write("\n\t\t  ");
                                                // ext, style and media are set after the artist step
                                                // and before the icon choice, which reads ext.
                                                if(_jspx_meth_c_set_18(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                                    return;
                                                out.write("\n\t\t  ");
                                                if(_jspx_meth_c_set_19(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                                    return;
                                                out.write("\n\t\t  ");
                                                if(_jspx_meth_c_set_20(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                                    return;
                                                out.write("\n\n\t\t  ");
                                                // Picks the icon and URL: a playlist file with
                                                // extension pls or PLS goes to the play-music
                                                // action, any other song to the playsong action with
                                                // a counter.
                                                if(_jspx_meth_c_choose_1(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                                    return;
                                                out.write('\n');
                                                out.write('\t');
                                                out.write('\t');
                                            } while(_jspx_th_c_otherwise_0.doAfterBody() == 2);
                                        }
                                        // A SKIP_PAGE from the otherwise tag returns at once, and
                                        // the forEach handler is still cleaned up by the finally
                                        // block below.
                                        if(_jspx_th_c_otherwise_0.doEndTag() == 5)
                                        {
                                            _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
                                            return;
                                        }
                                        _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
                                        out.write("\n\t  ");
                                    } while(_jspx_th_c_choose_0.doAfterBody() == 2);
                                }
                                // The choose tag's end is checked only after both branches have
                                // run.
                                if(_jspx_th_c_choose_0.doEndTag() == 5)
                                {
                                    _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
                                    return;
                                }
                                _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
                                out.write("\n\t  ");
                                // Line breaks from the included page files are written as they
                                // stand.
                                out.write("\r\n\r\n\r\n");
                                out.write("\r\n\r\n\r\n\r\n");
                                out.write("\r\n\r\n\r\n\r\n");
                                out.write("\r\n\r\n");
                                // fontSize is set again from the theme on every row, since album
                                // rows never set it in their own branch.
                                if(_jspx_meth_c_set_23(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                    return;
                                out.write("\r\n\r\n");
                                // From here on the row is the same for both branches: text and
                                // style come from whichever branch ran. Page-scope values last
                                // across iterations, so a value a branch does not set keeps what
                                // an earlier row left.
                                String text = (String)pageContext.getAttribute("text");
                                String style = (String)pageContext.getAttribute("style");
                                // Only the exact style bold widens characters in truncate; album
                                // rows use bold and song rows use text.
                                boolean isBold = style == null ? false : style.equals("bold");
                                // The width comes from the request's textWidth, which on song rows
                                // with an artist pane has already been reduced to twidth.
                                int width = Integer.parseInt((String)request.getAttribute("textWidth"));
                                // The font size is read again here, after the theme value was set
                                // for this row, with the same default of 1.
                                int fSize = Integer.parseInt(pageContext.getAttribute("fontSize") == null ? "1" : (String)pageContext.getAttribute("fontSize"));
                                // Any value of the textReverse init parameter, even an empty one,
                                // selects the second path. The text is then passed through
                                // MediaPlayer.reverse before truncation, so the cut is applied to
                                // the reversed string.
                                if(application.getInitParameter("textReverse") == null)
                                    pageContext.setAttribute("text",org.apache.taglibs.standard.functions.Functions.escapeXml(truncate(text,width,isBold,fSize)));
                                else
                                    pageContext.setAttribute("text",org.apache.taglibs.standard.functions.Functions.escapeXml(truncate(MediaPlayer.reverse(text),width,isBold,fSize)));
                                out.write("\r\n\r\n");
                                // temp starts again as the listTemp template for each row, so the
                                // section removals below never build up across rows.
                                if(_jspx_meth_c_set_24(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                    return;
                                out.write("\r\n\r\n");
                                // Optional template sections are removed: an <icon>...</icon>
                                // block when no icon is set, and then an <info>...</info> block
                                // when info is empty.
                                if(_jspx_meth_c_if_2(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                    return;
                                out.write("\r\n\r\n");
                                if(_jspx_meth_c_if_3(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                    return;
                                out.write("\r\n\r\n");
                                // link holds the rendered anchor for the row, built from the body
                                // of a c:set, so its markup is kept rather than written.
                                if(_jspx_meth_c_set_27(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                    return;
                                out.write("\r\n\r\n");
                                // more is set from moreicon only when a moreicon exists; otherwise
                                // it keeps any earlier value.
                                if(_jspx_meth_c_if_4(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                                    return;
                                out.write("\r\n\r\n");
                                // The row output is the template with [info], [number] and [icon]
                                // replaced by their values and the markers <list> and <more>
                                // replaced by the link and more markup. EL turns a missing value
                                // into an empty string, so a placeholder without a value simply
                                // disappears.
                                out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${fn:replace(fn:replace(fn:replace(fn:replace(fn:replace(temp, \"[info]\", info), \"[number]\", number), \"[icon]\", icon), \"<list>\", link),\"<more>\",more)}", java.lang.String.class, (PageContext)_jspx_page_context, _jspx_fnmap_2, false));
                                out.write('\n');
                                out.write('\t');
                            } while(_jspx_th_c_forEach_0.doAfterBody() == 2);
                        }
                        // A SKIP_PAGE from the loop ends the request; the finally block still
                        // returns the handler to its pool.
                        if(_jspx_th_c_forEach_0.doEndTag() == 5)
                            return;
                    }
                    catch(Throwable exception)
                    {
                        // Pops every body buffer that nested helpers pushed but did not pop, so
                        // out again points at the writer the loop started with, before the
                        // exception goes to the tag's doCatch.
                        for(; _jspx_push_body_count_c_forEach_0[0]-- > 0;)
                            out = _jspx_page_context.popBody();

                        _jspx_th_c_forEach_0.doCatch(exception);
                    }
                    finally
                    {
                        // doFinally and the return to the pool run on every way out, including the
                        // early returns inside the loop body.
                        _jspx_th_c_forEach_0.doFinally();
                        _jspx_tagPool_c_forEach_var_end_begin.reuse(_jspx_th_c_forEach_0);
                    }
                    // The closing listing tag is written after the loop, whether or not any rows
                    // ran.
                    out.write("\n  </listing>\n");
                } while(_jspx_th_c_if_0.doAfterBody() == 2);
            }
            // The if tag's end is checked last; a SKIP_PAGE here returns with nothing after the
            // listing.
            if(_jspx_th_c_if_0.doEndTag() == 5)
            {
                _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
                return;
            }
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
        }
        catch(Throwable t)
        {
            // A SkipPageException is the normal way to stop a page and is ignored. Any other error
            // throws away buffered output that has not been sent and is passed to
            // handlePageException.
            if(!(t instanceof SkipPageException))
            {
                // out is reset to the page writer because it may still point at a pushed
                // BodyContent when the error happened.
                out = _jspx_out;
                // An unbuffered writer has nothing to clear, so clearBuffer is called only when
                // there is a buffer.
                if(out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                // Without a page context, as when getPageContext itself failed, the error is
                // dropped here.
                if(_jspx_page_context != null)
                    _jspx_page_context.handlePageException(t);
            }
        }
        finally
        {
            // Releasing the page context frees its writer and attributes for reuse; it runs even
            // after an early return.
            if(_jspxFactory != null)
                _jspxFactory.releasePageContext(_jspx_page_context);
        }
    }

    /**
     * Adds the parameter list=main to the slide URL. Like every helper below, it returns true only
     * when its tag ends with SKIP_PAGE, and the caller must then return at once; the handler is
     * given back to its pool on both paths.
     */
    private boolean _jspx_meth_c_param_0(JspTag _jspx_th_c_url_0, javax.servlet.jsp.PageContext _jspx_page_context)
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        // out is fetched but this tag writes nothing, since it has no body.
        JspWriter out = _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_0 = (ParamTag)_jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
        _jspx_th_c_param_0.setPageContext(_jspx_page_context);
        // Setting the url tag as parent lets the param tag find the URL it adds to.
        _jspx_th_c_param_0.setParent((Tag)_jspx_th_c_url_0);
        _jspx_th_c_param_0.setName("list");
        _jspx_th_c_param_0.setValue("main");
        _jspx_th_c_param_0.doStartTag();
        // The boolean result carries the SKIP_PAGE outcome up through the chain of helpers to
        // _jspService.
        if(_jspx_th_c_param_0.doEndTag() == 5)
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_0);
            return true;
        } else
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_0);
            return false;
        }
    }

    /**
     * Sets number to i + 1, so row numbers start at 1: i = 0 gives 1 and i = 24 gives 25. It runs
     * first in every row because the markers and the template read it.
     */
    private boolean _jspx_meth_c_set_8(JspTag _jspx_th_c_forEach_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_8 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_8.setPageContext(_jspx_page_context);
        _jspx_th_c_set_8.setParent((Tag)_jspx_th_c_forEach_0);
        _jspx_th_c_set_8.setVar("number");
        // i is the loop variable that the forEach tag exposes in page scope.
        _jspx_th_c_set_8.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${i + 1}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_set_8.doStartTag();
        if(_jspx_th_c_set_8.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_8);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_8);
            return false;
        }
    }

    /**
     * Album row, chosen when i < mlsize. It sets mlist to mlists[i], style bold, mname, the browse
     * URL, icon album and text from the album name. When the test fails the body is skipped and
     * the otherwise branch runs instead.
     */
    private boolean _jspx_meth_c_when_0(JspTag _jspx_th_c_choose_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        WhenTag _jspx_th_c_when_0 = (WhenTag)_jspx_tagPool_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
        _jspx_th_c_when_0.setPageContext(_jspx_page_context);
        _jspx_th_c_when_0.setParent((Tag)_jspx_th_c_choose_0);
        // The test uses the zero-based index, so with mlsize 3 rows 0 to 2 are albums; a missing
        // mlsize makes the comparison false and every row a song.
        _jspx_th_c_when_0.setTest((java.lang.Boolean)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${i < mlsize}", java.lang.Boolean.class, (PageContext)_jspx_page_context, null, false));
        int _jspx_eval_c_when_0 = _jspx_th_c_when_0.doStartTag();
        if(_jspx_eval_c_when_0 != 0)
        {
            // The body runs once per pass; WhenTag does not ask for a repeat.
            do
            {
                out.write("\n\n\t\t<!-- Music List -->\n\n\t\t  ");
                // mlist must be set before mname, the URL and text, which all read its properties.
                if(_jspx_meth_c_set_9(_jspx_th_c_when_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t  ");
                if(_jspx_meth_c_set_10(_jspx_th_c_when_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t  ");
                if(_jspx_meth_c_set_11(_jspx_th_c_when_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\n\t\t  ");
                // The browse URL is built after mlist is set, because its albumid parameter reads
                // mlist.id.
                if(_jspx_meth_c_url_1(_jspx_th_c_when_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\n\t\t  ");
                if(_jspx_meth_c_set_12(_jspx_th_c_when_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t  ");
                if(_jspx_meth_c_set_13(_jspx_th_c_when_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write('\n');
                out.write('\t');
                out.write('\t');
            } while(_jspx_th_c_when_0.doAfterBody() == 2);
        }
        // The when handler is returned to its pool after the body has run or been skipped.
        if(_jspx_th_c_when_0.doEndTag() == 5)
        {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);
            return true;
        } else
        {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);
            return false;
        }
    }

    /**
     * Sets mlist to mlists[i]. EL gives null for an index past the end of a list instead of
     * throwing, so a short mlists leaves mlist null and its properties empty.
     */
    private boolean _jspx_meth_c_set_9(JspTag _jspx_th_c_when_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_9 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_9.setPageContext(_jspx_page_context);
        _jspx_th_c_set_9.setParent((Tag)_jspx_th_c_when_0);
        _jspx_th_c_set_9.setVar("mlist");
        _jspx_th_c_set_9.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${mlists[i]}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_set_9.doStartTag();
        if(_jspx_th_c_set_9.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_9);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_9);
            return false;
        }
    }

    /**
     * Sets style to bold, so album titles are drawn bold and truncate adds one or two pixels to
     * each character when cutting them.
     */
    private boolean _jspx_meth_c_set_10(JspTag _jspx_th_c_when_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_10 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_10.setPageContext(_jspx_page_context);
        _jspx_th_c_set_10.setParent((Tag)_jspx_th_c_when_0);
        _jspx_th_c_set_10.setVar("style");
        _jspx_th_c_set_10.setValue(new String("bold"));
        _jspx_th_c_set_10.doStartTag();
        if(_jspx_th_c_set_10.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_10);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_10);
            return false;
        }
    }

    /**
     * Sets mname to the album's id; nothing else in this class reads mname.
     */
    private boolean _jspx_meth_c_set_11(JspTag _jspx_th_c_when_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_11 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_11.setPageContext(_jspx_page_context);
        _jspx_th_c_set_11.setParent((Tag)_jspx_th_c_when_0);
        _jspx_th_c_set_11.setVar("mname");
        _jspx_th_c_set_11.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${mlist.id}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_set_11.doStartTag();
        if(_jspx_th_c_set_11.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_11);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_11);
            return false;
        }
    }

    /**
     * Builds the browse URL for an album row from action plus browse and ten query parameters: the
     * current browse state carried forward and the album id. The url tag encodes each parameter,
     * appends them, and stores the result in url.
     */
    private boolean _jspx_meth_c_url_1(JspTag _jspx_th_c_when_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        UrlTag _jspx_th_c_url_1 = (UrlTag)_jspx_tagPool_c_url_var_value.get(org.apache.taglibs.standard.tag.rt.core.UrlTag.class);
        _jspx_th_c_url_1.setPageContext(_jspx_page_context);
        _jspx_th_c_url_1.setParent((Tag)_jspx_th_c_when_0);
        _jspx_th_c_url_1.setVar("url");
        _jspx_th_c_url_1.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${action}browse", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
        int _jspx_eval_c_url_1 = _jspx_th_c_url_1.doStartTag();
        // The body holds only param children and whitespace, so nothing from it reaches the page.
        if(_jspx_eval_c_url_1 != 0)
        {
            if(_jspx_eval_c_url_1 != 1)
            {
                out = _jspx_page_context.pushBody();
                // Each push is counted so the forEach catch in _jspService can pop it if a later
                // step throws.
                _jspx_push_body_count_c_forEach_0[0]++;
                _jspx_th_c_url_1.setBodyContent((javax.servlet.jsp.tagext.BodyContent)out);
                _jspx_th_c_url_1.doInitBody();
            }
            // The param children run in order, so the parameters appear in the URL in this order.
            do
            {
                out.write("\n\t\t\t");
                if(_jspx_meth_c_param_1(_jspx_th_c_url_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t");
                if(_jspx_meth_c_param_2(_jspx_th_c_url_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t");
                if(_jspx_meth_c_param_3(_jspx_th_c_url_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t");
                if(_jspx_meth_c_param_4(_jspx_th_c_url_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t");
                if(_jspx_meth_c_param_5(_jspx_th_c_url_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t");
                if(_jspx_meth_c_param_6(_jspx_th_c_url_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t");
                if(_jspx_meth_c_param_7(_jspx_th_c_url_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t");
                if(_jspx_meth_c_param_8(_jspx_th_c_url_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t");
                if(_jspx_meth_c_param_9(_jspx_th_c_url_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t");
                if(_jspx_meth_c_param_10(_jspx_th_c_url_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t  ");
            } while(_jspx_th_c_url_1.doAfterBody() == 2);
            if(_jspx_eval_c_url_1 != 1)
                out = _jspx_page_context.popBody();
            _jspx_push_body_count_c_forEach_0[0]--;
        }
        // The finished URL is stored in page scope as url when the tag ends.
        if(_jspx_th_c_url_1.doEndTag() == 5)
        {
            _jspx_tagPool_c_url_var_value.reuse(_jspx_th_c_url_1);
            return true;
        } else
        {
            _jspx_tagPool_c_url_var_value.reuse(_jspx_th_c_url_1);
            return false;
        }
    }

    /**
     * Adds type=music to the browse URL.
     */
    private boolean _jspx_meth_c_param_1(JspTag _jspx_th_c_url_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_1 = (ParamTag)_jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
        _jspx_th_c_param_1.setPageContext(_jspx_page_context);
        _jspx_th_c_param_1.setParent((Tag)_jspx_th_c_url_1);
        _jspx_th_c_param_1.setName("type");
        _jspx_th_c_param_1.setValue("music");
        _jspx_th_c_param_1.doStartTag();
        if(_jspx_th_c_param_1.doEndTag() == 5)
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_1);
            return true;
        } else
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_1);
            return false;
        }
    }

    /**
     * Copies flag into the URL. This and the next four parameters carry scoped values into the
     * next page; EL turns a missing value into an empty string.
     */
    private boolean _jspx_meth_c_param_2(JspTag _jspx_th_c_url_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_2 = (ParamTag)_jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
        _jspx_th_c_param_2.setPageContext(_jspx_page_context);
        _jspx_th_c_param_2.setParent((Tag)_jspx_th_c_url_1);
        _jspx_th_c_param_2.setName("flag");
        // The value is coerced to String, so a number held in flag becomes its decimal text.
        _jspx_th_c_param_2.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${flag}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_param_2.doStartTag();
        if(_jspx_th_c_param_2.doEndTag() == 5)
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_2);
            return true;
        } else
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_2);
            return false;
        }
    }

    /**
     * Copies folder into the browse URL.
     */
    private boolean _jspx_meth_c_param_3(JspTag _jspx_th_c_url_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_3 = (ParamTag)_jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
        _jspx_th_c_param_3.setPageContext(_jspx_page_context);
        _jspx_th_c_param_3.setParent((Tag)_jspx_th_c_url_1);
        _jspx_th_c_param_3.setName("folder");
        _jspx_th_c_param_3.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${folder}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_param_3.doStartTag();
        if(_jspx_th_c_param_3.doEndTag() == 5)
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_3);
            return true;
        } else
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_3);
            return false;
        }
    }

    /**
     * Copies txtkey into the browse URL.
     */
    private boolean _jspx_meth_c_param_4(JspTag _jspx_th_c_url_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_4 = (ParamTag)_jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
        _jspx_th_c_param_4.setPageContext(_jspx_page_context);
        _jspx_th_c_param_4.setParent((Tag)_jspx_th_c_url_1);
        _jspx_th_c_param_4.setName("txtkey");
        _jspx_th_c_param_4.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${txtkey}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_param_4.doStartTag();
        if(_jspx_th_c_param_4.doEndTag() == 5)
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_4);
            return true;
        } else
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_4);
            return false;
        }
    }

    /**
     * Copies searchid into the browse URL.
     */
    private boolean _jspx_meth_c_param_5(JspTag _jspx_th_c_url_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_5 = (ParamTag)_jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
        _jspx_th_c_param_5.setPageContext(_jspx_page_context);
        _jspx_th_c_param_5.setParent((Tag)_jspx_th_c_url_1);
        _jspx_th_c_param_5.setName("searchid");
        _jspx_th_c_param_5.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${searchid}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_param_5.doStartTag();
        if(_jspx_th_c_param_5.doEndTag() == 5)
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_5);
            return true;
        } else
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_5);
            return false;
        }
    }

    /**
     * Copies textsearch into the browse URL.
     */
    private boolean _jspx_meth_c_param_6(JspTag _jspx_th_c_url_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_6 = (ParamTag)_jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
        _jspx_th_c_param_6.setPageContext(_jspx_page_context);
        _jspx_th_c_param_6.setParent((Tag)_jspx_th_c_url_1);
        _jspx_th_c_param_6.setName("textsearch");
        _jspx_th_c_param_6.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${textsearch}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_param_6.doStartTag();
        if(_jspx_th_c_param_6.doEndTag() == 5)
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_6);
            return true;
        } else
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_6);
            return false;
        }
    }

    /**
     * Copies genreid into the browse URL whatever the list kind is.
     */
    private boolean _jspx_meth_c_param_7(JspTag _jspx_th_c_url_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_7 = (ParamTag)_jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
        _jspx_th_c_param_7.setPageContext(_jspx_page_context);
        _jspx_th_c_param_7.setParent((Tag)_jspx_th_c_url_1);
        _jspx_th_c_param_7.setName("genreid");
        _jspx_th_c_param_7.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${genreid}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_param_7.doStartTag();
        if(_jspx_th_c_param_7.doEndTag() == 5)
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_7);
            return true;
        } else
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_7);
            return false;
        }
    }

    /**
     * Copies artistid into the browse URL whatever the list kind is.
     */
    private boolean _jspx_meth_c_param_8(JspTag _jspx_th_c_url_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_8 = (ParamTag)_jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
        _jspx_th_c_param_8.setPageContext(_jspx_page_context);
        _jspx_th_c_param_8.setParent((Tag)_jspx_th_c_url_1);
        _jspx_th_c_param_8.setName("artistid");
        _jspx_th_c_param_8.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${artistid}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_param_8.doStartTag();
        if(_jspx_th_c_param_8.doEndTag() == 5)
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_8);
            return true;
        } else
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_8);
            return false;
        }
    }

    /**
     * Sets albumid to the id of the album in this row, the same value stored in mname.
     */
    private boolean _jspx_meth_c_param_9(JspTag _jspx_th_c_url_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_9 = (ParamTag)_jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
        _jspx_th_c_param_9.setPageContext(_jspx_page_context);
        _jspx_th_c_param_9.setParent((Tag)_jspx_th_c_url_1);
        _jspx_th_c_param_9.setName("albumid");
        _jspx_th_c_param_9.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${mlist.id}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_param_9.doStartTag();
        if(_jspx_th_c_param_9.doEndTag() == 5)
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_9);
            return true;
        } else
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_9);
            return false;
        }
    }

    /**
     * Sets the list parameter of the browse URL.
     */
    private boolean _jspx_meth_c_param_10(JspTag _jspx_th_c_url_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_10 = (ParamTag)_jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
        _jspx_th_c_param_10.setPageContext(_jspx_page_context);
        _jspx_th_c_param_10.setParent((Tag)_jspx_th_c_url_1);
        _jspx_th_c_param_10.setName("list");
        // Any list value other than artist, including main or none at all, is sent as genre, the
        // same choice made for id at the top of the page.
        _jspx_th_c_param_10.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${list == 'artist' ? 'artist' : 'genre'}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_param_10.doStartTag();
        if(_jspx_th_c_param_10.doEndTag() == 5)
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_10);
            return true;
        } else
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_10);
            return false;
        }
    }

    /**
     * Sets icon to album, which replaces [icon] in the template and keeps any <icon> section.
     */
    private boolean _jspx_meth_c_set_12(JspTag _jspx_th_c_when_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_12 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_12.setPageContext(_jspx_page_context);
        _jspx_th_c_set_12.setParent((Tag)_jspx_th_c_when_0);
        _jspx_th_c_set_12.setVar("icon");
        _jspx_th_c_set_12.setValue(new String("album"));
        _jspx_th_c_set_12.doStartTag();
        if(_jspx_th_c_set_12.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_12);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_12);
            return false;
        }
    }

    /**
     * Sets text to the album name; _jspService later cuts it to the row width and escapes it
     * before it is written.
     */
    private boolean _jspx_meth_c_set_13(JspTag _jspx_th_c_when_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_13 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_13.setPageContext(_jspx_page_context);
        _jspx_th_c_set_13.setParent((Tag)_jspx_th_c_when_0);
        _jspx_th_c_set_13.setVar("text");
        _jspx_th_c_set_13.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${mlist.name}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_set_13.doStartTag();
        if(_jspx_th_c_set_13.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_13);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_13);
            return false;
        }
    }

    /**
     * Sets fontSize from the theme attributes; truncate and the artist step read it as a String.
     */
    private boolean _jspx_meth_c_set_14(JspTag _jspx_th_c_otherwise_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_14 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_14.setPageContext(_jspx_page_context);
        _jspx_th_c_set_14.setParent((Tag)_jspx_th_c_otherwise_0);
        _jspx_th_c_set_14.setVar("fontSize");
        _jspx_th_c_set_14.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${theme.attributes.fontSize}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_set_14.doStartTag();
        if(_jspx_th_c_set_14.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_14);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_14);
            return false;
        }
    }

    /**
     * Picks the song for this row.
     */
    private boolean _jspx_meth_c_set_15(JspTag _jspx_th_c_otherwise_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_15 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_15.setPageContext(_jspx_page_context);
        _jspx_th_c_set_15.setParent((Tag)_jspx_th_c_otherwise_0);
        _jspx_th_c_set_15.setVar("music");
        // The song index is i - mpos: with mlsize 3, start 0 and i = 7 it reads musics[4]. EL
        // returns null past the end of the list, which leaves the song's properties empty.
        _jspx_th_c_set_15.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${musics[i - mpos]}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_set_15.doStartTag();
        if(_jspx_th_c_set_15.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_15);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_15);
            return false;
        }
    }

    /**
     * Sets text to the song title, which the shared row code then truncates and escapes.
     */
    private boolean _jspx_meth_c_set_16(JspTag _jspx_th_c_otherwise_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_16 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_16.setPageContext(_jspx_page_context);
        _jspx_th_c_set_16.setParent((Tag)_jspx_th_c_otherwise_0);
        _jspx_th_c_set_16.setVar("text");
        _jspx_th_c_set_16.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${music.title}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_set_16.doStartTag();
        if(_jspx_th_c_set_16.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_16);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_16);
            return false;
        }
    }

    /**
     * Sets artist to the song's artist; the artist pane step in _jspService reads it.
     */
    private boolean _jspx_meth_c_set_17(JspTag _jspx_th_c_otherwise_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_17 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_17.setPageContext(_jspx_page_context);
        _jspx_th_c_set_17.setParent((Tag)_jspx_th_c_otherwise_0);
        _jspx_th_c_set_17.setVar("artist");
        _jspx_th_c_set_17.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${music.artist}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_set_17.doStartTag();
        if(_jspx_th_c_set_17.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_17);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_17);
            return false;
        }
    }

    /**
     * Sets ext to the song's file extension, which decides the playlist branch and is sent to the
     * play-music action.
     */
    private boolean _jspx_meth_c_set_18(JspTag _jspx_th_c_otherwise_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_18 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_18.setPageContext(_jspx_page_context);
        _jspx_th_c_set_18.setParent((Tag)_jspx_th_c_otherwise_0);
        _jspx_th_c_set_18.setVar("ext");
        _jspx_th_c_set_18.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${music.extension}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_set_18.doStartTag();
        if(_jspx_th_c_set_18.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_18);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_18);
            return false;
        }
    }

    /**
     * Sets style to text, so song rows are measured without the bold widening.
     */
    private boolean _jspx_meth_c_set_19(JspTag _jspx_th_c_otherwise_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_19 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_19.setPageContext(_jspx_page_context);
        _jspx_th_c_set_19.setParent((Tag)_jspx_th_c_otherwise_0);
        _jspx_th_c_set_19.setVar("style");
        _jspx_th_c_set_19.setValue(new String("text"));
        _jspx_th_c_set_19.doStartTag();
        if(_jspx_th_c_set_19.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_19);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_19);
            return false;
        }
    }

    /**
     * Sets media to audioList, which selects the pod attribute with 2,1 in the lattr markers.
     */
    private boolean _jspx_meth_c_set_20(JspTag _jspx_th_c_otherwise_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_20 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_20.setPageContext(_jspx_page_context);
        _jspx_th_c_set_20.setParent((Tag)_jspx_th_c_otherwise_0);
        _jspx_th_c_set_20.setVar("media");
        _jspx_th_c_set_20.setValue(new String("audioList"));
        _jspx_th_c_set_20.doStartTag();
        if(_jspx_th_c_set_20.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_20);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_20);
            return false;
        }
    }

    /**
     * Chooses between the playlist branch and the plain song branch, and with them the icon and
     * the URL for a song row.
     */
    private boolean _jspx_meth_c_choose_1(JspTag _jspx_th_c_otherwise_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ChooseTag _jspx_th_c_choose_1 = (ChooseTag)_jspx_tagPool_c_choose.get(org.apache.taglibs.standard.tag.common.core.ChooseTag.class);
        _jspx_th_c_choose_1.setPageContext(_jspx_page_context);
        _jspx_th_c_choose_1.setParent((Tag)_jspx_th_c_otherwise_0);
        int _jspx_eval_c_choose_1 = _jspx_th_c_choose_1.doStartTag();
        // The choose body runs once; each child asks this tag whether an earlier branch has
        // already run.
        if(_jspx_eval_c_choose_1 != 0)
        {
            do
            {
                out.write("\n\t\t\t");
                // The when branch runs first, so the otherwise branch only applies when the
                // extension test fails.
                if(_jspx_meth_c_when_1(_jspx_th_c_choose_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t");
                if(_jspx_meth_c_otherwise_1(_jspx_th_c_choose_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t  ");
            } while(_jspx_th_c_choose_1.doAfterBody() == 2);
        }
        // The choose handler goes back to its pool after both children ran.
        if(_jspx_th_c_choose_1.doEndTag() == 5)
        {
            _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_1);
            return true;
        } else
        {
            _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_1);
            return false;
        }
    }

    /**
     * Playlist branch: sets icon radio and points url at the play-music action.
     */
    private boolean _jspx_meth_c_when_1(JspTag _jspx_th_c_choose_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        WhenTag _jspx_th_c_when_1 = (WhenTag)_jspx_tagPool_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
        _jspx_th_c_when_1.setPageContext(_jspx_page_context);
        _jspx_th_c_when_1.setParent((Tag)_jspx_th_c_choose_1);
        // The comparison is case-sensitive, so only pls and PLS match; a name ending in Pls takes
        // the song branch.
        _jspx_th_c_when_1.setTest((java.lang.Boolean)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${ext == 'pls' or ext == 'PLS'}", java.lang.Boolean.class, (PageContext)_jspx_page_context, null, false));
        int _jspx_eval_c_when_1 = _jspx_th_c_when_1.doStartTag();
        // When the test fails the body is skipped and neither icon nor url is changed here.
        if(_jspx_eval_c_when_1 != 0)
        {
            do
            {
                out.write("\n\t\t\t  ");
                if(_jspx_meth_c_set_21(_jspx_th_c_when_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t  ");
                if(_jspx_meth_c_url_2(_jspx_th_c_when_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t");
            } while(_jspx_th_c_when_1.doAfterBody() == 2);
        }
        if(_jspx_th_c_when_1.doEndTag() == 5)
        {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_1);
            return true;
        } else
        {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_1);
            return false;
        }
    }

    /**
     * Sets icon to radio for playlist entries.
     */
    private boolean _jspx_meth_c_set_21(JspTag _jspx_th_c_when_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_21 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_21.setPageContext(_jspx_page_context);
        _jspx_th_c_set_21.setParent((Tag)_jspx_th_c_when_1);
        _jspx_th_c_set_21.setVar("icon");
        _jspx_th_c_set_21.setValue(new String("radio"));
        _jspx_th_c_set_21.doStartTag();
        if(_jspx_th_c_set_21.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_21);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_21);
            return false;
        }
    }

    /**
     * Builds the play-music URL for a playlist entry with the song id and its extension.
     */
    private boolean _jspx_meth_c_url_2(JspTag _jspx_th_c_when_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        UrlTag _jspx_th_c_url_2 = (UrlTag)_jspx_tagPool_c_url_var_value.get(org.apache.taglibs.standard.tag.rt.core.UrlTag.class);
        _jspx_th_c_url_2.setPageContext(_jspx_page_context);
        _jspx_th_c_url_2.setParent((Tag)_jspx_th_c_when_1);
        _jspx_th_c_url_2.setVar("url");
        // The path starts with a slash, so the url tag treats it as relative to the web
        // application and adds the context path.
        _jspx_th_c_url_2.setValue("/action/playmusic.jsp");
        int _jspx_eval_c_url_2 = _jspx_th_c_url_2.doStartTag();
        // The two param children below are the only body content.
        if(_jspx_eval_c_url_2 != 0)
        {
            if(_jspx_eval_c_url_2 != 1)
            {
                out = _jspx_page_context.pushBody();
                _jspx_push_body_count_c_forEach_0[0]++;
                _jspx_th_c_url_2.setBodyContent((javax.servlet.jsp.tagext.BodyContent)out);
                _jspx_th_c_url_2.doInitBody();
            }
            // Both parameters are added in order: id first, then ext.
            do
            {
                out.write("\n\t\t\t\t");
                if(_jspx_meth_c_param_11(_jspx_th_c_url_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t\t");
                if(_jspx_meth_c_param_12(_jspx_th_c_url_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t  ");
            } while(_jspx_th_c_url_2.doAfterBody() == 2);
            if(_jspx_eval_c_url_2 != 1)
                out = _jspx_page_context.popBody();
            _jspx_push_body_count_c_forEach_0[0]--;
        }
        if(_jspx_th_c_url_2.doEndTag() == 5)
        {
            _jspx_tagPool_c_url_var_value.reuse(_jspx_th_c_url_2);
            return true;
        } else
        {
            _jspx_tagPool_c_url_var_value.reuse(_jspx_th_c_url_2);
            return false;
        }
    }

    /**
     * Adds the song's id to the play-music URL.
     */
    private boolean _jspx_meth_c_param_11(JspTag _jspx_th_c_url_2, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_11 = (ParamTag)_jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
        _jspx_th_c_param_11.setPageContext(_jspx_page_context);
        _jspx_th_c_param_11.setParent((Tag)_jspx_th_c_url_2);
        _jspx_th_c_param_11.setName("id");
        _jspx_th_c_param_11.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${music.id}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_param_11.doStartTag();
        if(_jspx_th_c_param_11.doEndTag() == 5)
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_11);
            return true;
        } else
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_11);
            return false;
        }
    }

    /**
     * Adds ext to the play-music URL.
     */
    private boolean _jspx_meth_c_param_12(JspTag _jspx_th_c_url_2, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_12 = (ParamTag)_jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
        _jspx_th_c_param_12.setPageContext(_jspx_page_context);
        _jspx_th_c_param_12.setParent((Tag)_jspx_th_c_url_2);
        _jspx_th_c_param_12.setName("ext");
        // A dot is put before the extension, so pls is sent as .pls.
        _jspx_th_c_param_12.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate(".${ext}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_param_12.doStartTag();
        if(_jspx_th_c_param_12.doEndTag() == 5)
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_12);
            return true;
        } else
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_12);
            return false;
        }
    }

    /**
     * Plain song branch, taken when the extension test failed: sets icon song and points url at
     * the playsong action.
     */
    private boolean _jspx_meth_c_otherwise_1(JspTag _jspx_th_c_choose_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        OtherwiseTag _jspx_th_c_otherwise_1 = (OtherwiseTag)_jspx_tagPool_c_otherwise.get(org.apache.taglibs.standard.tag.common.core.OtherwiseTag.class);
        _jspx_th_c_otherwise_1.setPageContext(_jspx_page_context);
        _jspx_th_c_otherwise_1.setParent((Tag)_jspx_th_c_choose_1);
        int _jspx_eval_c_otherwise_1 = _jspx_th_c_otherwise_1.doStartTag();
        // OtherwiseTag runs its body only when no earlier when branch of the same choose has run.
        if(_jspx_eval_c_otherwise_1 != 0)
        {
            do
            {
                out.write("\n\t\t\t  ");
                if(_jspx_meth_c_set_22(_jspx_th_c_otherwise_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t  ");
                if(_jspx_meth_c_url_3(_jspx_th_c_otherwise_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t");
            } while(_jspx_th_c_otherwise_1.doAfterBody() == 2);
        }
        if(_jspx_th_c_otherwise_1.doEndTag() == 5)
        {
            _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_1);
            return true;
        } else
        {
            _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_1);
            return false;
        }
    }

    /**
     * Sets icon to song for ordinary tracks.
     */
    private boolean _jspx_meth_c_set_22(JspTag _jspx_th_c_otherwise_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_22 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_22.setPageContext(_jspx_page_context);
        _jspx_th_c_set_22.setParent((Tag)_jspx_th_c_otherwise_1);
        _jspx_th_c_set_22.setVar("icon");
        _jspx_th_c_set_22.setValue(new String("song"));
        _jspx_th_c_set_22.doStartTag();
        if(_jspx_th_c_set_22.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_22);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_22);
            return false;
        }
    }

    /**
     * Builds the playsong URL from action, adding the song id and its counter.
     */
    private boolean _jspx_meth_c_url_3(JspTag _jspx_th_c_otherwise_1, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        UrlTag _jspx_th_c_url_3 = (UrlTag)_jspx_tagPool_c_url_var_value.get(org.apache.taglibs.standard.tag.rt.core.UrlTag.class);
        _jspx_th_c_url_3.setPageContext(_jspx_page_context);
        _jspx_th_c_url_3.setParent((Tag)_jspx_th_c_otherwise_1);
        _jspx_th_c_url_3.setVar("url");
        _jspx_th_c_url_3.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${action}playsong", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
        int _jspx_eval_c_url_3 = _jspx_th_c_url_3.doStartTag();
        // The body contains only the two param children.
        if(_jspx_eval_c_url_3 != 0)
        {
            if(_jspx_eval_c_url_3 != 1)
            {
                out = _jspx_page_context.pushBody();
                _jspx_push_body_count_c_forEach_0[0]++;
                _jspx_th_c_url_3.setBodyContent((javax.servlet.jsp.tagext.BodyContent)out);
                _jspx_th_c_url_3.doInitBody();
            }
            do
            {
                out.write("\n\t\t\t\t");
                if(_jspx_meth_c_param_13(_jspx_th_c_url_3, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t\t");
                if(_jspx_meth_c_param_14(_jspx_th_c_url_3, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\n\t\t\t  ");
            } while(_jspx_th_c_url_3.doAfterBody() == 2);
            if(_jspx_eval_c_url_3 != 1)
                out = _jspx_page_context.popBody();
            _jspx_push_body_count_c_forEach_0[0]--;
        }
        if(_jspx_th_c_url_3.doEndTag() == 5)
        {
            _jspx_tagPool_c_url_var_value.reuse(_jspx_th_c_url_3);
            return true;
        } else
        {
            _jspx_tagPool_c_url_var_value.reuse(_jspx_th_c_url_3);
            return false;
        }
    }

    /**
     * Adds the song's id to the playsong URL.
     */
    private boolean _jspx_meth_c_param_13(JspTag _jspx_th_c_url_3, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_13 = (ParamTag)_jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
        _jspx_th_c_param_13.setPageContext(_jspx_page_context);
        _jspx_th_c_param_13.setParent((Tag)_jspx_th_c_url_3);
        _jspx_th_c_param_13.setName("id");
        _jspx_th_c_param_13.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${music.id}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_param_13.doStartTag();
        if(_jspx_th_c_param_13.doEndTag() == 5)
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_13);
            return true;
        } else
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_13);
            return false;
        }
    }

    /**
     * Adds counter, the song's index, to the playsong URL; this is the parameter that getCurrent
     * reads back from a URL.
     */
    private boolean _jspx_meth_c_param_14(JspTag _jspx_th_c_url_3, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ParamTag _jspx_th_c_param_14 = (ParamTag)_jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
        _jspx_th_c_param_14.setPageContext(_jspx_page_context);
        _jspx_th_c_param_14.setParent((Tag)_jspx_th_c_url_3);
        _jspx_th_c_param_14.setName("counter");
        _jspx_th_c_param_14.setValue((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${music.index}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_param_14.doStartTag();
        if(_jspx_th_c_param_14.doEndTag() == 5)
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_14);
            return true;
        } else
        {
            _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_14);
            return false;
        }
    }

    /**
     * Sets fontSize from the theme for every row, including album rows, before the shared text
     * step reads it.
     */
    private boolean _jspx_meth_c_set_23(JspTag _jspx_th_c_forEach_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_23 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_23.setPageContext(_jspx_page_context);
        _jspx_th_c_set_23.setParent((Tag)_jspx_th_c_forEach_0);
        _jspx_th_c_set_23.setVar("fontSize");
        _jspx_th_c_set_23.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${theme.attributes.fontSize}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_set_23.doStartTag();
        if(_jspx_th_c_set_23.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_23);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_23);
            return false;
        }
    }

    /**
     * Sets temp to the listTemp template, the starting markup of the row, which the if helpers may
     * shorten.
     */
    private boolean _jspx_meth_c_set_24(JspTag _jspx_th_c_forEach_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_24 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_24.setPageContext(_jspx_page_context);
        _jspx_th_c_set_24.setParent((Tag)_jspx_th_c_forEach_0);
        _jspx_th_c_set_24.setVar("temp");
        _jspx_th_c_set_24.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${listTemp}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_set_24.doStartTag();
        if(_jspx_th_c_set_24.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_24);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_24);
            return false;
        }
    }

    /**
     * Removes the icon section from temp when no icon is set and the template contains an <icon>
     * tag.
     */
    private boolean _jspx_meth_c_if_2(JspTag _jspx_th_c_forEach_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        IfTag _jspx_th_c_if_2 = (IfTag)_jspx_tagPool_c_if_test.get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
        _jspx_th_c_if_2.setPageContext(_jspx_page_context);
        _jspx_th_c_if_2.setParent((Tag)_jspx_th_c_forEach_0);
        // Both conditions are needed: with an icon set the section stays, and without an <icon>
        // tag there is nothing to cut.
        _jspx_th_c_if_2.setTest((java.lang.Boolean)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${empty icon and fn:contains(temp, '<icon>')}", java.lang.Boolean.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
        int _jspx_eval_c_if_2 = _jspx_th_c_if_2.doStartTag();
        if(_jspx_eval_c_if_2 != 0)
        {
            do
            {
                out.write("\r\n  ");
                if(_jspx_meth_c_set_25(_jspx_th_c_if_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\r\n");
            } while(_jspx_th_c_if_2.doAfterBody() == 2);
        }
        if(_jspx_th_c_if_2.doEndTag() == 5)
        {
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_2);
            return true;
        } else
        {
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_2);
            return false;
        }
    }

    /**
     * Sets temp to the text before <icon> joined with the text after </icon>. For
     * "a<icon>[icon]</icon>b" the result is "ab". When </icon> is missing, substringAfter returns
     * an empty string, so everything from <icon> onward is dropped.
     */
    private boolean _jspx_meth_c_set_25(JspTag _jspx_th_c_if_2, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_25 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_25.setPageContext(_jspx_page_context);
        _jspx_th_c_set_25.setParent((Tag)_jspx_th_c_if_2);
        _jspx_th_c_set_25.setVar("temp");
        // Both halves are evaluated against the old temp before the new value is stored.
        _jspx_th_c_set_25.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${fn:substringBefore(temp, '<icon>')}${fn:substringAfter(temp, '</icon>')}", java.lang.Object.class, (PageContext)_jspx_page_context, _jspx_fnmap_1, false));
        _jspx_th_c_set_25.doStartTag();
        if(_jspx_th_c_set_25.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_25);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_25);
            return false;
        }
    }

    /**
     * Removes the info section from temp when info is empty and the template contains an <info>
     * tag.
     */
    private boolean _jspx_meth_c_if_3(JspTag _jspx_th_c_forEach_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        IfTag _jspx_th_c_if_3 = (IfTag)_jspx_tagPool_c_if_test.get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
        _jspx_th_c_if_3.setPageContext(_jspx_page_context);
        _jspx_th_c_if_3.setParent((Tag)_jspx_th_c_forEach_0);
        // info is empty on rows that never reached the artist step and got no value from another
        // scope, as on album rows.
        _jspx_th_c_if_3.setTest((java.lang.Boolean)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${empty info and fn:contains(temp, '<info>')}", java.lang.Boolean.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
        int _jspx_eval_c_if_3 = _jspx_th_c_if_3.doStartTag();
        if(_jspx_eval_c_if_3 != 0)
        {
            do
            {
                out.write("\r\n  ");
                if(_jspx_meth_c_set_26(_jspx_th_c_if_3, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\r\n");
            } while(_jspx_th_c_if_3.doAfterBody() == 2);
        }
        if(_jspx_th_c_if_3.doEndTag() == 5)
        {
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_3);
            return true;
        } else
        {
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_3);
            return false;
        }
    }

    /**
     * Sets temp to the text before <info> joined with the text after </info>, in the same way as
     * the icon removal; a missing </info> drops the rest of the template.
     */
    private boolean _jspx_meth_c_set_26(JspTag _jspx_th_c_if_3, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_26 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_26.setPageContext(_jspx_page_context);
        _jspx_th_c_set_26.setParent((Tag)_jspx_th_c_if_3);
        _jspx_th_c_set_26.setVar("temp");
        _jspx_th_c_set_26.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${fn:substringBefore(temp, '<info>')}${fn:substringAfter(temp, '</info>')}", java.lang.Object.class, (PageContext)_jspx_page_context, _jspx_fnmap_1, false));
        _jspx_th_c_set_26.doStartTag();
        if(_jspx_th_c_set_26.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_26);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_26);
            return false;
        }
    }

    /**
     * Builds the row's anchor element as the buffered body of a c:set and stores the text in link.
     * The href is url, tvid the row number, the width textWidth, lattr adds extra attributes, the
     * class is the style, and the escaped text is the content. Because the body is captured,
     * nothing reaches the page until link is put into the template.
     */
    private boolean _jspx_meth_c_set_27(JspTag _jspx_th_c_forEach_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_27 = (SetTag)_jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_27.setPageContext(_jspx_page_context);
        _jspx_th_c_set_27.setParent((Tag)_jspx_th_c_forEach_0);
        _jspx_th_c_set_27.setVar("link");
        int _jspx_eval_c_set_27 = _jspx_th_c_set_27.doStartTag();
        // This c:set has no value attribute, so its body is buffered and the buffer becomes the
        // value.
        if(_jspx_eval_c_set_27 != 0)
        {
            if(_jspx_eval_c_set_27 != 1)
            {
                out = _jspx_page_context.pushBody();
                _jspx_push_body_count_c_forEach_0[0]++;
                _jspx_th_c_set_27.setBodyContent((javax.servlet.jsp.tagext.BodyContent)out);
                _jspx_th_c_set_27.doInitBody();
            }
            do
            {
                out.write("\r\n  ");
                // key is set first, because the lattr body below compares each row number with it.
                if(_jspx_meth_c_catch_0(_jspx_th_c_set_27, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\r\n  ");
                // lattr is built before the anchor is written, since the anchor writes it inside
                // the tag.
                if(_jspx_meth_c_set_29(_jspx_th_c_set_27, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\r\n\r\n  <a href=\"");
                // url is whatever the album or song branch of this row stored.
                out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${url}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
                out.write("\" tvid=\"");
                out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${number}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
                out.write("\" style=\"width:");
                // textWidth is looked up in page scope and then in request scope, so it yields the
                // request value, which on song rows with an artist pane is already reduced.
                out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${textWidth}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
                out.write('"');
                out.write(' ');
                out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${lattr}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
                out.write("><font class=\"");
                // A style that is empty or missing falls back to the class text.
                out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${!empty style ? style : 'text'}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
                out.write('"');
                out.write('>');
                // text has already been escaped by the shared row code, so it is written as it
                // stands.
                out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${text}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
                out.write("</font></a>\r\n");
            } while(_jspx_th_c_set_27.doAfterBody() == 2);
            if(_jspx_eval_c_set_27 != 1)
                out = _jspx_page_context.popBody();
            _jspx_push_body_count_c_forEach_0[0]--;
        }
        if(_jspx_th_c_set_27.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_27);
            return true;
        } else
        {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_27);
            return false;
        }
    }

    /**
     * Wraps the key parsing so that a key parameter EL cannot turn into a number does not end the
     * page. Without a var attribute the caught exception is thrown away, and key keeps whatever
     * value it had before.
     */
    private boolean _jspx_meth_c_catch_0(JspTag _jspx_th_c_set_27, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        CatchTag _jspx_th_c_catch_0 = (CatchTag)_jspx_tagPool_c_catch.get(org.apache.taglibs.standard.tag.common.core.CatchTag.class);
        _jspx_th_c_catch_0.setPageContext(_jspx_page_context);
        _jspx_th_c_catch_0.setParent((Tag)_jspx_th_c_set_27);
        // The catch tag keeps its own push counter, because the exception is handled here and
        // never reaches the forEach catch.
        int[] _jspx_push_body_count_c_catch_0 = {
            0
        };
        try
        {
            // CatchTag always runs its body, so the key is evaluated on every row.
            int _jspx_eval_c_catch_0 = _jspx_th_c_catch_0.doStartTag();
            if(_jspx_eval_c_catch_0 != 0)
            {
                do
                {
                    if(_jspx_meth_c_set_28(_jspx_th_c_catch_0, _jspx_page_context, _jspx_push_body_count_c_catch_0))
                        return true;
                } while(_jspx_th_c_catch_0.doAfterBody() == 2);
            }
            // A SKIP_PAGE still returns true, and the finally block below returns the handler to
            // its pool.
            if(_jspx_th_c_catch_0.doEndTag() == 5)
                return true;
        }
        catch(Throwable exception)
        {
            // Any buffers pushed inside the catch body are popped before the exception is handed
            // to the tag.
            for(; _jspx_push_body_count_c_catch_0[0]-- > 0;)
                out = _jspx_page_context.popBody();

            // doCatch stores or discards the exception so that the page continues.
            _jspx_th_c_catch_0.doCatch(exception);
        }
        finally
        {
            // doFinally and reuse run on every way out of the catch tag.
            _jspx_th_c_catch_0.doFinally();
            _jspx_tagPool_c_catch.reuse(_jspx_th_c_catch_0);
        }
        // false means the page goes on, whether or not an exception was caught.
        return false;
    }

    /**
     * Sets key to the key parameter plus 0, so a missing parameter gives 0 and "14" gives 14.
     */
    private boolean _jspx_meth_c_set_28(JspTag _jspx_th_c_catch_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_catch_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_28 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_28.setPageContext(_jspx_page_context);
        _jspx_th_c_set_28.setParent((Tag)_jspx_th_c_catch_0);
        _jspx_th_c_set_28.setVar("key");
        _jspx_th_c_set_28.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${param.key + 0}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_set_28.doStartTag();
        if(_jspx_th_c_set_28.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_28);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_28);
            return false;
        }
    }

    /**
     * Collects the name markers and the media-specific attribute into lattr, which the anchor
     * writes after its style attribute. The body is buffered like link's, so its text becomes the
     * value.
     */
    private boolean _jspx_meth_c_set_29(JspTag _jspx_th_c_set_27, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_29 = (SetTag)_jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_29.setPageContext(_jspx_page_context);
        _jspx_th_c_set_29.setParent((Tag)_jspx_th_c_set_27);
        _jspx_th_c_set_29.setVar("lattr");
        int _jspx_eval_c_set_29 = _jspx_th_c_set_29.doStartTag();
        if(_jspx_eval_c_set_29 != 0)
        {
            if(_jspx_eval_c_set_29 != 1)
            {
                out = _jspx_page_context.pushBody();
                _jspx_push_body_count_c_forEach_0[0]++;
                _jspx_th_c_set_29.setBodyContent((javax.servlet.jsp.tagext.BodyContent)out);
                _jspx_th_c_set_29.doInitBody();
            }
            do
            {
                out.write("\r\n");
                out.write('\t');
                // name=start marks the row the user returns to. With start 10 and no key, the row
                // numbered 11 is marked; with key=14 only the row numbered 14 is.
                out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${number == key or (number == start + 1 and key == 0) ? \"name=start\" : \"\"}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
                out.write(" \r\n\t");
                // name=end marks the last row of a page that is not the last page: start 10, end
                // 20 and size 25 mark the row numbered 20.
                out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${number == end and param.size != number ? \"name=end\" : \"\"}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
                out.write(' ');
                // name=eof marks the final row of the whole list unless it is also the first row
                // of the page. Size 25 on the page starting at 20 marks the row numbered 25, while
                // a one-row page starting at 24 marks nothing.
                out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${param.size == number and (number != start + 1) ? \"name=eof\" : \"\"}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
                out.write("\r\n");
                out.write('\t');
                // The media attribute follows the markers inside the same lattr value.
                if(_jspx_meth_c_choose_2(_jspx_th_c_set_29, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\r\n  ");
            } while(_jspx_th_c_set_29.doAfterBody() == 2);
            if(_jspx_eval_c_set_29 != 1)
                out = _jspx_page_context.popBody();
            _jspx_push_body_count_c_forEach_0[0]--;
        }
        if(_jspx_th_c_set_29.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_29);
            return true;
        } else
        {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_29);
            return false;
        }
    }

    /**
     * Adds at most one player attribute, chosen by media. With no match, including an unset media,
     * nothing is written. Song rows set audioList; album rows see media only when a value is
     * already in scope.
     */
    private boolean _jspx_meth_c_choose_2(JspTag _jspx_th_c_set_29, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        ChooseTag _jspx_th_c_choose_2 = (ChooseTag)_jspx_tagPool_c_choose.get(org.apache.taglibs.standard.tag.common.core.ChooseTag.class);
        _jspx_th_c_choose_2.setPageContext(_jspx_page_context);
        _jspx_th_c_choose_2.setParent((Tag)_jspx_th_c_set_29);
        int _jspx_eval_c_choose_2 = _jspx_th_c_choose_2.doStartTag();
        // The when children run in order, and the first one whose test passes stops the others
        // from writing.
        if(_jspx_eval_c_choose_2 != 0)
        {
            do
            {
                out.write("\r\n\t  ");
                if(_jspx_meth_c_when_2(_jspx_th_c_choose_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\r\n\t  ");
                if(_jspx_meth_c_when_3(_jspx_th_c_choose_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\r\n\t  ");
                if(_jspx_meth_c_when_4(_jspx_th_c_choose_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\r\n    ");
                if(_jspx_meth_c_when_5(_jspx_th_c_choose_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\r\n    ");
                if(_jspx_meth_c_when_6(_jspx_th_c_choose_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\r\n");
                out.write('\t');
            } while(_jspx_th_c_choose_2.doAfterBody() == 2);
        }
        if(_jspx_th_c_choose_2.doEndTag() == 5)
        {
            _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_2);
            return true;
        } else
        {
            _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_2);
            return false;
        }
    }

    /**
     * Writes vod="playlist" when media is videoList.
     */
    private boolean _jspx_meth_c_when_2(JspTag _jspx_th_c_choose_2, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        WhenTag _jspx_th_c_when_2 = (WhenTag)_jspx_tagPool_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
        _jspx_th_c_when_2.setPageContext(_jspx_page_context);
        _jspx_th_c_when_2.setParent((Tag)_jspx_th_c_choose_2);
        _jspx_th_c_when_2.setTest((java.lang.Boolean)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${media=='videoList'}", java.lang.Boolean.class, (PageContext)_jspx_page_context, null, false));
        int _jspx_eval_c_when_2 = _jspx_th_c_when_2.doStartTag();
        if(_jspx_eval_c_when_2 != 0)
        {
            // The body is a single fixed attribute.
            do
                out.write("vod=\"playlist\"");
            while(_jspx_th_c_when_2.doAfterBody() == 2);
        }
        if(_jspx_th_c_when_2.doEndTag() == 5)
        {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_2);
            return true;
        } else
        {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_2);
            return false;
        }
    }

    /**
     * Writes pod="1,1," followed by the slide URL when media is photoList.
     */
    private boolean _jspx_meth_c_when_3(JspTag _jspx_th_c_choose_2, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        WhenTag _jspx_th_c_when_3 = (WhenTag)_jspx_tagPool_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
        _jspx_th_c_when_3.setPageContext(_jspx_page_context);
        _jspx_th_c_when_3.setParent((Tag)_jspx_th_c_choose_2);
        _jspx_th_c_when_3.setTest((java.lang.Boolean)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${media=='photoList'}", java.lang.Boolean.class, (PageContext)_jspx_page_context, null, false));
        int _jspx_eval_c_when_3 = _jspx_th_c_when_3.doStartTag();
        if(_jspx_eval_c_when_3 != 0)
        {
            do
            {
                out.write("pod=\"1,1,");
                // slide is the goslide URL that _jspService built at the start of the request.
                out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${slide}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
                out.write('"');
            } while(_jspx_th_c_when_3.doAfterBody() == 2);
        }
        if(_jspx_th_c_when_3.doEndTag() == 5)
        {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_3);
            return true;
        } else
        {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_3);
            return false;
        }
    }

    /**
     * Writes pod="2,1," followed by the slide URL when media is audioList, which is the case on
     * every song row.
     */
    private boolean _jspx_meth_c_when_4(JspTag _jspx_th_c_choose_2, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        WhenTag _jspx_th_c_when_4 = (WhenTag)_jspx_tagPool_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
        _jspx_th_c_when_4.setPageContext(_jspx_page_context);
        _jspx_th_c_when_4.setParent((Tag)_jspx_th_c_choose_2);
        _jspx_th_c_when_4.setTest((java.lang.Boolean)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${media=='audioList'}", java.lang.Boolean.class, (PageContext)_jspx_page_context, null, false));
        int _jspx_eval_c_when_4 = _jspx_th_c_when_4.doStartTag();
        if(_jspx_eval_c_when_4 != 0)
        {
            do
            {
                out.write("pod=\"2,1,");
                out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${slide}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
                out.write('"');
            } while(_jspx_th_c_when_4.doAfterBody() == 2);
        }
        if(_jspx_th_c_when_4.doEndTag() == 5)
        {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_4);
            return true;
        } else
        {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_4);
            return false;
        }
    }

    /**
     * Writes vod="0" when media is video.
     */
    private boolean _jspx_meth_c_when_5(JspTag _jspx_th_c_choose_2, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        WhenTag _jspx_th_c_when_5 = (WhenTag)_jspx_tagPool_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
        _jspx_th_c_when_5.setPageContext(_jspx_page_context);
        _jspx_th_c_when_5.setParent((Tag)_jspx_th_c_choose_2);
        _jspx_th_c_when_5.setTest((java.lang.Boolean)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${media == 'video'}", java.lang.Boolean.class, (PageContext)_jspx_page_context, null, false));
        int _jspx_eval_c_when_5 = _jspx_th_c_when_5.doStartTag();
        if(_jspx_eval_c_when_5 != 0)
        {
            do
                out.write("vod=\"0\"");
            while(_jspx_th_c_when_5.doAfterBody() == 2);
        }
        if(_jspx_th_c_when_5.doEndTag() == 5)
        {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_5);
            return true;
        } else
        {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_5);
            return false;
        }
    }

    /**
     * Writes vod="PCTV" followed by a bare PCTV attribute when media is rmvb.
     */
    private boolean _jspx_meth_c_when_6(JspTag _jspx_th_c_choose_2, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        WhenTag _jspx_th_c_when_6 = (WhenTag)_jspx_tagPool_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
        _jspx_th_c_when_6.setPageContext(_jspx_page_context);
        _jspx_th_c_when_6.setParent((Tag)_jspx_th_c_choose_2);
        _jspx_th_c_when_6.setTest((java.lang.Boolean)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${media == 'rmvb'}", java.lang.Boolean.class, (PageContext)_jspx_page_context, null, false));
        int _jspx_eval_c_when_6 = _jspx_th_c_when_6.doStartTag();
        if(_jspx_eval_c_when_6 != 0)
        {
            do
                out.write("vod=\"PCTV\" PCTV");
            while(_jspx_th_c_when_6.doAfterBody() == 2);
        }
        if(_jspx_th_c_when_6.doEndTag() == 5)
        {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_6);
            return true;
        } else
        {
            _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_6);
            return false;
        }
    }

    /**
     * Sets more from moreicon only when moreicon is not empty.
     */
    private boolean _jspx_meth_c_if_4(JspTag _jspx_th_c_forEach_0, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        IfTag _jspx_th_c_if_4 = (IfTag)_jspx_tagPool_c_if_test.get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
        _jspx_th_c_if_4.setPageContext(_jspx_page_context);
        _jspx_th_c_if_4.setParent((Tag)_jspx_th_c_forEach_0);
        // When moreicon is empty, more keeps any earlier value, or is missing and turns into an
        // empty string in the template.
        _jspx_th_c_if_4.setTest((java.lang.Boolean)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${!empty moreicon}", java.lang.Boolean.class, (PageContext)_jspx_page_context, null, false));
        int _jspx_eval_c_if_4 = _jspx_th_c_if_4.doStartTag();
        if(_jspx_eval_c_if_4 != 0)
        {
            do
            {
                out.write("\r\n  ");
                if(_jspx_meth_c_set_30(_jspx_th_c_if_4, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
                    return true;
                out.write("\r\n");
            } while(_jspx_th_c_if_4.doAfterBody() == 2);
        }
        if(_jspx_th_c_if_4.doEndTag() == 5)
        {
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_4);
            return true;
        } else
        {
            _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_4);
            return false;
        }
    }

    /**
     * Copies moreicon into more, which replaces the <more> marker of the template.
     */
    private boolean _jspx_meth_c_set_30(JspTag _jspx_th_c_if_4, javax.servlet.jsp.PageContext _jspx_page_context, int _jspx_push_body_count_c_forEach_0[])
        throws Throwable
    {
        javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();
        SetTag _jspx_th_c_set_30 = (SetTag)_jspx_tagPool_c_set_value_var_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_30.setPageContext(_jspx_page_context);
        _jspx_th_c_set_30.setParent((Tag)_jspx_th_c_if_4);
        _jspx_th_c_set_30.setVar("more");
        _jspx_th_c_set_30.setValue((java.lang.Object)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${moreicon}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
        _jspx_th_c_set_30.doStartTag();
        if(_jspx_th_c_set_30.doEndTag() == 5)
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_30);
            return true;
        } else
        {
            _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_30);
            return false;
        }
    }

    /**
     * Paths of the included pages, filled once by the static block and returned by getDependants.
     */
    private static List _jspx_dependants;
    /**
     * Function map for fn:contains, used by the two section tests.
     */
    private static ProtectedFunctionMapper _jspx_fnmap_0;
    /**
     * Function map for fn:substringBefore and fn:substringAfter, used by the two section removals.
     */
    private static ProtectedFunctionMapper _jspx_fnmap_1;
    /**
     * Function map for fn:replace, used to fill the row template.
     */
    private static ProtectedFunctionMapper _jspx_fnmap_2;
    /**
     * Handler pools, one for each tag and attribute set; they are created in _jspInit and released
     * in _jspDestroy, and every handler taken from them is returned with reuse.
     */
    private TagHandlerPool _jspx_tagPool_c_set_value_var_nobody;
    private TagHandlerPool _jspx_tagPool_c_url_var_value;
    private TagHandlerPool _jspx_tagPool_c_param_value_name_nobody;
    private TagHandlerPool _jspx_tagPool_c_if_test;
    private TagHandlerPool _jspx_tagPool_c_forEach_var_end_begin;
    private TagHandlerPool _jspx_tagPool_c_choose;
    private TagHandlerPool _jspx_tagPool_c_when_test;
    private TagHandlerPool _jspx_tagPool_c_otherwise;
    private TagHandlerPool _jspx_tagPool_c_set_var;
    private TagHandlerPool _jspx_tagPool_c_catch;

    /**
     * Runs once when the class is loaded, before any request, so the function maps exist before
     * any EL that calls fn: functions is evaluated.
     */
    static 
    {
        // Binds the fn:contains prefix and name to the static contains method of the JSTL
        // Functions class, taking two Strings.
        _jspx_fnmap_0 = ProtectedFunctionMapper.getMapForFunction("fn:contains", org.apache.taglibs.standard.functions.Functions.class, "contains", new Class[] {
            java.lang.String.class, java.lang.String.class
        });
        // A single map can hold several functions; both substring functions go into this one
        // because they appear in the same expression.
        _jspx_fnmap_1 = ProtectedFunctionMapper.getInstance();
        _jspx_fnmap_1.mapFunction("fn:substringBefore", org.apache.taglibs.standard.functions.Functions.class, "substringBefore", new Class[] {
            java.lang.String.class, java.lang.String.class
        });
        _jspx_fnmap_1.mapFunction("fn:substringAfter", org.apache.taglibs.standard.functions.Functions.class, "substringAfter", new Class[] {
            java.lang.String.class, java.lang.String.class
        });
        // Binds fn:replace to the three-String replace method of the JSTL Functions class.
        _jspx_fnmap_2 = ProtectedFunctionMapper.getMapForFunction("fn:replace", org.apache.taglibs.standard.functions.Functions.class, "replace", new Class[] {
            java.lang.String.class, java.lang.String.class, java.lang.String.class
        });
        // The list is sized for exactly the three included pages.
        _jspx_dependants = new ArrayList(3);
        _jspx_dependants.add("/page/list.jsp");
        _jspx_dependants.add("/action/parsetext.jsp");
        _jspx_dependants.add("/library.jsp");
    }
}
