package cyranex.media;

import java.io.UnsupportedEncodingException;

/**
 * The media player of the TV set-top box that asks for a page, known by its User-Agent. A
 * playlist is a run of entries "name|a|b|url|", each naming a photo, a track or a video the
 * player fetches from url; the name is sent in the encoding of the player's language.
 */
public class MediaPlayer {
	// the hi-def player
	private static MediaPlayer s3 = new MediaPlayer("s3", "1280x720");
	// any other player
	private static MediaPlayer player = new MediaPlayer("default", "720x480");

	private String name;
	private String size;
	private String encoding;

	private MediaPlayer(String name, String size) {
		this.name = name;
		this.size = size;
	}

	/**
	 * The hi-def player when the User-Agent names it (a word "s3"), else the default player.
	 */
	public static MediaPlayer getPlayer(String userAgent) {
		return userAgent != null && userAgent.toLowerCase().matches(".*\\bs3\\b.*") ? s3 : player;
	}

	/**
	 * The text with its characters in reverse order, for right-to-left languages.
	 */
	public static String reverse(String text) {
		return text == null ? null : new StringBuffer(text).reverse().toString();
	}

	public String getName() {
		return name;
	}

	/**
	 * The suffix of the theme folders made for this player's screen (theme/<name>-<suffix>), or
	 * null: the themes here have one set of folders for all screens.
	 */
	public String getResolution() {
		return null;
	}

	/**
	 * The screen size, such as "1280x720".
	 */
	public String detectResolution() {
		return size;
	}

	public void setEncoding(String enc) {
		encoding = enc;
	}

	/**
	 * A photo shown for the given seconds with the given transition effect.
	 */
	public String showPhoto(String url, int seconds, int effect) {
		return entry(url.substring(url.lastIndexOf('/') + 1), seconds, effect, url);
	}

	public String playMusic(String title, String url, int a, int b) {
		return entry(title, a, b, url);
	}

	public String playVideo(String title, String url, int a, int b) {
		return entry(title, a, b, url);
	}

	private String entry(String title, int a, int b, String url) {
		if (encoding != null && title != null) {
			try {
				// the page writes ISO-8859-1: each byte of the title in the player's encoding
				// becomes one character
				title = new String(title.getBytes(encoding), "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return title + "|" + a + "|" + b + "|" + url + "|";
	}
}
