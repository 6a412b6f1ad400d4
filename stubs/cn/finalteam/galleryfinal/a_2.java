// Stand-in for GalleryFinal's CoreConfig (obfuscated "a", here a_2) and its Builder "a_2.a":
// the Context the picker is opened from, the thumbnail loader (e), the theme (i), the default
// function config (b_2) and the grid's scroll listener (any AbsListView.OnScrollListener, e.g. the
// app's PickerOptions).
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.widget.AbsListView;

public class a_2 {
    Context context;
    e imageLoader;
    i theme;
    b_2 functionConfig;
    AbsListView.OnScrollListener scrollListener;

    public static class a {
        private final a_2 config = new a_2();

        public a(Context context, e imageLoader, i theme) {
            config.context = context;
            config.imageLoader = imageLoader;
            config.theme = theme;
        }

        public a a(b_2 functionConfig) {
            config.functionConfig = functionConfig;
            return this;
        }

        public a a(AbsListView.OnScrollListener scrollListener) {
            config.scrollListener = scrollListener;
            return this;
        }

        public a_2 a() {
            return config;
        }
    }
}
