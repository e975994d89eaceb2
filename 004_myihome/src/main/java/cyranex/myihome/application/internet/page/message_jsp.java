/*
 * Shows a message through the portal's shared message page. It stores a text key in the request
 * attribute "message" and includes that page, which reads it from the same request. The key comes
 * from getText, so a subclass changes the message by overriding that one method and inherits the
 * rest of the request handling.
 */
package cyranex.myihome.application.internet.page;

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

//
// message.jsp - the internet channel's message page: the portal's message page with the text
// "nolinks", for a list without categories or links; invalidmsg.jsp tells its own text.
//
public class message_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.List _jspx_dependants;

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
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

  // getText is called on the running instance, so a subclass's override, such as the one in
  // invalidmsg_jsp, is used here.
  request.setAttribute("message", getText());
  // include rather than forward keeps this page in charge of the response, and the attribute set
  // just before travels with the same request.
  pageContext.include("/page/message.jsp", false);

    } catch (Throwable t) {
      // Any failure of the included page lands here as well and goes to the page context's error
      // handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  // the key of the text in the language resources
  protected String getText() {
    // Overridden by subclasses that show another text; this class and subclasses without an
    // override give this key.
    return "nolinks";
  }
}
