/*
 * Stand-in for a shared iTunes library on the network: announces a DAAP share (_daap._tcp) by
 * Bonjour with org.jmdns:jmdns, as iTunes does when it shares its library, so that DaapServer finds
 * it. It serves no DAAP requests. Arguments: the address to announce on (127.0.0.1 for tests and
 * tries), the share's name, the port to announce (default 3689). It runs until it is killed.
 *
 * java -cp target/classes:$(cat target/cp.txt) stubs/daap-share/DaapShare.java 127.0.0.1 "Shared Music"
 */
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class DaapShare {
	public static void main(String[] args) throws Exception {
		JmDNS jmdns = JmDNS.create(InetAddress.getByName(args[0]), "daapshare");
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 3689;
		jmdns.registerService(ServiceInfo.create("_daap._tcp.local.", args[1], port, "txtvers=1"));
		System.out.println("announced " + args[1] + " on " + args[0] + ":" + port);
		Thread.currentThread().join();
	}
}
