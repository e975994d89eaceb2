package cyranex.myihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cyranex.myihome.server.ServerFixture;

/**
 * The portal through the running server: the home page, the password check of the validate
 * action, an application's entry through the front controller.
 */
public class PortalTest {
	// where index.jsp forwards to
	private static final String HOME = "/perform?action=validate&application=";

	private static ServerFixture server;

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerFixture();
		server.setPreference("Control", "Secret");
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String get(String path) throws Exception {
		return new String(server.fetch(path), "ISO-8859-1");
	}

	/**
	 * The home template with the theme's channel bar: home current, a link to each application;
	 * its links to the service channel and the settings.
	 */
	@Test
	public void homePage() throws Exception {
		String home = get("/");
		assertTrue(home.contains("<title>myiHome</title>"));
		assertTrue(home.contains("<a href=\"/\" name=\"home\"><b>Home</b></a>"));
		String[] channels = { "music", "Music", "photo", "Photo", "video", "Video", "internet", "Internet" };
		for (int i = 0; i < channels.length; i += 2)
			assertTrue(home.contains("<a href=\"/application/" + channels[i] + "\" name=\"" + channels[i] + "\">"
					+ channels[i + 1] + "</a>"));
		assertFalse(home.contains("<channels>"));
		assertFalse(home.contains("<content>"));
		assertTrue(get(server.link(home, "Services")).contains("<title>service</title>"));
		assertTrue(get(server.link(home, "Settings")).contains("name=\"action\" value=\"setting\""));
	}

	/** A wrong password (case counts unless configured otherwise) gives the message page. */
	@Test
	public void validate() throws Exception {
		assertTrue(get(HOME + "&password=secret").contains("<p>Wrong password</p>"));
		String home = get(HOME + "&password=Secret");
		assertFalse(home.contains("Wrong password"));
		assertTrue(home.contains("name=\"music\""));
	}

	/**
	 * /application/<name> runs the application's first action of the portal model and shows the
	 * page it sets in the page template, under its own channel; an unknown action is not found.
	 */
	@Test
	public void applicationEntry() throws Exception {
		String photo = get("/application/photo/");
		assertTrue(photo.contains("<title>photo</title>"));
		assertTrue(photo.contains("<a href=\"/application/photo\" name=\"photo\"><b>Photo</b></a>"));
		assertTrue(photo.contains("<a href=\"/\" name=\"home\">Home</a>"));
		assertEquals(404, server.status("/perform?application=photo&action=nothing"));
		assertEquals(404, server.status("/application/nothing"));
	}
}
