/*
 * Starts the server with a home folder that holds a recordings archive and a binary preference
 * file pointing at it. The operating system properties are set before the server starts. The tests
 * fetch the DVR channel page and the recording files over HTTP. Later tests rewrite the archive
 * XML while the server runs, each starting again from the two recordings made in setup, so the
 * page must follow the file at each request.
 */
package cyranex.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSDictionary;

import cyranex.myihome.server.ServerFixture;

/**
 * The DVR channel of the Mac variant on an EyeTV archive made here: the archive path in EyeTV's
 * binary preferences (read through the Cocoa stand-in, as on Mac OS X 10.4) and two recordings in
 * "EyeTV Archive.xml".
 */
public class DVRServerTest {
	static ServerFixture server;

	static File archive;

	static String recordings;

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerFixture();
		archive = new File(server.home, "Recordings/EyeTV Archive");
		// The preference holds a file URL with a trailing slash, and the space in the folder name
		// becomes %20.
		String url = "file://localhost" + archive.getPath().replace(" ", "%20") + "/";
		NSDictionary preferences = new NSDictionary();
		preferences.put("archive path", url);
		File plist = new File(server.home, "Library/Preferences/com.britevan.eyetv.plist");
		// The home folder is new, so the preference folders must be made before writing.
		plist.getParentFile().mkdirs();
		BinaryPropertyListWriter.write(plist, preferences);

		// recording creates the archive folder as a parent of each recording folder, so it must
		// run before write opens the XML file there.
		recordings = recording(archive, "1001", "Zoo Report", "5430.5", "2006-05-01T20:30:00Z")
				+ recording(archive, "1002", "Alpha News", "1800", "2006-05-02T07:00:00Z");
		write(recordings);
		System.setProperty("os.name", "Mac OS X");
		System.setProperty("os.version", "10.4.11");
		server.start();
	}

	static void write(String recordings) throws IOException {
		Writer out = new FileWriter(new File(archive, "EyeTV Archive.xml"));
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict><key>Recordings</key><dict>"
				+ recordings + "</dict></dict></plist>\n");
		out.close();
	}

	/**
	 * Creates <title>.eyetv/<id>.mpg containing "mpeg of <title>" and returns the matching dict
	 * entry. The titles sit in CDATA, so "&" and "<" stay raw in the XML, and the absolute
	 * Location has its spaces as %20.
	 */
	static String recording(File archive, String id, String title, String duration, String date) throws IOException {
		File folder = new File(archive, title + ".eyetv");
		folder.mkdirs();
		new FileWriter(new File(folder, id + ".mpg")).append("mpeg of " + title).close();
		String relative = title + ".eyetv/" + id + ".eyetvr";
		return "<key>" + id + "</key><dict><key>Display Title</key><string><![CDATA[" + title + "]]></string>"
				+ "<key>Description</key><string>news</string><key>Duration</key><real>" + duration + "</real>"
				+ "<key>Relative Path</key><string><![CDATA[" + relative + "]]></string><key>Location</key><string><![CDATA[file://localhost"
				+ (archive.getPath() + "/" + relative).replace(" ", "%20") + "]]></string>"
				+ "<key>Currently Recording</key><false/><key>Date Recorded</key><date>" + date + "</date></dict>";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void theChannelListsTheRecordingsByTitleAndPlaysThemFromTheArchive() throws Exception {
		String page = new String(server.fetch("/application/dvr/"), "UTF-8");
		int alpha = page.indexOf("Alpha News");
		int zoo = page.indexOf("Zoo Report");
		// Alpha News (1002) comes before Zoo Report (1001), so the list is ordered by title, not
		// by id or file order.
		assertTrue(page, alpha > 0 && zoo > alpha);
		// 5430.5 seconds is 90 minutes and 30.5 seconds, shown as "1 hour 30 minutes" with the
		// seconds dropped.
		assertTrue(page, page.indexOf("1 hour 30 minutes") > zoo);
		// The link uses the relative path with its space encoded, and fetching it returns the
		// file's bytes.
		assertTrue(page, page.indexOf("href=\"/dvr/Zoo%20Report.eyetv/1001.mpg\"") > 0);
		assertEquals("mpeg of Zoo Report", new String(server.fetch("/dvr/Zoo%20Report.eyetv/1001.mpg"), "UTF-8"));
	}

	@Test
	public void theChannelShowsARecordingAddedWhileTheServerRunsWithItsTitleEscaped() throws Exception {
		write(recordings + recording(archive, "1003", "Tom & Jerry <Live>", "600", "2006-05-03T18:00:00Z"));
		String page = new String(server.fetch("/application/dvr/"), "UTF-8");
		// The raw "&", "<" and ">" of the title must reach the page as entities.
		assertTrue(page, page.indexOf("<font class=\"text\">Tom &amp; Jerry &lt;Live&gt; ") > 0);
	}

	@Test
	public void aRecordingWithoutDisplayTitleIsListedWithoutNull() throws Exception {
		// Removes the Display Title key; the recording must still be linked, and no "null" may
		// appear as its text.
		write(recordings + recording(archive, "1004", "Untitled", "600", "2006-05-04T18:00:00Z")
				.replace("<key>Display Title</key><string><![CDATA[Untitled]]></string>", ""));
		String page = new String(server.fetch("/application/dvr/"), "UTF-8");
		assertTrue(page, page.indexOf("href=\"/dvr/Untitled.eyetv/1004.mpg\"") > 0);
		assertTrue(page, page.indexOf("<font class=\"text\">null") < 0);
	}
}
