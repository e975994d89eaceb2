package cyranex.myihome.action;

import java.io.File;
import java.io.FileInputStream;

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

import cyranex.photo.Photo;
import cyranex.photo.PhotoServer;

//
// playphoto.jsp?file=<path> - a photo of the library, named by its path (<id>.jpg), sent as a
// JPEG made for the TV: exported once into the export folder at the photo server's size, its
// thumbnail made in the thumb folder on the way. An unknown photo is not found. A photo of a UPnP
// AV server, named by its URL, is sent from there through streamurl.jsp as playvideo.jsp sends
// such videos.
//
public final class playphoto_jsp extends org.apache.jasper.runtime.HttpJspBase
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

  PhotoServer photoServer = PhotoServer.getInstance();
  String file = request.getParameter("file");
  if (file != null && file.startsWith("http://")) {
    request.setAttribute("url", file);
    response.setContentType(application.getMimeType(file));
    _jspx_page_context.forward("/action/streamurl.jsp");
    return;
  }
  int ind = file == null ? -1 : file.lastIndexOf('.');
  Photo photo = ind <= 0 ? null : photoServer.getPhoto(file.substring(0, ind));
  if (photo == null) {
    response.sendError(HttpServletResponse.SC_NOT_FOUND, file);
    return;
  }
  // named as the thumbnails are, so a changed original is exported anew
  File export = new File(photoServer.getExportPath(), photo.getId() + photo.getLastModified() + ".jpg");
  synchronized (photoServer) {
    if (!export.exists())
      photoServer.convertPhoto(photo.getAbsolutePath(), export.getPath());
    photo.generateThumbFile();
  }
  if (!export.exists()) {
    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, file);
    return;
  }
  response.setContentType("image/jpeg");
  request.setAttribute("size", String.valueOf(export.length()));
  request.setAttribute("inputstream", new FileInputStream(export));
  _jspx_page_context.forward("/action/streamurl.jsp");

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
