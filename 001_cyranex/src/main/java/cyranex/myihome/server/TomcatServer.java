package cyranex.myihome.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.Service;
import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.server.mac.TomcatServerMac;
import cyranex.myihome.server.unix.TomcatServerUnix;
import cyranex.myihome.server.win.TomcatServerWin;
import cyranex.myihome.theme.ThemeLoader;
import cyranex.myihome.util.FileUtil;

/**
 * The server: the embedded Tomcat and what the platform's subclass (TomcatServerUnix, TomcatServerWin,
 * TomcatServerMac) starts around it. The subclass's constructor does the whole start.
 */
public abstract class TomcatServer {
	private static Log log = LogFactory.getLog(TomcatServer.class);

	public static EmbeddedTomcat tomcat = new EmbeddedTomcat();

	private static TomcatServer instance;

	private static boolean hiDefTV;

	protected TomcatServer() {
		instance = this;
	}

	/**
	 * Starts the server of the running OS, picked by the os.name prefix as PhotoServer.getInstance()
	 * does.
	 */
	public static void main(String[] args) throws Exception {
		initJdk();
		String os = System.getProperty("os.name").toLowerCase();
		if (os.startsWith("win"))
			new TomcatServerWin(args);
		else if (os.startsWith("mac"))
			new TomcatServerMac(args);
		else
			new TomcatServerUnix(args);
	}

	/**
	 * The JDK reads os.name as well: told another system's name on this one (the Windows or Mac
	 * variant tried here) it would start processes, open sockets and load its font library as there,
	 * and fail. Where os.name isn't the machine's own name, the kernel's, the JDK's classes that keep
	 * what they read are loaded first under that name.
	 */
	private static void initJdk() throws Exception {
		String name = System.getProperty("os.name");
		File ostype = new File("/proc/sys/kernel/ostype");
		String system = ostype.exists() ? FileUtil.readText(new FileInputStream(ostype)).trim() : name;
		if (system.equals(name))
			return;
		try {
			System.setProperty("os.name", system);
			String[] classes = { "java.lang.ProcessImpl", "java.lang.ProcessBuilder$Redirect",
					"jdk.net.ExtendedSocketOptions", "sun.font.FontUtilities", "sun.font.FontManagerNativeLibrary" };
			for (int i = 0; i < classes.length; i++)
				Class.forName(classes[i]);
		} finally {
			System.setProperty("os.name", name);
		}
	}

	/**
	 * The running server; null before one is created.
	 */
	public static TomcatServer getInstance() {
		return instance;
	}

	public static String getTheme() throws Exception {
		return ConfigLoader.getConfig().getTheme();
	}

