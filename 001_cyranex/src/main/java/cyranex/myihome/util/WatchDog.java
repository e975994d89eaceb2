package cyranex.myihome.util;

import java.io.File;

/**
 * Watches one file: every delay milliseconds it compares the file's last-modified time with the
 * one seen before and, when it changed, calls the listener's refresh(). It runs until it is
 * interrupted.
 */
public class WatchDog extends Thread {

	private File file;

	private int delay = 1000;

	private WatchDogListener listener;

	public WatchDog(String filePath) {
		super("WatchDog " + filePath);
		file = new File(filePath);
		setDaemon(true);
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setListener(WatchDogListener listener) {
		this.listener = listener;
	}

	public void run() {
		long lastModified = file.lastModified();
		try {
			while (!isInterrupted()) {
				sleep(delay);
				long modified = file.lastModified();
				if (modified != lastModified) {
					lastModified = modified;
					listener.refresh();
				}
			}
		} catch (InterruptedException ex) {
		}
	}
}
