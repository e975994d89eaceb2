/*
 * Presents a UPnP AV media server's "Video" category tree as VideoCategory objects. The server
 * constructor picks the first top-level MediaCategory titled "Video", and each child MediaCategory
 * becomes a nested instance whose parent is the instance that listed it. Nothing is cached: every
 * call to getVideoFiles or getVideoFolders wraps the current Media and MediaCategory entries in
 * new VideoWin and VideoCategoryUPnPAV objects and registers them with VideoServer, so all
 * listing, search and lookup methods rebuild and re-register on each call. Video lists are sorted
 * with VideoComparator or shuffled, then numbered by list position through setIndex, and failed
 * lookups return empty placeholder objects rather than null.
 */
package cyranex.video.unix;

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
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoCategoryComparator;
import cyranex.video.VideoComparator;
import cyranex.video.VideoServer;
import cyranex.video.win.VideoWin;

public class VideoCategoryUPnPAV extends VideoCategory
{
	private static Log log = LogFactory.getLog( VideoCategoryUPnPAV.class );

	/**
	 * String values under the keys "name", "title", "absolutepath", "iswatchfolder", "isshortcut"
	 * and "parentcategory"; every constructor fills all six, so the flag checks below never see a
	 * missing key.
	 */
	private Map attrs;

	private VideoServer server;
	private MediaServer _mediaServer;
	private File absoluteFile;
	private VideoCategoryUPnPAV parentCat;
	private MediaCategory mediaCat;
	
	private VideoComparator vComparator = new VideoComparator();
	
	private String urlroot = "video";
	private long lastModified = 0;
	private long lastModified1 = 0;
	private HashMap videoHsmp = new HashMap();
	private HashMap videoCatHsmp = new HashMap();
	private HashMap videoWFCatHsmp = new HashMap();

	/**
	 * Placeholder used for failed category lookups: with no media category, getVideos and
	 * getVideoCategories come back empty and getVideoCategory returns null.
	 */
	public VideoCategoryUPnPAV ()
	{
		attrs = new HashMap ();

		attrs.put ("name", "");
		attrs.put ("title", "");
		attrs.put ("absolutepath", "");
		attrs.put ("iswatchfolder", "false");
		attrs.put ("isshortcut", "false");
		attrs.put ("parentcategory", "");
	}

	public VideoCategoryUPnPAV (MediaServer ms, VideoServer vs)
	{
		_mediaServer = ms;
		server = vs;
		
		List mcl = _mediaServer.getMediaCategories ();
		int count = mcl.size ();
		
		// The first category titled exactly "Video" wins; if none exists, mediaCat stays null and
		// this root lists no videos or subcategories.
		for (int idx = 0; idx < count; idx++)
		{
			MediaCategory mc = (MediaCategory) mcl.get(idx);
			if ("Video".equals (mc.getTitle ()))
			{
				mediaCat = mc;
				break;
			}
		}
		
		attrs = new HashMap ();

		// The root takes its name from the server ID and its title from the server name.
		attrs.put ("name", ms.getID());
		attrs.put ("title", ms.getName ());
		attrs.put ("absolutepath", "");
		attrs.put ("iswatchfolder", "false");
		attrs.put ("isshortcut", "false");
		attrs.put ("parentcategory", "");
	}

	public VideoCategoryUPnPAV (MediaCategory mc, VideoCategoryUPnPAV rvc, VideoServer vs)
	{
		attrs = new HashMap ();

		attrs.put ("name", mc.getID());
		attrs.put ("title", mc.getTitle ());
		attrs.put ("absolutepath", "");
		attrs.put ("iswatchfolder", "false");
		attrs.put ("isshortcut", "false");
		attrs.put ("parentcategory", "");
		
		parentCat = rvc;
		mediaCat = mc;
		server = vs;
	}

	public boolean isEyeTVFolder ()
	{
		return false;
	}

	public boolean isiTunes ()
	{
		return false;
	}

