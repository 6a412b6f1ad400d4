// Stand-in for the GalleryFinal photo picker's ImageLoader interface, which no registry serves. The
// picker (PickerActivity) draws every grid thumbnail through the configured ImageLoader:
//   void displayImage(Activity activity, String path, ImageView imageView, int width, int height)
// path is a picture file's absolute path; width/height are the cell size in pixels.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
