/*
 * Represents one video as a map of string attributes, filled either by the caller or, for a UPnP
 * AV media item, from the media's ID, title and URL. The getters read fixed keys from that map,
 * and getPlayShortcutPath joins the server path and a web context parameter into a stream URL.
 */
package cyranex.video.win;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyranex.myihome.upnpav.Media;
import cyranex.myihome.util.WebXMLFactory;
import cyranex.video.Video;
import cyranex.video.VideoServer;

public class VideoWin extends Video {

	private Map attrs;
	private int index;
	private boolean _isUPnPAVMedia;

	public VideoWin(Map attrs) { 
		super(); 
		this.attrs = attrs;
		_isUPnPAVMedia = false;
	}
	
	public VideoWin(Media media) {
		super();
		String path = media.getTitle();
		
		this.attrs = new HashMap();
		attrs.put("isshortcut", "false");
		attrs.put("name", media.getID());
		attrs.put("title", path);
		attrs.put("path", media.getURL());
		// The extension is the text after the last dot of the title, so "clip.avi" gives "avi";
		// with no dot, lastIndexOf is -1 and the whole title is kept.
		attrs.put("extension", path.substring(path.lastIndexOf(".")+1,path.length())); 
		_isUPnPAVMedia = true;
	}
	
	public boolean isTV() { return false;	}
	public boolean isUPnPAVVideo() { return _isUPnPAVMedia; }
	
    public boolean isShortcut() {
        // The map must hold "isshortcut"; any value other than "true" means false.
        if (((String)attrs.get("isshortcut")).equals("true"))
            return true;
        
        return false;
    }
    
    public String getPlayShortcutPath() {        
        try {
        	// For example, ID "my clip" with extension "avi" gives "?file=my+clip.avi" after the
        	// base path; any failure returns an empty string.
        	return VideoServer.getInstance().getPath() + WebXMLFactory.getWebXML().getContextParam("videostreampath") + "?file="+URLEncoder.encode(getId(),"UTF-8")+"."+getExtension();
        } catch (Exception e) { return ""; }
	}

	public String getAbsolutePath() {
		// The UPnP constructor never sets this key, so such entries return null.
		return (String)attrs.get("absolutepath");
	}
	
	public String getExtension() {
		if (attrs.get("extension")==null) return "";
		return (String)attrs.get("extension");
	}
	
    public String getId() {
        return (String)attrs.get("name");
    }

    public String getTitle() {
        try {
            return (String)attrs.get("title");
        } catch (Exception e) {
            return "";
        }
    }
	
    public List getArtists() {	return null;    }
    
    public String getPath() {
        return (String)attrs.get("path");
    }
    
    public int getIndex() {
        return index;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }    

    public String getImage() {
    	return "";
    }

    public String getDescription() {
    	return "";
    }

    public String get(String field) {
        if (attrs.containsKey(field))
            return (String)attrs.get(field);
        
        return null;
    }
    
}
