package cyranex.msp.service.aol.photo;

import java.util.List;

/**
 * An album of the online photo service with its photos.
 */
public class PhotoAlbum {

	private String name;
	private List photos;

	public PhotoAlbum(String name, List photos) {
		this.name = name;
		this.photos = photos;
	}

	public String getName() {
		return name;
	}

	public List getPhotos() {
		return photos;
	}
}
