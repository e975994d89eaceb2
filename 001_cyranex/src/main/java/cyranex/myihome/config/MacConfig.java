/*
 * Serves application settings from two sources: a Properties set that the constructor reads once
 * into fields, and a per-user XML preference file read through get and written through update.
 * Paths are built from the user.home and user.dir system properties, and the preference file sits
 * under the library folder. get reloads the file whenever its modification time differs from the
 * one last recorded. Several getters write a default back on first read. The three locale methods
 * share one mapping from the JVM default locale to the configured language list.
 */
package cyranex.myihome.config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Most getters either return a constructor-set field or read one key through get, and most setters
 * write one key through update and return whether the save succeeded.
 */
public class MacConfig extends Config {
	/**
	 * Startup settings supplied by the caller. Some getters read them again later, for example the
	 * default theme and default language.
	 */
	private Properties properties;

	/**
	 * Backing store for the per-user preference keys. Only get and update touch it after
	 * construction.
	 */
	private XMLData xmldata;

	// check when to re-read data file
	private long dataLastModified = -1;

	/**
	 * Each feature flag below starts true and is cleared only when its property is exactly "no". A
	 * missing key, or values such as "No" or "false", leave it enabled.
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
	
	/**
	 * Comma-split property values. Split does no trimming, so any spaces around commas stay in the
	 * entries.
	 */
	private String[] channelbutton;
	
	private String[] prefnode;

	private String encodetype = "gb2312";

	private String languages[];
	
	private String version;
	
	private String internetDirURL = "http://directory.example/content/internet/directory.xml";

	/**
	 * Default thumbnail bounds, which the setters can change at run time.
	 */
	private int maxThumbWidth = 63;

	private int maxThumbHeight = 42;

	/**
	 * Reads every property-backed field, then opens the preference file. The ChannelButton,
	 * PrefNode and Languages keys must be present, because split on a null value throws
	 * NullPointerException out of the constructor.
	 */
	public MacConfig(Properties aProperties) {
		this.properties = aProperties;

		partner = this.properties.getProperty("Config.Partner");
		homeWebsite = this.properties.getProperty("Config.HomeWebSiteURL");

		if ("no".equals(this.properties
				.getProperty("Config.SupportAutoConvertDIV3")))
			supportAutoConvertDiv3 = false;

		if ("no"
				.equals(this.properties.getProperty("Config.EnableConvertDIV3")))
			enableConvertDiv3 = false;

		if ("no".equals(this.properties.getProperty("Config.SupportiTunes")))
			supportiTunes = false;

		if ("no"
				.equals(this.properties.getProperty("Config.SupportPlaylist")))
			supportPlaylist = false;

		if ("no".equals(this.properties.getProperty("Config.ShowHomeWebSite")))
			showHomeWebsite = false;

		if ("no".equals(this.properties.getProperty("Config.SwitchToHome")))
			switchToHome = false;

		if ("no".equals(this.properties.getProperty("Config.ShowLogo")))
			showLogo = false;

		if ("no".equals(this.properties.getProperty("Config.ShowSplashScreen")))
			showSplashScreen = false;

		if ("no".equals(this.properties.getProperty("Config.ShowHelp")))
			showHelp = false;

		if ("no".equals(this.properties.getProperty("Config.SupportMACControl")))
			supportMACControl = false;

		if ("no".equals(this.properties.getProperty("Config.SupportDVR")))
			supportDVR = false;

		if ("no".equals(this.properties
				.getProperty("Config.SupportExternalVolume")))
			supportExternalVolume = false;
		
		version = this.properties.getProperty("Config.Version");
		
		channelbutton = this.properties.getProperty("Config.ChannelButton").split(",");
		prefnode = this.properties.getProperty("Config.PrefNode").split(",");

		languages = this.properties.getProperty("Config.Languages")
				.split(",");

		// The preference file lives in the library folder. For example, user.home "/Users/x" and
		// MyiHomeLibrary "myiHome" give "/Users/x/Library/myiHome/preference.xml".
		xmldata = new XMLData(getMyiHomeLibrary() + "/preference.xml");
		// Records the file's current modification time, so the first get does not reload data that
		// was just loaded.
		dataLastModified = xmldata.lastModified();

		// On first run there is no file yet, so one is seeded with the configured default theme
		// and saved. Any failure here is swallowed, which leaves the object usable without a file.
		if (!xmldata.exist()) {
			try {
				String ww = "";
				if (ww != null && !ww.trim().equals(""))
					xmldata.setData("Theme", ww);
				else
					xmldata.setData("Theme", this.properties
							.getProperty("Config.DefaultTheme"));
				xmldata.save();
			} catch (Exception ex) {
			}
		}
	}