	public boolean isShortcut ()
	{
		// Every constructor stores "false", so this is false for all instances built here.
		if (((String) attrs.get ("isshortcut")).equals ("true"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isWatchFolder ()
	{
		if (((String) attrs.get ("iswatchfolder")).equals ("true"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isRootWatchFolder ()
	{
		return false;
	}
	
	public boolean isUPnPAVFolder ()
	{
		return true;
	}
	
	public boolean isNetworkFolder ()
	{
		return false;
	}

	public boolean isWMC ()
	{
		return false;
	}

	public int getCategoryCount ()
	{
		// Counting creates and registers a new object for each child category, and gives 0 when
		// there is no media category.
		return getVideoCategories ().size ();
	}

	public String getName ()
	{
		return (String) attrs.get ("name");
	}

	public String getTitle ()
	{
		return (String) attrs.get ("title");
	}

	public boolean isCustomApp ()
	{
		return false;
	}

	public String getPath ()
	{
		return null;
	}

	public String get (String key)
	{
		try
		{
			// A missing key returns null, not ""; only a value that fails the String cast yields
			// "".
			return (String) attrs.get (key);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Any exception from the lookup yields an empty VideoWin instead of null. Callers cannot tell
	 * "not found" from a valid video by null.
	 */
	public Video getVideo (String id)
	{
		try
		{
			return findVideoByID (id);
		}
		catch (Exception e)
		{
			HashMap noneMap = new HashMap ();
			noneMap.put ("name", "");
			noneMap.put ("title", "");
			noneMap.put ("extension", "");
			noneMap.put ("path", "");
			noneMap.put ("absolutepath", "");
			noneMap.put ("isshortcut", "");
			noneMap.put ("parentcategory", "");
			return new VideoWin (noneMap);
		}
	}

	/**
	 * Each call builds new VideoWin objects and registers them with VideoServer again. Indexes
	 * are assigned after sorting, so index matches sorted position. Any failure returns an empty
	 * list.
	 */
	public List getVideos ()
	{
		List list = new ArrayList ();

		try
		{			
			list = getVideoFiles ();
			
			Collections.sort (list, vComparator);
			
			int size = list.size ();
			for (int i = 0; i < size; i++)
			{
				((VideoWin)list.get (i)).setIndex (i);
			}
		}
		catch (Exception e)
		{
			// This also covers a root without a "Video" category, where getVideoFiles throws
			// NullPointerException and the empty list is returned.
			log.error ("Unable to list videos of category " + getName (), e);
		}
		
		return list;
	}

	public List getVideos (boolean subDirectory)
	{
		List list = new ArrayList ();

		try
		{
			list = getVideoFiles ();
			
			// Own videos are sorted first and each subfolder's videos are appended after them, so
			// the combined list is not sorted overall: own videos "b","d" and subfolder videos
			// "a","c" end up as b, d, a, c with indexes 0 to 3.
			Collections.sort (list, vComparator);
			
			/* check for subDirectory */
			if (subDirectory)
			{
				List dirs = getVideoFolders ();
				Collections.sort (dirs, new cyranex.video.VideoCategoryComparator ());
				
				int len = dirs.size ();
	
				for (int i = 0; i < len; i++) 
				{
					List dirslist = ((VideoCategory)dirs.get (i)).getVideos (subDirectory);
					
					list.addAll (dirslist);
				}
			}
			
			int size = list.size ();
			for (int i = 0; i < size; i++) 
			{
				((VideoWin)list.get (i)).setIndex (i);
			}
		}
		catch (Exception e)
		{
		}
		
		return list;
	}

	public List getSortedVideos ()
	{
		List list = getVideos ();

		try
		{
			// getVideos has already sorted this list; sorting again and renumbering leaves the
			// same order and indexes.
			Collections.sort (list, vComparator);
			
			int size = list.size ();
			for (int i = 0; i < size; i++)
			{
				((VideoWin)list.get (i)).setIndex (i);
			}
		}
		catch (Exception e)
		{
		}

		return list;
	}

	public List getRandomVideos ()
	{
		List list = getVideos ();
		
		// No try block is needed because getVideos catches its own failures and an empty list
		// shuffles without error.
		Collections.shuffle (list);

		int size = list.size ();
		for (int i = 0; i < size; i++)
		{
			((VideoWin)list.get (i)).setIndex (i);
		}

		return list;
	}

	public List getRandomVideos (boolean subDirectory)
	{
		List list = new ArrayList ();

		try
		{
			list = getVideoFiles ();
			
			/* check for subDirectory */
			if (subDirectory)
			{
				List dirs = getVideoFolders ();
				for (Iterator i = dirs.iterator (); i.hasNext ();)
				{
					VideoCategory subDir = (VideoCategory)i.next ();
					
					List dirslist = subDir.getVideos (subDirectory);
					list.addAll (dirslist);
				}
			}
			// Unlike getVideos(boolean), the shuffle mixes own and subfolder videos together
			// before numbering.
			Collections.shuffle (list);
			
			int size = list.size ();
			for (int i = 0; i < size; i++)
			{
				((VideoWin)list.get (i)).setIndex (i);
			}
		}
		catch (Exception e)
		{
		}
		
		return list;
	}
	
	public VideoCategory getVideoCategory (String ca)
	{
		// This check is needed because getVideoFolders would throw on a null category and nothing
		// here catches it.
		if (mediaCat == null) return null;
		List dirs = getVideoFolders ();
		for (Iterator i = dirs.iterator (); i.hasNext ();)
		{
			VideoCategory subDir = (VideoCategory)i.next ();
			
			if (subDir.getName ().equals (ca))
			{
				return subDir;
			}
		}
		
		return null;
	}

	public List getVideoCategories ()
	{
		List list = new ArrayList ();;

		try
		{
			list = getVideoFolders ();
			// Same sort as getSortedVideoCategories, so both return children in
			// VideoCategoryComparator order.
			Collections.sort (list, new cyranex.video.VideoCategoryComparator ());
		}
		catch (Exception e)
		{
		}

		return list;
	}

	public List getSortedVideoCategories ()
	{
		List list = new ArrayList ();

		try
		{
			list = getVideoFolders ();
			Collections.sort (list, new cyranex.video.VideoCategoryComparator ());
		}	
		catch (Exception e)
		{
		}

		return list;
	}

	public List getAllVideoCategories ()
	{
		ArrayList list = new ArrayList ();
		
		try
		{

			List cat = getVideoCategories ();

			for (Iterator i = cat.iterator (); i.hasNext (); )
			{

				VideoCategory category = (VideoCategory) i.next ();

				list.add (category);
				// Depth-first pre-order: each child is followed by all of its descendants before
				// the next child.
				list.addAll (category.getAllVideoCategories ());
			}
		}
		catch (Exception e)
		{
		}

		return list;
	}

	public VideoCategory getVideoCategoryParent ()
	{
		return parentCat;
	}
	
	public List findVideos (String key)
	{
		List list = new ArrayList ();
		Set videoNames = new HashSet ();
		
		if (key != null) 
		{
			// The key is lowercased once and each title per comparison, so matching is
			// case-insensitive: key "Cat" matches title "Concatenate".
			key = key.toLowerCase ();
		
			List videoList = getVideos ();

			for (Iterator i = videoList.iterator (); i.hasNext ();)
			{
				/* check video title */
				VideoWin video = (VideoWin) i.next ();
				String title = video.getTitle ();
				String id = video.getId  ();
		
				if (title == null) title = "";

				if (title.toLowerCase ().indexOf (key) >= 0)
				{
					// Duplicates are dropped only among this category's own videos; the id set is
					// not passed to subcategory searches, so the same id found in two categories
					// appears twice.
					if (!videoNames.contains (id))
					{
						videoNames.add (id);
						list.add (video);
					}
				}
			}
		
			videoList.clear ();

			List dirs = getVideoCategories ();
			for (Iterator i = dirs.iterator (); i.hasNext ();)
			{
				/* search sub categories, skipping watch folders */
				VideoCategory subDir = (VideoCategory) i.next ();
		
				// Children built by getVideoFolders always carry iswatchfolder "false", so every
				// subcategory is searched here.
				if (!subDir.isWatchFolder ())
				{
					List dirslist = subDir.findVideos (key);
					list.addAll (dirslist);
				}
			}

			// The final sort merges own and subcategory hits before renumbering; a null key skips
			// all of this and returns an empty list.
			Collections.sort (list, vComparator);
			
		}
	
		int size = list.size ();
		for (int i = 0; i < size; i++)
		{
			((VideoWin)list.get (i)).setIndex (i);
		}
		
		return list;
	}
	
	/**
	 * The global VideoServer registry is checked first. Local videos are searched next, then
	 * subcategories depth-first. A subcategory miss returns an empty VideoWin rather than null,
	 * so the id equality check is what rejects it.
	 */
	public Video findVideoByID (String id)
	{
		if (id != null) 
		{
		
			// VideoServer's registry is shared through a static call, so a hit may belong to any
			// category, not only this subtree.
			Video v = VideoServer.getVideoById (id);
		
			if (v != null)
			{
				return v;
			}
		
			// Listing also registers every video of this category, so after this call later
			// lookups can hit the registry directly.
			List videoList = getVideos ();

			for (Iterator i = videoList.iterator (); i.hasNext ();)
			{
				/* check video id */
				VideoWin video = (VideoWin) i.next ();
				String videoId = video.getId ();
		
				if (videoId == null) videoId = "";

				if (videoId.equals (id))
				{
					return video;
				}
			}
			
			videoList.clear ();

			List dirs = getVideoCategories ();
			for (Iterator i = dirs.iterator (); i.hasNext ();)
			{
				/* search sub categories */
				VideoCategory subDir = (VideoCategory) i.next ();
		
				Video result = subDir.findVideoByID (id);
			
				if (result != null) 
				{
					if (result.getId ().equals (id)) 
					{
						return result;
					}
				}
				
			}

		}
		
		// Reached for a null id or when no match was found anywhere below this category.
		HashMap noneMap = new HashMap ();
		noneMap.put ("name", "");
		noneMap.put ("title", "");
		noneMap.put ("extension", "");
		noneMap.put ("path", "");
		noneMap.put ("absolutepath", "");
		noneMap.put ("isshortcut", "");
		noneMap.put ("parentcategory", "");
		return new VideoWin (noneMap);
	}

	public VideoCategory findVideoCategoryByID (String categoryId)
	{
		VideoCategory result = null;
		
		if (categoryId != null)
		{
		
			List subCatList = getVideoCategories ();
			
			for (Iterator i = subCatList.iterator (); i.hasNext (); )
			{
				VideoCategory subCat = (VideoCategory) i.next ();
				String cName = subCat.getName ();
				
				if (cName == null) cName = "";
				
				if (cName.equals (categoryId))
				{
					return subCat;
				}
			}
		
			// Second pass descends only into children whose name is a prefix of the id: for id
			// "AB7", child "AB" is searched and child "C" is not.
			for (Iterator i = subCatList.iterator (); i.hasNext (); )
			{
				VideoCategory subCat = (VideoCategory) i.next ();
				if (categoryId.startsWith (subCat.getName ()))
				{
					result = subCat.findVideoCategoryByID (categoryId);
					if (result != null)
					{
						// A miss below returns the empty-named placeholder, so only an exact name
						// match is accepted, and that child's search is run once more to return
						// it.
						if (result.getName ().equals (categoryId)) return subCat.findVideoCategoryByID (categoryId);
					}
				}
			}
			
		}
		
		// Failure yields a new empty placeholder rather than null, with name "" and no media
		// category.
		return new VideoCategoryUPnPAV ();
	}

	/*
	 * Private functions
	 */

	private List getVideoFiles ()
	{
			// Throws NullPointerException when mediaCat is null; the public callers catch it and
			// return empty results.
			List infoList = mediaCat.getMedias ();

			List list = new ArrayList ();
			int len = infoList.size ();
			
			for (int i = 0; i < len; i++) 
			{
				VideoWin v = new VideoWin ((Media) infoList.get (i));
				list.add (v);
				// Each call registers a new wrapper, so listing the same media twice registers two
				// distinct VideoWin objects for it.
				VideoServer.addVideo (v);
			}
			
			return list;
	}

	private List getVideoFolders ()
	{
		List mcl = mediaCat.getMediaCategories ();
		List list = new ArrayList ();
		
		int count = mcl.size ();
		
		for (int i = 0; i < count; i++)
		{
			// Passing this as parent lets getVideoCategoryParent walk back up the tree, and
			// passing server lets children register their own subcategories.
			VideoCategoryUPnPAV vc = new VideoCategoryUPnPAV ((MediaCategory) mcl.get (i), this, server);
			list.add (vc);
			server.addVideoCategory (vc);
		}
		
		return list;
	}
}
