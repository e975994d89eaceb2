/*
 * Renders an HTML slideshow page from a pipe-delimited text document that it imports from a path
 * built out of request parameters. _jspService calls the tag helper methods in a fixed order,
 * because each one reads page-scoped variables that the one before it set: path1, path2 and path,
 * then xml and strXML. It then splits strXML into image URLs and captions and writes them into
 * inline JavaScript that cycles the slides in the browser. The tag-handler pools created in
 * _jspInit are shared by the helpers and released in _jspDestroy, and a Portal kept in application
 * scope supplies the server prefix for the first image.
 */
package cyranex.myihome.action;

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
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

public final class slideshow_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Binds the EL name fn:replace to the JSTL Functions.replace(String, String, String) method.
   * Only the path2 and strXML evaluations pass this mapper, because they are the only expressions
   * that call fn:replace; the others pass null.
   */
  private static org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_0 = org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("fn:replace", org.apache.taglibs.standard.functions.Functions.class, "replace", new Class[] {java.lang.String.class, java.lang.String.class, java.lang.String.class});

  private static java.util.List _jspx_dependants;

  /**
   * Pool of c:set handlers, shared by the four set helpers; each helper takes a handler with get
   * and must hand it back with reuse on every return path.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_set_value;
  /**
   * Pool of c:import handlers; the import helper returns its handler in a finally block, so it
   * goes back even when the import throws.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_import_url;
  /**
   * Pool of body-less c:param handlers, shared by the two param helpers nested inside the import.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_param_value_name_nobody;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request is served; the pools must exist here, because every helper
   * dereferences them without a null check.
   */
  public void _jspInit() {
    _jspx_tagPool_c_set_value = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_import_url = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_param_value_name_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the pooled handlers when the servlet is taken out of service; no helper may run after
   * this.
   */
  public void _jspDestroy() {
    _jspx_tagPool_c_set_value.release();
    _jspx_tagPool_c_import_url.release();
    _jspx_tagPool_c_param_value_name_nobody.release();
  }

  // escapes a value for use inside a double-quoted JavaScript string
  private static String jsEscape(Object value) {
    // String.valueOf turns null into the text "null" rather than failing. Backslashes are doubled
    // first so that the backslashes added by the later replacements are not doubled again; for
    // example a"b\ becomes a\"b\\. Turning < into \x3c keeps a value containing </SCRIPT> from
    // closing the script element it is written into.
    String s = String.valueOf(value);
    return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3c").replace("\r", "\\r").replace("\n", "\\n");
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
      // The content type is set before the page context is obtained, so it is in place before any
      // output is buffered.
      response.setContentType("text/html");
      // Arguments: no error page, a session is created, a 32768-character buffer and autoflush on.
      // The buffer size matters to the catch block, which can only discard output that has not yet
      // been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 32768, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

	  cyranex.portal.Portal portal = null;             // get the portal instance
	  // The lookup and the creation happen under one lock on the ServletContext, so concurrent
	  // first requests cannot each create a separate Portal and overwrite one another's attribute.
	  synchronized (application) {      
	    portal = (cyranex.portal.Portal) _jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE);      
	    if (portal == null) {
	      portal = new cyranex.portal.Portal();
	      _jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);        
	    }     
	  }

      out.write("\r\n\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n<html>\r\n<head>\r\n  <style>td { color: #FFFFFF; font-size: 14pt}</style>\r\n</head>\r\n");
      // Each helper returns true only when its tag's doEndTag asks to skip the rest of the page;
      // the service then returns without writing anything further.
      if (_jspx_meth_c_set_0(_jspx_page_context))
        return;
      out.write('\r');
      out.write('\n');
      // Must run after set_0, because it reads path1, and before set_2, which reads the path2 it
      // produces.
      if (_jspx_meth_c_set_1(_jspx_page_context))
        return;
      out.write('\r');
      out.write('\n');
      if (_jspx_meth_c_set_2(_jspx_page_context))
        return;
      // the slides are imported from this server only
      if (org.apache.taglibs.standard.tag.common.core.ImportSupport.isAbsoluteUrl((String) pageContext.getAttribute("path"))) {
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
        return;
      }
      out.write("\r\n\r\n");
      // Fetches the document at path into the page variable xml; set_3 below depends on it, so the
      // order cannot change.
      if (_jspx_meth_c_import_0(_jspx_page_context))
        return;
      out.write("\r\n\r\n");
      if (_jspx_meth_c_set_3(_jspx_page_context))
        return;
      out.write("\r\n\r\n\r\n");
		
	    java.util.ArrayList strlist= new java.util.ArrayList();
	    java.util.ArrayList strlist1= new java.util.ArrayList();

 	    // Tokens are numbered from 1, so the 3rd, 7th, 11th… go to strlist1 as captions and the
 	    // 4th, 8th, 12th… go to strlist as image URLs. For example, a|b|c|d|e|f|g|h gives strlist1
 	    // = [c, g] and strlist = [d, h]. StringTokenizer skips empty tokens, so || counts as a
 	    // single separator and shifts every later position. A null strXML throws a
 	    // NullPointerException here, which ends up in the catch block below.
 	    int count=1;
       	    java.util.StringTokenizer st = new java.util.StringTokenizer((String) pageContext.getAttribute("strXML"),"|");
            while (st.hasMoreTokens()) {
               String str = st.nextToken();                
               if (count%4==0) strlist.add(str);
               if (count%4==3) strlist1.add(str);
               count++;
            }

      out.write("\r\n\r\n<body marginheight=\"0\" marginwidth=\"0\" leftmargin=\"0\" topmargin=\"0\" bgcolor=\"#000000\">\r\n\r\n\r\n<SCRIPT TYPE=\"text/javascript\">\r\n<!--\r\n\r\nfunction slide(src,link,text,target,attr) {\r\n\r\n  // Image URL\r\n  this.src = src;\r\n\r\n  // Link URL\r\n  this.link = link;\r\n\r\n  // Text to display\r\n  this.text = text;\r\n\r\n  // Name of the target window (\"_blank\")\r\n  this.target = target;\r\n\r\n  this.attr = attr;\r\n\r\n  // Create an image object for the slide\r\n  if (document.images) {\r\n    this.image = new Image();\r\n  }\r\n\r\n  // Flag to tell when load() has already been called\r\n  this.loaded = false;\r\n\r\n  //--------------------------------------------------\r\n  this.load = function() {\r\n    // This method loads the image for the slide\r\n\r\n    if (!document.images) { return; }\r\n\r\n    if (!this.loaded) {\r\n      this.image.src = this.src;\r\n      this.loaded = true;\r\n    }\r\n  }\r\n\r\n  //--------------------------------------------------\r\n  this.hotlink = function() {\r\n    // This method jumps to the slide's link.\r\n\r\n    var mywindow;\r\n\r\n    // If this slide does not have a link, do nothing\r\n");
      out.write("    if (!this.link) return;\r\n\r\n  }\r\n}\r\n\r\n//==================================================\r\n// slideshow object\r\n//==================================================\r\nfunction slideshow( slideshowname ) {\r\n  // This is the constructor function for the slideshow object.\r\n\r\n  this.name = slideshowname;\r\n\r\n  // When we reach the last slide, should we loop around to start the\r\n  this.repeat = true;\r\n\r\n  // Number of images to pre-fetch.\r\n  // -1 = preload all images.\r\n  //  0 = load each image is it is used.\r\n  //  n = pre-fetch n images ahead of the current image.\r\n  this.prefetch = -1;\r\n\r\n  // IMAGE element on your HTML page.\r\n  // For example, document.images.SLIDES1IMG\r\n  this.image;\r\n\r\n  // ID of a DIV element on your HTML page that will contain the text.\r\n  this.textid;\r\n\r\n  this.timeout = 3000;\r\n\r\n  // These are private variables\r\n  this.slides = new Array();\r\n  this.current = 0;\r\n  this.timeoutid = 0;\r\n\r\n  //--------------------------------------------------\r\n  // Public methods\r\n  //--------------------------------------------------\r\n");
      out.write("  this.add_slide = function(slide) {\r\n    // Add a slide to the slideshow.\r\n    // For example:\r\n    // SLIDES1.add_slide(new slide(\"s1.jpg\", \"link.html\"))\r\n  \r\n    var i = this.slides.length;\r\n  \r\n    // Prefetch the slide image if necessary\r\n    if (this.prefetch == -1) {\r\n      slide.load();\r\n    }\r\n\r\n    this.slides[i] = slide;\r\n  }\r\n\r\n  //--------------------------------------------------\r\n  this.play = function(timeout) {\r\n    // This method implements the automatically running slideshow.\r\n  \r\n    // If the timeout argument was specified (optional)\r\n    // then make it the new default\r\n    if (timeout) {\r\n      this.timeout = timeout;\r\n    }\r\n  \r\n    // If the current slide has a custom timeout, use it;\r\n    // otherwise use the default timeout\r\n    if (typeof this.slides[ this.current ].timeout != 'undefined') {\r\n      timeout = this.slides[ this.current ].timeout;\r\n    } else {\r\n      timeout = this.timeout;\r\n    }\r\n\r\n    // After the timeout, call this.loop()\r\n    this.timeoutid = setTimeout( this.name + \".loop()\", timeout);\r\n");
      out.write("  }\r\n\r\n  //--------------------------------------------------\r\n  this.update = function() {\r\n    // This method updates the slideshow image on the page\r\n\r\n    // Make sure the slideshow has been initialized correctly\r\n    if (! this.valid_image()) { return; }\r\n  \r\n    // Call the pre-update hook function if one was specified\r\n    if (typeof this.pre_update_hook == 'function') {\r\n      this.pre_update_hook();\r\n    }\r\n\r\n    // Convenience variable for the current slide\r\n    var slide = this.slides[ this.current ];\r\n\r\n    // Determine if the browser supports filters\r\n    var dofilter = false;\r\n    if (this.image &&\r\n        typeof this.image.filters != 'undefined' &&\r\n        typeof this.image.filters[0] != 'undefined') {\r\n\r\n      dofilter = true;\r\n\r\n    }\r\n\r\n    // Load the slide image if necessary\r\n    slide.load();\r\n  \r\n    // Apply the filters for the image transition\r\n    if (dofilter) {\r\n\r\n      // If the user has specified a custom filter for this slide,\r\n      // then set it now\r\n      if (slide.filter &&\r\n");
      out.write("          this.image.style &&\r\n          this.image.style.filter) {\r\n\r\n        this.image.style.filter = slide.filter;\r\n\r\n      }\r\n      this.image.filters[0].Apply();\r\n    }\r\n\r\n    // Update the image.\r\n    this.image.src = slide.image.src;\r\n\r\n    // Play the image transition filters\r\n    if (dofilter) {\r\n      this.image.filters[0].Play();\r\n    }\r\n\r\n    // Update the text\r\n    this.display_text();\r\n  \r\n  }\r\n\r\n \r\n\r\n  //--------------------------------------------------\r\n  this.next = function() {\r\n    // This method advances to the next slide.\r\n\r\n    // Increment the image number\r\n    if (this.current < this.slides.length - 1) {\r\n      this.current++;\r\n    } else if (this.repeat) {\r\n      this.current = 0;\r\n    }\r\n\r\n    this.update();\r\n  }\r\n\r\n\r\n  //--------------------------------------------------\r\n  this.get_text = function() {\r\n    // This method returns the text of the current slide\r\n  \r\n    return(this.slides[ this.current ].text);\r\n  }\r\n\r\n  //--------------------------------------------------\r\n  this.display_text = function(text) {\r\n");
      out.write("    // Display the text for the current slide\r\n  \r\n    // If the \"text\" arg was not supplied (usually it isn't),\r\n    // get the text from the slideshow\r\n    if (!text) {\r\n      text = this.slides[ this.current ].text;\r\n    }\r\n\r\n    // If a text id has been specified,\r\n    // then change the contents of the HTML element\r\n    if (this.textid) {\r\n\r\n      r = this.getElementById(this.textid);\r\n      if (!r) { return false; }\r\n      if (typeof r.innerHTML == 'undefined') { return false; }\r\n\r\n      // Update the text\r\n      r.innerHTML = text;\r\n    }\r\n  }\r\n\r\n  //--------------------------------------------------\r\n  this.loop = function() {\r\n\r\n    // Make sure the next slide image has finished loading\r\n    if (this.current < this.slides.length - 1) {\r\n      next_slide = this.slides[this.current + 1];\r\n      if (next_slide.image.complete == null || next_slide.image.complete) {\r\n        this.next();\r\n      }\r\n    } else { // we're at the last slide\r\n      this.next();\r\n    }\r\n    \r\n    // Keep playing the slideshow\r\n    this.play( );\r\n");
      out.write("  }\r\n\r\n\r\n  //--------------------------------------------------\r\n  this.valid_image = function() {\r\n    // Returns 1 if a valid image has been set for the slideshow\r\n  \r\n    if (!this.image)\r\n    {\r\n      return false;\r\n    }\r\n    else {\r\n      return true;\r\n    }\r\n  }\r\n\r\n  //--------------------------------------------------\r\n  this.getElementById = function(element_id) {\r\n    // This method returns the element corresponding to the id\r\n\r\n    if (document.getElementById) {\r\n      return document.getElementById(element_id);\r\n    }\r\n    else if (document.all) {\r\n      return document.all[element_id];\r\n    }\r\n    else if (document.layers) {\r\n      return document.layers[element_id];\r\n    } else {\r\n      return undefined;\r\n    }\r\n  }\r\n  \r\n}\r\n\r\n//-->\r\n</SCRIPT>\r\n\r\n<SCRIPT TYPE=\"text/javascript\">\r\n<!--\r\n\r\nSLIDES = new slideshow(\"SLIDES\");\r\nSLIDES.timeout = 3000;\r\nSLIDES.prefetch = -1;\r\nSLIDES.repeat = true;\r\n\r\n");

      // The loop is bounded by strlist. Because a 3rd-position token always comes before its
      // 4th-position partner, strlist1 is never shorter than strlist, so strlist1.get(i) stays in
      // range. A trailing caption without an image is dropped.
      for (int i=0;i<strlist.size() ;i++ ) { 

      out.write("\r\ns = new slide();\r\ns.src = \r\n");
      // Each value is wrapped in double quotes after jsEscape, which gives a JavaScript string
      // literal.
      out.print( "\"" + jsEscape(strlist.get(i)) + "\"" );
      out.write("\r\ns.text = unescape(");
      out.print( "\"" + jsEscape(strlist1.get(i)) + "\"" );
      // In the browser, unescape decodes %xx sequences, and then &, < and > become entities before
      // the text reaches innerHTML. & is replaced first so that the &lt; and &gt; added afterwards
      // are not escaped a second time.
      out.write(").replace(/&/g, \"&amp;\").replace(/</g, \"&lt;\").replace(/>/g, \"&gt;\"); \r\ns.link = \"\";\r\ns.target = \"\";\r\ns.attr = \"\";\r\ns.filter = \"\";\r\nSLIDES.add_slide(s);\r\n");

	  }

      out.write(" \r\n\r\nif (false) SLIDES.shuffle();\r\n\r\n//-->\r\n</SCRIPT>\r\n\r\n\r\n<table width=\"100%\" height=\"100%\" border=\"0\">\r\n  <tr>\r\n    <td ID=\"SLIDESTEXT\" align=\"center\"></td>\r\n    ");

	    // theme
	    String theme = (String) application.getAttribute("themename");
	    // server
	    String server = portal.getServer();

      // The initial image URL is built as server + /theme/ + theme + /service/slide.jpg, using the
      // Portal's server and the application's themename attribute. The first SLIDES.update()
      // replaces this image with the first slide.
      out.write("\r\n  <tr>\r\n    <td align=\"center\">\r\n      <img name=\"SLIDESIMG\"\r\n      src=\"");
      out.print(server);
      out.write("/theme/");
      out.print(theme);
      // This script comes after the table so that document.images.SLIDESIMG and the SLIDESTEXT
      // cell already exist when it binds them and starts play(). With no slides, play() reads
      // slides[0].timeout from an empty array and throws in the browser.
      out.write("/service/slide.jpg\" STYLE=\"filter:progid:DXImageTransform.Microsoft.Fade()\" BORDER=2>\r\n   </td>\r\n  </tr>\r\n</table>\r\n\r\n<SCRIPT type=\"text/javascript\">\r\n<!--\r\nif (document.images) {\r\n  SLIDES.image = document.images.SLIDESIMG;\r\n  SLIDES.textid = \"SLIDESTEXT\";\r\n  SLIDES.update();\r\n  SLIDES.play();\r\n}\r\n//-->\r\n</SCRIPT>\r\n\r\n\r\n\r\n</body>\r\n</html>");
    } catch (Throwable t) {
      // SkipPageException only means the page stopped on purpose, so it is not reported; any other
      // Throwable goes to the container's page exception handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Discards any buffered part of the page so that the error output is not mixed with half a
        // slideshow; content already flushed cannot be taken back.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The page context is returned on every path, including the early returns after a SKIP_PAGE
      // or a 403.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Copies the pagepath request parameter into the page variable path1; a missing parameter gives
   * null.
   */
  private boolean _jspx_meth_c_set_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_value.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_set_0.setPageContext(_jspx_page_context);
    _jspx_th_c_set_0.setParent(null);
    _jspx_th_c_set_0.setVar("path1");
    _jspx_th_c_set_0.setValue((java.lang.Object) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${param.pagepath}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
    _jspx_th_c_set_0.doStartTag();
    if (_jspx_th_c_set_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_value.reuse(_jspx_th_c_set_0);
      return true;
    }
    _jspx_tagPool_c_set_value.reuse(_jspx_th_c_set_0);
    return false;
  }

  /**
   * Sets path2 to path1 with each space replaced by %20. For example, /my docs/ becomes
   * /my%20docs/; other characters are left as they are.
   */
  private boolean _jspx_meth_c_set_1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_1 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_value.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_set_1.setPageContext(_jspx_page_context);
    _jspx_th_c_set_1.setParent(null);
    _jspx_th_c_set_1.setVar("path2");
    _jspx_th_c_set_1.setValue((java.lang.Object) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${fn:replace(path1,\" \",\"%20\")}", java.lang.Object.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
    _jspx_th_c_set_1.doStartTag();
    if (_jspx_th_c_set_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_value.reuse(_jspx_th_c_set_1);
      return true;
    }
    _jspx_tagPool_c_set_value.reuse(_jspx_th_c_set_1);
    return false;
  }

  /**
   * Sets path to path2 followed by the url parameter, with no separator added. For example,
   * /my%20docs/ plus list.txt gives /my%20docs/list.txt. EL concatenation turns a missing value
   * into an empty string.
   */
  private boolean _jspx_meth_c_set_2(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_2 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_value.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_set_2.setPageContext(_jspx_page_context);
    _jspx_th_c_set_2.setParent(null);
    _jspx_th_c_set_2.setVar("path");
    _jspx_th_c_set_2.setValue((java.lang.Object) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${path2}${param.url}", java.lang.Object.class, (PageContext)_jspx_page_context, null, false));
    _jspx_th_c_set_2.doStartTag();
    if (_jspx_th_c_set_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_value.reuse(_jspx_th_c_set_2);
      return true;
    }
    _jspx_tagPool_c_set_value.reuse(_jspx_th_c_set_2);
    return false;
  }

  /**
   * Imports the resource at path into the page variable xml. The nested c:param tags register
   * query and query1 with the import tag, which adds them to the request it makes. The return
   * value follows the same SKIP_PAGE rule as the set helpers.
   */
  private boolean _jspx_meth_c_import_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:import
    org.apache.taglibs.standard.tag.rt.core.ImportTag _jspx_th_c_import_0 = (org.apache.taglibs.standard.tag.rt.core.ImportTag) _jspx_tagPool_c_import_url.get(org.apache.taglibs.standard.tag.rt.core.ImportTag.class);
    _jspx_th_c_import_0.setPageContext(_jspx_page_context);
    _jspx_th_c_import_0.setParent(null);
    _jspx_th_c_import_0.setVar("xml");
    _jspx_th_c_import_0.setUrl((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${path}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
    // Counts the body buffers pushed for this tag. It is an array so that the nested param helpers
    // share the same counter, and the catch block pops exactly as many buffers as were pushed.
    int[] _jspx_push_body_count_c_import_0 = new int[] { 0 };
    try {
      int _jspx_eval_c_import_0 = _jspx_th_c_import_0.doStartTag();
      if (_jspx_eval_c_import_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_import_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_push_body_count_c_import_0[0]++;
          ((javax.servlet.jsp.tagext.BodyTagSupport)_jspx_th_c_import_0).setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          ((javax.servlet.jsp.tagext.BodyTagSupport)_jspx_th_c_import_0).doInitBody();
        }
        // Repeats the body for as long as doAfterBody asks to evaluate it again; each pass re-runs
        // both param tags.
        do {
          out.write("\r\n  ");
          if (_jspx_meth_c_param_0((Tag) _jspx_th_c_import_0, _jspx_page_context, _jspx_push_body_count_c_import_0))
            return true;
          out.write("\r\n  ");
          if (_jspx_meth_c_param_1((Tag) _jspx_th_c_import_0, _jspx_page_context, _jspx_push_body_count_c_import_0))
            return true;
          out.write('\r');
          out.write('\n');
          int evalDoAfterBody = _jspx_th_c_import_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        // A body buffer is popped only when one was pushed, which happens when doStartTag returned
        // neither SKIP_BODY nor EVAL_BODY_INCLUDE.
        if (_jspx_eval_c_import_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
        _jspx_push_body_count_c_import_0[0]--;
      }
      if (_jspx_th_c_import_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      return false;
    } catch (Throwable _jspx_exception) {
      // Unwinds any body buffers still pushed, so that the page writer is the top-level one again
      // before the tag's own catch handling runs.
      while (_jspx_push_body_count_c_import_0[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_c_import_0.doCatch(_jspx_exception);
      return false;
    } finally {
      // doFinally runs before the handler goes back to the pool, so the pooled instance is never
      // reused while the tag is still finishing.
      _jspx_th_c_import_0.doFinally();
      _jspx_tagPool_c_import_url.reuse(_jspx_th_c_import_0);
    }
  }

  /**
   * Adds the query request parameter to the enclosing import under the same name; its parent is
   * set to the import tag so that the value goes to that import.
   */
  private boolean _jspx_meth_c_param_0(JspTag _jspx_th_c_import_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_import_0)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  c:param
    org.apache.taglibs.standard.tag.rt.core.ParamTag _jspx_th_c_param_0 = (org.apache.taglibs.standard.tag.rt.core.ParamTag) _jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
    _jspx_th_c_param_0.setPageContext(_jspx_page_context);
    _jspx_th_c_param_0.setParent((Tag) _jspx_th_c_import_0);
    _jspx_th_c_param_0.setName("query");
    _jspx_th_c_param_0.setValue((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${param.query}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
    _jspx_th_c_param_0.doStartTag();
    if (_jspx_th_c_param_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_0);
      return true;
    }
    _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_0);
    return false;
  }

  /**
   * Same as param_0, but for the query1 parameter.
   */
  private boolean _jspx_meth_c_param_1(JspTag _jspx_th_c_import_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_import_0)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  c:param
    org.apache.taglibs.standard.tag.rt.core.ParamTag _jspx_th_c_param_1 = (org.apache.taglibs.standard.tag.rt.core.ParamTag) _jspx_tagPool_c_param_value_name_nobody.get(org.apache.taglibs.standard.tag.rt.core.ParamTag.class);
    _jspx_th_c_param_1.setPageContext(_jspx_page_context);
    _jspx_th_c_param_1.setParent((Tag) _jspx_th_c_import_0);
    _jspx_th_c_param_1.setName("query1");
    _jspx_th_c_param_1.setValue((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${param.query1}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
    _jspx_th_c_param_1.doStartTag();
    if (_jspx_th_c_param_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_1);
      return true;
    }
    _jspx_tagPool_c_param_value_name_nobody.reuse(_jspx_th_c_param_1);
    return false;
  }

  /**
   * Sets strXML to the imported text with every /image/ replaced by the imgpath parameter. For
   * example, |/image/a.jpg with imgpath /pics/ becomes |/pics/a.jpg. The tokenizing loop in
   * _jspService reads this variable.
   */
  private boolean _jspx_meth_c_set_3(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_3 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_value.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_set_3.setPageContext(_jspx_page_context);
    _jspx_th_c_set_3.setParent(null);
    _jspx_th_c_set_3.setVar("strXML");
    _jspx_th_c_set_3.setValue((java.lang.Object) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${fn:replace(xml,\"/image/\",param.imgpath)}", java.lang.Object.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
    _jspx_th_c_set_3.doStartTag();
    if (_jspx_th_c_set_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_value.reuse(_jspx_th_c_set_3);
      return true;
    }
    _jspx_tagPool_c_set_value.reuse(_jspx_th_c_set_3);
    return false;
  }
}
