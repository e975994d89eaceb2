/*
 * Holds a station's id, name and description as given at construction; RadioServer passes the XML
 * attributes, null where missing.
 */
package cyranex.msp.service.aol.radio;

/**
 * A station of the online radio service.
 */
public class RadioStation {

	private String id;
	private String name;
	private String desc;

	public RadioStation(String id, String name, String desc) {
		this.id = id;
		this.name = name;
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}
}
