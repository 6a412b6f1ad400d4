// Stand-in for GalleryFinal's entry point GalleryFinal and its result callback
// OnHanlderResultCallback. init(config) keeps the configuration; openGallerySingle opens
// PickerActivity from the configured Context for one photo, openGalleryMuti for as many as the
// function config allows. Results come back, on the main thread, to the callback:
// onHanlderSuccess(requestCode, photos) or onHanlderFailure(requestCode, message).
package cn.finalteam.galleryfinal;

import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
    static CoreConfig config;
    static int maxSize;
    static int requestCode;
    static OnHanlderResultCallback callback;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig coreConfig) {
        config = coreConfig;
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        open(requestCode, 0, callback);
    }

    /**
     * functionConfig is ignored in this stub, so this behaves like the two-argument form.
     * GalleryFinal applies the config passed for that opening.
     */
    public static void openGallerySingle(int requestCode, FunctionConfig functionConfig, OnHanlderResultCallback callback) {
        open(requestCode, 0, callback);
    }

    public static void openGalleryMuti(int requestCode, FunctionConfig functionConfig, OnHanlderResultCallback callback) {
        open(requestCode, functionConfig.maxSize, callback);
    }

    private static void open(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        GalleryFinal.maxSize = maxSize;
        GalleryFinal.requestCode = requestCode;
        GalleryFinal.callback = callback;
        Intent intent = new Intent(config.context, PickerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        config.context.startActivity(intent);
    }
}
