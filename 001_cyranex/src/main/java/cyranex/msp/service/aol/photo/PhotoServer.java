/*
 * Fetches the account's albums, its friends' albums and single photos from the photo service
 * through the inherited call(), turning each XML element into Photo and PhotoAlbum objects.
 * getInstance() keeps one session per user and password pair, so repeated lookups reuse the same
 * session and its token.
 */
package cyranex.msp.service.aol.photo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.dom4j.Element;

import cyranex.msp.service.aol.AOLSession;

/**
 * The online photo service for one account: the account's albums, its friends' albums and single
 * photos.
 */
public class PhotoServer extends AOLSession {

	/**
	 * Shared by every caller and guarded by the synchronized getInstance(); the key joins user and
	 * password with a newline, so "a" plus "b" maps to "a\nb".
	 */
	private static Hashtable instances = new Hashtable();

	private PhotoServer(String user, String password) {
		super(user, password);
	}

	public static synchronized PhotoServer getInstance(String user, String password) {
		String key = user + "\n" + password;
		PhotoServer server = (PhotoServer) instances.get(key);
		if (server == null) {
			server = new PhotoServer(user, password);
			instances.put(key, server);
		}
		return server;
	}

	public List getPhotoAlbumMy() {
		return getAlbums("my");
	}

	public List getPhotoAlbumFriend() {
		return getAlbums("friends");
	}

	/**
	 * Owner is "my" or "friends"; a failed call yields an empty list, the same as an account with
	 * no albums, and photos keep the document order of their album element.
	 */
	private List getAlbums(String owner) {
		List albums = new ArrayList();
		Element root = call(false, "/photo/albums", new NameValuePair[] { new NameValuePair("owner", owner) });
		if (root == null)
			return albums;
		for (Iterator it = root.elementIterator("album"); it.hasNext();) {
			Element album = (Element) it.next();
			List photos = new ArrayList();
			for (Iterator i = album.elementIterator("photo"); i.hasNext();)
				photos.add(toPhoto((Element) i.next()));
			albums.add(new PhotoAlbum(album.attributeValue("name"), photos));
		}
		return albums;
	}

	/**
	 * Returns null when no photo of this account or its friends has that id.
	 */
	public Photo getPhoto(String photoId) {
		// Null here means the call failed or the service refused the request.
		Element photo = call(false, "/photo/photo", new NameValuePair[] { new NameValuePair("id", photoId) });
		return photo == null ? null : toPhoto(photo);
	}

	/**
	 * A missing attribute leaves that field of the Photo null.
	 */
	private static Photo toPhoto(Element photo) {
		return new Photo(photo.attributeValue("id"), photo.attributeValue("name"));
	}
}
