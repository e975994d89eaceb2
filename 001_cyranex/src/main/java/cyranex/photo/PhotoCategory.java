/*
 * Defines, with abstract methods only, the contract for a photo container that holds photos and
 * child containers of its own type and can return its parent, so implementations can form a tree.
 * It has no fields or shared state. Each subclass decides how photos and children are stored,
 * looked up by ID or keyword, and listed as sorted, random or deep variants. It also decides what
 * the boolean folder-kind queries report.
 */
package cyranex.photo;

import java.util.List;

public abstract class PhotoCategory {

    public abstract boolean isUPnPAVFolder();

    public abstract boolean isNetworkFolder();

    public abstract boolean isWatchFolder();

    public abstract int getCategoryCount();

    public abstract String getName();

    public abstract String getTitle();

    public abstract boolean isCustomApp();

    public abstract String getPath();

    public abstract String getAbsolutePath();

    public abstract String getInterval();

    public abstract String getPlayList();

    public abstract List getBackgroundMusics();

    public abstract Photo getPhoto(String id);

    public abstract Photo getFirstPhoto();

    public abstract List getPhotos();

    public abstract List getPhotos(boolean deep);

    public abstract List getSortedPhotos();

    public abstract List getRandomPhotos();

    public abstract List getRandomPhotos(boolean recursive);

    public abstract PhotoCategory getPhotoCategory(String name);

    public abstract List getPhotoCategories();

    public abstract List getSortedPhotoCategories();

    public abstract List getPhotoCategories(boolean deep);

    public abstract PhotoCategory getPhotoCategoryParent();

    public abstract PhotoCategory findPhotoCategoryByID(String id);

    public abstract List findPhotos(String keyword);

    public abstract Photo findPhotoByID(String photoID);

    public abstract boolean isShowPhotoOnly();

    public abstract void setiPhoto(boolean iPhoto);

    public abstract boolean isiPhoto();

    public abstract int getPhotoCount();

    public abstract int getPhotoCategoryCount();

    public abstract void addPhotoCategory(PhotoCategory pc);

}
