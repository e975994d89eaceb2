/*
 * Builds a music folder with two tagged mp3 files, a WAV, a text file and an M3U playlist, runs
 * one scan to completion and checks the categories by folder and playlist and the artist, album
 * and genre indexes built from the ID3 tags. The setup follows TomcatServerUnix: message
 * resources, the instance, the extension list, setup, then refreshWF.
 */
package cyranex.music.unix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v24Tag;

import cyranex.music.Album;
import cyranex.music.Artist;
import cyranex.music.Genre;
import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicServer;
import cyranex.music.TestMp3;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.server.ServerFixture;
import cyranex.myihome.util.MessageResourcesFactory;

/**
 * The Unix music scan as TomcatServerUnix runs it, over a music folder with tagged mp3 files and a
 * playlist, with the install folder's extension list.
 */
public class MusicServerUnixTest {

	/**
	 * Maps each item to its display text by runtime type; anything that is not Music,
	 * MusicCategory, Artist or Album is cast to Genre.
	 */
	private static List names(List items) {
		List names = new ArrayList();
		for (Iterator i = items.iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof Music)
				names.add(((Music) o).getTitle());
			else if (o instanceof MusicCategory)
				names.add(((MusicCategory) o).getTitle());
			else if (o instanceof Artist)
				names.add(((Artist) o).getName());
			else if (o instanceof Album)
				names.add(((Album) o).getName());
			else
				names.add(((Genre) o).getName());
		}
		return names;
	}

	@Test
	public void scanFilesTracksByFolderPlaylistAndTag() throws Exception {
		ServerFixture fixture = new ServerFixture();
		File music = fixture.music;
		File album = new File(music, "Best of");
		album.mkdirs();
		ID3v24Tag v2 = new ID3v24Tag();
		v2.setArtist("Band");
		v2.setAlbum("First");
		v2.setGenre(17);
		// a.mp3 carries only an ID3v2 tag and b.mp3 only an ID3v1 tag, so both tag versions feed
		// the indexes; codes 17 and 8 are Rock and Jazz in the ID3v1 genre list, as the genre
		// assertion expects.
		TestMp3.write(new File(album, "a.mp3"), null, v2);
		ID3v1Tag v1 = new ID3v1Tag();
		v1.setArtist("Solo");
		v1.setAlbum("Second");
		v1.setGenre(8);
		TestMp3.write(new File(album, "b.mp3"), v1, null);
		// c.wav has no tag, and notes.txt is expected to fall outside the extension list, since
		// main lists only c.
		new File(music, "c.wav").createNewFile();
		new File(music, "notes.txt").createNewFile();
		FileWriter m3u = new FileWriter(new File(album, "mix.m3u"));
		m3u.write("#EXTM3U\nb.mp3\na.mp3\n");
		m3u.close();

		fixture.setPreference("ScanSong", "true");
		fixture.configure();

		// as TomcatServerUnix.initialize() does before the music server is set up
		MessageResourcesFactory.createResources(ConfigLoader.getConfig().getLocale());
		MusicServer server = MusicServer.getInstance();
		assertTrue(server instanceof MusicServerUnix);
		server.setSupportExtensionXML(ConfigLoader.getConfig().getAudioExtPath());
		server.setup();
		server.refreshWF(true);
		// refreshWF runs the scan on the thread held in routine; joining it lets the assertions
		// see the finished scan.
		MusicServerUnix.routine.join();

		MusicCategory main = server.getMusicCategory("main");
		assertEquals(Arrays.asList("c"), names(main.getMusics()));
		assertEquals(Arrays.asList("Best of"), names(main.getMusicCategories()));
		// Category keys are paths under music with the space URL-encoded; a playlist's key appends
		// is_playlist_ and the file's base name.
		MusicCategory folder = server.getMusicCategory("music/Best%20of");
		List tracks = folder.getMusics();
		assertEquals(Arrays.asList("a", "b"), names(tracks));
		Music a = (Music) tracks.get(0);
		assertEquals("music/Best%20of/a.mp3", a.getPath());
		// 28 frames of 1152 samples at 32 kHz make 32256 samples, about 1.008 s, which shows as
		// 00:00:01.
		assertEquals("00:00:01", a.get("duration"));
		MusicCategory playlist = server.getMusicCategory("music/Best%20of/is_playlist_mix");
		assertEquals(Arrays.asList("mix"), names(folder.getMusicCategories()));
		assertEquals(Arrays.asList("b", "a"), names(playlist.getMusics()));
		// The playlist's second entry equals the folder's a, so the playlist refers to the scanned
		// track.
		assertEquals(a, playlist.getMusics().get(1));

		// Tracks without a value go under the key --, whose name sorts between the tagged names in
		// each index; c lands there for album.
		String others = ((Genre) server.getGenre("--")).getName();
		assertEquals(Arrays.asList("Band", others, "Solo"), names(server.getSortedArtists()));
		assertEquals(Arrays.asList("First", others, "Second"), names(server.getSortedAlbums()));
		assertEquals(Arrays.asList("Jazz", others, "Rock"), names(server.getSortedGenres()));
		assertEquals(Arrays.asList(a), server.getGenre("17").getMusics());
		assertEquals(Arrays.asList("b"), names(server.getArtist("Solo").getMusics()));
		assertEquals(Arrays.asList("c"), names(server.getAlbum("--").getMusics()));
	}

}
