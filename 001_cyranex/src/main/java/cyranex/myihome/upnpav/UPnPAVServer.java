/*
 * Finds the media servers and reads their content through two paths. start joins the SSDP group on
 * one socket and sends a MediaServer search from a second socket, and each socket gets its own
 * daemon listener thread that passes every datagram to received. received keeps track of UDNs in
 * known and in mediaServers, both guarded by the mediaServers monitor, and reads the device
 * description outside that lock. browse pages through ContentDirectory Browse answers, and
 * MediaCategory calls it again later with the control URL that browseServer resolved.
 */
package cyranex.myihome.upnpav;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import cyranex.myihome.config.ConfigLoader;

/**
 * The UPnP AV control point: finds the UPnP AV media servers on the network of the UPnPIP setting's
 * address alone (SSDP: a search at start, then the servers' announcements) and browses each one's
 * ContentDirectory root into a MediaServer, whose root containers (Music, Pictures, Video, ...)
 * browse their items and subcontainers when asked for them. A server that says byebye is dropped.
 * Without UPnPIP, or before start, there are no media servers.
 */
public class UPnPAVServer {
	private static Log log = LogFactory.getLog(UPnPAVServer.class);

	private static final String GROUP = "239.255.255.250";

	private static final int SSDP_PORT = 1900;

	private static final String MEDIA_SERVER = "urn:schemas-upnp-org:device:MediaServer:1";

	private static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";

	/**
	 * Created eagerly; MediaCategory reaches the same instance through getInstance to browse its
	 * container.
	 */
	private static UPnPAVServer instance = new UPnPAVServer();

	private List mediaServers = new ArrayList();

	/** the UDNs of the servers found or being browsed */
	private Set known = new HashSet();

	/**
	 * Set before anything can fail, so start runs at most once; a start that fails on the config
	 * lookup or on the sockets is not tried again.
	 */
	private boolean started;

	public static UPnPAVServer getInstance() {
		return instance;
	}

	public synchronized void start() {
		if (started)
			return;
		started = true;
		try {
			String ip = ConfigLoader.getConfig().getIPforUPnP();
			if (ip == null)
				return;
			InetAddress address = InetAddress.getByName(ip);
			NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
			// Bound to port 1900 so it receives the multicast NOTIFY announcements.
			MulticastSocket announcements = new MulticastSocket(SSDP_PORT);
			announcements.setNetworkInterface(networkInterface);
			announcements.joinGroup(new InetSocketAddress(GROUP, SSDP_PORT), networkInterface);
			// Port 0 takes any free port; servers answer the M-SEARCH by unicast to the port it
			// was sent from, so the answers arrive on this socket.
			MulticastSocket search = new MulticastSocket(new InetSocketAddress(address, 0));
			search.setNetworkInterface(networkInterface);
			listen(announcements);
			listen(search);
			// MX: 2 lets each server wait up to two seconds before answering, and ST limits the
			// answers to MediaServer:1 devices.
			byte[] data = ("M-SEARCH * HTTP/1.1\r\nHOST: " + GROUP + ":" + SSDP_PORT + "\r\nMAN: \"ssdp:discover\"\r\n"
					+ "MX: 2\r\nST: " + MEDIA_SERVER + "\r\n\r\n").getBytes("UTF-8");
			search.send(new DatagramPacket(data, data.length, InetAddress.getByName(GROUP), SSDP_PORT));
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[start()]", ex);
		}
	}

	/**
	 * The media servers (MediaServer) found so far.
	 */
	public List getMediaServers() {
		// A copy, so callers can iterate it while listener threads add or remove servers.
		synchronized (mediaServers) {
			return new ArrayList(mediaServers);
		}
	}

