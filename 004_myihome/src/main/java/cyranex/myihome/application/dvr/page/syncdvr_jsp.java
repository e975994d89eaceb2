/*
 * Renders an HTML fragment that refreshes to the "syncdvr" action after two seconds and shows a
 * table whose optional background image and margin cell size come from the theme. _jspService
 * writes the markup in order and hands two steps to helper methods. The first helper stores the
 * theme's DVR message entry as the "image" variable, which the later background and margin
 * expressions read, so it must run before them. Both helpers borrow tag handlers from pools that
 * _jspInit creates and _jspDestroy releases. Each helper returns true when its tag asks to skip
 * the rest of the page, and _jspService then returns at once.
 */
package cyranex.myihome.application.dvr.page;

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
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.taglibs.standard.tag.rt.core.IfTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;

public final class syncdvr_jsp extends HttpJspBase implements JspSourceDependent {

    /**
     * Never assigned here, so getDependants reports no included files for this page.
     */
    private static List _jspx_dependants;

    /**
     * Handlers taken from a pool with get must be handed back with reuse so later requests can
     * take them again.
     */
    private TagHandlerPool _jspx_tagPool_c_set_var_value_nobody;
    private TagHandlerPool _jspx_tagPool_c_if_test;

    public Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Runs once per instance before any request; both helper methods call get on these pools
     * without a null check.
     */
    public void _jspInit() {
        _jspx_tagPool_c_set_var_value_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_if_test = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    /**
     * Releases the pooled handlers when the container retires this page; no request may use the
     * pools afterwards.
     */
    public void _jspDestroy() {
        _jspx_tagPool_c_set_var_value_nobody.release();
        _jspx_tagPool_c_if_test.release();
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws java.io.IOException, ServletException {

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
            // The content type is set before the page context is created, so the writer obtained
            // from it sends text/html.
            response.setContentType("text/html");
            // Asks for a session and an 8192-character auto-flushing buffer; this buffer is what
            // the error path clears.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			null, true, 8192, true);
            _jspx_page_context = pageContext;
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

      // ${action} is written directly before "syncdvr", so the target is the action value with
      // syncdvr appended; for example, an action of "/app/" gives url=/app/syncdvr.
      out.write("\n\n\n<meta http-equiv=\"refresh\" content=\"2; url=");
      out.write((String) PageContextImpl.proprietaryEvaluate("${action}", String.class, _jspx_page_context, null, false));
      out.write("syncdvr\">\n\n");
      // This must come before every ${image...} expression below. A true result means a tag
      // requested SKIP_PAGE, so nothing more is written.
      if (_jspx_meth_c_set_0(_jspx_page_context))
        return;
      out.write("\n\n<table ");
      // Adds the background attribute inside the table tag only when image.path is non-empty;
      // otherwise the tag stays a bare "<table ".
      if (_jspx_meth_c_if_0(_jspx_page_context))
        return;
      out.write(" width=\"100%\" border=\"0\"\n  cellpadding=\"0\" cellspacing=\"0\">\n  <tr>\n\t  <td height=\"");
      // The margin sizes come from the image variable set above; EL turns a missing value into
      // empty text for a String result.
      out.write((String) PageContextImpl.proprietaryEvaluate("${image.marginHeight}", String.class, _jspx_page_context, null, false));
      out.write("\" width=\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${image.marginWidth}", String.class, _jspx_page_context, null, false));
      out.write("\"></td>\n  </tr>\n</table>");
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early returns, so a page context that was obtained goes
      // back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  //  c:set
  private boolean _jspx_meth_c_set_0(PageContext _jspx_page_context)
                 throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_set_0 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
    _jspx_th_c_set_0.setPageContext(_jspx_page_context);
    _jspx_th_c_set_0.setParent(null);
    // No scope is set, so c:set stores "image" in page scope, where the later expressions on this
    // page find it.
    _jspx_th_c_set_0.setVar("image");
    _jspx_th_c_set_0.setValue( PageContextImpl.proprietaryEvaluate("${theme.images.dvr.message}", Object.class, _jspx_page_context, null, false) );
    int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
    // The start-tag result is ignored because this tag has no body, and only doEndTag decides
    // whether the page continues. The handler returns to the pool on both paths.
    if (_jspx_th_c_set_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_0);
      return true;
    }
    _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_0);
    return false;
  }

  //  c:if
  private boolean _jspx_meth_c_if_0(PageContext _jspx_page_context)
                 throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:if
    IfTag _jspx_th_c_if_0 = (IfTag) _jspx_tagPool_c_if_test.get(IfTag.class);
    _jspx_th_c_if_0.setPageContext(_jspx_page_context);
    _jspx_th_c_if_0.setParent(null);
    // The test is true when image.path is neither null nor empty.
    _jspx_th_c_if_0.setTest( (Boolean) PageContextImpl.proprietaryEvaluate("${!empty image.path}", Boolean.class, _jspx_page_context, null, false) );
    int _jspx_eval_c_if_0 = _jspx_th_c_if_0.doStartTag();
    // The body emits background="<path>_<language>.png"; for example, a path of img/msg with
    // language en gives background="img/msg_en.png".
    if (_jspx_eval_c_if_0 != Tag.SKIP_BODY) {
      do {
        out.write("background=\"");
        out.write((String) PageContextImpl.proprietaryEvaluate("${image.path}", String.class, _jspx_page_context, null, false));
        out.write('_');
        out.write((String) PageContextImpl.proprietaryEvaluate("${language}", String.class, _jspx_page_context, null, false));
        out.write(".png\"");
        // The loop ends after one pass unless doAfterBody asks for EVAL_BODY_AGAIN.
        int evalDoAfterBody = _jspx_th_c_if_0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_if_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
      return true;
    }
    _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
    return false;
  }
}