	public String getVersion() {
		return version;
	}
	
	public void setEncodeType(String aEncodeType) {
		encodetype = aEncodeType;
	}

	public String getEncodeType() {
		return encodetype;
	}

	/**
	 * Matches only the language of the JVM default locale, and only when the matching name appears
	 * in the configured list. Everything else falls back to English.
	 */
	public Locale getLocale() {
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();

		Locale locale = Locale.ENGLISH;
		// Entries must match exactly. A list written as "English, Japanese" yields " Japanese", so
		// a Japanese system would still get English.
		List languages = Arrays.asList(getLanguagesSupported());

		// Japanese
		if (language.equals("ja") && languages.contains("Japanese")) {
			locale = Locale.JAPANESE;
		}
		// Chinese
		else if (language.equals("zh")
				&& (languages.contains("Chinese") || languages
						.contains("Chinese_Trad"))) {
			if (country.equals("TW") || country.equals("HK")) {
				// zh_TW or zh_HK -- Taiwan & HongKong
				locale = Locale.TRADITIONAL_CHINESE;
			} else {
				locale = Locale.CHINESE;
			}
		}
		// Korean
		else if (language.equals("ko") && languages.contains("Korean")) {
			locale = Locale.KOREAN;
		}
		// French
		else if (language.equals("fr") && languages.contains("French")) {
			locale = Locale.FRENCH;
		}
		// German
		else if (language.equals("de") && languages.contains("German")) {
			locale = Locale.GERMAN;
		}

		return locale;
	}

	/**
	 * Uses the same selection rules as getLocale but returns a short code. The only code with a
	 * country part is "zh_TW", which covers both TW and HK.
	 */
	public String getLocaleCode() {
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();

		String langCode = "en";
		List languages = Arrays.asList(getLanguagesSupported());

		// Japanese
		if (language.equals("ja") && languages.contains("Japanese")) {
			langCode = "ja";
		}
		// Chinese
		else if (language.equals("zh")
				&& (languages.contains("Chinese") || languages
						.contains("Chinese_Trad"))) {
			if (country.equals("TW") || country.equals("HK")) {
				// zh_TW or zh_HK -- Taiwan & HongKong
				langCode = "zh_TW";
			} else {
				langCode = "zh";
			}
		}
		// Korean
		else if (language.equals("ko") && languages.contains("Korean")) {
			langCode = "ko";
		}
		// French
		else if (language.equals("fr") && languages.contains("French")) {
			langCode = "fr";
		}
		// German
		else if (language.equals("de") && languages.contains("German")) {
			langCode = "de";
		}

		return langCode;
	}

	public String getIPforUPnP() {
		return get("UPnPIP");
	}

	public boolean updateIPforUPnP(String anIP) {
		return update("UPnPIP", anIP);
	}

	/**
	 * A missing key makes parseInt(null) throw, so both a missing value and a non-numeric value
	 * give port 8000.
	 */
	public int getPort() {
		try {
			return Integer.parseInt(get("Port"));
		} catch (Exception ex) {
			return 8000;
		}
	}

	public boolean updatePort(int aPort) {
		return update("Port", String.valueOf(aPort));
	}

	public String getInstallPath() {
		return System.getProperty("user.dir");
	}

	protected String getMyDocPath() {
		String myDocPath = System.getProperty("user.home");
		// use Java API to get user's home directory
		return myDocPath;
	}

	/**
	 * Root for the preference file and for the photo and music XML files, the thumbnail folder and
	 * the export folder built below.
	 */
	public String getMyiHomeLibrary() {
		return getMyDocPath() + File.separator + "Library" + File.separator
				+ properties.getProperty("Config.MyiHomeLibrary");
	}

