package cyranex.photo;

import java.util.List;
import java.util.Map;

/**
 * One photo of the library: a value object over a map of string attributes (name = id, title,
 * extension, path, filepath, absolutepath, lastmodified, ...), kept by the platform subclasses.
 */
public abstract class Photo {

	public abstract boolean isUPnPAV();

	public abstract boolean isPhoto();

	public abstract String getLastModified();

	public abstract String getFilePath();

	public abstract String getAbsolutePath();

	public abstract void generateThumbFile();

	public abstract String getThumbnailPath(boolean isConvertPhoto);

	public abstract String getThumbnailPath();

	public abstract String getId();

	public abstract void setId(String id);

	public abstract String getTitle();

	public abstract List getArtists();

	public abstract String getPath();

	public abstract String getImage();

	public abstract String getDescription();

	public abstract String get(String key);

	public abstract Map getAttributes();

	public abstract boolean equals(Photo p);

}
