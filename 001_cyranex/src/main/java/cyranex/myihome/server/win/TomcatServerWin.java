/*
 * Runs a Windows desktop host for a media web server: it loads the configuration, prepares folders
 * and message resources, starts HSQLDB and Tomcat, and puts a tray icon with an About / Manage /
 * Exit menu in the system tray. The constructor drives startup, and `restartTomcat` repeats the
 * web part of the same sequence. Video, music and photo folders are published as Tomcat web
 * contexts. Three static maps record each folder's display key and context path, so the matching
 * remove methods can unregister them and the refresh methods can skip folders already added.
 * Shared static state (config, encoding, font, locale) must be set by `initialize` before
 * messages, themes or UI fonts are used. Exit paths stop Tomcat, clean up the tray icon and call
 * `System.exit`.
 */
package cyranex.myihome.server.win;

import com.jeans.trayicon.SwingTrayPopup;
import com.jeans.trayicon.TrayIconPopup;
import com.jeans.trayicon.TrayIconPopupSeparator;
import com.jeans.trayicon.TrayIconPopupSimpleItem;
import com.jeans.trayicon.WindowsTrayIcon;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.MusicServer;
import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.hsql.HSQLDB;
import cyranex.myihome.server.TomcatServer;
import cyranex.myihome.theme.ThemeLoader;
import cyranex.myihome.upnpav.UPnPAVServer;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.myihome.util.WebXML;
import cyranex.myihome.util.WebXMLFactory;
import cyranex.photo.PhotoServer;
import cyranex.portal.Portal;
import cyranex.video.VideoServer;

public class TomcatServerWin extends TomcatServer {
    private static Log log = LogFactory.getLog(TomcatServerWin.class);
    /**
     * Read once when the class loads, so `centerDialog` keeps using this size even if the display
     * changes later.
     */
    private final static Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();;
    /**
     * Starting font for dialogs and Swing defaults; `initialize` replaces it with the face named
     * by the "MyiHome.FontType" resource before `setUIManager` applies it.
     */
    private static Font APP_FONT = new Font("SimHei", 0, 12);

    /**
     * Created and started by the constructor; `shutdownServer` stops it.
     */
    private static UPnP myihomeupnp;

    /**
     * Video conversion timer; it is set only when the video folder exists and the configured
     * interval is above zero, so it may stay null, and `shutdownServer` and `stopDivAutoConvert`
     * check for that.
     */
    private static Div3ConverterTask routine;

    /**
     * Hidden parent frame for every option pane and dialog, and the owner of the window-closing
     * hook that asks before exiting.
     */
    private static JFrame ihomemain = new JFrame();
    private static ExitBox exitbox;

    /**
     * The parsed root web.xml; `setConfiguration` fills it and reads the thumbnail limits and the
     * directory parameter from it.
     */
    private static WebXML rootwebxml;

    private static Locale _locale;

    /**
     * Base name of the executable that `checkProcess` looks for and launches as `partnername +
     * ".exe"`; it is read from the config in the constructor, before any call to `checkProcess`.
     */
    private static String partnername = "";
    /**
     * Set while an ExitBox prompt is showing, so a second Exit click from the tray menu does not
     * open another one; cleared when the user answers No or closes the prompt.
     */
    private static boolean isExitPopup = false;
    /**
     * Defaults used only until `setConfiguration` replaces them with the web.xml context
     * parameters.
     */
    private static int maxThumbWidth = 63;
    private static int maxThumbHeight = 42;

    // Language setting
    public static String ENCODE_TYPE = "gb2312";
    /**
     * Each map links a display key (a folder name or work-folder key) to the Tomcat context path
     * registered for it; the remove methods unregister every value, and the refresh methods treat
     * a present key as already registered.
     */
    public static HashMap photoContextHsmp = new HashMap();
    public static HashMap musicContextHsmp = new HashMap();
    public static HashMap videoContextHsmp = new HashMap();

    /**
     * Loaded at the start of the constructor; every later method reads it without a null check, so
     * nothing else may run before the constructor has loaded it.
     */
    public static Config myiHomeConfig = null;

    // define systray object
    private com.jeans.trayicon.WindowsTrayIcon icon;
    private com.jeans.trayicon.SwingTrayPopup popup;

    /**
     * Guards `initJAWT` so the native JAWT setup runs at most once per instance.
     */
    protected boolean m_JAWTInit;

