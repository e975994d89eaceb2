package cyranex.myihome.config;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public class UnixConfig extends Config {
	private XMLData xmldata;
	private long dataLastModified = -1;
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
	private String encodetype = "gb2312";		// default encoding type
	private String[] languages;
	private String version;
	private String internetDirURL = "http://directory.example/content/internet/directory.xml";

	private int maxThumbWidth = 63;
	private int maxThumbHeight = 42;

	private Properties properties;

	/*--------------------------------------------------------
	 * Constuctor
	 -------------------------------------------------------*/
	public UnixConfig(Properties prop) {
		properties = prop;
		partner = properties.getProperty("Config.Partner");
		homeWebsite = properties.getProperty("Config.HomeWebSiteURL");
		// Each feature flag defaults to true and is turned off only by the exact lowercase value
		// "no". A missing key, "No" or "false" all leave the feature on.
		if("no".equals(properties.getProperty("Config.SupportAutoConvertDIV3"))) {
			supportAutoConvertDiv3 = false;
		}
		if("no".equals(properties.getProperty("Config.EnableConvertDIV3"))) {
			enableConvertDiv3 = false;
		}
		if("no".equals(properties.getProperty("Config.SupportiTunes"))) {
			supportiTunes = false;
		}
		if("no".equals(properties.getProperty("Config.SupportPlaylist"))) {
			supportPlaylist = false;
		}
		if("no".equals(properties.getProperty("Config.ShowHomeWebSite"))) {
			showHomeWebsite = false;
		}
		if("no".equals(properties.getProperty("Config.SwitchToHome"))) {
			switchToHome = false;
		}
		if("no".equals(properties.getProperty("Config.ShowLogo"))) {
			showLogo = false;
		}
		if("no".equals(properties.getProperty("Config.ShowSplashScreen"))) {
			showSplashScreen = false;
		}
		if("no".equals(properties.getProperty("Config.ShowHelp"))) {
			showHelp = false;
		}
		if("no".equals(properties.getProperty("Config.SupportMACControl"))) {
			supportMACControl = false;
		}
		if("no".equals(properties.getProperty("Config.SupportDVR"))) {
			supportDVR = false;
		}
		if("no".equals(properties.getProperty("Config.SupportExternalVolume"))) {
			supportExternalVolume = false;
		}
		version = properties.getProperty("Config.Version");
		// Config.ChannelButton, Config.PrefNode and Config.Languages must be present in the
		// properties, otherwise split() is called on null and the constructor throws. A value such
		// as "a,b" gives a two-element array.
		channelbutton = properties.getProperty("Config.ChannelButton").split(",");
		prefnode = properties.getProperty("Config.PrefNode").split(",");

		languages = properties.getProperty("Config.Languages").split(",");

		// The preference file lives under the library folder, so getMyiHomeLibrary() and therefore
		// the properties field must already be set before this line runs.
		xmldata = new XMLData(getMyiHomeLibrary()+"/preference.xml");
		// Records the file time before any default is written, so the first get() after a save
		// below sees a changed time and reloads the file.
		dataLastModified = xmldata.lastModified();
		// On first run the preference file is created with only a Theme entry. Any failure while
		// saving is swallowed, so construction never fails because of it.
		if(xmldata.exist() == false) {
			try {
				String theme = "";
				// The local theme is always empty here, so the Theme written is always
				// Config.DefaultTheme.
				if(theme != null && theme.trim().equals("") == false) {
					xmldata.setData("Theme", theme);
				}
				else {
					xmldata.setData("Theme", properties.getProperty("Config.DefaultTheme"));
				}
				xmldata.save();
			}
			catch(Exception e) {
			}
		}
	}
	/*--------------------------------------------------------
	 * get current version
	 -------------------------------------------------------*/
	@Override
	public String getVersion() {
		return version;
	}
	/*--------------------------------------------------------
	 * save the encoding of the server
	 -------------------------------------------------------*/
	@Override
	public void setEncodeType(String encode) {
		encodetype = encode;
	}
/*--------------------------------------------------------
	 * get the encoding of the server
	 -------------------------------------------------------*/
	@Override
	public String getEncodeType() {
		return encodetype;
	}

	@Override
	public Locale getLocale() {
		// The language name comes from getLanguage(), so the stored preference is used, or a name
		// derived from the system locale when none is stored. The country is read but not used.
		String language = getLanguage();
		String country = Locale.getDefault().getCountry();
		Locale locale = Locale.ENGLISH;
		if(language.equalsIgnoreCase("Japanese")) {
			locale = Locale.JAPANESE;
		}
		else if(language.equalsIgnoreCase("Chinese")) {
			locale = Locale.CHINESE;
		}
		else if(language.equalsIgnoreCase("Chinese_Trad")) {
			locale = Locale.TRADITIONAL_CHINESE;
		}
		else if(language.equalsIgnoreCase("German")) {
			locale = Locale.GERMAN;
		}
		else if(language.equalsIgnoreCase("French")) {
			locale = Locale.FRENCH;
		}
		else if(language.equals("Korean")) {
			locale = Locale.KOREAN;
		}
		else if(language.equalsIgnoreCase("English_SG")) {
			locale = new Locale("en", "SG");
		}
		else if(language.equalsIgnoreCase("English_HK")) {
			locale = new Locale("en", "HK");
		}
		else if(language.equalsIgnoreCase("Hebrew")) {
			locale = new Locale("iw");
		}
		else {
			locale = Locale.ENGLISH;
		}
		return locale;
	}

	@Override
	public String getLocaleCode() {
		// Follows the same name table as getLocale(), but returns the code as a string instead,
		// for example "zh_TW" for Chinese_Trad.
		String language = getLanguage();
		String country = Locale.getDefault().getCountry();
		String code = "en";
		if(language.equalsIgnoreCase("Japanese")) {
			code = "ja";
		}
		else if(language.equalsIgnoreCase("Chinese")) {
			code = "zh";
		}
		else if(language.equalsIgnoreCase("Chinese_Trad")) {
			code = "zh_TW";
		}
		else if(language.equalsIgnoreCase("German")) {
			code = "de";
		}
		else if(language.equalsIgnoreCase("French")) {
			code = "fr";
		}
		else if(language.equals("Korean")) {
			code= "ko";
		}
		else if(language.equalsIgnoreCase("English_SG")) {
			code = "en_SG";
		}
		else if(language.equalsIgnoreCase("English_HK")) {
			code = "en_HK";
		}
		else if(language.equalsIgnoreCase("Hebrew")) {
			code = "iw";
		}
		else {
			code = "en";
		}
		return code;
	}
	/*--------------------------------------------------------
	 * get the IP address of the server
	 -------------------------------------------------------*/
	@Override
	public String getIPforUPnP() {
		return get("UPnPIP");
	}
	/*--------------------------------------------------------
	 * update the IP address of the server
	 -------------------------------------------------------*/
	@Override
	public boolean updateIPforUPnP(String ip) {
		return update("UPnPIP", ip);
	}
	/*--------------------------------------------------------
	 * get the Port of the server
	 -------------------------------------------------------*/
	@Override
	public int getPort() {
		// A missing or non-numeric Port falls back to 8000, because the null or bad value makes
		// parseInt throw.
		try {
			return Integer.parseInt(get("Port"));
		}
		catch(Exception e) {
			return 8000;
		}
	}
	/*--------------------------------------------------------
	 * update the port
	 -------------------------------------------------------*/
	@Override
	public boolean updatePort(int port) {
		return update("Port", String.valueOf(port));
	}
	/*--------------------------------------------------------
	 * get current installation path
	 -------------------------------------------------------*/
	@Override
	public String getInstallPath() {
		// The installation path is the JVM working directory, so the webapps paths built from it
		// depend on where the server was started.
		return System.getProperty("user.dir");
	}
	/*--------------------------------------------------------
	 * get the MyiHome library path
	 -------------------------------------------------------*/
	@Override
	public String getMyiHomeLibrary() {
		// For example, with home "/home/u" and Config.MyiHomeLibrary "lib", this gives
		// "/home/u/Library/lib".
		return getMyDocPath()+File.separator+"Library"+File.separator+properties.getProperty("Config.MyiHomeLibrary");
	}
	/*--------------------------------------------------------
	 * get the media home path
	 -------------------------------------------------------*/
	@Override
	public String getMediaHomePath() {
		return getMyDocPath();
	}
	@Override
	public String getSitesHomePath() {
		return getMyDocPath();
	}
	/*--------------------------------------------------------
	 * get the extension audio xml document
	 -------------------------------------------------------*/
	@Override
	public String getAudioExtPath() {
		return getInstallPath()+"/webapps/ROOT/xml/music.xml";
	}
	/*--------------------------------------------------------
	 * get the extension video xml document
	 -------------------------------------------------------*/
	@Override
	public String getVideoExtPath() {
		return getInstallPath()+"/webapps/ROOT/xml/video.xml";
	}
	/*--------------------------------------------------------
	 * get the extension photo xml document
	 -------------------------------------------------------*/
	@Override
	public String getPhotoExtPath() {
		return get("PhotoExtPath");
	}
	/*--------------------------------------------------------
	 * get the photo frame xml document
	 -------------------------------------------------------*/
	@Override
	public String getPhotoFrameXml() {
		return get("PhotoFrameXml");
	}
	/*--------------------------------------------------------
	 * get the default photo frame
	 -------------------------------------------------------*/
	@Override
	public String getDefaultFrame() {
		return get("DefaultFrame");
	}
	/*--------------------------------------------------------
	 * get the default audio path
	 -------------------------------------------------------*/
	@Override
	public String getDefaultAudioPath() {
		return "";
	}
	/*--------------------------------------------------------
	 * get the languange xml path
	 -------------------------------------------------------*/
	@Override
	public String getLanguageXml() {
		return getInstallPath()+"/webapps/ROOT/xml/index.xml";
	}
	/*--------------------------------------------------------
	 * get the firmware update URL
	 -------------------------------------------------------*/
	@Override
	public String getFirmwareUpdateURL() {
		return get("FirmwareUpdateURL");
	}
	/*--------------------------------------------------------
	 * get the Internet directory URL
	 -------------------------------------------------------*/
	@Override
	public String getInternetDirectoryURL() {
		String url = get("InternetDirectoryXML");
		// A stored InternetDirectoryXML takes priority. The field is used only when the stored
		// value is missing or empty, so updateInternetDirectoryURL() has no effect while a stored
		// value exists.
		if(url == null || url.length() == 0) {
			url = internetDirURL;
		}
		return url;
	}
	/*--------------------------------------------------------
	 * update the Internet directory URL
	 -------------------------------------------------------*/
	@Override
	public void updateInternetDirectoryURL(String url) {
		// This changes only the in-memory fallback and is not saved to the preference file, so it
		// is lost on restart.
		internetDirURL = url;
	}
	/*--------------------------------------------------------
	 * get the case sensitivity of the password
	 -------------------------------------------------------*/
	
	@Override
	public boolean isPasswordCaseSensitive() {
		boolean caseSensitive = true;
		String value = get("ControlCS");
		
		// Passwords count as case-sensitive unless ControlCS is exactly "false", which includes
		// the case where the key is missing.
		if(value != null && value.equals("false")) {
			caseSensitive = false;
		}
		return caseSensitive;
	}
	
	/*--------------------------------------------------------
	 * get the firmware version
	 -------------------------------------------------------*/
	@Override
	public String getFirmwareVersion() {
		return get("FirmwareVersion");
	}
	/*--------------------------------------------------------
	 * update the firmware version
	 -------------------------------------------------------*/
	@Override
	public boolean updateFirmwareVersion(String version) {
		return update("FirmwareVersion", version);
	}
	/*--------------------------------------------------------
	 * get the password
	 -------------------------------------------------------*/
	@Override
	public String getPassword() {
		return get("Control");
	}
	/*--------------------------------------------------------
	 * update the password
	 -------------------------------------------------------*/
	@Override
	public boolean updatePassword(String password) {
		return update("Control", password);
	}
	/*--------------------------------------------------------
	 * get the video library path
	 -------------------------------------------------------*/
	@Override
	public String getVideoPath() {
		// The stored path is URL-decoded as UTF-16 and used only if it names an existing
		// directory. Otherwise, or if decoding throws, the result is "My Videos" under the user's
		// home directory.
		String video = get("VideoPath");
		String path;
		try {
			if(video != null) {
				path = URLDecoder.decode(video, "UTF-16");
				File file = new File(path);
				if(file.exists() && file.isDirectory()) {
					return path;
				}
			}
			path = getMediaHomePath()+File.separator+"My Videos";
		}
		catch(Exception e) {
			path = getMediaHomePath()+File.separator+"My Videos";
		}
		return path;
	}
	/*--------------------------------------------------------
	 * update the video library path
	 -------------------------------------------------------*/
	@Override
	public boolean updateVideoPath(String path) {
		return update("VideoPath", path);
	}
	/*--------------------------------------------------------
	 * get video library watched folder
	 -------------------------------------------------------*/
	@Override
	public boolean getVideoWFEnabled() {
		// The first read of a missing flag stores "false", so later reads find a value. Any stored
		// value other than exactly "true" reads as false.
		String vidWFEnable = get("VideoWFEnable");
		if(vidWFEnable == null) {
			update("VideoWFEnable", "false");
			return false;
		}
		else {
			return vidWFEnable.equals("true");
		}
	}
	/*--------------------------------------------------------
	 * set video library watched folder
	 -------------------------------------------------------*/
	@Override
	public boolean updateVideoWFEnabled(boolean enable) {
		try {
			String vidWFEnable = "true";
			// Only the assignment belongs to the if, so the update and the return run whether
			// enable is true or false. The result of update() is returned, so a failed save
			// gives false.
			if(!enable) 
				vidWFEnable = "false";
				return update("VideoWFEnable", vidWFEnable);
		}
		catch(Exception e) {
			return false;
		}
	}
	/*--------------------------------------------------------
	 * get video watched folder paths
	 -------------------------------------------------------*/
	@Override
	public HashMap getVideoWFPath() {
		return new HashMap();
	}
	/*--------------------------------------------------------
	 * update a video watched folder path
	 -------------------------------------------------------*/
	@Override
	public void updateVideoWFPath(String inPath, String outPath) {
	}
	/*--------------------------------------------------------
	 * remove all video watched folder paths
	 -------------------------------------------------------*/
	@Override
	public boolean removeAllVideoWFPath() {
		return true;
	}
	/*--------------------------------------------------------
	 * get the audio library path
	 -------------------------------------------------------*/
	@Override
	public String getAudioPath() {
		// Follows the same decode-and-check rule as getVideoPath(), falling back to "My Music"
		// under the user's home directory.
		String audio = get("AudioPath");
		String path;
		try {
			if(audio != null) {
				path = URLDecoder.decode(audio, "UTF-16");
				File file = new File(path);
				if(file.exists() && file.isDirectory()) {
					return path;
				}
			}
			path = getMediaHomePath()+File.separator+"My Music";
		}
		catch(Exception e) {
			path = getMediaHomePath()+File.separator+"My Music";
		}
		return path;
	}
	/*--------------------------------------------------------
	 * update the audio library path
	 -------------------------------------------------------*/
	@Override
	public boolean updateAudioPath(String path) {
		return update("AudioPath", path);
	}
	/*--------------------------------------------------------
	 * update the default audio path
	 -------------------------------------------------------*/
	public boolean updateDefaultAudioPath(String path) {
		return true;
	}
	/*--------------------------------------------------------
	 * get the library path
	 -------------------------------------------------------*/
	@Override
	public String getMyAudioPath() {
		// Always derived from the home directory. The MyAudioPath value saved by
		// updateMyAudioPath() is never read back here.
		return getMyDocPath()+"/Music";
	}
	/*--------------------------------------------------------
	 * update the my audio path
	 -------------------------------------------------------*/
	public boolean updateMyAudioPath(String path) {
		return update("MyAudioPath", path);
	}
	/*--------------------------------------------------------
	 * get audio library watched folder
	 -------------------------------------------------------*/
	@Override
	public boolean getMusicWFEnabled() {
		// First read stores "false", and only the exact value "true" enables the flag.
		String musicWFEnable = get("MusicWFEnable");
		if(musicWFEnable == null) {
			update("MusicWFEnable", "false");
			return false;
		}
		else {
			return musicWFEnable.equals("true");
		}
	}
	/*--------------------------------------------------------
	 * set audio library watched folder
	 -------------------------------------------------------*/
	@Override
	public boolean updateMusicWFEnabled(boolean enable) {
		try {
			String musicWFEnable = "true";
			// The if guards only the assignment, so the save runs in both cases and the result of
			// update() is returned.
			if(!enable) 
				musicWFEnable = "false";
				return update("MusicWFEnable", musicWFEnable);
		}
		catch(Exception e) {
			return false;
		}
	}
	/*--------------------------------------------------------
	 * get audio watched folder paths
	 -------------------------------------------------------*/
	@Override
	public HashMap getMusicWFPath() {
		return new HashMap();
	}
	/*--------------------------------------------------------
	 * update an audio watched folder path
	 -------------------------------------------------------*/
	@Override
	public void updateMusicWFPath(String inPath, String outPath) {
	}
	/*--------------------------------------------------------
	 * remove all audio watched folder paths
	 -------------------------------------------------------*/
	@Override
	public boolean removeAllMusicWFPath() {
		return true;
	}
	/*--------------------------------------------------------
	 * get the photo library path
	 -------------------------------------------------------*/
	@Override
	public String getPhotoPath() {
		// Follows the same decode-and-check rule as getVideoPath(), falling back to "My Pictures"
		// under the user's home directory.
		String photo = get("PhotoPath");
		String path;
		try {
			if(photo != null) {
				path = URLDecoder.decode(photo, "UTF-16");
				File file = new File(path);
				if(file.exists() && file.isDirectory()) {
					return path;
				}
			}
			path = getMediaHomePath()+File.separator+"My Pictures";
		}
		catch(Exception e) {
			path = getMediaHomePath()+File.separator+"My Pictures";
		}
		return path;
	}
	/*--------------------------------------------------------
	 * update the photo library path
	 -------------------------------------------------------*/
	@Override
	public boolean updatePhotoPath(String path) {
		return update("PhotoPath", path);
	}
	/*--------------------------------------------------------
	 * get the library path
	 -------------------------------------------------------*/
	@Override
	public String getMyPhotoPath() {
		// Always derived from the home directory. The MyPhotoPath value saved by
		// updateMyPhotoPath() is never read back here.
		return getMyDocPath()+"/Pictures";
	}
	/*--------------------------------------------------------
	 * update the my photo path
	 -------------------------------------------------------*/
	public boolean updateMyPhotoPath(String path) {
		return update("MyPhotoPath", path);
	}
	/*--------------------------------------------------------
	 * get photo library watched folder
	 -------------------------------------------------------*/
	@Override
	public boolean getPhotoWFEnabled() {
		// First read stores "false", and only the exact value "true" enables the flag.
		String photoWFEnable = get("PhotoWFEnable");
		if(photoWFEnable == null) {
			update("PhotoWFEnable", "false");
			return false;
		}
		else {
			return photoWFEnable.equals("true");
		}
	}
	/*--------------------------------------------------------
	 * set photo library watched folder
	 -------------------------------------------------------*/
	@Override
	public boolean updatePhotoWFEnabled(boolean enable) {
		try {
			String photoWFEnable = "true";
			// The if guards only the assignment, and the result of the save is returned.
			if(!enable) 
				photoWFEnable = "false";
				return update("PhotoWFEnable", photoWFEnable);
		}
		catch(Exception e) {
			return false;
		}
	}
	/*--------------------------------------------------------
	 * get photo watched folder paths
	 -------------------------------------------------------*/
	@Override
	public HashMap getPhotoWFPath() {
		return new HashMap();
	}
	/*--------------------------------------------------------
	 * update a photo watched folder path
	 -------------------------------------------------------*/
	@Override
	public void updatePhotoWFPath(String inPath, String outPath) {
	}
	/*--------------------------------------------------------
	 * remove all photo watched folder paths
	 -------------------------------------------------------*/
	@Override
	public boolean removeAllPhotoWFPath() {
		return true;
	}
	/*--------------------------------------------------------
	 * get max thumb width
	 -------------------------------------------------------*/
	@Override
	public int getMaxThumbWidth() {
		return maxThumbWidth;
	}
	/*--------------------------------------------------------
	 * set max thumb width
	 -------------------------------------------------------*/
	@Override
	public void setMaxThumbWidth(int value) {
		maxThumbWidth = value;
	}
	/*--------------------------------------------------------
	 * get max thumb Height
	 -------------------------------------------------------*/
	@Override
	public int getMaxThumbHeight() {
		return maxThumbHeight;
	}

	/*--------------------------------------------------------
	 * set max thumb Height
	 -------------------------------------------------------*/
	@Override
	public void setMaxThumbHeight(int value) {
		maxThumbHeight = value;
	}
	/*--------------------------------------------------------
	 * get the dvr path
	 -------------------------------------------------------*/
	@Override
	public String getDvrPath() {
		return get("DvrPath");
	}
	/*--------------------------------------------------------
	 * get the rec.ini path
	 -------------------------------------------------------*/
	@Override
	public String getRecIniPath() {
		return get("RecIniPath");
	}
	
	/*--------------------------------------------------------
	 * get the firmware rom path
	 -------------------------------------------------------*/
	@Override
	public String getFirmwareRomPath() {
		return getInstallPath()+File.separator+"webapps"+File.separator+"ROOT"+File.separator+"firmware"+File.separator+"rom";
	}
	/*--------------------------------------------------------
	 * get the photo album xml path
	 -------------------------------------------------------*/
	@Override
	public String getPhotoAlbumXML() {
		return getMyiHomeLibrary()+File.separator+"album.xml";
	}
	/*--------------------------------------------------------
	 * get the photo xml path
	 -------------------------------------------------------*/
	@Override
	public String getPhotoXML() {
		return getMyiHomeLibrary()+File.separator+"photo.xml";
	}
	/*--------------------------------------------------------
	 * get the photo export path
	 -------------------------------------------------------*/
	@Override
	public String getPhotoExportPath() {
		return getMyiHomeLibrary()+File.separator+"export";
	}
	/*--------------------------------------------------------
	 * get the photo thumb path
	 -------------------------------------------------------*/
	@Override
	public String getPhotoThumbPath() {
		return getMyiHomeLibrary()+File.separator+"thumb";
	}
	/*--------------------------------------------------------
	 * get the photo dest path
	 -------------------------------------------------------*/
	@Override
	public String getPhotoDestPath() {
		return getMyiHomeLibrary();
	}
	/*--------------------------------------------------------
	 * get music library xml
	 -------------------------------------------------------*/
	@Override
	public String getMusicXML() {
		return getMyiHomeLibrary()+File.separator+"music.xml";
	}
	/*--------------------------------------------------------
	 * get the default language
	 -------------------------------------------------------*/
	@Override
	public String getDefaultLanguage() {
		return properties.getProperty("Config.DefaultLanguage");
	}
	/*--------------------------------------------------------
	 * get all languages supported
	 -------------------------------------------------------*/
	@Override
	public String[] getLanguagesSupported() {
		return languages;
	}
	/*--------------------------------------------------------
	 * get the user preference languange
	 -------------------------------------------------------*/
	@Override
	public String getLanguage() {
		String language = get("Language");
		// When no Language is stored, the name is derived from the system locale code, for example
		// "zh" with country "TW" or "HK" gives "Chinese_Trad". The value from getDefaultLanguage()
		// is overwritten on the next line, and any code not listed maps to "English".
		if(language == null || language.length() <=0) {
			language= getDefaultLanguage();
			language = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();

			if(language.equals("ja")) {
				language ="Japanese";
			}
			else if(language.equals("zh")) {
				if(country.equals("TW") || country.equals("HK")) {
					language = "Chinese_Trad";
				}
				else {
					language ="Chinese";
				}
			}
			else if(language.equals("ko")) {
				language = "Korean";
			}
			else {
				language = "English";
			}
		}
		return language;
	}
	/*--------------------------------------------------------
	 * update the preference language
	 -------------------------------------------------------*/
	@Override
	public boolean updateLanguage(String lan) {
		return update("Language", lan);
	}
	/*--------------------------------------------------------
	 * get the default theme
	 -------------------------------------------------------*/
	@Override
	public String getDefaultTheme() {
		return properties.getProperty("Config.DefaultTheme");
	}
	/*--------------------------------------------------------
	 * get the theme preference
	 -------------------------------------------------------*/
	@Override
	public String getTheme() {
		return get("Theme");
	}
	/*--------------------------------------------------------
	 * update the theme preference
	 -------------------------------------------------------*/
	@Override
	public boolean updateTheme(String theme) {
		return update("Theme", theme);
	}
	/*--------------------------------------------------------
	 * get the music player preference
	 -------------------------------------------------------*/
	@Override
	public String getMusicBackground() {
		return get("MusicBackground");
	}
	/*--------------------------------------------------------
	 * update the music player preference
	 -------------------------------------------------------*/
	@Override
	public boolean updateMusicBackground(String background) {
		return update("MusicBackground", background);
	}
	/*--------------------------------------------------------
	 * get the directory used by iRadio for photo album
	 -------------------------------------------------------*/
	@Override
	public String getIradioAlbum() {
		return get("IradioBackground");
	}
	public boolean getPhotoScaling() {
		String photoScaling = get("PhotoScaling");
		// A missing PhotoScaling reads as false. A stored value reads true only
		// if it is exactly "true".
		if("true".equals(photoScaling)) {
			return true;
		}
		else {
			return false;
		}
	}
	public boolean updatePhotoScaling(boolean photoScaling) {
		if(photoScaling)
			return update("PhotoScaling", "true");
		else
			return update("PhotoScaling", "false");
	}
	/*--------------------------------------------------------
	 * update the directory used by iRadio for photo album
	 -------------------------------------------------------*/
	@Override
	public boolean updateIradioAlbum(String imagedir) {
		return update("IradioBackground", imagedir);
	}
	/*--------------------------------------------------------
	 * get the video conversion interval
	 -------------------------------------------------------*/
	@Override
	public int getVideoConversionInterval() {
		// A missing interval is stored as 0 and 0 is returned. A value that is not a number also
		// gives 0 but is left as stored.
		String inter = get("VideoConversionInterval");
		int hour = 0;
		try {
			if(inter == null) {
				updateVideoConversionInterval(hour);
			}
			else {
				hour = Integer.parseInt(inter);
			}
		}
		catch(Exception e) {
		}
		return hour;
	}
	/*--------------------------------------------------------
	 * update the video conversion interval
	 -------------------------------------------------------*/
	@Override
	public boolean updateVideoConversionInterval(int interval) {
		return update("VideoConversionInterval", String.valueOf(interval));
	}
	/*--------------------------------------------------------
	 * get the configuration for remove video afte conversion
	 -------------------------------------------------------*/
	@Override
	public boolean isRemoveVideoAfterConvert() {
		// First read stores "false", and only the exact value "true" means remove.
		String remv = get("RemoveVideoAfterConvert");
		if(remv == null) {
			update("RemoveVideoAfterConvert", "false");
			return false;
		}
		else {
			return remv.equals("true");
		}
	}
	/*--------------------------------------------------------
	 * update the configuration for remove video afte conversion
	 -------------------------------------------------------*/
	@Override
	public boolean updateRemoveVideoAfterConvert(boolean remv) {
		try {
			String r = "false";
			if(remv) 
				r = "true";
			return update("RemoveVideoAfterConvert", r);
		}
		catch(Exception e) {
			return false;
		}
	}
	/*--------------------------------------------------------
	 * get itunes xml file that contains all song details
	 -------------------------------------------------------*/
	@Override
	public File getiTunesXMLFile() {
		// Returns null unless this exact library file exists under the user's home directory.
		String path = getMyDocPath()+File.separator+"My Music"+File.separator+"iTunes"+File.separator+"iTunes Music Library.xml";
		File file = new File(path);
		if(file.exists() && file.isFile()) {
			return file;
		}
		else {
			return null;
		}
	}
	/*--------------------------------------------------------
	 * get the configuration whether iTunes is supported
	 -------------------------------------------------------*/
	@Override
	public boolean isiTunesSupported() {
		return supportiTunes;
	}
	/*--------------------------------------------------------
	 * get the configuration  to use iTunes
	 -------------------------------------------------------*/
	@Override
	public boolean isUseiTunes() {
		boolean useItunes = false;
		String value = get("UseiTunes");
		if(value != null && value.equals("true"))
			useItunes = true;
		return useItunes;
	}
	/*--------------------------------------------------------
	 * update the configuration  to use iTunes
	 -------------------------------------------------------*/
	@Override
	public boolean updateUseiTunes(boolean use) {
		if(use)
			return update("UseiTunes", "true");
		else
			return update("UseiTunes", "false");
	}
	/*--------------------------------------------------------
	 * update the iTunes xml path
	 -------------------------------------------------------*/
	@Override
	public boolean updateiTunesXMLPath(String path) {
		return true;
	}
	/*--------------------------------------------------------
	 * get the configuration whether to scan song or not
	 -------------------------------------------------------*/
	@Override
	public boolean isScanSongInfo() {
		boolean bScan = false;
		String value = get("ScanSong");
		if(value != null && value.equals("true"))
			bScan = true;
		return bScan;
	}
	/*--------------------------------------------------------
	 * update the configuration whether to scan song or not
	 -------------------------------------------------------*/
	@Override
	public boolean updateScanSongInfo(boolean scan) {
		if(scan)
			return update("ScanSong", "true");
		else
			return update("ScanSong", "false");
	}
	/*--------------------------------------------------------
	 * get the configuration  to use Playlist
	 -------------------------------------------------------*/
	@Override
	public boolean isPlaylistSupported() {
		return supportPlaylist;
	}
	/*--------------------------------------------------------
	 * get the configuration whether to scan playlist or not
	 -------------------------------------------------------*/
	@Override
	public boolean isScanPlaylist() {
		boolean bScan = false;
		String value = get("ScanPlaylist");
		if(value != null && value.equals("true"))
			bScan = true;
		return bScan;
	}
	/*--------------------------------------------------------
	 * update the configuration whether to scan playlist or not
	 -------------------------------------------------------*/
	@Override
	public boolean updateScanPlaylist(boolean scan) {
		if(scan)
			return update("ScanPlaylist", "true");
		else
			return update("ScanPlaylist", "false");
	}
	/*--------------------------------------------------------
	 * get the configuration url for home website
	 -------------------------------------------------------*/
	@Override
	public String getHomeWebsiteURL() {
		return homeWebsite; 
	}
	/*--------------------------------------------------------
	 * get the configuration whether to show the home website or not
	 -------------------------------------------------------*/
	@Override
	public boolean isShowHomeWebsite() {
		return showHomeWebsite;
	}
	/*--------------------------------------------------------
	 * get the configuration whether to switch to Home screen or not
	 -------------------------------------------------------*/
	@Override
	public boolean isSwitchToHome() {
		return switchToHome;
	}
	/*--------------------------------------------------------
	 * get the configuration whether to Show Logo or not
	 -------------------------------------------------------*/
	@Override
	public boolean isShowLogo() {
		return showLogo;
	}
	/*--------------------------------------------------------
	 * get the configuration whether to Show Splash Screen or not
	 -------------------------------------------------------*/
	@Override
	public boolean isShowSplashScreen() {
		return showSplashScreen;
	}
	/*--------------------------------------------------------
	 * get the configuration whether to enabling Help or not
	 -------------------------------------------------------*/
	@Override
	public boolean isShowHelp() {
		return showHelp;
	}
	/*--------------------------------------------------------
	 * get the configuration whether to automatically convert the div3
	 -------------------------------------------------------*/
	@Override
	public boolean isAutoConvertDiv3Supported() {
		return supportAutoConvertDiv3;
	}
	/*--------------------------------------------------------
	 * get the configuration whether to enable convert the div3
	 -------------------------------------------------------*/
	@Override
	public boolean isEnableConvertDiv3() {
		return enableConvertDiv3;
	}
	/*--------------------------------------------------------
	 * get the partner  name
	 -------------------------------------------------------*/
	@Override
	public String getPartnerName() {
		return partner;
	}
	/*--------------------------------------------------------
	 * get the channelbutton
	 -------------------------------------------------------*/
	@Override
	public String[] getChannelButton() {
		return channelbutton;
	}
	/*--------------------------------------------------------
	 * get the Pref Node
	 -------------------------------------------------------*/
	@Override
	public String[] getPrefNode() {
		return prefnode;
	}
	/*--------------------------------------------------------
	 * get the configuration whether to support mac control
	 -------------------------------------------------------*/
	@Override
	public boolean isMACControlSupported() {
		return supportMACControl;
	}
	/*--------------------------------------------------------
	 * get the configuration whether to enable mac control
	 -------------------------------------------------------*/
	@Override
	public boolean isMACControlEnable() {
		boolean enable = false;
		String value = get("ControlMAC");
		if(value != null && value.equals("true")) {
			enable = true;
		}
		return enable;
	}
	/*--------------------------------------------------------
	 * enable or disable mac control
	 -------------------------------------------------------*/
	@Override
	public boolean updateMACControlEnable(boolean enable) {
		// String.valueOf writes "true" or "false", which is the form isMACControlEnable() compares
		// against.
		return update("ControlMAC", String.valueOf(enable));
	}
	
	@Override
	public boolean isDVRSupported() {
		return supportDVR;
	}

	@Override
	public boolean isExternalVolumeSupported() {
		return supportExternalVolume;
	}

	public boolean isRSSEnabled() {
		return true;
	}

	public boolean updateRSSEnabled(boolean enable) {
		return true;
	}

	public boolean isWebDirEnabled() {
		return true;
	}

	public boolean updateWebDirEnabled(boolean enable) {
		return true;
	}
	
	public boolean isIRadioEnabled() {
		return true;
	}
	
	public boolean updateIRadioEnabled(boolean enable) {
		return true;
	}

	public boolean isScalePhoto() {
		String photoScaling = get("PhotoScaling");
		// A missing PhotoScaling reads as true. Unlike getPhotoScaling(), any
		// stored value other than exactly "false" reads as true.
		if("false".equals(photoScaling)) {
			return false;
		}
		else {
			return true;
		}
	}

	public boolean updateScalePhoto(boolean scale) {
		return true;
	}

	public int getSlideTransEffect() {
		return 0;
	}

	public boolean updateTransEffect(int effect) {
		return true;
	}

	public boolean isUPnPAVEnabled() {
		return false;
	}

	public boolean updateUPnPAVEnabled(boolean enable) {
		return true;
	}

	public boolean isMusicPlayRandom() {
		boolean play = false;
		String value = get("MusicPlayRandom");
		if(value != null && value.equals("true")) {
			play = true;
		}
		return play;
	}

	public boolean updateMusicPlayRandom(boolean play) {
		if(play) {
			return update("MusicPlayRandom", "true");
		}
		else {
			return update("MusicPlayRandom", "false");
		}
	}

	public boolean isVideoPlayRandom() {
		boolean play = false;
		String value = get("VideoPlayRandom");
		if(value != null && value.equals("true")) {
			play = true;
		}
		return play;
	}

	public boolean updateVideoPlayRandom(boolean play) {
		if(play) {
			return update("VideoPlayRandom", "true");
		}
		else {
			return update("VideoPlayRandom", "false");
		}
	}

	public boolean isPhotoPlayRandom() {
		boolean play = false;
		String value = get("PhotoPlayRandom");
		if(value != null && value.equals("true")) {
			play = true;
		}
		return play;
	}

	public boolean updatePhotoPlayRandom(boolean play) {
		if(play) {
			return update("PhotoPlayRandom", "true");
		}
		else {
			return update("PhotoPlayRandom", "false");
		}
	}

	@Override
	public String getBackgroundPhoto() {
		return get("BackgroundPhoto");
	}

	@Override
	public boolean updateBackgroundPhoto(String name) {
		return update("BackgroundPhoto", name);
	}

	public String getBackgroundMusic() {
		return get("BackgroundMusic");
	}

	public boolean updateBackgroundMusic(String name) {
		return update("BackgroundMusic", name);
	}
	@Override
	public String getBrowser() {
		return get("Browser");
	}

	@Override
	public boolean updateBrowser(String browser) {
		return update("Browser", browser);
	}

	@Override
	public String getPhotoZoomMethod() {
		String ret = get("PhotoZoomMethod");
		// A missing PhotoZoomMethod reads as "fittoscreen" but is not saved. An empty string is
		// returned as it is.
		if(ret == null) {
			ret = "fittoscreen";
		}
		return ret;
	}

	@Override
	public boolean updatePhotoZoomMethod(String name) {
		return update("PhotoZoomMethod", name);
	}

	@Override
	public String getComputerName() {
		return "Media Server";
	}

	/*-------------------------------------------------
	 * get config
	 -----------------------------------------------*/
	protected String get(String key) {
		// Reloads the preference file only when its modification time differs from the one last
		// seen, so edits made outside this object are picked up on the next read. Every getter
		// backed by get() goes through this check, and dataLastModified must be refreshed after
		// init() or every later call would reload again.
		if(dataLastModified != xmldata.lastModified()) {
			xmldata.init();
			dataLastModified = xmldata.lastModified();
		}
		return xmldata.getData(key);
	}
	/*-------------------------------------------------
	 * update config
	 -----------------------------------------------*/
	protected boolean update(String key, String value) {
		// Writes one key and saves the whole preference file at once. Any exception is printed and
		// reported as false, so callers only ever see a boolean and never an exception from here.
		try {
			xmldata.setData(key, value);
			return xmldata.save();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/*--------------------------------------------------------
	 * get current Doc Path
	 -------------------------------------------------------*/
	protected String getMyDocPath() {
		// The user's home directory is the root for the media, library and iTunes paths.
		return System.getProperty("user.home");
	}
}
