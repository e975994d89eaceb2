/*
 * Builds an in-memory photo library from iPhoto's AlbumData.xml. setup() first reads the iPhoto
 * preferences plist to find the library folder, trying XML and then binary format. It then streams
 * AlbumData.xml through dom4j handlers, which turn each photo dict into a PhotoUnix keyed by its
 * id. Each album dict becomes a PhotoCategoryMac, nested under the root category or its parent
 * album, with per-album background music and playlist entries. Most getters call refresh() first,
 * which reruns setup() whenever the file's modification time differs from the one recorded at the
 * last parse.
 */
package cyranex.photo.mac;

import com.apple.cocoa.foundation.NSAutoreleasePool;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPathUtilities;
import com.apple.cocoa.foundation.NSPropertyListSerialization;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import cyranex.music.Music;
import cyranex.music.MusicServer;
import cyranex.myihome.config.ConfigLoader;
import cyranex.photo.Converter;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoCategoryComparator;
import cyranex.photo.PhotoComparator;
import cyranex.photo.PhotoServer;
import cyranex.photo.unix.PhotoUnix;

public class PhotoServerMac extends PhotoServer{

	/**
	 * Shared by all instances; filled on first use by getResourceBundle().
	 */
	private static ResourceBundle bundle = null;
	/**
	 * Set to 1001 by tidyPhotoFolders when creating folders throws; otherwise holds whatever
	 * setErrorCode stored.
	 */
	private int ERROR_CODE = 0;
	/**
	 * Album name to background music: "mute", a URL-encoded "music/default/..." path,
	 * "songpath=<absolute path>", a playmusic.jsp link, or "" when the album has no music.
	 */
	private HashMap albumBackground = new HashMap() ;
	/**
	 * Album name to URL-encoded playlist name; an entry here makes getBackgroundMusic return null
	 * and getPlayList return this value.
	 */
	private HashMap albumBackgroundPlaylist = new HashMap() ;
	/**
	 * Set on both SAXReaders in setup() so neither parse reads an external DTD.
	 */
	private EntityResolver resolver ;
	private String defaultFrame ;
	private String defaultMusicPath = "";
	private String encodeType = "UTF-8" ;
	/**
	 * Static because the static getBPlistArchivePath() reads it.
	 */
	private static String iphotoplistpath = System.getProperty("user.home")+ "/Library/Preferences/com.apple.iPhoto.plist" ;
	/**
	 * Default location, replaced in setup() by the RootDirectory found in the preferences plus
	 * "/AlbumData.xml"; setupPhoto strips this file's parent folder from image paths.
	 */
	private String iphotoalbumdataxml = System.getProperty("user.home")+ "/Pictures/iPhoto Library/AlbumData.xml" ;
	private String photopath ;
	private String photoalbumxml = System.getProperty("user.home")+ "/Library/myiHome/album.xml" ;
	private String photoxml = System.getProperty("user.home")+ "/Library/myiHome/photo.xml" ;
	private String photodest = System.getProperty("user.home")+ "/Library/myiHome" ;
	/**
	 * Exported images are sized by origMaxWidth/origMaxHeight, so the size setters delete the
	 * files in this folder when a bound changes.
	 */
	private String exportpath = System.getProperty("user.home")+ "/Library/myiHome/export" ;
	private String thumbpath = System.getProperty("user.home")+ "/Library/myiHome/thumb" ;
	/**
	 * Listing of iPhoto's bundled music folder, taken at the first PlaylistName that points there
	 * and reused for every later album, including later parses.
	 */
	private File[] defaultmusicfiles ;
	/**
	 * Bounds handed to the Converter by convertPhoto on each call.
	 */
	private int origMaxWidth = 720;
	private int origMaxHeight = 480;
	private int origQuality = 80;
	private int thumbMaxWidth = 63;
	private int thumbMaxHeight = 42;
	private int thumbQuality = 80;
	/**
	 * Id of the album that carries a "Master" key. It outlives each setupPhotoCategory call so
	 * later albums whose Parent equals it can be skipped, and setup() does not reset it.
	 */
	private String masterid = "" ;
	/**
	 * Modification time of AlbumData.xml at the last parse; refresh() compares against it.
	 */
	private long iphotolastmodified ;

	List supportExtension = new ArrayList();
	List langlist = new ArrayList();
	/**
	 * Photo id (the "name" passed to PhotoUnix) to PhotoUnix; a later photo with the same id
	 * replaces the earlier one.
	 */
	public HashMap photoHsmp = new HashMap();
	/**
	 * Album name to PhotoCategoryMac, holding nested albums as well as top-level ones.
	 */
	public HashMap photoCategoryHsmp = new HashMap();
	/**
	 * Names of top-level albums only, in the order they were parsed; getPhotoCategories returns
	 * them in this order.
	 */
	private ArrayList photoCategoryList = new ArrayList();
	private Converter pserver = Converter.getInstance();
    /**
     * Root category, created on the first setup() and kept across re-parses; top-level albums are
     * built with it as their parent.
     */
    private PhotoCategoryMac mainphotocat ;
    /**
     * Music library snapshot taken at each parse, used to match SongPath values to known tracks.
     */
    private List musiclist ;

