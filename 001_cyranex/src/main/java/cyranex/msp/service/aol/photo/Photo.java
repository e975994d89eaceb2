package cyranex.msp.service.aol.photo;

/**
 * A photo of the online photo service.
 */
public class Photo {

	private String id;
	private String name;

	public Photo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
