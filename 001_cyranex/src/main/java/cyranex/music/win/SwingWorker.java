package cyranex.music.win;

/**
 * Work done off the caller's thread, in the form of the classic SwingWorker that MusicServeriTunes
 * and MusicServerMac subclass: start() runs construct() on a thread of its own.
 */
public abstract class SwingWorker {

	/**
	 * The work; its result is not kept.
	 */
	public abstract Object construct();

	public void start() {
		new Thread() {
			public void run() {
				construct();
			}
		}.start();
	}
}
