/*
 * Stand-in for the online photo and radio service that cyranex.msp.service.aol (and Sample through
 * it) talks to. JDK only, on 127.0.0.1. Accounts, albums, photos and radio stations come from
 * service.xml; logins and each account's five presets are kept while it runs.
 *
 * Start from the repository root: java stubs/aol-service/AOLService.java [port [data file]]
 * (port 0 or none: a free one). It prints the address on its first line.
 *
 * Answers, in XML; a token from /login goes with every other request; 403 without a valid token,
 * 404 for an unknown id:
 *   POST /login?user=&password=             <session token=""/>
 *   GET  /photo/albums?owner=my|friends     <albums><album id name><photo id name/>...</album>...</albums>
 *   GET  /photo/photo?id=                   <photo id name/> (the account's or its friends')
 *   GET  /radio/categories                  <categories><category id name><station id name desc/>...
 *   GET  /radio/presets                     <presets><station slot id name desc/>...</presets>
 *   POST /radio/presets/set?slot=&station=  <ok/>
 *   POST /radio/presets/remove?slot=        <ok/> (404 for an empty slot)
 *   GET  /radio/stream?station=             <stream url=""/>
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AOLService {

	static Element data;
	static String base;
	static Map<String, String> sessions = new HashMap<>(); // token -> user
	static Map<String, String[]> presets = new HashMap<>(); // user -> station id of each slot

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File file = new File(args.length > 1 ? args[1] : "stubs/aol-service/service.xml");
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		for (Element account : children(data, "account")) {
			String[] slots = new String[5];
			for (Element preset : children(account, "preset"))
				slots[Integer.parseInt(preset.getAttribute("slot")) - 1] = preset.getAttribute("station");
			presets.put(account.getAttribute("user"), slots);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", AOLService::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.out.println("Photo and radio service at " + base);
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath();
		String user = sessions.get(q.get("token"));
		int status = 200;
		byte[] body;
		if (path.equals("/login")) {
			Element account = find(data, "account", "user", q.get("user"));
			if (account != null && account.getAttribute("password").equals(q.get("password"))) {
				String token = UUID.randomUUID().toString();
				sessions.put(token, account.getAttribute("user"));
				body = ("<session token=\"" + token + "\"/>").getBytes("UTF-8");
			} else
				body = null;
			status = body == null ? 403 : 200;
		} else if (user == null) {
			status = 403;
			body = null;
		} else {
			String xml = answer(path, user, q);
			status = xml == null ? 404 : 200;
			body = xml == null ? null : ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes("UTF-8");
		}
		if (body == null)
			body = new byte[0];
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The XML answer to a request of a logged-in account, or null for an unknown path or id. */
	static String answer(String path, String user, Map<String, String> q) {
		Element account = find(data, "account", "user", user);
		List<Element> owners = new ArrayList<>();
		for (String friend : account.getAttribute("friends").split(" "))
			if (find(data, "account", "user", friend) != null)
				owners.add(find(data, "account", "user", friend));
		String[] slots = presets.get(user);
		StringBuilder x = new StringBuilder();
		switch (path) {
		case "/photo/albums":
			x.append("<albums>");
			for (Element owner : "my".equals(q.get("owner")) ? List.of(account) : owners)
				for (Element album : children(owner, "album")) {
					x.append("<album id=\"" + attr(album, "id") + "\" name=\"" + attr(album, "name") + "\">");
					for (Element photo : children(album, "photo"))
						x.append(element("photo", photo, null));
					x.append("</album>");
				}
			return x.append("</albums>").toString();
		case "/photo/photo":
			owners.add(account);
			for (Element owner : owners) {
				Element photo = find(owner, "photo", "id", q.get("id"));
				if (photo != null)
					return element("photo", photo, null);
			}
			return null;
		case "/radio/categories":
			x.append("<categories>");
			for (Element category : children(data, "category")) {
				x.append("<category id=\"" + attr(category, "id") + "\" name=\"" + attr(category, "name") + "\">");
				for (Element station : children(category, "station"))
					x.append(element("station", station, null));
				x.append("</category>");
			}
			return x.append("</categories>").toString();
		case "/radio/presets":
			x.append("<presets>");
			for (int i = 0; i < slots.length; i++)
				if (slots[i] != null)
					x.append(element("station", find(data, "station", "id", slots[i]), String.valueOf(i + 1)));
			return x.append("</presets>").toString();
		case "/radio/presets/set":
		case "/radio/presets/remove":
			int slot;
			try {
				slot = Integer.parseInt(q.get("slot")) - 1;
			} catch (NumberFormatException e) {
				return null;
			}
			String station = path.endsWith("set") ? q.get("station") : null;
			if (slot < 0 || slot >= slots.length || (station == null ? slots[slot] == null
					: find(data, "station", "id", station) == null))
				return null;
			slots[slot] = station;
			return "<ok/>";
		case "/radio/stream":
			Element s = find(data, "station", "id", q.get("station"));
			return s == null ? null : "<stream url=\"" + base + "/stream/" + attr(s, "id") + "\"/>";
		}
		return null;
	}

	static String element(String name, Element e, String slot) {
		return "<" + name + (slot == null ? "" : " slot=\"" + slot + "\"") + " id=\"" + attr(e, "id") + "\" name=\""
				+ attr(e, "name") + "\"" + (e.hasAttribute("desc") ? " desc=\"" + attr(e, "desc") + "\"" : "") + "/>";
	}

	static String attr(Element e, String name) {
		return e.getAttribute(name).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	/** The first element of that name below parent whose attribute has the value, or null. */
	static Element find(Element parent, String name, String attribute, String value) {
		for (Element e : children(parent, name))
			if (e.getAttribute(attribute).equals(value))
				return e;
		return null;
	}
}
