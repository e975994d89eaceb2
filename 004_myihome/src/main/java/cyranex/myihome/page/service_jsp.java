/*
 * Serves a service page by building a path under /service/ from request parameters and scoped
 * attributes, fetching that resource into the page-scope variable content, and writing it back
 * out. _jspService makes one Portal shared through application scope, then runs three steps in
 * order: set spath, import content, choose how to render it. Each step method returns true when a
 * tag asks to skip the rest of the page, and _jspService then stops. Content that contains <html>
 * is written unchanged, followed by navigation anchors built from portal.server. Any other content
 * is written with /image/ replaced by imagePath. Tag handlers come from per-type pools that are
 * created in _jspInit and released in _jspDestroy.
 */
package cyranex.myihome.page;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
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
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.rt.core.ImportTag;
import org.apache.taglibs.standard.tag.rt.core.ParamTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;

import cyranex.portal.Portal;

/**
 * Holds no per-request state in fields; everything per request lives in the PageContext passed
 * between the step methods, so one instance serves concurrent requests.
 */
public final class service_jsp extends HttpJspBase
    implements JspSourceDependent {

	/**
	 * Binds the EL prefix fn:contains to Functions.contains(String, String) so the test in
	 * _jspx_meth_c_when_0 can resolve it.
	 */
	private static ProtectedFunctionMapper _jspx_fnmap_0;
	/**
	 * Binds fn:replace to Functions.replace(String, String, String), used only by
	 * _jspx_meth_c_otherwise_0.
	 */
	private static ProtectedFunctionMapper _jspx_fnmap_1;
	static {
	_jspx_fnmap_0= ProtectedFunctionMapper.getMapForFunction("fn:contains", Functions.class, "contains", new Class[] {String.class, String.class});
	_jspx_fnmap_1= ProtectedFunctionMapper.getMapForFunction("fn:replace", Functions.class, "replace", new Class[] {String.class, String.class, String.class});
}
  /**
   * Never assigned here, so getDependants always returns null.
   */
  private static List _jspx_dependants;


  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * One pool per tag type and attribute set. Each handler taken with get must be given back with
   * reuse once its doEndTag or doFinally has run.
   */
  private TagHandlerPool _jspx_tagPool_c_set_value_var_nobody;
  private TagHandlerPool _jspx_tagPool_c_import_var_url;
  private TagHandlerPool _jspx_tagPool_c_param_value_name_nobody;
  private TagHandlerPool _jspx_tagPool_c_choose;
  private TagHandlerPool _jspx_tagPool_c_when_test;
  private TagHandlerPool _jspx_tagPool_c_otherwise;

  /**
   * Must run before any request, because every _jspx_meth method dereferences these pools.
   */
  public void _jspInit() {
    _jspx_tagPool_c_set_value_var_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_import_var_url = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_param_value_name_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_choose = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_when_test = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_otherwise = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the pooled handlers. No request may use the pools after this.
   */
  public void _jspDestroy() {
    _jspx_tagPool_c_set_value_var_nobody.release();
    _jspx_tagPool_c_import_var_url.release();
    _jspx_tagPool_c_param_value_name_nobody.release();
    _jspx_tagPool_c_choose.release();
    _jspx_tagPool_c_when_test.release();
    _jspx_tagPool_c_otherwise.release();
  }

  /**
   * Writes a short, fixed stretch of whitespace between steps. Each step may end the whole
   * response early by returning true.
   */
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
      // Joins the session, uses an 8192-character buffer and flushes automatically when it fills.
      // The clearBuffer call in the catch block relies on this buffer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n");

Portal portal = null;
// Locking on the ServletContext makes check-then-create atomic, so two first requests cannot each
// store their own Portal. Later requests find the stored one and reuse it.
synchronized (application) {
	portal = (Portal)_jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE);
	if (portal == null){
		portal = new Portal();
		_jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
	}
}

      out.write("\r\n\r\n");
      // Must run before the import, because the import URL and its service parameter both read
      // spath.
      if (_jspx_meth_c_set_0(_jspx_page_context))
        return;
      out.write("\r\n\r\n");
      // Fetches the service page into content. An invalid path surfaces as a ServletException,
      // which reaches the catch block below.
      if (_jspx_meth_c_import_0(_jspx_page_context))
        return;
      out.write("\r\n\r\n");
      // Decides how content is rendered. This relies on the import having stored content in page
      // scope.
      if (_jspx_meth_c_choose_0(_jspx_page_context))
        return;
      out.write("\r\n\r\n");
    } catch (Throwable t) {
      // A SkipPageException only means a tag ended the page, so it gets no error handling. For any
      // other throwable, partial output is discarded and the page context forwards the error to
      // its error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including early returns, so the page context always goes back to the
      // factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Stores spath in page scope, since SetTag is given no scope. Returns true only if doEndTag asks
   * to skip the page.
   */
  private boolean _jspx_meth_c_set_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_set_0 = (SetTag) _jspx_tagPool_c_set_value_var_nobody.get(SetTag.class);
		_jspx_th_c_set_0.setPageContext(_jspx_page_context);
		_jspx_th_c_set_0.setParent(null);
    _jspx_th_c_set_0.setVar("spath");
    // Unset EL values become empty text. Example: service "video", param name "x" and no suffix
    // give "/service/videox/page/".
    _jspx_th_c_set_0.setValue(PageContextImpl.proprietaryEvaluate("/service/${service}${param.name}/page${suffix}/", Object.class, (PageContext)pageContext, null  , false));
    _jspx_th_c_set_0.doStartTag();
    if (_jspx_th_c_set_0.doEndTag() == Tag.SKIP_PAGE) {
    	_jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_0);
      return true;
    }
    _jspx_tagPool_c_set_value_var_nobody.reuse(_jspx_th_c_set_0);
    return false;
  }

  /**
   * Builds the URL from spath plus the file parameter, checks it, then runs the import tag's full
   * body cycle with a nested param tag. The fetched text lands in page-scope content.
   */
  private boolean _jspx_meth_c_import_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    String _jspx_url_c_import_0 = (String) PageContextImpl.proprietaryEvaluate("${spath}${param.file}", String.class, (PageContext)pageContext, null  , false);
    // The check runs before any tag is taken from the pool, so a rejected URL neither fetches
    // anything nor leaves a handler checked out.
    if (!isServicePath(_jspx_url_c_import_0))
      throw new ServletException("Invalid service page path");
    //  c:import
    ImportTag _jspx_th_c_import_0 = (ImportTag) _jspx_tagPool_c_import_var_url.get(ImportTag.class);
		_jspx_th_c_import_0.setPageContext(_jspx_page_context);
		_jspx_th_c_import_0.setParent(null);
    _jspx_th_c_import_0.setVar("content");
    _jspx_th_c_import_0.setUrl(_jspx_url_c_import_0);
    // A one-element array, so the nested param method shares the count and the catch block knows
    // how many pushed bodies to pop.
    int[] _jspx_push_body_count_c_import_0 = new int[] { 0 };
    try {
      int _jspx_eval_c_import_0 = _jspx_th_c_import_0.doStartTag();
      if (_jspx_eval_c_import_0 != Tag.SKIP_BODY) {
        // Only a buffered body needs a BodyContent pushed onto the writer stack. With
        // EVAL_BODY_INCLUDE the body writes straight to the current out.
        if (_jspx_eval_c_import_0 != BodyTag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_push_body_count_c_import_0[0]++;
          _jspx_th_c_import_0.setBodyContent((BodyContent) out);
          _jspx_th_c_import_0.doInitBody();
        }
        do {
          out.write("\r\n  ");
          // Adds service=spath to the import request. On an early return here, the finally block
          // still runs doFinally and returns the handler to the pool.
          if (_jspx_meth_c_param_0(_jspx_th_c_import_0, _jspx_page_context, _jspx_push_body_count_c_import_0))
            return true;
          out.write('\r');
          out.write('\n');
          int evalDoAfterBody = _jspx_th_c_import_0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_import_0 != BodyTag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
        _jspx_push_body_count_c_import_0[0]--;
      }
      if (_jspx_th_c_import_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      // Unwinds any BodyContent still pushed, so the writer seen by later page output is the page
      // writer and not a leftover body buffer.
      while (_jspx_push_body_count_c_import_0[0]-- > 0)
        out = _jspx_page_context.popBody();
      // Hands the failure to the tag, which may rethrow it to _jspService.
      _jspx_th_c_import_0.doCatch(_jspx_exception);
    } finally {
      _jspx_th_c_import_0.doFinally();
      _jspx_tagPool_c_import_var_url.reuse(_jspx_th_c_import_0);
    }
    return false;
  }

  /**
   * Accepts a URL only if it starts with /service/ and, after decoding, has no segment equal to
   * "..". Null, a bad encoding or a malformed escape all give false.
   */
  private static boolean isServicePath(String url) {
    if (url == null || !url.startsWith("/service/"))
      return false;
    String path = url;
    // Cuts off the query before decoding, so parameters that hold ".." do not cause a rejection.
    int q = path.indexOf('?');
    if (q >= 0)
      path = path.substring(0, q);
    String decoded;
    try {
      // Decodes percent escapes once. Example: "/service/a/page/x%2F..%2Fy?k=1" becomes
      // "/service/a/page/x/../y", whose ".." segment then causes a rejection.
      decoded = URLDecoder.decode(path, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return false;
    } catch (IllegalArgumentException e) {
      return false;
    }
    // Splits on both slash and backslash, so "x\..\y" is caught just like "x/../y".
    for (String segment : decoded.split("[/\\\\]")) {
      // Ignores any path parameter after ';'. Example: "..;jsessionid=1" is reduced to ".." and
      // rejected.
      int semi = segment.indexOf(';');
      if (semi >= 0)
        segment = segment.substring(0, semi);
      if (segment.equals(".."))
        return false;
    }
    return true;
  }

  /**
   * Attaches the parameter to the enclosing import tag through setParent. The counter array is
   * passed in but not read here.
   */
  private boolean _jspx_meth_c_param_0(JspTag _jspx_th_c_import_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_import_0)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  c:param
    ParamTag _jspx_th_c_param_0 = (ParamTag) _jspx_tagPool_c_param_value_name_nobody.get(ParamTag.class);
		_jspx_th_c_param_0.setPageContext(_jspx_page_context);
		_jspx_th_c_param_0.setParent((Tag) _jspx_th_c_import_0);
    _jspx_th_c_param_0.setName("service");
    // The value is the same spath text built in _jspx_meth_c_set_0, so the imported resource
    // receives its own base path.
    _jspx_th_c_param_0.setValue((String) PageContextImpl.proprietaryEvaluate("${spath}", String.class, (PageContext)pageContext, null  , false));
    _jspx_th_c_param_0.doStartTag();
    if (_jspx_th_c_param_0.doEndTag() == Tag.SKIP_PAGE) {
    	_jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_0);
      return true;
    }
    _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_0);
    return false;
  }

  /**
   * Runs the outer choice. The when branch is tried first, and the otherwise branch writes only if
   * no when test was true.
   */
  private boolean _jspx_meth_c_choose_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:choose
    ChooseTag _jspx_th_c_choose_0 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
		_jspx_th_c_choose_0.setPageContext(_jspx_page_context);
		_jspx_th_c_choose_0.setParent(null);
    int _jspx_eval_c_choose_0 = _jspx_th_c_choose_0.doStartTag();
    if (_jspx_eval_c_choose_0 != Tag.SKIP_BODY) {
      do {
        out.write("\r\n  ");
        if (_jspx_meth_c_when_0(_jspx_th_c_choose_0, _jspx_page_context))
          return true;
        out.write("\r\n  ");
        if (_jspx_meth_c_otherwise_0(_jspx_th_c_choose_0, _jspx_page_context))
          return true;
        out.write('\r');
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_choose_0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_choose_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
      return true;
    }
    _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
    return false;
  }

  /**
   * Tests whether content contains the literal text <html>. If so, writes content unchanged, then
   * the category anchor chosen by _jspx_meth_c_choose_1, then a fixed set of anchors.
   */
  private boolean _jspx_meth_c_when_0(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:when
    WhenTag _jspx_th_c_when_0 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
		_jspx_th_c_when_0.setPageContext(_jspx_page_context);
		_jspx_th_c_when_0.setParent((Tag) _jspx_th_c_choose_0);
    // A null content is treated as empty text, so the test is false and the otherwise branch
    // renders it.
    _jspx_th_c_when_0.setTest(((Boolean) PageContextImpl.proprietaryEvaluate("${fn:contains(content, '<html>')}", Boolean.class, (PageContext)pageContext, _jspx_fnmap_0  , false)).booleanValue());
    int _jspx_eval_c_when_0 = _jspx_th_c_when_0.doStartTag();
    if (_jspx_eval_c_when_0 != Tag.SKIP_BODY) {
      do {
        out.write("\r\n    ");
        // Written without escaping, because content is markup fetched from the service path.
        out.write((String) PageContextImpl.proprietaryEvaluate("${content}", String.class, (PageContext)pageContext, null  , false));
        out.write("\r\n    ");
        // The category-dependent tab anchor is written before the fixed anchors below.
        if (_jspx_meth_c_choose_1(_jspx_th_c_when_0, _jspx_page_context))
          return true;
        out.write("\r\n    \r\n    ");
        // Each anchor points at portal.server plus a fixed application path and carries a tvid of
        // red, green, yellow, blue, tab or home.
        out.write("\r\n\r\n      <a href=\"");
        out.write((String) PageContextImpl.proprietaryEvaluate("${portal.server}", String.class, (PageContext)pageContext, null  , false));
        out.write("/application/video\" tvid=\"red\"></a>\r\n      <a href=\"");
        out.write((String) PageContextImpl.proprietaryEvaluate("${portal.server}", String.class, (PageContext)pageContext, null  , false));
        out.write("/application/music\" tvid=\"green\"></a>\r\n      <a href=\"");
        out.write((String) PageContextImpl.proprietaryEvaluate("${portal.server}", String.class, (PageContext)pageContext, null  , false));
        out.write("/application/photo\" tvid=\"yellow\"></a>\r\n      <a href=\"");
        out.write((String) PageContextImpl.proprietaryEvaluate("${portal.server}", String.class, (PageContext)pageContext, null  , false));
        out.write("/application/service\" tvid=\"blue\"></a>\r\n      <a href=\"");
        out.write((String) PageContextImpl.proprietaryEvaluate("${portal.server}", String.class, (PageContext)pageContext, null  , false));
        out.write("/application/service\" tvid=\"tab\"></a>\r\n      <a href=\"");
        out.write((String) PageContextImpl.proprietaryEvaluate("${portal.server}", String.class, (PageContext)pageContext, null  , false));
        out.write("\" tvid=\"home\"></a>\r\n\r\n  ");
        int evalDoAfterBody = _jspx_th_c_when_0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);
      return true;
    }
    _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);
    return false;
  }

  /**
   * Chooses between the two tab anchors depending on whether a category parameter was sent.
   */
  private boolean _jspx_meth_c_choose_1(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:choose
    ChooseTag _jspx_th_c_choose_1 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
		_jspx_th_c_choose_1.setPageContext(_jspx_page_context);
		_jspx_th_c_choose_1.setParent((Tag) _jspx_th_c_when_0);
    int _jspx_eval_c_choose_1 = _jspx_th_c_choose_1.doStartTag();
    if (_jspx_eval_c_choose_1 != Tag.SKIP_BODY) {
      do {
        out.write("\r\n\t  ");
        if (_jspx_meth_c_when_1(_jspx_th_c_choose_1, _jspx_page_context))
          return true;
        out.write("\r\n\t  ");
        if (_jspx_meth_c_otherwise_1(_jspx_th_c_choose_1, _jspx_page_context))
          return true;
        out.write("\r\n    ");
        int evalDoAfterBody = _jspx_th_c_choose_1.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_choose_1.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_1);
      return true;
    }
    _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_1);
    return false;
  }

  private boolean _jspx_meth_c_when_1(JspTag _jspx_th_c_choose_1, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:when
    WhenTag _jspx_th_c_when_1 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
		_jspx_th_c_when_1.setPageContext(_jspx_page_context);
		_jspx_th_c_when_1.setParent((Tag) _jspx_th_c_choose_1);
    // True when category is missing or empty text.
    _jspx_th_c_when_1.setTest(((Boolean) PageContextImpl.proprietaryEvaluate("${empty param.category}", Boolean.class, (PageContext)pageContext, null  , false)).booleanValue());
    int _jspx_eval_c_when_1 = _jspx_th_c_when_1.doStartTag();
    if (_jspx_eval_c_when_1 != Tag.SKIP_BODY) {
      do {
        out.write("<a href=\"");
        out.write((String) PageContextImpl.proprietaryEvaluate("${portal.server}", String.class, (PageContext)pageContext, null  , false));
        out.write("\" tvid=\"tab\"></a>");
        int evalDoAfterBody = _jspx_th_c_when_1.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_1.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_1);
      return true;
    }
    _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_1);
    return false;
  }

  /**
   * Runs only when a category was given, and points the tab anchor at the category page for it.
   */
  private boolean _jspx_meth_c_otherwise_1(JspTag _jspx_th_c_choose_1, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:otherwise
    OtherwiseTag _jspx_th_c_otherwise_1 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
		_jspx_th_c_otherwise_1.setPageContext(_jspx_page_context);
		_jspx_th_c_otherwise_1.setParent((Tag) _jspx_th_c_choose_1);
    int _jspx_eval_c_otherwise_1 = _jspx_th_c_otherwise_1.doStartTag();
    if (_jspx_eval_c_otherwise_1 != Tag.SKIP_BODY) {
      do {
        out.write("<a href=\"");
        out.write((String) PageContextImpl.proprietaryEvaluate("${portal.server}", String.class, (PageContext)pageContext, null  , false));
        out.write("/application/category?category=");
        // Escaping the request value keeps quotes or angle brackets in it from ending the href
        // attribute early.
        out.write(Functions.escapeXml((String) PageContextImpl.proprietaryEvaluate("${param.category}", String.class, (PageContext)pageContext, null  , false)));
        out.write("\" tvid=\"tab\"></a>");
        int evalDoAfterBody = _jspx_th_c_otherwise_1.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_otherwise_1.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_1);
      return true;
    }
    _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_1);
    return false;
  }

  /**
   * Handles content without <html>. It writes nothing else, so no navigation anchors are added.
   */
  private boolean _jspx_meth_c_otherwise_0(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:otherwise
    OtherwiseTag _jspx_th_c_otherwise_0 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
		_jspx_th_c_otherwise_0.setPageContext(_jspx_page_context);
		_jspx_th_c_otherwise_0.setParent((Tag) _jspx_th_c_choose_0);
    int _jspx_eval_c_otherwise_0 = _jspx_th_c_otherwise_0.doStartTag();
    if (_jspx_eval_c_otherwise_0 != Tag.SKIP_BODY) {
      do {
        // Replaces every /image/ in content with imagePath, which is not set in this class and
        // comes from whatever scope defines it.
        out.write((String) PageContextImpl.proprietaryEvaluate("${fn:replace(content, \"/image/\", imagePath)}", String.class, (PageContext)pageContext, _jspx_fnmap_1  , false));
        int evalDoAfterBody = _jspx_th_c_otherwise_0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_otherwise_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
      return true;
    }
    _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
    return false;
  }
}
