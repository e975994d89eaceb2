/*
 * Stand-in for a UPnP AV media server on the network (Windows Media Connect and the like), for tests
 * and tries of the UPnP AV control point: it serves one folder on one address (127.0.0.1 unless
 * given), JDK only. SSDP: it answers searches for media servers and announces itself on that
 * address's interface. HTTP on a free port: the device description, the ContentDirectory's Browse
 * (BrowseDirectChildren; the object id "0" is the folder, any other the path of a file or subfolder
 * in it), and the files themselves. Subfolders are containers, files items; name the subfolders
 * Music, Pictures and Video as the control point looks for them.
 *
 * java stubs/upnpav-server/MediaServer.java FOLDER NAME [ADDRESS]
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MediaServer {
	static final String GROUP = "239.255.255.250";
	static final String TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
	static final String DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";

	static File folder;
	static String name, udn, base;

	public static void main(String[] args) throws Exception {
		folder = new File(args[0]).getCanonicalFile();
		name = args[1];
		InetAddress address = InetAddress.getByName(args.length > 2 ? args[2] : "127.0.0.1");
		udn = "uuid:" + UUID.nameUUIDFromBytes((name + folder).getBytes("UTF-8"));
		HttpServer http = HttpServer.create(new InetSocketAddress(address, 0), 0);
		http.createContext("/description.xml", MediaServer::description);
		http.createContext("/control", MediaServer::control);
		http.createContext("/media/", MediaServer::media);
		http.start();
		base = "http://" + address.getHostAddress() + ":" + http.getAddress().getPort();

		NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
		MulticastSocket ssdp = new MulticastSocket(1900);
		ssdp.setNetworkInterface(networkInterface);
		ssdp.joinGroup(new InetSocketAddress(GROUP, 1900), networkInterface);
		InetSocketAddress group = new InetSocketAddress(GROUP, 1900);
		// The alive notice goes out once, at start; UPnP devices repeat it before the 1800-second
		// max-age runs out, so a control point that misses it finds this server only by searching.
		send(ssdp, notify("ssdp:alive"), group);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				send(ssdp, notify("ssdp:byebye"), group);
			} catch (IOException ex) {
			}
		}));
		System.out.println("UPnP AV media server " + name + " at " + base + "/description.xml");

		byte[] buffer = new byte[4096];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			ssdp.receive(packet);
			String message = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
			Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(message);
			// Only searches for the MediaServer:1 type are answered; a UPnP device also answers
			// ssdp:all, upnp:rootdevice and its uuid.
			if (message.startsWith("M-SEARCH") && st.find() && st.group(1).equals(TYPE))
				send(ssdp, "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + base
						+ "/description.xml\r\nSERVER: Java UPnP/1.0 MediaServer\r\nST: " + TYPE + "\r\nUSN: " + udn
						+ "::" + TYPE + "\r\n\r\n", packet.getSocketAddress());
		}
	}

	static String notify(String nts) {
		return "NOTIFY * HTTP/1.1\r\nHOST: " + GROUP + ":1900\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: " + base
				+ "/description.xml\r\nNT: " + TYPE + "\r\nNTS: " + nts + "\r\nSERVER: Java UPnP/1.0 MediaServer\r\nUSN: "
				+ udn + "::" + TYPE + "\r\n\r\n";
	}

	static void send(MulticastSocket socket, String message, java.net.SocketAddress to) throws IOException {
		byte[] data = message.getBytes("UTF-8");
		socket.send(new DatagramPacket(data, data.length, to));
	}

	static void description(HttpExchange exchange) throws IOException {
		// SCPDURL names this device description, not a service description, and nothing serves
		// /events; a UPnP device serves both.
		reply(exchange, "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1"
				+ "</major><minor>0</minor></specVersion><device><deviceType>" + TYPE + "</deviceType><friendlyName>"
				+ xml(name) + "</friendlyName><manufacturer>stand-in</manufacturer><modelName>MediaServer</modelName><UDN>"
				+ udn + "</UDN><serviceList><service><serviceType>" + DIRECTORY + "</serviceType><serviceId>"
				+ "urn:upnp-org:serviceId:ContentDirectory</serviceId><SCPDURL>/description.xml</SCPDURL><controlURL>"
				+ "/control</controlURL><eventSubURL>/events</eventSubURL></service></serviceList></device></root>");
	}

	/**
	 * Browse with BrowseDirectChildren: the folder's or subfolder's entries from StartingIndex on.
	 */
	static void control(HttpExchange exchange) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		String id = unxml(value(request, "ObjectID", "0"));
		File container = id.equals("0") ? folder : new File(folder, id);
		File[] files = container.listFiles(file -> !file.isHidden());
		Arrays.sort(files);
		// RequestedCount, BrowseFlag, Filter and SortCriteria are ignored, so all entries from
		// StartingIndex on come back, whereas ContentDirectory caps them at RequestedCount.
		int start = Integer.parseInt(value(request, "StartingIndex", "0"));
		int end = files.length;
		StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
				+ "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		for (int i = start; i < end; i++) {
			String path = folder.toPath().relativize(files[i].toPath()).toString().replace(File.separatorChar, '/');
			String title = xml(files[i].isDirectory() ? files[i].getName() : files[i].getName().replaceFirst("\\.[^.]*$", ""));
			if (files[i].isDirectory()) {
				didl.append("<container id=\"" + xml(path) + "\" parentID=\"" + xml(id) + "\" restricted=\"1\"><dc:title>"
						+ title + "</dc:title><upnp:class>object.container.storageFolder</upnp:class></container>");
			} else {
				String mime = URLConnection.guessContentTypeFromName(files[i].getName());
				mime = mime == null ? "application/octet-stream" : mime;
				String kind = mime.startsWith("audio") ? ".audioItem.musicTrack" : mime.startsWith("image") ? ".imageItem.photo"
						: mime.startsWith("video") ? ".videoItem" : "";
				didl.append("<item id=\"" + xml(path) + "\" parentID=\"" + xml(id) + "\" restricted=\"1\"><dc:title>" + title
						+ "</dc:title><upnp:class>object.item" + kind + "</upnp:class><res protocolInfo=\"http-get:*:" + mime
						+ ":*\" size=\"" + files[i].length() + "\">" + xml(base + "/media/" + URLEncoder.encode(path, "UTF-8")
								.replace("+", "%20").replace("%2F", "/")) + "</res></item>");
			}
		}
		didl.append("</DIDL-Lite>");
		// UpdateID stays 1 whatever changes in the folder, whereas ContentDirectory raises it when
		// content changes.
		reply(exchange, "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/"
				+ "envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:BrowseResponse "
				+ "xmlns:u=\"" + DIRECTORY + "\"><Result>" + xml(didl.toString()) + "</Result><NumberReturned>"
				+ Math.max(0, end - start) + "</NumberReturned><TotalMatches>" + files.length + "</TotalMatches><UpdateID>1"
				+ "</UpdateID></u:BrowseResponse></s:Body></s:Envelope>");
	}

	static void media(HttpExchange exchange) throws IOException {
		File file = new File(folder, URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(7), "UTF-8"));
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String mime = URLConnection.guessContentTypeFromName(file.getName());
		exchange.getResponseHeaders().set("Content-Type", mime == null ? "application/octet-stream" : mime);
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	static void reply(HttpExchange exchange, String xml) throws IOException {
		byte[] body = xml.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String value(String request, String element, String otherwise) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + element + ">([^<]*)</").matcher(request);
		return m.find() ? m.group(1).trim() : otherwise;
	}

	static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String unxml(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}
}