	public PhotoServerMac() {
		// If the bundle lacks "Encode.Type", getString returns its "Could not find resource" text,
		// and that text is stored as the encode type.
		setEncodeType(getString("Encode.Type"));
		// external entities (e.g. the plist DTD) resolve to empty input
		resolver = new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				// A new empty stream is built on every call because an InputSource's stream is
				// consumed by the parse that reads it.
				ByteArrayInputStream stream = new ByteArrayInputStream("".getBytes());
				return new InputSource(stream);
			}
		};
	}

	public String getNewPhotoID() {
		return null;
	}

	public String getCachedPhotoID(String filename) {
		return null;
	}

	public void addCachedPhoto(Photo photo){
	}

	public void addPhotoCategory(PhotoCategory photocat) {
	}

	public void initCachedPhoto() {
	}


	public synchronized boolean saveCachedPhoto(List photolist) {
        return true ;
	}

	public synchronized boolean saveCachedPhoto() {
        return true ;
	}

	public PhotoCategory getCachedPhotoCategory(String id){
		return null;
	}

	public void setDefaultMusicPath(String defaultMusicPath)
	{
		this.defaultMusicPath = defaultMusicPath ;
	}

	public String getDefaultMusicPath() {
		return defaultMusicPath;
	}

	public void setDefaultFrame(String defaultFrame){
		// Like the path setters below, this trims its argument, so passing null throws
		// NullPointerException.
		this.defaultFrame = defaultFrame.trim() ;
	}

	public void setPhotoPath(String photopath){
		this.photopath = photopath.trim() ;
	}

	public void setPhotoAlbumXML(String photoalbumxml) {
		this.photoalbumxml = photoalbumxml.trim() ;
	}

    public void setIphotoAlbumDataXML(String iphotoalbumxml)
    {
    }

	public void setPhotoXML(String photoxml) {
		this.photoxml = photoxml.trim() ;
	}

	public void setPhotoDest(String photodest) {
		this.photodest = photodest.trim() ;
	}


	public String getExportPath() {
		return exportpath;
	}

	public void setExportPath(String exportpath) {
		this.exportpath = exportpath.trim() ;
	}

	public String getThumbPath() {
		return thumbpath;
	}

	public void setThumbPath(String thumbpath) {
		this.thumbpath = thumbpath.trim() ;
	}

	public void setSupportExtension(List supportExt) {
		this.supportExtension = supportExt ;
	}

	public void setLanguage(List langlist){
		this.langlist = langlist ;
	}


	public void setOrigMaxWidth(int maxwidth) {
		// Changing the bound deletes the regular files directly inside exportpath, leaving
		// subfolders, so images exported at the old size are produced again. Setting the same
		// value, e.g. 720 when it is already 720, deletes nothing. listFiles() returns null when
		// the folder is missing, which the null check covers.
		if (maxwidth != this.origMaxWidth)
		{
			File pdest = new File(exportpath) ;
			File[] destfiles = pdest.listFiles() ;
			if (destfiles != null)
			{
				for (int ii=0;ii<destfiles.length;ii++)
				{
					if (destfiles[ii].isFile())
						destfiles[ii].delete() ;
				}
			}
		}
		this.origMaxWidth = maxwidth;
	}

	public int getOrigMaxWidth()
	{
		return origMaxWidth ;
	}

	public void setOrigMaxHeight(int maxheight) {
		// Same cache reset as setOrigMaxWidth, triggered by a change in height.
		if (maxheight != this.origMaxHeight)
		{
			File pdest = new File(exportpath) ;
			File[] destfiles = pdest.listFiles() ;
			if (destfiles != null)
			{
				for (int ii=0;ii<destfiles.length;ii++)
				{
					if (destfiles[ii].isFile())
						destfiles[ii].delete() ;
				}
			}
		}
		this.origMaxHeight = maxheight;
	}

	public int getOrigMaxHeight()
	{
		return origMaxHeight ;
	}

	public void setOrigQuality(int origQuality) {
		this.origQuality = origQuality;
	}

	public void setThumbMaxWidth(int maxwidth) {
		this.thumbMaxWidth = maxwidth;
	}

	public void setThumbMaxHeight(int maxheight) {
		this.thumbMaxHeight = maxheight;
	}

	public void setThumbQuality(int thumbQuality) {
		this.thumbQuality = thumbQuality;
	}

	public void setEncodeType(String encodeType) {
		this.encodeType = encodeType;
	}

	public void setErrorCode(int errorcode) {
		this.ERROR_CODE = errorcode;
	}

	public int getErrorCode() {
		return ERROR_CODE;
	}


	public boolean tidyPhotoFolders(){
		// mkdir creates one level only, so each parent is created before its "/photo" child:
		// photodest before photodest/photo, and thumbpath before thumbpath/photo. True is returned
		// once the calls finish; 1001 is recorded only when an exception is thrown.
		try {
			File photofolder = new File(photodest) ;
			File exportfolder = new File(exportpath);
			File thumbfolder = new File(thumbpath) ;
			File customphotofolder = new File(photodest+"/photo") ;
			File customphotothumbfolder = new File(thumbpath+"/photo") ;
			if (!photofolder.exists())
				photofolder.mkdir() ;
			if (!exportfolder.exists())
				exportfolder.mkdir() ;
			if (!thumbfolder.exists())
				thumbfolder.mkdir() ;
			if (!customphotofolder.exists())
				customphotofolder.mkdir() ;
			if (!customphotothumbfolder.exists())
				customphotothumbfolder.mkdir() ;
			return true ;
		}
		catch (Exception e) {
			ERROR_CODE = 1001 ;
			return false;
		}
	}

	public void convertPhoto(String location, String filename) {
		try	{
			// Converter.getInstance() returns a shared object, so the current bounds are set on it
			// again before every resize; any failure is discarded.
			pserver.setOrigMaxWidth(origMaxWidth) ;
			pserver.setOrigMaxHeight(origMaxHeight) ;
			pserver.resize(location, filename);
		}
		catch (Exception e)	{
		}
	}

	public List getAllPhotos() {
		// Copies the map's values without calling refresh(), unlike getPhotos().
		List ll = new ArrayList() ;
		for (Object o: photoHsmp.values())
			ll.add(o) ;
		return ll;
	}

	public void setup() {
		// Clearing every map makes a re-parse replace the library rather than merge into it;
		// mainphotocat and masterid survive.
		photoHsmp.clear() ;
		photoCategoryHsmp.clear() ;
        photoCategoryList.clear() ;
        albumBackground.clear() ;
        albumBackgroundPlaylist.clear() ;
        if (mainphotocat == null)
            mainphotocat = new PhotoCategoryMac(this) ;

        File iphotoplist = new File(iphotoplistpath) ;

       	if (iphotoplist.exists())
       	{
       		try {
				SAXReader reader = new SAXReader();
				reader.setEntityResolver(resolver);
				// Each top-level dict in the plist is scanned; its children alternate between a
				// key element and the value element that follows it.
				Iterator dicts = reader.read( iphotoplist ).selectNodes( "//plist/dict" ).iterator();
				while (dicts.hasNext())
				{
					Iterator children = ((Element)dicts.next()).elementIterator();
					while (children.hasNext())
					{
						// the value element follows its key
						if (((Element)children.next()).getTextTrim().equals("RootDirectory"))
						{
							// Example: a RootDirectory of "~/Pictures/My%20Lib" decodes to
							// "~/Pictures/My Lib/AlbumData.xml", and the next line turns it into
							// the home folder plus "/Pictures/My Lib/AlbumData.xml".
							iphotoalbumdataxml = URLDecoder.decode(((Element)children.next()).getTextTrim(), "UTF-8") + "/AlbumData.xml" ;
							// substring(1) drops only the '~', keeping the slash between the home
							// folder and the rest of the path.
							if (iphotoalbumdataxml.startsWith("~/"))
								iphotoalbumdataxml = System.getProperty("user.home")+iphotoalbumdataxml.substring(1) ;
							// Stops at the first RootDirectory in this dict; if no dict has one,
							// the default path from the field stays in place.
							break ;
						}
					}
				}
       		}
       		catch (Exception e) {
       			// fall back to reading the preferences as a binary plist
       			try {
                   // getBPlistArchivePath returns null when the binary read fails;
                   // URLDecoder.decode then throws, the inner catch absorbs it, and the default
                   // path is kept.
                   iphotoalbumdataxml = URLDecoder.decode(getBPlistArchivePath(), "UTF-8") + "/AlbumData.xml";
                   if (iphotoalbumdataxml.startsWith("~/"))
                       iphotoalbumdataxml = System.getProperty("user.home")+iphotoalbumdataxml.substring(1) ;
       			}
       			catch (Exception ee) {
       			}
			}
       	}
        File iphotoalbumdata = new File(iphotoalbumdataxml) ;
        if (iphotoalbumdata.exists())
        {
            try {
                // Recorded before parsing, so a refresh() made during the parse, such as the one
                // inside getPhotoCategory, sees an unchanged time and does not restart setup().
                iphotolastmodified = iphotoalbumdata.lastModified() ;
                musiclist = MusicServer.getInstance().getMusics() ;
                SAXReader reader = new SAXReader();
                reader.setEntityResolver(resolver);
                // Each album dict under the top-level array fires this handler. Its onStart
                // registers the photo handlers, so they only take effect from the first album
                // start onward.
                reader.addHandler("/plist/dict/array/dict", new ElementHandler() {
                    // Shared between the two inner handlers: the key handler stores a photo's id,
                    // and the dict handler that follows uses it for that photo.
                    String id = "" ;
                    public void onStart(ElementPath elementPath) {
                        elementPath.addHandler("/plist/dict/dict/key", new ElementHandler() {
                           public void onStart(ElementPath elementPath) {
                           }
                           public void onEnd(ElementPath elementPath) {
                               Element id_el = elementPath.getCurrent();
                               // The key element's text is the photo id; it must end before its
                               // value dict does, which matches the key-then-value order of a
                               // plist dict.
                               id = id_el.getText() ;
                               // Detaching each handled element keeps the parsed tree from
                               // growing, so a large library is processed one entry at a time.
                               id_el.detach();
                           }
                        });
                        elementPath.addHandler("/plist/dict/dict/dict", new ElementHandler() {
                            public void onStart(ElementPath elementPath) {
                            }
                            public void onEnd(ElementPath elementPath) {
                                Element photo_el = elementPath.getCurrent() ;
                                setupPhoto(id, photo_el) ;
                                photo_el.detach() ;
                            }
                        });
                    }
                    public void onEnd(ElementPath elementPath) {
                      Element photocategory_dict_art = elementPath.getCurrent();
                      // Runs when the album dict closes, so all of its key/value children are
                      // present.
                      setupPhotoCategory(photocategory_dict_art);
                      photocategory_dict_art.detach();
                    }
                  });
                org.dom4j.Document document = reader.read( iphotoalbumdata );
                // Everything useful was consumed by the handlers, so the remaining document is
                // discarded.
                document.clearContent();
                document = null ;
            }
            catch (Exception e)	{
                e.printStackTrace() ;
            }
        }
	}

    private void setupPhoto(String id, Element photo_el)
    {
        // Children are read as key/value pairs: when a key matches, ++ii moves to its value
        // element so the loop skips it. Value elements are never named "key", so they cannot be
        // mistaken for keys.
        try {
            List list_el = photo_el.elements() ;
            String filename = "" ;
            String imagepath = "" ;
            String absoluteimagepath = "" ;
            String originalimagepath = "" ;
            String thumbpath = "" ;
            String title = "" ;
            // Defaults used when the photo dict lacks MediaType or ThumbPath.
            String mediaType = "Image" ;
            String lastModified = "";
            String extension="jpg" ;
            for (int ii=0;ii<list_el.size();ii++)
            {
                Element el = (Element)list_el.get(ii) ;
                if (el.getName().equals("key") && el.getText().equals("MediaType"))
                    mediaType = ((Element)list_el.get(++ii)).getText() ;
                else if (el.getName().equals("key") && el.getText().equals("Caption"))
                    title = ((Element)list_el.get(++ii)).getText() ;
                else if (el.getName().equals("key") && el.getText().equals("ModificationDate"))
                    lastModified = ((Element)list_el.get(++ii)).getText() ;
                else if (el.getName().equals("key") && el.getText().equals("ImagePath"))
                {
                    // strip the iPhoto library prefix
                    imagepath = ((Element)list_el.get(++ii)).getText() ;
                    // The unmodified absolute path is kept separately from the library-relative,
                    // URL-encoded one.
                    absoluteimagepath = imagepath ;
                    try {
                        // This assumes the absolute path starts with the folder holding AlbumData.xml. URLEncoder
                        // turns spaces into '+' and '/' into "%2F". For example "Roll 1/a b.jpg"
                        // becomes "Roll+1%2Fa+b.jpg", and the loop below rewrites it to
                        // "Roll%201%2Fa%20b.jpg".
                        imagepath = URLEncoder.encode(imagepath.substring(new File(iphotoalbumdataxml).getParent().length()+1),"UTF-8") ;
                        String tmpimagepath = "" ;
                        for (int i=0;i<imagepath.length();i++)
                        {
                            if (imagepath.charAt(i)=='+')
                                tmpimagepath+="%20" ;
                            else
                                tmpimagepath+=imagepath.charAt(i) ;
                        }
                        imagepath = tmpimagepath ;
                    }
                    catch (Exception e) {
                       // If the path is shorter than the library folder, or that folder has no
                       // parent, the substring call throws and imagepath keeps the raw absolute
                       // path.
                       e.printStackTrace() ;
                    }
                }
                else if (el.getName().equals("key") && el.getText().equals("OriginalPath"))
                    originalimagepath = ((Element)list_el.get(++ii)).getText() ;
                else if (el.getName().equals("key") && el.getText().equals("ThumbPath"))
                {
                    String timagepath = ((Element)list_el.get(++ii)).getText() ;
                    thumbpath = timagepath ;
                    // The extension is the text after the last dot of ThumbPath, e.g.
                    // "Thumbs/12.jpg" gives "jpg". With no dot, lastIndexOf returns -1 and the
                    // whole path is used.
                    extension = timagepath.substring(timagepath.lastIndexOf(".")+1) ;
                    // The id becomes the photo's name only when ThumbPath is present; photos
                    // without it all share the name "" and overwrite one another in photoHsmp.
                    filename = id ;
                }
            }
            HashMap hsmp = new HashMap() ;
            hsmp.put("name",filename) ;
            hsmp.put("title",title) ;
            hsmp.put("extension",extension) ;
            hsmp.put("path",imagepath) ;
            hsmp.put("absolutepath",absoluteimagepath) ;
            hsmp.put("originalpath",originalimagepath) ;
            hsmp.put("thumbpath",thumbpath) ;
            hsmp.put("mediatype",mediaType) ;
            hsmp.put("isshortcut","false") ;
            hsmp.put("lastmodified",lastModified);
            // The fields are passed to PhotoUnix as a string-keyed map.
            PhotoUnix photo = new PhotoUnix(hsmp);
            photoHsmp.put(filename,photo) ;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void setupPhotoCategory(Element photocategory_dict_art)
    {
        try {
            List list_el = photocategory_dict_art.elements() ;
            String title = "" ;
            String foldername = "" ;
            String interval = "" ;
            String albumtype = "" ;
            String parentid = "" ;
            // Set to 1 only when the PlayMusic value is "no", ignoring case.
            int nomusic = 0 ;
            int masterchild = 0 ;
            // Photo ids taken from the album's KeyList.
            ArrayList tarrayList = new ArrayList() ;
            for (int ii=0;ii<list_el.size();ii++)
            {
                Element el = (Element)list_el.get(ii) ;
                // The keys handled below store their results under foldername as it stands when
                // they are reached, so they depend on AlbumId appearing earlier in the dict.
                if (el.getName().equals("key") && el.getText().equals("AlbumId"))
                    foldername = ((Element)list_el.get(++ii)).getText() ;
                else if (el.getName().equals("key") && el.getText().equals("AlbumName"))
                {
                    Element el_name = ((Element)list_el.get(++ii)) ;
                    String background = "" ;
                    try {
                        background = URLEncoder.encode(el_name.getText(),"UTF-8") ;
                        String tmpimagepath = "" ;
                        for (int i=0;i<background.length();i++)
                        {
                            if (background.charAt(i)=='+')
                                tmpimagepath+="%20" ;
                            else
                                tmpimagepath+=background.charAt(i) ;
                        }
                        background = tmpimagepath ;
                    }
                    catch (Exception e) {
                       e.printStackTrace() ;
                    }
                    title = el_name.getText();
                }
                else if (el.getName().equals("key") && el.getText().equals("Master"))
                {
                    // The master album is stored under the name "photos", which
                    // getBackgroundMusic("main") reads; its real id is kept in masterid.
                    masterid = foldername ;
                    foldername = "photos" ;
                }
                else if (el.getName().equals("key") && el.getText().equals("Album Type"))
                    albumtype = ((Element)list_el.get(++ii)).getText() ;
                else if (el.getName().equals("key") && el.getText().equals("Parent"))
                {
                    // A Parent key sets masterchild, and any album whose parent is the master
                    // fails the registration test below.
                    parentid = ((Element)list_el.get(++ii)).getText() ;
                    //ignore folder in master
                    masterchild = parentid.equals(masterid) ? 1 : 0 ;
                }
                else if (el.getName().equals("key") && el.getText().equals("PlayMusic"))
                {
                    if (((Element)list_el.get(++ii)).getText().equalsIgnoreCase("no"))
                        nomusic = 1 ;
                }
                else if (el.getName().equals("key") && el.getText().equals("SecondsPerSlide"))
                    interval = ((Element)list_el.get(++ii)).getText() ;
                else if (el.getName().equals("key") && el.getText().equals("SongPath"))
                {
                    String tmpval = ((Element)list_el.get(++ii)).getText() ;
                    // Stays "mute" when the song cannot be mapped.
                    String background = "mute" ;

                    if (tmpval.startsWith("/Applications/iPhoto.app/Contents/Resources/Music"))
                    {
                        // iPhoto's bundled music is mapped under music/default/
						String musicpath = "music/default/" +tmpval.substring(50) ;
						// For .m4a files the background stays "mute".
						if (!musicpath.endsWith(".m4a")) //not support
						{
							background = musicpath ;
							try {
								background = URLEncoder.encode(background,"UTF-8") ;
								String tmpimagepath = "" ;
								for (int i=0;i<background.length();i++)
								{
									if (background.charAt(i)=='+')
										tmpimagepath+="%20" ;
									else
										tmpimagepath+=background.charAt(i) ;
								}
								background = tmpimagepath ;
							}
							catch (Exception e) {
								e.printStackTrace() ;
							}
						}
                     }
                    else
                    {
                        // A non-empty song outside the bundle first becomes "songpath=<path>", and
                        // is then replaced by a playmusic.jsp link if a music entry has exactly
                        // that absolute path.
                        if (tmpval!=null && tmpval.trim().length()>0)
                            background = "songpath="+tmpval ;

                        int musicsize = musiclist.size();
                        for (int i=0;i<musicsize;i++)
                        {
                            Music music = (Music)musiclist.get(i) ;
                            if (music.getAbsolutePath().equals(tmpval))
                            {
                                // The "&amp;" is written literally, so the link is already escaped
                                // for use inside markup.
                                background = "/action/playmusic.jsp?id="+URLEncoder.encode(music.getId(),"UTF-8")+"&amp;ext=."+music.getExtension() ;
                                break ;
                            }
                        }
                    }
                    albumBackground.put(foldername,background);
                }
                else if (el.getName().equals("key") && el.getText().equals("PlaylistName"))
                {
                    String tmpval = ((Element)list_el.get(++ii)).getText() ;
                    String background = "mute" ;
                    if (tmpval.startsWith("/Applications/iPhoto.app/Contents/Resources/Music"))
                    {
						try {
							// The first bundled PlaylistName lists that folder, and every album
							// afterward uses its first file. An empty folder throws on [0] and a
							// non-folder leaves the listing null; both are caught and the
							// background stays "mute".
							if (defaultmusicfiles == null)
								defaultmusicfiles = new File(tmpval).listFiles();

							// iPhoto's bundled music is mapped under music/default/
							String musicpath = "music/default/" +defaultmusicfiles[0].toString().substring(50) ;
							if (!musicpath.endsWith(".m4a"))
							{
								background = URLEncoder.encode(musicpath,"UTF-8") ;
								String tmpimagepath = "" ;
								for (int i=0;i<background.length();i++)
								{
									if (background.charAt(i)=='+')
										tmpimagepath+="%20" ;
									else
										tmpimagepath+=background.charAt(i) ;
								}
								background = tmpimagepath ;
							}
						}
						catch (Exception e)	{
							e.printStackTrace() ;
						}
						// Stored even when the mapping failed, so the album then plays "mute".
						albumBackground.put(foldername,background);
                    }
                    else
                    {
                        // Any other playlist name is stored encoded, and a background set by an
                        // earlier SongPath is dropped so the playlist takes over.
                        albumBackgroundPlaylist.put(foldername, URLEncoder.encode(tmpval,"UTF-8")) ;
                        if (albumBackground.get(foldername)!=null)
                            albumBackground.remove(foldername) ;
                    }
                }
                
                else if (el.getName().equals("key") && el.getText().equals("KeyList"))
                {
                    // Each child of the KeyList array holds one photo id.
                    List kl = ((Element)list_el.get(++ii)).elements() ;
                    for (int jj=0;jj<kl.size();jj++)
                        tarrayList.add(((Element)kl.get(jj)).getText()) ;
                }
            }
            // An album is registered only if its type is listed or it is the master, it is not a
            // child of the master, and it has at least one photo. For example, a "Regular" album
            // with an empty KeyList is skipped.
            if ((albumtype.equals("Regular")
                   || albumtype.equals("Smart")
                    || albumtype.equals("Slideshow")
                    || albumtype.equals("Folder")
                    || foldername.equals("photos"))&& masterchild==0 && tarrayList.size()>0)
            {
                HashMap hsmp = new HashMap() ;
                hsmp.put("name",foldername) ;
                hsmp.put("title",title) ;
                hsmp.put("iswatchfolder","false") ;
                hsmp.put("isshortcut","false") ;
                hsmp.put("interval",interval) ;
                hsmp.put("photos",tarrayList) ;
                // With no background, or with PlayMusic "no", and no playlist, "" is stored, which
                // makes getPlayList return "" instead of the configured default. This also
                // replaces an existing SongPath background when nomusic is set.
                if (albumBackground.get(foldername)==null ||nomusic!=0)
                {
                    if (albumBackgroundPlaylist.get(foldername) ==null )
                        albumBackground.put(foldername,"") ;
                }

                PhotoCategoryMac tphotocat = null ;
				// A top-level album hangs from mainphotocat. A child is kept only if its parent
				// was registered earlier in the file; otherwise it is dropped.
				if ("".equals(parentid))
                    tphotocat = new PhotoCategoryMac(hsmp, this, mainphotocat) ;
                else
                {
                    // getPhotoCategory calls refresh() first, but because the time was recorded
                    // before the parse began, setup() only restarts if the file changed during the
                    // parse.
                    PhotoCategoryMac parentcat = (PhotoCategoryMac)getPhotoCategory(parentid) ;
                    if (parentcat!=null)
                    {
                        tphotocat = new PhotoCategoryMac(hsmp, this, parentcat) ;
                        parentcat.addPhotoCategory(tphotocat);
                    }
                }
                if (tphotocat!=null)
				{
					// Nested albums are reachable by name through the map, but only top-level ones
					// enter photoCategoryList.
					photoCategoryHsmp.put(foldername, tphotocat) ;
					if ("".equals(parentid))
                    	photoCategoryList.add(foldername) ;
				}
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    public void refresh() {
        // File.lastModified() gives 0 for a missing file. If AlbumData.xml disappears, 0 differs
        // from the stored time, so setup() clears everything and stores nothing. Later calls
        // compare 0 with 0 and do not parse again.
        File iphotoalbumdata = new File(iphotoalbumdataxml) ;
        long tm = iphotoalbumdata.lastModified() ;
        if (tm!=iphotolastmodified)
        {
            iphotolastmodified = tm ;
            setup() ;
        }
    }

	public String getBackgroundMusic(String categoryid) {
        try{
           // "main" refers to the master album, which setupPhotoCategory stores under the name
           // "photos".
           if (categoryid.equals("main"))
           {
               String bmusic = (String)albumBackground.get("photos");
               // A playlist takes precedence over any song, so null is returned here.
               if (albumBackgroundPlaylist.get("photos")!=null)
                    return null ;
               else if(bmusic!=null && bmusic.startsWith("songpath=")) {
                    // The music library is fetched again here, so a track added after the parse
                    // can still be matched.
                    List musiclist = MusicServer.getInstance().getMusics();
                    int size = musiclist.size();
                    for (int i=0;i<size;i++){
                        Music music = (Music)musiclist.get(i) ;
                        // substring(9) removes the 9-character "songpath=" prefix; if no track
                        // matches, the raw "songpath=..." string is returned.
                        if (music.getAbsolutePath().equals(bmusic.substring(9)))
                        {
                            return "/action/playmusic.jsp?id=" +URLEncoder.encode( music.getId(),"UTF-8")+"&amp;ext=." + music.getExtension() ;
                        }
                    }
                    return bmusic;
               }
                else
               {
                    if (bmusic==null)
                    bmusic = "";
                    return bmusic;
               }
           }
           // Same resolution as the "main" case, applied to the named album.
           String bmusic = (String)albumBackground.get(categoryid);
           if (albumBackgroundPlaylist.get(categoryid)!=null)
                    return null ;
           else if(bmusic!=null && bmusic.startsWith("songpath=")) {
                List musiclist = MusicServer.getInstance().getMusics();
                int size = musiclist.size();
                for (int i=0;i<size;i++){
                    Music music = (Music)musiclist.get(i) ;
                    if (music.getAbsolutePath().equals(bmusic.substring(9)))
                    {
                        return "/action/playmusic.jsp?id=" + URLEncoder.encode(music.getId(),"UTF-8") +"&amp;ext=." + music.getExtension() ;
                    }
                }
                return bmusic;
           }
           else
            {
                if (bmusic==null)
                bmusic = "";
                return bmusic;
           }
        }
        catch (Exception e){        }
        // Reached only when an exception was thrown, for example when categoryid is null.
        return "";
	}

	public int getAlbumInterval(String categoryid) {
		// The value 5 is returned when the album is unknown or its interval is not an integer,
		// e.g. "" when SecondsPerSlide was missing.
		int tinterval = 5 ;
		try {
			tinterval = Integer.parseInt(((PhotoCategory)photoCategoryHsmp.get(categoryid)).getInterval());
		}
		catch (Exception e) {
		}
		return tinterval ;
	}
	public String getPlayList(String categoryid) {
        try{
           // Any background entry, including "" and "mute", means the album has no playlist, so ""
           // is returned.
           if (albumBackground.get(categoryid)!=null)
           {
                return "";
           }
            if (albumBackgroundPlaylist.get(categoryid)==null)
            {
                // Albums with neither entry fall back to the configured default background music.
                return ConfigLoader.getConfig().getBackgroundMusic();
            }
            return (String)albumBackgroundPlaylist.get(categoryid);
        }
        catch (Exception e){        }
        return "";
    }

    //return by categoryname
	public PhotoCategory getPhotoCategory(String categoryname){
        refresh();
        // Lookup order: the root category, by "main" or its own name; then the name map; then a
        // search of the root's tree by id.
        if (categoryname.equals("main") || categoryname.equals(mainphotocat.getName()))
            return mainphotocat ;
        if (categoryname!=null && photoCategoryHsmp.containsKey(categoryname))
		    return (PhotoCategory) photoCategoryHsmp.get(categoryname);
        return mainphotocat.findPhotoCategoryByID(categoryname) ;
	}

	public List getPhotoCategories() {
        refresh();
        List tl = new ArrayList() ;
        // Only top-level albums are returned, in parse order.
        int plsize = photoCategoryList.size() ;
        for (int ii=0;ii<plsize;ii++)
        {
            tl.add(photoCategoryHsmp.get(photoCategoryList.get(ii))) ;
        }
		return tl ;
	}

	public List getSortedPhotoCategories() {
        List entries = getPhotoCategories() ;
		// Sorts the newly built list, so the stored order is not affected.
		Collections.sort(entries, new PhotoCategoryComparator());
		return entries ;
	}

	public Photo getPhoto(String photoid){
        refresh();
        for (PhotoUnix pphoto: (Collection<PhotoUnix>)photoHsmp.values())
        	;
		// Returns null for an id that is not in the map.
		return (Photo) photoHsmp.get(photoid);
	}

	public List getPhotos() {
        refresh();
        List ll = new ArrayList() ;
        // A fresh list is returned, so callers can sort or shuffle it without touching the map.
        for (Object o: photoHsmp.values())
            ll.add(o) ;
		return ll;
	}

	public List getSortedPhotos() {
        List entries = getPhotos() ;
		Collections.sort(entries, new PhotoComparator());
		return entries ;
	}

	public List getRandomPhotos() {
        List entries = getPhotos() ;
		Collections.shuffle(entries);
		return entries ;
	}



	public List findPhotos(String keyword){
        refresh();
        List fphotos = new ArrayList();
        if (keyword == null)
            return fphotos;
        for (PhotoUnix photo : (Collection<PhotoUnix>)photoHsmp.values()) {
            // The id and title are lowercased before the substring test. An empty keyword matches
            // every photo, since indexOf("") is 0.
            if (photo.getId().toLowerCase().indexOf(keyword) >= 0 || photo.getTitle().toLowerCase().indexOf(keyword) >= 0)
				fphotos.add(photo);
		}
		return fphotos;
	}

	public List findPhotosByTitle(String keyword) {
        refresh();
        List fphotos = new ArrayList();
        if (keyword == null)
            return fphotos;
        for (PhotoUnix photo : (Collection<PhotoUnix>)photoHsmp.values()) {
            // Same match as findPhotos, checking the title only.
            if (photo.getTitle().toLowerCase().indexOf(keyword) >= 0)
				fphotos.add(photo);
		}
		return fphotos;
	}



	public boolean enableScaling() {
        try	{
            // Follows the configuration; if reading it throws, scaling stays enabled.
            if (ConfigLoader.getConfig().isScalePhoto())
                return true ;
            else
                return false ;
        }
        catch (Exception e)	{}
        return true ;
    }

    public int getTransitionEffect() {
        return 0 ;
    }

	public void UpdateAlbumXML() {
    }


	private static String getString(String key) {
		String value=null;
		try {
			   value = getResourceBundle().getString(key);
		}
		catch(MissingResourceException e) {
			System.out.println("java.util.MissingResourceException: "
						   + "Couldn't find value for: " + key);
		}
		// Callers always get a string: the resource text, or a placeholder naming the missing key.
		if (value==null)
			value = "Could not find resource: " + key + "  ";
		return value;
	}

	public static String getBPlistArchivePath() {
		// Every path pops this pool exactly once. The success branch pops before returning, and
		// all other paths fall through to the pop at the end.
		int pool = NSAutoreleasePool.push();
		try {
			URL fileURL = NSPathUtilities.URLWithPath(NSPathUtilities
					.stringByExpandingTildeInPath(iphotoplistpath));
			// read the binary plist into a property list object
			// (0 = immutable, 200 = binary format v1.0)
			Object object = NSPropertyListSerialization.propertyListFromData(new NSData(
					fileURL), 0,
					new int[] { 200 },
					new String[1]);

			if (object instanceof NSDictionary)
			{
                // A non-string RootDirectory value throws ClassCastException here, which the catch
                // handles, and the method returns null.
                String rootdir = (String)((NSDictionary)object).objectForKey("RootDirectory");
                NSAutoreleasePool.pop(pool);
                return rootdir;
		    } else {
				System.out.println("Error reading binary Preference file");
			}
		} catch (Exception e) {
			System.out.println("Error!!");
			e.printStackTrace();
		}
		NSAutoreleasePool.pop(pool);
		return null;
	}


    private static ResourceBundle getResourceBundle() {
        // Loads the "ihome" bundle on first use and keeps it in the static field.
        if (bundle == null) {
			bundle = ResourceBundle.getBundle("ihome");
        }
        return bundle;
    }

    public static void main(String a[]) {
        // Builds the library once and prints the number of photos found.
        PhotoServerMac ph = new PhotoServerMac() ;
        ph.setup();
        System.out.println(ph.getPhotos().size());
    }
}
