package cyranex.msp.service.aol.radio;

import java.util.List;

/**
 * A category of the online radio service with its stations.
 */
public class RadioCategory {

	private String id;
	private String name;
	private List stations;

	public RadioCategory(String id, String name, List stations) {
		this.id = id;
		this.name = name;
		this.stations = stations;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List getStations() {
		return stations;
	}
}