	public String getMediaHomePath() {
		return getMyDocPath();
	}
	
	public String getSitesHomePath() {
		return getMyDocPath() + File.separator + "Library" + File.separator
		+ "Media Service Plugins";
	}

	// audio extension file (music.xml)
	public String getAudioExtPath() {
		// Resolved against the working directory, so it depends on where the process was started.
		return getInstallPath() + "/" + "webapps/ROOT/xml/music.xml";
	}

	// video extension file
	public String getVideoExtPath() {
		return get("VideoExtPath");
	}

	// photo extension file
	public String getPhotoExtPath() {
		return get("PhotoExtPath");
	}

	// photo frame xml
	public String getPhotoFrameXml() {
		return get("PhotoFrameXml");
	}

	// default photo frame
	public String getDefaultFrame() {
		return get("DefaultFrame");
	}

	public String getLanguageXml() {
		return getInstallPath() + "/" + "webapps/ROOT/xml/index.xml";
	}

	public String getFirmwareUpdateURL() {
		return get("FirmwareUpdateURL");
	}
	
	/**
	 * Returns the current directory URL. It stays null after updateInternetDirectoryURL(null).
	 */
	public String getInternetDirectoryURL() {
		if (internetDirURL == null || internetDirURL.length() == 0) {
			return this.internetDirURL;
		} else {
			return internetDirURL;
		}
	}
	
	public void updateInternetDirectoryURL(String aServerName) {
		// Appends a fixed suffix to the given server base. For example, "srv" becomes
		// "srv/internet/directory.xml".
		internetDirURL = aServerName == null ? null : aServerName + "/" + "internet" + "/" + "directory.xml";
	}

	/**
	 * Only the exact stored value "false" turns case sensitivity off. A missing key or any other
	 * value keeps it on.
	 */
	public boolean isPasswordCaseSensitive() {
		String caseSensitive = get("ControlCS");

		// By default, enable case sensitive
		if (caseSensitive == null) {
			return true;
		}

		if (caseSensitive.equals("false")) {
			return false;
		}

		return true;
	}

	public String getFirmwareVersion() {
		return get("FirmwareVersion");
	}

	public boolean updateFirmwareVersion(String aVersion) {
		return update("FirmwareVersion", aVersion);
	}

	public String getPassword() {
		return get("Control");
	}

	public boolean updatePassword(String aPassword) {
		return update("Control", aPassword);
	}

	public String getVideoPath() {
		return getMyDocPath() + "/Movies";
	}

	public boolean updateVideoPath(String aVideoPath) {
		return update("VideoPath", aVideoPath);
	}

	/**
	 * On first read a missing key is written back as "false", so the key exists afterwards. Only
	 * the exact value "true" counts as enabled.
	 */
	public boolean getVideoWFEnabled() {
		String videoFolderEnable = get("VideoWFEnable");
		if (videoFolderEnable == null) {
			update("VideoWFEnable", "false");
			return false;
		}

		return videoFolderEnable.equals("true") ? true : false;
	}

	public boolean updateVideoWFEnabled(boolean aValue) {
		try {
			String value = aValue ? "true" : "false";
			return update("VideoWFEnable", value);
		} catch (Exception ex) {
			return false;
		}
	}

	public HashMap getVideoWFPath() {
		return new HashMap();
	}

	public void updateVideoWFPath(String aPath, String aInstruction) {
	}

	public boolean removeAllVideoWFPath() {
		return true;
	}

