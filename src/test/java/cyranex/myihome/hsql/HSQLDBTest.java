/*
 * Checks that HSQLDB photo ids survive a restart of both the database and Tomcat. A photo is
 * listed and its id read straight from the photo table. The database is then shut down and started
 * again on the same library files, a second photo is added and Tomcat restarted. The first row
 * must keep its id, and the new one must take the next number.
 */
package cyranex.myihome.hsql;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import cyranex.myihome.server.ServerFixture;
import cyranex.myihome.server.TomcatServer;
import cyranex.photo.PhotoServer;

public class HSQLDBTest {

	/**
	 * A photo keeps its id when the database and the server start again, and a new photo gets the
	 * next id.
	 */
	@Test
	public void photoIdsPersistAcrossARestart() throws Exception {
		ServerFixture server = new ServerFixture();
		Files.write(new File(server.photo, "a.jpg").toPath(), new byte[] { 1 });
		// the instance on port 8000 starts the database; the server on the test's port uses it
		System.setProperty("myihome.hsqldb.port", String.valueOf(server.dbPort));
		HSQLDB.start(server.library().getPath());
		server.start();
		try {
			// Listing the main category brings a.jpg into the photo table.
			PhotoServer.getInstance().getPhotoCategory("main").getPhotos();
			Map ids = ids();
			assertEquals(1, ids.size());
			String id = (String) ids.get(new File(server.photo, "a.jpg").getAbsolutePath());

			HSQLDB.shutdown();
			HSQLDB.start(server.library().getPath());
			Files.write(new File(server.photo, "b.jpg").toPath(), new byte[] { 2 });
			TomcatServer.getInstance().restartTomcat();
			PhotoServer.getInstance().getPhotoCategory("main").getPhotos();

			ids = ids();
			assertEquals(2, ids.size());
			assertEquals(id, ids.get(new File(server.photo, "a.jpg").getAbsolutePath()));
			// Ids are held as strings: an id of 5 for a.jpg requires 6 for b.jpg.
			assertEquals(String.valueOf(Long.parseLong(id) + 1), ids.get(new File(server.photo, "b.jpg").getAbsolutePath()));
		} finally {
			server.stop();
		}
	}

	/**
	 * Maps each path in the photo table to its id and fails when one path has two rows; an empty
	 * table gives an empty map.
	 */
	private static Map ids() throws Exception {
		Map ids = new HashMap();
		Connection conn = HSQLDB.getConnection();
		try {
			ResultSet rows = conn.createStatement().executeQuery("SELECT id, path FROM photo");
			while (rows.next()) {
				if (ids.put(rows.getString("path"), rows.getString("id")) != null)
					throw new AssertionError("two ids for " + rows.getString("path"));
			}
		} finally {
			conn.close();
		}
		return ids;
	}
}
