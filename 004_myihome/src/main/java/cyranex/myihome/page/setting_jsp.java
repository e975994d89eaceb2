/*
 * Renders a settings page by loading a theme's HTML template as text and filling its placeholders
 * with values and option lists built here. On each request it ensures there is one
 * application-wide Portal. It then publishes the current theme, the theme names and the photo and
 * music categories in page scope, picks the template file from the server OS, and imports that
 * template into the variable temp. Body-capturing set tags turn server flags into checked strings
 * and category lists into select markup, and a final chain of replacements writes the finished
 * page. Pooled tag handlers are created at init and released at destroy.
 */
package cyranex.myihome.page;

import java.io.IOException;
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
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.taglibs.standard.tag.rt.core.SetTag;

import cyranex.music.MusicServer;
import cyranex.myihome.server.TomcatServer;
import cyranex.photo.PhotoServer;
import cyranex.portal.Portal;
import cyranex.video.VideoServer;

/**
 * One instance serves requests concurrently, so per-request state lives in local variables and
 * page scope, while the handler pools are fields shared by all requests.
 */
public final class setting_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Binds fn:substring to Functions.substring(String,int,int) so the option-label expressions can
   * call it; only expressions that use the function are evaluated with this map.
   */
  private static ProtectedFunctionMapper substringFnMap= ProtectedFunctionMapper.getMapForFunction("fn:substring", org.apache.taglibs.standard.functions.Functions.class, "substring", new Class[] {String.class, int.class, int.class});
  /**
   * Same binding for fn:replace, used only by the final placeholder substitution, which nests it
   * ten times.
   */
  private static ProtectedFunctionMapper replaceFnMap= ProtectedFunctionMapper.getMapForFunction("fn:replace", org.apache.taglibs.standard.functions.Functions.class, "replace", new Class[] {String.class, String.class, String.class});

  private static List dependants;

  /**
   * Reports to the container the resources this page depends on, by returning the shared
   * dependants list.
   */
  public Object getDependants() {
    return dependants;
  }

  /**
   * Handlers for set tags with a value attribute and no body: settingWidth and the per-category
   * text variable.
   */
  private TagHandlerPool setVarValueNobodyPool;
  /**
   * Handlers for the import tag that loads the template into temp.
   */
  private TagHandlerPool importVarUrlNobodyPool;
  /**
   * Handlers for set tags whose captured body output becomes the variable's value; shared by
   * setThemes and every status and select builder in _jspService.
   */
  private TagHandlerPool setVarPool;
  /**
   * Handlers for the loops over themes, photo categories and music categories.
   */
  private TagHandlerPool forEachVarItemsPool;

  /**
   * Creates the four pools once per instance, before any request is served; every get from a pool
   * must be matched by reuse on that same pool, or its handlers are not recycled.
   */
  public void _jspInit() {
    setVarValueNobodyPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    importVarUrlNobodyPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    setVarPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    forEachVarItemsPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases all pooled handlers when the container takes the page out of service; no request may
   * run after this.
   */
  public void _jspDestroy() {
    setVarValueNobodyPool.release();
    importVarUrlNobodyPool.release();
    setVarPool.release();
    forEachVarItemsPool.release();
  }

  /**
   * Handles each request by building page-scope variables in a fixed order, because later
   * expressions read earlier ones, and then writing the substituted template. Each helper returns
   * true when a tag asks to skip the rest of the page, and the caller then returns at once so
   * nothing further is written.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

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
      // Arguments: no error page, session participation on, an 8192-character buffer and
      // autoflush; the buffer lets the catch block discard output that has not yet been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      // out starts as the response writer; body capture later swaps it for a BodyContent and
      // popBody restores it, while _jspx_out keeps the original for error handling.
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n");
      Portal portal = null;
      // Locks on the servlet context so two concurrent first requests cannot each create a Portal
      // and overwrite the other's; after the first request, every call finds the stored instance.
      synchronized (application) {
        portal = (Portal) _jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE);
        if (portal == null){
          portal = new Portal();
          _jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
        }
      }
      out.write('\n');
      // Must run before the request attribute copy below. The width is read from the theme
      // variable's attributes map, so a missing theme leaves settingWidth null rather than
      // failing.
      if (setSettingWidth(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\n');

	// The current theme name, which forEachThemes compares against each option to mark one as
	// selected.
	pageContext.setAttribute("ctheme",TomcatServer.getTheme());
	// The theme list; setThemes reads it and then overwrites this same page variable with the
	// rendered select markup.
	pageContext.setAttribute("themes",TomcatServer.getThemes());

        // The subcategories of the main photo and music categories feed the slide and music
        // selects further down; both are fetched on every request.
        pageContext.setAttribute("pcats",PhotoServer.getInstance().getPhotoCategory("main").getPhotoCategories());
        pageContext.setAttribute("mcats",MusicServer.getInstance().getMusicCategory("main").getMusicCategories());

	// Copies the width from page scope into request scope, where other components handling this
	// request can read it; it must follow setSettingWidth or it copies null.
	request.setAttribute("textWidth",pageContext.getAttribute("settingWidth"));

      out.write('\n');
      out.write('\n');

 // Picks the template file with a case-sensitive test: an OS string containing lowercase win, such
 // as win32, selects settingpc.html, and anything else, such as linux, selects setting.html. This
 // must run before importTemplate, whose URL reads settingPage.
 String os = portal.getOS();
 if(os.indexOf("win") == -1){
  	pageContext.setAttribute("settingPage","setting.html");
 }else{
  	pageContext.setAttribute("settingPage","settingpc.html");
 }

      out.write('\n');
      out.write('\n');
      // Loads the chosen template into temp as text rather than writing it; the page's visible
      // output is produced only by the final replacement.
      if (importTemplate(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\n');
      // Builds the theme select while themes still holds the list; the set tag replaces themes
      // with the markup only when it ends.
      if (setThemes(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\n');
      //  c:set
      SetTag _jspx_th_c_set_3 = (SetTag) setVarPool.get(SetTag.class);
      _jspx_th_c_set_3.setPageContext(_jspx_page_context);
      _jspx_th_c_set_3.setParent(null);
      _jspx_th_c_set_3.setVar("videoStatus");
      int _jspx_eval_c_set_3 = _jspx_th_c_set_3.doStartTag();
      // Only a buffered start swaps the writer, and the matching check after the loop keeps
      // pushBody and popBody paired.
      if (_jspx_eval_c_set_3 != Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_3 != Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_3.setBodyContent((BodyContent) out);
          _jspx_th_c_set_3.doInitBody();
        }
        do {
          out.print(VideoServer.isPlayRandom()?"checked":"");
          int evalDoAfterBody = _jspx_th_c_set_3.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_3 != Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      // A SKIP_PAGE end still returns the handler to its pool before leaving.
      if (_jspx_th_c_set_3.doEndTag() == Tag.SKIP_PAGE) {
        setVarPool.reuse(_jspx_th_c_set_3);
        return;
      }
      setVarPool.reuse(_jspx_th_c_set_3);
      out.write('\n');
      //  c:set
      SetTag _jspx_th_c_set_4 = (SetTag) setVarPool.get(SetTag.class);
      _jspx_th_c_set_4.setPageContext(_jspx_page_context);
      _jspx_th_c_set_4.setParent(null);
      _jspx_th_c_set_4.setVar("musicStatus");
      int _jspx_eval_c_set_4 = _jspx_th_c_set_4.doStartTag();
      if (_jspx_eval_c_set_4 != Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_4 != Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_4.setBodyContent((BodyContent) out);
          _jspx_th_c_set_4.doInitBody();
        }
        do {
          out.print(MusicServer.isPlayRandom()?"checked":"");
          int evalDoAfterBody = _jspx_th_c_set_4.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_4 != Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_4.doEndTag() == Tag.SKIP_PAGE) {
        setVarPool.reuse(_jspx_th_c_set_4);
        return;
      }
      setVarPool.reuse(_jspx_th_c_set_4);
      out.write('\n');
      //  c:set
      SetTag _jspx_th_c_set_5 = (SetTag) setVarPool.get(SetTag.class);
      _jspx_th_c_set_5.setPageContext(_jspx_page_context);
      _jspx_th_c_set_5.setParent(null);
      _jspx_th_c_set_5.setVar("photoStatus");
      int _jspx_eval_c_set_5 = _jspx_th_c_set_5.doStartTag();
      if (_jspx_eval_c_set_5 != Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_5 != Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_5.setBodyContent((BodyContent) out);
          _jspx_th_c_set_5.doInitBody();
        }
        do {
          out.print(PhotoServer.isPlayRandom()?"checked":"");
          int evalDoAfterBody = _jspx_th_c_set_5.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_5 != Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_5.doEndTag() == Tag.SKIP_PAGE) {
        setVarPool.reuse(_jspx_th_c_set_5);
        return;
      }
      setVarPool.reuse(_jspx_th_c_set_5);
      out.write('\n');
      out.write('\n');
      //  c:set
      SetTag _jspx_th_c_set_6 = (SetTag) setVarPool.get(SetTag.class);
      _jspx_th_c_set_6.setPageContext(_jspx_page_context);
      _jspx_th_c_set_6.setParent(null);
      _jspx_th_c_set_6.setVar("fitscreenStatus");
      int _jspx_eval_c_set_6 = _jspx_th_c_set_6.doStartTag();
      if (_jspx_eval_c_set_6 != Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_6 != Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_6.setBodyContent((BodyContent) out);
          _jspx_th_c_set_6.doInitBody();
        }
        do {
          out.print((PhotoServer.getZoomMethod().equals("fittoscreen"))?"checked":"");
          int evalDoAfterBody = _jspx_th_c_set_6.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_6 != Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_6.doEndTag() == Tag.SKIP_PAGE) {
        setVarPool.reuse(_jspx_th_c_set_6);
        return;
      }
      setVarPool.reuse(_jspx_th_c_set_6);
      out.write('\n');
      //  c:set
      SetTag _jspx_th_c_set_7 = (SetTag) setVarPool.get(SetTag.class);
      _jspx_th_c_set_7.setPageContext(_jspx_page_context);
      _jspx_th_c_set_7.setParent(null);
      _jspx_th_c_set_7.setVar("fullscreenStatus");
      int _jspx_eval_c_set_7 = _jspx_th_c_set_7.doStartTag();
      if (_jspx_eval_c_set_7 != Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_7 != Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_7.setBodyContent((BodyContent) out);
          _jspx_th_c_set_7.doInitBody();
        }
        do {
          out.print((PhotoServer.getZoomMethod().equals("fullscreen"))?"checked":"");
          int evalDoAfterBody = _jspx_th_c_set_7.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_7 != Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_7.doEndTag() == Tag.SKIP_PAGE) {
        setVarPool.reuse(_jspx_th_c_set_7);
        return;
      }
      setVarPool.reuse(_jspx_th_c_set_7);
      out.write('\n');
      //  c:set
      SetTag _jspx_th_c_set_8 = (SetTag) setVarPool.get(SetTag.class);
      _jspx_th_c_set_8.setPageContext(_jspx_page_context);
      _jspx_th_c_set_8.setParent(null);
      _jspx_th_c_set_8.setVar("actualsizeStatus");
      int _jspx_eval_c_set_8 = _jspx_th_c_set_8.doStartTag();
      if (_jspx_eval_c_set_8 != Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_8 != Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_8.setBodyContent((BodyContent) out);
          _jspx_th_c_set_8.doInitBody();
        }
        do {
          out.print((PhotoServer.getZoomMethod().equals("actualsize"))?"checked":"");
          int evalDoAfterBody = _jspx_th_c_set_8.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_8 != Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_8.doEndTag() == Tag.SKIP_PAGE) {
        setVarPool.reuse(_jspx_th_c_set_8);
        return;
      }
      setVarPool.reuse(_jspx_th_c_set_8);
      out.write('\n');
      out.write('\n');
      //  c:set
      SetTag _jspx_th_c_set_9 = (SetTag) setVarPool.get(SetTag.class);
      _jspx_th_c_set_9.setPageContext(_jspx_page_context);
      _jspx_th_c_set_9.setParent(null);
      _jspx_th_c_set_9.setVar("pslideStatus");
      int _jspx_eval_c_set_9 = _jspx_th_c_set_9.doStartTag();
      if (_jspx_eval_c_set_9 != Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_9 != Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_9.setBodyContent((BodyContent) out);
          _jspx_th_c_set_9.doInitBody();
        }
        do {
          out.print(MusicServer.getBackgroundPhoto());
          int evalDoAfterBody = _jspx_th_c_set_9.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_9 != Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_9.doEndTag() == Tag.SKIP_PAGE) {
        setVarPool.reuse(_jspx_th_c_set_9);
        return;
      }
      setVarPool.reuse(_jspx_th_c_set_9);
      out.write('\n');
      //  c:set
      SetTag _jspx_th_c_set_10 = (SetTag) setVarPool.get(SetTag.class);
      _jspx_th_c_set_10.setPageContext(_jspx_page_context);
      _jspx_th_c_set_10.setParent(null);
      _jspx_th_c_set_10.setVar("mslideStatus");
      int _jspx_eval_c_set_10 = _jspx_th_c_set_10.doStartTag();
      if (_jspx_eval_c_set_10 != Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_10 != Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_10.setBodyContent((BodyContent) out);
          _jspx_th_c_set_10.doInitBody();
        }
        do {
          out.print(PhotoServer.getBackgroundMusic());
          int evalDoAfterBody = _jspx_th_c_set_10.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_10 != Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_10.doEndTag() == Tag.SKIP_PAGE) {
        setVarPool.reuse(_jspx_th_c_set_10);
        return;
      }
      setVarPool.reuse(_jspx_th_c_set_10);
      out.write('\n');
      out.write('\n');
      //  c:set
      SetTag _jspx_th_c_set_11 = (SetTag) setVarPool.get(SetTag.class);
      _jspx_th_c_set_11.setPageContext(_jspx_page_context);
      _jspx_th_c_set_11.setParent(null);
      _jspx_th_c_set_11.setVar("slides");
      int _jspx_eval_c_set_11 = _jspx_th_c_set_11.doStartTag();
      if (_jspx_eval_c_set_11 != Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_11 != Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_11.setBodyContent((BodyContent) out);
          _jspx_th_c_set_11.doInitBody();
        }
        do {
          out.write("\n  <select name=\"slideassign\">\n\t<option value=\"Cyranex Default\" ");
          out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${pslideStatus == 'Cyranex Default' ? \"selected\" : \"\"}", java.lang.String.class, (PageContext)_jspx_page_context, null,false));
          out.write(">[default]</option>\n\t<option value=\"CyranexNoneSlide\" ");
          out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${pslideStatus == 'CyranexNoneSlide' ? \"selected\" : \"\"}", java.lang.String.class, (PageContext)_jspx_page_context, null,false));
          out.write(">[noslide]</option>\n\t");
          // The parent is the enclosing set tag so that nested-tag lookups work; the items are the
          // pcats list stored earlier.
          org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_forEach_0 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) forEachVarItemsPool.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
          _jspx_th_c_forEach_0.setPageContext(_jspx_page_context);
          _jspx_th_c_forEach_0.setParent(_jspx_th_c_set_11);
          _jspx_th_c_forEach_0.setVar("pcat");
          _jspx_th_c_forEach_0.setItems(org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${pcats}", java.lang.Object.class, (PageContext)_jspx_page_context, null,false));
          // Counts extra bodies pushed by this loop; on failure the catch pops that many so out
          // points at the right writer again.
          int[] _jspx_push_body_count_c_forEach_0 = new int[] { 0 };
          try {
            int _jspx_eval_c_forEach_0 = _jspx_th_c_forEach_0.doStartTag();
            if (_jspx_eval_c_forEach_0 != Tag.SKIP_BODY) {
              do {
                out.write("\n\t  ");
                // Sets text to this category's title first, because the label expression below
                // reads it.
                if (setPcatText(_jspx_th_c_forEach_0, _jspx_page_context))
                  return;
                out.write("\n\t  ");
                out.write("\n\t  <option value=\"");
                // The option value is the full category name, used for matching, while the visible
                // label is shortened.
                out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${pcat.name}", java.lang.String.class, (PageContext)_jspx_page_context, null,false));
                out.write("\" ");
                out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${pslideStatus == pcat.name ? \"selected\" : \"\"}", java.lang.String.class, (PageContext)_jspx_page_context, null,false));
                out.write('>');
                // The label holds at most 20 characters: a title of Holiday pictures from the
                // coast shows as Holiday pictures fro, and shorter titles appear whole.
                out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${fn:substring(text,0,20)}", java.lang.String.class, (PageContext)_jspx_page_context, substringFnMap,false));
                out.write("</option>\n\t");
                int evalDoAfterBody = _jspx_th_c_forEach_0.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                  break;
              } while (true);
            }
            // A SKIP_PAGE from the loop's end stops the page; finally still recycles the loop
            // handler.
            if (_jspx_th_c_forEach_0.doEndTag() == Tag.SKIP_PAGE)
              return;
          } catch (Throwable _jspx_exception) {
            // On failure it restores the writer and hands the exception to the loop tag's doCatch;
            // finally always runs doFinally and returns the handler to its pool.
            while (_jspx_push_body_count_c_forEach_0[0]-- > 0)
              out = _jspx_page_context.popBody();
            _jspx_th_c_forEach_0.doCatch(_jspx_exception);
          } finally {
            _jspx_th_c_forEach_0.doFinally();
            forEachVarItemsPool.reuse(_jspx_th_c_forEach_0);
          }
          // Closes the select inside the captured body, so slides holds complete markup.
          out.write("\n  </select>\n");
          int evalDoAfterBody = _jspx_th_c_set_11.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_11 != Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_11.doEndTag() == Tag.SKIP_PAGE) {
        setVarPool.reuse(_jspx_th_c_set_11);
        return;
      }
      setVarPool.reuse(_jspx_th_c_set_11);
      out.write('\n');
      out.write('\n');
      //  c:set
      SetTag _jspx_th_c_set_12 = (SetTag) setVarPool.get(SetTag.class);
      _jspx_th_c_set_12.setPageContext(_jspx_page_context);
      _jspx_th_c_set_12.setParent(null);
      _jspx_th_c_set_12.setVar("musics");
      int _jspx_eval_c_set_12 = _jspx_th_c_set_12.doStartTag();
      if (_jspx_eval_c_set_12 != Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_12 != Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_12.setBodyContent((BodyContent) out);
          _jspx_th_c_set_12.doInitBody();
        }
        do {
          out.write("\n  <select name=\"musicassign\">\n\t<option value='' ");
          out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${mslideStatus == '' ? \"selected\" : \"\"}", java.lang.String.class, (PageContext)_jspx_page_context, null,false));
          out.write(">[nomusic]</option>\n\t");
          org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_forEach_1 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) forEachVarItemsPool.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
          _jspx_th_c_forEach_1.setPageContext(_jspx_page_context);
          _jspx_th_c_forEach_1.setParent(_jspx_th_c_set_12);
          _jspx_th_c_forEach_1.setVar("mcat");
          _jspx_th_c_forEach_1.setItems(org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${mcats}", java.lang.Object.class, (PageContext)_jspx_page_context, null,false));
          int[] _jspx_push_body_count_c_forEach_1 = new int[] { 0 };
          try {
            int _jspx_eval_c_forEach_1 = _jspx_th_c_forEach_1.doStartTag();
            if (_jspx_eval_c_forEach_1 != Tag.SKIP_BODY) {
              do {
                out.write("\n\t  ");
                // Sets text to the music category's title before the label reads it; the same page
                // variable text is overwritten on every pass of both loops.
                if (setMcatText(_jspx_th_c_forEach_1, _jspx_page_context))
                  return;
                out.write("\n\t  ");
                out.write("\n\t  <option value=\"");
                out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${mcat.name}", java.lang.String.class, (PageContext)_jspx_page_context, null,false));
                out.write("\" ");
                out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${mslideStatus == mcat.name ? \"selected\" : \"\"}", java.lang.String.class, (PageContext)_jspx_page_context, null,false));
                out.write('>');
                // Music labels are cut to 20 characters the same way.
                out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${fn:substring(text,0,20)}", java.lang.String.class, (PageContext)_jspx_page_context, substringFnMap,false));
                out.write("</option>\n\t");
                int evalDoAfterBody = _jspx_th_c_forEach_1.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                  break;
              } while (true);
            }
            if (_jspx_th_c_forEach_1.doEndTag() == Tag.SKIP_PAGE)
              return;
          } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_c_forEach_1[0]-- > 0)
              out = _jspx_page_context.popBody();
            _jspx_th_c_forEach_1.doCatch(_jspx_exception);
          } finally {
            _jspx_th_c_forEach_1.doFinally();
            forEachVarItemsPool.reuse(_jspx_th_c_forEach_1);
          }
          out.write("\n  </select>\n");
          int evalDoAfterBody = _jspx_th_c_set_12.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_12 != Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_12.doEndTag() == Tag.SKIP_PAGE) {
        setVarPool.reuse(_jspx_th_c_set_12);
        return;
      }
      setVarPool.reuse(_jspx_th_c_set_12);
      out.write('\n');
      out.write('\n');
      // Substitutes placeholders from the innermost call outward: the themes markup first, then
      // slides, the play statuses, musics and the zoom statuses. fn:replace changes every
      // occurrence, so a template containing [videostatus] twice gets both, and text inserted
      // early is scanned again by later replacements. Nothing from the template is written unless
      // execution reaches this line.
      out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${fn:replace(fn:replace(fn:replace(fn:replace(fn:replace(fn:replace(fn:replace(fn:replace(fn:replace(fn:replace(temp, \"<themes>\", themes), \"<slides>\", slides), \"[videostatus]\", videoStatus), \"[musicstatus]\", musicStatus), \"[photostatus]\", photoStatus), \"[scalestatus]\", scaleStatus),\"<musics>\",musics),\"[fitscreenstatus]\",fitscreenStatus),\"[fullscreenstatus]\",fullscreenStatus),\"[actualsizestatus]\",actualsizeStatus)}", java.lang.String.class, (PageContext)_jspx_page_context, replaceFnMap,false));
    } catch (Throwable t) {
      // A SkipPageException means output ended on purpose, so it is swallowed; any other failure
      // discards unflushed output and goes to the container's page exception handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Always returns the page context to the factory, even after a skip or a failure.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Stores the settingWidth attribute of the theme variable in the page variable settingWidth.
   * Returns true only when the tag asks to skip the rest of the page; the handler goes back to its
   * pool on both paths.
   */
  private boolean setSettingWidth(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    final SetTag _jspx_th_c_set_0 = (SetTag) setVarValueNobodyPool.get(SetTag.class);
    _jspx_th_c_set_0.setPageContext(_jspx_page_context);
    _jspx_th_c_set_0.setParent(null);
    _jspx_th_c_set_0.setVar("settingWidth");
    _jspx_th_c_set_0.setValue(org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${theme.attributes.settingWidth}", java.lang.Object.class, (PageContext)_jspx_page_context, null,false));
    // The tag has no body, so the start result is ignored; the value is assigned when the tag
    // ends.
    int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
    if (_jspx_th_c_set_0.doEndTag() == Tag.SKIP_PAGE) {
      setVarValueNobodyPool.reuse(_jspx_th_c_set_0);
      return true;
    }
    setVarValueNobodyPool.reuse(_jspx_th_c_set_0);
    return false;
  }

  /**
   * Fetches the template from the theme path, a template folder and settingPage, and stores its
   * text in temp without writing it. For example, a theme.path of /themes/blue with setting.html
   * gives /themes/blue/template/setting.html. Unlike the set helpers, reuse sits in finally, so it
   * runs on every path.
   */
  private boolean importTemplate(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:import
    org.apache.taglibs.standard.tag.rt.core.ImportTag _jspx_th_c_import_0 = (org.apache.taglibs.standard.tag.rt.core.ImportTag) importVarUrlNobodyPool.get(org.apache.taglibs.standard.tag.rt.core.ImportTag.class);
    _jspx_th_c_import_0.setPageContext(_jspx_page_context);
    _jspx_th_c_import_0.setParent(null);
    _jspx_th_c_import_0.setVar("temp");
    _jspx_th_c_import_0.setUrl((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${theme.path}/template/${settingPage}", java.lang.String.class, (PageContext)_jspx_page_context, null,false));
    int[] _jspx_push_body_count_c_import_0 = new int[] { 0 };
    try {
      int _jspx_eval_c_import_0 = _jspx_th_c_import_0.doStartTag();
      // This return still passes through finally, so the handler is reused.
      if (_jspx_th_c_import_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      // Restores the writer, hands the failure to the import tag's doCatch, then finally cleans
      // up.
      while (_jspx_push_body_count_c_import_0[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_c_import_0.doCatch(_jspx_exception);
    } finally {
      _jspx_th_c_import_0.doFinally();
      importVarUrlNobodyPool.reuse(_jspx_th_c_import_0);
    }
    return false;
  }

  /**
   * Captures a select named theme, filled by forEachThemes, into the page variable themes. The
   * loop reads themes as a list before this tag's end replaces it with the markup, so the order
   * inside the tag matters.
   */
  private boolean setThemes(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_set_1 = (SetTag) setVarPool.get(SetTag.class);
    _jspx_th_c_set_1.setPageContext(_jspx_page_context);
    _jspx_th_c_set_1.setParent(null);
    _jspx_th_c_set_1.setVar("themes");
    int _jspx_eval_c_set_1 = _jspx_th_c_set_1.doStartTag();
    if (_jspx_eval_c_set_1 != Tag.SKIP_BODY) {
      if (_jspx_eval_c_set_1 != Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_1.setBodyContent((BodyContent) out);
        _jspx_th_c_set_1.doInitBody();
      }
      do {
        out.write("\n  <select name=\"theme\">\n\t");
        // A true result from the loop is passed up so the caller stops the page.
        if (forEachThemes(_jspx_th_c_set_1, _jspx_page_context))
          return true;
        out.write("\n  </select>\n");
        int evalDoAfterBody = _jspx_th_c_set_1.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_1 != Tag.EVAL_BODY_INCLUDE)
        out = _jspx_page_context.popBody();
    }
    if (_jspx_th_c_set_1.doEndTag() == Tag.SKIP_PAGE) {
      setVarPool.reuse(_jspx_th_c_set_1);
      return true;
    }
    setVarPool.reuse(_jspx_th_c_set_1);
    return false;
  }

  /**
   * Writes one option per entry in themes, using the name as both value and label, and marks it
   * selected when it equals ctheme. For example, with themes blue and green and ctheme green, only
   * green's option carries selected.
   */
  private boolean forEachThemes(JspTag _jspx_th_c_set_1, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:forEach
    org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_forEach_2 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) forEachVarItemsPool.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
    _jspx_th_c_forEach_2.setPageContext(_jspx_page_context);
    _jspx_th_c_forEach_2.setParent((Tag) _jspx_th_c_set_1);
    _jspx_th_c_forEach_2.setVar("theme");
    _jspx_th_c_forEach_2.setItems(org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${themes}", java.lang.Object.class, (PageContext)_jspx_page_context, null,false));
    int[] _jspx_push_body_count_c_forEach_2 = new int[] { 0 };
    try {
      int _jspx_eval_c_forEach_2 = _jspx_th_c_forEach_2.doStartTag();
      if (_jspx_eval_c_forEach_2 != Tag.SKIP_BODY) {
        do {
          out.write("\n\t  <option value=\"");
          // The value is the raw theme name, which is what ctheme is compared against.
          out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${theme}", java.lang.String.class, (PageContext)_jspx_page_context, null,false));
          out.write("\" ");
          out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${ctheme == theme ? \"selected\" : \"\"}", java.lang.String.class, (PageContext)_jspx_page_context, null,false));
          out.write('>');
          out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${theme}", java.lang.String.class, (PageContext)_jspx_page_context, null,false));
          out.write("</option>\n\t");
          int evalDoAfterBody = _jspx_th_c_forEach_2.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // On SKIP_PAGE the return still runs finally, so the loop handler is recycled.
      if (_jspx_th_c_forEach_2.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      // Restores the writer and hands the failure to the loop tag's doCatch; finally returns the
      // handler to its pool.
      while (_jspx_push_body_count_c_forEach_2[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_c_forEach_2.doCatch(_jspx_exception);
    } finally {
      _jspx_th_c_forEach_2.doFinally();
      forEachVarItemsPool.reuse(_jspx_th_c_forEach_2);
    }
    return false;
  }

  /**
   * Sets the page variable text to the current photo category's title. It runs inside the photo
   * loop, whose handler is passed as the parent; true means skip the rest of the page.
   */
  private boolean setPcatText(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_set_2 = (SetTag) setVarValueNobodyPool.get(SetTag.class);
    _jspx_th_c_set_2.setPageContext(_jspx_page_context);
    _jspx_th_c_set_2.setParent((Tag) _jspx_th_c_forEach_0);
    _jspx_th_c_set_2.setVar("text");
    _jspx_th_c_set_2.setValue(org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${pcat.title}", java.lang.Object.class, (PageContext)_jspx_page_context, null,false));
    int _jspx_eval_c_set_2 = _jspx_th_c_set_2.doStartTag();
    if (_jspx_th_c_set_2.doEndTag() == Tag.SKIP_PAGE) {
      setVarValueNobodyPool.reuse(_jspx_th_c_set_2);
      return true;
    }
    setVarValueNobodyPool.reuse(_jspx_th_c_set_2);
    return false;
  }

  /**
   * Music counterpart, which reads the current music category's title into the same text variable.
   */
  private boolean setMcatText(JspTag _jspx_th_c_forEach_1, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_set_3 = (SetTag) setVarValueNobodyPool.get(SetTag.class);
    _jspx_th_c_set_3.setPageContext(_jspx_page_context);
    _jspx_th_c_set_3.setParent((Tag) _jspx_th_c_forEach_1);
    _jspx_th_c_set_3.setVar("text");
    _jspx_th_c_set_3.setValue(org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${mcat.title}", java.lang.Object.class, (PageContext)_jspx_page_context, null,false));
    int _jspx_eval_c_set_3 = _jspx_th_c_set_3.doStartTag();
    if (_jspx_th_c_set_3.doEndTag() == Tag.SKIP_PAGE) {
      setVarValueNobodyPool.reuse(_jspx_th_c_set_3);
      return true;
    }
    setVarValueNobodyPool.reuse(_jspx_th_c_set_3);
    return false;
  }
}