	/**
	 * Finds the music folder named in the iTunes library XML. If the file is missing, cannot be
	 * parsed or has no "Music Folder" key, it returns ~/Music/iTunes.
	 */
	public String getAudioPath() {
		String audioPath = getMyDocPath() + "/Music/iTunes";
		try {
			// Answers every external entity, such as the plist DTD, with an empty stream, so
			// parsing never fetches it.
			EntityResolver resolver = new EntityResolver() {
				public InputSource resolveEntity(String aPublicid,
						String aSystemid) {
					ByteArrayInputStream stream = new ByteArrayInputStream("".getBytes());
					return new InputSource(stream);
				}
			};

			SAXReader reader = new SAXReader();
			reader.setEntityResolver(resolver);
			
			// When a track dictionary nested at /plist/dict/dict/dict starts, a handler for
			// playlist dictionaries at /plist/dict/array/dict is also registered. Each handler
			// detaches its element when the element ends, so those subtrees are dropped during the
			// read and only the top-level keys remain to search.
			reader.addHandler("/plist/dict/dict/dict", new ElementHandler() {
				public void onStart(ElementPath path) {
					path.addHandler("/plist/dict/array/dict", new ElementHandler() {
						public void onStart(ElementPath path) {
						}

						public void onEnd(ElementPath path) {
							Element dict = path.getCurrent();
							dict.detach();
						}						
					});
				}
				
				public void onEnd(ElementPath path) {
					Element dict = path.getCurrent();
					dict.detach();
				}
			});
			
			Document doc = reader.read(getMyDocPath() + "/Music/iTunes/iTunes Music Library.xml");
			List nodes = doc.selectNodes("//plist/dict");

			// Scans the children of each top-level dict for the key text "Music Folder". It reads
			// the node right after that key as the folder URL, then stops scanning that dict.
			for (int i = 0, j = nodes.size(); i < j; i++) {
				Element element = (Element) nodes.get(i);

				int count = element.nodeCount();
				for (int k = 0; k < count; k++) {
					Node node = element.node(k);
					if (node instanceof Element) {
						Element key = (Element) node;
						if (key.getTextTrim().equals("Music Folder")) {
							audioPath = URLDecoder.decode(((Element) element
									.node(k + 1)).getTextTrim(), "UTF-8");
							audioPath = audioPath.substring(16); // remove
																	// file://localhost
																	// prefix
																	// from the
																	// path
							break;
						}

					}
				}
			}
		} catch (Exception e) {
		}
		return audioPath;
	}

	public boolean updateAudioPath(String aAudioPath) {
		return update("AudioPath", aAudioPath);
	}

	public String getDefaultAudioPath() {
		return "/Applications/iPhoto.app/Contents/Resources/Music";
	}

	public boolean updateDefaultAudioPath(String aAudioPath) {
		return update("DefaultAudioPath", aAudioPath);
	}

	public String getMyAudioPath() {
		return getMyDocPath() + "/Music";
	}

	public boolean updateMyAudioPath(String aAudioPath) {
		return update("MyAudioPath", aAudioPath);
	}

	public boolean getMusicWFEnabled() {
		String musicFolderEnable = get("MusicWFEnable");
		if (musicFolderEnable == null) {
			update("MusicWFEnable", "false");
			return false;
		}

		return musicFolderEnable.equals("true") ? true : false;
	}

	public boolean updateMusicWFEnabled(boolean aValue) {
		try {
			String value = aValue ? "true" : "false";
			return update("MusicWFEnable", value);
		} catch (Exception ex) {
			return false;
		}
	}

	public HashMap getMusicWFPath() {
		return new HashMap();
	}

	public void updateMusicWFPath(String aPath, String aInstruction) {
	}

	public boolean removeAllMusicWFPath() {
		return true;
	}

	public String getPhotoPath() {
		return getMyDocPath() + "/Library/myiHome";
	}

	public boolean updatePhotoPath(String aPhotoPath) {
		return update("PhotoPath", aPhotoPath);
	}

	public String getMyPhotoPath() {
		return getMyDocPath() + "/Pictures";
	}

	public boolean updateMyPhotoPath(String aPhotoPath) {
		return update("MyPhotoPath", aPhotoPath);
	}

	public boolean getPhotoWFEnabled() {
		String photoFolderEnable = get("PhotoWFEnable");
		if (photoFolderEnable == null) {
			update("PhotoWFEnable", "false");
			return false;
		}

		return photoFolderEnable.equals("true") ? true : false;
	}

	public boolean updatePhotoWFEnabled(boolean aValue) {
		try {
			String value = aValue ? "true" : "false";
			return update("PhotoWFEnable", value);
		} catch (Exception ex) {
			return false;
		}
	}

