package cyranex.myihome.application.internet.page;

import java.io.StringReader;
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

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import cyranex.portal.Template;

//
// rss.jsp - showlist's page for a feed: the feed in the request's "wpage" shown in the
// theme's internetpage.html ("intTemp"), its title in place of [feedtitle] and each item in a copy
// of the <items> block with [title], [link] and [description]. The items are the <item>s of an
// RSS 2.0 <channel> or of an RSS 1.0 (RDF) document, or the <entry>s of an Atom <feed>; rdf.jsp
// and atom.jsp show theirs the same way
//
public class rss_jsp extends org.apache.jasper.runtime.HttpJspBase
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

  Template temp = (Template) request.getAttribute("intTemp");
  Element root = parse((String) request.getAttribute("wpage")).getRootElement();
  Element channel = root.element("channel") != null ? root.element("channel") : root;
  String itemTemp = temp.getString("<items>", "</items>");
  // RSS 1.0 and Atom hold the items in the top element, RSS 2.0 in the channel
  List elements = new ArrayList(root.elements());
  if (channel != root)
    elements.addAll(channel.elements());
  StringBuffer items = new StringBuffer();
  for (int i = 0; i < elements.size(); i++) {
    Element item = (Element) elements.get(i);
    if (!item.getName().equals("item") && !item.getName().equals("entry"))
      continue;
    Element link = item.element("link");
    String description = item.elementText("description");
    if (description == null)
      description = item.elementText("summary") != null ? item.elementText("summary") : item.elementText("content");
    items.append(new Template(itemTemp)
        .replaceAll("[title]", text(item.elementText("title")))
        .replaceAll("[link]", link == null ? "" : url(link.attributeValue("href") != null ? link.attributeValue("href") : link.getTextTrim()))
        .replaceAll("[description]", text(description)));
  }
  out.print(temp.replace("<items>", "</items>", items).replaceAll("[feedtitle]", text(channel.elementText("title"))));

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

  // the text of markup such as an item's description, without its tags
  private static String text(String html) {
    return html == null ? "" : escape(html.replaceAll("<[^>]*>", "").trim());
  }

  // the feed's document, with no external entity or DTD fetched
  private static Document parse(String xml) throws DocumentException {
    SAXReader reader = new SAXReader();
    reader.setEntityResolver(new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }
    });
    return reader.read(new StringReader(xml));
  }

  // an item's link, escaped, or nothing when it names a scheme other than http or https
  private static String url(String link) {
    String s = link.replaceAll("[\\x00-\\x20]", "").toLowerCase();
    if (s.matches("[a-z][a-z0-9+.-]*:.*") && !s.startsWith("http:") && !s.startsWith("https:"))
      return "";
    return escape(link);
  }

  private static String escape(String s) {
    return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
  }
}
