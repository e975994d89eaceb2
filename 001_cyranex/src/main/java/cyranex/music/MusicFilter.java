package cyranex.music;

import cyranex.video.VideoFilter;

/**
 * Accepts folders and the audio and playlist files whose extension is listed in the music
 * extension file (webapps/ROOT/xml/music.xml), which has the layout of the video one.
 */
public class MusicFilter extends VideoFilter {

	public MusicFilter(String xmlPath) {
		super(xmlPath);
	}

	public MusicFilter(String[] ext) {
		super(ext);
	}

}
