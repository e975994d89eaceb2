package cyranex.myihome.server.win;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

/**
 * Runs a test class of the Windows variant, which sets os.name "Windows XP" before its start, with
 * a display, which TomcatServerWin's windows need: in a JVM of its own, under xvfb-run when
 * DISPLAY is unset, whose JUnitCore output tells the failures.
 */
public class WindowsRunner extends BlockJUnit4ClassRunner {
	private static final String CHILD = "myihome.windows.test";

	public WindowsRunner(Class testClass) throws InitializationError {
		super(testClass);
	}

	public void run(RunNotifier notifier) {
		if (Boolean.getBoolean(CHILD)) {
			super.run(notifier);
			return;
		}
		String output;
		int exit;
		try {
			List command = new ArrayList();
			if (System.getenv("DISPLAY") == null)
				command.addAll(Arrays.asList(new String[] { "xvfb-run", "-a" }));
			command.addAll(Arrays.asList(new String[] { System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
					"-D" + CHILD + "=true", "-Djava.library.path=" + System.getProperty("java.library.path"),
					JUnitCore.class.getName(), getTestClass().getName() }));
			File log = File.createTempFile("windows", ".log");
			log.deleteOnExit();
			Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
			if (!process.waitFor(10, TimeUnit.MINUTES))
				process.destroyForcibly().waitFor();
			exit = process.exitValue();
			output = new String(Files.readAllBytes(log.toPath()));
		} catch (Exception ex) {
			notifier.fireTestFailure(new Failure(getDescription(), ex));
			return;
		}
		boolean failed = false;
		for (Iterator i = getDescription().getChildren().iterator(); i.hasNext();) {
			Description test = (Description) i.next();
			notifier.fireTestStarted(test);
			if (output.indexOf(") " + test.getMethodName() + "(") >= 0) {
				notifier.fireTestFailure(new Failure(test, new AssertionError(output)));
				failed = true;
			}
			notifier.fireTestFinished(test);
		}
		// a server that ends the JVM (System.exit) leaves no JUnit result
		if ((exit != 0 || output.indexOf("\nOK (") < 0) && !failed)
			notifier.fireTestFailure(new Failure(getDescription(), new AssertionError(output)));
	}
}
