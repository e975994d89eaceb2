/*
 * Stand-in for quicktime.QTSession (QuickTime for Java, Mac only): the session that QuickTime
 * needed open around its calls. The javax.imageio stand-ins need none, so open and close do nothing.
 */
package quicktime;

public class QTSession {

	public static void open() throws Exception {
	}

	public static void close() {
	}

}
