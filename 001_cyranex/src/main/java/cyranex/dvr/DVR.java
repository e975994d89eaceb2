package cyranex.dvr;

import java.util.Map;

/**
 * One recording of the EyeTV archive, as DVRServer reads it: id, title (with " - episode"),
 * duration and datetime as display texts, path (relative to the archive), absolutepath, extension
 * (with its dot), description and islive ("true", "false" or "").
 */
public class DVR {
	private Map attrs;

	public DVR(Map attrs) {
		this.attrs = attrs;
	}

	public String get(String key) {
		return (String) attrs.get(key);
	}

	public String getId() {
		return get("id");
	}

	public String getTitle() {
		return get("title");
	}

	public String getDuration() {
		return get("duration");
	}

	public String getDateTime() {
		return get("datetime");
	}

	public String getPath() {
		return get("path");
	}

	public String getAbsolutePath() {
		return get("absolutepath");
	}
}