	/**
	 * Takes the search answers and announcements that reach the socket, on a thread of its own.
	 */
	private void listen(final MulticastSocket socket) {
		Thread thread = new Thread("UPnP AV control point") {
			public void run() {
				byte[] buffer = new byte[4096];
				while (true) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						socket.receive(packet);
						received(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
					} catch (Exception ex) {
						if (log.isErrorEnabled())
							log.error("[listen()]", ex);
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private void received(String message) throws Exception {
		// NOTIFY messages name the device type in NT and search answers name it in ST. Other
		// control points' M-SEARCH requests, which reach the group socket and can carry the same
		// ST, are dropped by the check below.
		String type = header(message, message.startsWith("NOTIFY") ? "NT" : "ST");
		String usn = header(message, "USN");
		if (type == null || usn == null || !type.startsWith("urn:schemas-upnp-org:device:MediaServer:")
				|| message.startsWith("M-SEARCH"))
			return;
		// The UDN is the USN before "::": "uuid:abc::urn:schemas-upnp-org:device:MediaServer:1"
		// gives "uuid:abc". A USN without "::" is used whole.
		String udn = usn.indexOf("::") < 0 ? usn : usn.substring(0, usn.indexOf("::"));
		// Forgets both the UDN and the listed server, so a later alive message browses the server
		// again.
		if ("ssdp:byebye".equals(header(message, "NTS"))) {
			synchronized (mediaServers) {
				known.remove(udn);
				for (Iterator i = mediaServers.iterator(); i.hasNext();) {
					if (((MediaServer) i.next()).getID().equals(udn))
						i.remove();
				}
			}
			return;
		}
		String location = header(message, "LOCATION");
		synchronized (mediaServers) {
			// known.add returns false for a UDN that is already listed or being browsed, so
			// repeated alive messages and the search answer lead to a single browse. Checking and
			// adding under one lock stops two listener threads from both browsing the same server.
			if (location == null || !known.add(udn))
				return;
		}
		try {
			// The network reads run outside the lock, so getMediaServers and the other listener
			// are not held up by a slow device.
			MediaServer server = browseServer(new URL(location));
			synchronized (mediaServers) {
				mediaServers.add(server);
			}
		} catch (Exception ex) {
			synchronized (mediaServers) {
				// Forgetting the UDN lets the next announcement of that server try again.
				known.remove(udn);
			}
			throw ex;
		}
	}

	/**
	 * Reads the device description and browses the ContentDirectory's root.
	 */
	private MediaServer browseServer(URL location) throws Exception {
		Document description = parse(location.openStream());
		Element root = description.getDocumentElement();
		MediaServer server = new MediaServer(text(root, "UDN"), text(root, "friendlyName"));
		String urlBase = text(root, "URLBase");
		URL base = urlBase == null ? location : new URL(urlBase);
		NodeList services = description.getElementsByTagNameNS("*", "service");
		for (int i = 0; i < services.getLength(); i++) {
			Element service = (Element) services.item(i);
			if (CONTENT_DIRECTORY.equals(text(service, "serviceType"))) {
				URL control = new URL(base, text(service, "controlURL"));
				// "0" is the ContentDirectory root. A null medias list keeps only the root's
				// containers and skips its items.
				browse(control, "0", server.getMediaCategories(), null);
			}
		}
		return server;
	}

	/**
	 * Adds the container's children: containers (MediaCategory) to categories, items with a
	 * resource (Media) to medias.
	 */
	void browse(URL control, String id, List categories, List medias) throws Exception {
		// Pages through the answers: start advances by NumberReturned until it reaches
		// TotalMatches. With 250 matches returned 100 at a time, start goes 0, 100, 200, 300, so
		// three requests are made.
		int start = 0;
		int total;
		do {
			Document answer = browseDirectChildren(control, id, start);
			Element root = answer.getDocumentElement();
			total = Integer.parseInt(text(root, "TotalMatches"));
			int returned = Integer.parseInt(text(root, "NumberReturned"));
			start += returned;
			// Result holds the DIDL-Lite document as escaped text; getTextContent unescapes it,
			// and it is parsed a second time.
			Document didl = parse(new ByteArrayInputStream(text(root, "Result").getBytes("UTF-8")));
			for (Node node = didl.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
				if (!(node instanceof Element))
					continue;
				Element object = (Element) node;
				if ("container".equals(object.getLocalName())) {
					categories.add(new MediaCategory(object.getAttribute("id"), text(object, "title"), control));
				} else if ("item".equals(object.getLocalName()) && medias != null && text(object, "res") != null) {
					medias.add(new Media(object.getAttribute("id"), text(object, "title"), text(object, "res")));
				}
			}
			// Stops when a server reports more matches than it ever returns, which would otherwise
			// repeat the same request without end.
			if (returned == 0)
				break;
		} while (start < total);
	}

	private Document browseDirectChildren(URL control, String id, int start) throws Exception {
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + "<u:Browse xmlns:u=\""
				+ CONTENT_DIRECTORY + "\"><ObjectID>" + escape(id) + "</ObjectID>"
				+ "<BrowseFlag>BrowseDirectChildren</BrowseFlag><Filter>*</Filter><StartingIndex>" + start
				+ "</StartingIndex><RequestedCount>0</RequestedCount><SortCriteria></SortCriteria>"
				+ "</u:Browse></s:Body></s:Envelope>";
		HttpURLConnection connection = (HttpURLConnection) control.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
		connection.setRequestProperty("SOAPACTION", "\"" + CONTENT_DIRECTORY + "#Browse\"");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return parse(connection.getInputStream());
	}

	private static Document parse(InputStream in) throws Exception {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Turns off external entities and external DTD loading for the XML read from devices
			// on the network.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			return factory.newDocumentBuilder().parse(in);
		} finally {
			// Closes the stream even when parsing fails, so callers don't close it themselves.
			in.close();
		}
	}

	/**
	 * The text of the first element of that local name under the element, or null.
	 */
	private static String text(Element element, String name) {
		// "*" matches any namespace, so dc:title and default-namespace elements both match. The
		// search covers all descendants and takes the first in document order, which means the
		// root device's UDN comes before those of embedded devices.
		NodeList nodes = element.getElementsByTagNameNS("*", name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	private static String header(String message, String name) {
		String[] lines = message.split("\r?\n");
		// Starts at 1 to skip the request or status line, and compares header names without regard
		// to case.
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase(name))
				return lines[i].substring(colon + 1).trim();
		}
		return null;
	}

	private static String escape(String text) {
		// "&" is replaced first, so the entities added afterwards are not escaped a second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
