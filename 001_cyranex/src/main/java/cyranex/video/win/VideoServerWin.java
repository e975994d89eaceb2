/*
 * Serves a video library rooted at a local folder. Configuration supplies the root path and the
 * source of the extension list. setup builds a shared VideoFilter and a root VideoCategoryWin for
 * that folder, and the query methods then delegate to that root category. Separately, getDivMovie
 * walks a folder tree and keeps AVI files whose header names certain codecs. setup must run before
 * any category or video lookup, since those lookups use the root category it creates.
 */
package cyranex.video.win;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyranex.myihome.config.ConfigLoader;
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoFilter;
import cyranex.video.VideoServer;

public class VideoServerWin extends VideoServer {
    private String videopath;
    private String supportExtensionXML;
    
    private String[] supportExtension;    
    
    /**
     * Static, so the first setup of any instance builds it and every later setup reuses it;
     * changing the extension settings afterwards does not rebuild it.
     */
    public static VideoFilter vFilter;

    private VideoCategory mainvideocat;
    
    private Map video;

    private Map videocategory;

    /**
     * Configuration errors are ignored and leave the path fields null, so setVideoPath must then
     * be called before setup, because a null path cannot make a File.
     */
    public VideoServerWin() {
    	try { 
	    	videopath = ConfigLoader.getConfig().getVideoPath();
	    	supportExtensionXML = ConfigLoader.getConfig().getVideoExtPath();
    	} catch (Exception e) {}
    	video = new HashMap();
    	videocategory = new HashMap();
    }
    
    public void setVideoPath(String videopath) {
    	this.videopath = videopath.trim();
    }
    
    public void setiTunesXMLPath(String itunesxmlpath) { }
    
    public void setSupportExtensionXML(String ext) {
    	this.supportExtensionXML = ext;
    }
    
    public void setSupportExtension(String[] ext) {
    	this.supportExtension = ext;
    }
    
    public void setEncodeType(String encodetype) {}
    
    /**
     * Entries are keyed by category name; setup clears this map, so categories added before setup
     * are lost.
     */
    public void addVideoCategory(VideoCategory vcategory) {
        videocategory.put(vcategory.getName(), vcategory);
    }

    public void setup() {
    	if (vFilter==null) {
    		// An explicit array takes precedence; the filter is loaded from the configured
    		// extension source only when the array is null or empty.
    		if (supportExtension==null || supportExtension.length==0)
    			vFilter = new VideoFilter(supportExtensionXML);
    		else
    			vFilter = new VideoFilter(supportExtension);
    	}

		video.clear();
		videocategory.clear();
		
    	File file = new File(videopath);
    	
    	mainvideocat = newVideoCategory(file);    
    }

    protected VideoCategory newVideoCategory(File file) {
    	return new VideoCategoryWin(vFilter, file, this);
    }

    public void refreshWF() { }
    
    /**
     * Recurses into subdirectories and returns plain files only; a folder that cannot be listed
     * adds none.
     */
    protected ArrayList getFiles(File f) throws IOException {
        String[] files = f.list();
        if (files == null) files = new String[0];
        ArrayList tempArrayList = new ArrayList();
        
        for(int i=0; i<files.length; i++) {
            File file = new File(f, files[i]);
            if (file.isDirectory())
                tempArrayList.addAll(getFiles(file));
            else
                tempArrayList.add(file);
        }
        return tempArrayList;
    }
    
    public boolean isDivFormat(File f) {
    	if (!f.getName().toLowerCase().toLowerCase().endsWith("avi")) return false;
    	try {
    		InputStream in = new FileInputStream(f);
    		byte b[] = new byte[512];
    		try {
    			// A single read may return fewer than 512 bytes; the rest of the buffer stays zero
    			// and is still searched.
    			in.read(b,0,512);
    		} finally {
    			in.close();
    		}
    		
    		String header = new String(b);
    		if (header.indexOf("RIFF")<0) return false;
    		// RIFF may appear anywhere, but "AVI " must start after index 0; in a normal RIFF
    		// header RIFF sits at 0 and "AVI " at 8.
    		if (header.indexOf("AVI ")<=0) return false;

    		String strfHeader=header.toLowerCase();
    		String cmp="";
    		// div3, div4 and mp42 are sought only from the first "strf" onward, and only when that
    		// tag lies past index 0; mp43 is sought in the whole lowercased header.
    		int ind = strfHeader.indexOf("strf");
    		if (ind>0)
    			cmp=strfHeader.substring(ind);
			if ((cmp.indexOf("div3") >=0) 
					|| (cmp.indexOf("div4") >=0)
					|| (cmp.indexOf("mp42") >=0)
					|| (strfHeader.indexOf("mp43") >=0)
				) {
				return true;
			} else return false;
			
    	} catch (Exception e) {		}
    	return false;
    }
  
    public ArrayList getDivMovie(String folder){
    	try {
	        File file = new File(folder);
	        ArrayList movielist = getFiles(file);
	        ArrayList divlist = new ArrayList();
	        for (int y=0;y<movielist.size();y++) {
	        	File f = (File)movielist.get(y);
				if ( isDivFormat(f) ) {
					divlist.add(f);
				}
	        }
	        return divlist;    	
    	} catch (Exception e) { return null; }
    }
    
    /**
     * Lookup order is the literal "main" for the root, then categories registered by name, then a
     * search of the root's tree by ID.
     */
    public VideoCategory getVideoCategory(String name) {
        if (name.equals("main"))  
            return mainvideocat;
        
        if (videocategory.containsKey(name))
            return (VideoCategory)videocategory.get(name);

        return mainvideocat.findVideoCategoryByID(name);

    }
    
    public List getVideoCategories() {
        return mainvideocat.getVideoCategories();
    }
    
    public List getSortedVideoCategories() {
        return mainvideocat.getSortedVideoCategories();
    }
    
    public List getAllVideoCategories() {
        return mainvideocat.getAllVideoCategories();
    }

    public List getAllSortedVideoCategories() {
        return mainvideocat.getAllVideoCategories();
    }

    public Video getVideo(String name) {
        return mainvideocat.findVideoByID(name);
    }
    
    public List getVideos() {
        return mainvideocat.getVideos(true);
    }
    
    public List getSortedVideos() {
        return mainvideocat.getSortedVideos();
    }
    
    public List getRandomVideos() {
        return mainvideocat.getRandomVideos(true);
    }
    
    public List findVideos(String word) {
        return mainvideocat.findVideos(word);
    }
  
    public List findVideosByTitle(String word) {
    	return mainvideocat.findVideos(word);
    }
}
