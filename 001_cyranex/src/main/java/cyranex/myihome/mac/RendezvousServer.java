package cyranex.myihome.mac;

import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;

/**
 * Advertises the HTTP server by Bonjour (Rendezvous) as "myiHome", type _http._tcp, on the address
 * of the UPnPIP setting (the default interface without it).
 */
public class RendezvousServer {
	private static Log log = LogFactory.getLog(RendezvousServer.class);

	public static final String HTTP_TYPE = "_http._tcp.local.";

	private JmDNS jmdns;

	public void start() {
		try {
			Config config = ConfigLoader.getConfig();
			String ip = config.getIPforUPnP();
			jmdns = ip == null ? JmDNS.create() : JmDNS.create(InetAddress.getByName(ip));
			jmdns.registerService(ServiceInfo.create(HTTP_TYPE, "myiHome", config.getPort(), "path=/"));
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error("[start()]", ex);
		}
	}
}
