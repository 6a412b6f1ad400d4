// Stand-in for GalleryFinal's PhotoInfo: one picked photo.
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {
    private final String path;

    public PhotoInfo(String path) {
        this.path = path;
    }

    /** The picked file's absolute path. */
    public String getPhotoPath() {
        return path;
    }
}
