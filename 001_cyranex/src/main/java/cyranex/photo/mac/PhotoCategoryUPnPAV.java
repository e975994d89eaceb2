/*
 * Exposes one media server's category tree as a tree of photo categories. The server-level
 * constructor is attached under a caller-given parent and picks the top-level category titled
 * "Pictures" or the localized pictures name. The child constructor wraps one MediaCategory beneath
 * it. Nothing is cached per instance: each photo or folder query rebuilds PhotoUnix and child
 * wrappers from mediaCat and registers them with the PhotoServer. A root without a pictures
 * category answers every query with empty lists instead of failing.
 */
package cyranex.photo.mac;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoCategoryComparator;
import cyranex.photo.PhotoComparator;
import cyranex.photo.PhotoFilter;
import cyranex.photo.PhotoServer;
import cyranex.photo.unix.PhotoUnix;

public class PhotoCategoryUPnPAV extends PhotoCategory
{
	private final static Log log = LogFactory.getLog(PhotoCategoryUPnPAV.class);

	private PhotoFilter pFilter;

	/**
	 * Stores name, title and flag strings for getName, getTitle and getInterval; no constructor
	 * puts an interval key, so getInterval yields null unless one is added.
	 */
	private Map attrs;
	private PhotoServer server;
	private MediaServer _mediaServer;
	private File absoluteFile;

	/**
	 * Typed as the general PhotoCategory so the root can sit under any caller-supplied category.
	 */
	private PhotoCategory parentCat;
	/**
	 * Feeds every photo and child folder; null on a root whose server had no pictures category,
	 * which the private builders turn into empty lists.
	 */
	private MediaCategory mediaCat;
	private PhotoUnix firstPhoto;
	/**
	 * Ordering reused by getPhotos, getSortedPhotos and findPhotos.
	 */
	private PhotoComparator pComparator = new PhotoComparator();
	private boolean isshowphotoonly = false;
	private boolean isiphoto = false;
	/**
	 * Fallback kept when the localized message cannot be read; constructors replace it on success.
	 */
	private String picturesName = "Pictures";
	/**
	 * True only for instances built by the server-level constructor.
	 */
	private boolean isMaster = false;
	
	private long lastModified = 0;
	private long lastModified1 = 0;

	private HashMap photoHsmp = new HashMap();
	private HashMap photoCatHsmp = new HashMap();
	
