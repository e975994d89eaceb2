/*
 * Runs the Mac variant of the server in this JVM on an iTunes and an iPhoto library written as
 * plists under the temporary home, with a DAAP share running in a child JVM, and checks the pages
 * built from them. start writes both libraries, launches the share and sets os.name before the
 * server starts, and all tests share that one server. The static helpers build the plist
 * fragments, and music polls until the library has been read.
 */
package cyranex.myihome.server.mac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cyranex.music.mac.MusicServerMac;
import cyranex.myihome.server.ServerFixture;
import cyranex.myihome.server.TomcatServer;

/**
 * The Mac variant started as main does, on an iTunes library and an iPhoto library made here, with
 * a DAAP share announced by the stand-in of stubs/daap-share on 127.0.0.1.
 */
public class TomcatServerMacTest {
	/**
	 * Shared by all tests; made and started once in start and stopped in stop.
	 */
	static ServerFixture server;

	static Process share;

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerFixture();
		File music = new File(server.home, "Music/iTunes/iTunes Music");
		music.mkdirs();
		new File(music, "a.mp3").createNewFile();
		new File(music, "b.mp3").createNewFile();
		String folder = "file://localhost" + music.getPath().replace(" ", "%20") + "/";
		// Two tracks, the master playlist Library holding both, and Evening (P2) holding only So
		// What, which the playlist test relies on.
		write(new File(server.home, "Music/iTunes/iTunes Music Library.xml"), "<dict><key>Music Folder</key><string>"
				+ folder + "</string><key>Tracks</key><dict>"
				+ track(101, "Blue Train", "John Coltrane", folder + "a.mp3")
				+ track(102, "So What", "Miles Davis", folder + "b.mp3")
				+ "</dict><key>Playlists</key><array>"
				+ playlist("Library", "P1", "<key>Master</key><true/>", new int[] { 101, 102 })
				+ playlist("Evening", "P2", "", new int[] { 102 }) + "</array></dict>");

