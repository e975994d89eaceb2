package cyranex.photo;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.hsql.HSQLDB;
import cyranex.myihome.server.ServerFixture;

/**
 * The Unix photo scan as TomcatServerUnix runs it, on a photo folder with two albums, with the
 * photo ids kept in HSQLDB.
 */
public class PhotoServerUnixTest {

	private static Config config;

	@BeforeClass
	public static void setUpHome() throws Exception {
		ServerFixture fixture = new ServerFixture();
		File photos = fixture.photo;
		image(new File(photos, "Trip/beach.jpg"), "jpg");
		image(new File(photos, "Trip/alps.png"), "png");
		image(new File(photos, "Home/garden.jpg"), "jpg");
		fixture.configure();
		config = ConfigLoader.getConfig();
		HSQLDB.start(config.getMyiHomeLibrary());
	}

	@AfterClass
	public static void stopDatabase() throws Exception {
		HSQLDB.shutdown();
	}

	private static void image(File f, String format) throws Exception {
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), format, f);
	}

	private static PhotoServer setup() {
		PhotoServer photoServer = PhotoServer.getInstance();
		photoServer.setPhotoPath(config.getPhotoPath());
		photoServer.setExportPath(config.getPhotoExportPath());
		photoServer.setThumbPath(config.getPhotoThumbPath());
		photoServer.setup();
		return photoServer;
	}

	private static List titles(List items) {
		List titles = new ArrayList();
		for (Iterator i = items.iterator(); i.hasNext();) {
			Object o = i.next();
			titles.add(o instanceof Photo ? ((Photo) o).getTitle() : ((PhotoCategory) o).getTitle());
		}
		return titles;
	}

	private static Map ids(PhotoServer photoServer) {
		Map ids = new HashMap();
		for (Iterator i = photoServer.getPhotos().iterator(); i.hasNext();) {
			Photo p = (Photo) i.next();
			ids.put(p.getAbsolutePath(), p.getId());
		}
		return ids;
	}

	@Test
	public void scanGivesAlbumsAndTheirPhotos() {
		PhotoServer photoServer = setup();
		List albums = photoServer.getPhotoCategory("main").getSortedPhotoCategories();
		assertEquals(List.of("Home", "Trip"), titles(albums));
		assertEquals(List.of("alps", "beach"), titles(((PhotoCategory) albums.get(1)).getSortedPhotos()));
		assertEquals(List.of("garden"), titles(photoServer.getPhotoCategory("photo/Home").getSortedPhotos()));
	}

	@Test
	public void photoIdsStayAfterRestart() throws Exception {
		Map first = ids(setup());
		HSQLDB.shutdown();
		HSQLDB.start(config.getMyiHomeLibrary());
		PhotoServer photoServer = setup();
		// scanned in another order than the first time, so new ids would differ
		photoServer.getPhotoCategory("photo/Trip").getSortedPhotos();
		assertEquals(3, first.size());
		assertEquals(first, ids(photoServer));
	}
}
