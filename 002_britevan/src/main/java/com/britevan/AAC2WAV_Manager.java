/*
 * Keeps one converter per canonical source file in a single shared manager and hands it out
 * through globGetAAC2WAVConverter. Each lookup touches the returned converter, then evicts
 * converters whose age exceeds 30 whole minutes and deletes their temp files. The temp directory
 * is a tmp folder inside the recording archive, whose location comes from the user's preference
 * plist or defaults to a folder under the home directory; it is computed once and cached. Leftover
 * temp files matching the prefix are deleted when the manager is built and again when it is
 * finalized.
 */
package com.britevan;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class AAC2WAV_Manager
{
	private static AAC2WAV_Manager             sAAC2WAV_Manager_Singleton = null;
	private static File                        sTempFilePath = null;
	/**
	 * Keys are canonical files where canonicalization succeeds, so different spellings of one path
	 * share a converter.
	 */
	private         Hashtable<File, AAC2WAV_Converter> mConverters;
	private         PrintStream                debugOutput;    // no debug output in production version

	// normally obtained through getAAC2WAV_Manager()
	public AAC2WAV_Manager()
	{
		mConverters = new Hashtable<File, AAC2WAV_Converter>();
		debugOutput = null; // no debug output in production version         

		// remove old temporary WAV files
		cleanupTempFiles();
	}

	/**
	 * Runs only when the garbage collector reclaims the manager; it clears the singleton reference
	 * only if it still points here.
	 */
	protected void finalize() throws Throwable
	{
		// remove old temporary WAV files
		cleanupTempFiles();
		if(sAAC2WAV_Manager_Singleton == this)
			sAAC2WAV_Manager_Singleton = null;
		super.finalize();
	}

	/**
	 * Created lazily on first use; later calls return the same instance.
	 */
	public static AAC2WAV_Manager getAAC2WAV_Manager()
	{
		if(sAAC2WAV_Manager_Singleton == null)
			sAAC2WAV_Manager_Singleton = new AAC2WAV_Manager();
		return sAAC2WAV_Manager_Singleton;
	}
	
	public static AAC2WAV_Converter globGetAAC2WAVConverter(String pFileName)
	{
	    return getAAC2WAV_Manager().getAAC2WAVConverter(pFileName);
	}

	private static String getDVRPath_local()
	{
		String                 userPlist  = System.getProperty("user.home") + "/Library/Preferences/com.britevan.eyetv.plist";
		String                 archPath   = System.getProperty("user.home") + "/Library/EyeTV Archive";
		final File             fDVRList   = new File(userPlist);

		if(fDVRList.exists())
		{
			String prefArchPath = "";
			try
			{
				// resolve external entities to empty input
				EntityResolver resolver = new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId)
					{
						// Empty input for any external entity, such as a DTD, means reading never
						// has to fetch it.
						ByteArrayInputStream bais = new ByteArrayInputStream("".getBytes());
						return new InputSource(bais);
					}
				};

				SAXReader reader = new SAXReader();
				reader.setEntityResolver(resolver);
				Document preferences = reader.read(fDVRList);

				for(Iterator it = preferences.selectNodes("//plist/dict").iterator(); it.hasNext(); )
				{
					Element mainNode = (Element)it.next();
					Map<String, Element> shows = new HashMap<String, Element>();
					// Plist dictionaries hold keys and values as alternating sibling elements, so
					// the element after the matching key is the value; if the key were last,
					// next() would throw and the catch would keep the default path.
					for(Iterator iter = mainNode.elementIterator(); iter.hasNext();)
					{
						Element theNode = (Element)iter.next();
						if(theNode.getTextTrim().equals("archive path"))
						{
							Element theValue = (Element)iter.next();
							prefArchPath = URLDecoder.decode(theValue.getTextTrim(), "UTF-8");
							break;
						}
					}
				}
				// cut off the URL prefix
				archPath = prefArchPath.substring(16);
			}
			catch (Exception xmlParseException)
			{
			}
		}
		// When no archive path key is found, prefArchPath stays empty, the substring call throws,
		// and the default path is returned.
		return archPath;
	}

	public static File getDVRPath()
	{
		if(sTempFilePath == null)
		{
			// Cached after the first call, so later changes to the preferences are not picked up.
			sTempFilePath = new File(getDVRPath_local() + "/tmp");
			if(!sTempFilePath.exists())
			{
				sTempFilePath.mkdirs();
			}
		}
		return sTempFilePath;
	}

	// remove all tempory files, that match the namming scheme
	private static void cleanupTempFiles()
	{
		try
		{
			File dvrPath = getDVRPath();
			if(dvrPath.exists())
			{
				// Only names starting with the converter's temp-file prefix match, so other files
				// stay; a null listing makes the loop throw, which the catch ignores.
				File[] AACFiles = dvrPath.listFiles(new FilenameFilter() {
					public boolean accept(File pDir, String pName)
					{
						return pName.startsWith("eyeTV_AAC");
					}
				});
				for(int i = 0; i < AACFiles.length; ++i)
				{
					// delete this temporary file
					AACFiles[i].delete();
				}
			}
		}
		catch(Exception wasWrong)
		{
		}
	}

	public static void sDebugOut(String pDebugText)
	{
		// Creates the manager if needed, which also runs the temp-file cleanup.
		getAAC2WAV_Manager().debugOut(pDebugText);
	}

	public AAC2WAV_Converter getAAC2WAVConverter(String pFileName)
	{
		File fOriginal = new File(pFileName);

        try
        {
            // If canonicalization fails, the path as given is used as the key.
            fOriginal = fOriginal.getCanonicalFile();
        }
        catch (Throwable thr)
        {
        }
        
		Object conv = mConverters.get(fOriginal);
		// A missing entry creates a converter, which starts converting at once.
		if(conv == null || !(AAC2WAV_Converter.class.isInstance(conv)))
		{
			conv = new AAC2WAV_Converter(fOriginal);
			mConverters.put(fOriginal, (AAC2WAV_Converter)conv);
		}
		((AAC2WAV_Converter)conv).touch();
		
		// Runs after touch, so the converter just returned has age 0 and this call never evicts
		// it.
		checkOld();
		return (AAC2WAV_Converter)conv;
	}

	public void cleanUp()
	{
		AAC2WAV_Converter conv = null;

		// Removing through the iterator keeps the iteration valid while each converter's thread is
		// stopped and its file deleted.
		Iterator it = mConverters.keySet().iterator();
		while(it.hasNext())
		{
			conv = mConverters.get(it.next());
			it.remove();
			conv.deleteTransportStream();
		}
	}

	public void checkOld()
	{
		AAC2WAV_Converter conv = null;
		
		Iterator it = mConverters.keySet().iterator();
		while(it.hasNext())
		{
			conv = mConverters.get(it.next());
			// Ages are whole minutes, so a converter untouched for 30 min 59 s stays and one
			// untouched for 31 minutes is removed.
			if(conv.getAgeInMinutes() > 30)
			{
				it.remove();
				conv.deleteTransportStream();
			}
		}
	}

	public void debugOut(String pDebugText)
	{
		// Prints only when a debug stream is set; the constructor leaves it null.
		if(debugOutput != null)
		{
			debugOutput.println(pDebugText);
			debugOutput.flush();
		}
	}
}
