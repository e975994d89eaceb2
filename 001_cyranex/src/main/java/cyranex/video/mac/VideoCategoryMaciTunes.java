/*
 * Represents one node of a video category tree served by VideoServerMac: the master node, a
 * playlist node whose video IDs sit in its attribute map under "videos", or a folder node bound to
 * a directory on disk. Folder nodes scan their directory only when asked. getVideos lists files
 * through getVideoFiles, and getVideoCategory finds subdirectories through getVideoFolders. Each
 * scan caches its result against the directory's last-modified time, so an unchanged directory is
 * not read again. Found videos and subfolders are also registered with the server, so later
 * lookups by ID can go through the server. Children added through addVideoCategory are kept in a
 * list with no duplicate names.
 */
package cyranex.video.mac;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import cyranex.myihome.config.ConfigLoader;
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoCategoryComparator;
import cyranex.video.VideoComparator;
import cyranex.video.VideoFilter;
import cyranex.video.VideoServer;

public class VideoCategoryMaciTunes extends VideoCategory 
{
	private static Log log = LogFactory.getLog(VideoCategoryMaciTunes.class);
	/**
	 * Attribute map behind get, getName and getTitle; for playlist nodes its "videos" entry holds
	 * the ordered list of video IDs, and "parentId", when present, names the parent category.
	 */
	private Map attrs;
	private VideoServerMac server;
	private VideoCategoryMaciTunes _parentCat;
	private boolean isMaster = false;
	/**
	 * Label used as album, artist and genre for every file found by a folder scan; folder nodes
	 * pass it on to the subfolder nodes they create.
	 */
	private String othersStr = "Others";
	/**
	 * Set only by the folder constructor; it selects the directory-scan branch in getVideos and
	 * makes isPlaylist return false.
	 */
	private boolean isFolder = false;
	private VideoFilter mFilter;
	/**
	 * Directory scanned by getVideoFiles and getVideoFolders; the master node uses the Video
	 * directory under the user's home, and the playlist constructor leaves it null.
	 */
	private File catpath;
	private VideoComparator mComparator = new VideoComparator();
	private VideoCategoryComparator mCatComparator = new VideoCategoryComparator();
	/**
	 * Directory timestamp recorded after the last completed file scan; starting at 0 makes the
	 * first call scan.
	 */
	private long lastModified = 0;
	/**
	 * Same role as lastModified, but for the subfolder scan in getVideoFolders.
	 */
	private long lastModified1 = 0;
	/**
	 * VideoMac objects from the last file scan, keyed by video ID; returned as is while the
	 * directory is unchanged.
	 */
	private HashMap videoHsmp = new HashMap();
	/**
	 * Subfolder nodes from the last folder scan, keyed by parent name plus "/" plus encoded
	 * directory name.
	 */
	private HashMap videoCatHsmp = new HashMap();
	/**
	 * Children added through addVideoCategory, in insertion order except that video-folder
	 * children are moved to the front.
	 */
	private List videoCatList = new ArrayList();
	/**
	 * Names already present in videoCatList, used to reject duplicates.
	 */
	private HashMap tmpVideoCatId = new HashMap();
	
