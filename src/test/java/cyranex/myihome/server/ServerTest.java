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
		Process process = server.startProcess();
		try {
			assertEquals("ok", server.command("restartTomcat", 120000));
			assertEquals(3, server.fetch("/music/song.mp3").length);

			assertNull(server.command("shutdownServer", 1000));
			assertTrue(process.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, process.exitValue());
			try {
				server.status("/");
				fail("the server still answers");
			} catch (IOException expected) {
			}
		} finally {
			process.destroyForcibly();
		}
	}
}
