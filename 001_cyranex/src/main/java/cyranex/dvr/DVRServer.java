/*
 * Finds a recordings archive folder and turns what it holds into a cached list of DVR objects,
 * each built from a map of id, title, duration text, date text, relative and absolute paths,
 * extension, description and live flag. setGenericDVRPath or setDVRPath first reads the folder
 * from a preferences property list, through Cocoa on OS versions starting with "10.4" and through
 * dom4j otherwise, and falls back to the configured path. setDVRPath also re-registers the "/dvr"
 * web application when the folder changes. processDVRXml then rebuilds the cache, lowering
 * isSyncDone during the scan, and getDVRs and getDVR read the result.
 */
package cyranex.dvr;

import com.apple.cocoa.foundation.NSAutoreleasePool;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPathUtilities;
import com.apple.cocoa.foundation.NSPropertyListSerialization;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import cyranex.myihome.server.mac.TomcatServerMac;

public class DVRServer {
	/**
	 * Archive folder that processDVRXml scans; it stays empty until a setter or the fallback fills
	 * it.
	 */
	private String dvrpath = "";
	/**
	 * Index file inside the archive folder; whether it exists decides which of the two parsing
	 * branches processDVRXml takes.
	 */
	private File eyetvxml;
	/**
	 * False while processDVRXml runs and true once it returns, on success and on failure alike, so
	 * pollers can wait on it.
	 */
	private boolean isSyncDone = false;
	/**
	 * Preferences property list under the user's home folder that both path setters and
	 * getBPlistArchivePath read.
	 */
	private String eyetvplistpath = System.getProperty("user.home") + "/Library/Preferences/com.britevan.eyetv.plist";
	/**
	 * Timestamp and size of the archive folder, recorded at the start of each scan of an existing
	 * folder.
	 */
	private long lastModified;
	private long lastLength;
	/**
	 * Single shared instance, created by getInstance on first use.
	 */
	private static DVRServer dvrserver;
	/**
	 * DVR objects from the last scan, kept in DVRComparator order; processDVRXml clears and
	 * refills this same list.
	 */
	private List cachedDVR = new ArrayList();
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DVRServer getInstance(){
		if(dvrserver == null){
			dvrserver = new DVRServer();
		}
		return dvrserver;
	}
	public void setDVRPath(String dvrpath){
		this.dvrpath = dvrpath;
	}
	public String getDVRPath(){
		return this.dvrpath;
	}
	/**
	 * Resolves the archive folder into dvrpath without touching the web application registration;
	 * setDVRPath below repeats this and also re-registers "/dvr".
	 */
	public void setGenericDVRPath(){
		// Without the preferences file the read below throws, which falls back to the configured path.
		File file = new File(this.eyetvplistpath);
		try {
			String path = "";
			// On "10.4" systems the preferences file is read as a binary property list through
			// Cocoa, and on other systems it is parsed as XML.
			if (System.getProperty("os.version").startsWith("10.4")){
				path = java.net.URLDecoder.decode(this.getBPlistArchivePath(), "UTF-8");
			} else {
				// Hands the parser an empty stream for every external entity, such as the property
				// list DTD, so it never has to fetch one.
				EntityResolver resolver = new EntityResolver() {
					public InputSource resolveEntity (String publicId, String systemId)
					{ 
						java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream("".getBytes());
						return new org.xml.sax.InputSource(bais);
					}
				};
				SAXReader xmlReader = new SAXReader();
				xmlReader.setEntityResolver(resolver);	
				Document xmlDoc = xmlReader.read(file);
				List dictList = xmlDoc.selectNodes("//plist/dict");
				Iterator iterator = dictList.iterator();
				// Walks each top-level dict. Property list dicts alternate key and value elements,
				// so the element after the "archive path" key holds the value. If that key is the
				// last child, it.next() throws and the fallback runs.
				while (iterator.hasNext()){
					HashMap m = new HashMap();
					Element el = (Element) iterator.next();			
					Iterator it = el.elementIterator();
					while (it.hasNext()){
						Element child = (Element) it.next();
						if (child.getTextTrim().equals("archive path")){
							child = (Element) it.next();
							path = java.net.URLDecoder.decode(child.getTextTrim(), "UTF-8");
							break;
						}
					}
				}
			}
			// Drops the first 16 characters of the decoded value. If the key was never found, path
			// is still "", substring throws, and the catch falls back to the configured path.
			path = path.substring(16);			
			if (!dvrpath.equals(path)) {
				dvrpath = path;
			}
		} catch (Exception e) {
			// Fallback when the preferences file is missing or unreadable: use the configured
			// path, or an empty string if the configuration cannot be loaded.
			try{
				dvrpath = cyranex.myihome.config.ConfigLoader.getConfig().getDvrPath();
			}catch(Exception e1){
				dvrpath = "";
			}
		}
	}
	/**
	 * Same lookup as setGenericDVRPath. When the resolved folder differs from dvrpath, the "/dvr"
	 * web application is pointed at the new folder.
	 */
	public void setDVRPath(){
		// Without the preferences file the read below throws, which falls back to the configured path.
		File file = new File(this.eyetvplistpath);
		try {
			String path = "";
			if (System.getProperty("os.version").startsWith("10.4")){
				path = java.net.URLDecoder.decode(this.getBPlistArchivePath(), "UTF-8");
			} else {
				EntityResolver resolver = new EntityResolver() {
					public InputSource resolveEntity (String publicId, String systemId)
					{ 
						java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream("".getBytes());
						return new org.xml.sax.InputSource(bais);
					}
				};
				SAXReader xmlReader = new SAXReader();
				xmlReader.setEntityResolver(resolver);	
				Document xmlDoc = xmlReader.read(file);
				List dictList = xmlDoc.selectNodes("//plist/dict");
				Iterator iterator = dictList.iterator();
				while (iterator.hasNext()){
					HashMap m = new HashMap();
					Element el = (Element) iterator.next();			
					Iterator it = el.elementIterator();
					while (it.hasNext()){
						Element child = (Element) it.next();
						if (child.getTextTrim().equals("archive path")){
							child = (Element) it.next();
							path = java.net.URLDecoder.decode(child.getTextTrim(), "UTF-8");
							break;
						}
					}
				}
			}
			path = path.substring(16);
			// Registration changes only on an actual change, so repeated calls with the same
			// folder leave the web application alone.
			if (!dvrpath.equals(path)) {
				dvrpath = path;
				try{
					// The old registration is removed first, and any failure there is ignored so
					// that registration still goes ahead.
					TomcatServerMac.tomcat.unregisterWAR("/dvr");
				}catch(Exception e){				
				}
				try {
					TomcatServerMac.tomcat.registerWAR("/dvr", dvrpath);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			try{
				dvrpath = cyranex.myihome.config.ConfigLoader.getConfig().getDvrPath();
			}catch(Exception e1){
				dvrpath = "";
			}
		}
	}
	/**
	 * Rebuilds cachedDVR from dvrpath. If the folder holds the index file, every recording comes
	 * from that single file; otherwise each subfolder is read as one program with its own property
	 * lists. Entries are gathered in dvr_map by id, then converted to DVR objects and sorted.
	 */
	public void processDVRXml(){
		// Lowered first so callers polling isSyncDone wait until this scan ends.
		isSyncDone = false;
		try{
			File file = new File(this.dvrpath);
			// A missing folder leaves the previous cache untouched and only raises the sync flag.
			if(file.exists()){
				long modified = file.lastModified();
				long length = file.length();	
				lastModified = modified;
				lastLength = length;
				HashMap dvr_map = new HashMap();
				String home = this.dvrpath;
				try {
					EntityResolver resolver = new EntityResolver() {
						public InputSource resolveEntity (String publicId, String systemId)
						{ 
							java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream("".getBytes());
							return new org.xml.sax.InputSource(bais);
						}
					};
					eyetvxml = new File(home, "EyeTV Archive.xml");
					if (!eyetvxml.exists()){			
						// If dvrpath is a plain file, listFiles returns null and the length check
						// throws. The catch further down then skips the rebuild and keeps the old
						// cache.
						File[] fmap = file.listFiles();
						if (fmap.length>0){
							int z, count;
							z = 0;
							count = fmap.length;
							while (z<count) {
								// Each subfolder is parsed inside its own try, so one bad folder
								// is logged and skipped while the others are still added.
								try{
									File f = fmap[z];
									String s = f.getName();
									if (s != null && f.isDirectory()) {
										// Subfolders whose names start with "f" are skipped. An
										// empty name makes substring throw, which the per-folder
										// catch absorbs.
										if (!s.substring(0,1).equals("f")){
											// The id is declared once per folder, so a recording
											// file without an "id" key keeps the previous
											// recording's id and replaces that entry in dvr_map.
											String id = "";
											// The default program file name is the folder name
											// plus ".eyetvp". Any listed file containing that text
											// replaces it, the last match winning, and every name
											// containing ".eyetvr" is collected as a recording.
											String eyetvp = s+".eyetvp";						
											List recordings = new ArrayList();	
											File[] list = (new File(home+"/"+s)).listFiles();
											if (list.length > 0){
												int i, il;
												i = 0;
												il = list.length;
												while (i<il){
													String fname = list[i].getName();
													if (fname.indexOf(".eyetvp") >= 0) {
														eyetvp = fname;
													} else if (fname.indexOf(".eyetvr") >= 0) {
														recordings.add(fname);
													}
													i++;
												}
											}
											HashMap m = new HashMap();
											// The outer file variable is reused here; the folder
											// listing was already captured in fmap, so the loop is
											// unaffected.
											file = new File(home+"/"+s+"/"+eyetvp);
											if (file.exists()){
												SAXReader xmlReader = new SAXReader();
												xmlReader.setEntityResolver(resolver);	
												Document xmlDoc = xmlReader.read(file);
												// Program-level values sit in nested dicts. Only
												// description, start and title are kept, and title
												// is forced to "" so that the later title
												// concatenation always has a string.
												List dictList = xmlDoc.selectNodes("//plist/dict/dict");
												Iterator iterator = dictList.iterator();
												while (iterator.hasNext()){
													Element el = (Element) iterator.next();			
													Iterator it = el.elementIterator();
													while (it.hasNext()){
														Element child = (Element) it.next();
														String tag_name = child.getTextTrim();
														if (tag_name.equals("description") || tag_name.equals("start") || tag_name.equals("title")){
															child = (Element) it.next();
															m.put(tag_name, new String(child.getTextTrim()));
														}
													}
												}
												String title = (String)m.get("title");
												if(title == null){
													title = "";
												}
												m.put("title", title);
											}
											// One entry is built per recording file; the program
											// map m is merged into each one at the end.
											int i, il;
											i = 0;
											il = recordings.size();
											while (i<il){
												boolean isToday = false;
												HashMap r = new HashMap();
												String recording = (String)recordings.get(i);					
												file = new File(home+"/"+s+"/"+recording);
												if (file.exists()){
													SAXReader xmlReader = new SAXReader();
													xmlReader.setEntityResolver(resolver);	
													Document xmlDoc = xmlReader.read(file);
													List dictList = xmlDoc.selectNodes("//plist/dict");
													Iterator iterator = dictList.iterator();
													while (iterator.hasNext()){
														Element el = (Element) iterator.next();			
														Iterator it = el.elementIterator();
														while (it.hasNext()){
															Element rootEl = (Element) it.next();
															if (rootEl.getTextTrim().equals("id"))
																id = new String(((Element)it.next()).getTextTrim());
															else if (rootEl.getTextTrim().equals("actual duration")){
																r.put("duration", new String(((Element)it.next()).getTextTrim()));
															}else if (rootEl.getTextTrim().equals("actual start time")){
																// The start time is expected as
																// year-month-dayThour:minute:secondZ. The tokenizer
																// splits on '-', 'T', ':' and 'Z' into six numbers,
																// and fewer than six make nextToken throw.
																String actual_start = new String(((Element)it.next()).getTextTrim());
																String dt = actual_start;
																if (dt == null || dt.equals("")) {
																	r.put("datetime", "");
																} else {
																	Calendar rawDate = new GregorianCalendar ();
																	StringTokenizer st = new StringTokenizer (dt, "-T:Z"); 
																	while (st.hasMoreTokens ()) {
																		rawDate.set (Calendar.YEAR, Integer.parseInt (st.nextToken ()));
																		// Calendar months are zero-based, so the parsed
																		// month is lowered by one.
																		rawDate.set (Calendar.MONTH, Integer.parseInt (st.nextToken ()) - 1); 
																		rawDate.set (Calendar.DAY_OF_MONTH, Integer.parseInt (st.nextToken ()));
																		rawDate.set (Calendar.HOUR_OF_DAY, Integer.parseInt (st.nextToken ()));
																		rawDate.set (Calendar.MINUTE, Integer.parseInt (st.nextToken ()));
																		rawDate.set (Calendar.SECOND, Integer.parseInt (st.nextToken ())); 					
																	}
																	Calendar today = new GregorianCalendar ();
																	Calendar cal1 = Calendar.getInstance ();
																	Calendar cal2 = Calendar.getInstance ();
																	// Builds comparable calendars from the recording and
																	// from now using their year, week-of-year and
																	// day-of-month values; isToday is set only when the
																	// two compare equal.
																	cal1.set (rawDate.get (Calendar.YEAR), rawDate.get (Calendar.WEEK_OF_YEAR), rawDate.get (Calendar.DAY_OF_MONTH)); 
																	cal2.set (today.get (Calendar.YEAR), today.get (Calendar.WEEK_OF_YEAR), today.get (Calendar.DAY_OF_MONTH)); 
																	if (cal1.equals (cal2))
																		isToday = true;						
																	Calendar tzCal = new GregorianCalendar ();
																	// The fields were parsed into the local zone, so the
																	// zone's raw offset, which excludes daylight saving,
																	// is added. With a +9 hour zone, 32,400,000 ms are
																	// added, turning a parsed 00:30 into 09:30.
																	int gmtOff = tzCal.getTimeZone ().getRawOffset ();    
																	tzCal.setTimeInMillis (rawDate.getTimeInMillis () + gmtOff);
																	String today_string = "Today";
																	try{
																		// Message text is re-read as ISO-8859-1 bytes and
																		// decoded with the charset named by "Encode.Type".
																		// The localized label gets a leading space, while
																		// the fallback "Today" has none.
																		today_string = " "+new String(TomcatServerMac.getMessage("General.Today").getBytes("iso-8859-1"), TomcatServerMac.getMessage("Encode.Type"));
																	}catch(Exception e){
																		today_string = "Today";																		
																	}
																	Locale l = Locale.ENGLISH;
																	// Japanese, French or German are used when
																	// configured (compared as the exact Locale
																	// constants); every other setting formats in
																	// English.
																	if(cyranex.myihome.config.ConfigLoader.getConfig().getLocale() == Locale.JAPANESE || cyranex.myihome.config.ConfigLoader.getConfig().getLocale() == Locale.FRENCH || cyranex.myihome.config.ConfigLoader.getConfig().getLocale() == Locale.GERMAN){
																		l = cyranex.myihome.config.ConfigLoader.getConfig().getLocale();
																	}
																	Date curDate = tzCal.getTime ();
																	DateFormat timeFormatter = SimpleDateFormat.getTimeInstance (SimpleDateFormat.SHORT, l);
																	// Entries not from today show a medium date alone,
																	// while today's entries show the label plus a short
																	// time.
																	if (!isToday) {
																		DateFormat dateFormatter = SimpleDateFormat.getDateInstance (DateFormat.MEDIUM, l);
																		r.put ("datetime", dateFormatter.format (curDate));
																	} else {
																		r.put ("datetime", today_string + " " + timeFormatter.format (curDate)); 
																	}
																}						
															}
														}
													}
													// A second pass over the nested dicts takes the
													// episode name from their "title" key.
													Element child = null;
													dictList = xmlDoc.selectNodes("//plist/dict/dict");
													iterator = dictList.iterator();
													while (iterator.hasNext()){
														Element el = (Element) iterator.next();			
														Iterator it = el.elementIterator();
														while (it.hasNext()){
															Element rootEl = (Element) it.next();
															if (rootEl.getTextTrim().equals("title"))
																r.put("episode", new String(((Element)it.next()).getTextTrim()));
														}
													}
												}
												// The recording file's extension, from the last dot
												// onward, is swapped for ".mpg". For example,
												// "abc.eyetvr" becomes "abc.mpg", stored both
												// relative to the archive and as an absolute path.
												String mpg = recording.substring(0,recording.lastIndexOf("."))+".mpg";
												r.put("path", s+"/"+mpg);					
												r.put("absolutepath", home+"/"+s+"/"+mpg);
												File f_mpg = new File(home+"/"+s+"/"+mpg);
												long lmdf = f_mpg.lastModified();
												long now_time = System.currentTimeMillis();
												boolean islive = false;
												// Live means the video file changed within the last
												// 10,000 ms. A missing file reports lastModified 0,
												// so it is never live.
												if ((now_time - lmdf) <= 10000L) {
													islive = true;
												}
												String live = "false";
												if(islive){
													live = "true";
												}
												r.put("islive", live);
												String current = (String)r.get("episode");
												// A non-empty episode becomes " - name" so it can be
												// appended directly to the title; otherwise it is
												// "".
												if(current != null && !current.equals("")){
													r.put("episode", " - "+current);
												}else{
													r.put("episode", "");
												}
												// Unit labels, each localized with a leading space
												// and falling back to English on any lookup or
												// decoding error.
												String second = " second";
												try{	
													second = " "+new String(TomcatServerMac.getMessage("General.Second").getBytes("iso-8859-1"), TomcatServerMac.getMessage("Encode.Type"));
												}catch(Exception e){
													second = " second";
												}
												String seconds = " seconds";
												try{	
													seconds = " "+new String(TomcatServerMac.getMessage("General.Seconds").getBytes("iso-8859-1"), TomcatServerMac.getMessage("Encode.Type"));
												}catch(Exception e){
													seconds = " seconds";
												}
												String minute = " minute";
												try{	
													minute = " "+new String(TomcatServerMac.getMessage("General.Minute").getBytes("iso-8859-1"), TomcatServerMac.getMessage("Encode.Type"));
												}catch(Exception e){
													minute = " minute";
												}
												String minutes = " minutes";
												try{	
													minutes = " "+new String(TomcatServerMac.getMessage("General.Minutes").getBytes("iso-8859-1"), TomcatServerMac.getMessage("Encode.Type"));
												}catch(Exception e){
													minutes = " minutes";
												}
												String hour = " hour";
												try{	
													hour = " "+new String(TomcatServerMac.getMessage("General.Hour").getBytes("iso-8859-1"), TomcatServerMac.getMessage("Encode.Type"));
												}catch(Exception e){
													hour = " hour";
												}
												String hours = " hours";
												try{	
													hours = " "+new String(TomcatServerMac.getMessage("General.Hours").getBytes("iso-8859-1"), TomcatServerMac.getMessage("Encode.Type"));
												}catch(Exception e){
													hours = " hours";
												}
												// Seconds are parsed as a double and truncated. A
												// missing duration throws here, and the per-folder
												// catch drops the rest of that folder.
												int t = (new Double((String)r.get("duration"))).intValue();
												// Worked values: 1 gives "1 second" and 45 gives "45
												// seconds"; 0 also takes the singular label because
												// only t > 1 picks the plural.
												if (t < 60) {
													r.put("duration",Integer.toString(t) +(t > 1?seconds:second));
												} else if(t < 3600){
													// Whole minutes are rounded down: 90 gives "1
													// minute" and 150 gives "2 minutes".
													if (t < 120) {
														r.put("duration","1" + minute);
													} else {
														int v = t / 60;
														r.put("duration",Integer.toString(v) + minutes);
													}
												} else {
													// Leftover minutes are rounded down. 3725 gives as=1
													// and b=(3725-3600)/60=2, so "1 hour 2 minutes";
													// 7260 gives "2 hours 1 minute"; exact hours add no
													// minutes.
													int b = 0;
													int as = t / 3600;
													if (t % 3600 != 0)
														b = (t - as * 3600) / 60;					
													if (t < 7200) {
														r.put("duration","1" +hour + (b > 0? " " + Integer.toString (b) + (b == 1? minute : minutes): ""));
													} else
														r.put("duration",Integer.toString (as) + hours +(b > 0? " " + Integer.toString (b) +(b == 1? minute : minutes): ""));
												}
												r.put("id", id);
												r.putAll(m);			
												// Entries are keyed by id, so a repeated id replaces
												// the earlier entry.
												dvr_map.put(id, r);
												i++;
											}
										}
									}		
								}catch(Exception e){
									e.printStackTrace();
								}
								z++;
							}
						}
					}else{						
						// Index-file branch. Only the first nested dict is read, and its children
						// alternate a key element, whose text becomes the entry id, and a dict
						// describing that recording.
						SAXReader xmlReader = new SAXReader();
						xmlReader.setEntityResolver(resolver);	
						Document xmlDoc = xmlReader.read(eyetvxml);
						List dictList = xmlDoc.selectNodes("//plist/dict/dict");
						Iterator iterator = dictList.iterator();
						if(iterator.hasNext()){
							Element el = (Element) iterator.next();			
							Iterator it = el.elementIterator();
							while(it.hasNext()){
								Element rootEl = (Element)it.next();
								String name = rootEl.getName();
								// Elements that are not keys are skipped; after a key, the next
								// element is taken as its dict.
								if("key".equals(name)){
									String key = rootEl.getTextTrim();
									rootEl = (Element)it.next();
									Iterator it2 = rootEl.elementIterator();
									boolean isToday = false;
									HashMap r = new HashMap();
									while(it2.hasNext()){										
										rootEl = (Element) it2.next();	
										if (rootEl.getTextTrim().equals("Display Title"))
											r.put("title", new String(((Element)it2.next()).getTextTrim()));
										else if (rootEl.getTextTrim().equals("Description"))
											r.put("description", new String(((Element)it2.next()).getTextTrim()));							
										else if (rootEl.getTextTrim().equals("Duration"))
											r.put("duration", new String(((Element)it2.next()).getTextTrim()));
										else if (rootEl.getTextTrim().equals("Relative Path")){
											// The relative path keeps everything before the last
											// dot and gets ".mpg" appended.
											String s = new String(((Element)it2.next()).getTextTrim());										
											r.put("path", s.substring(0, s.lastIndexOf("."))+".mpg");											
										}else if (rootEl.getTextTrim().equals("Location")){
											String s = new String(((Element)it2.next()).getTextTrim());
											// The first seven characters and everything from the
											// last dot are dropped, ".mpg" is appended, and the
											// text before the first '/' is cut. Percent escapes
											// are then decoded, and if decoding fails the escaped
											// form is kept.
											String l_path = s.substring(7, s.lastIndexOf("."))+".mpg";
											l_path = l_path.substring(l_path.indexOf("/"));
											try{
												l_path = decode(l_path, "UTF-8");
											}catch(Exception ex){
											}
											r.put("absolutepath", l_path);
										}else if (rootEl.getTextTrim().equals("Currently Recording")){
											// Property lists store booleans as empty <true/> or
											// <false/> elements, so the element name itself gives
											// the "true" or "false" flag.
											r.put("islive", new String(((Element)it2.next()).getName()));												
										}else if (rootEl.getTextTrim().equals("Date Recorded")){
											String dt = new String(((Element)it2.next()).getTextTrim());
											
											if (dt == null || dt.equals("")) {
												r.put("datetime", "");
											} else {
												Calendar rawDate = new GregorianCalendar ();
												// Same parsing, offset and Today formatting as in
												// the per-folder branch above.
												StringTokenizer st = new StringTokenizer (dt, "-T:Z"); 
												while (st.hasMoreTokens ()) {
													rawDate.set (Calendar.YEAR, Integer.parseInt (st.nextToken ()));
													rawDate.set (Calendar.MONTH, Integer.parseInt (st.nextToken ()) - 1); 
													rawDate.set (Calendar.DAY_OF_MONTH, Integer.parseInt (st.nextToken ()));
													rawDate.set (Calendar.HOUR_OF_DAY, Integer.parseInt (st.nextToken ()));
													rawDate.set (Calendar.MINUTE, Integer.parseInt (st.nextToken ()));
													rawDate.set (Calendar.SECOND, Integer.parseInt (st.nextToken ())); 					
												}
												Calendar today = new GregorianCalendar ();
												Calendar cal1 = Calendar.getInstance ();
												Calendar cal2 = Calendar.getInstance ();
												cal1.set (rawDate.get (Calendar.YEAR), rawDate.get (Calendar.WEEK_OF_YEAR), rawDate.get (Calendar.DAY_OF_MONTH)); 
												cal2.set (today.get (Calendar.YEAR), today.get (Calendar.WEEK_OF_YEAR), today.get (Calendar.DAY_OF_MONTH)); 
												if (cal1.equals (cal2))
													isToday = true;						
												Calendar tzCal = new GregorianCalendar ();
												int gmtOff = tzCal.getTimeZone ().getRawOffset ();
												tzCal.setTimeInMillis (rawDate.getTimeInMillis () + gmtOff);
												String today_string = "Today";
												try{
													today_string = " "+new String(TomcatServerMac.getMessage("General.Today").getBytes("iso-8859-1"), TomcatServerMac.getMessage("Encode.Type"));
												}catch(Exception e){
													today_string = "Today";												
												}
												Locale l = Locale.ENGLISH;
												
												if(cyranex.myihome.config.ConfigLoader.getConfig().getLocale() == Locale.JAPANESE || cyranex.myihome.config.ConfigLoader.getConfig().getLocale() == Locale.FRENCH || cyranex.myihome.config.ConfigLoader.getConfig().getLocale() == Locale.GERMAN){
													l = cyranex.myihome.config.ConfigLoader.getConfig().getLocale();
												}
												Date curDate = tzCal.getTime ();
												DateFormat timeFormatter = SimpleDateFormat.getTimeInstance (SimpleDateFormat.SHORT, l);
												if (!isToday) {
													DateFormat dateFormatter = SimpleDateFormat.getDateInstance (DateFormat.MEDIUM, l);
													r.put ("datetime", dateFormatter.format (curDate));
												} else {
													r.put ("datetime", today_string + " " + timeFormatter.format (curDate)); 
												}
											}						
										}
									}
									String second = " second";
									try{	
										second = " "+new String(TomcatServerMac.getMessage("General.Second").getBytes("iso-8859-1"), TomcatServerMac.getMessage("Encode.Type"));
									}catch(Exception e){
										second = " second";
									}
									String seconds = " seconds";
									try{	
										seconds = " "+new String(TomcatServerMac.getMessage("General.Seconds").getBytes("iso-8859-1"), TomcatServerMac.getMessage("Encode.Type"));
									}catch(Exception e){
										seconds = " seconds";
									}
									String minute = " minute";
									try{	
										minute = " "+new String(TomcatServerMac.getMessage("General.Minute").getBytes("iso-8859-1"), TomcatServerMac.getMessage("Encode.Type"));
									}catch(Exception e){
										minute = " minute";
									}
									String minutes = " minutes";
									try{	
										minutes = " "+new String(TomcatServerMac.getMessage("General.Minutes").getBytes("iso-8859-1"), TomcatServerMac.getMessage("Encode.Type"));
									}catch(Exception e){
										minutes = " minutes";
									}
									String hour = " hour";
									try{	
										hour = " "+new String(TomcatServerMac.getMessage("General.Hour").getBytes("iso-8859-1"), TomcatServerMac.getMessage("Encode.Type"));
									}catch(Exception e){
										hour = " hour";
									}									
									String hours = " hours";
									try{	
										hours = " "+new String(TomcatServerMac.getMessage("General.Hours").getBytes("iso-8859-1"), TomcatServerMac.getMessage("Encode.Type"));
									}catch(Exception e){
										hours = " hours";
									}
									// Same duration wording as in the per-folder branch; a missing
									// "Duration" throws and aborts the whole index parse, leaving
									// the old cache.
									int t = (new Double((String)r.get("duration"))).intValue();
									if (t < 60) {
										r.put("duration",Integer.toString(t) +(t > 1?seconds:second));
									} else if(t < 3600){
										if (t < 120) {
											r.put("duration","1" + minute);
										} else {
											int v = t / 60;
											r.put("duration",Integer.toString(v) + minutes);
										}
									} else {
										int b = 0;
										int as = t / 3600;
										if (t % 3600 != 0)
											b = (t - as * 3600) / 60;					
										if (t < 7200) {
											r.put("duration","1" +hour + (b > 0? " " + Integer.toString (b) + (b == 1? minute : minutes): ""));
										} else
											r.put("duration",Integer.toString (as) + hours +(b > 0? " " + Integer.toString (b) +(b == 1? minute : minutes): ""));
									}
									// The dict's key becomes the recording id.
									r.put("id", key);			
									dvr_map.put(key, r);
								}
							}
						}
					}
					
					if (dvr_map != null){
						// The cache is cleared only once parsing has reached this point, so a
						// failed index parse keeps the previous list.
						cachedDVR.clear();
						Iterator it = dvr_map.values().iterator();
						while(it.hasNext()){
							HashMap recording = (HashMap)it.next();
							String dur = (String)recording.get("duration");
							String p = (String)recording.get("path");
							String absolutep = (String)recording.get("absolutepath");
							HashMap r = new HashMap();
							r.put("id",(String)recording.get("id"));					
							// Title and episode are joined: "News" plus " - Late" gives "News -
							// Late". A missing part adds nothing.
							r.put("title",(recording.get("title")==null?"":(String)recording.get("title")) + (recording.get("episode")==null?"":(String)recording.get("episode")));					
							r.put("duration",((dur == null) ? "" : dur));
							r.put("datetime",recording.get("datetime"));
							r.put("path",(p==null?"":p));
							r.put("absolutepath",(absolutep==null?"":absolutep));
							// The extension is taken from the last dot of the absolute path and
							// includes the dot, for example ".mpg".
							r.put("extension", (absolutep==null?"":absolutep.substring(absolutep.lastIndexOf("."))));
							r.put("description",(recording.containsKey("description")?recording.get("description"):""));
							r.put("islive",(recording.containsKey("islive")?recording.get("islive"):""));
							DVR obj = new DVR(r);
							cachedDVR.add(obj);
						}
						// Ordering is decided entirely by DVRComparator.
						Collections.sort(cachedDVR,new DVRComparator());
					}
				}catch(Exception e){
					e.printStackTrace();
				}			
				// Raised whether or not the parse above succeeded.
				isSyncDone = true;
				isSyncDone = true;
			}else{
				isSyncDone = true;
			}
		}catch(Exception e){
			isSyncDone = true;
			e.printStackTrace();
		}
	}
	/**
	 * Reads "archive path" from the binary preferences list through the Cocoa bridge and returns
	 * null if the list is not a dictionary or reading fails. The Cocoa calls run between a pushed
	 * autorelease pool and its pop.
	 */
	public String getBPlistArchivePath(){		
		int pool = 0;
		String result = null;
		pool = NSAutoreleasePool.push(); 
		try {
			// A leading '~' is expanded before the path becomes a file URL.
			URL file_URL = NSPathUtilities.URLWithPath (NSPathUtilities.stringByExpandingTildeInPath (eyetvplistpath)); 
			NSData data = new NSData (file_URL);      
			int plistFormat[] = new int[]{NSPropertyListSerialization.PropertyListBinaryFormat_v1_0};
			String plistFormatStringArray[] = new String[1];
			Object propertyListRepresenation = NSPropertyListSerialization.propertyListFromData (data, NSPropertyListSerialization.PropertyListImmutable, plistFormat, plistFormatStringArray);
			if (propertyListRepresenation instanceof NSDictionary) {
				// The value is kept and returned after the autorelease pool is popped below.
				result = (String) (((NSDictionary) propertyListRepresenation)).objectForKey ("archive path");
			} else {
				System.out.println ("Error reading binary Preference file");
			}
		} catch (Exception e){
			System.out.println("Error!!");
			e.printStackTrace();
		}
		// The pop sits after the try block, so the pool is released on both the success and the
		// error paths.
		NSAutoreleasePool.pop(pool);
		return result;
	}
	public boolean isSyncDone(){
		return isSyncDone;
	}
	/**
	 * Returns the live cache list, not a snapshot; the next scan clears and refills this same
	 * object.
	 */
	public List getDVRs(){
		return cachedDVR;
	}
	/**
	 * Linear search in sorted order that returns the first DVR whose id equals the argument, or
	 * null if none matches.
	 */
	public DVR getDVR(String id){
		int size = cachedDVR.size();
		for(int i = 0; i < size; i++){
			DVR dvr = (DVR)cachedDVR.get(i);
			if(dvr.getId().equals(id)){
				return dvr;
			}
		}
		return null;
	}
	/**
	 * Percent-decodes s in the given charset. Unlike URLDecoder, '+' is kept as is and not turned
	 * into a space. A run of adjacent escapes is collected into one byte array and decoded
	 * together, so multi-byte characters stay intact; for example, "/My%20Show.mpg" becomes "/My
	 * Show.mpg".
	 */
	public static String decode(String s,String enc) throws UnsupportedEncodingException { 
	    boolean needToProcess = false;
	    int numChars = s.length();
	    StringBuffer sb = new StringBuffer();
	    if (enc.length() == 0) {
	        throw new UnsupportedEncodingException ("URLDecoder: empty string enc parameter");
	    }
	    int i = 0;
	    char c;
	    byte[] bytes = null;
	    while (i < numChars) {
	        c = s.charAt(i);
	        switch (c) {
	        case '%':
	            try {
	                // (numChars-i)/3 is an upper bound for the number
	                // of remaining bytes
	                if (bytes == null) bytes = new byte[(numChars-i)/3];
	                int pos = 0;
	                
	                // Consumes escapes while a full "%xx" still fits; i advances by three for each
	                // decoded byte.
	                while (i + 2 < numChars && c=='%') {
	                    bytes[pos++] = (byte) Integer.parseInt(s.substring(i+1,i+3), 16);
	                    i+= 3;
	                    if (i < numChars) {
	                    	c = s.charAt(i);
	                    }
	                }
	                // A trailing, incomplete byte encoding such as
	                // "%x" will cause an exception to be thrown
	                if (i < numChars && c=='%') {
	                    throw new IllegalArgumentException ("URLDecoder: Incomplete trailing escape  pattern");
	                }
	                // pos counts only the bytes of the current run, so the shared buffer can be
	                // reused by later runs.
	                sb.append(new String(bytes, 0, pos, enc));
	                needToProcess = true;
	            } catch (NumberFormatException e) {
	                throw new IllegalArgumentException ("URLDecoder: Illegal hex characters in escape  pattern - " + e.getMessage());
	            }
	            break;
	        default:
	            sb.append(c);
	            i++;
	            break;
	        }
	    }
	    // When no escape was seen, the original string is returned unchanged.
	    return (needToProcess ? sb.toString() : s);
	}	
}
