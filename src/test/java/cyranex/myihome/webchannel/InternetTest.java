package cyranex.myihome.webchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cyranex.myihome.server.ServerFixture;

/**
 * The internet channel and the radio through the running server. The directory, the feeds and a
 * plain text file lie in the server's home, which it serves at /mydoc; the preference
 * InternetDirectoryXML points at the directory there.
 */
public class InternetTest {

	private static ServerFixture server;

	private static String mydoc;

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerFixture();
		mydoc = "http://127.0.0.1:" + server.port + "/mydoc/";
		write("directory.xml", "<directory title=\"Web\"><category id=\"news\" title=\"News\">"
				+ "<category id=\"local\" title=\"Local\"/><link title=\"Town feed\" url=\"" + mydoc + "rss.xml\"/>"
				+ "<link title=\"Town radio\" url=\"http://127.0.0.1/radio.pls\"/></category>"
				+ "<category id=\"sport\" title=\"Sport\"/><link title=\"Home page\" url=\"" + mydoc + "atom.xml\"/></directory>");
		write("rss.xml", "<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel><title>Town news</title>"
				+ "<item><title>Bridge opens</title><link>http://127.0.0.1/bridge</link>"
				+ "<description>&lt;b&gt;At last&lt;/b&gt; &amp; on time</description><pubDate>Mon, 1 May 2006</pubDate>"
				+ "<enclosure url=\"http://127.0.0.1/bridge.mp3?part=1&amp;of=2\" length=\"1\" type=\"audio/mpeg\"/></item>"
				+ "<item><title>Rain</title><link>http://127.0.0.1/rain</link><description>Wet</description></item>"
				+ "</channel></rss>");
		write("atom.xml", "<?xml version=\"1.0\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Blog</title>"
				+ "<entry><title>First post</title><link href=\"http://127.0.0.1/first\"/><summary>Hello</summary></entry>"
				+ "</feed>");
		write("plain.txt", "no feed here");
		server.setPreference("InternetDirectoryXML", mydoc + "directory.xml");
		new File(server.photo, "Trip").mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(server.photo, "Trip/beach.jpg"));
		server.setPreference("IradioBackground", "photo/Trip");
		server.start();
		// the home page tells the internet channel to list the directory
		server.fetch("/");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static void write(String name, String text) throws Exception {
		OutputStream out = new FileOutputStream(new File(server.home, name));
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static String get(String path) throws Exception {
		return new String(server.fetch(path), "UTF-8");
	}

	private static String showlist(String url) throws Exception {
		return get("/perform?application=internet&action=showlist&list=news&urlPath=" + URLEncoder.encode(url, "UTF-8"));
	}

	/** The top of the directory lists its categories, then its links; a category lists its own. */
	@Test
	public void directory() throws Exception {
		String top = get("/application/internet/");
		assertTrue(top.contains(">News<") && top.contains(">Sport<") && top.contains(">Home page<"));
		assertTrue(top.matches("(?s).*<a href=\"[^\"]*list=news[^\"]*action=startpage\".*"));
		assertTrue(top.indexOf(">Sport<") < top.indexOf(">Home page<"));
		String news = get("/perform?application=internet&action=startpage&list=news");
		assertTrue(news.contains(">Local<") && news.contains(">Town feed<") && news.contains(">Town radio<"));
		assertTrue(news.matches("(?s).*<a href=\"[^\"]*urlPath=[^\"]*rss.xml[^\"]*action=showlist\".*"));
		assertTrue(news.contains("http://127.0.0.1/radio.pls"));
		assertFalse(news.contains(">Sport<"));
		// a category without categories or links gives the message page
		assertTrue(get("/perform?application=internet&action=startpage&list=sport").contains("<p>Nothing is listed here</p>"));
	}

	/** An RSS feed shows its title and items, their markup as text; an Atom feed its entries. */
	@Test
	public void feeds() throws Exception {
		String rss = showlist(mydoc + "rss.xml");
		assertTrue(rss.contains("<h3>Town news</h3>"));
		assertTrue(rss.contains("<a href=\"http://127.0.0.1/bridge\">Bridge opens</a><br>At last &amp; on time"));
		assertTrue(rss.contains("<a href=\"http://127.0.0.1/rain\">Rain</a><br>Wet"));
		String atom = showlist(mydoc + "atom.xml");
		assertTrue(atom.contains("<h3>Blog</h3>"));
		assertTrue(atom.contains("<a href=\"http://127.0.0.1/first\">First post</a><br>Hello"));
	}

	/** An address that answers no feed, or nothing, gives the invalid message. */
	@Test
	public void noFeed() throws Exception {
		assertTrue(showlist(mydoc + "plain.txt").contains("<p>This address gives no feed</p>"));
		assertTrue(showlist(mydoc + "missing.xml").contains("<p>This address gives no feed</p>"));
	}

	/** podcast.jsp answers a player line with the first item's date and enclosure, as the feed gives them. */
	@Test
	public void podcast() throws Exception {
		assertEquals("Mon, 1 May 2006|0|0|http://127.0.0.1/bridge.mp3?part=1&of=2|",
				get("/page/podcast.jsp?text=date&rss=" + URLEncoder.encode(mydoc + "rss.xml", "UTF-8")).trim());
	}

	/** The radio and internet slideshows show the photos of the radio background album. */
	@Test
	public void radioSlides() throws Exception {
		String radio = get("/perform?application=radio&action=goslide").trim();
		String play = "/action/playphoto.jsp?file=";
		Matcher line = Pattern.compile("playphoto\\.jsp\\?file=(\\w+\\.jpg)\\|5\\|1\\|http://127\\.0\\.0\\.1:" + server.port
				+ Pattern.quote(play) + "(\\w+\\.jpg)\\|").matcher(radio);
		assertTrue(radio, line.matches());
		assertEquals(line.group(1), line.group(2));
		assertEquals(200, server.status(play + line.group(1)));
		assertEquals(radio, get("/perform?application=internet&action=goslide").trim());
	}
}
