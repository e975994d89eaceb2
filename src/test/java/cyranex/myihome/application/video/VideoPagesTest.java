package cyranex.myihome.application.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cyranex.myihome.server.ServerFixture;

/**
 * The video pages through the running server, on a video folder holding the sub-folder Holiday
 * with two small videos (one named in upper case), the sub-folder Long with a recording of more than
 * 2 GB and an empty sub-folder.
 */
public class VideoPagesTest {
	private static final String ACTION = "/perform?application=video&action=";

	private static ServerFixture server;

	private static byte[] sea = new byte[3000], surf = new byte[100];

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerFixture();
		File holiday = new File(server.video, "Holiday");
		holiday.mkdirs();
		new File(server.video, "Empty").mkdirs();
		for (int i = 0; i < sea.length; i++)
			sea[i] = (byte) (i * 7);
		Files.write(new File(holiday, "sea.MPG").toPath(), sea);
		Files.write(new File(holiday, "surf.avi").toPath(), surf);
		new File(server.video, "Long").mkdirs();
		RandomAccessFile film = new RandomAccessFile(new File(server.video, "Long/film.mpg"), "rw");
		film.setLength(3000000010L);
		film.close();
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String get(String path) throws Exception {
		return new String(server.fetch(path), "ISO-8859-1");
	}

	/** The id of the video in the playlist line "title|0|0|<server>/action/playvideo.jsp?id=<id>&ext=.<ext>|". */
	private static String id(String playlist, String title) {
		Matcher m = Pattern.compile(title + "\\|0\\|0\\|http://[^/]+/action/playvideo.jsp\\?id=(\\w+)&ext=\\.\\w+\\|")
				.matcher(playlist);
		assertTrue(playlist, m.find());
		return m.group(1);
	}

	private static byte[] play(String id, String range) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port
				+ "/action/playvideo.jsp?id=" + id + "&ext=.mpg").openConnection();
		if (range != null)
			c.setRequestProperty("Range", range);
		assertEquals(200, c.getResponseCode());
		assertEquals("video/mpeg", c.getContentType());
		InputStream in = c.getInputStream();
		byte[] body = in.readAllBytes();
		in.close();
		assertEquals(body.length, c.getContentLength());
		return body;
	}

	/**
	 * The video channel lists the folders; a folder lists its videos, each a link to the playlist
	 * of the folder from that video on.
	 */
	@Test
	public void listsFoldersAndVideos() throws Exception {
		String main = get("/application/video/");
		assertTrue(main, main.contains("<title>video</title>"));
		String holiday = get(server.link(main, "Holiday"));
		assertTrue(holiday, holiday.contains("<td>1</td><td><a href=\"" + ACTION + "play&list=video%2FHoliday&"));
		assertTrue(holiday, holiday.contains("vod=\"playlist\"><font class=\"text\">sea</font></a>"));
		assertTrue(holiday, holiday.contains("<td>2</td><td><a href=\"" + ACTION + "play&list=video%2FHoliday&"));
		assertTrue(holiday, holiday.contains(">surf</font></a>"));
	}

	/** A folder without videos, or an unknown one, gives the message page. */
	@Test
	public void emptyFolderGivesMessage() throws Exception {
		assertTrue(get(ACTION + "showpage&list=video%2FEmpty").contains("<p>Empty: No videos</p>"));
		assertTrue(get(ACTION + "showpage&list=nothing").contains("<p>No videos</p>"));
	}

	/**
	 * play.jsp gives one entry per video of the folder, from the video of the row's link on and
	 * round, also when the counter lies past the end.
	 */
	@Test
	public void playlistOfTheFolder() throws Exception {
		String holiday = get(ACTION + "showpage&list=video%2FHoliday");
		String list = get(server.link(holiday, "sea")).trim();
		assertEquals(2, list.split("\\|").length / 4);
		assertTrue(list, list.indexOf("sea|") < list.indexOf("surf|"));
		String from = get(server.link(holiday, "surf")).trim();
		assertTrue(from, from.startsWith("surf|") && from.contains("sea|"));
		assertEquals(list, get(ACTION + "play&list=video%2FHoliday&FURL=x%26counter%3D9").trim());
		assertEquals(id(list, "sea"), id(get(ACTION + "playxcode&id=" + id(list, "sea")), "sea"));
	}

	/** playvideo.jsp streams the file of the id, and of a Range the bytes asked, the last one included. */
	@Test
	public void streamsTheVideo() throws Exception {
		String id = id(get(ACTION + "play&list=video%2FHoliday"), "sea");
		assertArrayEquals(sea, play(id, null));
		assertArrayEquals(Arrays.copyOfRange(sea, 1000, 2000), play(id, "bytes=1000-1999"));
		assertArrayEquals(Arrays.copyOfRange(sea, 2500, 3000), play(id, "bytes=2500-"));
		assertEquals(404, server.status("/action/playvideo.jsp?id=nothing&ext=.mpg"));
	}

	/** A video of more than 2 GB plays too: here the last bytes of the long recording. */
	@Test
	public void streamsAVideoOfMoreThanTwoGigabytes() throws Exception {
		String id = id(get(ACTION + "play&list=video%2FLong"), "film");
		assertArrayEquals(new byte[10], play(id, "bytes=3000000000-3000000009"));
	}
}