		File photos = new File(server.home, "Pictures/iPhoto Library");
		new File(photos, "Roll").mkdirs();
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", new File(photos, "Roll/beach.jpg"));
		ImageIO.write(new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB), "jpg", new File(photos, "Roll/roses.jpg"));
		// broken.jpg receives the plist wrapper around an empty dict, so it holds text and no
		// image data.
		write(new File(photos, "Roll/broken.jpg"), "");
		// Album 900 is the master with images 1 and 2; album 7 (Holiday) holds only Beach, and
		// album 8 (Damaged) holds only the broken file.
		write(new File(photos, "AlbumData.xml"), "<dict><key>List of Albums</key><array>"
				+ "<dict><key>AlbumId</key><integer>900</integer><key>AlbumName</key><string>Photo Library</string>"
				+ "<key>Master</key><true/><key>KeyList</key><array><string>1</string><string>2</string></array></dict>"
				+ "<dict><key>AlbumId</key><integer>7</integer><key>AlbumName</key><string>Holiday</string>"
				+ "<key>Album Type</key><string>Regular</string><key>KeyList</key><array><string>1</string></array></dict>"
				+ "<dict><key>AlbumId</key><integer>8</integer><key>AlbumName</key><string>Damaged</string>"
				+ "<key>Album Type</key><string>Regular</string><key>KeyList</key><array><string>3</string></array></dict>"
				+ "</array><key>Master Image List</key><dict>" + image(1, "Beach", photos + "/Roll/beach.jpg")
				+ image(2, "Roses", photos + "/Roll/roses.jpg") + image(3, "Broken", photos + "/Roll/broken.jpg")
				+ "</dict></dict>");

		String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// The java launcher runs the single source file directly, with output and errors merged.
		share = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath,
				"stubs/daap-share/DaapShare.java", "127.0.0.1", "Shared Music").redirectErrorStream(true).start();
		// Set before start so that the server started in this JVM sees Mac OS X.
		System.setProperty("os.name", "Mac OS X");
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		share.destroy();
		server.stop();
	}

	/**
	 * One Tracks entry keyed by id, its album equal to its name; the values go in unescaped, so
	 * they must hold no XML markup.
	 */
	static String track(int id, String name, String artist, String location) {
		return "<key>" + id + "</key><dict><key>Track ID</key><integer>" + id + "</integer><key>Name</key><string>" + name
				+ "</string><key>Artist</key><string>" + artist + "</string><key>Album</key><string>" + name
				+ "</string><key>Genre</key><string>Jazz</string><key>Total Time</key><integer>200</integer>"
				+ "<key>Location</key><string>" + location + "</string></dict>";
	}

	/**
	 * master is inserted as raw plist after the name and is empty for ordinary lists; an empty
	 * tracks array gives an empty item array.
	 */
	static String playlist(String name, String id, String master, int[] tracks) {
		String items = "";
		for (int i = 0; i < tracks.length; i++)
			items += "<dict><key>Track ID</key><integer>" + tracks[i] + "</integer></dict>";
		return "<dict><key>Name</key><string>" + name + "</string>" + master + "<key>Playlist Persistent ID</key><string>"
				+ id + "</string><key>Playlist Items</key><array>" + items + "</array></dict>";
	}

	static String image(int id, String caption, String path) {
		return "<key>" + id + "</key><dict><key>MediaType</key><string>Image</string><key>Caption</key><string>" + caption
				+ "</string><key>ImagePath</key><string>" + path + "</string><key>ThumbPath</key><string>" + path
				+ "</string></dict>";
	}

	static void write(File file, String dict) throws IOException {
		file.getParentFile().mkdirs();
		Writer out = new FileWriter(file);
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" "
				+ "\"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n<plist version=\"1.0\">" + dict + "</plist>\n");
		out.close();
	}

	/** The music page of list, once the iTunes library is read. */
	static String music(String list) throws Exception {
		// Up to 100 tries 100 ms apart, about ten seconds; a page holding <message> counts as not
		// read yet.
		for (int i = 0; i < 100; i++) {
			String page = new String(server.fetch("/perform?application=music&action=sync&list=" + list), "UTF-8");
			if (page.indexOf("<message>") < 0)
				return page;
			Thread.sleep(100);
		}
		throw new IllegalStateException("the iTunes library was not read");
	}

	@Test
	public void listsTheTracksAndPlaylistsOfTheiTunesLibrary() throws Exception {
		String main = music("main");
		assertTrue(main, main.indexOf("Library") > 0 && main.indexOf("Evening") > 0);
		String evening = music("P2");
		assertTrue(evening, evening.indexOf("So What") > 0);
		assertFalse(evening, evening.indexOf("Blue Train") > 0);
		String artists = music("artist");
		assertTrue(artists, artists.indexOf("John Coltrane") > 0 && artists.indexOf("Miles Davis") > 0);
	}

	@Test
	public void listsTheAlbumsAndPhotosOfTheiPhotoLibraryWithThumbnails() throws Exception {
		String albums = new String(server.fetch("/perform?application=photo&action=showpage"), "UTF-8");
		assertTrue(albums, albums.indexOf("Photo Library") > 0 && albums.indexOf("Holiday") > 0);
		String holiday = new String(server.fetch("/perform?application=photo&action=showpage&list=7"), "UTF-8");
		assertTrue(holiday, holiday.indexOf("Beach") > 0);
		assertFalse(holiday, holiday.indexOf("Roses") > 0);
		// the thumbnail that ConverterMac made of the 320x240 photo, within the 63x42 of web.xml
		BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(server.fetch("/photo/thumb/1.jpg")));
		// Fitted into 63x42, the 4:3 photo is bound by its height: 240 scaled to 42 takes 320 to
		// 56, so the height is 42 and the width stays under 63.
		assertEquals(42, thumb.getHeight());
		assertTrue(thumb.getWidth() <= 63);
	}

	@Test
	public void theMusicServerMacMainPrintsTheCountsOfTheLibraryInItsWorkingFolder() throws Exception {
		File folder = new File(server.home, "main");
		// Writes a two-track library with one playlist into the folder that serves as the child's
		// working directory and user.home, under the file name as given.
		write(new File(folder, "C:\\ihome-tc41\\iTunes Music Library.xml"), "<dict><key>Tracks</key><dict>"
				+ track(1, "Nunchucks", "Jay+Chou", "file://localhost/a.mp3") + track(2, "So What", "Miles Davis", "file://localhost/b.mp3")
				+ "</dict><key>Playlists</key><array>" + playlist("Evening", "P1", "", new int[] { 1, 2 }) + "</array></dict>");
		String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// Error output is discarded, so only standard output is compared, and it must be exactly
		// the two lines below.
		Process main = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath, "-Dos.name=Mac OS X",
				"-Duser.home=" + folder, MusicServerMac.class.getName()).directory(folder).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals("1\nsize=1\n", new String(main.getInputStream().readAllBytes(), "UTF-8"));
	}

	@Test
	public void listsTheDaapShareFoundByBonjour() throws Exception {
		String main = "";
		// Polls for about ten more seconds until the main music page names the share; each music
		// call may wait for the library itself.
		for (int i = 0; i < 100 && main.indexOf("Shared Music") < 0; i++) {
			Thread.sleep(100);
			main = music("main");
		}
		assertTrue(main, main.indexOf("Shared Music") > 0);
	}

	@Test
	public void announcesTheServerByBonjour() throws Exception {
		JmDNS jmdns = JmDNS.create(InetAddress.getByName("127.0.0.1"));
		try {
			ServiceInfo found = null;
			// Up to ten lookups of one second each for the instance myiHome; if none answers,
			// found stays null and getPort fails the test.
			for (int i = 0; i < 10 && found == null; i++)
				found = jmdns.getServiceInfo("_http._tcp.local.", "myiHome", 1000);
			assertEquals(server.port, found.getPort());
		} finally {
			jmdns.close();
		}
	}

	@Test
	public void aSecondStartOnThePortSeesTheFirstAndEnds() throws Exception {
		// A second server with the same preferences and port; startProcess returns at once because
		// the first server already answers there.
		Process second = server.startProcess(TomcatServer.class);
		// The second JVM must end by itself within 60 s with status 0, and the first must keep
		// serving.
		assertTrue(second.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, second.exitValue());
		assertEquals(200, server.status("/perform?application=photo&action=showpage"));
	}

	/** An iTunes video playlist still lists its videos after Tomcat restarts, which sets the video server up again. */
	@Test
	public void iTunesVideosStayListedAfterARestart() throws Exception {
		File library = new File(server.home, "Music/iTunes/iTunes Music Library.xml");
		// Track 103 gains the Has Video flag; its entry holds a single </dict>, so the key goes
		// inside it.
		String video = track(103, "Sea Film", "Crew", "file://localhost/Users/demo/Movies/sea.m4v")
				.replace("</dict>", "<key>Has Video</key><true/></dict>");
		// Puts the track at the end of Tracks and the playlist Films (P3) at the head of
		// Playlists, by replacing the text between them.
		String xml = new String(java.nio.file.Files.readAllBytes(library.toPath()), "UTF-8").replace("</dict><key>Playlists</key><array>",
				video + "</dict><key>Playlists</key><array>" + playlist("Films", "P3", "", new int[] { 103 }));
		java.nio.file.Files.write(library.toPath(), xml.getBytes("UTF-8"));
		String films = "/perform?application=video&action=showpage&list=P3";
		assertTrue(new String(server.fetch(films), "UTF-8").indexOf("Sea Film") > 0);
		TomcatServer.getInstance().restartTomcat();
		String page = new String(server.fetch(films), "UTF-8");
		assertTrue(page, page.indexOf("Sea Film") > 0);
	}

	/** The slideshow of an album that is no longer in the iPhoto library answers with no photos. */
	@Test
	public void slideshowOfAGoneAlbum() throws Exception {
		// No album has id 99, so the slideshow page must contain no playphoto entry.
		String slides = new String(server.fetch("/perform?application=&action=goslide&list=99"), "UTF-8");
		assertFalse(slides, slides.indexOf("playphoto") >= 0);
	}

	/** The brightened thumbnail of a photo is written once: a single JPEG image. */
	@Test
	public void theThumbnailHoldsOneImage() throws Exception {
		server.fetch("/perform?application=photo&action=showpage&list=7");
		javax.imageio.stream.ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(server.fetch("/photo/thumb/1.jpg")));
		javax.imageio.ImageReader reader = (javax.imageio.ImageReader) ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		// getNumImages(true) reads through the whole stream, so a second image appended after the
		// first would be counted too.
		assertEquals(1, reader.getNumImages(true));
	}

	/** A photo that does not open leaves no copy of itself behind, however often its album is shown. */
	@Test
	public void aBrokenPhotoLeavesNoCopy() throws Exception {
		// Album 8 holds only the broken file; it is shown twice so that a copy left by either
		// showing would be found.
		server.fetch("/perform?application=photo&action=showpage&list=8");
		server.fetch("/perform?application=photo&action=showpage&list=8");
		// Walks the whole temporary home, library included; any file such as thumb3.jpg or
		// photo12.jpg fails the test.
		java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(server.home.toPath());
		assertEquals("[]", files.filter(p -> p.getFileName().toString().matches("(thumb|photo)\\d+\\.jpg"))
				.collect(java.util.stream.Collectors.toList()).toString());
		files.close();
	}
}
