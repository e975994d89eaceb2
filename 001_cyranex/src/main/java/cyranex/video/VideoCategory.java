package cyranex.video;

import java.util.List;

/**
 * A node in the video tree that may hold videos and child categories; the flags mark the kind of
 * source it came from (folder, watch folder, UPnP AV server, iTunes, EyeTV).
 */
public abstract class VideoCategory {

	public abstract String getName();

	public abstract String getTitle();

	public abstract String get(String key);

	public abstract List getVideos(boolean recursive);

	public abstract List getRandomVideos(boolean recursive);

	public abstract List getSortedVideos();

	public abstract List getVideoCategories();

	public abstract List getSortedVideoCategories();

	public abstract List getAllVideoCategories();

	public abstract VideoCategory getVideoCategoryParent();

	public abstract List findVideos(String keyword);

	public abstract Video findVideoByID(String id);

	public abstract VideoCategory findVideoCategoryByID(String id);

	public abstract boolean isWatchFolder();

	public abstract boolean isNetworkFolder();

	public abstract boolean isCustomApp();

	public abstract boolean isShortcut();

	public abstract boolean isUPnPAVFolder();

	public abstract boolean isWMC();

}
