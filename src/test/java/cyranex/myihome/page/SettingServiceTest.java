package cyranex.myihome.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cyranex.music.TestMp3;
import cyranex.myihome.server.ServerFixture;

/**
 * The settings page and action, and the service pages, through the running server. A second
 * theme (a copy of the default one) and a service lie in the install folder while the test runs.
 */
public class SettingServiceTest {

	private static ServerFixture server;

	private static String name = "test" + System.nanoTime();

	private static File theme, service;

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerFixture();
		File root = new File(server.install, "webapps/ROOT");
		theme = new File(root, "theme/" + name);
		service = new File(root, "service/" + name);
		Path from = new File(root, "theme/default").toPath();
		List files = Files.walk(from).collect(Collectors.toList());
		for (Iterator it = files.iterator(); it.hasNext();) {
			Path file = (Path) it.next();
			Files.copy(file, theme.toPath().resolve(from.relativize(file).toString()));
		}
		new File(service, "page").mkdirs();
		Files.write(new File(service, "page/index.html").toPath(), "<p>Welcome <img src=\"/image/logo.png\"></p>".getBytes());
		new File(server.photo, "Trip").mkdirs();
		new File(server.music, "Tunes").mkdirs();
		TestMp3.write(new File(server.music, "Tunes/song.mp3"), null, null);
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		delete(theme);
		delete(service);
		// the service folder, when the test made it
		service.getParentFile().delete();
	}

	private static void delete(File folder) throws IOException {
		if (folder.exists())
			Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}

	private static String get(String path) throws Exception {
		return new String(server.fetch(path), "UTF-8");
	}

	/**
	 * The settings page shows the stored theme, random flags, photo size and backgrounds; the action
	 * stores the form, goes home, and the page shows the new values; a theme not installed is not
	 * stored.
	 */
	@Test
	public void settings() throws Exception {
		String page = get("/perform?application=&action=gosetting");
		assertTrue(page.contains("<option value=\"default\" selected>"));
		assertTrue(page.contains("<option value=\"" + name + "\" >"));
		assertTrue(page.contains("name=\"playsong\" >"));
		assertTrue(page.contains("value=\"fittoscreen\" checked>"));
		String home = get("/perform?application=&action=setting&theme=" + name
				+ "&playsong=on&playslide=on&photozoom=actualsize&slideassign=photo%2FTrip&musicassign=music%2FTunes");
		assertTrue(home.contains("<a href=\"/\" name=\"home\"><b>Home</b></a>"));
		page = get("/perform?application=&action=gosetting");
		assertTrue(page.contains("<option value=\"" + name + "\" selected>"));
		assertTrue(page.contains("<option value=\"default\" >"));
		assertTrue(page.contains("name=\"playsong\" checked>") && page.contains("name=\"playslide\" checked>"));
		assertTrue(page.contains("name=\"playvideo\" >"));
		assertTrue(page.contains("value=\"actualsize\" checked>") && page.contains("value=\"fittoscreen\" >"));
		assertTrue(page.contains("<option value=\"photo/Trip\" selected>") && page.contains("<option value=\"music/Tunes\" selected>"));
		assertEquals(500, server.status("/perform?application=&action=setting&theme=nosuch"));
		assertTrue(get("/perform?application=&action=gosetting").contains("<option value=\"" + name + "\" selected>"));
	}

	/** A service shows its index page, with its images at the service's image folder. */
	@Test
	public void service() throws Exception {
		String page = get("/perform?application=&action=showservice&serviceid=" + name);
		assertTrue(page, page.contains("<p>Welcome <img src=\"http://127.0.0.1:" + server.port + "/service/" + name
				+ "/image/logo.png\"></p>"));
	}

	/** The service channel lists the service, its link opening it. */
	@Test
	public void serviceChannel() throws Exception {
		String page = get("/application/service/");
		String link = "/perform?application=&action=showservice&serviceid=" + name;
		assertTrue(page, page.contains("<a href=\"" + link + "\""));
		assertTrue(get(link).contains("<p>Welcome"));
	}
}
