/*
 * Renders an HTML form for jumping to a numbered entry in a music listing. It looks up the
 * category named by the list request parameter through MusicServer and counts its tracks plus
 * subcategories. It then shows that count as the range 1-total beside a text box. Before the form
 * is written, two c:set tags store the list and image variables, which later EL expressions read
 * for hidden fields and table sizes. Tag handlers come from three pools that live from _jspInit to
 * _jspDestroy, and each helper borrows a handler, runs it and returns it to its pool.
 */
package cyranex.myihome.application.music.page;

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
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.taglibs.standard.tag.rt.core.OutTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;

import cyranex.music.MusicCategory;
import cyranex.music.MusicServer;

public final class gotoform_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Never assigned in this class, so getDependants always returns null.
   */
  private static List _jspx_dependants;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Handlers are pooled by tag and attribute set; the c:out pool below is shared by all three
   * c:out helpers.
   */
  private TagHandlerPool _jspx_tagPool_c_set_var_scope;
  private TagHandlerPool _jspx_tagPool_c_out_value_default_nobody;
  private TagHandlerPool _jspx_tagPool_c_set_var_value_nobody;

  /**
   * Runs before any request, so the pools are non-null when _jspService and the helpers call get
   * and reuse.
   */
  public void _jspInit() {
    _jspx_tagPool_c_set_var_scope = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_out_value_default_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_set_var_value_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases every pooled handler; no helper may borrow from these pools afterwards.
   */
  public void _jspDestroy() {
    _jspx_tagPool_c_set_var_scope.release();
    _jspx_tagPool_c_out_value_default_nobody.release();
    _jspx_tagPool_c_set_var_value_nobody.release();
  }

  // Escapes text for use inside a double-quoted HTML attribute.
  private static String escapeXml(String s) {
    // A null input comes back as null rather than as an empty string.
    if (s == null)
      return s;
    // Starts at the input length and grows as entities are added, so a<"b" becomes
    // a&lt;&#034;b&#034;.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&#034;"); break;
        case '\'': sb.append("&#039;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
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
      // The arguments mean no error page URL, a session is required, there is an 8192-character
      // buffer and it autoflushes.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\t\t\n");
MusicCategory cat = MusicServer.getInstance().getMusicCategory(request.getParameter("list"));
List musics = cat.getMusics();
List cats = cat.getMusicCategories();
// A null list counts as zero, so 12 tracks and 3 subcategories give 15 and the label reads (1-15).
int total = (musics == null ? 0 : musics.size()) + (cats == null ? 0 : cats.size());

      out.write('\n');
      out.write('\n');
      // The list and image variables must be set before the ${list} and ${image...} expressions
      // below read them; a true result means a tag ended with SKIP_PAGE, so rendering stops here.
      if (_jspx_meth_c_set_0(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_set_1(_jspx_page_context))
        return;
      out.write("\n\n<form action=\"/perform\">\n  <input type=\"hidden\" name=\"application\" value=\"");
      // The application parameter comes straight from the request and goes through escapeXml
      // before it is placed in the attribute.
      out.write(escapeXml((String) PageContextImpl.proprietaryEvaluate("${param.application}", String.class, _jspx_page_context, null, false)));
      out.write("\">\n  <input type=\"hidden\" name=\"action\" value=\"gotoresult\">\n  <input type=\"hidden\" name=\"pgsize\" value=\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${pageSize}", String.class, _jspx_page_context, null, false));
      out.write("\">\n  <input type=\"hidden\" name=\"maxPage\" value=\"");
      // Writes maxPage from the theme attributes, or 1 when that value is null.
      if (_jspx_meth_c_out_1(_jspx_page_context))
        return;
      out.write("\">\n  <input type=\"hidden\" name=\"list\" value=\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${list}", String.class, _jspx_page_context, null, false));
      out.write("\">\n  \n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\">\n\t<tr><td height=\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${image.searchform.marginHeight}", String.class, _jspx_page_context, null, false));
      out.write("\" colspan=\"2\"></td></tr>\n\t<tr valign=\"top\">\n      <td width=\"");
      // Writes the left cell width from the image margin, or 0 when that value is null.
      if (_jspx_meth_c_out_2(_jspx_page_context))
        return;
      out.write("\" height=\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${image.message.height}", String.class, _jspx_page_context, null, false));
      out.write("\"></td>\n      <td>\n\t    <font class=\"text\">");
      out.write((String) PageContextImpl.proprietaryEvaluate("${text.gotonumber}", String.class, _jspx_page_context, null, false));
      out.write(" (1-");
      // Prints the count computed above as a plain number, so an empty or null category shows
      // (1-0).
      out.print(total);
      out.write(")</font>\n        <input type=\"text\" name=\"key\" size=\"5\"><input type=\"submit\" value=\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${text.go}", String.class, _jspx_page_context, null, false));
      out.write("\">\n\t  </td>\n    </tr>\n  </table>\n</form>");
    } catch (Throwable t) {
      // SkipPageException means a tag asked to stop quietly, so the output is kept; any other
      // error discards the buffered output and goes to the container's page-exception handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early returns after a helper reports SKIP_PAGE, so the
      // page context is always handed back.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Sets the request-scoped variable list to whatever its body writes; that body is the c:out in
   * _jspx_meth_c_out_0.
   */
  private boolean _jspx_meth_c_set_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_set_0 = (SetTag) _jspx_tagPool_c_set_var_scope.get(SetTag.class);
    _jspx_th_c_set_0.setPageContext(_jspx_page_context);
    _jspx_th_c_set_0.setParent(null);
    _jspx_th_c_set_0.setVar("list");
    _jspx_th_c_set_0.setScope("request");
    int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
    if (_jspx_eval_c_set_0 != Tag.SKIP_BODY) {
      // the tag's body (a c:out) is buffered and becomes the variable's value
      if (_jspx_eval_c_set_0 != Tag.EVAL_BODY_INCLUDE) {
        // pushBody swaps the page writer for a BodyContent buffer, so the nested c:out writes into
        // the tag's value and not the page; popBody below restores the outer writer.
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_0.setBodyContent((BodyContent) out);
        _jspx_th_c_set_0.doInitBody();
      }
      int evalDoAfterBody;
      do {
        if (_jspx_meth_c_out_0(_jspx_th_c_set_0, _jspx_page_context))
          return true;
        // Repeats the body for as long as the tag returns EVAL_BODY_AGAIN; c:set evaluates it
        // once.
        evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
      } while (evalDoAfterBody == IterationTag.EVAL_BODY_AGAIN);
      if (_jspx_eval_c_set_0 != Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    // The handler goes back to its pool on both paths; true tells _jspService to stop rendering.
    if (_jspx_th_c_set_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_var_scope.reuse(_jspx_th_c_set_0);
      return true;
    }
    _jspx_tagPool_c_set_var_scope.reuse(_jspx_th_c_set_0);
    return false;
  }

  /**
   * Because the parent is the enclosing c:set, this output becomes the list value. A missing list
   * parameter yields main and list=jazz yields jazz, XML-escaped by c:out by default.
   */
  private boolean _jspx_meth_c_out_0(JspTag _jspx_th_c_set_0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  c:out
    OutTag _jspx_th_c_out_0 = (OutTag) _jspx_tagPool_c_out_value_default_nobody.get(OutTag.class);
    _jspx_th_c_out_0.setPageContext(_jspx_page_context);
    _jspx_th_c_out_0.setParent((Tag) _jspx_th_c_set_0);
    _jspx_th_c_out_0.setValue(PageContextImpl.proprietaryEvaluate("${param.list}", Object.class, _jspx_page_context, null, false));
    _jspx_th_c_out_0.setDefault("main");
    _jspx_th_c_out_0.doStartTag();
    if (_jspx_th_c_out_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_out_value_default_nobody.reuse(_jspx_th_c_out_0);
      return true;
    }
    _jspx_tagPool_c_out_value_default_nobody.reuse(_jspx_th_c_out_0);
    return false;
  }

  /**
   * Body-less c:set with no scope given, so image lands in JSTL's default page scope and holds
   * theme.images.music for the image.* expressions.
   */
  private boolean _jspx_meth_c_set_1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_set_1 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
    _jspx_th_c_set_1.setPageContext(_jspx_page_context);
    _jspx_th_c_set_1.setParent(null);
    _jspx_th_c_set_1.setVar("image");
    _jspx_th_c_set_1.setValue(PageContextImpl.proprietaryEvaluate("${theme.images.music}", Object.class, _jspx_page_context, null, false));
    _jspx_th_c_set_1.doStartTag();
    if (_jspx_th_c_set_1.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_1);
      return true;
    }
    _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_1);
    return false;
  }

  /**
   * Same borrow, run and return pattern as the other c:out helpers; the fallback of 1 keeps the
   * maxPage field from being empty.
   */
  private boolean _jspx_meth_c_out_1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  c:out
    OutTag _jspx_th_c_out_1 = (OutTag) _jspx_tagPool_c_out_value_default_nobody.get(OutTag.class);
    _jspx_th_c_out_1.setPageContext(_jspx_page_context);
    _jspx_th_c_out_1.setParent(null);
    _jspx_th_c_out_1.setValue(PageContextImpl.proprietaryEvaluate("${theme.attributes.maxPage}", Object.class, _jspx_page_context, null, false));
    _jspx_th_c_out_1.setDefault("1");
    _jspx_th_c_out_1.doStartTag();
    if (_jspx_th_c_out_1.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_out_value_default_nobody.reuse(_jspx_th_c_out_1);
      return true;
    }
    _jspx_tagPool_c_out_value_default_nobody.reuse(_jspx_th_c_out_1);
    return false;
  }

  /**
   * A fallback of 0 gives the spacer cell a zero width when the theme defines no margin width.
   */
  private boolean _jspx_meth_c_out_2(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  c:out
    OutTag _jspx_th_c_out_2 = (OutTag) _jspx_tagPool_c_out_value_default_nobody.get(OutTag.class);
    _jspx_th_c_out_2.setPageContext(_jspx_page_context);
    _jspx_th_c_out_2.setParent(null);
    _jspx_th_c_out_2.setValue(PageContextImpl.proprietaryEvaluate("${image.searchform.marginWidth}", Object.class, _jspx_page_context, null, false));
    _jspx_th_c_out_2.setDefault("0");
    _jspx_th_c_out_2.doStartTag();
    if (_jspx_th_c_out_2.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_out_value_default_nobody.reuse(_jspx_th_c_out_2);
      return true;
    }
    _jspx_tagPool_c_out_value_default_nobody.reuse(_jspx_th_c_out_2);
    return false;
  }
}