	/**
	 * Placeholder instance with "++" markers and no server or mediaCat, so photo and folder
	 * queries return empty lists while getPlayList throws NullPointerException.
	 */
	public PhotoCategoryUPnPAV()
	{
		attrs = new HashMap();
		attrs.put("name", "++");
		attrs.put("title", "++");
		attrs.put("absolutepath", "++");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "++");
		try {
			// Re-decodes the message's ISO-8859-1 bytes with the charset named by the Encode.Type
			// message; any exception keeps the prior value.
			this.picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		} catch (Exception e) {
			
		}
	}

	/**
	 * Root category for a whole media server, attached under the given parent. If no top-level
	 * category is titled "Pictures" or picturesName, mediaCat stays null, and the category has no
	 * photos and no folders.
	 */
	public PhotoCategoryUPnPAV(MediaServer mediaServer, PhotoServer photoServer, PhotoFilter filter, PhotoCategory photoCategory)
	{
		pFilter = filter;
		server = photoServer;
		_mediaServer = mediaServer;
		// getPhotoCategoryParent returns exactly this caller-given category, which need not be of
		// this class.
		parentCat = photoCategory;
		isMaster = true;
		
		try {
			this.picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		} catch (Exception e) {
		}
		// The first matching top-level category wins; nested categories are not inspected for the
		// pictures title.
		List mediaCats = _mediaServer.getMediaCategories();
		for (int i = 0, size = mediaCats.size(); i < size; i++)
		{
			MediaCategory mediaCat = (MediaCategory) mediaCats.get(i);
			// This matches the fixed English title or the localized picturesName.
			if ("Pictures".equals(mediaCat.getTitle()) || picturesName.equals(mediaCat.getTitle()))
			{
				this.mediaCat = mediaCat;
				break;
			}
		}

		attrs = new HashMap();
		// The root is named by the server ID and titled by the server name.
		attrs.put("name", _mediaServer.getID());
		attrs.put("title", _mediaServer.getName());
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
	}

	public PhotoCategoryUPnPAV(PhotoFilter filter, MediaCategory mediaCategory, PhotoCategoryUPnPAV photoCategoryDotMac, PhotoServer photoServer)
	{
		// A null mediaCategory makes getID throw after attrs exists; the exception is swallowed
		// and the category ends up with no name or title, so getName returns null.
		try {
			
		pFilter = filter;
		parentCat = photoCategoryDotMac;
		server = photoServer;
		mediaCat = mediaCategory;
		attrs = new HashMap();
		attrs.put("name", mediaCategory.getID());
		attrs.put("title", mediaCategory.getTitle());
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
		} catch (Exception e) {
			
		}
		
		try {
			this.picturesName = new String(MessageResourcesFactory.getMessageResources().getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		} catch (Exception e) {
			
		}
	}
	public void setShowPhotoOnly(boolean _isshowphotoonly)
	{
		isshowphotoonly = _isshowphotoonly;
	}
	public boolean isShowPhotoOnly()
	{
		return this.isshowphotoonly;
	}
	public void setiPhoto(boolean _isiphoto)
	{
		isiphoto = _isiphoto;
	}
	public boolean isiPhoto()
	{
		return this.isiphoto;
	}
	public boolean isShortcut()
	{
		return false;
	}

	public boolean isUPnPAVFolder()
	{
		return true;
	}

	public boolean isNetworkFolder()
	{
		return true;
	}

	public boolean isWatchFolder()
	{
		return false;
	}

	/**
	 * Counting builds and registers a wrapper for every child folder.
	 */
	public int getCategoryCount()
	{
		return (getPhotoCategories().size());
	}

	public void setName(String name)
	{
		try
		{
			attrs.put("name", name);
		}
		catch (Exception e)
		{
		}

	}

	public String getName()
	{
		try
		{
			return (String) attrs.get("name");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ("");
	}

	public String getTitle()
	{
		try
		{
			return (String) attrs.get("title");
		}
		catch (Exception e)
		{
		}
		return ("");
	}

	public boolean isCustomApp()
	{
		return false;
	}

	public String getPath()
	{
		return null;
	}

	public String getAbsolutePath()
	{
		// absoluteFile is never assigned in this class, so this normally returns null.
		return absoluteFile == null ? null : absoluteFile.getAbsolutePath();
	}

	public String getURLRoot()
	{
		return null;
	}

	public String getInterval()
	{
		try
		{
			return (String) attrs.get("interval");
		}
		catch (Exception e)
		{
		}
		return ("");
	}

	/**
	 * A _tmp_ prefix of five characters is stripped before the lookup: "_tmp_abc" asks the server
	 * for "abc".
	 */
	public String getPlayList()
	{
		String name = getName();
		if (name.startsWith("_tmp_"))
			return (server.getPlayList(name.substring(5)));
		return (server.getPlayList(name));
	}

	public List getBackgroundMusics()
	{
		return null;
	}

	public Photo getPhoto(String titleName)
	{
		return (findPhotoByID(titleName));

	}

	/**
	 * Returns the first item in media order, before sorting; an empty category throws inside the
	 * try and yields null.
	 */
	public Photo getFirstPhoto()
	{
		try {
			return (Photo) getPhotoFiles().get(0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Any failure while listing or sorting is swallowed, and the result is an empty list. Each
	 * call builds new PhotoUnix instances and adds them to the server's cache again.
	 */
	public List getPhotos()
	{
		List list = new ArrayList();
		
		try
		{
			list = getPhotoFiles();
			Collections.sort(list, pComparator);
		}
		catch (Exception e)
		{
			if (PhotoCategoryUPnPAV.log.isErrorEnabled())
				PhotoCategoryUPnPAV.log.error("[getPhotos()]", e);
		}
		return (list);
	}

	/**
	 * When flag is true, children are added recursively except those whose name starts with _tmp_;
	 * if an exception occurs, the photos collected up to that point are still returned.
	 */
	public List getPhotos(boolean flag)
	{
		List list = new ArrayList();
		try
		{
			
			list.addAll(getPhotos());
			if (flag)
			{
				List photoCats = getPhotoCategories();
				for (int i = 0, size = photoCats.size(); i < size; i++)
				{
					PhotoCategory photoCat = (PhotoCategory) photoCats.get(i);
					if (!photoCat.getName().startsWith("_tmp_"))
						list.addAll(photoCat.getPhotos(flag));
				}

			}
		} catch (Exception e)
		{
			if (PhotoCategoryUPnPAV.log.isErrorEnabled())
				PhotoCategoryUPnPAV.log.error("[getAllPhotos()]", e);
		}
		return (list);
	}

	/**
	 * Operates on a list built for this call, so callers own the result.
	 */
	public List getSortedPhotos()
	{
		List list = getPhotos();
		Collections.sort(list, pComparator);
		return (list);
	}

	/**
	 * Shuffles a list built for this call, leaving no shared state changed.
	 */
	public List getRandomPhotos()
	{
		List list = getPhotos();
		Collections.shuffle(list);
		return (list);
	}

	public List getRandomPhotos(boolean flag)
	{
		return null;
	}

	/**
	 * Exact-name linear search over freshly built child wrappers; a null s matches nothing and
	 * gives null.
	 */
	public PhotoCategory getPhotoCategory(String s)
	{
		List photoFolders = getPhotoFolders();
		Iterator iterator = photoFolders.iterator();
		do
		{
			if (!iterator.hasNext())
				break;
			PhotoCategory photoCat = (PhotoCategory) iterator.next();
			if (photoCat.getName().equals(s))
				return (photoCat);
		} while (true);
		return null;
	}

	public List getPhotoCategories()
	{
		return (getPhotoFolders());
	}

	public List getSortedPhotoCategories()
	{
		List list = getPhotoCategories();
		Collections.sort(list, new PhotoCategoryComparator());

		return (list);
	}

	public List getPhotoCategories(boolean flag)
	{
		return null;
	}

	public PhotoCategory getPhotoCategoryParent()
	{
		return (parentCat);
	}

	/**
	 * Title matching is by substring, so an empty string matches every photo and a null title
	 * gives an empty list. Only this category's own photos are deduplicated by ID; results from
	 * children are appended as returned, and the combined list is sorted last.
	 */
	public List findPhotos(String title)
	{
		List list = new ArrayList();
		Set set = new HashSet();
		if (title != null)
		{
			List photos = getPhotos();
			for (int i = 0, size = photos.size(); i < size; i++)
			{
				Photo photo = (Photo) photos.get(i);
				String photoTitle = photo.getTitle();
				if (photoTitle == null)
					photoTitle = "";
				if (photoTitle.indexOf(title) >= 0)
				{
					String photoID = photo.getId();
					if (!set.contains(photoID))
					{
						set.add(photoID);
						list.add(photo);
					}
				}
			}

			photos.clear();
			PhotoCategory photoCategory;
			// The update clause runs after the body assigns photoCategory, so each child's matches
			// are appended before moving to the next child.
			for (Iterator photoCats = getPhotoCategories().iterator(); photoCats.hasNext(); list.addAll(photoCategory.findPhotos(title)))
				photoCategory = (PhotoCategory) photoCats.next();

			Collections.sort(list, pComparator);
		}
		return (list);
	}

	/**
	 * Searches this category's photos first, with a null ID compared as empty, then recurses into
	 * children depth-first; since each level rebuilds its wrappers, the whole visited subtree is
	 * registered with the server again.
	 */
	public Photo findPhotoByID(String photoID)
	{
		if (photoID != null)
		{
			Photo photo;
			for (Iterator photos = getPhotos().iterator(); photos.hasNext();)
			{
				photo = (Photo) photos.next();
				String curID = photo.getId();
				if (curID == null)
					curID = "";
				if (curID.equals(photoID))
					return (photo);
			}

			PhotoCategory photoCategory;
			for (Iterator photoCats = getPhotoCategories().iterator(); photoCats.hasNext();)
			{
				photoCategory = (PhotoCategory) photoCats.next();
				photo = photoCategory.findPhotoByID(photoID);
				if (photo != null && photo.getId().equals(photoID))
					return (photo);
			}

		}
		return (null);
	}

	/**
	 * An exact name match among direct children is returned first. Failing that, only children
	 * whose name is a prefix of the ID are searched: for "abc", a child named "ab" is entered and
	 * one named "ax" is skipped.
	 */
	public PhotoCategory findPhotoCategoryByID(String photoCategoryID)
	{
		if (photoCategoryID != null)
		{
			List photoCategories = getPhotoCategories();
			Iterator iterator = photoCategories.iterator();
			PhotoCategory photoCategory;

			while (iterator.hasNext())
			{
				photoCategory = (PhotoCategory) iterator.next();

				String curPhotoCategoryID = photoCategory.getName();
				if (curPhotoCategoryID == null)
					curPhotoCategoryID = "";
				if (curPhotoCategoryID.equals(photoCategoryID))
					return (photoCategory);
			}

			for (iterator = photoCategories.iterator(); iterator.hasNext();)
			{
				photoCategory = (PhotoCategory) iterator.next();
				if (photoCategoryID.startsWith(photoCategory.getName()))
				{
					PhotoCategory subPhotoCategory = photoCategory.findPhotoCategoryByID(photoCategoryID);
					if (subPhotoCategory != null && subPhotoCategory.getName().equals(photoCategoryID))
						return (subPhotoCategory);
				}
			}

		}
		return (null);
	}

	public int getPhotoCount()
	{
		return (getPhotos().size());
	}

	public int getPhotoCategoryCount()
	{
		return (getPhotoCategories().size());
	}

	public void addPhotoCategory(PhotoCategory photoCategory)
	{
		
	}

	/**
	 * Wraps every media item of mediaCat and registers each wrapper in the server's photo cache as
	 * a side effect. None when mediaCat is null.
	 */
	private List getPhotoFiles()
	{
		if (mediaCat == null) return new ArrayList();
		List mediaInfoAry = mediaCat.getMedias();
		ArrayList photoFiles = new ArrayList();

		for (int i = 0, size = mediaInfoAry.size(); i < size; i++)
		{
			PhotoUnix photoMac = new PhotoUnix((Media) mediaInfoAry.get(i));
			photoFiles.add(photoMac);
			server.addCachedPhoto(photoMac);
		}
		return (photoFiles);
	}

	/**
	 * Builds one child wrapper per sub-category on every call, passing on this category's filter
	 * and server with this instance as parent, and registers each wrapper with the server.
	 */
	private List getPhotoFolders()
	{
		if (mediaCat == null) return new ArrayList();
		List mediaCatAry = mediaCat.getMediaCategories();
		ArrayList photoFolders = new ArrayList();

		for (int i = 0, size = mediaCatAry.size(); i < size; i++)
		{
			MediaCategory macMediaCat = (MediaCategory) mediaCatAry.get(i);
			PhotoCategoryUPnPAV photoCat = new PhotoCategoryUPnPAV(pFilter, macMediaCat, this, server);
			photoFolders.add(photoCat);
			server.addPhotoCategory(photoCat);
		}
		return (photoFolders);
	}

}
