// Stand-in for GalleryFinal's entry point GalleryFinal (obfuscated "c", here c_2) and its result
// callback OnHanlderResultCallback ("c_2.a"). a(config) keeps the configuration; a(requestCode, ...)
// opens PickerActivity from the configured Context. Results come back, on the main thread, to the
// callback: a(requestCode, photos) or a(requestCode, message).
package cn.finalteam.galleryfinal;

import android.content.Intent;

import java.util.List;

public class c_2 {
    static a_2 config;
    static b_2 functionConfig;
    static int requestCode;
    static a callback;

    public interface a {
        void a(int requestCode, List<cn.finalteam.galleryfinal.b.b> resultList);

        void a(int requestCode, String errorMsg);
    }

    public static void a(a_2 coreConfig) {
        config = coreConfig;
    }

    public static void a(int requestCode, a callback) {
        a(requestCode, config.functionConfig, callback);
    }

    public static void a(int requestCode, b_2 functionConfig, a callback) {
        c_2.functionConfig = functionConfig;
        c_2.requestCode = requestCode;
        c_2.callback = callback;
        Intent intent = new Intent(config.context, PickerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        config.context.startActivity(intent);
    }
}
