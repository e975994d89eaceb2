/*
 * Fetches an RSS document from the URL in the rss request parameter, parses it and writes one
 * pipe-separated record to the response. _jspService runs the tag steps in a fixed order.
 * processImport stores the fetched text as page attribute xml, processParse reads xml and stores
 * the parsed document as rss, processSet captures the output of the choose block into title, and
 * processOutEnclosure reads rss again. The param.text value picks the first field: 'date' gives
 * the item pubDate, 'description' gives its description, and anything else gives its title. Each
 * tag handler is borrowed from a per-type pool built in _jspInit, and a helper returning true
 * means a tag asked to skip the rest of the page.
 */
package cyranex.myihome.page;

import java.io.IOException;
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
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.rt.core.ImportTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;
import org.apache.taglibs.standard.tag.rt.xml.ExprTag;
import org.apache.taglibs.standard.tag.rt.xml.ParseTag;

public final class podcast_jsp extends HttpJspBase implements JspSourceDependent{
    /**
     * Tag library descriptor paths this page depends on, returned by getDependants.
     */
    private static List dependants = new ArrayList( 1 );
    private TagHandlerPool importTagPool;
    private TagHandlerPool parseTagPool;
    private TagHandlerPool setTagPool;
    private TagHandlerPool chooseTagPool;
    private TagHandlerPool whenTestTagPool;
    private TagHandlerPool outSelectTagPool;
    /**
     * Shared by the three x:out tags that set escapeXml explicitly (description, title,
     * enclosure), while outSelectTagPool serves only the pubDate tag, which keeps the default
     * escaping.
     */
    private TagHandlerPool outSelectEscapeXmlTagPool;
    private TagHandlerPool otherwiseTagPool;

    static {
        dependants.add( "/WEB-INF/x.tld" );
    }

    public Object getDependants() {
        return dependants;
    }

    public void _jspInit() {
        // Each tag type gets its own pool from the servlet config, so _jspInit must run before
        // _jspService can borrow any handler.
        importTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        parseTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        setTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        chooseTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        whenTestTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        outSelectTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        outSelectEscapeXmlTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        otherwiseTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    public void _jspDestroy() {
        // Releases every pooled handler; after this no helper can borrow from these pools.
        importTagPool.release();
        parseTagPool.release();
        setTagPool.release();
        chooseTagPool.release();
        whenTestTagPool.release();
        outSelectTagPool.release();
        outSelectEscapeXmlTagPool.release();
        otherwiseTagPool.release();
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
            // The content type is set before the page context is created, because the page writer
            // is obtained from that context on a later line.
            response.setContentType("text/html");
            // No error page, a session is required, an 8192-character buffer, and automatic
            // flushing when that buffer fills.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			null, true, 8192, true);
            _jspx_page_context = pageContext;
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            // Template line breaks are written before and between the tag steps, so the record is
            // preceded by nine CR LF pairs: five here, one after the import, one after the parse
            // and two after the set.
            out.write("\r\n\r\n\r\n\r\n\r\n");
            // The import must run first because processParse reads the xml attribute it stores; a
            // true result ends the page with nothing more written.
            if (processImport(_jspx_page_context))
            	return;
            out.write('\r');
            out.write('\n');
            if (processParse(_jspx_page_context))
            	return;
            out.write('\r');
            out.write('\n');
            // The set step must finish before the title expression below, which reads the
            // attribute it stores.
            if (processSet(_jspx_page_context))
            	return;
            out.write("\r\n\r\n");
            // Response line: title|0|0|enclosure url|
            out.write( (String) PageContextImpl.proprietaryEvaluate("${title}", java.lang.String.class, (PageContext)_jspx_page_context, null,false) );
            // The two literal zero fields always sit between the chosen text and the enclosure
            // URL; if title were absent, EL coercion to String would write an empty string before
            // them.
            out.write("|0|0|");
            if (processOutEnclosure(_jspx_page_context))
            	return;
            out.write('|');
        } catch (Throwable t) {
            // A SkipPageException ends the page quietly; any other failure is handed to the page
            // context's exception handling.
            if (!(t instanceof SkipPageException)){
                out = _jspx_out;
                // Clearing the unflushed buffer keeps a partial record from reaching the client,
                // which works only while the output still fits in the 8192-character buffer.
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
            }
        } finally {
            // Runs on success, skip and failure alike, so the page context is always returned to
            // the factory.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
        }
    }

