/*
 * Represents one video as a map of string attributes. The map is either supplied by the caller or
 * built from a UPnP AV Media item, and the Media path also sets the flag that isUPnPAVVideo reads.
 * Category listings set the index to the video's position in the list they return.
 * getPlayShortcutPath turns the id and extension into a streaming URL.
 */
package cyranex.video.mac;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyranex.myihome.upnpav.Media;
import cyranex.myihome.util.WebXMLFactory;
import cyranex.video.Video;
import cyranex.video.VideoServer;

public class VideoMac extends Video
{
	private Map attrs;
	private int index;
	private boolean _isUPnPAVMedia;

	/**
	 * Keeps the given map itself, not a copy; the category code passes maps with every key set to
	 * an empty string to make blank placeholder videos.
	 */
	public VideoMac(Map vParams)
	{
		this.attrs = vParams;
		_isUPnPAVMedia = false;
	}
	public VideoMac(Media media)
	{
		String title = media.getTitle();
		attrs = new HashMap();
		attrs.put("isshortcut", "false");
		attrs.put("name", media.getID());
		attrs.put("title", title);
		attrs.put("path", media.getURL());
		// The extension is the title text after its last dot, so "clip.mp4" gives "mp4"; a title
		// with no dot gives the whole title because lastIndexOf returns -1.
		attrs.put("extension", title.substring(title.lastIndexOf(".")+1, title.length()));
	
		_isUPnPAVMedia = true;
	}

	public boolean isTV()
	{
		if (attrs.containsKey("istv"))
		{
			String isTv = (String)attrs.get("istv");
			if ("true".equals(isTv))
				return true;
			else
				return false;
		}
		return false;
	}

	public boolean isUPnPAVVideo()
	{
		return _isUPnPAVMedia;
	}

	public boolean isShortcut()
	{
		if (((String)this.attrs.get("isshortcut")).equals("true"))
			return true;
		else
			return false;
	}

	public String getPlayShortcutPath()
	{
		try
		{
			// Joins the VideoServer path, the videostreampath context parameter and a file query
			// made of the UTF-8 URL-encoded id plus the extension, so id "a b" with "mp4" ends in
			// "?file=a+b.mp4"; any exception yields an empty string.
			return VideoServer.getInstance().getPath()+WebXMLFactory.getWebXML().getContextParam("videostreampath")+"?file=" + URLEncoder.encode(this.getId(), "UTF-8") + "." + this.getExtension();
		}
		catch(Exception e)
		{
			return "";
		}
	}

	public String getAbsolutePath() {
		return (String)this.attrs.get("absolutepath");
	}

	public String getExtension() { return (this.attrs.get("extension") == null ? "" : (String)this.attrs.get("extension")); }

	public String getId() { return (String)this.attrs.get("name"); }

	public String getTitle() {
		try { return (String)this.attrs.get("title"); }
		catch (Exception e) { return ""; }
	}

	public List getArtists() {
		return null;
	}

	public String getPath() { return (String)this.attrs.get("path"); }

	public int getIndex() { return this.index; }

	public void setIndex(int a) { this.index = a; }

	public String getImage() { return ""; }

	public String getDescription() { return ""; }

	public String get(String key) {
		if (this.attrs.containsKey(key))
			return (String)this.attrs.get(key);
		else
			return null;
	}
}
