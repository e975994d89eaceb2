/*
 * Stores and reads the media server's settings in the Windows registry, split between a per-user
 * key (HKCU_ROOT) and a machine-wide key (HKLM_ROOT), plus feature flags and lists read once from
 * a Properties object in the constructor. Most getters go through getHKCURegistryKey, which falls
 * back to the same value name under HKLM. Most setters write REG_SZ strings through
 * updateHKCURegistryKey or updateHKLMRegistryKey and report failure as false instead of throwing.
 * The constructor picks a charset from the default locale first, because getMyDocPath and
 * encodeString re-decode registry text with it; only then does it seed per-user defaults on a
 * first run. Media folder paths are stored URL-encoded as UTF-16 and decoded on read, with
 * fallbacks to folders under the user's documents directory.
 */
package cyranex.myihome.config;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;
import ca.beq.util.win32.registry.ValueType;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class RegistryConfig extends Config
{

	/**
	 * Kept after construction because getMyiHomeLibrary, getSitesHomePath and getDefaultTheme look
	 * up entries on every call rather than copying them out once.
	 */
	private Properties  properties;
    /**
     * Initial value is replaced in the constructor by the Config.HKLMRoot property; if that
     * property is absent, getProperty returns null and the root becomes null.
     */
    protected String HKLM_ROOT = "Software\\Cyranex Technology\\myiHome";

    /**
     * Overwritten from Config.HKCURoot in the constructor, the same way as HKLM_ROOT; all per-user
     * reads and writes, and the Video, Music and Photo subkeys, are built from this root.
     */
    protected String HKCU_ROOT = "Software\\Cyranex Technology\\myiHome";
    /**
     * Every flag starts true and is turned off only when its property equals exactly "no". For
     * example "No", "false" or a missing entry all leave the flag true.
     */
    private boolean supportiTunes = true;
    private boolean supportPlaylist = true;
    private boolean showHomeWebsite = true;
    private boolean showLogo = true;
    private boolean showSplashScreen = true;
    private boolean showHelp = true;
    private boolean supportAutoConvertDiv3 = true;
    private boolean enableConvertDiv3 = true;
    private boolean switchToHome = true;
    private boolean supportMACControl = true;
    private boolean supportDVR = true;
    private boolean supportExternalVolume = true;

    private String homeWebsite;
    private String partner;
    private String[] channelbutton;
    private String[] prefnode;
    /**
     * Charset used to re-decode registry strings that were read as ISO-8859-1 bytes; setEncodeType
     * changes it only to a name Charset.isSupported accepts, so it never holds an unsupported
     * name.
     */
    private String encodetype = "iso-8859-1";
    private String[] languages;
    private String version;
    /**
     * Used by getInternetDirectoryURL only when HKLM has no InternetDirectoryXML value.
     */
    private String internetDirURL = "http://directory.example/content/internet/directory.xml";

    /**
     * Default thumbnail bounds; they live only in memory, so setMaxThumbWidth and
     * setMaxThumbHeight don't persist across restarts.
     */
    private int maxThumbWidth = 63;
    private int maxThumbHeight = 42;

	public RegistryConfig(Properties prop)
	{
        // The charset is chosen before anything else, because the first-run block below calls
        // getMyDocPath, which re-decodes the documents path with encodetype.
        Locale curLocale = Locale.getDefault();
        String language = curLocale.getLanguage();
        if (language.equalsIgnoreCase("ja")) {
            setEncodeType("Shift_JIS");
        } else if (language.equalsIgnoreCase("zh")) {
            // Chinese is split by country. A zh_TW or zh_HK default locale gets Big5; any other
            // country, including none, gets GB2312.
            if (curLocale.getCountry().equalsIgnoreCase("TW") ||
                    curLocale.getCountry().equalsIgnoreCase("HK")) {
                this.setEncodeType("Big5");
            } else {
                this.setEncodeType("GB2312");
            }
        } else if (language.equalsIgnoreCase("ko")) {
            setEncodeType("EUC-KR");
        } else if (language.equalsIgnoreCase("iw")) {
            setEncodeType("iso-8859-8");
        } else {
            setEncodeType("iso-8859-1");
        }

		this.properties = prop;

        // These are read before any registry access in this constructor, since every helper builds
        // its key path from the two roots.
        HKCU_ROOT = properties.getProperty("Config.HKCURoot");
        HKLM_ROOT = properties.getProperty("Config.HKLMRoot");
        partner = properties.getProperty("Config.Partner");
        homeWebsite = properties.getProperty("Config.HomeWebSiteURL");
        // Each check uses "no".equals(...) with the literal first, so a missing property (null) is
        // handled without a NullPointerException and simply keeps the default true.
        if ( "no".equals(properties.getProperty("Config.SupportAutoConvertDIV3"))) {
            this.supportAutoConvertDiv3 = false;
        }
        if ( "no".equals(properties.getProperty("Config.EnableConvertDIV3"))) {
            this.enableConvertDiv3 = false;
        }
        if ( "no".equals(properties.getProperty("Config.SupportiTunes"))) {
            this.supportiTunes = false;
        }
        if ( "no".equals(properties.getProperty("Config.SupportPlaylist"))) {
            this.supportPlaylist = false;
        }
        if ( "no".equals(properties.getProperty("Config.ShowHomeWebSite"))) {
            this.showHomeWebsite = false;
        }
        if ( "no".equals(properties.getProperty("Config.SwitchToHome"))) {
            this.switchToHome = false;
        }
        if ( "no".equals(properties.getProperty("Config.ShowLogo"))) {
            this.showLogo = false;
        }
        if ( "no".equals(properties.getProperty("Config.ShowSplashScreen"))) {
            this.showSplashScreen = false;
        }
        if ( "no".equals(properties.getProperty("Config.ShowHelp"))) {
            this.showHelp = false;
        }
        if ( "no".equals(properties.getProperty("Config.SupportMACControl"))) {
            this.supportMACControl = false;
        }
        if ( "no".equals(properties.getProperty("Config.SupportDVR"))) {
            this.supportDVR = false;
        }
        if ( "no".equals(properties.getProperty("Config.SupportExternalVolume"))) {
            this.supportExternalVolume = false;
        }

        version = properties.getProperty("Config.Version");

        // Split only when a comma appears after the first character. "a,b" gives ["a","b"], while
        // "a", ",a" or a missing property leave the field null, so getChannelButton can return
        // null.
        String buttonStr = properties.getProperty("Config.ChannelButton");
        if ( (buttonStr != null) && (buttonStr.indexOf(",") > 0) ) {
            this.channelbutton = buttonStr.split(",");
        }

        // Same rule as the channel buttons: prefnode stays null unless the property has a comma at
        // index 1 or later.
        String prefnodeStr = properties.getProperty("Config.PrefNode");
        if ( (prefnodeStr != null) && (prefnodeStr.indexOf(",") > 0) ) {
            this.prefnode = prefnodeStr.split(",");
        }

        // Unlike the two lists above, a value without a comma still becomes a one-element array.
        // "English" gives ["English"], and a missing property gives an array holding a single
        // null.
        String languagesStr = properties.getProperty("Config.Languages");
        if ( (languagesStr != null) && (languagesStr.indexOf(",") > 0) ) {
            languages = languagesStr.split(",");
        } else {
            languages = new String[1];
            languages[0] = languagesStr;
        }
        // Read before the HKCU key is created, so the seeded Language value comes from HKLM
        // DefaultLanguage, or "English" when that is absent.
        String defaultLanguage = getDefaultLanguage();
        try {
            // Defaults are seeded only when the per-user key doesn't exist yet. An existing key,
            // even an empty one, is left as it is, and later getters supply their own fallbacks.
            RegistryKey hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER, this.HKCU_ROOT);
            if ( !hkcuRegKey.exists() ) {
                hkcuRegKey.create();
                // Paths are stored URL-encoded with UTF-16 so the getters can URL-decode them; for
                // example the space in "My Videos" is stored as "+", and ASCII letters stay
                // unchanged.
                updateHKCURegistryKey("VideoPath", URLEncoder.encode(getMyDocPath() + File.separator + "My Videos", "UTF-16"));
                updateHKCURegistryKey("AudioPath", URLEncoder.encode(getMyDocPath() + File.separator + "My Music", "UTF-16"));
                updateHKCURegistryKey("PhotoPath", URLEncoder.encode(getMyDocPath() + File.separator + "My Pictures", "UTF-16"));
                updateHKCURegistryKey("Language", defaultLanguage);
                updateHKCURegistryKey("Theme", properties.getProperty("Config.DefaultTheme"));
            }
            RegistryKey hklmRegKey;
                // The three module-path values of this HKLM key are always set to the install path
                // plus "app", whether or not the key already existed. getInstallPath reads HKLM
                // InstallPath, so a missing value yields the text "null" followed by the separator
                // and "app".
                hklmRegKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE,
                    "SOFTWARE\\ImageMagick\\6.0.5\\Q:16");
        if ( !hklmRegKey.exists() ) {
                hklmRegKey.create();
                hklmRegKey.setValue(new RegistryValue("CoderModulesPath", ValueType.REG_SZ,
                        this.getInstallPath() + File.separator + "app") );
                hklmRegKey.setValue(new RegistryValue("FilterModulesPath", ValueType.REG_SZ,
                        this.getInstallPath() + File.separator + "app") );
                hklmRegKey.setValue(new RegistryValue("LibPath", ValueType.REG_SZ,
                        this.getInstallPath() + File.separator + "app") );
            } else {
                // When the key already exists, a failure while writing it is swallowed silently. A
                // failure while creating it goes to the outer catch and is printed instead.
                try {
                    hklmRegKey.setValue(new RegistryValue("CoderModulesPath", ValueType.REG_SZ,
                            this.getInstallPath() + File.separator + "app") );
                    hklmRegKey.setValue(new RegistryValue("FilterModulesPath", ValueType.REG_SZ,
                            this.getInstallPath() + File.separator + "app") );
                    hklmRegKey.setValue(new RegistryValue("LibPath", ValueType.REG_SZ,
                            this.getInstallPath() + File.separator + "app") );
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
            // Any failure in the HKCU block also skips the HKLM block, because both share this
            // single outer try.
            ex.printStackTrace();
        }
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setEncodeType(String type) {
        try {
            if (Charset.isSupported(type)) {
                this.encodetype = type;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public String getEncodeType() {
        return this.encodetype;
    }

    @Override
    public java.util.Locale getLocale() {
        // getLanguage never returns null (it ends at "English"), so the comparisons below are
        // safe. Any name not listed maps to English; this mapping must stay in step with
        // getLocaleCode.
        java.util.Locale locale;
        String str = getLanguage();

        if (str.equalsIgnoreCase("Japanese")) {
            locale = java.util.Locale.JAPANESE;
        } else if (str.equalsIgnoreCase("Japanese_Win")) {
            locale = new java.util.Locale("ja", "WN");
        } else if (str.equalsIgnoreCase("Chinese")) {
            locale = java.util.Locale.CHINESE;
        } else if (str.equalsIgnoreCase("Chinese_Trad")) {
            locale = java.util.Locale.TRADITIONAL_CHINESE;
        } else if (str.equalsIgnoreCase("German")) {
            locale = java.util.Locale.GERMAN;
        } else if (str.equalsIgnoreCase("French")) {
            locale = java.util.Locale.FRENCH;
        } else if (str.equals("Korean")) {
            locale = java.util.Locale.KOREAN;
        } else if (str.equalsIgnoreCase("English_SG")) {
            locale = new java.util.Locale("en", "SG");
        } else if (str.equalsIgnoreCase("English_HK")) {
            locale = new java.util.Locale("en", "HK");
        } else if (str.equalsIgnoreCase("Hebrew")) {
            locale = new java.util.Locale("iw");
        } else {
            locale = java.util.Locale.ENGLISH;
        }
        return locale;
    }

    @Override
    public String getLocaleCode() {
        String code;
        String str = getLanguage();
        if (str.equalsIgnoreCase("Japanese")) {
            code = "ja";
        } else if (str.equalsIgnoreCase("Japanese_Win")) {
            code = "ja_WN";
        } else if (str.equalsIgnoreCase("Chinese")) {
            code = "zh";
        } else if (str.equalsIgnoreCase("Chinese_Trad")) {
            code = "zh_TW";
        } else if (str.equalsIgnoreCase("German")) {
            code = "de";
        } else if (str.equalsIgnoreCase("French")) {
            code = "fr";
        } else if (str.equals("Korean")) {
            code = "ko";
        } else if (str.equalsIgnoreCase("English_SG")) {
            code = "en_SG";
        } else if (str.equalsIgnoreCase("English_HK")) {
            code = "en_HK";
        } else if (str.equalsIgnoreCase("Hebrew")) {
            code = "iw";
        } else {
            code = "en";
        }
        return code;
    }

    @Override
    public String getIPforUPnP()
    {
        // Read through getHKCURegistryKey, so a UPnPIP value under HKCU takes precedence over the
        // HKLM value that updateIPforUPnP writes.
        return getHKCURegistryKey("UPnPIP");
    }

    @Override
    public boolean updateIPforUPnP(String ip)
    {
        return 	updateHKLMRegistryKey("UPnPIP", ip);
    }

    @Override
    public int getPort()
    {
        try {
            // A missing value passes null to parseInt, which throws NumberFormatException like any
            // non-numeric text. For example "8080" gives 8080, while absent or "abc" gives 8000.
            return Integer.parseInt( getHKLMRegistryKey("Port"));
        } catch (Exception ex) {
            return 8000;
        }
    }

    @Override
    public boolean updatePort(int port)
    {
        return updateHKLMRegistryKey("Port", String.valueOf(port));
    }

    @Override
    public String getInstallPath()
    {
        // Returns null when HKLM has no InstallPath; callers that concatenate it, such as
        // getFirmwareRomPath, then get the text "null" at the start of the path.
        return (getHKLMRegistryKey("InstallPath"));
    }

    @Override
    public String getMyiHomeLibrary()
    {
         // Built as documents path, library folder name from Config.MyiHomeLibrary, then "Cache".
         // With documents at C:\Docs and the property "Lib", the result is C:\Docs\Lib\Cache. A
         // missing property inserts the text "null".
         return  getMediaHomePath() + File.separator + properties.getProperty("Config.MyiHomeLibrary") + File.separator + "Cache";
    }

    @Override
    public String getMediaHomePath()
    {
        // Re-reads the registry each call through getMyDocPath, and can return "" when the shell
        // folder value is absent, making every derived path start with a separator.
        return  getMyDocPath();
    }

    @Override
    public String getSitesHomePath()
    {
        // Same as getMyiHomeLibrary without the trailing Cache folder.
        return  getMediaHomePath() + File.separator + properties.getProperty("Config.MyiHomeLibrary");
    }

    @Override
    public String getAudioExtPath()
    {
        return (getHKLMRegistryKey("AudioExtPath"));
    }

    @Override
    public String getVideoExtPath()
    {
        return (getHKLMRegistryKey("VideoExtPath"));
    }

    @Override
    public String getPhotoExtPath()
    {
        return (getHKLMRegistryKey("PhotoExtPath"));
    }

    @Override
    public String getPhotoFrameXml()
    {
        return (getHKLMRegistryKey("PhotoFrameXml"));
    }

    @Override
    public String getDefaultFrame()
    {
        return (getHKLMRegistryKey("DefaultFrame"));
    }

    @Override
    public String getLanguageXml()
    {
        return (getHKLMRegistryKey("LanguageXml"));
    }

    @Override
    public String getFirmwareUpdateURL()
    {
        return (getHKLMRegistryKey("FirmwareUpdateURL"));
    }

    @Override
    public String getInternetDirectoryURL() {
        // HKLM InternetDirectoryXML overrides the in-memory URL; the field is only a fallback.
        String dir = getHKLMRegistryKey("InternetDirectoryXML");
        if ( dir == null ) {
            dir = internetDirURL;
        }
        return dir;
    }

    @Override
    public void updateInternetDirectoryURL(String path) {
        // Changes only the in-memory fallback; no registry value is written, and if HKLM holds
        // InternetDirectoryXML this update has no visible effect on getInternetDirectoryURL.
        internetDirURL = path;
    }

    @Override
    public boolean isPasswordCaseSensitive()
    {
        // Passwords are case-sensitive unless the HKLM value is exactly "false"; "False", "no" or
        // a missing value all keep the result true.
        boolean result = true;
        String val = getHKLMRegistryKey("ControlCS");
        if ( val != null ) {
            if ( val.equals("false") ) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public String getFirmwareVersion()
    {
        return (getHKCURegistryKey("FirmwareVersion"));
    }

    @Override
    public boolean updateFirmwareVersion(String ver)
    {
        return 	updateHKCURegistryKey("FirmwareVersion", ver);
    }

    @Override
    public String getPassword()
    {
        return (getHKCURegistryKey("Control"));
    }

    @Override
    public boolean updatePassword(String passwd)
    {
        return 	updateHKCURegistryKey("Control", passwd);
    }

    @Override
    public String getVideoPath()
    {
        // A stored path is used only if it decodes and names an existing directory. For a null
        // value, a missing folder or any decoding exception, the result is the documents path plus
        // "My Videos".
        String videoPath = getHKCURegistryKey("VideoPath");

        try {
            if ( videoPath != null ) {
                // The raw text is first re-decoded with encodetype and then URL-decoded as UTF-16,
                // mirroring how the constructor stored it with URLEncoder.
                String temp = URLDecoder.decode(encodeString(videoPath), "UTF-16");
                File f = new File(temp);
                if ( ! (f.exists() && f.isDirectory()) ) {
                   videoPath = getMediaHomePath() + File.separator +"My Videos";
                } else {
                    videoPath = temp;
                }
            } else {
                videoPath = getMediaHomePath() + File.separator +"My Videos";
            }
        } catch (Exception ex) {
            videoPath = getMediaHomePath() + File.separator +"My Videos";
        }
        return videoPath;
    }

    @Override
    public boolean updateVideoPath(String path)
    {
        // Stores the path as passed, with no URL encoding; getVideoPath still URL-decodes whatever
        // it reads back.
        return (updateHKCURegistryKey("VideoPath", path));
    }

    @Override
    public boolean getVideoWFEnabled()
    {
        // Null here means neither HKCU nor HKLM holds the value; "false" is then written to HKCU
        // so later reads find it. Any value other than exactly "true" reads as disabled.
        String strWatchFolder = getHKCURegistryKey("VideoWFEnable");

        if ( strWatchFolder == null ) {
            updateHKCURegistryKey("VideoWFEnable", "false");
            return false;
        } else {
            if (strWatchFolder.equals("true")) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean updateVideoWFEnabled(boolean enable)
    {
        // Writes directly instead of using updateHKCURegistryKey, so a failure returns false
        // without printing a stack trace.
        try {
            String strWatchFolder = "true";
            if ( enable == false ) {
                strWatchFolder = "false";
            }
            RegistryKey hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                                     this.HKCU_ROOT);

            hkcuRegKey.setValue(new RegistryValue("VideoWFEnable", ValueType.REG_SZ, strWatchFolder));
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    @Override
    public HashMap getVideoWFPath()
    {
        // Collects the watch folders stored as name/path values under the Video subkey. The
        // comparison uses the raw stored VideoPath text, not the decoded path that getVideoPath
        // returns.
        String defaultPath = getHKCURegistryKey("VideoPath");
        HashMap result = new HashMap();

        try {
            Iterator it = null;
            RegistryKey hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                                     this.HKCU_ROOT + "\\Video");
            if (hkcuRegKey.hasValues()) {
                for (it = hkcuRegKey.values(); it.hasNext(); ) {
                    RegistryValue rv = (RegistryValue) it.next();
                    String strName = rv.getName();
                    String strVal = rv.getData().toString();

                    // A watch-folder entry whose text equals the stored default path is left out,
                    // so the default folder isn't reported twice.
                    if ( strVal.equals(defaultPath) ) {
                        continue;
                    }
                    result.put(strName, strVal);
                }
            }
        } catch (Exception ex) {
        }
        // Exceptions are swallowed, so the map may be empty or hold only the entries read before
        // the failure.
        return result;
    }

    @Override
    public void updateVideoWFPath(String folder, String path)
    {
        try {
            // The folder argument becomes the value name, so writing an existing name replaces its
            // path.
            RegistryKey hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                                     this.HKCU_ROOT + "\\Video");
            hkcuRegKey.setValue(new RegistryValue(folder, ValueType.REG_SZ, path));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean removeAllVideoWFPath()
    {
        // Clearing is done by deleting the whole Video subkey and recreating it empty. If the key
        // was missing it is simply created, so afterwards the key always exists with no values
        // unless an exception returned false.
        try {
            RegistryKey hkcuRegKey = null;
            hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                         this.HKCU_ROOT + "\\Video");
            if (hkcuRegKey.exists()) {
                hkcuRegKey.delete();
            }
            hkcuRegKey.create();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    @Override
    public String getAudioPath()
    {
        // Same decode-and-verify steps as getVideoPath, falling back to the documents path plus
        // "My Music".
        String audioPath = getHKCURegistryKey("AudioPath");

        try {
            if ( audioPath != null ) {
                String temp = URLDecoder.decode(encodeString(audioPath), "UTF-16");
                File f = new File(temp);
                if ( ! (f.exists() && f.isDirectory()) ) {
                   audioPath = getMediaHomePath() + File.separator + "My Music";
                } else {
                    audioPath = temp;
                }
            } else {
                audioPath = getMediaHomePath() + File.separator + "My Music";
            }
        } catch (Exception ex) {
            audioPath = getMediaHomePath() + File.separator + "My Music";
        }
        return audioPath;
    }

    @Override
    public boolean updateAudioPath(String path)
    {
        return (updateHKCURegistryKey("AudioPath", path));
    }

    @Override
    public boolean getMusicWFEnabled()
    {
        // Same rule as getVideoWFEnabled: a value missing from both hives is written as "false",
        // and only "true" enables.
        String strWatchFolder = getHKCURegistryKey("MusicWFEnable");

        if ( strWatchFolder == null ) {
            updateHKCURegistryKey("MusicWFEnable", "false");
            return false;
        } else {
            if (strWatchFolder.equals("true")) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean updateMusicWFEnabled(boolean enable)
    {
        try {
            String strWatchFolder = "true";
            if ( enable == false ) {
                strWatchFolder = "false";
            }
            RegistryKey hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                                     this.HKCU_ROOT);
            hkcuRegKey.setValue(new RegistryValue("MusicWFEnable", ValueType.REG_SZ, strWatchFolder));
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    @Override
    public HashMap getMusicWFPath()
    {
        // Music watch folders live under the Music subkey; entries equal to the raw stored
        // AudioPath are skipped.
        String defaultPath = getHKCURegistryKey("AudioPath");
        HashMap result = new HashMap();

        try {
            Iterator it = null;
            RegistryKey hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                                     this.HKCU_ROOT + "\\Music");
            if (hkcuRegKey.hasValues()) {
                for (it = hkcuRegKey.values(); it.hasNext(); ) {
                    RegistryValue rv = (RegistryValue) it.next();
                    String strName = rv.getName();
                    String strVal = rv.getData().toString();

                    if ( strVal.equals(defaultPath) ) {
                        continue;
                    }
                    result.put(strName, strVal);
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

    @Override
    public void updateMusicWFPath(String folder, String path)
    {
        try {
            RegistryKey hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                                     this.HKCU_ROOT + "\\Music");
            hkcuRegKey.setValue(new RegistryValue(folder, ValueType.REG_SZ, path));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean removeAllMusicWFPath()
    {
        // Deletes and recreates the Music subkey, so it ends up present and empty.
        try {
            RegistryKey hkcuRegKey = null;
            hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                         this.HKCU_ROOT + "\\Music");
            if (hkcuRegKey.exists()) {
                hkcuRegKey.delete();
            }
            hkcuRegKey.create();

        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    @Override
    public String getPhotoPath()
    {
        // Same decode-and-verify steps as getVideoPath, falling back to the documents path plus
        // "My Pictures".
        String photoPath = getHKCURegistryKey("PhotoPath");

        try {
            if ( photoPath != null ) {
                String temp = URLDecoder.decode(encodeString(photoPath), "UTF-16");
                File f = new File(temp);
                if ( ! (f.exists() && f.isDirectory()) ) {
                   photoPath = getMediaHomePath() + File.separator + "My Pictures";
                } else {
                    photoPath = temp;
                }
            } else {
                photoPath = getMediaHomePath() + File.separator + "My Pictures";
            }
        } catch (Exception ex) {
            photoPath = getMediaHomePath() + File.separator + "My Pictures";
        }
        return photoPath;
    }

    @Override
    public boolean updatePhotoPath(String path)
    {
        return (updateHKCURegistryKey("PhotoPath", path));
    }

    @Override
    public boolean getPhotoWFEnabled()
    {
        // A missing value is written back as "false"; only the exact text "true" enables photo
        // watch folders.
        String strWatchFolder = getHKCURegistryKey("PhotoWFEnable");

        if ( strWatchFolder == null ) {
            updateHKCURegistryKey("PhotoWFEnable", "false");
            return false;
        } else {
            if (strWatchFolder.equals("true")) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean updatePhotoWFEnabled(boolean enable)
    {
        try {
            String strWatchFolder = "true";
            if ( enable == false ) {
                strWatchFolder = "false";
            }
            RegistryKey hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                                     this.HKCU_ROOT);
            hkcuRegKey.setValue(new RegistryValue("PhotoWFEnable", ValueType.REG_SZ, strWatchFolder));
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    @Override
    public HashMap getPhotoWFPath()
    {
        // Photo watch folders live under the Photo subkey; entries equal to the raw stored
        // PhotoPath are skipped.
        String defaultPath = getHKCURegistryKey("PhotoPath");
        HashMap result = new HashMap();

        try {
            Iterator it = null;
            RegistryKey hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                                     this.HKCU_ROOT + "\\Photo");
            if (hkcuRegKey.hasValues()) {
                for (it = hkcuRegKey.values(); it.hasNext(); ) {
                    RegistryValue rv = (RegistryValue) it.next();
                    String strName = rv.getName();
                    String strVal = rv.getData().toString();

                    if ( strVal.equals(defaultPath) ) {
                        continue;
                    }
                    result.put(strName, strVal);
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

    @Override
    public void updatePhotoWFPath(String folder, String path)
    {
        try {
            RegistryKey hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                                     this.HKCU_ROOT + "\\Photo");
            hkcuRegKey.setValue(new RegistryValue(folder, ValueType.REG_SZ, path));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean removeAllPhotoWFPath()
    {
        // Deletes and recreates the Photo subkey, leaving it present and empty.
        try {
            RegistryKey hkcuRegKey = null;

            hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                         this.HKCU_ROOT + "\\Photo");
            if (hkcuRegKey.exists()) {
                hkcuRegKey.delete();
            }
            hkcuRegKey.create();

        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    @Override
    public int getMaxThumbWidth() {
        return maxThumbWidth;
    }

    @Override
    public void setMaxThumbWidth(int max) {
        maxThumbWidth = max;
    }

    @Override
    public int getMaxThumbHeight() {
        return maxThumbHeight;
    }

    @Override
    public void setMaxThumbHeight(int max) {
        maxThumbHeight = max;
    }

    @Override
    public String getDvrPath() {
        return getHKCURegistryKey("DvrPath");
    }

    @Override
    public String getRecIniPath() {
        return getHKCURegistryKey("RecIniPath");
    }

    @Override
    public String getFirmwareRomPath() {
        // Fixed layout under the install path: webapps, ROOT, firmware, rom.
        return getInstallPath() + File.separator + "webapps" + File.separator + "ROOT" + File.separator +
                               "firmware"+ File.separator + "rom";
    }

    @Override
    public String getPhotoAlbumXML() {
        // This and the following paths are all placed inside the Cache folder from
        // getMyiHomeLibrary, so they move with the documents path and Config.MyiHomeLibrary.
        return getMyiHomeLibrary() + File.separator + "album.xml";
    }

    @Override
    public String getPhotoXML() {
        return getMyiHomeLibrary() + File.separator + "photo.xml";
    }

    @Override
    public String getPhotoExportPath() {
        return getMyiHomeLibrary() + File.separator + "export";
    }

    @Override
    public String getPhotoThumbPath() {
        return getMyiHomeLibrary() + File.separator + "thumb";
    }

    @Override
    public String getPhotoDestPath() {
        return getMyiHomeLibrary();
    }

    @Override
    public String getMusicXML() {
        return getMyiHomeLibrary() + File.separator + "music.xml";
    }

    @Override
    public String getDefaultLanguage() {
        // Read only from HKLM, never from HKCU; "English" when absent.
        String lang = getHKLMRegistryKey("DefaultLanguage");
        if ( lang == null ) {
            lang = "English";
        }
        return lang;
    }

    @Override
    public String[] getLanguagesSupported()  {
        // Returns the constructor's array itself, which may hold a single null when
        // Config.Languages is missing.
        return languages;
    }

    @Override
    public String getLanguage() {
        // Lookup order is HKCU Language, then HKLM Language through the helper's fallback, then
        // HKLM DefaultLanguage, then "English", so the result is never null.
        String lang = getHKCURegistryKey("Language");
        if ( lang == null ) {
            lang = getDefaultLanguage();
        }
        return lang;
    }

    @Override
    public boolean updateLanguage(String lang) {
        return updateHKCURegistryKey("Language", lang);
    }

    @Override
    public String getDefaultTheme() {
        // Taken from the properties on each call; the constructor seeds the same value into HKCU
        // Theme only on a first run.
        return properties.getProperty("Config.DefaultTheme");
    }

    @Override
    public String getTheme() {
        // Returns null when neither hive has Theme; no default is applied here.
        return getHKCURegistryKey("Theme");
    }

    @Override
    public boolean updateTheme(String theme) {
        return updateHKCURegistryKey("Theme", theme);
    }

    @Override
    public String getIradioAlbum() {
        return getHKCURegistryKey("IradioBackground");
    }

    @Override
    public boolean updateIradioAlbum(String path) {
        return updateHKCURegistryKey("IradioBackground", path);
    }

    @Override
    public int getVideoConversionInterval() {
        // A missing value is written back as 0 and 0 is returned. Non-numeric text makes parseInt
        // throw; the exception is swallowed and 0 is returned without rewriting the value.
        int ret = 0;
        try {
            String interval = getHKCURegistryKey("VideoConversionInterval");
            if ( interval == null ) {
                updateVideoConversionInterval(ret);
            } else {
                ret = Integer.parseInt(interval);
            }
        } catch (Exception ex) {
        }

        return ret;
    }

    @Override
    public boolean updateVideoConversionInterval(int interval) {
        return updateHKCURegistryKey("VideoConversionInterval", String.valueOf(interval));
    }

    @Override
    public boolean isRemoveVideoAfterConvert() {
        boolean enable = false;
        // Missing value is written back as "false"; only "true" enables removal.
        String option = getHKCURegistryKey("RemoveVideoAfterConvert");
        if ( option == null ) {
            updateHKCURegistryKey("RemoveVideoAfterConvert", "false");
        } else {
            enable = option.equals("true");
        }
        return enable;
    }

    @Override
    public boolean updateRemoveVideoAfterConvert(boolean bool) {
        // Writes directly instead of through updateHKCURegistryKey, so a failure returns false
        // silently.
        try {
            String option = "false";
            if ( bool ) {
                option = "true";
            }
            RegistryKey hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                                     this.HKCU_ROOT);
            hkcuRegKey.setValue(new RegistryValue("RemoveVideoAfterConvert", ValueType.REG_SZ, option));
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    @Override
    public File getiTunesXMLFile() {
        // Unlike the media folder paths, this value is URL-decoded without the encodeString step
        // first.
        String xmlpath = getHKCURegistryKey("iTunesXMLPath");

        if ( xmlpath == null ) {
            xmlpath = getMyDocPath() +  File.separator + "My Music" + File.separator + "iTunes"
                        + File.separator + "iTunes Music Library.xml";
        } else {
            try {
                // If decoding throws, the raw stored text is used as the path.
                xmlpath = URLDecoder.decode(xmlpath, "UTF-16");
            } catch (Exception ex) {
            }
        }

        File f = new File(xmlpath);

        // Accepted only when it is an existing regular file; a directory or missing file moves on
        // to the fallback.
        if ( f.exists() && f.isFile() ) {
        } else {
            // Second try uses user.home plus "My Documents", independent of the shell-folder
            // lookup; if that file is also missing the method returns null, so callers must handle
            // null.
            xmlpath = System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "My Music" + File.separator + "iTunes"
                    + File.separator + "iTunes Music Library.xml";
            f = new File(xmlpath);
            if ( f.exists() && f.isFile() ) {
            } else {
                f = null;
            }
        }
        return f;
    }

    @Override
    public boolean updateiTunesXMLPath(String path) {
        try {
            // Encoded as UTF-16 to match the decoding in getiTunesXMLFile; if encoding throws, the
            // raw path is stored instead.
            path = URLEncoder.encode( path, "UTF-16" );
        } catch (Exception ex) {
        }
        return updateHKCURegistryKey("iTunesXMLPath", path);
    }

    @Override
    public boolean isiTunesSupported() {
        return supportiTunes;
    }

    @Override
    public boolean isUseiTunes() {
        // Defaults to false; only the exact text "true" turns the option on. isScanSongInfo and
        // isScanPlaylist use the same rule.
        boolean ret = false;
        String option = getHKCURegistryKey("UseiTunes");
        if ( option != null ) {
            if (option.equals("true") ) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean updateUseiTunes(boolean useiTunes) {
        if (useiTunes) {
            return updateHKCURegistryKey("UseiTunes", "true");
        } else {
            return updateHKCURegistryKey("UseiTunes", "false");
        }
    }

    @Override
    public boolean isScanSongInfo() {
        boolean ret = false;
        String option = getHKCURegistryKey("ScanSong");
        if ( option != null ) {
            if (option.equals("true")) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean updateScanSongInfo(boolean scanSongInfo) {
        if (scanSongInfo) {
            return updateHKCURegistryKey("ScanSong", "true");
        } else {
            return updateHKCURegistryKey("ScanSong", "false");
        }
    }

    @Override
    public boolean isPlaylistSupported() {
        return supportPlaylist;
    }

    @Override
    public boolean isScanPlaylist() {
        boolean ret = false;
        String option = getHKCURegistryKey("ScanPlaylist");
        if ( option != null ) {
            if (option.equals("true")) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean updateScanPlaylist(boolean scanPlaylist) {
        if (scanPlaylist) {
            return updateHKCURegistryKey("ScanPlaylist", "true");
        } else {
            return updateHKCURegistryKey("ScanPlaylist", "false");
        }
    }

    @Override
    public String getHomeWebsiteURL() {
        return homeWebsite;
    }

    @Override
    public boolean isShowHomeWebsite() {
        // These flags were fixed in the constructor; later changes to the properties object are
        // not reflected.
        return showHomeWebsite;
    }

    @Override
    public boolean isSwitchToHome() {
        return switchToHome;
    }

    @Override
    public boolean isShowLogo() {
        return showLogo;
    }

    @Override
    public boolean isShowSplashScreen() {
        return showSplashScreen;
    }

    @Override
    public boolean isShowHelp() {
        return showHelp;
    }

    @Override
    public boolean isAutoConvertDiv3Supported() {
        return supportAutoConvertDiv3;
    }

    @Override
    public boolean isEnableConvertDiv3() {
        return enableConvertDiv3;
    }

    @Override
    public String getPartnerName() {
        return partner;
    }

    @Override
    public String[] getChannelButton() {
        // Null when Config.ChannelButton was missing or had no comma after its first character.
        return channelbutton;
    }

    @Override
    public String[] getPrefNode() {
        return prefnode;
    }

    @Override
    public boolean isMACControlSupported() {
        return supportMACControl;
    }

    @Override
    public boolean isMACControlEnable() {
        boolean macCtrl = false;
        // Stored under HKLM, not HKCU; only the exact text "true" enables MAC control.
        String enable = getHKLMRegistryKey("ControlMAC");
        if ( enable != null ) {
            if(enable.equals("true")) {
                macCtrl = true;
            }
        }
        return macCtrl;
    }

    @Override
    public boolean updateMACControlEnable(boolean macCtrl) {
        // String.valueOf writes "true" or "false", which is the text isMACControlEnable compares
        // against.
        return 	updateHKLMRegistryKey("ControlMAC", String.valueOf(macCtrl));
    }

    @Override
    public boolean isDVRSupported() {
        return supportDVR;
    }

    @Override
    public boolean isExternalVolumeSupported() {
        return supportExternalVolume;
    }

    @Override
    public boolean isRSSEnabled() {
        // Defaults to enabled when the value is absent, but any stored text other than "true"
        // disables. For example "False" turns RSS news off; isWebDirEnabled, isIRadioEnabled and
        // isScalePhoto behave the same way.
        boolean enable = true;;
        String option = getHKCURegistryKey("EnableRSSNews");
        if ( option != null ) {
            if (option.equals("true")) {
                enable = true;
            } else {
                enable = false;
            }
        }
        return enable;
    }

    @Override
    public boolean updateRSSEnabled(boolean enable) {
        if (enable) {
            return updateHKCURegistryKey("EnableRSSNews", "true");
        } else {
            return updateHKCURegistryKey("EnableRSSNews", "false");
        }
    }

    @Override
    public boolean isWebDirEnabled() {
        boolean enable = true;;
        String option = getHKCURegistryKey("EnableWebDir");
        if ( option != null ) {
            if (option.equals("true")) {
                enable = true;
            } else {
                enable = false;
            }
        }
        return enable;
    }

    @Override
    public boolean updateWebDirEnabled(boolean enable) {
        if (enable) {
            return updateHKCURegistryKey("EnableWebDir", "true");
        } else {
            return updateHKCURegistryKey("EnableWebDir", "false");
        }
    }

    @Override
    public boolean isIRadioEnabled() {
        boolean enable = true;;
        String option = getHKCURegistryKey("EnableInternetRadio");
        if ( option != null ) {
            if (option.equals("true")) {
                enable = true;
            } else {
                enable = false;
            }
        }
        return enable;
    }

    @Override
    public boolean updateIRadioEnabled(boolean enable) {
        if (enable) {
            return updateHKCURegistryKey("EnableInternetRadio", "true");
        } else {
            return updateHKCURegistryKey("EnableInternetRadio", "false");
        }
    }

    @Override
    public boolean isScalePhoto() {
        boolean enable = true;;
        String option = getHKCURegistryKey("ScalePhoto");
        if ( option != null ) {
            if (option.equals("true")) {
                enable = true;
            } else {
                enable = false;
            }
        }
        return enable;
    }

    @Override
    public boolean updateScalePhoto(boolean enable) {
        if (enable) {
            return updateHKCURegistryKey("ScalePhoto", "true");
        } else {
            return updateHKCURegistryKey("ScalePhoto", "false");
        }
    }

    @Override
    public int getSlideTransEffect() {
        // A missing or non-numeric value gives effect 0; the parse exception is swallowed.
        int effect = 0;
        try {
            String option = getHKCURegistryKey("SlideTransitionEffect");
            if ( option != null ) {
                effect = Integer.parseInt(option);
            }
        } catch (Exception ex) {
        }
        return effect;
    }

    @Override
    public boolean updateTransEffect(int effect) {
        return updateHKCURegistryKey("SlideTransitionEffect", String.valueOf(effect));
    }

    @Override
    public boolean isUPnPAVEnabled() {
        // Inverse rule to isRSSEnabled: only the exact text "false" disables, so "False" or any
        // other text leaves UPnP AV enabled.
        boolean enable = true;
        String option = getHKCURegistryKey("EnableUPnPAV");
        if ( option != null ) {
            if (option.equals("false")) {
                enable = false;
            }
        }
        return enable;
    }

    @Override
    public boolean updateUPnPAVEnabled(boolean enable) {
        return updateHKCURegistryKey("EnableUPnPAV", String.valueOf(enable));
    }

    @Override
    public boolean isMusicPlayRandom() {
        // Random play defaults to off and needs the exact text "true"; the video and photo
        // variants follow the same rule.
        boolean enable = false;
        String option = getHKCURegistryKey("MusicPlayRandom");
        if ( option != null ) {
            if (option.equals("true")) {
                enable = true;
            }
        }
        return enable;
    }

    @Override
    public boolean updateMusicPlayRandom(boolean enable) {
        return updateHKCURegistryKey("MusicPlayRandom", String.valueOf(enable));
    }

    @Override
    public boolean isVideoPlayRandom() {
        boolean enable = false;
        String option = getHKCURegistryKey("VideoPlayRandom");
        if ( option != null ) {
            if (option.equals("true")) {
                enable = true;
            }
        }
        return enable;
    }

    @Override
    public boolean updateVideoPlayRandom(boolean enable) {
        return updateHKCURegistryKey("VideoPlayRandom", String.valueOf(enable));
    }

    @Override
    public boolean isPhotoPlayRandom() {
        boolean enable = false;
        String option = getHKCURegistryKey("PhotoPlayRandom");
        if ( option != null ) {
            if (option.equals("true")) {
                enable = true;
            }
        }
        return enable;
    }

    @Override
    public boolean updatePhotoPlayRandom(boolean enable) {
        return updateHKCURegistryKey("PhotoPlayRandom", String.valueOf(enable));
    }

    @Override
    public String getBackgroundPhoto() {
        return getHKCURegistryKey("BackgroundPhoto");
    }

    @Override
    public boolean updateBackgroundPhoto(String path) {
        return updateHKCURegistryKey("BackgroundPhoto", path);
    }

    @Override
    public String getBackgroundMusic() {
        return getHKCURegistryKey("BackgroundMusic");
    }

    @Override
    public boolean updateBackgroundMusic(String path) {
        return updateHKCURegistryKey("BackgroundMusic", path);
    }

    @Override
    public String getBrowser() {
        return getHKCURegistryKey("Browser");
    }

    @Override
    public boolean updateBrowser(String path) {
        return updateHKCURegistryKey("Browser", path);
    }

    @Override
    public String getPhotoZoomMethod() {
        // A missing value defaults to "fittoscreen" without being written back.
        String method = getHKCURegistryKey("PhotoZoomMethod");
        if ( method == null ) {
            method = "fittoscreen";
        }
        return method;
    }

    @Override
    public boolean updatePhotoZoomMethod(String method) {
        return updateHKCURegistryKey("PhotoZoomMethod", method);
    }

    @Override
    public String getComputerName() {
        // Reads the machine name from the system ComputerName key and re-decodes it with
        // encodetype; it stays "Media Server" if the value is missing or any step throws.
        String name = "Media Server";
        try {
            RegistryKey hklmRegKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE,
                "System\\CurrentControlSet\\Control\\ComputerName\\ComputerName");
            if ( hklmRegKey.hasValue("ComputerName") ) {
                name = hklmRegKey.getValue("ComputerName").getData().toString();
                name = new String(name.getBytes("iso-8859-1"), encodetype);
            }
        } catch (Exception ex) {
        }
        return name;
    }

    @Override
    public String getDefaultAudioPath() {
        return null;
    }

    @Override
    public String getMyAudioPath() {
        return null;
    }

    @Override
    public String getMyPhotoPath() {
        return null;
    }

    @Override
    public String getMusicBackground() {
        return null;
    }

    @Override
    public boolean updateMusicBackground(String path) {
        return true;
    }

	/**
	 * Reinterprets the string as ISO-8859-1 bytes and decodes those bytes with encodetype. With
	 * the default iso-8859-1 the text is unchanged; with Shift_JIS two such characters can combine
	 * into one Japanese character. On failure the original value is returned.
	 */
	protected String encodeString(String value) {
        String result = value;
        try {
            result = new String ( value.getBytes("iso-8859-1"), encodetype );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null both when the value is missing and when opening or reading the key throws, so
     * callers can't tell the two apart.
     */
    protected String getHKLMRegistryKey(String key) {
        String result = null;
        try {
            RegistryKey hklmRegKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE,
                                                     this.HKLM_ROOT);
            if (hklmRegKey.hasValue(key)) {
                result = hklmRegKey.getValue(key).getData().toString();
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Writes REG_SZ under HKLM_ROOT; a failure is printed and reported as false.
     */
    protected boolean updateHKLMRegistryKey(String key, String val) {
        try {
            RegistryKey hklmRegKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE,
                                                     this.HKLM_ROOT);
            hklmRegKey.setValue(new RegistryValue(key, ValueType.REG_SZ, val));

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;

        }
        return true;
    }

    /**
     * Per-user lookup with machine-wide fallback. For example, "Port" absent from HKCU is read
     * from HKLM_ROOT, and null is returned only when both hives lack it.
     */
    protected String getHKCURegistryKey(String key) {
        String result = null;
        try {
            RegistryKey hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                                     this.HKCU_ROOT);
            if (hkcuRegKey.hasValue(key)) {
                result = hkcuRegKey.getValue(key).getData().toString();
            }
        } catch (Exception ex) {
        }
        // The fallback also applies when the HKCU read threw, not just when the value is missing.
        if ( result == null ) {
            result = getHKLMRegistryKey(key);
        }
        return result;
    }

    /**
     * Writes only to HKCU; a same-named HKLM value is untouched but is hidden by this one on the
     * next getHKCURegistryKey read.
     */
    protected boolean updateHKCURegistryKey(String key, String val) {
        try {
            RegistryKey hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                                     this.HKCU_ROOT);
            hkcuRegKey.setValue(new RegistryValue(key, ValueType.REG_SZ, val));
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Resolves the documents folder from the Explorer Shell Folders value Personal, then repairs
     * it in stages if the folder doesn't exist. It returns "" when that value is absent, and
     * whatever path was reached if a step throws.
     */
    protected String getMyDocPath() {
        String path = "";
        try {
            RegistryKey hkcuRegKey = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                                                     "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders");
            if (hkcuRegKey.hasValue("Personal")) {
                path = hkcuRegKey.getValue("Personal").getData().toString();
                // Re-decoded with encodetype so that non-ASCII folder names are rebuilt from their
                // raw bytes before the directory check.
                path = new String(path.getBytes("iso-8859-1"), encodetype);
                File f = new File(path);
                // A path without any backslash makes lastIndexOf return -1 and substring throw;
                // the outer catch then returns the re-decoded path unchanged.
                if ( ! f.isDirectory() ) {
                    // replace the profile folder with the current user's name
                    String temp1 = path.substring(0, path.lastIndexOf("\\") );
                    // Swaps the second-to-last component for the user.name property. For example
                    // C:\Documents and Settings\olduser\My Documents becomes C:\Documents and
                    // Settings\ plus the user name plus \My Documents.
                    String par = temp1.substring(0, temp1.lastIndexOf("\\") + 1 );
                    temp1 = path.substring(path.lastIndexOf("\\") );
                    path = par + System.getProperty ("user.name") + temp1;
                    f = new File(path);
                    if ( ! f.isDirectory() ) {
                        // try non-ascii username
                        StringTokenizer st = new StringTokenizer(path, "\\");
                        // Rebuilds the path token by token from its backslash-separated parts,
                        // starting from the first token, for example the drive.
                        int count = 0;
                        temp1 = "";
                        boolean b = false;
                        while (st.hasMoreTokens()) {
                            count++;
                            String tok = st.nextToken();
                            // Only when the second component is exactly "Documents and Settings"
                            // is the third component, the user folder, re-decoded with encodetype.
                            if ( (count == 2) && (tok.equals("Documents and Settings")) ) {
                                b  = true;
                            }
                            if ( (count == 3) && (b == true) ) {
                                tok = new String(tok.getBytes("iso-8859-1"), encodetype);
                            }
                            if ( count == 1) {
                                temp1 = tok;
                            } else {
                                // Any component containing "?" is dropped rather than joined. For
                                // example C:\Documents and Settings\a?b\My Documents becomes
                                // C:\Documents and Settings\My Documents.
                                if ( (tok.indexOf("?") >= 0) || (tok.substring(0,1).equals("?")) ) {
                                } else {
                                    temp1 += File.separator + tok;
                                }
                            }
                        }
                        path = temp1;
                        f = new File(path);
                        // The last fallback is user.home plus "My Documents", and it is returned
                        // without checking that the folder exists.
                        if ( ! f.isDirectory() ) {
                            path = System.getProperty("user.home") + File.separator + "My Documents";
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return path;
    }
}
