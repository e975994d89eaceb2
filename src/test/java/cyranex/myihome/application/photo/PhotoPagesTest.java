package cyranex.myihome.application.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cyranex.music.TestMp3;
import cyranex.myihome.hsql.HSQLDB;
import cyranex.myihome.server.ServerFixture;

/**
 * The photo pages through the running server, on a photo folder with the albums Trip (a JPEG and a
 * PNG) and Home (a JPEG), an empty folder, and a music folder Tunes set as the background music.
 */
public class PhotoPagesTest {

	private static ServerFixture server;

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerFixture();
		image(new File(server.photo, "Trip/beach.jpg"), "jpg", 1600, 1200);
		image(new File(server.photo, "Trip/alps.png"), "png", 500, 900);
		image(new File(server.photo, "Home/garden.jpg"), "jpg", 40, 30);
		new File(server.photo, "Empty").mkdirs();
		new File(server.music, "Tunes").mkdirs();
		TestMp3.write(new File(server.music, "Tunes/song.mp3"), null, null);
		server.setPreference("BackgroundMusic", "music/Tunes");
		// the database that keeps the photo ids, as the instance on port 8000 starts it
		System.setProperty("myihome.hsqldb.port", String.valueOf(server.dbPort));
		HSQLDB.start(server.library().getPath());
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static void image(File f, String format, int width, int height) throws Exception {
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, f);
	}

	private static String get(String path) throws Exception {
		return new String(server.fetch(path), "ISO-8859-1");
	}

	private static List links(String page, String prefix) {
		List links = new ArrayList();
		Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
		while (m.find())
			links.add(m.group(1));
		return links;
	}

	/** The photo application opens with the albums of the photo folder, each with its cover. */
	@Test
	public void albums() throws Exception {
		String page = get("/application/photo/");
		List albums = links(page, "/perform?application=photo&action=showpage&list=");
		assertTrue(albums.toString(), albums.contains("/perform?application=photo&action=showpage&list=photo%2FTrip"));
		assertTrue(albums.toString(), albums.contains("/perform?application=photo&action=showpage&list=photo%2FHome"));
		assertTrue(page.contains("<br>Trip</a>"));
		assertTrue(page.contains("/photo/thumb/"));
		assertFalse(page.contains("<frame>"));
		assertFalse(page.contains("[thumb]"));
	}

	/**
	 * An album lists its photos, each linked to playphoto, which answers with a JPEG within the
	 * TV's size (720x480), keeping its shape, and makes the photo's thumbnail; a PNG comes out as
	 * a JPEG too.
	 */
	@Test
	public void albumAndPlayPhoto() throws Exception {
		String page = get("/perform?application=photo&action=showpage&list=photo%2FTrip");
		Matcher m = Pattern.compile("href=\"(/action/playphoto\\.jsp\\?file=[^\"]+)\"><img src=\"[^\"]*/photo/thumb/([^\"]+)\"><br>(\\w+)</a>").matcher(page);
		List titles = new ArrayList();
		while (m.find()) {
			titles.add(m.group(3));
			File thumb = new File(server.library(), "thumb/" + m.group(2));
			thumb.delete();
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(server.fetch(m.group(1))));
			assertTrue(img.getWidth() + "x" + img.getHeight(), img.getWidth() <= 720 && img.getHeight() <= 480);
			assertTrue(img.getWidth() + "x" + img.getHeight(), img.getWidth() == 720 || img.getHeight() == 480);
			// alps (500x900) stands upright, beach (1600x1200) lies
			assertEquals(m.group(3), m.group(3).equals("alps"), img.getWidth() < img.getHeight());
			assertTrue(thumb.isFile());
		}
		assertEquals("[alps, beach]", titles.toString());
	}

	/** An unknown photo is not found. */
	@Test
	public void missingPhoto() throws Exception {
		assertEquals(404, server.status("/action/playphoto.jsp?file=99999.jpg"));
	}

	/** A folder without photos shows the message page. */
	@Test
	public void emptyAlbum() throws Exception {
		assertTrue(get("/perform?application=photo&action=showpage&list=photo%2FEmpty").contains("<p>No photos</p>"));
	}

	/**
	 * The album's slideshow link carries the background music: the playlist action, which answers
	 * with the tracks of the music folder set in the preferences.
	 */
	@Test
	public void backgroundMusic() throws Exception {
		String page = get("/perform?application=photo&action=showpage&list=photo%2FHome");
		String music = "/perform?application=photo&action=playlist&list=photo%2FHome";
		assertTrue(page, page.contains("pod=\"1,1," + music + "\""));
		String playlist = get(music);
		assertTrue(playlist, playlist.trim().matches("song\\|0\\|0\\|http://[^|]*/action/playmusic\\.jsp\\?id=\\w+&ext=\\.mp3\\|"));
	}

	/**
	 * The album's slideshow link: goslide answers with a player line per photo, each photo from
	 * playphoto; slideshow.jsp shows those lines as a browser slideshow.
	 */
	@Test
	public void slideshow() throws Exception {
		String page = get("/perform?application=photo&action=showpage&list=photo%2FTrip");
		String slides = "/perform?application=&action=goslide&list=photo%2FTrip";
		assertTrue(page.contains("<a href=\"" + slides + "\""));
		String lines = get(slides).trim();
		assertTrue(lines, lines.matches("(playphoto\\.jsp\\?file=(\\d+\\.jpg)\\|5\\|8\\|http://[^|]*/action/playphoto\\.jsp\\?file=\\2\\|){2}"));
		String show = get("/action/slideshow.jsp?url=" + URLEncoder.encode(slides, "UTF-8"));
		assertEquals(show, 2, show.split("s.src = \r\n\"http://[^\"]*/action/playphoto.jsp\\?file=").length - 1);
	}

	/** An album asked for by the hi-def player gives its photos within that player's size (1280x720). */
	@Test
	public void hiDefPlayerAlbum() throws Exception {
		java.net.URLConnection c = new java.net.URL("http://127.0.0.1:" + server.port
				+ "/perform?application=photo&action=showpage&list=photo%2FTrip").openConnection();
		c.setRequestProperty("User-Agent", "s3");
		String page = new String(c.getInputStream().readAllBytes(), "ISO-8859-1");
		Matcher m = Pattern.compile("href=\"(/action/playphoto\\.jsp\\?file=[^\"]+)\"><img[^>]*><br>beach</a>").matcher(page);
		assertTrue(page, m.find());
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(server.fetch(m.group(1))));
		assertTrue(img.getWidth() + "x" + img.getHeight(), img.getWidth() <= 1280 && img.getHeight() <= 720);
		assertTrue(img.getWidth() + "x" + img.getHeight(), img.getWidth() == 1280 || img.getHeight() == 720);
	}

	/** An album's cover is no longer its first photo once that photo was deleted and the album shown. */
	@Test
	public void coverAfterFirstPhotoDeleted() throws Exception {
		File folder = new File(server.photo, "Cover");
		image(new File(folder, "one.jpg"), "jpg", 40, 30);
		image(new File(folder, "two.jpg"), "jpg", 40, 30);
		new File(folder, "one.jpg").setLastModified(1000000000000L);
		new File(folder, "two.jpg").setLastModified(1100000000000L);
		folder.setLastModified(1200000000000L);
		Pattern cover = Pattern.compile("list=photo%2FCover\"><img src=\"[^\"]*/photo/thumb/\\d+?(1[01]00000000000)\\.jpg\"");
		Matcher m = cover.matcher(get("/application/photo/"));
		assertTrue(m.find());
		String first = m.group(1);
		new File(folder, first.equals("1000000000000") ? "one.jpg" : "two.jpg").delete();
		get("/perform?application=photo&action=showpage&list=photo%2FCover");
		m = cover.matcher(get("/application/photo/"));
		assertTrue(m.find());
		assertFalse(first, first.equals(m.group(1)));
	}

	/**
	 * A .jpg that holds no JPEG (here a PNG) is played through the converter's fallback, which
	 * leaves no file handle open on it.
	 */
	@Test
	public void photoNamedJpgThatIsNoJpeg() throws Exception {
		File fake = new File(server.photo, "Odd/fake.jpg");
		image(fake, "png", 40, 30);
		String page = get("/perform?application=photo&action=showpage&list=photo%2FOdd");
		Matcher m = Pattern.compile("href=\"(/action/playphoto\\.jsp\\?file=[^\"]+)\"").matcher(page);
		assertTrue(page, m.find());
		assertTrue(ImageIO.read(new ByteArrayInputStream(server.fetch(m.group(1)))) != null);
		// the files this JVM holds open
		File[] open = new File("/proc/self/fd").listFiles();
		for (int i = 0; i < open.length; i++)
			assertFalse(fake.getCanonicalPath().equals(open[i].getCanonicalPath()));
	}

	/**
	 * The Pictures entry of an album with subfolders (its loose photos), opened by its link before
	 * the album is shown, has the title Pictures as in the album's list.
	 */
	@Test
	public void picturesOfAnAlbumOpenedByItsLink() throws Exception {
		new File(server.photo, "Loose/Sub").mkdirs();
		image(new File(server.photo, "Loose/loose.jpg"), "jpg", 40, 30);
		String page = get("/perform?application=photo&action=showpage&list=" + URLEncoder.encode("_tmp_photo/Loose", "UTF-8"));
		assertTrue(page, page.indexOf("\">Pictures</a></p>") > 0);
	}
}
