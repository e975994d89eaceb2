package cyranex.music.daap;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.MusicServer;
import cyranex.music.mac.MusicCategoryMac;
import cyranex.music.mac.MusicServerMac;
import cyranex.myihome.config.ConfigLoader;

/**
 * Finds the shared iTunes libraries (DAAP shares) by Bonjour, on the address of the UPnPIP setting
 * (the default interface without it). Each share is listed as a music category named
 * "daap_" + its service name.
 */
public class DaapServer implements ServiceListener {
	private static Log log = LogFactory.getLog(DaapServer.class);

	public static final String DAAP_TYPE = "_daap._tcp.local.";

	private static DaapServer instance;

	private JmDNS jmdns;

	/** service name -> host address, of the resolved shares */
	private Map shares = new HashMap();

	public static synchronized DaapServer getInstance() {
		if (instance == null)
			instance = new DaapServer();
		return instance;
	}

	public synchronized void start() {
		if (jmdns != null)
			return;
		try {
			String ip = ConfigLoader.getConfig().getIPforUPnP();
			jmdns = ip == null ? JmDNS.create() : JmDNS.create(InetAddress.getByName(ip));
			jmdns.addServiceListener(DAAP_TYPE, this);
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[start()]", ex);
		}
	}

	/**
	 * The shares found so far, a new list of MusicCategory at each call; empty before start().
	 */
	public List getDaapHosts() {
		List hosts = new ArrayList();
		synchronized (shares) {
			Object[] names = shares.keySet().toArray();
			for (int i = 0; i < names.length; i++) {
				Map attrs = new HashMap();
				attrs.put("name", "daap_" + names[i]);
				attrs.put("title", names[i]);
				attrs.put("absolutepath", shares.get(names[i]));
				attrs.put("isplaylist", "false");
				attrs.put("iswatchfolder", "false");
				attrs.put("isshortcut", "false");
				attrs.put("parentcategory", "main");
				attrs.put("musics", new ArrayList());
				hosts.add(new MusicCategoryMac(attrs, (MusicServerMac) MusicServer.getInstance(), null));
			}
		}
		return hosts;
	}

	public void serviceAdded(ServiceEvent event) {
		jmdns.requestServiceInfo(event.getType(), event.getName());
	}

	public void serviceRemoved(ServiceEvent event) {
		synchronized (shares) {
			shares.remove(event.getName());
		}
	}

	public void serviceResolved(ServiceEvent event) {
		String[] addresses = event.getInfo().getHostAddresses();
		synchronized (shares) {
			shares.put(event.getName(), (addresses.length > 0 ? addresses[0] : "") + ":" + event.getInfo().getPort());
		}
	}
}
