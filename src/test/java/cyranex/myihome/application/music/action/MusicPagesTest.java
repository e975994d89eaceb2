package cyranex.myihome.application.music.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v24Tag;

import cyranex.music.MusicServer;
import cyranex.music.TestMp3;
import cyranex.myihome.server.ServerFixture;

/**
 * The music application through the running server, on a music folder with two tagged mp3 files
 * in a folder, a playlist of them, an AAC track and a radio station (and a photo album for the
 * slideshow), without cookies: browse
 * by folder, genre, artist and album, search, go to number, the player's playlists and slideshow,
 * the sound of a track.
 */
public class MusicPagesTest {
	private static final String MUSIC = "/perform?application=music&action=";

	private static ServerFixture server;

	private static File a;

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerFixture();
		server.setPreference("ScanSong", "true");
		File folder = new File(server.music, "Best of");
		folder.mkdirs();
		ID3v24Tag v2 = new ID3v24Tag();
		v2.setArtist("Band");
		v2.setAlbum("First");
		v2.setGenre(17);
		a = TestMp3.write(new File(folder, "a.MP3"), null, v2);
		ID3v1Tag v1 = new ID3v1Tag();
		v1.setArtist("Bj\u00f6rk");
		v1.setAlbum("D\u00e9but");
		v1.setGenre(8);
		TestMp3.write(new File(folder, "b.mp3"), v1, null);
		FileWriter m3u = new FileWriter(new File(folder, "mix.m3u"));
		m3u.write("b.mp3\na.MP3\n");
		m3u.close();
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=1",
				"-c:a", "aac", new File(server.music, "tone.m4a").getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		Files.write(new File(server.music, "station.pls").toPath(), "[playlist]\nFile1=http://127.0.0.1:1/\n".getBytes());
		new File(server.photo, "Trip").mkdirs();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", new File(server.photo, "Trip/beach.jpg"));
		server.start();
		for (int i = 0; i < 100 && get(MUSIC + "sync").contains("being scanned"); i++)
			Thread.sleep(100);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String get(String path) throws Exception {
		return new String(server.fetch(path), "ISO-8859-1");
	}

	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	/** The id of the track shown as title on the page. */
	private static String id(String page, String title) {
		Matcher m = Pattern.compile("[?&]id=(\\w+)&counter=\\d+[^\"]*\"[^>]*><font class=\"text\">" + title + "<").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	/**
	 * The music application opens the music folder: its folder, its track and its station (whose
	 * link gives the .pls); the folder lists its playlist and tracks.
	 */
	@Test
	public void browseByFolder() throws Exception {
		String main = get("/application/music/");
		id(main, "tone");
		assertTrue(get(server.link(main, "station")).startsWith("[playlist]"));
		String folder = get(server.link(main, "Best of"));
		id(folder, "a");
		id(folder, "b");
		String mix = get(server.link(folder, "mix"));
		assertTrue(mix.indexOf(">b<") < mix.indexOf(">a<"));
	}

	/** Genres, artists and albums from the ID3 tags (Latin-1 names kept), each leading to its tracks. */
	@Test
	public void browseByGenreArtistAndAlbum() throws Exception {
		String artists = get(MUSIC + "sync&list=artist");
		assertTrue(artists.contains(">Bj\u00f6rk<"));
		assertTrue(artists.contains("list=artist&id=Band&type=album"));
		String band = get(MUSIC + "browse&list=artist&id=Band&type=album");
		assertTrue(band.contains("<font class=\"bold\">First</font>"));
		id(band, "a");
		assertFalse(band.contains(">b<"));
		String album = get(MUSIC + "browse&list=album&id=First&type=music");
		id(album, "a");
		assertFalse(album.contains(">b<"));

		String genres = get(MUSIC + "sync&list=genre");
		assertTrue(genres.contains("list=genre&id=17&type=artist"));
		String rock = get(MUSIC + "browse&list=genre&id=17&type=artist");
		id(rock, "a");
		assertTrue(get(server.link(rock, "Band")).contains("<font class=\"bold\">First</font>"));
	}

	/** A title search lists the tracks found, an artist search the artists; no key gives the message page. */
	@Test
	public void search() throws Exception {
		String found = get(MUSIC + "search&txtkey=B");
		id(found, "b");
		assertFalse(found.contains(">a<"));
		assertTrue(get(MUSIC + "search&searchid=artist&txtkey=bj").contains("list=artist&id=Bj"));
		assertTrue(get(MUSIC + "search&searchid=genre&txtkey=ja").contains("list=genre&id=8&type=artist"));
		assertTrue(get(MUSIC + "search&txtkey=").contains("<p>Enter a search key</p>"));
	}

	/** Go to number shows the entry's page, marking it; a number outside the folder shows the form. */
	@Test
	public void gotoNumber() throws Exception {
		String result = get(MUSIC + "gotoresult&list=" + encode("music/Best%20of") + "&pgsize=2&key=3");
		assertTrue(result.contains("tvid=\"3\""));
		assertFalse(result.contains("tvid=\"2\""));
		assertTrue(result.matches("(?s).*tvid=\"3\"[^>]*name=start.*"));
		assertTrue(get(MUSIC + "gotoresult&list=main&pgsize=2&key=9").contains("Go to number (1-3)"));
	}

	/**
	 * A track's link (carrying the session) plays the list shown from the track on; goslide shows
	 * the theme's slides, or the photos of the background album.
	 */
	@Test
	public void playlists() throws Exception {
		String folder = get(MUSIC + "sync&list=" + encode("music/Best%20of"));
		String play = get(server.link(folder, "b")).trim();
		String url = "http://127.0.0.1:" + server.port + "/action/playmusic.jsp?id=";
		assertEquals("b|0|0|" + url + id(folder, "b") + "&ext=.mp3|a|0|0|" + url + id(folder, "a") + "&ext=.MP3|", play);
		String slides = get(MUSIC + "goslide&list=main").trim();
		assertEquals(8, slides.split("\\|").length / 4);
		assertTrue(slides.startsWith("slide1.jpg|5|1|http://127.0.0.1:" + server.port + "/theme/default/slide/slide1.jpg|"));
		MusicServer.setBackgroundPhoto("photo/Trip");
		slides = get(MUSIC + "goslide&list=main").trim();
		assertTrue(slides.matches("playphoto.jsp\\?file=(\\w+).jpg\\|5\\|1\\|http://127.0.0.1:" + server.port
				+ "/action/playphoto.jsp\\?file=\\1.jpg\\|"));
	}

	/** playmusic.jsp sends an mp3 with its type; an AAC track as WAV. */
	@Test
	public void playMusic() throws Exception {
		String folder = get(MUSIC + "sync&list=" + encode("music/Best%20of"));
		String path = "/action/playmusic.jsp?id=" + id(folder, "a") + "&ext=.mp3";
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port + path).openConnection();
		assertEquals("audio/mpeg", c.getContentType());
		assertArrayEquals(Files.readAllBytes(a.toPath()), c.getInputStream().readAllBytes());

		String main = get(MUSIC + "sync");
		c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port + "/action/playmusic.jsp?id=" + id(main, "tone") + "&ext=.m4a").openConnection();
		assertEquals("audio/x-wav", c.getContentType().split(";")[0]);
		assertEquals(404, server.status("/action/playmusic.jsp?id=none&ext=.mp3"));
	}

	/**
	 * An artist search in a folder leaves out the artists of a sibling folder whose name begins
	 * with the folder's name (Best and Best of), on a server of its own.
	 */
	@Test
	public void searchInAFolderLeavesOutItsSibling() throws Exception {
		ServerFixture other = new ServerFixture();
		other.setPreference("ScanSong", "true");
		new File(other.music, "Best").mkdirs();
		new File(other.music, "Best of").mkdirs();
		ID3v24Tag tag = new ID3v24Tag();
		tag.setArtist("Band");
		TestMp3.write(new File(other.music, "Best/c.mp3"), null, tag);
		tag = new ID3v24Tag();
		tag.setArtist("Bandit");
		TestMp3.write(new File(other.music, "Best of/d.mp3"), null, tag);
		Process process = other.startProcess(cyranex.myihome.server.TomcatServer.class);
		try {
			for (int i = 0; i < 100 && new String(other.fetch(MUSIC + "sync"), "ISO-8859-1").contains("being scanned"); i++)
				Thread.sleep(100);
			String found = new String(other.fetch(MUSIC + "search&searchid=artist&list=music%2FBest&txtkey=band"), "ISO-8859-1");
			assertTrue(found, found.contains("list=artist&id=Band&type=album"));
			assertFalse(found, found.contains("id=Bandit"));
		} finally {
			process.destroyForcibly();
		}
	}
}
