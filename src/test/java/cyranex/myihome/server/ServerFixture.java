package cyranex.myihome.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cyranex.myihome.hsql.HSQLDB;

/**
 * Runs the whole server for a test, as TomcatServer.main does, in a temporary user.home whose
 * preference.xml sets a free port, the UPnP address 127.0.0.1 and the media folders. Put the media
 * files into music, photo and video (or point these at other folders) before start. The working
 * install folder is 004_myihome of the working directory (the repository root).
 */
public class ServerFixture {
	/** The temporary user.home. */
	public final File home;

	/** The install folder, the server's user.dir. */
	public final File install = new File("004_myihome").getAbsoluteFile();

	/** The HTTP port, which is also the command listener's datagram port. */
	public final int port;

	/** The HSQLDB port (system property myihome.hsqldb.port). */
	public final int dbPort;

	/** The media folders: <home>/My Music, My Pictures and My Videos (made here) until a test sets others. */
	public File music, photo, video;

	private Properties preferences = new Properties();

	private Properties ihome = new Properties();

	public ServerFixture() throws IOException {
		home = Files.createTempDirectory("myihome").toFile();
		// the temporary home goes when the test's JVM ends
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					Files.walk(home.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				} catch (IOException ex) {
				}
			}
		});
		port = freePort();
		dbPort = freePort();
		music = new File(home, "My Music");
		photo = new File(home, "My Pictures");
		video = new File(home, "My Videos");
		music.mkdirs();
		photo.mkdirs();
		video.mkdirs();
		InputStream in = ServerFixture.class.getResourceAsStream("/ihome.properties");
		ihome.load(in);
		in.close();
		preferences.setProperty("Theme", ihome.getProperty("Config.DefaultTheme"));
		preferences.setProperty("Port", String.valueOf(port));
		preferences.setProperty("UPnPIP", "127.0.0.1");
	}

	/** Sets one more preference.xml entry before the start. */
	public void setPreference(String key, String value) {
		preferences.setProperty(key, value);
	}

	/** The library folder: preference.xml, the HSQLDB files, thumbnails. */
	public File library() {
		return new File(new File(home, "Library"), ihome.getProperty("Config.MyiHomeLibrary"));
	}

	/** Readies this JVM's configuration (user.home, user.dir, HSQLDB port, preference.xml) without a start. */
	public void configure() throws IOException {
		System.setProperty("user.home", home.getPath());
		System.setProperty("user.dir", install.getPath());
		System.setProperty("myihome.hsqldb.port", String.valueOf(dbPort));
		writePreferences();
	}

	/** Starts the server in this JVM, as main does, and waits until it answers. */
	public void start() throws Exception {
		configure();
		TomcatServer.main(new String[0]);
		waitUntilUp(null);
	}

	/**
	 * Starts the server in a child JVM (for a test that ends it, e.g. shutdownServer) by the main of
	 * the class main (TomcatServer, or a test's own start), with this JVM's class path, library path
	 * and os.name, and waits until it answers. Its output goes to home/server.log.
	 */
	public Process startProcess(Class main) throws Exception {
		writePreferences();
		String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		ProcessBuilder builder = new ProcessBuilder(new String[] {
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp", classpath,
				"-Duser.home=" + home.getPath(), "-Dmyihome.hsqldb.port=" + dbPort,
				"-Dos.name=" + System.getProperty("os.name"),
				"-Djava.library.path=" + System.getProperty("java.library.path"), main.getName() });
		builder.directory(install);
		builder.redirectErrorStream(true);
		builder.redirectOutput(new File(home, "server.log"));
		Process process = builder.start();
		waitUntilUp(process);
		return process;
	}

	/** Stops the server started in this JVM, and the HSQLDB it started. */
	public void stop() throws Exception {
		TomcatServer.tomcat.stopTomcat();
		HSQLDB.shutdown();
	}

	/** The HTTP status of a GET of path, e.g. "/music/a.mp3". */
	public int status(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		try {
			return connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}

	/** The body of a GET of path; an IOException when the status is not 200. */
	public byte[] fetch(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		try {
			if (connection.getResponseCode() != 200)
				throw new IOException(path + ": HTTP " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			try {
				return in.readAllBytes();
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/** The path on this server of the link on page whose text (or font tag's text) is text, to follow it. */
	public String link(String page, String text) {
		Matcher m = Pattern.compile("<a href=\"(http://127.0.0.1:" + port + ")?([^\"]*)\"[^>]*>(<font[^>]*>)?"
				+ Pattern.quote(text) + "<").matcher(page);
		if (!m.find())
			throw new AssertionError("no link " + text + " in " + page);
		return m.group(2);
	}

	/** Sends one command line to the listener; its answer, or null when none came in time. */
	public String command(String line, int timeoutMillis) throws IOException {
		DatagramSocket socket = new DatagramSocket();
		try {
			byte[] data = line.getBytes("UTF-8");
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));
			socket.setSoTimeout(timeoutMillis);
			DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
			socket.receive(answer);
			return new String(answer.getData(), 0, answer.getLength(), "UTF-8");
		} catch (SocketTimeoutException ex) {
			return null;
		} finally {
			socket.close();
		}
	}

	private void writePreferences() throws IOException {
		// stored as UnixConfig reads them: URL-encoded UTF-16
		preferences.setProperty("AudioPath", URLEncoder.encode(music.getPath(), "UTF-16"));
		preferences.setProperty("PhotoPath", URLEncoder.encode(photo.getPath(), "UTF-16"));
		preferences.setProperty("VideoPath", URLEncoder.encode(video.getPath(), "UTF-16"));
		library().mkdirs();
		OutputStream out = new FileOutputStream(new File(library(), "preference.xml"));
		try {
			preferences.storeToXML(out, null);
		} finally {
			out.close();
		}
	}

	private void waitUntilUp(Process process) throws Exception {
		for (int i = 0; i < 600; i++) {
			if (process != null && !process.isAlive())
				throw new IllegalStateException("the server ended with " + process.exitValue() + ", see "
						+ new File(home, "server.log"));
			try {
				// any answer will do; this one runs no page
				status("/WEB-INF/");
				return;
			} catch (IOException ex) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the server did not answer on port " + port);
	}

	private static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}
}
