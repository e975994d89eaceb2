package cyranex.video.mac;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;

import cyranex.myihome.config.ConfigLoader;
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoFilter;
import cyranex.video.VideoServer;

public class VideoServerMac extends VideoServer {
	private static ResourceBundle BUNDLE = null;
	/**
	 * Root video directory.
	 */
	private String videopath;
	/**
	 * The XML file that contains the information about the supported
	 * extensions. Should not use together with supportExtension
	 */
	private String supportExtensionXML;
	/**
	 * The list of extensions that're supported.
	 */
	private String[] supportExtensions;
	/**
	 * The list of extensions that're supported.
	 */
	private List supportExtension = new ArrayList();

	public static VideoFilter vFilter;
	/**
	 * The main video category.
	 */
	private VideoCategoryMac mainvideocat;

	/**
	 * The map of iTunes videos. The key, value = track id, VideoMac.
	 */
	protected Map video;

	/**
	 * The map of child categories. The key, value = string, aCategory
	 */
	protected Map videocategory;
	
	/**
	 * The map of watchfolder category.
	 */
	private HashMap watchFolderHsmp;
	
	/**
	 * Others label for unassign value in iTunes.
	 */
	private String others = "Others";
	
	private String _itunesXMLPath = "";

	private EntityResolver resolver;

	private long ituneslastmodified;
	
	private boolean isSyncDone = false;
	
	protected VideoCategoryMaciTunes itunescat;


	public VideoServerMac() {
		video = new HashMap();
		videocategory = new HashMap();
		watchFolderHsmp = new HashMap();
		try {
			videopath = ConfigLoader.getConfig().getVideoPath();
			_itunesXMLPath = System.getProperty("user.home") + "/Music/iTunes/iTunes Music Library.xml";
		}catch (Exception e) {
			//ignore 
		}
	}

	/**
	 * Set Video path.
	 * 
	 * @param path
	 */
	public void setVideoPath(String path) {
		videopath = path.trim();
	}

	/**
	 * Set the iTunes XML path to the default library location in the user's
	 * home directory; the argument is ignored.
	 * @param path
	 */
	public void setiTunesXMLPath(String path) {
		_itunesXMLPath = System.getProperty("user.home") + "/Music/iTunes/iTunes Music Library.xml";
	}
	
	/**
	 * Set the location that points to the XML file for the extensions
	 * supported.
	 * 
	 * @param supportExtensionXML
	 *            The path of the XML file.
	 */
	public void setSupportExtensionXML(String supportExtensionXML) {
		this.supportExtensionXML = supportExtensionXML;
	}

	/**
	 * Set the extensions that're supported.
	 * 
	 * @param extensions
	 */
	public void setSupportExtension(String[] extensions) {
		this.supportExtensions = extensions;
	}

	public void setSupportExtension(List extensions) {
		this.supportExtension = extensions;
	}

	/**
	 * 
	 * Encoding type of the media being scanned. Ignored by this server.
	 * 
	 */
	public void setEncodeType(String type) {
	}


	/**
	 * Add Video category to the server.
	 * 
	 * @param VideoCategory
	 */
	public void addVideoCategory(VideoCategory vcategory) {
		videocategory.put(vcategory.getName(), vcategory);
	}

	/**
	 * Setup the VideoServerMac. All configuration <b>must</b> be completed
	 * before calling this function. Loads all the videos and categories.
	 */
	public void setup() {

		// The filter is static, so the first instance's extension XML is shared by all later
		// instances.
		if (vFilter == null)
			vFilter = new VideoFilter(supportExtensionXML);

		// Both maps are cleared before iTunes is parsed, so categories added through
		// addVideoCategory before setup are lost.
		video.clear();
		videocategory.clear();
		ituneslastmodified = 0;
		
		this.setupiTunes();
		File directory = new File(videopath);
		mainvideocat = new VideoCategoryMac(vFilter, directory, this);
	}

	public void refreshWF() {

	}

