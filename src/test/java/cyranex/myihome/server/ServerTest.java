/*
 * Runs the server in a child JVM with a music file and a DVR folder, then drives the UDP command
 * listener. A restart must answer ok and still serve the music. A shutdown must end the process
 * with status 0, after which the port no longer answers.
 */
package cyranex.myihome.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ServerTest {

	/** The command listener restarts Tomcat on restartTomcat and ends the server on shutdownServer. */
	@Test
	public void restartsThenShutsDown() throws Exception {
		ServerFixture server = new ServerFixture();
		Files.write(new File(server.music, "song.mp3").toPath(), new byte[] { 1, 2, 3 });
		File dvr = new File(server.home, "dvr");
		dvr.mkdirs();
		Files.write(new File(dvr, "show.mpg").toPath(), new byte[] { 1 });
		server.setPreference("DvrPath", dvr.getPath());
		Process process = server.startProcess(TomcatServer.class);
		try {
			// Tomcat answers before the start is done; its last context is /dvr
			for (int i = 0; i < 600 && server.status("/dvr/show.mpg") != 200; i++)
				Thread.sleep(100);
			assertEquals("ok", server.command("restartTomcat", 120000));
			assertEquals(3, server.fetch("/music/song.mp3").length);

			// No reply may come within one second; the exit is checked through the process
			// instead.
			assertNull(server.command("shutdownServer", 1000));
			assertTrue(process.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, process.exitValue());
			try {
				server.status("/");
				fail("the server still answers");
			} catch (IOException expected) {
			}
		} finally {
			// Ends the child JVM even when an assertion failed before it exited.
			process.destroyForcibly();
		}
	}
}
