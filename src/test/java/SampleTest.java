/*
 * Runs Sample.main several times in one JVM against a service process that is started once for the
 * class. Each run gets its own keystrokes and has its console output captured. startService learns
 * the service's address from the service's first output line and publishes it as a system property
 * before any run. Because run swaps the shared keys stream and System.out, the tests must not run
 * in parallel.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sample's own main, fed on standard input, against the stand-in service started on a free port.
 */
public class SampleTest {
	static Process service;
	static String url;
	static InputStream keys;

	@BeforeClass
	public static void startService() throws IOException {
		service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/aol-service/AOLService.java", "0")
				.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
		url = line.substring(line.indexOf("http://"));
		System.setProperty("cyranex.aol.url", url);
		// Sample reads System.in through one reader made when it loads: each test hands it its keys here
		System.setIn(new InputStream() {
			public int read() throws IOException {
				return keys.read();
			}

			public int read(byte[] b, int off, int len) throws IOException {
				return keys.read(b, off, len);
			}

			public int available() throws IOException {
				return keys.available();
			}
		});
	}

	@AfterClass
	public static void stopService() {
		service.destroy();
	}

	static String run(String input) throws IOException {
		keys = new ByteArrayInputStream(input.getBytes());
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output is flushed straight into the buffer, and the console is restored in the finally
		// block even when main throws.
		System.setOut(new PrintStream(out, true));
		try {
			Sample.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		// Normalizing line endings lets the assertions use "\n" on every platform.
		String text = out.toString().replace("\r\n", "\n");
		// Every run, including one whose input ends without Q, must finish with this line.
		assertTrue(text.endsWith("AOLClient terminated\n"));
		return text;
	}

	@Test
	public void listsAlbumsCategoriesAndStream() throws IOException {
		String out = run("A\n1\nA\n4\nA\n12 s2\nQ\n");
		assertTrue(out.contains(" * Summer 2005\n    + Beach p1\n    + Sunset p2\n * Garden\n    + Roses p3\n"));
		assertTrue(out.contains("c1 Jazz\nc2 Classical\nc3 News\n"));
		assertTrue(out.contains(url + "/stream/s2\n"));
	}

	@Test
	public void presetIsSetShownAndRemovedForItsAccountOnly() throws IOException {
		// After account A sets preset 3 to s4, A's five-line list shows s4 in third place, B's
		// list stays all empty, and querying the removed preset gives ERROR.
		String out = run("A\n9 3 s4\nA\n7\nB\n7\nA\n10 3\nA\n8 3\nQ\n");
		assertTrue(out.contains("Set successfully"));
		assertTrue(out.contains("s1:Smooth jazz all day:Smooth Jazz\nempty\ns4:Arias and overtures:Opera\nempty\nempty\n"));
		assertTrue(out.contains("empty\nempty\nempty\nempty\nempty\n"));
		assertTrue(out.contains("Remove successfully"));
		assertTrue(out.contains("ERROR"));
	}

	@Test
	public void refusesMissingArgumentAndUnknownStation() throws IOException {
		String out = run("A\n9 1\nA\n9 1 s99\nA\n7\nQ\n");
		assertTrue(out.contains("Param incorrect"));
		assertTrue(out.contains("Failed"));
		assertTrue(out.contains("s1:Smooth jazz all day:Smooth Jazz\n"));
		assertFalse(out.contains("Set successfully"));
	}

	@Test
	public void presetIdThatIsNotANumberGivesError() throws IOException {
		assertTrue(run("A\n8 x\nQ\n").contains("=== You have input [ 8 x ]\n====================================================\nERROR\n"));
	}

	@Test
	public void endOfInputEndsTheClient() throws IOException {
		// The input stops without Q, so the client must end on end of input.
		assertTrue(run("A\n4\n").contains("c1 Jazz\n"));
	}
}
