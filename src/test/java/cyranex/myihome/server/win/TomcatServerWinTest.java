package cyranex.myihome.server.win;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicServer;
import cyranex.music.win.MusicServerWin;
import cyranex.myihome.server.ServerFixture;
import cyranex.myihome.server.TomcatServer;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.upnpav.UPnPAVServer;

/**
 * The Windows server, started as main does with its settings in the registry stand-in (iTunes
 * chosen without a library): its media folders, a watch folder with a shortcut, a UPnP AV media
 * server on 127.0.0.1, the DivX 3 conversion, and the tray menu's Exit (in a server process of its
 * own).
 */
@RunWith(WindowsRunner.class)
public class TomcatServerWinTest {
	static ServerFixture server;

	static File watched, target, shared;

	static Process mediaServer;

	static String name;

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerFixture();
		Files.write(new File(server.music, "song.mp3").toPath(), new byte[] { 1, 2, 3 });
		watched = new File(server.home, "Watched");
		watched.mkdirs();
		Files.write(new File(watched, "wf.mp3").toPath(), new byte[] { 4, 5 });
		target = new File(server.home, "Elsewhere/far.mp3");
		target.getParentFile().mkdirs();
		Files.write(target.toPath(), new byte[] { 6 });
		writeShortcut(new File(watched, "linked.lnk"), target);
		Files.write(new File(watched, "mix.m3u").toPath(), (new File(watched, "wf.mp3") + "\nhttp://127.0.0.1/live\n").getBytes());
		shared = new File(server.home, "Shared");
		new File(shared, "Music").mkdirs();
		Files.write(new File(shared, "Music/tune.mp3").toPath(), new byte[] { 7, 8 });
		new File(shared, "Pictures").mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(shared, "Pictures/view.jpg"));
		writeRegistry(server, "\"UseiTunes\"=\"true\"\n\"MusicWFEnable\"=\"true\"\n\"VideoConversionInterval\"=\"1\"\n"
				+ "\"RemoveVideoAfterConvert\"=\"true\"\n\n[HKEY_CURRENT_USER\\Software\\Cyranex Technology\\myiHome\\Music]\n"
				+ "\"Watched_1\"=\"" + URLEncoder.encode(watched.getPath(), "UTF-16") + "\"\n");
		System.setProperty("os.name", "Windows XP");
		server.start();
		name = "Stand-in " + server.port;
		mediaServer = startMediaServer(shared, name);
	}

	/**
	 * The stand-in UPnP AV media server serving folder under the given name, once it is up.
	 */
	static Process startMediaServer(File folder, String name) throws IOException {
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/upnpav-server/MediaServer.java", folder.getPath(), name, "127.0.0.1").redirectErrorStream(true)
				.start();
		new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		return process;
	}

	@AfterClass
	public static void stop() throws Exception {
		mediaServer.destroy();
		server.stop();
	}

	/**
	 * The registry stand-in's file (user.home/registry.reg) as a Windows installer leaves it: the
	 * install paths, the port and UPnP address, the documents folder, the media folders and the
	 * given values of the user's key.
	 */
	static void writeRegistry(ServerFixture server, String userValues) throws IOException {
		String xml = server.install + "/webapps/ROOT/xml/";
		String text = "REGEDIT4\n\n[HKEY_LOCAL_MACHINE\\Software\\Cyranex Technology\\myiHome]\n\"InstallPath\"=\""
				+ server.install + "\"\n\"AudioExtPath\"=\"" + xml + "music.xml\"\n\"VideoExtPath\"=\"" + xml
				+ "video.xml\"\n\"LanguageXml\"=\"" + xml + "index.xml\"\n\"Port\"=\"" + server.port
				+ "\"\n\"UPnPIP\"=\"127.0.0.1\"\n\n"
				+ "[HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders]\n"
				+ "\"Personal\"=\"" + server.home + "\"\n\n[HKEY_CURRENT_USER\\Software\\Cyranex Technology\\myiHome]\n"
				+ "\"AudioPath\"=\"" + URLEncoder.encode(server.music.getPath(), "UTF-16") + "\"\n\"PhotoPath\"=\""
				+ URLEncoder.encode(server.photo.getPath(), "UTF-16") + "\"\n\"VideoPath\"=\""
				+ URLEncoder.encode(server.video.getPath(), "UTF-16") + "\"\n\"Theme\"=\"default\"\n"
				+ "\"Language\"=\"English\"\n" + userValues;
		Files.write(new File(server.home, "registry.reg").toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * A shell link file whose LinkInfo names target as its local base path.
	 */
	static void writeShortcut(File lnk, File target) throws IOException {
		byte[] path = target.getPath().getBytes();
		int volume = 17;
		ByteBuffer link = ByteBuffer.allocate(0x4C + 0x1C + volume + path.length + 2).order(ByteOrder.LITTLE_ENDIAN);
		link.putInt(0x4C).putLong(0x21401L).putLong(0x46000000000000C0L).putInt(0x2);
		link.position(0x4C);
		link.putInt(0x1C + volume + path.length + 2).putInt(0x1C).putInt(1).putInt(0x1C).putInt(0x1C + volume).putInt(0)
				.putInt(0x1C + volume + path.length + 1);
		link.putInt(volume).putInt(3).putInt(0).putInt(0x10).put((byte) 0);
		link.put(path);
		Files.write(lnk.toPath(), link.array());
	}

	static MusicCategory rootCategory(String name) {
		return category(MusicServer.getInstance().getMusicCategory("main"), name);
	}

	/** The category of parent with that name or title. */
	static MusicCategory category(MusicCategory parent, String name) {
		List categories = parent.getMusicCategories();
		for (Iterator i = categories.iterator(); i.hasNext();) {
			MusicCategory category = (MusicCategory) i.next();
			if (category.getName().equals(name) || category.getTitle().equals(name))
				return category;
		}
		return null;
	}

	static Music music(MusicCategory category, String title) {
		for (Iterator i = category.getMusics().iterator(); i.hasNext();) {
			Music music = (Music) i.next();
			if (music.getTitle().equals(title))
				return music;
		}
		return null;
	}

	/**
	 * The media server of a stand-in by its name, once the control point has found it.
	 */
	static MediaServer found(String name) throws Exception {
		for (int i = 0; i < 100; i++) {
			List servers = UPnPAVServer.getInstance().getMediaServers();
			for (Iterator s = servers.iterator(); s.hasNext();) {
				MediaServer found = (MediaServer) s.next();
				if (found.getName().equals(name))
					return found;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void servesTheMusicFolderOfTheRegistry() throws Exception {
		assertTrue(TomcatServer.getInstance() instanceof TomcatServerWin);
		assertTrue(MusicServer.getInstance() instanceof MusicServerWin);
		assertEquals(3, server.fetch("/music/song.mp3").length);
	}

	@Test
	public void watchFolderIsAContextAndACategory() throws Exception {
		assertEquals(2, server.fetch("/music1/wf.mp3").length);
		MusicCategory category = rootCategory("music1");
		assertTrue(category.isWatchFolder());
		assertEquals(new File(watched, "wf.mp3").getPath(), music(category, "wf").getAbsolutePath());
	}

	@Test
	public void shortcutInAWatchFolderLeadsToItsTarget() throws Exception {
		Music linked = music(rootCategory("music1"), "linked");
		assertEquals(target.getPath(), linked.getAbsolutePath());
		assertTrue(linked.isShortcut());
	}

	/** A playlist in a watch folder lists its entries, a stream's address among them. */
	@Test
	public void playlistInAWatchFolder() throws Exception {
		MusicCategory mix = category(rootCategory("music1"), "mix");
		assertNotNull(music(mix, "wf"));
		assertNotNull(music(mix, "live"));
	}

	@Test
	public void tracksOfAUPnPAVMediaServerAreAMusicCategory() throws Exception {
		assertNotNull(found(name));
		MusicCategory category = rootCategory(name);
		assertTrue(category.isUPnPAVFolder());
		assertTrue(music(category, "tune").getPath().endsWith("/media/Music/tune.mp3"));
	}

	@Test
	public void trackAddedToAUPnPAVMediaServerAppears() throws Exception {
		assertNotNull(found(name));
		Files.write(new File(shared, "Music/later.mp3").toPath(), new byte[] { 9 });
		assertNotNull(music(rootCategory(name), "later"));
	}

	@Test
	public void photoOfAUPnPAVMediaServerIsSentFromItsLink() throws Exception {
		String id = found(name).getID();
		// the album opens from the photo application's list, as the TV reaches it
		server.fetch("/application/photo/");
		String album = new String(server.fetch("/perform?application=photo&action=showpage&list="
				+ URLEncoder.encode(id, "UTF-8")), "ISO-8859-1");
		Matcher link = Pattern.compile("href=\"(/action/playphoto\\.jsp\\?file=[^\"]+)\"").matcher(album);
		assertTrue(album, link.find());
		assertTrue(Arrays.equals(Files.readAllBytes(new File(shared, "Pictures/view.jpg").toPath()),
				server.fetch(link.group(1))));
	}

	/** A UPnP AV media server without a Pictures folder is a photo album with no photos. */
	@Test
	public void mediaServerWithoutPictures() throws Exception {
		File band = new File(server.home, "Band");
		new File(band, "Music").mkdirs();
		Process other = startMediaServer(band, name + " band");
		try {
			String id = found(name + " band").getID();
			assertTrue(new String(server.fetch("/application/photo/"), "ISO-8859-1").contains(name + " band"));
			String album = new String(server.fetch("/perform?application=photo&action=showpage&list="
					+ URLEncoder.encode(id, "UTF-8")), "ISO-8859-1");
			assertTrue(album, album.contains("<p>No photos</p>"));
		} finally {
			other.destroy();
		}
	}

	@Test
	public void divX3MovieIsConvertedAndRemoved() throws Exception {
		File movie = new File(server.video, "old.avi");
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i",
				"testsrc=duration=1:size=64x48:rate=5", "-c:v", "msmpeg4", "-vtag", "DIV3", "-f", "avi", movie.getPath())
				.inheritIO().start();
		assertEquals(0, ffmpeg.waitFor());
		assertEquals("ok", server.command("runDivAutoConvert", 10000));
		File divx = new File(server.video, "old.divx");
		for (int i = 0; i < 300 && movie.exists(); i++)
			Thread.sleep(100);
		assertTrue(divx.length() > 0);
		assertTrue(!movie.exists());
	}

	@Test
	public void exitInTheTrayMenuStopsTheServer() throws Exception {
		ServerFixture other = new ServerFixture();
		writeRegistry(other, "");
		Process process = other.startProcess(TomcatServerWinTest.class);
		try {
			OutputStream in = process.getOutputStream();
			in.write('\n');
			in.flush();
			assertTrue(process.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, process.exitValue());
			try {
				other.status("/");
				fail("the server still answers");
			} catch (IOException expected) {
			}
		} finally {
			process.destroyForcibly();
		}
	}

	/**
	 * In a server process of its own: runs the server as main does and, when a line comes on
	 * standard input, chooses Exit in its tray menu and Yes in the dialog that asks.
	 */
	public static void main(String[] args) throws Exception {
		TomcatServer.main(args);
		new BufferedReader(new InputStreamReader(System.in)).readLine();
		PopupMenu menu = ((TomcatServerWin) TomcatServer.getInstance()).makeAWTPopup();
		final List exit = new ArrayList();
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i).getLabel().equals("Exit"))
				exit.add(menu.getItem(i));
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				MenuItem item = (MenuItem) exit.get(0);
				item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
			}
		});
		while (true) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				final JButton yes = windows[i].isShowing() ? button(windows[i], "Yes") : null;
				if (yes != null) {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							yes.doClick();
						}
					});
					return;
				}
			}
			Thread.sleep(100);
		}
	}

	static JButton button(Container container, String text) {
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JButton && text.equals(((JButton) components[i]).getText()))
				return (JButton) components[i];
			if (components[i] instanceof Container) {
				JButton button = button((Container) components[i], text);
				if (button != null)
					return button;
			}
		}
		return null;
	}

	/**
	 * Searches of a scanned music folder: an album search in a folder lists the albums of its tracks,
	 * not those of a folder whose name begins with its name; a genre search lists the genre of a
	 * tagged track (the page was an error while artists were read as genres).
	 */
	@Test
	public void searchesOfAScannedFolder() throws Exception {
		ServerFixture other = new ServerFixture();
		com.mpatric.mp3agic.ID3v24Tag tag = new com.mpatric.mp3agic.ID3v24Tag();
		tag.setArtist("Band");
		tag.setGenre(8);
		tag.setAlbum("Debut");
		new File(other.music, "Band").mkdirs();
		cyranex.music.TestMp3.write(new File(other.music, "Band/a.mp3"), null, tag);
		tag.setAlbum("Debut Live");
		new File(other.music, "Band Live").mkdirs();
		cyranex.music.TestMp3.write(new File(other.music, "Band Live/b.mp3"), null, tag);
		writeRegistry(other, "\"ScanSong\"=\"true\"\n");
		Process process = other.startProcess(TomcatServer.class);
		try {
			String music = "/perform?application=music&action=", albums = "";
			// the tags are read after the folders
			for (int i = 0; i < 100 && !albums.contains(">Debut Live<"); i++) {
				Thread.sleep(100);
				albums = new String(other.fetch(music + "sync&list=album"), "ISO-8859-1");
			}
			Matcher list = Pattern.compile("list=([^&]+)").matcher(other.link(new String(other.fetch("/application/music/"),
					"ISO-8859-1"), "Band"));
			assertTrue(list.find());
			String found = new String(other.fetch(music + "search&searchid=album&txtkey=debut&list=" + list.group(1)),
					"ISO-8859-1");
			assertTrue(found, found.contains(">Debut<"));
			assertTrue(found, !found.contains(">Debut Live<"));
			found = new String(other.fetch(music + "search&searchid=genre&txtkey=ja"), "ISO-8859-1");
			assertTrue(found, found.contains("list=genre&id=8&"));
		} finally {
			process.destroyForcibly();
		}
	}

	/**
	 * The Pictures entry of an album with subfolders (its loose photos), opened by its link before
	 * the album is shown, has the title Pictures as in the album's list.
	 */
	@Test
	public void picturesOfAnAlbumOpenedByItsLink() throws Exception {
		new File(server.photo, "Album/Sub").mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(server.photo, "Album/loose.jpg"));
		String page = new String(server.fetch("/perform?application=photo&action=showpage&list="
				+ URLEncoder.encode("_tmp_photo/Album", "UTF-8")), "ISO-8859-1");
		assertTrue(page, page.indexOf("\">Pictures</a></p>") > 0);
	}

	/** An album's cover is no longer its first photo once that photo was deleted and the album shown. */
	@Test
	public void coverAfterFirstPhotoDeleted() throws Exception {
		File folder = new File(server.photo, "Cover");
		folder.mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "one.jpg"));
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "two.jpg"));
		new File(folder, "one.jpg").setLastModified(1000000000000L);
		new File(folder, "two.jpg").setLastModified(1100000000000L);
		folder.setLastModified(1200000000000L);
		Pattern cover = Pattern.compile("list=photo%2FCover\"><img src=\"[^\"]*/photo/thumb/\\d+?(1[01]00000000000)\\.jpg\"");
		Matcher m = cover.matcher(new String(server.fetch("/application/photo/"), "ISO-8859-1"));
		assertTrue(m.find());
		String first = m.group(1);
		new File(folder, first.equals("1000000000000") ? "one.jpg" : "two.jpg").delete();
		server.fetch("/perform?application=photo&action=showpage&list=photo%2FCover");
		m = cover.matcher(new String(server.fetch("/application/photo/"), "ISO-8859-1"));
		assertTrue(m.find());
		assertTrue(first, !first.equals(m.group(1)));
	}
}
