package cyranex.myihome.application.music.action;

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

import cyranex.music.MusicCategory;
import cyranex.music.MusicServer;

//
// gotoresult.jsp - the "go to number" form of gotoform.jsp: the entry "key" (counted from 1) of
// the folder "list" (default "main") is shown by sync on its page of "pgsize" entries, marked as
// the start; without a key or with one outside the folder, the form page "gotoform".
//
public final class gotoresult_jsp extends org.apache.jasper.runtime.HttpJspBase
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

  String list = request.getParameter("list");
  list = list == null ? "main" : list;
  MusicCategory cat = MusicServer.getInstance().getMusicCategory(list);
  List musics = cat.getMusics();
  List cats = cat.getMusicCategories();
  int total = musics.size() + cats.size();
  int key = 0, pgsize = 1;
  try {
    key = Integer.parseInt(request.getParameter("key").trim());
    pgsize = Math.max(1, Integer.parseInt(request.getParameter("pgsize")));
  } catch (Exception x) {}

  if (key < 1 || key > total) {
    request.setAttribute("page", "gotoform");
  } else {
    // the page of the key, unless a link to the page before or after it names its start
    String start = request.getParameter("start");
    _jspx_page_context.include("/application/music/action/sync.jsp"
        + (start == null ? "?start=" + (key - 1) / pgsize * pgsize : ""), false);
  }

    } catch (Throwable t) {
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
}
