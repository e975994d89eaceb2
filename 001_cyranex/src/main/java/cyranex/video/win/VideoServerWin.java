package cyranex.video.win;

import java.io.File;

import cyranex.video.VideoCategory;
import cyranex.video.unix.VideoServerUnix;

/**
 * The video server of Windows: the Unix one, whose folder tree is built of VideoCategoryWin, which
 * follows shortcuts and lists the UPnP AV media servers.
 */
public class VideoServerWin extends VideoServerUnix {

    protected VideoCategory newVideoCategory(File file) {
    	return new VideoCategoryWin(vFilter, file, this);
    }

}
