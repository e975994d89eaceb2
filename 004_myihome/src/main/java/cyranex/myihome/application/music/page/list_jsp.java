/*
 * Produces the `<listing>` block of anchor elements for one window of a longer list, one element
 * per item from start up to end. _jspService works out the window from request parameters and
 * pageSize. For each index it then runs a fixed sequence of helper methods that fill page-scope
 * variables (number, alllist, text, url, icon, style, fontSize, temp, link, more), and finally
 * prints the item template with its placeholders replaced. Between those helpers an inline step
 * trims text to a pixel width using truncate and the width tables from getPixels. Each helper
 * borrows a tag handler from a pool created in _jspInit and gives it back before returning. A true
 * result means the rest of the page must be skipped. The int array passed down counts pushed body
 * writers so that an enclosing catch can unwind them.
 */
package cyranex.myihome.application.music.page;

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
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.taglibs.standard.functions.Functions;
import org.apache.taglibs.standard.tag.common.core.CatchTag;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.rt.core.ForEachTag;
import org.apache.taglibs.standard.tag.rt.core.IfTag;
import org.apache.taglibs.standard.tag.rt.core.ParamTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;
import org.apache.taglibs.standard.tag.rt.core.UrlTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;

import cyranex.media.MediaPlayer;
import cyranex.photo.PhotoServer;

/**
 * Renders one page of a list as a listing of links.
 */
public final class list_jsp extends HttpJspBase implements JspSourceDependent {

