package cyranex.video;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.server.ServerFixture;

/**
 * The Unix video scan as TomcatServerUnix runs it, with the install folder's extension list.
 */
public class VideoServerUnixTest {

	private static List titles(List items) {
		List titles = new ArrayList();
		for (Iterator i = items.iterator(); i.hasNext();) {
			Object o = i.next();
			titles.add(o instanceof Video ? ((Video) o).getTitle() : ((VideoCategory) o).getTitle());
		}
		return titles;
	}

	@Test
	public void scanListsFoldersAndVideos() throws Exception {
		ServerFixture fixture = new ServerFixture();
		File videos = fixture.video;
		new File(videos, "Holiday").mkdirs();
		new File(videos, "Holiday/sea.avi").createNewFile();
		new File(videos, "party.mpg").createNewFile();
		new File(videos, "notes.txt").createNewFile();

		fixture.configure();

		Config config = ConfigLoader.getConfig();
		VideoServer videoServer = VideoServer.getInstance();
		videoServer.setSupportExtensionXML(config.getVideoExtPath());
		videoServer.setup();
		videoServer.refreshWF();

		VideoCategory main = videoServer.getVideoCategory("main");
		assertEquals(List.of("party"), titles(main.getVideos()));
		List folders = main.getVideoCategories();
		assertEquals(List.of("Holiday"), titles(folders));
		Video sea = (Video) ((VideoCategory) folders.get(0)).getVideos().get(0);
		assertEquals("sea", sea.getTitle());
		assertEquals(sea, videoServer.getVideo(sea.getId()));
	}
}