    /**
     * Startup sequence. A config load failure ends the process. With no arguments, `checkProcess`
     * is also queued on the Swing thread. The argument "STARTAPP" runs only `checkProcess` and
     * starts no server. Any other case does the full start: the order matters, because message
     * resources and the theme (from `initialize`) must exist before titles and icons are read, and
     * Tomcat must be running before contexts are registered or root attributes are set.
     */
    public TomcatServerWin(String[] args) {

        String command = null;

        if (args.length > 0)
            command = args[0];

        try {

            myiHomeConfig = ConfigLoader.getConfig();

        } catch (Exception e) {
            log.fatal("[main(String args[])] ConfigLoader error : ", e);
            System.exit(0);
        }

        partnername = myiHomeConfig.getPartnerName();

        // With no arguments this queued check runs on the event thread in addition to whatever the
        // branch below does, so a plain launch also checks for and, when needed, starts the
        // companion executable.
        if (args.length <= 0) {

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    checkProcess();
                }
            });

        }

        try {
            // Pauses one second before going on; an interrupt is ignored.
            Thread.sleep(1000);
        } catch (Exception e) {
        }

        if (command != null && command.equals("STARTAPP")) {
            checkProcess();
        } else {

            try {
                // Clears any tray state left in the native library before a new icon is set up;
                // failures are ignored because there may be nothing to clean.
                WindowsTrayIcon.cleanUp();
            } catch (Exception e) {
            }

            try {

                initialize();

                try {
                    // Database start failure is only logged, so the web server still starts
                    // without it.
                    HSQLDB.start(myiHomeConfig.getMyiHomeLibrary());

                } catch (Exception e) {
                    if (log.isErrorEnabled())
                        log.error("[setConfiguration()]", e);
                }

                ihomemain.setTitle(getMessage("MyiHome.Title"));

                ihomemain.setIconImage(ThemeLoader.getTheme().getImageIcon("ihome.gif").getImage());
                ihomemain.setResizable(false);
                startTomcat();

                // Receives this instance so the datagram server can call back into it; it starts
                // after Tomcat is up.
                Server datagramserver = new Server(this);
                datagramserver.start();

                // The native tray library must be initialised before `initComponents` creates the
                // WindowsTrayIcon.
                WindowsTrayIcon.initTrayIcon(getMessage("MyiHome.Title"));
                initComponents();

                resetServletContextAttribute();
                // Theme and language are stored lower-cased as root context attributes; for
                // example a configured "Default" theme becomes "default".
                runResetThemeLanguage(myiHomeConfig.getTheme().toLowerCase(), myiHomeConfig
                        .getLanguage().toLowerCase());

                addMyDocContext();
                addMusicContext();
                addVideoContext();
                addPhotoContext();

                // The DVR context is added only when the configuration reports DVR support.
                if (myiHomeConfig.isDVRSupported()) {
                    addDVRContext();
                }

                myihomeupnp = new UPnP();
                myihomeupnp.start();

                // The UPnP AV server is started later on the Swing event thread, after the
                // constructor's own work is queued.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        UPnPAVServer.getInstance().start();
                    }
                });

                File m_videopath = new File(myiHomeConfig.getVideoPath());
                int m_diminterval = myiHomeConfig.getVideoConversionInterval();

                // The converter timer starts only when the video folder exists and the interval is
                // positive; for example an interval of 0 leaves `routine` null.
                if (m_videopath.exists()) {
                    if (m_diminterval > 0) {
                        routine = new Div3ConverterTask();
                        routine.setRemoveAfterConvert(myiHomeConfig.isRemoveVideoAfterConvert());
                        routine.setPath(myiHomeConfig.getVideoPath());
                        routine.setPeriod(m_diminterval);
                        routine.startTimer();
                    }
                }

            } catch (Exception e) {
                // Any failure in the full startup is logged as fatal and ends the process with
                // status 0.
                log.fatal("[main(String args[])]", e);
                System.exit(0);
            }

        }

    }

    /**
     * Wires the hidden main frame's close button to the exit prompt and builds the tray icon with
     * its tooltip, listeners and native popup menu; any failure is logged and leaves the tray
     * without an icon.
     */
    private void initComponents() {

        ihomemain.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                doExit();
            }

            public void windowClosed(java.awt.event.WindowEvent evt) {
            }

            public void windowDeiconified(java.awt.event.WindowEvent evt) {
            }

            public void windowActivated(java.awt.event.WindowEvent evt) {
            }

            public void windowIconified(java.awt.event.WindowEvent evt) {
            }
        });
        String toolstips = "";
        try {

            try {

                // The resource string is turned back into its ISO-8859-1 bytes and decoded again
                // with ENCODE_TYPE, so text stored as raw multi-byte bytes in a Latin-1 string
                // comes out as proper characters; on failure the tooltip stays empty.
                toolstips = new String(getMessage("MyiHomeServer.ToolTips").getBytes("iso-8859-1"),
                        ENCODE_TYPE);

            } catch (Exception e1) {
                if (log.isErrorEnabled())
                    log.error("[initComponents()]", e1);
            }

            // The tray image is 16 by 16 pixels, taken from the current theme, so the theme must
            // already be loaded by `initialize`.
            icon = new WindowsTrayIcon(
                    ThemeLoader.getTheme().getImageIcon("ihome_tray.gif").getImage(), 16, 16);

            icon.setToolTipText(toolstips);
            RestoreListener rl = new RestoreListener(false);
            TestMouseListener ml = new TestMouseListener();

            icon.addActionListener(rl);
            icon.addMouseListener(ml);
            // The tray uses the native-style popup from `makeAWTPopup`; `runResetLanguage` swaps
            // in a new one so the labels follow a language change.
            icon.setPopup(makeAWTPopup());
            icon.setVisible(true);

        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[initComponents()]", e);
        }

    }

    /**
     * Places the window's centre at the screen centre: for a 1024x768 screen and a 300x200 dialog
     * the location is (512-150, 384-100) = (362, 284).
     */
    public static void centerDialog(Window dialog) {
        Dimension labelSize = dialog.getSize();
        dialog.setLocation(screenSize.width / 2 - labelSize.width / 2, screenSize.height / 2
                - labelSize.height / 2);
    }

    /**
     * Opens the companion application on a double press of the left button.
     */
    public class TestMouseListener extends MouseAdapter {

        public void mousePressed(MouseEvent event) {

            // 16 is the value of `InputEvent.BUTTON1_MASK`, so only the left button with a click
            // count of 2 calls `startApp`.
            if ((event.getModifiers() & 16) != 0 && event.getClickCount() == 2)
                startApp();
        }

    }

    /**
     * Builds a Swing version of the same three-item tray menu; any previous popup is emptied and
     * replaced by a new one, and the new one is attached to the current tray icon.
     */
    public void makePopup() {
        JMenuItem mnuItem;

        String aboutlbl = "About";
        String exitlbl = "Exit";
        String managelbl = "Manage Media Files...";

        if (popup == null)
            popup = new SwingTrayPopup();
        else {
            popup.removeAll();

            popup = null;
            popup = new SwingTrayPopup();

        }

        try {
            // Labels go through the same ISO-8859-1 to ENCODE_TYPE re-decoding; if one conversion
            // throws, labels converted earlier keep their new text and the rest keep their English
            // defaults.
            aboutlbl = new String(getMessage("About.Title").getBytes("iso-8859-1"), ENCODE_TYPE);
            exitlbl = new String(getMessage("FileMenu.exit_label").getBytes("iso-8859-1"),
                    ENCODE_TYPE);
            managelbl = new String(getMessage("PrefButton.Manage").getBytes("iso-8859-1"),
                    ENCODE_TYPE);

        } catch (Exception e1) {
            if (log.isErrorEnabled())
                log.error("[makePopup()]", e1);
        }

        mnuItem = new JMenuItem(aboutlbl);
        mnuItem.addActionListener(new AboutListener());
        mnuItem.setMnemonic(KeyEvent.VK_A);
        popup.add(mnuItem);

        popup.addSeparator();

        mnuItem = new JMenuItem(managelbl);
        mnuItem.addActionListener(new OpenAppListener());
        mnuItem.setMnemonic(KeyEvent.VK_M);
        mnuItem.setSelected(true);
        popup.add(mnuItem);

        popup.addSeparator();

        mnuItem = new JMenuItem(exitlbl);
        mnuItem.addActionListener(new ExitListener());
        mnuItem.setMnemonic(KeyEvent.VK_X);
        popup.add(mnuItem);

        popup.setTrayIcon(icon);

    }

    /**
     * Returns a native tray menu: About, separator, Manage Media Files, separator, Exit. For
     * example, if only the exit label conversion throws, About is shown converted while Manage and
     * Exit stay in English, because the manage label is converted after the exit label.
     */
    public TrayIconPopup makeAWTPopup() {

        String aboutlbl = "About";
        String exitlbl = "Exit";
        String managelbl = "Manage Media Files...";

        try {
            aboutlbl = new String(getMessage("About.Title").getBytes("iso-8859-1"), ENCODE_TYPE);
            exitlbl = new String(getMessage("FileMenu.exit_label").getBytes("iso-8859-1"),
                    ENCODE_TYPE);
            managelbl = new String(getMessage("PrefButton.Manage").getBytes("iso-8859-1"),
                    ENCODE_TYPE);

        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[makePopup()]", e);
        }

        TrayIconPopup popup = new TrayIconPopup();
        TrayIconPopupSimpleItem mi;

        mi = new TrayIconPopupSimpleItem(aboutlbl);
        mi.addActionListener(new AboutListener());

        popup.addMenuItem(mi);

        popup.addMenuItem(new TrayIconPopupSeparator());

        mi = new TrayIconPopupSimpleItem(managelbl);
        mi.addActionListener(new OpenAppListener());

        popup.addMenuItem(mi);

        popup.addMenuItem(new TrayIconPopupSeparator());

        mi = new TrayIconPopupSimpleItem(exitlbl);
        mi.addActionListener(new ExitListener());

        popup.addMenuItem(mi);

        return popup;

    }

    /**
     * The tray double-click and the Manage menu item both come here, so both use the same process
     * check.
     */
    private void startApp() {
        checkProcess();
    }

    public void initJAWT() {
        if (!m_JAWTInit) {
            WindowsTrayIcon.initJAWT();
            m_JAWTInit = true;
        }
    }

    // Show / Hide main window

    public void doHide(boolean ask_on_hide) {
        boolean visible = true;

        if (icon.isVisible())
            visible = false;

        ihomemain.setVisible(visible);

        if (visible && ask_on_hide)
            doExit();

    }

    // Exit menu clicked

    public void doExit() {

        Object[] options = {"Yes", "No"};

        String title = "Exit";
        String message = "Are you sure you want to quit myiHome Server now?";
        try {
            title = new String(getMessage("FileMenu.exit_label").getBytes("iso-8859-1"),
                    ENCODE_TYPE);
            message = new String(getMessage("Msg.ConfirmExitServer").getBytes("iso-8859-1"),
                    ENCODE_TYPE);
        } catch (Exception e1) {
        }

        // The option pane font is set just before the dialog so it uses the current APP_FONT even
        // if `setUIManager` has not run.
        UIManager.put("OptionPane.font", APP_FONT);
        switch (JOptionPane.showOptionDialog(ihomemain, message, title, JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[1])) {

            case JOptionPane.YES_OPTION:

                try {
                    // A Tomcat stop failure is ignored here because the process exits right after.
                    tomcat.stopTomcat();
                } catch (Exception e) {
                }

                Runtime rt = Runtime.getRuntime();
                try {

                    Process prives = rt.exec("procview " + partnername + ".exe");
                    InputStream stdin = prives.getInputStream();
                    BufferedReader resin =
                            new BufferedReader(new InputStreamReader(stdin));

                    String line = "";
                    int maxline = 0;
                    // At most three lines are read: the first two are logged at debug level, and
                    // the third ends the loop.
                    while ((line = resin.readLine()) != null) {

                        if (maxline < 2) {
                            if (log.isDebugEnabled()) {
                                log.debug("[doExit()] " + line);
                            }
                        } else
                            break;

                        maxline++;
                    }

                } catch (Exception e) {
                    if (log.isErrorEnabled())
                        log.error("[doExit()]", e);
                }

                WindowsTrayIcon.cleanUp();
                System.exit(0);

            case JOptionPane.NO_OPTION:
                break;

        }

    }

    /**
     * Stops all services in order: Tomcat, then UPnP and the converter timer, then HSQLDB, then
     * the tray. Each stage has its own try, so a failure in one stage does not skip the later
     * ones; within the second stage, though, a UPnP stop failure skips the timer stop. The process
     * always exits at the end.
     */
    public void shutdownServer() {

        try {
            tomcat.stopTomcat();

        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[shutdownServer()]", e);
        }

        try {
            myihomeupnp.stop();

            if (routine != null)
                routine.stopTimer();

        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[shutdownServer()]", e);
        }

        try {
            HSQLDB.shutdown();

        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[shutdownServer()]", e);
        }

        WindowsTrayIcon.cleanUp();
        System.exit(0);

    }

    /**
     * Looks a key up in the message resources that `initialize` created for the configured locale,
     * so labels follow the locale chosen at the last `initialize` call.
     */
    public static String getMessage(String key) {
        return MessageResourcesFactory.getMessageResources().getMessage(key);
    }

    /**
     * Opens the ExitBox prompt from the tray menu unless one is already showing.
     */
    private class ExitListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            if (!isExitPopup) {
                exitbox = new ExitBox(ihomemain);
                // The ExitBox constructor has already run its prompt by this point, so centering
                // happens only after the user answers No or closes the pane.
                centerDialog(exitbox);
            }
        }

    }

    /**
     * A modal dialog whose constructor runs the exit prompt right away; on Yes the process ends,
     * and otherwise the dialog is disposed and the guard flag is cleared.
     */
    class ExitBox extends JDialog {

        public ExitBox(JFrame parent) {
            super(parent, "Exit", true);

            showexit();

        }

        /**
         * Behaves like `doExit`, except that it keeps `isExitPopup` up to date and disposes this
         * dialog on No or on close (the default case).
         */
        public void showexit() {

            isExitPopup = true;

            Object[] options = {"Yes", "No"};

            String title = "Exit";
            String message = "Are you sure you want to quit myiHome Server now?";
            try {
                title = new String(getMessage("FileMenu.exit_label").getBytes("iso-8859-1"),
                        ENCODE_TYPE);
                message = new String(getMessage("Msg.ConfirmExitServer").getBytes("iso-8859-1"),
                        ENCODE_TYPE);
            } catch (Exception e) {
            }

            UIManager.put("OptionPane.font", APP_FONT);
            switch (JOptionPane.showOptionDialog(ihomemain, message, title,
                    JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
                    options[1])) {

                case JOptionPane.YES_OPTION:

                    try {
                        tomcat.stopTomcat();
                    } catch (Exception e) {
                    }

                    Runtime rt = Runtime.getRuntime();

                    try {

                        Process prives = rt.exec("procview " + partnername + ".exe");

                        InputStream stdin = prives.getInputStream();
                        BufferedReader resin =
                                new BufferedReader(new InputStreamReader(stdin));

                        String line = "";
                        int maxline = 0;
                        // Logs at most the first two lines of output at debug level, then stops
                        // reading.
                        while ((line = resin.readLine()) != null) {

                            if (maxline < 2) {
                                if (log.isDebugEnabled())
                                    log.debug("[ExitBox.showexit()]" + line);
                            } else
                                break;

                            maxline++;
                        }

                    } catch (Exception e) {
                        if (log.isErrorEnabled())
                            log.error("[ExitBox.showexit()]", e);
                    }

                    WindowsTrayIcon.cleanUp();
                    System.exit(0);

                case JOptionPane.NO_OPTION:
                    isExitPopup = false;
                    dispose();
                    break;

                default:
                    isExitPopup = false;
                    dispose();

            }

        }

    }

    /**
     * Shows the About box; the "About.Text" resource is a MessageFormat pattern whose `{0}` is
     * filled with the config version, and a failure at any step leaves the English "About" text.
     */
    private class AboutListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {

            String about = "About";
            String aboutTitle = "About";

            try {
                about =
                        new String(getMessage("About.Text").getBytes("iso-8859-1"), ENCODE_TYPE);
                aboutTitle =
                        new String(getMessage("About.Title").getBytes("iso-8859-1"), ENCODE_TYPE);
                // The config is loaded again here for the version instead of using
                // `myiHomeConfig`.
                about = MessageFormat.format(about, ConfigLoader.getConfig().getVersion());

            } catch (Exception e) {
                if (log.isErrorEnabled())
                    log.error("[actionPerformed]", e);
            }

            JOptionPane.showMessageDialog(ihomemain, about, aboutTitle,
                    JOptionPane.INFORMATION_MESSAGE, ThemeLoader.getTheme().getImageIcon(
                            "ihome48.png"));

        }

    }

    /**
     * Registered as the tray icon's action listener; it keeps only the `from_menu` flag it was
     * built with.
     */
    private class RestoreListener implements ActionListener {

        protected boolean from_menu;

        public RestoreListener(boolean from_menu) {
            this.from_menu = from_menu;
        }

        public void actionPerformed(ActionEvent ae) {
        }
    }

    /**
     * Menu action for "Manage Media Files...", handled the same way as a tray double-click.
     */
    private class OpenAppListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            startApp();
        }

    }

    /**
     * Creates the media folders, clears the photo export folder and reads the thumbnail limits
     * from the root web.xml into the configuration.
     */
    public boolean setConfiguration() {

        try {
            String installpath = myiHomeConfig.getInstallPath();
            myiHomeConfig.getMediaHomePath();
            String mcextxml = myiHomeConfig.getAudioExtPath();
            String languagexml = myiHomeConfig.getLanguageXml();
            String videoPath = myiHomeConfig.getVideoPath();
            String audioPath = myiHomeConfig.getAudioPath();
            String photoPath = myiHomeConfig.getPhotoPath();
            String exportPath = myiHomeConfig.getPhotoExportPath();
            String thumbPath = myiHomeConfig.getPhotoThumbPath();

            // These three values are required; without any one of them the user sees the
            // "Msg.IhomeError5" message and the process exits.
            if (installpath == null || mcextxml == null || languagexml == null) {
                JOptionPane.showMessageDialog(ihomemain, getMessage("Msg.IhomeError5"),
                        "System error", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }

            File tempvideopath = null;
            tempvideopath = new File(videoPath);

            // A missing media folder is created with its parents; if creation fails it is only
            // logged at debug level and startup goes on.
            if (!tempvideopath.exists()) {
                if (!tempvideopath.mkdirs()) {
                    if (log.isDebugEnabled()) {
                        log
                                .debug("[setConfiguration()] Create Directory videopath : "
                                        + videoPath + " failed");
                    }
                }

            }

            File tempaudiopath = null;
            tempaudiopath = new File(audioPath);

            if (!tempaudiopath.exists()) {
                if (!tempaudiopath.mkdirs()) {
                    if (log.isDebugEnabled()) {
                        log
                                .debug("[setConfiguration()] Create Directory audiopath : " + audioPath
                                        + " failed");
                    }
                }
            }

            File tempphotopath = null;
            tempphotopath = new File(photoPath);

            if (!tempphotopath.exists()) {
                if (!tempphotopath.mkdirs()) {
                    if (log.isDebugEnabled()) {
                        log
                                .debug("[setConfiguration()] Create Directory photopath : "
                                        + photoPath + " failed");
                    }
                }
            }

            File tempexportpath = null;
            tempexportpath = new File(exportPath);

            if (!tempexportpath.exists()) {
                if (!tempexportpath.mkdirs()) {
                    if (log.isDebugEnabled()) {
                        log
                                .debug("[setConfiguration()] Create Directory exportpath : "
                                        + exportPath + " failed");
                    }
                }
            } else {

                // delete export folder files

                File[] allfiles = tempexportpath.listFiles();

                // Only plain files directly inside the export folder are deleted; subfolders and
                // their contents stay, and a null listing (not a readable directory) is skipped.
                if (allfiles != null) {
                    for (int fidx = 0; fidx < allfiles.length; fidx++) {
                        if (allfiles[fidx].isFile()) {
                            allfiles[fidx].delete();
                        }
                    }
                }

            }

            File tempthumbpath = null;
            tempthumbpath = new File(thumbPath);

            if (!tempthumbpath.exists()) {
                if (!tempthumbpath.mkdirs()) {
                    if (log.isDebugEnabled()) {
                        log
                                .debug("[setConfiguration()] Create Directory thumbpath : "
                                        + thumbPath + " failed");
                    }
                }
            }

            // The root web.xml path is built as installpath/webapps/ROOT/WEB-INF/web.xml with the
            // platform separator; theme and language are passed along with it.
            WebXMLFactory.createWebXML(installpath + File.separator + "webapps" + File.separator
                    + "ROOT" + File.separator + "WEB-INF" + File.separator + "web.xml",
                    myiHomeConfig.getTheme(), myiHomeConfig.getLanguage());

            rootwebxml = WebXMLFactory.getWebXML();

            // Both limits must be present as integers; a missing or non-numeric parameter makes
            // parseInt throw, and the method returns false after logging.
            maxThumbWidth = Integer.parseInt(rootwebxml.getContextParam("maxthumbwidth"));
            maxThumbHeight = Integer.parseInt(rootwebxml.getContextParam("maxthumbheight"));

            myiHomeConfig.setMaxThumbWidth(maxThumbWidth);
            myiHomeConfig.setMaxThumbHeight(maxThumbHeight);
            // the install's internet directory server, as on Mac; none without the param
            String directory = rootwebxml.getContextParam("directory");
            // For a parameter value X the stored URL becomes "X/internet/directory.xml"; with no
            // parameter null is passed on.
            myiHomeConfig.updateInternetDirectoryURL(directory == null ? null : directory + "/internet/directory.xml");

        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[setConfiguration()]", e);
            return false;
        }

        try {

            File serverdestfile = new File(myiHomeConfig.getPhotoDestPath() + File.separator
                    + "thumb.obj");

            // when thumb.obj exists, clear out the thumb folder
            if (serverdestfile.exists()) {

                File thumbobj = new File(myiHomeConfig.getPhotoDestPath() + File.separator
                        + "thumb");
                File[] allthumbf = thumbobj.listFiles();
                // Deletes each entry of the thumb folder and then the folder itself; a subfolder
                // that is not empty is not removed by `File.delete`, and any exception (such as a
                // null listing) is ignored.
                for (int fx = 0; fx < allthumbf.length; fx++) {
                    allthumbf[fx].delete();
                }
                thumbobj.delete();
            }

        } catch (Exception ignore) {
        }
        // True whenever the main configuration block finished, whatever happened in the thumb
        // cleanup.
        return true;
    }

    /**
     * Start the Tomcat server.
     */
    public boolean startTomcat() {
        // The install path must be set before starting so Tomcat runs from the configured install;
        // a start failure ends the process, so the method only returns true.
        tomcat.setPath(myiHomeConfig.getInstallPath());

        try {
            // start the Tomcat server
            tomcat.startTomcat();
        } catch (Exception e) {
            if (log.isFatalEnabled())
                log.fatal("[startTomcat()]", e);
            System.exit(0);
        }

        return true;
    }

    /**
     * Publishes the main video folder at "/video", then each configured video work folder at
     * "/video" plus the number after the last underscore of its key. Keys starting with
     * "<extra-wf>" are always tried, and the others only when video work folders are enabled. A
     * folder is registered and recorded only if it is an existing directory, and errors are logged
     * per folder so one bad entry does not stop the rest.
     */
    public void addVideoContext() {

        String videoPath = myiHomeConfig.getVideoPath();

        File dFile = new File(videoPath);

        FileSystemView fsv = FileSystemView.getFileSystemView();

        try {

            tomcat.registerWAR("/video", videoPath);

            // Paths longer than three characters are keyed by their last segment, separator
            // included, for example "C:\Media\Video" becomes "\Video"; a short root such as "D:\"
            // uses the system display name of the drive instead.
            if (videoPath.length() > 3) {
                videoPath = videoPath.substring(videoPath.lastIndexOf(File.separator));
            } else if (dFile.isDirectory()) {
                videoPath = fsv.getSystemDisplayName(dFile);
            }
            // The display key is recorded only after `registerWAR` succeeds, so a failed
            // registration leaves no entry for the remove method.
            videoContextHsmp.put(videoPath, "/video");

        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[addVideoContext()]", e);
        }

        // add all video series

        HashMap m_videoworkfolder = myiHomeConfig.getVideoWFPath();
        int m_videoWFCount = 0;

        Set s = m_videoworkfolder.keySet();
        Iterator it = s.iterator();
        while (it.hasNext()) {

            try {

                String m_contextworkFolderkey = (String) it.next();
                String m_contextworkFolderPath = (String) m_videoworkfolder
                        .get(m_contextworkFolderkey);
                int m_contextworkFolderCount = 0;

                String tempkey = m_contextworkFolderkey;

                // The number after the last "_" picks the context path: the key "<extra-wf>_3"
                // maps to "/video3". A key with no underscore parses the whole key and throws, so
                // that entry is logged and skipped.
                m_contextworkFolderCount =
                        Integer.parseInt(m_contextworkFolderkey.substring(m_contextworkFolderkey
                                .lastIndexOf("_") + 1));
                m_contextworkFolderkey = "/video" + m_contextworkFolderCount;

                if (tempkey.startsWith("<extra-wf>")) {

                    // Extra work folder paths are only re-decoded from ISO-8859-1 bytes with
                    // ENCODE_TYPE.
                    String modifypath =
                            new String(m_contextworkFolderPath.getBytes("iso-8859-1"),
                                    ENCODE_TYPE);

                    File workfolder = new File(modifypath);

                    if (workfolder.isDirectory()) {

                        tomcat.registerWAR(m_contextworkFolderkey, modifypath);

                        videoContextHsmp.put(tempkey, m_contextworkFolderkey);
                    }

                } else {

                    if (myiHomeConfig.getVideoWFEnabled()) {

                        // Other work folder paths are re-decoded with `encodeString` and then
                        // URL-decoded with UTF-16 for the %xx escapes; URLDecoder also turns each
                        // "+" into a space.
                        String modifypath =
                                URLDecoder.decode(encodeString(m_contextworkFolderPath), "UTF-16");

                        File workfolder = new File(modifypath);

                        if (workfolder.isDirectory()) {
                            tomcat.registerWAR(m_contextworkFolderkey, modifypath);

                            videoContextHsmp.put(tempkey, m_contextworkFolderkey);
                        }

                    }

                }

            } catch (Exception e) {
                if (log.isErrorEnabled())
                    log.error("[addVideoContext()]", e);
            }

            m_videoWFCount++;
        }
    }

    /**
     * Returns the shared static map itself, so callers see and can change the live registration
     * state.
     */
    public HashMap getVideoContext() {
        return videoContextHsmp;
    }

    /**
     * Unregisters every recorded video context and empties the map; a failure on one context is
     * printed and the loop goes on to the next.
     */
    public void removeVideoContext() {

        try {

            Set s = videoContextHsmp.keySet();
            Iterator it = s.iterator();
            while (it.hasNext()) {

                try {
                    String key = (String) it.next();
                    String value = (String) videoContextHsmp.get(key);

                    tomcat.unregisterWAR(value);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            videoContextHsmp.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds video work folders that have appeared since the last registration, using the same
     * key-to-path and decoding rules as `addVideoContext`. Unlike there, nothing runs unless video
     * work folders are enabled, extra work folders included. Entries already in the map are left
     * alone, so calling this repeatedly does not register anything twice.
     */
    public void refreshVideoWF() {

        // add all video series

        if (myiHomeConfig.getVideoWFEnabled()) {
            HashMap m_videoworkfolder = myiHomeConfig.getVideoWFPath();

            Set s = m_videoworkfolder.keySet();
            Iterator it = s.iterator();
            while (it.hasNext()) {
                try {

                    String m_contextworkFolderkey = (String) it.next();
                    String m_contextworkFolderPath = (String) m_videoworkfolder
                            .get(m_contextworkFolderkey);
                    int m_contextworkFolderCount = 0;

                    String tempkey = m_contextworkFolderkey;

                    m_contextworkFolderCount =
                            Integer.parseInt(m_contextworkFolderkey
                                    .substring(m_contextworkFolderkey.lastIndexOf("_") + 1));
                    m_contextworkFolderkey = "/video" + m_contextworkFolderCount;

                    if (tempkey.startsWith("<extra-wf>"))
                    {

                        m_contextworkFolderPath =
                                new String(m_contextworkFolderPath.getBytes("iso-8859-1"),
                                        ENCODE_TYPE);
                    }

                    else {

                        m_contextworkFolderPath =
                                URLDecoder.decode(encodeString(m_contextworkFolderPath),
                                        "UTF-16");
                    }

                    File workfolder = new File(m_contextworkFolderPath);

                    // register only folders that are not registered yet
                    if (videoContextHsmp.get(tempkey) == null) {

                        if (workfolder.isDirectory()) {

                            tomcat.registerWAR(m_contextworkFolderkey, m_contextworkFolderPath);

                            videoContextHsmp.put(tempkey, m_contextworkFolderkey);

                        }

                    }

                } catch (Exception e) {
                    if (log.isErrorEnabled())
                        log.error("[refreshVideoWF()]", e);
                }

            }
        }
    }

    /**
     * Mirrors `addVideoContext` for audio: the main folder goes to "/music" and work folders to
     * "/music" plus their key number (for example a key ending in "_2" gives "/music2"), with the
     * same extra/regular decoding split and the music enabled flag.
     */
    public void addMusicContext() {

        String audioPath = myiHomeConfig.getAudioPath();

        File dFile = new File(audioPath);

        FileSystemView fsv = FileSystemView.getFileSystemView();

        try {

            tomcat.registerWAR("/music", audioPath);

            // Same display-key rule as for video: the last path segment with its separator, or the
            // drive's display name for a root of three characters or fewer.
            if (audioPath.length() > 3) {
                audioPath = audioPath.substring(audioPath.lastIndexOf(File.separator));
            } else if (dFile.isDirectory()) {
                audioPath = fsv.getSystemDisplayName(dFile);
            }
            musicContextHsmp.put(audioPath, "/music");

        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[addMusicContext()]", e);
        }

        HashMap m_musicworkfolder = myiHomeConfig.getMusicWFPath();
        int m_musicWFCount = 0;

        Set s = m_musicworkfolder.keySet();
        Iterator it = s.iterator();
        while (it.hasNext()) {

            try {

                String m_contextworkFolderkey = (String) it.next();
                String m_contextworkFolderPath = (String) m_musicworkfolder
                        .get(m_contextworkFolderkey);
                int m_contextworkFolderCount = 0;

                String tempkey = m_contextworkFolderkey;

                m_contextworkFolderCount =
                        Integer.parseInt(m_contextworkFolderkey.substring(m_contextworkFolderkey
                                .lastIndexOf("_") + 1));
                m_contextworkFolderkey = "/music" + m_contextworkFolderCount;

                if (tempkey.startsWith("<extra-wf>")) {

                    String modifypath =
                            new String(m_contextworkFolderPath.getBytes("iso-8859-1"),
                                    ENCODE_TYPE);

                    File workfolder = new File(modifypath);
                    if (workfolder.isDirectory()) {
                        tomcat.registerWAR(m_contextworkFolderkey, modifypath);

                        musicContextHsmp.put(tempkey, m_contextworkFolderkey);
                    }
                } else {

                    if (myiHomeConfig.getMusicWFEnabled()) {

                        String modifypath =
                                URLDecoder.decode(encodeString(m_contextworkFolderPath), "UTF-16");

                        File workfolder = new File(modifypath);
                        if (workfolder.isDirectory()) {
                            tomcat.registerWAR(m_contextworkFolderkey, modifypath);

                            musicContextHsmp.put(tempkey, m_contextworkFolderkey);
                        }

                    }

                }

            } catch (Exception e) {
                if (log.isErrorEnabled())
                    log.error("[addMusicContext()]", e);
            }

            m_musicWFCount++;
        }
    }

    public HashMap getMusicContext() {
        return musicContextHsmp;
    }

    /**
     * Unregisters every recorded music context and clears the map, going on past a failure for any
     * single entry.
     */
    public void removeMusicContext() {
        try {

            Set s = musicContextHsmp.keySet();
            Iterator it = s.iterator();
            while (it.hasNext()) {

                try {
                    String key = (String) it.next();
                    String value = (String) musicContextHsmp.get(key);

                    tomcat.unregisterWAR(value);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            musicContextHsmp.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers the media home folder at "/mydoc" after the same ISO-8859-1 and UTF-16 URL
     * decoding, and only if it is a directory. It is not recorded in any of the three maps, so
     * none of the remove methods unregister it.
     */
    public void addMyDocContext() {

        String availablerootlinks = myiHomeConfig.getMediaHomePath();

        try {

            String modifypath = URLDecoder.decode(encodeString(availablerootlinks), "UTF-16");

            File workfolder = new File(modifypath);

            if (workfolder.isDirectory()) {
                tomcat.registerWAR("/mydoc", modifypath);
            }

        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[addMyDocContext()]", e);
        }

    }

    /**
     * Registers any music work folder not yet in `musicContextHsmp`, and only when music work
     * folders are enabled; existing entries are skipped, so repeated calls are harmless.
     */
    public void refreshMusicWF() {

        // add all music series

        if (myiHomeConfig.getMusicWFEnabled()) {

            HashMap m_musicworkfolder = myiHomeConfig.getMusicWFPath();
            int m_musicWFCount = 0;

            Set s = m_musicworkfolder.keySet();
            Iterator it = s.iterator();
            while (it.hasNext()) {

                try {

                    String m_contextworkFolderkey = (String) it.next();
                    String m_contextworkFolderPath = (String) m_musicworkfolder
                            .get(m_contextworkFolderkey);
                    int m_contextworkFolderCount = 0;

                    String tempkey = m_contextworkFolderkey;

                    m_contextworkFolderCount =
                            Integer.parseInt(m_contextworkFolderkey.substring(m_contextworkFolderkey
                                    .lastIndexOf("_") + 1));
                    m_contextworkFolderkey = "/music" + m_contextworkFolderCount;

                    if (tempkey.startsWith("<extra-wf>"))
                    {

                        m_contextworkFolderPath =
                                new String(m_contextworkFolderPath.getBytes("iso-8859-1"),
                                        ENCODE_TYPE);
                    }

                    else {

                        m_contextworkFolderPath =
                                URLDecoder.decode(encodeString(m_contextworkFolderPath), "UTF-16");
                    }

                    File workfolder = new File(m_contextworkFolderPath);

                    // register only folders that are not registered yet
                    if (musicContextHsmp.get(tempkey) == null) {

                        if (workfolder.isDirectory()) {

                            tomcat.registerWAR(m_contextworkFolderkey, m_contextworkFolderPath);

                            musicContextHsmp.put(tempkey, m_contextworkFolderkey);

                        }

                    }

                } catch (Exception e) {
                    if (log.isErrorEnabled())
                        log.error("[refreshMusicWF()]", e);
                }

                m_musicWFCount++;

            }
        }
    }

    /**
     * Registers two photo contexts, each in its own try so one failure does not block the other:
     * "/photo" serves the library path and "/myphoto" the photo folder, recorded under the keys
     * "photo" and "myphoto".
     */
    public void addPhotoContext() {

        try {

            tomcat.registerWAR("/photo", myiHomeConfig.getMyiHomeLibrary());

            photoContextHsmp.put("photo", "/photo");

        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[addPhotoContext()]", e);
        }

        try {

            tomcat.registerWAR("/myphoto", myiHomeConfig.getPhotoPath());
            photoContextHsmp.put("myphoto", "/myphoto");

        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[addPhotoContext()]", e);
        }

    }

    public HashMap getPhotoContext() {
        return photoContextHsmp;
    }

    /**
     * Unregisters both photo contexts and clears the map, logging and skipping any single failure.
     */
    public void removePhotoContext() {
        try {

            Set s = photoContextHsmp.keySet();
            Iterator it = s.iterator();
            while (it.hasNext()) {

                try {
                    String key = (String) it.next();
                    String value = (String) photoContextHsmp.get(key);

                    tomcat.unregisterWAR(value);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            photoContextHsmp.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Serves the configured DVR folder at "/dvr"; it is not recorded in a map, so no remove method
     * unregisters it.
     */
    public void addDVRContext() {

        try {

            tomcat.registerWAR("/dvr", myiHomeConfig.getDvrPath());

        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[addDVRContext()]", e);
        }

    }

    // language encoding coverter

    private String encodeString(String string) {
        String modifypath = string;

        try {
            modifypath = new String(string.getBytes("iso-8859-1"), ENCODE_TYPE);
        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[encodeString(String string)]", e);
        }
        return modifypath;
    }

    /**
     * Returns false only when Tomcat's stop throws; the error is logged.
     */
    public boolean stopTomcat() {

        try {
            tomcat.stopTomcat();

        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[stopTomcat()]", e);

            return false;
        }

        return true;
    }

    /**
     * Rebuilds the web side in the same order as startup: stop, `initialize` (which also clears
     * the photo export folder again), start, servlet attributes, theme and language, then every
     * context. UPnP, HSQLDB, the tray and the converter timer are left running as they are. The
     * stop result is ignored, and only an exception thrown here returns false.
     */
    public boolean restartTomcat() {
        // stop the Tomcat server

        if (log.isInfoEnabled())
            log.info("RestartTomcat");

        try {
            stopTomcat();

            initialize();

            startTomcat();
            resetServletContextAttribute();

            runResetThemeLanguage(myiHomeConfig.getTheme().toLowerCase(), myiHomeConfig.getLanguage()
                    .toLowerCase());

            // The context maps are not cleared first, so re-registration overwrites entries under
            // the same keys.
            addMyDocContext();

            addMusicContext();
            addVideoContext();
            addPhotoContext();

            if (myiHomeConfig.isDVRSupported())
                addDVRContext();

        } catch (Exception e) {
            log.fatal("[restartTomcat()]", e);
            return false;
        }
        return true;
    }

    /**
     * Sets the shared locale-dependent state in a fixed order: message resources for the config
     * locale, ENCODE_TYPE from the "Encode.Type" resource (also pushed into the config), the app
     * font, folder and web.xml setup, the theme, and finally the Swing defaults. `setUIManager`
     * must come last because it reads the new APP_FONT.
     */
    public void initialize() {

        _locale = myiHomeConfig.getLocale();

        MessageResourcesFactory.createResources(_locale);
        // From here on every ISO-8859-1 re-decoding in this class uses this resource value instead
        // of the "gb2312" default.
        ENCODE_TYPE = getMessage("Encode.Type");
        myiHomeConfig.setEncodeType(ENCODE_TYPE);
        String homecssFontSize = "11";

        String welFontSize = getMessage("MyiHome.WelFontSizeS");
        String homecssFont = "PMingLiu";

        if (welFontSize.length() > 5) {
            homecssFontSize = "11";
        }

        try {
            // If the font lookup throws, the "PMingLiu" default stays.
            homecssFont = getMessage("MyiHome.FontType");

        } catch (Exception ignore) {
        }

        APP_FONT = new Font(homecssFont, 0, 12);

        // Its boolean result is not checked; a false result still lets the theme load and UI setup
        // go on.
        setConfiguration();

        // get theme

        try {
            // If the configured theme fails to load, the default theme is tried; if that also
            // fails, both theme names are logged and startup goes on.
            ThemeLoader.load(myiHomeConfig.getTheme(), _locale);
        } catch (Exception e) {
            log.info("theme = " + myiHomeConfig.getTheme());

            try {
                ThemeLoader.load(myiHomeConfig.getDefaultTheme(), _locale);
            } catch (Exception e1) {
                log.fatal("[initialize()]", e1);
                log.info("default theme = " + myiHomeConfig.getDefaultTheme());
            }
        }

        setUIManager();

    }

    /**
     * Publishes theme and language on the root context (language also as a session attribute) and
     * puts in fresh empty home and template caches, so pages built under the old theme or language
     * are not reused.
     */
    public void runResetThemeLanguage(String theme, String language) {

        tomcat.setRootContextAttribute("themename", theme);
        tomcat.setRootContextSessionAttribute("language", language);
        tomcat.setRootContextAttribute("language", language);

        tomcat.setRootContextAttribute("homeCache", new HashMap());
        tomcat.setRootContextAttribute("templateCache", new HashMap());

    }

    /**
     * Rebuilds the tray menu from the current message resources, then updates the language
     * attributes and replaces both caches with empty maps.
     */
    public void runResetLanguage(String language) {

        icon.setPopup(makeAWTPopup());

        tomcat.setRootContextSessionAttribute("language", language);
        tomcat.setRootContextAttribute("language", language);

        tomcat.setRootContextAttribute("homeCache", new HashMap());
        tomcat.setRootContextAttribute("templateCache", new HashMap());

    }

    /**
     * Sets the new theme name and removes the "themeloaded" marker. When a Portal is stored on the
     * root context, the theme object it returns for this name is also stored under "theme";
     * otherwise only the name changes.
     */
    public void runResetTheme(String theme) {

        tomcat.setRootContextAttribute("themename", theme);

        tomcat.removeRootContextAttribute("themeloaded");

        if (tomcat.getRootContextAttribute("portal") == null) {
            tomcat.setRootContextAttribute("themename", theme);
        } else {
            Portal portal = (Portal) tomcat.getRootContextAttribute("portal");
            tomcat.setRootContextAttribute("theme", portal.getTheme(theme));
            tomcat.setRootContextAttribute("themename", theme);

        }

    }

    /**
     * Starts a new conversion timer for the configured video folder with the configured period and
     * remove-after-convert setting, and only when the folder exists and the interval is positive;
     * the new task replaces whatever `routine` held.
     */
    public void runDivAutoConvert() {

        int m_diminterval = myiHomeConfig.getVideoConversionInterval();
        String m_videopathstr = myiHomeConfig.getVideoPath();
        File m_videopath = new File(m_videopathstr);

        if (m_videopath.exists()) {
            if (m_diminterval > 0) {
                routine = new Div3ConverterTask();
                routine.setRemoveAfterConvert(myiHomeConfig.isRemoveVideoAfterConvert());
                routine.setPath(m_videopathstr);
                routine.setPeriod(m_diminterval);
                routine.startTimer();
            }

        }
    }

    /**
     * Stops the current conversion timer if one was ever created.
     */
    public void stopDivAutoConvert() {

        if (routine != null) {
            routine.stopTimer();
        }
    }

    /**
     * Runs procview for the partner executable and counts its output lines minus one. Below 1, the
     * partner executable is launched through the shell, with separate StreamGobbler objects
     * started on its error and output streams. For example, two output lines give 1 and nothing is
     * launched; a single line gives 0 and no output gives -1, and both launch it. On a system
     * whose name does not start with "Windows", shell and "/C" stay empty strings in the argument
     * array.
     */
    private void checkProcess() {
        String command = "procview.exe " + partnername + ".exe";

        Runtime runtime = Runtime.getRuntime();
        Process p = null;
        int processcount = 0;

        try {

            p = runtime.exec(command);

            InputStream stdin = p.getInputStream();
            BufferedReader resin = new BufferedReader(new InputStreamReader(stdin));

            String line = "";

            while ((line = resin.readLine()) != null) {
                processcount++;
            }

            processcount--;
            if (processcount < 1) {

                String os = System.getProperty("os.name");

                String command1 = "";
                String param = "";
                String shell = "";

                if (os.startsWith("Windows")) {

                    // Only os.name values ending in "95", "98" or "Me" get command.com; every other
                    // Windows name gets cmd.exe.
                    if (System.getProperty("os.name").endsWith("95")
                            || System.getProperty("os.name").endsWith("98")
                            || System.getProperty("os.name").endsWith("Me")) {
                        shell = "command.com";
                    } else {
                        shell = "cmd.exe";
                    }

                    command1 = "/C";

                }

                String command2 = partnername + ".exe";
                String[] args = {shell, command1, command2};
                Process proc = Runtime.getRuntime().exec(args);
                StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERROR");
                StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT");
                errorGobbler.start();
                outputGobbler.start();

                if (log.isInfoEnabled())
                    log.info("[checkProcess()] Finish");

                processcount = 0;

            }

        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[checkProcess()]", e);
        } finally {
            if (p != null) {
                try {
                    p.getInputStream().close();
                    p.getErrorStream().close();
                    p.getOutputStream().close();
                } catch (Exception ignore) {
                }
            }
        }

    }

    /**
     * Configures the video, music and photo singletons in that order and publishes each on
     * Tomcat's root context. Video and music also get fresh empty caches, and photo albums are
     * reset to null. Tomcat must already be running. The three logged times are the gaps between
     * timestamps: a start at 1000 ms, video done at 1250 and music done at 1400 log 250 ms for
     * video and 150 ms for music.
     */
    public void resetServletContextAttribute() {

        long m_starttime = System.currentTimeMillis();

        // Default Video Setup Start
        VideoServer tmpvideoServer = VideoServer.getInstance();

        tmpvideoServer.setSupportExtensionXML(myiHomeConfig.getVideoExtPath());
        tmpvideoServer.setup();
        tmpvideoServer.refreshWF();

        tomcat.setRootContextAttribute("videoServer", tmpvideoServer);
        tomcat.setRootContextAttribute("videoCache", new HashMap());

        long m_vidoendtime = System.currentTimeMillis();

        // Default Video Setup Ends

        // Default Music Setup Start

        MusicServer tmpmusicServer = MusicServer.getInstance();

        tmpmusicServer.setSupportExtensionXML(myiHomeConfig.getAudioExtPath());
        tmpmusicServer.setup();
        tmpmusicServer.refreshWF(true);

        tomcat.setRootContextAttribute("musicServer", tmpmusicServer);
        tomcat.setRootContextAttribute("musicCache", new HashMap());

        long m_musicendtime = System.currentTimeMillis();

        // Default Music Setup Ends

        // Default Photo Setup Start

        PhotoServer tmpphotoServer = PhotoServer.getInstance();

        tmpphotoServer.setPhotoPath(myiHomeConfig.getPhotoPath());
        tmpphotoServer.setExportPath(myiHomeConfig.getPhotoExportPath());
        tmpphotoServer.setThumbPath(myiHomeConfig.getPhotoThumbPath());
        tmpphotoServer.setup();

        tomcat.setRootContextAttribute("photoServer", tmpphotoServer);
        tomcat.setRootContextAttribute("photoAlbums", null);

        long m_photoendtime = System.currentTimeMillis();

        if (log.isInfoEnabled()) {
            log.info("[resetServletContextAttribute()] "
                    + "video server setup time = " + (m_vidoendtime - m_starttime));
            log.info("[resetServletContextAttribute()] "
                    + "music server setup time = " + (m_musicendtime - m_vidoendtime));
            log.info("[resetServletContextAttribute()] "
                    + "photo server setup time = " + (m_photoendtime - m_musicendtime));
        }

    }

    /**
     * Switches Swing to the system look and feel and then applies APP_FONT to the listed component
     * defaults, so call it after `initialize` has set the font. Everything is in one try, so if
     * the look and feel cannot be set, none of the fonts are applied, and the exception is
     * swallowed.
     */
    public static void setUIManager() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            UIManager.put("Button.font", APP_FONT);
            UIManager.put("ToggleButton.font", APP_FONT);
            UIManager.put("RadioButton.font", APP_FONT);
            UIManager.put("CheckBox.font", APP_FONT);
            UIManager.put("ColorChooser.font", APP_FONT);
            UIManager.put("ToggleButton.font", APP_FONT);
            UIManager.put("ComboBox.font", APP_FONT);
            UIManager.put("ComboBoxItem.font", APP_FONT);
            UIManager.put("InternalFrame.titleFont", APP_FONT);
            UIManager.put("Label.font", APP_FONT);
            UIManager.put("List.font", APP_FONT);
            UIManager.put("MenuBar.font", APP_FONT);
            UIManager.put("Menu.font", APP_FONT);
            UIManager.put("MenuItem.font", APP_FONT);
            UIManager.put("RadioButtonMenuItem.font", APP_FONT);
            UIManager.put("CheckBoxMenuItem.font", APP_FONT);
            UIManager.put("PopupMenu.font", APP_FONT);
            UIManager.put("OptionPane.font", APP_FONT);
            UIManager.put("Panel.font", APP_FONT);
            UIManager.put("ProgressBar.font", APP_FONT);
            UIManager.put("ScrollPane.font", APP_FONT);
            UIManager.put("Viewport.font", APP_FONT);
            UIManager.put("TabbedPane.font", APP_FONT);
            UIManager.put("TableHeader.font", APP_FONT);
            UIManager.put("TextField.font", APP_FONT);
            UIManager.put("PasswordField.font", APP_FONT);
            UIManager.put("TextArea.font", APP_FONT);
            UIManager.put("TextPane.font", APP_FONT);
            UIManager.put("EditorPane.font", APP_FONT);
            UIManager.put("TitledBorder.font", APP_FONT);
            UIManager.put("ToolBar.font", APP_FONT);
            UIManager.put("ToolTip.font", APP_FONT);
            UIManager.put("Tree.font", APP_FONT);
            UIManager.put("Table.font", APP_FONT);
        } catch (Exception e) {
        }

    }

}