	/**
	 * Reads the resolution string of the player chosen by userAgent and, when it has the form
	 * WIDTHxHEIGHT, copies both numbers into the photo server's maximum original size.
	 */
	private static void setupPhotoServer(PhotoServer ps, String userAgent) {

		String res = MediaPlayer.getPlayer(userAgent).detectResolution();

		// Any failure inside the try is caught and only printed, so the photo server keeps its
		// earlier limits. This includes a null resolution string and a non-numeric part.
		try {
			int ind = res.indexOf("x");

			// Requiring ind > 0 skips strings with no "x" (index -1) and strings starting with "x"
			// (index 0). For "1280x720", ind is 4, giving width 1280 and height 720.
			if (ind > 0) {
				ps.setOrigMaxWidth(Integer.parseInt(res.substring(0, ind)));
				ps.setOrigMaxHeight(Integer.parseInt(res.substring(ind + 1)));
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * Extracts the integer value of the counter query parameter from url. It returns 0 when url is
	 * null, empty, or has no match past index 0.
	 */
	private static int getCurrent(String url) {
		int counter = 0;

		if (url != null && !url.equals("")) {
			int ind = url.indexOf("counter=");

			// The key is only accepted past index 0, so a url that begins with "counter=" yields
			// 0. The offset 8 is the length of "counter=".
			if (ind > 0) {
				int ind2 = url.indexOf('&', ind + 8);

				// The value runs to the next '&' or to the end of url. For
				// "list?x=1&counter=12&y=2" the substring is "12" and the result is 12. A
				// non-numeric value throws NumberFormatException, which this method does not
				// catch.
				counter = Integer.parseInt(ind2 < 0 ? url.substring(ind + 8) : url.substring(ind + 8, ind2));
			}
		}
		return counter;
	}

	/**
	 * Returns the resolution string that the player picked for userAgent reports. Nothing is
	 * parsed here, unlike setupPhotoServer.
	 */
	private static String detectResolution(String userAgent) {
		return MediaPlayer.getPlayer(userAgent).getResolution();
	}

	/**
	 * Pixel widths of the ASCII characters 32-127 for the given font size.
	 */
	private int[] getPixels(int fontSize) {

		// Each table has 96 entries, one per code from 32 to 127, so a character's width is read
		// at index code - 32. All three tables are rebuilt on every call.
		int[] pixelsNormal = {
				/* space */
				/* 32 */ 7, 4, 7, 10, 11, 15, 14, 4, 6, 6, 7, 12, 4, 8, 4, 7,
				/* 0-? stuff */
				/* 48 */ 11, 7, 11, 11, 11, 11, 11, 11, 11, 11, 4, 4, 12, 12, 12, 11,
				/* @, caps A-O */
				/* 64 */ 19, 15, 12, 14, 13, 13, 13, 14, 14, 4, 10, 13, 11, 16, 14, 15,
				/* caps P-Z */
				/* 80 */ 13, 15, 14, 12, 14, 13, 15, 20, 16, 14, 14, 6, 7, 6, 9, 12,
				/* `, small a-o */
				/* 96 */ 6, 11, 11, 11, 11, 11, 6, 11, 11, 4, 5, 10, 4, 16, 11, 11,
				/* small p-z */
				/* 112 */ 11, 11, 7, 9, 6, 11, 11, 16, 12, 11, 11, 7, 4, 7, 11, 6 };

		int[] pixelsLarge = {
				/* space */
				/* 32 */ 8, 4, 8, 13, 13, 22, 16, 4, 7, 7, 9, 12, 4, 8, 4, 9,
				/* 0-? stuff */
				/* 48 */ 13, 8, 13, 13, 13, 13, 13, 13, 13, 13, 4, 4, 14, 14, 14, 12,
				/* @, caps A-O */
				/* 64 */ 24, 17, 15, 18, 16, 15, 15, 18, 15, 4, 12, 16, 13, 18, 16, 19,
				/* caps P-Z */
				/* 80 */ 16, 19, 17, 16, 18, 15, 17, 24, 19, 18, 16, 6, 9, 6, 11, 15,
				/* `, small a-o */
				/* 96 */ 8, 14, 13, 13, 13, 14, 8, 13, 11, 4, 6, 12, 4, 18, 11, 14,
				/* small p-z */
				/* 112 */ 13, 13, 8, 12, 8, 11, 13, 20, 13, 13, 13, 8, 4, 8, 13, 6 };

		int[] pixelsSmall = {
				/* space */
				/* 32 */ 11, 5, 11, 18, 18, 26, 22, 5, 9, 9, 12, 19, 5, 10, 5, 11,
				/* 0-? stuff */
				/* 48 */ 16, 8, 18, 18, 18, 18, 17, 18, 18, 17, 5, 5, 18, 19, 18, 17,
				/* @, caps A-O */
				/* 64 */ 30, 23, 19, 23, 21, 19, 19, 23, 20, 5, 15, 21, 17, 23, 21, 24,
				/* caps P-Z */
				/* 80 */ 19, 24, 20, 21, 21, 20, 23, 32, 22, 23, 21, 8, 11, 8, 15, 20,
				/* `, small a-o */
				/* 96 */ 9, 19, 17, 17, 17, 17, 11, 17, 16, 5, 7, 16, 5, 25, 16, 18,
				/* small p-z */
				/* 112 */ 17, 17, 11, 16, 11, 16, 17, 25, 17, 17, 16, 12, 5, 12, 18, 7 };

		// Font size 3 selects pixelsSmall and 2 selects pixelsLarge. Every other value, including
		// the default 1 used by _jspService, falls back to pixelsNormal.
		int[] pixels = pixelsNormal;

		if (fontSize == 3)
			pixels = pixelsSmall;
		else if (fontSize == 2)
			pixels = pixelsLarge;

		return pixels;
	}

	/**
	 * Cuts the text so that it fits into the given pixel width.
	 */
	private String truncate(String text, int width, boolean bold, int fontSize) {
		// maxpixel is the width charged to each character outside 32..127. It is 30 for size 3, 24
		// for size 2 and 20 otherwise.
		int maxpixel = (fontSize == 3? 30: (fontSize == 2)? 24 : 20);
		int[] pixels = getPixels(fontSize);

		// A null text is returned unchanged. Any other text is measured, since a glyph may be wider
		// than maxpixel ("W" is 32 at size 3).
		if (text == null)
			return text;

		int len = 0;
		char[] bb = text.toCharArray();
		int size = text.length(), pixel, code;
		StringBuffer sb = new StringBuffer(size);

		// Characters are added left to right while their summed width fits in width. The result is
		// always a prefix of text.
		for (int k = 0; k < size; k++) {
			code = bb[k];

			// A character outside 32..127 costs maxpixel. If it does not fit the loop ends, as for
			// an ASCII character.
			if (code < 32 || code > 127) {			
				if((width - len) >= maxpixel){			
					len += maxpixel;
					sb.append(bb[k]);
				} else
					break;
				
				continue;
			}

			// Safe because the branch above has already excluded codes below 32 and above 127.
			// Code 127 maps to the last index, 95.
			pixel = pixels[code - 32];

			// Bold text is measured one pixel wider per character, and two pixels wider for a
			// space.
			if (bold)
				pixel += (code == 32) ? 2 : 1;

			// Stops at the first ASCII character that would overflow. With width 40 and characters
			// 15 pixels wide, len goes 0, 15, 30, and the third fails because 40 - 30 = 10 < 15,
			// so two characters are kept. In bold (16 each) the same happens at 32 with 8 left.
			if (width - len < pixel || len >= width)
				break;

			len += pixel;
			sb.append(bb[k]);
		}
		return sb.toString();
	}

	/**
	 * Function map handed to the evaluator for the tests in handleIf1 and handleIf2, which call
	 * fn:contains.
	 */
	private static ProtectedFunctionMapper containsFnMap = ProtectedFunctionMapper
			.getMapForFunction("fn:contains", Functions.class, "contains", new Class[] { String.class,
					String.class });
	/**
	 * Function map for the two-part expressions in handleSet9 and handleSet10. Those expressions
	 * cut a tagged section out of temp with fn:substringBefore and fn:substringAfter.
	 */
	private static ProtectedFunctionMapper substringFnMap;

	static {
		substringFnMap = ProtectedFunctionMapper.getInstance();
		substringFnMap.mapFunction("fn:substringBefore", Functions.class, "substringBefore", new Class[] {
				String.class,
				String.class });
		substringFnMap.mapFunction("fn:substringAfter", Functions.class, "substringAfter", new Class[] {
				String.class,
				String.class });
	}

	private static ProtectedFunctionMapper replaceFnMap;

	static {
		// Function map for the final item output in _jspService, which nests five fn:replace
		// calls.
		replaceFnMap = ProtectedFunctionMapper.getMapForFunction("fn:replace", Functions.class, "replace",
				new Class[] { String.class,
						String.class, String.class });
	}

	/**
	 * Paths of the pages this output depends on, as returned by getDependants. The list is filled
	 * once when the class loads.
	 */
	private static List dependants;

	static {
		dependants = new ArrayList(3);
		dependants.add("/page/list.jsp");
		dependants.add("/action/parsetext.jsp");
		dependants.add("/library.jsp");
	}

	/**
	 * Returns the shared static list itself, not a copy.
	 */
	public Object getDependants() {
		return dependants;
	}

	/**
	 * One pool per tag kind so that handlers can be reused across requests. They are created in
	 * _jspInit and released in _jspDestroy, so every handle method depends on _jspInit having run.
	 */
	private TagHandlerPool tagPoolSetValue;
	private TagHandlerPool tagPoolIf;
	private TagHandlerPool tagPoolForEach;
	private TagHandlerPool tagPoolUrl;
	private TagHandlerPool tagPoolParam;
	/**
	 * Holds the set tags that build their value from body content (link and lattr).
	 * tagPoolSetValue serves set tags whose value comes from an expression.
	 */
	private TagHandlerPool tagPoolSetVar;
	private TagHandlerPool tagPoolCatch;
	private TagHandlerPool tagPoolChoose;
	private TagHandlerPool tagPoolWhen;

	/**
	 * Creates every tag pool from the servlet configuration. This must run before _jspService,
	 * whose helpers call get and reuse on these fields.
	 */
	public void _jspInit() {
		tagPoolSetValue = TagHandlerPool.getTagHandlerPool(getServletConfig());
		tagPoolIf = TagHandlerPool.getTagHandlerPool(getServletConfig());
		tagPoolForEach = TagHandlerPool.getTagHandlerPool(getServletConfig());
		tagPoolUrl = TagHandlerPool.getTagHandlerPool(getServletConfig());
		tagPoolParam = TagHandlerPool.getTagHandlerPool(getServletConfig());
		tagPoolSetVar = TagHandlerPool.getTagHandlerPool(getServletConfig());
		tagPoolCatch = TagHandlerPool.getTagHandlerPool(getServletConfig());
		tagPoolChoose = TagHandlerPool.getTagHandlerPool(getServletConfig());
		tagPoolWhen = TagHandlerPool.getTagHandlerPool(getServletConfig());
	}

	/**
	 * Releases the handlers held by every pool. The pool fields are not cleared, so no request may
	 * be served afterwards.
	 */
	public void _jspDestroy() {
		tagPoolSetValue.release();
		tagPoolIf.release();
		tagPoolForEach.release();
		tagPoolUrl.release();
		tagPoolParam.release();
		tagPoolSetVar.release();
		tagPoolCatch.release();
		tagPoolChoose.release();
		tagPoolWhen.release();
	}

	/**
	 * Sets up the page context and computes start and end. When end is positive it writes a
	 * `<listing>` element with one templated entry per index from start to end - 1. A helper
	 * returning true ends the method at once, and the finally block still releases the page
	 * context.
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
		javax.servlet.jsp.PageContext _jspx_page_context = null;

		try {
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html");
			// Arguments request a session, an 8192-character output buffer and automatic flushing.
			pageContext = _jspxFactory.getPageContext( this, request, response,
					null, true, 8192, true );
			_jspx_page_context = pageContext;
			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

			out.write("\n" + "\n" + "\n" + "\n");

			/*
			 * start and end - the part of the list shown on this page
			 */
			if (handleSet0(_jspx_page_context))
				return;
			out.write('\n');
			if (handleSet1(_jspx_page_context))
				return;
			out.write('\n');
			out.write('\n');

			// The whole listing, including its opening and closing elements, is written only when
			// end is positive. An empty list (size 0) therefore produces no `<listing>` element at
			// all.
			IfTag ifTag0 = (IfTag) tagPoolIf.get(IfTag.class);
			ifTag0.setPageContext(_jspx_page_context);
			ifTag0.setParent(null);
			ifTag0.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${end > 0}", java.lang.Boolean.class, (PageContext) _jspx_page_context, null, false)).booleanValue());
			int _jspx_eval_if_0 = ifTag0.doStartTag();
			if (_jspx_eval_if_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
				do {
					out.write("\n");
					out.write("  <listing>\n");
					out.write("\t");
					{
						ForEachTag forEachTag = (ForEachTag) tagPoolForEach.get(ForEachTag.class);
						forEachTag.setPageContext(_jspx_page_context);
						forEachTag.setParent(ifTag0);
						forEachTag.setVar("i");
						// Both bounds are inclusive, so end - 1 is used. With start 20 and end 25,
						// i takes 20 through 24, giving five items.
						forEachTag.setBegin((java.lang.Integer) PageContextImpl.proprietaryEvaluate("${start}", java.lang.Integer.class, (PageContext) _jspx_page_context, null, false));
						forEachTag.setEnd((java.lang.Integer) PageContextImpl.proprietaryEvaluate("${end - 1}", java.lang.Integer.class, (PageContext) _jspx_page_context, null, false));
						// Counts body writers pushed by nested tags during an iteration. The
						// helpers below get this same array and change it in place, so the catch
						// below knows how many writers to pop.
						int[] _jspx_push_body_count_forEach_0 = new int[] { 0 };
						try {
							int _jspx_eval_forEach_0 = forEachTag.doStartTag();
							if (_jspx_eval_forEach_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
								do {
									out.write("\n\t  ");
									// Order matters: number, alllist and text come first because
									// url, link and the final output read them, and alllist must
									// exist before handleSet4 reads alllist.name.
									if (handleSet2((javax.servlet.jsp.tagext.JspTag) forEachTag, _jspx_page_context, _jspx_push_body_count_forEach_0))
										return;
									out.write("\n\t  ");
									if (handleSet3((javax.servlet.jsp.tagext.JspTag) forEachTag, _jspx_page_context, _jspx_push_body_count_forEach_0))
										return;
									out.write("\n\t  ");
									if (handleSet4((javax.servlet.jsp.tagext.JspTag) forEachTag, _jspx_page_context, _jspx_push_body_count_forEach_0))
										return;
									out.write("\n\t  ");
									if (handleUrl0((javax.servlet.jsp.tagext.JspTag) forEachTag, _jspx_page_context, _jspx_push_body_count_forEach_0))
										return;
									out.write("\n\t  ");
									if (handleSet5((javax.servlet.jsp.tagext.JspTag) forEachTag, _jspx_page_context, _jspx_push_body_count_forEach_0))
										return;
									out.write("\n\t  ");
									if (handleSet6((javax.servlet.jsp.tagext.JspTag) forEachTag, _jspx_page_context, _jspx_push_body_count_forEach_0))
										return;
									out.write("\n\t  ");
									out.write("\r\n");
									out.write("\r\n");
									out.write("\r\n");
									out.write("\r\n");
									out.write("\r\n");
									out.write("\r\n");
									out.write("\r\n");
									out.write("\r\n");
									out.write("\r\n");
									out.write("\r\n");
									out.write("\r\n");
									out.write("\r\n");
									out.write("\r\n");
									// fontSize must be in page scope before the following step
									// parses it, and style was set by handleSet6 just before.
									if (handleSet7((javax.servlet.jsp.tagext.JspTag) forEachTag, _jspx_page_context, _jspx_push_body_count_forEach_0))
										return;
									out.write("\r\n");
									out.write("\r\n");
									// Reads back the values stored by handleSet4 and handleSet6.
									// Because handleSet6 always stores "bold", isBold is true for
									// every item.
									String text = (String) pageContext.getAttribute("text");
									String style = (String) pageContext.getAttribute("style");
									boolean isBold = style == null ? false : style.equals("bold");
									// textWidth must be a request attribute holding a decimal
									// string. If it is missing or not numeric, parseInt throws,
									// and the exception reaches the forEach catch.
									int width = Integer.parseInt((String)request.getAttribute("textWidth")), fSize;
									// Without a fontSize attribute the size is "1", which selects
									// the normal width table and a maxpixel of 20 in truncate.
									fSize = Integer.parseInt(pageContext.getAttribute("fontSize") != null? (String) pageContext.getAttribute("fontSize") : "1");
	
									// If the textReverse init parameter exists, whatever its
									// value, the text is reversed by MediaPlayer.reverse before
									// trimming. The trimmed result replaces "text" in page scope
									// so that the anchor written by handleSet11 shows it.
									if(application.getInitParameter("textReverse") == null){
										pageContext.setAttribute("text", truncate(text, width, isBold, fSize));
									}else {
										pageContext.setAttribute("text", truncate(MediaPlayer.reverse(text), width, isBold, fSize));
									}
									out.write("\r\n");
									out.write("\r\n");
									// temp is reset from listTemp on every item. Sections removed
									// by handleIf1 and handleIf2 for one item therefore do not
									// carry over to the next.
									if (handleSet8((javax.servlet.jsp.tagext.JspTag) forEachTag, _jspx_page_context, _jspx_push_body_count_forEach_0))
										return;
									out.write("\r\n");
									out.write("\r\n");
									// Both checks run before link and more are built, and they
									// edit temp only. They have to finish before the final replace
									// below reads temp.
									if (handleIf1((javax.servlet.jsp.tagext.JspTag) forEachTag, _jspx_page_context, _jspx_push_body_count_forEach_0))
										return;
									out.write("\r\n");
									out.write("\r\n");
									if (handleIf2((javax.servlet.jsp.tagext.JspTag) forEachTag, _jspx_page_context, _jspx_push_body_count_forEach_0))
										return;
									out.write("\r\n");
									out.write("\r\n");
									// Builds the full anchor markup into link. It reads url,
									// number, style and the trimmed text, so it must follow every
									// step above.
									if (handleSet11((javax.servlet.jsp.tagext.JspTag) forEachTag, _jspx_page_context, _jspx_push_body_count_forEach_0))
										return;
									out.write("\r\n");
									out.write("\r\n");
									// more is set only when moreicon is not empty. Otherwise it
									// keeps any value it already holds in scope, or is empty.
									if (handleIf3((javax.servlet.jsp.tagext.JspTag) forEachTag, _jspx_page_context, _jspx_push_body_count_forEach_0))
										return;
									out.write("\r\n");
									out.write("\r\n");
									// Fills the item template by replacing "[info]", "[number]",
									// "[icon]", "<list>" and "<more>" with info, number, icon,
									// link and more. This class never sets info, so its value
									// comes from whatever scope holds it. The result is printed
									// without escaping, so the anchor markup in link is written as
									// real markup.
									out.print((String) PageContextImpl.proprietaryEvaluate("${fn:replace(fn:replace(fn:replace(fn:replace(fn:replace(temp, \"[info]\", info), \"[number]\", number), \"[icon]\", icon), \"<list>\", link),\"<more>\",more)}", String.class, (PageContext) _jspx_page_context, replaceFnMap, false));
									out.write('\n');
									out.write('\t');
									// The forEach tag moves i forward and asks for another pass
									// until i passes end - 1.
									int evalDoAfterBody = forEachTag.doAfterBody();
									if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
										break;
								} while (true);
							}
							if (forEachTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
								return;
						} catch (Throwable _jspx_exception) {
							// Pops every body writer that nested tags pushed but did not pop
							// before the failure, so that out points at the page writer again. The
							// tag's doCatch then decides what happens to the exception.
							while (_jspx_push_body_count_forEach_0[0]-- > 0)
								out = _jspx_page_context.popBody();
							forEachTag.doCatch(_jspx_exception);
						} finally {
							// Always runs, so the forEach handler goes back to its pool even after
							// a failure or an early return.
							forEachTag.doFinally();
							tagPoolForEach.reuse(forEachTag);
						}
					}
					out.write("\n");
					out.write("  </listing>\n");
					// The if tag evaluates its body once, so this loop exits after a single pass.
					int evalDoAfterBody = ifTag0.doAfterBody();
					if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
						break;
				} while (true);
			}
			// The handler goes back to the pool on both paths. On SKIP_PAGE nothing more is
			// written.
			if (ifTag0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				tagPoolIf.reuse(ifTag0);
				return;
			}
			tagPoolIf.reuse(ifTag0);
		} catch (Throwable t) {
			// SkipPageException is dropped silently. Any other error first discards buffered
			// output so that no partial listing is sent, then goes to the page context's error
			// handling.
			if (!(t instanceof SkipPageException)) {
				out = _jspx_out;
				if (out != null && out.getBufferSize() != 0)
					out.clearBuffer();
				if (_jspx_page_context != null)
					_jspx_page_context.handlePageException(t);
			}
		} finally {
			// Releases the page context on every path, including early returns from the helpers.
			if (_jspxFactory != null)
				_jspxFactory.releasePageContext(_jspx_page_context);
		}
	}

	/***********************************************************************************************/

	/**
	 * start: used by jsp file to split up big list to manageable, scrollable sub
	 * list
	 */
	private boolean handleSet0(PageContext _jspx_page_context)
			throws Throwable {
		// Sets start, the zero-based index of the first item on this page. It must run before
		// handleSet1 and the loop, which both read it.
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:set>
		SetTag setTag0 = (SetTag) tagPoolSetValue.get(SetTag.class);
		setTag0.setPageContext(_jspx_page_context);
		setTag0.setParent(null);
		setTag0.setVar("start");
		// Adding 0 turns the text parameter into a number, and a missing start parameter becomes
		// 0. For ?start=30, start is 30. A non-numeric value makes evaluation throw, which reaches
		// the outer catch of _jspService.
		setTag0.setValue(PageContextImpl.proprietaryEvaluate("${param.start + 0}", java.lang.Object.class, (PageContext) _jspx_page_context, null, false));
		setTag0.doStartTag();
		if (setTag0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolSetValue.reuse(setTag0);
			return true;
		}
		tagPoolSetValue.reuse(setTag0);
		return false;
	}

	/**
	 * Sets end, the index one past the last item shown. It needs start already set by handleSet0.
	 */
	private boolean handleSet1(PageContext _jspx_page_context)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:set>
		SetTag setTag1 = (SetTag) tagPoolSetValue.get(SetTag.class);
		setTag1.setPageContext(_jspx_page_context);
		setTag1.setParent(null);
		setTag1.setVar("end");
		// end = min(start + pageSize, param.size). With start 20, pageSize 10 and size 25 it is
		// 25, and with size 100 it is 30.
		setTag1.setValue(PageContextImpl.proprietaryEvaluate("${start + pageSize > param.size ? param.size : start + pageSize}", java.lang.Object.class, (PageContext) _jspx_page_context, null, false));
		setTag1.doStartTag();
		if (setTag1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolSetValue.reuse(setTag1);
			return true;
		}
		tagPoolSetValue.reuse(setTag1);
		return false;
	}

	/**
	 * Sets number to the one-based position of item i in the whole list. handleSet13 later
	 * compares it with key, start, end and size.
	 */
	private boolean handleSet2(javax.servlet.jsp.tagext.JspTag forEachTag,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:set>
		SetTag setTag2 = (SetTag) tagPoolSetValue.get(SetTag.class);
		setTag2.setPageContext(_jspx_page_context);
		setTag2.setParent((Tag) forEachTag);
		setTag2.setVar("number");
		// For i = 0 number is 1, and for i = 24 it is 25.
		setTag2.setValue(PageContextImpl.proprietaryEvaluate("${i + 1}", java.lang.Object.class, (PageContext) _jspx_page_context, null, false));
		setTag2.doStartTag();
		if (setTag2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolSetValue.reuse(setTag2);
			return true;
		}
		tagPoolSetValue.reuse(setTag2);
		return false;
	}

	/**
	 * Sets alllist to the entry of lists for index i. The lookup subtracts start, so lists holds
	 * only this page's items.
	 */
	private boolean handleSet3(javax.servlet.jsp.tagext.JspTag forEachTag,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:set>
		SetTag setTag3 = (SetTag) tagPoolSetValue.get(SetTag.class);
		setTag3.setPageContext(_jspx_page_context);
		setTag3.setParent((Tag) forEachTag);
		setTag3.setVar("alllist");
		// With start 20 and i 23 the lookup is lists[3]. An index outside the collection gives no
		// element, so alllist is empty.
		setTag3.setValue(PageContextImpl.proprietaryEvaluate("${lists[i - start]}", java.lang.Object.class, (PageContext) _jspx_page_context, null, false));
		setTag3.doStartTag();
		if (setTag3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolSetValue.reuse(setTag3);
			return true;
		}
		tagPoolSetValue.reuse(setTag3);
		return false;
	}

	/**
	 * Sets text to the item's name. This is the raw value that the trimming step in _jspService
	 * later shortens or reverses.
	 */
	private boolean handleSet4(javax.servlet.jsp.tagext.JspTag forEachTag,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:set>
		SetTag setTag4 = (SetTag) tagPoolSetValue.get(SetTag.class);
		setTag4.setPageContext(_jspx_page_context);
		setTag4.setParent((Tag) forEachTag);
		setTag4.setVar("text");
		setTag4.setValue(PageContextImpl.proprietaryEvaluate("${alllist.name}", java.lang.Object.class, (PageContext) _jspx_page_context, null, false));
		setTag4.doStartTag();
		if (setTag4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolSetValue.reuse(setTag4);
			return true;
		}
		tagPoolSetValue.reuse(setTag4);
		return false;
	}

	/**
	 * Builds url as the action address followed by "browse" plus eight query parameters added by
	 * the nested param tags. The count array is updated so that _jspService can pop this tag's
	 * body writer if something fails.
	 */
	private boolean handleUrl0(javax.servlet.jsp.tagext.JspTag forEachTag,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		JspWriter out = _jspx_page_context.getOut();
		// <c:url>
		UrlTag urlTag0 = (UrlTag) tagPoolUrl.get(UrlTag.class);
		urlTag0.setPageContext(_jspx_page_context);
		urlTag0.setParent((Tag) forEachTag);
		urlTag0.setVar("url");
		// The value joins the action variable and the literal "browse". For an action of "/music/"
		// it is "/music/browse" before the parameters are added.
		urlTag0.setValue(((java.lang.String) PageContextImpl.proprietaryEvaluate("${action}browse", java.lang.String.class, (PageContext) _jspx_page_context, null, false)));
		int _jspx_eval_url_0 = urlTag0.doStartTag();
		if (_jspx_eval_url_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			// When the tag buffers its body, a new writer is pushed and counted, and the
			// whitespace written below goes into that buffer instead of the page.
			if (_jspx_eval_url_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
				out = _jspx_page_context.pushBody();
				_jspx_push_body_count_forEach_0[0]++;
				urlTag0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
				urlTag0.doInitBody();
			}
			do {
				out.write("\n");
				out.write("\t");
				out.write("\t");
				// Each param tag hands its name and value to the enclosing url tag found through
				// setParent. The order of these calls is the order of the parameters in url.
				if (handleParam0((javax.servlet.jsp.tagext.JspTag) urlTag0, _jspx_page_context, _jspx_push_body_count_forEach_0))
					return true;
				out.write("\n");
				out.write("\t");
				out.write("\t");
				if (handleParam1((javax.servlet.jsp.tagext.JspTag) urlTag0, _jspx_page_context, _jspx_push_body_count_forEach_0))
					return true;
				out.write("\n");
				out.write("\t");
				out.write("\t");
				if (handleParam2((javax.servlet.jsp.tagext.JspTag) urlTag0, _jspx_page_context, _jspx_push_body_count_forEach_0))
					return true;
				out.write("\n");
				out.write("\t");
				out.write("\t");
				if (handleParam3((javax.servlet.jsp.tagext.JspTag) urlTag0, _jspx_page_context, _jspx_push_body_count_forEach_0))
					return true;
				out.write("\n");
				out.write("\t");
				out.write("\t");
				if (handleParam4((javax.servlet.jsp.tagext.JspTag) urlTag0, _jspx_page_context, _jspx_push_body_count_forEach_0))
					return true;
				out.write("\n");
				out.write("\t");
				out.write("\t");
				if (handleParam5((javax.servlet.jsp.tagext.JspTag) urlTag0, _jspx_page_context, _jspx_push_body_count_forEach_0))
					return true;
				out.write("\n");
				out.write("\t");
				out.write("\t");
				if (handleParam6((javax.servlet.jsp.tagext.JspTag) urlTag0, _jspx_page_context, _jspx_push_body_count_forEach_0))
					return true;
				out.write("\n");
				out.write("\t");
				out.write("\t");
				if (handleParam7((javax.servlet.jsp.tagext.JspTag) urlTag0, _jspx_page_context, _jspx_push_body_count_forEach_0))
					return true;
				out.write("\n");
				out.write("\t  ");
				int evalDoAfterBody = urlTag0.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
			// Restores the page writer once the body is done. This keeps later output of this
			// iteration out of the url tag's buffer.
			if (_jspx_eval_url_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
				out = _jspx_page_context.popBody();
			_jspx_push_body_count_forEach_0[0]--;
		}
		// The url is stored in the page variable url when the tag ends, and handleSet11 reads it
		// for href.
		if (urlTag0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolUrl.reuse(urlTag0);
			return true;
		}
		tagPoolUrl.reuse(urlTag0);
		return false;
	}

	/**
	 * Adds the list parameter, taken from the list variable that handleSet5 also copies into icon.
	 */
	private boolean handleParam0(javax.servlet.jsp.tagext.JspTag urlTag0,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:param>
		ParamTag paramTag0 = (ParamTag) tagPoolParam.get(ParamTag.class);
		paramTag0.setPageContext(_jspx_page_context);
		paramTag0.setParent((Tag) urlTag0);
		paramTag0.setName("list");
		paramTag0.setValue(((java.lang.String) PageContextImpl.proprietaryEvaluate("${list}", java.lang.String.class, (PageContext) _jspx_page_context, null, false)));
		paramTag0.doStartTag();
		if (paramTag0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolParam.reuse(paramTag0);
			return true;
		}
		tagPoolParam.reuse(paramTag0);
		return false;
	}

	/**
	 * Adds the id parameter from the current item's id, so each link points at its own entry.
	 */
	private boolean handleParam1(javax.servlet.jsp.tagext.JspTag urlTag0,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:param>
		ParamTag paramTag1 = (ParamTag) tagPoolParam.get(ParamTag.class);
		paramTag1.setPageContext(_jspx_page_context);
		paramTag1.setParent((Tag) urlTag0);
		paramTag1.setName("id");
		paramTag1.setValue(((java.lang.String) PageContextImpl.proprietaryEvaluate("${alllist.id}", java.lang.String.class, (PageContext) _jspx_page_context, null, false)));
		paramTag1.doStartTag();
		if (paramTag1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolParam.reuse(paramTag1);
			return true;
		}
		tagPoolParam.reuse(paramTag1);
		return false;
	}

	/**
	 * Adds the type parameter from the type variable in scope.
	 */
	private boolean handleParam2(javax.servlet.jsp.tagext.JspTag urlTag0,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:param>
		ParamTag paramTag2 = (ParamTag) tagPoolParam.get(ParamTag.class);
		paramTag2.setPageContext(_jspx_page_context);
		paramTag2.setParent((Tag) urlTag0);
		paramTag2.setName("type");
		paramTag2.setValue(((java.lang.String) PageContextImpl.proprietaryEvaluate("${type}", java.lang.String.class, (PageContext) _jspx_page_context, null, false)));
		paramTag2.doStartTag();
		if (paramTag2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolParam.reuse(paramTag2);
			return true;
		}
		tagPoolParam.reuse(paramTag2);
		return false;
	}

	/**
	 * Adds the flag parameter from the flag variable in scope.
	 */
	private boolean handleParam3(javax.servlet.jsp.tagext.JspTag urlTag0,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:param>
		ParamTag paramTag3 = (ParamTag) tagPoolParam.get(ParamTag.class);
		paramTag3.setPageContext(_jspx_page_context);
		paramTag3.setParent((Tag) urlTag0);
		paramTag3.setName("flag");
		paramTag3.setValue(((java.lang.String) PageContextImpl.proprietaryEvaluate("${flag}", java.lang.String.class, (PageContext) _jspx_page_context, null, false)));
		paramTag3.doStartTag();
		if (paramTag3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolParam.reuse(paramTag3);
			return true;
		}
		tagPoolParam.reuse(paramTag3);
		return false;
	}

	/**
	 * Adds the folder parameter from the folder variable in scope.
	 */
	private boolean handleParam4(javax.servlet.jsp.tagext.JspTag urlTag0,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:param>
		ParamTag paramTag4 = (ParamTag) tagPoolParam.get(ParamTag.class);
		paramTag4.setPageContext(_jspx_page_context);
		paramTag4.setParent((Tag) urlTag0);
		paramTag4.setName("folder");
		paramTag4.setValue(((java.lang.String) PageContextImpl.proprietaryEvaluate("${folder}", java.lang.String.class, (PageContext) _jspx_page_context, null, false)));
		paramTag4.doStartTag();
		if (paramTag4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolParam.reuse(paramTag4);
			return true;
		}
		tagPoolParam.reuse(paramTag4);
		return false;
	}

	/**
	 * Adds the txtkey parameter from the txtkey variable in scope.
	 */
	private boolean handleParam5(javax.servlet.jsp.tagext.JspTag urlTag0,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:param>
		ParamTag paramTag5 = (ParamTag) tagPoolParam.get(ParamTag.class);
		paramTag5.setPageContext(_jspx_page_context);
		paramTag5.setParent((Tag) urlTag0);
		paramTag5.setName("txtkey");
		paramTag5.setValue(((java.lang.String) PageContextImpl.proprietaryEvaluate("${txtkey}", java.lang.String.class, (PageContext) _jspx_page_context, null, false)));
		paramTag5.doStartTag();
		if (paramTag5.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolParam.reuse(paramTag5);
			return true;
		}
		tagPoolParam.reuse(paramTag5);
		return false;
	}

	/**
	 * Adds the searchid parameter from the searchid variable in scope.
	 */
	private boolean handleParam6(javax.servlet.jsp.tagext.JspTag urlTag0,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:param>
		ParamTag paramTag6 = (ParamTag) tagPoolParam.get(ParamTag.class);
		paramTag6.setPageContext(_jspx_page_context);
		paramTag6.setParent((Tag) urlTag0);
		paramTag6.setName("searchid");
		paramTag6.setValue(((java.lang.String) PageContextImpl.proprietaryEvaluate("${searchid}", java.lang.String.class, (PageContext) _jspx_page_context, null, false)));
		paramTag6.doStartTag();
		if (paramTag6.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolParam.reuse(paramTag6);
			return true;
		}
		tagPoolParam.reuse(paramTag6);
		return false;
	}

	/**
	 * Adds the textsearch parameter, the last one appended to url.
	 */
	private boolean handleParam7(javax.servlet.jsp.tagext.JspTag urlTag0,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:param>
		ParamTag paramTag7 = (ParamTag) tagPoolParam.get(ParamTag.class);
		paramTag7.setPageContext(_jspx_page_context);
		paramTag7.setParent((Tag) urlTag0);
		paramTag7.setName("textsearch");
		paramTag7.setValue(((java.lang.String) PageContextImpl.proprietaryEvaluate("${textsearch}", java.lang.String.class, (PageContext) _jspx_page_context, null, false)));
		paramTag7.doStartTag();
		if (paramTag7.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolParam.reuse(paramTag7);
			return true;
		}
		tagPoolParam.reuse(paramTag7);
		return false;
	}

	/**
	 * Copies list into icon. The value serves as the "[icon]" replacement and also as the
	 * emptiness test in handleIf1.
	 */
	private boolean handleSet5(javax.servlet.jsp.tagext.JspTag forEachTag,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:set>
		SetTag setTag5 = (SetTag) tagPoolSetValue.get(SetTag.class);
		setTag5.setPageContext(_jspx_page_context);
		setTag5.setParent((Tag) forEachTag);
		setTag5.setVar("icon");
		setTag5.setValue(PageContextImpl.proprietaryEvaluate("${list}", java.lang.Object.class, (PageContext) _jspx_page_context, null, false));
		setTag5.doStartTag();
		if (setTag5.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolSetValue.reuse(setTag5);
			return true;
		}
		tagPoolSetValue.reuse(setTag5);
		return false;
	}

	/**
	 * Stores the constant "bold" in style. The trimming step measures text as bold because of it,
	 * and the anchor gets the font class "bold".
	 */
	private boolean handleSet6(javax.servlet.jsp.tagext.JspTag forEachTag,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:set>
		SetTag setTag6 = (SetTag) tagPoolSetValue.get(SetTag.class);
		setTag6.setPageContext(_jspx_page_context);
		setTag6.setParent((Tag) forEachTag);
		setTag6.setVar("style");
		setTag6.setValue(new String("bold"));
		setTag6.doStartTag();
		if (setTag6.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolSetValue.reuse(setTag6);
			return true;
		}
		tagPoolSetValue.reuse(setTag6);
		return false;
	}

	/**
	 * Copies the fontSize attribute of the theme into page scope. The trimming step parses it as a
	 * String and picks a width table from it.
	 */
	private boolean handleSet7(javax.servlet.jsp.tagext.JspTag forEachTag,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:set>
		SetTag setTag7 = (SetTag) tagPoolSetValue.get(SetTag.class);
		setTag7.setPageContext(_jspx_page_context);
		setTag7.setParent((Tag) forEachTag);
		setTag7.setVar("fontSize");
		setTag7.setValue(PageContextImpl.proprietaryEvaluate("${theme.attributes.fontSize}", java.lang.Object.class, (PageContext) _jspx_page_context, null, false));
		setTag7.doStartTag();
		if (setTag7.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolSetValue.reuse(setTag7);
			return true;
		}
		tagPoolSetValue.reuse(setTag7);
		return false;
	}

	/**
	 * Loads the item template from listTemp into temp, which the steps below edit and the final
	 * replace prints.
	 */
	private boolean handleSet8(javax.servlet.jsp.tagext.JspTag forEachTag,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:set>
		SetTag setTag8 = (SetTag) tagPoolSetValue.get(SetTag.class);
		setTag8.setPageContext(_jspx_page_context);
		setTag8.setParent((Tag) forEachTag);
		setTag8.setVar("temp");
		setTag8.setValue(PageContextImpl.proprietaryEvaluate("${listTemp}", java.lang.Object.class, (PageContext) _jspx_page_context, null, false));
		setTag8.doStartTag();
		if (setTag8.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolSetValue.reuse(setTag8);
			return true;
		}
		tagPoolSetValue.reuse(setTag8);
		return false;
	}

	/**
	 * When icon is empty and the template contains an `<icon>` tag, handleSet9 removes the tagged
	 * section from temp.
	 */
	private boolean handleIf1(javax.servlet.jsp.tagext.JspTag forEachTag,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		JspWriter out = _jspx_page_context.getOut();
		// <c:if>
		IfTag ifTag1 = (IfTag) tagPoolIf.get(IfTag.class);
		ifTag1.setPageContext(_jspx_page_context);
		ifTag1.setParent((Tag) forEachTag);
		// Both parts must hold. With icon empty and temp "A`<icon>`X`</icon>`B" the body runs, but
		// if temp has no `<icon>` it is left alone.
		ifTag1.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${empty icon and fn:contains(temp, '<icon>')}", java.lang.Boolean.class, (PageContext) _jspx_page_context, containsFnMap, false)).booleanValue());
		int _jspx_eval_if_1 = ifTag1.doStartTag();
		if (_jspx_eval_if_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			do {
				out.write("\r\n");
				out.write("  ");
				if (handleSet9(
						(javax.servlet.jsp.tagext.JspTag) ifTag1, _jspx_page_context, _jspx_push_body_count_forEach_0))
					return true;
				out.write("\r\n");
				int evalDoAfterBody = ifTag1.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
		}
		if (ifTag1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolIf.reuse(ifTag1);
			return true;
		}
		tagPoolIf.reuse(ifTag1);
		return false;
	}

	/**
	 * Rebuilds temp from the text before the first `<icon>` and the text after the first
	 * `</icon>`, dropping both tags and what lies between them.
	 */
	private boolean handleSet9(javax.servlet.jsp.tagext.JspTag ifTag1,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:set>
		SetTag setTag9 = (SetTag) tagPoolSetValue.get(SetTag.class);
		setTag9.setPageContext(_jspx_page_context);
		setTag9.setParent((Tag) ifTag1);
		setTag9.setVar("temp");
		// "A`<icon>`X`</icon>`B" becomes "AB". Only the first tagged section is removed on each
		// pass.
		setTag9.setValue(PageContextImpl.proprietaryEvaluate("${fn:substringBefore(temp, '<icon>')}${fn:substringAfter(temp, '</icon>')}", java.lang.Object.class, (PageContext) _jspx_page_context, substringFnMap, false));
		setTag9.doStartTag();
		if (setTag9.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolSetValue.reuse(setTag9);
			return true;
		}
		tagPoolSetValue.reuse(setTag9);
		return false;
	}

	/**
	 * Same rule as handleIf1 but for `<info>`. It runs when info is empty and temp contains
	 * `<info>`.
	 */
	private boolean handleIf2(javax.servlet.jsp.tagext.JspTag forEachTag,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		JspWriter out = _jspx_page_context.getOut();
		// <c:if>
		IfTag ifTag2 = (IfTag) tagPoolIf.get(IfTag.class);
		ifTag2.setPageContext(_jspx_page_context);
		ifTag2.setParent((Tag) forEachTag);
		ifTag2.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${empty info and fn:contains(temp, '<info>')}", java.lang.Boolean.class, (PageContext) _jspx_page_context, containsFnMap, false)).booleanValue());
		int _jspx_eval_if_2 = ifTag2.doStartTag();
		if (_jspx_eval_if_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			do {
				out.write("\r\n");
				out.write("  ");
				if (handleSet10(
						(javax.servlet.jsp.tagext.JspTag) ifTag2, _jspx_page_context, _jspx_push_body_count_forEach_0))
					return true;
				out.write("\r\n");
				int evalDoAfterBody = ifTag2.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
		}
		if (ifTag2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolIf.reuse(ifTag2);
			return true;
		}
		tagPoolIf.reuse(ifTag2);
		return false;
	}

	/**
	 * "A`<info>`X`</info>`B" becomes "AB", so an empty info leaves no tagged section in the item.
	 */
	private boolean handleSet10(javax.servlet.jsp.tagext.JspTag ifTag2,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:set>
		SetTag setTag10 = (SetTag) tagPoolSetValue.get(SetTag.class);
		setTag10.setPageContext(_jspx_page_context);
		setTag10.setParent((Tag) ifTag2);
		setTag10.setVar("temp");
		setTag10.setValue(PageContextImpl.proprietaryEvaluate("${fn:substringBefore(temp, '<info>')}${fn:substringAfter(temp, '</info>')}", java.lang.Object.class, (PageContext) _jspx_page_context, substringFnMap, false));
		setTag10.doStartTag();
		if (setTag10.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolSetValue.reuse(setTag10);
			return true;
		}
		tagPoolSetValue.reuse(setTag10);
		return false;
	}

	/**
	 * Captures the anchor for the current item into link, taking the tag's body as its value. key
	 * and lattr are set inside that body first, because the anchor attributes depend on them.
	 */
	private boolean handleSet11(javax.servlet.jsp.tagext.JspTag forEachTag,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		JspWriter out = _jspx_page_context.getOut();
		// <c:set>
		SetTag setTag11 = (SetTag) tagPoolSetVar.get(SetTag.class);
		setTag11.setPageContext(_jspx_page_context);
		setTag11.setParent((Tag) forEachTag);
		setTag11.setVar("link");
		// Because the value is the body, output written while the body runs goes into the buffer
		// and not to the page. That includes the nested set tags and the anchor text.
		int _jspx_eval_set_11 = setTag11.doStartTag();
		if (_jspx_eval_set_11 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			if (_jspx_eval_set_11 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
				out = _jspx_page_context.pushBody();
				_jspx_push_body_count_forEach_0[0]++;
				setTag11.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
				setTag11.doInitBody();
			}
			do {
				out.write("\r\n");
				out.write("  ");
				if (handleCatch0((javax.servlet.jsp.tagext.JspTag) setTag11, _jspx_page_context,
						_jspx_push_body_count_forEach_0))
					return true;
				out.write("\r\n");
				out.write("  ");
				if (handleSet13((javax.servlet.jsp.tagext.JspTag) setTag11, _jspx_page_context,
						_jspx_push_body_count_forEach_0))
					return true;
				out.write("\r\n");
				out.write("\r\n");
				// The anchor's href is url, its tvid is number, and its width is textWidth. lattr
				// is placed inside the tag as extra attributes.
				out.write("  <a href=\"");
				out.print((String) PageContextImpl.proprietaryEvaluate("${url}", String.class, (PageContext) _jspx_page_context, null, false));
				out.write("\" ");
				out.write("tvid=\"");
				out.print((String) PageContextImpl.proprietaryEvaluate("${number}", String.class, (PageContext) _jspx_page_context, null, false));
				out.write("\" ");
				out.write("style=\"width:");
				// The plain name lookup searches page, request, session and application scope in
				// that order. It therefore finds the request attribute textWidth that the trimming
				// step also parses.
				out.print((String) PageContextImpl.proprietaryEvaluate("${textWidth}", String.class, (PageContext) _jspx_page_context, null, false));

				out.write("\" ");
				out.print((String) PageContextImpl.proprietaryEvaluate("${lattr}", String.class, (PageContext) _jspx_page_context, null, false));
				out.write("><font class=\"");
				// Uses style as the CSS class, with "text" as the fallback when style is empty.
				// handleSet6 always stores "bold" first.
				out.print((String) PageContextImpl.proprietaryEvaluate("${!empty style ? style : 'text'}", String.class, (PageContext) _jspx_page_context, null, false));
				out.write("\">");
				// Item names are XML-escaped before output, so markup characters in a name cannot
				// change the anchor.
				out.print(Functions.escapeXml((String) PageContextImpl.proprietaryEvaluate("${text}", String.class, (PageContext) _jspx_page_context, null, false)));
				out.write("</font></a>\r\n");
				int evalDoAfterBody = setTag11.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
			if (_jspx_eval_set_11 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
				out = _jspx_page_context.popBody();
			_jspx_push_body_count_forEach_0[0]--;
		}
		if (setTag11.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolSetVar.reuse(setTag11);
			return true;
		}
		tagPoolSetVar.reuse(setTag11);
		return false;
	}

	/**
	 * Runs handleSet12 inside a catch tag. A failure while parsing the key parameter is therefore
	 * absorbed rather than ending the page.
	 */
	private boolean handleCatch0(javax.servlet.jsp.tagext.JspTag setTag11,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_setTag_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		JspWriter out = _jspx_page_context.getOut();
		// <c:catch>
		CatchTag catchTag0 = (CatchTag) tagPoolCatch.get(CatchTag.class);
		catchTag0.setPageContext(_jspx_page_context);
		catchTag0.setParent((Tag) setTag11);
		// This counter belongs to the catch tag. It is separate from the loop's array, so only
		// writers pushed inside this tag are popped on failure.
		int[] _jspx_push_body_count_catch_0 = new int[] { 0 };
		try {
			int _jspx_eval_catch_0 = catchTag0.doStartTag();
			if (_jspx_eval_catch_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
				do {
					if (handleSet12((javax.servlet.jsp.tagext.JspTag) catchTag0, _jspx_page_context,
							_jspx_push_body_count_catch_0))
						return true;
					int evalDoAfterBody = catchTag0.doAfterBody();
					if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
						break;
				} while (true);
			}
			if (catchTag0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
				return true;
		} catch (Throwable _jspx_exception) {
			while (_jspx_push_body_count_catch_0[0]-- > 0)
				out = _jspx_page_context.popBody();
			// The catch tag takes the exception and the page goes on. key then keeps whatever
			// value it already had in scope.
			catchTag0.doCatch(_jspx_exception);
		} finally {
			catchTag0.doFinally();
			tagPoolCatch.reuse(catchTag0);
		}
		return false;
	}

	/**
	 * Sets key from the key request parameter. handleSet13 compares it with number to decide which
	 * item gets the start anchor.
	 */
	private boolean handleSet12(javax.servlet.jsp.tagext.JspTag catchTag0,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_catch_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:set>
		SetTag setTag12 = (SetTag) tagPoolSetValue.get(SetTag.class);
		setTag12.setPageContext(_jspx_page_context);
		setTag12.setParent((Tag) catchTag0);
		setTag12.setVar("key");
		// Adding 0 turns the parameter into a number, and a missing key becomes 0. For ?key=23,
		// key is 23.
		setTag12.setValue(PageContextImpl.proprietaryEvaluate("${param.key + 0}", java.lang.Object.class, (PageContext) _jspx_page_context, null, false));
		setTag12.doStartTag();
		if (setTag12.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolSetValue.reuse(setTag12);
			return true;
		}
		tagPoolSetValue.reuse(setTag12);
		return false;
	}

	/**
	 * Builds lattr, the extra anchor attributes. It holds the marker names start, end and eof plus
	 * a media attribute chosen by handleChoose0.
	 */
	private boolean handleSet13(javax.servlet.jsp.tagext.JspTag setTag11,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_setTag_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		JspWriter out = _jspx_page_context.getOut();
		// <c:set>
		SetTag setTag13 = (SetTag) tagPoolSetVar.get(SetTag.class);
		setTag13.setPageContext(_jspx_page_context);
		setTag13.setParent((Tag) setTag11);
		setTag13.setVar("lattr");
		int _jspx_eval_set_13 = setTag13.doStartTag();
		if (_jspx_eval_set_13 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			if (_jspx_eval_set_13 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
				out = _jspx_page_context.pushBody();
				_jspx_push_body_count_setTag_0[0]++;
				setTag13.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
				setTag13.doInitBody();
			}
			do {
				out.write("\r\n");
				out.write("\t");
				// name=start goes to the item whose number equals key. When key is 0 it goes to
				// the first item of the page instead. With start 20 and key 0, item 21 gets it.
				out.print((String) PageContextImpl.proprietaryEvaluate("${number == key or (number == start + 1 and key == 0) ? \"name=start\" : \"\"}", String.class, (PageContext) _jspx_page_context, null, false));
				out.write(" \r\n");
				out.write("\t");
				// name=end marks the last item of the page only when more items follow. With start
				// 0, pageSize 10 and size 100, item 10 gets it, but with size 10 it does not.
				out.print((String) PageContextImpl.proprietaryEvaluate("${number == end and param.size != number ? \"name=end\" : \"\"}", String.class, (PageContext) _jspx_page_context, null, false));
				out.write(' ');
				// name=eof marks the last item of the whole list unless it is also the first item
				// on the page. With start 20 and size 25, item 25 gets eof.
				out.print((String) PageContextImpl.proprietaryEvaluate("${param.size == number and (number != start + 1) ? \"name=eof\" : \"\"}", String.class, (PageContext) _jspx_page_context, null, false));
				out.write("\r\n");
				out.write("\t");
				if (handleChoose0((javax.servlet.jsp.tagext.JspTag) setTag13, _jspx_page_context, _jspx_push_body_count_setTag_0))
					return true;
				out.write("\r\n");
				out.write("  ");
				int evalDoAfterBody = setTag13.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
			if (_jspx_eval_set_13 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
				out = _jspx_page_context.popBody();
			_jspx_push_body_count_setTag_0[0]--;
		}
		if (setTag13.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolSetVar.reuse(setTag13);
			return true;
		}
		tagPoolSetVar.reuse(setTag13);
		return false;
	}

	/**
	 * Adds at most one media attribute to lattr. The when tags run in order, and only the first
	 * whose test is true writes its text.
	 */
	private boolean handleChoose0(javax.servlet.jsp.tagext.JspTag setTag13,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_setTag_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		JspWriter out = _jspx_page_context.getOut();
		// <c:choose>
		ChooseTag chooseTag0 = (ChooseTag) tagPoolChoose.get(ChooseTag.class);
		chooseTag0.setPageContext(_jspx_page_context);
		chooseTag0.setParent((Tag) setTag13);
		int _jspx_eval_choose_0 = chooseTag0.doStartTag();
		if (_jspx_eval_choose_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			do {
				out.write("\r\n");
				out.write("\t  ");
				if (handleWhen0((javax.servlet.jsp.tagext.JspTag) chooseTag0, _jspx_page_context,
						_jspx_push_body_count_setTag_0))
					return true;
				out.write("\r\n");
				out.write("\t  ");
				if (handleWhen1((javax.servlet.jsp.tagext.JspTag) chooseTag0, _jspx_page_context,
						_jspx_push_body_count_setTag_0))
					return true;
				out.write("\r\n");
				out.write("\t  ");
				if (handleWhen2((javax.servlet.jsp.tagext.JspTag) chooseTag0, _jspx_page_context,
						_jspx_push_body_count_setTag_0))
					return true;
				out.write("\r\n");
				out.write("    ");
				if (handleWhen3((javax.servlet.jsp.tagext.JspTag) chooseTag0, _jspx_page_context,
						_jspx_push_body_count_setTag_0))
					return true;
				out.write("\r\n");
				out.write("    ");
				if (handleWhen4((javax.servlet.jsp.tagext.JspTag) chooseTag0, _jspx_page_context,
						_jspx_push_body_count_setTag_0))
					return true;
				out.write("\r\n");
				out.write("\t");
				int evalDoAfterBody = chooseTag0.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
		}
		if (chooseTag0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolChoose.reuse(chooseTag0);
			return true;
		}
		tagPoolChoose.reuse(chooseTag0);
		return false;
	}

	/**
	 * A media value of videoList writes vod="playlist".
	 */
	private boolean handleWhen0(javax.servlet.jsp.tagext.JspTag chooseTag0,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_setTag_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		JspWriter out = _jspx_page_context.getOut();
		// <c:when>
		WhenTag whenTag0 = (WhenTag) tagPoolWhen.get(WhenTag.class);
		whenTag0.setPageContext(_jspx_page_context);
		whenTag0.setParent((Tag) chooseTag0);
		whenTag0.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${media=='videoList'}", java.lang.Boolean.class, (PageContext) _jspx_page_context, null, false)).booleanValue());
		int _jspx_eval_when_0 = whenTag0.doStartTag();
		if (_jspx_eval_when_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			do {
				out.write("vod=\"playlist\"");
				int evalDoAfterBody = whenTag0.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
		}
		if (whenTag0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolWhen.reuse(whenTag0);
			return true;
		}
		tagPoolWhen.reuse(whenTag0);
		return false;
	}

	/**
	 * A media value of photoList writes pod="1,1," followed by the slide value.
	 */
	private boolean handleWhen1(javax.servlet.jsp.tagext.JspTag chooseTag0,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_setTag_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		JspWriter out = _jspx_page_context.getOut();
		// <c:when>
		WhenTag whenTag1 = (WhenTag) tagPoolWhen.get(WhenTag.class);
		whenTag1.setPageContext(_jspx_page_context);
		whenTag1.setParent((Tag) chooseTag0);
		whenTag1.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${media=='photoList'}", java.lang.Boolean.class, (PageContext) _jspx_page_context, null, false)).booleanValue());
		int _jspx_eval_when_1 = whenTag1.doStartTag();
		if (_jspx_eval_when_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			do {
				out.write("pod=\"1,1,");
				out.print((String) PageContextImpl.proprietaryEvaluate("${slide}", String.class, (PageContext) _jspx_page_context, null, false));
				out.write('"');
				int evalDoAfterBody = whenTag1.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
		}
		if (whenTag1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolWhen.reuse(whenTag1);
			return true;
		}
		tagPoolWhen.reuse(whenTag1);
		return false;
	}

	/**
	 * A media value of audioList writes pod="2,1," followed by the slide value.
	 */
	private boolean handleWhen2(javax.servlet.jsp.tagext.JspTag chooseTag0,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_setTag_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		JspWriter out = _jspx_page_context.getOut();
		// <c:when>
		WhenTag whenTag2 = (WhenTag) tagPoolWhen.get(WhenTag.class);
		whenTag2.setPageContext(_jspx_page_context);
		whenTag2.setParent((Tag) chooseTag0);
		whenTag2.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${media=='audioList'}", java.lang.Boolean.class, (PageContext) _jspx_page_context, null, false)).booleanValue());
		int _jspx_eval_when_2 = whenTag2.doStartTag();
		if (_jspx_eval_when_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			do {
				out.write("pod=\"2,1,");
				out.print((String) PageContextImpl.proprietaryEvaluate("${slide}", String.class, (PageContext) _jspx_page_context, null, false));
				out.write('"');
				int evalDoAfterBody = whenTag2.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
		}
		if (whenTag2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolWhen.reuse(whenTag2);
			return true;
		}
		tagPoolWhen.reuse(whenTag2);
		return false;
	}

	/**
	 * A media value of video writes vod="0".
	 */
	private boolean handleWhen3(javax.servlet.jsp.tagext.JspTag chooseTag0,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_setTag_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		JspWriter out = _jspx_page_context.getOut();
		// <c:when>
		WhenTag whenTag3 = (WhenTag) tagPoolWhen.get(WhenTag.class);
		whenTag3.setPageContext(_jspx_page_context);
		whenTag3.setParent((Tag) chooseTag0);
		whenTag3.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${media == 'video'}", java.lang.Boolean.class, (PageContext) _jspx_page_context, null, false)).booleanValue());
		int _jspx_eval_when_3 = whenTag3.doStartTag();
		if (_jspx_eval_when_3 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			do {
				out.write("vod=\"0\"");
				int evalDoAfterBody = whenTag3.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
		}
		if (whenTag3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolWhen.reuse(whenTag3);
			return true;
		}
		tagPoolWhen.reuse(whenTag3);
		return false;
	}

	/**
	 * A media value of rmvb writes vod="PCTV" plus the bare word PCTV.
	 */
	private boolean handleWhen4(javax.servlet.jsp.tagext.JspTag chooseTag0,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_setTag_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		JspWriter out = _jspx_page_context.getOut();
		// <c:when>
		WhenTag whenTag4 = (WhenTag) tagPoolWhen.get(WhenTag.class);
		whenTag4.setPageContext(_jspx_page_context);
		whenTag4.setParent((Tag) chooseTag0);
		whenTag4.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${media == 'rmvb'}", java.lang.Boolean.class, (PageContext) _jspx_page_context, null, false)).booleanValue());
		int _jspx_eval_when_4 = whenTag4.doStartTag();
		if (_jspx_eval_when_4 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			do {
				out.write("vod=\"PCTV\" PCTV");
				int evalDoAfterBody = whenTag4.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
		}
		if (whenTag4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolWhen.reuse(whenTag4);
			return true;
		}
		tagPoolWhen.reuse(whenTag4);
		return false;
	}

	/**
	 * Calls handleSet14 only when moreicon is not empty. It runs after link and before the final
	 * replace reads more.
	 */
	private boolean handleIf3(javax.servlet.jsp.tagext.JspTag forEachTag,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		JspWriter out = _jspx_page_context.getOut();
		// <c:if>
		IfTag ifTag3 = (IfTag) tagPoolIf.get(IfTag.class);
		ifTag3.setPageContext(_jspx_page_context);
		ifTag3.setParent((Tag) forEachTag);
		ifTag3.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${!empty moreicon}", java.lang.Boolean.class, (PageContext) _jspx_page_context, null, false)).booleanValue());
		int _jspx_eval_if_3 = ifTag3.doStartTag();
		if (_jspx_eval_if_3 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			do {
				out.write("\r\n");
				out.write("  ");
				if (handleSet14(
						(javax.servlet.jsp.tagext.JspTag) ifTag3, _jspx_page_context, _jspx_push_body_count_forEach_0))
					return true;
				out.write("\r\n");
				int evalDoAfterBody = ifTag3.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
		}
		if (ifTag3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolIf.reuse(ifTag3);
			return true;
		}
		tagPoolIf.reuse(ifTag3);
		return false;
	}

	/**
	 * Copies moreicon into more. The final output puts it in place of the "<more>" placeholder.
	 */
	private boolean handleSet14(javax.servlet.jsp.tagext.JspTag ifTag3,
			PageContext _jspx_page_context,
			int[] _jspx_push_body_count_forEach_0)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		// <c:set>
		SetTag setTag14 = (SetTag) tagPoolSetValue.get(SetTag.class);
		setTag14.setPageContext(_jspx_page_context);
		setTag14.setParent((Tag) ifTag3);
		setTag14.setVar("more");
		setTag14.setValue(PageContextImpl.proprietaryEvaluate("${moreicon}", java.lang.Object.class, (PageContext) _jspx_page_context, null, false));
		setTag14.doStartTag();
		if (setTag14.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			tagPoolSetValue.reuse(setTag14);
			return true;
		}
		tagPoolSetValue.reuse(setTag14);
		return false;
	}

}