	protected ArrayList getFiles(File dir) throws IOException {

		// list() returns null for an unreadable directory, which adds no files.
		String[] list = dir.list();
		if (list == null) list = new String[0];
		File tempfile;
		ArrayList listfile = new ArrayList();
		for (int i = 0; i < list.length; ++i) {
			tempfile = new File(dir, list[i]);
			if (tempfile.isDirectory()) {
				listfile.addAll(getFiles(tempfile));
			} else {
				listfile.add(tempfile);
			}
		}
		return listfile;
	}
	
	public boolean isDivFormat(File file){
		boolean result = false;
		// Only files ending in "avi" are checked. The first 512 bytes are scanned for a RIFF/AVI
		// header and then for a div3 codec tag after "strf", or mp43 anywhere. A short read leaves
		// zero bytes in the buffer.
		if (file.getName().toLowerCase().toLowerCase().endsWith("avi")){
			try{
				InputStream inputStream = new FileInputStream(file);
				byte[] header = new byte[512];
				try{
					inputStream.read(header,0,512);
				} finally {
					inputStream.close();
				}
		    	inputStream = null;
		    	
		    	String msg = new String(header);
		    	if (msg.indexOf("RIFF") >= 0 && msg.indexOf("AVI ") > 0){
		    		msg = msg.toLowerCase();
		    		String strf = "";
		    		int startStrf = msg.indexOf("strf");
		    		if (startStrf > 0) strf = msg.substring(startStrf);
		    		if (strf.indexOf("div3") >= 0 || msg.indexOf("mp43") >= 0)
		    			result = true;
		    	}
			} catch (Exception e)
			{
				result = false;
			}
		}
		
		return result;
	}

