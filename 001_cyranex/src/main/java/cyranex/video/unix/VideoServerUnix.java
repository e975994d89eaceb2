package cyranex.video.unix;

import java.io.File;

import cyranex.video.VideoCategory;
import cyranex.video.win.VideoServerWin;

/**
 * The video server of Unix: the Windows one, whose folder tree is built of VideoCategoryUnix.
 */
public class VideoServerUnix extends VideoServerWin {

    protected VideoCategory newVideoCategory(File file) {
    	return new VideoCategoryUnix(vFilter, file, this);
    }

}