	public HashMap getPhotoWFPath() {
		return new HashMap();
	}

	public void updatePhotoWFPath(String aPath, String aInstruction) {
	}

	public boolean removeAllPhotoWFPath() {
		return true;
	}

	/**
	 * A missing key stores and returns 0. An unparsable value also returns 0 but is not rewritten,
	 * so the bad value stays in the file.
	 */
	public int getVideoConversionInterval() {
		String interval = get("VideoConversionInterval");
		int value = 0;

		try {
			if (interval == null) {
				updateVideoConversionInterval(value);
			} else {
				value = Integer.parseInt(interval);
			}
		} catch (Exception ex) {
		}

		return value;
	}

	public boolean updateVideoConversionInterval(int aInterval) {
		return update("VideoConversionInterval", String.valueOf(aInterval));
	}

	public boolean isRemoveVideoAfterConvert() {
		String anOption = get("RemoveVideoAfterConvert");
		if (anOption == null) {
			update("RemoveVideoAfterConvert", "false");
			return false;
		}

		return anOption.equals("true") ? true : false;
	}

	public boolean updateRemoveVideoAfterConvert(boolean aValue) {
		try {
			String value = aValue ? "true" : "false";
			return update("RemoveVideoAfterConvert", value);
		} catch (Exception ex) {
			return false;
		}
	}

	public int getMaxThumbWidth() {
		return maxThumbWidth;
	}

	public void setMaxThumbWidth(int aMaxThumbWidth) {
		this.maxThumbWidth = aMaxThumbWidth;
	}

	public int getMaxThumbHeight() {
		return this.maxThumbHeight;
	}

	public void setMaxThumbHeight(int aMaxThumbHeight) {
		this.maxThumbHeight = aMaxThumbHeight;
	}

	public String getDvrPath() {
		return getMyDocPath() + "/Library/EyeTV Archive";
	}

	// recording.ini path
	public String getRecIniPath() {
		return get("RecIniPath");
	}

	public String getFirmwareRomPath() {
		return getInstallPath() + File.separator + "webapps" + File.separator
				+ "ROOT" + File.separator + "firmware" + File.separator + "rom";
	}

	public String getPhotoAlbumXML() {
		return getMyiHomeLibrary() + File.separator + "album.xml";
	}

	public String getPhotoXML() {
		return getMyiHomeLibrary() + File.separator + "photo.xml";
	}

	public String getPhotoExportPath() {
		return getMyiHomeLibrary() + File.separator + "export";
	}

	public String getPhotoThumbPath() {
		return getMyiHomeLibrary() + File.separator + "thumb";
	}

	public String getPhotoDestPath() {
		return getMyiHomeLibrary();
	}

	public String getMusicXML() {
		return getMyiHomeLibrary() + File.separator + "music.xml";
	}

	public String getDefaultLanguage() {
		return properties.getProperty("Config.DefaultLanguage");
	}

	public String[] getLanguagesSupported() {
		return languages;
	}

	public String getLanguage() {
		String language = getDefaultLanguage();
		language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		List languages = Arrays.asList(getLanguagesSupported());

		// Japanese
		if (language.equals("ja") && languages.contains("Japanese")) {
			language = "Japanese";
		}
		// Chinese
		else if (language.equals("zh")
				&& (languages.contains("Chinese") || languages
						.contains("Chinese_Trad"))) {
			if (country.equals("TW") || country.equals("HK")) {
				// zh_TW or zh_HK -- Taiwan & HongKong
				language = "Chinese_Trad";
			} else {
				language = "Chinese";
			}
		}
		// Korean
		else if (language.equals("ko") && languages.contains("Korean")) {
			language = "Korean";
		}
		// French
		else if (language.equals("fr") && languages.contains("French")) {
			language = "French";
		}
		// German
		else if (language.equals("de") && languages.contains("German")) {
			language = "German";
		} else
			language = "English";

		return language;
	}

	public boolean updateLanguage(String aLanguage) {
		return update("Language", aLanguage);
	}

	public String getDefaultTheme() {
		return properties.getProperty("Config.DefaultTheme");
	}