    /**
     * Uses c:import with var xml, which stores the fetched content as a page attribute instead of
     * writing it to the response.
     */
    private boolean processImport(PageContext _jspx_page_context)  throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();

        ImportTag _jspx_th_c_import_0 = (ImportTag) importTagPool.get(ImportTag.class);
        _jspx_th_c_import_0.setPageContext(_jspx_page_context);
        _jspx_th_c_import_0.setParent(null);
        _jspx_th_c_import_0.setVar("xml");
        // The URL comes straight from the rss request parameter via EL.
        _jspx_th_c_import_0.setUrl((java.lang.String) PageContextImpl.proprietaryEvaluate("${param.rss}", java.lang.String.class, (PageContext) _jspx_page_context, null ,false));

        // Counts bodies pushed by this tag; it stays at zero because no body is pushed, so the
        // loop in the catch pops nothing.
        int[] _jspx_push_body_count_c_import_0 = new int[] { 0 };

        try {
          _jspx_th_c_import_0.doStartTag();
          if (_jspx_th_c_import_0.doEndTag() == Tag.SKIP_PAGE) {
            return true;
          }
        } catch (Throwable _jspx_exception) {
          while (_jspx_push_body_count_c_import_0[0]-- > 0)
            out = pageContext.popBody();
          // The exception goes to the tag's own doCatch, since ImportTag takes part in the
          // try/catch/finally tag protocol.
          _jspx_th_c_import_0.doCatch(_jspx_exception);
        } finally {
          _jspx_th_c_import_0.doFinally();
          // Returned to the pool in finally, so the handler goes back whether the tag succeeded or
          // threw.
          importTagPool.reuse(_jspx_th_c_import_0);
        }
        return false;
    }

    /**
     * Uses x:parse to read the xml attribute and store the parsed document under the name rss,
     * which every XPath select below refers to as $rss.
     */
    private boolean processParse(PageContext _jspx_page_context)  throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();

        ParseTag _jspx_th_x_parse_0 = (ParseTag) parseTagPool.get(ParseTag.class);
        _jspx_th_x_parse_0.setPageContext(_jspx_page_context);
        _jspx_th_x_parse_0.setParent(null);
        _jspx_th_x_parse_0.setVar("rss");
        _jspx_th_x_parse_0.setDoc(PageContextImpl.proprietaryEvaluate("${xml}", java.lang.Object.class, (PageContext) _jspx_page_context, null ,false));

          _jspx_th_x_parse_0.doStartTag();
          if (_jspx_th_x_parse_0.doEndTag() == Tag.SKIP_PAGE) {
            // The handler goes back to the pool before the early return as well as on the normal
            // path; exceptions propagate to the catch in _jspService.
            parseTagPool.reuse(_jspx_th_x_parse_0);
            return true;
          }
          parseTagPool.reuse(_jspx_th_x_parse_0);
        return false;
    }

    /**
     * Uses c:set with var title and no value attribute, so the stored value comes from the output
     * of its body.
     */
    private boolean processSet(PageContext _jspx_page_context)  throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();

        SetTag _jspx_th_c_set_0 = (SetTag) setTagPool.get(SetTag.class);
        _jspx_th_c_set_0.setPageContext(_jspx_page_context);
        _jspx_th_c_set_0.setParent(null);
        _jspx_th_c_set_0.setVar("title");

          int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
          if (_jspx_eval_c_set_0 != Tag.SKIP_BODY) {
            // Unless the tag asks for its body to be written through, pushBody redirects writes
            // into a BodyContent buffer, so the whitespace and chosen text below go into title
            // rather than the response.
            if (_jspx_eval_c_set_0 != Tag.EVAL_BODY_INCLUDE) {
              out = pageContext.pushBody();
              _jspx_th_c_set_0.setBodyContent((BodyContent) out);
              _jspx_th_c_set_0.doInitBody();
            }
            do {
              // These line breaks and spaces are written into the same buffer alongside the text
              // chosen by processChoose.
              out.write("\r\n  ");
              if (processChoose(_jspx_th_c_set_0, _jspx_page_context))
                return true;
              out.write('\r');
              out.write('\n');
              // The body repeats only while doAfterBody asks for EVAL_BODY_AGAIN.
              int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
              if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                break;
            } while (true);
            if (_jspx_eval_c_set_0 != Tag.EVAL_BODY_INCLUDE) {
              // popBody restores the page writer before doEndTag, where c:set stores the buffered
              // content as title.
              out = pageContext.popBody();
            }
          }
          if (_jspx_th_c_set_0.doEndTag() == Tag.SKIP_PAGE) {
            setTagPool.reuse(_jspx_th_c_set_0);
            return true;
          }
          setTagPool.reuse(_jspx_th_c_set_0);
        return false;
    }

    /**
     * The enclosing set tag is passed as parent so the nested when and otherwise tags can find
     * their choose tag and the captured output stays inside the set body.
     */
    private boolean processChoose(JspTag _jspx_parent, PageContext _jspx_page_context)  throws Throwable {
        PageContext pageContext = _jspx_page_context;
        JspWriter out = _jspx_page_context.getOut();

        ChooseTag _jspx_th_c_choose_0 = (ChooseTag) chooseTagPool.get(ChooseTag.class);
        _jspx_th_c_choose_0.setPageContext(_jspx_page_context);
        _jspx_th_c_choose_0.setParent((Tag) _jspx_parent);

          int _jspx_eval_c_choose_0 = _jspx_th_c_choose_0.doStartTag();
          if (_jspx_eval_c_choose_0 != Tag.SKIP_BODY) {
            do {
              out.write("\r\n    ");
              // All three branches are called every time; the choose tag lets only the first whose
              // test holds, or otherwise if none holds, write anything. For text=description, the
              // date test fails, the description test passes and otherwise writes nothing.
              if (processWhenDate(_jspx_th_c_choose_0, _jspx_page_context))
                return true;
              out.write("\r\n    ");
              if (processWhenDescription(_jspx_th_c_choose_0, _jspx_page_context))
                return true;
              out.write("\r\n    ");
              if (processOtherwise(_jspx_th_c_choose_0, _jspx_page_context))
                return true;
              out.write("\r\n  ");
              int evalDoAfterBody = _jspx_th_c_choose_0.doAfterBody();
              if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                break;
            } while (true);
          }
          if (_jspx_th_c_choose_0.doEndTag() == Tag.SKIP_PAGE) {
            chooseTagPool.reuse(_jspx_th_c_choose_0);
            return true;
          }
          chooseTagPool.reuse(_jspx_th_c_choose_0);
        return false;
    }

    private boolean processWhenDate(JspTag _jspx_parent, PageContext _jspx_page_context)  throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();

        WhenTag _jspx_th_c_when_0 = (WhenTag) whenTestTagPool.get(WhenTag.class);
        _jspx_th_c_when_0.setPageContext(_jspx_page_context);
        _jspx_th_c_when_0.setParent((Tag) _jspx_parent);
        // A missing text parameter compares as null == 'date', which is false, so such requests
        // fall through to the title branch.
        java.lang.Boolean _jspx_tb_test_1 = (java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${param.text == 'date'}", java.lang.Boolean.class, (PageContext) _jspx_page_context, null ,false);
        // EL coercion to Boolean yields a non-null value for this comparison, so unboxing here
        // does not fail.
        _jspx_th_c_when_0.setTest(_jspx_tb_test_1.booleanValue());

          int _jspx_eval_c_when_0 = _jspx_th_c_when_0.doStartTag();
          if (_jspx_eval_c_when_0 != Tag.SKIP_BODY) {
            do {
              if (processOutPubDate(_jspx_th_c_when_0, _jspx_page_context))
                return true;
              int evalDoAfterBody = _jspx_th_c_when_0.doAfterBody();
              if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                break;
            } while (true);
          }
          if (_jspx_th_c_when_0.doEndTag() == Tag.SKIP_PAGE) {
            whenTestTagPool.reuse(_jspx_th_c_when_0);
            return true;
          }
          whenTestTagPool.reuse(_jspx_th_c_when_0);
        return false;
    }

    /**
     * Writes through the current writer, which at this point is the set tag's body buffer.
     */
    private boolean processOutPubDate(JspTag _jspx_parent, PageContext _jspx_page_context)  throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();

        ExprTag _jspx_th_x_out_0 = (ExprTag) outSelectTagPool.get(ExprTag.class);
        _jspx_th_x_out_0.setPageContext(_jspx_page_context);
        _jspx_th_x_out_0.setParent((Tag) _jspx_parent);
        // XPath string conversion of //item/pubDate takes the first matching node in document
        // order, normally the first item of the feed, and the default escapeXml escapes markup
        // characters in it.
        _jspx_th_x_out_0.setSelect("$rss//item/pubDate");

          _jspx_th_x_out_0.doStartTag();
          if (_jspx_th_x_out_0.doEndTag() == Tag.SKIP_PAGE) {
            outSelectTagPool.reuse(_jspx_th_x_out_0);
            return true;
          }
          outSelectTagPool.reuse(_jspx_th_x_out_0);
        return false;
    }

    private boolean processWhenDescription(JspTag _jspx_parent, PageContext _jspx_page_context)  throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();

        WhenTag _jspx_th_c_when_1 = (WhenTag) whenTestTagPool.get(WhenTag.class);
        _jspx_th_c_when_1.setPageContext(_jspx_page_context);
        _jspx_th_c_when_1.setParent((Tag) _jspx_parent);
        // Same pattern as the date branch, matching only when text is exactly description.
        java.lang.Boolean _jspx_tb_test_2 = (java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${param.text == 'description'}", java.lang.Boolean.class, (PageContext) _jspx_page_context, null ,false);
        _jspx_th_c_when_1.setTest(_jspx_tb_test_2.booleanValue());

          int _jspx_eval_c_when_1 = _jspx_th_c_when_1.doStartTag();
          if (_jspx_eval_c_when_1 != Tag.SKIP_BODY) {
            do {
              if (processOutDescription(_jspx_th_c_when_1, _jspx_page_context))
                return true;
              int evalDoAfterBody = _jspx_th_c_when_1.doAfterBody();
              if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                break;
            } while (true);
          }
          if (_jspx_th_c_when_1.doEndTag() == Tag.SKIP_PAGE) {
            whenTestTagPool.reuse(_jspx_th_c_when_1);
            return true;
          }
          whenTestTagPool.reuse(_jspx_th_c_when_1);
        return false;
    }

    private boolean processOutDescription(JspTag _jspx_parent, PageContext _jspx_page_context)  throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();

        ExprTag _jspx_th_x_out_1 = (ExprTag) outSelectEscapeXmlTagPool.get(ExprTag.class);
        _jspx_th_x_out_1.setPageContext(_jspx_page_context);
        _jspx_th_x_out_1.setParent((Tag) _jspx_parent);
        _jspx_th_x_out_1.setSelect("$rss//item/description");
        // escapeXml is false, so any HTML inside the description is written into title unescaped.
        _jspx_th_x_out_1.setEscapeXml(false);

          _jspx_th_x_out_1.doStartTag();
          if (_jspx_th_x_out_1.doEndTag() == Tag.SKIP_PAGE) {
            outSelectEscapeXmlTagPool.reuse(_jspx_th_x_out_1);
            return true;
          }
          outSelectEscapeXmlTagPool.reuse(_jspx_th_x_out_1);
        return false;
    }

    /**
     * Its body runs only when neither when test matched, which makes the item title the default
     * field.
     */
    private boolean processOtherwise(JspTag _jspx_parent, PageContext _jspx_page_context)  throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();

        OtherwiseTag _jspx_th_c_otherwise_0 = (OtherwiseTag) otherwiseTagPool.get(OtherwiseTag.class);
        _jspx_th_c_otherwise_0.setPageContext(_jspx_page_context);
        _jspx_th_c_otherwise_0.setParent((Tag) _jspx_parent);

          int _jspx_eval_c_otherwise_0 = _jspx_th_c_otherwise_0.doStartTag();
          if (_jspx_eval_c_otherwise_0 != Tag.SKIP_BODY) {
            do {
              if (processOutTitle(_jspx_th_c_otherwise_0, _jspx_page_context))
                return true;
              int evalDoAfterBody = _jspx_th_c_otherwise_0.doAfterBody();
              if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                break;
            } while (true);
          }
          if (_jspx_th_c_otherwise_0.doEndTag() == Tag.SKIP_PAGE) {
            otherwiseTagPool.reuse(_jspx_th_c_otherwise_0);
            return true;
          }
          otherwiseTagPool.reuse(_jspx_th_c_otherwise_0);
        return false;
    }

    private boolean processOutTitle(JspTag _jspx_parent, PageContext _jspx_page_context)  throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();

        ExprTag _jspx_th_x_out_2 = (ExprTag) outSelectEscapeXmlTagPool.get(ExprTag.class);
        _jspx_th_x_out_2.setPageContext(_jspx_page_context);
        _jspx_th_x_out_2.setParent((Tag) _jspx_parent);
        // Like the other selects, //item/title resolves to the first item title in document order,
        // written unescaped.
        _jspx_th_x_out_2.setSelect("$rss//item/title");
        _jspx_th_x_out_2.setEscapeXml(false);

          _jspx_th_x_out_2.doStartTag();
          if (_jspx_th_x_out_2.doEndTag() == Tag.SKIP_PAGE) {
            outSelectEscapeXmlTagPool.reuse(_jspx_th_x_out_2);
            return true;
          }
          outSelectEscapeXmlTagPool.reuse(_jspx_th_x_out_2);
        return false;
    }

    /**
     * Runs with no parent because it sits outside the set body, so its output goes directly to the
     * response.
     */
    private boolean processOutEnclosure(PageContext _jspx_page_context)  throws Throwable {
        PageContext pageContext = _jspx_page_context;
        _jspx_page_context.getOut();

        ExprTag _jspx_th_x_out_3 = (ExprTag) outSelectEscapeXmlTagPool.get(ExprTag.class);
        _jspx_th_x_out_3.setPageContext(_jspx_page_context);
        _jspx_th_x_out_3.setParent(null);
        // The first url attribute in document order is chosen; if the first item has no enclosure,
        // this URL can belong to a later item than the text field.
        _jspx_th_x_out_3.setSelect("$rss//item/enclosure/@url");
        _jspx_th_x_out_3.setEscapeXml(false);

          _jspx_th_x_out_3.doStartTag();
          if (_jspx_th_x_out_3.doEndTag() == Tag.SKIP_PAGE) {
            outSelectEscapeXmlTagPool.reuse(_jspx_th_x_out_3);
            return true;
          }
          // The handler goes back to the shared escapeXml pool for the next request.
          outSelectEscapeXmlTagPool.reuse(_jspx_th_x_out_3);
        return false;
    }
}