	public ArrayList getDivMovie(String path){
		try {
			ArrayList fileList = getFiles(new File(path));
			ArrayList divList = new ArrayList();
			File m_File = null;
			for (int i=0; i<fileList.size(); i++){
				m_File = (File) fileList.get(i);
				if (isDivFormat(m_File)){
					divList.add(m_File);
				}
			}
			return divList;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the list of all Video Categories.
	 * 
	 * @return list of categories.
	 */
	public List getAllVideoCategories() {
		return this.getVideoCategory("main")
				.getAllVideoCategories();
	}

	/**
	 * Return a specific video category
	 * 
	 * @param id
	 *            The id of the category, default is <code>main</code>.
	 */
	public VideoCategory getVideoCategory(String id) {
		// Every lookup first resyncs iTunes, which reparses only when the library file has
		// changed.
		this.setupiTunes();
		if (id.equals("main")) {
			return this.mainvideocat;
		} else if (videocategory.containsKey(id)) {
			return (VideoCategory) videocategory.get(id);
		} else {
			return this.mainvideocat.findVideoCategoryByID(id);
		}
	}

	/**
	 * Get all the main Video categories. These are all the direct categories
	 * under the root video directory.
	 * 
	 * @return a list of VideoCategoryMac.
	 */
	public List getVideoCategories() {
		this.setupiTunes();
		return this.mainvideocat.getVideoCategories();
	}

	/**
	 * Get all the main Video categories, sorted. These are all the direct
	 * categories under the root video directory.
	 * 
	 * @return a list of VideoCategoryMac.
	 */
	public List getSortedVideoCategories() {
		this.setupiTunes();
		return this.mainvideocat.getSortedVideoCategories();
	}

	/**
	 * Return a particular VideoMac with the matching string. If none is found,
	 * null is returned.
	 * 
	 * @param id
	 *            the of the VideoMac.
	 */
	public Video getVideo(String id) {
		this.setupiTunes();
		// iTunes videos are keyed by track id; everything else is looked up
		// in the main category.
		if (video.containsKey(id)) {
			return (Video) video.get(id);
		} else {
			return mainvideocat.findVideoByID(id);
		}
	}

	/**
	 * Return a list of all the videos under the root video directory.
	 */
	public List getVideos() {
		return this.mainvideocat.getVideos();
	}

	/**
	 * Return a sorted list of all the videos under the root video directory.
	 */
	public List getSortedVideos() {
		return this.mainvideocat.getSortedVideos();
	}

	/**
	 * Return a random list of all the video
	 * 
	 */
	public List getRandomVideos() {
		return this.mainvideocat.getRandomVideos();
	}
	
	/** Return a list of videos matching the given keyword.
	 *  
	 *  @param keyword
	 */
	public List findVideos(String keyword) {
		return this.mainvideocat.findVideos(keyword);
	}
	
	/** Return a list of videos matching the given title, using the same
	 *  search as findVideos.
	 */
	public List findVideosByTitle(String title) {
		return this.mainvideocat.findVideos(title);
	}

	/**
	 * Prepare the iTunes categories from the iTunes XML database.
	 */
	public void setupiTunes() {
			
			isSyncDone = false;
			// The label is read back through ISO-8859-1 bytes and decoded with the configured
			// encoding, so bundle text stored in that encoding is shown correctly. On any failure
			// the previous label is kept.
			try { others = new String(getString("Title.Others").getBytes("iso-8859-1"), getString("Encode.Type")); } catch (Exception e) { /* ignore*/ }
			
			try {
				
				File iTunesFile = new File(_itunesXMLPath);
				
				long currentlastmodified = iTunesFile.lastModified();
				// The library is reparsed only when its modification time changes. A missing file
				// reports 0, which equals the initial field value, so nothing is loaded in that
				// case.
				if (ituneslastmodified == currentlastmodified ){
					isSyncDone = true;
					return;
				}
				
				ituneslastmodified = currentlastmodified;
				
				// Replaced before parsing so playlists from this pass attach to a fresh root. The
				// video and category maps are not cleared here, so entries from earlier parses
				// stay until setup clears them.
				itunescat = new VideoCategoryMaciTunes(this);
				try {
					SAXReader reader = new SAXReader();
					reader.setEntityResolver(this.resolver);
					try {
						// Turns off external entities and the external DTD so parsing never
						// fetches the plist DTD named in the library header. Parsers that lack
						// these features keep their defaults.
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					} catch (Exception e) { /* parser does not support these features */ }
					
					// Streams the library: each track dict under /plist/dict/dict is handled and
					// detached as soon as it ends, so the full tree is never kept in memory. The
					// playlist handler is registered on the first track, so playlists parse only
					// after tracks exist and can be matched against the video map.
					reader.addHandler("/plist/dict/dict/dict", new ElementHandler() {
						public void onStart(ElementPath arg0) {
							arg0.addHandler("/plist/dict/array/dict", new ElementHandler() {
								
								public void onStart(ElementPath arg0) {}
								
								public void onEnd(ElementPath arg0) {
									Element dict = arg0.getCurrent();
									setupVideoCategory(dict);
									dict.detach();
								}
							});
						}
						public void onEnd(ElementPath arg0) {
							Element dict = arg0.getCurrent();
							setupVideo(dict);
							dict.detach();
						}
					});
					
					Document doc = reader.read(iTunesFile);
					doc.clearContent();
					doc = null;
					isSyncDone = true;
				} catch (Exception e) {
					
					// A parse failure still marks the sync as done; ituneslastmodified is already
					// updated, so the same file is not retried until it changes again.
					isSyncDone = true;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	private void setupVideo(Element dict ){

		try {
			List elements = dict.elements();
			boolean movieVideoFormat = false;
			
			String trackid = null;
			Map videoinfo = new HashMap();
			String genreid = "--";
			String genre = this.others;
			String albumid = "--";
			String album = this.others;
			String artistid = "--";
			String artist = this.others;
			String extension = "";

			int l = elements.size();
			for (int i = 0; i < l; ++i) {

				String keyname = ((Element) elements.get(i)).getTextTrim();
				if (keyname.equals("Track ID")) {
					// Plist dicts alternate key and value elements, so each recognised key
					// consumes the next element as its value by advancing i.
					trackid = ((Element) elements.get(++i)).getTextTrim();
					videoinfo.put("name", trackid);
				} else if (keyname.equals("Artist")) {
					artist = ((Element) elements.get(++i)).getTextTrim();
					try {
						artistid = URLEncoder.encode(artist , "UTF-8");
					} catch (Exception e) { /* Ignore */}
				} else if (keyname.equals("Album")) {
					album = ((Element) elements.get(++i)).getTextTrim();
					try {
						albumid = URLEncoder.encode(album , "UTF-8");
					} catch (Exception e) { /* Ignore */}
				} else if (keyname.equals("Genre")) {
					genre = ((Element) elements.get(++i)).getTextTrim();
					try {
						genreid = URLEncoder.encode(genre , "UTF-8");
					} catch (Exception e) { /* Ignore */}
				} else if (keyname.equals("Total Time")) {
					// Total Time is stored in milliseconds and converted to seconds for
					// formatDuration, and a non-numeric value aborts this track through the outer catch.
					videoinfo.put("duration", formatDuration(Long.parseLong((((Element) elements
							.get(++i)).getTextTrim())) / 1000));
				} else if (keyname.equals("Location")) {
					String locationStr = ((Element) elements.get(++i)).getTextTrim();
					if (locationStr.length() > 0) {
						// Assumes a location of at least 16 characters; a shorter non-empty value
						// throws here and the whole track is dropped by the catch below. The
						// prefix is cut before the http check, so radio entries still use the full
						// string.
						String filename = locationStr.substring(16);

						if (locationStr.startsWith("http://")) {
							videoinfo.put("isshortcut", "false");
							videoinfo.put("isradio", "true");
							videoinfo.put("path", locationStr);
							String absolutepath = locationStr;
							videoinfo.put("absolutepath", absolutepath);
							videoinfo.put("extension", "pls");
						}else{
							videoinfo.put("isshortcut", "true");
							StringBuffer m_filename = new StringBuffer();
							StringTokenizer path = new StringTokenizer(locationStr, "/\\:");
							List list = new java.util.ArrayList();
							while (path.hasMoreTokens()){
								list.add(path.nextToken());
							}
							// Keeps only the path after the "iTunes" segment, so a file under
							// .../iTunes/iTunes Music/Movies/a.m4v becomes "/iTunes
							// Music/Movies/a.m4v". When no segment is "iTunes", indexOf gives -1,
							// the +1 makes it 0 and the full location string is kept.
							int indexOfVideo = list.indexOf("iTunes");
							
							indexOfVideo = indexOfVideo + 1;
							if ( indexOfVideo > 0){
								for (;indexOfVideo < list.size();indexOfVideo++){
									m_filename.append("/").append(list.get(indexOfVideo));
								}
								locationStr = m_filename.toString();
							}
							videoinfo.put("isradio","false");
							videoinfo.put("path","music" + locationStr);
							String absolutepath = filename;
							try { absolutepath = decode(filename, "UTF-8");} catch (Exception e) {}
							videoinfo.put("absolutepath", absolutepath);
							
							// With no dot, lastIndexOf gives -1 and the whole remainder becomes
							// the extension. A trailing "/" is stripped so folder-like locations
							// still yield a bare extension.
							extension = filename.substring(filename.lastIndexOf(".")+1);
							if ( extension.endsWith("/")){
								videoinfo.put("extension", extension.substring(0, extension.length()-1 ));
							}else{
								videoinfo.put("extension", extension);
							}
						}
					}else{
						// An empty Location ends the scan of this track, so any keys after it are
						// not read.
						break;
					}
				} else if (keyname.equals("Name")) {
					videoinfo.put("title", ((Element) elements.get(++i)).getTextTrim());
				} else if (keyname.equals("Track Number")) {
					videoinfo.put("track", ((Element) elements.get(++i)).getTextTrim());
				} else if (keyname.equals("Bit Rate")) {
					videoinfo.put("bitrate", ((Element) elements.get(++i)).getTextTrim());
				} else if (keyname.equals("Comments")) {
					videoinfo.put("description", ((Element) elements.get(++i)).getTextTrim());
				} else if (keyname.equals("Year")) {
					videoinfo.put("year", ((Element) elements.get(++i)).getTextTrim());
				} else if (keyname.equals("Has Video")) {
					// Only the element name is checked, not its text, because plist booleans are
					// written as an empty <true/> or <false/> element.
					++i;
					if ("true".equals(((Element) elements.get(i))
							.getName())) {
						movieVideoFormat = true;
					}
				}
			}
			// Only tracks flagged as video are stored, and protected m4p files are skipped. Tracks
			// with no Location keep an empty extension and pass this check.
			if (!extension.toLowerCase().equals("m4p") && movieVideoFormat) {
				videoinfo.put("artistName", artist);
				videoinfo.put("artist", artistid);
				videoinfo.put("albumname", album);
				videoinfo.put("albumid", albumid);
				videoinfo.put("genre", genre);
				videoinfo.put("genreid", genreid);
				// Stores the genre id under "isitunes" as well as "genreid".
				videoinfo.put("isitunes", genreid);
				VideoMac videomac = new VideoMac(videoinfo);
				video.put(trackid, videomac);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setupVideoCategory(Element vcategorydict ) {
		try {
			List elements = vcategorydict.elements();
			boolean checkvideo = false;
			boolean isVideosFolder = false;
			String playlistid = null;
			String parentid = null;
			String categoryid = null;
			String categoryname = null;
			int l = elements.size();
			
			for (int i = 0; i < l; ++i) {
				
				String keyname = ((Element)elements.get(i)).getTextTrim();
				if (keyname.equals("Name")) {
					categoryname = ((Element)elements.get(++i)).getTextTrim();
					try {
						categoryid = URLEncoder.encode(categoryname , "UTF-8");
					} catch (Exception e) { /* Ignore */}
				} else if ("Playlist Persistent ID".equals(keyname)) {
					playlistid = ((Element)elements.get(++i)).getTextTrim();
				} else if ("Parent Persistent ID".equals(keyname)) {
					parentid = ((Element)elements.get(++i)).getTextTrim();
				} else if (keyname.equals("Playlist Items")){
					checkvideo = true;
				} else if (keyname.equals("Master")){
					categoryid = "master";
				} else if (keyname.equals("Videos")){
					isVideosFolder = true;
				}
			}
			
			// Only playlists with items are considered, and the master library playlist is
			// skipped.
			if (checkvideo&&!("master".equals(categoryid))) {
				Map info = new HashMap();
				info.put("title", categoryname);
				info.put("name", (playlistid == null ? categoryid: playlistid));
				info.put("parentId", (parentid == null ? "main" : parentid));
				info.put("isvideosfolder",String.valueOf(isVideosFolder));
				ArrayList videoKey = new ArrayList();
				// Playlist items are track ids; ids with no stored video are dropped, and an empty
				// result creates no category.
				List vkey = vcategorydict.selectNodes("array/dict/integer");
				for (int d = 0; d < vkey.size(); d++) {
					String key = ((Element) vkey.get(d)).getTextTrim();
					if ((VideoMac) video.get(key) != null) {
						videoKey.add(key);
					}
				}
				if (videoKey.size() > 0) {
					info.put("videos", videoKey);
					VideoCategoryMaciTunes category = new VideoCategoryMaciTunes(
							info, this, itunescat);
					// A placeholder parent created earlier for a child may already sit under this
					// name, so its children are moved onto the real category before it is
					// replaced.
					if (videocategory.containsKey(category.getName())) {
						List previousCategory = ((VideoCategoryMaciTunes) videocategory
								.get(category.getName())).getVideoCategories();
						for (int index = 0; index < previousCategory.size(); index++) {
							category
									.addVideoCategory((VideoCategoryMaciTunes) previousCategory
											.get(index));
						}
					}
					videocategory.put(category.getName(), category);
					if (parentid == null) {
						itunescat.addVideoCategory(category);
					} else {
						if (videocategory.containsKey(parentid)) {
							((VideoCategoryMaciTunes) videocategory
									.get(parentid)).addVideoCategory(category);
						} else {
							// When a child arrives before its parent, a placeholder parent holding
							// only a name is created and later merged by the step above.
							Map map = new HashMap();
							map.put("name", parentid);
							VideoCategoryMaciTunes parentcategory = new VideoCategoryMaciTunes(map, this, itunescat);
							parentcategory.addVideoCategory(category);
							videocategory.put(parentcategory.getName(),parentcategory);
						}
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Translates a string containing '%XX' (3 character sequences) into a
	 * String. All %XX are translated to the character represented by that
	 * encoding in the given enc "Character Encoding". All other characters
	 * are kept as they are.
	 * 
	 * @param s
	 *            the String to decode
	 * @param enc
	 *            the Character Encoding to use
	 * @return The decoded String
	 * @exception UnsupportedEncodingException
	 *                Thrown if the Character Encoding not supported
	 * @exception IllegalArgumentException
	 *                Thrown if the % sequence is not 2 hex digits
	 */
	private static String decode(String s, String enc)
			throws UnsupportedEncodingException {

		boolean needToChange = false;
		StringBuffer sb = new StringBuffer();
		int numChars = s.length();
		int i = 0;

		if (enc.length() == 0) {
			throw new UnsupportedEncodingException(
					"URLDecoder: empty string enc parameter");
		}

		while (i < numChars) {
			char c = s.charAt(i);
			switch (c) {
			case '%':
				/*
				 * Starting with this instance of %, process all consecutive
				 * substrings of the form %XX. Each substring %XX will yield a
				 * byte. Convert all consecutive bytes obtained this way to
				 * whatever character(s) they represent in the provided
				 * encoding.
				 */

				try {

					// (numChars-i)/3 is an upper bound for the number
					// of remaining bytes
					byte[] bytes = new byte[(numChars - i) / 3];
					int pos = 0;

					// Reads a run of consecutive %XX escapes into one byte array so multi-byte
					// characters decode as a whole. For example, "%C3%A9" in UTF-8 gives two bytes
					// and one character.
					while (((i + 2) < numChars) && (c == '%')) {
						bytes[pos++] = (byte) Integer.parseInt(s.substring(
								i + 1, i + 3), 16);
						i += 3;
						if (i < numChars) {
							c = s.charAt(i);
						}
					}

					// A trailing, incomplete byte encoding such as
					// "%x" will cause an exception to be thrown

					if ((i < numChars) && (c == '%')) {
						throw new IllegalArgumentException(
								"URLDecoder: Incomplete trailing escape "
								+ " pattern");
					}

					sb.append(new String(bytes, 0, pos, enc));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(
							"URLDecoder: Illegal hex characters in escape "
							+ " pattern - " + e.getMessage());
				}
				needToChange = true;
				break;
			default:
				sb.append(c);
				i++;
				break;
			}
		}
		// When there were no escapes, the input string itself is returned.
		return (needToChange ? sb.toString() : s);
	}
	private static String getString(String key) {
		String value = null;

		try {
			value = getResourceBundle().getString(key);
		} catch (MissingResourceException e) {
			System.out.println("java.util.MissingResourceException: Couldn't find value for: " + key);
		} 

		if (value == null) {
			// A missing key yields a visible placeholder text rather than null, so callers never
			// receive null.
			value = "Could not find resource: " + key + "  ";
		} 
		return value;
	}
	private static ResourceBundle getResourceBundle() {
		if (BUNDLE == null) {
			// Loaded lazily on first use without synchronisation.
			BUNDLE = ResourceBundle.getBundle("ihome");
		}
		
		return BUNDLE;
	}
	protected String formatDuration(long duration) {
		
		// Zero or negative input gives "00:00:00". For example, 3725 is split into 62 min 5 s,
		// then 1 h 2 min, giving "01:02:05".
		if (duration <= 0) { return "00:00:00"; }
		
		String formatedTime = "00:00:00";
		String hourInStr = "00";
		String minInStr = "00";
		String secInStr = "00";
		
		int hour = 0;
		// The division is applied after the cast to int, so values above Integer.MAX_VALUE wrap.
		int min = (int) duration/60;
		int sec = (int) duration%60;
		
		if((min>0)&&(min<10)) {
			minInStr = "0"+min;
		} else if((min>=10)&&(min<60)) {
			minInStr = "" + min;
		} else if(min>=60) {
			hour = min/60;
			min = min%60;
			// Hours of 60 or more are not formatted and stay "00".
			if ((hour>0)&&(hour<10)) {
				hourInStr = "0"+hour;
			} else if((hour>=10)&&(hour<60)) {
				hourInStr = "" + hour;
			}
			if ((min>0)&&(min<10)) {
				minInStr = "0"+min;
			}else if((min>=10)&&(min<60)){
				minInStr = "" + min;
			}
		}
		
		if ((sec>0)&&(sec<10)) {
			secInStr = "0"+sec;
		} else if ((sec>=10)&&(sec<60)) {
			secInStr = "" + sec;
		}
		
		formatedTime = hourInStr + ":" + minInStr + ":" + secInStr;
		
		return formatedTime;
	}
}