	/**
	 * The names of the theme folders under webapps/ROOT/theme.
	 */
	public static List getThemes() throws Exception {
		List themes = new ArrayList();
		File[] files = new File(ConfigLoader.getConfig().getInstallPath() + File.separator + "webapps"
				+ File.separator + "ROOT" + File.separator + "theme").listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory())
				themes.add(files[i].getName());
		}
		Collections.sort(themes);
		return themes;
	}

	public static void setTheme(String theme) throws Exception {
		Config config = ConfigLoader.getConfig();
		ThemeLoader.load(theme, config.getLocale());
		config.updateTheme(theme);
		getInstance().runResetTheme(theme);
	}

	public static void setHiDefTV(boolean hidef) {
		hiDefTV = hidef;
	}

	/**
	 * The service whose folder under webapps/ROOT/service is named id, in the language of the
	 * configuration, opening at index.html; null when there is no such folder.
	 */
	public static Service getService(String id) throws Exception {
		Config config = ConfigLoader.getConfig();
		if (id == null || !new File(config.getInstallPath() + File.separator + "webapps" + File.separator + "ROOT"
				+ File.separator + "service", id).isDirectory())
			return null;
		return new Service(id, config.getLanguage().toLowerCase(), "index.html");
	}

	public abstract boolean restartTomcat();

	public abstract void shutdownServer();

	public abstract HashMap getMusicContext();

	public abstract HashMap getVideoContext();

	public abstract void refreshMusicWF();

	public abstract void refreshVideoWF();

	public abstract void runResetLanguage(String sLanguageName);

	public abstract void runResetTheme(String sThemeName);

	public abstract void runDivAutoConvert();

	public abstract void stopDivAutoConvert();

	/**
	 * The command listener: a datagram socket on 127.0.0.1 at the server's HTTP port number (the
	 * Port setting). A datagram holds one line, the name of the method to call and, for
	 * runResetTheme and runResetLanguage, its argument: shutdownServer, restartTomcat,
	 * runResetTheme <theme>, runResetLanguage <language>, runDivAutoConvert, stopDivAutoConvert.
	 * The answer datagram holds "ok", "failed" or "unknown command". It keeps the process alive
	 * while restartTomcat stops Tomcat; shutdownServer ends the process.
	 */
	public static class Server extends Thread {
		private TomcatServer server;

		public Server() {
			this(getInstance());
		}

		public Server(TomcatServer server) {
			super("myiHome command listener");
			this.server = server;
		}

		public void run() {
			DatagramSocket socket;
			try {
				socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", ConfigLoader.getConfig().getPort()));
			} catch (Exception ex) {
				if (log.isErrorEnabled())
					log.error("[Server.run()]", ex);
				return;
			}
			byte[] buffer = new byte[1024];
			while (true) {
				try {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					socket.receive(packet);
					String command = new String(packet.getData(), 0, packet.getLength(), "UTF-8").trim();
					byte[] answer = execute(command).getBytes("UTF-8");
					socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
				} catch (Exception ex) {
					if (log.isErrorEnabled())
						log.error("[Server.run()]", ex);
				}
			}
		}

		private String execute(String command) {
			String[] words = command.split("\\s+", 2);
			String argument = words.length > 1 ? words[1] : null;
			if (words[0].equals("shutdownServer"))
				server.shutdownServer();
			else if (words[0].equals("restartTomcat"))
				return server.restartTomcat() ? "ok" : "failed";
			else if (words[0].equals("runResetTheme"))
				server.runResetTheme(argument);
			else if (words[0].equals("runResetLanguage"))
				server.runResetLanguage(argument);
			else if (words[0].equals("runDivAutoConvert"))
				server.runDivAutoConvert();
			else if (words[0].equals("stopDivAutoConvert"))
				server.stopDivAutoConvert();
			else
				return "unknown command";
			return "ok";
		}
	}

	/**
	 * Announces the server as a UPnP root device (SSDP) on the address of the UPnPIP setting alone:
	 * a NOTIFY when it starts and stops, and an answer to each M-SEARCH for all devices or root
	 * devices. The location is the server's home page. Without UPnPIP nothing is announced.
	 */
	public static class UPnP implements Runnable {
		private static final String GROUP = "239.255.255.250";

		private static final int SSDP_PORT = 1900;

		private MulticastSocket socket;

		private String location;

		private String usn;

		public void start() {
			try {
				Config config = ConfigLoader.getConfig();
				String ip = config.getIPforUPnP();
				if (ip == null)
					return;
				InetAddress address = InetAddress.getByName(ip);
				NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
				location = "http://" + ip + ":" + config.getPort() + "/";
				usn = "uuid:" + UUID.nameUUIDFromBytes(location.getBytes("UTF-8"));
				socket = new MulticastSocket(SSDP_PORT);
				socket.setNetworkInterface(networkInterface);
				socket.joinGroup(new InetSocketAddress(GROUP, SSDP_PORT), networkInterface);
				notify("ssdp:alive");
				Thread thread = new Thread(this, "myiHome UPnP");
				thread.setDaemon(true);
				thread.start();
			} catch (Exception ex) {
				if (socket != null)
					socket.close();
				socket = null;
				if (log.isErrorEnabled())
					log.error("[UPnP.start()]", ex);
			}
		}

		public void stop() throws IOException {
			if (socket != null) {
				notify("ssdp:byebye");
				socket.close();
			}
		}

		public void run() {
			byte[] buffer = new byte[2048];
			while (!socket.isClosed()) {
				try {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					socket.receive(packet);
					String message = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
					if (message.startsWith("M-SEARCH") && (message.indexOf("ssdp:all") != -1
							|| message.indexOf("upnp:rootdevice") != -1))
						send("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location
								+ "\r\nSERVER: " + System.getProperty("os.name") + " UPnP/1.0 myiHome\r\n"
								+ "ST: upnp:rootdevice\r\nUSN: " + usn + "::upnp:rootdevice\r\n\r\n",
								packet.getSocketAddress());
				} catch (IOException ex) {
					if (!socket.isClosed() && log.isErrorEnabled())
						log.error("[UPnP.run()]", ex);
				}
			}
		}

		private void notify(String nts) throws IOException {
			send("NOTIFY * HTTP/1.1\r\nHOST: " + GROUP + ":" + SSDP_PORT + "\r\nCACHE-CONTROL: max-age=1800\r\n"
					+ "LOCATION: " + location + "\r\nNT: upnp:rootdevice\r\nNTS: " + nts + "\r\nSERVER: "
					+ System.getProperty("os.name") + " UPnP/1.0 myiHome\r\nUSN: " + usn + "::upnp:rootdevice\r\n\r\n",
					new InetSocketAddress(GROUP, SSDP_PORT));
		}

		private void send(String message, SocketAddress to) throws IOException {
			byte[] data = message.getBytes("UTF-8");
			socket.send(new DatagramPacket(data, data.length, to));
		}
	}

	/**
	 * Reads a child process's output stream to its end and logs each line, so the process never
	 * blocks on a full pipe.
	 */
	public static class StreamGobbler extends Thread {
		private InputStream in;

		private String type;

		public StreamGobbler(InputStream in, String type) {
			this.in = in;
			this.type = type;
		}

		public void run() {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line;
				while ((line = reader.readLine()) != null) {
					if (log.isInfoEnabled())
						log.info(type + "> " + line);
				}
			} catch (IOException ex) {
				if (log.isErrorEnabled())
					log.error("[StreamGobbler.run()]", ex);
			}
		}
	}
}
