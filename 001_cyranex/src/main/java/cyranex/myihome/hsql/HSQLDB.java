package cyranex.myihome.hsql;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.hsqldb.Server;
import org.hsqldb.ServerConstants;

/**
 * The photo id database: an HSQLDB server on 127.0.0.1 holding the database "myihome" in the
 * library folder. The instance that starts it serves it to the others, which connect to the port
 * of the system property myihome.hsqldb.port (9001 when not set).
 */
public class HSQLDB {
	private static Server server;

	public static synchronized void start(String libraryPath) throws Exception {
		server = new Server();
		server.setLogWriter(null);
		server.setSilent(true);
		server.setDatabaseName(0, "myihome");
		server.setDatabasePath(0, "file:" + libraryPath + File.separator + "hsqldb" + File.separator + "myihome");
		server.setAddress("127.0.0.1");
		server.setPort(getPort());
		server.setNoSystemExit(true);
		server.start();
		if (server.getState() != ServerConstants.SERVER_STATE_ONLINE)
			throw new Exception("HSQLDB did not start", server.getServerError());
		Connection conn = getConnection();
		try {
			ResultSet tables = conn.getMetaData().getTables(null, null, "PHOTO", null);
			if (!tables.next())
				conn.createStatement().execute(
						"CREATE CACHED TABLE photo (id BIGINT NOT NULL PRIMARY KEY, path VARCHAR(4096), lastmodified BIGINT)");
		} finally {
			conn.close();
		}
	}

	/**
	 * Closes the database, when this instance started it.
	 */
	public static synchronized void shutdown() throws Exception {
		if (server == null)
			return;
		Connection conn = getConnection();
		try {
			conn.createStatement().execute("SHUTDOWN");
		} finally {
			conn.close();
			server.stop();
			server = null;
		}
	}

	public static Connection getConnection() throws Exception {
		Class.forName("org.hsqldb.jdbcDriver");
		return DriverManager.getConnection("jdbc:hsqldb:hsql://127.0.0.1:" + getPort() + "/myihome", "sa", "");
	}

	private static int getPort() {
		return Integer.getInteger("myihome.hsqldb.port", 9001).intValue();
	}
}