	public String getTheme() {
		return get("Theme");
	}

	public boolean updateTheme(String aTheme) {
		return update("Theme", aTheme);
	}

	public String getMusicBackground() {
		return get("MusicBackground");
	}

	public boolean updateMusicBackground(String aMusicBackground) {
		return update("MusicBackground", aMusicBackground);
	}
	
	/**
	 * Scaling is on unless the stored value is exactly "false", so a missing key means on.
	 * isScalePhoto reads the same key with the same rule.
	 */
	public boolean getPhotoScaling() {
		if ("false".equals(get("PhotoScaling"))) {
			return false;
		} else {
			return true;
		}
	}

	public boolean updatePhotoScaling(boolean aPhotoScaling) {
		if (aPhotoScaling) {
			return update("PhotoScaling", "true");
		} else {
			return update("PhotoScaling", "false");
		}

	}

	public String getIradioAlbum() {
		return get("IradioBackground");
	}

	public boolean updateIradioAlbum(String value) {
		return update("IradioBackground", value);
	}

	/**
	 * Returns null unless the path exists and is a regular file, so callers must check for null.
	 */
	public File getiTunesXMLFile() {
		String iTunesXMLPath = getMyDocPath() + File.separator + "Music"
				+ File.separator + "iTunes" + File.separator
				+ "iTunes Music Library.xml";
		File f = new File(iTunesXMLPath);

		if (f != null && f.exists() && f.isFile())
			return f;
		else
			return null;
	}

	public boolean isiTunesSupported() {
		return supportiTunes;
	}

	/**
	 * Unlike the flags with write-back defaults, a missing key here returns false without writing
	 * anything.
	 */
	public boolean isUseiTunes() {
		String value = get("UseiTunes");

		if (value != null && value.equals("true"))
			return true;
		else
			return false;
	}

	public boolean updateUseiTunes(boolean aUseiTunes) {
		if (aUseiTunes)
			return update("UseiTunes", "true");
		else
			return update("UseiTunes", "false");
	}

	public boolean updateiTunesXMLPath(String aiTunesXMLPath) {
		return true;
	}

	public boolean isScanSongInfo() {
		String value = get("ScanSong");

		if (value != null && value.equals("true"))
			return true;
		else
			return false;
	}

	public boolean updateScanSongInfo(boolean aScanSong) {
		if (aScanSong)
			return update("ScanSong", "true");
		else
			return update("ScanSong", "false");
	}

	public boolean isPlaylistSupported() {
		return supportPlaylist;
	}

	public boolean isScanPlaylist() {
		String value = get("ScanPlaylist");

		if (value != null && value.equals("true"))
			return true;
		else
			return false;
	}

	public boolean updateScanPlaylist(boolean aScanPlaylist) {
		if (aScanPlaylist)
			return update("ScanPlaylist", "true");
		else
			return update("ScanPlaylist", "false");
	}

	public String getHomeWebsiteURL() {
		return homeWebsite;
	}

	public boolean isShowHomeWebsite() {
		return showHomeWebsite;
	}

	public boolean isSwitchToHome() {
		return switchToHome;
	}

	public boolean isShowLogo() {
		return showLogo;
	}

	public boolean isShowSplashScreen() {
		return showSplashScreen;
	}

	public boolean isShowHelp() {
		return showHelp;
	}

	public boolean isAutoConvertDiv3Supported() {
		return supportAutoConvertDiv3;
	}

	public boolean isEnableConvertDiv3() {
		return enableConvertDiv3;
	}

	public String getPartnerName() {
		return partner;
	}
	
	public String[] getChannelButton() {
		return channelbutton;
	}
	
	public String[] getPrefNode() {
		return prefnode;
	}

	public boolean isMACControlSupported() {
		return supportMACControl;
	}

	/**
	 * updateMACControlEnable stores String.valueOf of the boolean, which gives exactly the "true"
	 * this check compares against.
	 */
	public boolean isMACControlEnable() {
		String controlMac = get("ControlMAC");

		return controlMac != null && controlMac.equals("true") ? true : false;
	}

	public boolean updateMACControlEnable(boolean aControlMAC) {
		return update("ControlMAC", String.valueOf(aControlMAC));
	}

