/*
 * Renders the framed page for a portal application by filling the theme's template with menus,
 * channels, resource strings, paging and navigation. The Theme and Template come from request
 * attributes set before this page runs. Request attributes are also how it talks to the pages it
 * includes: it sets values, includes menu.jsp, page.jsp and navigbar.jsp, and reads back what they
 * leave. After page.jsp the "template" attribute is read as a String and wrapped in a fresh
 * Template for all later substitutions. The application-to-channel map is cached in a static field
 * shared by all requests, and the finished template is printed as the response.
 */
package cyranex.myihome.action;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import cyranex.myihome.Password;
import cyranex.portal.Folder;
import cyranex.portal.Item;
import cyranex.portal.Menu;
import cyranex.portal.Page;
import cyranex.portal.Portal;
import cyranex.portal.Template;
import cyranex.portal.Theme;

import org.apache.taglibs.standard.functions.Functions;

public final class show_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.List _jspx_dependants;

  /**
   * Maps each item name to the channel tab it belongs to; filled once under the class lock.
   */
  static Map channels = null;

  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Lets null through, so a missing parameter stays null; other text gets XML escaping of its
   * special characters.
   */
  private static String escapeHtml(String s) {
    return s == null ? null : Functions.escapeXml(s);
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request,final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\n');
      out.write('\n');
      out.write('\n');

	Portal portal = null;
	synchronized (application){
		portal = (Portal)_jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE);
		if(portal == null){
			portal = new Portal();
			_jspx_page_context.setAttribute("portal", portal, PageContext.APPLICATION_SCOPE);
		}
	}

      out.write('\n');
      out.write('\n');
      out.write('\n');

	String aname = request.getParameter("application");
	String lang = (String)pageContext.findAttribute("language");

	Theme theme = (Theme)request.getAttribute("theme");
	Map res = portal.getResource(lang);
	Map attrs = theme.getAttributes();
	Template temp = (Template)request.getAttribute("template");

	Template listingTemp = theme.getTemplate("listing.html");
	Template messageTemp = theme.getTemplate("message.html");

	if(aname!=null && aname.length()>0){
		Map app = (Map)attrs.get(aname);
		Page apage = (Page)request.getAttribute("page");
		// Per-page keys are the page name plus a suffix: a page named "list" looks up "listSize"
		// and "listWidth"; with no page the keys are just "Size" and "Width".
		String psize = (apage!=null ? apage.getName() : "") + "Size";
		String twidth = (apage!=null ? apage.getName() : "") + "Width";

		request.setAttribute("listTemp", listingTemp.getString("<listing>", "</listing>"));

		// Lookup order is the application's page-specific key, then the application's own
		// "textWidth", then the theme's "textWidth"; pageSize below follows the same order.
		request.setAttribute("textWidth", 
			   app!=null ? ( app.containsKey(twidth) ? app.get(twidth) : (app.containsKey("textWidth") ? app.get("textWidth") : attrs.get("textWidth")) )
				                : attrs.get("textWidth"));

		request.setAttribute("pageSize", 
			   app!=null ? ( app.containsKey(psize) ? app.get(psize) : (app.containsKey("pageSize") ? app.get("pageSize") : attrs.get("pageSize")) )
				                : attrs.get("pageSize"));

		// handle menu...
		if(temp.contains("<menubar>")){
			String menu = (String)request.getAttribute("menu");
			// With no "menu" attribute the page's "main" menu is used; without a page there is no
			// menu and the bar is removed.
			Menu amenu = apage==null ? null : apage.getMenu(menu==null ? "main" : menu);
			if(amenu!=null){
				request.setAttribute("mitems", amenu.getItems());
				request.setAttribute("menuTemp", temp.getString("<menus>", "</menus>"));
				
				// The code after this include reads "menuTemp" back as the rendered menu, so
				// menu.jsp must overwrite that attribute.
				pageContext.include("/page/menu.jsp");

				// Rebuilds the bar as the text from <menubar> to <menus>, the rendered menu, then
				// the text from </menus> to </menubar>.
				temp.replace("<menubar>", "</menubar>", temp.getString("<menubar>","<menus>") 
						+  request.getAttribute("menuTemp") + temp.getString("</menus>","</menubar>"));
			}else
				temp.remove("<menubar>", "</menubar>");
		}else
			temp.remove("<menubar>", "</menubar>");

		// application level menu
		if(temp.contains("<appmenubar>")){
			// The application-level bar works the same way, with the <appmenubar> and <appmenus>
			// markers.
			Menu amenu = portal.getApplication(aname).getMenu();
			if(amenu!=null){
				request.setAttribute("mitems", amenu.getItems());
				request.setAttribute("menuTemp", temp.getString("<appmenus>", "</appmenus>"));
				
				pageContext.include("/page/menu.jsp");

				temp.replace("<appmenubar>", "</appmenubar>", temp.getString("<appmenubar>","<appmenus>") 
						+  request.getAttribute("menuTemp") + temp.getString("</appmenus>","</appmenubar>"));
			}else
				temp.remove("<appmenubar>", "</appmenubar>");
		}else
			temp.remove("<appmenubar>", "</appmenubar>");
	
	}

	// When a password is active, the shortcut block is kept only for sessions holding a "login"
	// attribute.
	if(session.getAttribute("login")==null && Password.getInstance().isActivate())
		temp.remove("<shortcut>", "</shortcut>");

	// The background value is the template text between tv=" and the next quote.
	request.setAttribute("background", temp.getString("tv=\"", "\""));
	request.setAttribute("appname", aname);
	request.setAttribute("template", temp);

	// display the master page
	pageContext.include("/page/page.jsp");

	// The fresh Template gets the language and the escaped application and page names in their
	// placeholders.
	temp = new Template((String)request.getAttribute("template"))
		.replaceAll("[language]", lang)
		.replaceAll("[application]", escapeHtml(aname))
		.replaceAll("[page]", escapeHtml(request.getParameter("page")));

	// channels
	if(temp.contains("<channels>")) {
		// Double check under the class lock: only the first request that finds the map empty
		// builds it, and the field is set only once the map is complete.
		synchronized (show_jsp.class) {
		if(channels == null) {
			Map map = new HashMap();
			
			Map folders = portal.getFolders();
			Iterator it = folders.keySet().iterator();
			while(it.hasNext()) {
				String fname = (String) it.next();
				Folder folder = (Folder) folders.get(fname);
				List items = folder.getItems();
				int size = items.size();
				for(int i=0; i<size; i++) {
					Item item = (Item) items.get(i);
					String name = item.getName();
					// Items in the "main" folder are their own channel; others belong to their
					// folder. Example: item "photo" in "main" maps to "photo", item "radio" in
					// folder "media" maps to "media".
					map.put(name, fname.equals("main") ? name : fname);
				}
			}
			channels = map;
		}
		}
		
		// An application missing from the map is shown under "home".
		String channel = channels.containsKey(aname) ? (String) channels.get(aname) : "home";

		Template ctmp       = theme.getTemplate("channel.html");
		// The theme's "channel" attribute is a comma-separated list of names, and each becomes a
		// tab in that order.
		StringTokenizer st  = new StringTokenizer((String)attrs.get("channel"), ",");
		StringBuffer cpane  = new StringBuffer();

		while(st.hasMoreTokens()) {
			String cname = st.nextToken();
			
			// The current channel uses the part of channel.html between <current> and </current>;
			// the others use the part from </current> up to </channel>.
			String cstr = cname.equals(channel) ? ctmp.getString("<current>", "</current>") 
			                                    : ctmp.getString("</current>", "</channel>");
			// "home" links to "/" and the others to "/application/<name>"; [text] is the channel's
			// label from the language resources.
			cpane.append(new Template(cstr)
				.replace("[page]", cname.equals("home") ? "/" : ("/application/"+cname))
				.replaceAll("[name]", cname)
				.replaceAll("[text]", res.get(cname) ) );
		}
		
		// The tabs are wrapped in the text channel.html has before <channel> and after </channel>.
		temp.replace("<channels>", ctmp.getStringBefore("<channel>") + cpane + ctmp.getStringAfter("</channel>"));
	}

	// Each resource key k fills every "[k]" placeholder with its text in the page's language.
	Iterator it = res.keySet().iterator();
	while(it.hasNext()){
		String key = (String)it.next();
		temp.replaceAll("["+key+"]", res.get(key));
	}

	if(temp.contains("<listing>"))
		temp.replace("<listing>", listingTemp.getStringBefore("<listing>"))
			.replace("</listing>", listingTemp.getStringAfter("</listing>"));

	request.setAttribute("prevsect", temp.getString("<prevsect>", "</prevsect>"));
	request.setAttribute("nextsect", temp.getString("<nextsect>", "</nextsect>"));

	// navigbar.jsp reads prevsect and nextsect and leaves its output in the "navigbar" attribute
	// used just below.
	pageContext.include("/page/navigbar.jsp");

	// Points image paths at the theme's folder and drops the section blocks navigbar.jsp has
	// consumed.
	temp.replaceAll("/image/", theme.getPath()+'/')
	    .remove("<prevsect>", "/prevsect>")
	    .remove("<nextsect>", "</nextsect>")
	    .replace("<navigbar>", request.getAttribute("navigbar"));

	// change [currPage] [pageTotal]
	String strTotalPage = (String)request.getAttribute("totalPage");
	// Keeps only the part before any dot: "5.0" becomes "5", and "5" stays "5".
	int idx1 = (strTotalPage.indexOf(".")!=-1 ? strTotalPage.indexOf(".") : strTotalPage.length());
	String tpage = strTotalPage.substring(0, idx1);

	String strCurrPage = (String)request.getAttribute("currPage");
	int idx2 = (strCurrPage.indexOf(".")!=-1 ? strCurrPage.indexOf(".") : strCurrPage.length());
	String cpage = strCurrPage.substring(0, idx2);

	temp.replace("[currPage]", request.getAttribute("currPage"));
	// [pageTotal] shows current over total, e.g. "2/5" from "2.0" and "5.0", while [currPage]
	// keeps the raw value.
	temp.replace("[pageTotal]", cpage+"/"+tpage);
	temp.replace("[total]", escapeHtml(request.getParameter("size")));

	// With a "size" parameter, the three text placeholders take the <page> block's text; without
	// one, that text is removed.
	if(request.getParameter("size") != null) {
		if(temp.contains("<page>")) {
			temp.replace("[currpagetxt]", temp.getString("<page>", "</page>"));
			temp.replace("[pagetotaltxt]", temp.getString("<page>", "</page>"));
			temp.replace("[totalitem]", temp.getString("<page>", "</page>"));
		}
	} else {
		temp.replace(temp.getString("<page>", "</page>"), "");
	}

	// switch page
	Object prev = request.getAttribute("prev");
	// The prev and next links are kept only when those request attributes are set.
	if(prev!=null)
		temp.replace("[prevpage]", prev);
	else
		temp.remove("<prev>", "</prev>");

	Object next = request.getAttribute("next");
	if(next!=null)
		temp.replace("[nextpage]", next);
	else
		temp.remove("<next>", "</next>");

	// scroll up / down
	Object focus = request.getAttribute("focus");
	// Scroll links appear only when a focus attribute is set; "noscroll" also suppresses the down
	// link.
	if(focus!=null){
		if(temp.contains("<scrollup>"))
			temp.replace("<scrollup>", "<a href=" + request.getAttribute("scrollup") + " onfocusLoad>" + focus + "</a>");
		if(temp.contains("<scrolldown>") && request.getAttribute("noscroll")==null)
			temp.replace("<scrolldown>", "<a href=" + request.getAttribute("scrolldown") + " onfocusLoad>" + focus + "</a>");
	}

	// message
	if(temp.contains("<message>"))
		temp.replace("<message>", "</message>", 
			messageTemp.replaceAll("[application]", escapeHtml(aname))
			   .replaceAll("[language]", lang)
			   .replace("[text]", temp.getString("<message>", "</message>")) );

	// add [server]
	if(temp.contains("[server]")){
		// Uses the host name up to the first dot: "box.home.lan" gives "box"; a name with no dot,
		// or one starting with a dot, is used whole.
		String host = InetAddress.getLocalHost().getHostName();
		int ind = host.indexOf('.');
		temp.replace("[server]", ind>0 ? host.substring(0, ind) : host);
	}

	// The setting block stays only on the "dvr" application's page.
	if(temp.contains("<setting>") && !"dvr".equals(aname))
		temp.remove("<setting>", "</setting>");

	if(temp.contains("[channel]"))
		temp.replace("[channel]", escapeHtml(aname));

      out.print(temp);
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
