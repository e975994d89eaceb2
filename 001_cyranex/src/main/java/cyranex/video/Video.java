package cyranex.video;

/**
 * One video of the library: a value object over a map of string attributes (name = id, nameid,
 * title, extension without the dot, path, absolutepath, isshortcut, ...), kept by the platform
 * subclasses.
 */
public abstract class Video {

	public abstract String getId();

	public abstract String getTitle();

	public abstract String getPath();

	public abstract String getExtension();

	public abstract boolean isShortcut();

	public abstract void setIndex(int index);

	public abstract String get(String key);

}
