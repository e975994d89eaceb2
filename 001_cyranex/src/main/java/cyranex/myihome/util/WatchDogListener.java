package cyranex.myihome.util;

/**
 * Told by a WatchDog that its file changed.
 */
public interface WatchDogListener {

	public void refresh();
}
