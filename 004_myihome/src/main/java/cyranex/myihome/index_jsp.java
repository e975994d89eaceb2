/*
 * Handles the home page request by preparing shared application state and then forwarding
 * elsewhere. It looks up or creates the application-scoped Portal, builds this server's own base
 * URL from the local address and port, and reruns portal setup when that URL changes. While the
 * application holds no "channels" attribute, it also stores language, directory, news and OS
 * attributes and points the video and music servers at their files. Every request then sets the
 * theme, the hi-def flag and the media servers' base URL. The forward target depends on the "home"
 * init parameter.
 */
package cyranex.myihome;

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

import cyranex.content.ContentServer;
import cyranex.media.MediaPlayer;
import cyranex.music.MusicServer;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.server.TomcatServer;
import cyranex.photo.PhotoServer;
import cyranex.portal.Portal;
import cyranex.video.VideoServer;

public final class index_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

    static String[] resolutions = {"1280x720"};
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
        javax.servlet.jsp.PageContext _jspx_page_context = null;


        try {
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html");
            // The fourth argument makes "/action/reset.jsp" the error page that
            // handlePageException sends failures to; the session is created and output is buffered
            // in 8192 characters with autoflush on.
            pageContext = _jspxFactory.getPageContext(this, request, response, "/action/reset.jsp", true, 8192, true);
            _jspx_page_context = pageContext;
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("\r\n\r\n\r\n\r\n\r\n");
            Portal inetPortal = null;
            // Locking on the application context stops two first requests from each creating a
            // Portal and storing different ones; later requests find the stored instance.
            synchronized (application) {
                if ((inetPortal = (Portal) _jspx_page_context.getAttribute("portal", PageContext.APPLICATION_SCOPE)) == null) {
                    inetPortal = new Portal();
                    _jspx_page_context.setAttribute("portal", inetPortal, PageContext.APPLICATION_SCOPE);
                }
            }
            out.write("\r\n\r\n");
out.write("\r\n\r\n");

        MediaPlayer player = MediaPlayer.getPlayer(request.getHeader("User-Agent"));
        String apath = application.getRealPath("/");
        String pserver = inetPortal.getServer();
        String localAddr = request.getLocalAddr();
        String server = "http://" + (localAddr.indexOf(':') != -1 ? "[" + localAddr + "]" : localAddr) + ":" + request.getLocalPort();
        String cserver, lang, dir;
        String newsServer;
        String homeIni = application.getInitParameter("home");
        // The portal is set up again whenever the local address or port that received the request
        // differs from the last one it saw. For example, reaching the page through a second network
        // interface triggers setup again.
        if (pserver == null || !pserver.equals(server)) {
            inetPortal.setup(server, request.getContextPath(), apath);
        }
        // This block is repeated on each request for as long as nothing has stored a "channels"
        // attribute, so its settings are re-applied each time.
        if (application.getAttribute("channels") == null) {
            lang = (String)application.getAttribute("language");
            if (lang == null) {
                lang = "english";
            }
            // A missing "language" attribute defaults to english, and that value is stored back
            // below so later requests read it.
            player.setEncoding(inetPortal.getEncoding(lang));
            cserver = application.getInitParameter("contentServer");
            ContentServer.setPath(cserver == null ? server + "/content" : cserver);
            dir = application.getInitParameter("directory");
            newsServer = application.getInitParameter("newsServer");
            application.setAttribute("language", lang);
            application.setAttribute("dirpath", dir == null ? inetPortal.getServerPath() + "/xml" : dir);
            // News falls back to the contentServer init parameter itself, not to the /content
            // default chosen above.
            application.setAttribute("newspath", newsServer == null ? cserver : newsServer);
            // The internet channel lists the directory that the configuration names, else the bookmarks.
            String dirUrl = ConfigLoader.getConfig().getInternetDirectoryURL();
            application.setAttribute("directoryApp", dirUrl == null || dirUrl.length() == 0 ? "bookmark" : "directory");
            application.setAttribute("ismac", inetPortal.getOS().indexOf("mac") != -1);
            application.setAttribute("isunix", inetPortal.getOS().indexOf("linux") != -1);
            VideoServer vserver = VideoServer.getInstance();
            MusicServer mserver = MusicServer.getInstance();
            vserver.setSupportExtensionXML(apath + "xml/video.xml");
            // On a mac the video and music locations come from the user's home directory;
            // otherwise only the music extension list is loaded.
            if (inetPortal.getOS().indexOf("mac") != -1) {
                String home = System.getProperty("user.home");
                vserver.setVideoPath(home + "/Movies");
                mserver.setAudioPath(home + "/Music/iTunes/iTunes Music Library.xml");
            }
            else {
                mserver.setSupportExtensionXML(apath + "xml/music.xml");
            }
        }
        inetPortal.setTheme((String)application.getAttribute("themename"));
        // Hi-def is switched on only when the requesting player's name is s3, and the media
        // servers' base URL is reset from this request every time.
        TomcatServer.setHiDefTV(player.getName().equals("s3"));
        VideoServer.setPath(server);
        MusicServer.setPath(server);
        PhotoServer.setPath(server);

        // A "home" value of dvr sends the request to the dvr application; any other value,
        // including none, goes to the validate action.
        if ("dvr".equals(homeIni)) {
            pageContext.forward("application/dvr/");
        }
        else {
            pageContext.forward("/perform?action=validate&application=");
        }

        } catch (Throwable t) {
            // SkipPageException is ignored; for other failures the buffered output is discarded
            // first so the error page is not mixed with partial content.
            if (!(t instanceof SkipPageException)){
                out = _jspx_out;
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
            }
        } finally {
            // The page context is returned to the factory in every case where the factory was
            // obtained, including after a failure.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
        }
    }
}