	/**
	 * Master node: named "main" with an empty ID list, so getVideoCategory on it goes to the
	 * server instead of scanning.
	 */
	public VideoCategoryMaciTunes(VideoServerMac server)
	{
		this.server = server;
		isMaster = true;
		videoHsmp.clear();
		videoCatHsmp.clear();
		videoCatList.clear();
		tmpVideoCatId.clear();
		
		attrs = new HashMap();
		attrs.put("name","main");
		attrs.put("title","Master");
		attrs.put("videos",new ArrayList());
		catpath = new File(System.getProperty("user.home")+"/Video");

		// If loading the config throws, the exception is swallowed and mFilter stays null;
		// getVideoFiles then fails inside its own try, logs the error and returns the cached map.
		if (mFilter == null)
		{
			try
			{
				mFilter = new VideoFilter(ConfigLoader.getConfig().getAudioExtPath());
			}
			catch (Exception e)
			{
			}
		}
	}
	/**
	 * Playlist node built from a ready attribute map; isFolder stays false, so getVideos resolves
	 * the IDs under "videos".
	 */
	public VideoCategoryMaciTunes(Map attrs,VideoServerMac server,VideoCategoryMaciTunes p_VideoCategoryMac)
	{
		this.attrs = attrs;
		this.server = server;
		this._parentCat = p_VideoCategoryMac;
		
		videoHsmp.clear();
		videoCatHsmp.clear();
		videoCatList.clear();
		tmpVideoCatId.clear();
		
		if (mFilter == null)
		{
			try
			{
				mFilter = new VideoFilter(ConfigLoader.getConfig().getAudioExtPath());
			}
			catch (Exception e)
			{
			}
		}
	}
	/**
	 * Folder node bound to catpath; every subfolder found by getVideoFolders is built with this
	 * constructor.
	 */
	public VideoCategoryMaciTunes(VideoServerMac server,VideoCategoryMaciTunes p_VideoCategoryMac,File catpath,Map attrs,String othersStr)
	{
		this.server = server;
		this._parentCat = p_VideoCategoryMac;
		this.catpath = catpath;
		this.attrs = attrs;
		this.othersStr = othersStr;
		this.isFolder = true;
		
		videoHsmp.clear();
		videoCatHsmp.clear();
		videoCatList.clear();
		tmpVideoCatId.clear();
		
		if (mFilter == null)
		{
			try
			{
				mFilter = new VideoFilter(ConfigLoader.getConfig().getAudioExtPath());
			}
			catch (Exception e)
			{
			}
		}
	}
	public boolean isEyeTVFolder()
	{
		return false;
	}
	public boolean isiTunes()
	{
		return true;
	}
	public boolean isFolder()
	{
		return false;
	}
	public boolean isUPnPAVFolder()
	{
		return false;
	}
	public boolean isNetworkFolder()
	{
		return false;
	}
	public boolean isWMC()
	{
		return false;
	}
	public boolean isiTunesSharing()
	{
		return false;
	}
	/**
	 * Counts only the children added through addVideoCategory, not the subdirectories on disk.
	 */
	public int getCategoryCount()
	{
		return getVideoCategories().size();
	}
	/**
	 * A missing key yields null; the "" fallback is returned only when the lookup or cast throws,
	 * for example on a non-String value.
	 */
	public String getName()
	{
		try
		{
			return (String)attrs.get("name");
		}
		catch (Exception e)
		{
		}
		return "";
	}
	/**
	 * Returns the "title" attribute; only for custom apps does it read xml/<language>.xml under
	 * getAbsolutePath, or the default-language file if that is missing, and take the title of the
	 * first "custom" element.
	 */
	public String getTitle()
	{
		try
		{
			String title = (String)attrs.get("title");
			if (isCustomApp())
			{
				try
				{
					File file = new File(getAbsolutePath()+File.separator+"xml"+File.separator+ConfigLoader.getConfig().getLanguage().toLowerCase()+".xml");
					if (!file.exists())
					{
						file = new File(getAbsolutePath()+File.separator+"xml"+File.separator+ConfigLoader.getConfig().getDefaultLanguage().toLowerCase()+".xml");
					}
					if (file.exists())
					{
						try
						{
							SAXReader reader	=	new SAXReader();
							Document	document	=	reader.read(file);
							Element	root = document.getRootElement();
							Iterator childrens	=	root.elementIterator();
							while(childrens.hasNext()){
								Element	aItem	=	(Element)childrens.next();
								String type	=	aItem.getName();
								if("custom".equals(type)){
									title	=	aItem.attributeValue("title");
									break;
								}
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				catch (Exception e)
				{
				}
			}
			return title;
		}
		catch (Exception e)
		{
		}
		return "";
	}
	public boolean isCustomApp()
	{
		return false;
	}
	
	/**
	 * For example, the master node named "main" gives "mymain".
	 */
	public String getPath() {
		return "my"+this.getName();
	}
	public String getAbsolutePath()
	{
		return null;
	}
	public String get(String key)
	{
		try
		{
			return (String)attrs.get(key);
		}
		catch (Exception e)
		{
		}
		return "";
	}
	/**
	 * The first category seen under a name wins and later ones with that name are ignored.
	 * Example: adding A, then B whose "isvideosfolder" is "true", yields [B, A].
	 */
	public void addVideoCategory(VideoCategory videoCategory)
	{
		if (!tmpVideoCatId.containsKey(videoCategory.getName()))
		{
			if ("true".equals(videoCategory.get("isvideosfolder")))
			{
				videoCatList.add(0,videoCategory);
			}
			else
			{
				videoCatList.add(videoCategory);
			}
			tmpVideoCatId.put(videoCategory.getName(),videoCategory);
		}		
	}
	public void addVideo(Video video)
	{
	}
	public Video getVideo(String id)
	{
		return server.getVideo(id);
	}
	/**
	 * Folder nodes number their videos 0 to n-1 in hash-map order. Playlist nodes use the position
	 * in the ID list as the index, so IDs [a, null, b] give indexes 0 and 2.
	 */
	public List getVideos()
	{
		List videos = new ArrayList();
		// Folder nodes list the video files found in their directory.
		if (isFolder)
		{
			videos.addAll(getVideoFiles(catpath,getName()).values());
			int count = videos.size();
			for (int i=0;i<count;i++)
			{
				((Video)videos.get(i)).setIndex(i);
			}
			return videos;
		}
		// The attribute must be an ArrayList because of the cast, and each non-null ID must
		// resolve through server.getVideo.
		List videoIDs = (ArrayList)attrs.get("videos");
		int size = videoIDs.size();
		for (int i=0;i<size;i++)
		{
			String id = (String)videoIDs.get(i);
			if (id != null)
			{
				Video video = server.getVideo(id);
				video.setIndex(i);
				videos.add(video);
			}
		}
		return videos;
	}
	/**
	 * Builds the list the same way as the playlist branch of getVideos, reading the attribute ID
	 * list whatever the node kind.
	 */
	public List getVideos(boolean recursive)
	{
		List videos = new ArrayList();
		List videoIDs = (ArrayList)attrs.get("videos");
		int size = videoIDs.size();
		for (int i=0;i<size;i++)
		{
			String id = (String)videoIDs.get(i);
			if (id != null)
			{
				Video video = server.getVideo(id);
				video.setIndex(i);
				videos.add(video);
			}
		}
		return videos;
	}
	/**
	 * Sorts with a fresh VideoComparator and then renumbers indexes to match the sorted positions;
	 * the cast requires every video to be a VideoMac.
	 */
	public List getSortedVideos()
	{
		List videos = getVideos();
		Collections.sort(videos,new VideoComparator());
		int size = videos.size();
		for (int i=0;i<size;i++)
		{
			((VideoMac)videos.get(i)).setIndex(i);
		}
		return videos;
	}
	/**
	 * Shuffles in place and renumbers, so after the call each index equals the video's position in
	 * the returned list.
	 */
	public List getRandomVideos()
	{
		List videos = getVideos();
		Collections.shuffle(videos);
		int size = videos.size();
		for (int i=0;i<size;i++)
		{
			((VideoMac)videos.get(i)).setIndex(i);
		}
		return videos;
	}
	public List getRandomVideos(boolean recursive)
	{
		List videos = new ArrayList();
		List videoIDs = (ArrayList)attrs.get("videos");
		int size = videoIDs.size();
		for (int i=0;i<size;i++)
		{
			String id = (String)videoIDs.get(i);
			if (id != null)
			{
				Video video = server.getVideo(id);
				video.setIndex(i);
				videos.add(video);
			}
		}
		// As in getRandomVideos(), indexes are renumbered after the shuffle to match list positions.
		Collections.shuffle(videos);
		size = videos.size();
		for (int i=0;i<size;i++)
		{
			((VideoMac)videos.get(i)).setIndex(i);
		}
		return videos;
	}
	/**
	 * The master node asks the server. Other nodes scan catpath for subfolders and look up by key;
	 * a node named "x" with a subdirectory "My Films" finds it under "x/My%20Films".
	 */
	public VideoCategory getVideoCategory(String name)
	{
		if (getName().equals("main"))
		{
			return server.getVideoCategory(name);
		}
		else
		{
			return (VideoCategory)getVideoFolders(catpath,getName()).get(name);
		}
	}
	public List getVideoCategories()
	{
		return videoCatList;
	}
	/**
	 * Sorts a copy, so the order of videoCatList and what getVideoCategories returns stay
	 * unchanged.
	 */
	public List getSortedVideoCategories()
	{
		List sorted = new ArrayList(videoCatList);
		Collections.sort(sorted,mCatComparator);
		return sorted;
	}
	/**
	 * When "parentId" is set, the server's answer is returned even if it is null; only an
	 * exception falls back to the parent passed at construction.
	 */
	public VideoCategory getVideoCategoryParent()
	{
		if (attrs.containsKey("parentId"))
		{
			try
			{
				String parentName = (String)attrs.get("parentId");
				return server.getVideoCategory(parentName);
			}
			catch (Exception e)
			{
			}
		}
  		return _parentCat;
	}
	/**
	 * Always returns a new empty list, as do findArtists and findGenres.
	 */
	public List findAlbums(boolean album,String sinzer,int filter)
	{
		List container = new ArrayList();
		return container;
	}
	public List findArtists(boolean artist,String sinzer,int filter)
	{
		List container = new ArrayList();
		return container;
	}
	public List findGenres(boolean genre,String sinzer,int filter)
	{
		List container = new ArrayList();
		return container;
	}
	/**
	 * Matches by substring against the lowercased ID or title, so only lowercase search text can
	 * match. Each ID is kept once, and indexes are renumbered 0 to n-1 over the results.
	 */
	public List findVideos(String name)
	{
		List foundlist = new ArrayList();
		List videos = getVideos();
		HashMap ids = new HashMap();
		int size = videos.size();
		for (int i=0;i<size;i++)
		{
			VideoMac video=(VideoMac)videos.get(i);
			String vid = video.getId();
			if (vid.toLowerCase().indexOf(name)>=0 || video.getTitle().toLowerCase().indexOf(name)>=0)
			{
				if (!ids.containsKey(video.getId()))
				{
					ids.put(video.getId(),"");
					foundlist.add(video);
				}
			}
		}
		size = foundlist.size();
		for (int i=0;i<size;i++)
		{
			((VideoMac)foundlist.get(i)).setIndex(i);
		}
		return foundlist;
	}
	/**
	 * Linear scan of getVideos, so a folder node may rescan its directory first; returns null when
	 * no ID matches.
	 */
	public Video findVideoByID(String id)
	{
		List videos = getVideos();
		int size = videos.size();
		for (int i=0;i<size;i++)
		{
			Video video=(Video)videos.get(i);
			if (video.getId().equals(id))
			{
				return video;
			}
		}
		return null;
	}
	/**
	 * First looks for an exact name among the direct children. Otherwise it descends into each
	 * child whose name is a prefix of id, for example child "a/b" for id "a/b/c", and returns the
	 * match only if its name equals id exactly.
	 */
	public VideoCategory findVideoCategoryByID(String id)
	{
		if (id == null)
		{
			return null;
		}
		/** Search for name in top level folders */
		List catelist = getVideoCategories();
		Iterator iter = catelist.iterator();
		while(iter.hasNext())
		{
			VideoCategory category = (VideoCategory)iter.next();
			String catID = category.getName();
			// A child with a null name is compared as "" so equals cannot throw.
			if (catID == null)
			{
				catID = "";
			}
			if (catID.equals(id))
			{
				return category;
			}
		}
		int size = catelist.size();
		for (int i=0;i<size;i++)
		{
			VideoCategory category = (VideoCategory)catelist.get(i);
			if (id.startsWith(category.getName()))
			{
				VideoCategory vcategory = category.findVideoCategoryByID(id);
				if (vcategory != null)
				{
					if (vcategory.getName().equals(id))
					{
						return category.findVideoCategoryByID(id);
					}
				}
			}
		}
		return null;
	}
	public List getAllVideoCategories()
	{
		return null;
	}
	public boolean isWatchFolder()
	{
		return false;
	}
	public boolean isRootWatchFolder()
	{
		return false;
	}
	public boolean isShortcut()
	{
		return false;
	}
	public boolean isPlaylist()
	{
		if (isFolder)
		{
			return false;
		}
		return true;
	}
	/**
	 * Rescans only when the directory's timestamp differs from lastModified, otherwise returns the
	 * cached map. Any exception is logged and the previous cache is returned.
	 */
	private Map getVideoFiles(File directory,String path)
	{
		try
		{
			if (directory.exists())
			{
				if (directory.lastModified() != lastModified)
				{
					List tmpID = new ArrayList();
					// The timestamp is taken before the scan but stored only after the loop ends,
					// so a scan that throws part way through is retried on the next call.
					long scanModified = directory.lastModified();
					HashMap hmphash = new HashMap();
					String [] children = directory.list();
					for(int i = 0;i<children.length;i++)
					{
						String isdirStr = directory+"/"+children[i];
						String checkpath = directory+"/"+children[i];
						File tmpfile = new File(checkpath);
						// Hidden entries and entries rejected by the filter are skipped; a
						// directory that passes the filter is still left out by the isFile check.
						if (tmpfile.isHidden())
						{
							continue;
						}
						if (!mFilter.accept(tmpfile))
						{
							continue;
						}
						String fileAbPath = tmpfile.getAbsolutePath().toLowerCase();
						if (tmpfile.isFile())
						{
							// The key is the absolute path plus the modification time, URL-encoded
							// with '+' turned into %20. For example, "/v/a b.mov" at time 123
							// becomes "%2Fv%2Fa%20b.mov123", so modifying a file gives it a new
							// key.
							String value = tmpfile.getAbsolutePath()+tmpfile.lastModified();
							try
							{
								value = URLEncoder.encode(value,"UTF-8");
								String tmpValue = "";
								for (int z=0;z<value.length();z++)
								{
									if (value.charAt(z) == '+')
									{
										tmpValue += "%20";
									}
									else
									{
										tmpValue += value.charAt(z);
									}
								}
								if (this.isShortcut())
								{
									value = tmpValue+"isshortcut";
								}
								else
								{
									value = tmpValue;
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							String imageURI = "";
							try
							{
								imageURI = URLEncoder.encode(tmpfile.getName(),"UTF-8");
								String tmpValue = "";
								for (int z=0;z<imageURI.length();z++)
								{
									if (imageURI.charAt(z) == '+')
									{
										tmpValue += "%20";
									}
									else
									{
										tmpValue += imageURI.charAt(z);
									}
								}
								imageURI = tmpValue;
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							// The encoded file name is prefixed with the node path when that path
							// is non-empty; path "x" and file "a b.mov" give "x/a%20b.mov".
							if (!path.equals(""))
							{
								imageURI = path + "/"+imageURI;
							}
							int extIndex = tmpfile.getName().lastIndexOf('.');
							int nameIndex = children[i].lastIndexOf('.');
							String title = children[i];
							// Takes the text after the last dot; a name without a dot gives
							// lastIndexOf -1, so "clip" yields the extension "clip".
							String ext = tmpfile.getName().substring(extIndex+1);
							VideoMac videoCat = null;
							// Reuses the VideoMac from the previous scan that has the same key, so
							// unchanged files keep their IDs across rescans.
							Iterator itr = this.videoHsmp.values().iterator();
							while(itr.hasNext())
							{
								videoCat = (VideoMac)itr.next();
								if (value.equals(videoCat.get("nameid")))
								{
									break;
								}
								videoCat = null;
							}
							if (videoCat == null)
							{
								// tmpID records the absolute paths that got new entries during
								// this scan.
								if (!tmpID.contains(tmpfile.getAbsolutePath()))
								{
									HashMap catAttrs = new HashMap();
									// The ID joins VideoServer.getVideoID() and the file's
									// modification time with "_".
									catAttrs.put("name",VideoServer.getVideoID()+"_"+tmpfile.lastModified());
									catAttrs.put("nameid",value);
									catAttrs.put("title",title);
									catAttrs.put("extension",ext);
									catAttrs.put("path",imageURI);
									catAttrs.put("absolutepath",tmpfile.getAbsolutePath());
									catAttrs.put("isshortcut",String.valueOf(isShortcut()));
									catAttrs.put("parentcategory",getName());
									catAttrs.put("albumname",othersStr);
									catAttrs.put("albumid","--");
									catAttrs.put("artist","--");
									catAttrs.put("artistName",othersStr);
									catAttrs.put("year","");
									catAttrs.put("genre",othersStr);
									catAttrs.put("genreid","--");
									catAttrs.put("isidisk",attrs.get("isidisk"));
									catAttrs.put("idiskid",attrs.get("idiskid"));
									tmpID.add(tmpfile.getAbsolutePath());
									videoCat = new VideoMac(catAttrs);
								}
							}
							// Registered both in the local map and in the server's video map,
							// which is where getVideo and playlist lookups resolve IDs.
							hmphash.put(videoCat.getId(),videoCat);
							server.video.put(videoCat.getId(),videoCat);
						}
					}
					// The cache is replaced as a whole, so files no longer on disk drop out of
					// videoHsmp.
					videoHsmp.clear();
					videoHsmp.putAll(hmphash);
					lastModified = scanModified;
				}
			}
		}
		catch (Exception e)
		{
			if (log.isErrorEnabled())
			{
				log.error("[getVideoFiles]",e);
			}
		}
		return videoHsmp;
	}
	/**
	 * Uses the same timestamp cache as getVideoFiles. Hidden entries, "iTunes" and names ending in
	 * ".app" are skipped, and existing subfolder nodes are reused by key so their own scan caches
	 * survive.
	 */
	private Map getVideoFolders(File directory,String path)
	{
		try
		{
			if (directory.exists())
			{
				if (directory.lastModified() != this.lastModified1)
				{
					HashMap hmphash = new HashMap();
					long scanModified = directory.lastModified();
					File [] children = directory.listFiles();
					for(int i = 0;i<children.length;i++)
					{
						String imagePath="";
						if (children[i].isHidden())
						{
							continue;
						}
						if (children[i].isDirectory())
						{
							
							String dirName = children[i].getName();
							if (dirName.equals("iTunes"))
							{
								continue;
							}

							if (dirName.endsWith(".app"))
							{
								continue;
							}

							String imageURI = dirName;
			  			VideoCategoryMaciTunes videoCat = null;
							try
							{
								imageURI = URLEncoder.encode(imageURI,"UTF-8");
								String tmpValue = "";
								for (int z=0;z<imageURI.length();z++)
								{
									if (imageURI.charAt(z) == '+')
									{
										tmpValue += "%20";
									}
									else
									{
										tmpValue += imageURI.charAt(z);
									}
								}
								imageURI = tmpValue;
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							String accKey = path+"/"+imageURI;
							if (videoCatHsmp.containsKey(accKey))
							{
								videoCat = (VideoCategoryMaciTunes)videoCatHsmp.get(accKey);
							}
							else
							{
								HashMap catAttrs = new HashMap();
								catAttrs.put("name",accKey);
								catAttrs.put("title",dirName);
								catAttrs.put("absolutepath",children[i].getAbsolutePath());
								catAttrs.put("isplaylist","false");
								catAttrs.put("iswatchfolder","false");
								catAttrs.put("isshortcut",String.valueOf(isShortcut()));
								catAttrs.put("parentcategory",getName());
								videoCat = new VideoCategoryMaciTunes(server, this,new File(children[i].getAbsolutePath()),catAttrs,othersStr);
							}
							hmphash.put(accKey,videoCat);
							// Every subfolder is handed to the server on each rescan, the reused
							// ones included.
							server.addVideoCategory(videoCat);
						}
						else
						{
							String dirName = children[i].getName();
							String absolutePath = children[i].getAbsolutePath();
							File absoluteDir = new File(absolutePath);
							if (absoluteDir.isDirectory())
							{
								String imageURI = dirName;
				  			VideoCategoryMaciTunes videoCat = null;
								try
								{
									imageURI = URLEncoder.encode(imageURI,"UTF-8");
									String tmpValue = "";
									for (int z=0;z<imageURI.length();z++)
									{
										if (imageURI.charAt(z) == '+')
										{
											tmpValue += "%20";
										}
										else
										{
											tmpValue += imageURI.charAt(z);
										}
									}
									imageURI = tmpValue;
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								String accKey = path+"/"+imageURI;
								if (videoCatHsmp.containsKey(accKey))
								{
									videoCat = (VideoCategoryMaciTunes)videoCatHsmp.get(accKey);
								}
								else
								{
									HashMap catAttrs = new HashMap();
									catAttrs.put("name",accKey);
									catAttrs.put("title",dirName);
									catAttrs.put("absolutepath",absolutePath);
									catAttrs.put("isplaylist","false");
									catAttrs.put("iswatchfolder","false");
									catAttrs.put("isshortcut",String.valueOf(isShortcut()));
									catAttrs.put("parentcategory",getName());
									videoCat = new VideoCategoryMaciTunes(server, this,new File(absolutePath),catAttrs,othersStr);
								}
								hmphash.put(accKey,videoCat);
								server.addVideoCategory(videoCat);
							}
						}
					}
					// Replacing the cache drops subdirectories that no longer exist, and the
					// stored timestamp stops rescans until the directory changes.
					videoCatHsmp.clear();
					videoCatHsmp.putAll(hmphash);
					this.lastModified1 = scanModified;
				}
			}
		}
		catch (Exception e)
		{
			if (log.isErrorEnabled())
			{
				log.error("[getVideoFolders]",e);
			}
		}
		return videoCatHsmp;
	}
}
