package cyranex.music.unix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.methods.GetMethod;

import cyranex.music.Music;
import cyranex.music.MusicServer;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.util.WebXMLFactory;

public class MusicUnix extends Music {

	private Map attrs;
	private int index;
	private File musicFile;
	private MusicServer server;
	private boolean _isUPnPAVMedia = false;
	private boolean _isStream = true; 

	/**
	 * Construct a new Music with the given attributes.
	 * 
	 * @param attrs The attributes of this music.
	 */
	public MusicUnix(Map attrs,MusicServer server) {
		this.attrs = attrs;
		this.server = server;
		try {
			// A null absolute path makes the File constructor throw; the exception is printed and
			// musicFile stays null.
			musicFile = new File(getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Construct a new Music using UPnPAV Metadata
	 * 
	 * @param media The UPnPAV Media
	 * @param isStream Whether the media is a stream
	 */
	public MusicUnix(Media media,boolean isStream) {
		String title = media.getTitle();
		attrs = new HashMap();
		// This object has no File and no server, and its path is the media URL, so getMusicFile
		// returns null and getInputStream opens the URL.
		attrs.put("isshortcut","false");
		attrs.put("name",media.getID());
		attrs.put("musicid",media.getID());
		attrs.put("title",title);
		attrs.put("path",media.getURL());
		// The extension is the text after the last dot of the title; with no dot, lastIndexOf
		// gives -1 and the whole title is used.
		attrs.put("extension",title.substring(title.lastIndexOf(".")+1,title.length()));
		_isUPnPAVMedia = true;
		if (isStream==false) {
			_isStream =false;
		}
	}
	public boolean isStream() {
		return _isStream;
	}

	/**
	 * @see cyranex.music.Music#isUPnPAVMusic()
	 */
	public boolean isUPnPAVMusic() {
		return _isUPnPAVMedia;
	}
	
	/**
	 * Return the {@link File} instance of this music.
	 * 
	 * @see java.io.File    
	 */
	public File getMusicFile() {
		return musicFile;
	}
	
	/**
	 * Return whether this music is a radio station.
	 * 
	 * @return true if this music is a radio station, false otherwise.
	 */
	public boolean isRadio() {
		// Only the exact string "true" counts; a missing value or any other value, including
		// "TRUE", gives false.
		String isradio = attrs.get("isradio")==null?"false"
				:(String)attrs.get("isradio");
		if ( isradio.equals("true") ) {
			return true;
		}else {
			return false;
		}
	}

	public boolean isShortcut() {
		String isshortcut = attrs.get("isshortcut")==null?"false"
				:(String)attrs.get("isshortcut");
		if ( isshortcut.equals("true") ) {
			return true;
		}else {
			return false;
		}
	}

	public boolean isPlaylistMusic() {
		String isplaylistmusic = attrs.get("isplaylistmusic")==null?"false"
				:(String)attrs.get("isplaylistmusic");
		if ( isplaylistmusic.equals("true") ) {
			return true;
		}else {
			return false;
		}
	}

	public String getPlayShortcutPath() {
		try {
	        // Builds a stream URL from the server path, the context parameter and the UTF-8
	        // encoded id plus extension; any failure returns the raw path attribute instead.
	        return MusicServer.getInstance().getPath()+
	        	WebXMLFactory.getWebXML().getContextParam("musicstreampath")+
				"?file="+URLEncoder.encode(getId(),"UTF-8")+"."+getExtension();
		}catch(Exception e) {
			return (String)attrs.get("path");
		}
	}
	
	/**
	 * Return the absolute path of this music.
	 * 
	 * @return The absolute path of this music.
	 */
	public String getAbsolutePath() {
		return (String)attrs.get("absolutepath");
	}

	public String getShortcutPath() {
		if (attrs.containsKey("shortcutpath"))
			return (String)attrs.get("shortcutpath");
		else
			return "";
	}

	public String getExtension() {
		return attrs.get("extension")==null?"":(String)attrs.get("extension");
	}

	public String getAlbumName() {
		// Both branches read the same key, so a missing value yields "" and a present one is
		// returned as-is.
		return attrs.get("albumname")==null?attrs.get("albumname")==null?"":(String)attrs.get("albumname")
						:(String)attrs.get("albumname");
	}

	public String getAlbumID() {
		return attrs.get("albumid")==null?attrs.get("albumid")==null?"":(String)attrs.get("albumid")
						:(String)attrs.get("albumid");
	}

	public String getArtistID() {
		return attrs.get("artist")==null?attrs.get("artist")==null?"":(String)attrs.get("artist")
						:(String)attrs.get("artist");
	}

	public String getArtist() {
		return attrs.get("artistName")==null?attrs.get("artistName")==null?"":(String)attrs.get("artistName")
						:(String)attrs.get("artistName");
	}
	
	public String getBitrate() {
		return attrs.get("bitrate")==null?attrs.get("bitrate")==null?"":(String)attrs.get("bitrate")
						:(String)attrs.get("bitrate");
	}

	public String getYear() {
		return attrs.get("year")==null?attrs.get("year")==null?"":(String)attrs.get("year")
						:(String)attrs.get("year");
	}

	public String getGenreID() {
		return attrs.get("genreid")==null?attrs.get("genreid")==null?"":(String)attrs.get("genreid")
						:(String)attrs.get("genreid");
	}

	public String getGenre() {
		return attrs.get("genre")==null?attrs.get("genre")==null?"":(String)attrs.get("genre")
						:(String)attrs.get("genre");
	}

	/**
	 * Return the id of this music.
	 * 
	 * @return The id of this music.
	 */
	public String getId() {
		return (String)attrs.get("name");
	}
	/**
	 * Return the title of this music.
	 * 
	 * @return The title of this music.
	 */
	public String getTitle() {
		try {
			// A non-String value makes the cast throw, and that gives "" rather than an exception;
			// a missing title still returns null.
			return (String)attrs.get("title");
		}catch(Exception e) {
			return "";
		}
	}
	
	public List getArtists() {
		return (List)attrs.get("artists");
	}
	
	/**
	 * Return the path of this music.
	 * 
	 * @return The path of this music.
	 */
	public String getPath() {
	    return (String)attrs.get("path");
	}
	
	/**
	 * Return the path of this music, resolving the redirect
	 * that is possibly in place. 
	 * 
	 * @return The path of this music.
	 */
	public String getRadioPath() {
	    return getRadioPath((String) attrs.get("path"));
	}

	/**
	 * Return the paths of this music, resolving the redirect
	 * that is possibly in place. 
	 * 
	 * @return The paths of this music.
	 */
	public List getRadioPaths() {
		return getRadioPaths((String) attrs.get("path"));
	}

	/**
	 * Return the index of this music.
	 * 
	 * @return The index of this music.
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * Set the index of the music.
	 * 
	 * @param index The index of this music.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	public long getLastmodified() {
		// Returns -1 when the attribute is missing or is not a number.
		long lastmodified = -1;
		if (attrs.containsKey("lastmodified"))
			try{
				lastmodified = Long.parseLong((String)attrs.get("lastmodified"));}
			catch (Exception e) {}
		return lastmodified;
	}

    public Object get(String key) {
        return attrs.get(key);
    }

    public void set(String key, Object Value) {
        // Writes go straight into the shared attribute map, so they change what every getter here
        // returns.
        attrs.put(key,Value);
    }

	
	private String getRadioPath(String TargetPath) {
	    	HttpClient httpclient = new HttpClient();
	    	// Both the read timeout and the connect timeout are 10000 ms, so a dead station stalls
	    	// a caller for up to about ten seconds per request.
	    	httpclient.setTimeout(10000);
	    	httpclient.setConnectionTimeout(10000);
	        // Create a method instance.
		 	HttpMethod httpget = new GetMethod(TargetPath);
	        // Redirects are not followed, so the Location header can be inspected and playlist
	        // targets handled here.
	        httpget.setFollowRedirects(false);
	        httpget.setStrictMode(false);
	        //allow invalid characters in location
	        String path = "";
	        int result = -1;
	        try {
	            // execute the method
	            result = httpclient.executeMethod(httpget);
	            // an HTML page carrying a link to the real stream
	            String snifferPath =httpget.getResponseBodyAsString();
				if ( snifferPath.indexOf("<HTML>")>=0 && 
						snifferPath.indexOf("http://")>0 ) {
					String snifferPath2 = snifferPath.substring(snifferPath.indexOf("http://"));
					if (snifferPath2.indexOf("\"") >= 0)
						return snifferPath2.substring(0, snifferPath2.indexOf("\""));
				}
	            Header header = httpget.getResponseHeader("location");
	            if (header != null) {
	                path = header.getValue();
	                // A .pls extension is matched case-insensitively, but any other Location value
	                // is returned as-is, without a second request.
	                if (path.toLowerCase().endsWith(".pls")) {
	                	httpget.releaseConnection();
	                	httpget = new GetMethod(path);
		            	httpget.setFollowRedirects(false);
		            	httpget.setStrictMode(false);
		            	result = httpclient.executeMethod(httpget);
		            	InputStream input =  httpget.getResponseBodyAsStream();
		            	BufferedReader out = new BufferedReader(new InputStreamReader(input));
		            	String aLine = null;
		            	while((aLine=out.readLine())!=null) {
		            		if(aLine.startsWith("File1=")){
		            			// Only the first "File1=" entry is used; if the .pls body has
		            			// none, the loop ends and the original path is returned.
		            			return aLine.substring(aLine.indexOf("File1=")+6);
		            		}
		            	}
	                }else {
	                	return path;
	                }
	            }
	            httpget.releaseConnection();
	        }
	        catch (HttpRecoverableException recoverable) {
	            // fall back to the original path
	        }
	        catch (IOException unrecoverable) {
	            // fall back to the original path
	        }
	        finally {
	            httpget.releaseConnection();
	        }
	       	 // Any failure, or a response that is neither an HTML link nor a redirect, falls back
	       	 // to the unresolved target path.
	       	 return TargetPath;
	}
	 
	private ArrayList getRadioPaths(String TargetPath) {
		 ArrayList playlist = new ArrayList();
	    	HttpClient httpclient = new HttpClient();
	    	httpclient.setTimeout(10000);
	    	httpclient.setConnectionTimeout(10000);
	        // Create a method instance.
		 	HttpMethod httpget = new GetMethod(TargetPath);
	        httpget.setFollowRedirects(false);
	        httpget.setStrictMode(false);
	        //allow invalid characters in location
	        String path = "";
	        int result = -1;
	        try {
	            // execute the method
	            result = httpclient.executeMethod(httpget);
	            // an HTML page carrying a link to the real stream
	            String snifferPath =httpget.getResponseBodyAsString();
				if ( snifferPath.indexOf("<HTML>")>=0 && 
						snifferPath.indexOf("http://")>0 ) {
					String snifferPath2 = snifferPath.substring(snifferPath.indexOf("http://"));
					if (snifferPath2.indexOf("\"") >= 0) {
						snifferPath2 = snifferPath2.substring(0, snifferPath2.indexOf("\""));
						playlist.add(snifferPath2);
						return playlist;
					}
				}
	            Header header = httpget.getResponseHeader("location");
	            if (header != null) {
	                path = header.getValue();
	                if (path.toLowerCase().endsWith(".pls")) {
	                	httpget.releaseConnection();
	                	httpget = new GetMethod(path);	
		            	httpget.setFollowRedirects(false);
		            	httpget.setStrictMode(false);
		            	result = httpclient.executeMethod(httpget);
		            	InputStream input =  httpget.getResponseBodyAsStream();
		            	BufferedReader out = new BufferedReader(new InputStreamReader(input));
		            	String aLine = null;
		            	while((aLine=out.readLine())!=null) {
		            		if (aLine.startsWith("File")) {
		            			playlist.add(aLine.substring(aLine.indexOf("=")+1));
		            		}
		            	}
		            	out.close();
		            	input.close();
		            	return playlist;
	                }else if(path.toLowerCase().endsWith(".m3u")) {
	                	httpget.releaseConnection();
	                	httpget = new GetMethod(path);	
		            	httpget.setFollowRedirects(false);
		            	httpget.setStrictMode(false);
		            	result = httpclient.executeMethod(httpget);
		            	InputStream input =  httpget.getResponseBodyAsStream();
		            	BufferedReader out = new BufferedReader(new InputStreamReader(input));
		            	String aLine = null;
		            	while((aLine=out.readLine())!=null) {
		            		// Every line of the .m3u body goes into the list as-is, with comment
		            		// lines, blank lines and any line-ending leftovers included.
		            		playlist.add(aLine);
		            	}
		            	out.close();
		            	input.close();
		            	return playlist;
	                }else if(path.toLowerCase().indexOf("/cgi-bin/")>0) {
	                	return getRadioPaths(path);	
	                }else {
	                	playlist.add(path);
	                	return playlist;
	                }
	            }else if(httpget.getPath().toLowerCase().endsWith(".pls")) {
	            	InputStream input =  httpget.getResponseBodyAsStream();
	            	BufferedReader out = new BufferedReader(new InputStreamReader(input));
	            	String aLine = null;
	            	while((aLine=out.readLine())!=null) {
	            		if (aLine.startsWith("File")) {
	            			playlist.add(aLine.substring(aLine.indexOf("=")+1));
	            		}
	            	}
	            	out.close();
	            	input.close();
	            	return playlist;
	            }
	            httpget.releaseConnection();
	        }
	        catch (HttpRecoverableException recoverable) {
	            // fall back to the original path
	        }
	        catch (IOException unrecoverable) {
	            // fall back to the original path
	        }
	        finally {
	            httpget.releaseConnection();
	        }
	        // On failure or an unrecognised response, the list holds just the original target
	        // path, so it is never empty.
	        playlist.add(TargetPath);
	       	 return playlist;
	}
	
	public InputStream getInputStream() {
		InputStream is = null;
		try {
			// UPnPAV media is read from its URL, other music from its file on disk; any failure
			// returns null instead of throwing.
			if (isUPnPAVMusic()) {
				java.net.URL targetURL = new java.net.URL(getPath());
             			URLConnection conn = targetURL.openConnection();
				conn.connect();
				is = conn.getInputStream();
			}else {
				is = new FileInputStream (new File(getAbsolutePath()));
			}
			return is;
		}catch(Exception e) {
			return null;
		}
	}
	
	public int getSize() {
		// UPnPAV media always reports 0; file lengths over Integer.MAX_VALUE bytes wrap when cast
		// to int.
		return (isUPnPAVMusic())?0:((int)(new File(getAbsolutePath())).length());
	}	
	
}