	public boolean isDVRSupported() {
		return supportDVR;
	}

	public boolean isExternalVolumeSupported() {
		return supportExternalVolume;
	}

	public boolean isRSSEnabled() {
		return true;
	}
	
	public boolean updateRSSEnabled(boolean aEnabled) {
		return true;
	}
	
	public boolean isWebDirEnabled() {
		return true;
	}

	public boolean updateWebDirEnabled(boolean aEnabled) {
		return true;
	}
	
	public boolean isIRadioEnabled() {
		return true;
	}
	
	public boolean updateIRadioEnabled(boolean aEnabled) {
		return true;
	}
	
	
	public boolean isScalePhoto() {
		if ("false".equals(get("PhotoScaling"))) {
			return false;
		} else {
			return true;
		}
	}
	
	public boolean updateScalePhoto(boolean aScalePhoto) {
		return true;
	}
	
	public int getSlideTransEffect() {
		return 0;
	}
	
	public boolean updateTransEffect(int aEffect) {
		return true;
	}
	
	public boolean isUPnPAVEnabled() {
		return false;
	}
	
	public boolean updateUPnPAVEnabled(boolean aEnabled) {
		return true;
	}	
	
	public boolean isMusicPlayRandom() {
		String value = get("MusicPlayRandom");

		if (value != null && value.equals("true"))
			return true;
		else
			return false;
	}

	public boolean updateMusicPlayRandom(boolean aMusicPlayRandom) {
		if (aMusicPlayRandom)
			return update("MusicPlayRandom", "true");
		else
			return update("MusicPlayRandom", "false");
	}

	public boolean isVideoPlayRandom() {
		String value = get("VideoPlayRandom");

		if (value != null && value.equals("true"))
			return true;
		else
			return false;
	}

	public boolean updateVideoPlayRandom(boolean aVideoPlayRandom) {
		if (aVideoPlayRandom)
			return update("VideoPlayRandom", "true");
		else
			return update("VideoPlayRandom", "false");
	}

	public boolean isPhotoPlayRandom() {
		String value = get("PhotoPlayRandom");

		if (value != null && value.equals("true"))
			return true;
		else
			return false;
	}

	public boolean updatePhotoPlayRandom(boolean aPhotoPlayRandom) {
		if (aPhotoPlayRandom)
			return update("PhotoPlayRandom", "true");
		else
			return update("PhotoPlayRandom", "false");
	}

	public String getBackgroundPhoto() {
		return get("BackgroundPhoto");
	}

	public boolean updateBackgroundPhoto(String aBackgroundPhoto) {
		return update("BackgroundPhoto", aBackgroundPhoto);
	}

	public String getBackgroundMusic() {
		return get("BackgroundMusic");
	}

	public boolean updateBackgroundMusic(String aBackgroundMusic) {
		return update("BackgroundMusic", aBackgroundMusic);
	}

	public String getBrowser() {
		return get("Browser");
	}

	public boolean updateBrowser(String aBrowser) {
		return update("Browser", aBrowser);
	}

	/**
	 * Falls back to "fittoscreen" when the key is missing, but does not store that default.
	 */
	public String getPhotoZoomMethod() {
		String zoomMethod = get("PhotoZoomMethod");

		if (zoomMethod == null)
			zoomMethod = "fittoscreen"; // by default fit photo to screen

		return zoomMethod;
	}

	public boolean updatePhotoZoomMethod(String aZoomMethod) {
		return update("PhotoZoomMethod", aZoomMethod);
	}

	public String getComputerName() {
		String computerName = "Media Server";

		return computerName;
	}

	// for reading data from xml file
	protected String get(String aName) {
		// re-read the file once its modified
		if (dataLastModified != xmldata.lastModified()) {
			xmldata.init();
			// Recorded after init, so repeated calls do not reload until the file changes again.
			dataLastModified = xmldata.lastModified();
		}

		return xmldata.getData(aName);
	}

	// for updating data in xml file
	protected boolean update(String aName, String aValue) {
		try {
			xmldata.setData(aName, aValue);
			return xmldata.save();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

}
