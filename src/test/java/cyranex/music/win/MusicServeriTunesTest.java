/*
 * Drives the iTunes-backed music server with a hand-written library plist in a temporary user.home
 * and registry entries that select it. The first case waits for the first sync, checks the tracks
 * and the one playlist, then rewrites the library with a third track and polls until the server
 * shows it. The second case, on its own instance, searches a playlist holding a track that has no
 * Name. Both cases set JVM-wide system properties.
 */
package cyranex.music.win;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicServer;
import cyranex.myihome.server.win.WindowsRunner;
import cyranex.myihome.util.MessageResourcesFactory;

/**
 * The iTunes library of the registry's iTunesXMLPath, chosen with UseiTunes, as the Windows server
 * sets its music server up.
 */
@RunWith(WindowsRunner.class)
public class MusicServeriTunesTest {

	static String track(File folder, int id, String name) {
		return "<key>" + id + "</key><dict><key>Track ID</key><integer>" + id + "</integer><key>Name</key><string>" + name
				+ "</string><key>Artist</key><string>Band</string><key>Album</key><string>Debut</string><key>Genre</key>"
				+ "<string>Rock</string><key>Total Time</key><integer>200</integer><key>Location</key><string>"
				+ "file://localhost" + folder.toURI().getPath() + "iTunes/iTunes%20Music/" + id + ".mp3</string></dict>";
	}

	/**
	 * Wraps the tracks in a plist with one playlist, Favourites, whose only item is track 102, and
	 * writes it as UTF-8.
	 */
	static void writeLibrary(File xml, String tracks) throws Exception {
		Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE plist PUBLIC "
				+ "\"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\"><dict><key>Major Version</key><integer>1</integer><key>Tracks</key><dict>" + tracks
				+ "</dict><key>Playlists</key><array><dict><key>Name</key><string>Favourites</string><key>Playlist ID"
				+ "</key><integer>7</integer><key>Playlist Items</key><array><dict><key>Track ID</key><integer>102"
				+ "</integer></dict></array></dict></array></dict></plist>\n").getBytes("UTF-8"));
	}

	/**
	 * Sorting makes the assertions independent of the order in which the server returns tracks.
	 */
	static List titles(List musics) {
		List titles = new ArrayList();
		for (Iterator i = musics.iterator(); i.hasNext();)
			titles.add(((Music) i.next()).getTitle());
		Collections.sort(titles);
		return titles;
	}

	@Test
	public void tracksAndPlaylistOfTheLibraryAndItsChange() throws Exception {
		File home = Files.createTempDirectory("itunes").toFile();
		System.setProperty("user.home", home.getPath());
		File xml = new File(home, "iTunes Music Library.xml");
		writeLibrary(xml, track(home, 101, "First Song") + track(home, 102, "Second Song"));
		// The registry text sets the Personal shell folder to home, turns UseiTunes on and stores
		// the library path URL-encoded as UTF-16.
		Files.write(new File(home, "registry.reg").toPath(), ("REGEDIT4\n\n[HKEY_CURRENT_USER\\Software\\Microsoft\\"
				+ "Windows\\CurrentVersion\\Explorer\\Shell Folders]\n\"Personal\"=\"" + home + "\"\n\n"
				+ "[HKEY_CURRENT_USER\\Software\\Cyranex Technology\\myiHome]\n\"UseiTunes\"=\"true\"\n\"iTunesXMLPath\"=\""
				+ URLEncoder.encode(xml.getPath(), "UTF-16") + "\"\n").getBytes("UTF-8"));
		MessageResourcesFactory.createResources(Locale.ENGLISH);
		// os.name is set before getInstance, whose result the next assertion expects to be
		// MusicServeriTunes.
		System.setProperty("os.name", "Windows XP");

		MusicServer server = MusicServer.getInstance();
		assertTrue(server instanceof MusicServeriTunes);
		server.setup();
		// Polls isSyncDone every 100 ms for at most about 10 s; on timeout the loop just ends and
		// the assertions report the missing tracks.
		for (int i = 0; i < 100 && !server.isSyncDone(); i++)
			Thread.sleep(100);
		assertEquals("[First Song, Second Song]", titles(server.getMusics()).toString());
		List playlists = server.getMusicCategories();
		assertEquals(1, playlists.size());
		MusicCategory favourites = (MusicCategory) playlists.get(0);
		assertEquals("Favourites", favourites.getTitle());
		assertEquals("[Second Song]", titles(favourites.getMusics()).toString());

		long modified = xml.lastModified();
		writeLibrary(xml, track(home, 101, "First Song") + track(home, 102, "Second Song") + track(home, 103, "Third Song"));
		// Setting the time 2 s past the old one keeps the change visible even if the rewrite lands
		// within the same second or the file system stores coarse times.
		xml.setLastModified(modified + 2000);
		List musics = Collections.EMPTY_LIST;
		// Polls getMusics until it holds three tracks, again for at most about 10 s.
		for (int i = 0; i < 100 && musics.size() < 3; i++) {
			Thread.sleep(100);
			musics = server.getMusics();
		}
		assertEquals("[First Song, Second Song, Third Song]", titles(musics).toString());
	}

	/** A title search in a playlist (the search page's, ignoring case) passes over a track without a name. */
	@Test
	public void titleSearchInAPlaylistWithATrackWithoutName() throws Exception {
		File home = Files.createTempDirectory("itunes").toFile();
		System.setProperty("user.home", home.getPath());
		File xml = new File(home, "iTunes Music Library.xml");
		// replaceFirst removes the empty Name pair of track 102, leaving it with no Name key; Mix
		// lists 101, then 102.
		Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict><key>Tracks</key><dict>"
				+ track(home, 101, "First Song") + track(home, 102, "").replaceFirst("<key>Name</key><string></string>", "")
				+ "</dict><key>Playlists</key><array><dict><key>Name</key><string>Mix</string><key>Playlist Items</key><array>"
				+ "<dict><key>Track ID</key><integer>101</integer></dict><dict><key>Track ID</key><integer>102</integer></dict>"
				+ "</array></dict></array></dict></plist>\n").getBytes("UTF-8"));
		Files.write(new File(home, "registry.reg").toPath(), ("REGEDIT4\n\n[HKEY_CURRENT_USER\\Software\\Cyranex Technology\\"
				+ "myiHome]\n\"UseiTunes\"=\"true\"\n\"iTunesXMLPath\"=\"" + URLEncoder.encode(xml.getPath(), "UTF-16") + "\"\n")
				.getBytes("UTF-8"));
		MessageResourcesFactory.createResources(Locale.ENGLISH);
		System.setProperty("os.name", "Windows XP");

		// a server of its own: the other case's library may be the one of MusicServer.getInstance()
		MusicServeriTunes server = new MusicServeriTunes();
		server.setup();
		for (int i = 0; i < 100 && !server.isSyncDone(); i++)
			Thread.sleep(100);
		// SONG in capitals must still match First Song, and the nameless track must be skipped
		// rather than break the search.
		assertEquals("[First Song]", titles(server.getMusicCategory("Mix").findMusicsByTitle(true, "SONG", 1)).toString());
	}
}
