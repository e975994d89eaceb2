package cyranex.photo;

/**
 * One photo of the library: a value object over a map of string attributes (name = id, title,
 * extension, path, filepath, absolutepath, lastmodified, ...), kept by the platform subclasses.
 */
public abstract class Photo {

	public abstract String getLastModified();

	public abstract String getFilePath();

	public abstract String getAbsolutePath();

	public abstract void generateThumbFile();

	public abstract String getThumbnailPath();

	public abstract String getId();

	public abstract String getTitle();

	public abstract String getPath();

	public abstract String get(String key);

}
